/*
 * Compresses an image file in a coroutine bound to an activity's lifecycle and hands the result to
 * a Callback. The static wrapper lets Java callers reach the Kotlin extension function.
 */
package com.alvavan.ventas

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.size
import java.io.File
import kotlinx.coroutines.launch

class JavaCompressor {
    companion object {
        /**
         * Exposes this to Java as JavaCompressor.compress, without going through Companion.
         */
        @JvmStatic
        fun compress(activity: AppCompatActivity,
                     inputFile: File,
                     maxFileSize: Long,
                     callback: Callback) {
            activity.compress(inputFile, maxFileSize, callback)
        }
    }
}

fun AppCompatActivity.compress(inputFile: File,
                                 maxFileSize: Long,
                                 callback: Callback) {

    // The lifecycle scope cancels this coroutine when the activity is destroyed, so the callback
    // may never run.
    lifecycleScope.launch {
        val compressedImageFile = Compressor.compress(this@compress, inputFile) {
            size(maxFileSize)
        }

        // Reached only after compression returns, so the status passed is always true.
        callback.onComplete(true, compressedImageFile)
    }
}
