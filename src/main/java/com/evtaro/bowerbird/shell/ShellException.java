package com.evtaro.bowerbird.shell;

/**
 * Unchecked, so callers need not declare it.
 */
public final class ShellException extends RuntimeException {
    /**
     * Construct a ShellException
     *
     * @param message the message to throw
     */
    public ShellException(String message) {
        super(message);
    }
}
