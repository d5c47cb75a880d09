package com.obvaza.android.app

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvaza.android.app.newdesign.ui.activity.LoginActivity
import localserver.LocalServers
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Test support: accounts on the local backend, and signing in through LoginActivity as a user does. */
object Accounts {
    class User(val name: String, val email: String, val password: String, val id: Int)

    private val http = OkHttpClient()

    /** Registers an account on the local backend (signing up has its own test through the screens). */
    fun register(name: String = "u" + System.nanoTime() % 100000000): User {
        val form = FormBody.Builder().add("UserName", name).add("Email", "$name@mail.example").add("Password", "Secret#123")
            .add("Type", "email").add("FirstName", name).add("LastName", "Test").add("DisplayName", name).build()
        val reply = post("v6/user/register", form)
        return User(name, "$name@mail.example", "Secret#123", reply.getJSONObject("Data").getInt("UserId"))
    }

    fun post(path: String, form: FormBody): JSONObject {
        val request = Request.Builder().url(LocalServers.backend.baseUrl() + path).post(form).build()
        http.newCall(request).execute().use { return JSONObject(it.body!!.string()) }
    }

    /** Signs [user] in on LoginActivity and returns the intent of the screen it opens next (the home screen). */
    fun signIn(user: User): Intent {
        LocalServers.backend
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.etEmailPhone).setText(user.email)
        login.findViewById<EditText>(R.id.etPassword).setText(user.password)
        login.findViewById<android.view.View>(R.id.loginBtn).performClick()
        var next: Intent? = null
        LocalServers.idleUntil { next = shadowOf(login).nextStartedActivity?.takeIf { it.component != null } ?: next; next != null }
        assertEquals(user.id, com.obvaza.android.app.utils.PreferenceManager.getIntPreference(login, "userID"))
        return next!!
    }

    /** Whether the first row of a comment list shows the comment as the server confirmed it, not the temporary "Posting..." row. */
    fun commentConfirmed(list: RecyclerView): Boolean =
        list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.txtCommentTime)?.text?.toString().let { it != null && it != "Posting..." }

    /** Empties FileProvider's static map of share folders, which keeps the storage folder of the first test that shared; each test has its own. */
    fun forgetShareFolders() =
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()

    /** Starts the screen of [intent] the way Android would. */
    fun <T : Activity> open(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get()
    }
}
