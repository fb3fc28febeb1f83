/*
 * Builds HQL queries over the order view from a filter condition and returns paged or full
 * results, and builds the XML request bodies used to update orders. The private baseHql is shared
 * by getOrderList and getOrderListByArgs, so a filter change there affects both the screen listing
 * and the batch list. The three XML builders share getAddElement to add child elements and
 * getFormatXml to serialise the document. The service keeps no state apart from the injected DAO.
 */
package com.garlalin.crm.yorder;

import com.garlalin.crm.view.CxAwkOrderView;
import com.garlalin.crm.view.CxAwkOrderXmView;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.StringUtils;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("YorderCxyService")
public class YorderCxyService {

	/**
	 * Every query in this class goes through this DAO. Paged searches take a row count and a page
	 * number; findEntity returns every match.
	 */
	@Autowired
	private BaseDao baseDao;

	/*
	 * 查询订单列表
	 */
	public Page getOrderList(CxAwkOrderViewCondition con, int pageno) {
		Page page = new Page();
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		baseHql(HQL, args, con);
		// With status "Submitted" and any yfCounts value, the empty Page is returned without
		// querying, even though baseHql has already filled HQL and args.
		if ("Submitted".equals(con.getDelivery_status())
				&& StringUtils.isNotEmpty(con.getYfCounts())) {
			return page;
		}
		// The page size is Constant.BATCH_ROWS, and pageno is passed through unchanged.
		page = baseDao.search(HQL.toString(), args.toArray(), Constant.BATCH_ROWS,
				pageno);// page返回参数
		return page;
	}

	/**
	 * Each "?" appended here must have its value added to args in the same order, because the
	 * parameters bind by position. Reordering one side alone would bind values to the wrong
	 * columns. Empty filters add neither a clause nor an argument.
	 */
	private void baseHql(StringBuffer HQL, List<Object> args,
			CxAwkOrderViewCondition con) {
		HQL.append("from CxAwkOrderView o ");
		HQL.append(" where o.exchange_method = 'SendByTCBJ' ");
		if (StringUtils.isNotEmpty(con.getOrder_no())) {
			HQL.append(" and o.order_no = ?");
			args.add(con.getOrder_no().trim());
		}
		
		if (StringUtils.isNotEmpty(con.getDelivery_status())) {
			// "All" adds a literal NOT IN and no argument, so args stays aligned with the
			// placeholders.
			if ("All".equals(con.getDelivery_status()))
				HQL.append(" and o.delivery_status not in('Refuse','Review','Delivery')");
			else {
				HQL.append(" and o.delivery_status = ?");
				args.add(con.getDelivery_status().trim());
			}
		}
		
		if (StringUtils.isNotEmpty(con.getX_mob_pho_no())) {
			HQL.append(" and o.x_mob_pho_no = ?");
			args.add(con.getX_mob_pho_no().trim());
		}
		
		// One Calendar serves both bounds. setTime resets it before each use, so the start shift
		// does not carry into the end bound.
		Calendar cd = Calendar.getInstance();
		if (con.getCreateDtS() != null) {
			HQL.append(" and o.created >= ?");
			cd.setTime(con.getCreateDtS());
			// The start bound moves back 8 hours, so an input of 00:00 becomes 16:00 on the
			// previous day.
			cd.add(Calendar.HOUR, -8);
			args.add(cd.getTime());
		}

		if (con.getCreateDtE() != null) {
			HQL.append(" and o.created <= ?");
			cd.setTime(con.getCreateDtE());
			// The end bound moves forward one day and then back 8 hours, so an input of 00:00
			// becomes 16:00 on the same day. This keeps the whole selected day under the same
			// 8-hour shift as the start bound.
			cd.add(Calendar.DATE, 1);
			cd.add(Calendar.HOUR, -8);
			args.add(cd.getTime());
		}
		if (StringUtils.isNotEmpty(con.getRdm_chnl())) {
			HQL.append(" and o.rdm_chnl = ?");
			args.add(con.getRdm_chnl().trim());
		}
		if (StringUtils.isNotEmpty(con.getStore_name())) {
			// LIKE filters wrap the trimmed value in % on both sides, so they match the value
			// anywhere in the column.
			HQL.append(" and o.store_name like ? ");
			args.add("%" + con.getStore_name().trim() + "%");
		}
		if (StringUtils.isNotEmpty(con.getStore_code())) {
			HQL.append(" and o.store_code = ?");
			args.add(con.getStore_code().trim());
		}
		if (StringUtils.isNotEmpty(con.getReceiver_address())) {
			HQL.append(" and o.receiver_address like ?");
			args.add("%" + con.getReceiver_address().trim() + "%");
		}
		if (StringUtils.isNotEmpty(con.getReceiver_comments())) {
			HQL.append(" and o.receiver_comments like ?");
			args.add("%" + con.getReceiver_comments().trim() + "%");
		}
		if (StringUtils.isNotEmpty(con.getReceiver_name())) {
			HQL.append(" and o.receiver_name like ?");
			args.add("%" + con.getReceiver_name().trim() + "%");
		}
		if (StringUtils.isNotEmpty(con.getReceiver_phone())) {
			HQL.append(" and o.receiver_phone = ?");
			args.add(con.getReceiver_phone().trim());
		}
		if (StringUtils.isNotEmpty(con.getDelivery_comments())) {
			HQL.append(" and o.delivery_comments like ?");
			args.add("%" + con.getDelivery_comments().trim() + "%");
		}
		if (StringUtils.isNotEmpty(con.getDelivery_company())) {
			HQL.append(" and o.delivery_company like ?");
			args.add("%" + con.getDelivery_company().trim() + "%");
		}
		if (StringUtils.isNotEmpty(con.getDelivery_order_no())) {
			HQL.append(" and o.delivery_order_no like ?");
			args.add("%" + con.getDelivery_order_no().trim() + "%");
		}
		if (StringUtils.isNotEmpty(con.getMem_class_cd())) {
			HQL.append(" and o.mem_class_cd like ?");
			args.add("%" + con.getMem_class_cd().trim() + "%");
		} else {
			// With no class filter given, rows equal to this fixed value are excluded. Under SQL
			// comparison rules, rows whose mem_class_cd is null also fail the != test.
			HQL.append(" and o.mem_class_cd != ?");
			args.add("促销员");
		}
		if (StringUtils.isNotEmpty(con.getName())) {
			HQL.append(" and o.name like ?");
			args.add("%" + con.getName().trim() + "%");
		}
		if (StringUtils.isNotEmpty(con.getComments())) {
			// ischeck "1" keeps comments that match and "2" keeps those that don't; any other
			// value adds no clause. nvl turns a null comment into 0, so it passes the NOT LIKE
			// test unless the pattern matches "0".
			if ("1".equals(con.getIscheck())) {
				HQL.append(" and o.comments like ?");
				args.add("%" + con.getComments().trim() + "%");
			}
			if ("2".equals(con.getIscheck())) {
				HQL.append(" and nvl(o.comments,0) NOT LIKE ? ");
				args.add("%" + con.getComments().trim() + "%");
			}
			
		}
		
		if (StringUtils.isNotEmpty(con.getYfCounts())) {
			// "success" needs jy_counts equal to '0'. For "fail", nvl maps null to 1, so rows with
			// a null jy_counts count as failures. Other values add nothing.
			if ("success".equals(con.getYfCounts())) {
				HQL.append(" and o.jy_counts = '0' ");
			} else if ("fail".equals(con.getYfCounts())) {
				HQL.append(" and nvl(o.jy_counts,1) != '0' ");
			}
		}
		
		HQL.append(" order by o.created desc");
	}
	
	
	
