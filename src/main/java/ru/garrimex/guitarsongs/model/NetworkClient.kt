/*
 * Adapts OkHttp to the app's CallFactory, Call2, Response2 and ResponseBody2 interfaces.
 * Construction first initializes the Google SDK, then builds one shared OkHttpClient with
 * 60-second timeouts, adding a bundled trusted certificate only below API 26. create turns a URL
 * and optional form parameters into an HttpCall. execute runs that call synchronously and wraps
 * the result in HttpResponse, whose body is exposed as HttpResponseBody. Connection failures
 * surface as AppException or WrappedException, while HTTP error codes come back as ordinary
 * responses.
 */
package ru.garrimex.guitarsongs.model

import android.content.Context
import android.os.Build
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.net.UnknownHostException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.tls.HandshakeCertificates
import ru.garrimex.guitarsongs.core.GoogleSdkComponent
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.error.AppException
import ru.garrimex.guitarsongs.core.error.WrappedException
import ru.garrimex.guitarsongs.core.model.Call2
import ru.garrimex.guitarsongs.core.model.CallFactory
import ru.garrimex.guitarsongs.core.model.HttpClientParam
import ru.garrimex.guitarsongs.core.model.Response2
import ru.garrimex.guitarsongs.core.model.ResponseBody2
import ru.garrimex.io.ResponseStream

class NetworkClient(context: Context, analytics: AnalyticsLogger) : CallFactory {
    companion object {
        /**
         * PEM text of one X.509 certificate, parsed by installTrustedCertificate; being in the
         * companion, it exists before any instance property is initialized.
         */
        private const val isrgRootX1 = "-----BEGIN CERTIFICATE-----\n" +
            "MIIFazCCA1OgAwIBAgIRAIIQz7DSQONZRGPgu2OCiwAwDQYJKoZIhvcNAQELBQAw\n" +
            "TzELMAkGA1UEBhMCVVMxKTAnBgNVBAoTIEludGVybmV0IFNlY3VyaXR5IFJlc2Vh\n" +
            "cmNoIEdyb3VwMRUwEwYDVQQDEwxJU1JHIFJvb3QgWDEwHhcNMTUwNjA0MTEwNDM4\n" +
            "WhcNMzUwNjA0MTEwNDM4WjBPMQswCQYDVQQGEwJVUzEpMCcGA1UEChMgSW50ZXJu\n" +
            "ZXQgU2VjdXJpdHkgUmVzZWFyY2ggR3JvdXAxFTATBgNVBAMTDElTUkcgUm9vdCBY\n" +
            "MTCCAiIwDQYJKoZIhvcNAQEBBQADggIPADCCAgoCggIBAK3oJHP0FDfzm54rVygc\n" +
            "h77ct984kIxuPOZXoHj3dcKi/vVqbvYATyjb3miGbESTtrFj/RQSa78f0uoxmyF+\n" +
            "0TM8ukj13Xnfs7j/EvEhmkvBioZxaUpmZmyPfjxwv60pIgbz5MDmgK7iS4+3mX6U\n" +
            "A5/TR5d8mUgjU+g4rk8Kb4Mu0UlXjIB0ttov0DiNewNwIRt18jA8+o+u3dpjq+sW\n" +
            "T8KOEUt+zwvo/7V3LvSye0rgTBIlDHCNAymg4VMk7BPZ7hm/ELNKjD+Jo2FR3qyH\n" +
            "B5T0Y3HsLuJvW5iB4YlcNHlsdu87kGJ55tukmi8mxdAQ4Q7e2RCOFvu396j3x+UC\n" +
            "B5iPNgiV5+I3lg02dZ77DnKxHZu8A/lJBdiB3QW0KtZB6awBdpUKD9jf1b0SHzUv\n" +
            "KBds0pjBqAlkd25HN7rOrFleaJ1/ctaJxQZBKT5ZPt0m9STJEadao0xAH0ahmbWn\n" +
            "OlFuhjuefXKnEgV4We0+UXgVCwOPjdAvBbI+e0ocS3MFEvzG6uBQE3xDk3SzynTn\n" +
            "jh8BCNAw1FtxNrQHusEwMFxIt4I7mKZ9YIqioymCzLq9gwQbooMDQaHWBfEbwrbw\n" +
            "qHyGO0aoSCqI3Haadr8faqU9GY/rOPNk3sgrDQoo//fb4hVC1CLQJ13hef4Y53CI\n" +
            "rU7m2Ys6xt0nUW7/vGT1M0NPAgMBAAGjQjBAMA4GA1UdDwEB/wQEAwIBBjAPBgNV\n" +
            "HRMBAf8EBTADAQH/MB0GA1UdDgQWBBR5tFnme7bl5AFzgAiIyBpY9umbbjANBgkq\n" +
            "hkiG9w0BAQsFAAOCAgEAVR9YqbyyqFDQDLHYGmkgJykIrGF1XIpu+ILlaS/V9lZL\n" +
            "ubhzEFnTIZd+50xx+7LSYK05qAvqFyFWhfFQDlnrzuBZ6brJFe+GnY+EgPbk6ZGQ\n" +
            "3BebYhtF8GaV0nxvwuo77x/Py9auJ/GpsMiu/X1+mvoiBOv/2X/qkSsisRcOj/KK\n" +
            "NFtY2PwByVS5uCbMiogziUwthDyC3+6WVwW6LLv3xLfHTjuCvjHIInNzktHCgKQ5\n" +
            "ORAzI4JMPJ+GslWYHb4phowim57iaztXOoJwTdwJx4nLCgdNbOhdjsnvzqvHu7Ur\n" +
            "TkXWStAmzOVyyghqpZXjFaH3pO3JLF+l+/+sKAIuvtd7u+Nxe5AW0wdeRlN8NwdC\n" +
            "jNPElpzVmbUq4JUagEiuTDkHzsxHpFKVK7q4+63SM1N95R1NbdWhscdCb+ZAJzVc\n" +
            "oyi3B43njTOQ5yOf+1CceWxG1bQVs5ZufpsMljq4Ui0/1lvh+wjChP4kqKOJ2qxq\n" +
            "4RgqsahDYVvTH9w7jXbyLeiNdd8XM2w9U/t7y0Ff/9yi0GE44Za4rF2LN9d11TPA\n" +
            "mRGunUHBcnWEvgJBQl9nJEiU0Zsnvgc/ubhPgXRR4Xq37Z0j4r7g1SgEEzwxA57d\n" +
            "emyPxgcYxn/eR44/KJ4EBs+lVDR3veyJm+kXQ99b21/+jh5Xos1AnX5iItreGCc=\n" +
            "-----END CERTIFICATE-----"
    }

