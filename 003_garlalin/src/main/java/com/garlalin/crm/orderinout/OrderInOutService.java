/*
 * Finds shipment (out) and receipt (in) documents for a partner, records sending and receiving,
 * and also reads issue bills from an external service. The local path builds HQL text plus a
 * positional argument list and runs it through BaseDao. Send and receive first update the document
 * row, then reload it and its order, and then push signed quantity changes to StockService. The
 * external path has three steps: sWP builds a named-parameter WHERE map, sSql picks the columns
 * for the same type code, and esbPost serializes both to JSON. The JSON results are then mapped
 * onto view beans and combined with local OrderApply and Product rows.
 */
package com.garlalin.crm.orderinout;

import com.garlalin.crm.common.SystemOrgService;
import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderInOut;
import com.garlalin.crm.entity.OrderInOutItem;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.stock.StockService;
import com.garlalin.crm.stock.UpdateStockItem;
import com.garlalin.crm.util.EasRequestHelper;
import com.garlalin.crm.util.esb.EsbAnalyUtil;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.EmployeePartner;
import com.garlalin.crm.view.OrderInOutView;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.Jsons;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Service bean holding the DAO and the stock, personnel and organization services it delegates to.
 */
@Service("orderinoutService")
public class OrderInOutService {
    @Autowired
    BaseDao baseDao;
    @Autowired
    StockService stockService;
    @Autowired
    PersonnelService personnelservice;
    @Autowired
    SystemOrgService systemOrgService;
    /**
     * Accepts only "order by" followed by one or more comma-separated identifiers, each optionally
     * dotted and optionally followed by asc or desc, in any letter case.
     */
    private static final Pattern ORDER_BY_CLAUSE = Pattern.compile(
            "^\\s*order\\s+by\\s+[A-Za-z_][\\w.]*(\\s+(asc|desc))?(\\s*,\\s*[A-Za-z_][\\w.]*(\\s+(asc|desc))?)*\\s*$",
            Pattern.CASE_INSENSITIVE);

    /**
     * Returns the clause with a leading space so it can be appended straight onto the query. For
     * example "order by v.dt desc, v.no" passes, while anything with parentheses, quotes or a
     * semicolon throws IllegalArgumentException.
     */
    private static String orderClause(String orderby) {
        if (!ORDER_BY_CLAUSE.matcher(orderby).matches()) {
            throw new IllegalArgumentException("invalid order by clause");
        }
        return " " + orderby;
    }

