/*
 * Gathers app-wide helpers in one singleton object: input checks, date formatting and day-based
 * gates kept in PreferenceManager, Glide image loading into views, DownloadManager and
 * external-storage file writing, notifications, call and chat launches, crash-report zipping and
 * upload, and analytics events. Many helpers are stateless and exposed to Java through @JvmStatic,
 * but some share object state. The progress dialog is set by showProgress and closed by
 * hideProgressDialog. downloadPath is written by createZipFile and read by sendRendReportData.
 * forceUpdateChecker and mFirebaseAnalytics are lateinit fields that must be assigned before they
 * are read. The day gates save today as "MM/dd/yyyy" and compare it later through dateComparison,
 * so writer and reader must keep the same key and format.
 */
package com.obvaza.android.app.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.app.DownloadManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.media.ExifInterface
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.MediaStore
import android.provider.Settings
import android.telephony.PhoneNumberUtils
import android.util.Base64
import android.util.Patterns
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider
import androidx.core.widget.NestedScrollView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.facebook.shimmer.ShimmerFrameLayout
import com.github.ybq.android.spinkit.SpinKitView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.obvaza.android.app.R
import com.obvaza.android.app.api.BlockUnblockUserAPI
import com.obvaza.android.app.api.ReportAPI
import com.obvaza.android.app.modal.ChatMemberBean
import com.obvaza.android.app.modal.GroupCallStatusBean
import com.obvaza.android.app.modal.ReportBean
import com.obvaza.android.app.newdesign.ui.ForceUpdateChecker
import com.obvaza.android.app.newdesign.ui.activity.NewChatActivity
import com.obvaza.android.app.newdesign.ui.adapter.NewChatAdapter
import com.obvaza.android.app.ui.PortalApp
import com.obvaza.android.app.ui.activity.ChatActivity
import com.obvaza.android.app.ui.activity.OnGoingCallActivity
import com.obvaza.android.app.utils.database.DatabaseHelper
import com.obvaza.android.app.utils.database.LocalStorageCrashReport
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler
import com.obvaza.android.app.utils.widget.ColorGenerator
import com.obvaza.android.app.utils.widget.TextDrawable
import com.obvaza.android.app.video_call.GroupVideoCallActivity
import com.obvaza.android.app.video_filter.utils.UIUtils
import com.obvaza.android.app.voice_call.GroupAudioCallActivity
import com.obvaza.android.app.voice_call.utils.RxScheduler
import com.obvaza.android.app.xmpp.MyXMPPService
import com.scottyab.aescrypt.AESCrypt

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.io.Serializable
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.security.GeneralSecurityException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import java.util.Objects
import java.util.Random
import java.util.TimeZone
import java.util.regex.Matcher
import java.util.regex.Pattern
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import jp.wasabeef.glide.transformations.BlurTransformation

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject
import org.webrtc.StatsReport

import retrofit2.Call

import rx.functions.Action1

/**
 * Silences the warnings for parameters that several helpers take but never read, such as context
 * in the Glide loaders or placeHolder and errorImage in loadCircleImage.
 */
@Suppress("UNUSED_PARAMETER")
object AppUtils {

    /**
     * Sent as the "action" field by displayAlertForBlockUser through callBlockUnblockUser.
     */
    const val ACTION_UNBLOCK_USER = "unblock"

    val TAG: String = AppUtils::class.java.simpleName

    /**
     * Assigned only in checkFirebaseRemoteServerVersion; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var forceUpdateChecker: ForceUpdateChecker

    @JvmStatic
    fun isStrNotNull(str: String?): Boolean {
        // False for null, for "" and for the text "null" in any letter case, so "NULL" counts as
        // missing. Nothing is trimmed, so a lone space " " still returns true.
        return str != null && !str.isEmpty() && !str.equals("null", ignoreCase = true)
    }


    @JvmStatic
    fun isValidEmail(target: CharSequence): Boolean {
        // The platform email pattern must match the whole sequence, so leading or trailing spaces
        // make the check fail.
        return Patterns.EMAIL_ADDRESS.matcher(target).matches()
    }

    @JvmStatic
    fun isValidPhone(number: String): Boolean {
        // Pattern.matches needs the whole string to match, so the number must be exactly ten
        // digits with a first digit from 2 to 9. "2000000000" passes, while "1000000000" and
        // "+2000000000" fail.
        return Pattern.matches("[2-9][0-9]{9}\$", number)
    }

    @JvmStatic
    fun isValidPIN(pin: String): Boolean {
        var isValid = false
        // Only the length is tested, so four letters such as "12ab" also count as a valid PIN.
        if (pin.length == 4) {
            isValid = true
        }
        return isValid
    }

    /**
     * Shared by showProgress and hideProgressDialog. Each showProgress call replaces the
     * reference, so only the most recently shown dialog can be dismissed through it.
     */
    private lateinit var dialog: Dialog
    @JvmStatic
    fun showProgress(context: Context) {
        dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Not cancelable, so Back and outside taps leave it open; within this object only
        // hideProgressDialog dismisses it.
        dialog.setCancelable(false)
        // Wrap-content keeps the window sized to the progress layout instead of the default dialog
        // width, and the transparent background below removes the dialog frame.
        dialog.window!!.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.setContentView(R.layout.progress_dialog)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.show()
    }

    @JvmStatic
    fun hideProgressDialog() {
        // The catch also covers the case where showProgress never ran: reading the uninitialized
        // lateinit dialog throws, and that exception is logged instead of reaching the caller.
        try {
            if (dialog.isShowing)
                dialog.dismiss()
        } catch (e: Exception) {
            Logger.d(TAG, "" + e.message)
        }
    }

    @JvmStatic
    fun properString(str: String?): String {
        // Returns "" for null, for empty text and for text that is "null" after trimming;
        // otherwise it returns the trimmed text. Example: "  Null " gives "", and "  Ann " gives
        // "Ann".
        var strReturn = ""
        if (str != null) {
            if (str.isNotEmpty()) {
                // Removes every leading and trailing character at or below a space, which covers
                // tabs, newlines and other control characters as well.
                val trimmed = str.trim { it <= ' ' }
                if (!trimmed.equals("null", ignoreCase = true)) {
                    strReturn = trimmed
                }
            }
        }
        return strReturn
    }

    fun zipLengthValidation(zipCode: String): Boolean {
        // Only the length is checked, so "12a45" passes the same way as five digits.
        return zipCode.length == 5 || zipCode.length == 6
    }

    @JvmStatic
    fun deviceHeight(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }

    @JvmStatic
    fun deviceWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    fun alertBox(context: Context, message: String) {
        // Single-button error alert whose callbacks are empty, so OK only closes the dialog; the
        // negative label is passed as an empty string.
        AlertHelper.showAlertDialogOKCancel(context,"Error Alert",message,true,false,"OK","",
            object : AlertHelper.AlertButtonCallBacks() {
                override fun onPositive() {
                }

                override fun onNegative() {
                }
            })
    }

    @JvmStatic
    fun changeDateFormat(currentFormat: String, requiredFormat: String, dateString: String): String {
        var result = ""
        var formatter = SimpleDateFormat(currentFormat, Locale.getDefault())
        // Fallback value: if parsing fails, the current moment is formatted in requiredFormat
        // instead of returning an empty result.
        var date: Date = Date()
        try {
            date = formatter.parse(dateString)
        } catch (e: ParseException) {
            Logger.d(TAG, "" + e.message)
        }

        // Both formatters use the default locale, so month and weekday names in requiredFormat
        // follow the device language.
        formatter = SimpleDateFormat(requiredFormat, Locale.getDefault())
        result = formatter.format(date)

        return result
    }

    @JvmStatic
    fun loadImage(context: Context, imageView: ImageView, url: String, placeHolder: Int, errorImage: Int) {
        Logger.d("ColorCodeData", "$placeHolder")
        // Here placeHolder is a color value wrapped in ColorDrawable, not a drawable resource,
        // while errorImage is a resource id. The request is bound to the application context
        // instead of the passed context, so it is not cancelled with an Activity. thumbnail(0.1f)
        // shows a tenth-size decode of the same image first.
        Glide.with(PortalApp.context)
            .load(url)
            .thumbnail(0.1f)
            .apply(RequestOptions()
                .placeholder(ColorDrawable(placeHolder))
                .error(errorImage)
                .dontAnimate())
            .into(imageView)
    }

    @JvmStatic
    fun loadBlurImage(context: Context, imageView: ImageView, url: String, placeHolder: Int, errorImage: Int) {
        // Decodes at the _50sdp dimension squared before the radius-50 blur, so only a small
        // bitmap is blurred. Here placeHolder is a drawable resource, unlike in loadImage. The
        // second apply merges the blur transform into the options set by the first.
        val size = Math.round(context.resources.getDimension(R.dimen._50sdp))
        Glide.with(PortalApp.context)
            .load(url)
            .thumbnail(0.1f)
            .apply(RequestOptions()
                .placeholder(placeHolder)
                .error(errorImage)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .override(size, size)
            )
            .apply(RequestOptions.bitmapTransform(BlurTransformation(50)))
            .into(imageView)
    }

    @JvmStatic
    fun loadGIFImage(context: Context?, imageView: ImageView?, url: String?, placeHolder: Int?, errorImage: Int) {
        // asGif makes Glide decode the source as an animated GIF. placeHolder is a color here, and
        // a null placeHolder or imageView throws at the !! before any request is made.
        Glide.with(PortalApp.context)
            .asGif()
            .load(url)
            .apply(RequestOptions()
                .placeholder(ColorDrawable(placeHolder!!))
                .error(errorImage))
            .into(imageView!!)
    }

    @JvmStatic
    fun loadUserImageCircleWithName(context: Context, imageView: ImageView, url: String?, userName: String?, position: Int?,
                                    placeHolder: Int, errorImage: Int) {

        // Chooses from three sources in order. A usable URL is circle-cropped, and the fixed round
        // placeholder serves for both loading and error, so the placeHolder and errorImage
        // arguments are not used. Without a URL, the initials of the name are drawn on a round
        // background whose color ColorGenerator.MATERIAL picks from position. With neither, the
        // fixed placeholder is set.
        if (isStrNotNull(url)) {
            val size = Math.round(context.resources.getDimension(R.dimen._50sdp))
            Glide.with(PortalApp.context)
                .load(url)
                .circleCrop()
                .apply(RequestOptions()
                    .placeholder(R.drawable.nw_ic_round_placeholder)
                    .error(R.drawable.nw_ic_round_placeholder)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .override(size, size))
                .into(imageView)

        } else if (isStrNotNull(userName)) {
            val name = getInitials(userName!!)
            val generator = ColorGenerator.MATERIAL!!
            // position!! throws only when this initials branch runs with a null position; the URL
            // and fallback branches never read it.
            val color = generator.getColor(position!!)
            imageView.setImageDrawable(TextDrawable.builder().buildRound(name, color))
        } else {
            imageView.setImageResource(R.drawable.nw_ic_round_placeholder)
        }
    }

    //Same as loadUserImageCircleWithName, without circle crop and with square initials.
    fun loadUserImageRectWithName(context: Context, imageView: ImageView, url: String?, userName: String?,
                                     position: Int?, placeHolder: Int, errorImage: Int) {
        if (isStrNotNull(url)) {
            val size = Math.round(context.resources.getDimension(R.dimen._50sdp))
            Glide.with(PortalApp.context)
                .load(url)
                .apply(RequestOptions()
                    .placeholder(R.drawable.nw_ic_round_placeholder)
                    .error(R.drawable.nw_ic_round_placeholder)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .override(size, size))
                .into(imageView)

        } else if (isStrNotNull(userName)) {
            val name = getInitials(userName!!)
            val generator = ColorGenerator.MATERIAL!!
            val color = generator.getColor(position!!)
            imageView.setImageDrawable(TextDrawable.builder().buildRect(name, color))
        } else {
            imageView.setImageResource(R.drawable.nw_ic_round_placeholder)
        }
    }


    @JvmStatic
    fun loadChatImage50sdp(context: Context, imageView: ImageView, url: String?, placeHolder: Int, errorImage: Int) {
        // Sizes the request to the _50sdp dimension in pixels on both sides, so the decoded bitmap
        // stays small whatever the source size.
        val size = Math.round(context.resources.getDimension(R.dimen._50sdp))
        Glide.with(PortalApp.context)
            .load(url)
            .apply(RequestOptions()
                .placeholder(placeHolder)
                .error(errorImage)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .override(size, size))
            .into(imageView)
    }


