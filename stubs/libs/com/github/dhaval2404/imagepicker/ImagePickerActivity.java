// Stand-in for com.github.dhaval2404.imagepicker.ImagePickerActivity (not served here): the screen
// ImagePicker's intent opens. It starts the system picker (ACTION_GET_CONTENT, image/*), decodes
// the chosen image through the ContentResolver, crops it to a centred square when asked, writes it
// as a JPEG into getCacheDir()/image_picker of at most the asked size (lowering the quality step by
// step, then the dimensions), and finishes with RESULT_OK and the file's file:// Uri as data.
// Cancelling the picker, or an image that cannot be read, finishes with RESULT_CANCELED.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImagePickerActivity extends Activity {
    static final int REQUEST_PICK = 4100;
    /** Images are decoded at most about this many pixels on their longer side. */
    private static final int MAX_DECODE_SIDE = 2048;
    private static final int MIN_QUALITY = 10;
    private static final int QUALITY_STEP = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // Only the gallery is offered here; by default the real picker first asks whether to
            // use the camera or the gallery.
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        Uri picked = data == null ? null : data.getData();
        if (resultCode != RESULT_OK || picked == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent options = getIntent();
        boolean cropSquare = options.getBooleanExtra(ImagePicker.EXTRA_CROP_SQUARE, false);
        int maxSizeKb = options.getIntExtra(ImagePicker.EXTRA_MAX_SIZE_KB, 0);
        try {
            File file = process(picked, cropSquare, maxSizeKb);
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } catch (IOException | RuntimeException e) {
            setResult(RESULT_CANCELED, new Intent().putExtra(ImagePicker.EXTRA_ERROR, String.valueOf(e.getMessage())));
        }
        finish();
    }

    private File process(Uri source, boolean cropSquare, int maxSizeKb) throws IOException {
        Bitmap bitmap = decode(source);
        // The square is cut from the centre with no crop screen, unlike the real library, which
        // lets the user choose it.
        if (cropSquare && bitmap.getWidth() != bitmap.getHeight()) {
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            bitmap = Bitmap.createBitmap(bitmap,
                    (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        }
        byte[] jpeg = encode(bitmap, maxSizeKb * 1024L);

        File dir = new File(getCacheDir(), "image_picker");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
        }
        return file;
    }

    private Bitmap decode(Uri source) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = openOrThrow(source)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        while (longer / (options.inSampleSize * 2) >= MAX_DECODE_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = openOrThrow(source)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("Not an image: " + source);
        }
        return bitmap;
    }

    private InputStream openOrThrow(Uri source) throws IOException {
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("Cannot open " + source);
        }
        return in;
    }

    /**
     * JPEG bytes of at most maxBytes (0: no limit, quality 90): the quality goes down from 90 in
     * steps of 10 to 10, and when that is not enough the image is scaled to 3/4 and tried again.
     */
    private static byte[] encode(Bitmap bitmap, long maxBytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (true) {
            for (int quality = 90; quality >= MIN_QUALITY; quality -= QUALITY_STEP) {
                out.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                if (maxBytes <= 0 || out.size() <= maxBytes) {
                    return out.toByteArray();
                }
            }
            int w = bitmap.getWidth() * 3 / 4;
            int h = bitmap.getHeight() * 3 / 4;
            if (w < 1 || h < 1) {
                return out.toByteArray();
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
        }
    }
}
