/*
 * Shows a share chooser for a web page and reports each outcome back to the page's JavaScript. The
 * constructor parses the channel list; with exactly one channel it shares at once, otherwise
 * initStart adds a full-screen dimmed overlay with a grid of channel icons to the window manager.
 * Icon taps, the close button and the background all go to itemClick, which reads the share
 * content from the parameter JSON, picks a ShareSDK platform and calls share. Success, failure,
 * cancel and setup errors each build a JSON result, wrap it in a "javascript:" call to jsFunc and
 * post it to the handler as a load-URL message. The click path and the callbacks share the
 * shareType and onlyOne fields.
 */
package com.elvano.h5sdklib.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.elvano.h5sdklib.WebActivity.HandleConstant;
import com.elvano.h5sdklib.share.ShareAdapter.OnItemClickListener;
import com.elvano.h5sdklib.utils.H5SDKLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享页面
 */
public class SharePage implements View.OnClickListener {

	/**
	 * Used to build every view, look up the close drawable and obtain the window manager.
	 */
	private Activity activity;
	// 最基本的layout
	private RelativeLayout backFramelayout;
	// 分享的主界面
	private RelativeLayout mainPage;
	/**
	 * Holds the channel icons, four per row, filled from adapter.
	 */
	private GridView iconGridView;
	private ShareAdapter adapter;
	/**
	 * Parsed from "types"; its length decides onlyOne, and with one entry its first int is mapped
	 * to a channel name.
	 */
	private JSONArray types;
	/**
	 * JSON text that must hold the title, text, imageUrl and url keys; it is parsed again on every
	 * itemClick.
	 */
	private String parameter;
	// 通道类型
	private int shareType;
	// 分享结果回调的js函数名
	private String jsFunc;
	// window管理器
	private WindowManager windowManager;
	/**
	 * Receives every result as a message with what set to WEBVIEW_LOADURL and obj set to the
	 * javascript: URL string.
	 */
	private Handler handler;
	// 当且仅当指定一个分享通道时为true
	private boolean onlyOne;

	/**
	 * 构造函数
	 * 
	 * @param shareParameter
	 * @param activity
	 * @param handler
	 */
	public SharePage(Map<String, String> shareParameter, Activity activity,
			Handler handler) {
		this.activity = activity;
		this.handler = handler;
		String typesString = shareParameter.get("types");
		try {
			types = new JSONArray(typesString);
			// Must be set before initStart, which branches on it; the callbacks also read it to
			// know whether an overlay exists to remove.
			onlyOne = (types.length() == 1);
			parameter = shareParameter.get("parameter");
			jsFunc = shareParameter.get("jsFunc");
			initStart();
		} catch (Exception e) {
			// Any exception from parsing or from initStart lands here; jsFunc is read again
			// because the try may fail before its own assignment, and the failure goes out with
			// shareType still at its default of 0.
			H5SDKLog.d("SharePage：构造方法中获取渠道列表json错误");
			jsFunc = shareParameter.get("jsFunc");
			jarMissError("构造方法中获取渠道列表json错误");
		}
	}

