// Stand-in for the jaiselrahman FilePicker library (not served): asks the system picker (ACTION_GET_CONTENT)
// for the configured media kinds and answers with MediaFile paths in the "MEDIA_FILES" extra
// (uris become paths through the Matisse stand-in's code).
package com.jaiselrahman.filepicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import com.jaiselrahman.filepicker.config.Configurations;
import com.jaiselrahman.filepicker.model.MediaFile;
import com.zhihu.matisse.ui.MatisseActivity;
import java.io.File;
import java.util.ArrayList;

public class FilePickerActivity extends Activity {
    public static final String CONFIGS = "CONFIGS";
    public static final String MEDIA_FILES = "MEDIA_FILES";
    private static final int REQUEST_PICK = 1;

    private Configurations configs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configs = getIntent().getParcelableExtra(CONFIGS);
        if (configs == null) {
            configs = new Configurations.Builder().build();
        }
        if (savedInstanceState != null) {
            return;
        }
        ArrayList<String> types = new ArrayList<>();
        if (configs.isShowImages()) {
            types.add("image/*");
        }
        if (configs.isShowVideos()) {
            types.add("video/*");
        }
        if (configs.isShowAudios()) {
            types.add("audio/*");
        }
        MatisseActivity.pick(this, types.toArray(new String[0]), configs.getMaxSelection() != 1, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        int max = configs.getMaxSelection() > 0 ? configs.getMaxSelection() : Integer.MAX_VALUE;
        ArrayList<MediaFile> files = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            for (Uri uri : MatisseActivity.pickedUris(data, Integer.MAX_VALUE)) {
                // Once max files are kept, each further pick is dropped after the system picker
                // returns, because the system picker sets no count limit; the real library
                // enforces maxSelection while the user is still choosing.
                String path = files.size() < max ? MatisseActivity.toPath(this, uri) : null;
                if (path != null && !(configs.isSkipZeroSizeFiles() && new File(path).length() == 0)) {
                    files.add(new MediaFile(path));
                }
            }
        }
        if (files.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(MEDIA_FILES, files));
        }
        finish();
    }
}
