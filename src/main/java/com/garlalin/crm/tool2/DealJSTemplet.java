/*
 * Generates deal.js by replacing five markers with JavaScript built from field metadata. The
 * pieces are product-dialog click handlers, widget setup for master select inputs, a column array
 * and an edit grid per slave class, and a form validation call. Each column array is declared as a
 * variable named after the slave plus Cols, and the matching grid setup uses it as colModel, so
 * both must come from the same slaveList.
 */
package com.garlalin.crm.tool2;

import com.garlalin.crm.tool.DisplayField;
import com.garlalin.crm.tool.InputType;
import com.garlalin.crm.tool.Templet;

import java.util.List;

public class DealJSTemplet extends Templet {
	public DealJSTemplet(Class<?> master, List<Class<?>> slaveList) {
		super(master, slaveList);
	}

	@Override
	public String getTempletPage() {
		return "deal.js";
	}

	@Override
	public String createPage() throws Exception {
		String templet = getTemplet();
		templet = templet.replaceAll("#getJQGridClickJS#", getJQGridClickJS());
		templet = templet.replaceAll("#initSelectInput#", initSelectInput());
		templet = templet.replaceAll("#createSlaveColsJS#", createSlaveColsJS());
		templet = templet.replaceAll("#createEditGridJS#", createEditGridJS());
		templet = templet.replaceAll("#createValidate#", getValidate());
		return templet;
	}

	/**
	 * Requires a non-null slaveList. Each grid starts with one row, colOpt adds a delete action
	 * per row, and dataSource names a variable built from the slave name plus Items.
	 */
	private String createEditGridJS() {
		StringBuffer sb = new StringBuffer();
		for (Class<?> clazz : slaveList) {
			String name = getClassName(clazz);
			sb.append("\\$('#" + name + "Grid').editgrid({");
			sb.append("	datatype: 'local',");
			sb.append("	dataSource:" + firstToLowerCase(name) + "Items,");
			sb.append("	multiselect: false,");
			sb.append("	multiboxonly:false,");
			sb.append("	initRows:1,");
			sb.append("	autowidth:true,");
			sb.append("	autoResize:false,");
			sb.append("	autoResizeHeight:false,");
			sb.append("	colModel:" + name + "Cols,");
			sb.append("	colOpt:[{url:'statics:delete'}],");
			sb.append("afterSaveCell : function(rowId,name,val,iRow,iCol) {}});");
		}
		return sb.toString();
	}

	public String initSelectInput() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < masterFieldList.size(); i++) {
			DisplayField df = masterFieldList.get(i);
			if (df.getSelectCode() != null && df.getInputType() == InputType.select) {
				// A select code that begins with @ names a jQuery plugin to call directly, so
				// @region gives $('#field').region(). Any other code is passed as the typecode of
				// the enumeration plugin.
				if (df.getSelectCode().indexOf("@") == 0) {
					String f = df.getSelectCode().substring(1, df.getSelectCode().length());
					sb.append("\\$('#" + df.getValue() + "')." + f + "();");
				} else {
					sb.append("\\$('#" + df.getValue() + "').enumeration({typecode:'" + df.getSelectCode() + "'});");
				}
			}
		}
		return sb.toString();
	}

	private String createSlaveColsJS() {
		StringBuffer sb = new StringBuffer();
		for (Class<?> clazz : slaveList) {
			String name = getClassName(clazz);
			sb.append("var ").append(name).append("Cols = [");
			List<DisplayField> list = slaveMap.get(clazz.getName());
			// Each field yields one object ending in a comma; for example, a visible field gives
			// editable:true,hidden:false. The fixed operation column appended after the loop
			// closes the array without a dangling comma.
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

	private String getValidate() {
		StringBuffer sb = new StringBuffer();
		sb.append("\\$('#frm').validate({");
		sb.append("rules: {");
		for (int j = 0; j < masterFieldList.size(); j++) {
			DisplayField df = masterFieldList.get(j);
			// A field is left out of rules only when its validator array is exactly one empty
			// string. A null array still yields an empty entry such as name:{}.
			if (df.getValidator() == null || df.getValidator().length != 1 || !("".equals(df.getValidator()[0]))) {
				sb.append(df.getValue() + ":{");
				String[] vs = df.getValidator();
				for (int i = 0; vs != null && i < vs.length; i++) {
					sb.append(vs[i]);
					if (i < vs.length - 1) {
						sb.append(",");
					}
				}
				if (j < masterFieldList.size() - 1)
					sb.append("},");
				else
					sb.append("}");
			}
		}
		sb.append("},");
		sb.append("	messages: {");
		// Messages are emitted for every master field, without the skip applied to rules. Each
		// validatorMsg element is appended verbatim, separated by commas.
		for (int j = 0; j < masterFieldList.size(); j++) {
			DisplayField df = masterFieldList.get(j);
			sb.append(df.getValue() + ":{");
			String[] vs = df.getValidatorMsg();
			for (int i = 0; i < vs.length; i++) {
				sb.append(vs[i]);
				if (i < vs.length - 1) {
					sb.append(",");
				}
			}
			if (j < masterFieldList.size() - 1)
				sb.append("},");
			else
				sb.append("}");
		}
		sb.append("	}");
		sb.append("});");
		return sb.toString();
	}

	/**
	 * 为含选择产品字段的从表标题绑定选择产品对话框
	 */
	public String getJQGridClickJS() {
		StringBuffer sb = new StringBuffer();
		// The labelled continue moves on after the first product-selecting field, so each slave
		// gets at most one handler. Clicking the title span emitted by the page templates stores
		// the grid id in selectedGrid and opens the product selector.
		loop: for (Class<?> clazz : slaveList) {
			String name = getClassName(clazz);
			List<DisplayField> list = slaveMap.get(clazz.getName());
			for (DisplayField df : list) {
				if (df.isSelectProduct()) {
					sb.append("\\$('.ui-jqgrid-title-" + name + "').click(function(){");
					sb.append(" selectedGrid = '" + name + "Grid';");
					sb.append("	\\$.dialog({ ");
					sb.append("		id: '1', ");
					sb.append("title: '选择产品',");
					sb.append("width: 800,");
					sb.append("height: 440,");
					sb.append("lock: false,");
					sb.append("content:'url:'+base+'/select/selectProduct.do'");
					sb.append("});");
					sb.append("});");
					continue loop;
				}
			}
		}
		return sb.toString();
	}
}