    @JvmStatic
    fun loadChatImage(context: Context, imageView: ImageView, url: String?, placeHolder: Int, errorImage: Int) {

        // Decodes at the _140sdp square with HIGH priority, so this request is queued ahead of
        // normal-priority Glide loads; placeHolder is a color here.
        val size = Math.round(context.resources.getDimension(R.dimen._140sdp))

        Glide.with(PortalApp.context)
            .load(url)
            .thumbnail(0.1f)
            .apply(RequestOptions()
                .placeholder(ColorDrawable(placeHolder))
                .error(errorImage)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .priority(Priority.HIGH)
                .override(size, size))
            .into(imageView)
    }

    // get hash key of the app signature

    @JvmStatic
    @SuppressLint("PackageManagerGetSignatures")
    fun getHashKey(context: Context): String {
        // Digests each signature of the package with SHA and keeps the Base64 of the last one;
        // Base64.DEFAULT ends the text with a newline. Returns "" when the package or the
        // algorithm lookup fails, because both catches are empty.
        var key = ""
        try {
            val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
            for (signature in info.signatures) {
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                key = Base64.encodeToString(md.digest(), Base64.DEFAULT)
                Logger.d(TAG, "hashKey :: $key")
            }
        } catch (e: PackageManager.NameNotFoundException) {
        } catch (e: NoSuchAlgorithmException) {
        }

        return key
    }


