/*
 * Offers a null-safe test for a missing or zero-length string.
 */
package com.prividor.qq.utils;

/**
 * 字符串工具类
 *
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
