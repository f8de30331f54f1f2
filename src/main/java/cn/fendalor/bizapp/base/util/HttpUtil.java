/*
 * Fetches URLs with HttpURLConnection. open encodes the URL, sets timeouts and an optional
 * Authorization header, and rejects any status that is not 2xx. The public getters then either
 * hand back the stream or read all of it as UTF-8 text. isNetworkAvailable reports whether an
 * active network is connected.
 */
package cn.fendalor.bizapp.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET 请求与网络状态。
 */
public class HttpUtil {

	/**
	 * Milliseconds, used for both connecting and reading.
	 */
	private static final int TIMEOUT = 15000;

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service and no active network both count as offline.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Opens a GET on url; a status other than 2xx throws IOException. */
	public static InputStream getInputStreamFromNetWork(String url) throws IOException {
		// The caller must close the returned stream.
		return open(url, null).getInputStream();
	}

	public static String getStringFromNetwork(String url) throws IOException {
		return read(getInputStreamFromNetWork(url));
	}

	/** GET with the header "Authorization: Basic " + authorization, for the merchant pages. */
	public static String getStringForVipBiz(String url, String authorization) throws IOException {
		return read(open(url, "Basic " + authorization).getInputStream());
	}

	private static HttpURLConnection open(String url, String authorization) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(encode(url)).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		if (authorization != null) {
			connection.setRequestProperty("Authorization", authorization);
		}
		int code = connection.getResponseCode();
		// Integer division keeps the hundreds digit: 200 and 204 pass, 304 and 404 throw, and -1
		// (no valid response) gives 0 and also throws.
		if (code / 100 != 2) {
			connection.disconnect();
			throw new IOException("HTTP " + code + ": " + url);
		}
		return connection;
	}

	/** Keywords go into URLs as typed: spaces and non-ASCII characters are percent-encoded as UTF-8. */
	private static String encode(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			// Java bytes are signed, so every UTF-8 byte of a non-ASCII character is negative and
			// gets encoded too. A space becomes %20, and & 0xff turns a negative byte into 128–255
			// so each prints as two hex digits. Other ASCII, including % and #, is left as is.
			if (b <= ' ') {
				sb.append(String.format("%%%02X", b & 0xff));
			} else {
				sb.append((char) b);
			}
		}
		return sb.toString();
	}

	private static String read(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			// Closed in every case, including when a read fails.
			is.close();
		}
	}
}
