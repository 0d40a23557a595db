package app.net

import android.content.DialogInterface
import android.view.View
import android.widget.FrameLayout

import androidx.fragment.app.Fragment

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.R

// Kind 0 expands the sheet of the dialog held in target; any other kind
// sizes the shown dialog's sheet to 60% of the width of the fragment held in target.
class BottomSheetShowListener(val target: Any, val kind: Int) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        when (kind) {
            0 -> {
                (target as BottomSheetDialog).let { bottomSheetDialog ->
                    BottomSheetBehavior.from(
                        bottomSheetDialog.findViewById<FrameLayout?>(R.id.design_bottom_sheet)!!
                    ).state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
            else -> {
                val fragment = target as Fragment
                // Here the shown dialog is cast, not target.
                val bottomSheet = (dialog as BottomSheetDialog).findViewById<View?>(R.id.design_bottom_sheet)
                if (bottomSheet != null) {
                    val layoutParams = bottomSheet.layoutParams
                    // Example: a 1080-pixel-wide display gives a 648-pixel sheet; the fraction is
                    // truncated.
                    layoutParams.width = (fragment.resources.displayMetrics.widthPixels * 0.6).toInt()
                    bottomSheet.layoutParams = layoutParams
                }
            }
        }
    }

}
