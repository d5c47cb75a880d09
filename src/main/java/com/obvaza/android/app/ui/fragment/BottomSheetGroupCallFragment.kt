/*
 * A bottom sheet that lets the user pick members from a group's member list, shows the picks in a
 * horizontal strip, and starts a group voice or video call with them. onCreate reads the member
 * list and group details from the arguments, and onCreateView wires two adapters to one shared
 * callback. Both lists share the same member objects: a click in the full list toggles isSelected
 * and adds or removes that object in selectedMemberBean, and a removal from the strip finds the
 * member again by userId. Tapping a call button turns the selection into GroupCallStatusBean
 * entries and starts the matching call activity.
 */
package com.obvaza.android.app.ui.fragment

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
import com.obvaza.android.app.modal.GroupMemberBean
import com.obvaza.android.app.ui.adapter.GroupHistoryCallAdapter
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.video_call.GroupVideoCallActivity
import com.obvaza.android.app.voice_call.GroupAudioCallActivity

import java.io.Serializable

class BottomSheetGroupCallFragment : BottomSheetDialogFragment() {

    private lateinit var recyclerGroupMember: RecyclerView
    private lateinit var recyclerSelectedGroupMember: RecyclerView
    /**
     * Holds the same objects as contactBeanArrayList, in the order they were picked; it is created
     * fresh in onCreateView, so a new view always starts with nothing selected.
     */
    private lateinit var selectedMemberBean: ArrayList<GroupMemberBean>
    private lateinit var adapter: GroupHistoryCallAdapter
    private lateinit var groupMemberAdapter: GroupHistoryCallAdapter
    private var myUserId: Int = 0

    /**
     * Filled only from the "GroupMemberBean" argument, so the fragment must be created with that
     * argument before onCreateView reads it.
     */
    private lateinit var contactBeanArrayList: ArrayList<GroupMemberBean>
    private lateinit var progress: ProgressBar

    companion object {
        private val TAG = BottomSheetGroupCallFragment::class.java.simpleName
    }

    private lateinit var ivGroupCall: ImageView
    private lateinit var rlGroupCall: RelativeLayout
    private lateinit var rlGroupVideoCall: RelativeLayout

