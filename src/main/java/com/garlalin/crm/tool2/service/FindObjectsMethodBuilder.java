/*
 * Emits a paged search method find<Master>s(<Master>Condition condition) that assembles an HQL
 * query string and a matching argument list at runtime. Fields marked as conditions add equality
 * filters, and a list of states adds an OR group. The result comes from baseDao.search with
 * Constant.DEFAULT_ROWS rows per page.
 */
package com.garlalin.crm.tool2.service;

import com.garlalin.crm.tool.DisplayField;
import com.garlalin.crm.tool.action.MethodBuilder;
import com.garlalin.crm.tool.condtion.ConditionClassBuilder;

import java.util.List;

public class FindObjectsMethodBuilder extends MethodBuilder{

	public FindObjectsMethodBuilder(Class<?> clazz, List<Class<?>> slaveList) {
		super(clazz, slaveList);
	}

	@Override
	public String getAnnotation() {
		return "";
	}

	@Override
	public String getMethodDefinition() {
		return new StringBuilder("public Page find").append(getMinName()).append("s(")
			 .append(getMinName()).append("Condition condition)").toString();
	}

	@Override
	public String getMethodContent() {
		StringBuffer sb = new StringBuffer();
		sb.append("StringBuffer HQL = new StringBuffer();");
		// "where 1=1" lets every later filter begin with " and " without tracking whether it is
		// the first one.
		sb.append(new StringBuilder("HQL.append(\" from ").append(getMinName()).append(" o where 1=1 \");").toString());
		sb.append("List<Object> args = new ArrayList<Object>();");
		for(DisplayField df:masterFieldList){
			// Only fields in masterFieldList whose isCondition() is true produce a filter; the
			// others are skipped entirely.
			if(!df.isCondition()){
				continue;
			}
			// Each filter applies only when the condition's getter value is non-empty. The getter
			// name is built from df.getValue() through ConditionClassBuilder.firstToUpperCase, and
			// the HQL path is "o." plus the unchanged value.
			sb.append(new StringBuilder("if(StringUtils.isNotEmpty(condition.get")
				.append(ConditionClassBuilder.firstToUpperCase(df.getValue())).append("())){").toString());
			sb.append(new StringBuilder("\tHQL.append(\" and o.").append(df.getValue()).append(" = ? \");").toString());
			sb.append(new StringBuilder("\targs.add(condition.get").append(ConditionClassBuilder.firstToUpperCase(df.getValue())).append("());").toString());
			sb.append("}");
		}
		// For states ["A","B"], the generated loop appends " and (  state = ? or  state = ? ) ".
		// The counter adds " or " only between items, and an empty list adds nothing. The state
		// column is written without the "o." alias.
		sb.append("if(condition.getStates().size()>0){");
		sb.append("\tint i=0;");
		sb.append("\tHQL.append(\" and ( \");");
		sb.append("\tfor(String state:condition.getStates()){");
		sb.append("\t\tHQL.append(\" state = ?\");");
		sb.append("\t\tif(++i<condition.getStates().size())");
		sb.append("\t\t\tHQL.append(\" or \");");
		sb.append("\t\targs.add( state );");
		sb.append("\t}");
		sb.append("\tHQL.append(\" ) \");");
		sb.append("}");
		// The args list is built in the same order as the "?" placeholders, which the positional
		// parameters depend on.
		sb.append("return baseDao.search(HQL.toString(),args.toArray(), Constant.DEFAULT_ROWS, condition.getPageno());");
		return sb.toString();
	}

}
