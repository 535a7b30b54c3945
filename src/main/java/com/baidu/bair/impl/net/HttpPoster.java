package com.baidu.bair.impl.net;

import com.baidu.bair.impl.crash.CrashHandler;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * HTTP post to server.
 * 
 */
public final class HttpPoster {

	/** ConnectTimeout param, in ms. */
	public int connectTimeoutMs = 3000; // 3S

	/** ReadTimeout param, in ms. */
	public int readTimeoutMs = 3000; // 3S

	/** HTTP request headers. */
	public Map headers;

	/**
	 * post to server.
	 * 
	 * @param url server url
	 * @param report data to be stuffed with
	 * @throws IOException IOException
	 */
	public final void post(URL url, byte[] report) throws IOException {
		HttpURLConnection
				conn =
					(HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(connectTimeoutMs);
		conn.setReadTimeout(readTimeoutMs);
		conn.setRequestProperty("User-Agent", "Android");
		conn.setRequestProperty("Accept",
			"text/html,application/xml,application/json,application/xhtml+xml,"
			+ "text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
		conn.setRequestProperty("Content-Type", "application/json");
		if (headers != null) {
			Iterator headerIt = headers.keySet().iterator();
			while (headerIt.hasNext()) {
				String key = (String) headerIt.next();
				String value = (String) headers.get(key);
				conn.setRequestProperty(key, value);
			}
		}
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		// Fixed-length streaming sends a Content-Length of report.length and makes the connection
		// reject any other byte count written later.
		conn.setFixedLengthStreamingMode(report.length);
		// http keepalive Connection setting off
		System.setProperty("http.keepAlive", "false");
		conn.connect();

		BufferedOutputStream out = null;

		// The subject check runs after connect() so the handshake has produced the server
		// certificates, and before any report bytes are written.
		if (conn instanceof HttpsURLConnection) {
			// only accept the expected server certificate subject
			if (!verifySubjectDN(((HttpsURLConnection) conn),
				"CN=s.m.vendor.example, OU=software research department, "
					+ "O=\"Example Software Co.,Ltd.\", "
					+ "L=Example City, ST=Example State, C=CN")) {
				conn.disconnect();
				throw new IOException("verifySubjectDN failed.");
			}
		}

		out =
			new BufferedOutputStream(conn.getOutputStream());
		out.write(report);
		out.flush();
		out.close();

		com.baidu.bair.impl.crash.log.LogWriter logger = CrashHandler.logger;
		String str = CrashHandler.TAG;
		new StringBuilder("Sending request to ").append(url);

		// Reading the response code completes the request; the body is sent in full before this
		// point.
		int status = conn.getResponseCode();
		logger = CrashHandler.logger;
		str = CrashHandler.TAG;
		new StringBuilder("Request response : ").append(status)
				.append(" : ")
				.append(conn.getResponseMessage());
		// Only other 4xx/5xx codes throw; 2xx, 403, 409 and anything outside 200..599 return
		// normally.
		if (status >= HttpURLConnection.HTTP_OK
			&& status < HttpURLConnection.HTTP_MULT_CHOICE) {
			// Request was successful
		} else if (status == HttpURLConnection.HTTP_FORBIDDEN) {
			// Not allowed
		} else if (status == HttpURLConnection.HTTP_CONFLICT) {
			// Conflict, not treated as an error
		} else if (status >= HttpURLConnection.HTTP_BAD_REQUEST && status < 600) {
			conn.disconnect();
			throw new IOException("Host returned error code " + status);
		}

		// Every path that returns normally disconnects here; the error paths disconnect before
		// throwing.
		conn.disconnect();
	}

	/**
	 * verify ServerCertificates.
	 * 
	 * @param httpsConn - HttpsURLConnection
	 * @param safeSubject - safeSubject
	 * @return true if ServerCertificates valid, otherwise false.
	 */
	private static boolean verifySubjectDN(HttpsURLConnection httpsConn,
			String safeSubject) {
		try {
			// Throws SSLPeerUnverifiedException if the peer was not verified, which is reported as
			// a failed check.
			Certificate[] certs = httpsConn.getServerCertificates();
			if (certs != null && certs.length > 0) {
				// Only the leaf certificate at index 0 is compared; the string must match the
				// subject DN exactly, including spacing and quoting.
				X509Certificate x509Cert = (X509Certificate) certs[0];
				String subjectDN = x509Cert.getSubjectDN().toString();
				if (subjectDN.equals(safeSubject)) {
					return true;
				}
			}

		} catch (SSLPeerUnverifiedException spue) {
			return false;
		}
		return false;
	}
}
