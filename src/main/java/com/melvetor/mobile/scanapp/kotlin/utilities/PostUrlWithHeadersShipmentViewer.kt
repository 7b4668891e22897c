/*
 * Posts UTF-8 data with headers from KotlinUtils.setupRequestProperties and shows the result in a
 * WebView. After writing the body, run branches on the status: 200 renders the returned HTML
 * against the target URL, 301 or 302 makes the WebView load the Location header, and any other
 * code shows a localized server_error page. WebView updates go through webView.post so they run on
 * the view's thread while the blocking I/O stays on the caller's.
 */
package com.melvetor.mobile.scanapp.kotlin.utilities

import android.content.Context
import android.webkit.WebView

import com.melvetor.mobile.scanapp.engine.util.LanguageManager
import com.melvetor.mobile.scanapp.engine.util.Utils
import com.melvetor.mobile.scanapp.engine.ws.ActionCenterMobileService
import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset

import javax.net.ssl.HttpsURLConnection

// Class: PostUrlWithHeadersShipmentViewer
internal class PostUrlWithHeadersShipmentViewer(
        private val url: String,
        private val context: Context,
        private val postData: String,
        private val webView: WebView) {

    @Suppress("deprecation")
    @Throws
    fun run() {
        // Declared outside the try so finally can release it; it stays null if URL parsing fails.
        var connection: HttpURLConnection? = null
        try {
            // Shadows the url property; the base URL later passed to the WebView is this.url, the
            // original string.
            val url = URL(url)

            // Plain HTTP is only used against the test server
            connection =
                    if (ActionCenterMobileService.TEST)
                        URLConnectionInstrumentation.openConnection(url.openConnection()) as HttpURLConnection
                    else
                        URLConnectionInstrumentation.openConnection(url.openConnection()) as HttpsURLConnection

            KotlinUtils.setupRequestProperties(connection, context)
            connection.requestMethod = "POST"
            connection.doOutput = true
            // Keeps 301 and 302 responses visible to the branch below, which hands the target to
            // the WebView.
            connection.instanceFollowRedirects = false

            // Obtaining the output stream opens the connection, so every request setting must be
            // applied above this line.
            val outputStream = connection.outputStream
            outputStream.write(postData.toByteArray(Charset.forName("UTF-8")))
            outputStream.close()
            if (connection.responseCode == 200 && connection.inputStream != null) {
                val html = Utils.readStream(connection.inputStream)
                connection.inputStream.close()
                @Suppress("deprecation")
                webView.post {
                    // Also drops disk-cached files so resources from earlier loads are not reused.
                    webView.clearCache(true)
                    // The referred page for the content below is the url of this page
                    webView.loadDataWithBaseURL(this.url, html, "text/html", "utf-8", null)
                }

            } else if (listOf(301, 302).contains(connection.responseCode) && connection.inputStream != null) {
                connection.inputStream.close()
                val redirectToUrl = connection.getHeaderField("Location") // get redirect url from "location" header field
                connection.disconnect() // Must disconnect connection
                @Suppress("deprecation")
                webView.post {
                    webView.clearCache(true)
                    webView.loadUrl(redirectToUrl)
                }
            } else {
                @Suppress("deprecation")
                webView.post {
                    val content = "<html><body>" + LanguageManager.getString(context, "server_error") + "</body></html>"
                    webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null)
                }

            }
            connection.disconnect()

        } catch (e: IOException) {
            // Network failures stop here, leaving the WebView with whatever it already showed.
            e.printStackTrace()
        } finally {
            connection?.disconnect()
        }
    }
}
