// Stand-in for BDConvert (Ocean Engine's conversion SDK, not served here): records nothing.
package com.bytedance.ads.convert;

import android.app.Activity;
import android.content.Context;

public final class BDConvert {

    public static void init(Context context, Activity activity) {}
}
