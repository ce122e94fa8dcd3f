/*
 * Sends each HTTP POST on a new thread and packs the outcome into a Bundle. The handler runs on
 * that worker thread, not on the UI thread. hash gives a hex SHA-256 digest of a string.
 */
package com.solsatra.android.iab;

import android.os.Bundle;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;

/**
 * Posts the billing requests to the game's billing server and hands the reply to a BundleHandler:
 * "a5" is 1 for an HTTP 200 and 0 otherwise, "a4" the body and "a7" the headers as JSON.
 */
public class IABRequestHandler {

	private static final IABRequestHandler instance = new IABRequestHandler();

	public static IABRequestHandler getInstance() {
		return instance;
	}

	/** Posts payload to url (with the form params as its query, when given) on its own thread. */
	public void sendRequest(final String url, final String params, final String payload, final BundleHandler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bundle reply = new Bundle();
				try {
					// params are appended exactly as given, so they must already be URL-encoded.
					HttpURLConnection connection = (HttpURLConnection) new URL(params == null ? url : url + "?" + params).openConnection();
					// 15-second limits on connecting and on each read, so a stalled server ends in
					// the catch path instead of blocking the thread.
					connection.setConnectTimeout(15000);
					connection.setReadTimeout(15000);
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Content-Type", "application/json");
					connection.setDoOutput(true);
					OutputStream out = connection.getOutputStream();
					// A null payload throws here, and the catch turns that into a5 = 0 with no
					// body.
					out.write(payload.getBytes(StandardCharsets.UTF_8));
					out.close();
					int code = connection.getResponseCode();
					// Statuses of 400 and above carry their body in the error stream, which
					// getInputStream does not give.
					InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
					JSONObject headers = new JSONObject();
					for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
						// The status line comes under a null key and is skipped. For a repeated
						// header, only its first value is kept.
						if (header.getKey() != null && !header.getValue().isEmpty()) headers.put(header.getKey(), header.getValue().get(0));
					}
					// Only 200 counts as success: a 201 or 204 gives 0, but its body is still
					// passed on.
					reply.putInt("a5", code == HttpURLConnection.HTTP_OK ? 1 : 0);
					reply.putString("a4", in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
					reply.putString("a7", headers.toString());
					connection.disconnect();
				} catch (Exception e) {
					// On any exception only a5 = 0 is set, so a4 and a7 are absent and read as
					// null.
					reply.putInt("a5", 0);
				}
				// Called exactly once per request, on the worker thread.
				handler.handleBundle(reply);
			}
		}, "iab-request").start();
	}

	/** SHA-256 of the text, in lower-case hex. */
	public String hash(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			// %02x prints a byte's low eight bits; for example, -1 gives ff. Every byte therefore
			// gives two digits, and the result is 64 characters long.
			for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			// Any failure, such as a null text, gives the empty string.
			return "";
		}
	}
}
