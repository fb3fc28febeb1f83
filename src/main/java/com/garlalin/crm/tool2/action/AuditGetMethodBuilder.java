/*
 * Emits the GET handler for /audit.do, which loads the record for an optional id into the model
 * and returns the audit template.
 */
package com.garlalin.crm.tool2.action;

import com.garlalin.crm.tool.action.MethodBuilder;

import java.util.List;

public class AuditGetMethodBuilder extends MethodBuilder {

	public AuditGetMethodBuilder(Class<?> clazz,	List<Class<?>> slaveList) {
		super(clazz,slaveList);
	}

	@Override
	public String getAnnotation() {
		return "@RequestMapping(value=\"/audit.do\",method=RequestMethod.GET)";
	}

	@Override
	public String getMethodDefinition() {
		return "public String audit(@RequestParam(value = \"id\", required = false) String id,Model model)";
	}

	@Override
	public String getMethodContent() {
		StringBuffer sb = new StringBuffer();
		// Makes the same load call as the apply page; only the view differs, for example
		// "order/audit.ftl".
		sb.append(getMinName()+" "+firstToLowerCase(getMinName())+" = load"+getMinName()+"(id,model);");
		sb.append("return \""+config.getPackageName()+"/audit.ftl\";");
		return sb.toString();
	}
	
	

}
