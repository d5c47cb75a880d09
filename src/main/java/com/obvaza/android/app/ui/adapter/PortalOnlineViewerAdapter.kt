/*
 * Shows online viewers as rows with a name and a circular avatar. The list is a public property,
 * so callers can read or replace it; the adapter itself never notifies RecyclerView of changes.
 * Each bind passes that position's ViewerModal to the holder's setDeta.
 */
package com.obvaza.android.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ViewerModal
import com.obvaza.android.app.utils.AppUtils

class PortalOnlineViewerAdapter(
    private val context: Context,
    var viewersArrayList: ArrayList<ViewerModal>?
) : RecyclerView.Adapter<PortalOnlineViewerAdapter.MyViewHolder>() {
    private val TAG = PortalOnlineViewerAdapter::class.java.simpleName


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MyViewHolder {
        val v = LayoutInflater.from(context).inflate(
            R.layout.single_online_portal_viewer, parent,
            false
        )

        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Rows whose entry is null are left unbound.
        val bean= viewersArrayList!![position]
        if (bean!=null)
        {
            holder.setDeta(bean)
        }
    }

    override fun getItemCount(): Int {
        // A null list yields no rows.
        return if (viewersArrayList != null) viewersArrayList!!.size else 0
    }



    inner class MyViewHolder(itemLayoutView: View) :
        RecyclerView.ViewHolder(itemLayoutView) {
         var txtUserName: TextView = itemLayoutView.findViewById(R.id.txtUserName)
         var imgProfile: ImageView = itemLayoutView.findViewById(R.id.imgProfile)

        fun setDeta(bean: ViewerModal) {
            // The label comes from personName, while the avatar helper is given name, so the two
            // can differ.
            txtUserName.text=bean.personName

            // Draws a circular avatar from photoURL, passing the name and user id; default_user
            // serves as both the placeholder and the error image.
            AppUtils.loadUserImageCircleWithName(
                context,
                imgProfile,
                bean.photoURL, bean.name,
                bean.userId,
                R.drawable.default_user, R.drawable.default_user
            )
        }
    }


}
