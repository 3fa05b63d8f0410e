/*
 * Integer result codes: success as 1, and a null-parameter result as -1.
 */
package com.elvano.bcore.module.xsdk;

public class XSDKCode {

    public static final int SUCCESS = 1;
    public static final int PARAMETER_NULL = -1;

}
