package com.a.a.render;

public final class RenderException extends Exception {

	/**
	 * Keeps the underlying cause so the caller can see the original failure.
	 */
	public RenderException(String s, Throwable ex) {
        super(s, ex);
    }
}
