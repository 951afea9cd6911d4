/*
 * Static helpers that each forward their arguments to one platform call: setting a bitmap decode
 * option, building media route, routing session and route discovery builders, and saving styleable
 * attribute data on a ViewPager2. The helpers share no state and need no call order, and two have
 * empty bodies.
 */
package androidx.tracing;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.media.MediaRoute2Info;
import android.media.RouteDiscoveryPreference;
import android.media.RoutingSessionInfo;
import android.util.AttributeSet;

import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

/**
 * Outlined calls to platform APIs.
 */
public final class Trace$$ExternalSyntheticApiModelOutline0 {

    public static void m(BitmapFactory.Options options,
                         ColorSpace preferredColorSpace) {
        // This only affects decodes that later use these options.
        options.inPreferredColorSpace = preferredColorSpace;
    }

    public static MediaRoute2Info.Builder m(String id, CharSequence name) {
        return new MediaRoute2Info.Builder(id, name);
    }

    /**
     * Two String arguments select this overload over the CharSequence one, so m("a", "b") returns
     * a RoutingSessionInfo.Builder.
     */
    public static RoutingSessionInfo.Builder m(String id, String name) {
        return new RoutingSessionInfo.Builder(id, name);
    }

    /**
     * The new builder starts from the values of the given session.
     */
    public static RoutingSessionInfo.Builder m(
            RoutingSessionInfo oldSessionInfo) {
        return new RoutingSessionInfo.Builder(oldSessionInfo);
    }

    public static RouteDiscoveryPreference.Builder m(
            List routeFeatures, boolean activeScan) {
        return new RouteDiscoveryPreference.Builder(routeFeatures, activeScan);
    }

    /**
     * Does nothing.
     */
    public static void m() { }

    public static void m(ViewPager2 layout, Context context, int[] attrs,
                         AttributeSet attributeSet, TypedArray typedArray, int defStyleAttr, int defStyleRes) {
        // Arguments pass through unchanged and in the same order.
        layout.saveAttributeDataForStyleable(context, attrs, attributeSet, typedArray, defStyleAttr, defStyleRes);
    }

    /**
     * Does nothing.
     */
    public static void m$1() {
    }
}
