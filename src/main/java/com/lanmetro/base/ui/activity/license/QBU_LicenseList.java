/*
 * Shows a list of third-party library licenses as a settings-style fragment. Callers pass numeric
 * module codes to setCommonModuleList or license codes to setAPPLicenseList; module codes expand
 * into license codes, and each license code maps to a display name and an asset file URL. Entries
 * whose names match, ignoring case, are kept only once. When the view is built, init sorts the
 * shared mLicenseList by name and binds the names to a ListView. A tap passes that entry's title
 * and URL to the hosting activity, so entries must be added before init runs.
 */
package com.lanmetro.base.ui.activity.license;

import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class QBU_LicenseList extends QBU_BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Holds every entry, deduplicated by display name. After init sorts it, list positions in the
     * ListView match its indexes, and onItemClick relies on that.
     */
    protected List<QBU_LicenseInfo> mLicenseList = new ArrayList<>();

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_activity_listview;
    }

    @Override
    protected boolean init(ViewGroup objRootView) {
        // If the layout has no view with this id, nothing is sorted or bound, but init still
        // returns true.
        ListView lvServer = objRootView.findViewById(R.id.IDLV_SERVERS);

        if (lvServer != null) {
            // Sorts in place, so the order shown on screen is also the order onItemClick indexes
            // into. For example, "JUnit" sorts before "jackson" here, because "ju" comes after
            // "ja" only when case is kept, and case is ignored: "jackson" < "JUnit".
            Collections.sort(mLicenseList, new Comparator<QBU_LicenseInfo>() {
                @Override
                public int compare(QBU_LicenseInfo lhs, QBU_LicenseInfo rhs) {
                    // Any exception while comparing, such as from a missing name, is printed and
                    // the pair is treated as equal, so the sort still finishes.
                    try {
                        return lhs.getLicenseDisplayName().compareToIgnoreCase(rhs.getLicenseDisplayName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return 0;
                }
            });

            // Copies the names into a separate list for the adapter. Entries added to mLicenseList
            // after this point do not appear on screen.
            List<String> listServerName = new ArrayList<>();
            for (QBU_LicenseInfo serverInfo : mLicenseList) {
                listServerName.add(serverInfo.getLicenseDisplayName());
            }

            // simple_list_item_1 shows each string as a single text row.
            ArrayAdapter<String> Adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, listServerName);
            lvServer.setAdapter(Adapter);
            // This fragment handles row taps itself through onItemClick below.
            lvServer.setOnItemClickListener(this);
        }
        return true;
    }

    @Override
    protected void deinit() {
        
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {
        
    }

    /**
     * Left empty, like the other menu hooks here, since hasFragmentOptionsMenu returns false.
     */
    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
        
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    /**
     * Declared for View.OnClickListener, but it does nothing, and init only registers the
     * item-click listener.
     */
    @Override
    public void onClick(View v) {
        
    }

    // Adds the licenses of the libraries used by a common module
    private void addSubmoduleLicenseToList(int iModule) {
        // Each case adds that module's license codes in the listed order. Codes that resolve to a
        // name already present are dropped by addLicenseToList. For example, modules 1003 and 1005
        // each add 3000, so passing both yields one "androidx.appcompat" entry. Unlisted module
        // codes add nothing.
        switch (iModule) {
            case 1002:
                addLicenseToList(3041);
                addLicenseToList(3032);
                addLicenseToList(3033);
                addLicenseToList(3003);
                addLicenseToList(3009);
                addLicenseToList(3021);
                addLicenseToList(3010);
                addLicenseToList(3005);
                addLicenseToList(3000);
                break;
            case 1003:
                addLicenseToList(3000);
                break;
            case 1005:
                addLicenseToList(3000);
                break;
            case 1006:
                addLicenseToList(3023);
                addLicenseToList(3000);
                addLicenseToList(3022);
                addLicenseToList(3043);
                addLicenseToList(3044);
                addLicenseToList(3045);
                addLicenseToList(3046);
                addLicenseToList(3042);
                break;
            case 1007:
                addLicenseToList(3003);
                addLicenseToList(3000);
                addLicenseToList(3004);
                addLicenseToList(3010);
                addLicenseToList(3021);
                addLicenseToList(3032);
                break;
            case 1008:
                // 3047 has a name in getDisplayString but no case of its own in getLicenseUrl, so
                // it gets the default asset.
                addLicenseToList(3047);
                break;
            case 1009:
                addLicenseToList(3000);
                addLicenseToList(3033);
                addLicenseToList(3032);
                addLicenseToList(3011);
                break;
            case 1011:
                addLicenseToList(3032);
                addLicenseToList(3011);
                addLicenseToList(3031);
                break;
            case 1012:
                addLicenseToList(3000);
                break;
            case 1013:
                addLicenseToList(3048);
                break;
            case 1019:
                addLicenseToList(3032);
                addLicenseToList(3050);
                addLicenseToList(3051);
                break;
            case 1020:
                addLicenseToList(3032);
                addLicenseToList(3000);
                addLicenseToList(3021);
                addLicenseToList(3030);
                addLicenseToList(3006);
                addLicenseToList(3001);
                addLicenseToList(3007);
                addLicenseToList(3052);
                break;

            default:
                break;
        }

    }

    /**
     * Resolves the code to a name, skips it if an existing entry has the same name ignoring case,
     * and otherwise appends a new entry with the code, name and asset URL. The first code seen for
     * a name wins. If 3045 is added before 3071, both named "EventBus", the entry keeps the
     * eventbus.txt asset, not apache_v2.txt.
     */
    private void addLicenseToList(int iLicense) {
        try {
            String strNewName = getDisplayString(iLicense);
            // The scan is linear, so building n entries costs about n squared name comparisons.
            // That is fine for lists of this size.
            for (QBU_LicenseInfo license : mLicenseList) {

                if (strNewName.equalsIgnoreCase(license.getLicenseDisplayName())) {
                    return;
                }
            }
            QBU_LicenseInfo licenseInfo = new QBU_LicenseInfo(iLicense, strNewName, getLicenseUrl(iLicense));
            mLicenseList.add(licenseInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a license code to an asset file URL for display. Several codes share a file: each code
     * in 3001–3012 that has a case here, and 3057–3077, use apache_v2.txt, and 3022 and 3025 share
     * one file. Codes without a case, such as 3031, 3047 and 3050, fall to the default asset.
     */
    private String getLicenseUrl(int iLicense) {
        switch (iLicense) {
            case 3000:
                return "file:///android_asset/appcompat.txt";
            case 3001:
            case 3002:
            case 3004:
            case 3005:
            case 3006:
            case 3007:
            case 3008:
            case 3010:
            case 3012:
                return "file:///android_asset/apache_v2.txt";
            case 3003:
                return "file:///android_asset/constraintlayout.txt";
            case 3009:
                return "file:///android_asset/preferences.txt";
            case 3011:
                return "file:///android_asset/androidtest.txt";
            case 3021:
                return "file:///android_asset/material.txt";
            case 3022:
                return "file:///android_asset/androidsoftwaredevelopmentkit.txt";
            case 3023:
                return "file:///android_asset/gson.txt";
            case 3024:
                return "file:///android_asset/vr.txt";
            case 3025:
                return "file:///android_asset/androidsoftwaredevelopmentkit.txt";
            case 3026:
                return "file:///android_asset/playserviceplugins.txt";
            case 3030:
                return "file:///android_asset/kotlin.txt";

            case 3032:
                return "file:///android_asset/junit.txt";
            case 3033:
                return "file:///android_asset/easypermissions.txt";

            case 3040:
                return "file:///android_asset/imagezoom.txt";
            case 3041:
                return "file:///android_asset/androidsvg.txt";

            case 3042:
                return "file:///android_asset/jackson.txt";
            case 3043:
                return "file:///android_asset/commonscodec.txt";
            case 3044:
                return "file:///android_asset/commonsio.txt";
            case 3045:
                return "file:///android_asset/eventbus.txt";
            case 3046:
                return "file:///android_asset/imageloader.txt";
            case 3048:
                return "file:///android_asset/bouncycastle.txt";
            case 3049:
                return "file:///android_asset/nineoldandroids.txt";
            case 3051:
                return "file:///android_asset/clink.txt";
            case 3052:
                return "file:///android_asset/libvlc.txt";
            case 3053:
                return "file:///android_asset/httpmime.txt";
            case 3054:
                return "file:///android_asset/jackrabbit.txt";
            case 3055:
                return "file:///android_asset/jsoup.txt";
            case 3056:
                return "file:///android_asset/leakcanary.txt";
            case 3057:
            case 3058:
            case 3059:
            case 3060:
            case 3061:
            case 3062:
            case 3063:
            case 3064:
            case 3065:
            case 3066:
            case 3067:
            case 3068:
            case 3069:
            case 3070:
            case 3071:
            case 3072:
            case 3073:
            case 3074:
            case 3075:
            case 3076:
            case 3077:
                return "file:///android_asset/apache_v2.txt";

            case 3078:
                return "file:///android_asset/socket_io.txt";
            case 3079:
                return "file:///android_asset/SectionedRecyclerViewAdapter.txt";
            case 3080:
                return "file:///android_asset/CircleProgressView.txt";
            case 3081:
                return "file:///android_asset/expandablerecyclerview.txt";
            case 3082:
                return "file:///android_asset/glide.txt";
            // Reached by any code with no case above, including codes that do have a display name.
            default:
                return "file:///android_asset/apache_v2_1.txt";
        }
    }

    /**
     * Maps a license code to the name shown in the list and used as the deduplication key.
     * Different codes can share a name, for example 3049 and 3063, 3033 and 3064, or 3045 and
     * 3071. Those collapse into one entry.
     */
    private String getDisplayString(int iLicense) {
        switch (iLicense) {
            case 3000:
                return "androidx.appcompat";
            case 3001:
                return "androidx.arch.core";
            case 3002:
                return "androidx.biometric";
            case 3003:
                return "androidx.constraintlayout";
            case 3004:
                return "androidx.cardview";
            case 3005:
                return "androidx.legacy";
            case 3006:
                return "androidx.lifecycle";
            case 3007:
                return "androidx.multidex";
            case 3008:
                return "androidx.mediarouter";
            case 3009:
                return "androidx.preference";
            case 3010:
                return "androidx.recyclerview";
            case 3011:
                return "androidx.test";
            case 3012:
                return "androidx.gridlayout";
            case 3021:
                return "com.google.android.material";
            case 3022:
                return "com.google.android.gms";
            case 3023:
                return "com.google.code.gson";
            case 3024:
                return "com.google.vr";
            case 3025:
                return "com.google.firebase";
            case 3026:
                return "com.google.gms.google-services";

            case 3030:
                return "kotlin";
            case 3031:
                return "com.googlecode.mp4parser";
            case 3032:
                return "JUnit";
            case 3033:
                return "EasyPermissions";

            case 3040:
                return "ImageZoom";

            case 3041:
                return "AndroidSVG";
            case 3042:
                return "jackson";
            case 3043:
                return "Apache Commons Codec library";
            case 3044:
                return "Apache Commons IO library";
            case 3045:
                return "EventBus";
            case 3046:
                return "Universal Image Loader";
            case 3047:
                return "microlog4android";
            case 3048:
                return "Bouncy Castle Cryptography APIs";
            case 3049:
                return "NineOldAndroids";
            case 3050:
                return "TestNG";
            case 3051:
                return "CyberLink for Java UPnP tool";
            case 3052:
                return "LibVLC";
            case 3053:
                return "httpmime";
            case 3054:
                return "Apache Jackrabbit WebDAV";
            case 3055:
                return "JSoup Java HTML Parser";
            case 3056:
                return "com.squareup.leakcanary";

            case 3057:
                return "NoHttp";
            case 3058:
                return "ThinDownloadManager";
            case 3059:
                return "Materialish Progress";
            case 3060:
                return "DiskLruCache";
            case 3061:
                return "TokenAutoComplete";
            case 3062:
                return "PermissionsDispatcher";
            case 3063:
                return "NineOldAndroids";
            case 3064:
                return "EasyPermissions";
            case 3065:
                return "Gson";
            case 3066:
                return "Jackson Databind";
            case 3067:
                return "Jackson Core";
            case 3068:
                return "Jackson Annotations";
            case 3069:
                return "Apache Commons Codec";
            case 3070:
                return "Apache Commons IO";
            case 3071:
                return "EventBus";
            case 3072:
                return "microlog4android";
            case 3073:
                return "fabLibrary";
            case 3074:
                return "MaterialActionBar";
            case 3075:
                return "volley";
            case 3076:
                return "rich editor";
            case 3077:
                return "guava";

            case 3078:
                return "Socket IO Client";
            case 3079:
                return "SectionedRecyclerViewAdapter";
            case 3080:
                return "Circle-Progress-View";
            case 3081:
                return "expandablerecyclerview";
            case 3082:
                return "Glide";
            // Unknown codes get an empty name but are still added with the default asset URL.
            default:
                return "";
        }
    }

    /**
     * Expands each module code in array order through addSubmoduleLicenseToList. A null or empty
     * array is a no-op. Call this before the view is created, or the added entries will not be
     * shown.
     */
    protected void setCommonModuleList(int[] modules) {
        if (modules == null || modules.length == 0) {
            return;
        }
        for (int i = 0; i < modules.length; i++) {
            addSubmoduleLicenseToList(modules[i]);
        }

    }

    /**
     * Adds license codes directly, in array order, with the same name-based deduplication. A null
     * or empty array is a no-op. Entries already added through setCommonModuleList keep their
     * position and URL when a code here resolves to the same name.
     */
    protected void setAPPLicenseList(int[] licenses) {
        if (licenses == null || licenses.length == 0) {
            return;
        }
        for (int i = 0; i < licenses.length; i++) {
            addLicenseToList(licenses[i]);
        }
    }

    @Override
    public String getActionBarTitleString() {
        // The title comes from a string resource, and the subtitle below is null.
        return getString(R.string.qbu_about_license_page);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    public boolean processBackPressed() {
        
        // Returns false and does nothing else on back press.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Enabled again on each resume, so the up arrow is shown whenever this fragment returns to
        // the foreground.
        setActionBarDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The bounds check guards against a position outside the list. Because the adapter was
            // built from the sorted list, a valid position selects the same entry the user tapped.
            if (position >= 0 && position < mLicenseList.size()) {
                String strTitle = mLicenseList.get(position).getLicenseDisplayName();
                String strLicenseUrl = mLicenseList.get(position).getLicenseUrl();
                try {
                    // Opening the page requires the host activity to be a QBU_LicenseMain. With
                    // any other host, or none, the cast or call fails, the error is logged, and
                    // nothing opens.
                    QBU_LicenseMain main = (QBU_LicenseMain) getActivity();
                    main.gotoLicensePage(strTitle, strLicenseUrl);
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        } catch (Exception e) {
            // The outer catch logs anything thrown while reading the entry, so a bad tap never
            // crashes the screen.
            DebugLog.log(e);
        }

    }
}
