/*
 * Generates view.js with read-only grids for each slave class. Each slave gets a column array
 * variable and a grid setup that uses it together with the slave's Items data source. slaveList
 * must be non-null because both builders iterate it directly.
 */
package com.garlalin.crm.tool2;

import com.garlalin.crm.tool.DisplayField;
import com.garlalin.crm.tool.Templet;

import java.util.List;

public class ViewJSTemplet extends Templet {

	public ViewJSTemplet(Class<?> master, List<Class<?>> slaveList) {
		super(master, slaveList);
	}

	@Override
	public String getTempletPage() {
		return "view.js";
	}

	@Override
	public String createPage() throws Exception {
		String templet = getTemplet();
		templet = templet.replaceAll("#createJQGrid#", createJQGrid());
		templet = templet.replaceAll("#createSlaveColsJS#", createSlaveColsJS());
		return templet;
	}

	/**
	 * Identical to the deal script's builder, including the editable flags and the trailing
	 * operation column, so both scripts describe the same columns.
	 */
	private String createSlaveColsJS() {
		StringBuffer sb = new StringBuffer();
		for (Class<?> clazz : slaveList) {
			String name = getClassName(clazz);
			sb.append("var ").append(name).append("Cols = [");
			List<DisplayField> list = slaveMap.get(clazz.getName());
			for (DisplayField df : list) {
				sb.append("{");
				sb.append("name:'");
				sb.append(df.getValue());
				sb.append("',");
				sb.append("label:'");
				sb.append(df.getName());
				sb.append("',");
				sb.append("editable:");
				sb.append(!df.isHidden());
				sb.append(",");
				sb.append("hidden:");
				sb.append(df.isHidden());
				sb.append("},");
			}
			sb.append("{\"align\":\"center\",\"editable\":false,\"fixed\":true,\"hidden\":false,\"label\":\"操作\",\"name\":\"operation\",\"sortable\":false,\"width\":60}");
			sb.append("];");
		}
		return sb.toString();
	}

	private String createJQGrid() {
		StringBuffer sb = new StringBuffer();
		for (Class<?> clazz : slaveList) {
			String name = getClassName(clazz);
			// Uses the grid plugin rather than editgrid and passes no colOpt or afterSaveCell, so
			// rows get no delete action.
			sb.append("\\$('#" + name + "Grid').grid({");
			sb.append("	datatype: 'local',");
			sb.append("	dataSource:" + firstToLowerCase(name) + "Items,");
			sb.append("	multiselect: false,");
			sb.append("	multiboxonly:false,");
			sb.append("	initRows:1,");
			sb.append("	autowidth:true,");
			sb.append("	autoResize:false,");
			sb.append("	autoResizeHeight:false,");
			sb.append("	colModel:" + name + "Cols ");
			sb.append("});");
		}
		return sb.toString();
	}
}
