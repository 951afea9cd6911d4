// Stand-in for BDConvert (Ocean Engine's conversion SDK, not served here): conversion events, recorded nowhere.
package com.bytedance.ads.convert.event;

public final class ConvertReportHelper {

    public static void onEventRegister(String method, boolean success) {}

    public static void onEventPurchase(String type, String name, String id, int count, String channel,
                                       String currency, boolean success, int amount) {}
}
