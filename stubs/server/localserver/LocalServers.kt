package localserver

import android.os.Looper
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import org.robolectric.Shadows.shadowOf

/** Starts the local backend and signalling server once per class loader and points the app's settings at them. */
object LocalServers {
    val signal: Signal = Signal.start(0)
    val backend: Backend

    init {
        System.setProperty("signal.host", "127.0.0.1:" + signal.port())
        ApiClient.STREAM_HOST = "127.0.0.1:" + signal.port()
        backend = Backend.start(0)
        System.setProperty("api.base.url", backend.baseUrl())
        System.setProperty("giphy.media.url", backend.baseUrl() + "giphy/media")
        ApiClient.BASE_URL = backend.baseUrl()
    }

    /** Runs the main looper until [done] holds (replies of the servers arrive on it), at most [millis]. */
    fun idleUntil(millis: Long = 10000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        val looper = shadowOf(Looper.getMainLooper())
        while (System.currentTimeMillis() < end) {
            // At most 500 tasks a round: an endless view animation re-posts its frame for ever.
            var tasks = 0
            while (!looper.isIdle && tasks++ < 500) looper.runOneTask()
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }
}
