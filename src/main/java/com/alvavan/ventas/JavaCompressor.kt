package com.alvavan.ventas

import androidx.appcompat.app.AppCompatActivity
import java.io.File

class JavaCompressor {
    companion object {
        /**
         * JvmStatic lets Java call JavaCompressor.compress directly without going through
         * Companion.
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
