package com.garlalin.crm.siebel.service;

import java.net.URI;

/**
 * One Siebel server with the account to log in with.
 */
public class SiebelConnectionObject {

	private final URI uri;

	private final String user;

	private final String pass;

	/**
	 * The fields are final and set only here, so an object never changes after it is built.
	 */
	public SiebelConnectionObject(URI uri, String user, String pass) {
		this.uri = uri;
		this.user = user;
		this.pass = pass;
	}

	public URI getUri() {
		return uri;
	}

	public String getUser() {
		return user;
	}

	public String getPass() {
		return pass;
	}
}
