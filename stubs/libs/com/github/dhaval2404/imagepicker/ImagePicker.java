// Stand-in for com.github.dhaval2404.imagepicker.ImagePicker (not served here): the builder the app
// calls from Java, ImagePicker.Companion.with(activity).cropSquare().compress(kb).createIntent(cb).
// createIntent hands the callback an Intent for ImagePickerActivity (same package), which lets the
// user pick an image through the system picker and answers RESULT_OK with the file:// Uri of a
// JPEG in the cache directory: square-cropped when asked, and of at most the asked size in KB.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ImagePicker {
    /** Intent extra (boolean): crop the picked image to a centred square. */
    public static final String EXTRA_CROP_SQUARE = "extra.crop_square";
    /** Intent extra (int): the largest file size in KB, 0 for no limit. */
    public static final String EXTRA_MAX_SIZE_KB = "extra.max_size_kb";
    /** Result extra (String): why no image came back, when the picked one could not be read. */
    public static final String EXTRA_ERROR = "extra.error";

    /** Kotlin's companion object, as the Java callers reach it: ImagePicker.Companion.with(...). */
    public static final Companion Companion = new Companion();

    private ImagePicker() {
    }

    public static final class Companion {
        private Companion() {
        }

        public Builder with(Activity activity) {
            if (activity == null) {
                throw new NullPointerException("activity must not be null");
            }
            return new Builder(activity);
        }
    }

    public static final class Builder {
        private final Activity activity;
        private boolean cropSquare;
        private int maxSizeKb;

        Builder(Activity activity) {
            this.activity = activity;
        }

        /** Crop the picked image to a square (centred). */
        public Builder cropSquare() {
            // The real library opens a crop screen for this; the picker here cuts the centre
            // square without asking the user.
            cropSquare = true;
            return this;
        }

        /** Keep the JPEG at most this many KB (lowering its quality, then its size, as needed). */
        public Builder compress(int maxSizeKb) {
            this.maxSizeKb = Math.max(0, maxSizeKb);
            return this;
        }

        /** Gives onResult the Intent to start for a result (e.g. with an ActivityResultLauncher). */
        public void createIntent(Function1<? super Intent, Unit> onResult) {
            Intent intent = new Intent(activity, ImagePickerActivity.class);
            intent.putExtra(EXTRA_CROP_SQUARE, cropSquare);
            intent.putExtra(EXTRA_MAX_SIZE_KB, maxSizeKb);
            onResult.invoke(intent);
        }
    }
}
