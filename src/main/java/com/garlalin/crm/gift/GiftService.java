/*
 * Manages gift rules, customer gift balances and their history, rebate areas and
 * balance-adjustment (RemainderViolation) records for a supplier, with all persistence going
 * through BaseDao HQL queries. Region-scoped lists ask PersonnelService for the user's region ids
 * and splice them into an "in (...)" clause. For orders, validate first compares per-rule
 * available gift counts, built from past order items plus the current items, and then compares
 * gift use against the stored balance plus what the order itself earns under the contract's scale.
 * use then books the earned and consumed amounts onto the GiftBalance and writes a GiftHis row,
 * which unuse later reverses. The contract's scale type from PactMainService decides whether gifts
 * are counted by quantity ("QUANTITY") or by quantity times price.
 */
package com.garlalin.crm.gift;

import com.garlalin.crm.aplfine.AplfineCondition;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.Gift;
import com.garlalin.crm.entity.GiftBalance;
import com.garlalin.crm.entity.GiftHis;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderApplyItem;
import com.garlalin.crm.entity.PactMain;
import com.garlalin.crm.entity.RebateArea;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.order.OrderApplyService;
import com.garlalin.crm.pactMain.PactMainService;
import com.garlalin.crm.product.ProductCondition;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Product;
import com.garlalin.crm.view.RemainderViolation;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.MathUtils;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring bean registered as "giftService"; the collaborators below are field-injected, so the
 * class only works when the container creates it.
 */
