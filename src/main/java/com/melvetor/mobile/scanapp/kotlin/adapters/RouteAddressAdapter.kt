/*
 * Shows a delivery route in a RecyclerView, using the shared `data` list of RouteAddress. Each
 * entry's status picks one of three row kinds: section header, empty spacer or delivery row.
 * Binding reads the edit-mode, reorder and deletion flags on DeliveryRouteViewModel. Header clicks
 * flip edit mode and call notifyDataSetChanged, so every row is rebound with the new icons and
 * listeners. In edit mode, rows are dragged by their status icon through OnStartDragListener; the
 * move callbacks swap entries in `data`, mark the view model as reordered and store false under
 * "route_optimized". Leaving edit mode, or confirming undo, passes `data` to calculateRoutes.
 */
package com.melvetor.mobile.scanapp.kotlin.adapters

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.melvetor.mobile.scanapp.engine.util.LanguageManager
import com.melvetor.mobile.scanapp.engine.util.Utils
import com.melvetor.mobile.scanapp.kotlin.entities.RouteAddress
import com.melvetor.mobile.scanapp.kotlin.utilities.KotlinUtils
import com.melvetor.mobile.scanapp.kotlin.utilities.recycleViewHelpers.ItemTouchHelperAdapter
import com.melvetor.mobile.scanapp.kotlin.utilities.recycleViewHelpers.ItemTouchHelperViewHolder
import com.melvetor.mobile.scanapp.kotlin.utilities.recycleViewHelpers.OnStartDragListener
import com.melvetor.mobile.scanapp.kotlin.view_models.DeliveryRouteViewModel
import com.melvetor.mobile.scanapp.ui.ThemeManager
import com.melvetor.mobile.scanapp.ui.views.ShipmentViewerActivity2
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode

import melvetor.mobile.scanapp.app.R

import java.util.Collections

/**
 * The adapter holds the caller's `data` list, not a copy, so swaps in onItemMove change that list
 * directly. Every lookup by position assumes `data` and the adapter positions still agree.
 */
