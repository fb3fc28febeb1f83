/*
 * Builds and runs filtered queries over redemption-order views, loads one order with a paged list
 * of its item lines, and turns an order plus its item rows into a RedeemReq XML request. baseHql
 * is shared by the paged list and the unpaged export, so both apply the same filters and ordering.
 * The three XML builders each fetch CxAwkOrderXmView rows by par_row_id, add fields through
 * getAddElement, and serialize with getFormatXml. updateOrderNew sends an XML string to a Siebel
 * workflow and returns its error code, description and primary row id.
 */
package com.garlalin.crm.yorder;

import com.siebel.data.SiebelDataBean;
import com.siebel.data.SiebelPropertySet;
import com.siebel.data.SiebelService;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.siebel.service.SiebelUtil;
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

@Service("YorderService")
public class YorderService {
	/**
	 * Spring injects this DAO, and every query and entity load in this class goes through it.
	 */
	@Autowired
	private BaseDao baseDao;

	// 换购列表查询
	@SuppressWarnings("unchecked")
	public Page getOrderList(CxAwkOrderViewCondition con,int pageno) {
		// When the shortcut below applies, this empty Page is what the caller receives, not null.
		Page page = new Page();
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// The query is built before the shortcut check, so it is built even when the method
		// returns early.
		baseHql(HQL, args, con);
		
		//“已提交”状态下带回传条件查询时，直接返回空结果
		if("Submitted".equals(con.getDelivery_status()) && StringUtils.isNotEmpty(con.getYfCounts())){
			return page;
		}
		
		// Rows per page come from Constant.BATCH_ROWS, and pageno is passed to the DAO unchanged.
		page = baseDao.search(HQL.toString(), args.toArray(), Constant.BATCH_ROWS, pageno);
		return page;
	}
	
