// Stand-in for com.github.dhaval2404.imagepicker.ImagePickerActivity (ImagePicker, not served here): asks for an image
// (ACTION_GET_CONTENT, image/*), then crops, compresses and saves it as ImagePicker describes and finishes with the saved
// file's Uri; a cancelled or unreadable pick finishes with RESULT_CANCELED.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ImagePickerActivity extends Activity {
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(pick, "Select picture"), PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK) return;
        Uri saved = null;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                saved = process(data.getData());
            } catch (Exception e) {
                Log.e("ImagePicker", "Could not read the picked image", e);
            }
        }
        // An image that cannot be read ends with RESULT_CANCELED here, whereas the library answers
        // an error with its own ImagePicker.RESULT_ERROR.
        if (saved != null) setResult(RESULT_OK, new Intent().setData(saved));
        else setResult(RESULT_CANCELED);
        finish();
    }

    private Uri process(Uri source) throws Exception {
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) return null;
        if (getIntent().getBooleanExtra(ImagePicker.EXTRA_CROP_SQUARE, false)) {
            // The square is cut from the centre with no crop screen, unlike the library, whose
            // crop goes through a uCrop screen where the user places it.
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        }
        long maxBytes = getIntent().getLongExtra(ImagePicker.EXTRA_MAX_SIZE_KB, 0) * 1024;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int quality = 90; ; quality -= 10) {
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            if (maxBytes <= 0 || bytes.size() <= maxBytes) break;
            if (quality <= 10) {
                // Still too large at the lowest quality: halve the picture and start again.
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 2), Math.max(1, bitmap.getHeight() / 2), true);
                quality = 100;
            }
        }
        String dir = getIntent().getStringExtra(ImagePicker.EXTRA_SAVE_DIR);
        File folder = dir != null ? new File(dir) : getExternalFilesDir(null) != null ? getExternalFilesDir(null) : getFilesDir();
        if (!folder.exists() && !folder.mkdirs()) return null;
        File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bytes.writeTo(out);
        }
        return Uri.fromFile(file);
    }
}
