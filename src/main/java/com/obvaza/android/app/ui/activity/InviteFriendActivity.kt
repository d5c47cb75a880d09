/*
 * Lists the device's phone contacts so the user can pick some and send them to a server sync call.
 * onCreate starts readAllContacts, which reads the device contacts and writes them to
 * LocalStoragePhoneContact; databaseAPICallback then calls phoneContacts to read them back and
 * build the InviteFriendAdapter. The shared list selectedMedia holds the current picks. The
 * select-all task, the adapter callbacks, the search filter and the sync request all read or
 * change it. The sync button appears only while at least one contact is picked. A successful sync
 * marks those contacts as synced locally and opens ContactListActivity.
 */
package com.obvaza.android.app.ui.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.ybq.android.spinkit.SpinKitView
import com.obvaza.android.app.R
import com.obvaza.android.app.contact.ContactHelper
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.ui.adapter.InviteFriendAdapter
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.database.LocalDatabaseAPICallback
import com.obvaza.android.app.utils.database.LocalStoragePhoneContact
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

/**
 * initUIView, registerForClickEvent and onClick override ParentActivity hooks, and each one calls
 * super before its own work.
 */
class InviteFriendActivity : ParentActivity() {

    private var back_btn: ImageView? = null
    private lateinit var contactList: RecyclerView
    private lateinit var txtTitle: TextView
    private lateinit var imgSearch: ImageView
    private lateinit var editSearchFriend: EditText
    private lateinit var imgClose: ImageView
    private lateinit var btnSync: TextView
    private var btnSelectAll: ImageView? = null
    private var txtMessage: TextView? = null
    private var txtSelected: TextView? = null
    private var inviteFriendAdapter: InviteFriendAdapter? = null
    /**
     * Contacts currently picked for sync. Select-all and both inviteCallback overloads fill it,
     * each search passes it to filterList, getSelectedContacts serialises it, and after a
     * successful sync it goes to updateSyncedContact.
     */
    private val selectedMedia = ArrayList<ContactBean>()


