/*
 * Checked exception whose only constructor always takes both a message and a wrapping cause.
 */
package com.a.a.render;

public final class RenderException extends Exception {

	public RenderException(String message, Throwable ex) {
        super(message, ex);
    }
}