    // Shared by both lists: clicks toggle a member's selection, removals come from the selected strip.
    var callback: GroupHistoryCallAdapter.GroupCallback = object : GroupHistoryCallAdapter.GroupCallback {
        // Here position indexes the full member list. For example, picking A then B gives a
        // selection of [A, B] and shows both buttons, and clicking A again leaves [B].
        override fun onItemClick(position: Int) {
            var selectedContactBean = contactBeanArrayList.get(position)
            if (!selectedContactBean.isSelected) {
                selectedContactBean.isSelected = true
                selectedMemberBean.add(selectedContactBean)
                if (selectedMemberBean.size != 0) {
                    rlGroupCall.visibility = View.VISIBLE
                    rlGroupVideoCall.visibility = View.VISIBLE
                }
            } else {
                selectedContactBean.isSelected = false
                // Removes the first entry equal to the clicked member.
                selectedMemberBean.remove(selectedContactBean)
                if (selectedMemberBean.size == 0) {
                    rlGroupCall.visibility = View.GONE
                    rlGroupVideoCall.visibility = View.GONE
                }
            }
            // The strip adapter gets true and the full list gets false, and both are fully redrawn
            // after every toggle.
            adapter.setContactBean(selectedMemberBean, true)
            adapter.notifyDataSetChanged()


            // Writes the toggled member back at its index so the full list redraws with its new
            // selected state.
            contactBeanArrayList.set(position, selectedContactBean)
            groupMemberAdapter.setContactBean(contactBeanArrayList, false)
            groupMemberAdapter.notifyDataSetChanged()
        }

        // Here position indexes the selected strip, not the full list, so the member is found
        // again in the full list by userId. For example, with a strip of [A, B], removing position
        // 1 clears B's flag in the full list, leaves [A], and keeps the buttons visible.
        override fun onItemRemove(position: Int) {
            Logger.e(TAG, "selectedMemberBean size ::: " + selectedMemberBean.size)
            var selectedContactBean1 = selectedMemberBean.get(position)
            var size1 = contactBeanArrayList.size

            for (k in 0..size1 - 1) {
                if (contactBeanArrayList.get(k).userId == selectedContactBean1.userId) {
                    val selectedContactBean2 = contactBeanArrayList.get(k)
                    selectedContactBean2.isSelected = false
                    contactBeanArrayList.set(k, selectedContactBean2)
                    groupMemberAdapter.setContactBean(contactBeanArrayList, false)
                    groupMemberAdapter.notifyDataSetChanged()
                    // Only the first member with a matching userId is cleared.
                    break
                }
            }
            // The member is read before this removal because removeAt shifts later entries down.
            selectedMemberBean.removeAt(position)
            if (selectedMemberBean.size == 0) {
                rlGroupCall.visibility = View.GONE
                rlGroupVideoCall.visibility = View.GONE
            }
            adapter.setContactBean(selectedMemberBean, true)
            adapter.notifyDataSetChanged()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If no arguments are set, contactBeanArrayList stays uninitialised and the later read in
        // onCreateView throws.
        val args = arguments
        if (args != null) {
            contactBeanArrayList = args.getSerializable("GroupMemberBean") as ArrayList<GroupMemberBean>
            mGroupCallType = args.getInt("groupCallType", 0)
            groupId = args.getInt("groupId", 0)
            // A missing name or profile key gives the text "null" here instead of failing.
            groupName = args.getString("groupName").toString()
            groupIcon = args.getString("GroupProfile").toString()
            Logger.e(TAG, "groupId :: " + groupId)
        }
    }

    private lateinit var mView: View
    private var groupId = 0
    private lateinit var groupName: String
    private lateinit var groupIcon: String

    private var mGroupCallType: Int = 0

    /**
     * onCreate has already run, so mGroupCallType and the member list are ready before the
     * adapters are built.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mView = inflater.inflate(R.layout.fragment_bottom_sheet_group_member, container, false)
        myUserId =
            PreferenceManager.getIntPreference(requireContext(), "userID")

        recyclerSelectedGroupMember = mView.findViewById(R.id.recyclerSelectedGroupMember)
        recyclerGroupMember = mView.findViewById(R.id.recyclerGroupMember)
        ivGroupCall = mView.findViewById(R.id.ivGroupCall)
        rlGroupCall = mView.findViewById(R.id.rlGroupCall)
        rlGroupVideoCall = mView.findViewById(R.id.rlGroupVideoCall)


        progress = mView.findViewById(R.id.progress)
        progress.visibility = View.GONE
        selectedMemberBean = ArrayList()
        var layoutManager: RecyclerView.LayoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerSelectedGroupMember.layoutManager = layoutManager

        // Both adapters share one callback, so selection state stays in this fragment, not in the
        // adapters.
        adapter = GroupHistoryCallAdapter(requireContext(), true, callback)
        adapter.setGroupCallType(mGroupCallType)
        recyclerSelectedGroupMember.adapter = adapter


        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerGroupMember.layoutManager = layoutManager

        groupMemberAdapter = GroupHistoryCallAdapter(context!!, false, callback)
        groupMemberAdapter.setGroupCallType(mGroupCallType)
        recyclerGroupMember.adapter = groupMemberAdapter

        // Every member's flag is cleared after the list is handed over but before the redraw, so
        // the first draw shows nothing selected.
        groupMemberAdapter.setContactBean(contactBeanArrayList, false)
        val size = contactBeanArrayList.size
        for (j in 0..size - 1) {
            val selectedContactBean2 = contactBeanArrayList.get(j)
            selectedContactBean2.isSelected = false
        }
        groupMemberAdapter.notifyDataSetChanged()

        // selectedMemberBean was just created empty, so this hides both call buttons until a
        // member is picked.
        if (selectedMemberBean.size == 0) {
            rlGroupCall.visibility = View.GONE
            rlGroupVideoCall.visibility = View.GONE
        } else {
            rlGroupCall.visibility = View.VISIBLE
            rlGroupVideoCall.visibility = View.VISIBLE
        }
        // false starts the voice call and true starts the video call.
        rlGroupCall.setOnClickListener { getIntent(false) }
        rlGroupVideoCall.setOnClickListener { getIntent(true) }
        return mView
    }

    /**
     * Shows the message for the long toast duration, using the fragment's current context.
     */
    fun showToast(message: String?) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Builds one status entry per selected member, in selection order, with every status set to
     * "Calling...". The voice call also gets the group name and icon, while the video call gets
     * the user's own profile image instead.
     */
    private fun getIntent(isVideoCall: Boolean) {
        val groupAudioCallMember = ArrayList<GroupCallStatusBean>()
        for (i in selectedMemberBean.indices) {
            val statusBean = GroupCallStatusBean()
            statusBean.userID = selectedMemberBean[i].userId
            statusBean.displayName = selectedMemberBean[i].userName
            statusBean.userImage = selectedMemberBean[i].profileImage
            statusBean.isBlockedByMe = selectedMemberBean[i].isBlockedByMe
            statusBean.callStatus = "Calling..."
            groupAudioCallMember.add(statusBean)
        }
        if (!isVideoCall) {
            val intent = Intent(
                activity,
                GroupAudioCallActivity::class.java
            )
            intent.putExtra("sPresenterName", "VOICE")
            intent.putExtra("groupName", groupName)
            intent.putExtra("groupIcon", groupIcon)
            intent.putExtra(
                "userName",
                PreferenceManager.getStringPreference(requireContext(), "displayName")
            )
            // The group id is sent as a string extra, not an int.
            intent.putExtra("groupId", groupId.toString() + "")
            intent.putExtra(
                "voiceCallType",
                "voiceCallSender"
            )
            // The list is passed as Serializable, so the member objects are serialized into the
            // intent.
            intent.putExtra(
                "group_audio_call_member",
                groupAudioCallMember as Serializable
            )
            startActivity(intent)
        } else {
            val intent = Intent(
                activity,
                GroupVideoCallActivity::class.java
            )
            intent.putExtra("sPresenterName", "GROUP_VIDEO")
            intent.putExtra(
                "userName",
                PreferenceManager.getStringPreference(requireContext(), "displayName")
            )
            intent.putExtra(
                "userProfile",
                PreferenceManager.getStringPreference(
                    requireContext(),
                    "userProfileImage"
                )
            )
            intent.putExtra(
                "voiceCallType",
                "voiceCallSender"
            )
            // The video activity reads the member list under a different key from the voice
            // activity.
            intent.putExtra(
                "groupVideoCallMember",
                groupAudioCallMember as Serializable
            )
            intent.putExtra(
                "groupId",
                groupId.toString() + ""
            )
            startActivity(intent)
        }
    }

}
