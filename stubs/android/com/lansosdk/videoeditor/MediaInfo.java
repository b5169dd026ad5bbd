// Stand-in for the LanSong video SDK (not served): media probing refuses, so the fields stay 0.
package com.lansosdk.videoeditor;

public class MediaInfo {
    public final String filePath;
    public int vWidth;
    public int vHeight;
    public float vRotateAngle;

    public MediaInfo(String filePath) {
        this.filePath = filePath;
    }

    public boolean prepare() {
        return LanSoEditor.refuse("MediaInfo.prepare", false);
    }
}
