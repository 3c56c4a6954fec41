/*
 * Sends one form-encoded POST to the radar API and returns the reply body as text. The type code
 * picks the module and method. The request fields are copied from static values in Tools, so a
 * caller must set those values (location, page numbers, ids) before calling. Every request carries
 * apikey, apipassword, module, method and a param field that holds a JSON object. Only an HTTP 200
 * reply yields a string; any other status or a transport error yields null, while a JSONException
 * from building the JSON reaches the caller.
 */
package com.evmetix.radar.utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHttpPost {
	/**
	 * Handles type codes 1 through 8. Any other code matches no case, so the request is sent with
	 * an empty form body.
	 */
	public static String _httpPost(int type, int pagesize) throws JSONException {

		// The endpoint can be replaced at run time through the radar.api.url system property;
		// without it, the built-in default is used.
		String url = System.getProperty("radar.api.url", "http://radar-api.example/api.php");

		HttpPost httpRequest = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		JSONObject json = new JSONObject();
		// Each case adds the same credential pair first, then the module and method that select
		// the server operation.
		switch (type) {
		case 1:
			params.add(new BasicNameValuePair("apikey", "YOUR_API_KEY"));
			params.add(new BasicNameValuePair("apipassword", "YOUR_API_PASSWORD"));
			params.add(new BasicNameValuePair("module", "user"));
			params.add(new BasicNameValuePair("method", "register_by_mobile"));
			// The location sent at registration is whatever Tools holds at the moment of the call.
			json.put("mcode", Tools.mcode);
			json.put("long", Tools._long);
			json.put("lat", Tools.lat);
			params.add(new BasicNameValuePair("param", json.toString()));
			break;
		case 2:
			params.add(new BasicNameValuePair("apikey", "YOUR_API_KEY"));
			params.add(new BasicNameValuePair("apipassword", "YOUR_API_PASSWORD"));
			params.add(new BasicNameValuePair("module", "message"));
			params.add(new BasicNameValuePair("method",
					"get_messages_by_distance"));
			json.put("mcode", Tools.mcode);
			json.put("long", Tools._long);
			json.put("lat", Tools.lat);
			// The page comes from Tools.pageid2, so paging is driven by changing that field
			// between calls; the page size is fixed at 10.
			json.put("pageid", Tools.pageid2);
			json.put("pagesize", 10);
			params.add(new BasicNameValuePair("param", json.toString()));
			break;
		case 3:
			params.add(new BasicNameValuePair("apikey", "YOUR_API_KEY"));
			params.add(new BasicNameValuePair("apipassword", "YOUR_API_PASSWORD"));
			params.add(new BasicNameValuePair("module", "company"));
			params.add(new BasicNameValuePair("method", "collect"));
			json.put("mcode", Tools.mcode);
			// Both collect and discollect send the company id from Tools.cid together with the
			// current location.
			json.put("cid", Tools.cid);
			json.put("long", Tools._long);
			json.put("lat", Tools.lat);
			params.add(new BasicNameValuePair("param", json.toString()));
			break;
		case 4:
			params.add(new BasicNameValuePair("apikey", "YOUR_API_KEY"));
			params.add(new BasicNameValuePair("apipassword", "YOUR_API_PASSWORD"));
			params.add(new BasicNameValuePair("module", "company"));
			params.add(new BasicNameValuePair("method", "discollect"));
			json.put("mcode", Tools.mcode);
			json.put("cid", Tools.cid);
			json.put("long", Tools._long);
			json.put("lat", Tools.lat);
			params.add(new BasicNameValuePair("param", json.toString()));
			break;
		case 5:
			params.add(new BasicNameValuePair("apikey", "YOUR_API_KEY"));
			params.add(new BasicNameValuePair("apipassword", "YOUR_API_PASSWORD"));
			params.add(new BasicNameValuePair("module", "company"));
			params.add(new BasicNameValuePair("method",
					"get_collect_message"));
			json.put("mcode", Tools.mcode);
			json.put("groupby", 0);
			// Reads its page from Tools.pageid5; the polling service resets that field to 1 before
			// every call, so it always gets the first ten.
			json.put("pageid", Tools.pageid5);
			json.put("pagesize", 10);
			params.add(new BasicNameValuePair("param", json.toString()));
			break;
		case 6:
			params.add(new BasicNameValuePair("apikey", "YOUR_API_KEY"));
			params.add(new BasicNameValuePair("apipassword", "YOUR_API_PASSWORD"));
			params.add(new BasicNameValuePair("module", "company"));
			params.add(new BasicNameValuePair("method", "get_my_collects"));
			json.put("mcode", Tools.mcode);
			// Asks for page 1 with a page size of 1000, so the whole collection normally comes
			// back in one reply.
			json.put("pageid", 1);
			json.put("pagesize", 1000);
			params.add(new BasicNameValuePair("param", json.toString()));
			break;
		case 7:
			params.add(new BasicNameValuePair("apikey", "YOUR_API_KEY"));
			params.add(new BasicNameValuePair("apipassword", "YOUR_API_PASSWORD"));
			params.add(new BasicNameValuePair("module", "message"));
			params.add(new BasicNameValuePair("method", "favorate"));
			json.put("mcode", Tools.mcode);
			// The message id for this request comes from Tools.id and goes under the key mid.
			json.put("mid", Tools.id);
			params.add(new BasicNameValuePair("param", json.toString()));
			break;
		case 8:
			params.add(new BasicNameValuePair("apikey", "YOUR_API_KEY"));
			params.add(new BasicNameValuePair("apipassword", "YOUR_API_PASSWORD"));
			params.add(new BasicNameValuePair("module", "message"));
			params.add(new BasicNameValuePair("method", "update_message_view_time"));
			// The message id comes from Tools.mid but is sent under the key id.
			json.put("id", Tools.mid);
			params.add(new BasicNameValuePair("param", json.toString()));
			break;
		}
		try {
			// Encodes the form fields as UTF-8 so that non-ASCII text inside the JSON survives the
			// request.
			HttpEntity httpEntity = new UrlEncodedFormEntity(params, "UTF-8");
			httpRequest.setEntity(httpEntity);
			// A new DefaultHttpClient is made for each call, so no connection or cookie state
			// carries over between requests.
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// Only status 200 returns the body; any other status falls through to the null at the
			// end.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached on a non-200 status or after any of the caught exceptions, so callers treat null
		// as "no usable reply".
		return null;
	}

}
