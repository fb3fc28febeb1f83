/*
 * Assembles the source of a Spring @Service class for the master entity: package, imports, class
 * header, a BaseDao field and the bodies from six method builders. The constructor fixes the
 * builders and their order, and getClassContent emits them in that order, passing config to each
 * build call.
 */
package com.garlalin.crm.tool2.service;

import com.garlalin.crm.tool.action.ClassBuilder;
import com.garlalin.crm.tool.action.MethodBuilder;

import java.util.List;

public class Service2ClassBuilder extends ClassBuilder{

	public Service2ClassBuilder(Class<?> clazz, List<Class<?>> slaveList) {
		// The builders are added after super(), which must supply methodList; their order here is
		// the order of the methods in the emitted class.
		super(clazz, slaveList);
		this.methodList.add(new DeleteObjectMethodBuilder(clazz,slaveList));
		this.methodList.add(new FindObjectsMethodBuilder(clazz,slaveList));
		this.methodList.add(new GetObjectMethodBuilder(clazz,slaveList));
		this.methodList.add(new GetSimpleObjectMethodBuilder(clazz,slaveList));
		this.methodList.add(new SaveOrUpdateMethodBuilder(clazz,slaveList));
		this.methodList.add(new UpdateObjectStateMethodBuilder(clazz,slaveList));
	}

	@Override
	public String getPackage() {
		// The generated package is "com.garlalin.crm." followed by the configured package name, e.g.
		// "order" gives "com.garlalin.crm.order".
		String	packageName = new StringBuilder("com.garlalin.crm.").append(config.getPackageName()).toString();
		return new StringBuilder("package ").append(packageName).append(";").toString();
	}

	@Override
	public String getImport() {
		StringBuffer sb = new StringBuffer();
		// The master is imported by its full class name, and the entity package wildcard covers
		// the slave types used by the generated methods.
		sb.append("import ").append(masterClazz.getName()).append(";");
		sb.append("import org.springframework.stereotype.Service;");
		sb.append("import org.springframework.beans.factory.annotation.Autowired;");
		sb.append("import com.garlalin.framework.dao.BaseDao;");
		sb.append("import com.garlalin.framework.util.Page;");
		sb.append("import com.garlalin.util.Constant;");
		sb.append("import java.util.ArrayList;");
		sb.append("import java.util.List;");
		sb.append("import com.garlalin.util.StringUtils;");
		sb.append("import com.garlalin.crm.entity.*;");
		sb.append("import com.garlalin.crm.common.TCBJEnum.AuditState;");
		sb.append("import com.garlalin.util.UUIDUtils;");
		return sb.toString();
	}

	@Override
	public String getClassDefinition() {
		StringBuffer sb = new StringBuffer();
		// The bean name lowercases the whole of getMinName(), so "OrderItem" gives
		// "orderitemService" while the class is named "OrderItemService".
		sb.append("@Service(\"").append(getMinName().toLowerCase()).append("Service\")");
		sb.append(new StringBuilder("public class ").append(getMinName()).append("Service").toString());
		return sb.toString();
	}

	@Override
	public String getClassContent() {
		StringBuffer sb = new StringBuffer();
		// The generated methods all go through this one injected baseDao field.
		sb.append("@Autowired BaseDao baseDao;");
		for(MethodBuilder mb:this.methodList){
			sb.append(mb.build(config));
		}
		return sb.toString();
	}

}
