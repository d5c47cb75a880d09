/*
 * A RecyclerView adapter that holds four separate lists and shows only one at a time, the one
 * picked by mCurrentTab; two lists are drawn in sharp cells with a "#" prefix and two in at cells.
 * addData appends to the list for a tab and refreshData replaces it, and both switch mCurrentTab
 * to that tab before notifying. Item count, view type and binding all read mCurrentTab, so every
 * row shares one view type. Clicks report the current tab and the adapter position to
 * PublicAdapterClickListener.
 */
package com.obvaza.android.app.video_filter.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obvaza.android.app.R;
import com.obvaza.android.app.video_filter.model.BasePublishModel;
import com.obvaza.android.app.video_filter.model.PublishAtFriendsModel;
import com.obvaza.android.app.video_filter.model.PublishAtPrenticeModel;
import com.obvaza.android.app.video_filter.model.PublishSharpActivityModel;
import com.obvaza.android.app.video_filter.model.PublishSharpHotModel;

import java.util.ArrayList;
import java.util.Collection;

public class PublishAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context mContext;


    private ArrayList<PublishSharpHotModel> mSharpHotList = new ArrayList<>();
    private ArrayList<PublishSharpActivityModel> mSharpActivityList = new ArrayList<>();
    private ArrayList<PublishAtFriendsModel> mATFriends = new ArrayList<>();
    private ArrayList<PublishAtPrenticeModel> mATPrentice = new ArrayList<>();

    /**
     * Same value as TAB_SHARP_HOT, so before any data call the adapter counts the hot list, which
     * starts empty.
     */
    private int mCurrentTab = 1001; // 默认选择tab 1001

    private PublicAdapterClickListener mPublicAdapterClickListener;

    public PublishAdapter(Context context,PublicAdapterClickListener adapterClickListener){
        this.mContext = context;
        mPublicAdapterClickListener = adapterClickListener;
    }

    /**
     * The unchecked casts mean data must hold the model type that matches tab; a mismatch only
     * shows when onBindViewHolder reads the item. A tab value outside PublishChooseTab adds
     * nothing yet still becomes mCurrentTab, after which getItemCount returns 0.
     */
    public void addData(ArrayList<? extends BasePublishModel> data,int tab){
        switch (tab){
            case PublishChooseTab.TAB_SHARP_HOT :
                mSharpHotList.addAll((Collection<? extends PublishSharpHotModel>) data);
                break;
            case PublishChooseTab.TAB_SHARP_ACTIVITY:
                mSharpActivityList.addAll((Collection<? extends PublishSharpActivityModel>) data);
                break;
            case PublishChooseTab.TAB_AT_FRIENDS:
                mATFriends.addAll((Collection<? extends PublishAtFriendsModel>) data);
                break;
            case PublishChooseTab.TAB_AT_PRENTICE:
                mATPrentice.addAll((Collection<? extends PublishAtPrenticeModel>) data);
                break;
        }

        mCurrentTab = tab ;
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list object itself rather than a copy, so later changes the caller makes
     * to that list show up here; a null list is handled by getItemCount, which then returns 0.
     */
    public void refreshData(ArrayList<? extends BasePublishModel> data,int tab){
        switch (tab){
            case PublishChooseTab.TAB_SHARP_HOT :
                mSharpHotList = (ArrayList<PublishSharpHotModel>) data;
                break;
            case PublishChooseTab.TAB_SHARP_ACTIVITY:
                mSharpActivityList = (ArrayList<PublishSharpActivityModel>) data;
                break;
            case PublishChooseTab.TAB_AT_FRIENDS:
                mATFriends = (ArrayList<PublishAtFriendsModel>) data;
                break;
            case PublishChooseTab.TAB_AT_PRENTICE:
                mATPrentice = (ArrayList<PublishAtPrenticeModel>) data;
                break;
        }

        mCurrentTab = tab ;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        int count = 0;
        // Each branch returns the size of the current tab's list, or 0 when that list is null or
        // empty; unknown tabs fall through to 0.
        switch (mCurrentTab){
            case PublishChooseTab.TAB_SHARP_HOT :
                if(mSharpHotList == null || mSharpHotList.size() == 0){
                    return 0;
                }
                return mSharpHotList.size();
            case PublishChooseTab.TAB_SHARP_ACTIVITY:
                if(mSharpActivityList == null || mSharpActivityList.size() == 0){
                    return 0;
                }
                return mSharpActivityList.size();
            case PublishChooseTab.TAB_AT_FRIENDS:
                if(mATFriends == null || mATFriends.size() == 0){
                    return 0;
                }
                return mATFriends.size();
            case PublishChooseTab.TAB_AT_PRENTICE:
                if(mATPrentice == null || mATPrentice.size() == 0){
                    return 0;
                }
                return mATPrentice.size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the tab code rather than a per-position value, so holders kept under
        // one tab's type are not handed to another tab's rows after a switch.
        return mCurrentTab;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null ;

        // 1001 and 1002 get the sharp cell; 1003, 1004 and any other code get the at cell.
        switch (viewType){
            case PublishChooseTab.TAB_SHARP_HOT :
            case PublishChooseTab.TAB_SHARP_ACTIVITY:
                holder = new SharpViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_publish_sharp_cell,parent,false));
                break;
            case PublishChooseTab.TAB_AT_FRIENDS:
            case PublishChooseTab.TAB_AT_PRENTICE:
            default:
                holder = new AtViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_publish_at_cell,parent,false));
                break;
        }
        return holder ;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Reads mCurrentTab through getItemViewType, so the holder kind picked in
        // onCreateViewHolder matches the casts below.
        int tab = getItemViewType(position);
        switch (tab){
            // Sharp rows show the item's name with a leading "#", e.g. a name foo shows as #foo,
            // and the ternary picks the hot or activity list by mCurrentTab.
            case PublishChooseTab.TAB_SHARP_HOT :
            case PublishChooseTab.TAB_SHARP_ACTIVITY:
                ((SharpViewHolder) holder).mName.setText("#" +
                        ((mCurrentTab == PublishChooseTab.TAB_SHARP_HOT) ?
                        mSharpHotList.get(position).getName() : mSharpActivityList.get(position).getName()));
                break;
            case PublishChooseTab.TAB_AT_FRIENDS:
            case PublishChooseTab.TAB_AT_PRENTICE:
                ((AtViewHolder) holder).mName.setText(
                (mCurrentTab == PublishChooseTab.TAB_AT_FRIENDS)  ?
                mATFriends.get(position).getName() : mATPrentice.get(position).getName() );
                break;
        }
    }

    /**
     * Non-static, so it reads the adapter's mCurrentTab and listener at the time of the click.
     */
    class SharpViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        @BindView(R.id.sharp_name)
        TextView mName;


        public SharpViewHolder(View view){
            super(view);
            ButterKnife.bind(this, view);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives -1 (NO_POSITION) while the row is being removed or the
            // adapter awaits a layout pass, so such clicks are dropped; the tab sent is the one
            // current when the click happens.
            if(getAdapterPosition() >= 0 && mPublicAdapterClickListener != null){
                mPublicAdapterClickListener.onPublicItemClick(mCurrentTab,getAdapterPosition());
            }
        }
    }

    class AtViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        @BindView(R.id.at_name)
        TextView mName;

        public AtViewHolder(View view){
            super(view);
            ButterKnife.bind(this, view);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Same guard and callback as the sharp holder.
            if(getAdapterPosition() >= 0 && mPublicAdapterClickListener != null){
                mPublicAdapterClickListener.onPublicItemClick(mCurrentTab,getAdapterPosition());
            }
        }
    }

    /**
     * at 和 sharp 点击回调
     */
    public interface PublicAdapterClickListener {

        /**
         * tab is a PublishChooseTab code, and position indexes that tab's list as shown.
         */
        void onPublicItemClick(int tab,int position);
    }

    /**
     * Values 1001 to 1004 equal BAR_ONE to BAR_FOUR in MultChooseTab, so a bar code can be passed
     * as a tab code directly.
     */
    public interface PublishChooseTab{

        int TAB_SHARP_HOT = 1001;
        int TAB_SHARP_ACTIVITY = 1002;
        int TAB_AT_FRIENDS = 1003;
        int TAB_AT_PRENTICE = 1004;
    }
}
