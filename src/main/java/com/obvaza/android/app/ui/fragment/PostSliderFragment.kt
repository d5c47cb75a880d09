/*
 * A fragment that shows one entry of a shared media list, either as an image with a tag overlay or
 * as a looping video, and lets the user tag friends on images. newInstance puts the position and
 * list into arguments, and onCreate reads them back. onCreateView then runs initIUView,
 * getIntentData and registerForClickEvent in that order, because the later two use views and the
 * dialog that initIUView assigns. A confirmed single tap on the image stores the tap point and
 * opens a friend-picker dialog, and picking a friend adds a tag at that point. A local broadcast
 * writes the current tags back into the list, and the instance at the last position returns the
 * list to the caller.
 */
package com.obvaza.android.app.ui.fragment

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.LoopingMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.trackselection.TrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultAllocator
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.harsh.instatag.InstaTag
import com.harsh.instatag.TagUser
import com.obvaza.android.app.R
import com.obvaza.android.app.api.PortalFriendListAPI
import com.obvaza.android.app.modal.AlbumDetailBean
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.ui.activity.GalleryPostActivity
import com.obvaza.android.app.ui.activity.TagPeopleActivity
import com.obvaza.android.app.ui.adapter.FriendToTagAdapter
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.EndlessRecyclerOnScrollListener
import com.obvaza.android.app.utils.Logger
import okhttp3.ResponseBody
import retrofit2.Call
import kotlin.jvm.JvmStatic

/**
 * The fragment implements Player.EventListener so that buildMediaSource can register it on the
 * player; only onPlayerStateChanged reacts to player events.
 */
class PostSliderFragment : Fragment(), View.OnClickListener, Player.EventListener {

    /**
     * newInstance writes these keys as literal strings, so any change here must also be made to
     * those literals.
     */
    private val ARG_SECTION_NUMBER = "section_number"
    private val MEDIA_LIST = "mediaList"
    private val FRIEND_LIST = "friendList"

    /**
     * Holds the media entries received in arguments. taglistReceiver overwrites the slot at index
     * with a copy that carries the current tags.
     */
    protected var selectedMediaList: ArrayList<AlbumDetailBean>? = ArrayList()
    /**
     * Position of the entry this fragment shows. It stays 1 until onCreate reads the argument, and
     * initIUView indexes the list with it, so it must be within the list's bounds.
     */
    var index = 1
    private var pageNo = 1
    lateinit var imageDataModel: AlbumDetailBean
    lateinit var dialog: Dialog
    var extension: String? = null
    private lateinit var mEditSearchForSomeOne: EditText
    private lateinit var mContext: Context

    private lateinit var insta_tag: InstaTag
    private lateinit var videoFullScreenPlayer: PlayerView
    lateinit var imageDisp: ImageView
    lateinit var layout_image: RelativeLayout
    lateinit var layout_video: RelativeLayout
    lateinit var ivVideoThumb: ImageView
    private lateinit var spinnerVideoDetails: ProgressBar
    private lateinit var linimage: LinearLayout
    private lateinit var mHeaderSearchSomeOne: RelativeLayout
    private lateinit var mRecyclerViewSomeOneToBeTagged: RecyclerView
    lateinit var txt_norecord: TextView
    lateinit var cancelimg: ImageView
    private lateinit var swipeToRefresh: SwipeRefreshLayout
    private lateinit var mSomeOneAdapter: FriendToTagAdapter
    /**
     * The list the friend picker shows. Preference reloads, search results and listReceiver each
     * replace the reference, and each replacement is followed by mSomeOneAdapter.setUserList.
     */
    private var mSomeOnes = ArrayList<ContactBean>()
    var path: String? = null
    lateinit var mScrollListener: EndlessRecyclerOnScrollListener
    var someEventListener: onSomeEventListener? = null
    var tagPeopleActivity: TagPeopleActivity? = null

    interface onSomeEventListener {
        fun someEvent(s: String)
    }

