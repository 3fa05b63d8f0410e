/*
 * Wraps the GServerSDK server and role calls behind one lazily created handler that takes loosely
 * typed Map parameters, turns each value into text with StringUtil.toString, checks the required
 * keys and forwards the call. Each method reads the listener and the Activity from XSDKModule at
 * call time, so XSDKModule must hold them before any call. The query methods and deleteRole send
 * their outcome to that listener as a JSON string with "code", "msg" and sometimes "data", tagged
 * with module "xsdk" and the method name. enterGame, createRole and updateRole send nothing back.
 * The role-writing methods all build their GSGameRole through getGSGameRole, which returns null on
 * any invalid input.
 */
package com.elvano.bcore.module.xsdk;

import android.app.Activity;
import android.text.TextUtils;

import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.OnModuleListener;
import com.elvano.bcore.utils.StringUtil;
import com.elvano.gserver.GSDeleteCallBack;
import com.elvano.gserver.GSRolesCallBack;
import com.elvano.gserver.GServerCallBack;
import com.elvano.gserver.GServerSDK;
import com.elvano.gserver.entity.GSGameRole;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 区服与角色相关接口的封装（单例），结果通过模块监听回调
 */
public class XSDKHandler {
	/* 区服缓存 */
	private final String ServersCache = "ServersCachePreference";
	private final String DataKey = "DataCache";
	private final String TimeKey = "CacheTime";

	/**
	 * Holder idiom: InstanceImpl is initialised only on the first call here, and JVM class
	 * initialisation creates the single instance once, even when several threads call this at the
	 * same time.
	 */
	public static final XSDKHandler getInstance() {
		return InstanceImpl.mInstance;
	}

	/**
	 * 外部设置appId,appKey
	 *
	 * @param appId
	 * @param appKey
	 */
	public void init(String appId, String appKey) {
		// Passes the credentials straight through with no check for null or empty values.
		GServerSDK.getInstance().init(appId, appKey);
	}

