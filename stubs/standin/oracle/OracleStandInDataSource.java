/*
 * Part of the Oracle stand-in: the program's data source (application-context.xml's dataSource),
 * over the embedded H2 pool. Its connections hand every statement to H2 as written, except the
 * Oracle syntax that H2 cannot parse (outer joins with (+), START WITH / CONNECT BY), which
 * OracleSql writes first, with the text literals that a select names as columns, which Oracle types
 * CHAR, and a derived table's * that gives a column name twice, written when H2 refuses it for
 * that. A prepared statement's set... calls reach the places that the written SQL gives their ?.
 */
package standin.oracle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.h2.api.ErrorCode;
import org.springframework.jdbc.datasource.DelegatingDataSource;

public class OracleStandInDataSource extends DelegatingDataSource {

	public OracleStandInDataSource(DataSource h2) {
		super(h2);
	}

	@Override
	public Connection getConnection() throws SQLException {
		return wrap(super.getConnection(), Connection.class, null);
	}

	@Override
	public Connection getConnection(String username, String password) throws SQLException {
		return wrap(super.getConnection(username, password), Connection.class, null);
	}

	private static <T> T wrap(Object target, Class<T> type, int[] params) {
		return type.cast(Proxy.newProxyInstance(OracleStandInDataSource.class.getClassLoader(), new Class<?>[] { type },
				new Handler(target, params)));
	}

	/** A connection or a statement of H2, writing the SQL that it is handed as OracleSql does. */
	private static final class Handler implements InvocationHandler {

		private final Object target;
		/** For each ? of the written SQL, the number of the given SQL's ? (null: as written). */
		private final int[] params;

		Handler(Object target, int[] params) {
			this.target = target;
			this.params = params;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			if (name.equals("equals")) {
				return proxy == args[0];
			}
			if (name.equals("hashCode")) {
				return System.identityHashCode(proxy);
			}
			// A set call whose number no ? of the written SQL takes, including one past the given
			// SQL's last ?, is dropped and gives null here, unlike Oracle's driver, which throws
			// for an invalid parameter index.
			if (params != null && name.startsWith("set") && args != null && args.length > 1 && args[0] instanceof Integer) {
				for (int i = 0; i < params.length; i++) {
					if (params[i] == (Integer) args[0]) {
						Object[] moved = args.clone();
						moved[0] = i + 1;
						call(method, moved);
					}
				}
				return null;
			}
			boolean sql = args != null && args.length > 0 && args[0] instanceof String && (target instanceof Connection
					? name.startsWith("prepare") : name.startsWith("execute") || name.equals("addBatch"));
			if (!sql) {
				Object result = call(method, args);
				return name.equals("createStatement") ? wrap(result, Statement.class, null) : result;
			}
			Connection conn = target instanceof Connection ? (Connection) target : ((Statement) target).getConnection();
			String given = (String) args[0];
			OracleSql written = OracleSql.oracle(given) ? OracleSql.rewrite(conn, given, false) : null;
			try {
				return run(method, args, written);
			} catch (SQLException e) {
				if (e.getErrorCode() != ErrorCode.DUPLICATE_COLUMN_NAME_1
						|| (written = OracleSql.rewrite(conn, given, true)) == null) {
					throw e;
				}
				return run(method, args, written);
			}
		}

		private Object run(Method method, Object[] args, OracleSql written) throws Throwable {
			if (written == null) {
				return call(method, args);
			}
			Object[] moved = args.clone();
			moved[0] = written.sql;
			Object result = call(method, moved);
			return target instanceof Connection ? wrap(result, method.getReturnType(), written.params) : result;
		}

		private Object call(Method method, Object[] args) throws Throwable {
			try {
				return method.invoke(target, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}
	}
}
