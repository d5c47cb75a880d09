/*
 * Shows the signed-in user's saved portals from the local saved_portal table in a two-column
 * staggered grid, or a message when there are none. onViewCreated creates objects, binds views and
 * then loads the list, and a swipe-to-refresh reloads it. While the fragment is resumed, a local
 * broadcast turns the swipe gesture on or off. The adapter calls back to delete a portal, which
 * asks for confirmation, removes the database row and then the local video file before reloading,
 * and to play one, which opens a video slider with the whole list. Both callbacks index
 * downloadedPortalModalArrayList by adapter position.
 */
package com.obvaza.android.app.ui.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cooltechworks.views.shimmer.ShimmerRecyclerView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.PortalVideoSliderModel
import com.obvaza.android.app.modal.SavedPortalModal
import com.obvaza.android.app.ui.activity.VideoSliderViewActivity
import com.obvaza.android.app.ui.adapter.SavedPortalAdapter
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.database.DatabaseHelper
import java.io.File
import java.io.Serializable
import java.util.ArrayList

class SavedPortalFragment : BaseFragment() {

    private lateinit var savedPortalList: RecyclerView
    private var savedPortalAdapter: SavedPortalAdapter? = null
    /**
     * The list the current adapter was built from; callbacks look items up here by adapter
     * position, so it is replaced together with the adapter on each load.
     */
    var downloadedPortalModalArrayList: ArrayList<SavedPortalModal>? = null
    private var mLayoutManager: StaggeredGridLayoutManager? = null
    private var swipeToRefresh: SwipeRefreshLayout? = null
    private var txtMessage: TextView? = null
    private var shimmer_recycler_view: ShimmerRecyclerView? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.frgment_saved_portal, container, false)
    }

    /**
     * initIUView must run before getMySavedPortalList, which dereferences txtMessage and
     * savedPortalList without null checks.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initObject()
        initIUView(view)
        setUIData()
        registerForClickEvent()

        getMySavedPortalList()
    }

    /**
     * Reads the stored user id, queries that user's saved rows and falls back to an empty list on
     * any exception, so a failed query shows the empty message instead of ending the screen. Each
     * load builds a fresh adapter rather than updating the old one.
     */
    private fun getMySavedPortalList() {
        txtMessage!!.visibility = View.GONE

        val userID = PreferenceManager.getIntPreference(
            context!!,
            "userID"
        )

        downloadedPortalModalArrayList = try {
            getAllSavedPortal(userID)
        } catch (e: Exception) {
            e.printStackTrace()
            arrayListOf()
        }

        // When rows exist, a new adapter and callback are attached; otherwise the adapter is
        // cleared so cards from an earlier load disappear behind the no-saved-portals text.
        if (downloadedPortalModalArrayList!!.size > 0) {
            savedPortalAdapter = SavedPortalAdapter(context!!, downloadedPortalModalArrayList)
            savedPortalList.adapter = savedPortalAdapter
            savedPortalAdapter!!.setCallback(savedPortalCallback)
        } else {
            savedPortalList.adapter = null
            txtMessage!!.visibility = View.VISIBLE
            txtMessage!!.text = resources.getString(R.string.no_saved_portals)
        }
    }

    override fun initObject() {
        downloadedPortalModalArrayList = ArrayList()
        savedPortalAdapter = SavedPortalAdapter(context!!, downloadedPortalModalArrayList)
    }

    override fun initIUView(view: View) {
        savedPortalList = view.findViewById(R.id.savedPortalList)
        val spacingDecoration = Math.round(resources.getDimension(R.dimen._10sdp))
        // Two columns laid out vertically, so cards of uneven height fill the columns
        // independently.
        mLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        savedPortalList.layoutManager = mLayoutManager

        txtMessage = view.findViewById(R.id.txtMessage)
        swipeToRefresh = view.findViewById(R.id.swipeToRefresh)
        shimmer_recycler_view = view.findViewById(R.id.shimmer_recycler_view)

        setSwipeToRefresh()
    }

    /**
     * Registered here and unregistered in onPause, so the receiver gets broadcasts only while the
     * fragment is in the foreground and registrations stay paired.
     */
    override fun onResume() {
        super.onResume()
        LocalBroadcastManager.getInstance(context!!)
            .registerReceiver(broadcast, IntentFilter(Constant.SWIPE_TO_REFRESH_ENABLE))
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(broadcast)

    }

    var broadcast: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without the IS_ENABLE extra reads as false and disables the swipe
            // gesture.
            val toRefresh = intent.getBooleanExtra(Constant.IS_ENABLE, false)
            swipeToRefresh!!.isEnabled = toRefresh
        }
    }

    private fun setSwipeToRefresh() {
        swipeToRefresh!!.setColorSchemeResources(R.color.colorAccent)

        // The reload runs synchronously inside the listener, so the spinner can be stopped as soon
        // as it returns.
        swipeToRefresh!!.setOnRefreshListener {
            getMySavedPortalList()
            swipeToRefresh!!.isRefreshing = false
        }
    }

    /**
     * Returns rows for userId whose is_saved is 1, ordered by created ascending. Each row becomes
     * a SavedPortalModal, and its created value is reformatted from 24-hour database form to
     * 12-hour display form, e.g. a time of 14:07:00 shows as 02:07 PM with the month first in the
     * date. A value that AppUtils.isStrNotNull rejects is stored unchanged.
     */
    fun getAllSavedPortal(userId: Int): ArrayList<SavedPortalModal> {
        val savedPortalModalArrayList = arrayListOf<SavedPortalModal>()

        val selectQuery =
            "SELECT  * FROM saved_portal WHERE user_id = " + userId + " AND is_saved = 1" + " ORDER BY created"
        val database = DatabaseHelper.getInstance(context!!)!!.writableDatabase!!
        val cursor = database.rawQuery(selectQuery, null)!!

        // The count check is needed because the do-while reads the current row before calling
        // moveToNext; with an empty cursor the loop body is skipped.
        if (cursor.count > 0) {
            cursor.moveToFirst()
            do {
                val downloadedPortalModal = SavedPortalModal()
                with(downloadedPortalModal) {
                    portalId =
                        cursor.getString(cursor.getColumnIndex("portal_id"))
                    portalName =
                        cursor.getString(cursor.getColumnIndex("portal_name"))
                    portalLocalUrl =
                        cursor.getString(cursor.getColumnIndex("portal_local_url"))
                    portalLiveUrl =
                        cursor.getString(cursor.getColumnIndex("portal_live_url"))

                    val createdDate =
                        cursor.getString(cursor.getColumnIndex("created"))
                    this.createdDate = if (AppUtils.isStrNotNull(createdDate)) {
                        AppUtils.changeDateFormat(
                            "yyyy-MM-dd HH:mm:ss",
                            "MM/dd/yyyy hh:mm a",
                            createdDate
                        )
                    } else {
                        createdDate
                    }

                }
                savedPortalModalArrayList.add(downloadedPortalModal)
            } while (cursor.moveToNext())
        }
        // The cursor is closed before the database handle goes back to
        // DatabaseHelper.closeDatabase.
        cursor.close()
        DatabaseHelper.getInstance(context!!)!!.closeDatabase(database)

        return savedPortalModalArrayList
    }

    /**
     * Passed to every adapter built in getMySavedPortalList; positions it receives refer to
     * downloadedPortalModalArrayList.
     */
    var savedPortalCallback = object : SavedPortalAdapter.SavedPortalCallback {
        override fun onDelete(position: Int) {
            AlertHelper.showAlertDialogOKCancel(
                context,
                resources.getString(R.string.deleteSavedPortal),
                resources.getString(R.string.deleteSavedPortalMessage),
                true,
                true,
                "Yes",
                "No",
                object : AlertHelper.AlertButtonCallBacks() {
                    // Builds the file's path from the app-name and save-directory strings inside
                    // the app's external files directory, plus the file name taken from the local
                    // URL. Leading and trailing characters at or below a space are trimmed from
                    // that name. The path is then handed to deleteSavedPortalFromDB.
                    override fun onPositive() {
                        val portalID = downloadedPortalModalArrayList!![position].portalId
                        val fileName =
                            AppUtils.getFileNameFromURL(downloadedPortalModalArrayList!![position].portalLocalUrl)
                        val dir =
                            "/${resources.getString(R.string.app_name)}/${resources.getString(R.string.dirSavePortal)}"
                        val file = File(getContext()!!.getExternalFilesDir(dir), fileName.trim { it <= ' ' })
                        Logger.d("downloadPortal", "delete$file")

                        deleteSavedPortalFromDB(
                            portalID,
                            file.toString()
                        )
                    }
                })
        }

        // Builds the slider list from every saved portal in grid order, not only the tapped one.
        // The tapped portal's id goes in as a separate string extra.
        override fun onPlay(position: Int) {
            val portalID = downloadedPortalModalArrayList!![position].portalId
            val videoList = arrayListOf<PortalVideoSliderModel>()
            for (i in 0 until downloadedPortalModalArrayList!!.size) {
                val item = downloadedPortalModalArrayList!![i]
                val model = PortalVideoSliderModel()
                model.portalID = item.portalId
                model.videoURL = item.portalLocalUrl
                model.portalName = item.portalName
                // The same stored display name is set on every entry, and each thumbnail is left
                // empty.
                model.userName = PreferenceManager.getStringPreference(activity!!, "displayName")
                model.thumbPortalVideo = ""
                videoList.add(model)
            }
            val intent = Intent(context, VideoSliderViewActivity::class.java)
            intent.putExtra("portalId", "$portalID")
            // The ArrayList is cast to Serializable so it fits the putExtra overload for
            // serializable values.
            intent.putExtra("livePortalList", videoList as Serializable)
            startActivity(intent)
        }
    }

    /**
     * Deletes the saved_portal row matching this portal and the current user. Only when exactly
     * one row was deleted does it try to remove the file. If the file is deleted, a success toast
     * shows and the list reloads. If the file is missing or cannot be deleted, or no single row
     * matched, an error toast shows and the list is not reloaded.
     */
    internal fun deleteSavedPortalFromDB(portalID: String, portalLocalUrl: String) {
        val condition = "portal_id = $portalID AND user_id = ${PreferenceManager.getIntPreference(requireContext(),
                    "userID")}"
        if (DatabaseHelper.getInstance(context!!)!!.deleteRecordByCustomQuery("saved_portal", condition) == 1) {
            val file = File(portalLocalUrl)
            if (file.exists()) {
                val isDeleted = file.delete()
                if (isDeleted) {
                    showToast(resources.getString(R.string.portalDeletedMessage))
                    getMySavedPortalList()
                } else {
                    showToast(resources.getString(R.string.ADMIN_ERROR))
                }
            } else {
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }
        } else {
            showToast(resources.getString(R.string.ADMIN_ERROR))
        }
    }

}
