package com.gg.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * One HTTP request run off the UI thread. The body reaches onResponse on the UI thread; a
 * cancelled or failed request (I/O error, status not 2xx) ends in onCancelled.
 */
public class SdkHttpTask extends AsyncTask<Void, Void, String> {
	private static final String TAG = "SdkHttpTask";

	private String mUrl;
	private byte[] mForm;
	private SdkListener mListener;

	/** The request needs nothing of the context; SdkTask hands in the caller's. */
	public SdkHttpTask(Context context) {
	}

	public void doGet(String url, SdkListener listener) {
		start(url, null, listener);
	}

	public void doPost(String url, ArrayList<NameValuePair> form, SdkListener listener) {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair pair : form) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(pair.getName(), StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(pair.getValue(), StandardCharsets.UTF_8));
		}
		start(url, sb.toString().getBytes(StandardCharsets.UTF_8), listener);
	}

	private void start(String url, byte[] form, SdkListener listener) {
		mUrl = url;
		mForm = form;
		mListener = listener;
		executeOnExecutor(THREAD_POOL_EXECUTOR);
	}

	/**
	 * Sends body (when not null) with the given content type and returns the reply of a 2xx
	 * status; any other status throws.
	 */
	public static String request(String url, String contentType, byte[] body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body);
				}
			}
			int status = conn.getResponseCode();
			if (status / 100 != 2) {
				throw new IOException("HTTP " + status);
			}
			try (InputStream in = conn.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} finally {
			conn.disconnect();
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			return request(mUrl, "application/x-www-form-urlencoded", mForm);
		} catch (IOException e) {
			Log.d(TAG, "request failed:" + mUrl + " " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String response) {
		if (response == null) {
			mListener.onCancelled();
		} else {
			mListener.onResponse(response);
		}
	}

	@Override
	protected void onCancelled(String response) {
		mListener.onCancelled();
	}
}
