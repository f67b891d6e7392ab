// Stand-in for com.github.dhaval2404.imagepicker.ImagePicker (ImagePicker, not served here): start() opens
// ImagePickerActivity for result (request code 2404); it lets the user pick an image, crops it (square when asked),
// compresses it to the size limit, saves it as a JPEG in the save directory and returns its file Uri as the result's
// data. Manifest: <activity android:name="com.github.dhaval2404.imagepicker.ImagePickerActivity"/>.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

public class ImagePicker {
    public static final int REQUEST_CODE = 2404;

    static final String EXTRA_CROP_SQUARE = "extra.crop_square";
    static final String EXTRA_MAX_SIZE_KB = "extra.max_size_kb";
    static final String EXTRA_SAVE_DIR = "extra.save_dir";

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;
        private boolean cropSquare;
        private long maxSizeKb;
        private File saveDir;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder cropSquare() {
            this.cropSquare = true;
            return this;
        }

        /** Largest size of the saved image, in KB. */
        public Builder compress(int maxSizeKb) {
            this.maxSizeKb = maxSizeKb;
            return this;
        }

        public Builder saveDir(File dir) {
            this.saveDir = dir;
            return this;
        }

        public void start() {
            Intent intent = new Intent(activity, ImagePickerActivity.class)
                    .putExtra(EXTRA_CROP_SQUARE, cropSquare)
                    .putExtra(EXTRA_MAX_SIZE_KB, maxSizeKb);
            if (saveDir != null) intent.putExtra(EXTRA_SAVE_DIR, saveDir.getAbsolutePath());
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
