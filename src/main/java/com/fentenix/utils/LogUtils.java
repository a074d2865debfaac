package com.fentenix.utils;

/**
 * 支付通道使用的日志名，同 LogUtil
 */
public class LogUtils extends LogUtil {
}
