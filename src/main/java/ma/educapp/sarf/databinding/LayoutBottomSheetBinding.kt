/*
 * Finds the sheet's five text views and its hide icon once, at construction; ids are searched only
 * beneath the layout passed in, so that layout must be the sheet's root.
 */
package ma.educapp.sarf.databinding

import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import ma.educapp.sarf.R

/** The view binding of layout_bottom_sheet.xml, included in activity_main.xml; written by hand. */
class LayoutBottomSheetBinding(val layoutBottomSheet: ConstraintLayout) {
    val tvVerb: TextView = layoutBottomSheet.findViewById(R.id.tv_verb)
    val tvAttaaddi: TextView = layoutBottomSheet.findViewById(R.id.tv_attaaddi)
    val tvOrigin: TextView = layoutBottomSheet.findViewById(R.id.tv_origin)
    val tvType: TextView = layoutBottomSheet.findViewById(R.id.tv_type)
    val tvWeight: TextView = layoutBottomSheet.findViewById(R.id.tv_weight)
    val ivHide: ImageView = layoutBottomSheet.findViewById(R.id.iv_hide)
}
