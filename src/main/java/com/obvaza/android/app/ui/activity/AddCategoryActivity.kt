/*
 * Shows a form for adding or editing a shop category, fills it from intent extras and sends it to
 * the server. onCreate binds the views and wires the back button, save button and mode switch,
 * then reads the extras. The extras decide whether the header and button read as add or update,
 * and in edit mode they prefill the fields. Saving runs validate, which trims the inputs, marks
 * empty fields or builds the request for callAddEditCategoryApi. The mode field is shared by the
 * switch listener, the edit prefill and the request.
 */
package com.obvaza.android.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.widgets.SwitchView
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import okhttp3.ResponseBody
import retrofit2.Call

class AddCategoryActivity : ParentActivity() {
    private val mTAG = AddCategoryActivity::class.java.simpleName
    private lateinit var editCatName: EditText
    private lateinit var editCatDescription: EditText
    private lateinit var imgBack: ImageView
    private lateinit var headerTitle: TextView
    lateinit var switchcategoryMode: SwitchView
    private lateinit var txtAllDone: TextView
    /**
     * Sent as the Mode parameter: 1 with the switch off, 2 with it on. It starts at 1, so a new
     * category with the switch untouched goes out as mode 1.
     */
    private var mode: Int = 1
    /**
     * Holds the CategoryMode extra. Comparing it with CATEGORY_EDIT picks update or add, both in
     * the UI and in whether CategoryId is sent.
     */
    private var appmode: String = ""
    private var categoryId: String = ""
    private var categoryName: String = ""
    private var categoryDescription: String = ""
    private var fromValue: String = ""

    companion object {
        const val CATEGORY_ADD = "add"
        const val CATEGORY_EDIT = "edit"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_activity_add_shopcategory)
        initUIView()
        registerForClickEvent()
        setUIData()
        getIntentData()
    }

    override fun initUIView() {
        super.initUIView()

        imgBack = findViewById(R.id.imgBack)
        headerTitle = findViewById(R.id.header_title)
        editCatName = findViewById(R.id.editCatName)
        editCatDescription = findViewById(R.id.editCatDescription)
        switchcategoryMode = findViewById(R.id.switchcategoryMode)
        txtAllDone = findViewById(R.id.txtAllDone)
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()

        imgBack.setOnClickListener(this)
        txtAllDone.setOnClickListener(this)
        // Keeps mode in step with the switch, so validate sends whatever the user picked last.
        switchcategoryMode.setOnCheckedChangeListener(object : SwitchView.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchView?, isChecked: Boolean) {
                mode = if (isChecked) 2 else 1

            }
        })


    }

    /**
     * Must run after initUIView because it writes into the bound views. The CategoryMode extra is
     * required, and so are CategoryId, CategoryName and CategoryDescription in edit mode, since
     * each is read with a non-null assertion.
     */
    fun getIntentData() {
        val extras = intent.extras!!
        appmode = extras.getString("CategoryMode")!!
        if (extras.containsKey("Add From")) {
            fromValue = extras.getString("Add From")!!
        }

        if (appmode == CATEGORY_EDIT) {
            categoryId = extras.getString("CategoryId")!!
            categoryName = extras.getString("CategoryName")!!
            categoryDescription = extras.getString("CategoryDescription")!!
            var bundleCategory = extras.getString("Main Mode")
            editCatName.setText(AppUtils.properString(categoryName))
            editCatDescription.setText(AppUtils.properString(categoryDescription))
            headerTitle.setText(getString(R.string.update_category))
            // A Main Mode of "1" or "2" sets both mode and the switch. Any other or missing value
            // leaves mode at 1 and the switch as laid out.
            if (bundleCategory == "1") {
                mode = 1
                switchcategoryMode.setChecked(false)
            } else if (bundleCategory == "2") {
                mode = 2
                switchcategoryMode.setChecked(true)
            }

            txtAllDone.setText(getString(R.string.update))
        } else {
            headerTitle.setText(getString(R.string.add_shopcategory))
            txtAllDone.setText(getString(R.string.save))


        }
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.imgBack -> back()
            R.id.txtAllDone -> {
                hideSoftKeyBoard(this@AddCategoryActivity)
                validate()
            }
            else -> {
            }
        }
    }

    /*===============================================================================================
     * END: CLICK EVENTS
    ===============================================================================================*/

    private fun back() {
        finish()
    }

    override fun onBackPressed() {
        back()
    }

    /**
     * Both fields are checked even when the first one fails, so every empty field shows its error.
     * Description is checked before name, so when both are blank focusView ends on the name field.
     */
    private fun validate() {
        editCatName.error = null
        editCatDescription.error = null

        // Trimming every char up to space strips spaces and control characters, so input of only
        // whitespace counts as empty.
        categoryName = editCatName.text.toString().trim { it <= ' ' }
        categoryDescription = editCatDescription.text.toString().trim { it <= ' ' }

        var cancel = false
        var focusView: View? = null

        if (!AppUtils.isStrNotNull(categoryDescription)) {
            editCatDescription.error = getString(R.string.error_field_required)
            focusView = editCatDescription
            cancel = true
        }
        if (!AppUtils.isStrNotNull(categoryName)) {
            editCatName.error = getString(R.string.error_field_required)
            focusView = editCatName
            cancel = true
        }

        if (cancel) {
            focusView!!.requestFocus()
        } else if (mode == 0) {
            val string = getString(R.string.plzSelectCategoryMode)
            showToast(string)
            switchcategoryMode.requestFocus()
        } else {
            var hashMap: LinkedHashMap<String, String> = LinkedHashMap()
            hashMap["AccessToken"] = AppUtils.getAccessToken(this@AddCategoryActivity)
            hashMap["CategoryName"] = categoryName
            hashMap["CategoryDescription"] = categoryDescription
            // mode becomes a string here, so 2 is sent as "2".
            hashMap["Mode"] = "" + mode
            if (appmode == CATEGORY_EDIT) {
                hashMap["CategoryId"] = categoryId
            }
            callAddEditCategoryApi(hashMap)

        }


    }


    /**
     * Shows the progress dialog before the call. The success, error, failure and no-connection
     * callbacks hide it again, but the slow-internet warning only shows a toast while the request
     * continues.
     */
    private fun callAddEditCategoryApi(hashMap: LinkedHashMap<String, String>) {
        // The access token is left out of the log
        Logger.e(mTAG, "Add Edit category hashmap :: ${hashMap.filterKeys { it != "AccessToken" }}")
        AppUtils.showProgress(this@AddCategoryActivity)
        var apiService: Call<ResponseBody>? = null
        apiService = ApiClient.getClient().create(APIInterface::class.java).createShopCategory(hashMap)
        RetrofitHelper(this@AddCategoryActivity).callAPI(apiService, object : RetrofitHelper.StringRequestHandler() {
            // The server's message is shown whatever the status. Only a true status returns
            // RESULT_OK to the caller and closes the screen, so a false status leaves the form
            // open for another try.
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                showToast(message)
                AppUtils.hideProgressDialog()
                if (status) {
                    var intent = Intent()
                    setResult(RESULT_OK, intent)
                    this@AddCategoryActivity.finish()
                }

            }

            // Server errors and transport failures both show the same generic message rather than
            // the details.
            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog()
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }


            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                    showToast(resources.getString(R.string.noInternetConnection))
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                if (!isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }


        })
    }


}
