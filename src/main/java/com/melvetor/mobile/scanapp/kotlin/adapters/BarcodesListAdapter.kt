/*
 * Binds a list of BarcodeInfo rows, each a checkbox labelled with the barcode plus a details line
 * built by BarcodesViewModel. getView reuses row views through a ViewHolder kept in the view tag,
 * then initRows fills the row and wires its click, and setUpRoundedCorners picks a background from
 * the row's position. Tapping a row flips the item's checked flag in data and posts the selection
 * state and the list itself back through the view model.
 */
package com.melvetor.mobile.scanapp.kotlin.adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.melvetor.mobile.scanapp.kotlin.entities.BarcodeInfo
import com.melvetor.mobile.scanapp.kotlin.view_models.BarcodesViewModel
import melvetor.mobile.scanapp.app.R

class BarcodesListAdapter(
        val activity: Activity,
        val data: ArrayList<BarcodeInfo>,
        private val barcodesViewModel: BarcodesViewModel)
    : ArrayAdapter<BarcodeInfo>(activity, R.layout.barcodes_row_item, data) {

    /**
     * Shared by every getView call and overwritten on each one; initRows reads it, so it must
     * point at the current row's holder before initRows runs.
     */
    private lateinit var viewHolder: ViewHolder
    private val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        lateinit var v: View

        // With no recycled row to reuse, a new one is inflated and its ViewHolder stored in the
        // tag, so later reuse of that view skips the findViewById lookups.
        if (convertView == null) {
            v = inflater.inflate(R.layout.barcodes_row_item, null)

            viewHolder = ViewHolder()
            viewHolder.vRoot = v.findViewById(R.id.vRoot) as ConstraintLayout
            viewHolder.cbBarcode = v.findViewById(R.id.cbBarcode) as CheckBox
            viewHolder.tvDetails = v.findViewById(R.id.tvDetails) as TextView

            v.tag = viewHolder
        } else {
            v = convertView
            viewHolder = v.tag as ViewHolder
        }

        // Content first, then background; both use position, and initRows relies on viewHolder
        // having just been set above.
        initRows(position)
        setUpRoundedCorners(position, v)

        return v
    }

    private fun initRows(position: Int) {
        // A recycled row still carries listeners bound to its old position, so they are cleared
        // before new ones are attached.
        viewHolder.vRoot.setOnClickListener(null)
        viewHolder.cbBarcode.setOnTouchListener(null)
        viewHolder.cbBarcode.setOnClickListener(null)

        // The checkbox takes no clicks itself, so a tap falls through to the root row, whose
        // listener is the only place the checked state changes.
        viewHolder.cbBarcode.isClickable = false

        viewHolder.cbBarcode.text = getItem(position).barcode
        viewHolder.tvDetails.text = barcodesViewModel.getShipmentDetailsText(context, getItem(position).lastEventName, getItem(position).lastEventDateTime)
        viewHolder.cbBarcode.isChecked = getItem(position).checked

        viewHolder.vRoot.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The v passed in is the root row, so the checkbox is looked up inside it.
                val cbBarcod = v.findViewById<CheckBox>(R.id.cbBarcode)

                cbBarcod.isChecked = !cbBarcod.isChecked

                // Flipping the model flag as well keeps the check when the view is recycled,
                // because initRows restores isChecked from it.
                getItem(position).checked = !getItem(position).checked

                //Change shipmentSelected state to false:
                barcodesViewModel.shipmentSelected.postValue(false)

                //Change packagesSelected state:
                barcodesViewModel.packagesSelected.postValue(!data.none { it.checked })

                //Notify changes in UI:
                barcodesViewModel.localPackagesList.postValue(data)
            }
        })
    }

    /**
     * For count 3, position 0 gets top-rounded corners, 1 gets a plain white background and 2 gets
     * bottom-rounded ones; a single row is rounded all round, and count 0 sets nothing.
     */
    private fun setUpRoundedCorners(position: Int, v: View) {
        when {
            count == 1 -> v.setBackgroundResource(R.drawable.actioncenter_rounded_corners)
            count > 1 -> {
                if (position == 0) {
                    v.setBackgroundResource(R.drawable.actioncenter_top_rounded_corners)
                } else if (position == count - 1) {
                    v.setBackgroundResource(R.drawable.actioncenter_bottom_rounded_corners)
                } else {
                    v.setBackgroundResource(R.color.white1)
                }
            }
        }
    }

    private class ViewHolder {
        lateinit var cbBarcode: CheckBox
        lateinit var tvDetails: TextView
        lateinit var vRoot: ConstraintLayout
    }

    /**
     * Returns data[position] as a non-null BarcodeInfo, so initRows reads its fields directly; a
     * position outside data throws.
     */
    override fun getItem(position: Int): BarcodeInfo {
        return data[position]
    }
}
