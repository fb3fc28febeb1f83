/*
 * Fills the audit.ftl template with the package name and, for each slave class, a JavaScript
 * variable that holds that class's item list.
 */
package com.garlalin.crm.tool2;

import com.garlalin.crm.tool.Templet;

import java.util.List;

public class AuditPageTemplet extends Templet {
	
	public AuditPageTemplet(Class<?> cls,List<Class<?>> slaveClsList) {
		super(cls,slaveClsList);
	}

	@Override
	public String getTempletPage() {
		return "audit.ftl";
	}

	@Override
	public String createPage() throws Exception {
		String text = getTemplet();
		text = text.replaceAll("#packageName#", getPackageName());
		text = text.replaceAll("#slaveListDS#", getSlaveListDS());
		return text;
	}
	
	private String getSlaveListDS() {
		StringBuffer sb = new StringBuffer();
		for(Class<?> cls : slaveList ){
			String className = getClassName(cls);
			// FreeMarker's !'[]' default makes the variable an empty array when the model has no
			// items value. The \$ comes out as a plain $ after replaceAll.
			sb.append("var ").append(firstToLowerCase(className)).append("Items = \\${"+firstToLowerCase(className)+"Items!'[]'};");
		}
		return sb.toString();
	}

}
