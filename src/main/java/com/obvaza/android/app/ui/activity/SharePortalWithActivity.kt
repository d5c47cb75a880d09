/*
 * Lets the user pick portal contacts, and groups too when fromView is "createPortal", and returns
 * the picks to the caller. onCreate binds views first, then reads the intent, which may start the
 * group request, and then setUIData loads contacts from the local database on an AsyncTask,
 * keeping the caller's earlier picks selected. Each source that comes back empty adds to
 * noResultCount, and displayMessageButton uses that count and fromView to decide whether to show
 * the no-contacts message. invite gathers the selected contacts and the selected groups, turning
 * each group into a ContactBean, and returns them with result code 201.
 */
package com.obvaza.android.app.ui.activity

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvaza.android.app.R
import com.obvaza.android.app.api.GroupListAPI
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.modal.GroupList
import com.obvaza.android.app.ui.adapter.SharePortalGroupAdapter
import com.obvaza.android.app.ui.adapter.SharePortalWithAdapter
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.DividerItemDecorator
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.database.DatabaseHelper

class SharePortalWithActivity : ParentActivity() {
    private val TAG = SharePortalWithActivity::class.java.simpleName
    private lateinit var myPortalContacts: RecyclerView
    private var sharePortalWithAdapter: SharePortalWithAdapter? = null
    private var sharePortalGroupAdapter: SharePortalGroupAdapter? = null
    /**
     * Rebuilt from scratch on each invite, so picks from an earlier tap that found nothing leave
     * no leftovers.
     */
    private var shareList = ArrayList<ContactBean>()
    /**
     * Stays empty when the caller passes no list, so the database load then has no earlier picks
     * to restore.
     */
    private var previouslySelectedContactList = ArrayList<ContactBean>()
    private lateinit var txtInvite: TextView
    private lateinit var txtMessage: TextView
    private var groupListArrayList: ArrayList<GroupList>? = null
    private var fromView: String? = null
    /**
     * Counts empty or failed sources: the contact load and, in createPortal mode, the group
     * request. Each source adds at most one, so it tops out at 2.
     */
    private var noResultCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_portal_with)
        initObject()
        initUIView()
        // Runs after initUIView because the group request it may start touches txtMessage and
        // txtInvite.
        getIntentData()
        registerForClickEvent()
        setUIData()
    }


    /**
     * fromView is read only when selectedContactList is present. Without that extra the screen
     * never fetches groups and treats itself as contacts-only.
     */
    fun getIntentData() {
        val intent: Intent? = intent
        if (intent != null) {
            if (intent.hasExtra("selectedContactList")) {
                previouslySelectedContactList = intent
                    .getSerializableExtra("selectedContactList") as ArrayList<ContactBean>
                fromView = intent.getStringExtra("fromView")

                if (AppUtils.isStrNotNull(fromView) && fromView!!.equals("createPortal", ignoreCase = true)) {
                    getUserGroupListAPI()
                }
            }
        }
    }

    override fun initObject() {
        groupListArrayList = ArrayList()
    }

    override fun initUIView() {
        initLocalView()
        txtInvite = findViewById(R.id.txtInvite)
        txtMessage = findViewById(R.id.txtMessage)

        val layoutManager=  LinearLayoutManager(this);
        val divider = ContextCompat.getDrawable(this, R.drawable.divider)
        val itemDecoration: RecyclerView.ItemDecoration? = divider?.let { DividerItemDecorator(it) }
        myPortalContacts= findViewById(R.id.myPortalContacts)
        myPortalContacts.layoutManager = layoutManager
        myPortalContacts.addItemDecoration(itemDecoration!!)
    }

    override fun initLocalView() {
        findViewById<ImageView>(R.id.imgBack).setOnClickListener(this)
    }

    override fun registerForClickEvent() {
        txtInvite.setOnClickListener(this)
    }

    override fun setUIData() {
        // Hands the caller's earlier picks to the database load so they can replace the matching
        // stored contacts.
        getMyPortalUser(previouslySelectedContactList)
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.imgBack -> finish()
            R.id.txtInvite -> invite()
        }
    }

    /**
     * Returns an empty list unless in createPortal mode with a group adapter in place. Otherwise
     * each group flagged isSelected becomes a ContactBean whose userId holds the group id, with an
     * empty image, isSelected true and contactType 2, a value this screen sets only for group
     * entries.
     */
    private val selectedGroupList: ArrayList<ContactBean>
        get() {
            val list = ArrayList<ContactBean>()

            if (AppUtils.isStrNotNull(fromView) && fromView!!.equals("createPortal", ignoreCase = true)) {
                if (sharePortalGroupAdapter != null) {
                    val array = sharePortalGroupAdapter!!.groupList!!
                    val groupListCount = array.size
                    run {
                        var i = 0
                        while (i < groupListCount) {
                            if (array[i].isSelected) {
                                val contactBean = ContactBean()
                                contactBean.userId = array[i].groupId
                                contactBean.userDisplayName = array[i].groupName!!
                                contactBean.userImage = ""
                                contactBean.contactType = 2
                                contactBean.groupMember = array[i].groupMembers
                                contactBean.isSelected = true
                                list.add(contactBean)
                            }
                            i++
                        }
                    }
                }
            }

            return list
        }


    private fun getUserGroupListAPI() {
        // Hidden while the request is pending; only an empty or failed reply brings it back
        // through displayMessageButton.
        txtMessage.visibility = View.GONE
        val map = HashMap<String, String>()
        // The request goes out with an empty parameter map.
        GroupListAPI.getUserGroupList(this, map, object : GroupListAPI.StringRequestHandler() {
            override fun onSuccess(
                response: String,
                success: Boolean,
                message: String,
                array: ArrayList<GroupList>
            ) {
                // Dismisses the progress dialog on every reply, success or not, as the contact
                // load also does in onPostExecute.
                AppUtils.hideProgressDialog()
                if (success) {
                    groupListArrayList = array
                    if (groupListArrayList != null && groupListArrayList!!.size > 0) {
                        // The groups are listed below the contacts; selectedGroupList reads the
                        // ones picked there.
                        sharePortalGroupAdapter = SharePortalGroupAdapter(
                            this@SharePortalWithActivity,
                            groupListArrayList
                        )
                        val myPortalGroups = findViewById<RecyclerView>(R.id.myPortalGroups)
                        myPortalGroups.layoutManager = LinearLayoutManager(this@SharePortalWithActivity)
                        myPortalGroups.adapter = sharePortalGroupAdapter
                        txtMessage.visibility = View.GONE
                        // Groups alone are enough to invite, so this shows the button even when
                        // the contact load found nothing.
                        txtInvite.visibility = View.VISIBLE
                    } else { // Empty response from group api.
                        // An empty group list and a failed call each count as one empty source.
                        noResultCount++
                        displayMessageButton()
                    }
                } else {
                    noResultCount++
                    displayMessageButton()
                }
            }
        })
    }

    /**
     * Example: two ticked contacts and one ticked group give a shareList of three entries,
     * contacts first and then the group.
     */
    private fun invite() {
        shareList = ArrayList()

        if (sharePortalWithAdapter != null) {
            val list = sharePortalWithAdapter!!.contactBeanArrayList!!
            var contactBean: ContactBean
            val contactCount = list.size
            for (i in 0 until contactCount) {
                contactBean = list[i]
                if (contactBean.isSelected)
                    shareList.add(contactBean)
            }
            shareList.addAll(selectedGroupList)
        } else {
            shareList.addAll(selectedGroupList)
        }

        // With nothing picked, the screen stays open and shows a toast instead of returning.
        if (shareList.size > 0) {
            val intent = Intent()
            // The list is returned under the key "fromView", not "selectedContactList".
            intent.putExtra("fromView", shareList)
            setResult(201, intent)
            finish()
        } else {
            showToast(resources.getString(R.string.selectOneContact))
        }
    }

    private fun getMyPortalUser(selectedContacts: ArrayList<ContactBean>) {
        object : AsyncTask<String?, String?, ArrayList<ContactBean>>() {

            override fun onPreExecute() {
                super.onPreExecute()
                AppUtils.showProgress(this@SharePortalWithActivity)
            }

            override fun doInBackground(vararg params: String?): ArrayList<ContactBean> {

                var contactBeans: ArrayList<ContactBean>
                val databaseHelper = DatabaseHelper.getInstance(this@SharePortalWithActivity)!!
                // Loads the portal contacts stored for the user id saved in preferences under
                // "userID".
                contactBeans = databaseHelper.getMyPortalContacts(
                    (PreferenceManager.getIntPreference(
                        this@SharePortalWithActivity,
                        "userID"
                    ))
                )

                // Replace stored contacts with the previously selected ones so their selection is kept
                val contactCount = selectedContacts.size
                // Example: if a pick with userId 7 matches index 3 of the stored list, index 3 now
                // holds the caller's object instead of the stored one.
                for (k in 0 until contactCount) {
                    try {
                        val selectedContactUserId = selectedContacts[k].userId
                        val updatedPosition = getSelectedContactUserId(
                            selectedContactUserId,
                            contactBeans
                        )
                        // A pick with no stored match gives -1, so set throws and the catch below
                        // skips it; such a pick does not appear in the list.
                        contactBeans.set(updatedPosition, selectedContacts[k])
                    } catch (e: Exception) {
                        Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
                    }
                }

                return contactBeans
            }

            override fun onPostExecute(contactBeans: ArrayList<ContactBean>) {
                super.onPostExecute(contactBeans)

                // The adapter is only made when there is at least one row; an empty list counts as
                // one empty source.
                if (contactBeans.size > 0) {
                    sharePortalWithAdapter = SharePortalWithAdapter(
                        this@SharePortalWithActivity,
                        contactBeans
                    )
                    myPortalContacts.adapter = sharePortalWithAdapter
                    txtInvite.visibility = View.VISIBLE
                    txtMessage.visibility = View.GONE
                    ViewCompat.setNestedScrollingEnabled(myPortalContacts, false)
                } else {
                    noResultCount++
                    displayMessageButton()
                }
                // Runs in both branches, so the dialog opened in onPreExecute is always closed.
                AppUtils.hideProgressDialog()
            }
        }.execute()
    }

    /**
     * Example: in createPortal mode, one empty source leaves the count at 1 and shows nothing,
     * since the other source may still fill the screen; a second empty source makes it 2 and shows
     * the message. Outside that mode, one empty source is enough.
     */
    private fun displayMessageButton() {
        if (noResultCount == 2) {
            txtMessage.visibility = View.VISIBLE
            txtMessage.text = getString(R.string.NoPortalContactFound)
            txtInvite.visibility = View.GONE
        } else if (noResultCount == 1 && !fromView.equals("createPortal", ignoreCase = true)) {
            txtMessage.visibility = View.VISIBLE
            txtMessage.text = getString(R.string.NoPortalContactFound)
            txtInvite.visibility = View.GONE
        }
    }

    /**
     * Linear search for the first contact with the given userId; returns its index, or -1 when
     * none matches.
     */
    private fun getSelectedContactUserId(
        selectedUserId: Int,
        contactBeans: ArrayList<ContactBean>
    ): Int {
        var returnPosition: Int = -1
        val contactCount = contactBeans.size
        for (j in 0 until contactCount) {
            if (contactBeans[j].userId == selectedUserId) {
                returnPosition = j
                break
            }
        }
        return returnPosition
    }
}
