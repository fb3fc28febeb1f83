/*
 * Manages replenishment push rules, each a header with dated items that pair an ordering customer
 * (applyer) with a supplier, and turns due items into draft "自动补货" purchase orders. The two paged
 * listings restrict results to customers in the current user's regions, and several lookups keep
 * only items whose optional start and end dates enclose today. getAllOrderPushItmes feeds both
 * validateOrderPushItems and savePushJob, and it keeps one item per applyer and supplier.
 * savePushJob sizes each order line from schedule days, sales history, customer settings and stock
 * limits. It saves the order before its lines and drops the order when no line is kept.
 */
package com.garlalin.crm.pushrule;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderApplyItem;
import com.garlalin.crm.entity.OrderPushItem;
import com.garlalin.crm.entity.OrderPushRule;
import com.garlalin.crm.entity.PactMain;
import com.garlalin.crm.entity.PartnerProduct;
import com.garlalin.crm.order.OrderApplyService;
import com.garlalin.crm.pactMain.PactMainService;
import com.garlalin.crm.product.ProductService;
import com.garlalin.crm.stock.StockService;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.PartnerAddress;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.MathUtils;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("pushRuleService")
public class PushRuleService {
	@Autowired
	 BaseDao baseDao;
	
	@Autowired
	PersonnelService personnelService;
	
	@Autowired
	ProductService productService;
	
	@Autowired
	StockService stockService;
	
	@Autowired
	ClientService clientService;
	
	@Autowired
	OrderApplyService orderApplyService;
	
	@Autowired
	PactMainService pactMainService;
	
	
	
