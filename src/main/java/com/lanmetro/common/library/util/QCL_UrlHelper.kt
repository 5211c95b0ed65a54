/*
 * Builds fixed help, FAQ, tutorial and ICP links as plain string concatenations, with no state;
 * the tutorial, FAQ and help links end in a language code from QCL_HelperUtil.getLanguageString.
 */
package com.lanmetro.common.library.util

import android.content.Context
import android.text.TextUtils

object QCL_UrlHelper {
    @JvmStatic
    fun getQidLearnMoreUrl(ctx: Context): String {
        return "https://www.vendor.example/go/how-to/tutorial/con_show.php?cid=81&lang=" +
                QCL_HelperUtil.getLanguageString()
    }

    @JvmStatic
    fun getAppFAQLink(appName: String): String {
        // The tags parameter is added only for a non-empty appName: "Notes" gives
        // "...search?source=FAQ&tags=Notes&mode=mobile-app&lang=..." and "" skips the tags part.
        // This link asks for the language string with true, unlike the other links.
        return "https://www.vendor.example/go/how-to/search" + "?source=FAQ" + (if (!TextUtils.isEmpty(
                appName
            )
        )
            "&tags=$appName"
        else
            "") + "&mode=mobile-app" + "&lang=" + QCL_HelperUtil.getLanguageString(
            true
        )
    }

    @JvmStatic
    fun getAppHelpUrl(appName: String, version: String): String {
        // appName becomes a path segment and version a query value, both inserted as given.
        return "https://www.vendor.example/go/docs/application" +
                "/$appName?version=$version&lang=" +
                QCL_HelperUtil.getLanguageString()
    }

    @JvmStatic
    fun getIcpLink(): String {
        // A constant link with no language suffix.
        return "https://beian.miit.gov.cn/"
    }
}
