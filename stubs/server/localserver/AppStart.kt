package localserver

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.obvaza.android.app.ui.activity.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration

/**
 * The app's start (README): the launcher's intent opens SplashActivity in PortalApp, against the local
 * servers; prints what each screen shows as the app moves on.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        println("backend " + LocalServers.backend.baseUrl() + ", signalling 127.0.0.1:" + LocalServers.signal.port())
        var intent: Intent? = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(RuntimeEnvironment.getApplication(), SplashActivity::class.java.name)
        var screens = 0
        while (intent != null && screens++ < 4) {
            if (intent.component == null) { println("-> " + intent.action); break }
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            println("== " + type.simpleName)
            show(activity.window.decorView, "  ")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
            intent = shadowOf(activity).nextStartedActivity
        }
    }

    private fun show(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println(indent + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i), indent)
    }
}
