/*
 * Shows the media list passed in the intent as swipeable pages, with a bubble indicator and a tap
 * or swipe hint depending on how many items there are. initUIView finds the views first and then
 * calls getIntentData, which needs them to build the TagUserViewPagerAdapter. Done sends a local
 * "com.data.postslider" broadcast without finishing, while back returns RESULT_CANCELED and
 * closes. The friend list from the "userAllFriendData" preference JSON is parsed into the
 * companion's mSomeOnes, one list shared by every instance.
 */
package com.obvaza.android.app.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.obvaza.android.app.R
import com.obvaza.android.app.api.PortalFriendListAPI
import com.obvaza.android.app.modal.AlbumDetailBean
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.ui.adapter.TagUserViewPagerAdapter
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.shuhart.bubblepagerindicator.BubblePageIndicator
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TagPeopleActivity : ParentActivity() {

    var view_pagerImage: ViewPager? = null
    protected var SelectedMedia : ArrayList<AlbumDetailBean>? = null

    var position: Int = 0
    private val mObjectArrayList = ArrayList<Any>()
    private lateinit var indicator: BubblePageIndicator
    private var txtInstruction: TextView? = null
    var imgBack: ImageView? = null
    var txtDone: TextView? = null

    var DISPLAY_SLIDER:Int=2
    var taggedPhotoArrayList: ArrayList<AlbumDetailBean>? = null

    private val newPhotoTaggedIntentFilter = IntentFilter(NEW_PHOTO_IS_TAGGED)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tag_people)

        initUIView()
        setUIData()

        registerForClickEvent()
    }

    override fun initUIView() {
        view_pagerImage = findViewById(R.id.viewpager)
        indicator = findViewById<View>(R.id.pager_indicator1) as BubblePageIndicator
        indicator.visibility = View.VISIBLE
        imgBack = findViewById(R.id.imgBack)
        txtDone = findViewById(R.id.txtDone)
        txtInstruction = findViewById(R.id.txtInstruction)


        // Reassigns the shared list; when the preference is empty, the previous contents are
        // returned and kept.
        mSomeOnes = getMyProfileDataFromPreference(this)
        getIntentData()
    }

    fun getIntentData() {
        taggedPhotoArrayList = ArrayList()
        if(intent!=null) {
            SelectedMedia = getIntent().getSerializableExtra("TagDisplayImg") as ArrayList<AlbumDetailBean>
        if(SelectedMedia!=null){
            // More than one item, e.g. 3 photos, shows the swipe hint; one item shows the tap
            // hint.
            txtInstruction!!.text = if (SelectedMedia!!.size > 1) getString(R.string.more_swipe_tag) else getString(R.string.tap_to_tag)
        }else{
            txtInstruction!!.text=getString(R.string.tap_to_tag)
        }
        }else{
            txtInstruction!!.text=getString(R.string.tap_to_tag)
        }
        var pagAdapter = TagUserViewPagerAdapter(
            this,
            supportFragmentManager,
            SelectedMedia!!
        )
        view_pagerImage!!.adapter = pagAdapter
        pagAdapter.notifyDataSetChanged()
        // Keeps up to 10 pages on each side of the current one alive, so their fragments are not
        // rebuilt while swiping.
        view_pagerImage!!.offscreenPageLimit = 10
        indicator.setViewPager(view_pagerImage!!)


    }

    override fun registerForClickEvent() {
        imgBack!!.setOnClickListener(this)
        txtDone!!.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.imgBack -> {
                // An empty result intent tells the caller nothing was tagged.
                setResult(Activity.RESULT_CANCELED, Intent())
                finish()
            }
            R.id.txtDone -> {
                if(SelectedMedia!=null){
                    // The activity stays open; the broadcast carries no extras and reaches only
                    // receivers registered with LocalBroadcastManager in this process.
                    var mIntent = Intent("com.data.postslider")
                    LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent)
                }else{
                    Toast.makeText(this, "Please choose a photo", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun setUIData() {
        super.setUIData()
    }

    fun getMyProfileDataFromPreference(context: Context?): ArrayList<ContactBean> {

        // context must be non-null, since the !! throws otherwise.
        val jsonStr: String? = PreferenceManager.getStringPreference(context!!, "userAllFriendData")

        if (AppUtils.isStrNotNull(jsonStr)) {

            try {

                // The list is cleared before parsing, so a JSONException partway, such as a
                // missing "Data" object, leaves it empty or partly filled rather than holding old
                // entries.
                mSomeOnes = ArrayList()

                val jsonObj = JSONObject(jsonStr!!)

                val resultObj: JSONObject = jsonObj.getJSONObject("Data")

                if (resultObj != null) {

                    // optJSONArray gives null when "lstContact" is absent; the parser is then
                    // skipped.
                    val lstContactArray: JSONArray? = resultObj.optJSONArray("lstContact")

                    if (lstContactArray != null) {
                        mSomeOnes.addAll(PortalFriendListAPI.parseJsonObject(lstContactArray))
                    }
                }
            } catch (e: JSONException) {

                Logger.d(TAG, "" + e)
            }
        }

        return mSomeOnes
    }


    companion object {

        private val TAG: String = TagPeopleActivity::class.java.simpleName

        const val NEW_PHOTO_IS_TAGGED = "NEW_PHOTO_IS_TAGGED"

        /**
         * Because it lives in the companion, it outlasts any one activity instance, and every
         * instance overwrites the same list.
         */
        var mSomeOnes: ArrayList<ContactBean> = ArrayList()
    }
}
