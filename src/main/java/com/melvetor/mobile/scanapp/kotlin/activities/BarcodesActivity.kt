/*
 * Shows a shipment barcode and its package barcodes, and lets the user pick either the shipment or
 * any set of packages to pass on to ProductionActivity. A BarcodesViewModel holds the state as
 * LiveData: the shipment, the incoming packages, a local list that the list adapter shares, and
 * flags for which kind of item is selected. The observers set up in onCreate react to those
 * values, and the click listeners write back into them. The toolbar plus button saves the chosen
 * barcodes as JSON in default shared preferences and then opens ProductionActivity.
 */
package com.melvetor.mobile.scanapp.kotlin.activities

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.melvetor.mobile.scanapp.engine.entities.ESActivity
import com.melvetor.mobile.scanapp.engine.util.LanguageManager
import com.melvetor.mobile.scanapp.kotlin.adapters.BarcodesListAdapter
import com.melvetor.mobile.scanapp.kotlin.entities.BarcodeInfo
import com.melvetor.mobile.scanapp.kotlin.utilities.KotlinUtils
import com.melvetor.mobile.scanapp.kotlin.view_models.BarcodesViewModel
import com.melvetor.mobile.scanapp.ui.ProductionActivity
import com.melvetor.mobile.scanapp.ui.ThemeManager

import melvetor.mobile.scanapp.app.R

class BarcodesActivity : ESActivity() {

