/*
 * Shows one picture from an album list passed in its arguments. newInstance packs a position and
 * the serializable list into a Bundle, and onCreate reads them back. onCreateView binds both image
 * views before setUIData picks the item. The URL's extension decides the path: a .gif goes through
 * the GIF loader into imgViewGif, and anything else goes through the plain loader into imgView,
 * with coverpic given for both drawable arguments.
 */
package com.obvaza.android.app.newdesign.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.AlbumDetailBean
import com.obvaza.android.app.ui.fragment.BaseFragment
import com.obvaza.android.app.utils.AppUtils

class GalleryPostFragment : BaseFragment() {
    private lateinit var imgView: ImageView
    private lateinit var imgViewGif: ImageView
    private var mParam1: String? = null
    private var mParam2: String? = null
    private var bean: AlbumDetailBean? = null
    /**
     * Starts at 1, but onCreate overwrites it whenever arguments exist; a Bundle missing
     * "Position" yields 0, not 1.
     */
    var index = 1
    private lateinit var mContext: Context
    private var selectedMediaList: ArrayList<AlbumDetailBean>? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            if (arguments != null) {
                index = requireArguments().getInt("Position")
                selectedMediaList = requireArguments().getSerializable("albumArray") as ArrayList<AlbumDetailBean>?
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
       val view : View= inflater.inflate(R.layout.fragment_gallery_post, container, false)
        imgView=view.findViewById(R.id.imgView)
        imgViewGif=view.findViewById(R.id.imgViewGif)

       initIUView(view)
       registerForClickEvent()
    setUIData()
        return view
    }

    override fun setUIData() {
        super.setUIData()


        // The list must be non-null and index inside its bounds, or this line throws.
        bean = selectedMediaList!![index]

         // Keeps everything from the last dot, so ".../pic.GIF" gives ".GIF", which the case-blind
         // check below treats as a GIF; a URL with no dot makes lastIndexOf return -1 and
         // substring throw.
         var  checkGallOrVido=bean!!.imageUrl!!.substring(bean!!.imageUrl!!.lastIndexOf("."))

        if(checkGallOrVido.equals(".gif",ignoreCase = true))
        {
            // Only the chosen view is made visible; the other keeps the visibility set in the
            // layout.
            imgViewGif.visibility=View.VISIBLE



            AppUtils.loadGIFImage(
                mContext,
                imgViewGif,
                bean!!.imageUrl,
                R.drawable.coverpic, R.drawable.coverpic
            );
        }
        else
        {
            imgView.visibility=View.VISIBLE



            AppUtils.loadImage(
                mContext,
                imgView,
                bean!!.imageUrl,
                R.drawable.coverpic, R.drawable.coverpic
            );
        }
    }

    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"


        @JvmStatic
        fun newInstance(index: Int, selectedMediaList: ArrayList<AlbumDetailBean>):GalleryPostFragment{
            // The keys must match the ones onCreate reads, or the fragment falls back to position
            // 0 and a null list.
            return GalleryPostFragment().apply {
                var args=Bundle()
                args.putInt("Position",index)
                args.putSerializable("albumArray", selectedMediaList)
                arguments=args
            }
        }
    }
}
