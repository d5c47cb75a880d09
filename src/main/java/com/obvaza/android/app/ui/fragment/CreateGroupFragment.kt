/*
 * Runs a screen for creating or editing a group: a group name field, a group photo taken with the
 * camera or picked from the gallery, and a four-column grid of members. After the view is built,
 * the fragment binds its views, creates an empty member list with its adapter, and reads its
 * arguments. In edit mode it also fills the name and icon and loads the current members from the
 * server into that list. The member list is also changed by the adapter's remove callback and
 * replaced by results from the member selection screen. Picked or captured images are saved as a
 * copy whose path is kept in imagePath, and the "All done" action reads the name, members and
 * image to build the request fields.
 */
package com.obvaza.android.app.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.ui.activity.GroupMemberSelectionActivity
import com.obvaza.android.app.ui.adapter.PortalViewerAdapterNew
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.AppUtils.getAccessToken
import com.obvaza.android.app.utils.AppUtils.hideProgressDialog
import com.obvaza.android.app.utils.AppUtils.isStrNotNull
import com.obvaza.android.app.utils.AppUtils.loadImage
import com.obvaza.android.app.utils.AppUtils.properString
import com.obvaza.android.app.utils.AppUtils.showProgress
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager.getIntPreference
import com.obvaza.android.app.utils.Utility
import com.obvaza.android.app.utils.image.ImagePicker
import com.obvaza.android.app.utils.image.ImageUtil.getBitmapFromPath
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call

class CreateGroupFragment : BaseFragment() {

    private var editGroupName: EditText? = null
    private var mainScroll: NestedScrollView? = null
    private var txtAllDone: TextView? = null
    private var imgProfile: ImageView? = null
    private var recyclerViewers: RecyclerView? = null
    private var addButton: ImageView? = null
    /**
     * Set in onAttach by casting the context, so attaching to a context that is not an Activity
     * throws ClassCastException.
     */
    private var activity: Activity? = null

    /**
     * Holds the last dialog choice ("Camera" or "From Gallery"). It is set before the permission
     * result is used, so it keeps the choice even when the permission check returns false.
     */
    private var userChoosenTask: String? = null
    /**
     * Path of the saved copy of the last picked or captured image. validateGroupData only builds
     * an image part when this is non-empty.
     */
    private var imagePath: String? = null
    /**
     * Set by createImageFile just before the camera is launched. It is saved and restored across
     * recreation so the REQUEST_CAMERA result can still find the captured file.
     */
    private var mCurrentPhotoPath: String? = null
    private val TAG = CreateGroupFragment::class.java.simpleName


