package com.velvera.ipmi.kvm.authentication;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

/**
 * A web session with a CMM, to learn the user and password its KVM viewer logs in with. The
 * session starts by a login with the CMM's user and password (POST /cgi/login.cgi, form fields
 * name and pwd), which the CMM answers with the session cookie SID. The KVM page is a Java Web
 * Start file (JNLP) whose application arguments are the viewer's, in the viewer's order:
 * address, user, password, ..., the Blowfish flag ("1") as the 11th.
 */
public class KVMSessionConnection {

	private String baseURL;
	private String user;
	private String pw;
	private boolean isHttps;

	/** isHttps: the CMM's web server is reached over HTTPS (its own certificate is taken). */
	public KVMSessionConnection(String ip, String user, String pw, boolean isHttps) {
		this.baseURL = (isHttps ? "https://" : "http://") + ip;
		this.user = user;
		this.pw = pw;
		this.isHttps = isHttps;
	}

	/**
	 * Logs in and reads the KVM page at path; null when the CMM refuses the login or the page.
	 */
	public KVMUser getLoginUser(String path) throws Exception {
		HttpURLConnection login = open("/cgi/login.cgi");
		login.setRequestMethod("POST");
		login.setDoOutput(true);
		try (OutputStream out = login.getOutputStream()) {
			out.write(("name=" + URLEncoder.encode(user, "UTF-8") + "&pwd=" + URLEncoder.encode(pw, "UTF-8"))
					.getBytes(StandardCharsets.UTF_8));
		}
		String cookie = login.getHeaderField("Set-Cookie");
		if (login.getResponseCode() != 200 || cookie == null || !cookie.startsWith("SID="))
			return null;
		HttpURLConnection page = open(path);
		page.setRequestProperty("Cookie", cookie.split(";")[0]);
		if (page.getResponseCode() != 200)
			return null;
		NodeList arguments;
		try (InputStream in = page.getInputStream()) {
			arguments = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("argument");
		}
		if (arguments.getLength() < 11)
			return null;
		return new KVMUser(arguments.item(1).getTextContent(), arguments.item(2).getTextContent(),
				"1".equals(arguments.item(10).getTextContent()));
	}

	/** A CMM's certificate is its own, signed by no authority: it is taken as it is. */
	private HttpURLConnection open(String path) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(baseURL + path).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		if (isHttps) {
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
			((HttpsURLConnection) connection).setSSLSocketFactory(context.getSocketFactory());
			((HttpsURLConnection) connection).setHostnameVerifier((host, session) -> true);
		}
		return connection;
	}
}