	/*
	 * 根据行ID查询订单明细
	 */
	public Map<String, Object> getOrderDetail(CxAwkOrderViewCondition condition, int pageno) {
		Map<String, Object> map = new HashMap<String, Object>();
		CxAwkOrderView cxAwkOrderView = baseDao.get(CxAwkOrderView.class, condition.getId());
		map.put("cxAwkOrderView", cxAwkOrderView);
		Page page = new Page();
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		HQL.append("from CxAwkOrderXmView o where 1=1 and o.par_row_id = ? ");
		args.add(condition.getId().trim());
		page = baseDao.search(HQL.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);// page返回参数
		map.put("page", page);
		return map;
	}
	
	
	/*
	 * 生成订单更新的XML
	 */
	public String updateCxyOrder(CxAwkOrderView cxAwkOrderView) {
		
		// Elements are added in a fixed order. DeliveryStatus is left out when the status is "保存",
		// and DeliveryDate (today, MM/dd/yyyy) is added only when the status is "已发送".
		Element e = DocumentHelper.createElement("RedeemReq");
		getAddElement(e, "SerialNumber", cxAwkOrderView.getOrder_no());
		if(!"保存".equals(cxAwkOrderView.getDelivery_status())){
			getAddElement(e, "DeliveryStatus", cxAwkOrderView.getDelivery_status());
		}
		getAddElement(e, "ReceiverName", cxAwkOrderView.getReceiver_name());
		getAddElement(e, "ReceiverAddr", cxAwkOrderView.getReceiver_address());
		getAddElement(e, "ReceiverPhone", cxAwkOrderView.getReceiver_phone());
		getAddElement(e, "ReceiverComments", cxAwkOrderView.getReceiver_comments());
		getAddElement(e, "DeliveryOrderNo", cxAwkOrderView.getDelivery_order_no());
		getAddElement(e, "DeliveryComments", cxAwkOrderView.getDelivery_comments());
		getAddElement(e, "DeliveryCompany", cxAwkOrderView.getDelivery_company());
		if ("已发送".equals(cxAwkOrderView.getDelivery_status())) {
			SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
			// 获取当前时间
			String dateStr = formatter.format(new Date());
			getAddElement(e, "DeliveryDate", dateStr);
		}
		Document document = DocumentHelper.createDocument();
		document.add(e);
		String resultXml = getFormatXml(document);
		return resultXml;
	}

