/*
 * Stand-in for ShareSDK's WeChat platform (a sign-in service, not rebuilt): the Platform named
 * "Wechat".
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";
}
