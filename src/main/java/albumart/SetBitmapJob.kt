package albumart

import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineScope

/** Main-thread step of AlbumArtLoader: shows the decoded bitmap (or clears the view on null). */
class SetBitmapJob(private val view: AlbumArtView, private val bitmap: Bitmap?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A null bitmap clears the image; views must be touched on the main thread.
        view.setImageBitmap(bitmap)
    }
}
