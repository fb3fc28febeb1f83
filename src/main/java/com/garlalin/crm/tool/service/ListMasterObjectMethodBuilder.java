/*
 * Generates the service method getList, which builds an HQL query over the master class and
 * returns one page from baseDao.search, using Constant.DEFAULT_ROWS rows and the requested page
 * number.
 */
package com.garlalin.crm.tool.service;

import com.garlalin.crm.tool.DisplayField;
import com.garlalin.crm.tool.action.MethodBuilder;
import com.garlalin.crm.tool.condtion.ConditionClassBuilder;

import java.util.List;

public class ListMasterObjectMethodBuilder extends MethodBuilder {

	public ListMasterObjectMethodBuilder(Class<?> clazz, List<Class<?>> slaveList) {
		super(clazz, slaveList);
	}

	@Override
	public String getAnnotation() {
		return "";
	}

	@Override
	public String getMethodDefinition() {
		return "public Page getList(int pageno,"+getMinName()+"Condition condition)";
	}

	@Override
	public String getMethodContent() {
		StringBuffer sb = new StringBuffer();
		sb.append("StringBuffer HQL = new StringBuffer();");
		// The "where 1=1" lets every condition clause start with "and". For example, with only
		// name set, the query becomes " from Customer o where 1=1  and o.name = ? " and args holds
		// one value.
		sb.append("HQL.append(\" from ").append(getMinName()).append(" o where 1=1 \");");
		sb.append("List<Object> args = new ArrayList<Object>();");
		
		for(DisplayField df:masterFieldList){
			if(df.isCondition()){
				sb.append("if(StringUtils.isNotEmpty(condition.get").append(ConditionClassBuilder.firstToUpperCase(df.getValue())).append("())){");
				sb.append("\tHQL.append(\" and o.").append(df.getValue()).append(" = ? \");");
				sb.append("\targs.add(condition.get").append(ConditionClassBuilder.firstToUpperCase(df.getValue())).append("());");
				sb.append("}");
			}
		}
		sb.append("return baseDao.search(HQL.toString(),args.toArray(), Constant.DEFAULT_ROWS, pageno);");
		
		return sb.toString();
	}

}
