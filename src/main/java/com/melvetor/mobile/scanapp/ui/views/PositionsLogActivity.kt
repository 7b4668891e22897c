/*
 * Shows the list from the database's agentLocationAdaptor.all_newest_first in a ListView, with a
 * toolbar refresh button that reloads it. populateListView builds a new PositionsLogListAdapter
 * each time and swaps it in. The first load from onCreate shows no message, while a refresh shows
 * a toast once the new adapter is set. The toolbar, title and refresh button are set up again on
 * every onResume.
 */
package com.melvetor.mobile.scanapp.ui.views

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.melvetor.mobile.scanapp.engine.database.DatabaseManager
import com.melvetor.mobile.scanapp.engine.entities.ESActivity
import com.melvetor.mobile.scanapp.engine.util.LanguageManager
import com.melvetor.mobile.scanapp.ui.ThemeManager
import com.melvetor.mobile.scanapp.ui.core.PositionsLogListAdapter

import melvetor.mobile.scanapp.app.R

class PositionsLogActivity : ESActivity() {

    private lateinit var lvPositionsList: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.view_positions_log)
        lvPositionsList = findViewById(R.id.lvPositionsList)
        // false keeps the initial load silent; only the refresh button passes true.
        populateListView(false)
    }

    private fun populateListView(showRefreshMessage : Boolean) {
        // The list is requested from DatabaseManager on each call, and the new adapter replaces
        // the previous one outright.
        DatabaseManager.init(this).agentLocationAdaptor.all_newest_first.let {
            val adapter = PositionsLogListAdapter(this@PositionsLogActivity, it)
            lvPositionsList.adapter = adapter

            if (showRefreshMessage)
                Toast.makeText(this,LanguageManager.getString(this,"data_refreshed_ok"), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Done here rather than in onCreate, so it repeats on every return to the screen;
        // setOnClickListener replaces the earlier listener instead of adding another.
        enableToolbar()
    }

    private fun enableToolbar() {

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.let {

            it.setHomeAsUpIndicator(ThemeManager.RecolorActionBarButtonDrawable(this, R.drawable.ic_arrow_back))
            it.setDisplayHomeAsUpEnabled(true)
            it.title = ""
            findViewById<TextView>(R.id.toolbartitle).let { tvTitle ->
                tvTitle.text = LanguageManager.getString(this,"title_positions_log")
                ThemeManager.RecolorTextView(this@PositionsLogActivity, tvTitle)
            }

            findViewById<ImageButton>(R.id.bToolbarImageButton).let { b ->
                b.setImageDrawable(ThemeManager.RecolorActionBarButtonDrawable(this, R.drawable.ic_refresh))
                b.visibility = View.VISIBLE
                b.setOnClickListener { populateListView(true) }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> {
                // Up only finishes; no result is set for the caller.
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }


}
