// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.base.exception;

/** The framework's error. */
public class GFException extends RuntimeException {
    public GFException(String message) {
        super(message);
    }
}