	/**
	 * Always adds the child element. A null or empty value becomes an empty text node, so each
	 * named element appears in the XML.
	 */
	public Element getAddElement(Element e, String name, String value) {
		Element sub_Element = e.addElement(name);
		if (StringUtils.isEmpty(value)) {
			value = "";
		}
		sub_Element.addText(value);
		return sub_Element;
	}

	public String getFormatXml(Document doc) {
		String s = "";
		try {
			// 指定XML编码
			OutputFormat format = new OutputFormat("", true);
			format.setEncoding("UTF-8");
			StringWriter out = new StringWriter();
			XMLWriter xmlWriter = new XMLWriter(out, format);
			xmlWriter.write(doc);
			xmlWriter.flush();
			s = out.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/*
	 * 根据条件批量查询符合数据
	 */
	public List<CxAwkOrderView> getOrderListByArgs(CxAwkOrderViewCondition con){
		StringBuffer hql = new StringBuffer();
		List<Object> params = new ArrayList<Object>();
		// Same short-circuit as getOrderList, checked here before the query is built.
		if ("Submitted".equals(con.getDelivery_status())
				&& StringUtils.isNotEmpty(con.getYfCounts())) {
			return new ArrayList<CxAwkOrderView>();
		}
		baseHql(hql, params, con);
		// Unlike getOrderList, returns every matching row with no paging.
		return baseDao.findEntity(hql.toString(), params.toArray(), CxAwkOrderView.class);
	}
	/**
	 * 生成需要批量更新的XML订单
	 * @param cxAwkOrderView
	 * @return	String
	 */
	public String updateCxyBatch(CxAwkOrderView cxAwkOrderView) {
		// Returns null when row_id is null. DeliveryStatus carries getDeliveryStatusName, not the
		// status code, and is left out when the code is "XGBZ". DeliveryDate is added only for the
		// code "Sended".
		Document document = DocumentHelper.createDocument();
		
		String resultXml = null;
		if (cxAwkOrderView.getRow_id() != null) {
			Element e = DocumentHelper.createElement("RedeemReq");
			getAddElement(e, "Comments", cxAwkOrderView.getComments());
			if(!"XGBZ".equals(cxAwkOrderView.getDelivery_status())){
				getAddElement(e, "DeliveryStatus", cxAwkOrderView.getDeliveryStatusName());
			}
			getAddElement(e, "SerialNumber", cxAwkOrderView.getOrder_no());
			if ("Sended".equals(cxAwkOrderView.getDelivery_status())) {
				SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
				// 获取当前时间
				String dateStr = formatter.format(new Date()); 
				getAddElement(e, "DeliveryDate", dateStr);
			}
			document.add(e);
			resultXml = getFormatXml(document);
		}
		return resultXml;
	}
	
	
	public List<CxAwkOrderXmView> findOrderItemByPid(String orderId) {
		// Returns all item rows for the parent id without paging; the id is not trimmed here.
		return baseDao.findEntity("from CxAwkOrderXmView o where o.par_row_id = ?", orderId, CxAwkOrderXmView.class);
	}
	
	
	/*
	 * 批量导入订单发货信息回写
	 */
	public String importCxyUpdateOrder(CxAwkOrderView cxAwkOrderView) {
		
		
		// Holds only the delivery fields and the serial number, with no status or receiver data.
		// DeliveryDate is set to today on every call.
		Element e = DocumentHelper.createElement("RedeemReq");
		getAddElement(e, "SerialNumber", cxAwkOrderView.getOrder_no());
		getAddElement(e, "DeliveryOrderNo", cxAwkOrderView.getDelivery_order_no());
		getAddElement(e, "DeliveryComments", cxAwkOrderView.getDelivery_comments());
		getAddElement(e, "DeliveryCompany", cxAwkOrderView.getDelivery_company());
		
		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
		// 获取当前时间
		String dateStr = formatter.format(new Date());
		getAddElement(e, "DeliveryDate", dateStr);
		
		Document document = DocumentHelper.createDocument();
		document.add(e);
		String resultXml = getFormatXml(document);
		return resultXml;
	}
	

}