    /**
     * Only selectDeselectAll flips this flag. Toggling single rows recolours the select-all icon
     * but leaves the flag as it was.
     */
    var isSelectAllContact: Boolean = false
    /**
     * The adapter is built over this same list object, so flags that selectDeselectAll writes into
     * it show up after notifyDataSetChanged.
     */
    private var contactArrayList: ArrayList<ContactBean> ? = null
    private val TAG: String = InviteFriendActivity::class.java.simpleName
    private var progress: SpinKitView? = null
    // No extras are passed to this screen, so there is nothing to read.
    private val intentData: Unit get() {}
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_friend)
        initUIView()
        intentData
        registerForClickEvent()

        // An empty list is set before reading starts, so code that uses contactArrayList!! finds
        // an empty list rather than null until the stored contacts arrive.
        contactArrayList = ArrayList()
        readAllContacts()
    }

    override fun initUIView() {
        super.initUIView()
        txtMessage = findViewById(R.id.txtMessage)
        back_btn = findViewById(R.id.back_btn)
        btnSelectAll = findViewById(R.id.btnSelectAll)
        txtSelected = findViewById(R.id.txtSelected)
        contactList = findViewById(R.id.contactList)
        contactList.layoutManager = LinearLayoutManager(this)
        btnSync = findViewById(R.id.btnSync)
        progress = findViewById(R.id.progress)
        // The sync button stays hidden until setCount sees at least one picked contact.
        btnSync.visibility = View.GONE

        setSearch()
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        back_btn!!.setOnClickListener(this)
        btnSelectAll!!.setOnClickListener(this)
        btnSync.setOnClickListener(this)
    }


    private fun setSearch() {
        txtTitle = findViewById(R.id.txtTitle)
        imgSearch = findViewById(R.id.imgSearch)
        editSearchFriend = findViewById(R.id.editSearchFriend)
        imgClose = findViewById(R.id.imgClose)
        imgSearch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Acts only while the title is shown. It swaps the title for the search field,
                // focuses the field and opens the keyboard.
                if (txtTitle.visibility == View.VISIBLE) {
                    editSearchFriend.visibility = View.VISIBLE
                    editSearchFriend.requestFocus()
                    openKeyBoard()
                    txtTitle.visibility = View.GONE
                }
            }
        })
        editSearchFriend.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // Every text change filters the list again, including when the text becomes empty.
            // Only non-empty text swaps the search icon for the close icon, so deleting the text
            // by keyboard keeps the close icon.
            override fun afterTextChanged(s: Editable) {
                if (s.toString().length > 0) {
                    imgSearch.visibility = View.GONE
                    imgClose.visibility = View.VISIBLE
                    performSearch(false)
                } else {
                    performSearch(false)
                }
            }
        })
        imgClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                editSearchFriend.visibility = View.GONE
                imgClose.visibility = View.GONE
                // Clearing the text here also fires afterTextChanged and one filter pass.
                // performSearch(true) then filters again and hides the keyboard.
                editSearchFriend.setText("")
                performSearch(true)
                txtTitle.visibility = View.VISIBLE
                imgSearch.visibility = View.VISIBLE
            }
        })
    }

    /**
     * Sends the current search text and selectedMedia to the adapter's filterList. Only the close
     * button passes true, which also hides the keyboard and drops focus.
     */
    private fun performSearch(hideJKeyBoard: Boolean) {
        if (hideJKeyBoard) {
            hideSoftKeyBoard(editSearchFriend, this)
            editSearchFriend.clearFocus()
        }
        val hideKeyboard = editSearchFriend.text.toString()
        // The adapter exists only once contacts have been loaded
        inviteFriendAdapter?.filterList(hideKeyboard, selectedMedia)
    }

    private fun openKeyBoard() {
        val view = findViewById<View>(R.id.rlSearch) as RelativeLayout
        val inputMethodManager: InputMethodManager =
            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // toggleSoftInputFromWindow opens the keyboard if it is closed and closes it if it is
        // open. The caller runs it only right after the search field is first shown.
        inputMethodManager.toggleSoftInputFromWindow(view.applicationWindowToken, 2, 0)
    }

    override fun onBackPressed() {
       back()
    }

    private fun back() {
        // While the search field is open, back closes the search through the close button's
        // handler instead of leaving the screen. Otherwise it hides the keyboard and finishes.
        if (txtTitle.visibility == View.GONE) {
            imgClose.performClick()
        } else {
            hideSoftKeyBoard(editSearchFriend, this)
            editSearchFriend.clearFocus()
            finish()
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when(v.id){
            R.id.back_btn->{
                back()
            }
            R.id.btnSelectAll->{
                selectDeselectAll()
            }

            R.id.btnSync->{
                val contactArray = getSelectedContacts()
                // The request is skipped when no contact was serialised, for example when nothing
                // is picked.
                if (contactArray.length() > 0){
                    callContactSyncAPI(contactArray)
                }
            }
        }
    }

    /**
     * onPreExecute flips the flag and recolours the button on the main thread. doInBackground
     * updates every contact, and onPostExecute refreshes the count and the list. selectedMedia is
     * cleared first, so deselecting leaves it empty and selecting rebuilds it from scratch.
     */
    private fun selectDeselectAll() {
        object : AsyncTask<Void, Void, String>() {
            override fun onPreExecute() {
                super.onPreExecute()
                AppUtils.showProgress(this@InviteFriendActivity)
                selectedMedia.clear()
                if (isSelectAllContact) {
                    isSelectAllContact = false
                    btnSelectAll!!.setColorFilter(resources.getColor(R.color.white))
                } else {
                    isSelectAllContact = true
                    btnSelectAll!!.setColorFilter(resources.getColor(R.color.colorAccent))
                }
            }

            override fun doInBackground(vararg voids: Void?): String {
                var j = 0
                val length: Int = contactArrayList!!.size
                while (j < length) {
                    val contactBean: ContactBean = contactArrayList!![j]
                    // Only contacts with isSynced == 0 join selectedMedia, but every row's
                    // isSelected follows the flag. Example: with 10 contacts of which 3 are
                    // synced, select-all marks all 10 rows and the count shows 7.
                    if (isSelectAllContact && contactBean.isSynced == 0) {
                        selectedMedia.add(contactBean)
                    }
                    contactBean.isSelected = isSelectAllContact
                    // Writes the same object back into its slot, so the list's size and order are
                    // unchanged.
                    contactArrayList!!.set(j, contactBean)
                    j++
                }
                return ""
            }

            override fun onPostExecute(s: String) {
                super.onPostExecute(s)
                setCount(selectedMedia.size)
                // Skipped if the stored contacts have not loaded yet, since the adapter is only
                // created in phoneContacts.
                inviteFriendAdapter?.notifyDataSetChanged()
                AppUtils.hideProgressDialog()
            }
        }.execute()
    }


    /**
     * Also called again once the contacts permission is granted. On success the list goes to
     * addPhoneContacts, and databaseAPICallback then carries on the flow.
     */
    private fun readAllContacts(){
        ContactHelper.readAllContacts(this, object : ContactHelper.ContactCallBacks() {
            override fun onStartContactRead() {
                txtMessage!!.visibility = View.GONE
                AppUtils.showProgress(this@InviteFriendActivity)
            }

            override fun onSuccess(list: ArrayList<ContactBean>) {
                AppUtils.hideProgressDialog()
                val userID = PreferenceManager.getIntPreference(this@InviteFriendActivity, "userID")
                val localStoragePhoneContact = LocalStoragePhoneContact(this@InviteFriendActivity)
                localStoragePhoneContact.setCallback(databaseAPICallback)
                localStoragePhoneContact.addPhoneContacts(this@InviteFriendActivity, userID, list)
            }

            override fun onError(error: String) {
                AppUtils.hideProgressDialog()
            }

            override fun onPermissionError(value: Boolean) {
                // On API 23 and later, a missing permission leads to a READ_CONTACTS request with
                // code 501, which onRequestPermissionsResult handles. Older versions make no
                // request here.
                if (!value && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), 501)
                }
            }
        })
    }

    /**
     * The progress dialog is shown when the API call starts and hidden when the database insert
     * starts. The insert finishing triggers the load of stored contacts.
     */
    var databaseAPICallback = object : LocalDatabaseAPICallback() {
        override fun onAPICallStarted() {
            super.onAPICallStarted()
            Logger.d(TAG, "LocalDatabaseAPICallback :: onAPICallStarted")
            AppUtils.showProgress(this@InviteFriendActivity)
        }

        override fun onAPICallFinished() {
            super.onAPICallFinished()
            Logger.d(TAG, "LocalDatabaseAPICallback :: onAPICallFinished")
        }

        override fun onDatabaseInsertStarted() {
            super.onDatabaseInsertStarted()
            Logger.d(TAG, "LocalDatabaseAPICallback :: onDatabaseInsertStarted")
            AppUtils.hideProgressDialog()
        }

        override fun onDatabaseInsertFinished() {
            super.onDatabaseInsertFinished()
            Logger.d(TAG, "LocalDatabaseAPICallback :: onDatabaseInsertFinished")
            // Reading the property runs its getter, which queries the stored contacts.
            phoneContacts
        }
    }

    /**
     * A Unit property whose getter does the work, so each read starts a new query against the
     * local store.
     */
    val phoneContacts: Unit
        get() {
            val userID = PreferenceManager.getIntPreference(this, "userID")
            val localStoragePhoneContact = LocalStoragePhoneContact(this)


            // The page number, search text and count are passed as fixed values, and the user ID
            // comes from preferences as in readAllContacts.
            localStoragePhoneContact.getPhoneContacts(userID, 1, "", 100, object : LocalStoragePhoneContact.LocalDataBaseCallBack() {
                override fun onLoadingStart(pageNumber: Int) {
                    AppUtils.showProgress(this@InviteFriendActivity)
                }

                override fun onDataLoadingFinished() {
                    AppUtils.hideProgressDialog()
                }

                override fun onSuccessFriendList(pageNumber: Int, contactList: ArrayList<ContactBean>) {
                    super.onSuccessFriendList(pageNumber, contactList)
                    // A non-empty result replaces the list, builds and attaches the adapter,
                    // stores CONTACT_SYNC as true and shows select-all. An empty result shows the
                    // no-contacts message, and the adapter stays null, which is why other methods
                    // reach it with ?.
                    if (contactList!!.size > 0) {


                        this@InviteFriendActivity.contactArrayList = contactList
                        this@InviteFriendActivity.inviteFriendAdapter = InviteFriendAdapter(this@InviteFriendActivity, this@InviteFriendActivity.contactArrayList!!)
                        this@InviteFriendActivity.contactList.adapter = this@InviteFriendActivity.inviteFriendAdapter
                        // The adapter reports row taps through this callback, which keeps
                        // selectedMedia and the count in step.
                        inviteFriendAdapter!!.inviteCallback = inviteCallback
                        PreferenceManager.setBooleanPreference(this@InviteFriendActivity, PreferenceManager.CONTACT_SYNC, true)
                        btnSelectAll!!.visibility = View.VISIBLE
                        txtMessage!!.visibility = View.GONE



                    } else {
                        txtMessage!!.visibility = View.VISIBLE
                        txtMessage!!.text = resources.getString(R.string.noPhoneContacts)
                        btnSelectAll!!.visibility = View.GONE
                    }
                    AppUtils.hideProgressDialog()
                }


                override fun onNoRecordFound() {
                    AppUtils.hideProgressDialog()
                }
            })


        }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Code 501 matches the request made in onPermissionError. A grant reads contacts again,
        // while a denial or an empty result array shows a toast and closes the screen.
        if (requestCode == 501) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                readAllContacts()
            } else {
                showToast("Permission require")
                finish()
            }
        }
    }


    /**
     * The count label and the sync button are visible only when the count is above zero. Example:
     * 3 shows "3" and the button, 0 hides both.
     */
    private fun setCount(contactSize: Int) {
        if (contactSize > 0) {
            txtSelected!!.text = contactSize.toString()
            txtSelected!!.visibility = View.VISIBLE
            btnSync.visibility = View.VISIBLE
        } else {
            txtSelected!!.visibility = View.GONE
            btnSync.visibility = View.GONE
        }
    }

    /**
     * Builds one JSON object per picked contact with the keys Name, MobileNo and CountryCode. A
     * JSONException skips only that contact, so two picks normally give an array of two objects.
     */
    private fun getSelectedContacts(): JSONArray {

        var contactArray =JSONArray()

        if(selectedMedia != null){
            for (i in 0 until selectedMedia!!.size) {
                var jsonObject =JSONObject()
                try {
                    jsonObject.put("Name",selectedMedia!!.get(i).name)
                    jsonObject.put("MobileNo",selectedMedia!!.get(i).number)
                    jsonObject.put("CountryCode",selectedMedia!!.get(i).countryCode)
                    Logger.d(TAG ,"jsonObject $i $jsonObject")
                    contactArray.put(jsonObject)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
        }

        return contactArray
    }

    /**
     * Sends AccessToken and Contacts (the array as a string) through syncContact using
     * RetrofitHelper. Every error path hides the progress dialog and shows a toast.
     */
    private fun callContactSyncAPI(contactArray: JSONArray) {
        val hashMap = LinkedHashMap<String,String>()
        hashMap["AccessToken"] = AppUtils.getAccessToken(this)
        hashMap["Contacts"] = contactArray.toString()
        // The access token is left out of the log
        Logger.d(TAG, "hashMap :: ${hashMap.filterKeys { it != "AccessToken" }}")
        AppUtils.showProgress(this)

        val apiService: APIInterface = ApiClient.getClient().create(APIInterface::class.java)
        val call = apiService.syncContact(hashMap)

        val retrofitWrapper = RetrofitHelper(this)

        retrofitWrapper.callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onResponseError(error: String) {
                AppUtils.hideProgressDialog()
                val generic_msg = resources.getString(R.string.ADMIN_ERROR)
                showToast(generic_msg)
            }

            override fun onSuccess(responseString: String,status: Boolean,message: String) {
                AppUtils.hideProgressDialog()
                try {
                    // When status is true, the same picked contacts are marked as synced in the
                    // local store for the current user before ContactListActivity opens. This
                    // screen is not finished, and a false status shows the server message instead.
                    if(status){

                        if(selectedMedia !=null){
                            val userID = PreferenceManager.getIntPreference(this@InviteFriendActivity, "userID")
                            val localStoragePhoneContact = LocalStoragePhoneContact(this@InviteFriendActivity)
                            localStoragePhoneContact.updateSyncedContact(this@InviteFriendActivity, userID, selectedMedia)
                        }
                        val intent=Intent(this@InviteFriendActivity, ContactListActivity::class.java)
                        startActivity(intent)

                    }else{
                        showToast(message)
                    }

                }catch (e:Exception){
                    e.printStackTrace ()
                }
            }

            override fun onException(message: String) {
                super.onException(message)
                AppUtils.hideProgressDialog()
                val generic_msg = resources.getString(R.string.ADMIN_ERROR)
                showToast(generic_msg)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog()
                val generic_msg = resources.getString(R.string.ADMIN_ERROR)
                showToast(generic_msg)
            }

            // Only the no-connection case acts here, by hiding the progress dialog and showing the
            // no-internet message.
            override fun isInternetConnected(isInternetAvailable: Boolean) {
                if (!isInternetAvailable) {
                    AppUtils.hideProgressDialog()
                    val internet_msg = resources.getString(R.string.noInternetConnection)
                    showToast(internet_msg)
                }
            }

        })
    }


    /**
     * Two overloads handle row taps. One receives the bean and the other looks it up by position
     * in contactArrayList. Both update the adapter's check state, the bean's flag, selectedMedia,
     * the select-all colour and the count.
     */
    var inviteCallback = object : InviteFriendAdapter.InviteCallback {
        override fun onSelectImage(contactBean: ContactBean, value: Boolean, position: Int) {
            inviteFriendAdapter!!.setCheck(position, value)
            contactBean!!.isSelected = value
            if (value) {
                selectedMedia!!.add(contactBean)
            } else {
                selectedMedia!!.remove(contactBean)
            }
            // The icon turns accent only when every loaded contact is picked. Example: with 5
            // contacts, picking 5 gives accent and picking 4 gives white.
            if (selectedMedia!!.size > 0 && selectedMedia!!.size == contactArrayList!!.size) {
                btnSelectAll!!.setColorFilter(resources.getColor(R.color.colorAccent))
            } else {
                btnSelectAll!!.setColorFilter(resources.getColor(R.color.white))
            }
            setCount(selectedMedia!!.size)
        }

        override fun onSelectImage(position: Int, value: Boolean) {
            val contactBean: ContactBean = contactArrayList!![position]
            contactBean.isSelected = value
            inviteFriendAdapter!!.setCheck(position, value)
            if (value) {
                selectedMedia!!.add(contactBean)
            } else {
                selectedMedia!!.remove(contactBean)
            }
            if (selectedMedia!!.size > 0 && selectedMedia!!.size == contactArrayList!!.size) {
                btnSelectAll!!.setColorFilter(resources.getColor(R.color.colorAccent))
            } else {
                btnSelectAll!!.setColorFilter(resources.getColor(R.color.white))
            }
            setCount(selectedMedia!!.size)
        }
    }

}
