// Stand-in for the LanSong video SDK (not served): start() refuses, reporting ERROR_UNLICENSED to the error listener.
package com.lansosdk.videoeditor;

import android.content.Context;

public class VideoOneDo2 {
    private OnLanSongSDKErrorListener errorListener;
    private OnVideoOneDoProgressListener progressListener;
    private OnVideoOneDoCompletedListener completedListener;

    public VideoOneDo2(Context context, String videoPath) {
    }

    /** Accepted and ignored: there is no engine to configure. */
    public void setVideoVolume(float volume) {
    }

    /** Accepted and ignored: there is no engine to configure. */
    public void addAudioLayer(String audioPath, boolean loop) {
    }

    public void setOnVideoOneDoErrorListener(OnLanSongSDKErrorListener listener) {
        errorListener = listener;
    }

    /** Kept, never called: nothing ever runs. */
    public void setOnVideoOneDoProgressListener(OnVideoOneDoProgressListener listener) {
        progressListener = listener;
    }

    /** Kept, never called: nothing ever completes. */
    public void setOnVideoOneDoCompletedListener(OnVideoOneDoCompletedListener listener) {
        completedListener = listener;
    }

    /** Nothing is running, so there is nothing to stop. */
    public void cancel() {
    }

    public boolean start() {
        boolean started = LanSoEditor.refuse("VideoOneDo2.start", false);
        if (errorListener != null) {
            errorListener.onLanSongSDKError(LanSoEditor.ERROR_UNLICENSED);
        }
        return started;
    }
}
