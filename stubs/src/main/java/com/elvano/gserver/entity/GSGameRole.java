/*
 * Stand-in for the game's role service (outside code that can't be had): a role record. See README.
 */
package com.elvano.gserver.entity;

public class GSGameRole {

    private String gameId;
    private String opId;
    private String userId;
    private String serverId;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private int roleVip;
    private String extend;
    private long roleCreateTime;
    private String serverInfo;

    public String getGameId() { return gameId; }
    public void setGameId(String gameId) { this.gameId = gameId; }
    public String getOpId() { return opId; }
    public void setOpId(String opId) { this.opId = opId; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public int getRoleLevel() { return roleLevel; }
    public void setRoleLevel(int roleLevel) { this.roleLevel = roleLevel; }
    public int getRoleVip() { return roleVip; }
    public void setRoleVip(int roleVip) { this.roleVip = roleVip; }
    public String getExtend() { return extend; }
    public void setExtend(String extend) { this.extend = extend; }
    public long getRoleCreateTime() { return roleCreateTime; }
    public void setRoleCreateTime(long roleCreateTime) { this.roleCreateTime = roleCreateTime; }
    public String getServerInfo() { return serverInfo; }
    public void setServerInfo(String serverInfo) { this.serverInfo = serverInfo; }
}
