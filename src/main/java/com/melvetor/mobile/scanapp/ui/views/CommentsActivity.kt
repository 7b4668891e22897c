/*
 * Lets the user edit a comment text passed in under the "COMMENTS" extra and returns the edited
 * text to the caller. onCreate binds the views before enableToolbar, which needs bClear and
 * etComments already set, and onPostCreate then fills the field. Both the toolbar up arrow and the
 * back key end the screen with RESULT_OK and the current text, so leaving by either path returns
 * the text.
 */
package com.melvetor.mobile.scanapp.ui.views

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.melvetor.mobile.scanapp.engine.entities.ESActivity
import com.melvetor.mobile.scanapp.engine.util.LanguageManager
import com.melvetor.mobile.scanapp.ui.AcEditText
import com.melvetor.mobile.scanapp.ui.ThemeManager

import melvetor.mobile.scanapp.app.R

class CommentsActivity : ESActivity() {

    private lateinit var etComments: AcEditText
    private lateinit var bClear: Button

    public override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_comments)

        initViews()
        enableToolbar()
    }

    private fun enableToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setHomeAsUpIndicator(ThemeManager.RecolorActionBarButtonDrawable(applicationContext, R.drawable.ic_arrow_back))
            it.setDisplayHomeAsUpEnabled(true)
            it.title = ""
            val tvTitle = findViewById<TextView>(R.id.toolbartitle)
            tvTitle.text = LanguageManager.getString(this@CommentsActivity,"title_comments")
        }

        bClear.visibility = View.VISIBLE
        bClear.text = LanguageManager.getString(applicationContext,"button_text_clear")
        // Clears only the field; nothing is returned until the screen is left.
        bClear.setOnClickListener{ etComments.setText("")}
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> {
                // Copying the launching intent keeps its other extras in the result alongside the
                // updated "COMMENTS" value.
                val intent = Intent(intent)
                intent.putExtra("COMMENTS", etComments.text.toString())
                setResult(Activity.RESULT_OK, intent)
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    public override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Filling data
        val Comments: String? = intent.getStringExtra("COMMENTS")
        // Filled only on a fresh start, so after recreation the field keeps its restored text
        // instead of being reset to the original extra.
        if (savedInstanceState == null) etComments.setText(Comments)
    }

    private fun initViews(){
        etComments = findViewById(R.id.COMMENTS_TEXT)
        bClear = findViewById(R.id.bToolbarTextButton)
    }

    override fun onBackPressed() {
        val intent = Intent(intent)
        // Same result as the up arrow, so pressing back also returns the edited text.
        intent.putExtra("COMMENTS", etComments.text.toString())
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
