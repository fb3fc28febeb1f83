/*
 * Template generator tied to approve.js whose createPage returns the inherited template text
 * exactly as getTemplet supplies it, with no substitutions.
 */
package com.garlalin.crm.tool2;

import com.garlalin.crm.tool.Templet;

import java.util.List;

public class ApproveJSTemplet extends Templet{

	public ApproveJSTemplet(Class<?> clazz, List<Class<?>> slaveList) {
		super(clazz, slaveList);
	}

	@Override
	public String getTempletPage() {
		return "approve.js";
	}

	@Override
	public String createPage() throws Exception {
		String templet = getTemplet();
		return templet;
	}

}
