/*
 * Fills the audit.js template with jQuery calls generated per slave class: a blur call on each
 * slave edit grid, then a statement copying each grid's effective rows onto the data object. An
 * empty slave list removes both placeholders.
 */
package com.garlalin.crm.tool2;

import com.garlalin.crm.tool.Templet;

import java.util.List;

public class AuditJSTemplet extends Templet{

	public AuditJSTemplet(Class<?> cls, List<Class<?>> slaveClsList) {
		super(cls,slaveClsList);
	}

	@Override
	public String getTempletPage() {
		return "audit.js";
	}

	@Override
	public String createPage() throws Exception {
		String text = getTemplet();
		text = text.replaceAll("#getSlaveGridsEditgridBlur#", getSlaveGridsEditgridBlur());
		text = text.replaceAll("#getDataFromSlaveGrids#", getDataFromSlaveGrids());
		return text;
	}
	
	private String getDataFromSlaveGrids() {
		StringBuffer sb = new StringBuffer();
		for(Class<?> cls : slaveList){
			String className = this.getClassName(cls);
			// Each grid id is the class name followed by Grid. The \$ written here becomes a plain
			// $ once replaceAll inserts this text, because replaceAll treats backslash as an
			// escape in the replacement.
			sb.append("data.").append(firstToLowerCase(className)).append("s = \\$('#").append(className).append("Grid').editgrid('getEffectiveRowData','');");
		}
		return sb.toString();
	}

	//在表体编辑表格中离开_以失去焦点
	private String getSlaveGridsEditgridBlur(){
		StringBuffer sb = new StringBuffer();
		for(Class<?> cls : slaveList){
			sb.append("\\$('#").append(getClassName(cls)).append("Grid').editgrid('blur');");
		}
		return sb.toString();
	}
}
