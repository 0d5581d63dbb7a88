// Stands in for ShareSDK: no sharing service is reachable here; WeChat is the only platform, and it is not available.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
    public static void initSDK(Context context, String appKey) {
    }

    public static void stopSDK(Context context) {
    }

    /** Null for a platform other than Wechat.NAME. */
    public static Platform getPlatform(Context context, String name) {
        return Wechat.NAME.equals(name) ? new Wechat() : null;
    }
}
