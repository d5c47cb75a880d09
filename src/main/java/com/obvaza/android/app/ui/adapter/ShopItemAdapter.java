/*
 * Shows SoldUnsoldItemBean items in single_shop_item cells and layers a selection mode on top of
 * them. The shared state is selectedList together with each bean's selected flag. Selection mode
 * is on exactly while selectedList is non-empty: the check icons then show and taps toggle items
 * instead of calling onView. toggle, selectAll and unselectall each end in report, and setItemList
 * does too when it drops selected items. report redraws every row and sends the callback a copy of
 * the selection. Until setCallback is called, taps and reports reach no one.
 */
package com.obvaza.android.app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvaza.android.app.R;
import com.obvaza.android.app.modal.SoldUnsoldItemBean;
import com.obvaza.android.app.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of shop items. A tap opens the item; on an own category a long press starts selecting
 * items for delete, and every change of the selection is reported through isDeleteAvailable.
 * Java so that the callers' overrides may use List or MutableList and nullable or not.
 */
public class ShopItemAdapter extends RecyclerView.Adapter<ShopItemAdapter.MyViewHolder> {

    private final Activity activity;
    /**
     * Not final because setItemList replaces it with a new list.
     */
    private List<SoldUnsoldItemBean> itemList;
    private final boolean isFriendCategory;
    private final boolean isSoldItem;
    private final boolean isSoldUnsoldPage;
    private ItemDetailCallBacks callBacks;
    /**
     * Holds the same bean objects that are in itemList. contains/remove here rely on
     * SoldUnsoldItemBean's equals, and this list being empty is what switches selection mode off.
     */
    private final List<SoldUnsoldItemBean> selectedList = new ArrayList<>();

    public ShopItemAdapter(Activity activity, List<SoldUnsoldItemBean> itemList, boolean isFriendCategory, boolean isSoldItem, boolean isSoldUnsoldPage) {
        this.activity = activity;
        this.itemList = itemList;
        this.isFriendCategory = isFriendCategory;
        this.isSoldItem = isSoldItem;
        this.isSoldUnsoldPage = isSoldUnsoldPage;
    }

    public void setCallback(ItemDetailCallBacks callBacks) {
        this.callBacks = callBacks;
    }

    public void setItemList(List<SoldUnsoldItemBean> itemList) {
        this.itemList = itemList;
        // retainAll drops selected beans that are missing from the new list and returns true only
        // if it removed something, so report runs only then. Otherwise the caller must notify the
        // adapter itself. Example: with A and B selected and a new list holding A and C, B is
        // dropped and the callback receives [A].
        if (selectedList.retainAll(itemList)) report();
    }

    public void selectAll() {
        // Clearing first keeps beans that were already selected from being added a second time.
        selectedList.clear();
        for (SoldUnsoldItemBean bean : itemList) {
            bean.setSelected(true);
            selectedList.add(bean);
        }
        report();
    }

    public void unselectall() {
        // Only beans in the current itemList have their flag reset; the selection is then emptied,
        // which ends selection mode.
        for (SoldUnsoldItemBean bean : itemList) bean.setSelected(false);
        selectedList.clear();
        report();
    }

    private void report() {
        notifyDataSetChanged();
        // A fresh copy is handed out, so the receiver can keep or change it without affecting
        // selectedList.
        if (callBacks != null) callBacks.isDeleteAvailable(new ArrayList<>(selectedList));
    }

    private void toggle(SoldUnsoldItemBean bean) {
        // The flag is flipped first, and the bean is then added or removed according to its new
        // state. Toggling off the last selected bean empties selectedList, so the next bind hides
        // every check icon and taps open items again.
        bean.setSelected(!bean.isSelected());
        if (bean.isSelected()) selectedList.add(bean); else selectedList.remove(bean);
        report();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(activity).inflate(R.layout.single_shop_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        SoldUnsoldItemBean bean = itemList.get(position);
        int color = AppUtils.getColorCodeInt(bean.getColorCode());
        AppUtils.loadImage(activity, holder.imgItem, bean.getImageUrl(), color, color);
        holder.txtItemName.setText(AppUtils.properString(bean.getItemName()));
        holder.txtItemPrice.setText(bean.getItemPrice());
        // Visibility depends on the whole selection, not on this bean, which is why report redraws
        // all rows with notifyDataSetChanged instead of just the changed one.
        holder.imgSelect.setVisibility(selectedList.isEmpty() ? View.GONE : View.VISIBLE);
        holder.imgSelect.setImageResource(bean.isSelected() ? R.drawable.ic_chek : R.drawable.ic_uncheck);
        holder.itemView.setOnClickListener(v -> {
            AppUtils.preventTwoClick(v);
            // While any item is selected, a tap only toggles this bean; onView is called only
            // outside selection mode and only when a callback is set.
            if (!selectedList.isEmpty()) toggle(bean);
            else if (callBacks != null) callBacks.onView(holder.getAdapterPosition(), bean.getItemId(), bean);
        });
        holder.itemView.setOnLongClickListener(v -> {
            // Friend categories, sold items and the sold/unsold page never start a selection; the
            // long press is left unconsumed there. Anywhere else, a long press toggles the bean,
            // so pressing an item that is already selected deselects it.
            if (isFriendCategory || isSoldItem || isSoldUnsoldPage) return false;
            toggle(bean);
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        final ImageView imgItem;
        final TextView txtItemName;
        final TextView txtItemPrice;
        final ImageView imgSelect;

        MyViewHolder(View itemView) {
            super(itemView);
            imgItem = itemView.findViewById(R.id.imgItem);
            txtItemName = itemView.findViewById(R.id.txtItemName);
            txtItemPrice = itemView.findViewById(R.id.txtItemPrice);
            imgSelect = itemView.findViewById(R.id.imgSelect);
        }
    }

    public interface ItemDetailCallBacks {
        void onView(int position, String itemId, SoldUnsoldItemBean bean);

        void isDeleteAvailable(List<SoldUnsoldItemBean> deleteList);
    }
}
