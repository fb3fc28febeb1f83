/*
 * Emits the GET handler for /apply.do, which loads the record for an optional id into the model
 * and returns the apply template under the configured package folder.
 */
package com.garlalin.crm.tool2.action;

import com.garlalin.crm.tool.action.MethodBuilder;

import java.util.List;

public class ApplyGetMethodBuilder extends MethodBuilder {
	public ApplyGetMethodBuilder(Class<?> clazz,	List<Class<?>> slaveList) {
		super(clazz,slaveList);
	}

	@Override
	public String getAnnotation() {
		return "@RequestMapping(value=\"/apply.do\",method=RequestMethod.GET)";
	}

	@Override
	public String getMethodDefinition() {
		return "public String apply(@RequestParam(value = \"id\", required = false) String id,Model model)";
	}

	@Override
	public String getMethodContent() {
		StringBuffer sb = new StringBuffer();
		// With "Order" this emits "Order order = loadOrder(id,model);" and the view name
		// "order/apply.ftl". The id may be null here because the parameter is not required.
		sb.append(getMinName()+" "+firstToLowerCase(getMinName())+" = load"+getMinName()+"(id,model);");
		sb.append("return \""+config.getPackageName()+"/apply.ftl\";");
		return sb.toString();
	}

}
