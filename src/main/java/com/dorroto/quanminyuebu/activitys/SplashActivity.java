/*
 * Decides at launch between the saved session and a WeChat login through ShareSDK. With a saved
 * token it goes straight to MainActivity. Without one it asks ShareSDK for the WeChat user; the
 * callbacks onComplete, onError and onCancel pack results into messages with arg1 1 to 3 and hand
 * them through UIHandler to handleMessage. A successful authorization makes login post the WeChat
 * token, unionid and openid to Contant.LOGIN on a background thread. The server reply comes back
 * as arg1 4, which opens MainActivity with the server's token or retries authorization once.
 */
package com.dorroto.quanminyuebu.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.dorroto.quanminyuebu.MainActivity;
import com.dorroto.quanminyuebu.view.Contant;
import com.dorroto.quanminyuebu.view.HttpClient;
import com.dorroto.quanminyuebu.view.ShaPreUtils;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity implements PlatformActionListener, Handler.Callback {
    private static final int MSG_USERID_FOUND = 1;
    private static final int MSG_LOGIN = 2;
    private static final int MSG_AUTH_CANCEL = 3;
    private static final int MSG_AUTH_ERROR = 4;
    private static final int MSG_AUTH_COMPLETE = 5;
    /**
     * Filled by onComplete and read later in handleMessage case 1, so that step depends on
     * onComplete having run first.
     */
    private String openid;
    private String unionid;
    private String token;
    private HttpClient client;
    private String refreshToken;
    private int MSG_ACTION_CALLBACK=6;
    private boolean authorizedAgain;
    /**
     * Static, so it stays set for the life of the process across activities; it becomes true both
     * on the saved-token path and after a successful server login.
     */
    public static Boolean isLogin = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShaPreUtils shaPreUtils = new ShaPreUtils(this, Contant.CONFIG_FILE_NAME);
        final String Token = shaPreUtils.getString(Contant.Token);
        // A null token and an empty token both count as not logged in.
        if(Token==null||Token.equals("")) {
            weixinLogin();
        }else {
            isLogin = true;
            Intent intent = new Intent(this,MainActivity.class);
            // MainActivity gets the token as the "token" extra, and finish keeps the back key from
            // returning here.
            intent.putExtra("token",Token);
            startActivity(intent);
            finish();
        }
    }
    public void cancel() {
        Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
        // Only a valid authorization is removed; the listener set next replaces any earlier one
        // with callbacks that ignore every result.
        if (weixin.isAuthValid()) {
            weixin.removeAccount(true);
        }
        weixin.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
            }

            @Override
            public void onCancel(Platform platform, int action) {

            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {

            }

        });
    }

    public void weixinLogin() {
        Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
        weixin.SSOSetting(false);  //设置false表示使用SSO授权方式
       //判断是否存在授权凭条的客户端，true是有客户端，false是无
        if (!weixin.isClientValid()) {
            Toast.makeText(SplashActivity.this, "微信未安装,请先安装微信", Toast.LENGTH_LONG).show();
        }
        authorize(weixin);

    }

    //在监听方法中添加相关通知
    private void authorize(Platform plat) {
        // A null platform returns quietly, with no message and no callback.
        if (plat == null) {
            return;
        }
        plat.setPlatformActionListener(this);
        // true不使用SSO授权，false使用SSO授权  // 获取用户资料
        plat.SSOSetting(false);
        // Requests the user info; the outcome arrives in onComplete, onError or onCancel on this
        // listener.
        plat.showUser(null);
    }

    //使用handler处理消息
    @Override
    public boolean handleMessage(Message msg) {
        // Every message carries what = MSG_ACTION_CALLBACK, so the branch is chosen by arg1: 1 is
        // authorized, 2 is an error, 3 is cancelled, and 4 is the server login reply.
        switch (msg.arg1) {
            // Case 1 only starts the server login; no screen change happens until case 4.
            case 1: {   //成功
                String json = (String) msg.obj;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                       String headimgurl = jsonObject.getString("headimgurl");
                       String token = jsonObject.getString("token");
                       String nickname = jsonObject.getString("nickname");
                       String unionid = jsonObject.getString("unionid");
                    // The openid argument is the field filled in onComplete, not the JSON's copy;
                    // headimgurl and nickname are parsed but not passed on.
                    login(token,unionid,openid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            case 2: {   //失败
                Toast.makeText(SplashActivity.this, "失败", Toast.LENGTH_SHORT).show();
                // msg.obj is the Throwable from onError, so its simple class name chooses the
                // extra install prompt shown after the general failure toast.
                String expName = msg.obj.getClass().getSimpleName();
                if ("WechatClientNotExistException".equals(expName)
                        || "WechatTimelineNotSupportedException".equals(expName)
                        || "WechatFavoriteNotSupportedException".equals(expName)) {
                    Toast.makeText(SplashActivity.this, "请安装微信客户端", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case 3: {   //取消
                Toast.makeText(SplashActivity.this, "取消····", Toast.LENGTH_SHORT).show();
            }
            break;
            case 4: {   //登录
                String data = (String) msg.obj;
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String state = jsonObject.getString("msg");
                    // Needs msg, a data object with all six fields, and a top-level token; any one
                    // missing throws into the catch below. Only the token is carried on.
                    JSONObject result = jsonObject.getJSONObject("data");
                    String nick_name = result.getString("nick_name"); //昵称
                    String sex = result.getString("sex");
                    String walking_num = result.getString("walking_num");
                    String status = result.getString("status");
                    String money = result.getString("money");
                    String headimgurl = result.getString("headimgurl");
                    String token = jsonObject.getString("token"); //token
                    isLogin = true;
                    Intent intent = new Intent(this,MainActivity.class);
                    intent.putExtra("token",token);
                    startActivity(intent);
                    finish();
                } catch (JSONException e) {
                    // A missing field or bad reply starts WeChat authorization once more; a second
                    // one is only shown.
                    e.printStackTrace();
                    Toast.makeText(SplashActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                    if (!authorizedAgain) {
                        authorizedAgain = true;
                        weixinLogin();
                    }
                }
            }
            break;
        }
        return false;
    }

    //通过授权后登陆进行的请求
    private void login(final String token, final String unionid, final String openid) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                client = new HttpClient();
                // Example body: token t, unionid u and openid o give
                // "type=1&access_token=t&unionid=u&openid=o".
                final String parm = "type=1&access_token=" + token + "&unionid=" + unionid + "&openid=" + openid;
                String data = client.post(parm, Contant.LOGIN);
                Message message = new Message();
                message.what = MSG_ACTION_CALLBACK;
                message.arg1 = 4;
                message.obj = data;
                // UIHandler hands the reply to this activity's handleMessage as the
                // Handler.Callback.
                UIHandler.sendMessage(message, SplashActivity.this);
            }
        }.start();
    }

//授权完成的回调
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        Message msg = new Message();
        msg.what = MSG_ACTION_CALLBACK;
        msg.arg1 = 1;
        // arg2 keeps the ShareSDK action code; handleMessage does not read it.
        msg.arg2 = action;
        String username = platform.getDb().getUserName();
        String photo = platform.getDb().getUserIcon();
        openid = platform.getDb().get("openid");
        unionid =platform.getDb().get("unionid");
        token = platform.getDb().getToken();
        refreshToken = platform.getDb().get("refresh_token");
        // JSONObject.quote escapes each value and wraps it in quotes, so names with quotes or
        // backslashes still parse in case 1.
        String json = "{" +
                "  \"headimgurl\" : " + JSONObject.quote(photo) + "," +
                "  \"nickname\" : " + JSONObject.quote(username) + "," +
                "  \"token\" : " + JSONObject.quote(token) + "," +
                "  \"unionid\" : " + JSONObject.quote(unionid) + "," +
                "  \"openid\" :  " + JSONObject.quote(openid) + "}";
        msg.obj = json;
        UIHandler.sendMessage(msg,this);
    }


//授权失败的回调
    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        throwable.printStackTrace();
        Message msg = new Message();
        msg.what = MSG_ACTION_CALLBACK;
        msg.arg1 = 2;
        msg.arg2 = action;
        // Carrying the Throwable itself lets case 2 inspect its type.
        msg.obj = throwable;
        UIHandler.sendMessage(msg, this);

        ShareSDK.logDemoEvent(4, platform);
    }

//授权取消的回调
    @Override
    public void onCancel(Platform platform, int action) {
        Message msg = new Message();
        msg.what = MSG_ACTION_CALLBACK;
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }


}
