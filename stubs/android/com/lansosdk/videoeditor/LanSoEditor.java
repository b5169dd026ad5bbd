// Stand-in for the LanSong video SDK (licensed native engine, not served): the licence check stays in force
// and, with no engine present, every operation refuses so the app's error paths run.
package com.lansosdk.videoeditor;

import android.content.Context;
import android.util.Log;
import java.io.IOException;

public final class LanSoEditor {
    public static final int ERROR_UNLICENSED = -1;
    static final String TAG = "LanSoEditor";

    /** Set only when the named key asset exists; nothing is processed either way. */
    private static boolean licensed;

    private LanSoEditor() {
    }

    public static void initSDK(Context context, String keyAssetName) {
        try {
            context.getAssets().open(keyAssetName).close();
            licensed = true;
        } catch (IOException e) {
            licensed = false;
        }
        Log.w(TAG, licensed ? "key asset found, but the video engine is not available in this build"
                : "SDK unlicensed: no key asset " + keyAssetName);
    }

    /** Logs the refusal of {@code operation} and returns {@code answer}, the SDK's "failed" value. */
    static <T> T refuse(String operation, T answer) {
        Log.w(TAG, operation + " refused: " + (licensed ? "video engine not available" : "SDK unlicensed"));
        return answer;
    }
}
