// Stand-in for the cloud-link P2P native library (no build of it can be had here): the cloud it asks is not reachable, so it answers that the device is unknown.
package cloudlinkP2P;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudlinkP2P {

    /**
     * The cloud's device, network and geo lookups for one device, each as {status_code, data}.
     * With no cloud to ask, the device lookup answers 404 with no data and the others are absent.
     */
    public static String cloudlink_p2p_get_cloud_info(String deviceName, String accessToken) {
        try {
            JSONObject device = new JSONObject().put("status_code", 404).put("data", "");
            return new JSONObject().put("device", device.toString()).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