    /**
     * Outgoing documents are buy orders where the partner is the supplier, or return orders where
     * the partner is the applyer. In each case Partner p is joined to the other party, so the name
     * filter matches the receiving side.
     */
    public Page findOrderOuts(String partnerId,OrderInOutCondition condition,String orderby){
        StringBuffer HQL = new StringBuffer();
        HQL.append(" select v from OrderInOutView v,Partner p where 1=1 ");
        List<Object> args = new ArrayList<Object>();
        
        // Both branches sit inside one parenthesized OR, so the optional filters that follow apply
        // to both.
        HQL.append(" and (");
        
        HQL.append(" (v.supplierId=? and v.nature=? and p.id=v.applyerId )");
        args.add(partnerId);//supplier
        args.add(TCBJEnum.OrderNature.buy.getValue());
        
        
        HQL.append(" or ");
        
        HQL.append(" (v.applyerId=? and v.nature=? and p.id=v.supplierId )");
        args.add(partnerId);//applyer
        args.add(TCBJEnum.OrderNature.rtn.getValue());
        
        HQL.append(" ) ");
        
        if(StringUtils.isNotEmpty(condition.getReceivePartnerName())){
            HQL.append(" and p.name like ? ");
            args.add("%"+condition.getReceivePartnerName().trim()+"%");
        }
        
        
        if (StringUtils.isNotEmpty(condition.getNo())){
            HQL.append(" and v.no like ? ");
            args.add("%" + condition.getNo().trim() + "%");
        }
        if(condition.getOrderDtS()!=null){
            HQL.append(" and v.dt >= ?");
            args.add(condition.getOrderDtS());
        }
        if(condition.getOrderDtE()!=null){
            HQL.append(" and v.dt <= ?");
            args.add(condition.getOrderDtE());
        }
        // Builds an OR group of one placeholder per state. With states [A, B] it appends " and (
        // v.state = ? or v.state = ? ) " and adds A and B in that order. getStates() must not be
        // null.
        if(condition.getStates().size()>0){
            int i = 0;
            HQL.append(" and ( ");
            for(String state:condition.getStates()){
                HQL.append(" v.state = ?");
                i++;
                if(i<condition.getStates().size()){
                    HQL.append(" or ");
                }
                args.add(state);
            }
            HQL.append(" ) ");
        }
        if (StringUtils.isNotEmpty(orderby))
        {
        	HQL.append(orderClause(orderby));
        }
        
        // Args are in the same order as their placeholders; the page size is fixed at
        // Constant.DEFAULT_ROWS.
        Page page= baseDao.search(HQL.toString(),args.toArray(),Constant.DEFAULT_ROWS,condition.getPageno());
        return page;
    }
    /**
     * Mirror of findOrderOuts with the roles swapped: buy orders where the partner is the applyer,
     * or returns where it is the supplier. p is again the other party, so the name filter matches
     * the sender.
     */
    public Page findOrderIns(String partnerId,OrderInOutCondition condition,String orderby){
        StringBuffer HQL = new StringBuffer();
        HQL.append(" select v from OrderInOutView v,Partner p where 1=1 ");
        List<Object> args = new ArrayList<Object>();
        
        HQL.append(" and (");
        
        HQL.append(" (v.applyerId=? and v.nature=? and p.id=v.supplierId )");
        args.add(partnerId);//applyer
        args.add(TCBJEnum.OrderNature.buy.getValue());
        
        
        HQL.append(" or ");
        
        HQL.append(" (v.supplierId=? and v.nature=? and p.id=v.applyerId )");
        args.add(partnerId);//supplier
        args.add(TCBJEnum.OrderNature.rtn.getValue());
        
        HQL.append(" ) ");
        
        if(StringUtils.isNotEmpty(condition.getSendPartnerName())){
            HQL.append(" and p.name like ? ");
            args.add("%"+condition.getSendPartnerName().trim()+"%");
        }
        
        if (StringUtils.isNotEmpty(condition.getNo())){
            HQL.append(" and v.no like ? ");
            args.add("%" + condition.getNo().trim() + "%");
        }
        if(condition.getOrderDtS()!=null){
            HQL.append(" and v.dt >= ?");
            args.add(condition.getOrderDtS());
        }
        if(condition.getOrderDtE()!=null){
            HQL.append(" and v.dt <= ?");
            args.add(condition.getOrderDtE());
        }
        if(condition.getStates().size()>0){
            int i = 0;
            HQL.append(" and ( ");
            for(String state:condition.getStates()){
                HQL.append(" v.state = ?");
                i++;
                if(i<condition.getStates().size()){
                    HQL.append(" or ");
                }
                args.add(state);
            }
            HQL.append(" ) ");
        }
        if (StringUtils.isNotEmpty(orderby)){
            HQL.append(orderClause(orderby));
        }
        Page page= baseDao.search(HQL.toString(),args.toArray(),Constant.DEFAULT_ROWS,condition.getPageno());
        return page;
    }

    public List<OrderInOutItem> getOrderInOutItems(String id) {
        // The join to Product is only there to sort lines by product number.
        String hql = "select o from OrderInOutItem o , Product p where o.productId = p.id and o.orderInOutId=? order by p.no " ;
        Object[] args = new Object[]{id};
        return baseDao.findEntity(hql, args,OrderInOutItem.class);
    }

    
    public OrderInOutView get(String id){
        OrderInOutView obj=(OrderInOutView)baseDao.get(OrderInOutView.class,id);
        return obj;
    }
    
    
    
