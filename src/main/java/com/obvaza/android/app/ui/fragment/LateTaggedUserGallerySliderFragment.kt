/*
 * Shows one album media item as a page in a slider: it sizes the item's frame, loads the image
 * with Glide and overlays view-only user tags that the viewer can toggle. onCreate reads the page
 * index, a parent position and the album list from the arguments. onCreateView then runs
 * initIUView, which binds the views, configures the item at index and sets up zoom. Tags are laid
 * out only after the first pre-draw pass, once the tag view has a measured size, and they start
 * hidden. A set of image URLs records which images currently show their tags, and a double tap on
 * the zoom overlay plays a like animation and later sends two local broadcasts.
 */
package com.obvaza.android.app.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.ablanco.zoomy.DoubleTapListener
import com.ablanco.zoomy.LongPressListener
import com.ablanco.zoomy.TapListener
import com.ablanco.zoomy.Zoomy
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.harsh.instatag.InstaTag
import com.harsh.instatag.TagUser
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.AlbumDetailBean
import com.obvaza.android.app.ui.PortalApp
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger

class LateTaggedUserGallerySliderFragment : BaseFragment() {
    /**
     * Position in selectedMediaList that this page shows; onCreate replaces the default of 1 with
     * the "Position" argument.
     */
    var index = 1
    private var selectedMediaList: ArrayList<AlbumDetailBean>? = null
    private var mContext: Context? = null
    private var imgView: ImageView? = null
    private var bluerImg: ImageView? = null
    private var mainLay: RelativeLayout? = null
    private var isMultipleImage = false
    lateinit var insta_tag_tagged_photo: InstaTag
    var tagListData: ArrayList<TagUser>? = null
    var screenWidth: Int = 0
    var screenHeight: Int = 0
    var deviceWidth: Int = 0
    lateinit var tag_indicator: ImageView

    var sliderUpDown = Handler()
    private lateinit var rlTag: RelativeLayout
    /**
     * Read from the "main Position" argument and sent as the "Position" extra of the like-list
     * broadcast.
     */
    internal var mainIndex: Int = 0

