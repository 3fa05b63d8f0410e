/*
 * Stand-in for the outside share service (can't be had): plain, no network. See README.
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {

    public static final String NAME = "SinaWeibo";
}
