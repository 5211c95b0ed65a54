// Stand-in for the cloud-link P2P native library (no build of it can be had here): it asks the cloud that the setting lanmetro.cloud.url names for the device, its addresses and the caller's public address over HTTPS, and opens no tunnel.
package cloudlinkP2P;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class CloudlinkP2P {

    /**
     * The cloud's device, network and geo lookups for one device, each as {status_code, data}.
     * With no cloud set, the device lookup answers 404 with no data and the others are absent.
     */
    public static String cloudlink_p2p_get_cloud_info(String deviceName, String accessToken) {
        try {
            String site = System.getProperty("lanmetro.cloud.url", "");
            JSONObject answer = new JSONObject();
            if (site.isEmpty()) {
                return answer.put("device", part(404, "")).toString();
            }
            JSONObject device = get(site + "/v1.2/device/search?device_name=" + URLEncoder.encode(deviceName, "UTF-8"), accessToken);
            answer.put("device", device.toString());
            JSONArray found = device.getInt("status_code") == 200
                    ? new JSONObject(device.getString("data")).optJSONArray("result") : null;
            if (found != null && found.length() > 0) {
                String id = found.getJSONObject(0).getString("device_id");
                answer.put("network", get(site + "/v1.2/device/" + id + "/network", accessToken).toString());
            }
            answer.put("geo_info", get(site + "/v1.1/utility/geo/search", accessToken).toString());
            return answer.toString();
        } catch (IOException | JSONException e) {
            return "{}";
        }
    }

    private static JSONObject get(String url, String accessToken) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                in.transferTo(body);
                in.close();
            }
            return new JSONObject(part(code, body.toString(StandardCharsets.UTF_8.name())));
        } finally {
            connection.disconnect();
        }
    }

    private static String part(int statusCode, String data) throws JSONException {
        return new JSONObject().put("status_code", statusCode).put("data", data).toString();
    }
}
