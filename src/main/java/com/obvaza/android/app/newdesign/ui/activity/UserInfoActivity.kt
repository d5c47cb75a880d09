/*
 * Shows a profile's gender, birthday and anniversary, and lets them be edited only when the
 * profile belongs to the signed-in user. onCreate binds the views, wires the clicks, reads the
 * friendId extra to decide whether this is a friend's profile, and then hides the edit controls
 * for friends. The user's own profile is drawn at once from cached preferences, and both kinds of
 * profile are then refreshed from the user-info API behind a shimmer. An edit made through the
 * gender dialog or the date picker changes the text and the preferences first, then posts only the
 * changed field, with the access token, to the update API. The picker opener and onDateSet share
 * selectedView and txtLastDateSelected, so the picker's result goes to the right field.
 */
package com.obvaza.android.app.newdesign.ui.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.facebook.shimmer.ShimmerFrameLayout
import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.api.UpdateUserInfoRequestAPI
import com.obvaza.android.app.newdesign.ui.dialog.ChooseGenderDialog
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale
import java.util.Objects

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

class UserInfoActivity : ParentActivity(), DatePickerDialog.OnDateSetListener {

    private lateinit var txHeader: TextView
    private lateinit var backBtn: ImageView
    private lateinit var genderLay: LinearLayout
    private lateinit var txtGender: TextView
    private lateinit var labelGender: TextView
    private lateinit var editGender: ImageView
    private lateinit var birthdayLay: LinearLayout
    private lateinit var txtBirthday: TextView
    private lateinit var labelBirthday: TextView
    private lateinit var editBirthday: ImageView
    private lateinit var anniversaryLay: LinearLayout
    private lateinit var txtAnniversary: TextView
    private lateinit var labelAnniversary: TextView
    private lateinit var editAnniversary: ImageView
    private lateinit var shimmerUserInfo: ShimmerFrameLayout
    private lateinit var infoLay: LinearLayout
    private lateinit var txtMessage: TextView
    private var friendId: String? = null
    private var isFriendProfile: Boolean = false
    /**
     * Holds 0 until a picker opens, then 1 for birthday and 2 for anniversary; onDateSet and
     * getHashKey treat any value other than 1 as anniversary.
     */
    private var selectedView: Int = 0
    /**
     * The last index returned by ChooseGenderDialog, sent as the Gender field of the update
     * request.
     */
    private var genderIndex: Int = 0

