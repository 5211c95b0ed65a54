/*
 * Builds a QCL_VlinkInfo by reading the asset line by line. Each line is matched by substring, and
 * the text after its first '=' is stored. Only the id and key of one site are kept, chosen by
 * VlinkController1_1.useAlphaSite().
 */
package com.lanmetro.common.library.util;

import android.content.Context;

import com.lanmetro.common.library.datastruct.QCL_VlinkInfo;
import com.zendavel.tutkcontroller.VlinkController1_1;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads the app's cloud identity from the asset Vlink_Info_1_1.txt, one key=value a line
 * (package_name, app_name, redir_url, app_id, app_key, app_alpha_id, app_alpha_key,
 * fetch_qidinfo_version); the alpha id and key replace the others when the alpha site is used.
 */
public class QCL_VlinkInfoHelper {

    public static QCL_VlinkInfo loadDataFromAsset(Context context) throws IOException {
        QCL_VlinkInfo info = new QCL_VlinkInfo();
        // The stream and reader are closed on exit; a missing asset throws IOException to the
        // caller.
        try (InputStream is = context.getAssets().open("Vlink_Info_1_1.txt");
             BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // indexOf gives -1 when there is no '=', so the whole line becomes text;
                // "app_name=Foo" gives "Foo".
                String text = line.substring(line.indexOf("=") + 1);
                if (line.contains("package_name")) {
                    info.mAppPackageName = text;
                } else if (line.contains("app_name")) {
                    info.mAppName = text;
                } else if (line.contains("redir_url")) {
                    info.mRedUrl = text;
                } else if (line.contains("fetch_qidinfo_version")) {
                    if (!text.isEmpty()) {
                        // A non-numeric value makes parseInt throw NumberFormatException, which is
                        // not caught here.
                        info.mFetchQidInfoVerion = Integer.parseInt(text.trim());
                    }
                } else if (VlinkController1_1.useAlphaSite() == line.contains("_alpha_")) {
                    // "_id=" and "_key=" include the '=', so the suffix must sit just before the
                    // value. A repeated key overwrites the earlier value.
                    if (line.contains("_id=")) {
                        info.mAppId = text;
                    } else if (line.contains("_key=")) {
                        info.mAppKey = text;
                    }
                }
            }
        }
        return info;
    }
}
