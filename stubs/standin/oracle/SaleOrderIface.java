/*
 * Part of the Oracle stand-in (see OracleStandInDataSource): the order interface procedures of the
 * Oracle database (CX_SALE_ORDER_IFACE_PUB and _PVT), declared on the embedded database by
 * schema.sql.
 */
package standin.oracle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.UUID;

import org.h2.tools.SimpleResultSet;

/**
 * The stored procedures of the packages CX_SALE_ORDER_IFACE_PUB and CX_SALE_ORDER_IFACE_PVT, which
 * write the sales order interface tables (CX_SALE_ORDER_HEADER_IFACE, CX_SALE_ORDER_LINE_IFACE)
 * that EAS takes orders from and DSS hands returns in by. schema.sql declares them on the embedded
 * database. Each answers one row holding every parameter, the OUT values at their positions, as
 * H2 reads a call's OUT parameters; the commit flag is taken, and the work stays in the caller's
 * transaction.
 */
public class SaleOrderIface {

	private static final String TAKEN = "SELECT COUNT(*) FROM CX_SALE_ORDER_HEADER_IFACE WHERE CRM_ORDER_ID = ?"
			+ " AND SOURCE_SYSTEM = 'CRM' AND TARGET_SYSTEM = 'EAS' AND EAS_IFACE_FLAG = '1'"
			+ " AND NVL(ORDER_STATUS, ' ') <> '财务删除'";

	/**
	 * CX_SALE_ORDER_IFACE_PUB.CREATE_SO_TO_IFACE(order id, commit, OUT code, OUT message): hands an
	 * order (CX_INDENT_APPLY) to EAS; the code is S, or E with the message.
	 */
	public static ResultSet createSoToIface(Connection conn, String orderId, String commit, String code, String message)
			throws SQLException {
		if (columnList(conn)) {
			return result(4);
		}
		String[] out = toIface(conn, orderId, "CX_INDENT_APPLY", "ORGANIZATION_ID", "INDENT_DATE", "CX_INDENT_LINE",
				"INDENT_APPLY_ID", "PRODUCT_NO");
		return result(4, orderId, commit, out[0], out[1]);
	}

	/**
	 * CX_SALE_ORDER_IFACE_PVT.CREATE_ZG_SO_TO_IFACE(order id, commit, OUT code, OUT message): the
	 * same for a counter (shoppe) order, CX_SHOPPE_APPLY.
	 */
	public static ResultSet createZgSoToIface(Connection conn, String orderId, String commit, String code, String message)
			throws SQLException {
		if (columnList(conn)) {
			return result(4);
		}
		String[] out = toIface(conn, orderId, "CX_SHOPPE_APPLY", "SUPPLIER_ID", "DT", "SHOPPE_ORDER_ITEM",
				"ORDER_APPLY_ID", "NO");
		return result(4, orderId, commit, out[0], out[1]);
	}

	/**
	 * CX_SALE_ORDER_IFACE_PUB.CHECK_IFACE_REAPPROVE(order id, OUT Y/N): Y while EAS has not taken
	 * the order (no interface row, waiting, failed, or deleted by finance).
	 */
	public static ResultSet checkIfaceReapprove(Connection conn, String orderId, String answer) throws SQLException {
		if (columnList(conn)) {
			return result(2);
		}
		return result(2, orderId, taken(conn, orderId) ? "N" : "Y");
	}

	/**
	 * CX_SALE_ORDER_IFACE_PUB.REAPPROVE_PROCESS_BTN(order id, commit, OUT code, OUT message): takes
	 * an order that EAS has not taken back out of the interface.
	 */
	public static ResultSet reapproveProcessBtn(Connection conn, String orderId, String commit, String code, String message)
			throws SQLException {
		if (columnList(conn)) {
			return result(4);
		}
		if (taken(conn, orderId)) {
			return result(4, orderId, commit, "E", "订单已传入EAS，不能反审批");
		}
		withdraw(conn, orderId);
		return result(4, orderId, commit, "S", "");
	}

	/**
	 * CX_SALE_ORDER_IFACE_PVT.DSS_RETURN_IFACE_TO_CRM(commit): releases the returns that DSS handed
	 * in and CRM has yet to take (CRM_IFACE_FLAG 0) to the job that saves them as return orders.
	 */
	public static void dssReturnIfaceToCrm(Connection conn, String commit) throws SQLException {
		update(conn, "UPDATE CX_SALE_ORDER_HEADER_IFACE SET ORDER_IFACE_FLAG = '0' WHERE SOURCE_SYSTEM = 'DSS'"
				+ " AND TARGET_SYSTEM = 'CRM' AND CRM_IFACE_FLAG = '0' AND ORDER_IFACE_FLAG IS NULL");
	}

