package com.alvavan.ventas;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Turns one image URI into two JPEG streams: a 100×100 thumbnail and a compressed copy.
 */
public class ImageProcessor {
    private AppCompatActivity activity;


    public ImageProcessor(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Picasso's get() loads synchronously and throws if called on the main thread, so call this
     * from a background thread.
     */
    public void processImage(Uri imageUri, final CallbackIS callback) throws IOException {

        // Cargar imagen original y redimensionarla
        Bitmap originalBitmap = Picasso.get().load(imageUri).get();
        // Always scaled to exactly 100×100, so the aspect ratio is not kept.
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(originalBitmap, 100, 100, true);

        InputStream resizedInputStream = bitmapToInputStream(resizedBitmap);

        // Comprimir la imagen original
        File originalFile = new File(imageUri.getPath());


        // 200L is passed to the compressor as its target value.
        JavaCompressor.compress(activity, originalFile, 200L, new Callback() {
            @Override
            public void onComplete(boolean status, File compressedFile) {
                Bitmap compressedBitmap = BitmapFactory.decodeFile(compressedFile.getPath());
                InputStream compressedInputStream = bitmapToInputStream(compressedBitmap);

                // Llama al callback con los dos InputStreams
                callback.onComplete(new InputStream[]{resizedInputStream, compressedInputStream});
            }
        });
    }


    private InputStream bitmapToInputStream(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Quality 100 re-encodes at full JPEG quality. The whole image is held in memory as a byte
        // array.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        return new ByteArrayInputStream(bos.toByteArray());
    }

    interface CallbackIS {
        void onComplete(InputStream[] inputStreams);
    }

}
