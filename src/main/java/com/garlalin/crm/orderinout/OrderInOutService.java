/*
 * Finds shipment (out) and receipt (in) documents in two ways. One is local HQL over
 * OrderInOutView joined to Partner. The other is remote ESB queries, whose where-clause comes from
 * sWP and column list from sSql, and which are posted by esbPost. send and receive stamp a
 * document's state and then push signed per-item quantity changes to StockService.
 * findOrderOutsNew lists remote issue bills and fills in each one's state from the local
 * OrderApply with the same number. When a batch or material filter is set, it also fetches each
 * bill's header and items through findOrderById and getOrderInOutItemsNew and filters them
 * locally.
 */
package com.garlalin.crm.orderinout;

import com.garlalin.common.config.ConfigFactory;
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

@Service("orderinoutService")
public class OrderInOutService {
	
	/**
	 * Accepts only "order by" followed by comma-separated dotted identifiers, each with an
	 * optional asc or desc, in any letter case; " order by v.dt desc, v.no" matches, while text
	 * with quotes, parentheses or semicolons does not.
	 */
	private static final Pattern ORDER_BY_CLAUSE = Pattern.compile(
			"(?i)\\s*order\\s+by\\s+[\\w.]+(\\s+(asc|desc))?(\\s*,\\s*[\\w.]+(\\s+(asc|desc))?)*\\s*");
	
	/**
	 * Returns the clause unchanged only when the whole string matches, so it can be appended
	 * verbatim to HQL; otherwise it throws IllegalArgumentException. Callers only pass non-empty
	 * strings.
	 */
	private static String orderByClause(String orderby) {
		if (!ORDER_BY_CLAUSE.matcher(orderby).matches()) {
			throw new IllegalArgumentException("invalid order by clause");
		}
		return orderby;
	}
	
	@Autowired
	BaseDao baseDao;
	
	@Autowired
	StockService stockService;
	
	@Autowired
	PersonnelService personnelservice;
	
	@Autowired
	SystemOrgService systemOrgService;

	/**
	 * Outgoing documents for partnerId are buy orders it supplies (p joined as the applyer) or
	 * return orders it applies for (p joined as the supplier), so p is always the receiving side
	 * and the receive-name filter applies to it.
	 */
	public Page findOrderOuts(String partnerId, OrderInOutCondition condition,
			String orderby) {

		StringBuffer HQL = new StringBuffer();
		// "1=1" lets every optional filter below begin with " and ".
		HQL.append(" select v from OrderInOutView v,Partner p where 1=1 ");
		List<Object> args = new ArrayList<Object>();
		
		HQL.append(" and (");
		HQL.append(" (v.supplierId=? and v.nature=? and p.id=v.applyerId )");
		args.add(partnerId);
		args.add(TCBJEnum.OrderNature.buy.getValue());
		
		HQL.append(" or ");
		HQL.append(" (v.applyerId=? and v.nature=? and p.id=v.supplierId )");
		args.add(partnerId);
		args.add(TCBJEnum.OrderNature.rtn.getValue());
		HQL.append(" ) ");
		
		if (StringUtils.isNotEmpty(condition.getReceivePartnerName())){
			HQL.append(" and p.name like ? ");
			args.add("%"+condition.getReceivePartnerName().trim()+"%");
		}
		
		if (StringUtils.isNotEmpty(condition.getNo())){
			HQL.append(" and v.no like ? ");
			args.add("%"+condition.getNo().trim()+"%");
		}
		
		if (condition.getOrderDtS()!=null){
			HQL.append(" and v.dt >= ?");
			args.add(condition.getOrderDtS());
		}

		if (condition.getOrderDtE()!=null){
			HQL.append(" and v.dt <= ?");
            args.add(condition.getOrderDtE());
		}
		
		// States are OR-ed inside one parenthesised group, and the counter leaves " or " off after
		// the last one; states [a,b] give " and (  v.state = ? or  v.state = ? ) " with args a, b.
		// Arguments must be added in the same order as their placeholders.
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
		
		if (StringUtils.isNotEmpty(orderby)) {
			HQL.append(" "+orderByClause(orderby)+"");
		}

		// Pages by Constant.DEFAULT_ROWS, with the page number taken from the condition.
		return baseDao.search(HQL.toString(), args.toArray(), Constant.DEFAULT_ROWS,	condition.getPageno());
	}
	
