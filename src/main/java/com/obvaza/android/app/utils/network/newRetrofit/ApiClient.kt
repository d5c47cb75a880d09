package com.obvaza.android.app.utils.network.newRetrofit

import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit clients. Every host is a setting (system properties api.base.url, giphy.base.url,
 * stream.host, rtmp.base.url) that defaults to this machine; setting BASE_URL rebuilds client.
 * Replies reach callbacks on the main thread, as Retrofit does on a device.
 */
object ApiClient {
    /**
     * One OkHttpClient serves every Retrofit built here, so they share its connection pool.
     */
    private val httpClient = OkHttpClient()
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmField
    var client: Retrofit = build(System.getProperty("api.base.url", "http://127.0.0.1:8080/"))

    /**
     * Retrofit needs a base URL whose path ends in "/", and build throws otherwise.
     */
    var BASE_URL: String = client.baseUrl().toString()
        set(value) {
            field = value
            client = build(value)
        }

    val giphyClient: Retrofit
        get() = build(System.getProperty("giphy.base.url") ?: BASE_URL + "v1/gifs/")

    var STREAM_HOST: String = System.getProperty("stream.host", "127.0.0.1")

    var RTMP_BASE_URL: String = System.getProperty("rtmp.base.url", "rtmp://127.0.0.1/live")

    /**
     * Services created before a BASE_URL change keep the old base URL.
     */
    fun getClient(): Retrofit = client

    private fun build(url: String): Retrofit = Retrofit.Builder().baseUrl(url).client(httpClient)
        .callbackExecutor { mainHandler.post(it) }.addConverterFactory(GsonConverterFactory.create()).build()
}
