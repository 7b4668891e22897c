/*
 * Feeds an ExpandableListView for a drawer menu: groups come from listDataHeader, and each group's
 * children come from listDataChild, keyed by the header object. Group ids and child ids are their
 * positions. getGroupView sets a dropdown arrow's rotation and a rounded top background when its
 * group is expanded, and getChildView gives the group's last child a bottom-rounded background in
 * the child color, so an open group reads as one rounded block. Both views reuse convertView when
 * one is given.
 */
package com.melvetor.mobile.scanapp.kotlin.adapters

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.TextView
import com.melvetor.mobile.scanapp.kotlin.entities.ExpandedMenuModel
import com.melvetor.mobile.scanapp.kotlin.utilities.KotlinUtils
import melvetor.mobile.scanapp.app.R

class DrawerExpandableListAdapter(
        val context: Context,
        private val expandableListView: ExpandableListView,
        private val listDataHeader: List<ExpandedMenuModel>,
        private val listDataChild: HashMap<ExpandedMenuModel, ArrayList<ExpandedMenuModel>>)
    : BaseExpandableListAdapter() {

    /**
     * Returns null when the header has no entry in listDataChild; callers fall back to defaults.
     */
    override fun getChild(groupPosition: Int, childPosititon: Int): ExpandedMenuModel? {
        return listDataChild[listDataHeader[groupPosition]]?.get(childPosititon)
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildView(
            groupPosition: Int, childPosition: Int, isLastChild: Boolean,
            convertView: View?, parent: ViewGroup
    ): View? {
        // A missing child yields an empty name and an icon id of -1, which skips the binding
        // below.
        val childText = getChild(groupPosition, childPosition)?.menuName ?: ""
        val imgId = getChild(groupPosition, childPosition)?.iconImg ?: -1

        val v = convertView ?: (context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.drawer_group_child, null)

        // With an empty name the view is returned as inflated or recycled, with no text, icon or
        // background set.
        if (childText.isNotEmpty()) {
            v.findViewById<TextView>(R.id.tvListChild)?.text = childText

            val ivIcon = v.findViewById<ImageView>(R.id.ivIcon)

            // The icon is cleared first so that a recycled view does not keep the previous child's
            // icon when this child has no positive icon id.
            ivIcon?.setImageDrawable(null)

            if (imgId > 0) {
                ivIcon?.setImageDrawable(context.resources.getDrawable(imgId))
            }

            // The last child takes a bottom-rounded drawable recoloured to the same color that the
            // other children use as a flat background.
            if (isLastChild) {
                var drawable = context.resources.getDrawable(R.drawable.actioncenter_bottom_rounded_corners)
                drawable = KotlinUtils.changeDrawableColor(drawable, "#2F3A42")
                v.background = drawable
            } else {
                v.setBackgroundColor(Color.parseColor("#2F3A42"))
            }
        }

        return v
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // A header with no child list counts as 0 children, so that group expands to nothing.
        return listDataChild[listDataHeader[groupPosition]]?.size ?: 0
    }

    override fun getGroup(groupPosition: Int): ExpandedMenuModel {
        return listDataHeader[groupPosition]
    }

    override fun getGroupCount(): Int {
        return listDataHeader.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(
            groupPosition: Int, isExpanded: Boolean,
            convertView: View?, parent: ViewGroup?
    ): View? {
        val headerTitle = getGroup(groupPosition).menuName
        var v = convertView

        if (v == null) {
            val infalInflater = this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            v = infalInflater.inflate(R.layout.drawer_group_header, null)
        }

        // Always true after the inflate above, since inflate returns the inflated view.
        if (v != null) {
            val lblListHeader = v
                    .findViewById<TextView>(R.id.tvListHeader)
            lblListHeader.text = headerTitle

            val ivDropDown = v.findViewById<ImageView>(R.id.ivDropDown)

            // On API 18 and up the arrow is set through a zero-duration animation, so that the 200
            // ms touch animation below starts from the current angle; older versions set the
            // rotation directly. Expanded shows 0°, collapsed shows -90°.
            if (Build.VERSION.SDK_INT >= 18) {
                if (expandableListView.isGroupExpanded(groupPosition)) {
                    ivDropDown.animate().rotation(0f).setDuration(0).start()
                } else {
                    ivDropDown.animate().rotation(-90f).setDuration(0).start()
                }

                // On touch-down the arrow turns toward 0°; returning false leaves the event to the
                // list, which still handles the group click.
                v.setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(v: View?, event: MotionEvent): Boolean {
                        if (event.action == MotionEvent.ACTION_DOWN) {
                            ivDropDown.animate().rotation(0f).setDuration(200).start()
                        }

                        return false
                    }
                })
            } else {
                if (expandableListView.isGroupExpanded(groupPosition)) {
                    ivDropDown.rotation = 0f
                } else {
                    ivDropDown.rotation = -90f
                }

                v.setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(v: View?, event: MotionEvent): Boolean {
                        if (event.action == MotionEvent.ACTION_DOWN) {
                            ivDropDown.rotation = 0f
                        }

                        return false
                    }
                })
            }

            // An expanded header gets a top-rounded, recoloured background that joins the last
            // child's bottom-rounded one; a collapsed header has its background cleared with
            // resource id 0.
            if (expandableListView.isGroupExpanded(groupPosition)) {
                var drawable = context.resources.getDrawable(R.drawable.actioncenter_top_rounded_corners)
                drawable = KotlinUtils.changeDrawableColor(drawable, "#475864")
                v.background = drawable
            } else {
                v.setBackgroundResource(0)
            }

        }

        return v
    }

    /**
     * Ids are only positions, so they do not follow an item when the lists change.
     */
    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * Returning true lets the list deliver clicks on child rows.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }
}
