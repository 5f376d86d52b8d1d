package app.net

import okhttp3.OkHttpClient

typealias TlsClient = OkHttpClient
