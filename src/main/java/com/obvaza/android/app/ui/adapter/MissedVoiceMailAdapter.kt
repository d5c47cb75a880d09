/*
 * Binds a list of voicemail records to swipeable RecyclerView rows. Each row shows the sender, a
 * local time converted from UTC, an mm:ss duration and a direction icon. Tapping a row looks for a
 * cached copy of the audio under the public Downloads folder. If none exists, the audio is fetched
 * on an AsyncTask behind a progress indicator and then played in an AudioPlayerDialog; otherwise
 * it plays at once. Delete and profile taps go to VoiceMailCallback by position. All swipe
 * listeners share lastPosition, so starting a swipe on one row rebinds the row swiped before it,
 * whose reset() closes it.
 */
package com.obvaza.android.app.ui.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.github.ybq.android.spinkit.SpinKitView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.VoiceMailBean
import com.obvaza.android.app.ui.dailog.AudioPlayerDialog
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.widget.SwipeLayout

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.text.ParseException
import java.util.ArrayList
import java.util.Objects
import java.util.TimeZone

class MissedVoiceMailAdapter(
    private val context: Context,
    private val voiceMailCallback: VoiceMailCallback
) : RecyclerView.Adapter<MissedVoiceMailAdapter.MyViewHolder>() {
    /**
     * Set by casting the constructor context, so constructing with a non-Activity context throws
     * ClassCastException.
     */
    private val activity: Activity
    private var voiceMailBeanList: List<VoiceMailBean> = ArrayList()
    /**
     * Adapter position of the row most recently swiped; -1 means no row has been swiped since
     * creation.
     */
    private var lastPosition = -1

    init {
        this.activity = context as Activity
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.missed_portal_row, viewGroup, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val voiceMailBean = voiceMailBeanList[position]
        holder.txtName.text = voiceMailBean.senderName
        // The raw string stays visible if the time-zone conversion below throws ParseException;
        // otherwise it is overwritten.
        holder.txtDate.text = voiceMailBean.dateTime

        // Duration in seconds, shown as mm:ss
        val durationSeconds = voiceMailBean.duration
        // Hours are dropped by the modulo, so for example 3725 s becomes 125 after %3600, giving
        // m=2, s=5 and the text "02:05".
        val s = durationSeconds % 3600 % 60
        val m = durationSeconds % 3600 / 60
        val timeString = String.format("%02d:%02d", m, s)

        AppUtils.loadUserImageCircleWithName(
            context,
            holder.imgProfile,
            voiceMailBean.apiProfileImage,
            voiceMailBean.senderName,
            voiceMailBean.senderUserID.toInt(),
            R.drawable.default_user,
            R.drawable.default_user
        )
        // Only type 1 gets the incoming icon; every other value shows the outgoing icon.
        if (voiceMailBean.type == 1) {
            holder.CallTypeImg.setImageResource(R.drawable.ic_incomming)
        } else {
            holder.CallTypeImg.setImageResource(R.drawable.ic_outgoing)
        }

        holder.txtDuration.text = timeString

        try {
            val inputDateStr = voiceMailBean.dateTime
            val tz = TimeZone.getDefault()
            val userTimeZoneID = tz.id

            // Parses the stored value as a UTC "yyyy-MM-dd HH:mm:ss" string and reformats it in
            // the device's default zone with the "MMM dd, hh:mm a" pattern.
            val convertedDate = AppUtils.convertDateToTimeZone(
                inputDateStr,
                "yyyy-MM-dd HH:mm:ss",
                "MMM dd, hh:mm a",
                "UTC",userTimeZoneID
            )
            holder.txtDate.text = convertedDate

        } catch (e: ParseException) {
            Logger.d(TAG, "" + e)
        }

        // A recycled row may still be swiped open from another item, so every row is closed again
        // on rebind.
        holder.swipeLayout.reset()

        // A new listener is attached on every bind, replacing the one from the holder's previous
        // item.
        holder.swipeLayout.setOnSwipeListener(object : SwipeLayout.OnSwipeListener {
            override fun onBeginSwipe(swipeLayout: SwipeLayout, moveToRight: Boolean) {
                voiceMailBean.isDrag = true
                // Rebinding the previously swiped row runs its reset() in onBindViewHolder, which
                // closes it, so only one row stays open.
                if (lastPosition != -1 && lastPosition != holder.adapterPosition)
                    notifyItemChanged(lastPosition)
                lastPosition = holder.adapterPosition
            }

            override fun onLeftStickyEdge(swipeLayout: SwipeLayout, moveToRight: Boolean) {}

            override fun onRightStickyEdge(swipeLayout: SwipeLayout, moveToRight: Boolean) {}

            override fun onSwipeClampReached(swipeLayout: SwipeLayout, moveToRight: Boolean) {}
        })

        // The tag records the position at bind time; the click handler reads it back to pick the
        // item from the current list.
        holder.rlVoice.tag = position

        holder.rlVoice.setOnClickListener { v ->
            AppUtils.preventTwoClick(v)
            val pos = holder.rlVoice.tag as Int
            val voice = voiceMailBeanList[pos]
            val urlFile = voice.fileName
            handleVoiceChatFile(urlFile)
        }

        holder.imgDelete.setOnClickListener { v ->
            AppUtils.preventTwoClick(v)
            // Delete and profile callbacks pass the position captured when this row was bound, not
            // the holder's current adapter position.
            voiceMailCallback.onDeleteVoiceMail(position)
        }

        holder.imgProfile.setOnClickListener { v ->
            AppUtils.preventTwoClick(v)
            voiceMailCallback.onProfileClick(position)
        }
    }


    private fun handleVoiceChatFile(fileUrl: String?) {
        // The !! throws NullPointerException when the item has no file URL.
        val fileName = AppUtils.getFileNameFromURL(fileUrl!!)
        val file_path_url = (Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_DOWNLOADS
                + "/" + context.resources.getString(R.string.app_name) + "/" + context.getString(R.string.portalVoiceChat) + "/")
        val destinationFile = File(file_path_url, fileName)
        // Any existing file is treated as a complete cached download and played without checking
        // its contents.
        if (!destinationFile.exists()) {
            // Creates the folder chain before FileOutputStream opens the file, which would
            // otherwise fail on a missing directory.
            File(destinationFile.parentFile.toString()).mkdirs()
            downloadFileForPlay(fileUrl, destinationFile)
        } else {
            playAudio(destinationFile.toString())
        }
    }

    private fun downloadFileForPlay(stringUrl: String, outputFile: File) {
        // Progress is shown on the main thread before the download and hidden in onPostExecute,
        // whether the download succeeded or failed.
        object : AsyncTask<Void, Void, String>() {
            override fun onPreExecute() {
                super.onPreExecute()
                AppUtils.showProgress(context)
            }

            // Returns the downloaded file path, or an empty string on failure
            override fun doInBackground(vararg voids: Void?): String {
                var input: BufferedInputStream? = null
                var output: FileOutputStream? = null

                try {
                    val url = URL(stringUrl)
                    val connection = url.openConnection()
                    connection.connect()

                    // The bytes come from a stream opened by url.openStream(), not from the
                    // connection object above.
                    input = BufferedInputStream(url.openStream(), 8192)

                    output = FileOutputStream(outputFile)

                    val data = ByteArray(1024)
                    var count: Int

                    // Copies the body in 1024-byte chunks until read returns -1 at end of stream,
                    // writing only the count actually read.
                    while ((input.read(data).also { count = it }) != -1) {
                        output.write(data, 0, count)
                    }

                    output.flush()

                    return outputFile.toString()
                } catch (ex: Exception) {
                    Logger.e("Error: ", "" + ex.message)
                    // Removes the partly written file so the next tap downloads again instead of
                    // finding a truncated cached copy.
                    outputFile.delete()
                    return ""
                } finally {
                    try {
                        output?.close()
                        input?.close()
                    } catch (ex: IOException) {
                        ex.printStackTrace()
                    }

                }
            }

            override fun onPostExecute(filePath: String) {
                super.onPostExecute(filePath)
                AppUtils.hideProgressDialog()
                // Playback starts only when isStrNotNull accepts the returned path, so a failed
                // download ends with just the progress hidden.
                if (AppUtils.isStrNotNull(filePath)) {
                    playAudio(filePath)
                }
            }
        }.execute()
    }

    /**
     * The dialog gets a transparent window background and setCancelable(false), so back presses
     * and outside taps do not cancel it; the cancel listener, which stops playback, runs only on
     * an explicit cancel().
     */
    private fun playAudio( audioPath:String) {
        AudioPlayerDialog(context,
            audioPath).run {
            Objects.requireNonNull(window)?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setCancelable(false)
            show()

            setOnCancelListener {
                Logger.d(TAG,"setOnDismissListener")
                stopPlaying()
            }
        }
    }

    override fun getItemCount(): Int {
        return voiceMailBeanList.size
    }

    /**
     * Swaps the list reference only; the caller must trigger a notify call for the rows to
     * refresh.
     */
    fun setVoiceMail(voiceMailBeanList: List<VoiceMailBean>) {
        this.voiceMailBeanList = voiceMailBeanList
    }


    /**
     * Looks up every row view once, when the holder is created, so binds reuse these references.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val rlVoice: RelativeLayout = itemView.findViewById(R.id.rlVoice)
        val txtName: TextView = itemView.findViewById(R.id.txtName)
        val txtDate: TextView = itemView.findViewById(R.id.txtDate)
        val txtDuration: TextView = itemView.findViewById(R.id.txtDuration)
        private val progress: SpinKitView = itemView.findViewById(R.id.progress)
        val imgProfile: ImageView = itemView.findViewById(R.id.imgProfile)
        val imgDelete: ImageView = itemView.findViewById(R.id.imgDelete)
        val swipeLayout: SwipeLayout = itemView.findViewById(R.id.swipeLayout)
        val CallTypeImg: ImageView = itemView.findViewById(R.id.CallTypeImg)
    }

    /**
     * Implemented by the screen that owns the list; both methods receive a position in the list
     * passed to setVoiceMail.
     */
    interface VoiceMailCallback {
        fun onDeleteVoiceMail(position: Int)
        fun onProfileClick(pos: Int)
    }

    companion object {
        internal val TAG: String = MissedVoiceMailAdapter::class.java.simpleName
    }
}
