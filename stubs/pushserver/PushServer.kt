/*
 * Stand-in for the push server at https://api.push-service.example/notificaciones, which can't be had
 * here: an HTTPS server on this machine that takes the app's POST, keeps each registration
 * (token, maid, userId) and prints it. The build maps the host to 127.0.0.1 and makes its certificate.
 */
package pushserver

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.LinkedBlockingQueue
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.json.JSONObject

class PushServer(keyStore: String = "target/push.jks", password: String = "changeit", port: Int = 443) {
    val registrations = LinkedBlockingQueue<JSONObject>()

    private val server = HttpsServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        val keys = KeyStore.getInstance("PKCS12")
        FileInputStream(keyStore).use { keys.load(it, password.toCharArray()) }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keyManagers.init(keys, password.toCharArray())
        server.httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(keyManagers.keyManagers, null, null) })
        server.createContext("/notificaciones") { exchange ->
            if (exchange.requestMethod == "POST") {
                val registration = JSONObject(exchange.requestBody.readBytes().decodeToString())
                println("push registration: $registration")
                registrations.add(registration)
                exchange.sendResponseHeaders(200, -1)
            } else {
                exchange.sendResponseHeaders(405, -1)
            }
            exchange.close()
        }
        server.start()
    }

    fun stop() = server.stop(0)
}
