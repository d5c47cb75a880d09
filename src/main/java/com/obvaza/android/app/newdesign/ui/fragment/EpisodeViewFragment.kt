/*
 * Shows the name and video of one episode, picked by position from the episode list stored in the
 * arguments. The player is built and prepared in onCreateView and released in onDestroyView. In
 * between, playWhenReady follows the user-visible hint, is cleared in onPause and restored from
 * the hint in onResume, so playback runs only while the hint is true and the fragment is resumed.
 * Create it with newInstance, since onCreateView requires both arguments.
 */
package com.obvaza.android.app.newdesign.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.SeasonEpisodeBean
import com.obvaza.android.app.utils.AppUtils

/**
 * One episode page of EpisodeVideoViewActivity: plays the episode video while the page is shown.
 */
class EpisodeViewFragment : Fragment() {

    private var player: SimpleExoPlayer? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_episode_view, container, false)
        // This is an unchecked cast of the list newInstance stored. The position must be within
        // it, or the lookup throws.
        val list = requireArguments().getSerializable(ARG_LIST) as ArrayList<SeasonEpisodeBean>
        val bean = list[requireArguments().getInt(ARG_POSITION)]
        val txtEpisodeName: TextView = view.findViewById(R.id.txtEpisodeName)
        val playerView: PlayerView = view.findViewById(R.id.playerView)
        // Falls back to defaultTitle when AppUtils.isStrNotNull rejects videoName.
        txtEpisodeName.text = if (AppUtils.isStrNotNull(bean.videoName)) bean.videoName else bean.defaultTitle
        player = SimpleExoPlayer.Builder(requireContext()).build().also {
            it.setMediaItem(MediaItem.fromUri(bean.videoUrl))
            it.prepare()
            // The hint may have been set before the player existed; reading it here applies it
            // once the player is made.
            it.playWhenReady = userVisibleHint
        }
        playerView.player = player
        return view
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The null-safe call covers hints that arrive before onCreateView or after onDestroyView
        // has cleared the player.
        player?.playWhenReady = isVisibleToUser
    }

    override fun onResume() {
        super.onResume()
        player?.playWhenReady = userVisibleHint
    }

    override fun onPause() {
        super.onPause()
        player?.playWhenReady = false
    }

    override fun onDestroyView() {
        // Releasing frees the player's resources each time the view is dropped. Clearing the field
        // stops later hint or lifecycle calls from touching the released player.
        player?.release()
        player = null
        super.onDestroyView()
    }

    companion object {
        private const val ARG_POSITION = "Position"
        private const val ARG_LIST = "episodeList"

        fun newInstance(position: Int, episodeList: ArrayList<SeasonEpisodeBean>): Fragment {
            val fragment = EpisodeViewFragment()
            fragment.arguments = Bundle().apply {
                putInt(ARG_POSITION, position)
                putSerializable(ARG_LIST, episodeList)
            }
            return fragment
        }
    }
}
