/*
 * Encodes two parallel key and value lists as a URL-encoded form, posts it to the given URL and
 * returns the response body as UTF-8 text. Any IOException or any status other than 200 gives
 * null.
 */
package com.ixsaren.tumeric.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Posts keys[i]=values[i] as a form to the tender server and returns its answer.
 */
public class PostDataHelper {

	/**
	 * The pair at index i becomes one form field, so values must have at least as many entries as
	 * keys, or get(i) throws IndexOutOfBoundsException, which is not caught below.
	 */
	ArrayList<String> keys, values;

	public PostDataHelper(ArrayList<String> keys, ArrayList<String> values, Context context) {
		// Both lists are kept by reference, so changes made to them before postData show up in the
		// form.
		this.keys = keys;
		this.values = values;
	}

	/**
	 * Returns the response body, or null when the request fails.
	 */
	public String postData(String url) {
		try {
			StringBuilder form = new StringBuilder();
			// For example, keys [Type, username] and values [LoginDetails, ravi] give
			// "Type=LoginDetails&username=ravi". '&' goes only between pairs, and empty lists give
			// an empty body.
			for (int i = 0; i < keys.size(); i++) {
				if (i > 0) form.append('&');
				form.append(URLEncoder.encode(keys.get(i), "UTF-8")).append('=')
						.append(URLEncoder.encode(values.get(i), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = conn.getOutputStream();
			os.write(form.toString().getBytes("UTF-8"));
			os.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;

			InputStream is = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at end of stream, which ends the loop.
			for (int n; (n = is.read(buf)) > 0;) body.write(buf, 0, n);
			is.close();
			conn.disconnect();
			// The body is decoded once, as a whole, so a multibyte character split across two
			// buffer reads stays intact.
			return body.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
