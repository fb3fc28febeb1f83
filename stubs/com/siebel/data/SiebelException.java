/*
 * Stand-in for the Siebel Java Data Bean (outside code that no registry serves): a failed call
 * to the Siebel CRM server.
 */
package com.siebel.data;

public class SiebelException extends Exception {

	private static final long serialVersionUID = 1L;

	public SiebelException(String message) {
		super(message);
	}
}
