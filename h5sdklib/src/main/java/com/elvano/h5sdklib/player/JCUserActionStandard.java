/*
 * Adds two click action codes for the standard player.
 */
package com.elvano.h5sdklib.player;

public interface JCUserActionStandard extends JCUserAction {
    int ON_CLICK_START_THUMB = 101;
    int ON_CLICK_BLANK = 102;
}
