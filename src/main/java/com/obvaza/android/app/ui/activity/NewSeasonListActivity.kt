/*
 * Shows a two-column grid in the layout's recyclerSeason view, filled by a NewChannelAdapter that
 * is given only this activity. Nothing is read from the intent, so the adapter is the only source
 * of what appears.
 */
package com.obvaza.android.app.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvaza.android.app.R
import com.obvaza.android.app.ui.adapter.NewChannelAdapter

class NewSeasonListActivity : AppCompatActivity() {
    private var recyclerChannel: RecyclerView? = null

    private var newChannelAdapter: NewChannelAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_season_list)

        recyclerChannel = findViewById(R.id.recyclerSeason)
        // A span count of 2 puts items side by side in pairs, so five items fill two rows and
        // leave one cell alone on a third.
        val gridLayoutManager = GridLayoutManager(this, 2)
        recyclerChannel?.setLayoutManager(gridLayoutManager)

        newChannelAdapter = NewChannelAdapter(this)
        recyclerChannel?.setAdapter(newChannelAdapter)
    }
}
