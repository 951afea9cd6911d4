// Stand-in for GSYVideoPlayer (not served here): how videos fill their view.
package com.shuyu.gsyvideoplayer.utils;

public final class GSYVideoType {

    public static final int SCREEN_TYPE_DEFAULT = 0;

    /** Every video here fills its view the same way */
    public static void setShowType(int type) {}
}
