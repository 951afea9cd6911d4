// Stand-in for Compressor (com.github.Shouheng88:Compressor, not served here): scales an image file down
// with BitmapFactory and saves it as JPEG, off the main thread; the listener hears back on the main thread.
package me.shouheng.compress

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.io.File
import me.shouheng.compress.listener.CompressListener

class Compress private constructor(internal val context: Context, internal val file: File) {

    internal var quality = 75
    internal var listener: CompressListener? = null

    fun setQuality(quality: Int): Compress = apply { this.quality = quality }

    fun setCompressListener(listener: CompressListener): Compress = apply { this.listener = listener }

    companion object {
        fun with(context: Context, file: File) = Compress(context, file)
    }
}

class ConcreteBuilder internal constructor(private val compress: Compress) {

    private var scaleMode = SCALE_LARGER
    private var ignoreIfSmaller = false

    fun withScaleMode(scaleMode: Int) = apply { this.scaleMode = scaleMode }

    fun withIgnoreIfSmaller(ignore: Boolean) = apply { ignoreIfSmaller = ignore }

    fun launch() {
        val main = Handler(Looper.getMainLooper())
        compress.listener?.onStart()
        Thread {
            try {
                val result = compressFile()
                main.post { compress.listener?.onSuccess(result) }
            } catch (e: Throwable) {
                main.post { compress.listener?.onError(e) }
            }
        }.start()
    }

    private fun compressFile(): File {
        val source = compress.file
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(source.path, bounds)
        val side = when (scaleMode) {
            SCALE_WIDTH -> bounds.outWidth
            SCALE_HEIGHT -> bounds.outHeight
            SCALE_SMALLER -> minOf(bounds.outWidth, bounds.outHeight)
            else -> maxOf(bounds.outWidth, bounds.outHeight)
        }
        var sample = 1
        while (side / (sample * 2) >= MAX_SIDE) sample *= 2
        val bitmap = BitmapFactory.decodeFile(source.path, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: throw IllegalArgumentException("not an image: $source")
        val target = File(compress.context.cacheDir, "compress_${System.currentTimeMillis()}.jpg")
        target.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, compress.quality, it) }
        return if (ignoreIfSmaller && target.length() >= source.length()) source else target
    }

    companion object {
        const val SCALE_LARGER = 0
        const val SCALE_SMALLER = 1
        const val SCALE_WIDTH = 2
        const val SCALE_HEIGHT = 3
        private const val MAX_SIDE = 1280
    }
}

fun Compress.concrete(init: ConcreteBuilder.() -> Unit): ConcreteBuilder = ConcreteBuilder(this).apply(init)
