/*
 * Decodes an image into a bitmap scaled down to roughly the requested width and height. The image
 * comes from a content-resolver URI, or from the source string used as a URL when uri is null. The
 * stream is read twice: first only for the bounds, which set the view's aspect ratio and run
 * SetAspectRatioJob on the main dispatcher, then again with a power-of-two sample size. An
 * IOException in either pass is logged and yields null.
 */
package albumart

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BitmapDecoder(
    private val width: Int,
    private val height: Int,
    private val context: Context,
    private val uri: Uri?,
    private val view: AlbumArtView,
    private val source: String?
) {
    suspend fun decode(): Bitmap? {
        var inputStream: InputStream? = null
        var bitmap: Bitmap? = null
        // With inJustDecodeBounds set, the first pass fills outWidth and outHeight without
        // allocating pixels.
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }

        try {
            val url: URL
            // get image dimensions first
            if (uri != null) {
                inputStream = context.contentResolver.openInputStream(uri);
            } else {
                url = URL(source)
                val connection = url.openConnection() as HttpURLConnection
                connection.doInput = true
                connection.connectTimeout = 2000
                connection.connect()
                inputStream = connection.inputStream
            }

            BitmapFactory.decodeStream(inputStream, null, options);
            view.aspectRatio = options.outWidth.toFloat() / options.outHeight
            withContext(Dispatchers.Main, SetAspectRatioJob(view))
        } catch (e: IOException) {
            Log.e("AlbumArtView", Log.getStackTraceString(e))
            // bitmap is still null here, so a failure in the bounds pass returns null before any
            // scaling.
            return bitmap
        } catch (e: CancellationException) {
            inputStream?.close()
            throw e
        }
        try {
            // then calculate how much to scale down by
            val imageHeight = options.outHeight
            val imageWidth = options.outWidth
            var inSampleSize = 1
            if (imageHeight > height || imageWidth > width) {
                val halfHeight = imageHeight / 2
                val halfWidth = imageWidth / 2
                // Doubles the sample size while both halved dimensions, divided by it, still reach
                // the target. For 2000x1500 into 300x300 the halves are 1000x750, and the size
                // goes 1, 2, 4; then 1000/4 = 250 < 300 stops it at 4, so the decode comes out at
                // about 500x375.
                while ((halfHeight / inSampleSize) >= height
                    && (halfWidth / inSampleSize) >= width) {
                    inSampleSize *= 2
                }
            }

            options.inSampleSize = inSampleSize
            options.inJustDecodeBounds = false

            // The bounds pass has consumed the stream, so a fresh one is opened for the full
            // decode.
            inputStream?.close()
            if (uri != null) {
                inputStream = context.contentResolver.openInputStream(uri);
            } else {
                val url = URL(source)
                // openStream uses default connection settings, without the 2000 ms connect timeout
                // of the first pass.
                inputStream = url.openStream()
            }

            // then decode it to a bitmap
            val decoded = BitmapFactory.decodeStream(inputStream, null, options)
            inputStream?.close()
            return decoded

        } catch (e: IOException) {
            Log.e("AlbumArtView", Log.getStackTraceString(e))
        }
        
        return bitmap
    }
}