    /**
     * The TextView whose picker was opened last; onDateSet writes into it and does nothing while
     * it is still null.
     */
    private var txtLastDateSelected: TextView?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_activity_user_info)

        initUIView()
        registerForClickEvent()
        // getIntentData must run before setUIData, because setUIData reads the isFriendProfile
        // flag that getIntentData sets.
        getIntentData()
        setUIData()
    }

    override fun initUIView() {
        super.initUIView()

        txHeader = findViewById(R.id.text)
        backBtn = findViewById(R.id.backBtn)
        genderLay = findViewById(R.id.genderLay)
        txtGender = findViewById(R.id.txtGender)
        labelGender = findViewById(R.id.labelGender)
        editGender = findViewById(R.id.editGender)
        birthdayLay = findViewById(R.id.birthdayLay)
        txtBirthday = findViewById(R.id.txtBirthday)
        labelBirthday = findViewById(R.id.labelBirthday)
        editBirthday = findViewById(R.id.editBirthday)
        anniversaryLay = findViewById(R.id.anniversaryLay)
        txtAnniversary = findViewById(R.id.txtAnniversary)
        labelAnniversary = findViewById(R.id.labelAnniversary)
        editAnniversary = findViewById(R.id.editAnniversary)
        shimmerUserInfo = findViewById(R.id.shimmerUserInfo)
        infoLay = findViewById(R.id.infoLay)
        txtMessage = findViewById(R.id.txtMessage)
    }

    override fun setUIData() {
        super.setUIData()

        txHeader.text = getString(R.string.about)
        backBtn.setImageResource(R.drawable.nw_ic_cancel)
        // Hides all three edit icons and blocks taps on the values for a friend's profile; setData
        // applies the same rules again each time it redraws.
        backBtn.setPadding(5, 5, 5, 5)

        if (isFriendProfile) {
            editGender.visibility = View.GONE
            editBirthday.visibility = View.GONE
            editAnniversary.visibility = View.GONE

            txtGender.isClickable = false
            txtBirthday.isClickable = false
            txtAnniversary.isClickable = false
        }
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()

        backBtn.setOnClickListener(this)
        txtGender.setOnClickListener(this)
        editGender.setOnClickListener(this)
        txtBirthday.setOnClickListener(this)
        editBirthday.setOnClickListener(this)
        txtAnniversary.setOnClickListener(this)
        editAnniversary.setOnClickListener(this)
    }

    fun getIntentData() {
        shimmerUserInfo.visibility = View.VISIBLE

        val intent: Intent = intent
        // The screen needs an extras bundle; the !! throws if the activity was started without
        // one.
        val extras: Bundle = intent.extras!!

        friendId = extras.getString("friendId")

        // The profile counts as a friend's whenever friendId differs from the stored integer
        // userID as text; for example, friendId "42" with userID 42 gives the user's own profile.
        isFriendProfile = !friendId.equals(PreferenceManager.getIntPreference(this, "userID").toString(), ignoreCase = true)

        // Only the user's own profile can be drawn from cache, so only this branch hides the
        // shimmer early; a friend's profile stays behind the shimmer until the API replies.
        if (!isFriendProfile) {
            shimmerUserInfo.visibility = View.GONE

            setData(birthday = PreferenceManager.getStringPreference(this, "UserBirthday"),
                gender = PreferenceManager.getStringPreference(this, "UserGender"),
                anniversary = PreferenceManager.getStringPreference(this, "UserAnniversary"))
        }

        // Runs for both kinds of profile, so cached values for the user's own profile are replaced
        // by the server's values when they arrive.
        getUserDetailAPI()
    }

    private fun setData(birthday: String?, gender: String?, anniversary: String?) {
        super.setUIData()

        shimmerUserInfo.visibility = View.GONE

        // An empty gender shows a prompt in the accent colour, and the prompt is tappable only on
        // the user's own profile.
        if (!AppUtils.isStrNotNull(gender)) {
            txtGender.text = getString(if (isFriendProfile) R.string.label_gender else R.string.select_gender)
            txtGender.setTextColor(ContextCompat.getColor(this@UserInfoActivity, R.color.colorAccent))
            editGender.visibility = if (isFriendProfile) View.GONE else View.VISIBLE
            txtGender.isClickable = !isFriendProfile

        } else {
            // A filled value is drawn in white and is not tappable; on the user's own profile it
            // can still be changed through the visible edit icon.
            txtGender.text = gender
            txtGender.setTextColor(ContextCompat.getColor(this@UserInfoActivity, R.color.nw_white))
            editGender.visibility = if (isFriendProfile) View.GONE else View.VISIBLE
            txtGender.isClickable = false
        }

        if (!AppUtils.isStrNotNull(birthday)) {
            txtBirthday.text = getString(if (isFriendProfile) R.string.label_birthday else R.string.add_birthday)
            txtBirthday.setTextColor(ContextCompat.getColor(this@UserInfoActivity, R.color.colorAccent))
            editBirthday.visibility = if (isFriendProfile) View.GONE else View.VISIBLE
            txtBirthday.isClickable = !isFriendProfile

        } else {
            // Converts the stored form to the display form, so "1990-03-07" is shown as "March 7,
            // 1990"; birthday is known non-empty in this branch.
            txtBirthday.text = AppUtils.changeDateFormat("yyyy-MM-dd", "MMMM d, yyyy", birthday!!)
            txtBirthday.setTextColor(ContextCompat.getColor(this@UserInfoActivity, R.color.nw_white))
            editBirthday.visibility = if (isFriendProfile) View.GONE else View.VISIBLE
            txtBirthday.isClickable = false
        }

        // Anniversary follows the same empty and filled rules as gender and birthday.
        if (!AppUtils.isStrNotNull(anniversary)) {
            txtAnniversary.text = getString(if (isFriendProfile) R.string.labelAnniversary else R.string.add_anniversary)
            txtAnniversary.setTextColor(ContextCompat.getColor(this@UserInfoActivity, R.color.colorAccent))
            editAnniversary.visibility = if (isFriendProfile) View.GONE else View.VISIBLE
            txtAnniversary.isClickable = !isFriendProfile
        } else {
            txtAnniversary.text = AppUtils.changeDateFormat("yyyy-MM-dd", "MMMM d, yyyy", anniversary!!)
            txtAnniversary.setTextColor(ContextCompat.getColor(this@UserInfoActivity, R.color.nw_white))
            editAnniversary.visibility = if (isFriendProfile) View.GONE else View.VISIBLE
            txtAnniversary.isClickable = false
        }

        // Makes the info block visible even on the first draw from cache, before the API has
        // replied.
        infoLay.visibility = View.VISIBLE
    }

    override fun onClick(view: View) {
        super.onClick(view)

        if (view.id == R.id.backBtn) {
            finish()

        } else if (view.id == R.id.txtGender || view.id == R.id.editGender) {
            if (!isFriendProfile) {
                openGenderDialog()
            }

        } else if (view.id == R.id.txtBirthday || view.id == R.id.editBirthday) {
            if (!isFriendProfile) {
                selectedView = 1
                openBirthAnniversaryDialog(getString(R.string.label_birthday), txtBirthday)
            }

        } else if (view.id == R.id.txtAnniversary || view.id == R.id.editAnniversary) {
            // Edits apply only to the user's own profile; taps on a friend's profile are ignored
            // even if a listener fires.
            if (!isFriendProfile) {
                val birthday = PreferenceManager.getStringPreference(this, "UserBirthday")
                // With a stored birthday, the anniversary picker is refused only when that
                // birthday, as a yyyy-MM-dd string, equals today's date; any other birthday opens
                // the picker.
                if (AppUtils.isStrNotNull(birthday)) {

                    val c = Calendar.getInstance()
                    val todayDate = c.time

                    try {
                        val format = SimpleDateFormat("yyyy-MM-dd")
                        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

                        val anniversary: Date = format.parse(birthday)
                        if (dateFormat.format(todayDate).equals(dateFormat.format(anniversary), ignoreCase = true)) {
                            showToast("You can't set future date as wedding anniversary")

                        } else {
                            selectedView = 2
                            openBirthAnniversaryDialog(getString(R.string.labelAnniversary), txtAnniversary)
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    selectedView = 2
                    openBirthAnniversaryDialog(getString(R.string.labelAnniversary), txtAnniversary)
                }
            }
        }
    }

    private fun openBirthAnniversaryDialog(title: String, textView: TextView) {
        // Recorded before the picker is shown, so onDateSet writes the picked date into this view.
        txtLastDateSelected = textView

        val dpd = DatePickerDialog.newInstance(this)
        dpd.accentColor = this.resources.getColor(R.color.color_field_background)
        dpd.setTitle(title)

        val c = Calendar.getInstance()

        // The branch is chosen by comparing the title with the birthday label, so callers must
        // pass exactly that string for birthday and any other title for anniversary.
        if (title.equals(getString(R.string.label_birthday), ignoreCase = true)) {
            val anniversary = PreferenceManager.getStringPreference(this, "UserAnniversary")

            if (AppUtils.isStrNotNull(anniversary)) {
                try {
                    val formatter = SimpleDateFormat("yyyy-MM-dd")
                    val date = formatter.parse(anniversary)
                    val cal = date.toCalendar()

                    // year is how many calendar years ago the anniversary was; if it is under 12,
                    // the limit moves back by the shortfall. For example, an anniversary 5 years
                    // ago moves back 7 years, to 12 years before this year, while one 20 years ago
                    // stays in its own year and month.
                    val year = c.get(Calendar.YEAR) - cal.get(Calendar.YEAR)
                    cal.add(Calendar.YEAR, if (year<12) (year-12) else 0)

                    // The limit keeps the anniversary's month, after any shift, but takes today's
                    // day of the month; with a lenient Calendar, a day beyond the month's length
                    // rolls into the next month.
                    cal.set(Calendar.DATE, c.get(Calendar.DATE))
                    dpd.maxDate = cal

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                // With no anniversary stored, the latest birthday allowed is exactly 12 years
                // before today.
                c.add(Calendar.YEAR, -12)
                dpd.maxDate = c
            }

        } else {
            // An anniversary can be picked up to today, and no earlier than the day after the
            // stored birthday.
            dpd.maxDate = c

            try {
                val birthday = PreferenceManager.getStringPreference(this, "UserBirthday")
                val format = SimpleDateFormat("yyyy-MM-dd")
                val date = format.parse(birthday)
                val calendar  = date.toCalendar()

                // Adding one to the day relies on lenient Calendar roll-over, so a birthday on the
                // 31st gives a minimum on the 1st of the next month.
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1)
                dpd.minDate = calendar

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        dpd.show(supportFragmentManager, "Datepickerdialog")
    }

    ///############### open gender dialog
    private fun openGenderDialog() {
        val dialog = ChooseGenderDialog(this)
        Objects.requireNonNull(dialog.window)?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(true)
        dialog.setCallback(dialogclick)
        dialog.show()
    }

    var dialogclick: ChooseGenderDialog.Dialogcick = object : ChooseGenderDialog.Dialogcick {
        override fun onClick(index: Int) {
            // The index is kept in the field so the request below can send it.
            genderIndex = index

            val birthday = PreferenceManager.getStringPreference(this@UserInfoActivity, "UserBirthday")
            val gender = PreferenceManager.getStringPreference(this@UserInfoActivity, "UserGender")
            val anniversary = PreferenceManager.getStringPreference(this@UserInfoActivity, "UserAnniversary")

            // This redraws from the stored preferences, where ChooseGenderDialog has already put
            // the newly chosen gender.
            setData(birthday, gender, anniversary)

            // Only the access token and the gender index are sent, so birthday and anniversary are
            // left out of this update.
            val hashMap: LinkedHashMap<String, String> = LinkedHashMap()
            hashMap["AccessToken"] = AppUtils.getAccessToken(this@UserInfoActivity)
            hashMap["Gender"] = "" + genderIndex.toString()
            Logger.e(TAG, "hashMap :: $hashMap")

            callUserUpdateDetailApi(hashMap)
        }
    }

    override fun onDateSet(view: DatePickerDialog, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // The picker's month is zero-based, so a monthOfYear of 0 becomes month 1.
        val month = monthOfYear + 1
        if (txtLastDateSelected != null) {
            // The parts are not zero-padded, so day 7 of monthOfYear 2 in year Y becomes "Y-3-7";
            // this unpadded string is what gets stored and sent.
            val dateStr = "" + year + "-" + month + "-" + dayOfMonth
            val selectedDate = AppUtils.changeDateFormat("yyyy-MM-dd", "MMMM d, yyyy", dateStr)

            txtLastDateSelected!!.text = selectedDate
            txtLastDateSelected!!.setTextColor(ContextCompat.getColor(this, R.color.nw_white))

            // The preference is written before the request is sent, so a later redraw from
            // preferences shows the new date even if the update fails.
            if (selectedView == 1) {
                PreferenceManager.setStringPreference(this@UserInfoActivity, "UserBirthday", dateStr)
            } else {
                PreferenceManager.setStringPreference(this@UserInfoActivity, "UserAnniversary", dateStr)
            }
            getHashKey(dateStr)
        }
    }

    private fun getHashKey(date: String) {
        val hashMap: LinkedHashMap<String, String> = LinkedHashMap()
        hashMap["AccessToken"] = AppUtils.getAccessToken(this)
        // The request key follows selectedView, so the field sent matches the preference that
        // onDateSet just wrote.
        hashMap[if (selectedView == 1) "Birthday" else "Anniversary"] = date
        Logger.e(TAG, "hashMap :: $hashMap")
        callUserUpdateDetailApi(hashMap)
    }

    /**
     * The screen and the preferences are already changed before this request starts, so nothing
     * here waits on the reply.
     */
    private fun callUserUpdateDetailApi(hashMap: LinkedHashMap<String, String>) {
        UpdateUserInfoRequestAPI.updateUserDetailRequestAPI(this, hashMap, object : UpdateUserInfoRequestAPI.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {

            }
        })
    }

    private fun getUserDetailAPI() {
        val hashMap: LinkedHashMap<String, String> = LinkedHashMap()
        hashMap["AccessToken"] = AppUtils.getAccessToken(this)
        // The same FriendId is sent for both kinds of profile; for the user's own profile it is
        // the user's own id.
        hashMap["FriendId"] = friendId!!

        Logger.e(TAG, "hashmap ::: $hashMap")
        shimmerUserInfo.visibility = View.VISIBLE

        val apiService = ApiClient.getClient().create(APIInterface::class.java)
        val call: Call<ResponseBody> = apiService.getUserInfoDetail(hashMap)

        val retrofitHelper = RetrofitHelper(this)
        retrofitHelper.callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                shimmerUserInfo.visibility = View.GONE

                if (status) {
                    try {
                        val resObj = JSONObject(fullResponse)
                        // The Data object must hold birthday, gender and anniversary; if any key
                        // is missing, getString or getInt throws, the JSONException is printed,
                        // and the screen keeps whatever it already shows.
                        val dataArray = resObj.getJSONObject("Data")

                        val birthday = dataArray.getString("birthday")
                        val genderIndex = dataArray.getInt("gender")
                        val anniversary = dataArray.getString("anniversary")

                        // Gender codes 1, 2 and 3 map to male, female and other; any other code
                        // leaves the text empty, so setData shows the gender prompt.
                        var gender = ""
                        if (genderIndex == 1) {
                            gender = Constant.MALE_GENDER

                        } else if (genderIndex == 2) {
                            gender = Constant.FEMALE_GENDER

                        } else if (genderIndex == 3) {
                            gender = Constant.OTHER_GENDER
                        }

                        // A friend's values are never written, so viewing a friend's profile
                        // leaves the user's own cached values unchanged.
                        if (!isFriendProfile) {
                            // save info value
                            PreferenceManager.setStringPreference(this@UserInfoActivity, "UserBirthday", birthday)
                            PreferenceManager.setStringPreference(this@UserInfoActivity, "UserAnniversary", anniversary)
                            PreferenceManager.setStringPreference(this@UserInfoActivity, "UserGender", gender)
                        }

                        infoLay.visibility = View.VISIBLE
                        setData(birthday, gender, anniversary)

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                } else {
                    // When the status is false, the server message is shown as a toast and the
                    // shimmer stays hidden, with no data drawn.
                    showToast(message)
                }
            }

            // An error reply and a failed call give the same result: the shimmer is hidden and the
            // admin error text is shown in place of the data.
            override fun onResponseError(message: String) {
                shimmerUserInfo.visibility = View.GONE

                txtMessage.visibility = View.VISIBLE
                txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                shimmerUserInfo.visibility = View.GONE

                txtMessage.visibility = View.VISIBLE
                txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                // Only a lost connection changes the screen; a true value leaves the loading state
                // as it is.
                if (!isInternetConnected) {
                    shimmerUserInfo.visibility = View.GONE

                    txtMessage.visibility = View.VISIBLE
                    txtMessage.text = resources.getString(R.string.noInternetConnection)
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                // A slow connection only shows a toast, so the request carries on and the shimmer
                // stays up.
                if (!isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })
    }

    companion object {
        private val TAG = UserInfoActivity::class.java.simpleName

        /**
         * Returns a new Calendar in the default time zone and locale set to this Date, so callers
         * can shift it without changing the Date.
         */
        fun Date.toCalendar(): Calendar {
            val cal = Calendar.getInstance()
            cal.time = this
            return cal
        }
    }
}
