/*
 * Generates a Spring service class for the master class, named after it and registered as a bean
 * under its lower-cased name plus "Service". The constructor queues five method builders.
 * getClassContent then emits an autowired BaseDao field followed by each builder's output in queue
 * order.
 */
package com.garlalin.crm.tool.service;

import com.garlalin.crm.tool.action.ClassBuilder;
import com.garlalin.crm.tool.action.MethodBuilder;

import java.util.List;

public class ServiceClassBuilder extends ClassBuilder {

	public ServiceClassBuilder(Class<?> clazz, List<Class<?>> slaveList) {
		super(clazz, slaveList);
		// The order here is the order of the methods in the generated class: get, save, getList,
		// update, delete.
		this.methodList.add(new GetMasterObjectMethodBuilder(clazz, slaveList));
		this.methodList.add(new SaveMasterObjectMethodBuilder(clazz, slaveList));
		this.methodList.add(new ListMasterObjectMethodBuilder(clazz, slaveList));
		this.methodList.add(new UpdateMasterObjectMethodBuilder(clazz, slaveList));
		this.methodList.add(new DeleteMasterObjectMethodBuilder(clazz, slaveList));
	}

	@Override
	public String getPackage() {
		String packageName = "com.garlalin.crm."+config.getPackageName();
		return "package "+packageName+";";
	}

	@Override
	public String getImport() {
		// These imports cover what the generated method bodies use, such as ArrayList, List,
		// StringUtils, Constant and Page in getList.
		StringBuffer sb = new StringBuffer();
		sb.append("import ").append(masterClazz.getName()).append(";");
		sb.append("import org.springframework.stereotype.Service;");
		sb.append("import org.springframework.beans.factory.annotation.Autowired;");
		
		sb.append("import com.garlalin.framework.dao.BaseDao;");
		sb.append("import com.garlalin.framework.util.Page;");
		sb.append("import com.garlalin.util.Constant;");
		sb.append("import java.util.ArrayList;");
		sb.append("import java.util.List;");
		sb.append("import com.garlalin.util.StringUtils;");
		return sb.toString();
	}

	@Override
	public String getClassDefinition() {
		StringBuffer sb = new StringBuffer();
		sb.append("@Service(\"").append(getMinName().toLowerCase()).append("Service\")");
		sb.append("public class ").append(getMinName()).append("Service");
		return sb.toString();
	}

	@Override
	public String getClassContent() {
		StringBuffer sb = new StringBuffer();
		// Every generated method body calls this baseDao field.
		sb.append("@Autowired BaseDao baseDao;");
		for(MethodBuilder mb:this.methodList){
			sb.append(mb.build(config));
		}
		return sb.toString();
	}
	

}