    /**
     * Init blocks and property initializers run in declaration order, so the SDK is initialized
     * before the client below is built.
     */
    init {
        GoogleSdkComponent.initGoogleSdk(context, analytics)
    }

    /**
     * One client serves every call created here, so all requests share its connection pool and
     * timeouts.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS).apply {
            // Older Android versions get the bundled root certificate as trusted
            if (Build.VERSION.SDK_INT < 26) {
                installTrustedCertificate(this)
            }
        }.build()

    /**
     * Parses the PEM string into an X509Certificate and installs an SSL socket factory and trust
     * manager built from it. No platform certificates are added to HandshakeCertificates, so
     * clients built this way trust only chains ending at that one certificate. It runs inside the
     * client initializer and relies only on the companion constant.
     */
    private fun installTrustedCertificate(builder: OkHttpClient.Builder) {
        val certificateFactory = CertificateFactory.getInstance("X.509")
        val inputStream: InputStream =
            ByteArrayInputStream(isrgRootX1.trimIndent().toByteArray(Charsets.UTF_8))
        val certificate =
            certificateFactory.generateCertificate(inputStream) as X509Certificate
        val certificates = HandshakeCertificates.Builder()
            .addTrustedCertificate(certificate).build()
        builder.sslSocketFactory(
            certificates.sslSocketFactory(),
            certificates.trustManager
        )
    }

    /**
     * A null headers gives a GET; any non-null list, even an empty one, gives a POST with a form
     * body. Only HttpClientParam elements become fields, and other element types are skipped. For
     * example, one HttpClientParam with key q and value rock posts q=rock. An unparsable url makes
     * Request.Builder.url throw IllegalArgumentException. Nothing is sent until execute.
     */
    override fun create(url: String, headers: List<*>?): Call2 = run {
        val builder = Request.Builder()
            .url(url)
            .tag("AHC")
        if (headers != null) {
            val body = FormBody.Builder()
            for ((key, value) in headers.filterIsInstance<HttpClientParam>()) {
                body.add(key, value)
            }
            builder.post(body.build())
        }
        HttpCall(client.newCall(builder.build()))
    }

    class HttpCall(private val call: Call) : Call2 {
        /**
         * Blocks the calling thread. UnknownHostException is caught first because it is a subclass
         * of IOException; with the order reversed, lookup failures would become WrappedException.
         * A 404 or 500 is not thrown but returned as an unsuccessful HttpResponse.
         */
        override fun execute(): Response2 {
            return try {
                HttpResponse(call.execute())
            } catch (e: UnknownHostException) {
                throw AppException(e.message, e)
            } catch (e: IOException) {
                throw WrappedException(e.message, e)
            }
        }
    }

    class HttpResponse(private val response: Response) : Response2 {
        /**
         * True only for codes 200 through 299.
         */
        override fun isSuccessful(): Boolean = response.isSuccessful
        override fun getCode(): Int = response.code

        override fun body(): ResponseBody2? {
            val body = response.body
            return if (body != null) HttpResponseBody(body) else null
        }
    }

    /**
     * OkHttp bodies are one-shot: call either string or source, and only once, since reading
     * consumes the stream.
     */
    class HttpResponseBody(private val body: ResponseBody) : ResponseBody2 {
        @Throws(IOException::class)
        override fun string(): String {
            return body.string()
        }

        /**
         * Streams the body without buffering it all; closing the underlying stream releases the
         * connection.
         */
        override fun source(): ResponseStream {
            return ResponseStream(body.byteStream())
        }
    }
}
