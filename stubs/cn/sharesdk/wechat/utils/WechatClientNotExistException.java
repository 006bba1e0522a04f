/*
 * Stand-in for ShareSDK's WechatClientNotExistException (a sign-in service, not rebuilt): the error
 * given when no WeChat app (no wechat.* account) is on the phone.
 */
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Exception {
}