@Service("giftService")
public class GiftService{

/**
 * Every query, save, update and bulk HQL statement in the class goes through this DAO.
 */
@Autowired BaseDao baseDao;
@Autowired PersonnelService personnelService;
@Autowired PactMainService pactMainService;
@Autowired ClientService clientService;
@Autowired OrderApplyService orderApplyService;

public Gift get(String id){
	return baseDao.get(Gift.class, id);
}

public void save(Gift obj){
	baseDao.save(obj);
}

public Product getById(String id ){
	return baseDao.get(Product.class, id);
}

/**
 * Returns the first Product with the given number in query order, or null when none matches.
 */
public Product getByNo(String no ) throws Exception{
	String hql ="from Product p where p.no = ?";
	List<Product> pds = baseDao.findEntity(hql, new Object[]{no}, Product.class);
	return pds.size()==0?null:pds.get(0);
}
public Product getPD(String id ) throws Exception{
	return baseDao.get(Product.class, id);
}

/**
 * Loads every Product with no filter.
 */
public List<Product> getPDS( ) throws Exception{
	String hql ="from Product ";
	return baseDao.findEntity(hql, Product.class);
}
/**
 * Same query as getPDS with an empty argument array; this one is package-private.
 */
List<Product> getZP( ) throws Exception{
	String hql ="from Product ";

	return baseDao.findEntity(hql, new Object[]{}, Product.class);
}
//  验证该产品是否在维护了赠品来源的产品中
public boolean isGift(String orgId ,String giftId){
	boolean isexist = false;
	String hql = "from Gift f where f.organizationId = ? and f.giftId = ?";
	List<Gift> gts = baseDao.findEntity(hql, new Object[]{orgId,giftId}, Gift.class);
	if(gts.size()>0){
		isexist = true;
	}
	return isexist;
}

// 获取赠品来源列表
public Page getList(int pageno , GiftCondition condition )   {
	// regionids is pasted raw into both in-clauses, so it must already be an HQL-ready
	// comma-separated list; the supplier id is concatenated as a quoted literal rather than bound.
	String regionids = personnelService.getFRegionsByUserId(condition.getEm().getId());
	StringBuffer HQL = new StringBuffer();
	HQL.append(" from Gift o,Customer e "
			+ "where ( e.areaCode in ("+regionids+") or e.bigAreaCode in ("+regionids+") ) "
			+ "and o.clientId=e.applyerId and e.supplierId='"+condition.getEm().getCurrentPartner().getId()+"' ");
	// Only the optional filters below are bound, and each one appends its value to args in the
	// same order its "?" appears in the query.
	List<Object> args = new ArrayList<Object>();

	if (StringUtils.isNotEmpty(condition.getClientId())) {
		HQL.append(" and o.clientId= ? ");
		args.add(condition.getClientId());
	}

	if (StringUtils.isNotEmpty(condition.getActivity())) {
		HQL.append(" and o.activity like ? ");
		// Activity matches as a substring because the value is wrapped in % on both sides.
		args.add("%"+condition.getActivity()+"%");
	}

	if (StringUtils.isNotEmpty(condition.getGiftId())) {
		HQL.append(" and o.giftId = ? ");
		args.add(condition.getGiftId());
	}

	if (StringUtils.isNotEmpty(condition.getOrgId())) {
		HQL.append(" and o.organizationId = ? ");
		args.add(condition.getOrgId());
	}

	if (StringUtils.isNotEmpty(condition.getGiftSource())) {
		HQL.append(" and o.giftSource = ? ");
		args.add(condition.getGiftSource());
	}

	if (StringUtils.isNotEmpty(condition.getInspectProduct())) {
		HQL.append(" and o.inspectProduct = ? ");
		args.add(condition.getInspectProduct());
	}

	if (StringUtils.isNotEmpty(condition.getInspectType())) {
		HQL.append(" and o.inspectType = ? ");
		args.add(condition.getInspectType());
	}

	if (StringUtils.isNotEmpty(condition.getTestMode())) {
		HQL.append(" and o.testMode = ? ");
		args.add(condition.getTestMode());
	}

	if (condition.getStartDate() != null) {
		HQL.append(" and o.startDate >= ? ");
		args.add(condition.getStartDate());
	}

	// The end bound is also applied to startDate, so both date filters restrict when a rule
	// starts.
	if (condition.getEndDateHQL() != null) {
		HQL.append(" and o.startDate <= ? ");
		args.add(condition.getEndDateHQL());
	}

	HQL.append(" order by o.createDt desc ");
	// A null rowsize falls back to Constant.DEFAULT_ROWS.
	Page page =baseDao.search(HQL.toString(), args.toArray(),condition.getRowsize()==null?Constant.DEFAULT_ROWS:condition.getRowsize(), pageno);
	List<Gift> list = new ArrayList<Gift>();
	// The query selects two entities, so each row is an Object[] of Gift and Customer; only the
	// Gift is kept, and the page's list is replaced so callers receive a Page of Gift.
	for(Object obj[] : (List<Object[]>)page.getList()){
		Gift gift = (Gift)obj[0];
		list.add(gift);
	}
	page.setList(list);
		return page;
}

// 修改赠品来源
public void update(Gift obj){
	baseDao.update(obj);
}

// 删除赠品来源
public void delete(String id){
	baseDao.deleteById(Gift.class, id);
}

/**
 * Deletes come first, and each id is restricted to the current partner's organization; then every
 * gift gets init data and that organization id and is saved when it has no id or updated
 * otherwise. delIds must not be null, and empty entries are skipped. Any exception is printed and
 * rethrown unchecked.
 */
public void update(List<Gift> gifts,String delIds, Employee me) {
	try {
		String ids[]=delIds.split(",");
		for(String id:ids){
			if(!StringUtils.isEmpty(id)){
				Object args[]={id, me.getCurrentPartner().getId()};
				baseDao.executeHQL("delete Gift where id= ? and organizationId= ?",args);
			}
		}
		for (Gift gift : gifts) {
			gift.fillInitData(me);
			gift.setOrganizationId(me.getCurrentPartner().getId());

			if (StringUtils.isEmpty(gift.getId())) {
				baseDao.save(gift);
			} else {
				baseDao.update(gift);
			}
		}
	} catch (Exception e) {
		e.printStackTrace();
		throw new RuntimeException(e);
	}
}

/**
 * Same delete-then-save-or-update sequence as the Gift overload, with RebateArea rows scoped by
 * partnerId.
 */
public void updateRebateArea(List<RebateArea> gifts,String delIds, Employee me) {
	try {
		String ids[]=delIds.split(",");
		for(String id:ids){
			if(!StringUtils.isEmpty(id)){
				Object args[]={id, me.getCurrentPartner().getId()};
				baseDao.executeHQL("delete RebateArea where id= ? and partnerId= ?",args);
			}
		}
		for (RebateArea gift : gifts) {
			gift.fillInitData(me);
			gift.setPartnerId(me.getCurrentPartner().getId());

			if (StringUtils.isEmpty(gift.getId())) {
				baseDao.save(gift);
			} else {
				baseDao.update(gift);
			}
		}
	} catch (Exception e) {
		e.printStackTrace();
		throw new RuntimeException(e);
	}
}

/**
 * The supplier id is bound first, before the optional filters add theirs. Rows stay as Object[] of
 * GiftBalance and Customer because, unlike getList, this method does not unwrap them. The
 * inspectType condition filters giftType.
 */
public Page getgiftremainder(GiftCondition con, int pageno) {
	String regionids = personnelService.getFRegionsByUserId(con.getEm().getId());
	StringBuffer hql=new StringBuffer();
	List<Object> args=new ArrayList<Object>();
	args.add(con.getEm().getCurrentPartner().getId());
	hql.append("from GiftBalance a,Customer b where( b.areaCode in ("+regionids+") or b.bigAreaCode in ("+regionids+") ) "
			+ "and a.applyerId=b.applyerId and a.supplierId=? ");
	
	if(StringUtils.isNotEmpty(con.getClientId())){
		hql.append(" and a.applyerId = ? ");
		args.add(con.getClientId());
	}
	if(StringUtils.isNotEmpty(con.getInspectType())){
		hql.append(" and a.giftType = ? ");
		args.add(con.getInspectType());
	}

	return baseDao.search(hql.toString(),args.toArray(), Constant.DEFAULT_ROWS,pageno);
}

/**
 * Returns "repeat" without saving when a balance already exists for the same applyer and supplier,
 * otherwise saves and returns "true". The pair lookups elsewhere take only the first row, so a
 * second balance for a pair would be ignored there.
 */
public String saveGiftRemainder(GiftBalance giftBalance) {
	List list = this.baseDao.findEntity("from GiftBalance a where a.applyerId=? and a.supplierId=? ", new Object[] { giftBalance.getApplyerId(), giftBalance.getSupplierId() });
	if (list.size() > 0)
		return "repeat";
	this.baseDao.save(giftBalance);
	return "true";
}

public GiftBalance getGiftRemainder(String id) {
	return this.baseDao.get(GiftBalance.class, id);
}

/**
 * Only giftType and allCount are copied onto the loaded entity; useCount and every other stored
 * field keep their values.
 */
public void updateGiftRemainder(GiftBalance giftBalance) {
	GiftBalance entity = this.baseDao.get(GiftBalance.class, giftBalance.getId());
	entity.setGiftType(giftBalance.getGiftType());
	entity.setAllCount(giftBalance.getAllCount());
	this.baseDao.update(entity);
}

/**
 * Rows are Object[] of GiftHis and GiftBalance for one balance id, oldest useDate first.
 */
public List<Object[]> getserialList(AplfineCondition condition) {
	StringBuffer HQL = new StringBuffer();
	HQL.append("from GiftHis a,GiftBalance b where a.giftBalanceId=b.id and b.id=? order by a.useDate");
	return this.baseDao.findEntity(HQL.toString(), new Object[]{condition.getId()},Object[].class);
}

/**
 * With a fine number, the argument array is replaced by a two-element one. Both query fragments
 * end in a space, which the appended order clause needs.
 */
public Page getserialListPage(AplfineCondition condition, int pageno) {
	StringBuffer HQL = new StringBuffer();
	HQL.append("from GiftHis a,GiftBalance b where a.giftBalanceId=b.id and b.id=? ");
	Object o[]={condition.getId()};
	if (Beans.isNotEmpty(condition.getFineNumber())) {
		HQL.append(" and a.orderNo like ? ");
		o=new Object[]{condition.getId(),"%"+condition.getFineNumber()+"%"};
	}
	HQL.append("order by a.lastupdateDt desc");
	return this.baseDao.search(HQL.toString(),o, Constant.DEFAULT_ROWS,pageno);
}




/** 获取针对客户的有效赠品规则列表. */
private List<Gift> getGiftRuleList(String applyerId, String supplierId,Date orderDate){
	//获取针对客户的有效赠品规则列表
	List<Gift> giftRuleList = baseDao.findEntity(" from Gift g where g.clientId = ? and g.organizationId = ? and g.startDate <= ? and nvl(g.endDate,?) >= ? "
							,new Object[]{applyerId,supplierId,orderDate,DateUtils.getEndTime(),orderDate}
							, Gift.class );
	// A rule is active when its start is on or before the order date and its end, with a null end
	// read as DateUtils.getEndTime(), is on or after it.
	return giftRuleList;
}

/** 根据针对客户的赠品规则获取新的赠品可用规则. */
private List<GiftWarp> getGiftRuleList(String applyerId, String supplierId,Date orderDate,Map<String,List<OrderApplyItem>> list){
	//规则 + 规则使用期间的定单明细 = 可用规则
	//获取针对客户的有效赠品规则列表
	List<Gift> giftRuleList = getGiftRuleList(applyerId, supplierId, orderDate);
	// Produces one GiftWarp per active rule. The list argument maps each rule id to the order
	// items counted for that rule.
	List<GiftWarp> giftWarpList = new ArrayList<GiftWarp>();
	// Both maps are keyed first by rule id and then by product id; this one sums effective
	// quantities and the next sums quantity times price.
	Map<String,Map<String,Double>> histroyQuantityMap = new HashMap<String,Map<String,Double>>();
	Map<String,Map<String,Double>> histroyAmountMap = new HashMap<String,Map<String,Double>>();//规则ID 子ID 数量
	
	Map<String,Gift> giftMap = new HashMap<String,Gift>();
	for(Gift gift : giftRuleList){
		giftMap.put(gift.getId(), gift);
	}
	Set<String> giftIds = list.keySet();
	for( String giftId : giftIds ){
		List<OrderApplyItem> itemList = list.get(giftId);
		for( OrderApplyItem item : itemList ){
			Map<String,Double> hqm = histroyQuantityMap.get(giftId);//该赠品规则下的所有明细
			if(hqm==null){
				hqm = new HashMap<String,Double>();
				histroyQuantityMap.put(giftId, hqm);
				
			}
			// A product's running total starts at zero the first time it appears under a rule.
			Double historyQuantity = hqm.get(item.getProductId());//该赠品规则下的该明细
			if( historyQuantity == null ){
				historyQuantity = 0d;
				hqm.put(item.getProductId(), historyQuantity);
			}
			//累计该规则下每个产品的数量
			historyQuantity = MathUtils.add(historyQuantity,  item.getActQuantity()!=null&&item.getActQuantity()!=0d?item.getActQuantity():item.getQuantity());
			hqm.put(item.getProductId(), historyQuantity);
			
			//金额
			Map<String,Double> ham = histroyAmountMap.get(giftId);
			if( ham == null){
				ham = new HashMap<String,Double>();
				histroyAmountMap.put(giftId, ham);
			}
			Double historyAmount = ham.get(item.getProductId());//该赠品规则下的该明细
			if( historyAmount == null ){
				historyAmount = 0d;
				ham.put(item.getProductId(), historyAmount);
			}
			// Effective quantity is actQuantity when it is non-null and non-zero, otherwise
			// quantity; the price below follows the same rule with actPrice and price.
			double quantity = item.getActQuantity()!=null&&item.getActQuantity()!=0d?item.getActQuantity():item.getQuantity();
			double price = item.getActPrice()!=null&&item.getActPrice()!=0d?item.getActPrice():item.getPrice();
			historyAmount = MathUtils.add(historyAmount, MathUtils.mul(quantity, price) ) ;
			ham.put(item.getProductId(), historyAmount);
		}
	}
	// 通过两个map得到每笔规则的可用数量
	for( Gift giftRule : giftRuleList ){
		// Rules with no counted items get empty maps, so their totals fall back to zero.
		Map<String,Double> quantityMap = histroyQuantityMap.get(giftRule.getId());//查看赠品规则下的所有明细信息
		if( quantityMap == null ){
			quantityMap = new HashMap<String,Double>();
			histroyQuantityMap.put(giftRule.getId(), quantityMap);
		}
		
		Map<String,Double> amountMap = histroyAmountMap.get(giftRule.getId());//查看赠品规则下的所有明细信息
		if( amountMap == null ){
			amountMap = new HashMap<String,Double>();
			histroyAmountMap.put(giftRule.getId(), amountMap);
		}
		
		// This is the quantity of the rule's gift product already present in the counted items,
		// which includes the current order when called from getGiftRuleAvailableList; available
		// can therefore go negative.
		Double giftQuantity = quantityMap.get(giftRule.getGiftId());//该赠品规则下的赠品信息
		giftQuantity = giftQuantity==null?0:giftQuantity;
		// checkNm and giftNm are stored as text and parsed here, so a non-numeric value throws
		// NumberFormatException.
		Double checkNum = Double.parseDouble(giftRule.getCheckNm());//1 是参与计算的产品的数量
		Double giftNum = Double.parseDouble(giftRule.getGiftNm());//2 是参与计算赠品的数量
		Double productQuantity = null;
		// For "AMOUNT" the inspected product's summed money is compared; any other inspect type,
		// null included, uses its summed quantity.
		if( "AMOUNT".equals(giftRule.getInspectType()) ){
			productQuantity = amountMap.get(giftRule.getInspectProduct());
		}else{
			productQuantity = quantityMap.get(giftRule.getInspectProduct());//该赠品规则下的产品信息
		}
		productQuantity =  productQuantity==null?0:productQuantity;
		// Example: checkNm "10", giftNm "2", 20 units of the inspected product and 3 of the gift
		// product give 20/10 = 2 times, 2 × 2 = 4 gifts earned, and 4 − 3 = 1 still available.
		Double times = MathUtils.getInt(productQuantity / checkNum);
		Double allGiftNum = MathUtils.mul(times,giftNum);
		Double available = MathUtils.sub(allGiftNum,giftQuantity);
		GiftWarp giftWarp = new GiftWarp(giftRule,available);
		giftWarpList.add(giftWarp);
	}
	return giftWarpList;
}

/**
 * For each active rule, collects items of this customer's orders with this supplier dated strictly
 * between the rule's start and end (null end read as DateUtils.getEndTime()) and in the listed
 * states. Orders exactly on a boundary date are left out. Returns an empty map when no rule is
 * active.
 */
private Map<String,List<OrderApplyItem>> getHistoryOrderItemList(String applyerId,String supplierId,Date orderDate){
	List<Gift> giftRuleList = getGiftRuleList(applyerId, supplierId, orderDate);
	if( giftRuleList.size() == 0 ) return new HashMap<String,List<OrderApplyItem>> ();
	Date ruleStartDate = null;
	Date ruleEndDate = null;
	Map<String,List<OrderApplyItem>> resultMap = new HashMap<String,List<OrderApplyItem>>();
	//一条赠品规则
	for( Gift giftRule : giftRuleList ){
		// Keying by item id collapses any duplicate rows the join returns.
		Map<String,OrderApplyItem> historyMap = new HashMap<String,OrderApplyItem>();
		//1. 获取规则调整下的定单 历史明细
		//一条规则所有定单明细
		List<OrderApplyItem> historyOrderItemList = new ArrayList<OrderApplyItem>();
		
		// The two date variables are overwritten for every rule.
		ruleStartDate = giftRule.getStartDate();
		ruleEndDate = giftRule.getEndDate();
		if( ruleEndDate == null ){
			ruleEndDate = DateUtils.getEndTime();
		}
		List<OrderApplyItem> items = baseDao.findEntity("select o from OrderApplyItem o,OrderApply a where o.orderApplyId = a.id "
										+ "and a.applyerId = ? and a.supplierId = ? and a.dt > ? and a.dt < ? and a.state in ('2','3','4','5','6') "
										,new Object[]{applyerId,supplierId,ruleStartDate,ruleEndDate}
										, OrderApplyItem.class );
		for(OrderApplyItem item:items){
			historyMap.put(item.getId(), item);
		}
		
		historyOrderItemList.addAll( historyMap.values() );
		resultMap.put(giftRule.getId(), historyOrderItemList);
	}
	return resultMap;
}

/**
 * Loads each rule's history items and removes those belonging to orderId, so an order being edited
 * is not counted twice once its current items are appended. It then adds currentList to every
 * rule's list and computes availability.
 */
public List<GiftWarp> getGiftRuleAvailableList(String applyerId,String supplierId,Date orderDate,List<OrderApplyItem> currentList,String orderId){
	Map<String,List<OrderApplyItem>> historyList = getHistoryOrderItemList(applyerId,supplierId,orderDate);
	List<Gift> giftRuleList = getGiftRuleList(applyerId, supplierId, orderDate);
	// For a new order (orderId null) nothing is removed.
	if(orderId != null){
		Iterator<String> iterator = historyList.keySet().iterator();
		while(iterator.hasNext()){
			String key = iterator.next();
			List<OrderApplyItem> items = historyList.get(key);
			Iterator<OrderApplyItem> it = items.iterator();
			while(it.hasNext()){
				OrderApplyItem item = it.next();
				if(item.getOrderApplyId()!=null && item.getOrderApplyId().equals(orderId)){
					it.remove();
				}
			}
		}
	}
	for( Gift gift : giftRuleList ){
		List<OrderApplyItem> list = historyList.get(gift.getId());
		// A rule with no history entry still gets a list, so the current items are counted for it
		// too.
		if( list == null){
			list = new ArrayList<OrderApplyItem>();
			historyList.put(gift.getId(), list);
		}
		list.addAll(currentList);
	}
	return getGiftRuleList(applyerId, supplierId, orderDate,historyList);
}

/**
 * Returns allCount minus useCount from the first balance row for the pair, or 0 when no row
 * exists. precision is fixed at 2, so getPrecision2 is the branch taken.
 */
public Double getGiftBalance(String applyerId,String supplierId){
	Integer precision = 2;
	//1. 获取客户的赠品可用余额
	GiftBalance gb = baseDao.findFirstEntity(" from GiftBalance g where g.applyerId = ? and g.supplierId = ? "
								, new Object[]{applyerId,supplierId}, GiftBalance.class);
	if( gb == null ){
		return 0d;
	}else{
		Double result = MathUtils.sub(gb.getAllCount(),  gb.getUseCount());
		// A null difference is reported as zero.
		if( result == null ){
		return 0d;
		}
		if( precision != null ){
			switch( precision ){
				case 0://保留整数
					result = MathUtils.getInt(result);
					break;
				case 1://保留1位小数
					result = MathUtils. getPrecision1(result);
					break;
				case 2://保留2位小数
					result = MathUtils. getPrecision2(result);
					break;
				default:
					break;
			}
		}
		return result;
	}
}

/**
 * Computes what this order earns: it sums effective quantity and amount over "PRODUCT" items,
 * multiplies by the contract scale adjusted by any active RemainderViolation ratio, and divides by
 * 100. It expects getPactMain to return a contract for the order date.
 */
public Double getCurrentGiftBalance(OrderApply order){
	Integer precision = 2;
	//2. 获取当前定单的实时积累的可用余额
	Date orderDate = order.getDt()==null?new Date():order.getDt();
	PactMain pactMain = pactMainService.getPactMain(order.getApplyerId(), order.getSupplierId(), orderDate);
	List<OrderApplyItem> list = order.getOrderApplyItems();
	Double totalAmount = 0D;
	Double totalQuantity = 0D;
	Double currentQuantity = 0D;
	for(OrderApplyItem item:list){
		if("PRODUCT".equals(item.getProductType()) && !"1".equals(item.getActivityType())){ 	//等于1表示是一次性返利
			double quantity = item.getActQuantity()!=null&&item.getActQuantity()!=0d?item.getActQuantity():item.getQuantity();
			double price = item.getActPrice()!=null&&item.getActPrice()!=0d?item.getActPrice():item.getPrice();
			totalAmount += MathUtils.mul(quantity, price);
			totalQuantity += item.getActQuantity()!=null&&item.getActQuantity()!=0d?item.getActQuantity():item.getQuantity();
		}
	}
	// A contract without a scale earns nothing unless a violation ratio adds one.
	Double scale= pactMain.getScale();
	if(scale==null){
		scale=0.0;
	}
	//判断是因够有违规折扣变更
	RemainderViolation violation = getRemainderViolation(order, order.getSupplierId());
	if(Beans.isNotEmpty(violation)){
		double ratio = 0.0;
		// An unparsable ratio is printed and counts as 0, leaving the scale unchanged.
		try {
			ratio= Double.parseDouble(violation.getRatio());
		} catch (Exception e) {
			e.printStackTrace();
		}
		scale=scale+ratio;
	}
	
	// Example: items worth 5000 in amount, scale 3 and a violation ratio of −1 give scale 2, so an
	// "AMOUNT" contract earns 5000 × 2 / 100 = 100.
	if( "QUANTITY".equals(pactMain.getScaleType() )){
		currentQuantity = MathUtils.div(MathUtils.mul(totalQuantity,  scale), 100d);
	}else{
		currentQuantity = MathUtils.div(MathUtils.mul(totalAmount  ,  scale), 100d);
	}
	if( precision != null ){
		switch( precision ){
			case 0://保留整数
				currentQuantity = MathUtils.getInt(currentQuantity);
				break;
			case 1://保留1位小数
				currentQuantity = MathUtils. getPrecision1(currentQuantity);
				break;
			case 2://保留2位小数
				currentQuantity = MathUtils. getPrecision2(currentQuantity);
				break;
			default:
				break;
		}
	}
	return currentQuantity;
}

/**
 * First rejects any current item whose product is a rule's gift with a negative available count.
 * Then it compares gift use, by quantity or by amount per the contract's scale type, against
 * stored balance plus what the order earns, with tolerance set by the customer's giftCtrlMode. It
 * returns true or throws Exception with a message.
 */
public boolean validate (OrderApply order,Double actGiftQuantity,Employee me) throws Exception{
	/* 1. 比较指定赠品的可用数量
	 * 2. 比较赠品总的可用数量
	 */

	Date orderDt = order.getDt()==null?DateUtils.now():order.getDt();
	// These same items are counted into every rule's availability and also into the earned and
	// used totals below.
	List<OrderApplyItem> currentList = order.getOrderApplyItems();
	//1. 获取针对某些赠品可用组合规则
	
	List<GiftWarp> list = getGiftRuleAvailableList(order.getApplyerId(),order.getSupplierId(),orderDt,currentList,order.getId());

	// 指定赠品的可用数量
	if( list!=null && list.size() > 0 ){
		// Keyed by gift product id; when two rules share a gift product, the later rule in list
		// order wins.
		Map<String,Double> map = new HashMap<String,Double>(); 
		for( GiftWarp gw : list ){
			map.put(gw.getGift().getGiftId(),gw.getAvailable());
		}
		Double available;
		for(OrderApplyItem item : currentList){//赠品可用
			available = map.get(item.getProductId());
			// Products that are no rule's gift have no entry and pass this check.
			if( available!=null && 0>available ){
				throw new Exception(item.getProductName()+"购买数量不能超过可购买数量" );
			}
		}
	}
	//2. 获取客户赠品可用余额
	Double balance = getGiftBalance(order.getApplyerId(),order.getSupplierId());
	//3. 获取新定单积累的赠品可用余额
	Double currentBalance = getCurrentGiftBalance(order);
	//4. 总赠品余额
	double totalBalance = MathUtils.add(currentBalance,balance);
	double totalQuantity = 0d ;
	// The contract's scale type decides whether GIFT items below are summed by quantity or by
	// quantity times price, matching how the balance accrues.
	PactMain pactMain = pactMainService.getPactMain(order.getApplyerId(), order.getSupplierId(), orderDt);
	
	//判断终端客户是否有赠品验证余额规则
	if("QUANTITY".equals(pactMain.getScaleType())){
		for( OrderApplyItem item : currentList ){
			if( "GIFT".equals(item.getProductType()) )
			totalQuantity += item.getActQuantity()!=null&&item.getActQuantity()!=0d?item.getActQuantity():item.getQuantity();
		}
	}else{
		for( OrderApplyItem item : currentList ){
			if( "GIFT".equals(item.getProductType()) )
				totalQuantity += MathUtils.mul(item.getActQuantity()!=null&&item.getActQuantity()!=0d?item.getActQuantity():item.getQuantity(),item.getActPrice()!=null&&item.getActPrice()!=0d?item.getActPrice():item.getPrice());
		}
	}
	Customer customer = clientService.getCustomer(order.getSupplierId(), order.getApplyerId());
	// A mode of "-1000000" skips both balance checks entirely.
	if(!"-1000000".equals(customer.getGiftCtrlMode())){
		if("-0.2".equals(customer.getGiftCtrlMode())){//允许负数,且负的不超过当前数量的多20%
			// actGiftQuantity, when given, and the purchased GIFT total are each checked. Example:
			// with a total balance of 100 and mode "-0.1", 108 passes and 111 throws.
			if(actGiftQuantity!=null && actGiftQuantity > totalBalance*1.2){
				throw new Exception("审批的赠品使用量"+actGiftQuantity+"已经超出了可用赠品余额"+totalBalance+"并让步0.2！");
			}
			if(totalQuantity > totalBalance*1.2){
				throw new Exception("购买的赠品使用量"+totalQuantity+"已经超出了赠品可用额度"+totalBalance+"并让步0.2！");
			}
		}else if("-0.1".equals(customer.getGiftCtrlMode())){//允许负数,且负的不超过当前数量的多10%
			if(actGiftQuantity!=null && actGiftQuantity > totalBalance*1.1){
				throw new Exception("审批的赠品使用量"+actGiftQuantity+"已经超出了可用赠品余额"+totalBalance+"并让步0.1！");
			}
			if(totalQuantity > totalBalance*1.1){
				throw new Exception("购买的赠品使用量"+totalQuantity+" 已经超出了赠品可用额度"+totalBalance+"并让步0.1！");
			}
		}else{
			if(actGiftQuantity!=null && actGiftQuantity > totalBalance){
				throw new Exception("审批的赠品使用量"+actGiftQuantity+"已经超出了赠品可用赠品余额"+totalBalance+"！");
			}
			if(totalQuantity > totalBalance){
				throw new Exception("购买的赠品使用量"+totalQuantity+" 已经超出了赠品可用额度"+totalBalance+"！");
			}
		}
	}
	return true;
}

/**
 * Books an approved order onto the customer's balance. allCount grows by what the order earns,
 * useCount grows by the gift used, and a GiftHis row records both figures so unuse can subtract
 * exactly them. Example: all 200, use 50, earned 30, used 20 gives all 230, use 70.
 */
public void use(OrderApply order,Double actGiftQuantity ){
	//1. 获取客户赠品余额
	PactMain pactMain = pactMainService.getPactMain(order.getApplyerId(), order.getSupplierId(), order.getDt());
	// Creates and saves a zero balance when the pair has none yet, so gb is never null here.
	GiftBalance gb = getGiftBalance(order.getApplyerId(),order.getSupplierId(),order.getApproverId(),pactMain);
	List<OrderApplyItem> currentList = order.getOrderApplyItems();
	//2. 获取当前定单积累的可用赠品金额
	Double currentBalance = getCurrentGiftBalance(order);
	double totalQuantity = 0d;
	//3. 更新客户赠品余额对象
	if("QUANTITY".equals(pactMain.getScaleType())){
		// The balance's type is rewritten from the current contract on every call; any scale type
		// other than "QUANTITY" becomes "AMOUNT".
		gb.setGiftType("QUANTITY");
	}else{
		gb.setGiftType("AMOUNT");
	}
	// An explicit actGiftQuantity replaces the summed GIFT items as the amount used.
	if( actGiftQuantity == null){
		if("QUANTITY".equals(pactMain.getScaleType())){
			for( OrderApplyItem item : currentList ){
				if( "GIFT".equals(item.getProductType()) )
					totalQuantity += item.getActQuantity()!=null&&item.getActQuantity()!=0d?item.getActQuantity():item.getQuantity();
			}
		}else{
			for( OrderApplyItem item : currentList ){
				if( "GIFT".equals(item.getProductType()) )
						totalQuantity += MathUtils.mul(item.getActQuantity()!=null&&item.getActQuantity()!=0d?item.getActQuantity():item.getQuantity(),item.getActPrice()!=null&&item.getActPrice()!=0d?item.getActPrice():item.getPrice());
			}
		}
	}else{
		totalQuantity = actGiftQuantity;
	}
	gb.setAllCount( MathUtils.add(gb.getAllCount()  , currentBalance ));
	gb.setUseCount( MathUtils.add(gb.getUseCount()  , totalQuantity ));
	//4. 更新客户赠品余额
	baseDao.update(gb);

	//5. 插入客户赠品历史 
	if( totalQuantity != 0d || (currentBalance !=null && currentBalance != 0d) ){
		GiftHis giftHis = new GiftHis();
		giftHis.setGiftBalanceId( gb.getId() );
		giftHis.setGiftType( gb.getGiftType() );
		giftHis.setUseCount( totalQuantity );
		giftHis.setOrderId(order.getId());
		giftHis.setOrderNo(order.getNo());
		giftHis.setCreatorId(order.getApproverId());
		giftHis.setLastupdatorId(order.getApproverId());
		giftHis.setOrderGetCount(currentBalance);
		giftHis.setType("gift");
		baseDao.save(giftHis);
	}
}

/**
 * Returns the pair's existing balance, or creates and saves one with zero counts, the contract's
 * scale type, and createId as both creator and last updater; pactMain is only read on that
 * creation path.
 */
public GiftBalance getGiftBalance(String applyerId,String supplierId,String createId, PactMain pactMain){
	GiftBalance gb = baseDao.findFirstEntity(" from GiftBalance g where g.applyerId = ? and g.supplierId = ? "
								, new Object[]{applyerId,supplierId}, GiftBalance.class);
	if(gb==null){
		gb = new GiftBalance();
		gb.setGiftType( pactMain.getScaleType() );
		gb.setAllCount(0d);
		gb.setUseCount(0d);
		gb.setApplyerId(applyerId);
		gb.setSupplierId(supplierId);
		gb.setCreateDt(DateUtils.now());
		gb.setLastUpdateDt(gb.getCreateDt());
		gb.setCreatorId( createId) ;
		gb.setLastUpdatorId(gb.getCreatorId());
		baseDao.save(gb);
	}
	return gb;
}

/**
 * Reverses the latest active gift history row for the order by subtracting its orderGetCount and
 * useCount from the pair's balance, then marks the row state 0. A further call would reverse the
 * next earlier active row, if any. When the order has no such row it returns without changes.
 */
public void unuse( String orderId ){
	GiftHis gh = baseDao.findFirstEntity("from GiftHis g where g.orderId = ? and state = '1' and type='gift' order by useDate desc ",
					new Object[]{orderId}, GiftHis.class );
	if( gh == null ) return ;//如果该定单没有扣减过赠品,就不用回滚
	OrderApply order = orderApplyService.getOrderApply(orderId);
	GiftBalance gb = baseDao.findFirstEntity(" from GiftBalance g where g.applyerId = ? and g.supplierId = ? "
								, new Object[]{order.getApplyerId(),order.getSupplierId()}, GiftBalance.class);
	double allCount = MathUtils.sub(gb.getAllCount(), gh.getOrderGetCount());
	double useCount = MathUtils.sub(gb.getUseCount(), gh.getUseCount());
	// Bulk HQL updates write straight to the table rather than through the loaded gb entity.
	baseDao.executeHQL(" update GiftBalance set allCount = ? ,useCount = ?  where id = ?"
							, new Object[]{allCount,useCount,gb.getId()});
	baseDao.executeHQL(" update GiftHis set state = ? where id = ?"
								, new Object[]{0,gh.getId()});
}

/**
 * Pairs a gift rule with its computed available gift count, which may be negative when more gifts
 * were taken than earned.
 */
public  static class GiftWarp{
	public GiftWarp( Gift gift , double available ){
		this.gift = gift;
		this.available = available;
	}
	Gift gift = null;
	double available = 0d;
	public Gift getGift() {
		return gift;
	}
	public void setGift(Gift gift) {
		this.gift = gift;
	}
	public double getAvailable() {
		return available;
	}
	public void setAvailable(double available) {
		this.available = available;
	}
}

/**
 * Lists the supplier's customers in the user's regions that are valid now (start on or before now,
 * end or DateUtils.getEndTime() on or after now), ordered by big area and then area, 500 per page.
 * The prodname filter matches applyerName and the no filter matches applyerCode.
 */
public Page getFastSelect(String supplierId, ProductCondition con,int pageno) {
	List<Object> args = new ArrayList<Object>();
	String regions = personnelService.getFRegionsByUserId(con.getEm().getId());
	args.add(supplierId);
	StringBuffer sf = new StringBuffer();
	sf.append("from Customer a where ( a.areaCode in ("+regions+") or a.bigAreaCode in ("+regions+") ) and a.supplierId=? ");
	if(StringUtils.isNotEmpty(con.getProdname())){
		sf.append(" and a.applyerName like ? ");
		args.add("%"+con.getProdname()+"%");
	}
	if(StringUtils.isNotEmpty(con.getNo())){
		sf.append(" and a.applyerCode like ? ");
		args.add("%"+con.getNo()+"%");
	}
	if(StringUtils.isNotEmpty(con.getSaleChannelTypeCode())){
		sf.append(" and a.partnerChnlType = ? ");
		args.add(con.getSaleChannelTypeCode());
	}
	  if(StringUtils.isNotEmpty(con.getAreaCode())){
			sf.append(" and a.areaCode = ? ") ;
			args.add(con.getAreaCode());
	}
	 if(StringUtils.isNotEmpty(con.getBigAreaCode())){
			sf.append(" and a.bigAreaCode = ? ") ;
			args.add(con.getBigAreaCode());
	}
	sf.append(" and a.startdate <= ? and nvl(a.enddate,?) >= ? ");
	args.add(DateUtils.now());
	args.add(DateUtils.getEndTime());
	args.add(DateUtils.now());
	sf.append(" order by a.bigAreaCode,a.areaCode ");
	Page page = baseDao.search(sf.toString(), args.toArray(), 500, pageno);

	return page;
}

/**
 * Each pass builds a new Gift from the previous one and saves it with the next client id, giving
 * one copy of the rule per selected client.
 */
public void updateProduct(String[] sr, int pageno, Gift gift) {
	for(int i=0;sr.length>i;i++){
		gift=new Gift(gift);
		gift.setClientId(sr[i]);
		save(gift);
	}
	
}

/**
 * Only the region filter applies; args stays empty and rows are RebateArea entities, newest first.
 */
public Page getRebateAreaList(int pageno, GiftCondition condition) {
	String regionids = personnelService.getFRegionsByUserId(condition.getEm().getId());
	StringBuffer HQL = new StringBuffer();
	HQL.append(" from RebateArea o where o.areaId in("+regionids+")");
	List<Object> args = new ArrayList<Object>();


	HQL.append(" order by o.createDt desc ");
	Page page =baseDao.search(HQL.toString(), args.toArray(),condition.getRowsize()==null?Constant.DEFAULT_ROWS:condition.getRowsize(), pageno);
		return page;
}

/**
 * Adds the history row's useCount and orderGetCount onto its balance, updates the balance, and
 * then saves the row. Nothing is saved when the balance id does not resolve.
 */
public void addGiftHis(GiftHis giftHis) {
	//获取主表
	GiftBalance balance = getGiftRemainder(giftHis.getGiftBalanceId());
	if(balance==null){
		return;
	}
	balance.setUseCount(MathUtils.add(balance.getUseCount(), giftHis.getUseCount()));
	balance.setAllCount(MathUtils.add(balance.getAllCount(), giftHis.getOrderGetCount()));
	
	baseDao.update(balance);
	baseDao.save(giftHis);
}

/**
 * Filters by organization and, when given, by partner, newest creation first; the property names
 * are used as the entity maps them.
 */
public Page getRemainderViolation(int pageno, GiftCondition condition,String orgId) {
	StringBuffer HQL = new StringBuffer();
	List<Object> args = new ArrayList<Object>();
	args.add(orgId);
	HQL.append(" from RemainderViolation where orgid=? ");
	//关联伙伴ID查询
	if(Beans.isNotEmpty(condition.getApplyerId())){
		HQL.append(" and partner_id=? ");
		args.add(condition.getApplyerId());
	}
	HQL.append(" order by creteDt desc");
	Page page = baseDao.search(HQL.toString(), args.toArray(),Constant.DEFAULT_ROWS,pageno);
	return page;
}

/**
 * Validates and saves one balance-adjustment record. The rebate must be numeric, the start must
 * come before the end day's 23:59:59, and an active ("Y") record may not overlap another active
 * one for the same customer. Rebate plus contract scale must not be negative. A record without an
 * id is new and names its customer in applyerId; an edit takes the customer from activity.
 */
public void saveRemainderViolation(GiftCondition condition, Employee e){
	//1.查看必输项是否填写
	if(Beans.isEmpty(condition.getRebate())){
		throw new AppException("0010", "折扣比例%,不能为空或者数据类型不正确");
	}
	try {
		Double.parseDouble(condition.getRebate().toString());
	} catch (Exception e1) {
		throw new AppException("0010", "折扣比例%,不能为空或者数据类型不正确");
	}
	//1.1判断时间差
	if(Beans.isNotEmpty(condition.getEndDate())){
		// startDate is dereferenced whenever an end date is present.
		boolean flag = condition.getStartDate().before(DateUtils.formDateToDate(condition.getEndDate(), "yyyy-MM-dd HH:mm:ss", "23:59:59"));
		if(!flag){
			throw new AppException("0010", "结束时间不能小于开始时间");
		}
	}

	//2.有效状态的客户，时间不能重复
	if("Y".equals(condition.getState())){
		List<Object> args = new ArrayList<Object>();
		String hql="from RemainderViolation where orgid=? and partner_id=? and state='Y'";
		args.add(e.getCurrentPartner().getOrganizationid());
		if(Beans.isEmpty(condition.getId())){
			args.add(condition.getApplyerId());
		}else {
			args.add(condition.getActivity());
		}
		if(Beans.isNotEmpty(condition.getId())){
			hql+=" and id!=? ";
			args.add(condition.getId());
		}
		//有结束时间的
		if(Beans.isNotEmpty(condition.getEndDate())){
			// Existing records clash when they end after the new start and start before the new
			// end; without a new end date, any record ending after the start or having no end
			// clashes.
			hql+=" and end_date>? and start_date<?";
			args.add(condition.getStartDate());
			args.add(DateUtils.formDateToDate(condition.getEndDate(), "yyyy-MM-dd HH:mm:ss", "23:59:59"));
		}else{
			hql+=" and (end_date>? or end_date is null)";
			args.add(condition.getStartDate());
		}
		// Only the first page is fetched, since the check just needs to know whether any row
		// matches.
		Page page = baseDao.search(hql, args.toArray(), Constant.DEFAULT_ROWS, 1);
		if(page.getList().size()>0){
			throw new AppException("0010", "该客户配置的时间区间已有对应的配置");
		}
	}
	//3.校验是否在合同范围内
	if(Beans.isEmpty(condition.getId())){
		PactMain contract = getPactMain(condition.getApplyerId(), e.getCurrentPartner().getOrganizationid(),DateUtils.now());
		if(contract==null){
			throw new AppException("0010", "该客户没找到对应生效的合同");
		}
		if(Beans.isEmpty(contract.getScale())){
			throw new AppException("0010", "合同没有维护可购产品与赠品比例");
		}
		// Example: contract scale 3 with rebate −4 gives −1 and is rejected; rebate −3 gives 0 and
		// is accepted.
		Double plus = condition.getRebate()+contract.getScale();
		if(plus<0){
			throw new AppException("0010", "折扣比例%,配置的数据超出合同可配置范围");
		}
		RemainderViolation rv =new RemainderViolation();
		// The id is a random UUID with its dashes removed.
		rv.setId(UUID.randomUUID().toString().replace("-", ""));
		rv.setStart_date(condition.getStartDate());
		if(Beans.isNotEmpty(condition.getEndDate())){
			rv.setEnd_date(DateUtils.formDateToDate(condition.getEndDate(), "yyyy-MM-dd HH:mm:ss", "23:59:59"));
		}
		rv.setPartner_id(condition.getApplyerId());
		Double rebateMoney = condition.getRebate();
		rv.setRatio(String.valueOf(rebateMoney));
		rv.setState(condition.getState());
		rv.setOrgid(e.getCurrentPartner().getOrganizationid());
		rv.setCreteDt(new Date());
		rv.setCreteId(e.getId());
		rv.setUpdateDt(new Date());
		rv.setUpdateId(e.getId());
		baseDao.save(rv);
	}else{
		PactMain contract = getPactMain(condition.getActivity(), e.getCurrentPartner().getOrganizationid(),DateUtils.now());
		if(contract==null){
			throw new AppException("0010", "该客户没找到对应生效的合同");
		}
		Double plus = condition.getRebate()+contract.getScale();
		if(plus<0){
			throw new AppException("0010", "折扣比例%,配置的数据超出合同可配置范围");
		}
		// On edit, partner and organization stay as stored. When no end date is given, the stored
		// end_date is kept.
		RemainderViolation rv=getRemainderViolationById(condition.getId());
		rv.setStart_date(condition.getStartDate());
		if(Beans.isNotEmpty(condition.getEndDate())){
			rv.setEnd_date(DateUtils.formDateToDate(condition.getEndDate(), "yyyy-MM-dd HH:mm:ss", "23:59:59"));
		}
		rv.setUpdateDt(new Date());
		rv.setUpdateId(e.getId());
		Double rebateMoney = condition.getRebate();
		rv.setRatio(String.valueOf(rebateMoney));
		rv.setState(condition.getState());
		baseDao.saveOrUpdate(rv);
	}
}

public RemainderViolation getRemainderViolationById(String id) {
	RemainderViolation rv = baseDao.get(RemainderViolation.class, id);
	return rv;
}

/**
 * Uses database time (sysdate) rather than the order date, and returns the first matching active
 * record or null.
 */
public RemainderViolation getRemainderViolation(OrderApply order,String supplierId) {
	String hql="from RemainderViolation where orgid=? and partner_id=? and start_date<sysdate and (end_date>sysdate or end_date is null) and state='Y'";
	List<Object> args = new ArrayList<Object>();
	args.add(supplierId);
	args.add(order.getApplyerId());
	Page page = baseDao.search(hql, args.toArray(), Constant.DEFAULT_ROWS, 1);
	if(page.getList().size()>0){
		return (RemainderViolation) page.getList().get(0);
	}
	return null;
}

/**
 * Defaults a null date to now and attaches the contract's brand list when a contract is found;
 * otherwise it returns null.
 */
protected PactMain getPactMain(String applyerId, String supplierId, Date dt) {
	if(dt==null){
		dt= DateUtils.now();
	}
	PactMain pactMain = pactMainService.getPactMain(applyerId, supplierId, dt);
	if(Beans.isNotEmpty(pactMain)){
		pactMain.setPactBrand(pactMainService.getPactBrand(pactMain.getId()));
	}
	return pactMain;
}


}
