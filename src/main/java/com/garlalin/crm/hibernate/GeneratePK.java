/*
 * Hibernate identifier generator that keeps a primary key already set on the entity and otherwise
 * falls back to a new UUID hex string. The entity property to read is named by the generator's
 * "pk" parameter, so configure must run before generate.
 */
package com.garlalin.crm.hibernate;

import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.MappingException;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.id.Configurable;
import org.hibernate.id.IdentifierGenerator;
import org.hibernate.id.UUIDHexGenerator;
import org.hibernate.type.Type;

public class GeneratePK implements IdentifierGenerator,Configurable {
	public String pk;
	
	public void configure(Type arg0, Properties param, Dialect arg2)
			throws MappingException {
		this.pk = param.getProperty("pk");
	}

	@Override
	public Serializable generate(SessionImplementor session, Object object)
			throws HibernateException {
		try {
			// Reads the named property through its JavaBean getter.
			PropertyDescriptor pd = new PropertyDescriptor(pk, object.getClass());
			Method getMethod = pd.getReadMethod();// 获得读方法
			Object o = getMethod.invoke(object);
			// A null value or one equal to the empty string counts as no key yet.
			if (o != null && !"".equals(o)) {
				return o.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A missing property or getter, or a failing getter, ends id generation with an
			// unchecked exception.
			throw new RuntimeException(e);
		}
		return new UUIDHexGenerator().generate(session, object);
	}

}
