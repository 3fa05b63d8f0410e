/*
 * Gives String.valueOf text for any object but keeps null as null rather than the text "null".
 */
package com.elvano.bcore.utils;

public class StringUtil {

    /**
     * null 返回 null，否则返回其文本
     */
    public static String toString(Object object) {
        if (object == null) {
            return null;
        }
        return String.valueOf(object);
    }

}
