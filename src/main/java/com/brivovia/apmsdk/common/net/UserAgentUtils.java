/*
 * Builds the User-Agent header from the system http.agent property, the SDK version and the
 * package name, as "<agent> apmsdk/<version> pkg/<package>"; a missing property or a null context
 * leaves that part empty.
 */
package com.brivovia.apmsdk.common.net;

import android.content.Context;

import com.brivovia.apmsdk.common.CommonVars;

public class UserAgentUtils {

    /**
     * 系统的User-Agent，附加SDK版本和应用包名
     */
    public static String getUserAgentWithExtra(Context context) {
        String agent = System.getProperty("http.agent", "");
        String pkg = context == null ? "" : context.getPackageName();
        return agent + " apmsdk/" + CommonVars.SDK_VERSION + " pkg/" + pkg;
    }
}
