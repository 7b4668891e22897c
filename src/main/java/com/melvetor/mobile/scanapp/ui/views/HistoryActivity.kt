/*
 * Shows a paged list of shipment previews grouped under day headers, with a filter panel opened
 * from the toolbar. onCreate builds the toolbar and gets the HistoryViewModel. It also sets the
 * labels and filter controls, observes the view model's shipmentPreviewsList, and requests the
 * first page only when no rows are retained. Each page is merged with the ShipmentPreview items
 * already in localShipmentsList, sorted newest first, and rebuilt with date header strings in
 * between. localShipmentsList is shared with the adapter, so it mixes String headers and
 * ShipmentPreview rows. Applying a filter drops the adapter and scroll listener, so the next
 * non-empty delivery sets them up again.
 */
package com.melvetor.mobile.scanapp.ui.views

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melvetor.mobile.scanapp.engine.entities.ESActivity
import com.melvetor.mobile.scanapp.engine.entities.ShipmentPreview
import com.melvetor.mobile.scanapp.engine.util.AcUtils
import com.melvetor.mobile.scanapp.engine.util.LanguageManager
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterParsers
import com.melvetor.mobile.scanapp.engine.util.ac_utils.HistoryViewModel
import com.melvetor.mobile.scanapp.kotlin.adapters.ShipmentPreviewListAdapter
import com.melvetor.mobile.scanapp.kotlin.utilities.LazyScrollListener
import com.melvetor.mobile.scanapp.ui.ThemeManager

import melvetor.mobile.scanapp.app.R

import java.util.Calendar
import java.util.Comparator

import kotlin.comparisons.compareValues
import kotlin.math.roundToInt

class HistoryActivity : ESActivity() {

    private lateinit var historyViewModel: HistoryViewModel
    /**
     * Each view below is looked up on first access, which only works after setContentView in
     * onCreate has run.
     */
    private val rvHistoryList by lazy { findViewById<RecyclerView>(R.id.rvHistoryList) }
    private val ctvNotDelivered by lazy { findViewById<CheckedTextView>(R.id.ctvNotDelivered) }
    private val ctvGroupByShipment by lazy { findViewById<CheckedTextView>(R.id.ctvGroupByShipment) }
    private val etFrom by lazy { findViewById<EditText>(R.id.etFrom) }
    private val etTo by lazy { findViewById<EditText>(R.id.etTo) }
    private val tvFrom by lazy { findViewById<TextView>(R.id.tvFrom) }
    private val tvTo by lazy { findViewById<TextView>(R.id.tvTo) }
    private val tvShow by lazy { findViewById<TextView>(R.id.tvShow) }
    private val bToday by lazy { findViewById<Button>(R.id.bToday) }
    private val bYesterday by lazy { findViewById<Button>(R.id.bYesterday) }
    private val incFilterOptions by lazy { findViewById<View>(R.id.incFilterOptions) }
    private val include by lazy { findViewById<View>(R.id.include) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.view_history)

        enableToolbar()

        // The view model is scoped to this activity, which is why localShipmentsList can already
        // hold rows when the activity is recreated.
        historyViewModel = ViewModelProviders.of(this).get(HistoryViewModel::class.java)
        // This runs before setUpActions, which reads onlyOpenShipments and groupByShipment with
        // !!, so those values must be non-null by then.
        historyViewModel.loadFilerPreferences(this)
        updateLanguage()
        setUpActions()

        historyViewModel.shipmentPreviewsList.observe(this, Observer { shipmentsList ->
            if (shipmentsList != null && shipmentsList.isNotEmpty()) {
                // A null adapter means this is the first non-empty delivery to this activity. The
                // adapter and scroll listener are created once, and later pages go through the else
                // branch. A list retained across recreation is kept instead of the redelivered page.
                if (rvHistoryList.adapter == null) {
                    if (historyViewModel.localShipmentsList.isEmpty()) {
                        populateList(shipmentsList)
                    }
                    rvHistoryList.adapter = ShipmentPreviewListAdapter(this, historyViewModel.localShipmentsList)
                    rvHistoryList.layoutManager = LinearLayoutManager(this)

                    // Load the next page when the list is scrolled to its end
                    rvHistoryList.addOnScrollListener(object : LazyScrollListener() {
                        override fun onLoadMore() {
                            // pageNo is raised before the request so that the call asks for the
                            // page after the last one loaded.
                            historyViewModel.pageNo++
                            historyViewModel.runGetShipmentPreviews(this@HistoryActivity)
                        }
                    })
                } else {
                    // Existing rows are filtered to ShipmentPreview to drop the header strings,
                    // then the new page is appended and the whole list is sorted and regrouped; 10
                    // shown previews plus a page of 10 give 20 previews with fresh headers.
                    val totalList = ArrayList<ShipmentPreview>()
                    totalList.addAll(historyViewModel.localShipmentsList.filterIsInstance<ShipmentPreview>())

                    totalList.addAll(shipmentsList)
                    populateList(totalList)
                    // The adapter holds the same localShipmentsList instance, which populateList
                    // has rebuilt in place, so a full refresh is needed.
                    rvHistoryList.adapter?.notifyDataSetChanged()
                }
            } else {
                // A null or empty page adds nothing; the adapter, if any, just redraws the current
                // rows.
                rvHistoryList.adapter?.notifyDataSetChanged()
            }
        })

