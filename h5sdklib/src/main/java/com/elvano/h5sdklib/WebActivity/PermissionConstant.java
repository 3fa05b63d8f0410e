/*
 * Request codes and Intent extra keys read by H5SDK.onActivityResult: a permission result counts
 * only when its resultCode equals its request code and its RESULT extra is RESULT_SUCCESS (11).
 * RESULT_FAILED (10) is the default when the extra is absent.
 */
package com.elvano.h5sdklib.WebActivity;

public class PermissionConstant {
    public static final int REQUEST_CODE_CROP_IMAGE = 5196;   //请求剪切图片权限
    public static final int REQUEST_CODE_RECORD_AUDIO = 5198; //请求录音权限
    public static final int REQUEST_CODE_CAMERA = 5918; //请求照相权限
    public static final int REQUEST_CODE_PICK = 5916;   //请求pick图片权限
    public static final int REQUEST_CODE_SHARE = 5917;  //请求分享权限
    public static final int REQUEST_CODE_DEFAULT = 5986;    //默认的请求码

    public static final String REQUEST = "REQUEST"; //传递的参数名称
    public static final String RESULT = "RESULT";   //传递的参数名称
    public static final int RESULT_SUCCESS = 11;   //成功后的返回值
    public static final int RESULT_FAILED = 10;     //失败后的返回值
}
