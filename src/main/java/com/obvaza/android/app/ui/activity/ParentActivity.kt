/*
 * Serves as an open base activity that screens extend for shared behaviour. On create it logs an
 * analytics event named after the concrete subclass. On each resume it registers itself as the
 * app's current activity and, when online and logged in, starts the XMPP service. Empty open hooks
 * let subclasses receive chat events and organise their setup, while helpers handle the keyboard,
 * drawers, window modes, transitions, toasts and upload notifications. The toast helpers share the
 * `toast`, `popupWindow` and `handler` fields, so each new message replaces the one before it.
 */
package com.obvaza.android.app.ui.activity

import android.app.Activity
import android.app.PendingIntent
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.iid.FirebaseInstanceId
import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.model.MessageBean
import com.obvaza.android.app.newdesign.ui.activity.NewHomeActivity
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.PortalApp
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.database.DatabaseHelper
import com.obvaza.android.app.utils.image.ImageUtil
import com.obvaza.android.app.utils.network.NetworkUtil

import java.io.IOException

import net.gotev.uploadservice.data.UploadNotificationAction
import net.gotev.uploadservice.data.UploadNotificationConfig
import net.gotev.uploadservice.data.UploadNotificationStatusConfig
import net.gotev.uploadservice.extensions.getCancelUploadIntent

