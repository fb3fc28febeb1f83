/*
 * Fills baseView.ftl by replacing three markers in turn: the master field table, one grid block
 * per slave class, and a footer table. The footer shows creator, confirmer and auditor details,
 * and its cells are FreeMarker expressions that resolve when the page renders.
 */
package com.garlalin.crm.tool2;

import com.garlalin.crm.tool.DisplayField;
import com.garlalin.crm.tool.Templet;

import java.util.List;

public class BaseViewPageTemplet extends Templet {
	public BaseViewPageTemplet(Class<?> master, List<Class<?>> slaveList) {
		super(master, slaveList);
	}

	@Override
	public String getTempletPage() {
		return "baseView.ftl";
	}

	@Override
	public String createPage() throws Exception {
		String templet = getTemplet();
		templet = templet.replaceAll("#tbody#", createTable());
		templet = templet.replaceAll("#slaveList#", createSlaveListContent());
		templet = templet.replaceAll("#createTable#", table());
		return templet;
	}

	/**
	 * Each \\$ in the Java source becomes \$ in the string. String.replaceAll then turns that into
	 * a literal $, so the output holds ${...} expressions for FreeMarker instead of them being
	 * read as group references.
	 */
	private String table() {
		StringBuffer sb = new StringBuffer();
		sb.append("<table class='table'>");
		sb.append("<tr>");
		sb.append("	<td class='right'>制单人：</td>");
		sb.append("	<td><div class='val'>\\${" + firstToLowerCase(getMinName()) + ".creatorName}</div></td>");
		sb.append("	<td class='right'>确认人：</td>");
		sb.append("	<td><div class='val'>\\${" + firstToLowerCase(getMinName()) + ".submitorId}</div></td>");
		sb.append("	<td class='right'>审核人：</td>");
		sb.append("	<td class='right'><div class='val'>\\${" + firstToLowerCase(getMinName()) + ".auditorId}</div></td>");
		sb.append("</tr>");
		sb.append("<tr>");
		sb.append("	<td class='right'>制单时间：</td>");
		sb.append("	<td><div class='val'>\\${" + firstToLowerCase(getMinName()) + ".createDt?string('yyyy-MM-dd')}</div></td>");
		sb.append("	<td class='right'>确认时间：</td>");
		// The submit and audit dates are wrapped in (...)! so an unset value renders as empty
		// text. The creation date above has no such default.
		sb.append("	<td><div class='val'>\\${(" + firstToLowerCase(getMinName()) + ".submitDt?string('yyyy-MM-dd'))!}</div></td>");
		sb.append("	<td class='right'>审核时间	：</td>");
		sb.append("	<td><div class='val'>\\${(" + firstToLowerCase(getMinName()) + ".auditDt?string('yyyy-MM-dd'))!}</div></td>");
		sb.append("</tr>");
		sb.append("</table>");
		return sb.toString();
	}

	/**
	 * Gives the same output as the edit page: nothing for a null slaveList, otherwise per slave at
	 * most one product header plus the titled grid table.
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
