package calralia.Globals;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls the web service and parses its JSON answer. A call is given as the method's address and
 * its query; the query goes as an HTTP POST form body, so that no password stands in a URL. Every
 * failure (no connection, a status other than 200, text that is not the expected JSON) gives null.
 */
public class JSONParser {

	/**
	 * Null when the call fails or the answer is not one JSON object, so callers must check before
	 * reading.
	 */
	public static JSONObject getJSONObject(String url) {
		String json = getResponse(url);
		if (json == null)
			return null;
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			Log.e("getJSONObject", "Exception " + e.getMessage());
			return null;
		}
	}

	/**
	 * Same as getJSONObject, for an answer that is a JSON array; an object answer gives null.
	 */
	public static JSONArray getJSONArray(String url) {
		String json = getResponse(url);
		if (json == null)
			return null;
		try {
			return new JSONArray(json);
		} catch (JSONException e) {
			Log.e("getJSONArray", "Exception " + e.getMessage());
			return null;
		}
	}

	/** A POST to the part of the url before "?", with the part after it as its form body. */
	public static HttpPost post(String url) throws IOException {
		// Only the first "?" splits, so any later "?" stays in the body.
		int query = url.indexOf('?');
		HttpPost post = new HttpPost(query < 0 ? url : url.substring(0, query));
		// The query is sent exactly as given, so it must already be form-encoded. A url without
		// "?" gives an empty body.
		StringEntity body = new StringEntity(query < 0 ? "" : url.substring(query + 1), "UTF-8");
		body.setContentType("application/x-www-form-urlencoded");
		post.setEntity(body);
		return post;
	}

	private static String getResponse(String url) {
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(post(url));
			// Any status but 200 gives null, and the body is not read.
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				return null;

			StringBuilder sb = new StringBuilder();
			InputStream is = httpResponse.getEntity().getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line = null;
			// Every line ends in "\n", which JSON parsing ignores.
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
			is.close();
			return sb.toString();
		} catch (IOException | RuntimeException e) {
			Log.e("JSONParser", "Exception " + e.getMessage());
			return null;
		}
	}
}
