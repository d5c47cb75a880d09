/*
 * Base class for fragments: subclasses inherit empty chat-event hooks, a Firebase Analytics screen
 * event logged when the view is created, and helpers for transition animations, keyboards,
 * cursors, scrolling and toasts. onViewCreated stores the analytics instance in the shared static
 * AppUtils.mFirebaseAnalytics before inAppMessaging reads it, so calling inAppMessaging earlier
 * depends on that field being set already. Helpers that use activity!! throw when the fragment is
 * not attached.
 */
package com.obvaza.android.app.ui.fragment

import android.app.Activity
import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.model.MessageBean
import com.obvaza.android.app.utils.AppUtils

open class BaseFragment : Fragment(), View.OnClickListener {

    /**
     * These chat callbacks do nothing here, so a caller can invoke any of them on any BaseFragment
     * and only subclasses that override one react.
     */
    open fun onMessageDelivered(stanzaId: String, toUserJID: String, fromUserJID: String) {}
    open fun onMessageReceived(messageBean: MessageBean, isGroup: Boolean) {}
    open fun onBlockByReceiverUpdate(toUserId: Int, isBlockedByReceiver: Boolean) {}
    open fun onMessageStatusChange(messageBean: MessageBean, isGroup: Boolean) {}
    open fun onDeleteRefresh(listStanzaIds : List<String> , fromUserId : String){}
    open fun updateUserStatus(status: String, xmppUserName: String) {}


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assigned before inAppMessaging runs because that method reads this shared field;
        // context!! throws if the fragment has no context.
        AppUtils.mFirebaseAnalytics = FirebaseAnalytics.getInstance(context!!)
        inAppMessaging()
    }

    protected fun inAppMessaging() {
        val bundle = Bundle()
        // Both the event name and the "Screen Name" value come from the runtime class, so a
        // subclass named ChatFragment logs "ChatFragment", not "BaseFragment".
        bundle.putString("Screen Name", javaClass.simpleName)
        AppUtils.mFirebaseAnalytics.logEvent(javaClass.simpleName, bundle)
    }

    protected fun overridePendingTransitionEnter() {
        // Same animation pair as enterAnimation; overridePendingTransitionExit uses the mirrored
        // pair.
        activity!!.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
    }

    protected fun overridePendingTransitionExit() {
        activity!!.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
    }

    protected open fun initObject() {}


    override fun onClick(view: View) {
        // Runs only when a subclass overriding onClick calls super.onClick.
        AppUtils.preventTwoClick(view)
    }


    protected open fun registerForClickEvent() {}

    protected fun setAdapter() {}


    protected open fun setUIData() {}

    /**
     * this function shows the user's device wallpaper in the given image view
     *
     * @param imageView -> the view that displays the wallpaper
     */
    protected fun setWallpaperScreen(imageView: ImageView) {
        // Uses the host activity as the context for WallpaperManager.
        val wallpaperManager = WallpaperManager.getInstance(activity)
        imageView.setImageDrawable(wallpaperManager.drawable)
    }

    protected open fun initIUView(view : View) {}

    /**
     * hook for subclasses to set up their views
     */
    protected open fun initLocalView(view: View) {}

    fun showToast(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }

    fun hideSoftKeyBoard(editText: EditText?, context: Context?) {
        // A null edit text or context makes this a silent no-op.
        if (editText != null && context != null) {
            val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(
                editText.windowToken,
                0
            ) // hide soft keyboard
        }
    }

    protected fun hideSoftKeyBoard(context: Activity?) {
        if (context != null) {
            // Only hide if a view has focus:
            val view = context.currentFocus
            // With no focused view there is no window token to pass, so nothing is hidden.
            if (view != null) {
                val inputManager =
                    context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
    }

    protected fun setCursorPos(editText: EditText) {
        // Posting defers the call until queued view work has run, so the cursor lands after the
        // final text, e.g. at index 5 for "hello".
        editText.post { editText.setSelection(editText.text.length) }
    }

    protected fun scrollTo(scrollView: ScrollView, view: View) {
        // The posted scroll sets the scroll offset to the view's bottom edge, so that edge meets
        // the top of the visible area.
        Handler().post { scrollView.scrollTo(0, view.bottom) }
    }

    protected fun hide() {
        // Changes the soft input mode of the whole activity window, not only this fragment.
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    private fun releaseBitMap(bitmap: Bitmap?) {
        if (bitmap != null) {
            // Once recycled, the bitmap can no longer be drawn.
            bitmap.recycle()
        }
    }

    fun releaseMemory() {
        // Requests finalization and then garbage collection twice; the runtime may treat these
        // only as hints.
        System.runFinalization()
        Runtime.getRuntime().gc()
        System.gc()
    }

    protected fun enterAnimation() {
        activity!!.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
    }

    protected fun overridePendingTransitionUp() {
        activity!!.overridePendingTransition(R.anim.slide_in_up, R.anim.out)
    }

    protected fun exitAnimationAct() {
        activity!!.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit)
    }

    protected fun enterAnimationAct() {
        // Uses the same two animations as exitAnimationAct with their roles swapped.
        activity!!.overridePendingTransition(R.anim.zoom_exit, R.anim.zoom_enter)
    }
}
