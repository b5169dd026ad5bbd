// Stand-in for the Matisse picker library (not served): mime-type sets handed to Matisse.choose.
package com.zhihu.matisse;

import java.util.Collections;
import java.util.Set;

public final class MimeType {
    private MimeType() {
    }

    public static Set<String> ofVideo() {
        return Collections.singleton("video/*");
    }
}
