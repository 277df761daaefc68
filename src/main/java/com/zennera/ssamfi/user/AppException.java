/*
 * Checked exception that carries only a message string to its superclass.
 */
package com.zennera.ssamfi.user;

public class AppException extends Exception {
    public AppException(String message) {
        super(message);
    }
}