    /**
     * Shared by the adapter, the remove callback, validation and the server load. It is first
     * assigned in setRecyclerView, so any read before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var contactBeanArrayList: ArrayList<ContactBean>
    /**
     * Either MODE_ADD or MODE_EDIT. Only MODE_EDIT loads existing data and adds a GroupID field.
     */
    private var mode = 0
    private var groupId = 0
    var groupIcon: String? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context as Activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // When the key is absent, the fallback is the field's current value, which is still
            // null at this point.
            mCurrentPhotoPath = savedInstanceState.getString(KEY_CURRENT_PHOTO_PATH, mCurrentPhotoPath)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_CURRENT_PHOTO_PATH, mCurrentPhotoPath)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_create_group, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views must be bound before getBundleData, because it writes to editGroupName and
        // imgProfile through !!. setRecyclerView, called from initIUView, must also create the
        // list before edit mode replaces it.
        initIUView(view)
        initLocalView(view)
        getBundleData()
        registerForClickEvent()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }

    /**
     * Without arguments the fragment stays in add mode. Otherwise groupMode defaults to MODE_ADD,
     * and groupId defaults to 0 when missing.
     */
    private fun getBundleData() {
        if (arguments != null) {
            mode = requireArguments().getInt("groupMode", MODE_ADD)
            if (mode == MODE_EDIT) {
                groupId = requireArguments().getInt("groupId", 0)
                editGroupName!!.setText(requireArguments().getString("groupName"))
                groupIcon = requireArguments().getString("groupIcon")
                // A non-empty icon is loaded with default_user_group as both placeholder and error
                // image. An empty or null icon shows that drawable directly.
                if (isStrNotNull(groupIcon)) {
                    loadImage(
                        requireContext(), imgProfile!!, properString(groupIcon), R.drawable.default_user_group,
                        R.drawable.default_user_group
                    )
                } else {
                    imgProfile!!.setImageResource(R.drawable.default_user_group)
                }
                // Asynchronous: the grid shows the member list that exists now until
                // parseJsonArray installs a new adapter.
                getGroupMemberDetail(groupId)
            }
        }
    }

    override fun initIUView(view: View) {
        editGroupName = view.findViewById(R.id.editGroupName)
        mainScroll = view.findViewById(R.id.mainScroll)
        txtAllDone = view.findViewById(R.id.txtAllDone)
        imgProfile = view.findViewById(R.id.imgProfile)
        recyclerViewers = view.findViewById(R.id.recyclerViewers)
        addButton = view.findViewById(R.id.addButton)
        // Called here so contactBeanArrayList exists before getBundleData or any click can touch
        // it.
        setRecyclerView()
    }

    override fun initLocalView(view: View) {
        super.initLocalView(view)
        // imgEdit and imgProfile both lead to SelectImage through onClick.
        view.findViewById<ImageView>(R.id.imgEdit).setOnClickListener(this)
    }

    override fun registerForClickEvent() {
        txtAllDone!!.setOnClickListener(this)
        imgProfile!!.setOnClickListener(this)
        addButton!!.setOnClickListener(this)

    }


    override fun onClick(v: View) {
        when(v.id){
            R.id.txtAllDone ->{
                validateGroupData()
            }
            R.id.imgEdit ->{
                SelectImage()
            }
            R.id.imgProfile ->{
                SelectImage()
            }

            // Sends the current list so the selection screen receives the members already chosen.
            R.id.addButton ->{
                val intent = Intent(
                    requireActivity(),
                    GroupMemberSelectionActivity::class.java
                )
                intent.putExtra("selectedContactList", contactBeanArrayList)
                intent.putExtra("fromView", "createGroup")
                // Started through the host activity rather than the fragment, so the platform
                // delivers the result to the activity's onActivityResult.
                requireActivity().startActivityForResult(intent, 201)
                requireActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
            }
        }
    }

    /**
     * Checks the name first, then the login state, then the member list. Each failure stops with
     * an inline error or a toast before any request fields are built.
     */
    private fun validateGroupData() {
        hideSoftKeyBoard(getActivity())
        var cancel = false
        var focusView: View? = null
        val groupName = editGroupName!!.text.toString()
        if (!isStrNotNull(groupName)) {
            editGroupName!!.error = resources.getString(R.string.error_field_required)
            focusView = editGroupName
            cancel = true
            // Scrolls the container to its own y offset so the name field comes into view beside
            // its error.
            mainScroll!!.scrollTo(0, mainScroll!!.y.toInt())
        }

        if (!cancel) {
            editGroupName!!.clearFocus()
            // A stored userID of 0 is taken to mean no user is logged in.
            if (getIntPreference(requireContext(), "userID") == 0) {
                showToast(resources.getString(R.string.WARNING_PLEASE_LOGIN))
                return
            }
            // An empty list stops here with a toast, for example after every member has been
            // removed through onMemberRemove.
            if (contactBeanArrayList == null || contactBeanArrayList.size == 0) {
                showToast(resources.getString(R.string.selectGroupMember))
                return
            }
            // Only contacts with isSelected set contribute their ids. Members loaded from the
            // server are always marked selected.
            val userIds = getViewerIds(contactBeanArrayList)
            if (isStrNotNull(imagePath)) {
                getMultipart(File((imagePath)))
            }
            // Every field is sent as a text/plain part keyed by its server field name. Integers
            // are turned into strings by concatenating them with "".
            val params: MutableMap<String, RequestBody> = HashMap()
            params["UserID"] = RequestBody.create("text/plain".toMediaTypeOrNull(), "" + getIntPreference(requireContext(), "userID"))
            params["GroupName"] = RequestBody.create("text/plain".toMediaTypeOrNull(), groupName)
            params["GroupMembers"] = RequestBody.create("text/plain".toMediaTypeOrNull(), userIds)
            params["AccessToken"] = RequestBody.create("text/plain".toMediaTypeOrNull(), getAccessToken(requireContext()))
            if (mode == MODE_EDIT)
            {
                params["GroupID"] = RequestBody.create("text/plain".toMediaTypeOrNull(), "" + groupId)
            }
        } else {
            // focusView is assigned whenever cancel is true, so the !! holds on this branch.
            focusView!!.requestFocus()
        }
    }

    /**
     * Returns null for anything that is not a File. A File is wrapped as image/jpeg under the form
     * field "Image", with a generated file name of the form "image_<AppUtils.randomColor>.jpg".
     */
    private fun getMultipart(file: Any?): MultipartBody.Part? {
        var part: MultipartBody.Part? = null
        if (file is File) {
            val requestFile: RequestBody = RequestBody.create(
                "image/jpeg".toMediaTypeOrNull(),
                file
            )
            // MultipartBody.Part is used to send also the actual file name
            part = MultipartBody.Part.createFormData(
                "Image", "image_" + AppUtils.randomColor + ".jpg",
                requestFile
            )
        }
        return part
    }

    /**
     * Example: selected ids 12 and 7 with an unselected 9 build "12,7,", and the trailing comma is
     * trimmed to give "12,7". A null list, an empty list or no selected contacts give "".
     */
    private fun getViewerIds(contactBeanArrayList: ArrayList<ContactBean>?): String {
        var viewerIDs = StringBuilder()
        if (contactBeanArrayList != null && contactBeanArrayList.size > 0) {
            for (i in contactBeanArrayList.indices) {
                if (contactBeanArrayList[i].isSelected) {
                    viewerIDs.append(contactBeanArrayList[i].userId)
                    viewerIDs.append(",")
                }
            }

            if (viewerIDs.toString().endsWith(",")) {
                viewerIDs = StringBuilder(viewerIDs.substring(0, viewerIDs.length - 1))
            }
        }
        return viewerIDs.toString()
    }


    /**
     * The permission check runs on every click. The choice is matched by its label text, so the
     * labels here and in the comparisons below must stay identical.
     */
    private fun SelectImage() {
        val items = arrayOf<CharSequence>("Camera", "From Gallery", "Cancel")
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle("Select Group Photo!")
        builder.setItems(items) { dialog, item ->
            val result = Utility.checkPermission(getActivity())
            if (items[item] == "Camera") {
                userChoosenTask = "Camera"
                if (result) {
                    camera()
                }
            } else if (items[item] == "From Gallery") {
                userChoosenTask = "From Gallery"
                if (result) {
                    galleryIntent()
                }
            } else if (items[item] == "Cancel") {
                dialog.dismiss()
            }
        }
        builder.show()
    }

    private fun galleryIntent() {
        // The picked image comes back under SELECT_FILE and is resolved through
        // getRealPathFromURI.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, SELECT_FILE)
    }


    /**
     * Does nothing if no app can handle image capture, or if the file cannot be created.
     * EXTRA_OUTPUT makes the camera write into the file, so the result is read from
     * mCurrentPhotoPath rather than from the returned intent.
     */
    private fun camera() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(requireActivity().packageManager) != null) {
            val photoFile: File? = try {
                createImageFile()
            } catch (ex: IOException) {
                null
            }
            val photoURI = photoFile?.let {
                // The authority from R.string.content_provider must match a FileProvider declared
                // for this app, or getUriForFile throws.
                FileProvider.getUriForFile(
                    requireActivity(),
                    getString(R.string.content_provider),
                    it
                )
            }
            if (photoURI != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(takePictureIntent, REQUEST_CAMERA)
            }
        }
    }


    /**
     * Builds a name such as "JPEG_yyyyMMdd_HHmmss_" followed by the random digits that
     * createTempFile adds and ".jpg", in an app-named folder on external storage. If the folder
     * cannot be made, createTempFile throws IOException, which camera() catches.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir =
            File(Environment.getExternalStorageDirectory(), "/" + getString(R.string.app_name))
        if (!storageDir.exists()) {
            storageDir.mkdirs()
        }
        val image = File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",  /* suffix */
            storageDir /* directory */
        )

        // Stored as a side effect, so the camera result handler knows which file was written.
        mCurrentPhotoPath = image.absolutePath
        return image
    }


    /**
     * Reads the MediaStore DATA column of the first row. When the resolver returns no cursor, it
     * falls back to the Uri's own path. A null Uri gives null.
     */
    private fun getRealPathFromURI(selectedImageUri: Uri?): String? {
        if (selectedImageUri == null) {
            return null
        }
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = requireActivity().contentResolver
            .query(selectedImageUri, projection, null, null, null)
        return if (cursor != null) {
            val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor.moveToFirst()
            cursor.getString(columnIndex)
        } else selectedImageUri.path
    }


    /**
     * Same lookup as getRealPathFromURI, but a null Uri or a null cursor throws
     * NullPointerException through !!, and the cursor is closed after reading.
     */
    private fun getImagePathFromGallery(data: Intent): String? {
        val selectedImagePath: String
        val selectedImageUri: Uri? = data.data
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = requireActivity().contentResolver.query(selectedImageUri!!, projection, null, null, null)!!
        cursor.moveToFirst()
        val columnIndex = cursor.getColumnIndex(projection[0])
        selectedImagePath = cursor.getString(columnIndex)
        cursor.close()
        return selectedImagePath
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Branches on the result code, not the request code: a result code of 201 is read as a
        // returned member list stored under the "fromView" extra.
        if(resultCode == 201){
            // Replaces the shared list and gives the grid a new adapter built on it, so later
            // removals act on the returned list.
            contactBeanArrayList = data!!.getSerializableExtra("fromView") as ArrayList<ContactBean>
            if (recyclerViewers != null) {
                recyclerViewers!!.adapter = PortalViewerAdapterNew(
                    requireContext(),
                    groupAdapterCallBacks, contactBeanArrayList
                )
            }
        }
        else
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_FILE_GALLERY) {
                val selectedImagePath = getImagePathFromGallery(data!!)
                if (isStrNotNull(selectedImagePath)) {
                    val bitmap = getBitmapFromPath(selectedImagePath)
                    imgProfile!!.setImageBitmap(bitmap)
                    if (bitmap != null) {
                        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
                        val imageFileName = "IMG_" + timeStamp + "_"
                        val dir = File(
                            Environment.getExternalStorageDirectory(),
                            "/" + getString(R.string.app_name)
                        )
                        if (!dir.exists()) {
                            dir.mkdirs()
                        }

                        imagePath = ImagePicker.saveImage(
                            bitmap, dir, imageFileName + ".jpg",
                            50, requireContext(), selectedImagePath
                        )
                    }
                }
            } else if (requestCode == SELECT_FILE) {
                // Gallery picks started by galleryIntent arrive here, because that intent uses
                // SELECT_FILE.
                val selectedImagePath = getRealPathFromURI(data!!.data)
                if (isStrNotNull(selectedImagePath)) {
                    val bitmap = getBitmapFromPath(selectedImagePath)
                    imgProfile!!.setImageBitmap(bitmap)
                    if (bitmap != null) {
                        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
                        val imageFileName = "IMG_" + timeStamp + "_"
                        val dir = File(
                            Environment.getExternalStorageDirectory(),
                            "/" + getString(R.string.app_name)
                        )
                        if (!dir.exists()) {
                            dir.mkdirs()
                        }

                        imagePath = ImagePicker.saveImage(
                            bitmap,
                            dir, imageFileName + ".jpg",
                            50, requireContext(), selectedImagePath
                        )
                    }
                }
            } else if (requestCode == REQUEST_CAMERA) {
                // The camera result does not carry the path, so the path set in createImageFile
                // (or restored after recreation) is used.
                val selectedImagePath = mCurrentPhotoPath
                if (isStrNotNull(selectedImagePath)) {
                    // Passes 0 for both drawables, so no placeholder or error image is set.
                    loadImage(requireContext(), imgProfile!!, properString(selectedImagePath), 0, 0)
                    val bitmap = getBitmapFromPath(selectedImagePath)
                    if (bitmap != null) {
                        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
                        val imageFileName = "IMG_" + timeStamp + "_"
                        val dir = File(
                            Environment.getExternalStorageDirectory(),
                            "/" + getString(R.string.app_name)
                        )
                        if (!dir.exists()) {
                            dir.mkdirs()
                        }

                        imagePath = ImagePicker.saveImage(
                            bitmap, dir,
                            imageFileName + ".jpg",
                            50, requireContext(), selectedImagePath
                        )
                    }
                }
            }
        }
    }


    /**
     * Starts every screen with an empty list and an adapter that holds that same list instance.
     */
    private fun setRecyclerView() {
        recyclerViewers!!.layoutManager = GridLayoutManager(getActivity(), 4)
        contactBeanArrayList = ArrayList()
        recyclerViewers!!.adapter = PortalViewerAdapterNew(requireContext(), groupAdapterCallBacks, contactBeanArrayList)
    }

    /**
     * Receives member events from PortalViewerAdapterNew.
     */
    var groupAdapterCallBacks: PortalViewerAdapterNew.PortalContactAdapterCallBacks =
        object : PortalViewerAdapterNew.PortalContactAdapterCallBacks {
            override fun onAddMemberClick() {
            }

            override fun onMemberRemove(position: Int) {
                // The adapter holds the same list instance, so removing here and then calling
                // notifyItemRemoved keeps the data and the grid in step. The position must be a
                // valid index, or removeAt throws.
                contactBeanArrayList.removeAt(position)
                recyclerViewers!!.adapter!!.notifyItemRemoved(position)
            }

            override fun onDrag(adapterPos: Int) {

            }
        }


    /**
     * Resets the member list, shows a progress dialog and posts GroupId and AccessToken. Success,
     * response error, failure and a lost connection each hide the dialog. A slow connection only
     * shows a toast.
     */
    private fun getGroupMemberDetail(groupId: Int) {
        contactBeanArrayList = ArrayList()
        showProgress(requireContext())
        val params: MutableMap<String, String> = HashMap()
        params["GroupId"] = "" + groupId
        params["AccessToken"] = getAccessToken(requireContext())
        val apiInterface = ApiClient.getClient().create(
            APIInterface::class.java
        )
        val call = apiInterface.getGroupMembers(params)
        RetrofitHelper(requireContext()).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(result: String, status: Boolean, message: String) {
                hideProgressDialog()
                if (status) {
                    try {
                        val jsonObject = JSONObject(result)
                        val data = jsonObject.getJSONObject("Data")
                        // Expects {"Data":{"lstPortalGroupMembers":[...]}}. A missing "Data"
                        // object throws JSONException, which is logged. A missing array gives
                        // null, and parseJsonArray ignores it.
                        parseJsonArray(data.optJSONArray("lstPortalGroupMembers"))
                    } catch (e: Exception) {
                        Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
                    }
                }
            }

            override fun onResponseError(error: String) {
                hideProgressDialog()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                hideProgressDialog()
            }

            override fun isInternetConnected(isConnected: Boolean) {
                if (!isConnected) {
                    hideProgressDialog()
                    showToast(resources.getString(R.string.noInternetConnection))
                }
            }

            override fun isInternetFast(isFast: Boolean) {
                super.isInternetFast(isFast)
                if (!isFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })
    }


    /**
     * A null or empty array leaves the list and adapter as they are. Otherwise each entry becomes
     * a ContactBean marked selected, so getViewerIds sends every loaded member. Missing keys read
     * as 0 for the id and "" for the strings.
     */
    private fun parseJsonArray(jsonArray: JSONArray?) {
        if (jsonArray != null && jsonArray.length() > 0) {
            contactBeanArrayList.clear()
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.optJSONObject(i)
                val portalViewer = ContactBean()
                portalViewer.userId = jsonObject.optInt("UserId")
                portalViewer.userDisplayName =
                    jsonObject.optString("DisplayName")
                portalViewer.userImage = jsonObject.optString("UserImage")
                portalViewer.isSelected = true
                contactBeanArrayList.add(portalViewer)
            }
            // A new adapter is built because getGroupMemberDetail replaced the list instance the
            // previous adapter held.
            recyclerViewers!!.adapter = (PortalViewerAdapterNew(
                requireContext(),
                groupAdapterCallBacks, contactBeanArrayList
            ))
        }
    }




/**
 * MODE_ADD and MODE_EDIT are the values read from the "groupMode" argument. The other codes
 * identify image requests in onActivityResult, and KEY_CURRENT_PHOTO_PATH is the saved-state key
 * for mCurrentPhotoPath.
 */
companion object {
    const val MODE_ADD = 0
    const val MODE_EDIT = 1
    private const val SELECT_FILE = 2
    private const val REQUEST_CAMERA = 1
    private const val SELECT_FILE_GALLERY = 3
    private const val KEY_CURRENT_PHOTO_PATH = "currentPhotoPath"
}
}
