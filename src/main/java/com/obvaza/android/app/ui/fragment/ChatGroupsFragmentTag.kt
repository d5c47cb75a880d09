package com.obvaza.android.app.ui.fragment

/*
    This class is used to get class name
*/
internal class ChatGroupsFragmentTag : () -> String {
    /**
     * Returns the fragment's simple class name, used as its tag.
     */
    override fun invoke(): String {
        return ChatGroupsFragment::class.java.simpleName
    }

}
