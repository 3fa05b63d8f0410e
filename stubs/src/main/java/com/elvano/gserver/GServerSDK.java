/*
 * Stand-in for the game's server-list and role service (outside code that can't be had). It keeps
 * everything in memory: the servers come from the data file servers.json beside this class, the
 * roles live as long as the process. See README.
 */
package com.elvano.gserver;

import android.app.Activity;
import android.text.TextUtils;

import com.elvano.gserver.entity.GSGameRole;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GServerSDK {

    public static final int CODE_NOT_INIT = -2;
    public static final int CODE_NO_ROLE = -3;
    public static final int CODE_DATA_ERROR = -4;

    private static final String DATA_FILE = "servers.json";

    private String appId;
    private String appKey;
    private int updateInterval = 300;
    private JSONArray servers;
    private long loadTime;
    private final Map<String, GSGameRole> roles = new LinkedHashMap<String, GSGameRole>();
    private final Map<String, String> lastLogin = new LinkedHashMap<String, String>();

    private static final GServerSDK instance = new GServerSDK();

    public static GServerSDK getInstance() {
        return instance;
    }

    public void init(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    /** seconds after which the server list is read again from its data file */
    public void setUpdateInterval(int seconds) {
        this.updateInterval = seconds;
    }

    public void queryGameServers(Activity activity, String gameId, String opId, String opGameId, int pageSize,
                                 int pageNo, GServerCallBack callBack, JSONArray backColums) {
        if (!isInit()) {
            callBack.onFailure(CODE_NOT_INIT, "GServerSDK is not initialised");
            return;
        }
        try {
            List<JSONObject> found = new ArrayList<JSONObject>();
            JSONArray all = loadServers();
            for (int i = 0; i < all.length(); i++) {
                JSONObject server = all.getJSONObject(i);
                if (gameId.equals(server.optString("yz_game_id")) && opId.equals(server.optString("opid"))
                        && (TextUtils.isEmpty(opGameId) || opGameId.equals(server.optString("opgameid")))) {
                    found.add(server);
                }
            }
            int from = 0;
            int to = found.size();
            if (pageSize > 0 && pageNo > 0) {
                from = Math.min(found.size(), pageSize * (pageNo - 1));
                to = Math.min(found.size(), from + pageSize);
            }
            List<String> page = new ArrayList<String>();
            for (JSONObject server : found.subList(from, to)) {
                page.add(columns(server, backColums).toString());
            }
            callBack.onSuccess(found.size(), page);
        } catch (IOException | JSONException e) {
            callBack.onFailure(CODE_DATA_ERROR, "server data: " + e.getMessage());
        }
    }

    public void createRole(Activity activity, long createTime, GSGameRole role) {
        role.setRoleCreateTime(createTime);
        roles.put(roleKey(role), role);
    }

    public void enterGame(Activity activity, GSGameRole role) {
        String key = roleKey(role);
        if (!roles.containsKey(key)) {
            roles.put(key, role);
        }
        lastLogin.put(userKey(role.getGameId(), role.getOpId(), role.getUserId()), key);
    }

    public void updateRole(Activity activity, GSGameRole role) {
        GSGameRole stored = roles.get(roleKey(role));
        if (stored == null) {
            return;
        }
        stored.setRoleLevel(role.getRoleLevel());
        stored.setRoleVip(role.getRoleVip());
        stored.setRoleName(role.getRoleName());
        stored.setExtend(role.getExtend());
    }

    public void deleteRole(Activity activity, GSGameRole role, GSDeleteCallBack callBack) {
        if (roles.remove(roleKey(role)) == null) {
            callBack.onComplete(false, CODE_NO_ROLE, "no such role");
            return;
        }
        callBack.onComplete(true, 0, "deleted");
    }

    public void queryGameRoles(Activity activity, String gameId, String opId, String opGameId, String userId,
                               JSONArray backColums, GSRolesCallBack callBack) {
        if (!isInit()) {
            callBack.onFailure(CODE_NOT_INIT, "GServerSDK is not initialised");
            return;
        }
        List<GSGameRole> list = new ArrayList<GSGameRole>();
        String prefix = userKey(gameId, opId, userId) + "|";
        for (Map.Entry<String, GSGameRole> entry : roles.entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                list.add(withServerInfo(entry.getValue(), backColums));
            }
        }
        callBack.onSuccess(list);
    }

    public void queryLastLogin(Activity activity, String gameId, String opId, String opGameId, String userId,
                               JSONArray backColums, GSRolesCallBack callBack) {
        if (!isInit()) {
            callBack.onFailure(CODE_NOT_INIT, "GServerSDK is not initialised");
            return;
        }
        GSGameRole role = roles.get(lastLogin.get(userKey(gameId, opId, userId)));
        if (role == null) {
            callBack.onFailure(CODE_NO_ROLE, "no role has entered the game");
            return;
        }
        List<GSGameRole> list = new ArrayList<GSGameRole>();
        list.add(withServerInfo(role, backColums));
        callBack.onSuccess(list);
    }

    private boolean isInit() {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
    }

    private GSGameRole withServerInfo(GSGameRole role, JSONArray backColums) {
        try {
            JSONArray all = loadServers();
            for (int i = 0; i < all.length(); i++) {
                JSONObject server = all.getJSONObject(i);
                if (role.getServerId().equals(server.optString("server_id"))
                        && role.getGameId().equals(server.optString("yz_game_id"))
                        && role.getOpId().equals(server.optString("opid"))) {
                    role.setServerInfo((backColums == null ? server : columns(server, backColums)).toString());
                }
            }
        } catch (IOException | JSONException e) {
            role.setServerInfo(null);
        }
        return role;
    }

    /** server_id and server_name, plus the asked columns that the server has */
    private static JSONObject columns(JSONObject server, JSONArray backColums) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("server_id", server.opt("server_id"));
        result.put("server_name", server.opt("server_name"));
        for (int i = 0; backColums != null && i < backColums.length(); i++) {
            String name = backColums.optString(i);
            if (server.has(name)) {
                result.put(name, server.get(name));
            }
        }
        return result;
    }

    private synchronized JSONArray loadServers() throws IOException, JSONException {
        long now = System.currentTimeMillis();
        if (servers == null || now - loadTime >= updateInterval * 1000L) {
            InputStream in = GServerSDK.class.getResourceAsStream(DATA_FILE);
            if (in == null) {
                throw new IOException(DATA_FILE + " not found");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            try {
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            servers = new JSONObject(out.toString("UTF-8")).getJSONArray("servers");
            loadTime = now;
        }
        return servers;
    }

    private static String roleKey(GSGameRole role) {
        return userKey(role.getGameId(), role.getOpId(), role.getUserId()) + "|" + role.getServerId() + "|"
                + role.getRoleId();
    }

    private static String userKey(String gameId, String opId, String userId) {
        return gameId + "|" + opId + "|" + userId;
    }
}
