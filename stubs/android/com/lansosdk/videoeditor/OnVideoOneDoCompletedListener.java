// Stand-in for the LanSong video SDK (not served): completion callback of VideoOneDo2.
package com.lansosdk.videoeditor;

public interface OnVideoOneDoCompletedListener {
    void onCompleted(String dstVideoPath);
}