	/**
	 * 分享主流程：指定唯一渠道时直接分享，否则加载分享页
	 */
	public void initStart() {
		// The single-channel path builds no views, so backFramelayout and windowManager stay null;
		// cancelShare and onComplete check onlyOne before touching them.
		if (onlyOne) {
			initOnlyOneShare();
			return;
		}
		// 初始化底部界面
		backFramelayout = new RelativeLayout(activity);
		FrameLayout.LayoutParams glassPageParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		backFramelayout.setLayoutParams(glassPageParams);
		// ARGB colour with alpha 0xcc, so the page behind shows through dimmed.
		backFramelayout.setBackgroundColor(Color.parseColor("#cc000000"));
		// onClick passes this tag to itemClick, which treats it as a cancel, so tapping outside
		// the dialog cancels the share.
		backFramelayout.setTag("backframelayout");
		backFramelayout.setClickable(true);
		backFramelayout.setOnClickListener(this);
		// 初始化分享的主界面
		mainPage = new RelativeLayout(activity);
		// Every size and margin comes from SharePageSize for this activity; each getter is called
		// once per coordinate.
		RelativeLayout.LayoutParams mainPageParams = new RelativeLayout.LayoutParams(
				SharePageSize.getSharePageSize(activity).x,
				SharePageSize.getSharePageSize(activity).y);
		mainPageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mainPageParams.setMargins(SharePageSize.getSharePageMargin(activity).x,
				SharePageSize.getSharePageMargin(activity).y, 0, 0);
		mainPage.setLayoutParams(mainPageParams);
		mainPage.setBackgroundColor(Color.WHITE);
		mainPage.setTag("backframelayout");
		mainPage.setClickable(true);
		// 主界面只拦下点击，点其空白处不会当作点背景而取消分享
		mainPage.setOnClickListener(null);
		// 分享主界面上的关闭按钮
		ImageView close = new ImageView(activity);
		LayoutParams closeParams = new LayoutParams(
				SharePageSize.getShareImageSize(activity).x,
				SharePageSize.getShareImageSize(activity).y);
		closeParams.setMargins(SharePageSize.getShareCloseMargin(activity).x,
				SharePageSize.getShareCloseMargin(activity).y, 0, 0);
		close.setLayoutParams(closeParams);
		// The drawable is looked up by name at runtime, so the host app must contain a drawable
		// called h5sdk_closeshare.
		int closeId = activity.getResources().getIdentifier("h5sdk_closeshare",
				"drawable", activity.getPackageName());
		close.setBackgroundResource(closeId);
		// Like the background tag, this one makes itemClick cancel.
		close.setTag("close");
		close.setOnClickListener(this);
		mainPage.addView(close);
		// 分享图标上方的"分享到"主题提示文字
		TextView textView = new TextView(activity);

		RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
				SharePageSize.getShareTopicSize(activity).x,
				SharePageSize.getShareTopicSize(activity).y);

