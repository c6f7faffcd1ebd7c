/*
 * Builds SSL settings for HTTPS clients in one of two ways: one trusts only a single CA
 * certificate read from a stream, the other checks servers against the platform's default trust
 * store. Each path returns an SSLParam that bundles a socket factory, an X509 trust manager and a
 * hostname verifier, so a caller can install all three together. The nested trust manager and
 * verifiers are the objects those bundles carry. The default-store trust manager is built lazily
 * on its first check.
 */
package platform.http

import java.io.IOException
import java.io.InputStream
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object SSLParamUtil {

    /**
     * Holds the socket factory, the trust manager it was built from and the hostname verifier to
     * pair with them; the fields are mutable.
     */
    data class SSLParam(var sslSocketFactory: SSLSocketFactory,
                        var trustManager: X509TrustManager,
                        var hostnameVerifier: HostnameVerifier)

    @Throws(IOException::class, KeyManagementException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, CertificateException::class)
    /**
     * The caller hands over the stream, which is closed in the finally block whether building
     * succeeds or throws.
     */
    fun getSSLParam(inputStream: InputStream): SSLParam {

        var cf: CertificateFactory = CertificateFactory.getInstance("X.509")
        var caInput: InputStream = inputStream
        try {
            // Only the first certificate in the stream is read, and servers must chain to it,
            // since the key store built below holds nothing else.
            var ca: Certificate = cf.generateCertificate(caInput)

            var keyStore: KeyStore = KeyStore.getInstance(KeyStore.getDefaultType())
            // Loading with a null stream creates an empty key store, which must be initialised
            // before an entry can be set.
            keyStore.load(null, null)
            keyStore.setCertificateEntry("ca", ca)

            var tmf: TrustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            tmf.init(keyStore)

            var sslContext: SSLContext = SSLContext.getInstance("TLS")
            sslContext.init(null, tmf.trustManagers, null);
            var sslSocketFactory = sslContext.socketFactory
            // The first trust manager is cast to X509TrustManager; any other type would throw
            // ClassCastException.
            var trustManager = tmf.trustManagers[0] as X509TrustManager
            var hostnameVerifier = TrustHostnameVerifier()

            return SSLParam(sslSocketFactory, trustManager, hostnameVerifier)
        } finally {
            caInput.close()
        }
    }

    @Throws(NoSuchAlgorithmException::class)
    fun getNotTrustSSLParam(): SSLParam? {
        try {
            var sslContext: SSLContext = SSLContext.getInstance("SSL")
            var trustManager = NotTrustManager()
            // Create a trust manager backed by the platform's default trust store
            var trustAllCerts: Array<TrustManager> = arrayOf(trustManager)

            // The context runs every server check through NotTrustManager.
            sslContext.init(null, trustAllCerts, SecureRandom())

            var sslSocketFactory = sslContext.socketFactory

            var hostnameVerifier = NoTrustHostnameVerifier()
            return SSLParam(sslSocketFactory, trustManager, hostnameVerifier)
        } catch (e: KeyManagementException) {
            return null
        }
    }

    class NotTrustManager : X509TrustManager {
        /**
         * Built on first use. Initialising the factory with a null key store loads the platform's
         * default trusted CAs, and first() throws NoSuchElementException if no X509 manager is
         * present.
         */
        private val defaultTrustManager: X509TrustManager by lazy {
            val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            tmf.init(null as KeyStore?)
            tmf.trustManagers.filterIsInstance<X509TrustManager>().first()
        }

        override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {
            defaultTrustManager.checkClientTrusted(chain, authType)
        }

        override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
            // Server chains pass or fail exactly as the default trust manager decides, and a
            // rejection surfaces as its CertificateException.
            defaultTrustManager.checkServerTrusted(chain, authType)
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> {
            return defaultTrustManager.acceptedIssuers
        }

    }

    class TrustHostnameVerifier : HostnameVerifier {
        override fun verify(hostname: String?, session: SSLSession?): Boolean {
            var hv = HttpsURLConnection.getDefaultHostnameVerifier()
            // The hostname argument is not used. The session's peer certificate is matched against
            // one fixed host name, so any host is accepted only if its certificate is valid for
            // that name.
            return hv.verify("api.gallery.example", session)
        }
    }

    class NoTrustHostnameVerifier : HostnameVerifier {
        override fun verify(hostname: String?, session: SSLSession?): Boolean {
            // Checks the real hostname with the platform's default verifier.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
        }
    }
}
