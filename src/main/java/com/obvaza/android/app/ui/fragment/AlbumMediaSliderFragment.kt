/*
 * Builds one page of the album slider from the arguments that newInstance stores: the whole
 * AlbumDetailBean list, this page's index into it, fromView and albumId. A bean whose mediaType,
 * trimmed and ignoring case, is "Video" gets its own SimpleExoPlayer attached to the PlayerView;
 * any other type loads imageUrl into the ImageView. Video playback follows the page's visibility
 * hint, stops in onPause, and the player is released together with the view, so every new view
 * creates a fresh player. fromView and albumId are only read from the arguments and stored by this
 * code.
 */
package com.obvaza.android.app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.AlbumDetailBean
import com.obvaza.android.app.utils.AppUtils

/**
 * One page of the album media slider (album viewer and photo filter screens): the photo, or the
 * video played while the page is shown. fromView and albumId say which screen the page is in.
 */
class AlbumMediaSliderFragment : BaseFragment() {

    private var player: SimpleExoPlayer? = null
    var fromView = 0
    var albumId: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.single_album_media_slider, container, false)
        // requireArguments throws when the fragment was created without arguments instead of
        // through newInstance.
        val args = requireArguments()
        fromView = args.getInt(ARG_FROM_VIEW)
        albumId = args.getString(ARG_ALBUM_ID)
        // Every page receives the full list and picks its own element here; a null list or an
        // out-of-range position fails at this point.
        val bean = (args.getSerializable(ARG_LIST) as ArrayList<AlbumDetailBean>)[args.getInt(ARG_POSITION)]
        val imgView: ImageView = view.findViewById(R.id.imgView)
        val playerView: PlayerView = view.findViewById(R.id.playerView)
        if (bean.mediaType.trim().equals("Video", true)) {
            imgView.visibility = View.GONE
            player = SimpleExoPlayer.Builder(requireContext()).build().also {
                it.setMediaItem(MediaItem.fromUri(bean.imageUrl))
                it.prepare()
                // Starts playing immediately only if this page is already the visible one;
                // otherwise a later setUserVisibleHint(true) starts it.
                it.playWhenReady = userVisibleHint
            }
            playerView.player = player
        } else {
            playerView.visibility = View.GONE
            val color = AppUtils.getColorCodeInt(bean.colorCode)
            AppUtils.loadImage(requireContext(), imgView, bean.imageUrl, color, color)
        }
        return view
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The hint can arrive before onCreateView or for a photo page; in that case player is null
        // and nothing happens.
        player?.playWhenReady = isVisibleToUser
    }

    override fun onPause() {
        super.onPause()
        // Nothing here restarts playback in onResume; playback only resumes when a later
        // setUserVisibleHint(true) arrives.
        player?.playWhenReady = false
    }

    override fun onDestroyView() {
        // The player is released before the field is cleared, so a visibility hint arriving after
        // the view is gone finds no player to touch.
        player?.release()
        player = null
        super.onDestroyView()
    }

    companion object {
        private const val ARG_POSITION = "Position"
        private const val ARG_LIST = "albumArray"
        private const val ARG_FROM_VIEW = "fromView"
        private const val ARG_ALBUM_ID = "albumId"

        /**
         * Packs everything the page needs into its arguments, so onCreateView can rebuild the page
         * from the Bundle alone.
         */
        @JvmStatic
        fun newInstance(position: Int, list: ArrayList<AlbumDetailBean>?, fromView: Int, albumId: String?): AlbumMediaSliderFragment {
            val fragment = AlbumMediaSliderFragment()
            fragment.arguments = Bundle().apply {
                putInt(ARG_POSITION, position)
                putSerializable(ARG_LIST, list)
                putInt(ARG_FROM_VIEW, fromView)
                putString(ARG_ALBUM_ID, albumId)
            }
            return fragment
        }
    }
}
