/*
 * Stand-in for the game's server-list service (outside code that can't be had). See README.
 */
package com.elvano.gserver;

import java.util.List;

public interface GServerCallBack {

    void onSuccess(int totalCount, List<String> serverList);

    void onFailure(int code, String msg);
}
