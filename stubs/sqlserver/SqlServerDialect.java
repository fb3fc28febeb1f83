package sqlserver;

import java.sql.Types;

import org.hibernate.dialect.SQLServerDialect;
import org.hibernate.type.StandardBasicTypes;

/**
 * Stand-in for the warehouse (WMS) database, a SQL Server database that can't be had here: the
 * Hibernate dialect of sessionFactory2. H2 answers COUNT and DATEDIFF as BIGINT where SQL Server
 * answers int, and the warehouse code casts their values to Integer; native SQL reads a BIGINT
 * column as int, as SQL Server gives it.
 */
public class SqlServerDialect extends SQLServerDialect {

	public SqlServerDialect() {
		// Every BIGINT result reads as Integer, true bigint columns included.
		registerHibernateType(Types.BIGINT, StandardBasicTypes.INTEGER.getName());
	}
}
