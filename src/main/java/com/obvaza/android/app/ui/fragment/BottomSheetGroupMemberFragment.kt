/*
 * Shows a bottom sheet that loads a group's members from the server, lets the user pick members
 * from a vertical list, and starts a group voice or video call with the picked members. onCreate
 * reads the group arguments, and onCreateView sets up two GroupAudioCallAdapter lists before it
 * starts the member request. The response fills contactBeanArrayList, which drives the full list.
 * onItemClick and onItemRemove keep each member's isSelected flag in step with selectedMemberBean,
 * which drives the horizontal strip. They also show the two call buttons when the selection is
 * non-empty and hide them when it empties, and those buttons pass selectedMemberBean to the call
 * activity.
 */
package com.obvaza.android.app.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.GroupCallStatusBean
import com.obvaza.android.app.newdesign.widgets.SimpleDividerItemDecoration
import com.obvaza.android.app.ui.adapter.GroupAudioCallAdapter
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.database.LocalStorageGroupMemberDetail
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.video_call.GroupVideoCallActivity
import com.obvaza.android.app.voice_call.GroupAudioCallActivity

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call

/**
 * Both adapters get this fragment as their listener. onItemClick treats its position as an index
 * into contactBeanArrayList and onItemRemove as an index into selectedMemberBean, so each position
 * must come from the matching list.
 */
class BottomSheetGroupMemberFragment : BottomSheetDialogFragment(), GroupAudioCallAdapter.OnItemClickListener {

    private  var groupId:Int = 0
    private  var groupName:String? = null
    private  var groupIcon:String? = null
    private lateinit var groupMemberAdapter: GroupAudioCallAdapter
    private lateinit var recyclerGroupMember: RecyclerView
    private var myUserId:Int = 0
    private var mGroupCallType:Int = 0
    /**
     * Created in getGroupMemberDetail before the request runs; onItemClick and onItemRemove read
     * it, so it must be set by then.
     */
    private lateinit var contactBeanArrayList: ArrayList<GroupCallStatusBean>
    /**
     * Holds the same instances as contactBeanArrayList, so changing isSelected on one entry is
     * seen through both lists.
     */
    private lateinit var selectedMemberBean: ArrayList<GroupCallStatusBean>
    private lateinit var adapter: GroupAudioCallAdapter
    private lateinit var recyclerSelectedGroupMember: RecyclerView
    private lateinit var rlGroupCall: RelativeLayout
    private  lateinit var rlGroupVideoCall: RelativeLayout
    private lateinit var progress: ProgressBar
    private  lateinit var ivGroupCall:ImageView

    companion object{
        private const val TAG = "BottmSheetGroup"
    }


