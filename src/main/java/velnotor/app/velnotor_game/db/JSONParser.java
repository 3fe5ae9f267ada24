package velnotor.app.velnotor_game.db;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONObject;

public class JSONParser {

    // Sends params to url, as a form (POST) or as the query string (GET).
    // Returns the answer as a JSONObject, or null when the request fails
    // or the answer is no JSON object.
    public JSONObject makeHttpRequest(String url, String method,
            List<NameValuePair> params) {
        String query = URLEncodedUtils.format(params, "utf-8");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(
                    method.equals("POST") ? url : url + "?" + query).openConnection();
            if (method.equals("POST")) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream os = conn.getOutputStream();
                os.write(query.getBytes("utf-8"));
                os.close();
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    conn.getInputStream(), "utf-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();
            return new JSONObject(sb.toString());
        } catch (Exception e) {
            Log.e("JSON Parser", "Error with " + url + ": " + e.toString());
            return null;
        }
    }
}
