/*
 * Queries shipment traces from V_TrackAllShipment and the stock in/out log. Trace reads go through
 * a second Hibernate session factory and a plain JDBC connection built from wms_jdbc_* config
 * keys. queryLog builds matching count and list SQL from optional batch and barcode filters and
 * returns one page of rows. queryInout builds HQL over IndentBusinessControl joined with
 * ProductAll from optional filters. It then copies product name, number and unit onto each log
 * entity.
 */
package com.garlalin.crm.statistics;

import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.entity.IndentBusinessControl;
import com.garlalin.crm.view.ProductAll;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.StringUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StatisticsService {
	@Autowired
	SessionFactory sessionFactory2;
	@Autowired
	BaseDao baseDao;
	@SuppressWarnings("unused")
	List<Object[]> queryLog2(String batch,String code)throws Exception{
		Session s = sessionFactory2.openSession();
		StringBuffer hql= new StringBuffer();
		hql.append("select * from V_TrackAllShipment ");
		StringUtils.isNotEmpty(batch);
		List<Object[]> list = s.createSQLQuery("select * from V_TrackAllShipment where CBarcode = ? ").setString(0, code).list();
		s.close();
		return list;
	}
	Page queryLog(String batch,String code,String zid,int pageno)throws Exception{

		// With neither filter given, returns an empty first page with a count of 0 before opening
		// any connection.
		if(StringUtils.isEmpty(batch) && StringUtils.isEmpty(code) ){
			return new Page(new ArrayList(),1,Constant.DEFAULT_ROWS,0);
		}
		// Loads the driver class named in config so DriverManager can find it.
		Class.forName(ConfigFactory.get().get("wms_jdbc_driver"));
		String jdbcurl2 = ConfigFactory.get().get("wms_jdbc_url");
		String user2 = ConfigFactory.get().get("wms_jdbc_user");
		String password2 = ConfigFactory.get().get("wms_jdbc_password");
		Connection connection = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		Session s = sessionFactory2.openSession();
		List<Object[]> list= new ArrayList<Object[]>();
		int count = 0;
		try{
			connection = DriverManager.getConnection(jdbcurl2, user2, password2);
			
			List<String> params = new ArrayList<String>();
			// "where 1=1" lets each filter be appended uniformly as " and ...".
			String sql = "select * from V_TrackAllShipment where 1=1 ";
			if(StringUtils.isNotEmpty(batch)){
				sql+=" and batch = ? ";
				params.add(batch);
			}
			if(StringUtils.isNotEmpty(code)){
				sql+=" and CBarcode = ? ";
				params.add(code);
			}
			
			// 计数语句与查询语句使用相同的条件和参数
			String sql2 = "select count(*) from V_TrackAllShipment where 1=1 ";
			// Conditions must be added in the same order as in sql, so the shared params list
			// binds the same positions in both queries.
			if(StringUtils.isNotEmpty(batch)){
				sql2+=" and batch = ? ";
			}
			if(StringUtils.isNotEmpty(code)){
				sql2+=" and CBarcode = ? ";
			}
			SQLQuery countQuery = s.createSQLQuery(sql2);
			SQLQuery listQuery = s.createSQLQuery(sql);
			st = connection.prepareStatement(sql);
			// Hibernate positions are zero-based and JDBC positions one-based, hence i + 1. For
			// example, with both filters set, Hibernate binds 0 and 1 while JDBC binds 1 and 2.
			for (int i = 0; i < params.size(); i++) {
				countQuery.setString(i, params.get(i));
				listQuery.setString(i, params.get(i));
				st.setString(i + 1, params.get(i));
			}
			// The count is read as Number because the native query's numeric type depends on the
			// database driver.
			count = ((Number) countQuery.list().get(0)).intValue();
			// pageno is one-based, and below 1 reads as 1. With 20 rows per page, pageno 2 skips
			// 20 rows and starts at row 21.
			if (pageno < 1) {
				pageno = 1;
			}
			list = listQuery.setFirstResult(Constant.DEFAULT_ROWS*(pageno-1)).setMaxResults(Constant.DEFAULT_ROWS).list();				
			rs = st.executeQuery();// 得到一个结果集，即rs
			while (rs.next()) {
				Map<String, Object> map = new HashMap<String, Object>();// 每遍历一行创建一个map
				ResultSetMetaData rsm = rs.getMetaData();
				int count1 = rsm.getColumnCount();// 得到总列数
				for (int i = 0, j = 1; i < count1; i++, j++) {
					String name = rsm.getColumnName(j);// 得到列名
					Object value = rs.getObject(j);// 得到每列的值
					map.put(name, value);// 存入map
				}
			}
		}finally {
			// Runs even when a query throws. Null checks skip any resource that was never opened.
			if (connection != null) {
				connection.close();
			}
			if (rs != null) {
				rs.close();
			}
			if (st != null) {
				st.close();
			}
			if(s != null){
				s.close();
			}
		}
		// Uses the clamped pageno and the total count, not the size of the fetched page.
		Page page = new Page(list,pageno,Constant.DEFAULT_ROWS,count);
		return  page;
	}
	public Page queryInout(InoutCondition condition){
		StringBuffer HQL = new StringBuffer();
		// The join is written in the where clause. Each later filter appends its clause and
		// argument together, keeping placeholders and args aligned.
		HQL.append(" from IndentBusinessControl c,ProductAll p where c.productId = p.id ");
		List<Object> args = new ArrayList<Object>();
		if(StringUtils.isNotEmpty(condition.getPartnerId())){
			HQL.append(" and c.organizationId = ? ");
			args.add(condition.getPartnerId());
		}
		if(StringUtils.isNotEmpty(condition.getProductId())){
			HQL.append(" and c.productId = ? ");
			args.add(condition.getProductId());
		}
		if(StringUtils.isNotEmpty(condition.getType())){
			HQL.append(" and c.businessType = ? ");
			args.add(condition.getType());
		}
		if(StringUtils.isNotEmpty(condition.getOrderId())){
			HQL.append(" and c.receiptsId like  ? ");
			// Matches order ids by substring. For example, "123" matches "A1234".
			args.add("%"+condition.getOrderId()+"%");
		}
		if(StringUtils.isNotEmpty(condition.getProductNo())){
			HQL.append(" and p.no =  ? ");
			args.add(condition.getProductNo());
		}
		if(StringUtils.isNotEmpty(condition.getProductBatchId())){
			HQL.append(" and c.productBatchId =  ? ");
			args.add(condition.getProductBatchId());
		}
		if(condition.getStartDate() != null){
			// Both date bounds are inclusive.
			HQL.append(" and c.businessDate >= ? ");
			args.add(condition.getStartDate());
		}
		if(condition.getEndDate() != null){
			HQL.append(" and c.businessDate <= ? ");
			args.add(condition.getEndDate());
		}
		
		HQL.append(" order by c.created desc ");
		
		// Page size here is a fixed 20, independent of Constant.DEFAULT_ROWS.
		Page page = baseDao.search(HQL.toString(), args.toArray(), 20, condition.getPageno());
		List<Object[]> list = page.getList();
		List<IndentBusinessControl> result = new ArrayList<IndentBusinessControl>();
		// Without a select clause, each row is an Object[] holding the log entity at 0 and the
		// product at 1, in from-clause order.
		for(Object[] objs:list){
			IndentBusinessControl control = (IndentBusinessControl) objs[0];
			ProductAll inout = (ProductAll) objs[1];
			control.setProductName(inout.getName());
			control.setProductNo(inout.getNo());
			control.setProductUnit(inout.getUnitCode());
			result.add(control);
		}
		// Replaces the raw pairs with the enriched log entities, leaving the page's other values
		// as they were.
		page.setList(result);
		return page;
	}

}