class RouteAddressAdapter(
    private val activity: Activity,
    val data: ArrayList<RouteAddress>,
    private val dragStartDragListener: OnStartDragListener,
    private val deliveryRouteViewModel: DeliveryRouteViewModel
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemTouchHelperAdapter {

    /**
     * A single inflater, taken from the activity, creates the layouts for all three row kinds.
     */
    private val inflater: LayoutInflater = (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)) as LayoutInflater

    /**
     * The value of each constant is the view-type int returned by getItemViewType and matched in
     * onCreateViewHolder and onBindViewHolder. Empty rows are created but never bound.
     */
    private enum class ItemType(val value: Int) {
        Normal(0),
        Empty(1),
        Header(2)
    }

    /**
     * Any view type other than Header or Empty gets the delivery row layout, including values this
     * adapter never returns. The layouts are inflated with attachToRoot false because RecyclerView
     * attaches the views itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when {
            viewType == ItemType.Header.value -> {
                return HeaderViewHolder(
                    inflater.inflate(
                        R.layout.view_route_header_item,
                        parent,
                        false
                    )
                )
            }
            viewType == ItemType.Empty.value -> {
                return EmptyViewHolder(
                    inflater.inflate(
                        R.layout.view_empty_row_item,
                        parent,
                        false
                    )
                )
            }
            else -> {
                return ItemViewHolder(
                    inflater.inflate(
                        R.layout.view_route_delivery_item, parent, false
                    )
                )
            }
        }
    }

    /**
     * Both header statuses share one row kind, so HeaderFinished maps to 2. The Empty status maps
     * to 1. Every other status, including unknown ones, is a Normal delivery row.
     */
    override fun getItemViewType(position: Int): Int {
        val data = this.data
        val status = data[position].status
        return when {
            status == RouteAddress.Status.HeaderDeliveries.value || status == RouteAddress.Status.HeaderFinished.value -> ItemType.Header.value
            status == RouteAddress.Status.Empty.value -> ItemType.Empty.value
            else -> return ItemType.Normal.value
        }
    }

    /**
     * Empty rows get nothing bound. Normal rows get their content first and then their background.
     * setUpRoundedCorners ends with setStatusColor, so the tint always lands on the background
     * that was just set.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            ItemType.Header.value -> initHeader(holder as HeaderViewHolder)
            ItemType.Normal.value -> {
                (holder as ItemViewHolder).apply {
                    initRows(this)
                    setUpRoundedCorners(position, this)
                }
            }
        }
    }

    /**
     * A row closes its block when it is the last item or the next entry is an Empty spacer.
     * Example, with data [Header, A, B, Empty, Header, C]: B at position 2 sees Empty at 3 and
     * gets rounded corners. C at 5 equals itemCount - 1 and is rounded too. A gets the flat
     * background and a visible divider.
     */
    private fun setUpRoundedCorners(
        position: Int,
        holder: ItemViewHolder
    ) {
        // getOrNull returns null past the end of the list, so the last position does not throw
        // here.
        val nextItem = data.getOrNull(position + 1)
        if (position == itemCount - 1 || (nextItem != null && nextItem.status == RouteAddress.Status.Empty.value)) //draw rounded corners at the bottom
        {
            holder.clView.setBackgroundResource(R.drawable.actioncenter_bottom_rounded_corners)
            holder.vStatusColor.setBackgroundResource(R.drawable.prod_actiongrid_background_bottom_left)
            holder.vDivider.visibility = View.INVISIBLE
        } else {
            // Holders are recycled, so a row that once closed a block may still carry the rounded
            // drawables. This branch restores the flat background. The stripe gets a new Drawable
            // built from the constant state saved when the holder was created, so tinting it does
            // not change the shared state.
            holder.clView.setBackgroundResource(R.color.white1)
            holder.vStatusColor.background = holder.statusColorBackground?.newDrawable()
            holder.vDivider.visibility = View.VISIBLE
        }

        setStatusColor(holder)
    }

    /**
     * The two entries are swapped in place rather than removed and reinserted. Moving from 3 to 4
     * exchanges just those two entries, and every other row keeps its index.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        Collections.swap(data, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
        // Both positions are rebound so their rounded corners, divider and stripe colour match
        // their new neighbours.
        notifyItemChanged(fromPosition)
        notifyItemChanged(toPosition)

        // Only the first move after listReordered was false writes the preference. While the flag
        // stays true, later moves skip this block.
        if (!deliveryRouteViewModel.listReordered) {
            deliveryRouteViewModel.apply {
                listReordered = true
            }

            // Storing false under "route_optimized" in the default shared preferences happens in
            // the same step that sets listReordered.
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity)
            sharedPreferences.edit()
                .putBoolean("route_optimized", false)
                .apply()
        }

        // Every move reported here is accepted. Which targets are allowed is decided only in
        // canDropOver.
        return true
    }

    /**
     * A drop is allowed only when both holders are delivery rows and the target's status is
     * Unprocessed, PendingDelivery or NextDelivery. Headers, spacers and Delivered, NonClosing,
     * NotFound or Exception rows can never be swap targets.
     */
    override fun canDropOver(
        recyclerView: RecyclerView,
        current: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        if (current is ItemViewHolder && target is ItemViewHolder) {
            if (data[target.adapterPosition].status == RouteAddress.Status.Unprocessed.value
                || data[target.adapterPosition].status == RouteAddress.Status.PendingDelivery.value
                || data[target.adapterPosition].status == RouteAddress.Status.NextDelivery.value
            ) {
                return true
            }
        }

        return false
    }

    /**
     * Nothing is removed from `data` here and nothing is notified. The entry goes to
     * deliveryRouteViewModel.deleteRoute, and itemDeletedFromList is set. The rearrange button
     * reads that flag when edit mode is left.
     */
    override fun onItemDismiss(position: Int) {
        deliveryRouteViewModel.deleteRoute(data[position])
        deliveryRouteViewModel.itemDeletedFromList = true
    }

    /**
     * Returns the entry's own id rather than its position.
     */
    override fun getItemId(position: Int): Long {
        return data[position].id
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * The entry is read through holder.adapterPosition rather than the bind position. Statuses
     * other than the two header values leave the holder untouched.
     */
    private fun initHeader(holder: HeaderViewHolder) {
        val headerItem = data[holder.adapterPosition]

        if (headerItem.status == RouteAddress.Status.HeaderDeliveries.value) {
            holder.apply {

                vDivider.visibility = View.INVISIBLE

                // The counter is a localized label followed by the size of topListItems; seven
                // open items give the label then "7".
                tvCounter.text =
                    "${LanguageManager.getString(activity, "left_deliveries")} ${deliveryRouteViewModel.topListItems.size}"

                ibRearrange.visibility = View.VISIBLE
                if (deliveryRouteViewModel.editModeEnabled) {
                    ibRearrange.setImageDrawable(
                        ContextCompat.getDrawable(
                            activity,
                            R.drawable.ic_done
                        )
                    )
                } else {
                    ibRearrange.setImageDrawable(
                        ContextCompat.getDrawable(
                            activity,
                            R.drawable.ic_edit
                        )
                    )
                }

                // Undo is offered only after a reorder, and only while edit mode is off.
                if (deliveryRouteViewModel.listReordered && !deliveryRouteViewModel.editModeEnabled) {
                    ibUndo.visibility = View.VISIBLE
                } else {
                    ibUndo.visibility = View.INVISIBLE
                }

                // The bar shows finished items out of all items. With 7 in topListItems and 3 in
                // bottomListItems, max is 10 and progress is 3.
                pbProgress.visibility = View.VISIBLE
                pbProgress.max =
                    deliveryRouteViewModel.topListItems.size + deliveryRouteViewModel.bottomListItems.size
                pbProgress.progress = deliveryRouteViewModel.bottomListItems.size

                // The progress drawable is recoloured through ThemeManager on every bind.
                ThemeManager.RecolorDrawable(activity, pbProgress.progressDrawable)

                // The listener is installed again on each bind. Without a network, edit mode stays
                // as it is and an internet error alert is shown instead.
                ibRearrange.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        if (Utils.isNetworkAvailable(activity)) {
                            deliveryRouteViewModel.editModeEnabled =
                                !deliveryRouteViewModel.editModeEnabled

                            //Update items location
                            notifyDataSetChanged()

                            // The icon is set directly because the click toggles the flag after
                            // this header was bound.
                            if (deliveryRouteViewModel.editModeEnabled) {
                                ibRearrange.setImageDrawable(
                                    ContextCompat.getDrawable(
                                        activity,
                                        R.drawable.ic_done
                                    )
                                )
                            } else {
                                ibRearrange.setImageDrawable(
                                    ContextCompat.getDrawable(
                                        activity,
                                        R.drawable.ic_edit
                                    )
                                )

                                // A reorder takes precedence: calculateRoutes runs with false. A
                                // deletion without a reorder runs it with true and clears
                                // itemDeletedFromList. If both happened, only the first branch
                                // runs and itemDeletedFromList stays true.
                                if (deliveryRouteViewModel.listReordered) {
                                    ibUndo.visibility = View.VISIBLE
                                    deliveryRouteViewModel.calculateRoutes(
                                        activity,
                                        data,
                                        false
                                    )
                                } else if (deliveryRouteViewModel.itemDeletedFromList) {
                                    //item deletion recalculates the routes even when the list was not reordered
                                    deliveryRouteViewModel.itemDeletedFromList = false
                                    deliveryRouteViewModel.calculateRoutes(
                                        activity,
                                        data,
                                        true
                                    )
                                }
                            }
                        } else {
                            KotlinUtils.createAlertDialog(
                                activity,
                                "internet_error",
                                "button_text_ok"
                            ).show()
                        }
                    }
                })

                // Undo asks for confirmation first. On OK, it leaves edit mode and runs
                // calculateRoutes with true, the same call used after deletions. listReordered is
                // not changed here.
                ibUndo.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        if (Utils.isNetworkAvailable(activity)) {
                            KotlinUtils.createAlertDialog(
                                activity,
                                "undo_addresses_order_warning",
                                "button_text_ok",
                                "button_text_cancel",
                                {
                                    //Update items location
                                    ibRearrange.setImageDrawable(
                                        ContextCompat.getDrawable(
                                            activity,
                                            R.drawable.ic_edit
                                        )
                                    )
                                    // notifyDataSetChanged only asks for a new layout pass, so the
                                    // rows are rebound after editModeEnabled is set to false
                                    // below.
                                    notifyDataSetChanged()

                                    deliveryRouteViewModel.editModeEnabled = false
                                    deliveryRouteViewModel.calculateRoutes(activity, data, true)
                                }).show()
                        } else {
                            KotlinUtils.createAlertDialog(
                                activity,
                                "internet_error",
                                "button_text_ok"
                            ).show()
                        }
                    }
                })
            }
        } else if (headerItem.status == RouteAddress.Status.HeaderFinished.value) {
            holder.apply {
                tvCounter.text =
                    "${LanguageManager.getString(activity, "delivered_exceptions")} ${deliveryRouteViewModel.bottomListItems.size}"
                vDivider.visibility = View.VISIBLE
                ibRearrange.visibility = View.INVISIBLE
                ibUndo.visibility = View.INVISIBLE
                pbProgress.visibility = View.GONE
            }
        }
    }

    /**
     * Holders are recycled, so the optional views are hidden and the ivStatus listeners cleared
     * before the status branch runs. Otherwise icons, times and drag handles from an earlier entry
     * would stay on the row.
     */
    private fun initRows(viewHolder: RouteAddressAdapter.ItemViewHolder) {
        val from = data[viewHolder.adapterPosition]
        val item = from

        val status = from.status
        viewHolder.apply {
            tvName.text = item.name
            tvAddress.text = item.address

            ivStatus.visibility = View.GONE
            tvTime.visibility = View.GONE
            tvDistance.visibility = View.GONE
            ivIcon1.visibility = View.GONE

            //reset previous bindings
            ivStatus.setOnClickListener(null)
            ivStatus.setOnTouchListener(null)

            //unprocessed items
            when {
                // Unprocessed rows show no status image unless edit mode is on. In edit mode,
                // setEditModeAppearance turns ivStatus into the reorder handle and the remove icon
                // appears.
                status == RouteAddress.Status.Unprocessed.value -> {
                    ivStatus.setImageDrawable(null)

                    if (deliveryRouteViewModel.editModeEnabled) {
                        ivIcon1.visibility = View.VISIBLE
                    }

                    setItemRowMovement(viewHolder)
                    setEditModeAppearance(viewHolder)
                }
                // Delivered rows only show their icon: they get no drag handle and no remove icon,
                // even in edit mode.
                status == RouteAddress.Status.Delivered.value -> {
                    ivStatus.visibility = View.VISIBLE
                    ivStatus.setImageDrawable(
                        ContextCompat.getDrawable(
                            activity,
                            R.drawable.ic_delivered
                        )
                    )
                }
                // NonClosing rows can be removed in edit mode but have no drag handle.
                status == RouteAddress.Status.NonClosing.value -> {
                    ivStatus.visibility = View.VISIBLE
                    ivStatus.setImageDrawable(
                        ContextCompat.getDrawable(
                            activity,
                            R.drawable.ic_non_closing_event
                        )
                    )

                    if (deliveryRouteViewModel.editModeEnabled) {
                        ivIcon1.visibility = View.VISIBLE
                    }
                }
                status == RouteAddress.Status.NotFound.value -> {
                    ivStatus.visibility = View.VISIBLE
                    ivStatus.setImageDrawable(
                        ContextCompat.getDrawable(
                            activity,
                            R.drawable.ic_location_error
                        )
                    )

                    if (deliveryRouteViewModel.editModeEnabled) {
                        ivIcon1.visibility = View.VISIBLE
                    }

                    // Tapping the status icon of a NotFound row opens the Places autocomplete
                    // screen in full screen. It asks for the ID, NAME, ADDRESS and LAT_LNG fields.
                    ivStatus.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            if (Utils.isNetworkAvailable(activity)) {
                                activity.apply {
                                    val fields =
                                        listOf(
                                            Place.Field.ID,
                                            Place.Field.NAME,
                                            Place.Field.ADDRESS,
                                            Place.Field.LAT_LNG
                                        )
                                    val autocompleteIntent =
                                        Autocomplete.IntentBuilder(
                                            AutocompleteActivityMode.FULLSCREEN,
                                            fields
                                        )
                                            .build(activity)

                                    autocompleteIntent?.let {
                                        // The entry's id goes into
                                        // deliveryRouteViewModel.clickedItemId before launching
                                        // with request code 1224.
                                        deliveryRouteViewModel.clickedItemId = item.id

                                        activity.startActivityForResult(
                                            autocompleteIntent,
                                            1224
                                        )
                                    }
                                }
                            } else {
                                KotlinUtils.createAlertDialog(
                                    activity,
                                    "internet_error",
                                    "button_text_ok"
                                ).show()
                            }
                        }
                    })
                }
                // NextDelivery rows are draggable and show the reorder icon in place of their
                // status icon while editing.
                status == RouteAddress.Status.NextDelivery.value -> {
                    ivStatus.visibility = View.VISIBLE
                    ivStatus.setImageDrawable(
                        ContextCompat.getDrawable(
                            activity,
                            R.drawable.ic_next_delivery
                        )
                    )

                    setItemRowMovement(viewHolder)
                    setEditModeAppearance(viewHolder)

                    if (deliveryRouteViewModel.editModeEnabled) {
                        ivIcon1.visibility = View.VISIBLE
                    }
                }
                // Pending rows show duration and distance. In edit mode, setEditModeAppearance
                // hides both again and shows the reorder handle.
                status == RouteAddress.Status.PendingDelivery.value -> {
                    ivStatus.visibility = View.GONE

                    tvTime.visibility = View.VISIBLE
                    tvTime.text = item.display_duration

                    tvDistance.visibility = View.VISIBLE
                    tvDistance.text = item.distance

                    setItemRowMovement(viewHolder)
                    setEditModeAppearance(viewHolder)

                    if (deliveryRouteViewModel.editModeEnabled) {
                        ivIcon1.visibility = View.VISIBLE
                    }
                }
                // Exception rows keep their icon and never show the remove icon, whatever the
                // mode.
                status == RouteAddress.Status.Exception.value -> {
                    ivStatus.visibility = View.VISIBLE
                    ivStatus.setImageDrawable(
                        ContextCompat.getDrawable(
                            activity,
                            R.drawable.ic_exception
                        )
                    )

                    if (deliveryRouteViewModel.editModeEnabled) {
                        ivStatus.visibility = View.VISIBLE
                    }

                    ivIcon1.visibility = View.GONE
                }
                else -> {
                    ivStatus.visibility = View.GONE

                    tvTime.visibility = View.GONE
                    tvDistance.visibility = View.GONE
                }
            }

            // Tapping a row does nothing in edit mode. Otherwise it opens ShipmentViewerActivity2
            // with the EsId as a string, the barcode and the containerActivityRequest flag. The
            // address is added only when it is non-empty. The request code is
            // PLUS_BUTTON_PRESSED_REQUEST_CODE.
            clView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    if (!deliveryRouteViewModel.editModeEnabled) {
                        val intent = Intent(
                            activity,
                            ShipmentViewerActivity2::class.java
                        )

                        intent.putExtra(
                            ShipmentPreviewListAdapter.SHIPMENT_PREVIEW_ESID,
                            item.shipment_EsId.toString()
                        )

                        intent.putExtra(
                            ShipmentPreviewListAdapter.SHIPMENT_PREVIEW_BARCODE,
                            item.barcode
                        )

                        intent.putExtra("containerActivityRequest", true)

                        if (item.address.isNotEmpty()) {
                            intent.putExtra(
                                ShipmentPreviewListAdapter.SHIPMENT_PREVIEW_ADDRESS,
                                item.address
                            )
                        }

                        activity.startActivityForResult(
                            intent,
                            ShipmentPreviewListAdapter.Companion.PLUS_BUTTON_PRESSED_REQUEST_CODE
                        )
                    }
                }
            })

            // The remove icon's listener is attached only in edit mode. It uses adapterPosition at
            // click time, not at bind time, so a row that moved since binding still removes its
            // current entry.
            if (deliveryRouteViewModel.editModeEnabled) {
                ivIcon1.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        KotlinUtils.createAlertDialog(
                            activity,
                            "remove_address_warning",
                            "button_text_ok",
                            "button_text_cancel",
                            {
                                onItemDismiss(viewHolder.adapterPosition)
                            }).show()
                    }
                })
            }
        }
    }

    /**
     * SRC_ATOP paints the colour only where the stripe's drawable has pixels, so the rounded shape
     * survives the tint. Delivered is green, NonClosing yellow and Exception red; NotFound and all
     * other statuses are white.
     */
    private fun setStatusColor(viewHolder: RouteAddressAdapter.ItemViewHolder) {
        val from = data[viewHolder.adapterPosition]

        val status = from.status

        viewHolder.vStatusColor.visibility = View.VISIBLE

        when (status) {
            RouteAddress.Status.Delivered.value -> {
                viewHolder.vStatusColor.background.setColorFilter(
                    Color.GREEN,
                    PorterDuff.Mode.SRC_ATOP
                )
            }
            RouteAddress.Status.NonClosing.value -> {
                viewHolder.vStatusColor.background.setColorFilter(
                    Color.YELLOW,
                    PorterDuff.Mode.SRC_ATOP
                )
            }
            RouteAddress.Status.NotFound.value -> {
                viewHolder.vStatusColor.background.setColorFilter(
                    Color.WHITE,
                    PorterDuff.Mode.SRC_ATOP
                )
            }
            RouteAddress.Status.Exception.value -> {
                viewHolder.vStatusColor.background.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP)
            }
            else -> {
                viewHolder.vStatusColor.background.setColorFilter(
                    Color.WHITE,
                    PorterDuff.Mode.SRC_ATOP
                )
            }
        }
    }

    /**
     * Outside edit mode this does nothing, and the views keep what initRows set. It must run after
     * the status branch has shown time and distance, so that it can hide them.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setEditModeAppearance(viewHolder: RouteAddressAdapter.ItemViewHolder) {
        if (deliveryRouteViewModel.editModeEnabled) {
            viewHolder.apply {
                //Only do this if editModeEnabled
                ivStatus.visibility = View.VISIBLE
                ivStatus.setImageDrawable(
                    ContextCompat.getDrawable(
                        activity,
                        R.drawable.ic_reorder
                    )
                )

                tvTime.visibility = View.GONE
                tvDistance.visibility = View.GONE
            }
        }
    }

    /**
     * The drag starts on ACTION_DOWN, with no long-press. The listener returns false so the touch
     * is not consumed. Outside edit mode the listener is removed, so the icon cannot start a drag.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setItemRowMovement(viewHolder: RouteAddressAdapter.ItemViewHolder) {
        //Start a drag whenever the handle view is touched
        if (deliveryRouteViewModel.editModeEnabled) {
            viewHolder.ivStatus.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent): Boolean {
                    if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                        dragStartDragListener.onStartDrag(viewHolder)
                    }

                    return false
                }
            })
        } else {
            viewHolder.ivStatus.setOnTouchListener(null)
        }
    }

    /**
     * The child views are looked up once per holder and reused every time the holder is rebound.
     */
    class ItemViewHolder(
        val view: View
    ) : RecyclerView.ViewHolder(view), ItemTouchHelperViewHolder {
        val clView: ConstraintLayout
        val vStatusColor: View
        val ivIcon1: ImageView
        val tvName: TextView
        val tvAddress: TextView
        val ivStatus: ImageView
        val tvTime: TextView
        val tvDistance: TextView
        val vDivider: View

        init {
            clView = view.findViewById(R.id.clView)
            vStatusColor = view.findViewById(R.id.vStatusColor)
            ivIcon1 = view.findViewById(R.id.ivIcon1)
            tvName = view.findViewById(R.id.tvName)
            tvAddress = view.findViewById(R.id.tvAddress)
            ivStatus = view.findViewById(R.id.ivStatus)
            tvTime = view.findViewById(R.id.tvTime)
            tvDistance = view.findViewById(R.id.tvDistance)
            vDivider = view.findViewById(R.id.vDivider)
        }

        /**
         * This is the constant state of the stripe's background as inflated. It is captured here,
         * before any bind swaps in a rounded drawable, so setUpRoundedCorners can rebuild the flat
         * stripe later.
         */
        val statusColorBackground = vStatusColor.background?.constantState

        /**
         * A row being dragged and a row being released get no visual change.
         */
        override fun onItemSelected() {
        }

        override fun onItemClear() {
        }
    }

    /**
     * These views are shared by both header kinds; initHeader decides which of them are visible.
     */
    class HeaderViewHolder(
        val view: View
    ) : RecyclerView.ViewHolder(view) {
        val vDivider: View
        val tvCounter: TextView
        val ibUndo: ImageView
        val ibRearrange: ImageView
        val pbProgress: ProgressBar

        init {
            vDivider = view.findViewById(R.id.vDivider)
            tvCounter = view.findViewById(R.id.tvCounter)
            ibUndo = view.findViewById(R.id.ibUndo)
            ibRearrange = view.findViewById(R.id.ibRearrange)
            pbProgress = view.findViewById(R.id.pbProgress)
        }

    }

    /**
     * Spacer rows have no views to look up and are never bound.
     */
    class EmptyViewHolder(
        val view: View
    ) : RecyclerView.ViewHolder(view)
}
