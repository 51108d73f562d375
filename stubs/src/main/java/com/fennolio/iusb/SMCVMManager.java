package com.fennolio.iusb;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Stands in for the manager of the virtual-media library, which no registry serves: keeps one
 * redirection session (IUSBRedirSession) for each BMC address and gets the KVM session token that
 * the BMC's virtual-media service asks for.
 */
public class SMCVMManager {
    private static SMCVMManager instance;

    /** The session of each BMC address, in the order they were made. */
    public Map<String, IUSBRedirSession> hosts = new LinkedHashMap<String, IUSBRedirSession>();

    public static synchronized SMCVMManager getInstance() {
        if (instance == null) {
            instance = new SMCVMManager();
        }
        return instance;
    }

    /** The session with the BMC at ip: the one made before, else a new one. */
    public synchronized IUSBRedirSession createIUSBRedirSession(String ip) {
        return hosts.computeIfAbsent(ip, k -> new IUSBRedirSession());
    }

    /**
     * Logs in to the BMC's web server (HTTPS, its own certificate taken as it is): POST
     * /cgi/login.cgi with the form fields name and pwd, which the BMC answers with the session
     * cookie SID. Its value is the token; null when the BMC refuses the login.
     */
    public String helpGetKVMSessionToken(String ip, String user, String pass) throws Exception {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[] {new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        HttpsURLConnection login = (HttpsURLConnection) new URL("https://" + ip + "/cgi/login.cgi").openConnection();
        login.setSSLSocketFactory(context.getSocketFactory());
        login.setHostnameVerifier((host, session) -> true);
        login.setConnectTimeout(10000);
        login.setReadTimeout(10000);
        login.setRequestMethod("POST");
        login.setDoOutput(true);
        try (OutputStream out = login.getOutputStream()) {
            out.write(("name=" + URLEncoder.encode(user, "UTF-8") + "&pwd=" + URLEncoder.encode(pass, "UTF-8"))
                    .getBytes(StandardCharsets.UTF_8));
        }
        String cookie = login.getHeaderField("Set-Cookie");
        if (login.getResponseCode() != HttpURLConnection.HTTP_OK || cookie == null || !cookie.startsWith("SID=")) {
            System.err.println("virtual media: " + ip + " refused the login of " + user);
            return null;
        }
        return cookie.split(";")[0].substring(4);
    }
}
