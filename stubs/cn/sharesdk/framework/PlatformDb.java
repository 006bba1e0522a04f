/*
 * Stand-in for ShareSDK's PlatformDb (a sign-in service, not rebuilt): the authorized account's
 * values (token, nickname, icon, openid, unionid, refresh_token), empty when not authorized.
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {
    final Map<String, String> values = new HashMap<>();

    public String getUserName() {
        return values.get("nickname");
    }

    public String getUserIcon() {
        return values.get("icon");
    }

    public String getToken() {
        return values.get("token");
    }

    public String get(String key) {
        return values.get(key);
    }
}
