/*
 * Lets the user pick one of six camera layouts from a two-column grid of drawable thumbnails. The
 * adapter records the choice in its static lastPosition. Pressing Done turns that position into a
 * label and a variation number, and returns them as the "data" and "variationNo" extras with
 * RESULT_OK. Pressing back returns RESULT_CANCELED with an empty intent. initObject must run
 * before initUIView, because the list it creates is filled and handed to the adapter there.
 */
package com.obvaza.android.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvaza.android.app.R
import com.obvaza.android.app.ui.adapter.PipVariationListAdapter

/**
 * Lets the user pick a PIP camera variation and returns it as the activity result.
 */
class PipVariationSelectionActivity : ParentActivity() {
    /**
     * Starts at 0 and changes only inside getSelectedVariation, so it always matches the label
     * that was returned last.
     */
    private var variationNo = 0
    private var backBtn: ImageView? = null
    private var txHeader: TextView? = null

    //btn_done
    private var txtBtn: TextView? = null
    var recyclerVariation: RecyclerView? = null
    var pipVariationListAdapter: PipVariationListAdapter? = null
    var integerArrayList: ArrayList<Int>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_variation)
        initObject()
        initUIView()
        setUIData()
        registerForClickEvent()
    }

    override fun initObject() {
        integerArrayList = ArrayList()
    }

    override fun initUIView() {
        super.initUIView()
        txHeader = findViewById(R.id.txHeader)
        backBtn = findViewById(R.id.backBtn)
        txtBtn = findViewById(R.id.txtBtn)
        txtBtn?.setVisibility(View.VISIBLE)
        recyclerVariation = findViewById(R.id.recyclerVariaion)
        // The list is filled before the adapter is built, so the grid shows all six thumbnails
        // from its first layout.
        getDrawableArrayList()
        val gridLayoutManager: GridLayoutManager =
            GridLayoutManager(this, 2, RecyclerView.VERTICAL, false)
        recyclerVariation?.setLayoutManager(gridLayoutManager)
        pipVariationListAdapter = PipVariationListAdapter(this, integerArrayList)
        recyclerVariation?.setAdapter(pipVariationListAdapter)
    }


    override fun setUIData() {
        super.setUIData()
        txHeader!!.setText(getString(R.string.variation))
        txtBtn!!.setText(getString(R.string.btnDone))
    }

    /**
     * The order of insertion sets the positions that getSelectedVariation maps. For example,
     * position 4 is variation_7 and becomes variationNo 7, not 4.
     */
    private fun getDrawableArrayList() {
        integerArrayList!!.add(R.drawable.none)
        integerArrayList!!.add(R.drawable.variation_2)
        integerArrayList!!.add(R.drawable.variation_3)
        integerArrayList!!.add(R.drawable.variation_4)
        integerArrayList!!.add(R.drawable.variation_7)
        integerArrayList!!.add(R.drawable.variation_8)
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        backBtn!!.setOnClickListener(this)
        txtBtn!!.setOnClickListener(this)
    }

    /**
     * This override does not call super.onClick, so any click handling in ParentActivity is
     * skipped for this screen.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.backBtn -> {
                setResult(Activity.RESULT_CANCELED, Intent())
                finish()
            }
            R.id.txtBtn -> {
                val variation: String = getSelectedVariation()
                // An empty label comes back only when lastPosition is outside 0 to 5. The user
                // then gets a toast and the screen stays open.
                if (variation.length == 0) {
                    Toast.makeText(this, "Please select atleast one variation", Toast.LENGTH_LONG)
                        .show()
                } else {
                    val returnIntent: Intent = Intent()
                    // "data" carries the readable label text, and "variationNo" carries the
                    // numeric code chosen for the same position.
                    returnIntent.putExtra("data", variation)
                    returnIntent.putExtra("variationNo", variationNo)
                    setResult(Activity.RESULT_OK, returnIntent)
                    finish()
                }
            }
        }
    }

    /**
     * Maps the adapter's selected position to a variation number and a label. For example,
     * lastPosition 2 sets variationNo to 3 and returns "Host back camera - Viewer front camera". A
     * position with no matching case leaves variationNo as it was and returns an empty string.
     */
    private fun getSelectedVariation(): String {
        var variation: String = ""
        when (PipVariationListAdapter.lastPosition) {
            0 -> {
                variationNo = 0
                variation = "None"
            }
            1 -> {
                variationNo = 2
                variation = "Host front camera - Viewer front camera"
            }
            2 -> {
                variationNo = 3
                variation = "Host back camera - Viewer front camera"
            }
            3 -> {
                variationNo = 4
                variation = "Host back camera - Viewer back camera"
            }
            4 -> {
                variationNo = 7
                variation = "Host PM session - Host front camera"
            }
            5 -> {
                variationNo = 8
                variation = "Host PM session - Host back camera"
            }
        }
        return variation
    }

    companion object {
        private val TAG: String = PipVariationSelectionActivity::class.java.getSimpleName()
    }
}
