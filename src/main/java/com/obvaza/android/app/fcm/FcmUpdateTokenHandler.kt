/*
 * onSuccess ignores the response, and the other callbacks keep the base handler behaviour.
 */
package com.obvaza.android.app.fcm

import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper

class FcmUpdateTokenHandler : RetrofitHelper.StringRequestHandler() {

    override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
        //success
    }
}
