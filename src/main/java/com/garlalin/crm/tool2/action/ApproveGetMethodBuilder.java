/*
 * Emits the GET handler for /approve.do, which loads one record into the model and returns the
 * approve template.
 */
package com.garlalin.crm.tool2.action;

import com.garlalin.crm.tool.action.MethodBuilder;

import java.util.List;

/**
 * 审批操作
 */
public class ApproveGetMethodBuilder extends MethodBuilder {

	public ApproveGetMethodBuilder(Class<?> clazz, List<Class<?>> slaveList) {
		super(clazz, slaveList);
	}

	@Override
	public String getAnnotation() {
		return "@RequestMapping(value=\"/approve.do\",method=RequestMethod.GET)";
	}

	@Override
	public String getMethodDefinition() {
		// Unlike the apply and audit GET handlers, this one requires the id, so Spring rejects a
		// request without it before the method runs.
		return "public String approve(@RequestParam(value = \"id\", required = true) String id,Model model)";
	}

	@Override
	public String getMethodContent() {
		StringBuffer sb = new StringBuffer();
		sb.append(getMinName()+" "+firstToLowerCase(getMinName())+" = load"+getMinName()+"(id,model);");
		sb.append("return \""+config.getPackageName()+"/approve.ftl\";");
		return sb.toString();
	}

}
