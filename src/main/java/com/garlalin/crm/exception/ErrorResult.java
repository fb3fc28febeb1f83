package com.garlalin.crm.exception;

import com.garlalin.util.ApplicationContextUtils;

import org.apache.commons.lang.StringUtils;

/**
 * The JSON answer written for a failed ajax request: status "-1", the kind of error
 * (authentication, validation, business, other) and its data.
 */
public class ErrorResult {

	private String status;
	private String type;
	private Object data;

	public ErrorResult(String status, String type, Object data) {
		this.status = status;
		this.type = type;
		this.data = data;
	}

	/**
	 * The result for an exception: a business exception gives its message, or the message of
	 * its code; any other exception gives the general apology.
	 */
	public static ErrorResult getErrorResult(Exception ex) {
		if (ex instanceof BaseException) {
			BaseException be = (BaseException) ex;
			Object data = null;
			// A non-empty message wins over the code lookup, the same rule MyExceptionResolver
			// follows. With neither a message nor a code, data stays null.
			if (StringUtils.isNotEmpty(ex.getMessage())) {
				data = ex.getMessage();
			} else if (StringUtils.isNotEmpty(be.getCode())) {
				// The three-argument lookup has no default text, so a code with no message throws
				// from the context.
				data = ApplicationContextUtils.getContext().getMessage(be.getCode(), be.getArgs(), null);
			}
			return new ErrorResult("-1", "business", data);
		}
		// Other exceptions never expose their own message. The client always gets this fixed text.
		return new ErrorResult("-1", "other", "系统出现了小问题,请稍后重试......");
	}

	public String getStatus() {
		return status;
	}

	public String getType() {
		return type;
	}

	public Object getData() {
		return data;
	}
}
