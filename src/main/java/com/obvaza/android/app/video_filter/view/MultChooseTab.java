package com.obvaza.android.app.video_filter.view;

/**
 * Tab ids start at 1001; HorizonalTwoTabBar uses only BAR_ONE and BAR_TWO.
 */
public interface MultChooseTab {

    // 锐评 bar 标识
    int BAR_ONE = 1001;
    // 应援活动 bar 标识
    int BAR_TWO = 1002;
    // fan bar 标识
    int BAR_THREE = 1003;
    // 艾特打手 bar 标识
    int BAR_FOUR = 1004;
}
