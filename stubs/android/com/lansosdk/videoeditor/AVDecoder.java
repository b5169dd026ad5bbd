// Stand-in for the LanSong video SDK (not served): frame decoding refuses (0 handle, 0 timestamp).
package com.lansosdk.videoeditor;

public final class AVDecoder {
    private AVDecoder() {
    }

    public static long decoderInit(String filePath) {
        return LanSoEditor.refuse("AVDecoder.decoderInit", 0L);
    }

    public static long decoderFrame(long handle, long timeUs, int[] outArgb) {
        return LanSoEditor.refuse("AVDecoder.decoderFrame", 0L);
    }

    /** No handle was ever handed out, so there is nothing to free. */
    public static void decoderRelease(long handle) {
    }
}
