/*
 * Receives a success flag and resulting file when asynchronous work finishes.
 */
package com.alvavan.ventas

import java.io.File

interface Callback {
    fun onComplete(status: Boolean, file: File)
}
