/*
 * Null-safe equality: two nulls are equal, and null never equals a non-null value.
 */
package com.do_.do_.do_.do_.utils;

final class ObjectUtils {

    static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
