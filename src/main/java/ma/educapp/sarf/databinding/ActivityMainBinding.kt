/*
 * Looks up every view of activity_main by id once, in the constructor, and keeps them as fields;
 * callers get an instance only through inflate. A missing id makes findViewById return null, which
 * fails at once when assigned to these non-null fields.
 */
package ma.educapp.sarf.databinding

import android.view.LayoutInflater
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import ma.educapp.sarf.R

/**
 * The view binding of activity_main.xml, written by hand as no generator runs under Maven: the views
 * MainActivity uses.
 */
class ActivityMainBinding private constructor(val root: CoordinatorLayout) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val searchVerb: AutoCompleteTextView = root.findViewById(R.id.search_verb)
    val search: Button = root.findViewById(R.id.search)
    val abwabSarf: LinearLayout = root.findViewById(R.id.abwab_sarf)
    val babSarf: Spinner = root.findViewById(R.id.bab_sarf)
    val info: Button = root.findViewById(R.id.info)
    val expandableSarfList: ExpandableListView = root.findViewById(R.id.expandable_sarf_list)
    val modes: BottomNavigationView = root.findViewById(R.id.modes)
    val adViewContainerMain: FrameLayout = root.findViewById(R.id.ad_view_container_main)
    /**
     * The included sheet is found by its include id and handed to its own binding, which searches
     * only beneath it.
     */
    val layoutBottomSheet = LayoutBottomSheetBinding(root.findViewById(R.id.layout_bottom_sheet))

    companion object {
        // With no parent the root comes back unattached, so it shows only once it is added to a
        // window.
        fun inflate(inflater: LayoutInflater) =
            ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false) as CoordinatorLayout)
    }
}
