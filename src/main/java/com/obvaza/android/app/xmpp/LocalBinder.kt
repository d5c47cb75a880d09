/*
 * Binder that hands clients a service held by a weak reference, so getService returns null once
 * the service has been collected.
 */
package com.obvaza.android.app.xmpp

import android.os.Binder

import java.lang.ref.WeakReference

class LocalBinder<S>(service: S) : Binder() {
    private val mService: WeakReference<S> = WeakReference(service)

    fun getService(): S? = mService.get()
}
