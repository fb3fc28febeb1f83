/*
 * Generates a service method update that takes a master-class instance and passes it to
 * baseDao.update, with an empty annotation and relying on the baseDao field the generated service
 * declares.
 */
package com.garlalin.crm.tool.service;

import com.garlalin.crm.tool.action.MethodBuilder;

import java.util.List;

public class UpdateMasterObjectMethodBuilder extends MethodBuilder {

	public UpdateMasterObjectMethodBuilder(Class<?> clazz, List<Class<?>> slaveList) {
		super(clazz, slaveList);
	}

	@Override
	public String getAnnotation() {
		return "";
	}

	@Override
	public String getMethodDefinition() {
		return "public void update("+getMinName()+" obj)";
	}

	@Override
	public String getMethodContent() {
		StringBuffer sb = new StringBuffer();
		sb.append(" baseDao.update(obj);");
		return sb.toString();
	}

}