    /**
     * The header is saved first and its id is read only afterwards. Every item then gets that id
     * before the item list is saved.
     */
    public void createOrderInOut(OrderInOut io){  
        baseDao.save(io);
        for(OrderInOutItem item:io.getOrderInOutItems()){
            item.setOrderInOutId(io.getId());  
        }  
        baseDao.save(io.getOrderInOutItems());
    }
   
    /**
     * 发货人发货时.调用此方法
     * 该方法会调用库存刷新服务
     * @param opt
     */
    public void send(Employee me,Opt opt){
        //更新单据
        String hql=" update OrderInOut set outerId=?,outOperateDt=?,outDt=?,outRepositoryId=?, state=? where id=? ";
        // Argument order must match the placeholders: operator, operate time, date, repository,
        // the sent state, then the document id.
        Object[] args=new Object[]{opt.getOperatorId(),opt.getOperateDt(),opt.getDt(),opt.getRepositoryId(),TCBJEnum.SendOrReceiveState.sended.getValue(),opt.getId()};
        baseDao.executeHQL(hql, args);
        //发货更新库存
        OrderInOut orderInout=(OrderInOut)baseDao.get(OrderInOut.class, opt.getId());
        OrderApply order=(OrderApply)baseDao.get(OrderApply.class, orderInout.getOrderId());
        List<OrderInOutItem> list=baseDao.findEntity(" from OrderInOutItem where orderInOutId = ?" ,opt.getId(),OrderInOutItem.class);
        List<UpdateStockItem> slist=new ArrayList<UpdateStockItem>();
        for(OrderInOutItem item:list){
            // Sending removes stock, so each quantity is negated; an item of 5 becomes -5.0.
            UpdateStockItem sitem=new UpdateStockItem(item.getId(),item.getProductId(),0.0-item.getQuantity());
            sitem.setSupplierId(order.getSupplierId());
            sitem.setApplyerId(order.getApplyerId());
            slist.add(sitem);
        }
        stockService.updateQuantity(me, order.getSupplierId(),opt.getRepositoryId(), opt.getId(),"发货",slist);
    }
    
    /**
     * 收货人收货时.调用此方法
     * 该方法会调用库存刷新服务
     * @param opt
     */
    public void receive(Employee me,Opt opt){
        //更新单据
        String hql=" update OrderInOut set inerId=?,inOperateDt=?,inDt=?,inRepositoryId=?, state=? where id=? ";
        Object[] args=new Object[]{opt.getOperatorId(),opt.getOperateDt(),opt.getDt(),opt.getRepositoryId(),TCBJEnum.SendOrReceiveState.received.getValue(),opt.getId()};
        baseDao.executeHQL(hql, args);
        //收货更新库存
        OrderInOut orderInout=(OrderInOut)baseDao.get(OrderInOut.class, opt.getId());
        OrderApply order=(OrderApply)baseDao.get(OrderApply.class, orderInout.getOrderId());
        List<OrderInOutItem> list=baseDao.findEntity(" from OrderInOutItem where orderInOutId = ?" ,opt.getId(),OrderInOutItem.class);
        List<UpdateStockItem> slist=new ArrayList<UpdateStockItem>();
        for(OrderInOutItem item:list){
            // Receiving adds stock, so the item quantity is passed as is, unlike the negated
            // amount in send.
            UpdateStockItem sitem=new UpdateStockItem(item.getId(),item.getProductId(),item.getQuantity());
            sitem.setSupplierId(order.getSupplierId());
            sitem.setApplyerId(order.getApplyerId());
            slist.add(sitem);
        }
        stockService.updateQuantity(me, order.getSupplierId(),opt.getRepositoryId(), opt.getId(),"收货",slist);
    }
    
