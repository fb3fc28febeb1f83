/*
 * Calls a stored procedure over the JDBC connection of the current Hibernate session. callExecute
 * builds a JDBC {call ...} string with one ? per parameter, binds the inputs first, and registers
 * the outputs right after them. It then executes and returns the output values in registration
 * order. main loads the Spring context and runs one such call as a standalone check.
 */
package com.garlalin.crm.common;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.stereotype.Repository;

/**
 * 通过hibernate session调用存储过程
 */
@Repository("sqlDao")
public class SqlDao extends HibernateTemplate {


	/**
	 * Loads application-context.xml from the classpath, fetches the sqlDao bean, and calls a
	 * procedure with two inputs and two VARCHAR outputs, printing each output.
	 */
	public static void main(String[] args) throws SQLException {
		ApplicationContext factory = new ClassPathXmlApplicationContext(
				"application-context.xml");
		SqlDao sqlDao = (SqlDao) factory.getBean("sqlDao");
		System.out.println(sqlDao);
		Object[] objs=sqlDao.callExecute("cx_sale_order_iface_pub.CREATE_SO_TO_IFACE", 
				new Object[] { "4028e4664744f1b901474cc649670140", "F" }, new Integer[] { Types.VARCHAR,Types.VARCHAR });
		for(Object obj:objs){
			System.out.println(obj);
		}
	}

	/**
	 * Builds the placeholder list. With 2 inputs and 1 output the loop gives " ?,?,?," and the
	 * trim gives " ?,?,?". With no parameters it returns "", which yields "name()".
	 */
	private String getFlag(Object[] ins, Object[] outs) {
		int count = 0;
		if (ins != null) {
			count += ins.length;
		}
		if (outs != null) {
			count += outs.length;
		}
		if (count == 0) {
			return "";
		}
		String result = " ";
		for (int i = 0; i < count; i++) {
			result += "?,";
		}
		// 去掉最后一个,
		result = result.substring(0, result.length() - 1);
		return result;
	}

	public Object[] callExecute(String execName, Object[] ins, Integer[] outs)
			throws SQLException {
		// The result holds one slot per output type, or none when outs is null.
		Object[] result = new Object[outs == null ? 0 : outs.length];
		Connection conn = this.getSessionFactory().getCurrentSession()
				.connection();
		try {
			//获取存储过程的对象，括号中为存储过程的名字 
			CallableStatement call = conn.prepareCall("{call " + execName + "("
					+ getFlag(ins, outs) + ")}");
			// JDBC parameter indexes start at 1. With 2 inputs, the inputs take 1 and 2 and the
			// outputs begin at 3.
			int index = 1;
			//获取输入参数并进行赋值
			if (ins != null) {
				for (int i = 0; i < ins.length; i++) {
					call.setObject(index, ins[i]);
					index++;
				}
			}
			//存储过程如果有返回值，则获取返回值（result中）
			int outFirst = index;
			if (outs != null) {
				for (int i = 0; i < outs.length; i++) {
					call.registerOutParameter(index, outs[i]);
					index++;
				}
			}
			// 存储过程执行操作
			call.execute();
			for (int i = 0; i < result.length; i++) {
				// Output i is read from index outFirst + i, matching its registration order.
				result[i] = call.getObject(outFirst + i);
			}
		} finally {
			// The connection is closed whether execute succeeds or throws.
			conn.close();
		}
		return result;
	}
}
