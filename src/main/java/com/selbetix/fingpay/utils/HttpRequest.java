/*
 * Sends HTTP requests to the payment server and returns the body as a stream or as a parsed
 * object. Each of the three methods opens an HttpURLConnection with 90-second timeouts and a
 * common set of identifying headers, reading the session id and token from stored preferences
 * through DataSource. Only a 200 response yields a result; any other status records a message in
 * Globals.lastErrMsg and returns null, and thrown exceptions become FingPayException. Only
 * postData saves the token and session cookie from a 200 response, so requests made after it carry
 * them.
 */
package com.selbetix.fingpay.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.selbetix.fingpay.datacache.DataSource;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Date;

public class HttpRequest {
	private static Gson gson = new Gson();

	private static final String CONTENT_TYPE="application/json";

	/**
	 * POSTs a JSON body and returns the raw response stream on 200; the hash header is SHA-256 of
	 * postData followed by the imei argument, so a null imei makes the hashed text end in the four
	 * letters "null".
	 */
	public static InputStream postData(String postUrl, String postData, Context context, String imei,String superMerchantId) throws FingPayException {
		Utils.logD(postUrl);
		Utils.logD(postData);
		try {
			URL url = new URL(postUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// 90 * 1000 ms is 90 seconds, for connecting and for reading alike.
			conn.setConnectTimeout(90 * 1000);
			conn.setReadTimeout(90 * 1000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE);
			DataSource dataSource = new DataSource(context);
			// Hash uses the caller's imei, before any fallback lookup
			conn.setRequestProperty("hash", Utils.getSha256(postData+imei));
			conn.setRequestProperty("trnTimestamp", Utils.getDate(new Date(), Constants.DATE_FORMAT_NEW));
			conn.setRequestProperty("deviceMac", Utils.getUniqueDeviceId(context));
			// Falls back to Utils.getImei when the argument is not a valid string; the header is
			// left out if the lookup result is not valid either.
			if (Utils.isValidString(imei)) {
				conn.setRequestProperty("deviceIMEI", imei);
			}else{
				imei = Utils.getImei(context);
				if (Utils.isValidString(imei))
					conn.setRequestProperty("deviceIMEI", imei);
			}
			// The session id and token stored by an earlier successful postData are sent again as
			// headers; each one is skipped when it is not a valid string.
			String sessValue = dataSource.shardPreferences.getValue(Constants.SESSION_ID);
			if (Utils.isValidString(sessValue))
				conn.setRequestProperty("JSESSIONID",sessValue);
			String tokenValue = dataSource.shardPreferences.getValue(Constants.TOKEN);
			if (Utils.isValidString(tokenValue))
				conn.setRequestProperty("token", tokenValue);
			String apkVer = Utils.getVersion(context);
			if (Utils.isValidString(apkVer))
				conn.setRequestProperty("apkVersion", apkVer);
			// Set unconditionally, unlike the optional headers above.
			conn.setRequestProperty("superMerchantId",superMerchantId);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			// The body is written as UTF-8 bytes; getOutputStream connects, so every header must
			// be set before this point.
			byte[] outputInBytes = postData.getBytes("UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(outputInBytes);
			os.close();
			// Response code should be in success range
			int statusCode=conn.getResponseCode();
			Utils.logD("Status Code " + statusCode);
			// Only exactly 200 counts as success; other 2xx codes fall into the error branch.
			if (statusCode == HttpURLConnection.HTTP_OK) {
				// A token header in the response replaces the stored TOKEN for later requests.
				String token1 = conn.getHeaderField("token");
				if(Utils.isValidString(token1)){
					dataSource.shardPreferences.set(Constants.TOKEN, token1);
					Utils.logD("Token received");
				}
				String ses = conn.getHeaderField("Set-Cookie");
				if(Utils.isValidString(ses)){
					// Keeps just the cookie value: "JSESSIONID=abc; Path=/" splits to
					// "JSESSIONID=abc", and removing the prefix leaves "abc".
					ses = ses.split(";")[0].replace("JSESSIONID=","");
					dataSource.shardPreferences.set(Constants.SESSION_ID, ses);
					Utils.logD("Session received");
				}
				return conn.getInputStream();
			} else {
				// 400 and 500 get their own messages, and every other non-200 code maps to
				// SERVER_ISSUE; the method then falls through to return null.
				if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
					Globals.lastErrMsg=Constants.BAD_REQUEST;
				} else if (statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
					Globals.lastErrMsg=Constants.INTERNAL_ERROR;
				} else {
					Globals.lastErrMsg=Constants.SERVER_ISSUE;
				}
			}
		}catch (UnknownHostException e) {
			// Host lookup failed; unlike the branch below, this one leaves Globals.lastErrMsg
			// unchanged.
			Utils.logE(e.toString());
			throw  new FingPayException(Constants.DEVICE_CONNECTIVITY, "");
		} catch (Exception e) {
			// Every other failure, including timeouts and I/O errors while writing the body or
			// reading the status, is reported as NETWORK_UNAVAILABLE.
			Utils.logE(e.toString());
			Globals.lastErrMsg=Constants.NETWORK_UNAVAILABLE;
			throw new FingPayException(Constants.NETWORK_UNAVAILABLE, "");
		}
		return null;
	}

	/**
	 * Sends a GET, the HttpURLConnection default because no method is set, with no body, hash or
	 * deviceMac header. The IMEI comes from the stored preference first and from the device lookup
	 * second. Returns the stream on 200 and never updates the stored token or session.
	 */
	public static InputStream getInputStreamFromUrl(String postUrl, Context context, String superMerchantId) throws FingPayException {
		Utils.logD(postUrl);
		DataSource dataSource;
		try {
			URL url = new URL(postUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(90 * 1000);
			conn.setReadTimeout(90 * 1000);
			dataSource = new DataSource(context);
			String imei = dataSource.shardPreferences.getValue(Constants.IMEI);
			if (Utils.isValidString(imei)) {
				conn.setRequestProperty("deviceIMEI", imei);
			} else {
				imei = Utils.getImei(context);
				if (Utils.isValidString(imei))
					conn.setRequestProperty("deviceIMEI", imei);
			}
			String sessValue = dataSource.shardPreferences.getValue(Constants.SESSION_ID);
			if (Utils.isValidString(sessValue))
				conn.setRequestProperty("JSESSIONID", sessValue);
			String tokenValue = dataSource.shardPreferences.getValue(Constants.TOKEN);
			if (Utils.isValidString(tokenValue))
				conn.setRequestProperty("token", tokenValue);
			conn.setRequestProperty("trnTimestamp", Utils.getDate(new Date(), Constants.DATE_FORMAT_NEW));
			String apkVer = Utils.getVersion(context);
			if (Utils.isValidString(apkVer))
				conn.setRequestProperty("apkVersion", apkVer);
			conn.setRequestProperty("superMerchantId", superMerchantId);
			// getResponseCode connects and sends the request, so every header above must already
			// be set.
			int statusCode = conn.getResponseCode();
			Utils.logD("Status Code : " + statusCode);
			if (statusCode == HttpURLConnection.HTTP_OK) {
				return conn.getInputStream();
			} else {
				if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
					Globals.lastErrMsg = Constants.BAD_REQUEST;
				} else if (statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
					Globals.lastErrMsg = Constants.INTERNAL_ERROR;
				} else {
					Globals.lastErrMsg = Constants.SERVER_ISSUE;
				}
			}
		} catch (UnknownHostException e) {
			// Both failure branches here record the message in Globals.lastErrMsg before throwing.
			Globals.lastErrMsg = Constants.DEVICE_CONNECTIVITY;
			throw new FingPayException(Constants.DEVICE_CONNECTIVITY, "");
		} catch (Exception e) {
			Globals.lastErrMsg = Constants.NETWORK_UNAVAILABLE;
			throw new FingPayException(Constants.NETWORK_UNAVAILABLE, "");
		}
		return null;
	}

	/**
	 * POSTs transaction data and returns the 200 body after Utils.parseResponse has turned it into
	 * className; it returns null on any other status.
	 */
	public static Object postTransactionData(String postUrl, String postData, Context context, Class className, String superMerchantId,String salt1,String salt2) throws FingPayException {
		Utils.logD(postUrl);
		Utils.logD(postData);
		try {
			Utils.logD(postUrl);
			Utils.logD(postData);
			URL url = new URL(postUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(90 * 1000);
			conn.setReadTimeout(90 * 1000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE);
			conn.setRequestProperty("trnTimestamp", Utils.getDate(new Date(), Constants.DATE_FORMAT_NEW));
			conn.setRequestProperty("deviceMac", Utils.getUniqueDeviceId(context));
			DataSource dataSource = new DataSource(context);
			String imei = dataSource.shardPreferences.getValue(Constants.IMEI);
			if (Utils.isValidString(imei)) {
				conn.setRequestProperty("deviceIMEI", imei);
			}else{
				imei = Utils.getImei(context);
				if (Utils.isValidString(imei))
					conn.setRequestProperty("deviceIMEI", imei);
			}

			String sessValue = dataSource.shardPreferences.getValue(Constants.SESSION_ID);
			if (Utils.isValidString(sessValue))
				conn.setRequestProperty("JSESSIONID",sessValue);
			String tokenValue = dataSource.shardPreferences.getValue(Constants.TOKEN);
			if (Utils.isValidString(tokenValue))
				conn.setRequestProperty("token", tokenValue);
			// The hash input joins salt1, salt2, the stored token and the body in that order:
			// salts "a" and "b", token "t" and body "{}" hash the string "abt{}". A missing token
			// is joined in as the text "null".
			String s = salt1 + salt2 + tokenValue + postData;
			String HashVal = Utils.getSha256(s);
			conn.setRequestProperty("hash", HashVal);
			Utils.logD("Hash : "+HashVal);
			String apkVer = Utils.getVersion(context);
			if (Utils.isValidString(apkVer))
				conn.setRequestProperty("apkVersion", apkVer);
			conn.setRequestProperty("superMerchantId",superMerchantId);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			byte[] outputInBytes = postData.getBytes("UTF-8");
			Utils.logD("Output bytes : "+ outputInBytes);
			OutputStream os = conn.getOutputStream();
			os.write(outputInBytes);
			os.close();

			// Response code should be in success range
			int statusCode=conn.getResponseCode();
			Utils.logD("Status Code " + statusCode);
			if (statusCode == HttpURLConnection.HTTP_OK) {
				// Parsing runs inside the try, so any exception thrown while parsing is caught
				// below and rethrown as NETWORK_UNAVAILABLE.
				return Utils.parseResponse(conn.getInputStream(), className);
			} else {
				if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
					Globals.lastErrMsg=Constants.BAD_REQUEST;
				} else if (statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
					Globals.lastErrMsg=Constants.INTERNAL_ERROR;
				} else {
					Globals.lastErrMsg=Constants.SERVER_ISSUE;
				}
			}
		} catch(UnknownHostException e){
			Utils.logE(e.toString());
			throw  new FingPayException(Constants.DEVICE_CONNECTIVITY, "");
		} catch (Exception e) {
			Utils.logE(e.toString());
			Globals.lastErrMsg=Constants.NETWORK_UNAVAILABLE;
			throw  new FingPayException(Constants.NETWORK_UNAVAILABLE, "");
		}
		// Reached only after a non-200 status.
		return null;
	}
}
