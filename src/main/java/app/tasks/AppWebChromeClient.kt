package app.tasks

import android.webkit.WebChromeClient

class AppWebChromeClient : WebChromeClient()
