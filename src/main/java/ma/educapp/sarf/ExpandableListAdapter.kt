/*
 * Shows tense titles as groups and each title's rows as children of an expandable list, looking
 * every count and item up by position in titleList and then by that title in data. Group and child
 * views both come from text(), which reuses a recycled view or inflates a platform one-line layout
 * and sets the string on it.
 */
package ma.educapp.sarf

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView

/** The conjugation table: one group per tense title, its rows ("pronoun\tform") as children. */
class ExpandableListAdapter(
    private val context: Context,
    private val titleList: List<String>,
    private val data: HashMap<String, List<String>>
) : BaseExpandableListAdapter() {

    override fun getGroupCount(): Int = titleList.size

    /**
     * A title with no entry in data reports zero rows instead of failing.
     */
    override fun getChildrenCount(groupPosition: Int): Int = data[titleList[groupPosition]]?.size ?: 0

    override fun getGroup(groupPosition: Int): String = titleList[groupPosition]

    override fun getChild(groupPosition: Int, childPosition: Int): String =
        data[titleList[groupPosition]]!![childPosition]

    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    /**
     * Child ids restart in each group, so group 0 row 2 and group 1 row 2 share id 2, which is why
     * hasStableIds answers false.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    override fun hasStableIds(): Boolean = false

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View =
        text(convertView, android.R.layout.simple_expandable_list_item_1, parent, getGroup(groupPosition))

    override fun getChildView(
        groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?
    ): View = text(convertView, android.R.layout.simple_list_item_1, parent, getChild(groupPosition, childPosition))

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = true

    private fun text(convertView: View?, layout: Int, parent: ViewGroup?, value: String): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(layout, parent, false)
        (view as TextView).text = value
        return view
    }
}
