/*
 * Computes sizes and margins for the share panel and its icon grid as fixed fractions of the
 * current screen size. Each getter reads the screen through getScreenSize and picks the PHONE
 * constants when width is at least height, or the TABLET constants otherwise. It then multiplies
 * width by the x fraction and height by the y fraction and truncates each product to int. Nothing
 * is cached, so each result follows the display size at call time.
 */
package com.elvano.h5sdklib.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class SharePageSize {

	/**
	 * 屏幕尺寸
	 * 
	 * @param activity
	 *            屏幕actiivity
	 * @return Point(window宽度，window高度);
	 */
	public static Point getScreenSize(Activity activity) {
		// Display.getSize fills the point with width in x and height in y; each getter below calls
		// this method several times per result.
		WindowManager wm = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		wm.getDefaultDisplay().getSize(size);
		return size;
	}

	/*
	 * 主要的分享界面 分享界面的宽高和相对于window的左、上margin: x-定位的是left margin，y-定位的是top margin
	 */
	private static final float SITE_PHONE_WIDTH = 0.45112783f;
	private static final float SITE_PHONE_HEIGHT = 0.7692308f;
	private static final float SITE_PHONE_MARGIN_X = 0.27593985f;
	private static final float SITE_PHONE_MARGIN_Y = 0.115384616f;
	private static final float SITE_TABLET_WIDTH = 0.7692308f;
	private static final float SITE_TABLET_HEIGHT = 0.45112783f;
	private static final float SITE_TABLET_MARGIN_X = 0.08791209f;
	private static final float SITE_TABLET_MARGIN_Y = 0.28947368f;

	/**
	 * Share panel size. On a 1920x1080 screen, 1920 * 0.45112783 = 866.2 gives 866 wide and 1080 *
	 * 0.7692308 = 830.8 gives 830 high; on 1080x1920 the TABLET pair gives 830 by 866.
	 */
	public static Point getSharePageSize(Activity activity) {
		float x = 0;
		float y = 0;
		int screenX = getScreenSize(activity).x;
		int screenY = getScreenSize(activity).y;
		// Equality counts as landscape, so a square display uses the PHONE pair.
		if (screenX >= screenY) {
			// 横屏
			x = SITE_PHONE_WIDTH;
			y = SITE_PHONE_HEIGHT;
		} else {
			x = SITE_TABLET_WIDTH;
			y = SITE_TABLET_HEIGHT;
		}
		// The cast truncates toward zero, so a result is never larger than the exact product and
		// can be almost one pixel smaller.
		return new Point((int) (getScreenSize(activity).x * x),
				(int) (getScreenSize(activity).y * y));
	}

	/**
	 * Left and top offset of the panel from the window: 529 and 124 on 1920x1080, 94 and 555 on
	 * 1080x1920.
	 */
	public static Point getSharePageMargin(Activity activity) {
		float x = 0;
		float y = 0;
		int screenX = getScreenSize(activity).x;
		int screenY = getScreenSize(activity).y;
		if (screenX >= screenY) {
			// 横屏
			x = SITE_PHONE_MARGIN_X;
			y = SITE_PHONE_MARGIN_Y;
		} else {
			x = SITE_TABLET_MARGIN_X;
			y = SITE_TABLET_MARGIN_Y;
		}
		return new Point((int) (getScreenSize(activity).x * x),
				(int) (getScreenSize(activity).y * y));
	}

	/*
	 * 分享界面的中间grid，包含分享的图标和文字
	 */
	private static final float GRIDVIEW_PHONE_WIDTH = 0.42706767f;
	private static final float GRIDVIEW_PHONE_HEIGHT = 0.42307693f;
	private static final float GRIDVIEW_MARGIN_PHONE_X = 0.012030075f;
	private static final float GRIDVIEW_MARGIN_PHONE_Y = 0.15934066f;
	private static final float GRIDVIEW_TABLET_WIDTH = 0.7802198f;
	private static final float GRIDVIEW_TABLET_HEIGHT = 0.23157895f;
	private static final float GRIDVIEW_MARGIN_TABLET_X = 0.021978023f;
	private static final float GRIDVIEW_MARGIN_TABLET_Y = 0.087218046f;

	/**
	 * Size of the icon grid inside the panel: 819 by 456 on 1920x1080, 842 by 444 on 1080x1920.
	 */
	public static Point getShareGridViewSize(Activity activity) {
		float x = 0;
		float y = 0;
		int screenX = getScreenSize(activity).x;
		int screenY = getScreenSize(activity).y;
		if (screenX >= screenY) {
			// 横屏
			x = GRIDVIEW_PHONE_WIDTH;
			y = GRIDVIEW_PHONE_HEIGHT;
		} else {
			x = GRIDVIEW_TABLET_WIDTH;
			y = GRIDVIEW_TABLET_HEIGHT;
		}
		return new Point((int) (getScreenSize(activity).x * x),
				(int) (getScreenSize(activity).y * y));
	}

	/**
	 * Grid offset inside the panel, 23 by 172 on 1920x1080. Its y fractions equal MARGINTOP_PHONE
	 * and MARGINTOP_TABLET, but those are separate constants, so editing one pair leaves
	 * getShareMarginTop unchanged.
	 */
	public static Point getShareGridViewMargin(Activity activity) {
		float x = 0;
		float y = 0;
		int screenX = getScreenSize(activity).x;
		int screenY = getScreenSize(activity).y;
		if (screenX >= screenY) {
			// 横屏
			x = GRIDVIEW_MARGIN_PHONE_X;
			y = GRIDVIEW_MARGIN_PHONE_Y;
		} else {
			x = GRIDVIEW_MARGIN_TABLET_X;
			y = GRIDVIEW_MARGIN_TABLET_Y;
		}
		return new Point((int) (getScreenSize(activity).x * x),
				(int) (getScreenSize(activity).y * y));
	}

	/*
	 * 分享界面的中间grid的一个Item
	 */
	private static final float GRIDVIEW_ITEM_PHONE_WIDTH = 0.10676692f;
	private static final float GRIDVIEW_ITEM_PHONE_HEIGHT = 0.21153846f;
	private static final float GRIDVIEW_TABLET_ITEM_WIDTH = 0.19505495f;
	private static final float GRIDVIEW_TABLET_ITEM_HEIGHT = 0.11578947f;

	/**
	 * One grid cell. On 1920x1080 the width 1920 * 0.10676692 = 204.99 truncates to 204, and the
	 * height is 228.
	 */
	public static Point getShareItemSize(Activity activity) {
		float x = 0;
		float y = 0;
		int screenX = getScreenSize(activity).x;
		int screenY = getScreenSize(activity).y;
		if (screenX >= screenY) {
			// 横屏
			x = GRIDVIEW_ITEM_PHONE_WIDTH;
			y = GRIDVIEW_ITEM_PHONE_HEIGHT;
		} else {
			x = GRIDVIEW_TABLET_ITEM_WIDTH;
			y = GRIDVIEW_TABLET_ITEM_HEIGHT;
		}
		return new Point((int) (getScreenSize(activity).x * x),
				(int) (getScreenSize(activity).y * y));
	}

	/*
	 * 分享界面grid item中小图标和分享关闭按钮的大小
	 */
	private static final float GRIDVIEW_ITEM_IMAGE_PHONE_WIDTH = 0.060150377f;
	private static final float GRIDVIEW_ITEM_IMAGE_PHONE_HEIGHT = 0.10989011f;
	private static final float GRIDVIEW_ITEM_IMAGE_TABLET_WIDTH = 0.10989011f;
	private static final float GRIDVIEW_ITEM_IMAGE_TABLET_HEIGHT = 0.060150377f;

	/**
	 * Icon size: 115 by 118 on 1920x1080.
	 */
	public static Point getShareImageSize(Activity activity) {
		float x = 0;
		float y = 0;
		int screenX = getScreenSize(activity).x;
		int screenY = getScreenSize(activity).y;
		if (screenX >= screenY) {
			// 横屏
			x = GRIDVIEW_ITEM_IMAGE_PHONE_WIDTH;
			y = GRIDVIEW_ITEM_IMAGE_PHONE_HEIGHT;
		} else {
			x = GRIDVIEW_ITEM_IMAGE_TABLET_WIDTH;
			y = GRIDVIEW_ITEM_IMAGE_TABLET_HEIGHT;
		}
		return new Point((int) (getScreenSize(activity).x * x),
				(int) (getScreenSize(activity).y * y));
	}

	/*
	 * 分享界面grid item中小图标的margin
	 */
	private static final float GRIDVIEW_ITEM_IMAGE_MARGIN_PHONE_WIDTH = 0.023308272f;
	private static final float GRIDVIEW_ITEM_IMAGE_MARGIN_PHONE_HEIGHT = 0.013736264f;
	private static final float GRIDVIEW_ITEM_IMAGE_MARGIN_TABLET_WIDTH = 0.04258242f;
	private static final float GRIDVIEW_ITEM_IMAGE_MARGIN_TABLET_HEIGHT = 0.007518797f;

	/**
	 * Icon offset within its cell: 44 by 14 on 1920x1080.
	 */
	public static Point getShareItemImageMargin(Activity activity) {
		float x = 0;
		float y = 0;
		int screenX = getScreenSize(activity).x;
		int screenY = getScreenSize(activity).y;
		if (screenX >= screenY) {
			// 横屏
			x = GRIDVIEW_ITEM_IMAGE_MARGIN_PHONE_WIDTH;
			y = GRIDVIEW_ITEM_IMAGE_MARGIN_PHONE_HEIGHT;
		} else {
			x = GRIDVIEW_ITEM_IMAGE_MARGIN_TABLET_WIDTH;
			y = GRIDVIEW_ITEM_IMAGE_MARGIN_TABLET_HEIGHT;
		}
		return new Point((int) (getScreenSize(activity).x * x),
				(int) (getScreenSize(activity).y * y));
	}

	/*
	 * 分享界面grid item中文字大小
	 */
	private static final float GRIDVIEW_ITEM_TEXTVIEW_PHONE_WIDTH = 0.075187966f;
	private static final float GRIDVIEW_ITEM_TEXTVIEW_PHONE_HEIGHT = 0.032967035f;
	private static final float GRIDVIEW_ITEM_TEXTVIEW_TABLET_WIDTH = 0.13736264f;
	private static final float GRIDVIEW_ITEM_TEXTVIEW_TABLET_HEIGHT = 0.018045112f;

	/**
	 * Label box within a cell: 144 by 35 on 1920x1080.
	 */
	public static Point getShareTextViewSize(Activity activity) {
		float x = 0;
		float y = 0;
		int screenX = getScreenSize(activity).x;
		int screenY = getScreenSize(activity).y;
		if (screenX >= screenY) {
			// 横屏
			x = GRIDVIEW_ITEM_TEXTVIEW_PHONE_WIDTH;
			y = GRIDVIEW_ITEM_TEXTVIEW_PHONE_HEIGHT;
		} else {
			x = GRIDVIEW_ITEM_TEXTVIEW_TABLET_WIDTH;
			y = GRIDVIEW_ITEM_TEXTVIEW_TABLET_HEIGHT;
		}
		return new Point((int) (getScreenSize(activity).x * x),
				(int) (getScreenSize(activity).y * y));
	}

	/*
	 * 分享界面grid item中文字的margin
	 */
	private static final float GRIDVIEW_ITEM_TEXTVIEW_MARGIN_PHONE_WIDTH = 0.015789473f;
	private static final float GRIDVIEW_ITEM_TEXTVIEW_MARGIN_PHONE_HEIGHT = 0.13736264f;
	private static final float GRIDVIEW_ITEM_TEXTVIEW_MARGIN_TABLET_WIDTH = 0.028846154f;
	private static final float GRIDVIEW_ITEM_TEXTVIEW_MARGIN_TABLET_HEIGHT = 0.075187966f;

	/**
	 * Label offset within its cell: 30 by 148 on 1920x1080.
	 */
	public static Point getShareTextViewMargin(Activity activity) {
		float x = 0;
		float y = 0;
		int screenX = getScreenSize(activity).x;
		int screenY = getScreenSize(activity).y;
		if (screenX >= screenY) {
			// 横屏
			x = GRIDVIEW_ITEM_TEXTVIEW_MARGIN_PHONE_WIDTH;
			y = GRIDVIEW_ITEM_TEXTVIEW_MARGIN_PHONE_HEIGHT;
		} else {
			x = GRIDVIEW_ITEM_TEXTVIEW_MARGIN_TABLET_WIDTH;
			y = GRIDVIEW_ITEM_TEXTVIEW_MARGIN_TABLET_HEIGHT;
		}
		return new Point((int) (getScreenSize(activity).x * x),
				(int) (getScreenSize(activity).y * y));
	}

	/*
	 * 分享界面关闭按钮的margin
	 */

	private static final float CLOSE_MARGIN_PHONE_WIDTH = 0.19398496f;
	private static final float CLOSE_MARGIN_PHONE_HEIGHT = 0.60714287f;
	private static final float CLOSE_MARGIN_TABLET_WIDTH = 0.3543956f;
	private static final float CLOSE_MARGIN_TABLET_HEIGHT = 0.33233082f;

	/**
	 * Returns 372 and 655 on 1920x1080, both measured from the screen size rather than from the
	 * panel size.
	 */
	public static Point getShareCloseMargin(Activity activity) {
		float x = 0;
		float y = 0;
		int screenX = getScreenSize(activity).x;
		int screenY = getScreenSize(activity).y;
		if (screenX >= screenY) {
			// 横屏
			x = CLOSE_MARGIN_PHONE_WIDTH;
			y = CLOSE_MARGIN_PHONE_HEIGHT;
		} else {
			x = CLOSE_MARGIN_TABLET_WIDTH;
			y = CLOSE_MARGIN_TABLET_HEIGHT;
		}
		return new Point((int) (getScreenSize(activity).x * x),
				(int) (getScreenSize(activity).y * y));
	}

	/*
	 * 分享界面grid中图标和文字的间隔
	 */

	private static final float MARGINTOP_PHONE = 0.15934066f;

	private static final float MARGINTOP_TABLET = 0.087218046f;

	/**
	 * Returns only a y value taken from screen height, 172 on 1920x1080.
	 */
	public static int getShareMarginTop(Activity activity) {
		float y = 0;
		int screenX = getScreenSize(activity).x;
		int screenY = getScreenSize(activity).y;
		if (screenX >= screenY) {
			// 横屏
			y = MARGINTOP_PHONE;
		} else {
			y = MARGINTOP_TABLET;
		}
		return (int) (getScreenSize(activity).y * y);
	}

	/**
	 * Same fractions as the cell width, held separately; both orientations multiply them by screen
	 * width.
	 */
	private static final float MARGIN_TWO_ICON_X_PHONE_WIDTH = 0.10676692f;

	private static final float MARGIN_TWO_ICON_X_TABLET_WIDTH = 0.19505495f;

	/**
	 * Uses width only, giving 204 on 1920x1080, equal to a cell width there.
	 */
	public static int getShareTwoIconXMargin(Activity activity) {
		float x = 0;
		int screenX = getScreenSize(activity).x;
		int screenY = getScreenSize(activity).y;
		if (screenX >= screenY) {
			// 横屏
			x = MARGIN_TWO_ICON_X_PHONE_WIDTH;
		} else {
			x = MARGIN_TWO_ICON_X_TABLET_WIDTH;
		}
		return (int) (getScreenSize(activity).x * x);
	}

	private static final float MARGIN_TWO_TEXT_X_PHONE_WIDTH = 0.10676692f;

	private static final float MARGIN_TWO_TEXT_X_TABLET_WIDTH = 0.19505495f;

	/**
	 * Identical arithmetic to getShareTwoIconXMargin with its own constants, so the two results
	 * match until one pair is edited.
	 */
	public static int getShareTwoTextViewXMargin(Activity activity) {
		float x = 0;
		int screenX = getScreenSize(activity).x;
		int screenY = getScreenSize(activity).y;
		if (screenX >= screenY) {
			// 横屏
			x = MARGIN_TWO_TEXT_X_PHONE_WIDTH;
		} else {
			x = MARGIN_TWO_TEXT_X_TABLET_WIDTH;
		}
		return (int) (getScreenSize(activity).x * x);
	}

	/* 分享界面grid，有两行时第二行图标上方距离gridview上方的间隔 */
	private static final float MARGINTOPSECONDLINE_PHONE_WIDTH = 0.21153846f;
	private static final float MARGINTOPSECONDLINE_TABLET_WIDTH = 0.11578947f;

	/**
	 * Uses height only. On 1920x1080 it gives 228, the same as a cell height, because the
	 * fractions match GRIDVIEW_ITEM_PHONE_HEIGHT and GRIDVIEW_TABLET_ITEM_HEIGHT.
	 */
	public static int getShareMarginTopSecondLine(Activity activity) {
		float y = 0;
		int screenX = getScreenSize(activity).x;
		int screenY = getScreenSize(activity).y;
		if (screenX >= screenY) {
			// 横屏
			y = MARGINTOPSECONDLINE_PHONE_WIDTH;
		} else {
			y = MARGINTOPSECONDLINE_TABLET_WIDTH;
		}
		return (int) (getScreenSize(activity).y * y);
	}

	/**
	 * 分享界面“分享到”提示文字的大小
	 */
	private static final float SHARE_TOPIC_MARGIN_PHONE_WIDTH = 0.075187966f;
	private static final float SHARE_TOPIC_MARGIN_PHONE_HEIGHT = 0.048076924f;
	private static final float SHARE_TOPIC_MARGIN_TABLET_WIDTH = 0.13736264f;
	private static final float SHARE_TOPIC_MARGIN_TABLET_HEIGHT = 0.02631579f;

	/**
	 * Heading text box, 144 by 51 on 1920x1080; its x fractions match the cell label width.
	 */
	public static Point getShareTopicSize(Activity activity) {
		float x = 0;
		float y = 0;
		int screenX = getScreenSize(activity).x;
		int screenY = getScreenSize(activity).y;
		if (screenX >= screenY) {
			// 横屏
			x = SHARE_TOPIC_MARGIN_PHONE_WIDTH;
			y = SHARE_TOPIC_MARGIN_PHONE_HEIGHT;
		} else {
			x = SHARE_TOPIC_MARGIN_TABLET_WIDTH;
			y = SHARE_TOPIC_MARGIN_TABLET_HEIGHT;
		}
		return new Point((int) (getScreenSize(activity).x * x),
				(int) (getScreenSize(activity).y * y));
	}

	/**
	 * 分享界面“分享到”提示文字相对分享界面的margin
	 */
	private static final float SHARE_TOPIC_LEFT_MARGIN_PHONE_WIDTH = 0.02556391f;
	private static final float SHARE_TOPIC_TOP_MARGIN_PHONE_HEIGHT = 0.048076924f;
	private static final float SHARE_TOPIC_LEFT_MARGIN_TABLET_WIDTH = 0.046703298f;
	private static final float SHARE_TOPIC_TOP_MARGIN_TABLET_HEIGHT = 0.02631579f;

	/**
	 * Heading offset within the panel, 49 by 51 on 1920x1080; the y equals the heading height
	 * because the y fractions match.
	 */
	public static Point getShareTopicMargin(Activity activity) {
		float x = 0;
		float y = 0;
		int screenX = getScreenSize(activity).x;
		int screenY = getScreenSize(activity).y;
		if (screenX >= screenY) {
			// 横屏
			x = SHARE_TOPIC_LEFT_MARGIN_PHONE_WIDTH;
			y = SHARE_TOPIC_TOP_MARGIN_PHONE_HEIGHT;
		} else {
			x = SHARE_TOPIC_LEFT_MARGIN_TABLET_WIDTH;
			y = SHARE_TOPIC_TOP_MARGIN_TABLET_HEIGHT;
		}
		return new Point((int) (getScreenSize(activity).x * x),
				(int) (getScreenSize(activity).y * y));
	}
}
