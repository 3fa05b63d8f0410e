/*
 * Holds layout and id resource names used by the SDK, so its views can be found by name at runtime
 * rather than through generated R constants. getLayoutIdentifier and getIdIdentifier resolve a
 * name to its integer id in the host Activity's package.
 */
package com.elvano.h5sdklib.utils;

import android.app.Activity;

public class ResourceKey {

	/**
	 * Resource type strings passed to getIdentifier.
	 */
	public static final String LAYOUT = "layout";
	public static final String ID = "id";

	/**
	 * Each string must match a layout file name in the host app's resources exactly.
	 */
	public static class layout {
		public static final String H5SDK_WEBVIEW_ACTIVITY = "h5sdk_webview_activity";
		public static final String H5SDK_PLAYER_ACTIVITY = "h5sdk_player_activity";

	}

	/**
	 * Each string must match a view id declared in those layouts, case included.
	 */
	public static class id {
		public static final String H5SDK_WEBAC_NOTCH = "h5sdk_webAc_Notch";
		public static final String H5SDK_WEBAC_WV = "h5sdk_webAc_wv";
		public static final String WEBVIEW_PROGRESS_BAR = "webview_progress_bar";
		public static final String H5SDK_WEBAC_LLAY_CONTROL = "h5sdk_webAc_lLay_control";
		public static final String H5SDK_WEBAC_BACKBT = "h5sdk_webAc_backBt";
		public static final String H5SDK_WEBAC_FORWARDBT = "h5sdk_webAc_forwardBt";
		public static final String H5SDK_WEBAC_REFRESHBT = "h5sdk_webAc_refreshBt";
		public static final String H5SDK_WEBAC_CLOSEBT = "h5sdk_webAc_closeBt";
		public static final String BACK_TO_GAME = "image_back_to_game";
		public static final String JC_VIDEO = "jc_video";

	}

	/**
	 * 获取布局id的资源值
	 * 
	 * @param activity
	 *            上下文
	 * @param resourceName
	 *            resourceName
	 * @return
	 */
	public static int getLayoutIdentifier(Activity activity,
			String resourceName) {
		// getIdentifier returns 0 when no resource of that name and type exists in the package.
		return activity.getResources().getIdentifier(resourceName,
				ResourceKey.LAYOUT, activity.getPackageName());
	}

	/**
	 * 获取ID类型的资源id
	 * 
	 * @param activity
	 * @param resourceName
	 * @return
	 */
	public static int getIdIdentifier(Activity activity, String resourceName) {
		return activity.getResources().getIdentifier(resourceName,
				ResourceKey.ID, activity.getPackageName());
	}
}
