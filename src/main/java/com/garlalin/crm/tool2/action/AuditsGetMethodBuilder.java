/*
 * Emits the /audits.do list handler, which maps the state filter to a set of audit-stage states
 * and lists the matching records, sorted by state and then by lastUpdateDt.
 */
package com.garlalin.crm.tool2.action;

import com.garlalin.crm.tool.action.MethodBuilder;

import java.util.List;

public class AuditsGetMethodBuilder extends MethodBuilder {
	
	public AuditsGetMethodBuilder(Class<?> clazz, List<Class<?>> slaveList) {
		super(clazz, slaveList);
	}

	@Override
	public String getAnnotation() {
		return "@RequestMapping(value = \"/audits.do\")";
	}

	@Override
	public String getMethodDefinition() {
		return "public String audits(@ModelAttribute(\"condition\") "+getMinName()+"Condition condition,Model model)";
	}

	@Override
	public String getMethodContent() {
		StringBuffer sb = new StringBuffer();
		sb.append("Employee me = getCurrentEmployee();");
		// The null test guards equals. A missing state or "dealing" lists records in the audit and
		// approveNoPass states.
		sb.append("if(condition.getState()==null||condition.getState().equals(\"dealing\")){");
		sb.append("	condition.getStates().add(AuditState.audit.getValue());");
		sb.append("	condition.getStates().add(AuditState.approveNoPass.getValue());");
		// "dealed" lists records in the auditNoPass, approve and approvePass states.
		sb.append("}else if(condition.getState().equals(\"dealed\")){");
		sb.append("	condition.getStates().add(AuditState.auditNoPass.getValue());");
		sb.append("	condition.getStates().add(AuditState.approve.getValue());");
		sb.append("	condition.getStates().add(AuditState.approvePass.getValue());");
		// Any other value lists all five states, which is the union of the two groups above.
		sb.append("}else{");
		sb.append("	condition.getStates().add(AuditState.audit.getValue());");
			sb.append("	condition.getStates().add(AuditState.auditNoPass.getValue());");
			sb.append("	condition.getStates().add(AuditState.approve.getValue());");
			sb.append("	condition.getStates().add(AuditState.approvePass.getValue());");
			sb.append("	condition.getStates().add(AuditState.approveNoPass.getValue());");
		sb.append("}");		

		// Passes the same ordering as the applys list. The view is, for example,
		// "order/audits.ftl".
		sb.append("find"+getMinName()+"s(condition,\"order by state,lastUpdateDt \",model);");
		sb.append("return \""+config.getPackageName()+"/audits.ftl\";");
		return sb.toString();
	}

}