	/**
	 * Mirror of findOrderOuts for incoming documents: buy orders the partner applies for, or
	 * return orders it supplies, with p as the sending side, so the name filter uses
	 * sendPartnerName.
	 */
	public Page findOrderIns(String partnerId, OrderInOutCondition condition,
			String orderby) {

		StringBuffer HQL = new StringBuffer();
		HQL.append(" select v from OrderInOutView v,Partner p where 1=1 ");
		List<Object> args = new ArrayList<Object>();
		
		HQL.append(" and (");
		HQL.append(" (v.applyerId=? and v.nature=? and p.id=v.supplierId )");
		args.add(partnerId);
		args.add(TCBJEnum.OrderNature.buy.getValue());
		
		HQL.append(" or ");
		HQL.append(" (v.supplierId=? and v.nature=? and p.id=v.applyerId )");
		args.add(partnerId);
		args.add(TCBJEnum.OrderNature.rtn.getValue());
		HQL.append(" ) ");
		
		if (StringUtils.isNotEmpty(condition.getSendPartnerName())){
			HQL.append(" and p.name like ? ");
			args.add("%"+condition.getSendPartnerName().trim()+"%");
		}
		
		if (StringUtils.isNotEmpty(condition.getNo())){
			HQL.append(" and v.no like ? ");
			args.add("%"+condition.getNo().trim()+"%");
		}
		
		if (condition.getOrderDtS()!=null){
			HQL.append(" and v.dt >= ?");
			args.add(condition.getOrderDtS());
		}

		if (condition.getOrderDtE()!=null){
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
		
		if (StringUtils.isNotEmpty(orderby)) {
			HQL.append(" "+orderByClause(orderby)+"");
		}

		return baseDao.search(HQL.toString(), args.toArray(), Constant.DEFAULT_ROWS,	condition.getPageno());
	}

	public List<OrderInOutItem> getOrderInOutItems(String id) {
		
		// The join to Product serves only to sort by product number, and it drops any item whose
		// productId has no Product row.
		String hql = "select o from OrderInOutItem o , Product p where o.productId = p.id and o.orderInOutId=? order by p.no ";
		Object[] args = { id };
		return baseDao.findEntity(hql, args, OrderInOutItem.class);
	}

	public OrderInOutView get(String id){
		OrderInOutView obj = baseDao.get(OrderInOutView.class, id);
		return obj;
	}

	/**
	 * Saves the header first, then stamps each item with the header's id before saving the items.
	 */
	public void createOrderInOut(OrderInOut io) {
		
		baseDao.save(io);
		for(OrderInOutItem item : io.getOrderInOutItems()){
			item.setOrderInOutId(io.getId());
		}
		baseDao.save(io.getOrderInOutItems());
	}

	/**
	 * Marks the document as sent with a bulk HQL update, then reloads the document, its OrderApply
	 * and its items. It negates each quantity (5 becomes -5) and passes the list to StockService
	 * for the order's supplier and the sending repository, with the operation label "发货".
	 */
	public void send(Employee me,Opt opt) {
		
		/**
		 * 将发出表单更新
		 */
		String hql = " update OrderInOut set outerId=?,outOperateDt=?,outDt=?,outRepositoryId=?, state=? where id=? ";
		Object[] args = {	opt.getOperatorId(),
							opt.getOperateDt(),
							opt.getDt(),
							opt.getRepositoryId(),
							TCBJEnum.SendOrReceiveState.sended.getValue(),
							opt.getId() };
		baseDao.executeHQL(hql, args);

		/**
		 * 库存明细变化，上层调用方法
		 */
		OrderInOut orderInout = baseDao.get(OrderInOut.class, opt.getId());
		OrderApply order = baseDao.get(OrderApply.class, orderInout.getOrderId());
		List<OrderInOutItem> list = baseDao.findEntity(" from OrderInOutItem where orderInOutId = ?", opt.getId(), OrderInOutItem.class);
		List<UpdateStockItem> slist = new ArrayList<UpdateStockItem>();
		for(OrderInOutItem item : list){
			UpdateStockItem sitem = new UpdateStockItem(item.getId(), item.getProductId(), 0-item.getQuantity());
			sitem.setSupplierId(order.getSupplierId());
			sitem.setApplyerId(order.getApplyerId());
			slist.add(sitem);
		}
		stockService.updateQuantity(me, order.getSupplierId(), opt.getRepositoryId(), opt.getId(), "发货", slist);
	}

	/**
	 * Counterpart of send: sets the receive fields and the received state, and passes positive
	 * quantities for the receiving repository with the label "收货"; stock is still keyed by the
	 * order's supplierId.
	 */
	public void receive(Employee me,Opt opt) {
		String hql = " update OrderInOut set inerId=?,inOperateDt=?,inDt=?,inRepositoryId=?, state=? where id=? ";
		Object[] args = {	opt.getOperatorId(),
							opt.getOperateDt(),
							opt.getDt(),
							opt.getRepositoryId(),
							TCBJEnum.SendOrReceiveState.received.getValue(),
							opt.getId() };
		baseDao.executeHQL(hql, args);

		OrderInOut orderInout = baseDao.get(OrderInOut.class, opt.getId());
		OrderApply order = baseDao.get(OrderApply.class, orderInout.getOrderId());
		List<OrderInOutItem> list = baseDao.findEntity(" from OrderInOutItem where orderInOutId = ?", opt.getId(), OrderInOutItem.class);
		List<UpdateStockItem> slist = new ArrayList<UpdateStockItem>();
		for(OrderInOutItem item : list){
			UpdateStockItem sitem = new UpdateStockItem(item.getId(), item.getProductId(), item.getQuantity());
			sitem.setSupplierId(order.getSupplierId());
			sitem.setApplyerId(order.getApplyerId());
			slist.add(sitem);
		}
		stockService.updateQuantity(me, order.getSupplierId(), opt.getRepositoryId(), opt.getId(), "收货", slist);
		
	}
	
	/**
	 * 确认收货
	 * @param no
	 */
	public void receiveNew(String no) {
		// Takes the first OrderApply with this number and sets its state to received; no match
		// changes nothing.
		OrderApply orderApply = baseDao.findFirstEntity(" from OrderApply where no = ? ", new Object[]{no}, OrderApply.class);
		if(orderApply!=null){
			orderApply.setState(TCBJEnum.SendOrReceiveState.received.getValue());
		}
	}
	
	/**
	 * 用于ESB拼接sql的Where(筛选条件)
	 * @param condition
	 * @param me
	 * @param type
	 * @return map
	 */
	public Map<String,Object> sWP(OrderInOutCondition condition,Employee me,String type){
		// Builds a named-parameter where-clause plus its values for the ESB. ":1" bound to "1"
		// anchors the clause so every filter can begin with " and ", and the LinkedHashMap keeps
		// the parameters in insertion order. The returned map is later extended by esbPost with
		// the sql, paging and fieldType entries.
		StringBuffer where = new StringBuffer();
		LinkedHashMap<String,String> mapParams = new LinkedHashMap<String,String>();
		where.append(" where 1=:1 ");
		mapParams.put("1", "1");
		String orgId = "";
		List<Object> idList = new ArrayList<Object>();
		// A null employee (as passed by findOrderById and getOrderInOutItemsNew) skips partner
		// scoping and leaves orgId empty, which also skips the ORG_ID filter.
		if (me!=null) {
			EmployeePartner par = me.getCurrentPartner();
			orgId =par.getOrganizationid();
			
			// When the current partner is the organisation itself, the clientAppNo values of
			// customers whose big-area or area code falls in the employee's regions are collected
			// for the IN list below. Any other partner is limited to its own clientAppNo.
			if (par.getId().equals(orgId)) {
				String sb = personnelservice.getFRegionsByUserId(me.getId());
				StringBuffer hql = new StringBuffer();
				hql.append ("select p.clientAppNo from Partner p,Customer c where p.id = c.applyerId and p.clientAppNo is not null");
				
				hql.append(" and (");
				hql.append(" c.bigAreaCode in").append(" ( ").append(sb).append(")");
				hql.append(" or");
				hql.append(" c.areaCode in").append(" ( ").append(sb).append(" )");
				hql.append(")");
				
				List<Object> list=baseDao.findEntity(hql.toString(), Object.class);
				idList = (List) StringUtils.disList(list);
			}else {
				Partner partner = baseDao.get(Partner.class, par.getId());
				if (partner != null) {
					where.append(" and CUSTOMER_NUMBER=:CUSTOMER_NUMBER ");
					mapParams.put("CUSTOMER_NUMBER", partner.getClientAppNo());
				}
			}
		}

		where.append(" and DELIVERED_STATUS=:DELIVERED_STATUS ");
		// Every query type is limited to bills marked as issued.
		mapParams.put("DELIVERED_STATUS", "已发出");
		
		
		// Types "1" (rows) and "2" (count) share the same filters, so the count covers the same
		// rows as the list; both also end with the BIZDATE ordering.
		if("1".equals(type) || "2".equals(type)){
			if (StringUtils.isNotEmpty(orgId)) {
				where.append(" and ORG_ID=:ORG_ID ");
				mapParams.put("ORG_ID", systemOrgService.getEasOrgIdByCrmOrgId(orgId));
			}
			if (StringUtils.isNotEmpty(condition.getReceivePartnerName())) {
				where.append(" and CUSTOMER_NAME like :CUSTOMER_NAME ");
				mapParams.put("CUSTOMER_NAME", "%"+condition.getReceivePartnerName()+"%");
			}
			if (condition.getOrderDtS()!=null) {
				// Both bounds are compared as text against to_char(BIZDATE,'yyyy-mm-dd'), so the
				// comparison works by whole day and includes both ends. The keys BIZDATE and
				// BIZDATE2 are distinct so both bounds can coexist.
				String dts = DateUtils.formartDate(condition.getOrderDtS(), "yyy-MM-dd");
				where.append(" and to_char(BIZDATE,'yyyy-mm-dd') >=:BIZDATE ");
				mapParams.put("BIZDATE", dts);
			}
			if (condition.getOrderDtE()!=null) {
				String dte =DateUtils.formartDate(condition.getOrderDtE(), "yyy-MM-dd");
				where.append(" and to_char(BIZDATE,'yyyy-mm-dd') <=:BIZDATE2 ");
				mapParams.put("BIZDATE2", dte);
			}
			
			if (StringUtils.isNotEmpty(condition.getNo())) {
				where.append(" and CRM_ORDER_NUMBER like :CRM_ORDER_NUMBER ");
				mapParams.put("CRM_ORDER_NUMBER", "%"+condition.getNo()+"%");
			}
			// An empty id list, either for a non-organisation partner or when no customers match,
			// adds no customer restriction here.
			if (idList.size()>0) {
				String ids = StringUtils.listToString(idList, "','");
				where.append(" and CUSTOMER_NUMBER in('").append(ids).append("')");
			}
			if (StringUtils.isNotEmpty(condition.getEsbId())){
				where.append(" and FID =:ID ");
				mapParams.put("ID", condition.getEsbId());
			}
			where.append(" and CRM_ORDER_NUMBER IS NOT NULL ");//只取来源于订单的单据
			where.append("order by BIZDATE desc");
		} 
		
		//一个out--items
		if("3".equals(type)){
			// For items, the ESB id is matched against the item rows' ID column; findOrderOutsNew
			// fills it with the header's FID, aliased "id".
			if (StringUtils.isNotEmpty(condition.getEsbId())){
				where.append(" and ID =:ID ");
				mapParams.put("ID", condition.getEsbId());
			}
		}
		
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("where",where.toString());
		map.put("mapParams",mapParams);
		return map;
	}
	/**
	 * 用于ESB拼接sql的
	 * @param type
	 * @return sql
	 */
	public String sSql(String type){
		// Returns the select column list for each query type; the quoted aliases name the bean
		// properties that Jsons.toListBean and Beans.copy fill. An unknown type yields an empty
		// string.
		StringBuffer sql = new StringBuffer();
		//出库单
		if ("1".equals(type)) {
			sql.append("FID \"id\",ORG_ID,CRM_ORDER_NUMBER \"no\",ORDER_TYPE \"nature\",BIZTYPENAME \"sendType\",");
			sql.append("to_char(TRANSACTION_DATE ,'yyyy-mm-dd hh24:mi:ss') \"outDt\",CUSTOMER_NUMBER,");
			sql.append("to_char(BIZDATE,'yyyy-mm-dd hh24:mi:ss') \"dt\",ADDRESS \"shippingAddress\",");
			sql.append("LINKMAN \"contacts\",LINKTELL \"phone\",CUSTOMER_NAME \"partnerName\",DELIVERED_STATUS");
		}
		//出库单数量
		if ("2".equals(type)) {
			// The count comes back under the key "COUN", which findOrderOutsNew reads.
			sql.append("count(1) coun");
		}
		//出库单Item
		if ("3".equals(type)) {
			sql.append("ship_quantity \"quantity\",SHIP_SUBINV_CODE,DELIVERED_STATUS,to_char(SHIP_TRANSACTION_DATE,'yyyy-mm-dd HH:mm:ss'),SHIP_QUANTITY,");
			sql.append("ID \"id\",ITEM_NUMBER \"productId\",BATCH_NUM \"batchNum\",ISSCORE \"isscore\",SALE_PRICE \"salePrice\",");
			sql.append("to_char(PRODUCT_DATE,'yyyy-mm-dd HH:mm:ss') \"productCreatDate\",to_char(PRODUCT_END_DATE,'yyyy-mm-dd HH:mm:ss') \"productEndDate\",");
			sql.append("PIZHUN_WENHAO \"pizhunWenhao\",ITEM_JIXING \"itemJixing\",ITEM_SCSHANG \"itemScshang\",LIMS_URL \"limsUrl\"  ");
		}
		
		return sql.toString();
	}
	
	public Page findOrderOutsNew(Employee me, OrderInOutCondition condition,int pageno){
		// Batch and material filters can only be checked after the items are fetched, so all
		// results (up to 99999) are taken from page 1 and sliced 30 per page here; pageno 3 takes
		// indexes 60 to 89, and the total reported is the size of the filtered list.
		if(Beans.isNotEmpty(condition.getBatchNum()) || Beans.isNotEmpty(condition.getpNo())){
			//按批次号或物料编号筛选时，取全部结果后在本地分页
			Page page = findOrderOutsNew(me, condition,1,99999);
			List<OrderInOutView> listData = new ArrayList<OrderInOutView>();
			List<OrderInOutView> data = page.getList();
			int startSize = (pageno - 1) * 30;
			for(int i = startSize; i < startSize + 30 && i < data.size(); i++){
				listData.add(data.get(i));
			}
			Page p = new Page(listData, pageno, 30, data.size());
			return p;
		}else{
			Page page = findOrderOutsNew(me, condition,pageno,Constant.ESB_PAGE_ROWS);
			return page;
		}
	}
	
	/**
	 * Posts a type "1" query for one page, then loads states from local OrderApply rows, then
	 * posts a type "2" count query without paging. When batch or material filters are set, it then
	 * checks each bill's items and keeps only the matching bills.
	 */
	public Page findOrderOutsNew(Employee me, OrderInOutCondition condition,int pageno,int pageSize) {
		String url = ConfigFactory.get().get("eas_stock")+"querySaleIssueBill";
		
		String body = esbPost(url, sWP(condition, me, "1"), sSql("1"), pageno, pageSize);
		
		//解析ESB传回的报文
		List<OrderInOutView> orderList;
		orderList = (List)Jsons.toListBean(EsbAnalyUtil.getResults(body, null), OrderInOutView.class);
		//查询审批状态
        for(OrderInOutView orderInOutView:orderList){
            // One database lookup per row by order number; a bill with no OrderApply gets an empty
            // state.
            OrderApply orderApply = baseDao.findFirstEntity(" from OrderApply where no = ? ", new Object[]{orderInOutView.getNo()}, OrderApply.class);
            if(orderApply!=null){
                orderInOutView.setState(orderApply.getState());
            }else{
                orderInOutView.setState("");
            }
        }
        //查询总条数
        String bodyCount=esbPost(url,sWP(condition, me, "2"), sSql("2"), 0, 0);
		int count = 0;
		if(bodyCount!=null){
			Map<String,Object> countMap=EsbAnalyUtil.getResult(bodyCount, null);
			count = Integer.parseInt(countMap.get("COUN").toString());
		}
		if(Beans.isNotEmpty(condition.getBatchNum()) || Beans.isNotEmpty(condition.getpNo())){
		    List<OrderInOutView> ls = new ArrayList<OrderInOutView>();
		    for(OrderInOutView orderInOutView : orderList){
		        OrderInOutCondition con = new OrderInOutCondition();
	            con.setEsbId(orderInOutView.getId());
	            // Makes one ESB call per bill for its header and another for its items, with
	            // supplierId taken from the current partner.
	            OrderInOutView orderInOut = this.findOrderById(con);
	            orderInOut.setSupplierId(me.getCurrentPartner().getId());
	            con.setEsbId(orderInOut.getId());
	            List<OrderInOutItem> items = this.getOrderInOutItemsNew(con, orderInOut);
	            
	            //用boolean来判断该订单是否符合ESB物料编号和批次号的查询条件
	            boolean if_batchNum = false;
	            if(Beans.isNotEmpty(condition.getBatchNum())){
	                for(OrderInOutItem orderInOutItem : items){
	                    String batchNum = orderInOutItem.getBatchNum() == null ? "" : orderInOutItem.getBatchNum();
	                    // Substring match against the trimmed filter, with a null batch treated as
	                    // empty; filter "A12" matches batch "XA123".
	                    if(batchNum.contains(condition.getBatchNum().trim())){
	                        if_batchNum = true;
	                        break;
	                    }
	                }
	            }else{
	                if_batchNum = true;
	            }
	            boolean if_pNo = false;
                if(Beans.isNotEmpty(condition.getpNo())){
                    for(OrderInOutItem orderInOutItem : items){
                        String no = orderInOutItem.getNo() == null ? "" : orderInOutItem.getNo();
                        if(no.contains(condition.getpNo().trim())){
                            if_pNo = true;
                            break;
                        }
                    }
                    // With both filters set, a bill needs a match on each; with only a batch
                    // filter, the batch match alone decides, and with only a material filter,
                    // if_batchNum is already true.
                    if(if_batchNum && if_pNo){
                        ls.add(orderInOutView);
                    }
                }else{
                    if(if_batchNum){
                        ls.add(orderInOutView);
                    }
                }
		    }
		    // The total here counts only the bills kept from this page, not the remote total.
		    Page p = new Page(ls, pageno, pageSize, ls.size());
	        return p;
		}else{
		    return new Page(orderList, pageno, pageSize, count);
		}
		
	}
	
	public OrderInOutView findOrderById(OrderInOutCondition condition){
		String url = ConfigFactory.get().get("eas_stock")+"querySaleIssueBill";
		
		// Called with a null employee and paging turned off, so the bill is selected by FID alone
		// (when an ESB id is set) plus the issued and order-number filters; getResult reads a
		// single record.
		String body = esbPost(url,sWP(condition, null, "1"), sSql("1"), 0, 0) ;
		
		Map<String, Object> OrderInOutView1 = EsbAnalyUtil.getResult(body, null) ;
		
		OrderInOutView order = new OrderInOutView();
		Beans.copy(order, OrderInOutView1);
		//查询审批状态
        OrderApply orderApply = baseDao.findFirstEntity(" from OrderApply where no = ? ", new Object[]{order.getNo()}, OrderApply.class);
        if(orderApply!=null){
            order.setState(orderApply.getState());
            order.setOrderContacts(orderApply.getOrderContacts());
            order.setOrderPhone(orderApply.getOrderPhone());
        }else{
            order.setState("");
        }
		return order;
	}
	
	public List<OrderInOutItem> getOrderInOutItemsNew(OrderInOutCondition condition, OrderInOutView orderInOut){
	    // ESB items carry the ESB item number in productId; each is replaced with the id of the
	    // local Product matching that number (easNo) and the configured auto_orgId. Items with no
	    // match keep the ESB number and are left out of the totals.
	    String url = ConfigFactory.get().get("eas_stock")+"querySaleIssueBillEntry";
        
        String body = esbPost(url,sWP(condition, null, "3"), sSql("3"), 0, 0);
        
        List<OrderInOutItem> orderItemList = (List) Jsons.toListBean(EsbAnalyUtil.getResults(body, null), OrderInOutItem.class);
        
        Double quantity = 0.00;
        Double totalMoney = 0.00;
        
        for(OrderInOutItem order:orderItemList){
            Product product = baseDao.findFirstEntity(" from Product where easNo = ? and orgId= ?", 
                    new Object[]{order.getProductId(),ConfigFactory.get().get("auto_orgId")}, Product.class);
            if(product!=null){
                order.setProductId(product.getId());
                order.setProductType(product.getOrderProdType());
                // Totals include only items that have both a price and a quantity; 2 at 10.5 plus
                // 3 at 4 give quantity 5 and totalMoney 33.0, which are written onto the header
                // view.
                if(order.getSalePrice()!=null && order.getQuantity()!=null){
                    quantity += order.getQuantity();
                    totalMoney += order.getQuantity()*order.getSalePrice();
                }
                order.setCreatDate(DateUtils.formartDate(order.getProductCreatDate(), "yyy-MM-dd"));
                order.setEndDate(DateUtils.formartDate(order.getProductEndDate(), "yyy-MM-dd"));
            }
        }
        
        orderInOut.setQuantity(quantity);
        orderInOut.setTotalMoney(totalMoney);
        
        return orderItemList;
	}
	
	/**
	 * Adds sql to the caller's map, adds paging only when both numbers are non-zero, and adds an
	 * empty fieldType map. It then posts the whole map as JSON under "jsonStr". Any exception from
	 * the request is printed and rethrown as AppException with a fixed code.
	 */
	public String esbPost(String url,Map<String, Object> map,String sql,int pageno,int pageSize) {
		
		map.put("sql",sql);
		if(pageno!=0&&pageSize!=0){
			map.put("currentPage", pageno);
			map.put("pageSize", pageSize);
		}
		
		LinkedHashMap<String,String> fieldType = new LinkedHashMap<String,String>();
		map.put("fieldType", fieldType);

		Map<String,String> rm = new HashMap<String, String>();
		
		rm.put("jsonStr", Jsons.toJson(map));

		String body = null;
		try {
			body = EasRequestHelper.getInstance().sendBody(url, rm);
		} catch (Exception e) {
			e.printStackTrace();
			throw new AppException("2021");
		}
		
		return body;
	}
}
