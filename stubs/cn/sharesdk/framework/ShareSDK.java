/*
 * Stand-in for ShareSDK (a sign-in service, not rebuilt): only the members SplashActivity calls.
 * Hands out one shared Platform per name; only Wechat exists.
 */
package cn.sharesdk.framework;

import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> platforms = new HashMap<>();

    public static synchronized Platform getPlatform(String name) {
        if (Wechat.NAME.equals(name) && !platforms.containsKey(name)) {
            platforms.put(name, new Wechat());
        }
        return platforms.get(name);
    }

    public static void logDemoEvent(int event, Platform platform) {
    }
}
