/*
 * Stand-in for the Siebel Java Data Bean (outside code that no registry serves): a session with
 * the Siebel CRM server. This plain stand-in lets the program's code run without that server.
 */
package com.siebel.data;

public class SiebelDataBean {

	private String connectString;

	/**
	 * Opens the session; the connect string and the user must be given.
	 */
	public void login(String connectString, String user, String password, String language) throws SiebelException {
		if (connectString == null || connectString.length() == 0 || user == null) {
			throw new SiebelException("no connect string or user");
		}
		this.connectString = connectString;
	}

	public SiebelService getService(String name) throws SiebelException {
		if (connectString == null) {
			throw new SiebelException("not logged in");
		}
		return new SiebelService(name);
	}

	public void logoff() throws SiebelException {
		connectString = null;
	}
}