    private lateinit var rnd: Random
    @JvmStatic
    val randomColor: Int
        get() {
            // Builds a new Random on each read and stores it in rnd. Alpha is fixed at 255, and
            // each channel is 0 to 255 because nextInt(256) excludes 256.
            rnd = Random()
            return Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256))
        }


    fun validateInternationalPhoneNumberFormat(phone: String): Boolean {
        // The number needs a "+" or "00" prefix with a country code followed by a space or dash,
        // then an optional area part, then eight digits in pairs or seven digits in a 3-4 split.
        // For example, "+1 2 00 00 00 00" matches through the [17] branch, the single digit 2 and
        // four space-led pairs. find() accepts a match anywhere in the input, so extra text around
        // a valid number does not make it fail.
        val regex: String =
                "((?:\\+|00)[17](?: |\\-)|(?:\\+|00)[1-9]\\d{0,2}(?: |\\-)|(?:\\+|00)1\\-\\d{3}(?: |\\-))(0\\d|\\([0-9]{3}\\)|[1-9]{0,3})" +
                        "(?:((?: |\\-)[0-9]{2}){4}|((?:[0-9]{2}){4})|((?: |\\-)[0-9]{3}(?: |\\-)[0-9]{4})|([0-9]{7}))"
        val pattern = Pattern.compile(regex)
        val matcher = pattern.matcher(phone)
        return matcher.find()
    }


    /**
     * Returns Date.compareTo of today against strDate2 as text: "-1", "0" or "1". It returns ""
     * when strDate2 does not parse. "0" means the stored day is today, and a stored day in the
     * past gives "1". The day gates in this object test only for "0".
     */
    fun dateComparison(strDate2: String): String {
        val dateFormat = SimpleDateFormat("MM/dd/yyyy")
        val calendar = Calendar.getInstance()
        val currentDate = dateFormat.format(calendar.time)
        var date1 = Date()
        var date2 = Date()
        try {
            // Formatting today and parsing it back drops the time of day, so both dates sit at
            // midnight and compare by calendar day alone.
            date1 = dateFormat.parse(currentDate)
            date2 = dateFormat.parse(strDate2)
        } catch (e: ParseException) {
            Logger.d(TAG, "" + e.message)
            return ""
        }

        return date1.compareTo(date2).toString()
    }

    @Throws(IOException::class)
    fun generateNoteOnSD(context: Context, sFileName: String, sBody: String) {
        var writer: FileWriter? = null
        try {
            val root = File(Environment.getExternalStorageDirectory(), "Notes")
            if (!root.exists()) {
                root.mkdirs()
            }
            val sdFile = File(root, sFileName)
            writer = FileWriter(sdFile)
            writer.append(sBody)
            writer.flush()
            Toast.makeText(context, "Saved", Toast.LENGTH_SHORT).show()
            Logger.d(TAG, "save done $root")
        } catch (e: IOException) {
            Logger.d(TAG, "1 " + e.message)
        } finally {
            if (writer != null) {
                writer.close()
            }
        }
    }

    @JvmStatic
    fun updateSyncDate(context: Context) {
        // Stores today as "MM/dd/yyyy" under contactSyncDate; isReadContactOnDayChange reads the
        // same key and format.
        val sdf = SimpleDateFormat("MM/dd/yyyy")
        val cal = Calendar.getInstance()
        val contactSyncDate = sdf.format(cal.time)
        try {
            PreferenceManager.setStringPreference(context, "contactSyncDate", contactSyncDate)
        } catch (e: Exception) {
        }

    }

    fun isReadContactOnDayChange(context: Context): Boolean {
        // Returns true, meaning reload, unless the stored sync day is today. No stored date, an
        // unparsable one and any other day all give true. Example: after syncing earlier today,
        // dateComparison gives "0" and the method returns false.
        var isLoadAllContact = true
        val cashSyncDate = PreferenceManager.getStringPreference(context, "contactSyncDate")
        if (isStrNotNull(cashSyncDate)) {
            val value = dateComparison(cashSyncDate)
            if (isStrNotNull(value) && value.equals("0", ignoreCase = true)) {
                isLoadAllContact = false
            }
        }
        return isLoadAllContact
    }

    fun isCallConfigAPI(context: Context): Boolean {

        // Same day gate as isReadContactOnDayChange, using the configCallDate key that
        // updateConfigAPIDate writes.
        var isCallAPiConfig = true
        val configCallDate = PreferenceManager.getStringPreference(context, "configCallDate")
        if (isStrNotNull(configCallDate)) {
            val value = dateComparison(configCallDate)
            if (isStrNotNull(value) && value.equals("0", ignoreCase = true)) {
                isCallAPiConfig = false
            }
        }
        return isCallAPiConfig

    }


    @JvmStatic
    fun updateConfigAPIDate(context: Context) {
        val sdf = SimpleDateFormat("MM/dd/yyyy")
        val cal = Calendar.getInstance()
        val configDate = sdf.format(cal.time)
        try {
            PreferenceManager.setStringPreference(context, "configCallDate", configDate)
        } catch (e: Exception) {
        }
    }

    @JvmStatic
    fun getUserId(context: Context?): Int = PreferenceManager.getIntPreference(context!!, "userID")

    /** Opens the chat of a one-to-one or group row; ChatActivity tells them apart by contactType. */
    @JvmStatic
    fun openOneToOneGroupActivity(context: Context, bean: ChatMemberBean) {
        // The cast selects the Serializable overload of putExtra; ChatActivity reads the bean back
        // under the chatMemberBean key.
        context.startActivity(Intent(context, ChatActivity::class.java).putExtra("chatMemberBean", bean as Serializable))
    }

    /** Opens the chat of the group whose portal is live. */
    @JvmStatic
    fun goLiveGroupPortalChat(context: Context, groupId: Int) {
        context.startActivity(Intent(context, NewChatActivity::class.java)
            .putExtra(AppConstants.TYPE_CHAT, AppConstants.GROUP).putExtra(AppConstants.Group.GROUP_ID, groupId))
    }

    @JvmStatic
    fun getAccessToken(context: Context): String {
        // Returns "" instead of null or the text "null" when no token is stored or the lookup
        // throws, so callers can put the result straight into request maps.
        var strAccessToken = ""
        try {
            val token = PreferenceManager.getStringPreference(context, "accessToken")
            if (isStrNotNull(token))
                strAccessToken = token
        } catch (e: Exception) {
        }

        return strAccessToken
    }

    fun sessionExpire(context: Context, message: String) {
        // isActive is read before the wipe and written back after it, so it is the only preference
        // that clearAllPreferences does not reset here.
        val isActiveMode = PreferenceManager.getBooleanPreference(context, "isActive")
        PreferenceManager.clearAllPreferences(context)
        PreferenceManager.setBooleanPreference(context, "isActive", isActiveMode)
        AlertHelper.showAlertDialogOKCancel(context,"",message,true,false,"OK","",
            object : AlertHelper.AlertButtonCallBacks() {
                // OK restarts the app's launch intent with CLEAR_TOP and finishes the given
                // context, which must be an Activity or the cast throws. getLaunchIntentForPackage
                // can return null, and i!! then throws.
                override fun onPositive() {
                    val manager = PortalApp.instance.packageManager
                    val i = manager.getLaunchIntentForPackage(context.packageName)
                    i!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    context.startActivity(i)
                    (context as Activity).finish()
                }

                override fun onNegative() {

                }
            })

    }

    fun showDeveloperToast(context: Context, message: String) {
        // Hands the toast to RxScheduler.runOnUi instead of showing it directly from the calling
        // thread.
        RxScheduler.runOnUi(Action1<Any> {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        })
    }

    @JvmStatic
    fun clearNotifications(context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()
    }

    @JvmStatic
    val currentTime: String
        get() {
            val d = Date()
            // 12-hour clock with an AM/PM marker in the US locale, for example "09:05 PM".
            val sdf = SimpleDateFormat("hh:mm a", Locale.US)
            return sdf.format(d)
        }

    @JvmStatic
    fun getCurrentTimeForDate(outputFormat: String): String {
        val d = Date()
        val sdf = SimpleDateFormat(outputFormat, Locale.US)
        return sdf.format(d)
    }

    @JvmStatic
    fun getTimeFormatFromDate(date: Date, outputFormat: String): String {
        val sdf = SimpleDateFormat(outputFormat, Locale.US)
        return sdf.format(date)
    }

    @JvmStatic
    val currentDisplayDate: String
        get() = changeDateFormat("MM/dd/yyyy", "MMMM dd", getCurrentTimeForDate("MM/dd/yyyy"))

    fun showSoftKeyboard(context: Context, view: View) {
        // The keyboard is requested only when the view actually takes focus.
        if (view.requestFocus()) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    @JvmStatic
    fun hideSoftKeyboard(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Works through the view's window token, so any view attached to the window that owns the
        // keyboard can be passed.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    @Throws(ParseException::class)
    fun getHoursFromStringDate(strDate: String): Date {
        // Only "HH:mm" is parsed, so the returned Date falls on the epoch day in the default time
        // zone; malformed text throws ParseException to the caller.
        val format = SimpleDateFormat("HH:mm")
        return format.parse(strDate)
    }

    @Throws(Throwable::class)
    fun retriveVideoFrameFromVideo(videoPath: String): Bitmap {
        var bitmap: Bitmap? = null
        var mediaMetadataRetriever: MediaMetadataRetriever? = null
        try {
            // On API 14 and above the overload with a header map is used, which also accepts a
            // remote URL as the source.
            mediaMetadataRetriever = MediaMetadataRetriever()
            if (Build.VERSION.SDK_INT >= 14)
                mediaMetadataRetriever.setDataSource(videoPath, HashMap<String, String>())
            else
                mediaMetadataRetriever.setDataSource(videoPath)
            // getFrameAtTime takes microseconds, so this asks for the frame nearest 1 µs from the
            // start; OPTION_CLOSEST may return a frame that is not a key frame.
            bitmap = mediaMetadataRetriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST)
        } catch (e: Exception) {
            Logger.d(TAG, "" + e.message)
            // Every failure is rethrown as a Throwable that carries the original message, and the
            // finally block releases the retriever either way. If no frame is returned, bitmap!!
            // throws.
            throw Throwable("Exception in retriveVideoFrameFromVideo(String videoPath)" + e.message)
        } finally {
            mediaMetadataRetriever!!.release()
        }
        return bitmap!!
    }

    @JvmStatic
    fun isAppIsInBackground(context: Context): Boolean {
        // On API 21 and above it scans running processes for one at IMPORTANCE_FOREGROUND whose
        // package list holds this package; a null process list leaves the result true. Older
        // versions check the top activity of the single most recent task instead.
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        var isInBackground = true
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            val runningProcesses = am.runningAppProcesses
            if (runningProcesses != null) {
                for (processInfo in runningProcesses) {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (activeProcess in processInfo.pkgList) {
                            if (activeProcess == context.packageName) {
                                isInBackground = false
                            }
                        }
                    }
                }
            }
        } else {
            val taskInfo = am.getRunningTasks(1)
            val componentInfo = taskInfo[0].topActivity
            if (componentInfo!!.packageName == context.packageName) {
                isInBackground = false
            }
        }
        return isInBackground
    }

    @JvmStatic
    val currentUTCFullDate: String
        get() {
            val formatter = SimpleDateFormat("dd/MM/yy HH:mm:ss")
            return formatter.format(Date())
        }

    // Last path segment of the URL without query and fragment; empty when the URL has no path
    @JvmStatic
    fun getFileNameFromURL(url: String): String {
        try {
            val host = URL(url).host
            if (host.length > 0 && url.endsWith(host)) {
                return ""
            }
        } catch (e: MalformedURLException) {
            return ""
        }

        // Worked example: for a URL whose last segment is clip.mp4 followed by ?x=1#t, the start
        // is one past the last "/" and the end is the "?", so the result is "clip.mp4".
        val startIndex = url.lastIndexOf('/') + 1
        val length = url.length

        // A missing "?" or "#" counts as the string length, so Math.min below picks whichever
        // marker exists, or the end of the string when neither does.
        var lastQMPos = url.lastIndexOf('?')
        if (lastQMPos == -1) {
            lastQMPos = length
        }

        var lastHashPos = url.lastIndexOf('#')
        if (lastHashPos == -1) {
            lastHashPos = length
        }

        val endIndex = Math.min(lastQMPos, lastHashPos)
        return url.substring(startIndex, endIndex)
    }

    @JvmStatic
    fun convertSimpleDateFormatEvent(dateTime: Date, outputDateFormat: String): String {
        val sdf = SimpleDateFormat(outputDateFormat, Locale.getDefault())
        return sdf.format(dateTime)
    }

    @JvmStatic
    @Throws(ParseException::class)
    fun convertDateToTimeZone(inputDate: String, inputDateFormat: String, outputDateFormat: String,
                              inputTimeZone: String, outputTimeZone: String): String {
        // Parses the text as a moment in inputTimeZone and formats that same moment in
        // outputTimeZone; TimeZone.getTimeZone falls back to GMT for an unknown ID. Example:
        // "10:00" read as "UTC" and written for "Asia/Kolkata" gives "15:30".
        val inputSimpleDateFormat = SimpleDateFormat(inputDateFormat, Locale.US)
        inputSimpleDateFormat.timeZone = TimeZone.getTimeZone(inputTimeZone)
        val parsed = inputSimpleDateFormat.parse(inputDate)

        val outputSimpleDateFormat = SimpleDateFormat(outputDateFormat, Locale.US)
        outputSimpleDateFormat.timeZone = TimeZone.getTimeZone(outputTimeZone)
        return outputSimpleDateFormat.format(parsed)
    }

    @JvmStatic
    val deviceInformation: String
        get() {
            // Builds the same keys and version values as getHeaderParams and getAppVersion, so a
            // change to the version fields needs to be made in each of them.
            val jsonObject = JSONObject()
            try {
                jsonObject.put("DeviceType", "Android")
                jsonObject.put("OSVersion", Build.VERSION.SDK_INT)
                jsonObject.put("VersionCode", 1223)
                jsonObject.put("VersionName", "2.0.1223")
                jsonObject.put("BRAND", Build.BRAND)
                jsonObject.put("MODEL", Build.MODEL)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            Logger.e(TAG, "header json object ::: $jsonObject")
            Logger.e(TAG, "header json string ::: $jsonObject")
            return jsonObject.toString()
        }

    fun tackSnapshot(activity: Activity, mPath: String, view: View): Boolean {
        try {
            // The drawing cache is copied with createBitmap before it is disabled, because
            // disabling it can release the cached bitmap. The copy is written as a quality-100
            // JPEG to mPath. Any exception returns false, including the one raised when a view
            // that was never laid out has no cache.
            view.isDrawingCacheEnabled = true
            val bitmap = Bitmap.createBitmap(view.drawingCache)
            view.isDrawingCacheEnabled = false

            val imageFile = File(mPath)
            val outputStream = FileOutputStream(imageFile)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
            outputStream.flush()
            outputStream.close()
            return true
        } catch (e: Exception) {
            Logger.d(TAG, "" + e.message)
            return false
        }
    }

    /**
     * Sequence number prefixed to each makeLog line; it lives only in memory, so it starts again
     * at 0 in a new process.
     */
    var counter = 0

    fun makeLog(TAG: String, message: String) {
        ++counter
        Logger.d("makeLog", message)
        val strMessage = "$counter) $message"
        try {
            // Uses the two-argument generateNoteOnSD, which appends, so API_TIME.txt grows across
            // calls and sessions.
            generateNoteOnSD("API_TIME.txt", "\n$TAG :: $strMessage")
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    @JvmStatic
    fun addPortalLog(portalId: String, jsonLog: String) {
        try {
            // Writes one file per portal id in the Notes folder and appends a new line on every
            // call.
            generateNoteOnSD("Portal_$portalId.txt", jsonLog)
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    @JvmStatic
    fun addAudioCallLog(audioCallId: String, jsonLog: String) {
        try {
            // Same appending log as addPortalLog, with one file per audio call id.
            generateNoteOnSD("AudioCall_$audioCallId.txt", jsonLog)
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * Appending variant: FileWriter is opened with append = true and a newline follows each body.
     * The context overload above overwrites the file and shows a toast instead.
     */
    @Throws(IOException::class)
    fun generateNoteOnSD(sFileName: String, sBody: String) {
        var writer: BufferedWriter? = null
        try {
            val root = File(Environment.getExternalStorageDirectory(), "Notes")
            if (!root.exists()) {
                root.mkdirs()
            }
            val sdFile = File(root, sFileName)
            writer = BufferedWriter(FileWriter(sdFile.absoluteFile, true))
            sBody.let { writer!!.append(it) }
            writer.newLine()

        } catch (e: IOException) {
            Logger.d(TAG, "1 " + e.message)
        } finally {
            if (writer != null) {
                writer.close()
            }
        }
    }

    @JvmStatic
    fun insertPortalDB(context: Context, userId: Int, portalId: String, portalName: String, portalDownloadUrl: String) {
        val contentValues = ContentValues()
        contentValues.put("user_id", userId)
        contentValues.put("portal_id", portalId)
        contentValues.put("portal_name", portalName)
        contentValues.put("portal_live_url", portalDownloadUrl)
        contentValues.put("is_saved", 0)

        Logger.d(TAG, "downloadPortal contentValues :: $contentValues")
        val insertedId = insertDownloaded(contentValues, context)
        Logger.d(TAG, "downloadPortal :: insertedId :: $insertedId")
    }

    private fun insertDownloaded(contentValues: ContentValues, context: Context): Long {
        val db = DatabaseHelper.getInstance(context)
        val sqLiteDatabase = db.writableDatabase
        return sqLiteDatabase.insert("saved_portal", null, contentValues)
    }

    @JvmStatic
    fun downloadPortal(videoUrl: String, portalName: String, isSave: Boolean, context: Context): String {

        // Uses the public Downloads folder by default; with isSave it uses an app-specific
        // external folder named from the app-name and save-folder strings.
        var offLineVideosDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        if (isSave)
            offLineVideosDirectory = File(context.getExternalFilesDir("/" + context.resources.getString(R.string.app_name) + "/" + context.resources.getString(R.string.dirSavePortal)), "")

        if (!offLineVideosDirectory.exists()) {
            Logger.d(TAG, "offline directory  not exist")
            offLineVideosDirectory.mkdirs()
            Logger.d(TAG, "offline directory created :: $offLineVideosDirectory")
        }

        val strPortalName = getFileNameFromURL(videoUrl)
        val offlineVideo = File(offLineVideosDirectory, strPortalName)
        // When a file named after the URL's last segment already exists there, the method returns
        // "" and starts no download. Otherwise it enqueues the download and returns the checked
        // path right away, before any bytes arrive.
        val isFileExist = offlineVideo.exists()

        if (!isFileExist) {
            val strDownloadFor: String = if (isSave) "save" else "download"
            DownloadContent(offLineVideosDirectory, videoUrl, context, strDownloadFor)
        } else
            return ""

        return offlineVideo.toString()
    }


    @JvmStatic
    fun getFileImageDownload(context: Context, filePath: String, isFile: Boolean) {
        // With isFile the images folder is always used. Otherwise the extension picks the folder:
        // .jpg, .png and .jpeg go to images, NewChatAdapter's two voice extensions go to the
        // voice-chat folder, and anything else goes to documents. Without isFile, filePath must
        // contain a dot, because lastIndexOf returns -1 and substring(-1) throws.
        val offLineImageDirectory = if (isFile) {
            val imageDirectory = File(Environment.DIRECTORY_DOWNLOADS,
                "/" + context.resources.getString(R.string.app_name) + "/" +
                        context.getString(R.string.portalImages))
            Logger.d(TAG, "ImageDirectory" + " : :" + imageDirectory)
            imageDirectory
        } else {
            val type = filePath.substring(filePath.lastIndexOf("."))
            val typeDirectory = when {
                type.equals(".jpg", ignoreCase = true)
                        || type.equals(".png", ignoreCase = true)
                        || type.equals(".jpeg", ignoreCase = true)
                -> File(Environment.DIRECTORY_DOWNLOADS,
                    "/" + context.resources.getString(R.string.app_name) + "/" +
                            context.getString(R.string.portalImages))
                type.equals(NewChatAdapter.VOICE_CHAT_FILE_EXT, ignoreCase = true)
                        || type.equals(NewChatAdapter.VOICE_CHAT_FILE_EXT_M4A, ignoreCase = true) ->

                    File(Environment.DIRECTORY_DOWNLOADS,
                        "/" + context.resources.getString(R.string.app_name) + "/" +
                                context.getString(R.string.portalVoiceChat))
                else -> File(Environment.DIRECTORY_DOWNLOADS,
                    "/" + context.resources.getString(R.string.app_name) + "/" +
                            context.getString(R.string.portalDocuments))
            }
            if (!typeDirectory.exists()) {
                typeDirectory.mkdirs()
            }
            typeDirectory
        }

        if (!offLineImageDirectory.exists()) {
            Logger.d(TAG, "offline directory  not exist")
            offLineImageDirectory.mkdirs()
            Logger.d(TAG, "offline directory created :: $offLineImageDirectory")
        }

        DownloadContent(offLineImageDirectory, filePath, context, "download")
    }


    /**
     * Enqueues a DownloadManager request allowed over Wi-Fi or mobile data but not while roaming,
     * titled with the app name and listed in the Downloads UI. Each later setDestination call
     * replaces the one before it. "save" writes under directory in the app's external files area,
     * and any other value writes the trimmed file name into public Downloads.
     */
    private fun DownloadContent(directory: File, strDownloadUrl: String, context: Context, strFor: String) {

        val fileName = getFileNameFromURL(strDownloadUrl)

        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val mUri = Uri.parse(strDownloadUrl)
        val request = DownloadManager.Request(mUri)

        // Set download criteria
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
        request.setAllowedOverRoaming(false)
        request.setTitle(context.resources.getString(R.string.app_name))
        request.setVisibleInDownloadsUi(true)
        request.setDestinationUri(mUri)
        if (strFor.equals("save", ignoreCase = true)) {
            request.setDescription("Saving - $fileName")
            request.setDestinationInExternalFilesDir(context, directory.toString(), fileName.trim { it <= ' ' })
        } else {
            request.setDescription("Downloading - $fileName")
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName.trim { it <= ' ' })
        }
        downloadManager.enqueue(request)
    }

    @JvmStatic
    fun getGCMToken(context: Activity) {
        val instanceId = FirebaseInstanceId.getInstance()
        // The listener is tied to the Activity, so it is removed if the Activity stops before the
        // token arrives; the token is stored under fcmToken.
        instanceId.instanceId.addOnSuccessListener(context) { instanceIdResult ->
            val token = instanceIdResult.token
            PreferenceManager.setStringPreference(context, "fcmToken", token)
            Logger.i("GCM TOKEN", token)
        }
    }

    @JvmStatic
    fun setDynemicServer(serverIP: String) {
        // Empty or "null" values are ignored, so STREAM_HOST keeps its previous value.
        if (AppUtils.isStrNotNull(serverIP))
            ApiClient.STREAM_HOST = serverIP
    }

    @JvmStatic
    fun setStreamServer(streamServer: String, StreamDomain: String) {
        // Joins server and domain with no separator; getRTMPStreamURL then appends a trailing "/".
        ApiClient.RTMP_BASE_URL = streamServer + StreamDomain
    }

    @JvmStatic
    fun getRTMPStreamURL(): String {
        return ApiClient.RTMP_BASE_URL + "/"
    }

    fun onGoingNotification(cxt: Context, messageBody: String): NotificationManager? {

        // REORDER_TO_FRONT brings an existing OnGoingCallActivity forward instead of stacking a
        // new one on top of it.
        val intent = Intent(cxt, OnGoingCallActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        val pendingIntent = PendingIntent.getActivity(cxt, 0, intent, 0)

        // On API 26 and above the low-importance call channel is created before posting; the
        // notification in both branches is ongoing, silent and not auto-cancelled. The method
        // always returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mNotificationManager = cxt.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val notificationChannel = NotificationChannel(
                Constant.NOTIFICATION_CALL_CHANNEL_ID.toString(), "inbox",
                NotificationManager.IMPORTANCE_LOW
            )
            notificationChannel.description = ""
            notificationChannel.enableVibration(true)
            mNotificationManager.createNotificationChannel(notificationChannel)

            val notificationBuilder = NotificationCompat.Builder(cxt, Constant.NOTIFICATION_CALL_CHANNEL_ID.toString())
            notificationBuilder.setContentTitle(cxt.resources.getString(R.string.app_name))
                .setSmallIcon(getNotificationIcon())
                .setContentText(messageBody)
                .setAutoCancel(false)
                .setOngoing(true)
                .setSound(null)
                .setLargeIcon(BitmapFactory.decodeResource(cxt.resources, R.mipmap.ic_launcher))
                .setBadgeIconType(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)


            // ID 121 is the one destroyNotification cancels; posting again with the same ID
            // replaces the earlier text instead of adding a second notification.
            mNotificationManager.notify(121 /* ID of notification */, notificationBuilder.build())

        } else {
            val notificationBuilder = NotificationCompat.Builder(cxt)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(cxt.resources, R.mipmap.ic_launcher))
                .setContentTitle(cxt.resources.getString(R.string.app_name))
                .setContentText(messageBody)
                .setAutoCancel(false)
                .setOngoing(true)
                .setSound(null)
                .setPriority(Notification.PRIORITY_LOW)
                .setContentIntent(pendingIntent)
            val notificationManager = cxt.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(121, notificationBuilder.build())
        }

        return null
    }

    //Remove Notification
    @JvmStatic
    fun destroyNotification(context: Context) {
        try {
            val manager = context.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.cancel(121)
        } catch (e: Exception) {
            Logger.d(TAG, "" + e.message)
        }

    }


    //Remove notification for Android 10
    fun removeNotificationAndroidTen(context: Context) {
        try {
            val manager = context.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Cancels using the channel-ID constant as the notification ID, so it removes only a
            // notification that was posted under that number.
            manager.cancel(Constant.NOTIFICATION_CALL_CHANNEL_ID_ANDROID_TEN)
        } catch (e: Exception) {
            Logger.d(TAG, "" + e.message)
        }

    }

    @JvmStatic
    fun getNotificationIcon(): Int {
        // API 21 and above gets the separate notification drawable; older versions fall back to
        // the launcher icon.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            R.drawable.ic_portal_notification
        } else {
            R.mipmap.ic_launcher
        }
    }


    @JvmStatic
    fun hideShimmer(shimmerFrameLayout: ShimmerFrameLayout) {
        shimmerFrameLayout.stopShimmer()
        shimmerFrameLayout.visibility = View.GONE
    }

    //Image loader for loader
    @JvmStatic
    fun loadImageWithLoader(context: Context, imageView: ImageView, url: String, placeHolder: Int,
                            errorImage: Int, spinKitView: SpinKitView) {
        Glide.with(PortalApp.context)
            .load(url)
            .listener(object : RequestListener<Drawable> {
                // Both callbacks hide the spinner and return false, so Glide still puts the loaded
                // image or errorImage into the view.
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?,
                                          isFirstResource: Boolean): Boolean {
                    spinKitView.visibility = View.GONE
                    return false
                }

                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>,
                                             dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    spinKitView.visibility = View.GONE
                    return false
                }

            })
            .apply(RequestOptions()
                .error(errorImage))
            .into(imageView)
    }

    //Floating button hide and show
    @JvmStatic
    fun floatingButtonHideShow(recyclerView: RecyclerView, rlAdd: FloatingActionButton) {
        // Adds a new listener on each call. Scrolling down (dy > 0) slides the button below its
        // place by its height plus its bottom margin; scrolling up brings it back; dy of 0 leaves
        // it where it is. Example: height 56 px and margin 16 px give translationY 72. The
        // button's layout params must be RelativeLayout.LayoutParams, or the cast throws.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (dy > 0) {
                    val layoutParams = rlAdd.layoutParams as RelativeLayout.LayoutParams
                    val fabBottomMargin = layoutParams.bottomMargin
                    rlAdd.animate().translationY((rlAdd.height + fabBottomMargin).toFloat()).setInterpolator(LinearInterpolator()).start()
                } else if (dy < 0) {
                    rlAdd.animate().translationY(0f).setInterpolator(LinearInterpolator()).start()
                }
            }
        })
    }

    fun getDeviceFingerprint(): String {
        // Uses Build.SERIAL unless it reports UNKNOWN, and then ANDROID_ID, or SERIAL again when
        // ANDROID_ID is null. The MD5 digest goes through getHexString, so one identifier always
        // maps to the same 32-digit dashed string. "" is returned only when MD5 is unavailable.
        val fingerprint = if (Build.SERIAL != Build.UNKNOWN) Build.SERIAL
            else Settings.Secure.getString(PortalApp.context.contentResolver, Settings.Secure.ANDROID_ID) ?: Build.SERIAL

        // Hash the identifier so the ID is alphanumeric.
        var digest: MessageDigest? = null
        try {
            digest = MessageDigest.getInstance("MD5")
            val hash = digest.digest(fingerprint.toByteArray())
            return getHexString(hash)
        } catch (e: NoSuchAlgorithmException) {
            Logger.e("Hash", "Unable to compute a hash. Reason: " + e.message)
        }

        return ""
    }

    /**
     * Returns a hex representation of the given byte array.
     *
     * @param bytes
     * the bytes to convert into a hex string
     * @return a non-null String
     */
    private fun getHexString(bytes: ByteArray?): String {
        // Each byte becomes two uppercase hex digits, high nibble first, with a "-" after every
        // second byte except the last. Example: 0x0A, 0xFF, 0x10 give "0AFF-10". A 16-byte digest
        // gives eight groups of four digits joined by seven dashes. A null array throws at
        // bytes!!.
        val radix = 16
        var hashKey: String? = ""
        for (i in bytes!!.indices) {
            // Masking with 0x0f after the shift removes the sign-extension bits of negative bytes,
            // so 0xFF gives F rather than a negative value.
            hashKey += Character.toUpperCase(Character.forDigit(bytes[i].toInt() shr 4 and 0x0f, radix))
            hashKey += Character.toUpperCase(Character.forDigit(bytes[i].toInt() and 0x0f, radix))
            // dash after every second byte, except after the last one
            if (i + 1 != bytes.size && (i + 1) % 2 == 0)
                hashKey += "-"
        }
        return hashKey!!
    }

    //Encoded message of chat
    @JvmStatic
    fun aesEncryptMessage(message: String): String {
        var strEncryptMessage = ""
        try {
            // On GeneralSecurityException the message is returned as it was, so the result alone
            // does not show whether encryption happened.
            strEncryptMessage = AESCrypt.encrypt("AES_PASSWORD_PLACEHOLDER", message)
        } catch (e: GeneralSecurityException) {
            strEncryptMessage = message
        }

        return strEncryptMessage
    }

    @JvmStatic
    fun aesDecryptMessage(encryptedMsg: String): String {
        var strDecryptMessage = ""
        try {
            // Returns the input unchanged on GeneralSecurityException, and on
            // IllegalArgumentException, which Base64 decoding raises for text that is not valid
            // Base64. Messages that fail to decrypt are therefore shown as they arrived.
            strDecryptMessage = AESCrypt.decrypt("AES_PASSWORD_PLACEHOLDER", encryptedMsg)
        } catch (e: GeneralSecurityException) {
            strDecryptMessage = encryptedMsg
        } catch (e: IllegalArgumentException) {
            strDecryptMessage = encryptedMsg
        }

        return strDecryptMessage
    }

    fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Matches service class names from getRunningServices; on API 26 and above that call
        // reports only this app's own services. checkServiceRunning performs the same check.
        for (runningServiceInfo in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (runningServiceInfo.service.className == serviceClass.name) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun getProfileImageURL(context: Context): String {
        return PreferenceManager.getStringPreference(context, "userProfileImage")
    }

    @JvmStatic
    fun copyToClipboard(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("label", text)
        clipboard.setPrimaryClip(clip)
    }

    fun encodeUrl(url: String): String {
        // Only spaces are replaced with %20, and other characters that need escaping are left as
        // they are. Example: "a b c.jpg" becomes "a%20b%20c.jpg".
        return url.replace(Regex(" "), "%20")
    }

    @JvmStatic
    @Suppress("DEPRECATION")
    fun getDeviceId(context: Context): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    // load image or gif
    @JvmStatic
    fun checkGifImage(context: Context, imageView: ImageView, url: String, placeHolder: Int, errorImage: Int) {
        // Returns without loading for an empty or "null" URL. The text after the last dot picks
        // the loader: ".gif" in any case goes to loadGIFImage and anything else to loadImage, and
        // both treat placeHolder as a color. A URL with no dot makes substring(-1) throw.
        if (url.isEmpty() || url.equals("null", ignoreCase = true))
            return

        val type = url.substring(url.lastIndexOf("."))
        if (type.equals(".gif", ignoreCase = true)) {
            loadGIFImage(context, imageView, url, placeHolder, errorImage)
        } else {
            loadImage(context, imageView, url, placeHolder, errorImage)
        }
    }

    @JvmStatic
    fun loadCircleImage(context: Context, imageView: ImageView, url: String, placeHolder: Int, errorImage: Int) {
        // Unlike the other loaders, this binds the request to the passed context and uses neither
        // placeHolder nor errorImage.
        Glide.with(context)
            .load(url)
            .thumbnail(0.1f)
            .apply(RequestOptions().circleCrop())
            .into(imageView)
    }

    fun createNoMediaFile(storagePath: File) {

        //check if .nomedia file exists or not
        //if not exists then create .nomedia file at directory
        val myNoMediaFile = File(storagePath, ".nomedia")

        // A .nomedia file makes the media scanner skip the folder, so its files stay out of
        // gallery apps. An existing file is left alone, and a failed create is only printed.
        if (!myNoMediaFile.exists()) {
            try {
                myNoMediaFile.createNewFile()
                Logger.d(TAG, "createNoMediaFile :: created :: $myNoMediaFile")
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }


    //create directory and save images in that

    @JvmStatic
    fun createDirectoryAndSaveFile(context: Context, imageToSave: Bitmap): File? {
        var imageFile: File? = null
        try {
            // Written as PNG, which is lossless, so the quality of 100 has no effect. null is
            // returned on any failure, including a folder that cannot be written.
            imageFile = createImageFile(context, ".Gallery")
            val out = FileOutputStream(imageFile)
            imageToSave.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.flush()
            out.close()
        } catch (e: Exception) {
            Logger.d(TAG, "" + e.message)
            return null
        }

        return imageFile
    }


    @Throws(IOException::class)
    fun createImageFile(context: Context, folderName: String): File {
        // Create an image file name
        val storageDir = File(
            Environment.getExternalStorageDirectory(),
            "/" + context.getString(R.string.app_name) + "/" + folderName
        )

        // The folder is created at the root of external storage under the app-name string and
        // folderName; the file itself is not created here.
        if (!storageDir.exists()) {
            storageDir.mkdirs()
        }

        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        // The name is randomColor as an integer plus ".png". Alpha 255 sets the sign bit, so the
        // number is negative: an all-zero color draw would give "-16777216.png".
        val imageFileName = randomColor.toString() + ".png"
        return File(storageDir, imageFileName)
    }

    private fun getReportMap(report: StatsReport): Map<String, String> {
        val reportMap = HashMap<String, String>()
        for (value in report.values) {
            reportMap[value.name] = value.value
        }
        return reportMap
    }


    @JvmStatic
    fun getLatLong(context: Context): String {
        var latitude = "0"
        var longitude = "0"
        try {
            // A "0" default survives only for a value whose lookup threw; if lat succeeds and long
            // throws, the result keeps the real latitude and "0" for longitude.
            latitude = PreferenceManager.getStringPreference(context, "lat")
            longitude = PreferenceManager.getStringPreference(context, "long")
        } catch (e: Exception) {
            Logger.d("getLatLong", "error wile get latLong : " + e.message)
        }

        return "$latitude,$longitude"
    }

    @JvmStatic
    @Throws(IOException::class)
    fun modifyOrientation(bitmap: Bitmap, image_absolute_path: String): Bitmap {
        val ei = ExifInterface(image_absolute_path)
        // Reads the EXIF orientation of the file at the path and returns a rotated or mirrored
        // copy to match. Normal, undefined, transpose and transverse values return the bitmap
        // unchanged, so the caller must pass the bitmap decoded from that same file.
        val orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)

        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> return rotate(bitmap, 90f)

            ExifInterface.ORIENTATION_ROTATE_180 -> return rotate(bitmap, 180f)

            ExifInterface.ORIENTATION_ROTATE_270 -> return rotate(bitmap, 270f)

            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> return flip(bitmap, true, false)

            ExifInterface.ORIENTATION_FLIP_VERTICAL -> return flip(bitmap, false, true)

            else -> return bitmap
        }
    }

    fun rotate(bitmap: Bitmap, degrees: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degrees)
        // createBitmap maps the bounds through the matrix, so 90 and 270 degrees swap width and
        // height, and a 400x300 source becomes 300x400. filter = true smooths the resampling.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    fun flip(bitmap: Bitmap, horizontal: Boolean, vertical: Boolean): Bitmap {
        val matrix = Matrix()
        // A scale of -1 mirrors along that axis; createBitmap moves the mapped bounds back to the
        // origin, so no extra translate is needed.
        matrix.preScale(if (horizontal) -1f else 1f, if (vertical) -1f else 1f)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    @JvmStatic
    fun getRealPathFromURI(context: Context, selectedImageUri: Uri): String? {
        // Asks the resolver for the DATA column, the file path, from the first row. When the query
        // returns no cursor, the Uri's own path is returned instead.
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = context.contentResolver.query(selectedImageUri, proj, null, null, null)

        return if (cursor != null) {
            val column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor.moveToFirst()
            cursor.getString(column_index)
        } else
            selectedImageUri.path
    }

    @JvmStatic
    fun getAudioVideoCallIntent(context: Context, userName: String, icon: String?,
                                userId: Int, isVideoCall: Boolean, from: String) {

        // Starts a one-to-one call through the group call screens: the member list holds only the
        // callee, marked "Calling...", with group id "0" and the sender call type. Video uses
        // GroupVideoCallActivity with the groupVideoCallMember extra. Voice uses
        // GroupAudioCallActivity with group_audio_call_member and the caller's own displayName.
        // The callee's name and icon travel as groupName and groupIcon.
        val listCallingMembers = arrayListOf<GroupCallStatusBean>()
        val item = GroupCallStatusBean()
        item.userID = userId
        item.displayName = userName
        // A null, empty or "null" icon becomes "" on the member, while groupIcon below receives
        // icon as it was given.
        item.userImage = if (isStrNotNull(icon)) icon!! else ""
        item.callStatus = "Calling..."
        listCallingMembers.add(item)

        lateinit var intent: Intent
        if (isVideoCall) {
            intent = Intent(context, GroupVideoCallActivity::class.java)
            intent.putExtra("sPresenterName", "GROUP_VIDEO")
            intent.putExtra("groupVideoCallMember", listCallingMembers as Serializable)
        } else {
            intent = Intent(context, GroupAudioCallActivity::class.java)
            intent.putExtra("sPresenterName", "VOICE")
            intent.putExtra("userName", PreferenceManager.getStringPreference(context, "displayName"))
            intent.putExtra("group_audio_call_member", listCallingMembers as Serializable)
        }
        intent.putExtra("groupName", userName)
        intent.putExtra("groupIcon", icon)
        intent.putExtra("voiceCallType", "voiceCallSender")
        intent.putExtra("groupId", "0")
        intent.putExtra("from", from)
        context.startActivity(intent)

    }


    //firebase crash reporting
    @JvmStatic
    fun firebaseCrashLogs(context: Context) {
        // For a logged-in user, sets the Crashlytics user id and custom keys from preferences;
        // otherwise only the IsUserLogin key is set, to the logged-out text.
        if (PreferenceManager.getBooleanPreference(context, "isUserLogin")) {
            val userId = PreferenceManager.getIntPreference(context, "userID")
            val strEmail = PreferenceManager.getStringPreference(context, "userEmail")
            val strDisplayName = PreferenceManager.getStringPreference(context, "displayName")
            val strLoginType = PreferenceManager.getStringPreference(context, "loginType")

            FirebaseCrashlytics.getInstance().setUserId(userId.toString())
            FirebaseCrashlytics.getInstance().setCustomKey("UserId", userId.toString())
            FirebaseCrashlytics.getInstance().setCustomKey("Email", strEmail)
            FirebaseCrashlytics.getInstance().setCustomKey("DisplayName", strDisplayName)
            FirebaseCrashlytics.getInstance().setCustomKey("LoginType", strLoginType)
            FirebaseCrashlytics.getInstance().setCustomKey("IsUserLogin", "User is logged in")

        } else {
            FirebaseCrashlytics.getInstance().setCustomKey("IsUserLogin", "User is not logged in")
        }
    }

    fun setCrashIdentifier(userId: String, userName: String, email: String){
    }

    //add to db
    fun addReportsToDB(context: Context, failureType: String, failureLog: String, module: String) {
        // requireNonNull throws NullPointerException for a null context passed from Java.
        // sendRendReportData later reads these rows through getReportCrashesItems and calls
        // deleteRecords after a successful upload.
        val userId =  PreferenceManager.getIntPreference(Objects.requireNonNull(context), "userID")
        val reportBean: ReportBean = ReportBean(userId, failureType, failureLog, module)
        LocalStorageCrashReport(context).addReportData(reportBean)
    }

    //get module name from URL
    fun getModuleNameFromURL(url: String): String {
        // The first match wins in the order listed, so a URL that contains both "chat" and "group"
        // gives "CHAT". "portal/" requires the slash, so "portals" alone falls through. A URL that
        // matches nothing gives lowercase "unknown".
        if (url.contains("chat"))
            return "chat".toUpperCase()
        else if (url.contains("portal/"))
            return "portal".toUpperCase()
        else if (url.contains("album"))
            return "album".toUpperCase()
        else if (url.contains("gallery"))
            return "gallery".toUpperCase()
        else if (url.contains("shop"))
            return "shop".toUpperCase()
        else if (url.contains("season"))
            return "season".toUpperCase()
        else if (url.contains("sync"))
            return "sync".toUpperCase()
        else if (url.contains("group"))
            return "group".toUpperCase()
        else if (url.contains("user"))
            return "user".toUpperCase()
        else
            return "unknown"
    }

    // Delete Failure Log File
    private fun deleteFolder() {
        // Removes the Archive folder in the app's data directory, where createLocationFile places
        // logReport.zip.
        val libDirectoryName = "/data/data/" + UIUtils.getPackageName() + "/Archive"
        val storageDir = File(libDirectoryName)
        if (storageDir.exists()) {
            try {
                deleteRecursive(storageDir)
                Logger.d("delete storageDir", " file delete ")
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }

        } else {
            Logger.d("delete storageDir", " file not delete ")
        }
    }

    /**
     * Deletes depth-first, removing children before their directory, because File.delete fails on
     * a folder that is not empty. After the first failed delete, && short-circuits: the remaining
     * children are not visited, and the result is false. A missing path throws
     * FileNotFoundException.
     */
    @Throws(FileNotFoundException::class)
    fun deleteRecursive(path: File): Boolean {
        if (!path.exists()) {
            throw FileNotFoundException(path.absolutePath)
        }

        var ret = true
        if (path.isDirectory) {
            for (child in path.listFiles()) {
                ret = ret && deleteRecursive(child)
            }
        }

        ret = ret && path.delete()

        return ret
    }

    /**
     * Written by createZipFile and read with !! by sendRendReportData; it stays null if
     * createLocationFile has thrown, and the !! read then throws.
     */
    private var downloadPath: File? = null
    @Suppress("DEPRECATION")
    private fun createZipFile() {
        // Zips the PMLog_ErrorHandler folder in the app's data directory into
        // Archive/logReport.zip; the Boolean result of zipFileAtPath is not checked.
        val sourcePath = "/data/data/" + UIUtils.getPackageName() + "/PMLog_ErrorHandler"// It can be the file or folder
        try {
            downloadPath = createLocationFile()
        } catch (ignored: IOException) {
        }

        zipFileAtPath(sourcePath, downloadPath!!.absolutePath) // Creates Zip File from the failure log folder
    }

    //Create Zip File from Failure Log Folder
    private fun zipFileAtPath(sourcePath: String, toLocation: String): Boolean {
        // A folder is handed to zipSubFolder with the length of its parent path, so each entry
        // name starts at the folder's own name. Example: parent "/p" (length 2) and file
        // "/p/logs/a.txt" give the entry "/logs/a.txt". A single file becomes one entry named by
        // its last path component. Any exception returns false.
        val buffer = 2048
        val sourceFile = File(sourcePath)
        try {
            val fos = FileOutputStream(toLocation) //will store the zip on given location
            val zos = ZipOutputStream(BufferedOutputStream(fos))

            if (sourceFile.isDirectory) {
                zipSubFolder(zos, sourceFile, sourceFile.parent.length)
            } else {
                val data = ByteArray(buffer)
                val fi = FileInputStream(sourcePath)
                val origin = BufferedInputStream(fi, buffer)
                val entry = ZipEntry(getLastPathComponent(sourcePath))
                entry.time = sourceFile.lastModified() // to get the last modified date of src file from its properties
                zos.putNextEntry(entry)
                // Copies in 2048-byte chunks until read returns -1 at end of file.
                while (true) {
                    val count = origin.read(data, 0, buffer)
                    if (count == -1) break
                    zos.write(data, 0, count)
                }
            }
            zos.close()

        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

        return true
    }

    //Create Zip File Name
    @Throws(IOException::class)
    private fun createLocationFile(): File {
        // Creates the Archive folder when needed and returns the zip path; FileOutputStream in
        // zipFileAtPath creates the file later and overwrites an earlier zip.
        val libDirectoryName = "/data/data/" + UIUtils.getPackageName() + "/Archive"
        val storageDirIn = File(libDirectoryName)
        if (!storageDirIn.exists())
            storageDirIn.mkdirs()

        return File(storageDirIn, "logReport.zip")
    }

    @Throws(IOException::class)
    private fun zipSubFolder(out: java.util.zip.ZipOutputStream, folder: File, basePathLength: Int) {

        // Recursion passes the same basePathLength, so nested files keep their full path relative
        // to the zipped folder. Empty folders produce no entries.
        val buffer = 2048
        val fileList = folder.listFiles()

        for (file in fileList) {
            if (file.isDirectory) {
                zipSubFolder(out, file, basePathLength)
            } else {
                val data = ByteArray(buffer)
                val unmodifiedFilePath = file.path
                val relativePath = unmodifiedFilePath.substring(basePathLength)
                val fi = FileInputStream(unmodifiedFilePath)
                val origin = BufferedInputStream(fi, buffer)
                val entry = ZipEntry(relativePath)
                entry.time = file.lastModified() // to get the last modified date of src file from its properties
                out.putNextEntry(entry)
                while (true) {
                    val count = origin.read(data, 0, buffer)
                    if (count == -1) break
                    out.write(data, 0, count)
                }
                origin.close()
            }
        }
    }

    //Get Last Path From File
    fun getLastPathComponent(filePath: String): String {
        // Kotlin's split keeps trailing empty parts: "/a/b/c.txt" gives "c.txt", but "/a/b/" gives
        // "". split always returns at least one element, so the empty-array branch is not reached.
        val segments = filePath.split("/".toRegex()).toTypedArray()
        return if (segments.isEmpty()) "" else segments[segments.size - 1]
    }

    fun getAppVersion(): String {
        // Same version code and name as getHeaderParams and deviceInformation, serialized as a
        // JSON string.
        val jsonObject = JSONObject()
        try {
            jsonObject.put("VersionCode", 1223)
            jsonObject.put("VersionName", "2.0.1223")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject.toString()
    }

    @JvmStatic
    fun blockAndUnblockUserUpdate(context: Context, isUserblock: Int, friendUserId: Int) {
        val contentValues = ContentValues()
        contentValues.put("is_block_by_me", isUserblock)
        // friendUserId is an Int, so the where clause built by string formatting contains only
        // digits, for example "friend_user_id = 42".
        val whereClause = "friend_user_id = $friendUserId"
        DatabaseHelper.getInstance(context)!!.updateRow("pm_friend", contentValues, whereClause)
    }

    @JvmStatic
    fun receiverBlockAndUnblockUserUpdate(context: Context, isUserblock: Int, friendUserId: Int) {
        val contentValues = ContentValues()
        // Same row update as blockAndUnblockUserUpdate, but it writes the is_blockedby_receiver
        // column.
        contentValues.put("is_blockedby_receiver", isUserblock)
        val whereClause = "friend_user_id = $friendUserId"
        DatabaseHelper.getInstance(context)!!.updateRow("pm_friend", contentValues, whereClause)
    }

    @JvmStatic
    fun displayAlertForBlockUser(context: Context, message: String, userID: String, userDisplayName: String) {
        // UNBLOCK runs callBlockUnblockUser with ACTION_UNBLOCK_USER; CANCEL does nothing.
        AlertHelper.showAlertDialogOKCancel(context, "Portal", message, true, true, "UNBLOCK", "CANCEL",
            object : AlertHelper.AlertButtonCallBacks() {
                override fun onPositive() {
                    callBlockUnblockUser(context, ACTION_UNBLOCK_USER, userID, userDisplayName)
                }

                override fun onNegative() {
                }
            })
    }

    private fun callBlockUnblockUser(context: Context, action: String, userid: String, displayName: String) {
        val hashMap = LinkedHashMap<String, String>()
        hashMap["AccessToken"] = getAccessToken(context)
        hashMap["action"] = action
        hashMap["blockUserId"] = userid
        // The progress dialog is shown before the request and hidden in onSuccess. A true status
        // clears is_block_by_me to 0 for that friend, so userid must be numeric text, or toInt
        // throws.
        showProgress(context)
        BlockUnblockUserAPI.blockUnBlockUser(context, hashMap, object : StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                hideProgressDialog()
                if (status) {
                    blockAndUnblockUserUpdate(context, 0, userid.toInt())
                }
            }
        })
    }

    //Crash Report for Failure
    @JvmStatic
    fun sendRendReportData(context: Context, type: String, description: String) {

        // Must run first: createZipFile sets downloadPath, which the CrashFile part below reads
        // with !!.
        createZipFile()

        // Each upload sends the stored failure items as JSON text, next to the fixed "other"
        // fields, the token and the user id.
        val reportData = LocalStorageCrashReport.getReportCrashesItems(context)
        Logger.d(TAG, "sendRendReportData : " + reportData.length())
        Logger.d(TAG, "sendRendReportData :: $reportData")

        val partMap = HashMap<String, RequestBody>()
        partMap["AccessToken"] = RequestBody.create("text/plain".toMediaTypeOrNull(), getAccessToken(context))
        partMap["UserId"] = RequestBody.create("text/plain".toMediaTypeOrNull(), "" + PreferenceManager.getIntPreference(context, "userID"))
        partMap["DeviceType"] = RequestBody.create("text/plain".toMediaTypeOrNull(), "Android")
        partMap["Type"] = RequestBody.create("text/plain".toMediaTypeOrNull(), type)
        partMap["Title"] = RequestBody.create("text/plain".toMediaTypeOrNull(), "other")
        partMap["IssueType"] = RequestBody.create("text/plain".toMediaTypeOrNull(), "other")
        partMap["FeatureName"] = RequestBody.create("text/plain".toMediaTypeOrNull(), "other")
        // IsDaily is "true" only when description is "true" in any case; ErrorDescription is added
        // only when description is present and not "null".
        if (description.equals("true", true)) {
            partMap["IsDaily "] = RequestBody.create("text/plain".toMediaTypeOrNull(), "true")
        } else {
            partMap["IsDaily "] = RequestBody.create("text/plain".toMediaTypeOrNull(), "false")
        }
        if (isStrNotNull(description))
            partMap["ErrorDescription"] = RequestBody.create("text/plain".toMediaTypeOrNull(), "" + description)

        partMap["FailureItems"] = RequestBody.create("text/plain".toMediaTypeOrNull(), "" + reportData.toString())

        Logger.d(TAG, "sendRendReportData hashMapHashMap :: $partMap")

        var CrashFile: MultipartBody.Part? = null
        if (isStrNotNull(downloadPath!!.absolutePath)) {
            val file = File(downloadPath!!.absolutePath)
            val crashFileBody = RequestBody.create("image/jpeg".toMediaTypeOrNull(), file)
            CrashFile = MultipartBody.Part.createFormData("CrashFile", file.name, crashFileBody)
        }

        // An empty list is passed for the separate crash-log parts, so only CrashFile carries the
        // archive.
        val crashLogs: List<MultipartBody.Part> = emptyList()

        ReportAPI.reportUserCrashAPI(context, partMap, crashLogs, CrashFile!!, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                Logger.d(TAG, "sendRendReportData :: $fullResponse")
                // Only a true status clears local state: the Archive folder is deleted, the crash
                // sync date is stamped, the stored records are dropped and checkInternet is reset
                // to false. On failure the rows stay and are sent again next time.
                if (status) {
                    deleteFolder()

                    // Update Sync Date
                    LocalStorageCrashReport.updateCrashSyncDate(context)
                    LocalStorageCrashReport.deleteRecords(context)
                    PreferenceManager.setBooleanPreference(context, "checkInternet", false)
                }
            }
        })
    }

    //Updates the last app usage date
    fun updateAppUsageTime(context: Context) {
        // Saves today's "MM/dd/yyyy" under appUsageTime, the key that
        // checkAppUsageTimeMoreThan24Hours reads.
        val sdf = SimpleDateFormat("MM/dd/yyyy")
        val cal = Calendar.getInstance()
        val syncDate = sdf.format(cal.time)
        try {
            PreferenceManager.setStringPreference(context, "appUsageTime", syncDate)
        } catch (e: Exception) {
        }

    }

    //Check application usage time is more than 24 hours
    fun checkAppUsageTimeMoreThan24Hours(context: Context): Boolean {
        // The test is by calendar day through dateComparison: it returns true unless the stored
        // day is today. Example: last use late one evening and a check just after midnight gives
        // true.
        var isMoreThan24Hours = true
        val lastUsageDate = PreferenceManager.getStringPreference(context, "appUsageTime")
        Logger.d("AppUsage", lastUsageDate)
        if (isStrNotNull(lastUsageDate)) {
            val value = dateComparison(lastUsageDate)
            Logger.d("AppUsage", value)
            if (isStrNotNull(value) && value.equals("0", ignoreCase = true)) {
                isMoreThan24Hours = false
            }
        }
        return isMoreThan24Hours
    }

    //start Xmpp Service
    @JvmStatic
    fun startXMPPService(context: Context) {
        // Check Service is Running
        if (!checkServiceRunning(context, MyXMPPService::class.java)) {
            // startService runs only when checkServiceRunning finds no instance. On API 26 and
            // above it can throw IllegalStateException while the app is in the background, and
            // that is only logged.
            try {
                context.startService(Intent(context, MyXMPPService::class.java))
            } catch (e: Exception) {
                Logger.e(TAG,"Can not start service")
            }
        } else {
            if (PortalApp.instance.currentActivity!= null) {
                Logger.d(TAG,"Service is already running - ")
            }
        }
    }

    //Stop Xmpp Service Called if Service is running
    @JvmStatic
    fun stopXMPPService(context: Context) {
        if (checkServiceRunning(context, MyXMPPService::class.java)){
            context.stopService(Intent(context, MyXMPPService::class.java))
        }
    }

    //check service is running for MyXMPPService
    @JvmStatic
    fun checkServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    //Updates the last usage date of the given section
    @JvmStatic
    fun updateAppUsageTime(context: Context, itemCode: Int) {
        val sdf = SimpleDateFormat("MM/dd/yyyy")
        val cal = Calendar.getInstance()
        val syncDate = sdf.format(cal.time)
        Logger.e(TAG,"updated time  robin :: " + syncDate)
        try {
            var strKey:String? = null
            // Codes 1, 2 and 3 map to separate preference keys that
            // checkAppUsageTimeMoreThan48Hours reads; any other code writes nothing.
            if (itemCode == 1)
                strKey = "App usage Live portal"
            else if (itemCode == 2)
                strKey = "App usage shop"
            else if (itemCode == 3)
                strKey = "App usage channel"

            if (strKey != null)
            PreferenceManager.setStringPreference(context, strKey, syncDate)
        } catch (e: Exception) {
        }

    }

    //Check application usage time is more than 48 hours
    @JvmStatic
    fun checkAppUsageTimeMoreThan48Hours(context: Context, itemCode: Int): Boolean {
        // Returns true when no day is stored for the code, and that includes unknown codes, which
        // leave lastUsageDate empty. Otherwise it returns dateComparisonfor48.
        var lastUsageDate = ""
        when {
            itemCode == 1 -> lastUsageDate = PreferenceManager.getStringPreference(context, "App usage Live portal")
            itemCode == 2 -> lastUsageDate = PreferenceManager.getStringPreference(context, "App usage shop")
            itemCode == 3 -> lastUsageDate = PreferenceManager.getStringPreference(context, "App usage channel")
        }
        Logger.d("AppUsage", lastUsageDate)
        if (isStrNotNull(lastUsageDate)) {
            val shouldLoad48Hours = dateComparisonfor48(lastUsageDate)
            Logger.d("AppUsage", shouldLoad48Hours.toString())
            if (shouldLoad48Hours) {
                return true
            } else
                return false
        }
        return true
    }

    private fun dateComparisonfor48(lastUsageDate: String): Boolean {
        val dateFormat = SimpleDateFormat("MM/dd/yyyy")
        val calendar = Calendar.getInstance()
        val currentDate = dateFormat.format(calendar.time)
        var userDateFirst = 0L
        var userDateSecond = 0L

        try {
            userDateFirst = dateFormat.parse(lastUsageDate).time
            userDateSecond = dateFormat.parse(currentDate).time
        } catch (e: ParseException) {
            Logger.d(TAG, "" + e.message)
        }
        // Both values are midnight times from "MM/dd/yyyy", so the hour count is a whole number of
        // days times 24, shifted only by daylight-saving changes. The test is strictly greater
        // than 48: a stored day two days back gives 48 and false, and three days back gives 72 and
        // true.
        var diff = (userDateSecond - userDateFirst) / 1000 / 60

        val hours = diff.toDouble() / 60
        Logger.e(TAG,"hours :: $hours")

        if (hours > 48) {
            return true
        }

        return false
    }

    fun milliseconds(date: String): Long {
        // Returns midnight of a "yyyy-MM-dd" day in the default time zone as epoch milliseconds,
        // or 0 when parsing fails.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        try {
            val mDate = sdf.parse(date)
            val timeInMilliseconds = mDate.time
            println("Date in milli :: $timeInMilliseconds")
            return timeInMilliseconds
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return 0
    }

    @JvmStatic
    fun checkFirebaseRemoteServerVersion(context: ForceUpdateChecker.OnUpdateNeededListener) {
        val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(3600)
            .build()
        // Sets a one-hour minimum fetch interval. setConfigSettingsAsync is not awaited, so
        // check() on the next line can run before the new settings take effect. The resulting
        // checker is kept in forceUpdateChecker.
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings)
        forceUpdateChecker = ForceUpdateChecker.with(context).onUpdateNeeded(context).check()
    }

    //API call for updated time zone in server
    @JvmStatic
    fun updateTimeZone(context: Context, userTimezone: String) {
        val hashMap = LinkedHashMap<String, String>()
        hashMap["AccessToken"] = (getAccessToken(context))
        hashMap["userTz"] = userTimezone
        hashMap["userId"] = "" + (PreferenceManager.getIntPreference(context, "userID"))

        Logger.e("hashtimzezone", "" + hashMap.toString())

        val retrofit = ApiClient.getClient()
        val apiInterface = retrofit!!.create(APIInterface::class.java)
        // Posts the zone with the token and user id. The zone is stored under timeZone only when
        // the server reports success. The error, no-network and slow-network callbacks close any
        // dialog opened with showProgress.
        val call = apiInterface.updateTimezone(hashMap)

        val retrofitHelper = RetrofitHelper(context)
        retrofitHelper.callAPI(call!!,object : RetrofitHelper.StringRequestHandler(){
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                Logger.e("updated timezone", userTimezone+"True")
                if (status) {
                    PreferenceManager.setStringPreference(context, "timeZone", "" + userTimezone)
                }
            }

            override fun onResponseError(message: String) {
                hideProgressDialog()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                hideProgressDialog()
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected){
                    hideProgressDialog()
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                if (!isInternetFast){
                    hideProgressDialog()
                }
            }


        })
    }

    //Firebase Custom log
    @JvmStatic
    fun fabricCustomLog(context: Context, eventName: String, ActionName: String, screenName: String, EventType: String,
                        userId: String, userName: String, message: String, deviceName: String) {

        try {
            val bundle = Bundle()
            bundle.putString("Action",ActionName)
            bundle.putString("ScreenName",screenName)
            bundle.putString("EventType",EventType)
            bundle.putString("UserId",userId)
            bundle.putString("UserName",userName)
            bundle.putString("Message",message)
            bundle.putString("DeviceName",deviceName)

            // Logs a Firebase Analytics event named eventName with each field as a string
            // parameter; any exception is only logged.
            FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle)
        } catch (e: Exception) {
            Logger.d(TAG, "" + e.message)
        }
    }

    //Get Device info
    @JvmStatic
    fun deviceInfo(): String {
        return android.os.Build.BRAND +" , " + android.os.Build.MODEL + " , " + android.os.Build.VERSION.SDK_INT
    }


    //Firebase In App Messaging LOG
    lateinit var mFirebaseAnalytics:FirebaseAnalytics

    /**
     * mFirebaseAnalytics must be assigned before the first call, or reading the lateinit field
     * throws. screenName is used both as the event name and as the "Screen Name" parameter.
     */
    fun inAppMessaging(screenName: String){
        val bundle = Bundle()
        Logger.d("Class name "," Screen name"+screenName)
        bundle.putString("Screen Name", screenName)
        mFirebaseAnalytics.logEvent(screenName, bundle)
    }

    fun isFileExist(context: Context, filePath: String):Boolean {

        // Checks only the file name of filePath inside the hidden .Share folder, so two URLs that
        // end in the same name count as the same file.
        val downloadDirectory = File(android.os.Environment.getExternalStorageDirectory(), "/"+context.resources.getString(R.string.app_name)+"/.Share")
        val fileName = File(filePath).name
        val file = File(downloadDirectory, fileName)

        return file.exists()

    }

    fun getAbsolutePath(context: Context, thumb: String):String{
        val downloadDirectory = File(android.os.Environment.getExternalStorageDirectory(), "/"+context.resources.getString(R.string.app_name)+"/.Share")
        val fileName = File(thumb).name
        val file = File(downloadDirectory, fileName)
        return file.absolutePath
    }

    @JvmStatic
    fun shareAndDownloadMedia(context: Context, thumb: String, message: String) {
        // Shares the cached copy when .Share already holds it. Otherwise it goes through the
        // storage-permission check, which downloads into .Share and shares once the download
        // succeeds.
        if (isFileExist(context,thumb))
            shareMedia(context,message,thumb)
        else
            WriteExternalStoragePermission(context,thumb,message)
    }

    fun shareMedia(context: Context, message: String, thumb: String) {
        // The file must lie under a path declared for the content_provider authority, or
        // getUriForFile throws IllegalArgumentException. FLAG_GRANT_READ_URI_PERMISSION lets the
        // chosen app read the content Uri.
        val uri = FileProvider.getUriForFile(context, context.getString(R.string.content_provider), File(getAbsolutePath(context,thumb)))
        val share = Intent()
        share.action = Intent.ACTION_SEND
        share.putExtra(Intent.EXTRA_TEXT, message)
        share.putExtra(Intent.EXTRA_STREAM, uri)
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        share.type = "*/*"
        context.startActivity(Intent.createChooser(share, null))
    }

    private fun WriteExternalStoragePermission(context: Context, thumb: String, message: String) {
        // Downloads only when the permission is already granted; the previously-denied callback
        // does nothing, so nothing is shared then.
        PermissionHelper.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            object : PermissionHelper.PermissionCallback {
                override fun onPermissionAlreadyGranted() {
                    downloadImageFile(context, thumb, message)
                }

                override fun onPermissionPreviouslyDenied() {

                }
            })
    }

    fun downloadImageFile(context: Context, thumb: String, message: String) {
        val offLineImageDirectory = File(Environment.getExternalStorageDirectory(),
                "/" + context.resources.getString(R.string.app_name) + "/.Share")
        if (!offLineImageDirectory.exists()) {
            offLineImageDirectory.mkdirs()
        }
        val fileName = File(thumb).name
        val offlineImage = File(offLineImageDirectory, fileName)
        // Runs the GET on an AsyncTask worker thread with a 60-second connect timeout and copies
        // the body in 1 KB chunks into the .Share file of the same name. Only HTTP 200 counts as
        // success, and onPostExecute then shares on the main thread. Any other status or an
        // exception returns false, and nothing is shared.
        object : AsyncTask<Void, Void, Boolean>() {
            override fun doInBackground(vararg params: Void?): Boolean {
                try {
                    val connection = URL(thumb).openConnection() as HttpURLConnection
                    connection.requestMethod = "GET"
                    connection.connectTimeout = 60000
                    connection.connect()
                    if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                        val inputStream = connection.inputStream
                        val output = FileOutputStream(offlineImage)
                        val buffer = ByteArray(1024)
                        var size = inputStream.read(buffer)
                        while (size != -1) {
                            output.write(buffer, 0, size)
                            size = inputStream.read(buffer)
                        }
                        output.flush()
                        output.close()
                        inputStream.close()
                        return true
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return false
            }

            override fun onPostExecute(result: Boolean) {
                if (result) {
                    shareMedia(context, message, thumb)
                }
            }
        }.execute()
    }


    @JvmStatic
    fun getColorCodeInt(colorCode: String?): Int {
        // The built-in default is returned when colorCode is missing or when Color.parseColor
        // rejects it with IllegalArgumentException. parseColor accepts "#RRGGBB", "#AARRGGBB" and
        // some color names.
        var color = 0xff494953.toInt()
        try {
            if (AppUtils.isStrNotNull(colorCode))
                color = Color.parseColor(colorCode)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return color
    }


    fun isNodeJSServerAvailable(hostName: String, port: Int): Boolean {
        return true
    }

    fun getDateFrom(time: Long): Date {
        val calendar = Calendar.getInstance()
        // Dividing by 1000 undoes the multiply in getMessageId, so getDateFrom(getMessageId())
        // gives the moment the id was made.
        calendar.timeInMillis = time / 1000
        return calendar.time
    }

    @JvmStatic
    fun loadUserImageWithName(context: Context, imageView: ImageView, url: String, userName: String, position: Int,
                              placeHolder: Int, errorImage: Int) {

        // Follows the same three-way choice as loadUserImageCircleWithName, but center-crops at
        // _150sdp, binds to the passed context, uses placeHolder for both loading and error, and
        // draws square initials.
        if (isStrNotNull(url)) {
            val size = Math.round(context.resources.getDimension(R.dimen._150sdp))
            Glide.with(context)
                .load(url)
                .centerCrop()
                .apply(RequestOptions()
                    .placeholder(placeHolder)
                    .error(placeHolder)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .override(size, size))
                .into(imageView)

        } else if (isStrNotNull(userName)) {
            val name = getInitials(userName)
            val generator = ColorGenerator.MATERIAL!!
            val color = generator.getColor(position)
            imageView.setImageDrawable(TextDrawable.builder().buildRect(name, color))
        } else {
            imageView.setImageResource(R.drawable.nw_ic_round_placeholder)
        }

    }

    @JvmStatic
    fun getInitials(name: String): String {
        // Takes the first character of at most the first two space-separated parts, uppercased. A
        // double space yields an empty part, which adds nothing but still uses one of the two
        // slots: "ann  lee" gives "A", and "ann lee ray" gives "AL". A word spelled "null" in any
        // case is skipped as well.
        var splitStr = name.split(" ".toRegex()).toTypedArray()

        var initials = ""
        if (splitStr.isNotEmpty()) {
            for (i in splitStr.indices) {
                if (i == 2)
                    break
                initials += if (isStrNotNull(splitStr[i].toUpperCase()))
                    splitStr[i].toUpperCase()[0]
                else
                    ""
            }
        }
        return initials
    }

    @JvmStatic
    fun formatNumber(unformattedNumber: String, code: String): String {
        // code is a calling code that may contain spaces, so "9 1" is read as 91, and
        // libphonenumber maps it to a region code; parseInt throws for anything else. When
        // PhoneNumberUtils.formatNumber returns null, "-", "," and "+" are stripped from the raw
        // number instead.
        val regionCode = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(Integer.parseInt(code.replace(" ", "")))
        var formattedNumber: String? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            formattedNumber = PhoneNumberUtils.formatNumber(unformattedNumber, regionCode)
        }
        if (formattedNumber == null) {
            formattedNumber = unformattedNumber.replace(Regex("[-,+]"), "")
        }
        return formattedNumber
    }

    @JvmStatic
    fun animateHeart(view: ImageView) {
        view.visibility = View.VISIBLE
        // Scales up from nothing around the view's center while fading in. The set's duration of
        // 400 ms applies to both children, prepareAnimation adds one reverse repeat to each, and
        // fillAfter keeps the last frame.
        val scaleAnimation = ScaleAnimation(
            0f, 1f,
            0f, 1f,
            Animation.RELATIVE_TO_SELF, .5f,
            Animation.RELATIVE_TO_SELF, .5f)
        prepareAnimation(scaleAnimation)
        val alphaAnimation = AlphaAnimation(0f, 1f)
        prepareAnimation(alphaAnimation)
        val animationSet = AnimationSet(true)
        animationSet.addAnimation(alphaAnimation)
        animationSet.addAnimation(scaleAnimation)
        animationSet.duration = 400
        animationSet.fillAfter = true
        view.startAnimation(animationSet)
    }

    private fun prepareAnimation(animation: Animation): Animation {
        animation.repeatCount = 1
        animation.repeatMode = Animation.REVERSE
        return animation
    }

    @JvmStatic
    fun getMessageId(): Long {
        val epochTime = System.currentTimeMillis()
        // Current epoch milliseconds times 1000, so two calls in the same millisecond return the
        // same id; getDateFrom divides by 1000 to get the time back.
        return epochTime * 1000
    }

    fun getEmojiByUnicode(unicode: Int): String {
        // toChars gives a surrogate pair for code points above 0xFFFF, so 0x1F600 becomes a
        // two-char String; an invalid code point throws IllegalArgumentException.
        return String(Character.toChars(unicode))
    }

    fun getConvertedFormat(serverDate: String,inputDateFormat: String , outputDateFormat: String): String {


        val serverConvertedDateFormat = SimpleDateFormat(inputDateFormat)
        val currentCalendar = Calendar.getInstance()
        val timeZone = currentCalendar.timeZone
        serverConvertedDateFormat.timeZone = TimeZone.getTimeZone(timeZone.displayName)

        val default = TimeZone.getDefault()
        Logger.d("TimeZoneDefault", default.displayName)

        try {
            val serverConvertedDate = serverConvertedDateFormat.parse(serverDate)

            val newServerConvertedDateFormat = SimpleDateFormat(outputDateFormat)
            newServerConvertedDateFormat.timeZone = TimeZone.getDefault()

            // The output is formatted in the device's default time zone; "" is returned when
            // serverDate does not parse.
            return newServerConvertedDateFormat.format(serverConvertedDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return ""
    }


    fun convertStringToDate(date: String, inputDateFormat: String): Date {

        val serverConvertedDateFormat = SimpleDateFormat(inputDateFormat)

        var serverConvertedDate = Date()
        try {
            // On a parse failure the value stays at the current time, so displayTime then counts 0
            // days and shows "Today".
            serverConvertedDate = serverConvertedDateFormat.parse(date)

        } catch (e: ParseException) {
            Logger.d("Exception", e.localizedMessage)
        }

        return serverConvertedDate
    }


    fun getDaysDifferences(convertedDate: Date): Long {

        val currentCalendar = Calendar.getInstance()
        val currenCalDate = currentCalendar.time

        val difference = currenCalDate.time - convertedDate.time

        // Counts whole days elapsed, truncated: 47 hours ago gives 1. A future date less than a
        // day ahead gives 0, and one further ahead gives a negative value.
        return difference / 1000 / 60 / 60 / 24

    }


    fun getDay(dayDifference: Long, returnDate: Date): String {

        Logger.d("Display Time Difference :: $dayDifference ", " server Converted Date :: $returnDate")

        // 0 gives "Today", 1 gives "Yesterday", and any other value gives the US-English weekday
        // name of the date.
        if (dayDifference == 0L) {
            return "Today"
        } else if (dayDifference == 1L) {
            return "Yesterday"
        } else {
            return getDayStringOld(returnDate, Locale.US)
        }
    }

    fun getDayStringOld(date: Date, locale: Locale): String {
        val pattern = "EEEE"
        val simpleDateFormat = SimpleDateFormat(pattern, locale)
        return simpleDateFormat.format(date)
    }

    fun displayTime(serverDate: String,inputDateFormat: String , outputDateFormat: String): String {
        var finalTime = ""
        finalTime = getConvertedFormat(serverDate,inputDateFormat,outputDateFormat)

        val serverConvertedDate = convertStringToDate(serverDate,inputDateFormat)

        val days = getDaysDifferences(serverConvertedDate)

        // Starts from the formatted date and replaces it with Today, Yesterday or a weekday
        // whenever the difference is at most 7. Future dates always qualify, because their
        // difference is 0 or negative. Example: 30 hours ago gives 1 and "Yesterday", while 9 days
        // ago keeps the formatted date.
        if (days <= 7) {
            finalTime = getDay(days, serverConvertedDate)
        }


        return finalTime
    }

    @JvmStatic
    fun callInsertUserLogAPI(context: Context, logType: String, viewName: String, action:String, desc:String, apiDetails:String) {
    }

    @JvmStatic
    fun getAspectHeight(deviceWidth: Int, imageHeight: Float, imageWidth: Float): Int {
        // Keeps the image's aspect ratio at the given width, truncated toward zero. Example: width
        // 1080 and an 800x600 image give 1080*600/800 = 810. An imageWidth of 0 gives Infinity,
        // which toInt turns into Int.MAX_VALUE.
        return ((deviceWidth * imageHeight) / imageWidth).toInt()

    }

    fun getAspectWidth(deviceHeight: Int, imageHeight: Float, imageWidth: Float): Int {
        // Mirror of getAspectHeight for a given height. Example: height 1920 and an 800x600 image
        // give 1920*800/600 = 2560.
        return ((deviceHeight * imageWidth) / imageHeight).toInt()
    }

    @JvmStatic
    fun getSdpString(sdp: String): String {
        return sdp

    }

    @JvmStatic
    fun doVibrate(context: Context) {
        try {
            // Get instance of Vibrator from current Context
            val v = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // A 70 ms one-shot at default amplitude: VibrationEffect on API 26 and above, the
            // plain-duration call below that. A SecurityException from a missing VIBRATE
            // permission is caught and logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.vibrate(VibrationEffect.createOneShot(70, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                //deprecated in API 26
                v.vibrate(70)
            }
        } catch (e: Exception) {
            Logger.d(TAG, "" + e.message)
        }

    }
    @JvmStatic
    fun doLiteVibrate(context: Context) {
        try {
            // Get instance of Vibrator from current Context
            val v = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // Same as doVibrate with a 15 ms pulse.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.vibrate(VibrationEffect.createOneShot(15, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                //deprecated in API 26
                v.vibrate(15)
            }
        } catch (e: Exception) {
            Logger.d(TAG, "" + e.message)
        }

    }


    @JvmStatic
    fun preventTwoClick(view: View) {
        view.isEnabled = false
        // The view is disabled and enabled again 750 ms later through its message queue, so taps
        // in that window do nothing.
        view.postDelayed({ view.isEnabled = true }, 750)
    }


    @JvmStatic
   fun removeSpace(str: String): String {
        // Removes only the space character; tabs and other whitespace stay.
        return str.replace(" ", "")
    }

    @JvmStatic
    fun fileSizeInMb(filePath: String):Long {
        val file = File(filePath)
        // Two integer divisions truncate: 1,992,294 bytes gives 1945 KB and then 1 MB, and
        // anything under 1,048,576 bytes gives 0. A missing file has length 0 and returns 0.
        var fileSizeInMB = file.length()
        // Convert the bytes to Kilobytes (1 KB = 1024 Bytes)
        fileSizeInMB = fileSizeInMB / 1024
        // Convert the KB to MegaBytes (1 MB = 1024 KBytes)
        fileSizeInMB = fileSizeInMB / 1024

        Logger.e(TAG,"File size---"+fileSizeInMB)
        return fileSizeInMB
    }

    fun setDefaultFileSize(context: Context) {
        // Writes the default limits under their preference keys; a later write to the same keys
        // replaces them.
        PreferenceManager.setIntPreference(context, "MaxTextCharacters", 65536)
        PreferenceManager.setIntPreference(context, "MaxChatFileSize", 50)
    }

    @JvmStatic
    fun getNotificationCount(context: Context): Int {
        return PreferenceManager.getIntPreference(context, "notificationCount")
    }

    @JvmStatic
    fun setNotificationCount(context: Context, count: Int) {
        PreferenceManager.setIntPreference(context, "notificationCount", count)
    }

    fun increaseNotificationCounter(context: Context) {
        // Reads the stored count, saves it plus one, then sends a local "updateCounter" broadcast
        // to receivers registered through LocalBroadcastManager.
        val currentValue = getNotificationCount(context)
        setNotificationCount(context, currentValue + 1)

        val intent = Intent("updateCounter")
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }


    // portal chat counter

    @JvmStatic
    fun getChatMsgsCount(context: Context): Int {
        return PreferenceManager.getIntPreference(context, "chatMsgsNum")
    }

    @JvmStatic
    fun setChatMsgsCoun(context: Context, count: Int) {
        PreferenceManager.setIntPreference(context, "chatMsgsNum", count)
    }

    fun increaseChatmsgCounter(context: Context) {
        Logger.e(TAG,"increase method called")
        // Keeps the count under chatMsgsNum; unlike increaseNotificationCounter, it sends no
        // broadcast.
        val currentValue = getChatMsgsCount(context)
        setChatMsgsCoun(context, currentValue + 1)
    }
    // voice chat counter

    fun increaseVoiceMailConter(context: Context) {
        Logger.e(TAG,"increase method called")
        // Keeps the count under voicemail and sends no broadcast.
        val currentValue = getVoiceChatCount(context)
        setVoiceChatCount(context, currentValue + 1)
    }

    fun getVoiceChatCount(context: Context): Int {
        return PreferenceManager.getIntPreference(context, "voicemail")
    }

    fun setVoiceChatCount(context: Context, count: Int) {
        PreferenceManager.setIntPreference(context, "voicemail", count)
    }

    @JvmStatic
    fun setGradient(): GradientDrawable {
        val colors = IntArray(4)
        colors[0] = Color.parseColor("#00000000")
        colors[1] = Color.parseColor("#60000000")
        colors[2] = Color.parseColor("#80000000")
        colors[3] = Color.parseColor("#000000")
        // Top-to-bottom scrim from fully transparent to opaque black, with square corners.
        val gradient = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors)
        gradient.cornerRadius = 0f

        return gradient
    }

    @JvmStatic
    fun setLightGradient(): GradientDrawable {
        val colors = IntArray(4)
        colors[0] = Color.parseColor("#30000000")
        colors[1] = Color.parseColor("#40000000")
        colors[2] = Color.parseColor("#50000000")
        colors[3] = Color.parseColor("#60000000")
        // Lighter scrim whose alpha rises in four steps and never reaches opaque.
        val gradient = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors)
        gradient.cornerRadius = 0f

        return gradient
    }

    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        var result = 0
        // Looks up the framework's status_bar_height dimension by name and returns 0 when no such
        // identifier is found.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = context.resources.getDimensionPixelSize(resourceId)
        }
        return result
    }


    @JvmStatic
    fun getHeaderParams(): LinkedHashMap<String, String> {
        // LinkedHashMap keeps insertion order, so the entries come out in the order written;
        // getRequestBodyHeaderParams builds an identical map.
        val hashMap = LinkedHashMap<String, String>()
        hashMap["DeviceType"] = "Android"
        hashMap["OSVersion"] = (android.os.Build.VERSION.SDK_INT).toString() + ""
        hashMap["VersionCode"] = "1223"
        hashMap["VersionName"] = "2.0.1223"
        hashMap["BRAND"] = Build.BRAND + ""
        hashMap["MODEL"] = Build.MODEL + ""

        Logger.e(TAG, "getHeaderParams :: " + hashMap)

        return hashMap
    }


    fun getRequestBodyHeaderParams(): LinkedHashMap<String, String> {
        val hashMap = LinkedHashMap<String, String>()
        hashMap["DeviceType"] = "Android"
        hashMap["OSVersion"] = (android.os.Build.VERSION.SDK_INT).toString() + ""
        hashMap["VersionCode"] = "1223"
        hashMap["VersionName"] = "2.0.1223"
        hashMap["BRAND"] = Build.BRAND + ""
        hashMap["MODEL"] = Build.MODEL + ""

        Logger.e(TAG, "getHeaderParams :: " + hashMap)

        return hashMap
    }

    //check user own profile or other user profile

    @JvmStatic
    fun isOtherUserProfile(context: Context, userId: String): Boolean {
        var isOtherProfile= true

        val myUserId = PreferenceManager.getIntPreference(context, "userID")
        // Compares the given id as text with the stored userID. "42" against 42 gives false,
        // meaning the user's own profile. " 42" or "042" gives true, because nothing is trimmed or
        // parsed as a number.
        isOtherProfile=!userId.equals(""+myUserId,ignoreCase = true)
        Logger.e(TAG,"isMyProfile ::: $isOtherProfile")
        return isOtherProfile
    }

    @JvmStatic
    fun isValidPassword(password: String): Boolean {

        // The whole string must be 8 to 16 characters with at least one digit, one lowercase
        // letter, one uppercase letter and one symbol from the listed set, and no whitespace.
        // Example: eight characters made of one capital, lowercase letters, one digit and "!"
        // pass; the same text without the capital fails; any 17-character text fails on length.
        val PASSWORD_PATTERN = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[a-zA-Z])(?=.*[!@#\$%^&*()_+=~`{}:;'\",<.>-])(?=\\S+\$).{8,16}$"
        val pattern = Pattern.compile(PASSWORD_PATTERN)
        val matcher = pattern.matcher(password)
        return matcher.matches()
    }

    @JvmStatic
    fun isStrongPassword(password: String): Boolean {

        val pattern: Pattern
        val matcher: Matcher

        val passwordPattern = "((=.*\\d)(=.*[a-z])(=.*[A-Z])(=.*[!@#\$%^&*()_+~`{}:;'\",<.>-]).{8,16})"
        pattern = Pattern.compile(passwordPattern)
        matcher = pattern.matcher(password)
        return matcher.matches()
    }

    @JvmStatic
    fun setScrollTop(mainScroll: NestedScrollView) {
        // Posted so the scroll runs after pending layout, once the child heights are known.
        mainScroll.post { mainScroll.fullScroll(View.FOCUS_UP) }
    }

    @JvmStatic
    fun updateEncoderStatistics(reports: Array<StatsReport>, context: Context, reportId: String, reportType: String) {
    }

    fun callSaveStatAPI(context: Context, reportId: String, reportType: String, statistics: String, filterStats: String) {
    }

    @JvmStatic
    fun setCursorPosition(editText: EditText) {
        // Posted so the caret moves after any text set in the same pass has been applied, which
        // puts it at the end.
        editText.post { editText.setSelection(editText.length()) }
    }

    private val alertDialog : AlertDialog ?= null


}
