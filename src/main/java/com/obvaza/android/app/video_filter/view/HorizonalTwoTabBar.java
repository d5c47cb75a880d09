/*
 * A two-tab selector bar: it inflates its layout into itself, binds the two tab labels and their
 * background views, and keeps the chosen tab in mChooseTab as a MultChooseTab code. A tap on a
 * label goes through onClick, which restyles the bar via setTabClick and then notifies the
 * registered MultBarClickListener, but only when the chosen tab actually changes. performTabClick
 * drives the same path from code, and initData sets the two titles.
 */
package com.obvaza.android.app.video_filter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obvaza.android.app.R;

public class HorizonalTwoTabBar extends LinearLayout implements View.OnClickListener {

    private Context context;
    protected LayoutInflater layoutInflater;
    @BindView(R.id.tab_one)
    TextView mTabOne;
    @BindView(R.id.tab_one_bg)
    View mTabOneBg;
    @BindView(R.id.tab_two)
    TextView mTabTwo;
    @BindView(R.id.tab_two_bg)
    View mTabTwoBg;

    /**
     * Starts as BAR_ONE (1001) without setTabClick having run, so a tap on tab one before any
     * switch changes nothing and fires no callback.
     */
    private int mChooseTab = 1001; // 默认选择第一个bar
    private MultBarClickListener listener;


    public HorizonalTwoTabBar(Context context) {
        super(context);
        init(context, null);
    }

    public HorizonalTwoTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HorizonalTwoTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {

        this.context=context;

        layoutInflater = LayoutInflater.from(context);

        // Inflates with this as root, so the layout's children hang directly under this
        // LinearLayout; binding has to come after, since the tab views exist only once this call
        // returns.
        layoutInflater.inflate(R.layout.widget_horizonal_two_tab_choose_bar, this);

        ButterKnife.bind(this);

        // Both labels share this class as listener, and onClick tells them apart by view id.
        mTabOne.setOnClickListener(this);
        mTabTwo.setOnClickListener(this);
    }

    /**
     * 获取当前选择 tab
     * @return MultChooseTab
     */
    public int getCurrentChooseTab(){
        return mChooseTab;
    }

    /**
     * 数据bar 标题
     * @param firstTag
     * @param secondTag
     */
    public void initData(String firstTag,String secondTag){
        mTabOne.setText(firstTag);
        mTabTwo.setText(secondTag);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.tab_one:
                // This guard makes a repeat tap on the already chosen tab a no-op, so the listener
                // hears only real changes.
                if(mChooseTab != MultChooseTab.BAR_ONE){
                    setTabClick(MultChooseTab.BAR_ONE);
                    if(listener!=null){
                        listener.onMultBarClick(MultChooseTab.BAR_ONE);
                    }
                }
                break;
            case R.id.tab_two:
                if(mChooseTab != MultChooseTab.BAR_TWO) {
                    setTabClick(MultChooseTab.BAR_TWO);
                    if(listener!=null){
                        listener.onMultBarClick(MultChooseTab.BAR_TWO);
                    }
                }
                break;
        }
    }

    /**
     * Goes through performClick so a switch made from code gets the same change check and listener
     * call as a tap; positions other than BAR_ONE and BAR_TWO are ignored.
     */
    public void performTabClick(int position){
        switch (position){
            case MultChooseTab.BAR_ONE:
                mTabOne.performClick();
                break;
            case MultChooseTab.BAR_TWO:
                mTabTwo.performClick();
                break;
            default:
                break;
        }
    }

    /**
     * Only restyles the tabs and records the choice, without calling the listener; any position
     * other than BAR_ONE selects tab two, e.g. 1003 ends with mChooseTab = BAR_TWO.
     */
    public void setTabClick(int position){
        if(position == MultChooseTab.BAR_ONE){
            mTabOneBg.setVisibility(View.VISIBLE);
            mTabTwoBg.setVisibility(View.GONE);

            mTabOne.setTextColor(ContextCompat.getColor(context,R.color.white));
            mTabTwo.setTextColor(ContextCompat.getColor(context,R.color.ff999999));

            mChooseTab = MultChooseTab.BAR_ONE;
        }else{
            mTabOneBg.setVisibility(View.GONE);
            mTabTwoBg.setVisibility(View.VISIBLE);

            mTabOne.setTextColor(ContextCompat.getColor(context,R.color.ff999999));
            mTabTwo.setTextColor(ContextCompat.getColor(context,R.color.white));
            mChooseTab = MultChooseTab.BAR_TWO;
        }
    }

    public void setTwoBarClickListener(MultBarClickListener listener){
       this.listener = listener;
    }
}
