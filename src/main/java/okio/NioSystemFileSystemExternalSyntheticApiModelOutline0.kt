/*
 * Static one-call helpers: build an ExifInterface from a stream, look up a class in the given
 * cache, and create an empty CompletableFuture.
 */
package okio

import android.media.ExifInterface
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.internal.`ClassValueCtorCache$cache$1`

object NioSystemFileSystemExternalSyntheticApiModelOutline0 {
    @JvmStatic
    @Throws(IOException::class)
    fun createExifInterface(stream: InputStream): ExifInterface {
        // The constructor reads the Exif data from the stream right away, so a read failure shows
        // up here as IOException.
        return ExifInterface(stream)
    }

    @JvmStatic
    fun getCachedConstructor(cache: `ClassValueCtorCache$cache$1`, clazz: Class<*>): Any {
        return cache.get(clazz)
    }

    @JvmStatic
    fun createFuture(): CompletableFuture<Any> {
        // The future starts incomplete, and whoever holds it must complete it.
        return CompletableFuture<Any>()
    }

    @JvmStatic
    fun noOp() {
    }
}