@Suppress("DEPRECATION", "UNUSED_PARAMETER")
open class ParentActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Holds the latest toast from showCustomToast or showPermission so the next call to either can
     * cancel it first; stays null until the first such call.
     */
    private var toast: Toast? = null
    /**
     * Popup built by the callback variant of showCustomToast; kept so a repeat call, a tap or the
     * 3000 ms timer can dismiss it.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * Handler carrying the popup's delayed dismissal. Its callbacks are cleared before each new
     * popup, because the runnable reads `popupWindow` when it runs and an old timer would
     * otherwise dismiss the newer popup early.
     */
    private var handler: Handler? = null

    override fun onResume() {
        super.onResume()
        // Set on every resume, not on create, so the shared reference follows whichever screen
        // most recently returned to the foreground.
        PortalApp.instance.currentActivity = this
        // Both checks must pass: without network or with the "isUserLogin" preference false,
        // nothing starts; the service gets the application-level context rather than this
        // activity.
        if (NetworkUtil.isNetworkAvailable(this)) {
            if (PreferenceManager.getBooleanPreference(this, "isUserLogin")) {
                AppUtils.startXMPPService(PortalApp.context)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The shared analytics instance is assigned before inAppMessaging runs, because that
        // method logs through AppUtils.mFirebaseAnalytics.
        AppUtils.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        inAppMessaging()
    }

    protected fun inAppMessaging() {
        val bundle = Bundle()
        // The parameter and the event name are both the runtime class name, so each subclass logs
        // under its own name, not under ParentActivity.
        bundle.putString("Screen Name", javaClass.simpleName)
        AppUtils.mFirebaseAnalytics.logEvent(javaClass.simpleName, bundle)
    }



    /**
     * Empty hooks for subclass setup and UI steps; nothing in this class calls them, so a subclass
     * that overrides one must also invoke it itself.
     */
    open fun updateUserStatus(status: String, xmppUserName: String) {}
    open fun hideActionBar() {}
    open fun forcehideKeyBoard() {}
    open fun initUIView() {}
    open fun initObject() {}
    open fun initLocalView() {}
    open fun callAPI() {}
    open fun setAdapter() {}
    open fun setUIData() {}
    open fun registerForClickEvent() {}

    /**
     * Chat event callbacks with empty default bodies; a screen that does not override one ignores
     * that event.
     */
    open fun onMessageDelivered(
        stanzaId: String,
        toUserJID: String,
        fromUserJID: String
    ) {

    }


    open fun onMessageReceived(messageBean: MessageBean, isGroup: Boolean) {

    }

    open fun onMessageStatusChange(messageBean: MessageBean, isGroup: Boolean) {

    }

    open fun onBlockByReceiverUpdate(toUserId: Int, isBlockedByReceiver: Boolean) {

    }

    open fun onDeleteRefresh(listStanzaIds: List<String>, fromUserId: String) {

    }

    protected fun setWallpaperScreen(imageView: ImageView) {
        val wallpaperManager = WallpaperManager.getInstance(this)
        // Shows the current system wallpaper drawable in the given view.
        imageView.setImageDrawable(wallpaperManager.drawable)
    }


    override fun onClick(view: View) {
        // Base click handling only passes the view to AppUtils.preventTwoClick; an override that
        // skips super loses that step.
        AppUtils.preventTwoClick(view)
    }


    open fun setBlurBackground(imageView: ImageView) {
        // Builds a bitmap from the blackTransparent colour, runs it through ImageUtil.fastBlur
        // with arguments 1f and 1, then sets the result and calls invalidate to force a redraw.
        val bitmap =
            ImageUtil.getBitmap(
                this,
                resources.getColor(R.color.blackTransparent)
            )
        val blurredBitmap = ImageUtil.fastBlur(
            bitmap,
            1f, 1
        )
        imageView.setImageBitmap(blurredBitmap)
        imageView.invalidate()
    }


    fun showToast(message: String) {
        // This toast is not stored in the `toast` field, so the custom toast helpers cannot cancel
        // it.
        Toast.makeText(this@ParentActivity, message, Toast.LENGTH_LONG).show()
    }


    open fun createDatabase() {

        // Records a start marker through ErrorHandler before the database work, tagged with the
        // concrete class name.
        ErrorHandler.errorLog(
            this,
            "createDatabase()",
            javaClass.simpleName,
            "createDatabase_method_start"
        )

        try {
            // The `!!` throws NullPointerException if getInstance returns null, and only
            // IOException is caught, so any other exception reaches the caller.
            DatabaseHelper.getInstance(this)!!.createDataBase()
        } catch (ioe: IOException) {
            // A failed database creation is ignored
        }

    }

    fun openDrawer(drawerLayout: DrawerLayout, view: View) {
        // The keyboard is hidden first so it does not stay over the opened drawer.
        hideSoftKeyBoard(this)
        drawerLayout.openDrawer(view)
    }

    fun closeDrawer(drawerLayout: DrawerLayout, view: View) {
        // The isDrawerOpen check makes the call do nothing when the drawer is already closed.
        if (drawerLayout.isDrawerOpen(view))
            drawerLayout.closeDrawer(view)
    }


    open fun fullScreen() {

        // requestWindowFeature must run before any content is added to the window, so subclasses
        // need to call fullScreen before setContentView or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )


    }


    open fun hideSoftKeyBoard(editText: EditText, context: Context) {

        // Hides the keyboard using the given field's window token; flag 0 sets no extra conditions
        // on hiding.
        val mInputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        mInputManager.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    open fun hideSoftKeyBoard(context: Context) {
        // Uses the currently focused view's token; when nothing has focus the method does nothing.
        val view = this.currentFocus
        if (view != null) {
            val imm =
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }


    open fun closeApplication() {
        // Below Lollipop, finishAffinity finishes this task's activities; from Lollipop on,
        // finishAndRemoveTask also removes the task from recents.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            finishAffinity()
        } else {
            finishAndRemoveTask()
        }
    }


    open fun getGCMToken(context: Activity) {

        // Fetches the token asynchronously. Because the listener is bound to the given activity,
        // it is removed when that activity stops, and the "fcmToken" preference is written only on
        // success.
        val firebaseInstanceId = FirebaseInstanceId.getInstance()
        firebaseInstanceId.getInstanceId().addOnSuccessListener(
            context
        ) { instanceIdResult ->
            val mToken = instanceIdResult.token
            PreferenceManager.setStringPreference(
                context,
                "fcmToken", mToken
            )
            Logger.i("GCM TOKEN", mToken)
        }
    }


    open fun exitAnimation() {
        // Replaces the pending transition with the platform fade-in and fade-out animations.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)

    }


    open fun bringApplicationToForGround(context: Context) {
        val intent = Intent(this, NewHomeActivity::class.java)
        // REORDER_TO_FRONT moves an existing NewHomeActivity instance to the top of the stack
        // instead of creating a second one; if none exists, a new one starts.
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        startActivity(intent)
        exitAnimationAct()
    }

    open fun overridePendingTransitionEnter() {
        // The enter pair slides in from the right; the exit pair below reverses the direction.
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)

    }

    open fun overridePendingTransitionExit() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)

    }


    open fun scrollTo(scrollView: ScrollView, view: View) {
        // Posting defers the scroll until queued layout has run, so view.bottom reflects the
        // laid-out position; the scroll view is moved so that y position reaches its top edge.
        val handler = Handler()
        handler.post {
            scrollView.scrollTo(0, view.bottom)
        }
    }


    fun hide() {
        // SOFT_INPUT_STATE_ALWAYS_HIDDEN hides the keyboard whenever this window gains focus, not
        // only once.
        this.window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        )
    }


    /**
     * Release Bitmap Memory.
     */
    open fun releaseBitMap(bitmap: Bitmap) {
        // After recycle the bitmap must not be drawn or read again, so any view still showing it
        // has to drop it first.
        bitmap.recycle()
    }


    /**
     * Clear RAM.
     */
    open fun releaseMemory() {
        // Runs pending finalizers and then requests garbage collection twice; these are requests
        // that the runtime may act on later or not at all.
        System.runFinalization()
        Runtime.getRuntime().gc()
        System.gc()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    open fun exitAnimationAct() {

        // Enter and exit below use the same zoom pair with the two resources swapped.
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit)

    }

    open fun enterAnimationAct() {

        overridePendingTransition(R.anim.zoom_exit, R.anim.zoom_enter)

    }

    open fun overridePendingTransitionDown() {

        // Exit moves downward; the up variant below uses slide_in_up and slide_out_up.
        overridePendingTransition(R.anim.out, R.anim.slide_down)

    }

    open fun overridePendingTransitionUp() {

        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)

    }

    open fun showSnackbar(message: String) {

        // android.R.id.content is the root of the activity's content; a short toast is the
        // fallback when it cannot be found.
        val view = findViewById<View>(android.R.id.content)
        if (view != null) {
            val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT)
            snackbar.show()
        } else {
            Toast.makeText(this@ParentActivity, message, Toast.LENGTH_SHORT).show()
        }
    }

    fun showCustomToast(context: Activity, message: String, emojiname: String): View {
        val inflater = context.layoutInflater
        // With a null root, inflate returns the custom_toast layout itself; if custom_toast_layout
        // exists in this activity, the layout is attached to it and that root is returned instead.
        val layout = inflater.inflate(
            R.layout.custom_toast,
            findViewById<ViewGroup>(R.id.custom_toast_layout)
        )
        val txtMessage = layout.findViewById<TextView>(R.id.txtMessage)
        val emojiIcon = layout.findViewById<ImageView>(R.id.emojiIcon)
        // The name is compared case-insensitively against localised string resources in order, and
        // the first match picks the drawable. For example, text equal to R.string.emoji_sad in any
        // letter case gives R.drawable.emoji_sad. An unmatched name gives resId 0, which leaves
        // the visible icon without an image.
        if (AppUtils.isStrNotNull(emojiname)) {
            txtMessage.visibility=View.VISIBLE
            emojiIcon.visibility=View.VISIBLE
            val resId = if (emojiname.equals(getString(R.string.emoji_like),ignoreCase = true))
                 R.drawable.emoji_like
            else if(emojiname.equals(getString(R.string.emoji_love),ignoreCase = true))
                 R.drawable.emoji_love
            else if(emojiname.equals(getString(R.string.emoji_care),ignoreCase = true))
                 R.drawable.emoji_care
            else if(emojiname.equals(getString(R.string.emoji_haha),ignoreCase = true))
                 R.drawable.emoji_haha
            else if(emojiname.equals(getString(R.string.emoji_surprise),ignoreCase = true) )
                 R.drawable.emoji_surprise
            else if(emojiname.equals(getString(R.string.emoji_sad),ignoreCase = true))
                 R.drawable.emoji_sad
            else if(emojiname.equals(getString(R.string.emoji_anger),ignoreCase = true))
                 R.drawable.emoji_anger
            else
                0
            txtMessage.text = message
            emojiIcon.setImageResource(resId)
        }else
        {
            // When AppUtils.isStrNotNull rejects the name, the icon is GONE so the message
            // occupies the row alone.
            txtMessage.visibility=View.VISIBLE
            emojiIcon.visibility=View.GONE
            txtMessage.text = message
        }

        // The previous toast is cancelled so only the latest message is on screen.
        if (toast != null) {
            toast!!.cancel()
        }
        toast = Toast(context)
        // Pinned to the top of the screen with a 100 pixel vertical offset.
        toast!!.setGravity(Gravity.TOP, 0, 100)
        toast!!.duration = Toast.LENGTH_LONG
        toast!!.view = layout
        toast!!.show()
        // The listener only logs the message; the layout is returned so callers can attach their
        // own behaviour.
        layout.setOnClickListener {
            Logger.d(
                "showCustomToast",
                "setOnClickListener :: $message"
            )
        }
        return layout

    }





    /**
     * Follows the same toast flow as showCustomToast without emoji handling; it never changes the
     * visibility of txtMessage or emojiIcon, so both appear as the layout declares. It shares the
     * `toast` field, so each variant replaces the other's toast.
     */
    fun showPermission(context: Activity, message: String): View {
        val inflater = context.layoutInflater
        val layout = inflater.inflate(
            R.layout.custom_toast,
            findViewById<ViewGroup>(R.id.custom_toast_layout)
        )
        val txtMessage = layout.findViewById<TextView>(R.id.txtMessage)
        txtMessage.text = message
        if (toast != null) {
            toast!!.cancel()
        }
        toast = Toast(context)
        toast!!.setGravity(Gravity.TOP, 0, 100)
        toast!!.duration = Toast.LENGTH_LONG
        toast!!.view = layout
        toast!!.show()
        layout.setOnClickListener {
            Logger.d(
                "showCustomToast",
                "setOnClickListener :: $message"
            )
        }
        return layout

    }

    /**
     * Receives a tap on the popup built by the callback variant of showCustomToast.
     */
    interface CustomToastCallback {
        fun onClick()
    }
    fun showCustomToast(
        activity: Activity,
        message: String,
        customToastCallback: CustomToastCallback
    ) {
        // Uses a PopupWindow rather than a Toast so the message can react to taps; it inflates
        // through the given activity rather than this one.
        val inflater = activity.layoutInflater
        val layout = inflater.inflate(
            R.layout.custom_toast,
            activity.findViewById<ViewGroup>(R.id.custom_toast_layout)
        )
        val txtMessage = layout.findViewById<TextView>(R.id.txtMessage)
        txtMessage.text = message
        // Any earlier popup is dismissed before the field is replaced.
        if (popupWindow != null) {
            popupWindow!!.dismiss()
        }
        // The last argument makes the popup focusable, so it takes input focus while open.
        popupWindow = PopupWindow(
            layout,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        // setWindowLayoutType exists only from Android M, so the TYPE_TOAST window type is applied
        // just on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            popupWindow!!.windowLayoutType = WindowManager.LayoutParams.TYPE_TOAST
        }
        layout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The popup is dismissed before the callback runs, so the callback sees it already
                // closed.
                popupWindow!!.dismiss()
                customToastCallback.onClick()
            }
        })
        // Any pending dismiss from an earlier popup is cancelled before a new timer is posted.
        if (handler != null) {
            handler!!.removeCallbacksAndMessages(null)
        }
        handler = Handler()
        handler!!.postDelayed(object : Runnable {
            override fun run() {
                popupWindow!!.dismiss()
            }
        }, 3000)
    }


    /**
     * Hide SystemUI from FullScreen
     * Or Hide StatusBar and NavigationBar Icons
     */
    open fun hideSystemUI() {
        // Enables regular immersive mode.
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE)
    }


    /**
     * FOR SHOW SYSTEMUI
     * Show StatusBar and NavigationBar Icons.
     */
    open fun showSystemUI() {
        // Keeps the layout flags but drops the hide flags, so the bars reappear while content
        // stays laid out behind them at the same size as in hideSystemUI.
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    }


    /**
     * Show Notification for Video Uploading With Cancel Button
     */
    open fun getNotificationConfig(
        uploadId: String,
        title: Int,
        categoryId: String,
        seasonId: String,
        seasonName: String,
        categoryName: String,
        categoryMode: String,
        mode: String,
        videoUploadCount: Int
    ): UploadNotificationConfig {
        // A count of -1 selects the season list as the tap target and attaches the cancel action
        // to the in-progress status; any other count targets the season video list. Both branches
        // store count minus one under "EpisodeUploadCount", so 3 stores 2 and -1 stores -2.
        return if (videoUploadCount == -1) {
            val intent = Intent(this, SeasonListActivity::class.java)
            intent.putExtra("categoryId", categoryId)
            intent.putExtra("sessionType", categoryMode)
            intent.putExtra("categoryName", categoryName)
            intent.putExtra(Constant.FROMVIEW, "ChannelHome")
            // This branch also opens SeasonListActivity as soon as the config is built, besides
            // using the same intent for the notification tap.
            startActivity(intent)
            // Every builder here uses request code 1 with FLAG_UPDATE_CURRENT, so a later
            // PendingIntent for the same activity class replaces the extras of an earlier one,
            // including those in notifications already shown.
            val clickIntent: PendingIntent = PendingIntent.getActivity(
                this,
                1,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            // Passed as null for the bitmap argument of every status below.
            val clearBitmap = null
            val actions = ArrayList<UploadNotificationAction>(1)
            PreferenceManager.setIntPreference(
                this,
                "EpisodeUploadCount", videoUploadCount - 1
            )
            // Only the in-progress status gets the cancel action; success, error and cancelled
            // statuses receive empty lists.
            actions.add(
                UploadNotificationAction(
                    R.drawable.ic_cancelled, this.getString(R.string.cancel_upload),
                    this.getCancelUploadIntent(uploadId)
                )
            )
            // The four statuses follow the order in-progress, success, error and cancelled, each
            // with its own text, icon and colour.
            UploadNotificationConfig(
                PortalApp.CHANNEL,
                true,
                UploadNotificationStatusConfig(
                    this.getString(title),
                    this.getString(R.string.uploading),
                    R.drawable.ic_upload, Color.BLUE, clearBitmap, clickIntent, actions, true,
                    false
                ),
                UploadNotificationStatusConfig(
                    this.getString(title),
                    this.getString(R.string.upload_success),
                    R.drawable.ic_upload_success, Color.GREEN, clearBitmap, clickIntent,
                    ArrayList(), true, false
                ),
                UploadNotificationStatusConfig(
                    this.getString(title),
                    this.getString(R.string.upload_error),
                    R.drawable.ic_upload_error, Color.RED, clearBitmap, clickIntent,
                    ArrayList(), true, false
                ),
                UploadNotificationStatusConfig(
                    this.getString(title),
                    this.getString(R.string.upload_cancelled),
                    R.drawable.ic_cancelled, Color.YELLOW, clearBitmap, clickIntent,
                    ArrayList(), true
                )
            )
        } else {
            // The receiving screen reads these exact extra keys; UserId is the stored "userID"
            // integer converted to a string.
            val intent = Intent(this, SeasonVideoListActivity::class.java)
            intent.putExtra("categoryId", categoryId)
            intent.putExtra("seasonId", seasonId)
            intent.putExtra("UserId",
                "" + PreferenceManager.getIntPreference(
                    this,
                    "userID"
                )
            )
            intent.putExtra("seasonName", seasonName)
            intent.putExtra("categoryName", categoryName)
            intent.putExtra("category Mode", categoryMode)
            intent.putExtra("sessionType", mode)
            val clickIntent: PendingIntent = PendingIntent.getActivity(
                this,
                1,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            val clearBitmap = null
            val actions = ArrayList<UploadNotificationAction>(1)
            PreferenceManager.setIntPreference(
                this,
                "EpisodeUploadCount", videoUploadCount - 1
            )

            // Here the cancel action is built inline for the in-progress status, while the other
            // statuses share `actions`, which stays empty.
            UploadNotificationConfig(
                PortalApp.CHANNEL,
                true,
                UploadNotificationStatusConfig(
                    this.getString(title),
                    this.getString(R.string.uploading),
                    R.drawable.ic_upload, Color.BLUE, clearBitmap, clickIntent, arrayListOf(
                        UploadNotificationAction(R.drawable.ic_cancelled, this.getString(R.string.cancel_upload),
                            this.getCancelUploadIntent(uploadId))
                    ), true,
                    false
                ),
                UploadNotificationStatusConfig(
                    this.getString(title),
                    this.getString(R.string.upload_success),
                    R.drawable.ic_upload_success, Color.GREEN, clearBitmap, clickIntent,
                    actions, true, false
                ),
                UploadNotificationStatusConfig(
                    this.getString(title),
                    this.getString(R.string.upload_error),
                    R.drawable.ic_upload_error, Color.RED, clearBitmap, clickIntent,
                    actions, true, false
                ),
                UploadNotificationStatusConfig(
                    this.getString(title),
                    this.getString(R.string.upload_cancelled),
                    R.drawable.ic_cancelled, Color.YELLOW, clearBitmap, clickIntent,
                    actions, true
                )
            )
        }
    }

    /**
     * Show Notification for Season Create With Cancel Button
     */

    protected open fun getSeasonNotificationConfig(
        uploadId: String?,
        title: Int,
        categoryId: String?,
        categoryName: String?,
        categoryMode: String?
    ): UploadNotificationConfig {


        // Builds the same notification as the -1 branch of getNotificationConfig, but with
        // season_success_create as the success text and no "EpisodeUploadCount" write; a null
        // uploadId throws at the `!!` below.
        val intent = Intent(this, SeasonListActivity::class.java)
        intent.putExtra("categoryId", categoryId)
        intent.putExtra("sessionType", categoryMode)
        intent.putExtra("categoryName", categoryName)
        intent.putExtra(Constant.FROMVIEW, "ChannelHome")
        startActivity(intent)
        val clickIntent: PendingIntent = PendingIntent.getActivity(
            this,
            1,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        val clearBitmap = null
        val actions = ArrayList<UploadNotificationAction>(1)
        actions.add(
            UploadNotificationAction(
                R.drawable.ic_cancelled, this.getString(R.string.cancel_upload),
                this.getCancelUploadIntent(uploadId!!)
            )
        )
        return UploadNotificationConfig(
            PortalApp.CHANNEL,
            true,
            UploadNotificationStatusConfig(
                this.getString(title),
                this.getString(R.string.uploading),
                R.drawable.ic_upload, Color.BLUE, clearBitmap, clickIntent, actions, true,
                false
            ),
            UploadNotificationStatusConfig(
                this.getString(title),
                this.getString(R.string.season_success_create),
                R.drawable.ic_upload_success, Color.GREEN, clearBitmap, clickIntent,
                ArrayList(), true, false
            ),
            UploadNotificationStatusConfig(
                this.getString(title),
                this.getString(R.string.upload_error),
                R.drawable.ic_upload_error, Color.RED, clearBitmap, clickIntent,
                ArrayList(), true, false
            ),
            UploadNotificationStatusConfig(
                this.getString(title),
                this.getString(R.string.upload_cancelled),
                R.drawable.ic_cancelled, Color.YELLOW, clearBitmap, clickIntent,
                ArrayList(), true
            )
        )
    }


}