		textViewParams.setMargins(SharePageSize.getShareTopicMargin(activity).x,
				SharePageSize.getShareTopicMargin(activity).y, 0, 0);
		textView.setLayoutParams(textViewParams);
		textView.setText("\u5206\u4eab\u5230");
		textView.setTextColor(Color.BLACK);
		textView.setTextSize(14);
		textView.setGravity(Gravity.CENTER);
		mainPage.addView(textView);
		// 初始化分享通道图标GridView
		iconGridView = new GridView(activity);
		LayoutParams iconGridViewParams = new LayoutParams(
				SharePageSize.getShareGridViewSize(activity).x,
				SharePageSize.getShareGridViewSize(activity).y);
		iconGridViewParams.setMargins(
				SharePageSize.getShareGridViewMargin(activity).x,
				SharePageSize.getShareGridViewMargin(activity).y, 0, 0);
		iconGridView.setLayoutParams(iconGridViewParams);
		iconGridView.setNumColumns(4);
		// The adapter builds icons from the same types array and reports a channel name that
		// itemClick compares with its fixed names.
		adapter = new ShareAdapter(activity, types);
		// With no resolvable channels the method returns before the overlay is added, so nothing
		// is shown and no callback is posted.
		if (adapter.getCount() < 1) {
			H5SDKLog.d("sharePage|initStart,ShareAdapter\u89e3\u6790\u5230\u7684\u6e20\u9053\u6570\u4e3a0");
			return;
		}
		adapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(String shareNames) {
				itemClick(shareNames);
			}
		});
		iconGridView.setAdapter(adapter);
		mainPage.addView(iconGridView);
		// 将分享的基本布局加载到屏幕上
		backFramelayout.addView(mainPage);
		// The overlay becomes its own full-screen window; TRANSPARENT format lets the alpha
		// background show the page. Only cancelShare and onComplete remove it through this same
		// windowManager.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.MATCH_PARENT;
		params.format = PixelFormat.TRANSPARENT;
		params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		windowManager = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(backFramelayout, params);

	}

	/**
	 * 只指定一个渠道时直接分享到该渠道
	 */
	private void initOnlyOneShare() {
		String name;
		try {
			// getInt throws if the first entry is not an int; an empty mapped name leaves nothing
			// shared and no callback posted.
			name = ShareName.getTypeName(types.getInt(0));
			if (!TextUtils.isEmpty(name)) {
				H5SDKLog.d("SharePage\uff1ainitOnlyOneShare\u4e2d\u83b7\u53d6\u6e20\u9053\u540d\u5b57\u4e3a|" + name);
				itemClick(name);
			}
		} catch (Exception e) {
			H5SDKLog.d("SharePage\uff1ainitOnlyOneShare\u4e2d\u62a5\u9519");
			jarMissError("initOnlyOneShare\u4e2d\u62a5\u9519");
		}
	}

	@Override
	public void onClick(View v) {
		// In this class only the background, main page and close button carry tags, all Strings;
		// the cast depends on that.
		String tag = (String) v.getTag();
		itemClick(tag);
	}

	/**
	 * 根据渠道名执行分享，点击背景或关闭按钮时取消分享
	 */
	public void itemClick(String name) {
		// 分享到每个网络时的属性初始化
		String title = "";
		String text = "";
		String imageurl = "";
		String url = "";
		// View tags are checked before the parameter JSON is parsed, so a cancel works even with
		// bad parameters; the empty type reflects that no channel was chosen.
		if (name.equals("backframelayout") || name.equals("close")) {
			cancelShare("");
			return;
		}
		// ShareParams 用于创建要分享的不同社交平台的参数
		ShareParams sp = new ShareParams();
		Platform platform = null;
		// 解析平台传递的参数
		try {
			// getString throws when any of the four keys is missing, so every share needs all four
			// even where a platform ignores some, e.g. a Weibo share with no "title" fails here.
			JSONObject config = new JSONObject(parameter);
			title = config.getString("title");
			text = config.getString("text");
			imageurl = config.getString("imageUrl");
			url = config.getString("url");
		} catch (JSONException e) {
			H5SDKLog.d("SharePage\uff1aitemClick|\u89e3\u6790parameter\u62a5\u9519");
			jarMissError("\u89e3\u6790parameter\u62a5\u9519");
			return;
		}

		// Each branch probes its ShareSDK class with Class.forName first, so a missing platform
		// library produces a failure callback instead of an error at getPlatform; shareType is set
		// only after the probe passes.
		if (name.equals("\u65b0\u6d6a\u5fae\u535a")) {
			try {
				Class.forName("cn.sharesdk.sina.weibo.SinaWeibo");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				H5SDKLog.d("\u8c03\u7528\u5fae\u535a\u5206\u4eab\u4f46\u662f\u6ca1\u6709\u5bfc\u5165\u5fae\u535a\u7684jar\u5305");
				jarMissError("\u8c03\u7528\u5fae\u535a\u5206\u4eab\u4f46\u662f\u6ca1\u6709\u5bfc\u5165\u5fae\u535a\u7684jar\u5305");
				return;
			}
			shareType = ShareName.SINA_TYEP;
			sp.setText(text);
			sp.setImageUrl(imageurl);
			platform = ShareSDK.getPlatform(SinaWeibo.NAME);

		} else if (name.equals("\u5fae\u4fe1\u597d\u53cb") || name.equals("\u5fae\u4fe1\u670b\u53cb\u5708")) {

			sp.setText(text);
			sp.setTitle(title);
			sp.setImageUrl(imageurl);
			// Without a link the WeChat share is sent as an image only; with one it becomes a web
			// page share of url.
			if (TextUtils.isEmpty(url)) {
				sp.setShareType(Platform.SHARE_IMAGE);
			} else {
				sp.setUrl(url);
				sp.setShareType(Platform.SHARE_WEBPAGE);
			}

			if (name.equals("\u5fae\u4fe1\u597d\u53cb")) {
				try {
					Class.forName("cn.sharesdk.wechat.friends.Wechat");
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					H5SDKLog.d("\u8c03\u7528\u5fae\u4fe1\u5206\u4eab\uff0c\u4f46\u662f\u6ca1\u6709\u5bfc\u5165\u5fae\u4fe1\u5206\u4eab\u7684jar\u5305");
					jarMissError("\u8c03\u7528\u5fae\u4fe1\u5206\u4eab\uff0c\u4f46\u662f\u6ca1\u6709\u5bfc\u5165\u5fae\u4fe1\u5206\u4eab\u7684jar\u5305");
					return;
				}
				shareType = ShareName.WECHAT_TYEP;
				platform = ShareSDK.getPlatform(Wechat.NAME);

			} else if (name.equals("\u5fae\u4fe1\u670b\u53cb\u5708")) {
				try {
					Class.forName("cn.sharesdk.wechat.moments.WechatMoments");
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					H5SDKLog.d("\u8c03\u7528\u670b\u53cb\u5708\u5206\u4eab\uff0c\u4f46\u662f\u6ca1\u6709\u5bfc\u5165\u670b\u53cb\u5708\u5206\u4eab\u7684jar\u5305");
					jarMissError("\u8c03\u7528\u670b\u53cb\u5708\u5206\u4eab\uff0c\u4f46\u662f\u6ca1\u6709\u5bfc\u5165\u670b\u53cb\u5708\u5206\u4eab\u7684jar\u5305");
					return;
				}
				shareType = ShareName.WECHAT_MOMENT_TYEP;
				platform = ShareSDK.getPlatform(WechatMoments.NAME);
			}

		} else if (name.equals("QQ\u597d\u53cb") || name.equals("QQ\u7a7a\u95f4")) {

			sp.setTitle(title);
			// QQ and QZone receive the link as the title URL rather than through setUrl.
			sp.setTitleUrl(url);
			sp.setText(text);
			sp.setImageUrl(imageurl);
			if (name.equals("QQ\u7a7a\u95f4")) {
				try {
					Class.forName("cn.sharesdk.tencent.qzone.QZone");
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					H5SDKLog.d("\u8c03\u7528QQ\u7a7a\u95f4\u5206\u4eab\uff0c\u4f46\u662f\u6ca1\u6709\u5bfc\u5165QQ\u7a7a\u95f4\u7684jar\u5305");
					jarMissError("\u8c03\u7528QQ\u7a7a\u95f4\u5206\u4eab\uff0c\u4f46\u662f\u6ca1\u6709\u5bfc\u5165QQ\u7a7a\u95f4\u7684jar\u5305");
					return;
				}
				shareType = ShareName.QZONE_TYEP;
				platform = ShareSDK.getPlatform(QZone.NAME);

			} else {
				try {
					Class.forName("cn.sharesdk.tencent.qq.QQ");
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					H5SDKLog.d("\u8c03\u7528QQ\u5206\u4eab\uff0c\u4f46\u662f\u6ca1\u6709\u5bfc\u5165QQ\u7684jar\u5305");
					jarMissError("\u8c03\u7528QQ\u5206\u4eab\uff0c\u4f46\u662f\u6ca1\u6709\u5bfc\u5165QQ\u7684jar\u5305");
					return;
				}
				shareType = ShareName.QQ_TYEP;
				platform = ShareSDK.getPlatform(QQ.NAME);
			}

		}

		// A name matching no branch leaves platform null, so nothing is shared, no callback fires
		// and the overlay stays up.
		if (platform != null) {
			// The listener is set before share so this share's results reach paListener.
			platform.setPlatformActionListener(paListener); // 设置分享事件回调
			// 执行图文分享
			platform.share(sp);
		}
	}

	/**
	 * 分享过程中不同状态回调
	 */
	PlatformActionListener paListener = new PlatformActionListener() {

		// Reports failure with the throwable's text; unlike onComplete it leaves the overlay in
		// place, so another channel can still be picked.
		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			try {
				H5SDKLog.d("\u5206\u4eab\u5931\u8d25,Platform\u4e3a:" + platform.getName() + ",int\u4e3a" + action
						+ ",throwable\u4e3a" + throwable.toString());
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("type", shareType + "");
				jsonObject.put("success", ShareName.FAILED + "");
				jsonObject.put("desc", "\u5206\u4eab\u5931\u8d25:" + throwable.toString());
				String jsUrl = "javascript:" + jsFunc + "('"
						+ jsonObject.toString() + "')";
				// Collapsing every whitespace run, including newlines in the throwable text, to
				// one space keeps the javascript: URL on a single line.
				String eventToString = jsUrl.replaceAll("\\s+", " ");
				Message message = new Message();
				message.what = HandleConstant.WEBVIEW_LOADURL;
				message.obj = eventToString;
				handler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
			try {
				H5SDKLog.d("\u5206\u4eab\u5b8c\u6bd5,Platform\u4e3a:" + platform.getName() + ",int\u4e3a" + action
						+ ",HashMap\u4e3a" + result.toString());
				// The overlay exists only in multi-channel mode; removing it closes the chooser
				// after success.
				if (!onlyOne) {
					windowManager.removeView(backFramelayout);
				}
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("type", shareType + "");
				jsonObject.put("success", ShareName.SUCCESS + "");
				jsonObject.put("desc", "\u5206\u4eab\u6210\u529f");
				String jsUrl = "javascript:" + jsFunc + "('" + jsonObject + "')";
				String eventToString = jsUrl.replaceAll("\\s+", " ");
				Message message = new Message();
				message.what = HandleConstant.WEBVIEW_LOADURL;
				message.obj = eventToString;
				handler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onCancel(Platform platform, int action) {
			// With a null platform the cancel is not reported to the page.
			if (platform != null) {
				H5SDKLog.d("\u5206\u4eab\u53d6\u6d88,Platform\u4e3a:" + platform.getName() + ",int\u4e3a" + action);
				Log.d("ShareSDK", "onCancel ---->  \u5206\u4eab\u53d6\u6d88");
				// Sends the current channel type, whereas background and close cancels send an
				// empty type.
				cancelShare(shareType + "");
			}

		}

	};

	/**
	 * Common failure reporter for missing platform libraries, bad JSON and constructor errors; it
	 * uses whatever shareType is current when called.
	 */
	private void jarMissError(String msg) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", shareType + "");
			jsonObject.put("success", ShareName.FAILED + "");
			jsonObject.put("desc", "\u5206\u4eab\u5931\u8d25:" + msg);
			String jsUrl = "javascript:" + jsFunc + "('"
					+ jsonObject.toString() + "')";
			String eventToString = jsUrl.replaceAll("\\s+", " ");
			Message message = new Message();
			message.what = HandleConstant.WEBVIEW_LOADURL;
			message.obj = eventToString;
			handler.sendMessage(message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 分享取消的回调
	 * 
	 * @param shareType
	 */
	private void cancelShare(String shareType) {
		try {
			// Only multi-channel mode has an overlay; the reference is cleared after removal.
			if (!onlyOne) {
				// 移除系统Window
				windowManager.removeView(backFramelayout);
				backFramelayout = null;
			}
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", shareType);
			jsonObject.put("success", ShareName.CANCEL + "");
			jsonObject.put("desc", "\u5206\u4eab\u53d6\u6d88");
			String jsUrl = "javascript:" + jsFunc + "('" + jsonObject.toString()
					+ "')";
			Message message = new Message();
			message.what = HandleConstant.WEBVIEW_LOADURL;
			// Unlike the other reporters, this URL is sent without the whitespace collapse.
			message.obj = jsUrl;
			handler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
