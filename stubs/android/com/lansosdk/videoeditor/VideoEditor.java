// Stand-in for the LanSong video SDK (not served): every edit refuses (null result), as an unlicensed SDK would.
package com.lansosdk.videoeditor;

import java.util.ArrayList;

public class VideoEditor {
    private onVideoEditorProgressListener progressListener;

    /** Kept, never called: no edit ever runs. */
    public void setOnProgressListener(onVideoEditorProgressListener listener) {
        progressListener = listener;
    }

    public String executeRotateAngle(String srcPath, float angle) {
        return LanSoEditor.refuse("executeRotateAngle", null);
    }

    public String executeCutVideoExact(String srcPath, float startS, float durationS) {
        return LanSoEditor.refuse("executeCutVideoExact", null);
    }

    public String executeAdjustVideoSpeed(String srcPath, float speed) {
        return LanSoEditor.refuse("executeAdjustVideoSpeed", null);
    }

    public String executeVideoReverse(String srcPath) {
        return LanSoEditor.refuse("executeVideoReverse", null);
    }

    public String executeConcatDiffentMp4(ArrayList<String> videos, boolean ignoreAudio) {
        return LanSoEditor.refuse("executeConcatDiffentMp4", null);
    }
}
