/*
 * Holds an error type plus a list of code and message entries, built up by addInfo.
 */
package com.garlalin.crm.base;

import java.util.ArrayList;
import java.util.List;

public class SystemError {
	public static String FIELD_ERROR = "fieldError";
	public static String SSO_ERROR = "ssoError";
	private String type;
	List<ErrorInfo> infos = null;

	public SystemError() {
	}

	public SystemError(String type) {
		this.type = type;
	}

	public SystemError(String type, List<ErrorInfo> infos) {
		this.type = type;
		this.infos = infos;
	}

	public void addInfo(String code, String message) {
		getInfos().add(new ErrorInfo(code, message));
	}

	public String getType() {
		return this.type;
	}

	/**
	 * Creates the list on first use, so addInfo works after any constructor.
	 */
	public List<ErrorInfo> getInfos() {
		if (this.infos == null) {
			this.infos = new ArrayList<ErrorInfo>();
		}
		return this.infos;
	}
}
