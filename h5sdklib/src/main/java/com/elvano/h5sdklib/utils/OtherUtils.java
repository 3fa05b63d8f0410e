/*
 * Small UI helpers sized from the screen. getLayoutWidth computes a width once and caches it in a
 * static field, getDrawable(Context, int) derives its corner radius from that width, and
 * getSelector builds pressed and normal backgrounds from it. The other helpers load an asset image
 * from demo_icon, build an endless spinning animation and report landscape orientation.
 */
package com.elvano.h5sdklib.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;

import java.io.IOException;
import java.io.InputStream;

/**
 * 用来存放杂七杂八东东的工具类
 * 
 */
public final class OtherUtils {
	/**
	 * Zero until getLayoutWidth first runs; after that it keeps its value for the life of the
	 * process.
	 */
	static private int sLayoutWidth;

	/**
	 * sdk 的总宽度
	 * 
	 * @param context
	 * @return
	 */
	public static int getLayoutWidth(Context context) {
		// Uses the shorter screen side, so the result is the same in portrait and landscape;
		// 1080×1920 gives 1080 × 5 / 6 = 900.
		if (sLayoutWidth <= 0) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int width = dm.widthPixels;
			int heigth = dm.heightPixels;
			sLayoutWidth = Math.min(width, heigth) * 5 / 6;
		}
		return sLayoutWidth;
	}

	/**
	 * @function 通过picName在前面拼接上demo_icon/，从assets中读取图片
	 * @param context
	 * @param picName
	 * @return
	 */
	public static Drawable getDrawable(Context context, String picName) {
		// picName is a path relative to the assets folder under demo_icon; a missing file ends in
		// the IOException branch and null.
		picName = "demo_icon/" + picName;
		// try-with-resources closes the asset stream once the Drawable has been built.
		try (InputStream in = context.getAssets().open(picName)) {
			return Drawable.createFromResourceStream(context.getResources(),
					null, in,
					picName);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * @function: 获取带转圈效果的动画
	 * @param context
	 *            上下文
	 */
	@SuppressWarnings("static-access")
	public static AnimationSet setAnimation(Context context) {
		AnimationSet set = new AnimationSet(true);
		// The set shares this linear interpolator with the rotation, so the spin keeps an even
		// speed.
		set.setInterpolator(context, android.R.anim.linear_interpolator);
		// Pivots at the view's own centre; each full turn takes 400 ms and repeats without end.
		RotateAnimation animation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setDuration(400);
		set.addAnimation(animation);
		return set;
	}

	/**
	 * 根据color值获取GradientDrawable
	 * 
	 * @param context
	 * @param color
	 *            颜色值
	 * @return
	 */
	public static GradientDrawable getDrawable(Context context, int color) {
		GradientDrawable mGradientDrawable = new GradientDrawable();
		mGradientDrawable.setColor(color);
		mGradientDrawable.setShape(GradientDrawable.RECTANGLE);
		// Integer maths; with a layout width of 900 the radius is 900 × 8 / 600 = 12 px.
		mGradientDrawable.setCornerRadius(getLayoutWidth(context) * 8 / 600);
		return mGradientDrawable;
	}

	/**
	 * 获取带选择效果的按钮背景色
	 * 
	 * @param context
	 * @return
	 */
	public static StateListDrawable getSelector(Context context) {
		StateListDrawable mSelector = new StateListDrawable();
		// The pressed entry comes first because StateListDrawable uses the first entry that
		// matches, and the empty state set that follows matches every state.
		mSelector.addState(new int[] { android.R.attr.state_pressed },
				getDrawable(context, Color.GRAY));
		mSelector.addState(new int[] {}, getDrawable(context, Color.WHITE));
		mSelector.addState(new int[] { android.R.attr.state_enabled },
				getDrawable(context, Color.WHITE));
		return mSelector;
	}

	/**
	 * 是否为横屏
	 */
	public static boolean getOrientation(Context context) {
		// Returns false for portrait and for an undefined orientation.
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * 主要用于处理按钮点击的通知
	 * 
	 */
	public static class onButtonClickListener {
		/**
		 * 点击以后的回调
		 * 
		 * @param text
		 *            点击到的按钮名
		 */
		public void onClick(String text) {
		}
	};
}
