/*
 * Uploads a local recording file to a fixed HTTPS endpoint and reports progress, success or
 * failure to the page in an H5SDKWebView by loading callback URLs built with JSCache from the
 * callback names in the parameter map. Before sending, it builds a JSON token holding the file
 * name, a count of 1 and a timestamp in seconds. It encrypts the token with an RSA public key read
 * from the app's assets, Base64-encodes it and posts it alongside the file through HttpUtils. Each
 * asynchronous outcome loads one callback into the web view, and an exception thrown before
 * sending also reports failure.
 */
package com.elvano.h5sdklib.utils;

import android.app.Activity;

import com.elvano.android.framework.HttpUtils;
import com.elvano.android.framework.exception.HttpException;
import com.elvano.android.framework.http.RequestParams;
import com.elvano.android.framework.http.callback.RequestCallBack;
import com.elvano.android.framework.http.client.HttpRequest;
import com.elvano.h5sdklib.view.H5SDKWebView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordUpload {
	private static final String RECORD_UPLOAD_URL = "https://sdkcgi.example/Api/upload/h5sdk";

	public void startUpload(final Map<String, String> uploadParamter,
			Activity activity, final H5SDKWebView webView) {
		try {
			String uploadResId = uploadParamter.get("resId");
			final String resultCallBack = uploadParamter.get("resultCallBack");
			final String progressCallBack = uploadParamter
					.get("progressCallBack");
			final String failCallback = uploadParamter.get("failCallback");
			JSONObject tokenObject = new JSONObject();
			JSONArray dataArray = new JSONArray();
			RequestParams param = new RequestParams();
			// Whole seconds since the epoch, truncated to int; for example, 1700000000123 ms
			// becomes 1700000000.
			int timeStamp = (int) (System.currentTimeMillis() / 1000);

			H5SDKLog.d("RecordUpload:startUpload|录音的路径为：" + uploadResId);

			File file = new File(uploadResId);
			final String recordName = file.getName();
			// Only the bare file name goes into the token. The same name is later appended to the
			// server's URL prefix on success.
			dataArray.put(0, recordName);
			tokenObject.put("count", 1);
			tokenObject.put("data", dataArray);
			tokenObject.put("ts", timeStamp);
			// 首先获取得到公钥
			InputStream inPublic = activity.getResources().getAssets()
					.open("rsa_public_key.pem");
			PublicKey publicKey = RSAUtils.loadPublicKey(inPublic);
			byte[] encryptByte = RSAUtils.encryptData(tokenObject.toString()
					.getBytes(), publicKey);
			// 对encryptByte 进行base64
			String token = Base64Utils.encode(encryptByte);
			param.addBodyParameter("token", token);
			param.addBodyParameter("file", file);
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, RECORD_UPLOAD_URL,
					param, new RequestCallBack<String>() {

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							// Progress is reported only while uploading, as a float fraction in
							// text form; for example, 512 of 2048 bytes gives "0.25".
							if (isUploading) {
								// 上传的进度
								H5SDKLog.d("RecordUpload:upLoad|上传中，进度为："
										+ ((float) current / (total)));
								String callBackFuc = JSCache.getCallBackUrl(
										progressCallBack, (float) current / (total) + "");
								webView.loadUrl(callBackFuc);
							}
						}

						@Override
						public void onSuccess(String response) {
							H5SDKLog.d("RecordUpload:upLoad|响应为：" + response);
							try {
								JSONObject responeseObject = new JSONObject(
										response);
								String code = responeseObject.getString("status");
								// Any status other than the string "0" counts as failure. A
								// missing status or data field throws JSONException, which the
								// catch below also reports as failure.
								if (!code.equals("0")) {// 失败的情况
									String callBackFuc = JSCache.getCallBackUrl(
											failCallback, "上传失败");
									webView.loadUrl(callBackFuc);
									return;
								}
								JSONObject data = responeseObject
										.getJSONObject("data");
								String urlPrefix = data.getString("url");
								String url = urlPrefix + recordName;
								// 成功的情况
								String callBackFuc = JSCache.getCallBackUrl(
										resultCallBack, url);
								webView.loadUrl(callBackFuc);
							} catch (JSONException e) {
								e.printStackTrace();
								webView.loadUrl(JSCache.getCallBackUrl(failCallback, "上传失败"));
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							H5SDKLog.d("RecordUpload:upLoad|失败：" + msg+",code:"+error.getExceptionCode());
							String callBackFuc = JSCache.getCallBackUrl(
									failCallback, "上传失败:"+msg);
							webView.loadUrl(callBackFuc);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
			// failCallback is read from the map again because the local copy was declared inside
			// the try block.
			webView.loadUrl(JSCache.getCallBackUrl(uploadParamter.get("failCallback"), "上传失败"));
		} catch (IOException e) {
			e.printStackTrace();
			webView.loadUrl(JSCache.getCallBackUrl(uploadParamter.get("failCallback"), "上传失败"));
		} catch (Exception e) {
			e.printStackTrace();
			webView.loadUrl(JSCache.getCallBackUrl(uploadParamter.get("failCallback"), "上传失败"));
		}

	}
}
