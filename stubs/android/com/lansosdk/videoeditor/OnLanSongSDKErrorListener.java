// Stand-in for the LanSong video SDK (not served): error callback of VideoOneDo2.
package com.lansosdk.videoeditor;

public interface OnLanSongSDKErrorListener {
    void onLanSongSDKError(int errorCode);
}
