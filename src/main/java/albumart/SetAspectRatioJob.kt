package albumart

import kotlinx.coroutines.CoroutineScope

/** Main-thread step of BitmapDecoder: lays the view out again for its new aspect ratio. */
class SetAspectRatioJob(private val view: AlbumArtView) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // aspectRatio is read only in onMeasure, so a new value needs a layout pass.
        view.requestLayout()
    }
}
