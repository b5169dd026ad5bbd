// Stand-in for the Matisse picker library (not served): builder that starts MatisseActivity for a result.
package com.zhihu.matisse;

import android.content.Context;
import android.content.Intent;
import androidx.fragment.app.Fragment;
import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.ui.MatisseActivity;
import java.util.Set;

public final class SelectionCreator {
    private final Fragment fragment;
    private final Set<String> mimeTypes;
    private int maxSelectable = 1;
    private int theme;

    SelectionCreator(Fragment fragment, Set<String> mimeTypes) {
        this.fragment = fragment;
        this.mimeTypes = mimeTypes;
    }

    /** Accepted and ignored: the system picker draws its own thumbnails. */
    public SelectionCreator imageEngine(ImageEngine engine) {
        return this;
    }

    /**
     * Any value is stored here, while Matisse rejects a value below 1 with an
     * IllegalArgumentException.
     */
    public SelectionCreator maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator theme(int theme) {
        this.theme = theme;
        return this;
    }

    public void forResult(int requestCode) {
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MatisseActivity.class)
                .putExtra(MatisseActivity.EXTRA_MIME_TYPES, mimeTypes.toArray(new String[0]))
                .putExtra(MatisseActivity.EXTRA_MAX_SELECTABLE, maxSelectable)
                .putExtra(MatisseActivity.EXTRA_THEME, theme);
        fragment.startActivityForResult(intent, requestCode);
    }
}
