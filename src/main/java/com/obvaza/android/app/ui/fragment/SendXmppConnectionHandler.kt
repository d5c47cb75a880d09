/*
 * Response handler for a Retrofit string request; its success callback does nothing.
 */
package com.obvaza.android.app.ui.fragment

import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper

class SendXmppConnectionHandler : RetrofitHelper.StringRequestHandler() {
    override fun onSuccess(fullResponse: String, status: Boolean, message: String) {}


}