    private lateinit var barcodesViewModel: BarcodesViewModel
    private val vShipmentView by lazy { findViewById<View>(R.id.vShipmentView) }
    private val tvShipment by lazy { findViewById<TextView>(R.id.tvShipment) }
    private val ibToolbarButton by lazy { findViewById<ImageButton>(R.id.ibToolbarButton) }
    private val lvPackages by lazy { findViewById<ListView>(R.id.lvPackages) }
    private val tvPackages by lazy { findViewById<TextView>(R.id.tvPackages) }
    private val bSelectAll by lazy { findViewById<Button>(R.id.bSelectAll) }
    private val tvToolbarTitle by lazy { findViewById<TextView>(R.id.tvToolbarTitle) }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_barcodes)

        enableToolbar()

        // The view model is scoped to this activity, so its state and the shared local list
        // survive a configuration change. Every later `localPackagesList.value!!` assumes that the
        // view model already starts that list as non-null.
        barcodesViewModel = ViewModelProviders.of(this).get(BarcodesViewModel::class.java)
        // If the extra is missing, the view model keeps its own default tag. A null extra becomes
        // an empty string.
        if (this.intent.hasExtra("ShipmentTag"))
            barcodesViewModel.shipmentTag = this.intent.getStringExtra("ShipmentTag") ?: ""

        // A null or blank shipment leaves the row as it was. Visibility is then decided from the
        // checkbox text that is already shown, so an earlier barcode stays visible.
        barcodesViewModel.shipment.observe(this, Observer { info ->
            if (info != null && info.barcode.isNotEmpty()) {
                vShipmentView.findViewById<CheckBox>(R.id.cbBarcode).text = info.barcode
                val detailsText = barcodesViewModel.getShipmentDetailsText(this, info.lastEventName, info.lastEventDateTime)
                vShipmentView.findViewById<TextView>(R.id.tvDetails).text = detailsText
            }

            if (vShipmentView.findViewById<CheckBox>(R.id.cbBarcode).text.isNotEmpty()) {
                vShipmentView.visibility = View.VISIBLE
                tvShipment.visibility = View.VISIBLE
            } else {
                vShipmentView.visibility = View.GONE
                tvShipment.visibility = View.GONE
            }
        })

        // Null values are ignored. INVISIBLE rather than GONE keeps the button's space in the
        // toolbar.
        barcodesViewModel.addButtonEnabled.observe(this, Observer {
            it?.let {
                if (it)
                    ibToolbarButton.visibility = View.VISIBLE
                else
                    ibToolbarButton.visibility = View.INVISIBLE
            }
        })

        // The first non-null emission builds the adapter through populateList. Later emissions
        // merge into the existing list instead of replacing it.
        barcodesViewModel.packages.observe(this, Observer { packagesList ->
            if (lvPackages.adapter == null) {
                packagesList?.let {
                    populateList(packagesList)
                }
            } else {
                packagesList?.let {
                    for (pack in packagesList) {
                        // The contains check skips packages already in the list, using whatever
                        // equality BarcodeInfo defines. This lets a repeated emission avoid
                        // duplicate rows.
                        if (!barcodesViewModel.localPackagesList.value!!.contains(pack)) {
                            barcodesViewModel.localPackagesList.value!!.add(pack)
                        }
                    }
                    (lvPackages.adapter as BarcodesListAdapter).notifyDataSetChanged()
                }
            }

            // The header and select-all button track the merged local list, not just this
            // emission.
            if (barcodesViewModel.localPackagesList.value!!.isNotEmpty()) {
                tvPackages.visibility = View.VISIBLE
                bSelectAll.visibility = View.VISIBLE
            } else {
                tvPackages.visibility = View.GONE
                bSelectAll.visibility = View.GONE
            }
        })

        barcodesViewModel.localPackagesList.observe(this, Observer {
            // Switch the button text between "select all" and "deselect all"
            val unselectedPackages = barcodesViewModel.localPackagesList.value!!.size
            val selectedPackages = barcodesViewModel.localPackagesList.value!!.filter {
                it.checked
            }.size
            val totalPackages = unselectedPackages + selectedPackages

            if (totalPackages > 0 && unselectedPackages == selectedPackages)
                bSelectAll.text = LanguageManager.getString(this@BarcodesActivity, "deselect_all")
            else if (totalPackages > 0 && unselectedPackages > selectedPackages)
                bSelectAll.text = LanguageManager.getString(this@BarcodesActivity, "select_all")
        })

        // Called only after all observers above are attached.
        barcodesViewModel.callForShipment(this)

        updateLanguage()

        bSelectAll.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // As in the label logic, the first count is the list size. The list is cleared
                // only when every package is already checked; otherwise every package is checked.
                val unselectedPackages = barcodesViewModel.localPackagesList.value!!.size
                val selectedPackages = barcodesViewModel.localPackagesList.value!!.filter {
                    it.checked
                }.size

                if (unselectedPackages == selectedPackages) {
                    for (pack in barcodesViewModel.localPackagesList.value!!) pack.checked = false
                    barcodesViewModel.packagesSelected.postValue(false)
                }
                else {
                    for (pack in barcodesViewModel.localPackagesList.value!!) pack.checked = true
                    barcodesViewModel.packagesSelected.postValue(true)
                }

                // Choosing packages and choosing the shipment exclude each other, so the shipment
                // checkbox is cleared here.
                barcodesViewModel.shipmentSelected.postValue(false)
                (lvPackages.adapter as BarcodesListAdapter).notifyDataSetChanged()
                // The list object is re-posted unchanged so that the label observer runs again on
                // the new checked state.
                barcodesViewModel.localPackagesList.postValue(barcodesViewModel.localPackagesList.value)
            }
        })

        // A checked shipment clears the package flag. The shipmentSelected observer below then
        // unchecks every package.
        vShipmentView.findViewById<CheckBox>(R.id.cbBarcode).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton?, checked: Boolean) {
                barcodesViewModel.shipmentSelected.postValue(checked)
                if (checked)
                    barcodesViewModel.packagesSelected.postValue(false)
            }
        })

        // Setting isChecked to its current value fires no change event, so this write-back does
        // not loop with the listener above.
        barcodesViewModel.shipmentSelected.observe(this, Observer { checked ->
            vShipmentView.findViewById<CheckBox>(R.id.cbBarcode).isChecked = checked

            if (checked) {
                for (pack in barcodesViewModel.localPackagesList.value!!) pack.checked = false
                (lvPackages.adapter as BarcodesListAdapter).notifyDataSetChanged()
                // The same list is re-posted so the select-all label is recomputed after packages
                // are unchecked.
                barcodesViewModel.localPackagesList.postValue(barcodesViewModel.localPackagesList.value)
            }
        })
    }

    /**
     * Fills labels from LanguageManager keys rather than layout text. The select-all label set
     * here is overwritten later by the localPackagesList observer.
     */
    private fun updateLanguage() {
        tvShipment.text = LanguageManager.getString(this, "shipment")
        bSelectAll.text = LanguageManager.getString(this, "select_all")
        tvPackages.text = LanguageManager.getString(this, "packages")
    }

    /**
     * The adapter receives the view model's list object itself. In-place edits elsewhere therefore
     * show up after notifyDataSetChanged, without handing the adapter a new list.
     */
    private fun populateList(packagesList: ArrayList<BarcodeInfo>) {
        barcodesViewModel.localPackagesList.value!!.addAll(packagesList)

        lvPackages.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        lvPackages.adapter = BarcodesListAdapter(this, barcodesViewModel.localPackagesList.value!!, barcodesViewModel)
    }

    private fun enableToolbar() {
        val myToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(myToolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(
                    ThemeManager.RecolorActionBarButtonDrawable(
                            this,
                            R.drawable.ic_arrow_back
                    )
            )
            actionBar.setDisplayHomeAsUpEnabled(true)
            // The built-in title is blanked because tvToolbarTitle shows the title instead.
            actionBar.title = ""

            tvToolbarTitle.text = LanguageManager.getString(this, "text_barcodes")
            ThemeManager.RecolorTextView(this, tvToolbarTitle)

            ibToolbarButton.setImageResource(R.drawable.ic_plus)
            ThemeManager.RecolorDrawable(this, ibToolbarButton.drawable)
            ibToolbarButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Checked packages take precedence. The shipment is used only when no package
                    // is checked and its checkbox is ticked; otherwise the tap does nothing.
                    val selectedPackages = barcodesViewModel.localPackagesList.value!!.filter {
                        it.checked
                    }
                    if (selectedPackages.isNotEmpty()) {
                        val barcodes = selectedPackages.mapTo(ArrayList<String>()) { info -> info.barcode }
                        // The barcodes are saved under this key before the activity starts.
                        // apply() writes asynchronously, but the in-memory preferences are updated
                        // at once.
                        PreferenceManager.getDefaultSharedPreferences(this@BarcodesActivity).edit()
                                .putString("SHIPMENT_SAVED_BARCODES", KotlinUtils.serializeBarcodesToJSON(barcodes))
                                .apply()

                        val intent = Intent(this@BarcodesActivity, ProductionActivity::class.java)
                        // CLEAR_TOP reuses an existing ProductionActivity lower in the back stack
                        // and finishes any activities above it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent)
                    } else {
                        barcodesViewModel.shipment.value?.let { shipment ->
                            if (vShipmentView.findViewById<CheckBox>(R.id.cbBarcode).isChecked) {
                                PreferenceManager.getDefaultSharedPreferences(this@BarcodesActivity).edit()
                                        .putString("SHIPMENT_SAVED_BARCODES", KotlinUtils.serializeBarcodesToJSON(arrayListOf(shipment.barcode)))
                                        .apply()

                                val intent = Intent(this@BarcodesActivity, ProductionActivity::class.java)
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                startActivity(intent)
                            }
                        }
                    }
                }
            })
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow finishes this screen. The item is still passed to the superclass.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
