/*
 * Emits the private search method that the applys, approves and audits handlers call. It asks the
 * service for a page of records and puts the current employee, the page and the condition into the
 * model.
 */
package com.garlalin.crm.tool2.action;

import com.garlalin.crm.tool.action.MethodBuilder;

import java.util.List;

public class FindMastersMethodBuilder extends MethodBuilder {

	public FindMastersMethodBuilder(Class<?> clazz,	List<Class<?>> slaveList) {
		super(clazz,slaveList);
	}

	@Override
	public String getAnnotation() {
		// An empty annotation leaves the generated method unmapped, so it can be reached only from
		// the other generated handlers.
		return "";
	}

	@Override
	public String getMethodDefinition() {
		return "private void find"+getMinName()+"s("+getMinName()+"Condition condition,String orderby,Model model)";
	}

	@Override
	public String getMethodContent() {
		StringBuffer sb = new StringBuffer();
		// The value wrapCondition returns is cast back to <Name>Condition, and that wrapped object
		// is the one queried and handed to the view.
		sb.append("condition = ("+getMinName()+"Condition)wrapCondition(condition,\""+getMinName()+"\");");
		sb.append("Employee me = getCurrentEmployee();");
		sb.append("Page page = service.find"+getMinName()+"s(condition);");
		sb.append("model.addAttribute(\"me\",me);");
		sb.append("model.addAttribute(\"page\",page);");
		// Stored under "condition", the same name the list handlers bind with @ModelAttribute, so
		// the view sees the wrapped condition.
		sb.append("model.addAttribute(\"condition\",condition);");
		return sb.toString();
	}

}
