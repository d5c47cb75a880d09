/*
 * Callback that receives the MultChooseTab code of a newly chosen tab.
 */
package com.obvaza.android.app.video_filter.view;

public interface MultBarClickListener {

    void onMultBarClick(int position);
}
