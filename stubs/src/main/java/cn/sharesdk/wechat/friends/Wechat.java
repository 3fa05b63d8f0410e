/*
 * Stand-in for the outside share service (can't be had): plain, no network. See README.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {

    public static final String NAME = "Wechat";
}
