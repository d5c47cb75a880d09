/*
 * Shows one search-results fragment, chosen from the launch extras, below a header that displays
 * the search text and a back button. onCreate inflates the layout and looks up the views first. It
 * must do so before getIntentData and registerForClickEvent, because both dereference those views
 * with !!. getIntentData reads the extras, lets redirectView install the matching fragment, then
 * sets the header. A tap on the back button reaches onClick, which closes the activity.
 */
package com.obvaza.android.app.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.ui.fragment.SearchAlbumModuleFragment
import com.obvaza.android.app.newdesign.ui.fragment.SearchCalendarModuleFragment
import com.obvaza.android.app.newdesign.ui.fragment.SearchChannelsModuleFragment
import com.obvaza.android.app.newdesign.ui.fragment.SearchChatModuleFragment
import com.obvaza.android.app.newdesign.ui.fragment.SearchGalleryModuleFragment
import com.obvaza.android.app.newdesign.ui.fragment.SearchShopModuleFragment
import com.obvaza.android.app.newdesign.ui.fragment.SearchTagsModuleFragment
import com.obvaza.android.app.newdesign.ui.fragment.SearchUserModuleFragment
import com.obvaza.android.app.utils.widget.MontseertMediumTextView

class AllViewAllActivity : ParentActivity() {
    private var backBtn: ImageView? = null
    var tvHeader: MontseertMediumTextView? = null
    private var searchName: String? = null
    /**
     * Stays 0 when "Selected Index" is missing, because getInt returns 0 for an absent key.
     */
    private var selectedOption: Int = 0
    private var fromView: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_view_all_alltag)


        initUIView()
        getIntentData()
        registerForClickEvent()
    }

    fun getIntentData() {
        // A launch with no extras at all throws here.
        val extras = intent.extras!!
        searchName = extras.getString("SearchName")
        selectedOption = extras.getInt("Selected Index")
        fromView = extras.getString("from")
        redirectView()
        tvHeader!!.setText(searchName)
    }

    /**
     * Sends searchName and selectedOption to the fragment picked by the "from" value.
     */
    private fun redirectView() {
        // Matching is case-sensitive: "user" is lowercase while the other keys are capitalized, so
        // "User" matches nothing. If "from" is null or matches no branch, no fragment is added and
        // the container stays empty.
        when {
            // If a branch matches but "SearchName" was absent, searchName!! throws.
            fromView.equals("user") -> callFragment(
                SearchUserModuleFragment(
                    searchName!!,
                    selectedOption
                )
            )
            fromView.equals("Chat") -> callFragment(
                SearchChatModuleFragment(
                    searchName!!,
                    selectedOption
                )
            )
            fromView.equals("Album") -> callFragment(
                SearchAlbumModuleFragment(
                    searchName!!,
                    selectedOption
                )
            )
            fromView.equals("Gallery") -> callFragment(
                SearchGalleryModuleFragment(
                    searchName!!,
                    selectedOption
                )
            )
            fromView.equals("Calendar") -> callFragment(
                SearchCalendarModuleFragment(
                    searchName!!,
                    selectedOption
                )
            )
            fromView.equals("Shop") -> callFragment(
                SearchShopModuleFragment(
                    searchName!!,
                    selectedOption
                )
            )
            fromView.equals("Channel") -> callFragment(
                SearchChannelsModuleFragment(
                    searchName!!,
                    selectedOption
                )
            )
            fromView.equals("Tag") -> callFragment(
                SearchTagsModuleFragment(
                    searchName!!,
                    selectedOption
                )
            )
        }


    }

    override fun initUIView() {
        tvHeader = findViewById<View>(R.id.tvHeader) as MontseertMediumTextView
        backBtn = findViewById<View>(R.id.backBtn) as ImageView
    }

    override fun registerForClickEvent() {
        // The activity itself is the listener, so taps reach the onClick override below.
        backBtn!!.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        // The parent's click handling runs before the back-button check.
        super.onClick(view)
        val id = view.id
        when (id) {
            R.id.backBtn -> {
                finish()
            }
            else -> {
            }
        }
    }

    private fun callFragment(baseFragment: Fragment) {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        // replace removes any fragment already in the container. commit schedules the change
        // rather than applying it immediately.
        fragmentTransaction.replace(R.id.fragment_container, baseFragment).commit()
    }

}
