package com.garlalin.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import java.util.Date;

/**
 * The program's log: static shortcuts for messages that are not tied to one class.
 */
public class Log {

	private static final Logger LOGGER = LoggerFactory.getLogger("com.garlalin");
	private String orgId;
	private String isError;
	private String loginName;
	private String model;
	private Date startDate;

	public static void info(String message) {
		LOGGER.info(message);
	}

	public static void info(String message, Throwable e) {
		LOGGER.info(message, e);
	}

	public static void error(String message, Throwable e) {
		LOGGER.error(message, e);
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getIsError() {
		return isError;
	}

	public void setIsError(String isError) {
		this.isError = isError;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
}
