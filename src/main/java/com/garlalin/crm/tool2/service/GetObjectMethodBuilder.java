/*
 * Emits the service method get(String id), which loads the master by id and attaches each slave
 * list. It also emits, per slave, a helper get<Slave>s(String id) that queries slaves by the
 * "<master>Id" column. Both are returned from this one builder, so the helpers are always emitted
 * with the get method that calls them.
 */
package com.garlalin.crm.tool2.service;

import com.garlalin.crm.tool.action.MethodBuilder;

import java.util.List;

public class GetObjectMethodBuilder extends MethodBuilder{

	public GetObjectMethodBuilder(Class<?> clazz, List<Class<?>> slaveList) {
		super(clazz, slaveList);
	}

	@Override
	public String getAnnotation() {
		// Instead of an annotation, this returns complete method definitions: one public
		// List<Slave> get<Slave>s(String id) per slave class. It is empty when slaveList is empty.
		StringBuffer sb = new StringBuffer();
		for(Class<?> cls:slaveList){
			sb.append(new StringBuilder("public List<").append(getMinName(cls)).append("> get").append(getMinName(cls)).append("s")
						.append("(String id){").toString());
			sb.append(new StringBuilder("String hql = \"from ").append(getMinName(cls)).append(" where ").append(
					firstToLowerCase(getMinName())).append("Id=?\";").toString());
			sb.append("Object[] args = {id};");
			// findEntity receives the slave class literal so that the list is typed to that slave.
			sb.append(new StringBuilder("return baseDao.findEntity(hql,args,")
				.append(getMinName(cls)).append(".class);").toString());
			sb.append("}");
		}
		return sb.toString();
	}

	@Override
	public String getMethodDefinition() {
		return new StringBuilder("public ")
			.append(getMinName()).append(" get(String id)").toString();
	}

	@Override
	public String getMethodContent() {
		StringBuffer sb = new StringBuffer();
		// The generated body calls obj.set<Slave>s right after baseDao.get with no null check on
		// obj.
		sb.append(new StringBuilder(getMinName()).append(" obj = baseDao.get(")
				.append(getMinName()).append(".class, id);").toString());
		// The same helpers are reused by the generated saveOrUpdate to read the stored slaves
		// before comparing them with the submitted ones.
		for(Class<?> cls:slaveList){
			sb.append(new StringBuilder("obj.set").append(getMinName(cls)).append("s(get").append(
					getMinName(cls)).append("s(id));").toString());
		}
		sb.append("return obj;");
		return sb.toString();
	}

}
