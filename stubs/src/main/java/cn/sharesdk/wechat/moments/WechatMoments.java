/*
 * Stand-in for the outside share service (can't be had): plain, no network. See README.
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {

    public static final String NAME = "WechatMoments";
}