    /**
     * Missing arguments fall back to 0 for the ints and null for the strings; the call type is
     * handed to both adapters in onCreateView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
            arguments?.let {
                groupId = it.getInt("groupId",0)
                groupName = it.getString("groupName")
                groupIcon = it.getString("groupIcon")
                mGroupCallType= it.getInt("groupCallType", 0)
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.fragment_bottom_sheet_group_member, container, false)
        myUserId = PreferenceManager.getIntPreference(requireContext(), "userID")

        recyclerSelectedGroupMember = view.findViewById(R.id.recyclerSelectedGroupMember)
        recyclerGroupMember = view.findViewById(R.id.recyclerGroupMember)
        ivGroupCall = view.findViewById(R.id.ivGroupCall)
        rlGroupCall = view.findViewById(R.id.rlGroupCall)
        rlGroupVideoCall = view.findViewById(R.id.rlGroupVideoCall)
        progress = view.findViewById(R.id.progress)
        // The spinner stays up until one of the request callbacks hides it.
        progress.visibility = View.VISIBLE
        selectedMemberBean = ArrayList()

        // Assigns the class-level manager property declared further down; this horizontal manager
        // is the one that property keeps.
        manager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerSelectedGroupMember.layoutManager = manager
        // The same adapter class is built with true here for the selected strip and false for the
        // full list, and each later setContactBean call passes the matching flag.
        adapter = GroupAudioCallAdapter(requireContext(), true, this)
        adapter.setGroupCallType(mGroupCallType)
        recyclerSelectedGroupMember.adapter = adapter
        recyclerSelectedGroupMember.addItemDecoration(SimpleDividerItemDecoration(requireContext()))

        // This local val shadows the manager property, so the property is not changed here.
        val manager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerGroupMember.layoutManager = manager
        groupMemberAdapter = GroupAudioCallAdapter(requireContext(), false, this)
        groupMemberAdapter.setGroupCallType(mGroupCallType)
        recyclerGroupMember.adapter = groupMemberAdapter
        recyclerGroupMember.addItemDecoration(SimpleDividerItemDecoration(requireContext()))

        // Started only after both adapters exist, because the success callback writes into
        // groupMemberAdapter.
        getGroupMemberDetail(groupId)
        rlGroupCall.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(activity, GroupAudioCallActivity::class.java)
                intent.putExtra("sPresenterName", "VOICE")
                intent.putExtra("groupName", groupName)
                intent.putExtra("groupIcon", groupIcon)
                intent.putExtra(
                    "userName",
                    PreferenceManager.getStringPreference(requireActivity(), "displayName")
                )
                // The group id is sent as a String, e.g. 42 becomes "42".
                intent.putExtra("groupId", "" + groupId)
                intent.putExtra("voiceCallType", "voiceCallSender")
                // ArrayList implements Serializable, so the cast succeeds; the extra carries
                // whatever is selected at the moment of the tap.
                intent.putExtra("group_audio_call_member", selectedMemberBean as Serializable?)
                startActivity(intent)
            }
        })

        // Unlike the voice call, this sends the user's profile image, no group name or icon, and
        // uses a different key for the member list.
        rlGroupVideoCall.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(activity, GroupVideoCallActivity::class.java)
                intent.putExtra("sPresenterName", "GROUP_VIDEO")
                intent.putExtra(
                    "userName",
                    PreferenceManager.getStringPreference(requireActivity(), "displayName")
                )
                intent.putExtra(
                    "userProfile",
                    PreferenceManager.getStringPreference(requireActivity(), "userProfileImage")
                )
                intent.putExtra("voiceCallType", "voiceCallSender")
                intent.putExtra("groupVideoCallMember", selectedMemberBean as Serializable?)
                intent.putExtra("groupId", "" + groupId)
                startActivity(intent)
            }
        })

        return view
    }

    /**
     * Clears the member list by replacing it with a new one, sends UserID, GroupId and AccessToken
     * as string fields, and leaves the parsing and spinner handling to the callbacks.
     */
    private fun getGroupMemberDetail(groupId: Int) {
        progress.visibility = View.VISIBLE
        contactBeanArrayList = ArrayList()

        val map = HashMap<String, String>()
        map["UserID"] = "" + PreferenceManager.getIntPreference(requireContext(), "userID").toString()
        map["GroupId"] = "" + groupId.toString()
        map["AccessToken"] = AppUtils.getAccessToken(requireContext())

        val apiInterface = ApiClient.getClient().create(APIInterface::class.java)
        val call = apiInterface.getGroupMembers(map)
        RetrofitHelper(requireContext()).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            // Members are parsed only when the server reports success; a false status just hides
            // the spinner and leaves the list empty.
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                progress.visibility = View.GONE
                if (status) {
                    try {
                        val jsonObject = JSONObject(fullResponse)
                        // getJSONObject throws if Data is missing, and the catch below handles
                        // that; optJSONArray returns null when the array is absent, which
                        // parseJsonArray accepts.
                        val data = jsonObject.getJSONObject("Data")
                        val jsonArray = data.optJSONArray("lstPortalGroupMembers")
                        parseJsonArray(jsonArray)
                    } catch (e: Exception) {
                        // The local spinner is already hidden, so this only logs and closes any
                        // shared progress dialog kept by AppUtils.
                        Logger.d(TAG, "" + e.message)
                        AppUtils.hideProgressDialog()
                    }
                }
            }

            override fun onResponseError(message: String) {
                progress.visibility = View.GONE
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                progress.visibility = View.GONE
            }

