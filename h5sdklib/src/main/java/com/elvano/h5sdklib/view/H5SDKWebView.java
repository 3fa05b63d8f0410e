/*
 * Extends WebView to tell a listener when the user drags the page up or down, and logs flings and
 * every loaded URL. onTouchEvent remembers the raw Y of the previous touch event. A move of more
 * than 5 pixels calls hide or show on the registered callback. Every event is still passed on to
 * WebView's own handling.
 */
package com.elvano.h5sdklib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.elvano.h5sdklib.utils.H5SDKLog;

public class H5SDKWebView extends WebView {
	/**
	 * Raw screen Y of the last DOWN or MOVE event.
	 */
	private float lastTimeY = 0;
	private OnScrollChangedCallback mOnScrollChangedCallback;
	public H5SDKWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public H5SDKWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void flingScroll(int vx, int vy) {

		H5SDKLog.d("H5SDKWebView:flingScroll|Y方向上的偏移量为" + vy);
		super.flingScroll(vx, vy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:// 刚触屏
			lastTimeY = event.getRawY();
			break;
		case MotionEvent.ACTION_UP:// 手指抬起来

			break;
		case MotionEvent.ACTION_MOVE:// 正在移动
			// The delta is measured per MOVE event, not from the initial touch, because lastTimeY
			// is reset after each move. For example, 400 then 392 gives -8, so hide is called;
			// deltas from -5 to 5 do nothing.
			float yMove = event.getRawY() - lastTimeY;
			if (mOnScrollChangedCallback != null) {
				if (yMove < -5) {// 往上移，隐藏
					mOnScrollChangedCallback.hide();

				} else if (yMove > 5) {// 往下移动，显示
					mOnScrollChangedCallback.show();

				}
			}
			lastTimeY = event.getRawY();
			break;
		}
		return super.onTouchEvent(event);
	}

	public void setOnScrollChangedCallback(
			OnScrollChangedCallback onScrollChangedCallback) {
		this.mOnScrollChangedCallback = onScrollChangedCallback;
	}

	public interface OnScrollChangedCallback {
		public void hide();

		public void show();
	}

	@Override
	public void loadUrl(String url) {
		// Callback scripts from RecordUpload also pass through here, so each one is logged after
		// loading starts.
		super.loadUrl(url);
		H5SDKLog.d("H5SDKWebView:loadUrl|加载的url为"+url);
	}
}
