@file:JvmName("JavaCompressorKt")

package com.alvavan.ventas

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.size
import java.io.File
import kotlinx.coroutines.launch

fun AppCompatActivity.compress(inputFile: File,
                                 maxFileSize: Long,
                                 callback: Callback) {

    // Work is tied to the activity lifecycle; if the activity is destroyed first, the coroutine is
    // cancelled and the callback never fires.
    lifecycleScope.launch {
        val compressedImageFile = Compressor.compress(this@compress, inputFile) {
            // maxFileSize is a size limit in bytes for the compressed image.
            size(maxFileSize)
        }

        callback.onComplete(true, compressedImageFile)
    }
}
