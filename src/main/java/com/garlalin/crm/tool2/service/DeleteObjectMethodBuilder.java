/*
 * Emits a service method del(String id) that removes a master record and every slave row pointing
 * at it, using HQL executed through baseDao. One args array holding the id is shared by all
 * statements.
 */
package com.garlalin.crm.tool2.service;

import com.garlalin.crm.tool.action.MethodBuilder;

import java.util.List;

public class DeleteObjectMethodBuilder extends MethodBuilder{

	public DeleteObjectMethodBuilder(Class<?> clazz, List<Class<?>> slaveList) {
		super(clazz, slaveList);
	}

	@Override
	public String getAnnotation() {
		return "";
	}

	@Override
	public String getMethodDefinition() {
		return "public void del(String id)";
	}

	@Override
	public String getMethodContent() {
		StringBuffer sb = new StringBuffer();
		sb.append("Object[] args = {id};");
		sb.append("String hql;");
		// slave rows reference the master through "<master>Id"
		for(Class<?> cls:slaveList){
			// Slave deletes are emitted before the master delete, so no slave row is left
			// referencing a master that no longer exists.
			sb.append(new StringBuilder("hql = \"delete ").append(getMinName(cls)).append(" where ")
					.append(firstToLowerCase(getMinName())).append("Id=?\";").toString());
			sb.append("baseDao.executeHQL(hql,args);");
		}
		// With an empty slaveList, this master delete is the only statement in the method.
		sb.append(new StringBuilder("hql = \"delete ").append(getMinName()).append(" where id=?\";").toString());
		sb.append("baseDao.executeHQL(hql,args);");
		return sb.toString();
	}

}
