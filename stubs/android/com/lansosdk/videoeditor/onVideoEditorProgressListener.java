// Stand-in for the LanSong video SDK (not served): VideoEditor progress callback.
package com.lansosdk.videoeditor;

public interface onVideoEditorProgressListener {
    void onProgress(VideoEditor editor, int percent);
}