    /**
     * Sets the received state on the OrderApply with this number; it does nothing when no order
     * matches.
     */
    public void receiveNew(String no){
    	OrderApply orderApply = (OrderApply) baseDao.findFirstEntity(" from OrderApply where no = ? ",
                new Object[] { no}, OrderApply.class);
        if(orderApply != null){
        	orderApply.setState(TCBJEnum.SendOrReceiveState.received.getValue());
        }
    }
  //分页 拼条件
    public Map<String, Object> sWP(OrderInOutCondition condition,Employee me,String type){
    	StringBuffer where = new StringBuffer();
    	LinkedHashMap<String, String> mapParams = new LinkedHashMap<String, String>();
    	//where map 默认添加
    	where.append(" where 1=:1 ");
    	mapParams.put("1", "1");
    	String orgId = "";
    	List<Object> idList = new ArrayList<Object>();
    	if(me!=null){
    		//当前合作伙伴不是组织本身时，按该合作伙伴的客户编码过滤
    		//否则按用户所辖大区/地区下的客户编码过滤
			EmployeePartner par = me.getCurrentPartner();
			orgId = par.getOrganizationid();
			// A current partner whose id differs from its organization id is filtered by its own
			// client number. Otherwise the client numbers of customers in the user's big areas or
			// areas are collected into idList.
			if(!par.getId().equals(orgId)){
				Partner partner = (Partner) baseDao.get(Partner.class, par.getId());
				if(partner!=null){
					where.append(" and CUSTOMER_NUMBER=:CUSTOMER_NUMBER ");
					mapParams.put("CUSTOMER_NUMBER", partner.getClientAppNo());
				}
				
			}else{
				//根据内码获得这个用户隶属的大区和地区的编码
				String sb = personnelservice.getFRegionsByUserId(me.getId());
				StringBuffer hql = new StringBuffer();
				hql.append("select p.clientAppNo from Partner p,Customer c where p.id = c.applyerId and p.clientAppNo is not null");
				// The region codes string is placed directly into both IN lists, so it must
				// already be in a form the query accepts.
				hql.append(" and (c.bigAreaCode in ( ").append(sb).append(") or c.areaCode in ( ").append(sb).append(" ))");
				List<Object> list = baseDao.findEntity(hql.toString(),Object.class);
				// disList is applied to the raw client numbers before they go into idList.
				idList = (List) StringUtils.disList(list);
			}
    	}
    	//只查询status为“已发出”的单据
    	where.append(" and DELIVERED_STATUS=:DELIVERED_STATUS ");
    	mapParams.put("DELIVERED_STATUS", "已发出");
		// The date bounds are compared as yyyy-mm-dd strings, so text order matches date order.
		if("1".equals(type)||"2".equals(type)){
			//根据查询条件拼接where
	    	if(StringUtils.isNotEmpty(orgId)){
	    		where.append(" and ORG_ID=:ORG_ID ");
	    		mapParams.put("ORG_ID", systemOrgService.getEasOrgIdByCrmOrgId(orgId));
	    	}
	    	if(StringUtils.isNotEmpty(condition.getReceivePartnerName())){
	    		where.append(" and CUSTOMER_NAME like :CUSTOMER_NAME ");
	    		mapParams.put("CUSTOMER_NAME", "%"+condition.getReceivePartnerName()+"%");
	    	}
	    	if(condition.getOrderDtS() != null){
	    		String dts = DateUtils.formartDate(condition.getOrderDtS(), "yyy-MM-dd");
	    		where.append(" and to_char(BIZDATE,'yyyy-mm-dd') >=:BIZDATE ");
	    		mapParams.put("BIZDATE", dts);
	    	}
	    	if(condition.getOrderDtE() != null){
	    		String dte = DateUtils.formartDate(condition.getOrderDtE(), "yyy-MM-dd");
	    		where.append(" and to_char(BIZDATE,'yyyy-mm-dd') <=:BIZDATE2 ");
	    		mapParams.put("BIZDATE2", dte);
	    	}
	    	if(StringUtils.isNotEmpty(condition.getNo())){
	    		where.append(" and CRM_ORDER_NUMBER like :CRM_ORDER_NUMBER ");
	    		mapParams.put("CRM_ORDER_NUMBER","%"+condition.getNo()+"%");
	    	}
	    	if(idList.size()>0){
	    		// The collected client numbers are joined with "','" and wrapped in quotes, so [A,
	    		// B] becomes CUSTOMER_NUMBER in('A','B').
	    		String ids = StringUtils.listToString(idList, "','");
	    		where.append(" and CUSTOMER_NUMBER in('").append(ids).append("')");
	    	}
	    	where.append("order by BIZDATE desc");
		}
		
		// Type "3" adds only the ESB id filter on top of the delivered-status condition.
		if("3".equals(type) && StringUtils.isNotEmpty(condition.getEsbId())){
			where.append(" and ID =:ID ");
    		mapParams.put("ID", condition.getEsbId());
		}
    	Map<String, Object> map = new HashMap<String, Object>();
    	map.put("where", where.toString());
    	map.put("mapParams", mapParams);
    	return map;
    }
	//查询字段
	public String sSql(String type){
		StringBuffer sql = new StringBuffer();
		if("1".equals(type)){
			sql.append("FID \"id\",ORG_ID,CRM_ORDER_NUMBER \"no\",ORDER_TYPE \"nature\",BIZTYPENAME \"sendType\",");
			sql.append("to_char(TRANSACTION_DATE ,'yyyy-mm-dd HH:mi:ss') \"outDt\",CUSTOMER_NUMBER,");
			sql.append("to_char(BIZDATE,'yyyy-mm-dd HH:mi:ss') \"dt\",ADDRESS \"shippingAddress\",");
			sql.append("LINKMAN \"contacts\",LINKTELL \"phone\",CUSTOMER_NAME \"partnerName\",DELIVERED_STATUS");
		}
		if("2".equals(type)){
			sql.append("count(1) coun");
		}
		if("3".equals(type)){
			sql.append("ship_quantity \"quantity\",SHIP_SUBINV_CODE,DELIVERED_STATUS,to_char(SHIP_TRANSACTION_DATE,'yyyy-mm-dd HH:mi:ss'),SHIP_QUANTITY,");
			sql.append("ID \"id\",ITEM_NUMBER \"productId\",BATCH_NUM \"batchNum\",ISSCORE \"isscore\",SALE_PRICE \"salePrice\",");
			sql.append("to_char(PRODUCT_DATE,'yyyy-mm-dd HH:mi:ss') \"productCreatDate\",to_char(PRODUCT_END_DATE,'yyyy-mm-dd HH:mi:ss') \"productEndDate\",");
			sql.append("PIZHUN_WENHAO \"pizhunWenhao\",ITEM_JIXING \"itemJixing\",ITEM_SCSHANG \"itemScshang\",LIMS_URL \"limsUrl\"  ");
		}
		return sql.toString();
	}
	
