package com.garlalin.framework.exception;

/**
 * A failure of the database layer, carrying the cause.
 */
public class DatabaseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so callers need not declare it; the cause keeps the underlying stack trace.
	 */
	public DatabaseException(String message, Throwable cause) {
		super(message, cause);
	}
}
