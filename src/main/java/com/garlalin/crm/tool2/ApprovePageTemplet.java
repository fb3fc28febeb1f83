/*
 * Fills the approve.ftl template with the package name, one JavaScript item-list variable per
 * slave class, and a hidden businessId input that carries the current record's id.
 */
package com.garlalin.crm.tool2;

import com.garlalin.crm.tool.Templet;

import java.util.List;

public class ApprovePageTemplet extends Templet {
	
	public ApprovePageTemplet(Class<?> cls,List<Class<?>> slaveClsList) {
		super(cls,slaveClsList);
	}

	@Override
	public String getTempletPage() {
		return "approve.ftl";
	}

	@Override
	public String createPage() throws Exception {
		String text = getTemplet();
		text = text.replaceAll("#packageName#", getPackageName());
		text = text.replaceAll("#slaveListDS#", getSlaveListDS());
		// The ! default leaves the value empty when the record or its id is missing. The \$
		// becomes $ during replaceAll.
		text = text.replaceAll("#businessId#",
				"<input type=\"hidden\" name=\"businessId\" value=\"\\${("+firstToLowerCase(getMinName())+".id)!}\"/>");
		return text;
	}
	
	private String getSlaveListDS() {
		StringBuffer sb = new StringBuffer();
		for(Class<?> cls : slaveList ){
			String className = getClassName(cls);
			sb.append("var ").append(firstToLowerCase(className)).append("Items = \\${"+firstToLowerCase(className)+"Items!'[]'};");
		}
		return sb.toString();
	}

}
