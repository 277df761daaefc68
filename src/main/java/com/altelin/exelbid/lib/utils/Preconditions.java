/*
 * Throws NullPointerException with a fixed message when given null, and otherwise does nothing.
 */
package com.altelin.exelbid.lib.utils;

public class Preconditions {

    public static void checkNotNull(Object object) {
        if (object == null) {
            throw new NullPointerException("Object can not be null.");
        }
    }
}
