/*
 * Shows a call screen with accept and reject controls: onCreate inflates the call layout, binds
 * the name, status and button views, attaches this activity as the buttons' click listener, and
 * then copies the call details from the launching intent into fields, showing the group name in
 * txtName.
 */
package com.obvaza.android.app.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.obvaza.android.app.R

class CallWaitingActivity : ParentActivity() {
    /* GROUP CALL*/
    private var voiceCallType: String? = null
    private var voiceGroupCallId: String? = null
    private var isAudioCall = false
    private var group_id: String = "0"
    private lateinit var relativeReceiverAcceptButton: RelativeLayout
    private lateinit var relativeReceiverRejectButton: RelativeLayout
    private lateinit var txtName: TextView
    private lateinit var txtStatus: TextView
    private var groupName: String? = null
    private var presenterName: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_call)
        initObject()
        initUIView()
        registerForClickEvent()
        // Runs after initUIView because it writes txtName, which is lateinit and would throw
        // UninitializedPropertyAccessException if it were read before being assigned.
        getIntentData()
    }

    override fun initObject() {}
    override fun initUIView() {
        txtName = findViewById(R.id.txtName)
        txtStatus = findViewById(R.id.txtStatus)
        relativeReceiverRejectButton = findViewById(R.id.relativeReceiverRejectButton)
        relativeReceiverAcceptButton = findViewById(R.id.relativeReceiverAcceptButton)
    }

    fun getIntentData() {
        val pIntent = this.intent
        if (pIntent != null) {
            groupName = pIntent.getStringExtra("groupName")
            presenterName = pIntent.getStringExtra("sPresenterName")
            // The !! makes a launch without a "groupId" extra throw NullPointerException here,
            // before the later extras are read and before txtName is set.
            group_id = pIntent.getStringExtra("groupId")!!
            voiceCallType = pIntent.getStringExtra("voiceCallType")
            voiceGroupCallId = pIntent.getStringExtra("VoiceCallId")
            // Reads the boolean stored under "GroupVideoCall", which defaults to false when the
            // extra is absent.
            isAudioCall = pIntent.getBooleanExtra("GroupVideoCall", false)
            txtName.text = groupName
        }
    }

    override fun registerForClickEvent() {
        relativeReceiverAcceptButton.setOnClickListener(this)
        relativeReceiverRejectButton.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        when (view.id) {

        }
    }
}
