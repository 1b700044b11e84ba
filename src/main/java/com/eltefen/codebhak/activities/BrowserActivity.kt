/*
 * Opens one web page in a WebView under a title bar coloured from Settings. Back just finishes.
 * Home finishes with RESULT_HOME so the opening screen can react in onActivityResult.
 */
package com.eltefen.codebhak.activities

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.eltefen.codebhak.DataLoader.Settings
import com.eltefen.codebhak.R

/**
 * Shows a web page ("url") under its title ("title"). The home button answers RESULT_HOME, which
 * the screens that opened it pass on until the main screen shows its Home page.
 */
class BrowserActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so that the window and views are created with
        // it.
        setTheme(Settings.sharedInstance().BROWSER_ACTIVITY_THEME)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browser)
        findViewById<View>(R.id.root_layout).setBackgroundColor(Settings.sharedInstance().MAIN_COLOR)
        findViewById<TextView>(R.id.title).text = intent.getStringExtra("title")

        val webView = findViewById<WebView>(R.id.webView)
        // With a WebViewClient set, links the user follows load inside this WebView instead of
        // being handed to another app.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra("url") ?: "")

        findViewById<View>(R.id.back).setOnClickListener { finish() }
        findViewById<View>(R.id.home).setOnClickListener {
            setResult(RESULT_HOME)
            finish()
        }
    }

    companion object {
        /**
         * Callers compare resultCode with this constant. Leaving through back keeps the default
         * RESULT_CANCELED.
         */
        const val RESULT_HOME = 222
    }
}
