/*
 * Fills view.ftl with the package name and, for each slave class, a script line that declares the
 * grid's Items variable from FreeMarker data.
 */
package com.garlalin.crm.tool2;

import com.garlalin.crm.tool.Templet;

import java.util.List;

public class ViewPageTemplet extends Templet {
	public ViewPageTemplet(Class<?> master, List<Class<?>> slaveList) {
		super(master, slaveList);
	}

	@Override
	public String getTempletPage() {
		return "view.ftl";
	}

	@Override
	public String createPage() throws Exception {
		String templet = getTemplet();
		templet = templet.replaceAll("#packageName#", getPackageName());
		templet = templet.replaceAll("#slaveListDS#", getSlaveListDS());
		return templet;
	}

	private String getSlaveListDS() {
		StringBuffer sb = new StringBuffer();
		for (Class<?> clazz : slaveList) {
			String name = getClassName(clazz);
			// Renders a line such as var xItems = ${xItems!'[]'}; where the ! default turns a
			// missing model value into an empty array.
			sb.append("var ").append(firstToLowerCase(name)).append("Items = \\${" + firstToLowerCase(name) + "Items!'[]'};");
		}
		return sb.toString();
	}
}
