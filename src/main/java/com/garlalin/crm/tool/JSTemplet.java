/*
 * Passes its class and slave list to Templet, and returns null from both page methods.
 */
package com.garlalin.crm.tool;

import java.util.List;

public class JSTemplet extends Templet {

	public JSTemplet(Class<?> clazz, List<Class<?>> slaveList) {
		super(clazz, slaveList);
	}

	@Override
	public String getTempletPage() {
		return null;
	}

	@Override
	public String createPage() throws Exception {
		return null;
	}

}
