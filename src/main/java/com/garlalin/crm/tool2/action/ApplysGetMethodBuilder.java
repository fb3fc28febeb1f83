/*
 * Emits the /applys.do list handler, which binds a <Name>Condition, optionally narrows it to one
 * state and fills the model through the find<Name>s method.
 */
package com.garlalin.crm.tool2.action;

import com.garlalin.crm.tool.action.MethodBuilder;

import java.util.List;

public class ApplysGetMethodBuilder extends MethodBuilder {

	public ApplysGetMethodBuilder(Class<?> clazz, List<Class<?>> slaveList) {
		super(clazz, slaveList);
	}

	@Override
	public String getAnnotation() {
		return "@RequestMapping(value = \"/applys.do\")";
	}

	@Override
	public String getMethodDefinition() {
		return "public String applys(@ModelAttribute(\"condition\") "+getMinName()+"Condition condition,Model model) ";
	}

	@Override
	public String getMethodContent() {
		StringBuffer sb = new StringBuffer();
		sb.append("Employee me = getCurrentEmployee();");
			// A non-empty single state is added to the states list. With no state, the list is
			// passed on as bound.
			sb.append("if(StringUtils.isNotEmpty(condition.getState())){");
			sb.append("	condition.getStates().add(condition.getState());");
			sb.append("}");
		// Results are sorted by state, then by lastUpdateDt. The view is, for example,
		// "order/applys.ftl".
		sb.append("find"+getMinName()+"s(condition,\"order by state,lastUpdateDt \",model);");
		sb.append("return \""+config.getPackageName()+"/applys.ftl\";");
		return sb.toString();
	}

}
