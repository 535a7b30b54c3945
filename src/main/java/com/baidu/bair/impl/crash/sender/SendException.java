package com.baidu.bair.impl.crash.sender;

/**
 * A report could not be sent; it stays stored for a later try.
 */
@SuppressWarnings("serial")
public final class SendException extends Exception {
    public SendException(String message, Throwable cause) {
        super(message, cause);
    }
}
