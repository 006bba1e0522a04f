/*
 * Stand-in for ShareSDK's Platform (a sign-in service, not rebuilt). It plays the WeChat app on the
 * phone: "installed" when the run gives an account through the system properties wechat.openid and
 * wechat.unionid (required) and wechat.nickname, wechat.icon. showUser answers later on the main
 * looper, as the real app does once the user agrees.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import java.util.HashMap;
import java.util.UUID;

public class Platform {
    public static final int ACTION_USER_INFOR = 8;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public void SSOSetting(boolean disable) {
    }

    public boolean isClientValid() {
        return notEmpty(System.getProperty("wechat.openid")) && notEmpty(System.getProperty("wechat.unionid"));
    }

    public boolean isAuthValid() {
        return db.getToken() != null;
    }

    public void removeAccount(boolean removeCookie) {
        db.values.clear();
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void showUser(String account) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PlatformActionListener l = listener;
                if (!isClientValid()) {
                    if (l != null) l.onError(Platform.this, ACTION_USER_INFOR, new WechatClientNotExistException());
                    return;
                }
                db.values.put("token", UUID.randomUUID().toString().replace("-", ""));
                db.values.put("refresh_token", UUID.randomUUID().toString().replace("-", ""));
                db.values.put("openid", System.getProperty("wechat.openid"));
                db.values.put("unionid", System.getProperty("wechat.unionid"));
                db.values.put("nickname", System.getProperty("wechat.nickname", ""));
                db.values.put("icon", System.getProperty("wechat.icon", ""));
                HashMap<String, Object> res = new HashMap<>();
                res.put("nickname", db.getUserName());
                res.put("headimgurl", db.getUserIcon());
                if (l != null) l.onComplete(Platform.this, ACTION_USER_INFOR, res);
            }
        });
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}
