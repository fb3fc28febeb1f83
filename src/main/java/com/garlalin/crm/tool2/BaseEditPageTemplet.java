/*
 * Fills the baseEdit.ftl template text from Templet by replacing placeholder markers with
 * generated markup. The markers become the master field table, one grid block per slave class, and
 * the JavaScript operator && in place of #and#.
 */
package com.garlalin.crm.tool2;

import com.garlalin.crm.tool.DisplayField;
import com.garlalin.crm.tool.Templet;

import java.util.List;

public class BaseEditPageTemplet extends Templet {
	public BaseEditPageTemplet(Class<?> master, List<Class<?>> slaveList) {
		super(master, slaveList);
	}

	@Override
	public String getTempletPage() {
		return "baseEdit.ftl";
	}

	@Override
	public String createPage() throws Exception {
		String templet = getTemplet();
		templet = templet.replaceAll("#tbody#", createTableContent());
		templet = templet.replaceAll("#slaveList#", createSlaveListContent());
		templet = templet.replaceAll("#and#", "&&");
		return templet;
	}

	/**
	 * Returns an empty string when slaveList is null. Otherwise each slave gets at most one
	 * product-selection header (the break stops after the first field that asks for it), then a
	 * titled empty table whose id is the slave name plus Grid.
	 */
	private String createSlaveListContent() {
		StringBuffer sb = new StringBuffer();
		if (slaveList != null) {
			for (Class<?> cls : slaveList) {
				String name = getClassName(cls);
				List<DisplayField> list = slaveMap.get(cls.getName());
				for (DisplayField df : list) {
					if (df.isSelectProduct()) {
						sb.append("<div><span class='ui-jqgrid-title-" + name + "'>请选择产品</span><span class='griderror' id='productGridError'></span></div>");
						break;
					}
				}
				sb.append("<div style='font-size:14px;padding-bottom:5px;'>收货地址信息</div>");
				sb.append("<table id='" + name + "Grid'></table>");
			}
		}
		return sb.toString();
	}
}
