/*
 * A suspend function object that runs as a coroutine body. It reads the poster bytes on the IO
 * dispatcher and decodes them downsampled. It then switches to the main thread and sets the bitmap
 * only if the overlay's loadedUrl and loadedUri still equal this loader's, so a late result for an
 * older poster is dropped.
 */
package app.overlay

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URL
import kotlin.coroutines.Continuation

/**
 * Loads the poster (a content/file uri, else the url) scaled down to about the view's size, and
 * shows it in the preview overlay if that overlay still wants this poster.
 */
class PreviewLoader(
    val preview: PreviewOverlay,
    val url: String?,
    val uri: Uri?,
    val width: Int,
    val height: Int,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val bitmap = withContext(Dispatchers.IO) {
            try {
                // uri wins over url; with neither, bytes is null and nothing is shown.
                val bytes = if (uri != null) {
                    preview.context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                } else if (!url.isNullOrEmpty()) {
                    URL(url).openStream().use { it.readBytes() }
                } else null
                bytes?.let { decode(it) }
            } catch (e: Exception) {
                Log.e("PreviewLoader", Log.getStackTraceString(e))
                null
            }
        }
        withContext(Dispatchers.Main) {
            if (bitmap != null && preview.loadedUrl == url && preview.loadedUri == uri) {
                preview.setImageBitmap(bitmap)
            }
        }
    }

    private fun decode(bytes: ByteArray): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // This first pass only fills outWidth and outHeight; it allocates no pixels.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        var sample = 1
        // A zero or negative target size keeps sample at 1, which means full resolution.
        if (width > 0 && height > 0) {
            // Doubles while the halved size still covers both targets. A 2000x1000 image for a
            // 400x300 view stops at sample 2, giving 1000x500.
            while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) {
                sample *= 2
            }
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options().apply { inSampleSize = sample })
    }
}