        // With retained rows no request is made, so recreation does not refetch the first page.
        if (historyViewModel.localShipmentsList.isEmpty()) {
            executeFirstCall()
        }
    }

    private fun executeFirstCall() {
        historyViewModel.runGetShipmentPreviews(this)
    }

    /**
     * Clears localShipmentsList and refills it from the given previews, sorting the input list in
     * place; previews at Mon 10:00, Mon 08:00 and Sun 20:00 become [Mon header, Mon 10:00, Mon
     * 08:00, Sun header, Sun 20:00].
     */
    internal fun populateList(shipmentsList: ArrayList<ShipmentPreview>) {
        historyViewModel.localShipmentsList.clear()
        // Newest shipments first
        if (shipmentsList.size > 1) {
            // The comparator compares o2's timestamp with o's, which reverses the order: with o at
            // 100 and o2 at 200, compareValues(200, 100) is positive, so o sorts after o2.
            shipmentsList.sortWith(Comparator { o, o2 ->
                val firstDate = ActionCenterParsers.getUnixTimestampFromISO(o2.get_date())
                val secDate = ActionCenterParsers.getUnixTimestampFromISO(o.get_date())
                return@Comparator compareValues(firstDate, secDate)
            })
        }

        // Insert a date header before each group of shipments from the same day
        var lastDate = ""
        for (shipmentPreview in shipmentsList) {
            val myCal = Calendar.getInstance()
            myCal.timeInMillis = ActionCenterParsers.getUnixTimestampFromISO(shipmentPreview.get_date())
            // The preferred date format is read from the "preferred_measurement_units" preferences
            // on each pass of the loop.
            val dateString = AcUtils.formatDateToPreferred(myCal.timeInMillis, getSharedPreferences("preferred_measurement_units", Context.MODE_PRIVATE))
            // Headers are compared as formatted strings, so items share a header only when they
            // format to the same text and sit next to each other, which the sort above ensures for
            // one day.
            if (lastDate != dateString) {
                lastDate = dateString
                historyViewModel.localShipmentsList.add(lastDate)

            }
            historyViewModel.localShipmentsList.add(shipmentPreview)
        }
    }

    private fun setUpActions() {

        // Each checkbox gets its initial state directly and then follows the view model's
        // LiveData, so changes made inside the view model show up here.
        ctvNotDelivered.setOnClickListener(historyViewModel.onlyOpenShipmentsListener)
        ctvNotDelivered.isChecked = historyViewModel.onlyOpenShipments.value!!
        historyViewModel.onlyOpenShipments.observe(this, Observer {
            ctvNotDelivered.isChecked = it
        })

        ctvGroupByShipment.setOnClickListener(historyViewModel.groupByShipmentListener)
        ctvGroupByShipment.isChecked = historyViewModel.groupByShipment.value!!
        historyViewModel.groupByShipment.observe(this, Observer {
            ctvGroupByShipment.isChecked = it
        })

        etFrom.setOnClickListener {
            historyViewModel.etFromAction(this)
        }
        // The field is filled now and again whenever the date LiveData changes.
        historyViewModel.setDateInEditText(etFrom, historyViewModel.fromDate.value)
        historyViewModel.fromDate.observe(this, Observer {
            historyViewModel.setDateInEditText(etFrom, it)
        })

        etTo.setOnClickListener {
            historyViewModel.etToAction(this)
        }
        historyViewModel.setDateInEditText(etTo, historyViewModel.toDate.value)
        historyViewModel.toDate.observe(this, Observer {
            historyViewModel.setDateInEditText(etTo, it)
        })

        bToday.setOnClickListener {
            historyViewModel.bTodayAction()
        }

        bYesterday.setOnClickListener {
            historyViewModel.bYesterdayAction()
        }
    }

    /**
     * Labels are looked up by key through LanguageManager; visible labels get a trailing colon,
     * hints do not.
     */
    private fun updateLanguage() {
        ctvNotDelivered.text = LanguageManager.getString(this, "not_delivered") + ":"
        ctvGroupByShipment.text = LanguageManager.getString(this, "group_by_shipment") + ":"
        etFrom.hint = LanguageManager.getString(this, "text_from")
        etTo.hint = LanguageManager.getString(this, "text_to")
        tvFrom.text = LanguageManager.getString(this, "text_from") + ":"
        tvTo.text = LanguageManager.getString(this, "text_to") + ":"
        tvShow.text = LanguageManager.getString(this, "text_show") + ":"
        bToday.text = LanguageManager.getString(this, "today")
        bYesterday.text = LanguageManager.getString(this, "yesterday")
    }

    /**
     * Everything that wires the filter button sits inside the actionBar null check, so without an
     * action bar the filter panel can never be opened.
     */
    private fun enableToolbar() {
        val toolbar: Toolbar = findViewById<View>(R.id.tbMain) as Toolbar

        setSupportActionBar(toolbar)
        val actionBar = this.supportActionBar
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(ThemeManager.RecolorActionBarButtonDrawable(this.applicationContext, R.drawable.ic_arrow_back))
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.title = ""
            val tvHeaderTitle = findViewById<View>(R.id.tvHeaderTitle) as TextView
            tvHeaderTitle.text = LanguageManager.getString(this, "title_history")
            ThemeManager.RecolorTextView(this, tvHeaderTitle)
            val ibFilter: ImageButton = findViewById(R.id.ibToolbarButton)
            ibFilter.visibility = View.VISIBLE
            ibFilter.setImageDrawable(ThemeManager.RecolorActionBarButtonDrawable(this, R.drawable.ic_filter))


            // isEnabled on the panel is the open/closed flag that the button and
            // dispatchTouchEvent both read; false means closed, which is the starting state.
            incFilterOptions.isEnabled = false
            // When open, the tap restores the filter icon and applies the panel; when closed, it
            // shows the check icon and passes the panel to ibFilterAction.
            ibFilter.setOnClickListener {
                if (incFilterOptions.isEnabled) {
                    ibFilter.setImageDrawable(ThemeManager.RecolorActionBarButtonDrawable(this, R.drawable.ic_filter))
                    // The filtered first page starts the list and its scroll listener over.
                    rvHistoryList.clearOnScrollListeners()
                    // A null adapter sends the next non-empty delivery into the observer's
                    // first-time branch, which attaches a new adapter and scroll listener.
                    rvHistoryList.adapter = null
                    historyViewModel.ibApplyAction(this, findViewById<View>(R.id.incFilterOptions))
                } else {
                    ibFilter.setImageDrawable(ThemeManager.RecolorActionBarButtonDrawable(this, R.drawable.ic_check_black))
                    historyViewModel.ibFilterAction(incFilterOptions)
                }
            }
            // Consume touches so they don't reach the views beneath the filter panel
            incFilterOptions.setOnTouchListener { v, event ->
                return@setOnTouchListener true
            }
        }
    }

    /**
     * Sees every touch before the child views do; only an ACTION_UP while the panel is open is
     * checked, and taps inside the panel or the include view pass through as usual.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Close the open filter panel when the user taps outside of it
        if (ev != null && incFilterOptions != null && incFilterOptions.isEnabled && ev.action == MotionEvent.ACTION_UP) {
            val outRect = Rect()
            val incRect = Rect()
            include.getGlobalVisibleRect(incRect)
            incFilterOptions.getGlobalVisibleRect(outRect)

            // Raw coordinates are rounded to whole pixels for the integer Rect test, so 120.6
            // becomes 121.
            if (!outRect.contains(ev.rawX.roundToInt(), ev.rawY.roundToInt()) && !incRect.contains(ev.rawX.roundToInt(), ev.rawY.roundToInt())) {

                val vRecyclerOnClickOverlay = findViewById<ImageButton>(R.id.ibToolbarButton)
                vRecyclerOnClickOverlay?.setImageDrawable(ThemeManager.RecolorActionBarButtonDrawable(this, R.drawable.ic_filter))
                // The touch is consumed after closing so the tap does not also reach the view
                // beneath it.
                historyViewModel.ibFilterAction(incFilterOptions)
                return true
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up arrow set in enableToolbar arrives as android.R.id.home and simply finishes
            // the activity.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

}
