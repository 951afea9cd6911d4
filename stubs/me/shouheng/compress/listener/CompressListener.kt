// Stand-in for Compressor (com.github.Shouheng88:Compressor, not served here): callbacks of a compression.
package me.shouheng.compress.listener

import java.io.File

interface CompressListener {

    fun onStart()

    fun onSuccess(result: File)

    fun onError(throwable: Throwable)
}