	//分页、导出查询条件
	private void baseHql(StringBuffer HQL, List<Object> args, CxAwkOrderViewCondition con){
		// Each optional filter below appends one clause, plus at most one value, to args. The "?"
		// placeholders and args must stay in the same order, because they are bound by position.
		HQL.append(" from CxAwkOrderView o ");
		// Every list and export query is limited to orders whose exchange_method is SendByTCBJ.
		HQL.append(" where o.exchange_method = 'SendByTCBJ' ");
		
		if (StringUtils.isNotEmpty(con.getOrgId())) {
			HQL.append(" and o.bh_brandid = ?");
			args.add(con.getOrgId().trim());
		}
		if (StringUtils.isNotEmpty(con.getOrder_no())) {
			HQL.append(" and o.order_no = ?");
			args.add(con.getOrder_no().trim());
		}
		if (StringUtils.isNotEmpty(con.getDelivery_status())) {
			// "All" adds no argument and excludes the Refuse, Review and Delivery statuses. Any
			// other non-empty status must match exactly.
			if("All".equals(con.getDelivery_status())){
				HQL.append(" and o.delivery_status not in('Refuse','Review','Delivery')");
			}else{
				HQL.append(" and o.delivery_status = ?");
				args.add(con.getDelivery_status().trim());
			}
		}
		if (StringUtils.isNotEmpty(con.getX_mob_pho_no())) {
			HQL.append(" and o.x_mob_pho_no = ?");
			args.add(con.getX_mob_pho_no().trim());
		}
		// One Calendar is reused for both date bounds. setTime resets it each time, so the
		// start-date shift does not carry over into the end-date shift.
		Calendar cd = Calendar.getInstance();
		if (con.getCreateDtS() != null) {
			HQL.append(" and o.created >= ?");
			//查询时间减去8小时，换算为siebel中存储的时间
			cd.setTime(con.getCreateDtS());
			cd.add(Calendar.HOUR, -8);
			args.add(cd.getTime());
		}
		if (con.getCreateDtE() != null) {
			HQL.append(" and o.created <= ?");
			cd.setTime(con.getCreateDtE());
			// The end bound moves one day forward and then eight hours back. An end date at
			// midnight of day D becomes 16:00 of day D in stored time, which covers the whole
			// local day D. A start date at midnight of day D becomes 16:00 of day D-1.
			cd.add(Calendar.DAY_OF_MONTH, 1);
			cd.add(Calendar.HOUR, -8);
			args.add(cd.getTime());
		}
		
		if (StringUtils.isNotEmpty(con.getRdm_chnl())) {
			HQL.append(" and o.rdm_chnl = ?");
			args.add(con.getRdm_chnl().trim());
		}
		if (StringUtils.isNotEmpty(con.getStore_name())) {
			// Fuzzy filters trim the input and wrap it in wildcards, so "abc" is bound as "%abc%".
			HQL.append(" and o.store_name like ? ");
			args.add(new StringBuilder("%").append(con.getStore_name().trim()).append("%").toString());
		}
		if (StringUtils.isNotEmpty(con.getStore_code())) {
			HQL.append(" and o.store_code = ?");
			args.add(con.getStore_code().trim());
		}
		if (StringUtils.isNotEmpty(con.getReceiver_address())) {
			HQL.append(" and o.receiver_address like ?");
			args.add(new StringBuilder("%").append(con.getReceiver_address().trim()).append("%").toString());
		}
		if (StringUtils.isNotEmpty(con.getReceiver_comments())) {
			HQL.append(" and o.receiver_comments like ?");
			args.add(new StringBuilder("%").append(con.getReceiver_comments().trim()).append("%").toString());
		}
		if (StringUtils.isNotEmpty(con.getReceiver_name())) {
			HQL.append(" and o.receiver_name like ?");
			args.add(new StringBuilder("%").append(con.getReceiver_name().trim()).append("%").toString());
		}
		if (StringUtils.isNotEmpty(con.getReceiver_phone())) {
			HQL.append(" and o.receiver_phone = ?");
			args.add(con.getReceiver_phone().trim());
		}
		if (StringUtils.isNotEmpty(con.getDelivery_comments())) {
			HQL.append(" and o.delivery_comments like ?");
			args.add(new StringBuilder("%").append(con.getDelivery_comments().trim()).append("%").toString());
		}
		if (StringUtils.isNotEmpty(con.getDelivery_company())) {
			HQL.append(" and o.delivery_company like ?");
			args.add(new StringBuilder("%").append(con.getDelivery_company().trim()).append("%").toString());
		}
		if (StringUtils.isNotEmpty(con.getDelivery_order_no())) {
			HQL.append(" and o.delivery_order_no like ?");
			args.add(new StringBuilder("%").append(con.getDelivery_order_no().trim()).append("%").toString());
		}
		if (StringUtils.isNotEmpty(con.getMem_class_cd())) {
			HQL.append(" and o.mem_class_cd like ? ");
			args.add(new StringBuilder("%").append(con.getMem_class_cd().trim()).append("%").toString());
		}
		if (StringUtils.isNotEmpty(con.getName())) {
			HQL.append(" and o.name like ? ");
			args.add(new StringBuilder("%").append(con.getName().trim()).append("%").toString());
		}
		if (StringUtils.isNotEmpty(con.getComments())) {
			// Ischeck "1" keeps orders whose comments contain the text, and "2" keeps those that
			// do not. Any other Ischeck value ignores the comment text.
			if("1".equals(con.getIscheck())){
				HQL.append(" and o.comments like ? ");
				args.add(new StringBuilder("%").append(con.getComments().trim()).append("%").toString());
			}
			if("2".equals(con.getIscheck())){
				// nvl turns a null comment into 0. Orders without comments therefore usually pass
				// the NOT LIKE test instead of being dropped as null.
				HQL.append(" and nvl(o.comments,0) NOT LIKE ? ");
				args.add(new StringBuilder("%").append(con.getComments().trim()).append("%").toString());
			}
		}
		
		if (StringUtils.isNotEmpty(con.getYfCounts())) {
			// "success" needs jy_counts to equal '0'. "fail" treats a null count as 1, so orders
			// with no count fall under fail. Other values add no clause.
			if("success".equals(con.getYfCounts())){
				HQL.append(" and o.jy_counts = '0' ");
			}else if("fail".equals(con.getYfCounts())){
				HQL.append(" and nvl(o.jy_counts,1) != '0' ");
			}
		}
		
		if (StringUtils.isNotEmpty(con.getOrder_ship_type())) {
			HQL.append(" and o.order_ship_type = ? ");
			args.add(con.getOrder_ship_type().trim());
		}
		
		// Results are newest first. The export uses this same ordering.
		HQL.append(" order by o.created desc");
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> getOrderDetail(CxAwkOrderViewCondition condition,int pageno) {
		Map<String, Object> map = new HashMap<String, Object>();
		CxAwkOrderView cxAwkOrderView = baseDao.get(CxAwkOrderView.class, condition.getId());
		map.put("cxAwkOrderView", cxAwkOrderView);
		
		Page page = new Page();
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		HQL.append("from CxAwkOrderXmView o where 1=1 and o.par_row_id = ? ");
		args.add(condition.getId().trim());
		// Item pages use Constant.DEFAULT_ROWS rows, not the BATCH_ROWS used by the order list.
		page = baseDao.search(HQL.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
		map.put("page", page);
		return map;
	}
	
	
	@SuppressWarnings("unchecked")
	public String updateOrder(CxAwkOrderView cxAwkOrderView){
		
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		HQL.append("from CxAwkOrderXmView o where 1=1 and o.par_row_id = ? ");
		args.add(cxAwkOrderView.getRow_id().trim());
		
		// These are the order's item rows, matched by the order's row_id as par_row_id. They
		// become the ProdList entries below.
		List<Object> list = baseDao.findEntity(HQL.toString(), args.toArray());

		Element e = DocumentHelper.createElement("RedeemReq");
		getAddElement(e, "SerialNumber", cxAwkOrderView.getOrder_no());
		// DeliveryStatus is left out when the status is "保存", so that request carries no status
		// change.
		if(!"保存".equals(cxAwkOrderView.getDelivery_status())){
			getAddElement(e, "DeliveryStatus", cxAwkOrderView.getDelivery_status());
		}
		getAddElement(e,"ReceiverName",cxAwkOrderView.getReceiver_name());
		getAddElement(e,"ReceiverAddr",cxAwkOrderView.getReceiver_address());
		getAddElement(e,"ReceiverPhone",cxAwkOrderView.getReceiver_phone());
		getAddElement(e,"ReceiverComments",cxAwkOrderView.getReceiver_comments());
		getAddElement(e,"DeliveryOrderNo",cxAwkOrderView.getDelivery_order_no());
		getAddElement(e,"DeliveryComments",cxAwkOrderView.getDelivery_comments());
		getAddElement(e,"DeliveryCompany",cxAwkOrderView.getDelivery_company());
		// DeliveryDate is today's date as MM/dd/yyyy, and it is added only when the status is
		// "已发送".
		if("已发送".equals(cxAwkOrderView.getDelivery_status())){
		    SimpleDateFormat  formatter = new SimpleDateFormat("MM/dd/yyyy");      //设定格式
            String dateStr = formatter.format(new Date());
			getAddElement(e, "DeliveryDate", dateStr);
		}
		  // The document stays empty until the finished root is added after ProdList is filled.
		  Document _document = DocumentHelper.createDocument() ;
	      // ProdList is always present, even with no items, and then it is simply empty.
	      Element e_prodList = e.addElement("ProdList");
	      
	      for(int i =0;i<list.size();i++){
	    	  CxAwkOrderXmView cxAwkOrderXmView= (CxAwkOrderXmView) list.get(i);
	    	  Element e_prodInfo = e_prodList.addElement("ProdInfo");
	    	  getAddElement(e_prodInfo, "ItemId", cxAwkOrderXmView.getRow_id());
	    	  getAddElement(e_prodInfo, "BarCode", cxAwkOrderXmView.getProduct_code());
	    	  getAddElement(e_prodInfo, "SecurityCode", cxAwkOrderXmView.getValidate_code());
	    	  // Each item row must have a non-null quantity, because toString is called on it
	    	  // directly.
	    	  getAddElement(e_prodInfo, "Quantity", cxAwkOrderXmView.getProduct_quantity().toString());
	      }
		  _document.add(e);
		  String resultXml =getFormatXml(_document);
		  return resultXml;
	}
	

	public Map<String, String> updateOrderNew(String xml){
		SiebelDataBean dataBean = null;
		SiebelService businessService = null;
		try {
			// Opens a Siebel session; the finally block logs it off.
			dataBean=SiebelUtil.connect();
			businessService = dataBean.getService("Workflow Process Manager JLD");
			SiebelPropertySet input = new SiebelPropertySet();
			SiebelPropertySet output = new SiebelPropertySet();
			
			// The workflow name, the XML and the source tag go in as input properties, and
			// RunProcess writes its results into output.
			input.setProperty("ProcessName", "TCBJ_ExchangeOrderUpdate_WF");
			input.setProperty("InXml", xml);
			input.setProperty("Source", "TCBJCRM");
			
			businessService.invokeMethod("RunProcess",input,output);
			
			String ErrCode = output.getProperty("ErrCode");
			String ErrDesc = output.getProperty("ErrDesc");
			String rowId = output.getProperty("PrimaryRowId");
			// The keys are ErrCode, ErrDesc and rowId. rowId is read from the PrimaryRowId output
			// property.
			Map<String, String> map = new HashMap<String, String>();
			map.put("ErrCode", ErrCode);
			map.put("ErrDesc", ErrDesc);
			map.put("rowId", rowId);
			return map;
		} catch(com.garlalin.crm.exception.AppException es){
			// AppException passes through unchanged. Any other exception is wrapped with code
			// "8007" and its message.
			throw es;
		}catch (Exception e) {
			throw new AppException("8007",e.getMessage());
		}finally{
			// Cleanup swallows every exception. If connect or getService failed and left a field
			// null, the resulting NullPointerException is also ignored here.
			try {
				businessService.release();
				dataBean.logoff();
			} catch (Exception ex) {
			}
		}
	}
	
	/**
	 * Adds a child with the given name and text, and returns that child. Null or empty values
	 * become empty text, so the element is always written.
	 */
	public Element getAddElement(Element e, String name, String value) {
		Element sub_Element = e.addElement(name);
		if(StringUtils.isEmpty(value)){
			value="";
		}
		sub_Element.addText(value);
		return sub_Element;
	}
	
	public String getFormatXml(Document doc)
	  {
		String s = "";
		try
		{
		  // The empty indent string and newlines=true put each element on its own line without
		  // indentation. The encoding is declared as utf-8.
		  OutputFormat format = new OutputFormat("", true);
		  format.setEncoding("utf-8");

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
	
	/**
	 * 按查询条件获取全部订单（导出用）
	 * @param con
	 * @return
	 */
	public List<CxAwkOrderView> getOrderListByArgs(CxAwkOrderViewCondition con){
		StringBuffer hql = new StringBuffer();
		List<Object> params = new ArrayList<Object>();
		
		//“已提交”状态下带回传条件查询时，直接返回空结果
		if("Submitted".equals(con.getDelivery_status()) && StringUtils.isNotEmpty(con.getYfCounts())){
			return new ArrayList<CxAwkOrderView>();
		}
		
		baseHql(hql, params, con);
		// The export is unpaged and returns every order that matches the shared filters.
		return baseDao.findEntity(hql.toString(), params.toArray(),CxAwkOrderView.class);
	}
	

	/**更新订单
	 * @param cxAwkOrderView
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public String updateBatch (CxAwkOrderView cxAwkOrderView) {

		  Document _document = DocumentHelper.createDocument() ;
		 String resultXml = null;
		 if(cxAwkOrderView.getRow_id()!=null){
				Element e = DocumentHelper.createElement("RedeemReq");
				getAddElement(e, "Comments", cxAwkOrderView.getComments());
				
				// The XGBZ status sends no DeliveryStatus. Any other status sends its display name
				// from getDeliveryStatusName, not the status code.
				if (!"XGBZ".equals(cxAwkOrderView.getDelivery_status())) {
					getAddElement(e, "DeliveryStatus", cxAwkOrderView.getDeliveryStatusName());
				}
				getAddElement(e, "SerialNumber", cxAwkOrderView.getOrder_no());
				// DeliveryDate, today's date as MM/dd/yyyy, is added only when the status code is
				// "Sended".
				if ("Sended".equals(cxAwkOrderView.getDelivery_status())) {
					SimpleDateFormat  formatter = new SimpleDateFormat("MM/dd/yyyy");  
		            String dateStr = formatter.format(new Date());
					getAddElement(e, "DeliveryDate", dateStr);
				}
				
				//按订单号查出订单row_id，作为明细查询的par_row_id
		    	  StringBuffer HQL2 = new StringBuffer();
				 List<Object> args2 = new ArrayList<Object>();
				  HQL2.append("from CxAwkOrderView o where o.order_no = ? ");
				  // order_no must be non-null here, because it is trimmed.
				  args2.add(cxAwkOrderView.getOrder_no().trim());
				  
				  List<Object> list2 = baseDao.findEntity(HQL2.toString(), args2.toArray());
				  
				  // The row_id is replaced by the id of the order found by order number. If
				  // several orders match, the last one wins. If none match, the row_id passed in
				  // is kept.
				  for(int i =0;i<list2.size();i++){
		    		  CxAwkOrderView cv = (CxAwkOrderView) list2.get(i);
		    		  cxAwkOrderView.setRow_id(cv.getRow_id());
		    	  }
			
				  
				StringBuffer HQL = new StringBuffer();
				List<Object> args = new ArrayList<Object>();
				HQL.append("from CxAwkOrderXmView o where 1=1 and o.par_row_id = ? ");
				args.add(cxAwkOrderView.getRow_id().trim());
				
				// Items are looked up with the row_id resolved above. The passed-in row_id is used
				// only when no order matched.
				List<Object> list = baseDao.findEntity(HQL.toString(), args.toArray());
			      Element e_prodList = e.addElement("ProdList");
			      for(int j =0;j<list.size();j++){
			    	  CxAwkOrderXmView cxAwkOrderXmView= (CxAwkOrderXmView) list.get(j);
			    	  Element e_prodInfo = e_prodList.addElement("ProdInfo");
			    	  getAddElement(e_prodInfo, "ItemId", cxAwkOrderXmView.getRow_id());
			    	  getAddElement(e_prodInfo, "BarCode", cxAwkOrderXmView.getProduct_code());
			    	  getAddElement(e_prodInfo, "SecurityCode", cxAwkOrderXmView.getValidate_code());
			    	  getAddElement(e_prodInfo, "Quantity", cxAwkOrderXmView.getProduct_quantity().toString());
			      }
				  _document.add(e);
				  resultXml =getFormatXml(_document);
			    return resultXml;
			}
			return resultXml;
	}
	
	/**
	 * 根据订单ID获取订单对应商品
	 * @param orderId 该订单ID
	 */
	public List<CxAwkOrderXmView> findOrderItemByPid(String orderId) {
		
		// Unpaged and untrimmed: orderId is bound exactly as given.
		return baseDao.findEntity("from CxAwkOrderXmView o where o.par_row_id = ?",orderId, CxAwkOrderXmView.class);
	}

	@SuppressWarnings("unchecked")
	public String importUpdateOrder(CxAwkOrderView cxAwkOrderView) {
		
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		HQL.append("from CxAwkOrderXmView o where 1=1 and o.par_row_id = ? ");
		args.add(cxAwkOrderView.getRow_id().trim());
		//获得Item表的数据
		List<Object> list = baseDao.findEntity(HQL.toString(), args.toArray());

		//SerialNumber、DeliveryOrderNo、DeliveryCompany、DeliveryComments、DeliveryDate、ProdList
		Element e = DocumentHelper.createElement("RedeemReq");
		getAddElement(e, "SerialNumber", cxAwkOrderView.getOrder_no());
		getAddElement(e, "DeliveryOrderNo", cxAwkOrderView.getDelivery_order_no());
		getAddElement(e,"DeliveryComments", cxAwkOrderView.getDelivery_comments());
		getAddElement(e,"DeliveryCompany", cxAwkOrderView.getDelivery_company());
	    SimpleDateFormat  formatter = new SimpleDateFormat("MM/dd/yyyy"); 
        String dateStr = formatter.format(new Date());
        
		// The date is always included here, whatever the order's status.
		getAddElement(e,"DeliveryDate", dateStr);
		
		  Document _document = DocumentHelper.createDocument() ;
	      // As in updateOrder, ProdList is always written and each item needs a non-null quantity.
	      Element e_prodList = e.addElement("ProdList");
	      for(int i =0;i<list.size();i++){
	    	  CxAwkOrderXmView cxAwkOrderXmView= (CxAwkOrderXmView) list.get(i);
	    	  Element e_prodInfo = e_prodList.addElement("ProdInfo");
	    	  getAddElement(e_prodInfo, "ItemId", cxAwkOrderXmView.getRow_id());
	    	  getAddElement(e_prodInfo, "BarCode", cxAwkOrderXmView.getProduct_code());
	    	  getAddElement(e_prodInfo, "SecurityCode", cxAwkOrderXmView.getValidate_code());
	    	  getAddElement(e_prodInfo, "Quantity", cxAwkOrderXmView.getProduct_quantity().toString());
	      }
		  _document.add(e);
		  String resultXml =getFormatXml(_document);
		  return resultXml;
	}

}