	/**
	 * 分页查询已发出的发货单，并带出对应订单的状态
	 */
	public Page findOrderOutsNew(Employee me,OrderInOutCondition condition,int pageno){
		// One call fetches the page of bills and a second call, without paging, fetches the total
		// count.
		int pageSize = Constant.ESB_PAGE_ROWS;
    	//url
    	String url = StringUtils.getEasStock()+"querySaleIssueBill";
    	String body = esbPost(url, sWP(condition, me,"1"), sSql("1"), pageno, pageSize);
		List<OrderInOutView> orderList = (List) Jsons.toListBean(EsbAnalyUtil.getResults(body, null), OrderInOutView.class);
		OrderApply orderApply;
		// Each bill takes its state from the local OrderApply with the same number, or an empty
		// string when there is none.
		for(OrderInOutView orderInOutView : orderList){
			orderApply = (OrderApply) baseDao.findFirstEntity(" from OrderApply where no = ? ",
	                new Object[] {orderInOutView.getNo()}, OrderApply.class);
			if(orderApply != null){
				orderInOutView.setState(orderApply.getState());
			}else{
				orderInOutView.setState("");
			}
		}
    	//count
    	String bodyCount = esbPost(url,sWP(condition, me,"2"), sSql("2"),0,0);
    	int count = 0;
    	if(bodyCount!=null){
    		Map<String, Object> countMap = EsbAnalyUtil.getResult(bodyCount, null);
    		// The unquoted alias coun from sSql("2") is read back under the key COUN; a null body
    		// leaves the count at 0.
    		count = Integer.parseInt(countMap.get("COUN").toString());
    	}
    	Page page = new Page(orderList,pageno,pageSize,count);
		return page;
	}
	