    companion object {
        @JvmStatic
        fun newInstance(
            index: Int,
            selectedMediaList: ArrayList<AlbumDetailBean>
        ): PostSliderFragment {
            // Builds the fragment with its position and media list in arguments; onCreate reads
            // them back with the same keys.
            return PostSliderFragment().apply {
                arguments = Bundle().apply {
                    putInt("section_number", index)
                    putSerializable("mediaList", selectedMediaList)
                }
            }
        }

        /**
         * Converts using the system display density and truncates. For example, 10 dp at density
         * 2.75 gives 27.5, which becomes 27.
         */
        fun dpToPx(dp: Int): Int {
            val r = Resources.getSystem()
            return (dp * r.displayMetrics.density).toInt()
        }
    }

    /**
     * Both receivers are registered on attach, so they are live for the fragment's whole attached
     * lifetime. onDetach unregisters the same instances.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This TagPeopleActivity instance serves only to call getMyProfileDataFromPreference here
        // and in the refresh and load-more paths.
        tagPeopleActivity = TagPeopleActivity()
        mContext = context
        LocalBroadcastManager.getInstance(context).registerReceiver(
            listReceiver,
            IntentFilter("com.tagpeople.postslider")
        )

        LocalBroadcastManager.getInstance(context).registerReceiver(
            taglistReceiver,
            IntentFilter("com.data.postslider")
        )

        // Seeds the picker list before getIntentData builds the adapter around it.
        mSomeOnes =
            tagPeopleActivity!!.getMyProfileDataFromPreference(this.context)
    }


    /**
     * If arguments is null, index keeps its default of 1 and the list keeps its initial empty
     * value. The unchecked cast expects the serialized value to be an ArrayList<AlbumDetailBean>.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            index = getInt(ARG_SECTION_NUMBER)
            selectedMediaList = getSerializable(MEDIA_LIST) as ArrayList<AlbumDetailBean>?
            Logger.d("SelectedMediaListData", selectedMediaList.toString())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The order of the three calls below matters: initIUView assigns the dialog views that the
        // other two calls read.
        val rootView = inflater.inflate(R.layout.tagimage_item, container, false)
        initIUView(rootView);
        getIntentData()
        registerForClickEvent()
        return rootView
    }

    /**
     * Shared Glide options: placeholder and fallback set to 0 give no drawable while loading or on
     * a null model, and DiskCacheStrategy.ALL caches both source and transformed data.
     */
    private val requestOptions: RequestOptions = RequestOptions()
        .placeholder(0).fallback(0).skipMemoryCache(false)
        .diskCacheStrategy(DiskCacheStrategy.ALL)


    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
        }
    }

    /**
     * Picks the entry at index and shows it as an image or a video, restores any saved tags, and
     * builds the friend-picker dialog that photoEvent later shows.
     */
    protected fun initIUView(view: View) {
        videoFullScreenPlayer = view.findViewById(R.id.videoFullScreenPlayer)
        imageDisp = view.findViewById(R.id.imageDisp)
        ivVideoThumb = view.findViewById(R.id.ivVideoThumb)
        spinnerVideoDetails = view.findViewById(R.id.spinnerVideoDetails)
        linimage = view.findViewById(R.id.linimage)
        layout_image = view.findViewById(R.id.layout_image)
        layout_video = view.findViewById(R.id.layout_video)
        insta_tag = view.findViewById(R.id.insta_tag)
        insta_tag.setCanWeAddTags(true)
        insta_tag.setTaggedPhotoEvent(photoEvent)
        // Sets the player's minimum height to the device height so the video area fills the screen
        // height.
        videoFullScreenPlayer.minimumHeight = AppUtils.deviceHeight(requireContext())
        imageDataModel = selectedMediaList!![index]

        val imgUrl = imageDataModel.imageUrl!!
        // Takes everything from the last dot, dot included. For example, "a/photo.JPG" gives
        // ".JPG", which matches ".jpg" ignoring case, while "a/photo.jpg?x=1" gives ".jpg?x=1" and
        // falls to the video branch. The URL must contain a dot, since lastIndexOf returns -1
        // otherwise.
        extension = imgUrl.substring(imageDataModel.imageUrl!!.lastIndexOf("."))
        // Only the four listed extensions count as images; every other extension is handed to the
        // video player.
        if (extension.equals(".jpg", true) || extension.equals(
                ".jpeg",
                true
            ) || extension.equals(".png", true) || extension.equals(".gif", true)
        ) {
            videoFullScreenPlayer.visibility = View.GONE
            layout_image.visibility = View.VISIBLE
            layout_video.visibility = View.GONE
            val requestBuilder = Glide.with(this).load(imageDataModel.imageUrl)
                .apply(requestOptions)
            // Loads into InstaTag's own image view so the tags are laid over the same image.
            requestBuilder.into(insta_tag.getTagImageView())
        } else {
            videoFullScreenPlayer.visibility = View.VISIBLE
            layout_image.visibility = View.GONE
            layout_video.visibility = View.VISIBLE
            setUp(imageDataModel.imageUrl)
        }

        // Re-adds saved tags and shows linimage only when the entry has at least one tag.
        if (imageDataModel.tagToBeTaggeds != null && imageDataModel.tagToBeTaggeds?.size != 0) {
            linimage.visibility = View.VISIBLE
            for (value in imageDataModel.tagToBeTaggeds!!) {

                // Stored positions and sizes are truncated to Int, and the user id is turned into
                // a string by concatenation.
                insta_tag.addTag(
                    value.positionX.toInt(),
                    value.positionY.toInt(),
                    value.userName,
                    "" + value.userId,
                    value.height.toInt(),
                    value.width.toInt(),
                    value.deviceType
                )
            }
        }

        // One full-screen translucent dialog is built per view and reused: photoEvent shows it,
        // and the cancel icon hides it.
        dialog = Dialog(context!!, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // -1 is MATCH_PARENT, so the dialog window fills both width and height.
        dialog.window?.setLayout(-1, -1);
        dialog.setContentView(R.layout.activity_friendag_dialog)
        swipeToRefresh = dialog.findViewById(R.id.swipeToRefresh)
        mRecyclerViewSomeOneToBeTagged = dialog.findViewById(R.id.rv_firend_to_be_tagged)
        mRecyclerViewSomeOneToBeTagged.layoutManager = LinearLayoutManager(context)
        mEditSearchForSomeOne = dialog.findViewById(R.id.search_person)
        mEditSearchForSomeOne.addTextChangedListener(textWatcher)
        mHeaderSearchSomeOne = dialog.findViewById(R.id.header_search_someone)
        txt_norecord = dialog.findViewById(R.id.txt_norecord)
        cancelimg = dialog.findViewById(R.id.cancelimg)
        // The dialog is hidden rather than dismissed, so the search text and list stay in place
        // for the next tap.
        cancelimg.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                dialog.hide()
            }

        })

        setSwipeToRefresh()
    }

    /**
     * A pull-to-refresh clears the search field, reloads the list from preferences, stops the
     * spinner and pushes the list to the adapter.
     */
    private fun setSwipeToRefresh() {
        swipeToRefresh.setColorSchemeResources(R.color.colorAccent)
        swipeToRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {

            override fun onRefresh() {
                mEditSearchForSomeOne.setText("")
                mSomeOnes =
                    tagPeopleActivity!!.getMyProfileDataFromPreference(context)
                if (swipeToRefresh.isRefreshing) {
                    swipeToRefresh.isRefreshing = false
                }
                mSomeOneAdapter.setUserList(mSomeOnes)
            }
        })
    }

    /**
     * Gates lazyLoading's page increment; a new search sets it back to true.
     */
    private var isLoadMore = true;
    /**
     * Attaches an endless-scroll listener that increments pageNo and reloads from preferences
     * whenever more items are requested while isLoadMore is true.
     */
    private fun lazyLoading() {
        mScrollListener = object : EndlessRecyclerOnScrollListener() {
            override fun onLoadMore() {
                if (isLoadMore) {
                    ++pageNo
                    tagPeopleActivity!!.getMyProfileDataFromPreference(context)
                }
            }
        }
        mRecyclerViewSomeOneToBeTagged.addOnScrollListener(mScrollListener)
    }


    /**
     * Only the keyboard's search action starts a query. Returning true consumes that action, and
     * returning false lets other actions take their default handling.
     */
    protected fun registerForClickEvent() {
        mEditSearchForSomeOne.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    isLoadMore = true
                    mEditSearchForSomeOne.clearFocus()
                    pageNo = 1
                    // The trim predicate removes every char up to the space character from both
                    // ends, so leading or trailing spaces and control characters do not reach the
                    // query.
                    val searchText = mEditSearchForSomeOne.text.toString().trim { it <= ' ' }
                    getFriendListApi(searchText, context)
                    return true
                }
                return false
            }
        })
    }

    /**
     * Shows a progress dialog before the request, and each of the three result callbacks hides it.
     * A successful response replaces the picker list, and a response whose flag is false shows the
     * server message in a toast using the given context.
     */
    fun getFriendListApi(searchText: String, context: Context?) {
        val params = HashMap<String, String>()
        params["AccessToken"] = "" + AppUtils.getAccessToken(requireContext())
        params["SearchName"] = searchText
        AppUtils.showProgress(requireContext())
        PortalFriendListAPI.getUserFriends(
            requireContext(),
            params,
            object : PortalFriendListAPI.StringRequestHandler() {
                override fun onSuccess(
                    response: String,
                    isSuccess: Boolean,
                    message: String,
                    contactBeanList: java.util.ArrayList<ContactBean>
                ) {
                    AppUtils.hideProgressDialog()
                    if (isSuccess) {
                        Logger.e("RespoList", "" + mSomeOnes.toString())
                        // The server result replaces the list wholesale, so no earlier page or
                        // preference data is kept.
                        mSomeOnes = contactBeanList
                        if (swipeToRefresh.isRefreshing) {
                            swipeToRefresh.isRefreshing = false
                        }
                        mSomeOneAdapter.setUserList(mSomeOnes)
                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                    }
                }

                override fun onResponseError(error: String) {
                    AppUtils.hideProgressDialog()
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    AppUtils.hideProgressDialog()
                }

                override fun isInternetConnected(isConnected: Boolean) {

                }
            })
    }

    /**
     * Wraps the current mSomeOnes in the adapter with onSomeOneClicked as its click handler. It
     * must run after initIUView, which assigns the RecyclerView and header.
     */
    fun getIntentData() {
        mRecyclerViewSomeOneToBeTagged.visibility = View.VISIBLE
        mHeaderSearchSomeOne.visibility = View.VISIBLE
        mSomeOneAdapter = FriendToTagAdapter(mSomeOnes, requireActivity(), onSomeOneClicked)
        mRecyclerViewSomeOneToBeTagged.adapter = mSomeOneAdapter
    }

    /**
     * Last snapshot of the overlay tags, taken by taglistReceiver.
     */
    var tagListPost = ArrayList<TagUser>()

    /**
     * The player is created and attached even for a null URI, but it is prepared only when a URI
     * is present.
     */
    private fun setUp(videoUri: String?) {
        initializePlayer()
        if (videoUri == null) {
            return;
        }
        val uri = Uri.parse(videoUri)
        buildMediaSource(uri)
    }

    /**
     * Null until the first setUp and again after releasePlayer, which lets initializePlayer build
     * a fresh instance.
     */
    private var player: SimpleExoPlayer? = null

    /**
     * Creates the player with an adaptive track selector only when none exists. The player is
     * attached to the view on every call.
     */
    private fun initializePlayer() {
        if (player == null) {
            val loadControl: LoadControl = DefaultLoadControl.Builder()
                .setAllocator(DefaultAllocator(true, 16))
                .setBufferDurationsMs(5001, 5002, 1500, 5000)
                .setTargetBufferBytes(-1)
                .setPrioritizeTimeOverSizeThresholds(true)
                .build()
            val bandwidthMeter: BandwidthMeter = DefaultBandwidthMeter()
            val videoTrackSelectionFactory: ExoTrackSelection.Factory =
                AdaptiveTrackSelection.Factory()
            val trackSelector: TrackSelector = DefaultTrackSelector(videoTrackSelectionFactory)

            player = ExoPlayerFactory.newSimpleInstance(
                mContext,
                trackSelector,
                DefaultLoadControl()
            )


        }
        videoFullScreenPlayer.player = player
    }

    /**
     * Builds an HTTP data source whose user agent comes from the app name, and wraps the media in
     * a LoopingMediaSource so the video repeats. playWhenReady starts playback as soon as enough
     * media is buffered.
     */
    private fun buildMediaSource(mUri: Uri) {
        val bandwidthMeter = DefaultBandwidthMeter()
        val dataSourceFactory = DefaultDataSourceFactory(
            context!!, Util.getUserAgent(context!!, getString(R.string.app_name)), bandwidthMeter
        )
        // This is the MediaSource representing the media to be played.

        val videoSource =
            ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(mUri)
        val loopingSource = LoopingMediaSource(videoSource)
        // Prepare the player with the source.
        player!!.prepare(loopingSource)
        player!!.playWhenReady = true
        // Removing the listener before adding it keeps repeated calls from registering the
        // fragment twice.
        player!!.removeListener(this)
        player!!.addListener(this)
    }

    /**
     * Setting the field to null makes a second call do nothing and lets initializePlayer create a
     * new player later.
     */
    private fun releasePlayer() {
        if (player != null) {
            player!!.release()
            player = null
        }
    }

    /**
     * Clearing playWhenReady stops playback but keeps the player and its buffer for a later
     * resume.
     */
    private fun pausePlayer() {
        if (player != null) {
            player!!.playWhenReady = false
            player!!.playbackState
        }
    }

    private fun resumePlayer() {
        if (player != null) {
            player!!.playWhenReady = true
            player!!.playbackState
        }
    }

    override fun onClick(v: View) {}
    override fun onTimelineChanged(
        timeline: Timeline,
        manifest: Any?,
        reason: Int
    ) {
    }

    override fun onTracksChanged(
        trackGroups: TrackGroupArray,
        trackSelections: TrackSelectionArray
    ) {
    }

    override fun onLoadingChanged(isLoading: Boolean) {
    }

    /**
     * The spinner is shown while buffering and hidden when ready, and imageDisp is hidden in both
     * states. The idle and ended states leave the views unchanged.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            Player.STATE_BUFFERING -> {
                spinnerVideoDetails.visibility = View.VISIBLE
                imageDisp.visibility = View.GONE
            }
            Player.STATE_READY -> {
                spinnerVideoDetails.visibility = View.GONE
                imageDisp.visibility = View.GONE
            }
        }
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
    }

    override fun onPlayerError(error: ExoPlaybackException) {
    }

    override fun onPositionDiscontinuity(reason: Int) {
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
    }

    override fun onSeekProcessed() {}
    /**
     * Only pauses on pause; the player is released in onDestroy and onDetach.
     */
    override fun onPause() {
        super.onPause()
        pausePlayer()
    }

    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
    }

    /**
     * Unregisters the two receivers registered in onAttach, using the same instances.
     */
    override fun onDetach() {
        super.onDetach()
        releasePlayer()
        val context = context!!
        LocalBroadcastManager.getInstance(context).unregisterReceiver(taglistReceiver)
        context.let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver(listReceiver)
        }
        releasePlayer()
    }

    /**
     * Last confirmed tap position on the image. photoEvent writes it, and onSomeOneClicked reads
     * it, so a tap must come before a friend is chosen.
     */
    private var mAddTagInX = 0
    private var mAddTagInY = 0

    /**
     * A confirmed single tap records the position and opens the picker on the UI thread. The other
     * gestures return true to mark them handled without acting.
     */
    private val photoEvent = object : InstaTag.PhotoEvent {
        override fun singleTapConfirmedAndRootIsInTouch(x: Int, y: Int) {

            activity!!.runOnUiThread {
                mAddTagInX = x
                mAddTagInY = y
                mRecyclerViewSomeOneToBeTagged.visibility = View.VISIBLE
                mHeaderSearchSomeOne.visibility = View.VISIBLE
                dialog.show()
            }

        }

        override fun onSingleTapEvent(motionEvent: MotionEvent?): Boolean {
            return true
        }

        override fun onDoubleTap(motionEvent: MotionEvent): Boolean {
            return true
        }

        override fun onDoubleTapEvent(motionEvent: MotionEvent): Boolean {
            return true
        }

        override fun onLongPress(motionEvent: MotionEvent) {}
    }


    /**
     * Replaces the picker list with the "TAG_LIST" extra, which must be an ArrayList<ContactBean>,
     * or the cast throws. It then stops any refresh spinner and pushes the list to the adapter.
     */
    var listReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            mSomeOnes.clear()
            mSomeOnes = intent.getSerializableExtra("TAG_LIST") as ArrayList<ContactBean>
            if (swipeToRefresh.isRefreshing) {
                swipeToRefresh.isRefreshing = false
            }
            mSomeOneAdapter.setUserList(mSomeOnes)
        }
    }


    /**
     * Device type passed with tags added from the picker; restored tags use their own stored
     * deviceType.
     */
    var tagDevice = 1
    /**
     * Every attached instance receives this broadcast and stores its overlay tags into its own
     * slot, keeping the URL and id. Only the instance at the last position then returns the list
     * and finishes the activity.
     */
    var taglistReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            tagListPost = getTagList()

            var imageUrl = imageDataModel.imageUrl!!;
            var imageName = imageUrl.substring(imageUrl.lastIndexOf("/")+1)

            selectedMediaList?.set(
                index,
                AlbumDetailBean(imageUrl, imageDataModel.imageId, tagListPost)
            );

            // For example, with three entries only the fragment with index 2 finishes the
            // activity.
            if (index == selectedMediaList!!.size - 1) {
                var intent = Intent(this@PostSliderFragment.context, GalleryPostActivity::class.java);
                intent.putExtra("MediaType", "Image");
                intent.putExtra(
                    "AlbumMode",
                    if (imageDataModel.imageId == null) GalleryPostActivity.POST_ADD else GalleryPostActivity.POST_EDIT
                );
                intent.putExtra("ImageTagArray", selectedMediaList);
                intent.putExtra("data", "receive");
                // The result is set before finish so the caller receives RESULT_OK with the tagged
                // list.
                requireActivity().setResult(Activity.RESULT_OK, intent);
                requireActivity().finish();
            }
        }
    }

    /**
     * Reads the tags currently on the InstaTag overlay; taglistReceiver stores them back into the
     * media list.
     */
    fun getTagList(): ArrayList<TagUser> {
        Logger.d("tagListData", "" + insta_tag.getTags().toString())
        return insta_tag.getTags()
    }

    /**
     * Closes the picker, hides the keyboard, and adds a tag for the chosen friend at the last tap
     * position, then shows linimage.
     */
    var onSomeOneClicked: FriendToTagAdapter.SomeOneClickListener = object : FriendToTagAdapter.SomeOneClickListener {
        override fun onSomeOneClicked(someOne: ContactBean?, position: Int) {
            dialog.dismiss()
            activity!!.runOnUiThread(object : Runnable {
                override fun run() {
                    val imm =
                        activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // The keyboard is hidden only when some view has focus, because the window
                    // token comes from that focused view.
                    if (activity!!.currentFocus != null) {
                        imm.hideSoftInputFromWindow(
                            activity!!.currentFocus!!.windowToken,
                            0
                        )
                    }
                    // New tags pass 0 for height and width, unlike restored tags, which pass their
                    // stored sizes.
                    insta_tag.addTag(
                        mAddTagInX,
                        mAddTagInY,
                        someOne!!.userDisplayName,
                        "" + someOne.userId,
                        0,
                        0,
                        tagDevice
                    )
                    linimage.visibility = View.VISIBLE


                    var width = insta_tag.width.toString()
                    var height = insta_tag.height.toString()
                    Logger.d(
                        "SelectedMediaListData",
                        "Click$width==$height" +
                                "Screen width ${AppUtils.deviceWidth(requireContext())}"
                    )

                    Log.e(
                        "insta_taglistt", ("\n     eeret" + mAddTagInX + "==" + mAddTagInY + "==" +
                                someOne.userId + "==" + someOne.userDisplayName +
                                "\n     " + imageDataModel.imageUrl +
                                "\n     ").trimIndent()
                    )
                    // The confirmation toast appears only when the entry has an image URL.
                    if (imageDataModel.imageUrl != null) {
                        Log.e("lasttttarray", selectedMediaList.toString())
                        Toast.makeText(activity, "Photo tagged successfully", Toast.LENGTH_SHORT)
                            .show()
                    }
                }

            })

        }
    }
}
