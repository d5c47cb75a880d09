/*
 * Turns the system's phone-state and outgoing-call broadcasts into call lifecycle events: incoming
 * start and end, outgoing start and end, and missed calls. onReceive keeps the dialled number from
 * outgoing-call broadcasts and maps the state extra of other broadcasts to a TelephonyManager call
 * state. onCallStateChanged then compares that state with the previous one to pick which hook to
 * fire. Subclasses override the empty hooks to act on these events.
 */
package com.obvaza.android.app.broadcast_receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager

import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger

import java.util.Date

abstract class PhoneCallReceiver : BroadcastReceiver() {
    /**
     * Per-instance number, set from the dialled number or the ringing number and reported by the
     * later OFFHOOK and IDLE events.
     */
    private var savedNumber: String? = null
    var TAG: String = PhoneCallReceiver::class.java.simpleName
    override fun onReceive(context: Context, intent: Intent) {
        try {
            Logger.d(TAG, "onReceive called")
            if (Intent.ACTION_NEW_OUTGOING_CALL == intent.action) {
                savedNumber = intent.extras!!.getString(Intent.EXTRA_PHONE_NUMBER)
            } else {
                // A missing or unrecognised state string leaves state at 0, which equals
                // CALL_STATE_IDLE, so it is handled as the end of a call. If the intent has no
                // extras, the !! throws and the catch logs it.
                var stateStr: String? = ""
                if (intent.extras!!.containsKey(TelephonyManager.EXTRA_STATE)) {
                    stateStr = intent.extras!!.getString(TelephonyManager.EXTRA_STATE)
                }
                var state = 0
                if (AppUtils.isStrNotNull(stateStr!!)) {
                    if (stateStr == TelephonyManager.EXTRA_STATE_IDLE) {
                        state = TelephonyManager.CALL_STATE_IDLE
                    } else if (stateStr == TelephonyManager.EXTRA_STATE_OFFHOOK) {
                        state = TelephonyManager.CALL_STATE_OFFHOOK
                    } else if (stateStr == TelephonyManager.EXTRA_STATE_RINGING) {
                        state = TelephonyManager.CALL_STATE_RINGING
                    }
                }
                // The incoming-number extra is passed along, but only the RINGING case uses it;
                // OFFHOOK and IDLE report savedNumber instead.
                onCallStateChanged(
                    context, state, intent.extras!!
                        .getString(TelephonyManager.EXTRA_INCOMING_NUMBER)
                )
            }
        } catch (ex: Exception) {
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + ex.message)
        }
    }

    /**
     * A repeated broadcast of the same state is ignored, so each transition fires at most one
     * hook. IDLE, RINGING, OFFHOOK, IDLE gives onIncomingCallStarted then onIncomingCallEnded.
     * IDLE, OFFHOOK, IDLE gives onOutgoingCallStarted then onOutgoingCallEnded. IDLE, RINGING,
     * IDLE gives onIncomingCallStarted then onMissedCall.
     */
    fun onCallStateChanged(context: Context?, state: Int, number: String?) {
        if (lastState == state) {
            return
        }
        when (state) {
            TelephonyManager.CALL_STATE_RINGING -> {
                isIncoming = true
                // The start time is the ring time for incoming calls, so the span reported to
                // onIncomingCallEnded includes the ringing.
                callStartTime = Date()
                savedNumber = number
                onIncomingCallStarted(
                    context,
                    number,
                    callStartTime
                )
            }
            TelephonyManager.CALL_STATE_OFFHOOK ->                 //Transition of ringing->offhook are pickups of incoming calls.  Nothing done on them
                if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                    isIncoming = false
                    callStartTime = Date()
                    onOutgoingCallStarted(
                        context,
                        savedNumber,
                        callStartTime
                    )
                }
            TelephonyManager.CALL_STATE_IDLE ->                 //Went to idle-  this is the end of a call.  What type depends on previous state(s)
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    //Ring but no pickup-  a miss
                    onMissedCall(
                        context,
                        savedNumber,
                        callStartTime
                    )
                } else if (isIncoming) {
                    onIncomingCallEnded(
                        context,
                        savedNumber,
                        callStartTime,
                        Date()
                    )
                } else {
                    onOutgoingCallEnded(
                        context,
                        savedNumber,
                        callStartTime,
                        Date()
                    )
                }
        }
        // Storing the new state only after handling it is what lets the next OFFHOOK tell a pickup
        // after RINGING apart from a new outgoing call.
        lastState = state
    }

    /**
     * These hooks default to no-ops, so a subclass overrides only the events it needs. The number
     * and start passed to them may be null.
     */
    protected open fun onIncomingCallStarted(ctx: Context?, number: String?, start: Date?) {}
    protected open fun onOutgoingCallStarted(ctx: Context?, number: String?, start: Date?) {}
    protected open fun onIncomingCallEnded(ctx: Context?, number: String?, start: Date?, end: Date?) {}
    protected open fun onOutgoingCallEnded(ctx: Context?, number: String?, start: Date?, end: Date?) {}
    protected open fun onMissedCall(ctx: Context?, number: String?, start: Date?) {}

    companion object {
        // Shared across all receiver instances
        private var lastState = TelephonyManager.CALL_STATE_IDLE
        /**
         * Stays null until the first RINGING or outgoing OFFHOOK sets it.
         */
        private var callStartTime: Date? = null
        private var isIncoming = false
    }
}
