/*
 * Performs the HTTP exchange for BaseConnectionTask. request POSTs the input to the URL, reads the
 * whole response, and returns the text between the first <code> and the first </code> tag.
 * Failures surface as a null result, with the exception kept in the inherited error field.
 */
package kr.ac.daldator.attendance.service;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import kr.ac.daldator.attendance.SLog;
import kr.ac.daldator.attendance.prefs.NetworkStore;
import kr.ac.daldator.attendance.vo.OnStatusListener;

public class SsoConnectionTask extends BaseConnectionTask {
	public SsoConnectionTask(NetworkStore networkStore, Context context, OnStatusListener<String> listener) {
		super(networkStore, context, listener);
	}

	/**
	 * POSTs the form-encoded input as UTF-8. Returns null on any error, with the cause stored in
	 * error.
	 */
	@Override
	protected String request(String url, String input) {
		Object result = null;
		HttpURLConnection connection = null;
		try {
			SLog.info("HTTP", " ++ url=" + url);
			URL serverUrl = new URL(url);
			connection = (HttpURLConnection) serverUrl.openConnection();

			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			// A chunk length of 0 asks HttpURLConnection for its default chunk size, so the body
			// length need not be known in advance.
			connection.setChunkedStreamingMode(0);
			connection.setConnectTimeout(30000);
			connection.setRequestProperty("content-type", "application/x-www-form-urlencoded");

			SLog.info(getClass().getSimpleName(), "++doTask request : " + input);
			OutputStream os = new BufferedOutputStream(connection.getOutputStream());
			os.write(input.getBytes("UTF-8"));
			os.flush();
			os.close();

			InputStream is = new BufferedInputStream(connection.getInputStream());
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String output;
			StringBuffer buffer = new StringBuffer();
			while ((output = reader.readLine()) != null) {
				// Lines are trimmed and joined with no separator, e.g. "<r>" and "
				// <code>OK</code>" become "<r><code>OK</code>", which yields "OK".
				buffer.append(output.trim());
			}

			// the result is the text between <code> and </code>
			int startOffset = buffer.indexOf("<code>");
			int endOffset = buffer.indexOf("</code>");
			// If either tag is missing, the result stays null and error is left unset; an end tag
			// before the start tag makes substring throw, and the catch-all records that in error.
			if (startOffset != -1 && endOffset != -1) {
				result = buffer.substring(startOffset + "<code>".length(), endOffset);
				SLog.info(getClass().getSimpleName(), "++doTask result : " + (String) result);
			}

			reader.close();
			is.close();
		} catch (MalformedURLException e) {
			error = e;
			e.printStackTrace();
		} catch (IOException e) {
			error = e;
			e.printStackTrace();
		} catch (Exception e) {
			error = e;
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return (String) result;
	}
}
