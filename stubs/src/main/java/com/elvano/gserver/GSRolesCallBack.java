/*
 * Stand-in for the game's role service (outside code that can't be had). See README.
 */
package com.elvano.gserver;

import com.elvano.gserver.entity.GSGameRole;

import java.util.List;

public interface GSRolesCallBack {

    void onSuccess(List<GSGameRole> roleList);

    void onFailure(int code, String msg);
}