	private static String[] toIface(Connection conn, String orderId, String table, String orgColumn, String dateColumn,
			String lineTable, String lineKey, String productColumn) throws SQLException {
		PreparedStatement ps = conn.prepareStatement("SELECT INDENT_NUMBER, NATURE, DEALER_ID, SUPPLIER_ID, " + orgColumn
				+ ", " + dateColumn + ", SHIPPING_ADDRESS, CONTACTS, PHONE, ORDER_CONTACTS, ORDER_PHONE, REMARK FROM " + table
				+ " WHERE ROW_ID = ?");
		try {
			ps.setString(1, orderId);
			ResultSet order = ps.executeQuery();
			if (!order.next()) {
				return new String[] { "E", "订单不存在：" + orderId };
			}
			if (taken(conn, orderId)) {
				return new String[] { "E", "订单已传入EAS：" + order.getString(1) };
			}
			withdraw(conn, orderId);
			Timestamp now = new Timestamp(System.currentTimeMillis());
			update(conn, "INSERT INTO CX_SALE_ORDER_HEADER_IFACE (ROW_ID, SOURCE_SYSTEM, TARGET_SYSTEM, TYPE, CRM_ORDER_ID,"
					+ " CRM_ORDER_NUMBER, CUSTOMER_NUMBER, ORG_ID, MASTER_OU_ID, ORDER_DATE, CUSTOMER_ADDRESS, CUSTOMER_CONTACT,"
					+ " CONTACT_TELPHONE, ORDER_CONTACT, ORDER_TELPHONE, ORDER_MEMO, EAS_IFACE_FLAG, CREATE_DT,"
					+ " LAST_UPDATE_DATE) VALUES (?, 'CRM', 'EAS', ?, ?, ?, (SELECT MAX(EXT_CODE) FROM CUSTOMER WHERE"
					+ " APPLYER_ID = ? AND SUPPLIER_ID = ?), ?, ?, ?, ?, ?, ?, ?, ?, ?, '0', ?, ?)", id(), "1".equals(order.getString(2)) ? "订单"
					: "退货", orderId, order.getString(1), order.getString(3), order.getString(4), order.getString(5),
					order.getString(4), order.getTimestamp(6), order.getString(7), order.getString(8), order.getString(9),
					order.getString(10), order.getString(11), order.getString(12), now, now);
			PreparedStatement lines = conn.prepareStatement("SELECT " + productColumn
					+ ", UNIT_CODE, ACT_QUANTITY, ACT_PRICE, REMARK, BATCH_NUM FROM " + lineTable + " WHERE " + lineKey + " = ?");
			try {
				lines.setString(1, orderId);
				ResultSet line = lines.executeQuery();
				while (line.next()) {
					update(conn, "INSERT INTO CX_SALE_ORDER_LINE_IFACE (SCAN_ORDER_LINE_ID, CRM_ORDER_ID, ITEM_NUMBER, ITEM_UOM,"
							+ " ORDER_QUANTITY, SALE_PRICE, LINE_MEMO, BATCH_NUM, MASTER_OU_ID) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
							id(), orderId, line.getString(1), line.getString(2), line.getString(3), line.getString(4),
							line.getString(5), line.getString(6), order.getString(4));
				}
			} finally {
				lines.close();
			}
			return new String[] { "S", "" };
		} finally {
			ps.close();
		}
	}

	private static boolean taken(Connection conn, String orderId) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(TAKEN);
		try {
			ps.setString(1, orderId);
			ResultSet rs = ps.executeQuery();
			return rs.next() && rs.getInt(1) > 0;
		} finally {
			ps.close();
		}
	}

	private static void withdraw(Connection conn, String orderId) throws SQLException {
		update(conn, "DELETE FROM CX_SALE_ORDER_LINE_IFACE WHERE CRM_ORDER_ID = ?", orderId);
		update(conn, "DELETE FROM CX_SALE_ORDER_HEADER_IFACE WHERE CRM_ORDER_ID = ? AND SOURCE_SYSTEM = 'CRM'"
				+ " AND TARGET_SYSTEM = 'EAS'", orderId);
	}

	private static void update(Connection conn, String sql, Object... args) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	private static String id() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static boolean columnList(Connection conn) throws SQLException {
		return "jdbc:columnlist:connection".equals(conn.getMetaData().getURL());
	}

	private static ResultSet result(int columns, Object... row) {
		SimpleResultSet rs = new SimpleResultSet();
		for (int i = 1; i <= columns; i++) {
			rs.addColumn("P" + i, Types.VARCHAR, 4000, 0);
		}
		if (row.length > 0) {
			rs.addRow(row);
		}
		return rs;
	}
}
