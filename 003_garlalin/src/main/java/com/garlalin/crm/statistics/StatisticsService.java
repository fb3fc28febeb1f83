/*
 * Runs the statistics queries behind the statistics pages. Shipment tracking rows are read from
 * the V_TrackAllShipment view, through a Session opened per call on the second session factory
 * and, in queryLog, also through a JDBC connection built from the wms_jdbc_* configuration keys.
 * In/out business records are read by an HQL join of IndentBusinessControl with ProductAll through
 * BaseDao, which owns the session for that query. Both paged methods hand back a Page holding the
 * current page's rows.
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

/** 统计分析服务 */
@Service
public class StatisticsService {
	
	@Autowired
	SessionFactory sessionFactory2;
	
	@Autowired
	BaseDao baseDao;
	
	// 查询物流信息
	List<Object[]> queryLog2(String batch,String code) throws Exception {
		// The session is opened here and closed after list() returns.
		Session session=sessionFactory2.openSession();
		StringBuffer hql=new StringBuffer();
		hql.append("select * from V_TrackAllShipment ");
		if(StringUtils.isNotEmpty(batch)){
		}
		// The single positional parameter is the barcode, bound at Hibernate's 0-based index 0.
		List<Object[]> list=session.createSQLQuery("select * from V_TrackAllShipment where CBarcode = ? ").setString(0, code).list();
		session.close();
		return list;
	}
	Page queryLog(String batch,String code,String zid, int pageno) throws Exception{
		
		// With neither batch nor code given, an empty first page with total 0 is returned and no
		// connection or session is opened.
		if(StringUtils.isEmpty(batch)&&StringUtils.isEmpty(code)){
			return new Page(new ArrayList<>(),1,Constant.DEFAULT_ROWS,0);
		}
		// Loads the configured driver class before DriverManager is asked for a connection, so a
		// missing driver fails here before any resource is opened.
		Class.forName(ConfigFactory.get().get("wms_jdbc_driver"));
		String jdbcurl2 = ConfigFactory.get().get("wms_jdbc_url");
		String user2 = ConfigFactory.get().get("wms_jdbc_user");
		String	password2 = ConfigFactory.get().get("wms_jdbc_password");
		
		Connection connection=null;
		PreparedStatement st=null;
		ResultSet rs=null;
		Session session=sessionFactory2.openSession();
		List<Object[]> list=new ArrayList<Object[]>();
		int count=0;
		try {
			connection = DriverManager.getConnection(jdbcurl2, user2, password2);
			// 查询条件以参数绑定
			List<String> params=new ArrayList<String>();
			// The 1=1 clause lets each optional filter be appended the same way, as " and ...".
			String sql="select * from V_TrackAllShipment where 1=1 ";
			if(StringUtils.isNotEmpty(batch)){
				sql+=(" and batch = ? ");
				params.add(batch);
			}
			if(StringUtils.isNotEmpty(code)){
				sql+=(" and CBarcode = ? ");
				params.add(code);
			}
			// The count query must add the same filters in the same order as sql, because both are
			// bound from the one params list by position.
			String sql2="select count(*) from V_TrackAllShipment where 1=1 ";
			if(StringUtils.isNotEmpty(batch)){
				sql2+=(" and batch = ? ");
			}
			if(StringUtils.isNotEmpty(code)){
				sql2+=(" and CBarcode = ? ");
			}
			st = connection.prepareStatement(sql);
			SQLQuery countQuery=session.createSQLQuery(sql2);
			SQLQuery listQuery=session.createSQLQuery(sql);
			// Hibernate positional parameters start at 0 and JDBC's start at 1, hence i and i+1.
			// With batch and code both set, batch binds at 0 and 1, and code binds at 1 and 2.
			for(int i=0;i<params.size();i++){
				countQuery.setString(i, params.get(i));
				listQuery.setString(i, params.get(i));
				st.setString(i+1, params.get(i));
			}
			// The count query yields one row whose single value is cast to Integer for the Page
			// total.
			count=(Integer) countQuery.list().get(0);
			// Page numbers below 1, including the controller's default of 0, are treated as page
			// 1.
			if(pageno<1){
				pageno=1;
			}
			// The offset is DEFAULT_ROWS*(pageno-1), so pageno 3 skips 2*DEFAULT_ROWS rows and
			// then takes at most DEFAULT_ROWS.
			list=listQuery.setFirstResult(Constant.DEFAULT_ROWS*(pageno-1)).setMaxResults(Constant.DEFAULT_ROWS).list();
			rs = st.executeQuery();
		    while(rs.next()){
		        Map<String, Object> map = new HashMap<String, Object>();

		        ResultSetMetaData rsm = rs.getMetaData();
		        int count2 = rsm.getColumnCount();
		        // JDBC columns are numbered from 1, so j runs one ahead of i.
		        for(int i = 0,j=1;i<count2;i++, j++){
		            String name = rsm.getColumnName(j);
		            Object value = rs.getObject(j);
		            map.put(name, value);
		        }
		    }
		} finally{
			if (connection != null) {
                connection.close();
            }
            if (rs != null) {
                rs.close();
            }
            if (st != null) {
                st.close();
            }
            if(session!=null){
            	session.close();
            }
		}
		Page page=new Page(list, pageno, Constant.DEFAULT_ROWS, count);
		return page;
	}
	/**
	 * Each non-empty filter appends one ? condition and one argument, which keeps args in step
	 * with the markers.
	 */
	public Page queryInout(InoutCondition condition) {
		StringBuffer HQL=new StringBuffer();
		HQL.append(" from IndentBusinessControl c,ProductAll p where c.productId = p.id ");
		List<Object> args=new ArrayList<>();
		if (StringUtils.isNotEmpty(condition.getPartnerId())) {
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
			// The order id is matched as a substring, so "123" becomes "%123%".
			HQL.append(" and c.receiptsId like  ? ");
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
		// Both date bounds are inclusive.
		if(condition.getStartDate() !=null){
			HQL.append(" and c.businessDate >= ? ");
			args.add(condition.getStartDate());
		}
		if(condition.getEndDate() !=null){
			HQL.append(" and c.businessDate <= ? ");
			args.add(condition.getEndDate());
		}
		HQL.append(" order by c.created desc ");
		// The page size here is fixed at 20. Each row is an Object[] ordered as in the from
		// clause: IndentBusinessControl, then ProductAll.
		Page page = baseDao.search(HQL.toString(), args.toArray(), 20, condition.getPageno());
		List<Object[]> list = page.getList();
		
		List<IndentBusinessControl> result=new ArrayList<>();
		// Product name, number and unit are copied onto each control entity, so the page ends up
		// listing only IndentBusinessControl objects.
		for(Object[] objs:list){
			IndentBusinessControl control=(IndentBusinessControl) objs[0];
			ProductAll inout=(ProductAll) objs[1];
			control.setProductName(inout.getName());
			control.setProductNo(inout.getNo());
			control.setProductUnit(inout.getUnitCode());
			result.add(control);
		}
		page.setList(result);
		return page;
		
	
	}
}
