package com.elvano.bcore.base;

import com.elvano.h5sdklib.utils.H5SDKLog;

/**
 * BCore 的日志，与 H5SDKLog 是同一个（tag 与 provider 相同）
 */
public class BCoreLog extends H5SDKLog {
}
