/*
 * An RxJava Action1 that ignores the emitted value and, on each call, logs its fixed message and
 * shows it as a short toast.
 */
package com.obvaza.android.app.utils

import android.content.Context
import android.widget.Toast
import rx.functions.Action1

class DeveloperToastAction<T>(private var message: String, private var context: Context) :
        Action1<Any> {

    override fun call(o: Any) {
        Logger.d(AppUtils.TAG, "showDeveloperToast :: $message")
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

}
