/*
 * Stand-in for the game's role service (outside code that can't be had). See README.
 */
package com.elvano.gserver;

public interface GSDeleteCallBack {

    void onComplete(boolean isFlag, int code, String msg);
}
