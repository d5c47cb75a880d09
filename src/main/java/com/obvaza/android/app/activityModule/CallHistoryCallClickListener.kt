package com.obvaza.android.app.activityModule

import android.view.View
import android.widget.Toast
import com.obvaza.android.app.R
import com.obvaza.android.app.data.responses.notification.ActivityBean

/**
 * Tap first updates delete selection, then calls back only if the selection was empty before and after.
 */
class CallHistoryCallClickListener(private val holder: ActivityAdapter.ViewCallHistoryHolder,private val bean: ActivityBean): View.OnClickListener {

    /**
     * Reads the adapter's live state at tap time, since the holder and its adapter are shared.
     */
    override fun onClick(v: View?) {
        // Taken before selectionForDelete, which may change the list, so it shows the state from
        // before this tap.
        val wasSelectionEmpty = holder.adapter.selectedActivityList.isEmpty()
        // While a delete runs the selection is left unchanged, so only the empty checks decide
        // whether a call is made.
        if(!holder.adapter.isDeleteOnGoing)
            holder.adapter.selectionForDelete(bean)
        // Checked before and after the toggle, so deselecting the last row places no call.
        if(wasSelectionEmpty && holder.adapter.selectedActivityList.isEmpty()){
            // One-to-one calls need a current friend; every other callType is treated as a group
            // call.
            if (bean.callType.equals("AudioCall", true) || bean.callType.equals("VideoCall", true)) {
                if (holder.adapter.activityClickCallBack != null){
                    if(bean.isFriend){
                        // adapterPosition is read at tap time, so the callback gets the row's
                        // current position.
                        holder.adapter.activityClickCallBack!!.onCallClick(holder.adapterPosition)
                    }else{
                        // A one-to-one call to someone who is no longer a friend only shows a
                        // toast.
                        Toast.makeText(holder.adapter.context, holder.adapter.context.resources.getString(R.string.calling_deleted_friends),
                            Toast.LENGTH_SHORT).show()
                    }
                }
            }
            else {
                if (holder.adapter.activityClickCallBack != null) {
                    holder.adapter.activityClickCallBack!!.onGroupCallClick(holder.adapterPosition)
                }
            }
        }
    }
}
