/*
 * Lists contacts that can be tagged, showing each one's user name, display name and a round
 * profile picture loaded through Glide. onBindViewHolder fills the row and stores the contact and
 * its position in the holder. A row tap then passes both to the SomeOneClickListener given to the
 * constructor. setUserList swaps the list and redraws every row.
 */
package com.obvaza.android.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ContactBean

import java.util.ArrayList

class FriendToTagAdapter(
    private var mSomeOneList: List<ContactBean>?, private val mContext: Context,
    private val mSomeOneClickListener: SomeOneClickListener
) :
    RecyclerView.Adapter<FriendToTagAdapter.ViewHolder>() {
    /**
     * One options object is shared by all rows, with the default user image shown while loading
     * and both original and transformed images kept in Glide's disk cache.
     */
    private val requestOptions = RequestOptions()
        .centerCrop()
        .placeholder(R.drawable.default_user)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .placeholder(R.drawable.default_user)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_some_onetagged, parent, false)

        return ViewHolder(view, mSomeOneClickListener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Safe to index only because getItemCount returns 0 when the list is null.
        val currentUser = mSomeOneList!![position]

        holder.setPosition(position)
        holder.setSomeOne(currentUser)
        holder.setContext(mContext)
        // Joining with an empty string turns a null name into the text "null" instead of throwing.
        holder.txtUserName.text = "" + currentUser.userName
        holder.txtFullName.text = "" + currentUser.userDisplayName


        // The round shape comes from the CircleCrop transform added here on top of the shared
        // options.
        Glide.with(mContext)
            .load(currentUser.userImage)
            .apply(requestOptions.transforms(CircleCrop()))
            .into(holder.imgProfile)
    }

    override fun getItemCount(): Int {
        return mSomeOneList?.size ?: 0
    }

    /**
     * Passing null empties the list, because getItemCount then returns 0.
     */
    fun setUserList(mSomeOnes: ArrayList<ContactBean>?) {
        mSomeOneList = mSomeOnes
        notifyDataSetChanged()
    }

    interface SomeOneClickListener {
        fun onSomeOneClicked(someOne: ContactBean?, position: Int)
    }


    /**
     * A nested class, not an inner one, so it gets the click listener through its constructor
     * instead of reaching the adapter.
     */
    class ViewHolder(itemView: View, private val listener: SomeOneClickListener) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private val relativeLayout: RelativeLayout
        val imgProfile: ImageView
        val txtUserName: TextView
        val txtFullName: TextView

        private var position: Int? = null
        private var someOne: ContactBean? = null
        private var context: Context? = null


        init {
            relativeLayout = itemView.findViewById(R.id.someOneItem)
            imgProfile = itemView.findViewById(R.id.someOneProfileImage)
            txtUserName = itemView.findViewById(R.id.someOneUserName)
            txtFullName = itemView.findViewById(R.id.txtFullName)

            // The holder is its own click handler, registered once when the holder is created and
            // reused across binds.
            relativeLayout.setOnClickListener(this)
        }


        fun setPosition(position: Int) {
            this.position = position
        }

        fun setSomeOne(someOne: ContactBean?) {
            this.someOne = someOne
        }

        fun setContext(context: Context?) {
            this.context = context
        }

        override fun onClick(v: View) {
            if (v.id == R.id.someOneItem) {
                // Uses the contact and position saved at the latest bind, and setPosition must
                // have been called before any tap.
                listener.onSomeOneClicked(someOne, position!!)
            }
        }
    }
}