    private val requestOptions = RequestOptions()
            .placeholder(0)
            .fallback(0)
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.ALL)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Used as the frame width when a single image's height is derived from its aspect ratio.
        deviceWidth = requireContext().let { AppUtils.deviceWidth(it) }!!
        // selectedMediaList and tagsShowHideHelper are set only inside this block, and initIUView
        // and the indicator click dereference both with !!, so the fragment needs arguments.
        if (arguments != null) {
            index = arguments!!.getInt(ARG_PARAM1)
            // The key is ARG_PARAM1 with "main " in front, which gives "main Position".
            // newInstance writes the same key.
            mainIndex = arguments!!.getInt("main $ARG_PARAM1")
            selectedMediaList = arguments!!.getSerializable(ARG_PARAM2) as ArrayList<AlbumDetailBean>?
            tagsShowHideHelper = HashSet()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.latetagged_album_media_view, container, false)
        initIUView(view)
        registerForClickEvent()
        return view
    }

    override fun initIUView(view: View) {
        super.initIUView(view)
        // With more than one item, configureTaggedPhotoViewHolder uses a fixed frame height and a
        // blurred background instead of the aspect height.
        isMultipleImage = selectedMediaList!!.size > 1
        tagListData = ArrayList()
        rlTag = view.findViewById(R.id.rlTag)
        imgView = view.findViewById(R.id.imgView)
        insta_tag_tagged_photo = view.findViewById(R.id.insta_tag_tagged_photo)
        bluerImg = view.findViewById(R.id.bluerImg)
        tag_indicator = view.findViewById(R.id.tagUserBtn)
        // Runs after rlTag, bluerImg, the tag view and tag_indicator are bound, because it changes
        // the visibility and layout of each of them.
        configureTaggedPhotoViewHolder(index)
        mainLay = view.findViewById(R.id.mainLay)
        // Toggles by image URL. A URL that is not in the set shows the tags and is added, and a
        // URL that is in the set hides them and is removed. Two items with the same URL therefore
        // share one state.
        tag_indicator.setOnClickListener { view1 ->
            val mSelectedItemDetails = selectedMediaList!![index]
            if (!tagsShowHideHelper!!.contains(mSelectedItemDetails.imageUrl)) {
                insta_tag_tagged_photo.showTags()
                tagsShowHideHelper!!.add(mSelectedItemDetails.imageUrl)
            } else {
                insta_tag_tagged_photo.hideTags()
                tagsShowHideHelper!!.remove(mSelectedItemDetails.imageUrl)
            }
        }

        insta_tag_tagged_photo.setLikeDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_fire, null))
        insta_tag_tagged_photo.setLikeColor(ContextCompat.getColor(mContext!!, R.color.transparent))
        // Must come after insta_tag_tagged_photo is bound, because zoom targets its inner image
        // view.
        setZoom()
    }


    /**
     * Holds the image URLs whose tags are currently visible. Entries are nullable because imageUrl
     * is passed in as it is.
     */
    private var tagsShowHideHelper: HashSet<String?>? = null

    private val photoEvent: InstaTag.PhotoEvent = object : InstaTag.PhotoEvent {

        override fun singleTapConfirmedAndRootIsInTouch(x: Int, y: Int) {
            PortalApp.instance.currentActivity?.forcehideKeyBoard()

        }

        override fun onLongPress(e: MotionEvent) {
            PortalApp.instance.currentActivity?.forcehideKeyBoard()

        }

        override fun onDoubleTap(e: MotionEvent): Boolean {

            PortalApp.instance.currentActivity?.forcehideKeyBoard()
            AppUtils.preventTwoClick(insta_tag_tagged_photo)
            insta_tag_tagged_photo.animateLike()
            val runnable = object : Runnable {
                override fun run() {
                    val intent = Intent("com.data.likePost")
                    LocalBroadcastManager.getInstance(activity!!).sendBroadcast(intent)
                    Logger.e("hello", "mainIndex :: $mainIndex")
                    val intent1 = Intent("com.data.likePostlist")
                    intent1.putExtra("Position", mainIndex)
                    LocalBroadcastManager.getInstance(activity!!).sendBroadcast(intent1)
                }
            }
            val handler = Handler()
            handler.postDelayed(runnable, 1200)
            return true
        }

        override fun onSingleTapEvent(e: MotionEvent?): Boolean {
            PortalApp.instance.currentActivity?.forcehideKeyBoard()
            return true
        }

        override fun onDoubleTapEvent(e: MotionEvent): Boolean {
            PortalApp.instance.currentActivity?.forcehideKeyBoard()
            return true
        }


    }

    private fun setZoom() {
        // The fragment's context must be an Activity. The cast throws if it is not, or if the
        // fragment is not attached.
        val builder = Zoomy.Builder(getContext() as Activity)
                .target(insta_tag_tagged_photo.getTagImageView())
                .tapListener(object : TapListener {
                    override fun onTap(v: View?) {
                        PortalApp.instance.currentActivity?.forcehideKeyBoard()
                    }
                })
                .longPressListener(object : LongPressListener {
                    override fun onLongPress(v: View?) {
                        PortalApp.instance.currentActivity?.forcehideKeyBoard()
                    }
                })
                .doubleTapListener(object : DoubleTapListener {
                    override fun onDoubleTap(v: View?) {
                        PortalApp.instance.currentActivity?.forcehideKeyBoard()

                        AppUtils.preventTwoClick(insta_tag_tagged_photo)
                        insta_tag_tagged_photo.animateLike()
                        // Sends "com.data.likePost" with no extras, then "com.data.likePostlist"
                        // with "Position" set to mainIndex.
                        val runnable = object : Runnable {
                            override fun run() {
                                val intent = Intent("com.data.likePost")
                                LocalBroadcastManager.getInstance(mContext!!).sendBroadcast(intent)
                                Logger.e("hello", "mainIndex :: $mainIndex")
                                val intent1 = Intent("com.data.likePostlist")
                                intent1.putExtra("Position", mainIndex)
                                LocalBroadcastManager.getInstance(mContext!!).sendBroadcast(intent1)
                            }
                        }
                        // The Handler is bound to the current thread's looper, so both broadcasts
                        // go out on that thread 1200 ms after the double tap.
                        val handler = Handler()
                        handler.postDelayed(runnable, 1200)

                    }
                })
        builder.register()
    }

    private fun configureTaggedPhotoViewHolder(position: Int) {
        // position must be a valid index into selectedMediaList, or this throws
        // IndexOutOfBoundsException.
        val mSelectedItemDetails = selectedMediaList!![position]
        // All three views start GONE, so only the branches below make any of them visible.
        bluerImg!!.visibility = View.GONE
        insta_tag_tagged_photo.visibility = View.GONE
        tag_indicator.visibility = View.GONE
        val colorCode = AppUtils.getColorCodeInt(mSelectedItemDetails.colorCode)
        // A height of zero or less counts as unknown. In that case, as with multiple items, the
        // frame is fixed at the _300sdp dimension and the blurred image fills it. Otherwise the
        // height comes from deviceWidth and the item's height and width.
        if (isMultipleImage || mSelectedItemDetails.height <= 0) {
            val layoutParams = rlTag.layoutParams
            layoutParams.height = getResources().getDimension(R.dimen._300sdp).toInt()
            rlTag.requestLayout()
            bluerImg!!.visibility = View.VISIBLE
            AppUtils.loadBlurImage(requireContext(), bluerImg!!, mSelectedItemDetails.imageUrl, R.drawable.coverpic, R.drawable.coverpic)

        } else {
            val layoutParams = rlTag.layoutParams
            layoutParams.height = AppUtils.getAspectHeight(deviceWidth, mSelectedItemDetails.height, mSelectedItemDetails.width)
            rlTag.requestLayout()
        }
        // Only items whose mediaType equals "Image" get the tag view, the Glide load and the tags.
        // Other types keep the tag view and indicator hidden.
        if (mSelectedItemDetails.mediaType == "Image") {
            insta_tag_tagged_photo.visibility = View.VISIBLE
            // The placeholder and error drawables set here override the ones in requestOptions, so
            // a slow or failed load shows the item's colorCode. The thumbnail loads at a tenth of
            // the size first.
            Glide.with(this)
                    .load(mSelectedItemDetails.imageUrl)
                    .apply(requestOptions)
                    .placeholder(ColorDrawable(colorCode))
                    .error(ColorDrawable(colorCode))
                    .thumbnail(0.1f).dontAnimate()
                    .into(insta_tag_tagged_photo.getTagImageView())
            // Image items must carry a non-null tagToBeTaggeds list, or the !! throws.
            val `object` = mSelectedItemDetails.tagToBeTaggeds
            val lengthTagsArray = `object`!!.size
            tagListData = mSelectedItemDetails.tagToBeTaggeds

            //only show the tag indicator if there are tags....
            if (lengthTagsArray > 0) {
                tag_indicator.visibility = View.VISIBLE
            }
            // Tag positions need the view's measured width and height, which are zero before
            // layout. The listener removes itself on its first call, so the tags are added only
            // once per configure.
            insta_tag_tagged_photo.viewTreeObserver!!
                    .addOnPreDrawListener(
                            object : ViewTreeObserver.OnPreDrawListener {
                                // Implementation of the
                                // getViewTreeObserver listener
                                override fun onPreDraw(): Boolean {
                                    insta_tag_tagged_photo.viewTreeObserver!!
                                            .removeOnPreDrawListener(
                                                    this
                                            )
                                    screenHeight = insta_tag_tagged_photo.height
                                    screenWidth = insta_tag_tagged_photo.width
                                    // With adding switched off, taps cannot create new tags; the
                                    // ones loaded here can only be shown or hidden.
                                    insta_tag_tagged_photo.canWeAddTags = false
                                    insta_tag_tagged_photo.addTagViewFromTags(tagListData, screenWidth, screenHeight)
                                    // Tags start hidden, so the first indicator click for a URL
                                    // that is not in the set shows them.
                                    insta_tag_tagged_photo.hideTags()
                                    // Here we will get height and width of image.
                                    return true
                                }
                            }
                    )

        }
    }


    /**
     * Only delegates to the base class; no click handling is added here.
     */
    override fun registerForClickEvent() {
        super.registerForClickEvent()
    }

    companion object {

        private const val ARG_PARAM1 = "Position"
        private const val ARG_PARAM2 = "albumArray"

        @JvmStatic
        fun newInstance(index: Int, selectedMediaList: ArrayList<AlbumDetailBean>, mainPosition: Int): TaggedUserGallerySliderFragment {
            val fragment = TaggedUserGallerySliderFragment()
            val args = Bundle()
            args.putInt(ARG_PARAM1, index)
            args.putInt("main $ARG_PARAM1", mainPosition)
            args.putSerializable(ARG_PARAM2, selectedMediaList)
            fragment.arguments = args
            return fragment
        }

        fun dpToPx(dp: Float): Int {
            // Multiplies by the system display density and truncates the result, so 10dp at
            // density 2.75 gives 27.5, which becomes 27.
            return (dp * Resources.getSystem().displayMetrics.density).toInt()
        }
    }
}