	/**
	 * 根据id找到一张订单
	 */
	public OrderInOutView findOrderById(OrderInOutCondition condition){
		//url
		String url = StringUtils.getEasStock()+"querySaleIssueBill";
		//只返回 一条
		String body = esbPost(url, sWP(condition, null,"1"), sSql("1"),0,0);
		//map bean
		Map<String, Object> OrderInOutView1 = EsbAnalyUtil.getResult(body, null);
		OrderInOutView order = new OrderInOutView();
		Beans.copy(order, OrderInOutView1);
		//以CRM订单的状态和联系人为准
		OrderApply orderApply = (OrderApply) baseDao.findFirstEntity(" from OrderApply where no = ? ",
	            new Object[] { order.getNo()}, OrderApply.class);
		// When a local order exists, its state and contacts replace the fields from the external
		// bill.
		if(orderApply != null){
			order.setState(orderApply.getState());
			order.setOrderContacts(orderApply.getOrderContacts());
			order.setOrderPhone(orderApply.getOrderPhone());
		}else{
			order.setState("");
		}
		return order;
	}
	
	/**
	 * 抽取子订单中的产品信息总计
	 */
	public List<OrderInOutItem> getOrderInOutItemsNew(OrderInOutCondition condition,OrderInOutView orderInOut){
		//url
		String url = StringUtils.getEasStock()+"querySaleIssueBillEntry";
		//查询该发货单的所有明细
		String body = esbPost(url, sWP(condition, null,"3"),sSql("3") , 0, 0);
		//bean
		List<OrderInOutItem> orderItemList = (List) Jsons.toListBean(EsbAnalyUtil.getResults(body, null), OrderInOutItem.class);
		Double quantity = 0.0;
		Double totalMoney = 0.0;
		for(OrderInOutItem order : orderItemList){
			Product product = (Product)baseDao.findFirstEntity(" from Product where easNo = ? ",
			            new Object[] { order.getProductId()}, Product.class);
			// Lines with no matching product keep their raw number and are left out of the totals.
			if(product!=null){
				order.setProductId(product.getId());
				order.setProductType(product.getOrderProdType());
				
				// Only lines with both price and quantity count. For example, 3 at 10 plus 2 at 5
				// gives quantity 5 and totalMoney 40.
				if(order.getSalePrice()!=null && order.getQuantity()!=null){
					quantity += order.getQuantity();
					totalMoney += order.getQuantity() * order.getSalePrice();
				}
				order.setCreatDate(DateUtils.formartDate(order.getProductCreatDate(), "yyy-MM-dd"));
				order.setEndDate(DateUtils.formartDate(order.getProductEndDate(), "yyy-MM-dd"));
			}
		}
		//总计写回发货单
		orderInOut.setQuantity(quantity);
		orderInOut.setTotalMoney(totalMoney);
		return orderItemList;
	}
	
	/**
	 * 请求esb 获取信息
	 */
	public String esbPost(String url,Map<String, Object> map,String sql,int pageno,int pageSize){
		map.put("sql", sql);
		if(pageno != 0 && pageSize!=0){
			map.put("currentPage", pageno);
			map.put("pageSize", pageSize);
		}
		LinkedHashMap<String, String> fieldType = new LinkedHashMap<String, String>();
		map.put("fieldType", fieldType);
		Map<String, String> rm = new HashMap<String, String>();
		// The whole map is sent as one JSON string under the key jsonStr.
		rm.put("jsonStr", Jsons.toJson(map));
		try {
			return EasRequestHelper.getInstance().sendBody(url, rm);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure in the request is printed and rethrown as AppException with code "2021".
			throw new AppException("2021");
		}
	}
}