            // Only the offline case needs work here: hide the spinner and tell the user.
            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    progress.visibility = View.GONE
                    showToast(resources.getString(R.string.noInternetConnection))
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (!isInternetFast) {
                    progress.visibility = View.GONE
                    showToast(getString(R.string.internetIsSlow))
                }
            }

            // A null or empty array skips the loop but still pushes the empty list to the adapter.
            // Missing fields become 0, "" or false, and every member starts with "Calling..." as
            // its status. For example, three entries give three rows.
            private fun parseJsonArray(jsonArray: JSONArray?) {
                if (jsonArray != null && jsonArray.length() > 0) {
                    contactBeanArrayList.clear()
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.optJSONObject(i)
                        val statusBean = GroupCallStatusBean()
                            statusBean.userID = jsonObject.optInt("UserId")
                            statusBean.displayName = jsonObject.optString("DisplayName")
                            statusBean.userImage = jsonObject.optString("UserImage")
                            statusBean.isBlockedByMe = jsonObject.optBoolean("IsBlockedByMe")
                            statusBean.callStatus = "Calling..."
                            contactBeanArrayList.add(statusBean)
                    }
                }
                groupMemberAdapter.setContactBean(contactBeanArrayList, false)
                groupMemberAdapter.notifyDataSetChanged()
            }
        })
    }

    fun showToast(message: String){
        Toast.makeText(context,message,Toast.LENGTH_LONG).show()
    }
    /**
     * Toggles the tapped member. For example, tapping an unselected row at position 2 sets its
     * flag, appends it to the selection and shows both call buttons. Tapping it again clears the
     * flag and removes that same instance from the selection, and the buttons hide once nothing is
     * left.
     */
    override fun onItemClick(position: Int) {
        val getContact = contactBeanArrayList[position]
        if (!getContact.isSelected){
            getContact.isSelected =true
            selectedMemberBean.add(getContact)
            if (selectedMemberBean.size != 0){
                rlGroupCall.visibility = View.VISIBLE
                rlGroupVideoCall.visibility = View.VISIBLE
            }
        }else{
            getContact.isSelected =false
            // remove(Object) drops the first element equal to this one, which is the instance
            // added on the earlier tap.
            selectedMemberBean.remove(getContact)
            if (selectedMemberBean.size == 0){
                rlGroupCall.visibility = View.GONE
                rlGroupVideoCall.visibility = View.GONE
            }
        }


        adapter.setContactBean(selectedMemberBean, true)
        // Scrolls the strip to its last entry so the newest pick is in view.
        recyclerSelectedGroupMember.scrollToPosition(selectedMemberBean.size - 1)
        adapter.notifyDataSetChanged()

        // The flag was changed on the stored object itself; both adapters are then refreshed so
        // each list redraws its selection state.
        contactBeanArrayList[position] = getContact
        groupMemberAdapter.setContactBean(contactBeanArrayList, false)
        groupMemberAdapter.notifyDataSetChanged()
    }

    /**
     * Set in onCreateView to the horizontal manager of the selected strip.
     */
    var manager: RecyclerView.LayoutManager? = null
    /**
     * Looks up the removed member before removeAt, because the position would point elsewhere
     * afterwards. It matches by userID in the full list and stops at the first hit. For example,
     * with selection [A(7), B(9)], removing position 1 clears B's flag in the full list and leaves
     * [A].
     */
    override fun onItemRemove(position: Int) {
        val getRemovedContact: GroupCallStatusBean = selectedMemberBean[position]

        for (i in 0 until contactBeanArrayList.size) {
            val getContact = contactBeanArrayList[i]
            if (getContact.userID == getRemovedContact.userID) {
                getContact.isSelected= false
                contactBeanArrayList[i] = getContact
                groupMemberAdapter.setContactBean(contactBeanArrayList, false)
                groupMemberAdapter.notifyDataSetChanged()
                break
            }
        }

        selectedMemberBean.removeAt(position)
        if (selectedMemberBean.size == 0){
            rlGroupCall.visibility = View.GONE
            rlGroupVideoCall.visibility = View.GONE
        }
        adapter.setContactBean(selectedMemberBean, true)
        adapter.notifyDataSetChanged()

    }

    /**
     * Loads cached members from local storage and appends them to contactBeanArrayList without
     * clearing it, so that list must already exist and any entries already in it stay.
     */
    private fun getGroupMemberDetailFromDB(
        context: Context,
        myUserId: Int,
        groupId: Int
    ) {
        val localStorageGroupMemberDetail =
            LocalStorageGroupMemberDetail(context)
        localStorageGroupMemberDetail.getGroupDetailFromDB(
            myUserId,
            groupId,
            object : LocalStorageGroupMemberDetail.LocalDataBaseCallBack() {
                override fun onLoadingStart(pageNumber: Int) {
                    progress.visibility = View.VISIBLE
                }

                override fun onSuccessGroupMemberList(
                    pageNumber: Int,
                    list: ArrayList<GroupCallStatusBean>
                ) {
                    progress.visibility = View.GONE
                    contactBeanArrayList.addAll(list)
                    groupMemberAdapter.setContactBean(contactBeanArrayList, false)
                    groupMemberAdapter.notifyDataSetChanged()
                }

                // An empty result changes nothing here; the spinner is hidden later by
                // onDataLoadingFinished.
                override fun onNoRecordFound() {}

                override fun onDataLoadingFinished() {
                    progress.visibility = View.GONE
                }
            })
    }

}
