/*
 * Shows one untyped list as a RecyclerView of section headers (String entries) and shipment rows
 * (ShipmentPreview entries), with any other entry shown as an empty row. getItemViewType picks the
 * row kind from each entry's runtime type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills the row. Shipment rows get an address line, an event-and-time line, and
 * two click targets that open other screens through the adapter's context, which the casts require
 * to be an Activity. Each row's background and divider depend on its neighbours, so every section
 * renders as one rounded block.
 */
package com.melvetor.mobile.scanapp.kotlin.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.melvetor.mobile.scanapp.engine.entities.ShipmentPreview
import com.melvetor.mobile.scanapp.engine.util.AcUtils
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterParsers
import com.melvetor.mobile.scanapp.kotlin.activities.BarcodesActivity
import com.melvetor.mobile.scanapp.ui.views.ShipmentViewerActivity2

import melvetor.mobile.scanapp.app.R

class ShipmentPreviewListAdapter(context: Context, data: ArrayList<*>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val context: Context
    private val data: ArrayList<*>
    private val inflater: LayoutInflater

    companion object{
        /**
         * Extra keys put on the intent that opens ShipmentViewerActivity2 when a shipment row is
         * tapped.
         */
        val SHIPMENT_PREVIEW_ESID = "ShipmentPreviewESId"
        val SHIPMENT_PREVIEW_BARCODE = "ShipmentPreviewBarcode"
        val SHIPMENT_PREVIEW_ADDRESS = "ShipmentPreviewAddress"

        /**
         * Request code for that launch; being a var, any change to it applies to all later taps
         * from every adapter instance.
         */
        var PLUS_BUTTON_PRESSED_REQUEST_CODE = 1001
    }

    init {
        this.context = context
        this.data = data
        this.inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ItemType.Header.value) {
            // Header rows use the platform single-text layout, whose TextView HeaderViewHolder
            // finds by android.R.id.text1.
            val view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false)
            HeaderViewHolder(view)
        } else if (viewType == ItemType.Empty.value) {
            val view = inflater.inflate(R.layout.view_empty_row_item, parent, false)
            EmptyViewHolder(view)
        } else {
            val view = inflater.inflate(R.layout.view_history_item, parent, false)
            ItemViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        if (viewType == ItemType.Empty.value) {
            // Empty rows need no binding
        } else if (viewType == ItemType.Header.value) {
            // These casts hold because onCreateViewHolder built the holder for the same view type
            // derived from the same entry.
            holder as HeaderViewHolder
            initHeader(holder)
        } else if (viewType == ItemType.Normal.value) {
            holder as ItemViewHolder
            initRows(holder)
            setUpRoundedCorners(position, holder)
        }
    }

    private fun initRows(itemViewHolder: ItemViewHolder) {
        // The cast is safe only because getItemViewType returned Normal for this entry, which
        // requires a ShipmentPreview.
        val item: ShipmentPreview = data[itemViewHolder.adapterPosition] as ShipmentPreview

        val stringBuilder: StringBuilder = StringBuilder()
        // Only non-empty parts are joined: street "Main 5", postcode "1234", city "Town" gives
        // "Main 5, 1234 Town"; empty street gives "1234 Town"; all empty gives "".
        stringBuilder.append(if (item.get_receiverStreet() != "") item.get_receiverStreet() + ", " else "")
        stringBuilder.append(if (item.get_receiverPostcode() != "") item.get_receiverPostcode() else "")
        stringBuilder.append(if (item.get_receiverCity() != "") " " + item.get_receiverCity() else "")

        itemViewHolder.tvName.text = item.get_receiverName()
        itemViewHolder.tvAddress.text = stringBuilder.toString()
        itemViewHolder.tvBarcode.text = item.get_barcode()

        // Getting the date
        val unixTimestampFromISO = ActionCenterParsers.getUnixTimestampFromISO(item.get_date())

        // handling last event
        itemViewHolder.tvDetails.text = getShipmentDetailsText(item.get_lastEventName(), unixTimestampFromISO)
        // The last event is shown through tvDetails instead, so this view stays hidden but still
        // takes up its space.
        itemViewHolder.tvLastEvent.visibility = View.INVISIBLE

        // Handling the click events
        itemViewHolder.ibShipmentDetails.setOnClickListener {
            // Launch Barcode Activity
            val intent = Intent(context, BarcodesActivity::class.java)
            intent.putExtra("ShipmentTag", item.get_shipmentTag()) // Sending the tag
            intent.putExtra("LastEventName", item.get_lastEventName()) // Sending the last event name
            (context as Activity).startActivity(intent)
        }

        // The listener captures this bind's item and address builder, so a recycled holder gets
        // fresh listeners on every bind.
        itemViewHolder.clView.setOnClickListener {
            val intent = Intent(context, ShipmentViewerActivity2::class.java)
            intent.putExtra(SHIPMENT_PREVIEW_ESID, item.get_ESId().toString())
            intent.putExtra(SHIPMENT_PREVIEW_BARCODE, item.get_barcode())
            intent.putExtra("containerActivityRequest", true)

            // Adding only if the field is not empty
            if(stringBuilder.toString().length > 0){
                intent.putExtra(SHIPMENT_PREVIEW_ADDRESS, stringBuilder.toString())
            }

            (context as Activity).startActivityForResult(
                intent,
                PLUS_BUTTON_PRESSED_REQUEST_CODE
            )
        }
    }

    /**
     * A name of "null" in any case counts as missing, and the time is appended only after a name:
     * "Delivered" with a positive timestamp gives "Delivered - 14:05", while a missing name gives
     * "" even with a time.
     */
    private fun getShipmentDetailsText(lastEventName: String, eventTimeStamp: Long): String{
        var detailsText = ""

        if(lastEventName.length > 0 && !lastEventName.equals("null", true)){
            detailsText  += lastEventName
        }

        if(eventTimeStamp > 0 && detailsText.length > 0){
            detailsText += " - "
            detailsText += AcUtils.format_UnixTimestamp_to_preferred("HH:mm", eventTimeStamp)
        }

        return detailsText
    }

    private fun initHeader(headerViewHolder: HeaderViewHolder) {
        // A header entry is the String itself and is drawn in white.
        val item = data[headerViewHolder.adapterPosition] as String
        headerViewHolder.text1.setTextColor(Color.WHITE)
        headerViewHolder.text1.text = item
    }

    private fun setUpRoundedCorners(
        currentPosition: Int,
        itemViewHolder: ItemViewHolder
    ) {
        // getOrNull yields null past either end, so the first and last positions never count as
        // having a header neighbour.
        val isNextObjectHeader = data.getOrNull(currentPosition + 1) is String
        val isPreviousObjectHeader = data.getOrNull(currentPosition - 1) is String
        // For data [H, A, H, B, C, D]: A sits between headers and is fully rounded; B follows a
        // header and is top-rounded with a divider; C is a plain white middle row; D is last and
        // is bottom-rounded without a divider.
        if (isNextObjectHeader && isPreviousObjectHeader || isPreviousObjectHeader && currentPosition == itemCount - 1) {
            // only one item present in its section
            itemViewHolder.view.setBackgroundResource(R.drawable.actioncenter_rounded_corners)
            itemViewHolder.vDivider.visibility = View.INVISIBLE
        } else if (currentPosition != itemCount - 1 && !isNextObjectHeader) {
            if (isPreviousObjectHeader) {
                itemViewHolder.view
                    .setBackgroundResource(R.drawable.actioncenter_top_rounded_corners)
                itemViewHolder.vDivider.visibility = View.VISIBLE
            } else {
                itemViewHolder.view
                    .setBackgroundResource(R.color.white1)
                itemViewHolder.vDivider.visibility = View.VISIBLE
            }
        } else {
            itemViewHolder.view
                .setBackgroundResource(R.drawable.actioncenter_bottom_rounded_corners)
            itemViewHolder.vDivider.visibility = View.INVISIBLE
        }
    }

    /**
     * The count includes header and empty entries, so positions index data directly.
     */
    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemViewType(position: Int): Int {
        val item = data[position]
        // Anything that is neither a String nor a ShipmentPreview, null included, becomes an empty
        // row.
        if (item is String) return ItemType.Header.value else if (item is ShipmentPreview) return ItemType.Normal.value
        return ItemType.Empty.value
    }

    /**
     * The values are the RecyclerView view type ids compared in onCreateViewHolder and
     * onBindViewHolder.
     */
    private enum class ItemType(val value: Int) {
        Normal(0), Empty(1), Header(2)
    }

    class HeaderViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val text1: TextView

        init {
            text1 = view.findViewById(android.R.id.text1)
        }
    }

    class EmptyViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    /**
     * Child views are looked up once when the holder is created, so binding a recycled holder
     * reuses them.
     */
    class ItemViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val clView: ConstraintLayout
        val tvName: TextView
        val tvAddress: TextView
        val tvBarcode: TextView
        val tvLastEvent: TextView
        val tvDetails: TextView
        val ibShipmentDetails: ImageButton
        val vDivider: View

        init {
            clView = view.findViewById(R.id.clView)
            tvName = view.findViewById(R.id.tvName)
            tvAddress = view.findViewById(R.id.tvAddress)
            tvBarcode = view.findViewById(R.id.tvBarcode)
            tvLastEvent = view.findViewById(R.id.tvLastEvent)
            tvDetails = view.findViewById(R.id.tvDetails)
            ibShipmentDetails = view.findViewById(R.id.ibShipmentDetails)
            vDivider = view.findViewById(R.id.vDivider)
        }
    }
}
