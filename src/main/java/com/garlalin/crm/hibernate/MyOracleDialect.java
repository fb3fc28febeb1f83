/*
 * Extends the Oracle 10g dialect so that the JDBC NVARCHAR and NULL types both resolve to
 * Hibernate's string type.
 */
package com.garlalin.crm.hibernate;

import java.sql.Types;

import org.hibernate.dialect.Oracle10gDialect;
import org.hibernate.type.StringType;

public class MyOracleDialect extends Oracle10gDialect {

	public MyOracleDialect() {
		super();
		registerHibernateType(Types.NVARCHAR, new StringType().getName());// 重点，设置类型映射
		registerHibernateType(Types.NULL, new StringType().getName());
	}
}
