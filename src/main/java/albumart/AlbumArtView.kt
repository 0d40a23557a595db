package albumart

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** Image view for album art: keeps the aspect ratio of the loaded image (width / height). */
class AlbumArtView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {
    /**
     * Zero or negative keeps the size the parent measured; otherwise set it to the image's width /
     * height.
     */
    var aspectRatio: Float = 0f

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (aspectRatio > 0f && measuredWidth > 0) {
            // Height follows the measured width: width 300 at ratio 1.5 gives 200; toInt drops any
            // fraction. A zero width is left alone.
            setMeasuredDimension(measuredWidth, (measuredWidth / aspectRatio).toInt())
        }
    }
}
