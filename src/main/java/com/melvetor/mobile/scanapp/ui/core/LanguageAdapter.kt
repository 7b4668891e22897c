/*
 * Adapts an array of strings into rows of the language selector, each showing a text and a flag
 * image that LanguageUtils derives from the entry, plus a check mark on the selected row. getView
 * and getDropDownView both go through createView, which inflates a new row or reuses a recycled
 * one and then calls initRows to fill it. The methods share the viewHolder field: createView
 * points it at the current row's holder, and initRows and getDropDownView then write through it,
 * so each must run right after createView for the same row.
 */
package com.melvetor.mobile.scanapp.ui.core

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import com.melvetor.mobile.scanapp.engine.util.ac_utils.LanguageUtils

import melvetor.mobile.scanapp.app.R

class LanguageAdapter(context: Context, private val data: Array<String>,private val loginMode:Boolean=false, private var selectedPosition : Int=-1) : ArrayAdapter<String>(context, R.layout.view_language_selector) {

    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * Holder of the row most recently built or rebound by createView; it is lateinit, so reading
     * it before the first createView call throws.
     */
    private lateinit var viewHolder: ViewHolder

    private class ViewHolder {
        lateinit var tvLanguageName: TextView
        lateinit var ivCountryFlag: ImageView
        lateinit var ivExpander: ImageView
    }

    override fun getItem(position: Int): String {
        return data[position]
    }

    override fun getCount(): Int {
        return data.size
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val r=createView(position, convertView)
        // Runs after createView, so viewHolder points at this row; hiding the expander here means
        // the dropdown list never shows the check mark, and only the closed view can.
        viewHolder.ivExpander.visibility = View.GONE
        return r
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
       return createView(position,convertView)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Only stores the index; nothing is redrawn here, so rows show the change when they are next
     * bound.
     */
    fun setSelectedPosition(pos : Int) {
        selectedPosition = pos
    }

    private  fun createView(position: Int, convertView: View?):View {

        var rowView: View
        if (convertView == null) {

            rowView = inflater.inflate(R.layout.view_language_selector, null)

            val viewHolder = ViewHolder()
            viewHolder.tvLanguageName = rowView.findViewById(R.id.tvLanguageName)
            viewHolder.ivCountryFlag = rowView.findViewById(R.id.ivCountryFlag)
            viewHolder.ivExpander = rowView.findViewById(R.id.languageSelectorExpander)
            rowView.tag = viewHolder
            this.viewHolder = viewHolder

        } else {
            rowView = convertView
            // A recycled row carries the holder that was stored in its tag when it was inflated in
            // the branch above.
            viewHolder = convertView.tag as ViewHolder
        }
        initRows(position)
        return rowView
    }

    private fun setUpRounderCorners(data: Array<String>, rowView: View, position : Int) {
        // Se controlan las esquinas redondeadas del recuadro
        if (data.size == 1)
            rowView.setBackgroundResource(R.drawable.actioncenter_rounded_corners)
        if (data.size > 1) {
            if (position == 0)  // Primero
                rowView.setBackgroundResource(R.drawable.actioncenter_top_rounded_corners)
            else if (position == data.size -1)
                rowView.setBackgroundResource(R.drawable.actioncenter_bottom_rounded_corners)
            else
                rowView.setBackgroundResource(R.drawable.actioncenter_non_rounded_corners)
        }
    }

    private fun initRows(position : Int) {

        viewHolder.tvLanguageName.text = LanguageUtils.getCustomLanguageText(data[position])
        // Built by concatenation, e.g. an entry "fr" gives "LanguageCode_fr".
        viewHolder.tvLanguageName.contentDescription = "LanguageCode_" + data[position]
        viewHolder.ivCountryFlag.setImageResource(LanguageUtils.getCountryFlag(data[position]))
        // With the default selectedPosition of -1 no row matches, so every expander stays hidden.
        if (selectedPosition == position) {
            viewHolder.ivExpander.setImageResource(R.drawable.ic_check_black)
            viewHolder.ivExpander.visibility = View.VISIBLE
        } else {
            viewHolder.ivExpander.visibility = View.GONE
        }
    }
}
