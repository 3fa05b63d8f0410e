/*
 * Stand-in for the outside HTTP framework (can't be had). See README.
 */
package com.elvano.android.framework.http.client;

public class HttpRequest {

    public enum HttpMethod {
        POST
    }
}
