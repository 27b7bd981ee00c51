/*
 * Turns one picked image into two in-memory JPEG streams: a 100 by 100 thumbnail and a
 * size-compressed copy. The thumbnail is built at once, while the compressed copy arrives later
 * through JavaCompressor's callback, which passes both streams together to the caller's
 * CallbackIS.
 */
package com.alvavan.ventas;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageProcessor {
    private AppCompatActivity activity;


    public ImageProcessor(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Picasso's get() blocks until the image loads and refuses to run on the main thread, so call
     * this from a background thread; a failed load is thrown as IOException.
     */
    public void processImage(Uri imageUri, final CallbackIS callback) throws IOException {

        // Cargar imagen original y redimensionarla
        Bitmap originalBitmap = Picasso.get().load(imageUri).get();
        // Both sides are forced to 100 pixels, so a non-square image is stretched, not cropped.
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(originalBitmap, 100, 100, true);

        InputStream resizedInputStream = bitmapToInputStream(resizedBitmap);

        // Comprimir la imagen original
        File originalFile = new File(imageUri.getPath());
        // A content:// Uri (gallery, document picker) names no file: its bytes are copied to one.
        if ("content".equals(imageUri.getScheme())) {
            originalFile = File.createTempFile("original", null, activity.getCacheDir());
            try (InputStream in = activity.getContentResolver().openInputStream(imageUri);
                 OutputStream out = new FileOutputStream(originalFile)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read reports end of stream.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
        }


        // The compressor's limit is in bytes: 200 KB, as the picker's compress(200).
        JavaCompressor.compress(activity, originalFile, 200L * 1024, new Callback() {
            @Override
            public void onComplete(boolean status, File compressedFile) {
                // The compressor's output file is decoded back to a bitmap so it is re-encoded
                // exactly like the thumbnail.
                Bitmap compressedBitmap = BitmapFactory.decodeFile(compressedFile.getPath());
                InputStream compressedInputStream = bitmapToInputStream(compressedBitmap);

                // Llama al callback con los dos InputStreams
                callback.onComplete(new InputStream[]{resizedInputStream, compressedInputStream});
            }
        });
    }


    private InputStream bitmapToInputStream(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Encodes at the highest JPEG quality and keeps the whole result in memory before wrapping
        // it.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        return new ByteArrayInputStream(bos.toByteArray());
    }

    interface CallbackIS {
        /**
         * Index 0 holds the thumbnail stream and index 1 the compressed one.
         */
        void onComplete(InputStream[] inputStreams);
    }

}
