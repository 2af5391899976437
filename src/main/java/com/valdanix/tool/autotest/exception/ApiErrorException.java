package com.valdanix.tool.autotest.exception;

/**
 * An error whose message is answered to the caller as a failed Result.
 */
public class ApiErrorException extends RuntimeException {

    /**
     * Unchecked, so it passes through parsing code that declares no exceptions.
     */
    public ApiErrorException(String message) {
        super(message);
    }
}
