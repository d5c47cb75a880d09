/*
 * Shows shop items in a RecyclerView, one row each with an image, name, description and price
 * fields and a check toggle, and keeps the backing list in step with what the user edits. When a
 * field changes or the toggle is clicked, a new SoldUnsoldItemBean is built from the row's current
 * field values and stored at that position. The whole list is then passed to
 * ItemDetailCallBacks.onView. Descriptions are stored URL-encoded and decoded again when a row is
 * filled. Each holder keeps its three text watchers so a rebind can detach them before it writes
 * to the fields.
 */
package com.obvaza.android.app.ui.adapter

import android.app.Activity
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.SoldUnsoldItemBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.DecimalFilter
import com.obvaza.android.app.utils.Logger
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder

/**
 * modeStatus decides whether rows are filled from their beans: "add", in any case, leaves the
 * fields unfilled and hides marklay. Any other value fills them and shows it.
 */
class CreateShopAdapter(
    private val activity: Activity,
    private var beanArrayList: MutableList<SoldUnsoldItemBean>,
    private val isFreindCategory: Boolean,
    var modeStatus:String,
    var currentPos: Int,
    private val isSoldUnsoldPage: Boolean,
    private val categoryMode: String
) : RecyclerView.Adapter<CreateShopAdapter.MyViewHolder>() {

    companion object {
        private val TAG: String = CreateShopAdapter::class.java.getSimpleName()
    }

    private val requestOptions = RequestOptions()
        .placeholder(0)
        .fallback(0)
        .skipMemoryCache(false)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
    /**
     * Stays null until setCallback is called. Every click and text handler dereferences it with
     * !!, so it must be set before the user can touch a row.
     */
    private var itemDetailCallBacks: ItemDetailCallBacks? = null
    /**
     * Shared by all rows, not kept per row. Each handler sets it from item.isSelected just before
     * it builds the status string, which is "1" when checked and "0" when not.
     */
    private var btnValue:Int = 0

    fun setCallback(itemCallBacks: ItemDetailCallBacks) {
        this.itemDetailCallBacks = itemCallBacks
    }

    /**
     * Uses form URL encoding, so "red hat & co" becomes "red+hat+%26+co". If UTF-8 is reported
     * unsupported, the text is returned unchanged.
     */
    private fun encodeDescription(text: String): String {
        return try {
            URLEncoder.encode(text, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            text
        }
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        i: Int
    ): MyViewHolder {
        val itemView = LayoutInflater.from(activity)
            .inflate(R.layout.shopimage_item, viewGroup, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(
        holder: MyViewHolder,
        i: Int
    ) {
        // Each handler below captures this bean and the position i. Later isSelected changes are
        // made on this object, even after the list slot holds a replacement bean.
        var item = beanArrayList[i]
        // Detaching the previous bind's watchers first means the setText calls below do not fire
        // them. Otherwise they would write this item's text into the old position and call onView.
        holder.nameWatcher?.let { holder.editName.removeTextChangedListener(it) }
        holder.descWatcher?.let { holder.editDescription.removeTextChangedListener(it) }
        holder.priceWatcher?.let { holder.editPrice.removeTextChangedListener(it) }
        Logger.d("myColor",item.imageUrl+"=="+item.colorCode)
        var description = item.itemDescription

        if(modeStatus.equals("add", ignoreCase = true))
        {
            holder.marklay.visibility = LinearLayout.GONE
        }
        else
        {
            holder.marklay.visibility =LinearLayout.VISIBLE
            holder.editName.setText(item.itemName)
            // Reverses encodeDescription, turning "red+hat" back into "red hat".
            holder.editDescription.setText(""+ URLDecoder.decode(""+item.itemDescription, "UTF-8"))
            holder.editPrice.setText(item.itemPrice)

            // A status of "0" means unchecked. Any other value, including "1", marks the item
            // checked.
            if(item.itemStatus.equals("0", ignoreCase = true))
            {
                item.isSelected = false
                btnValue = 0
                holder.itemCheck.setImageResource(R.drawable.ic_uncheck)
            }
            else
            {
                item.isSelected = true
                btnValue = 1
                holder.itemCheck.setImageResource(R.drawable.ic_chek)
            }
        }
        // The converted color is passed as both of the last two arguments, or 0 when
        // getColorCodeInt gives null.
        var colorcode = AppUtils.getColorCodeInt(item.colorCode)


                AppUtils.loadImage(
            activity!!,
            holder.imageDisp,
            item.imageUrl,
                    colorcode?:0,
                    colorcode?:0
        )
        // Sets the icon from isSelected in every mode, which covers "add" mode where the status
        // branch above is skipped.
        if (item.isSelected) {
            holder.itemCheck.setImageResource(R.drawable.ic_chek)
            btnValue = 1
        } else {
            holder.itemCheck.setImageResource(R.drawable.ic_uncheck)
            btnValue = 0
        }
        // Flips the selection, then snapshots all three fields into a new bean at position i. For
        // example, clicking an unchecked row 3 stores a bean with "3" as its second argument and
        // status "1".
        holder.itemCheck.setOnClickListener {
            if (item.isSelected) {
                item.isSelected = false
                btnValue = 0
                holder.itemCheck.setImageResource(R.drawable.ic_uncheck)
            } else {
                item.isSelected = true
                btnValue = 1
                holder.itemCheck.setImageResource(R.drawable.ic_chek)
            }

            var itemModel = SoldUnsoldItemBean(
                item.imageUrl,
                i.toString() + "",
                holder.editName.text.toString(),
                encodeDescription(holder.editDescription.text.toString()),
                holder.editPrice.text.toString(),
                btnValue.toString() + "",imageColor = item.colorCode,
                width = item.width,height = item.height)
            // Replaces the bean at i in place. The list passed to onView is the same instance that
            // getList returns.
            beanArrayList.set(i, itemModel)
            itemDetailCallBacks!!.onView(i, item.itemId, beanArrayList)
        }


        // The filters array is replaced on every bind, so filters from an earlier bind do not pile
        // up.
        holder.editPrice.filters = arrayOf<InputFilter>(DecimalFilter(7, 2))
        val nameWatcher = object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            // Fires on each keystroke. It takes the typed name from charSequence and reads the
            // description and price fresh from the holder. An empty price is stored here as an
            // empty string, unlike in the price watcher.
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

                if (item.isSelected) {
                    btnValue = 1
                } else {
                    btnValue = 0
                }
                var itemModel = SoldUnsoldItemBean(
                    item.imageUrl,
                    i.toString() + "",
                    charSequence.toString(),
                    encodeDescription(holder.editDescription.text.toString()),
                    holder.editPrice.text.toString() + "",
                    btnValue.toString() + "",imageColor = item.colorCode,
                    width = item.width,height = item.height)

                beanArrayList.set(i, itemModel)
                itemDetailCallBacks!!.onView(i, item.itemId, beanArrayList)
            }

            override fun afterTextChanged(editable: Editable) {
            }
        }
        holder.nameWatcher = nameWatcher
        holder.editName.addTextChangedListener(nameWatcher)
        val descWatcher = object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // The description is kept URL-encoded in the list, so onBindViewHolder decodes it
                // again when it fills the field. If encoding throws, the raw text is stored as typed.
                val editDesc = encodeDescription(charSequence.toString())

                if (item.isSelected) {
                    btnValue = 1
                } else {
                    btnValue = 0
                }

                // The "" + prefixes turn each value into a String. The second argument is again
                // the row position as text.
                var itemModel = SoldUnsoldItemBean(
                    item.imageUrl,
                    "" + i.toString(),
                    "" + holder.editName.text.toString(),
                    "" + editDesc,
                    "" + holder.editPrice.text.toString() + "",
                    "" + btnValue.toString()  + "",imageColor = item.colorCode,
                    width = item.width,height = item.height)
                beanArrayList.set(i, itemModel)
                itemDetailCallBacks!!.onView(i, item.itemId, beanArrayList)
            }

            override fun afterTextChanged(editable: Editable) {
            }
        }
        holder.descWatcher = descWatcher
        holder.editDescription.addTextChangedListener(descWatcher)
        val priceWatcher = object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // The status is taken from the bean's current isSelected, so a click made earlier
                // on this row carries into the stored status.
                if(item.isSelected){
                    btnValue=1}
                else{
                    btnValue=0}
                // The description is read from the field and URL-encoded, as in the description
                // watcher.
                if (charSequence.length > 0) {
                    var itemModel = SoldUnsoldItemBean(
                        item.imageUrl,
                        "" + i.toString(),
                        "" + holder.editName.text.toString(),
                        "" + encodeDescription(holder.editDescription.text.toString()),
                        "" + charSequence.toString(),
                        "" + btnValue.toString() + "",imageColor = item.colorCode,
                        width = item.width,height = item.height)
                    beanArrayList.set(i, itemModel)
                } else {
                    var itemModel = SoldUnsoldItemBean(
                        item.imageUrl,
                        "" + i.toString(),
                        "" + holder.editName.text.toString(),
                        "" + encodeDescription(holder.editDescription.text.toString()),
                        "0.00",
                        "" + btnValue.toString() + "",imageColor = item.colorCode,
                        width = item.width,height = item.height)
                    beanArrayList.set(i, itemModel)
                }



                // Runs once per price change, whichever branch stored the bean, with the itemId of
                // the bean bound at bind time.
                itemDetailCallBacks!!.onView(i, item.itemId, beanArrayList)
            }

            override fun afterTextChanged(editable: Editable) {
            }
        }
        holder.priceWatcher = priceWatcher
        holder.editPrice.addTextChangedListener(priceWatcher)
    }


    override fun getItemCount(): Int {
        // Returns the list size. The comparison gives the same result as returning size directly.
        return if (beanArrayList.size > 0) beanArrayList.size else 0
    }

    /**
     * Every position gets its own view type: 0 for 0, 5 for 5. RecyclerView therefore reuses a
     * holder only for the position it was created for.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> 0
            else -> position
        }
    }

    /**
     * Caches the row's views and the watchers currently attached to its three fields, so
     * onBindViewHolder can remove them.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var editName = view.findViewById(R.id.editName) as EditText
        var imageDisp = view.findViewById(R.id.imageDisp) as ImageView
        var itemCheck = view.findViewById(R.id.item_check) as ImageView
        var editPrice = view.findViewById(R.id.editPrice) as EditText
        var editDescription = view.findViewById(R.id.editDescription) as EditText
        var linCreater = view.findViewById(R.id.linCreater) as LinearLayout
        var marklay = view.findViewById(R.id.marklay) as LinearLayout
        var nameWatcher: TextWatcher? = null
        var descWatcher: TextWatcher? = null
        var priceWatcher: TextWatcher? = null

    }

    /**
     * Swaps the list reference without calling any notify method. Rows already on screen keep
     * their old binding until the caller notifies the adapter.
     */
    fun setItemList(itemList: MutableList<SoldUnsoldItemBean>) {
        this.beanArrayList = itemList
    }

    /**
     * Returns the live list that the handlers mutate, so edits made after this call show up in it.
     */
    fun getList(): MutableList<SoldUnsoldItemBean> {
        return beanArrayList
    }
    /**
     * onView gets the edited position, the itemId of the bean bound there and the full list after
     * the replacement has been stored.
     */
    interface ItemDetailCallBacks {
        fun onView(position: Int, itemId: String,bean:List<SoldUnsoldItemBean>)
    }
}
