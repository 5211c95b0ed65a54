/*
 * Turns JSON responses into value objects. cloudDeviceInfoParser reads a device string in stages.
 * It takes top-level fields first, then the nested info object (names, model, IP lists), then the
 * local_services array (ports), and finally builds a cloud address when none was supplied.
 * organizationResultParser reads one organization object and its users, and records the user list
 * in a map supplied by the caller, keyed by organization id. Both methods catch every exception,
 * log it and return whatever they had filled in so far.
 */
package com.zendavel.tutkcontroller.util;

import android.text.TextUtils;

import com.zendavel.tutkcontroller.definevalue.CloudDeviceInfo;
import com.zendavel.tutkcontroller.definevalue.organization.OrganizationInfo;
import com.zendavel.tutkcontroller.definevalue.organization.OrganizationUser;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParserHelper {

    /**
     * Compared against info.region: only CHN selects the .cn domain, and any other value,
     * including GLB, selects the global one.
     */
    private static final String REGION_GLOBAL = "GLB";
    private static final String REGION_CHINA = "CHN";

    private static final String MYQNAPCLOUD_DOMAIN_GLB = "myqnapcloud.com";
    private static final String MYQNAPCLOUD_DOMAIN_CHN = "myqnapcloud.cn";

    /**
     * Returns null only for null or empty input; otherwise it always returns an object, e.g. for
     * malformed JSON the constructor below throws and an object holding only defaults comes back.
     */
    public static CloudDeviceInfo cloudDeviceInfoParser(String responseData) {
        if(TextUtils.isEmpty(responseData)) {
            return null;
        }

        CloudDeviceInfo parseDeviceInfo = new CloudDeviceInfo();

        try {
            JSONObject deviceObjec = new JSONObject(responseData);
            JSONObject infoObjec = null;

            // Each field is set only when its key exists, so a missing key keeps the empty-string
            // default.
            if(deviceObjec.has("device_name")) {
                parseDeviceInfo.setDeviceName(deviceObjec.getString("device_name"));
            }
            // domain_name is read before info so that the region step below can tell whether an
            // address still has to be built.
            if(deviceObjec.has("domain_name")) {
                parseDeviceInfo.setMyQNAPcloudAddress(deviceObjec.getString("domain_name"));
            }
            if(deviceObjec.has("device_id")) {
                parseDeviceInfo.setDeviceId(deviceObjec.getString("device_id"));
            }
            if(deviceObjec.has("organization_id")) {
                parseDeviceInfo.setOrganizationId(deviceObjec.getString("organization_id"));
            }
            if(deviceObjec.has("organization_name")) {
                parseDeviceInfo.setOrganizationName(deviceObjec.getString("organization_name"));
            }

            // getJSONObject throws when info is not an object, which skips everything after it,
            // including the ports.
            if(deviceObjec.has("info")) {
                infoObjec = deviceObjec.getJSONObject("info");
            }

            if (infoObjec != null) {
                if (infoObjec.has("host_name")) {
                    parseDeviceInfo.setHostName(infoObjec.getString("host_name"));
                }
                if (infoObjec.has("fw_model_name")) {
                    parseDeviceInfo.setModelName(infoObjec.getString("fw_model_name"));
                }
                if (infoObjec.has("model_name")) {
                    parseDeviceInfo.setDisplayModelName(infoObjec.getString("model_name"));
                }
                if (infoObjec.has("mac_address")) {
                    parseDeviceInfo.setMac0(infoObjec.getString("mac_address"));
                }
                if (infoObjec.has("device_type")) {
                    parseDeviceInfo.setDeviceType(infoObjec.getString("device_type"));
                }
                // Builds an address only when none was given, e.g. device_name "nas1" with region
                // "CHN" gives "nas1.myqnapcloud.cn", and region "GLB" or any other value gives
                // "nas1.myqnapcloud.com"; an empty device name leaves the address empty.
                if (infoObjec.has("region") && parseDeviceInfo.getMyQNAPcloudAddress().isEmpty()) {
                    String region = infoObjec.getString("region");
                    String deviceName = parseDeviceInfo.getDeviceName();
                    if (!TextUtils.isEmpty(deviceName)) {
                        if (region.equals(REGION_CHINA)) {
                            parseDeviceInfo.setMyQNAPcloudAddress(deviceName + "." + MYQNAPCLOUD_DOMAIN_CHN);
                        } else {
                            parseDeviceInfo.setMyQNAPcloudAddress(deviceName + "." + MYQNAPCLOUD_DOMAIN_GLB);
                        }
                    }
                }
                JSONArray lanIpJsonArray = null;
                if (infoObjec.has("lan_ips")) {
                    // optJSONArray returns null when lan_ips is present but not an array, so that
                    // value is skipped instead of throwing.
                    if (infoObjec.optJSONArray("lan_ips") != null) {
                        lanIpJsonArray = infoObjec.getJSONArray("lan_ips");
                    }
                }
                if (lanIpJsonArray != null) {
                    // Each element must be an object; ipv4 and ipv6 are checked separately, so one
                    // entry can add to both lists, in array order.
                    for (int i = 0; i < lanIpJsonArray.length(); i++) {
                        if (lanIpJsonArray.getJSONObject(i).has("ipv4")) {
                            parseDeviceInfo.getLanIpV4List().add(lanIpJsonArray.getJSONObject(i).getString("ipv4"));
                        }
                        if (lanIpJsonArray.getJSONObject(i).has("ipv6")) {
                            parseDeviceInfo.getLanIpV6List().add(lanIpJsonArray.getJSONObject(i).getString("ipv6"));
                        }
                    }
                }
                JSONArray wanIpJsonArray = null;
                if (infoObjec.has("wan_ips")) {
                    if (infoObjec.optJSONArray("wan_ips") != null) {
                        wanIpJsonArray = infoObjec.getJSONArray("wan_ips");
                    }
                }
                if (wanIpJsonArray != null) {
                    for (int i = 0; i < wanIpJsonArray.length(); i++) {
                        if (wanIpJsonArray.getJSONObject(i).has("ipv4")) {
                            parseDeviceInfo.getWanIpV4List().add(wanIpJsonArray.getJSONObject(i).getString("ipv4"));
                        }
                        if (wanIpJsonArray.getJSONObject(i).has("ipv6")) {
                            parseDeviceInfo.getWanIpV6List().add(wanIpJsonArray.getJSONObject(i).getString("ipv6"));
                        }
                    }
                }
                // Cluster and firmware fields come from info as well, so they stay empty whenever
                // info is missing.
                if (infoObjec.has("cluster_uid")) {
                    parseDeviceInfo.setClusterUid(infoObjec.getString("cluster_uid"));
                }
                if (infoObjec.has("firmware_number")) {
                    parseDeviceInfo.setFirmwareNumber(infoObjec.getString("firmware_number"));
                }
                if (infoObjec.has("firmware_version")) {
                    parseDeviceInfo.setFirmwareVersion(infoObjec.getString("firmware_version"));
                }
            }

            if(deviceObjec.has("local_services")) {

                // getJSONArray throws when local_services is not an array, which ends the parse
                // before the QuWake step.
                JSONArray servicesJsonArray = deviceObjec.getJSONArray("local_services");

                if(servicesJsonArray != null) {
                    for (int i = 0; i < servicesJsonArray.length(); i++) {
                        if (servicesJsonArray.getJSONObject(i).has("service_name")) {
                            String serviceName = servicesJsonArray.getJSONObject(i).getString("service_name");
                            // Plain ports come from WebAdministration or FileServer entries whose
                            // protocol is http, ignoring case; a later match overwrites an earlier
                            // one, e.g. internal 8080 followed by internal 80 leaves 80.
                            if ((serviceName.equals("WebAdministration") || serviceName.equals("FileServer")) &&
                                    servicesJsonArray.getJSONObject(i).has("protocol") && servicesJsonArray.getJSONObject(i).getString("protocol").equalsIgnoreCase("http")) {

                                if (servicesJsonArray.getJSONObject(i).has("internal_port")) {
                                    parseDeviceInfo.setInternalPort(servicesJsonArray.getJSONObject(i).getInt("internal_port"));
                                }
                                if (servicesJsonArray.getJSONObject(i).has("external_port")) {
                                    parseDeviceInfo.setExternalPort(servicesJsonArray.getJSONObject(i).getInt("external_port"));
                                }
                            }
                            // The secured services with protocol https fill the SSL ports the same
                            // way; entries with other names or mismatched protocols leave the
                            // ports at -1.
                            if ((serviceName.equals("Secured WebAdministration") || serviceName.equals("Secured FileServer")) &&
                                    servicesJsonArray.getJSONObject(i).has("protocol") && servicesJsonArray.getJSONObject(i).getString("protocol").equalsIgnoreCase("https")) {
                                if (servicesJsonArray.getJSONObject(i).has("internal_port")) {
                                    parseDeviceInfo.setInternalSslPort(servicesJsonArray.getJSONObject(i).getInt("internal_port"));
                                }
                                if (servicesJsonArray.getJSONObject(i).has("external_port")) {
                                    parseDeviceInfo.setExternalSslPort(servicesJsonArray.getJSONObject(i).getInt("external_port"));
                                }
                            }
                        }
                    }
                }
            }

            // Runs after the region step, so it only takes effect when neither domain_name nor
            // region produced an address; the suffix comes from
            // QCL_QNAPCommonResource.MYQNAPCLOUD_FULL_PATH.
            if(QCL_QNAPCommonResource.isQuWakeUpDevice(parseDeviceInfo.getModelName())) {
                // QuWake devices without a domain name get one built from the device name
                if (TextUtils.isEmpty(parseDeviceInfo.getMyQNAPcloudAddress()) && !TextUtils.isEmpty(parseDeviceInfo.getDeviceName())) {
                    parseDeviceInfo.setMyQNAPcloudAddress(parseDeviceInfo.getDeviceName() + QCL_QNAPCommonResource.MYQNAPCLOUD_FULL_PATH);
                }
            }

        } catch (Exception e) {
            // The partly filled object is still returned, so callers cannot tell a failed parse
            // from a response with fewer fields.
            DebugLog.log(e);
        }

        return parseDeviceInfo;
    }

    /**
     * Returns a non-null OrganizationInfo even on failure; a null organizationObjc throws inside
     * the try, so an unfilled object comes back and the map is left unchanged.
     */
    public static OrganizationInfo organizationResultParser(JSONObject organizationObjc, Map<String, ArrayList<OrganizationUser>> organizationUserMap) {
        OrganizationInfo organizationInfo = new OrganizationInfo();

        try {

            // website
            if (organizationObjc.has("website")) {
                organizationInfo.setWebsite(organizationObjc.getString("website"));
            }

            // users
            if (organizationObjc.has("users")) {
                // A list is attached only when users holds at least one entry; an empty array
                // leaves users as OrganizationInfo's own default.
                ArrayList<OrganizationUser> organizationUsers = new ArrayList<>();
                JSONArray usersArray = organizationObjc.getJSONArray("users");

                if (usersArray != null && usersArray.length() > 0) {
                    for (int j = 0; j < usersArray.length(); j++) {
                        OrganizationUser organizationUser = new OrganizationUser();
                        // getJSONObject throws on a non-object element, which aborts the rest, so
                        // organization_id is never read and the map is not updated.
                        JSONObject userObjc = usersArray.getJSONObject(j);

                        // status
                        if (userObjc.has("status")) {
                            organizationUser.setStatus(userObjc.getString("status"));
                        }

                        // is_owner
                        if (userObjc.has("is_owner")) {
                            // org.json getBoolean accepts a boolean or the strings "true" and
                            // "false", and throws for anything else.
                            organizationUser.setIs_owner(userObjc.getBoolean("is_owner"));
                        }

                        // description
                        if (userObjc.has("description")) {
                            organizationUser.setDescription(userObjc.getString("description"));
                        }

                        // accepted_at
                        if (userObjc.has("accepted_at")) {
                            organizationUser.setAccepted_at(userObjc.getString("accepted_at"));
                        }

                        // qid
                        if (userObjc.has("qid")) {
                            organizationUser.setQid(userObjc.getString("qid"));
                        }

                        // created_at
                        if (userObjc.has("created_at")) {
                            organizationUser.setCreated_at(userObjc.getString("created_at"));
                        }

                        // status_updated_at
                        if (userObjc.has("status_updated_at")) {
                            organizationUser.setStatus_updated_at(userObjc.getString("status_updated_at"));
                        }

                        // email
                        if (userObjc.has("email")) {
                            organizationUser.setEmail(userObjc.getString("email"));
                        }

                        // display_name
                        if (userObjc.has("display_name")) {
                            organizationUser.setDisplay_name(userObjc.getString("display_name"));
                        }

                        // id
                        if (userObjc.has("id")) {
                            organizationUser.setId(userObjc.getString("id"));
                        }

                        organizationUsers.add(organizationUser);
                    }
                    organizationInfo.setUsers(organizationUsers);
                }
            }

            // country
            if (organizationObjc.has("country")) {
                organizationInfo.setCountry(organizationObjc.getString("country"));
            }

            // created_at
            if (organizationObjc.has("created_at")) {
                organizationInfo.setCreated_at(organizationObjc.getString("created_at"));
            }

            // updated_at
            if (organizationObjc.has("updated_at")) {
                organizationInfo.setUpdated_at(organizationObjc.getString("updated_at"));
            }

            // name
            if (organizationObjc.has("name")) {
                organizationInfo.setName(organizationObjc.getString("name"));
            }

            // organization_id
            if (organizationObjc.has("organization_id")) {
                organizationInfo.setOrganization_id(organizationObjc.getString("organization_id"));
            }

            // phone
            if (organizationObjc.has("phone")) {
                organizationInfo.setPhone(organizationObjc.getString("phone"));
            }

            // size
            if (organizationObjc.has("size")) {
                organizationInfo.setSize(organizationObjc.getString("size"));
            }

            // Records the users only when an id was parsed; a repeated id replaces the earlier
            // entry, and the value is whatever getUsers returns, which may be the default when no
            // users were set.
            if (organizationInfo.getOrganization_id() != null && !organizationInfo.getOrganization_id().isEmpty()) {
                organizationUserMap.put(organizationInfo.getOrganization_id(), organizationInfo.getUsers());
            }

        } catch (Exception e) {
            DebugLog.log(e);
        }

        return organizationInfo;
    }
}
