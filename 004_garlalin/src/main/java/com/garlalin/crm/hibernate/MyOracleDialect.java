package com.garlalin.crm.hibernate;

import java.sql.Types;

import org.hibernate.dialect.OracleDialect;
import org.hibernate.type.StringType;

public class MyOracleDialect extends OracleDialect {

	public MyOracleDialect() {
		super();
		registerHibernateType(Types.NVARCHAR, new StringType().getName());// 重点，设置类型映射
	}
}
