/*
 * Accepts a TLS hostname only when it equals the host of the URL from PMonitorNetwork.attainHost()
 * and the platform's default verifier also accepts the session. Any other host, or a malformed
 * URL, is rejected.
 */
package com.tencent.qmethod.monitor.network.ssl

import com.tencent.qmethod.monitor.network.PMonitorNetwork
import java.net.MalformedURLException
import java.net.URL
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession

class DefaultNameVerifier : HostnameVerifier {

    override fun verify(hostname: String, session: SSLSession): Boolean {
        try {
            val url = URL(PMonitorNetwork.attainHost())
            if (hostname == url.host) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
            }
        } catch (e: MalformedURLException) {
            return false
        }
        return false
    }
}