	/**
	 * Joins rules to their items and to customers whose area or big area is among the region ids
	 * returned for the user. The id list is spliced into the query text, while partner, name and
	 * applyer are bound parameters. Name matches as a substring, so "abc" becomes "%abc%". Rules
	 * come newest first, paged by Constant.DEFAULT_ROWS.
	 */
	public Page getListByPage(int pageno,PushRuleCondition condition){
		
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		String regionids =  personnelService.getFRegionsByUserId(condition.getEm().getId());
		hql.append(new StringBuilder(" select distinct(o) from OrderPushRule o , OrderPushItem p ,Customer c ").
				   append(" where ( c.areaCode in (").append(regionids)
				   .append(") or c.bigAreaCode in (").append(regionids).append(") ) and c.applyerId = p.applyerId and c.supplierId=p.supplierId ").toString());
		hql.append(" and o.id = p.ruleId ");
		hql.append(" and o.partnerId=?");
		args.add(condition.getEm().getCurrentPartner().getId());
		if(StringUtils.isNotEmpty(condition.getName())){
			hql.append(" and o.name like ? ");
			args.add(new StringBuilder("%").append(condition.getName()).append("%").toString());
		}
		if(StringUtils.isNotEmpty(condition.getApplyerId())){
			hql.append(" and  p.applyerId=? ");
			args.add(condition.getApplyerId());
		}
		// A null start becomes yesterday and a null end becomes tomorrow, so a missing bound never
		// excludes the rule.
		hql.append(" and sysdate between nvl(o.startDt,sysdate-1) and nvl(o.endDt,sysdate +1 )");
		hql.append(" order by o.createDt  desc ");
		return baseDao.search(hql.toString(),args.toArray(),Constant.DEFAULT_ROWS,pageno); 
	}
	
	
	/**
	 * Saves the header first so its id can be copied into each item's ruleId, and every item also
	 * gets the current partner as supplier. An exception while saving items is printed and not
	 * rethrown, so the header can stay saved with only some of its items.
	 */
	public void savePushRule(OrderPushRule orderPushRule,Employee me){
		baseDao.save(orderPushRule);
		try{
		   //保存客户
		   List<OrderPushItem> list = orderPushRule.getOrderPushItems();
		   for(OrderPushItem detail : list){
			    detail.setRuleId(orderPushRule.getId());
			    detail.setSupplierId(me.getCurrentPartner().getId());
			    baseDao.save(detail);
		   }
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes the header and then its items by ruleId, both through bulk HQL with the same id.
	 */
	public void deletePushRule(String id){
		String hql = " delete from OrderPushRule where id = ? ";
		String hql2 = " delete from OrderPushItem where ruleId = ?";
		baseDao.executeHQL(hql,new Object[]{id});
		baseDao.executeHQL(hql2,new Object[]{id});
	}
	
	
	/**
	 * baseDao.get must find the rule, since setOrderPushItems is called on the result directly.
	 * The stored item list is replaced by only the items inside their date window.
	 */
	public OrderPushRule getPushRuleById(String id){
		OrderPushRule orderPushRule =baseDao.get(OrderPushRule.class, id);
		
		String hql = " from OrderPushItem where ruleId=? and sysdate between nvl(startDt,sysdate-1) and nvl(endDt,sysdate +1 )";
		
		List<OrderPushItem> orderPushItems = baseDao.findEntity(hql, new Object[]{id}, OrderPushItem.class);
		
		orderPushRule.setOrderPushItems(orderPushItems);
		
		return orderPushRule;
	}
	
	/**
	 * Updates the header, then deletes the items whose ids are listed comma-separated in delIds,
	 * then saves or updates each submitted item.
	 */
	public void updatePushRule(OrderPushRule orderPushRule,Employee me){
		baseDao.update(orderPushRule);
		
		if(StringUtils.isNotEmpty(orderPushRule.getDelIds())){
			String[] ss = orderPushRule.getDelIds().split(",");
			for (String id : ss) {
				baseDao.deleteById(OrderPushItem.class, id);
			}
		}
		
		// Each item is stamped with supplier, fillInitData values and the rule id before it is
		// persisted. Failures are printed and not rethrown, as in savePushRule.
		try{
			 //保存客户
			   List<OrderPushItem> list = orderPushRule.getOrderPushItems();
			   for(OrderPushItem detail : list){
				    detail.setSupplierId(me.getCurrentPartner().getId());
				    detail.fillInitData(me);
				    detail.setRuleId(orderPushRule.getId());
				    // An item carrying an id already exists and is updated; one without an id is
				    // inserted.
				    if(StringUtils.isNotEmpty(detail.getId())){
				    	baseDao.update(detail);
				    }else{
				    	baseDao.save(detail);
				    }
			   }
			}catch(Exception e){
				e.printStackTrace();
			}
	}
	
	

	/**
	 * Pages the items of one rule, joined to customers in the user's regions, using the caller's
	 * page size and page number.
	 */
	public Page getRuleItemList(PushRuleCondition con){
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		String regionids =  personnelService.getFRegionsByUserId(con.getEm().getId());
		hql.append(new StringBuilder(" select DISTINCT(p) from OrderPushItem p,Customer c ").
				   append(" where ( c.areaCode in (").append(regionids)
				   .append(") or c.bigAreaCode in (").append(regionids).append(") ) and p.applyerId = c.applyerId and p.ruleId = ? ").toString());
		args.add(con.getId());
		
		if(StringUtils.isNotEmpty(con.getApplyerId())){
			hql.append(" and p.applyerId =? ");
			args.add(con.getApplyerId());
		}
		hql.append(" and sysdate between nvl(p.startDt,sysdate-1) and nvl(p.endDt,sysdate +1 )");
		hql.append(" order by p.createDt asc ");
		Page page = baseDao.search(hql.toString(),args.toArray(),con.getRowsize().intValue(),con.getPageno().intValue());
		
		// Keeps one item per rule, applyer and supplier. Rows arrive oldest first, so a later item
		// overwrites an earlier one with the same key. The rebuilt list follows HashMap key order,
		// not creation order.
		Map<String , OrderPushItem> map = new HashMap<String,OrderPushItem>(); //用来去重
		List<OrderPushItem> pushItmes = page.getList();
		for (OrderPushItem detail : pushItmes) {
			String k = new StringBuilder(String.valueOf(detail.getRuleId())).append("_").append(detail.getApplyerId()).append("_").append(detail.getSupplierId()).toString();
			map.put( k, detail);
		}
		pushItmes = new ArrayList<OrderPushItem>();
		Set<String> set = map.keySet();
		for (String s : set) {
			OrderPushItem detail = map.get(s);
			pushItmes.add(detail);
		}
		page.setList(pushItmes);
		return page;
	}
	
	
	/**
	 * Returns true when another rule of this partner already uses the name. Passing the edited
	 * rule's id leaves that rule out of the check, so a rule may keep its own name.
	 */
	public boolean validateName(String name,String partnterId,String id){
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append(" from OrderPushRule where  partnerId=? and  name =? ");
		args.add(partnterId);
		args.add(name);
		if(StringUtils.isNotEmpty(id)){
			hql.append(" and id <> ?");
			args.add(id);
		}
		 OrderPushRule  orderPushRule = baseDao.findFirstEntity(hql.toString(), args.toArray(), OrderPushRule.class);
		 if(StringUtils.isNotNull(orderPushRule)){
			 return true;
		 }
		return false;
	}
	
	/**
	 * Returns the most recently created item for the applyer and supplier, optionally within one
	 * rule, or null when there is none. Date windows are not checked here.
	 */
	public OrderPushItem getOrderPushItem(String applyerId,String supplierId, String ruleId){
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append(" from OrderPushItem p where p.applyerId=? and p.supplierId=?  ");
		args.add(applyerId);
		args.add(supplierId);
		if(StringUtils.isNotEmpty(ruleId)){
			hql.append(" and p.ruleId =?");
			args.add(ruleId);
		}
		hql.append(" order by p.createDt desc  ");
		
		List<OrderPushItem> list =  baseDao.findEntity(hql.toString(), args.toArray(), OrderPushItem.class);
		if(list.size()>0){
			return list.get(0);
		}
		return null;
	}
	
	/**
	 * 当前供应商下的所有有效补货规则项
	 * @param ruleId
	 * @return
	 */
	public List<OrderPushItem> getAllOrderPushItmes(String ruleId){
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append(" from OrderPushItem  where  1=1 ");
		if(StringUtils.isNotEmpty(ruleId)){
			hql.append(" and ruleId=? ");
			args.add(ruleId);
		}
		// When StringUtils.getOrgId() yields nothing, items of every supplier are returned; a null
		// ruleId likewise searches every rule.
		if(StringUtils.isNotEmpty(StringUtils.getOrgId())){
			hql.append(" and supplierId=? ");
			args.add(StringUtils.getOrgId());
		}
		hql.append(" and sysdate between nvl(startDt,sysdate-1) and nvl(endDt,sysdate +1 ) order by createDt asc ");
		List<OrderPushItem> list =  baseDao.findEntity(hql.toString(), args.toArray(), OrderPushItem.class);
		// Keys are applyer_supplier and rows come oldest first, so when a pair has two current
		// items the one created later replaces the earlier.
		Map<String , OrderPushItem> detailMap = new  HashMap<String , OrderPushItem>();
		for (OrderPushItem item : list) {
			detailMap.put(new StringBuilder(String.valueOf(item.getApplyerId())).append("_").append(item.getSupplierId()).toString(), item);
		}
		
		List<OrderPushItem> orderPushItemList = new ArrayList<OrderPushItem>();
		orderPushItemList.addAll(detailMap.values());
		return orderPushItemList;
	}
	/**
	 * Compares each submitted item with each stored current item whose applyer matches and whose
	 * supplier is the employee's current partner. For such a pair the DateUtils.compare tests
	 * below run in order, and the method returns true on the first that passes; it returns false
	 * only when no pair passes. Stored items come from getAllOrderPushItmes(null), so at most one
	 * per applyer and supplier is considered.
	 */
	public boolean validateOrderPushItems(OrderPushRule orderPushRule,Employee e){
		List<OrderPushItem> itmes = orderPushRule.getOrderPushItems();  //前台面传过来的 补货规则详情    订货商 供应商 补货周期
		List<OrderPushItem> oldOrderPushItems = getAllOrderPushItmes(null); //数据库里面所有的补货规则详情 //订货商 供应商 有效日期
		for (OrderPushItem s1 : itmes) {
		    for (OrderPushItem s2 : oldOrderPushItems) {
		    	 if(new StringBuilder(String.valueOf(s1.getApplyerId())).append("_").append(e.getCurrentPartner().getId()).toString().equals(new StringBuilder(String.valueOf(s2.getApplyerId())).append("_").append(s2.getSupplierId()).toString())){
				          // If this first start-date test passes, a null end date on either item
				          // returns true immediately.
				          if(DateUtils.compare(s2.getStartDt(), s1.getStartDt())){
					          if(s2.getEndDt()==null || s1.getEndDt() == null){
					        	   return true;
					          }
					          if(s2.getEndDt()!=null && s1.getEndDt() != null ){
					        	  if(DateUtils.compare(s2.getEndDt(), s1.getStartDt())){
					        		   return true;
					        	  }
					          }
				          }
				          // Runs even when the first block did not return; a null stored end date
				          // then counts as a match.
				          if(DateUtils.compare(s1.getEndDt(), s2.getStartDt())){
				        	  if(s2.getEndDt()==null){
				        		   return true;
				        	  }
				        	  if(s2.getEndDt()!=null ){
				        		  if(DateUtils.compare(s1.getEndDt(), s2.getEndDt())){
				        			   return true;
				        		  }
				        	  }
				          }
		    	 }
		    }
		}
		return false;
	}
	
	public static void main(String[] args) {

	}
	
	
	/**
	 * Skips items with useSale "N" or no schedule, then acts only when today's day of month is
	 * listed in the comma-separated schedule. Entries are trimmed, so "1, 15" runs on the 1st and
	 * the 15th.
	 */
	public void savePushJob(){
		//查出所有 补货规则详情
        List<OrderPushItem> pushList = getAllOrderPushItmes(null);
        for (OrderPushItem pushItem : pushList) {
			 if("N".equals(pushItem.getUseSale()) || StringUtils.isEmpty(pushItem.getSchedule())){
				 continue;
			 }
			 String[] days = pushItem.getSchedule().split(",");
			 // A schedule made only of commas, such as ",", splits to an empty array and is
			 // skipped.
			 if(days.length ==0){
				 continue ;
			 }
			 List<String> daysList = new ArrayList<String>(); //用来存放用户日程安排
			 for (String day : days) {
				 daysList.add(day.trim());
			 }
			 Calendar c = Calendar.getInstance();
			 if(daysList.contains(String.valueOf(c.get(Calendar.DAY_OF_MONTH)))){
				 String applyerId = pushItem.getApplyerId();
				 String supplierId = pushItem.getSupplierId();
				 Partner partner = Cache.getPartner(applyerId); //获取订货商对象
				 Customer customer = clientService.getCustomer(supplierId, applyerId); //获取客户（订货商）
				 // Customers flagged "N" for additional calculation get no order.
				 if("N".equals(customer.getIsAdditionalCal())){
					 continue ;
				 }
				 //已有未处理的自动补货单则跳过
				 List<OrderApply> list = baseDao.findEntity(" from OrderApply o where o.applyerId = ? and o.supplierId = ? and  o.source = ? and o.state = '0'"
				  , new Object[]{applyerId,supplierId,"自动补货"}, OrderApply.class);
				 if(list!=null && list.size()>0){
					 continue ;
				 }
				 Map<String,Double> resultMap = new HashMap<String,Double>();
				 
				 List<PartnerProduct> ppList=productService.getProductStock(applyerId);  //订货商的所有库存
				 PactMain contract = pactMainService.getPactMain(applyerId, supplierId, new Date()); //协议主表对象
				 List<Object> products = productService.getPartnerProducts(applyerId,supplierId);//订货商可采购商品
				  // Indexes the applyer's purchasable products by id; order lines are later kept
				  // only for products in this map.
				  Map<String,Product> myProduct=new HashMap<String, Product>();
				 for (Object objects : products) {
					 Object[] objs =(Object[])objects;
					 Product product = (Product) objs[0];
					 myProduct.put(product.getId(), product);
				 }
				 // The base quantity is the average monthly ordered quantity over saleMonths,
				 // scaled by the customer's additional ratio and passed to MathUtils.m2 with 0.
				 // Example: 120 units over 3 months with ratio 1.2 gives 120/3 = 40, and 40 × 1.2
				 // = 48.
				 if("Y".equals(pushItem.getUseSale())){
					 Double additionalRatio = Double.parseDouble(customer.getAdditionalRatio().toString());
					 Double saleMonths = pushItem.getSaleMonths();
					 Date endDate = new Date(); 
					 Date startDate = DateUtils.getDateBeforeMonth(endDate,saleMonths.intValue());
					 resultMap= orderApplyService.findProductApplyQuantitys(applyerId, supplierId, startDate, endDate,null);
					
					  Set<String> productIdSet = resultMap.keySet();
					   for (String productId : productIdSet) {
						      Double d =   resultMap.get(productId);
								d =  MathUtils.m2(MathUtils.mul(d/saleMonths, additionalRatio),0);
						     resultMap.put(productId, d);  
					   }
				 }else{
					 for (Object objects : products) {
						 Object[] objs =(Object[])objects;
						 Product product = (Product) objs[0];
						 resultMap.put(product.getId(), 0d);
					 }
				 }
				 
				 // Adjusts each product the applyer stocks. currentCount comes from stockMap only
				 // when useSupplierStock is also "Y" and is zero otherwise. Need minus stock is
				 // capped so that stock plus the order reaches at most stockMax, negatives become
				 // zero, and the result is raised to reach stockMin. Example: need 48, stock 10,
				 // max 30 gives 30 − 10 = 20; with min 40, 20 + 10 = 30 < 40, so 40 − 10 = 30.
				 if("Y".equals(pushItem.getUseApplyerStock())){
					  Map<String, Double> stockMap = stockService.getQuantityByPartner(applyerId);
					  for(PartnerProduct pp: ppList){
			                Double resultCount = resultMap.get(pp.getProductId());
			                if(resultCount==null){
			                	resultCount=0d;
			                }
			                Double currentCount =0d;
			                if("Y".equals(pushItem.getUseSupplierStock())){
								 currentCount =  stockMap.get(pp.getProductId());
								 if(currentCount == null){
									 currentCount = 0D;
								 }
			                }
			                
			                //将 补货数量填充到  resultMap中去
			                if(   pp.getStockMax()!=null  && (resultCount - currentCount > pp.getStockMax())){//如果总补货数量 大于 最大值 ， 用最大值减去本地库存
			                	 resultCount = pp.getStockMax()-currentCount;
					         }else{
					        	 resultCount = resultCount - currentCount;
					         } 
					        
			                resultCount =resultCount<0 ? 0d:resultCount;
					        resultMap.put(pp.getProductId(), resultCount);
					 
			                //判断订货商 库存是否满足需求
			                Double stockMin = 0d;
							   if(pp.getStockMin()!=null){ //最小库存
								   stockMin = pp.getStockMin();
							   }
					        if((resultCount + currentCount) < stockMin){ //如果库存量小于最小补货量 
					        	   resultCount = stockMin - currentCount ;
					        	   resultMap.put(pp.getProductId(), resultCount);
					        }
					  }
				 }
				
				 
				 // Builds a draft buy order from customer, partner and contract settings.
				 // getPactMain must return a contract valid today, since its number is read
				 // directly.
				 OrderApply order = new OrderApply(null,applyerId,supplierId,TCBJEnum.OrderNature.buy.getValue(),TCBJEnum.AuditState.draft.getValue());
				 order.setCurrencyCode("CNY");
				 order.setSource("自动补货");
				 order.setOrgId(partner.getMasterOuId());
				 order.setAreaCode(customer.getAreaCode());
				 order.setTaxCode(customer.getSaleTax());
				 order.setCreateDt(new Date());
				 order.setIsReport(partner.getIsReport());
				 order.setSettlementModeCode(customer.getSettlementModeCode());
				 order.setDeliveryLevelCode(customer.getDeliveryLevelCode());
				 order.setOrderTypeCode(customer.getOrderTypeCode());
				 order.setIsDeliveryFreezed(customer.getIsDeliveryFreezed());
				 order.setDeliveryCode(customer.getDeliveryCode());
				 order.setIsCreditManaged(customer.getIsCreditManaged());
				 order.setContractNo(contract.getPactNo());
				 order.setSalesman(customer.getCityManagerId());
				 order.setRelatedApplyerId(customer.getRelatedDelearId());
				 // When the customer has receipt addresses, the first one supplies contact, phone,
				 // shipping address, receiving warehouse and distribution dealer.
				 if(customer.getReceiptAddresses()!=null && customer.getReceiptAddresses().size()>0){
					 PartnerAddress address =customer.getReceiptAddresses().get(0);
					 order.setContacts(address.getContactCode());
					 order.setPhone(address.getContactPhone());
					 order.setShippingAddress(address.getAddress());
					 order.setHarvestWarehouse(address.getHarvestWarehouse());
					 order.setDisApplyerId(address.getDisDelearId());
				 }
				 List<PartnerAddress> addressList = customer.getReceiptAddresses();
					if(addressList!=null && addressList.size()>0){
						PartnerAddress pa = addressList.get(0);
						order.setShippingAddress(pa.getAddress());
						order.setContacts(pa.getContactCode());
						order.setPhone(pa.getContactPhone());
					}
				 // The order is saved before its lines so that order.getId() can be set on each
				 // item.
				 baseDao.save(order);
				 Set<String> productIdSet = resultMap.keySet();
				 double allQuantity = 0;
				 boolean hasItems = false;
				   for (String productId : productIdSet) {
				      Double quantity = resultMap.get(productId);
				      // Skips zero quantities, products the applyer cannot buy and products whose
				      // cached order type is not PRODUCT, ignoring case. Lines that pass carry
				      // "0-2" as creator and updater.
				      if(quantity==0 || myProduct.get(productId)==null || !"PRODUCT".equals(Cache.getProduct(productId).getOrderProdType().toUpperCase())){
				    	    continue ;
				      }
				     allQuantity+=quantity;
				     OrderApplyItem item = new OrderApplyItem();
					 item.setProductId(productId);
				     item.setQuantity(quantity);
				     item.setOrderApplyId(order.getId());
				     item.setCreateDt(new Date());
				     item.setCreatorId("0-2");
				     item.setLastUpdateDt(new Date());
				     item.setLastUpdatorId("0-2");
				     Product product = Cache.getProduct(productId);
				     item.setUnitCode(product.getUnitCode()==null?" ":product.getUnitCode());
				     baseDao.save(item);
				     hasItems = true;
				   }
				   // The header quantity is the sum of the saved line quantities; with no saved
				   // line the empty order is deleted.
				   if(hasItems){
					   order.setQuantity(allQuantity);
					   baseDao.update(order);
				   }else{//如果不存在补货详情  抛弃本次自动补货
					   baseDao.delete(order);
				   }
			 }
		}
	}
}
