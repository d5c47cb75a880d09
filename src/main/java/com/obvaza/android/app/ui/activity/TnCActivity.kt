package com.obvaza.android.app.ui.activity

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.obvaza.android.app.R
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient

/**
 * Terms and conditions, privacy policy or marketplace agreement page, picked by the "from" extra
 * and loaded from the backend host.
 */
class TnCActivity : ParentActivity() {

    private lateinit var backBtn: ImageView
    private lateinit var txHeader: TextView
    private lateinit var webView: WebView
    private var from: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tnc)
        from = intent.getStringExtra("from")
        initUIView()
        registerForClickEvent()
        setUIData()
    }

    override fun initUIView() {
        backBtn = findViewById(R.id.backBtn)
        txHeader = findViewById(R.id.txHeader)
        webView = findViewById(R.id.webView)
        // A plain WebViewClient keeps links opened from the page inside this WebView instead of
        // handing them to a browser.
        webView.webViewClient = WebViewClient()
    }

    override fun registerForClickEvent() {
        backBtn.setOnClickListener { onBackPressed() }
    }

    override fun setUIData() {
        // The header shows the raw extra and falls back to the terms title when the extra is
        // missing.
        txHeader.text = from ?: Constant.TERMS_CONDITION
        // A missing extra and TERMS_CONDITION both load "terms". Any other value, including an
        // unknown one, loads "agreement".
        val page = when (from) {
            Constant.PRIVACY_POLICY -> "privacy"
            null, Constant.TERMS_CONDITION -> "terms"
            else -> "agreement"
        }
        // Plain concatenation, so BASE_URL must end with "/". For example, page "privacy" gives
        // BASE_URL + "pages/privacy".
        webView.loadUrl(ApiClient.BASE_URL + "pages/" + page)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransitionExit()
    }
}
