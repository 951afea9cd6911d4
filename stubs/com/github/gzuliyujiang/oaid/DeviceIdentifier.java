// Stand-in for Android_CN_OAID (not served here): this phone has no OAID provider, so the id is empty.
package com.github.gzuliyujiang.oaid;

import android.content.Context;

public final class DeviceIdentifier {

    public static String getOAID(Context context) {
        return "";
    }
}
