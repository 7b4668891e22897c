/*
 * Builds the grouped navigation drawer menu and connects it to an ExpandableListView.
 * prepareMenuData fills headerList with four group headers in display order and fills childList
 * with each header's entries. populateExpandableList then passes both collections to a
 * DrawerExpandableListAdapter and installs two listeners. The expand listener remembers
 * lastExpandedPosition so that opening a group closes the previously opened one, and the
 * child-click listener maps a clicked entry's id to the screen it starts. Call prepareMenuData
 * once, before populateExpandableList, because the adapter is built from whatever the lists hold
 * when it is created.
 */
package com.melvetor.mobile.scanapp.kotlin.view_models

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.ExpandableListView

import androidx.lifecycle.AndroidViewModel

import com.melvetor.mobile.scanapp.engine.database.Constants.ApplicationSettings
import com.melvetor.mobile.scanapp.engine.util.AcUtils
import com.melvetor.mobile.scanapp.engine.util.LanguageManager
import com.melvetor.mobile.scanapp.kotlin.adapters.DrawerExpandableListAdapter
import com.melvetor.mobile.scanapp.kotlin.entities.ExpandedMenuModel
import com.melvetor.mobile.scanapp.kotlin.entities.enums.HamburgerMenuItemType
import com.melvetor.mobile.scanapp.kotlin.utilities.KotlinUtils
import com.melvetor.mobile.scanapp.ui.views.AboutActivity
import com.melvetor.mobile.scanapp.ui.views.CapacityActivity
import com.melvetor.mobile.scanapp.ui.views.CertificationsActivity
import com.melvetor.mobile.scanapp.ui.views.ContainersActivity
import com.melvetor.mobile.scanapp.ui.views.HistoryActivity
import com.melvetor.mobile.scanapp.ui.views.MessagesActivity
import com.melvetor.mobile.scanapp.ui.views.OutboxActivity
import com.melvetor.mobile.scanapp.ui.views.PositionsLogActivity
import com.melvetor.mobile.scanapp.ui.views.PreferencesActivity
import com.melvetor.mobile.scanapp.ui.views.SummaryActivity
import com.melvetor.mobile.scanapp.ui.views.VehicleActivity2

import melvetor.mobile.scanapp.app.R

/**
 * This class manages the data required by ProductionActivity
 */
class ProductionActivityViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Group headers in display order; a group's position in the ExpandableListView is its index
     * here, and onChildClick uses that index to find the header.
     */
    private lateinit var headerList : ArrayList<ExpandedMenuModel>
    /**
     * Maps each header object to its entries; onChildClick looks entries up by the header instance
     * stored in headerList, so every header appended there must also be put here.
     */
    private lateinit var childList : HashMap<ExpandedMenuModel, ArrayList<ExpandedMenuModel>>
    /**
     * Position of the most recently expanded group, or -1 before any group has been expanded;
     * collapsing a group does not reset it.
     */
    private var lastExpandedPosition = -1

    /**
     * Both collections start empty, so the menu has no groups until prepareMenuData fills them.
     */
    init {
        headerList = ArrayList()
        childList = HashMap<ExpandedMenuModel, ArrayList<ExpandedMenuModel>>()
    }

    /**
     * Appends four groups in this order: containers (Containers, RoutePlanning), overview (Outbox,
     * Summary, History), vehicle options (Vehicle, Certifications, Capacity) and settings
     * (Options, PositionsLog, WhatsNew, About). Headers get id 0, icon 0 and both flags true, and
     * take their titles from LanguageManager string keys. Entries get their HamburgerMenuItemType
     * index as id, both flags false, a drawable icon and a title from translateHamburgerMenuItem.
     * Nothing is cleared first, so a second call adds all four groups again.
     */
    fun prepareMenuData(activity: Activity) {
        val context = activity
        var menuModel: ExpandedMenuModel = ExpandedMenuModel(
            0,
            LanguageManager.getString(context,"title_containers"),
            true,
            true,
            0
        )
        var childModelsList: ArrayList<ExpandedMenuModel> = ArrayList<ExpandedMenuModel>()
        // The id stored here is the value onChildClick compares, so each entry's id must match the
        // branch that opens its screen.
        var childModel: ExpandedMenuModel = ExpandedMenuModel(
            HamburgerMenuItemType.Containers.index,
            KotlinUtils.translateHamburgerMenuItem(context,HamburgerMenuItemType.Containers),
            false,
            false,
            R.drawable.ic_container_white
        )
        childModelsList.add(childModel)
        childModel = ExpandedMenuModel(
            HamburgerMenuItemType.RoutePlanning.index,
            KotlinUtils.translateHamburgerMenuItem(context,HamburgerMenuItemType.RoutePlanning),
            false,
            false,
            R.drawable.ic_planned_route_white_24dp)
        childModelsList.add(childModel)
        // The header goes into childList and headerList together; onChildClick only finds entries
        // for a header that is present in both.
        childList.put(menuModel, childModelsList)
        headerList.add(menuModel)

        menuModel = ExpandedMenuModel(0,
            LanguageManager.getString(context,"title_overview"),
            true, true, 0)
        // A new list is created for each group so that groups do not share, and then mix, one
        // entry list.
        childModelsList = ArrayList<ExpandedMenuModel>()

        childModel = ExpandedMenuModel(HamburgerMenuItemType.Outbox.index,
            KotlinUtils.translateHamburgerMenuItem(context,HamburgerMenuItemType.Outbox), false, false,R.drawable.ic_outbox_white_24dp)
        childModelsList.add(childModel)

        childModel = ExpandedMenuModel(HamburgerMenuItemType.Summary.index,
            KotlinUtils.translateHamburgerMenuItem(context,HamburgerMenuItemType.Summary), false, false,
            R.drawable.ic_summary_white_24dp)
        childModelsList.add(childModel)

        childModel = ExpandedMenuModel(HamburgerMenuItemType.History.index,
            KotlinUtils.translateHamburgerMenuItem(context,HamburgerMenuItemType.History), false, false,
            R.drawable.ic_history_white_24dp)
        childModelsList.add(childModel)

        this.childList.put(menuModel, childModelsList)
        this.headerList.add(menuModel)

        menuModel = ExpandedMenuModel(0,LanguageManager.getString(context,"vehicle_options"), true, true, 0)
        childModelsList = ArrayList<ExpandedMenuModel>()

        childModel = ExpandedMenuModel(HamburgerMenuItemType.Vehicle.index,
            KotlinUtils.translateHamburgerMenuItem(context,HamburgerMenuItemType.Vehicle), false, false,
            R.drawable.ic_local_shipping_white_24dp)
        childModelsList.add(childModel)

        childModel = ExpandedMenuModel(HamburgerMenuItemType.Certifications.index,
            KotlinUtils.translateHamburgerMenuItem(context,HamburgerMenuItemType.Certifications),
            false, false, R.drawable.ic_assignment_turned_in_white_24dp)
        childModelsList.add(childModel)

        childModel = ExpandedMenuModel(HamburgerMenuItemType.Capacity.index,
            KotlinUtils.translateHamburgerMenuItem(context,HamburgerMenuItemType.Capacity), false, false,
            R.drawable.ic_capacity_white_24dp)
        childModelsList.add(childModel)

        this.childList.put(menuModel, childModelsList)
        this.headerList.add(menuModel)

        menuModel = ExpandedMenuModel(0,
            LanguageManager.getString(context,"tab_settings"),
            true, true, 0)
        childModelsList = ArrayList<ExpandedMenuModel>()

        childModel = ExpandedMenuModel(HamburgerMenuItemType.Options.index,
            KotlinUtils.translateHamburgerMenuItem(context,HamburgerMenuItemType.Options), false, false, R.drawable.ic_settings_white_24dp)
        childModelsList.add(childModel)

        childModel = ExpandedMenuModel(HamburgerMenuItemType.PositionsLog.index,
            KotlinUtils.translateHamburgerMenuItem(context,HamburgerMenuItemType.PositionsLog), false, false, R.drawable.ic_positions_log_24dp)
        childModelsList.add(childModel)

        childModel = ExpandedMenuModel(HamburgerMenuItemType.WhatsNew.index,
            KotlinUtils.translateHamburgerMenuItem(context,HamburgerMenuItemType.WhatsNew), false, false, R.drawable.ic_new_releases_white_24dp)
        childModelsList.add(childModel)

        childModel = ExpandedMenuModel(HamburgerMenuItemType.About.index,
            KotlinUtils.translateHamburgerMenuItem(context,HamburgerMenuItemType.About), false, false, R.drawable.ic_info_outline_white_24dp)
        childModelsList.add(childModel)

        this.childList.put(menuModel, childModelsList)
        this.headerList.add(menuModel)


    }

    /**
     * Builds the adapter from headerList and childList as they stand at this call, then installs
     * the expand and child-click listeners.
     */
    fun populateExpandableList(activity: Activity, expandableListView: ExpandableListView) {
        expandableListView.setAdapter(DrawerExpandableListAdapter(activity,expandableListView, this.headerList, this.childList))

        // This collapses the previously expanded group when another one is expanded
        expandableListView.setOnGroupExpandListener(object : ExpandableListView.OnGroupExpandListener {
            // Example: with group 0 open, expanding group 2 collapses group 0 and stores 2;
            // expanding group 2 again later only stores 2 and collapses nothing.
            override fun onGroupExpand(groupPosition: Int) {
                if (lastExpandedPosition != -1
                    && groupPosition != lastExpandedPosition) {
                    expandableListView.collapseGroup(lastExpandedPosition)
                }
                lastExpandedPosition = groupPosition
            }
        })

        // This defines the click on the ExpandableListView items
        expandableListView.setOnChildClickListener(object : ExpandableListView.OnChildClickListener {
            // Resolves the clicked entry through headerList[groupPosition] and then childList,
            // starts the screen that matches the entry's id, and collapses the open group.
            override fun onChildClick(
                parent: ExpandableListView?,
                v: View?,
                groupPosition: Int,
                childPosition: Int,
                id: Long
            ): Boolean {

                // A header with no child list ends the click without any action.
                if (childList[headerList.get(groupPosition)] != null) {
                    val items = childList[headerList.get(groupPosition)]
                    val item = items?.get(childPosition)
                    val itemId = item?.id

                    // The id is compared against the HamburgerMenuItemType indexes in turn, and
                    // the first match wins; an id that matches none starts nothing but still
                    // collapses the group.
                    if (itemId != null) {
                        if (itemId == HamburgerMenuItemType.Inbox.index) {
                            val intent = Intent(activity, MessagesActivity::class.java)
                            activity.startActivity(intent)
                        } else if (itemId == HamburgerMenuItemType.Containers.index) {
                            val intent = Intent(activity, ContainersActivity::class.java)
                            // Containers is the only entry started for a result, so its outcome
                            // returns to the activity under SELECT_CONTAINER_REQUEST_CODE; the
                            // other entries are plain starts or helper calls.
                            activity.startActivityForResult(intent, ApplicationSettings.SELECT_CONTAINER_REQUEST_CODE)
                        } else if (itemId == HamburgerMenuItemType.RoutePlanning.index) {
                            // RoutePlanning and WhatsNew are opened through helper calls instead
                            // of an Intent built here.
                            KotlinUtils.startDeliveryRouteActivity(activity, false, false);
                        } else if (itemId == HamburgerMenuItemType.Vehicle.index) {
                            val intent = Intent(activity, VehicleActivity2::class.java)
                            activity.startActivity(intent)
                        } else if (itemId == HamburgerMenuItemType.Certifications.index) {
                            val intent = Intent(activity, CertificationsActivity::class.java)
                            activity.startActivity(intent)
                        } else if (itemId == HamburgerMenuItemType.Options.index) {
                            val intent = Intent(activity, PreferencesActivity::class.java)
                            activity.startActivity(intent)
                        } else if (itemId == HamburgerMenuItemType.PositionsLog.index) {
                            val intent = Intent(activity, PositionsLogActivity::class.java)
                            activity.startActivity(intent)
                        } else if (itemId == HamburgerMenuItemType.WhatsNew.index) {
                            AcUtils.StartWhatsNew(activity);
                        } else if (itemId == HamburgerMenuItemType.About.index) {
                            val intent = Intent(activity, AboutActivity::class.java)
                            activity.startActivity(intent)
                        } else if (itemId == HamburgerMenuItemType.Summary.index) {
                            val intent = Intent(activity, SummaryActivity::class.java)
                            activity.startActivity(intent)
                        } else if (itemId == HamburgerMenuItemType.Outbox.index) {
                            val intent = Intent(activity, OutboxActivity::class.java)
                            activity.startActivity(intent)
                        } else if (itemId == HamburgerMenuItemType.History.index) {
                            val intent = Intent(activity, HistoryActivity::class.java)
                            activity.startActivity(intent)
                        }
                        else if (itemId == HamburgerMenuItemType.Capacity.index) {
                            val intent = Intent(activity, CapacityActivity::class.java)
                            activity.startActivity(intent)
                        }

                        // The clicked child's group must have been expanded, so
                        // lastExpandedPosition normally equals groupPosition here and the drawer's
                        // open group closes after navigation.
                        expandableListView.collapseGroup(lastExpandedPosition)
                    }
                }

                // Returning false reports the click to ExpandableListView as not consumed by this
                // listener.
                return false
            }
        })
    }
}