	/**
	 * 设置区服数据的缓存时间
	 *
	 * @param params Map参数的key值为：seconds。单位为秒。
	 */
	public void setUpdateInterval(Map<String, Object> params) {
		// A null map or a missing or non-numeric "seconds" value only logs, and the SDK interval
		// is left unchanged.
		if (params == null) {
			BCoreLog.w("XSDKHandler:setUpdateInterval|Map参数为空");
			return;
		}
		Object secondsObject = params.get("seconds");
		String seconds = StringUtil.toString(secondsObject);
		if (TextUtils.isEmpty(seconds)) {
			BCoreLog.w("XSDKHandler:setUpdateInterval|seconds参数为空");
			return;
		}
		int sec = 0;
		try {
			// Integer.valueOf rejects values such as "1.5" or "60s", so the SDK call inside the
			// try is reached only with a parsed value. Zero and negative numbers are passed on
			// unchecked.
			sec = Integer.valueOf(seconds);
			GServerSDK.getInstance().setUpdateInterval(sec);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 查询区服信息
	 *
	 * @param params Map参数的key值要严格对照文档里的参数。传入的Map参数如果有，而文档里没有的参数将不可用。文档里标注为必需的，必须传入
	 */
	public void queryServers(Map<String, Object> params) {
		// The listener is captured here and reused by the anonymous callback below, so results go
		// to the listener that was current when the query started.
		final OnModuleListener listener = XSDKModule.getInstance().getModuleListener();
		Activity activity = XSDKModule.getInstance().getActivity();
		if (listener == null) {
			BCoreLog.d("queryServers|查询区服时回调监听为空直接返回");
			return;
		}
		// This PARAMETER_NULL response is built once and reused for each early failure below,
		// including a missing Activity.
		JSONObject json = new JSONObject();
		try {
			json.put("code", XSDKCode.PARAMETER_NULL);
			json.put("msg", "queryServers时参数为空");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// In this method a missing Activity is reported to the listener. queryLastRole and
		// queryRoles return silently in the same case.
		if (activity == null) {
			BCoreLog.d("queryServers|查询区服时activity为空直接返回");
			listener.onModule("xsdk", "queryServers", json.toString());
			return;
		}

		if (params == null) {
			BCoreLog.w("XSDKHandler:queryServers|Map参数为空");
			listener.onModule("xsdk", "queryServers", json.toString());
			return;
		}

		// Logs every supplied key and value at debug level before validation.
		final Set<String> mapKey = params.keySet();
		for (String key : mapKey) {
			BCoreLog.d("XSDKHandler:queryServers|参数为key:"+key+",value:"+params.get(key));
		}
		Object gameIdObject = params.get("yz_game_id");
		String gameId = StringUtil.toString(gameIdObject);
		if (TextUtils.isEmpty(gameId)) {
			BCoreLog.w("XSDKHandler:queryServers|gameId参数为空");
			listener.onModule("xsdk", "queryServers", json.toString());
			return;
		}


		Object opIdObject = params.get("opid");
		String opId = StringUtil.toString(opIdObject);
		if (TextUtils.isEmpty(opId)) {
			BCoreLog.w("XSDKHandler:queryServers|opId参数为空");
			listener.onModule("xsdk", "queryServers", json.toString());
			return;
		}

		Object opGameIdObject = params.get("opgameid");
		String opGameId = StringUtil.toString(opGameIdObject);
		// If conversion yields null, the method returns without calling the listener, unlike the
		// gameId and opId checks above.
		if (null == opGameId) {
			BCoreLog.w("XSDKHandler:queryServers|opGameId参数为null");
			return;
		}
		// "0" is treated as no operator game id, so "0" and "" reach the SDK as the same empty
		// string.
		if ("0".equals(opGameId)) {
			opGameId = "";
		}

		// pageSize and pageNo stay 0 when they are absent or not integers. For example, "abc" logs
		// a stack trace and leaves 0.
		int pageSize = 0;
		Object pageSizeObject = params.get("pageSize");
		String pageSizeString = StringUtil.toString(pageSizeObject);
		if (!TextUtils.isEmpty(pageSizeString)) {
			try {
				pageSize = Integer.valueOf(pageSizeString);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		int pageNo = 0;
		Object pageNoObject = params.get("pageNo");
		String pageNoString = StringUtil.toString(pageNoObject);
		if (!TextUtils.isEmpty(pageNoString)) {
			try {
				pageNo = Integer.valueOf(pageNoString);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		// An empty value or "[]" selects the default columns op_sid, is_active, is_recommend and
		// server_url. Any other text is parsed as a JSON array, and text that fails to parse also
		// falls back to these four defaults.
		JSONArray backColums = null;
		Object backColumsObject = params.get("backColums");
		String backColumsString = StringUtil.toString(backColumsObject);
		if (TextUtils.isEmpty(backColumsString) || "[]".equals(backColumsString)) {
			backColums = new JSONArray();
			backColums.put("op_sid");
			backColums.put("is_active");
			backColums.put("is_recommend");
			backColums.put("server_url");
		} else {
			try {
				backColums = new JSONArray(backColumsString);
				// The check runs on the raw text, so a quoted "op_sid" anywhere counts. For
				// example, ["server_url"] becomes ["server_url","op_sid"], while
				// ["op_sid","is_active"] stays unchanged.
				if (!backColumsString.contains("\"op_sid\"")) {
					backColums.put("op_sid");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				backColums = new JSONArray();
				backColums.put("op_sid");
				backColums.put("is_active");
				backColums.put("is_recommend");
				backColums.put("server_url");
			}
		}

		// onSuccess parses each returned string as a JSON object and keeps the SDK's order in
		// "data". If one entry is not valid JSON, the JSONException skips the listener call.
		// totalCount is not forwarded.
		GServerCallBack resultCallBack = new GServerCallBack() {
			@Override
			public void onSuccess(int totalCount, List<String> serverList) {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("code", XSDKCode.SUCCESS);
					jsonObject.put("msg", "查询区服成功");
					JSONArray jsonArray = new JSONArray();
					for (int i = 0; i < serverList.size(); i++) {
						JSONObject json = new JSONObject(serverList.get(i));
						jsonArray.put(i, json);
					}
					jsonObject.put("data", jsonArray);
					BCoreLog.d("queryServers|查询区服返回的结果为：" + jsonObject.toString());
					listener.onModule("xsdk", "queryServers", jsonObject.toString());

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				try {

					JSONObject json = new JSONObject();
					json.put("code", code);
					json.put("msg", "查询区服失败："+msg);
					BCoreLog.d("queryServers|查询区服失败，msg为：" + msg);
					listener.onModule("xsdk", "queryServers", json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// backColums is never null here, because every branch above assigns an array.
		GServerSDK.getInstance().queryGameServers(activity, gameId, opId, opGameId, pageSize, pageNo, resultCallBack, backColums);
	}

	/**
	 * 查询用户最后登录的一个角色
	 *
	 * @param params Map参数的key值要严格对照文档里的参数。传入的Map参数如果有，而文档里没有的参数将不可用。文档里标注为必需的，必须传入
	 */
	public void queryLastRole(Map<String, Object> params) {
		// A missing listener or Activity makes this method return without any callback. Only
		// invalid parameters are reported with PARAMETER_NULL.
		final OnModuleListener listener = XSDKModule.getInstance().getModuleListener();
		Activity activity = XSDKModule.getInstance().getActivity();
		if (listener == null) {
			BCoreLog.d("queryLastRole|回调监听为空直接返回");
			return;
		}
		if (activity == null) {
			BCoreLog.d("queryLastRole|activity为空直接返回");
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("code", XSDKCode.PARAMETER_NULL);
			json.put("msg", "queryLastRole时参数为空");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (params == null) {
			BCoreLog.w("XSDKHandler:queryLastRole|Map参数为空");
			listener.onModule("xsdk", "queryLastRole", json.toString());
			return;
		}

		final Set<String> mapKey = params.keySet();
		for (String key : mapKey) {
			BCoreLog.d("XSDKHandler:queryLastRole|参数为key:"+key+",value:"+params.get(key));
		}

		//check params
		Object gameIdObject = params.get("yz_game_id");
		String gameId = StringUtil.toString(gameIdObject);
		if (TextUtils.isEmpty(gameId)) {
			BCoreLog.w("XSDKHandler:queryLastRole|gameId参数为空");
			listener.onModule("xsdk", "queryLastRole", json.toString());
			return;
		}

		Object opIdObject = params.get("opid");
		String opId = StringUtil.toString(opIdObject);
		if (TextUtils.isEmpty(opId)) {
			BCoreLog.w("XSDKHandler:queryLastRole|opId参数为空");
			listener.onModule("xsdk", "queryLastRole", json.toString());
			return;
		}

		// Unlike queryServers, this query also requires a non-empty osdk_user_id.
		Object userIdObject = params.get("osdk_user_id");
		String userId = StringUtil.toString(userIdObject);
		if (TextUtils.isEmpty(userId)) {
			BCoreLog.w("XSDKHandler:queryLastRole|userId参数为空");
			listener.onModule("xsdk", "queryLastRole", json.toString());
			return;
		}

		Object opGameIdObject = params.get("opgameid");
		String opGameId = StringUtil.toString(opGameIdObject);
		// Here a null opgameid is turned into "" instead of ending the call, and "0" is mapped to
		// "" as well.
		if (null == opGameId) {
			BCoreLog.d("XSDKHandler:queryLastRole|opGameId参数为空");
			opGameId = "";
		}
		if ("0".equals(opGameId)) {
			opGameId = "";
		}
		// backColums stays null when the value is absent or not a valid JSON array, and null is
		// what the SDK receives.
		JSONArray backColums = null;
		Object backColumsObject = params.get("backColums");
		String backColumsString = StringUtil.toString(backColumsObject);
		if (!TextUtils.isEmpty(backColumsString)) {
			try {
				backColums = new JSONArray(backColumsString);
			} catch (JSONException e) {
				BCoreLog.d("XSDKHandler:queryLastRole|backColumsString无法转化为json");
			}
		}

		GServerSDK.getInstance().queryLastLogin(activity,gameId,opId,opGameId,userId,backColums,new GSRolesCallBack() {
			@Override
			public void onSuccess(List<GSGameRole> roleList) {
				// The callback reads the listener from XSDKModule again instead of using the
				// captured one, so it reports to whichever listener is set when the result
				// arrives.
				OnModuleListener listener = XSDKModule.getInstance().getModuleListener();
				try {
					JSONObject json = new JSONObject();
					json.put("code", XSDKCode.SUCCESS);
					json.put("msg", "查询最后角色信息成功");
					// A user with no role yet gets the success without data.
					if (roleList.isEmpty()) {
						listener.onModule("xsdk", "queryLastRole", json.toString());
						return;
					}

					// Only the first role in the list is reported, and any further roles are
					// ignored.
					GSGameRole gameRole = roleList.get(0);
					JSONObject data = new JSONObject();

					// Concatenating with "" turns a null extend into the text "null" instead of
					// leaving the key out.
					data.put("extend", gameRole.getExtend()+"");
					data.put("yz_game_id", gameRole.getGameId());
					data.put("level", gameRole.getRoleLevel());
					data.put("opid", gameRole.getOpId());
					data.put("role_id", gameRole.getRoleId());
					data.put("role_name", gameRole.getRoleName());
					data.put("server_id", gameRole.getServerId());
					data.put("osdk_user_id", gameRole.getUserId());
					data.put("vip_grade", gameRole.getRoleVip());
					data.put("roleCreateTime", gameRole.getRoleCreateTime());
					// Any failure to parse the server info, whether it is null or not JSON, yields
					// an empty object, so "serverInfo" is always present in data.
					try {
						JSONObject serverInfo = new JSONObject(gameRole.getServerInfo());
						data.put("serverInfo", serverInfo);
					} catch (Exception e) {
						JSONObject serverInfo = new JSONObject();
						data.put("serverInfo", serverInfo);
					}
					json.put("data", data);
					BCoreLog.d("queryLastRole|查询最后角色信息返回的结果为：" + json.toString());
					listener.onModule("xsdk", "queryLastRole", json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int code, String msg) {
				OnModuleListener listener = XSDKModule.getInstance().getModuleListener();
				try {
					JSONObject json = new JSONObject();
					json.put("code", code);
					json.put("msg", "查询最后角色信息失败："+msg);
					BCoreLog.d("queryLastRole|查询最后角色信息失败，msg为：" + msg);
					listener.onModule("xsdk", "queryLastRole", json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 查询角色
	 *
	 * @param params Map参数的key值要严格对照文档里的参数。传入的Map参数如果有，而文档里没有的参数将不可用。文档里标注为必需的，必须传入
	 */
	public void queryRoles(Map<String, Object> params) {
		// Checks the same inputs as queryLastRole but reports every role as an array under "data".
		// An empty result gives "data": [].
		final OnModuleListener listener = XSDKModule.getInstance().getModuleListener();
		final Activity activity = XSDKModule.getInstance().getActivity();
		if (listener == null) {
			BCoreLog.d("queryRoles|回调监听为空直接返回");
			return;
		}
		if (activity == null) {
			BCoreLog.d("queryRoles|activity为空直接返回");
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("code", XSDKCode.PARAMETER_NULL);
			json.put("msg", "queryRoles时参数为空");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (params == null) {
			BCoreLog.w("XSDKHandler:queryRoles|Map参数为空");
			listener.onModule("xsdk", "queryRoles", json.toString());
			return;
		}

		final Set<String> mapKey = params.keySet();
		for (String key : mapKey) {
			BCoreLog.d("XSDKHandler:queryRoles|参数为key:"+key+",value:"+params.get(key));
		}
		Object gameIdObject = params.get("yz_game_id");
		String gameId = StringUtil.toString(gameIdObject);
		if (TextUtils.isEmpty(gameId)) {
			BCoreLog.w("XSDKHandler:queryRoles|gameId参数为空");
			listener.onModule("xsdk", "queryRoles", json.toString());
			return;
		}


		Object opIdObject = params.get("opid");
		String opId = StringUtil.toString(opIdObject);
		if (TextUtils.isEmpty(opId)) {
			BCoreLog.w("XSDKHandler:queryRoles|opId参数为空");
			listener.onModule("xsdk", "queryRoles", json.toString());
			return;
		}

		Object userIdObject = params.get("osdk_user_id");
		String userId = StringUtil.toString(userIdObject);
		if (TextUtils.isEmpty(userId)) {
			BCoreLog.w("XSDKHandler:queryRoles|userId参数为空");
			listener.onModule("xsdk", "queryRoles", json.toString());
			return;
		}

		Object opGameIdObject = params.get("opgameid");
		String opGameId = StringUtil.toString(opGameIdObject);
		if (null == opGameId) {
			BCoreLog.d("XSDKHandler:queryRoles|opGameId参数为空");
			opGameId = "";
		}
		if ("0".equals(opGameId)) {
			opGameId = "";
		}
		// As in queryLastRole, invalid or absent backColums text reaches the SDK as null.
		JSONArray backColums = null;
		Object backColumsObject = params.get("backColums");
		String backColumsString = StringUtil.toString(backColumsObject);
		if (!TextUtils.isEmpty(backColumsString)) {
			try {
				backColums = new JSONArray(backColumsString);
			} catch (JSONException e) {
				BCoreLog.d("XSDKHandler:queryRoles|backColumsString无法转化为json");
			}
		}
		GServerSDK.getInstance().queryGameRoles(
				activity,
				gameId,
				opId,
				opGameId,
				userId,
				backColums,
				new GSRolesCallBack() {
					@Override
					public void onSuccess(List<GSGameRole> roleList) {
						OnModuleListener listener = XSDKModule.getInstance().getModuleListener();
						try {
							JSONObject json = new JSONObject();
							json.put("code", XSDKCode.SUCCESS);
							json.put("msg", "查询角色信息成功");
							JSONArray jsonArray = new JSONArray();
							// Each role is mapped to the same keys as in queryLastRole, and the
							// SDK's order is kept.
							for (int i = 0; i < roleList.size(); i++) {
								GSGameRole gameRole = roleList.get(i);
								JSONObject role = new JSONObject();
								role.put("extend", gameRole.getExtend()+"");
								role.put("yz_game_id", gameRole.getGameId());
								role.put("level", gameRole.getRoleLevel());
								role.put("opid", gameRole.getOpId());
								role.put("role_id", gameRole.getRoleId());
								role.put("role_name", gameRole.getRoleName());
								role.put("server_id", gameRole.getServerId());
								role.put("osdk_user_id", gameRole.getUserId());
								role.put("vip_grade", gameRole.getRoleVip());
								role.put("roleCreateTime", gameRole.getRoleCreateTime());
								try {
									JSONObject serverInfo = new JSONObject(gameRole.getServerInfo());
									role.put("serverInfo", serverInfo);
								} catch (Exception e) {
									JSONObject serverInfo = new JSONObject();
									role.put("serverInfo", serverInfo);
								}
								jsonArray.put(i, role);
							}
							json.put("data", jsonArray);
							BCoreLog.d("queryRoles|查询角色返回的结果为：" + json.toString());
							listener.onModule("xsdk", "queryRoles", json.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int code, String msg) {
						OnModuleListener listener = XSDKModule.getInstance().getModuleListener();
						try {
							JSONObject json = new JSONObject();
							json.put("code", code);
							json.put("msg", "查询角色失败："+msg);
							BCoreLog.d("queryRoles|查询角色失败，msg为：" + msg);
							listener.onModule("xsdk", "queryRoles", json.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
		);
	}

	/**
	 * 进入游戏
	 *
	 * @param params Map参数的key值要严格对照文档里的参数。传入的Map参数如果有，而文档里没有的参数将不可用。文档里标注为必需的，必须传入
	 */
	public void enterGame(Map<String, Object> params) {
		// This method is fire-and-forget: no listener is involved, and invalid input only logs.
		Activity activity = XSDKModule.getInstance().getActivity();
		if (activity == null) {
			BCoreLog.d("enterGame|activity为空直接返回");
			return;
		}
		// getGSGameRole handles a null map, so params is dereferenced below only after this check
		// has passed.
		GSGameRole gsGameRole = getGSGameRole("enterGame", params);
		if (gsGameRole == null) {
			BCoreLog.w("XSDKHandler: enterGame |参数异常");
			return;
		}

		// roleCreateTime is optional here. If it is missing or not a long, Long.valueOf throws
		// NumberFormatException (it does so for null too), and the role keeps its default create
		// time.
		Object roleCreateTimeObject = params.get("roleCreateTime");
		String roleCreateTime = StringUtil.toString(roleCreateTimeObject);
		try {
			gsGameRole.setRoleCreateTime(Long.valueOf(roleCreateTime));
		} catch (NumberFormatException e) {
			BCoreLog.d("XSDKHandler："+"enterGame|roleCreateTime无法转化为Long，roleCreateTime的值为："+roleCreateTime);
		}

		GServerSDK.getInstance().enterGame(activity, gsGameRole);
	}

	/**
	 * 角色创建
	 *
	 * @param params Map参数的key值要严格对照文档里的参数。传入的Map参数如果有，而文档里没有的参数将不可用。文档里标注为必需的，必须传入
	 */
	public void createRole(Map<String, Object> params) {
		Activity activity = XSDKModule.getInstance().getActivity();
		if (activity == null) {
			BCoreLog.d("createRole|activity为空直接返回");
			return;
		}

		// This null check must come before params.get below, because the roleCreateTime check runs
		// before getGSGameRole.
		if (params == null) {
			BCoreLog.w("XSDKHandler:createRole|Map参数为空");
			return;
		}
		Object roleCreateTimeObject = params.get("roleCreateTime");
		String roleCreateTime = StringUtil.toString(roleCreateTimeObject);
		// roleCreateTime is required for creation. "1700000000" passes, while "", null or "17e8"
		// ends the call with only a log entry.
		try {
			Long.valueOf(roleCreateTime);
		} catch (NumberFormatException e) {
			BCoreLog.w("XSDKHandler："+"createRole|roleCreateTime无法转化为Long，roleCreateTime的值为："+roleCreateTime);
			return;
		}

		GSGameRole gsGameRole = getGSGameRole("createRole", params);
		if (gsGameRole == null) {
			BCoreLog.w("XSDKHandler:createRole|参数异常");
			return;
		} else {
			// The parsed time is passed as a separate argument instead of being set on the role,
			// so it is parsed a second time here.
			GServerSDK.getInstance().createRole(activity, Long.valueOf(roleCreateTime), gsGameRole);
		}

	}

	/**
	 * 升级或者切换角色
	 *
	 * @param params Map参数的key值要严格对照文档里的参数。传入的Map参数如果有，而文档里没有的参数将不可用。文档里标注为必需的，必须传入
	 */
	public void updateRole(Map<String, Object> params) {
		// Uses the same flow as enterGame: no callback, and the create time is applied only when
		// it parses.
		Activity activity = XSDKModule.getInstance().getActivity();
		if (activity == null) {
			BCoreLog.d("updateRole|activity为空直接返回");
			return;
		}

		GSGameRole gsGameRole = getGSGameRole("updateRole", params);
		if (gsGameRole == null) {
			BCoreLog.w("XSDKHandler:updateRole|参数异常");
			return;
		}
		Object roleCreateTimeObject = params.get("roleCreateTime");
		String roleCreateTime = StringUtil.toString(roleCreateTimeObject);
		try {
			gsGameRole.setRoleCreateTime(Long.valueOf(roleCreateTime));
		} catch (NumberFormatException e) {
			BCoreLog.d("XSDKHandler："+"updateRole|roleCreateTime无法转化为Long，roleCreateTime的值为："+roleCreateTime);
		}
		GServerSDK.getInstance().updateRole(activity, gsGameRole);
	}

	/**
	 * 删除角色 （会删除服务器上的角色）
	 *
	 * @param params Map参数的key值要严格对照文档里的参数。传入的Map参数如果有，而文档里没有的参数将不可用。文档里标注为必需的，必须传入
	 */
	public void deleteRole(Map<String, Object> params) {
		// Unlike the other role-writing calls, deletion requires a listener and reports invalid
		// parameters with PARAMETER_NULL.
		final OnModuleListener listener = XSDKModule.getInstance().getModuleListener();
		Activity activity = XSDKModule.getInstance().getActivity();
		if (listener == null) {
			BCoreLog.d("deleteRole|回调监听为空直接返回");
			return;
		}
		if (activity == null) {
			BCoreLog.d("deleteRole|activity为空直接返回");
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("code", XSDKCode.PARAMETER_NULL);
			json.put("msg", "deleteRole时参数为空");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Deletion needs the full role, including an integer level and vip_grade, even though it
		// only removes a role.
		GSGameRole gsGameRole = getGSGameRole("deleteRole",params);
		if (gsGameRole == null) {
			BCoreLog.w("XSDKHandler:deleteRole|参数异常");
			listener.onModule("xsdk", "deleteRole", json.toString());
			return;
		}
		Object roleCreateTimeObject = params.get("roleCreateTime");
		String roleCreateTime = StringUtil.toString(roleCreateTimeObject);
		try {
			gsGameRole.setRoleCreateTime(Long.valueOf(roleCreateTime));
		} catch (NumberFormatException e) {
			BCoreLog.d("XSDKHandler："+"deleteRole|roleCreateTime无法转化为Long，roleCreateTime的值为："+roleCreateTime);
		}

		// isFlag decides the outcome. When it is true, the code is SUCCESS and the SDK message is
		// appended. When it is false, the SDK's own code is passed through.
		GServerSDK.getInstance().deleteRole(activity, gsGameRole, new GSDeleteCallBack() {
			@Override
			public void onComplete(boolean isFlag, int code, String msg) {
				int mCode = XSDKCode.SUCCESS;
				String mMsg = "删除角色成功："+msg;
				if (!isFlag) {
					mCode = code;
					mMsg = "删除角色是失败："+msg;
				}
				try {
					JSONObject json = new JSONObject();
					json.put("code", mCode);
					json.put("msg", mMsg);
					listener.onModule("xsdk", "deleteRole", json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Builds the role for enterGame, createRole, updateRole and deleteRole, or returns null after
	 * logging the first problem found. funcName only tags the log lines. It requires non-empty
	 * yz_game_id, opid, osdk_user_id, server_id, role_id and role_name, plus integer vip_grade and
	 * level. extend is the only optional key.
	 */
	private GSGameRole getGSGameRole(String funcName, Map<String, Object> params) {

		if (params == null) {
			BCoreLog.w("XSDKHandler:"+funcName+"|Map参数为空");
			return null;
		}

		// Logs every parameter under the calling method's name before any validation.
		final Set<String> mapKey = params.keySet();
		for (String key : mapKey) {
			BCoreLog.d("XSDKHandler:"+funcName+"|key为："+key+",value为："+params.get(key));
		}

		Object extendObject = params.get("extend");
		Object gameIdObject = params.get("yz_game_id");
		Object gradeObject = params.get("level");
		Object opIdObject = params.get("opid");
		Object roleIdObject = params.get("role_id");
		Object roleNameObject = params.get("role_name");
		Object serverIdObject = params.get("server_id");
		Object userIdObject = params.get("osdk_user_id");
		Object vipGradeObject = params.get("vip_grade");

		String extend = StringUtil.toString(extendObject);
		String gameId = StringUtil.toString(gameIdObject);
		String grade = StringUtil.toString(gradeObject);
		String opId = StringUtil.toString(opIdObject);
		String roleId = StringUtil.toString(roleIdObject);
		String roleName = StringUtil.toString(roleNameObject);
		String serverId = StringUtil.toString(serverIdObject);
		String userId = StringUtil.toString(userIdObject);
		String vipGrade = StringUtil.toString(vipGradeObject);

		// The checks run in this order, so only the first missing field is logged. For example, if
		// both opid and role_id are empty, only opid is reported.
		if (TextUtils.isEmpty(gameId)) {
			BCoreLog.w("XSDKHandler："+funcName+"|gameId为空");
			return null;
		}
		if (TextUtils.isEmpty(opId)) {
			BCoreLog.w("XSDKHandler："+funcName+"|opId为空");
			return null;
		}

		if (TextUtils.isEmpty(userId)) {
			BCoreLog.w("XSDKHandler："+funcName+"|userId为空");
			return null;
		}

		if (TextUtils.isEmpty(serverId)) {
			BCoreLog.w("XSDKHandler："+funcName+"|serverId为空");
			return null;
		}
		if (TextUtils.isEmpty(roleId)) {
			BCoreLog.w("XSDKHandler："+funcName+"|roleId为空");
			return null;
		}
		if (TextUtils.isEmpty(roleName)) {
			BCoreLog.w("XSDKHandler："+funcName+"|roleName为空");
			return null;
		}

		//获得GSGameRole
		GSGameRole gsGameRole = new GSGameRole();
		gsGameRole.setGameId(gameId);
		gsGameRole.setOpId(opId);
		gsGameRole.setRoleId(roleId);
		gsGameRole.setServerId(serverId);
		gsGameRole.setUserId(userId);
		gsGameRole.setRoleName(roleName);

		// extend is set only when it is non-empty, so otherwise the role keeps its default value.
		if (!TextUtils.isEmpty(extend)) {
			gsGameRole.setExtend(extend);
		}
		// vip_grade is required. Missing or null values throw NumberFormatException, so "3" is
		// accepted while "", "3.0" or an absent key makes the whole role null.
		try {
			gsGameRole.setRoleVip(Integer.valueOf(vipGrade));
		} catch (NumberFormatException e) {
			BCoreLog.w("XSDKHandler："+funcName+"|vipGrade无法转化为int，vipGrade的值为："+vipGrade);
			return null;
		}

		// level is checked after vip_grade with the same rule. For example, level "12" passes and
		// "12.5" returns null.
		try {
			gsGameRole.setRoleLevel(Integer.valueOf(grade));
		} catch (NumberFormatException e) {
			BCoreLog.w("XSDKHandler："+funcName+"|grade无法转化为int，grade的值为："+grade);
			return null;
		}


		return gsGameRole;
	}

	/**
	 * Keeps the single instance in a nested class, so it is created on first use instead of when
	 * XSDKHandler loads.
	 */
	private static class InstanceImpl {
		private static final XSDKHandler mInstance = new XSDKHandler();
	}

}
