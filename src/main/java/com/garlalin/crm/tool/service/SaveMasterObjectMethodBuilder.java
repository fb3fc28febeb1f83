/*
 * Generates a service method save that takes a master-class instance and passes it to
 * baseDao.save, with an empty annotation and relying on the generated service's baseDao field.
 */
package com.garlalin.crm.tool.service;

import com.garlalin.crm.tool.action.MethodBuilder;

import java.util.List;

public class SaveMasterObjectMethodBuilder extends MethodBuilder {

	public SaveMasterObjectMethodBuilder(Class<?> clazz, List<Class<?>> slaveList) {
		super(clazz, slaveList);
	}

	@Override
	public String getAnnotation() {
		return "";
	}

	@Override
	public String getMethodDefinition() {
		return "public void save("+getMinName()+" obj)";
	}

	@Override
	public String getMethodContent() {
		StringBuffer sb = new StringBuffer();
		sb.append(" baseDao.save(obj);");
		return sb.toString();
	}

}
