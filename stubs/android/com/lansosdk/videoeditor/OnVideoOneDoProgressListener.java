// Stand-in for the LanSong video SDK (not served): progress callback of VideoOneDo2.
package com.lansosdk.videoeditor;

public interface OnVideoOneDoProgressListener {
    void onProgress(VideoOneDo2 oneDo, int percent);
}
