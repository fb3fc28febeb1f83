/*
 * Manages gift rules (Gift rows tying a client and supplier to an inspected product, a check
 * amount and a gift product), per-customer gift balances (GiftBalance) with their usage history
 * (GiftHis), and rebate areas. The order-time path starts at getGiftRuleAvailableList, which loads
 * the rules active on the order date and gathers each rule's historical order items from
 * getHistoryOrderItemList. It swaps in the current order's items and hands them to the private
 * getGiftRuleList overload, which turns them into per-rule allowances wrapped in GiftWarp.
 * validate checks those allowances and then the balance limits. use posts an order's accrual and
 * usage to the balance and logs a GiftHis row, and unuse reverses the latest active row. The list
 * queries restrict rows to the regions that PersonnelService returns for the acting employee.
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
import com.garlalin.crm.order.OrderApplyService;
import com.garlalin.crm.pactMain.PactMainService;
import com.garlalin.crm.product.ProductCondition;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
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

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered as the bean "giftService". Its only fields are injected collaborators, so separate
 * calls share data only through the database.
 */
@Service("giftService")
public class GiftService {

	/**
	 * Runs all reads and writes, using HQL with positional ? parameters that are bound in the
	 * order of the argument array.
	 */
	@Autowired
	BaseDao baseDao;

	/**
	 * Supplies the region id text that the list queries place directly inside in(...) clauses.
	 */
	@Autowired
	PersonnelService personnelService;

	/**
	 * Supplies the PactMain for a client, supplier and date, whose scale and scaleType drive how a
	 * gift balance accrues and is spent.
	 */
	@Autowired
	PactMainService pactMainService;

	/**
	 * Used only by validate, to read the customer's gift control mode.
	 */
	@Autowired
	ClientService clientService;
	/**
	 * Used only by unuse, to load the order whose gift history is being reversed.
	 */
	@Autowired
	OrderApplyService orderApplyService;

	public  Gift get(String  id){
		return (Gift)baseDao.get(Gift.class, id);
	}

	public void save(Gift  obj){
		baseDao.save(obj);
	}

	public Product getById(String id){
		return (Product)baseDao.get( Product.class,id);
	}



	/**
	 * Returns the first product with the given number, or null when none matches. If several
	 * products share the number, the one the query lists first wins.
	 */
	public Product getByNo(String no) throws Exception {
		String hql ="from Product p where p.no = ?";
		List<Product> pds = baseDao.findEntity(hql, new Object[]{no}, Product.class);
		return pds.size()==0?null:pds.get(0);
	}

	public Product getPD(String id) throws Exception {
		return (Product)baseDao.get(Product.class, id);
	}

	public List<Product> getPDS() throws Exception {
		String hql = "from Product ";
		return baseDao.findEntity(hql, Product.class);
	}

	@SuppressWarnings("unchecked")
    List<Product> getZP() throws Exception {
		String hql = "from Product ";
		return (List<Product>) baseDao.findEntity(hql,new Object[]{},Product.class);
	}

	/**
	 * True when one or more Gift rows match both the organization and the gift product, so
	 * duplicate rows still give true.
	 */
	public boolean isGift(String orgId, String giftId) {
		boolean isexist = false;
		String hql = "from Gift f where f.organizationId = ? and f.giftId = ?";
		List<Gift> gts = baseDao.findEntity(hql, new Object[]{orgId,giftId}, Gift.class);
		if(gts.size()>0){
			isexist = true;
		}
		return isexist;
	}

	public Page getList(int pageno, GiftCondition condition) {
		// The region list comes from the logged-in employee in the condition, so the condition
		// must carry an employee that has a current partner.
		String regionids = this.personnelService.getFRegionsByUserId(condition.getEm().getId());

		StringBuffer HQL = new StringBuffer();

		// Joins each rule to the customer whose applyerId equals the rule's clientId. This limits
		// results to the employee's regions and the current partner as supplier.
		HQL.append(" from Gift o,Customer e where ( e.areaCode in ("+regionids+") or e.bigAreaCode in ("+regionids+") ) and o.clientId=e.applyerId and e.supplierId='"+condition.getEm().getCurrentPartner().getId()+"' ");

		List<Object> args = new ArrayList();

		if(StringUtils.isNotEmpty(condition.getClientId())){
			HQL.append(" and o.clientId= ? ");
			args.add(condition.getClientId());
		}
		if(StringUtils.isNotEmpty(condition.getActivity())){
			HQL.append(" and o.activity like ? ");
			args.add("%"+condition.getActivity()+"%");
		}
		if(StringUtils.isNotEmpty(condition.getGiftId())){
			HQL.append(" and o.giftId = ? ");
			args.add(condition.getGiftId());
		}
		if(StringUtils.isNotEmpty(condition.getOrgId())){
			HQL.append(" and o.organizationId = ? ");
			args.add(condition.getOrgId());
		}
		if(StringUtils.isNotEmpty(condition.getGiftSource())){
			HQL.append(" and o.giftSource = ? ");
			args.add(condition.getGiftSource());
		}
		if(StringUtils.isNotEmpty(condition.getInspectProduct())){
			HQL.append(" and o.inspectProduct = ? ");
			args.add(condition.getInspectProduct());		}
		if(StringUtils.isNotEmpty(condition.getInspectType())){
			HQL.append(" and o.inspectType = ? ");
			args.add(condition.getInspectType());
		}
		if(StringUtils.isNotEmpty(condition.getTestMode())){
			HQL.append(" and o.testMode = ? ");
			args.add(condition.getTestMode());
		}
		if(condition.getStartDate()!=null){
			HQL.append(" and o.startDate >= ? ");
			args.add(condition.getStartDate());
		}
		// Both date bounds filter on the rule's startDate, so only rules that start inside the
		// requested window are listed.
		if(condition.getEndDateHQL()!=null){
			HQL.append(" and o.startDate <= ? ");
			args.add(condition.getEndDateHQL());
		}

		HQL.append(" order by o.createDt desc ");


		// Uses the condition's row size when one is set, and Constant.DEFAULT_ROWS otherwise.
		Page page = this.baseDao.search(HQL.toString(), args.toArray()
				, condition.getRowsize()==null?Constant.DEFAULT_ROWS:condition.getRowsize().intValue(), pageno);

		List<Gift> list = new ArrayList<Gift>();
		// Because two entities are selected, each page row is an Object[] of Gift and Customer.
		// Only the Gift is kept, so callers receive a page of Gift objects.
		for (Object[] obj:page.getList()) {
			Gift gift = (Gift)obj[0];
			list.add(gift);
		}
		page.setList(list);
		return page;
	}

	public void update(Gift obj) {
		baseDao.update(obj);
	}

	public void delete(String id) {
		baseDao.deleteById( Gift.class,id);
	}

	/**
	 * 自由产品组合
	 * @param gifts
	 * @param me
	 */
	public void update(List<Gift> gifts,String delIds ,Employee me) {
		// Deletes the listed ids first, then inserts or updates the submitted gifts. delIds must
		// be non-null, because it is split on commas.
		try {
			String orgId = me.getCurrentPartner().getId();
			String[] ids =  delIds.split(",");
			for (String id : ids) {
				// Skips the empty tokens that a leading, trailing or doubled comma produces.
				if(StringUtils.isEmpty(id)){
					continue;
				}
				Object[] args = new Object[]{id, orgId};
				// The delete also matches the organization, so an id that belongs to another
				// partner deletes nothing.
				baseDao.executeHQL("delete Gift where id= ? and organizationId = ?", args);
			}
			for (Gift gift:gifts) {
				// A gift that has an id not found under this organization is skipped silently. A
				// gift without an id is treated as new.
				if(StringUtils.isNotEmpty(gift.getId())
						&& !existsFor("select g.id from Gift g where g.id = ? and g.organizationId = ?", gift.getId(), orgId)){
					continue;
				}
				// The organization is set after fillInitData, so the current partner always ends
				// up as the owner.
				gift.fillInitData(me);
				gift.setOrganizationId(me.getCurrentPartner().getId());
				if(StringUtils.isEmpty(gift.getId())){
					baseDao.save(gift);
				}else{
					baseDao.update(gift);
				}
			}

		}  catch (Exception e) {
			// Every failure, checked or not, is rethrown as a RuntimeException that wraps the
			// cause.
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * 回扣用户 回扣区域
	 * @param gifts
	 * @param me
	 */
	public void updateRebateArea(List<RebateArea> gifts,String delIds ,Employee me) {
		// Same delete-then-upsert flow as the gift update above, with ownership checked against
		// partnerId instead of organizationId.
		try {
			String partnerId = me.getCurrentPartner().getId();
			String[] ids =  delIds.split(",");
			for (String id : ids) {
				if(StringUtils.isEmpty(id)){
					continue;
				}
				Object[] args = new Object[]{id, partnerId};
				baseDao.executeHQL("delete RebateArea where id= ? and partnerId = ?", args);
			}
			for (RebateArea gift:gifts) {
				if(StringUtils.isNotEmpty(gift.getId())
						&& !existsFor("select r.id from RebateArea r where r.id = ? and r.partnerId = ?", gift.getId(), partnerId)){
					continue;
				}
				gift.fillInitData(me);
				gift.setPartnerId(me.getCurrentPartner().getId());
				if(StringUtils.isEmpty(gift.getId())){
					baseDao.save(gift);
				}else{
					baseDao.update(gift);
				}
			}

		}  catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	/**
	 * The query must take the record id as its first parameter and the owner id as its second. The
	 * result is true when any row comes back.
	 */
	private boolean existsFor(String hql, String id, String ownerId) {
		List<Object> rows = this.baseDao.findEntity(hql, new Object[]{id, ownerId});
		return rows.size() > 0;
	}

	/** 赠品余额列表 */
	public Page getgiftremainder(GiftCondition con,int pageno){
		// The current partner id is added to the arguments first because it fills the single ? in
		// the base clause. Optional filters add their values in the same order as their
		// placeholders.
		String regionids = this.personnelService.getFRegionsByUserId(con.getEm().getId());
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		args.add(con.getEm().getCurrentPartner().getId());
		hql.append("from GiftBalance a,Customer b where( b.areaCode in ("+regionids+") or b.bigAreaCode in ("+regionids+") ) and a.applyerId=b.applyerId and a.supplierId=? ");
		if(StringUtils.isNotEmpty(con.getClientId())){
			hql.append(" and a.applyerId = ? ");
			args.add(con.getClientId());
		}
		if(StringUtils.isNotEmpty(con.getInspectType())){
			// The condition's inspectType is matched against the balance's giftType.
			hql.append(" and a.giftType = ? ");
			args.add(con.getInspectType());
		}

		Page list = this.baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
		return list;
	}

	/** 保存赠品余额 */
	public String saveGiftRemainder(GiftBalance giftBalance){
		// Duplicates are checked by applyerId alone, so any existing balance for that applyer,
		// with any supplier, gives "repeat" and nothing is saved.
		List<Object> list = this.baseDao.findEntity("from GiftBalance a where a.applyerId=? ",new Object[]{giftBalance.getApplyerId()});
		if(list.size()>0){
			return "repeat";
		}else{
			this.baseDao.save(giftBalance);
			return "true";
		}
	}

	/** 查询正个赠品余额 */
	public GiftBalance getGiftRemainder(String id){
		return (GiftBalance)this.baseDao.get(GiftBalance.class, id);
	}

	/** 更新赠品余额 */
	public void updateGiftRemainder(GiftBalance giftBalance){
		// Expects an existing id. Only giftType and allCount are copied from the argument, so
		// useCount and every other stored field keep their values.
		GiftBalance entity = (GiftBalance)this.baseDao.get(GiftBalance.class, giftBalance.getId());
		entity.setGiftType(giftBalance.getGiftType());
		entity.setAllCount(giftBalance.getAllCount());
		this.baseDao.update(entity);
	}

	/**
	 * 赠品使用流水
	 * @param condition
	 * @return
	 */
	public List<Object[]> getserialList(AplfineCondition condition){
		StringBuffer HQL = new StringBuffer();
		// Returns rows of GiftHis paired with its GiftBalance for one balance id, oldest useDate
		// first.
		HQL.append("from GiftHis a,GiftBalance b where a.giftBalanceId=b.id and b.id=? order by a.useDate");

		return this.baseDao.findEntity(HQL.toString(), new Object[]{condition.getId()},Object[].class);
	}

	/**
	 * 获取赠送规则:下单日期与规则开始日期、结束日期做比较
	 * @param applyerId
	 * @param supplierId
	 * @return
	 */
	private List<Gift> getGiftRuleList(String applyerId,String supplierId,Date orderDate){

		// A rule is active when startDate <= orderDate and its endDate is on or after orderDate.
		// nvl replaces a missing endDate with DateUtils.getEndTime(), so open-ended rules stay
		// active.
		List<Gift> giftRuleList = baseDao.findEntity(" from Gift g where g.clientId = ? and g.organizationId = ? " +
				"and g.startDate <= ? and nvl(g.endDate,?) >= ? "
				, new Object[]{applyerId,supplierId,orderDate,DateUtils.getEndTime(),orderDate}, Gift.class);
		return giftRuleList;
	}

	/**
	 * The map passed in is keyed by rule id. Each value holds that rule's history items plus the
	 * current order's items. Each active rule yields one GiftWarp.
	 */
	private List<GiftWarp> getGiftRuleList(String applyerId,String supplierId,Date orderDate,Map<String,List<OrderApplyItem>> list){

		List<Gift> giftRuleList = this.getGiftRuleList(applyerId, supplierId, orderDate);
		List<GiftWarp> giftWarpList = new ArrayList<GiftWarp>();
		Map<String,Map<String,Double>> histroyQuantityMap = new HashMap<String,Map<String,Double>>();
		Map<String,Map<String,Double>> histroyAmountMap = new HashMap<String,Map<String,Double>>();
		Map<String,Gift> giftMap = new HashMap<String,Gift>();
		for(Gift gift:giftRuleList){
			giftMap.put(gift.getId(), gift);
		}
		Set<String> giftIds = list.keySet();
		// First pass: for each rule key, totals quantity and amount per product id across its
		// items, into two maps keyed by rule id and then product id.
		for (String giftId : giftIds) {
			List<OrderApplyItem> itemList = list.get(giftId);
			for (OrderApplyItem item : itemList) {
						Map<String, Double> hqm = histroyQuantityMap.get(giftId);
						if(hqm==null){
							hqm = new HashMap<String,Double>();
							histroyQuantityMap.put(giftId, hqm);
						}
						Double historyQuantity = hqm.get(item.getProductId());
						if(historyQuantity==null){
							historyQuantity = 0.0;
							hqm.put(item.getProductId(),historyQuantity);
						}
						// Uses actQuantity when it is set and non-zero, and falls back to the
						// ordered quantity otherwise.
						historyQuantity = MathUtils.add(historyQuantity,(item.getActQuantity()==null || item.getActQuantity()==0)?item.getQuantity():item.getActQuantity());
						hqm.put(item.getProductId(), historyQuantity);

						Map<String, Double> ham = histroyAmountMap.get(giftId);
						if(ham==null){
							ham = new HashMap<String,Double>();
							histroyAmountMap.put(giftId, ham);
						}
						Double historyAmount = ham.get(item.getProductId());
						if(historyAmount==null){
							historyAmount = 0.0;
							ham.put(item.getProductId(),historyAmount);
						}
						double quantity = (item.getActQuantity()==null || item.getActQuantity()==0)?item.getQuantity():item.getActQuantity();
						// Price follows the same rule, preferring a non-zero actPrice. For
						// example, quantity 4 at price 2.5 adds 10 to the amount.
						double price = (item.getActPrice()==null || item.getActPrice()==0)?item.getPrice():item.getActPrice();
						historyAmount = MathUtils.add(historyAmount,MathUtils.mul(quantity, price));
						ham.put(item.getProductId(),historyAmount);
			}
		}

		// Second pass: one allowance per active rule. Empty maps are created for rules that have
		// no items, so lookups below return null and not a missing map.
		for(Gift giftRule:giftRuleList){

			//已赠送商品的数量或者金额
			Map<String, Double> quantityMap = histroyQuantityMap.get(giftRule.getId());
			if(quantityMap==null){
				quantityMap = new HashMap<String,Double>();
				histroyQuantityMap.put(giftRule.getId(), quantityMap);
			}
			Map<String, Double> amountMap = histroyAmountMap.get(giftRule.getId());
			if(amountMap==null){
				amountMap = new HashMap<String,Double>();
				histroyAmountMap.put(giftRule.getId(), amountMap);
			}

			// The gift product's own quantity among the rule's items, history and current order
			// together, counts as already given.
			Double giftQuantity = quantityMap.get(giftRule.getGiftId());
			giftQuantity = giftQuantity==null?0.0:giftQuantity.doubleValue();

			// checkNm and giftNm must hold numeric text, because parseDouble throws on null or
			// non-numeric values. A checkNm of 0 makes the division below yield Infinity or NaN.
			Double checkNum = Double.parseDouble(giftRule.getCheckNm());
			Double giftNum = Double.parseDouble(giftRule.getGiftNm());

			//考核产品的历史数量或金额
			Double productQuantity = null;
			// The AMOUNT inspect type measures the inspected product by its summed amount. Any
			// other type measures it by summed quantity.
			if("AMOUNT".equals(giftRule.getInspectType())){
				//按金额
				productQuantity =  amountMap.get(giftRule.getInspectProduct());
			}else{
				//按数量
				productQuantity =  quantityMap.get(giftRule.getInspectProduct());
			}

			//赠送次数=考核量/控制数量，小数直接舍弃，取整数部分
			productQuantity = productQuantity==null?0.0:productQuantity.doubleValue();

			// Worked example: checkNm 10, giftNm 1, inspected quantity 25, gift product already at
			// 1. Then times is 2, allGiftNum is 2 and available is 1. If the gift product were at
			// 3, available would be -1.
			Double times = MathUtils.getInt(productQuantity/checkNum);

			//终计赠送商品数量
			Double allGiftNum = MathUtils.mul(times, giftNum);
			//可赠送数量
			Double available = MathUtils.sub(allGiftNum, giftQuantity);

			// A negative available means the items, including the current order, ask for more of
			// the gift product than the rule allows.
			GiftWarp giftWarp = new GiftWarp(giftRule,available);
			giftWarpList.add(giftWarp);
		}

		return giftWarpList;
	}

	/**
	 * 获取历史赠送的产品数据
	 * @param applyerId
	 * @param supplierId
	 * @param orderDate
	 * @return
	 */
	private  Map<String,List<OrderApplyItem>> getHistoryOrderItemList(String applyerId,String supplierId,Date orderDate) {

		// Returns an empty map when no rule is active, so callers then see no history at all.
		List<Gift> giftRuleList = getGiftRuleList(applyerId, supplierId, orderDate);
		if(giftRuleList.size()==0){
			return new HashMap<String,List<OrderApplyItem>>();
		}

		Date ruleStartDate = null;
		Date ruleEndDate = null;

		Map<String,List<OrderApplyItem>> resultMap = new HashMap<String,List<OrderApplyItem>>();
		// Each rule gets its own list, so one order item can appear under several rules whose
		// windows overlap.
		for (Gift giftRule : giftRuleList) {
			Map<String,OrderApplyItem> historyMap = new HashMap<String,OrderApplyItem>();
			List<OrderApplyItem> historyOrderItemList = new ArrayList<OrderApplyItem>();
			ruleStartDate = giftRule.getStartDate();
			ruleEndDate = giftRule.getEndDate();
			if(ruleEndDate==null){
				ruleEndDate = DateUtils.getEndTime();
			}
			// Order dates are compared strictly, with a.dt after the rule start and before the
			// rule end. Only orders in states 2 to 6 count as history.
			List<OrderApplyItem> items = baseDao.findEntity(
					"select o from OrderApplyItem o,OrderApply a" +
							" where o.orderApplyId = a.id and a.applyerId = ? and a.supplierId = ?" +
							" and a.dt > ? and a.dt < ?" +
							" and a.state in ('2','3','4','5','6') "
					, new Object[]{applyerId,supplierId,ruleStartDate,ruleEndDate}, OrderApplyItem.class);
			for(OrderApplyItem item : items){
				// Keying by item id keeps each item once per rule, even if the join returns it
				// more than once.
				historyMap.put(item.getId(), item);
			}
			historyOrderItemList.addAll(historyMap.values());
			resultMap.put(giftRule.getId(), historyOrderItemList);
		}

		return resultMap;
	}

	public  List<GiftWarp> getGiftRuleAvailableList(String applyerId,String supplierId,Date orderDate,List<OrderApplyItem> currentList
			,String orderId) {

		// History is gathered first and then edited in place. The current order's stored items are
		// dropped before its submitted items are added, so an order being edited is not counted
		// twice.
		Map<String,List<OrderApplyItem>> historyList = getHistoryOrderItemList(applyerId, supplierId, orderDate);
		List<Gift> giftRuleList = getGiftRuleList(applyerId, supplierId, orderDate);
//		历史赠品表里有当前要查询的订单，需要去掉
		if(orderId!=null){
			Iterator<String> iterator = historyList.keySet().iterator();
			while(iterator.hasNext()){
				String key = iterator.next();
				List<OrderApplyItem> items = historyList.get(key);
				Iterator<OrderApplyItem> it = items.iterator();
				while(it.hasNext()){
					OrderApplyItem item = it.next();
					// Items without an orderApplyId are never removed.
					if(item.getOrderApplyId()!=null && item.getOrderApplyId().equals(orderId)){
						it.remove();
					}
				}
			}
		}
		// Every active rule receives the same current items. A rule with no history gets a fresh
		// list, so its allowance still reflects the current order.
		for(Gift gift:giftRuleList){
			List<OrderApplyItem> list = historyList.get(gift.getId());
			if(list==null){
				list = new ArrayList<OrderApplyItem>();
				historyList.put(gift.getId(), list);
			}
			list.addAll(currentList);
		}

		return this.getGiftRuleList(applyerId, supplierId, orderDate,historyList);
	}

	/**
	 * 获取允许使用的赠品余额:当前余额-已经用掉的余额
	 * @param applyerId
	 * @param supplierId
	 * @return
	 */
	public Double getGiftBalance(String applyerId,String supplierId){
		// Precision is fixed at 2, so only the getPrecision2 branch ever runs.
		Integer precision = 2;
		GiftBalance gb = (GiftBalance)baseDao.findFirstEntity(" from GiftBalance g where g.applyerId = ? and g.supplierId = ? "
				, new Object[]{applyerId,supplierId}, GiftBalance.class);
		// A customer with no balance row has 0 available.
		if(gb==null){
			return 0d;
		}
		// Available equals allCount minus useCount. For example, 100 minus 37.5 gives 62.5 before
		// rounding.
		Double result = MathUtils.sub( gb.getAllCount(), gb.getUseCount());
		if(result==null){
			return 0d;
		}
		if(precision!=null){
			switch (precision) {
			case 0:
				result = MathUtils.getInt(result);
				break;
			case 1:
				result = MathUtils.getPrecision1(result);
				break;
			case 2:
				result = MathUtils.getPrecision2(result);
				break;
			}
		}
		return result;
	}

	/**
	 * 本次下单新增的赠品余额
	 * @param order
	 * @return
	 */
	public Double getCurrentGiftBalance(OrderApply order){
		Integer precision = 2;
		// Falls back to the current time when the order has no date, for the contract lookup. The
		// contract must exist, because its scale is read without a null check.
		Date orderDate = order.getDt()==null?new Date():order.getDt();
		PactMain pactMain = pactMainService.getPactMain(order.getApplyerId(), order.getSupplierId(), orderDate);
		List<OrderApplyItem> list = order.getOrderApplyItems();
		Double totalAmount = 0.0;
		Double totalQuantity = 0.0;
		Double currentQuantity = 0.0;
		for(OrderApplyItem item : list){
			// Only PRODUCT lines whose activityFlag is not "1" earn balance.
			if("PRODUCT".equals(item.getProductType()) && !"1".equals(item.getActivityFlag())){
				double quantity = (item.getActQuantity()==null || item.getActQuantity()==0)?item.getQuantity():item.getActQuantity();
				double price = (item.getActPrice()==null || item.getActPrice()==0)?item.getPrice():item.getActPrice();
				totalAmount += MathUtils.mul(quantity,price);
				totalQuantity += (item.getActQuantity()==null || item.getActQuantity()==0)?item.getQuantity():item.getActQuantity();
			}
		}
		// The scale is a percentage. For example, lines of 10 at 5 and 4 at 2.5 give an amount of
		// 60 and a quantity of 14. With scale 3, AMOUNT accrues 1.8 and QUANTITY accrues 0.42.
		Double scale = pactMain.getScale();
		if(scale==null){
			scale = 0d;
		}
		// Any scaleType other than QUANTITY, including null, accrues by amount.
		if("QUANTITY".equals(pactMain.getScaleType())){
			currentQuantity = MathUtils.div(MathUtils.mul(totalQuantity, scale), 100.0);
		}else{
			currentQuantity = MathUtils.div(MathUtils.mul(totalAmount, scale), 100.0);
		}

		if(precision!=null){
			switch (precision) {
			case 0:
				currentQuantity = MathUtils.getInt(currentQuantity);
				break;
			case 1:
				currentQuantity = MathUtils.getPrecision1(currentQuantity);
				break;
			case 2:
				currentQuantity = MathUtils.getPrecision2(currentQuantity);
				break;
			}
		}
		return currentQuantity;
	}

	/**
	 * 验证下单数量、金额是否实际
	 * @param order
	 * @return
	 * @throws Exception
	 */
	public boolean validate(OrderApply order,Double actGiftQuantity) throws Exception{
		Date orderDt = order.getDt()==null?DateUtils.now():order.getDt();
		List<OrderApplyItem> currentList = order.getOrderApplyItems();
		// Stage one checks the per-rule allowances computed from history plus this order's items.
		List<GiftWarp> list = getGiftRuleAvailableList(order.getApplyerId(), order.getSupplierId(), orderDt, currentList,order.getId());
		if(list !=null && list.size()>0){
			Map<String,Double> map = new HashMap<String,Double>();
			for(GiftWarp gw : list){
				// Keyed by gift product id. When two rules share a gift product, the rule listed
				// later overwrites the earlier one.
				map.put(gw.getGift().getGiftId(), gw.getAvailable());
			}

			for(OrderApplyItem item : currentList){
				Double available = map.get(item.getProductId());
				// Fails when any order line's product is a gift product whose allowance went
				// negative. Products with no rule are not checked.
				if(available!=null && 0 > available){
					throw new Exception(item.getProductName()+"购买数量不能超过可购买数量");
				}
			}
		}

		//余额验证
		Double balance = getGiftBalance(order.getApplyerId(),order.getSupplierId());
		Double currentBalance = getCurrentGiftBalance(order);
		double totalBalance = MathUtils.add(currentBalance,balance);
		double totalQuantity = 0; //赠品使用量

		PactMain pactMain = pactMainService.getPactMain(order.getApplyerId(), order.getSupplierId(), orderDt);
		//比例数据
		if("QUANTITY".equals(pactMain.getScaleType())){
			for(OrderApplyItem item : currentList){
				if("GIFT".equals(item.getProductType())){
					totalQuantity += (item.getActQuantity()==null || item.getActQuantity()==0)?item.getQuantity():item.getActQuantity();
				}
			}
		}else{
			for(OrderApplyItem item : currentList){
				if("GIFT".equals(item.getProductType())){
					double quantity = (item.getActQuantity()==null || item.getActQuantity()==0)?item.getQuantity():item.getActQuantity();
					double price = (item.getActPrice()==null || item.getActPrice()==0)?item.getPrice():item.getActPrice();
					totalQuantity += MathUtils.mul(quantity,price);
				}
			}
		}
		Customer customer = clientService.getCustomer(order.getSupplierId(), order.getApplyerId());
		// When the customer's giftCtrlMode equals the text "-1000000", the balance check is
		// skipped entirely.
		if(!"-1000000".equals(customer.getGiftCtrlMode())){  //有总控制
			if("-0.2".equals(customer.getGiftCtrlMode())){ //点差0.2
				// Mode "-0.2" allows 20 percent over the balance. With totalBalance 50 the limit
				// is 60, so usage 58 passes and 61 throws. The approver's actGiftQuantity is
				// checked before the computed usage.
				if(actGiftQuantity!=null && actGiftQuantity > (totalBalance*1.2)){
					throw new Exception("审批的赠品使用量"+actGiftQuantity+"已经超出了可用赠品余额"+totalBalance+"并让步0.2！");
				}
				if(totalQuantity > (totalBalance*1.2)){
					throw new Exception("购买的赠品数量"+totalQuantity+"已经超出了可用赠品余额"+totalBalance+"并让步0.2！");
				}
			}else if("-0.1".equals(customer.getGiftCtrlMode())){ //点差0.1
				// Mode "-0.1" allows 10 percent over, so a balance of 50 gives a limit of 55.
				if(actGiftQuantity!=null && actGiftQuantity > (totalBalance*1.1)){
					throw new Exception("审批的赠品使用量"+actGiftQuantity+"已经超出了可用赠品余额"+totalBalance+"并让步0.1！");
				}
				if(totalQuantity > (totalBalance*1.1)){
					throw new Exception("购买的赠品数量"+totalQuantity+"已经超出了可用赠品余额"+totalBalance+"并让步0.1！");
				}
			}else{  //无差异
				// Any other mode, including null, allows no overrun at all.
				if(actGiftQuantity!=null && actGiftQuantity > totalBalance){
					throw new Exception("审批的赠品使用量"+actGiftQuantity+"已经超出了可用赠品余额"+totalBalance+"！");
				}
				if(totalQuantity > totalBalance){
					throw new Exception("购买的赠品数量"+totalQuantity+"已经超出了可用赠品余额"+totalBalance+"！");
				}
			}
		}
		// Reaching this line means both stages passed, so the method either returns true or
		// throws.
		return true;
	}

	public void use(OrderApply order,Double actGiftQuantity){
		// Uses order.getDt() as it stands, with no fallback to the current time as validate uses.
		PactMain pactMain = pactMainService.getPactMain(order.getApplyerId(), order.getSupplierId(), order.getDt());
		GiftBalance gb = (GiftBalance)baseDao.findFirstEntity(" from GiftBalance g where g.applyerId = ? and g.supplierId = ? "
				, new Object[]{order.getApplyerId(),order.getSupplierId()}, GiftBalance.class);
		// Creates a zeroed balance row on first use, typed by the contract's scaleType and
		// credited to the approver. It is saved so that it has an id for the history row below.
		if(gb == null){
			gb = new GiftBalance();
			gb.setGiftType(pactMain.getScaleType());
			gb.setAllCount(0d);
			gb.setUseCount(0d);
			gb.setApplyerId(order.getApplyerId());
			gb.setSupplierId(order.getSupplierId());
			gb.setCreateDt(DateUtils.now());
			gb.setLastUpdateDt(gb.getCreateDt());
			gb.setCreatorId(order.getApproverId());
			gb.setLastUpdatorId(gb.getCreatorId());
			baseDao.save(gb);
		}

		List<OrderApplyItem> currentList = order.getOrderApplyItems();

		Double currentBalance = getCurrentGiftBalance(order);

		double totalQuantity = 0; //赠品使用量
		// When the approver gives actGiftQuantity, it replaces the usage computed from the order's
		// GIFT lines.
		if(actGiftQuantity==null){
			//比例数据
			if("QUANTITY".equals(pactMain.getScaleType())){
				for(OrderApplyItem item : currentList){
					if("GIFT".equals(item.getProductType())){
						totalQuantity += (item.getActQuantity()==null || item.getActQuantity()==0)?item.getQuantity():item.getActQuantity();
					}
				}
			}else{
				for(OrderApplyItem item : currentList){
					if("GIFT".equals(item.getProductType())){
						double quantity = (item.getActQuantity()==null || item.getActQuantity()==0)?item.getQuantity():item.getActQuantity();
						double price = (item.getActPrice()==null || item.getActPrice()==0)?item.getPrice():item.getActPrice();
						totalQuantity += MathUtils.mul(quantity,price);
					}
				}
			}
		}else{
			totalQuantity = actGiftQuantity;
		}

		// For example, allCount 20 and useCount 5, with accrual 1.8 and usage 3, become 21.8 and
		// 8.
		gb.setAllCount(MathUtils.add(gb.getAllCount(),currentBalance));
		gb.setUseCount(MathUtils.add(gb.getUseCount(),totalQuantity));

		baseDao.update(gb);

		// History is written only when the order changed the balance. It records both the accrual
		// and the usage, because unuse subtracts exactly these two values.
		if(totalQuantity!=0d || (currentBalance!=null && currentBalance!=0d)){
			GiftHis giftHis = new GiftHis();
			giftHis.setGiftBalanceId(gb.getId());
			giftHis.setGiftType(gb.getGiftType());
			giftHis.setUseCount(totalQuantity);
			giftHis.setOrderId(order.getId());
			giftHis.setOrderNo(order.getNo());
			giftHis.setCreatorId(order.getApproverId());
			giftHis.setLastupdatorId(order.getApproverId());
			giftHis.setOrderGetCount(currentBalance);
			giftHis.setType("gift");
			baseDao.save(giftHis);
		}
	}

	public void unuse(String orderId) {
		// Picks the most recent history row for the order that has state '1' and type 'gift'. An
		// order without one is left alone.
		GiftHis gh = (GiftHis)baseDao.findFirstEntity("from GiftHis g where g.orderId = ? and state = '1' and type='gift' order by useDate desc "
				, new Object[]{orderId}, GiftHis.class);
		if(gh==null){
			return;
		}

		OrderApply order = orderApplyService.getOrderApply(orderId);
		// The order and its balance row must both exist, because their fields are read without
		// null checks.
		GiftBalance gb = (GiftBalance)baseDao.findFirstEntity(" from GiftBalance g where g.applyerId = ? and g.supplierId = ? "
				, new Object[]{order.getApplyerId(),order.getSupplierId()}, GiftBalance.class);
		// Reverses the effect of use. For example, 21.8 and 8 minus 1.8 and 3 give back 20 and 5.
		double allCount = MathUtils.sub(gb.getAllCount(), gh.getOrderGetCount());
		double useCount = MathUtils.sub(gb.getUseCount(), gh.getUseCount());

		baseDao.executeHQL(" update GiftBalance set allCount = ? ,useCount = ?  where id = ?"
				, new Object[]{allCount,useCount,gb.getId()});

		// Setting state to 0 stops the same row from being picked again, so repeated calls reverse
		// one further active row each time, and nothing once none are left.
		baseDao.executeHQL(" update GiftHis set state = ? where id = ?"
				, new Object[]{0,gh.getId()});
	}

	/**
	 * Pairs a gift rule with the gift quantity still allowed under it. A negative value means the
	 * order exceeds the rule.
	 */
	public static class GiftWarp {

		public GiftWarp(Gift gift,double available){
			this.gift = gift;
			this.available = available;
		}

		Gift gift = null;

		double available = 0.0;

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
	 * 快速选择客户
	 * @param supplierId
	 * @param con
	 * @param pageno
	 * @return
	 */
	public Page getFastSelect(String supplierId,ProductCondition con, int pageno) {
		// Lists customers of the supplier in the employee's regions, filtered optionally by name,
		// code, channel and area. Only customers active on the current date are included, with a
		// missing enddate treated as open.
		List<Object> args = new ArrayList();

		String regions = this.personnelService.getFRegionsByUserId(con.getEm().getId());
		args.add(supplierId);
		StringBuffer sf = new StringBuffer();
		sf.append("from Customer a where ( a.areaCode in ("+regions+") or a.bigAreaCode in ("+regions+") ) and a.supplierId"+"=? ");

		if(StringUtils.isNotEmpty(con.getProdname())){
			// The condition's prodname is matched against the customer name, and its no against
			// the customer code.
			sf.append(" and a.applyerName like ? ");
			args.add("%"+con.getProdname()+ "%");
		}
		if(StringUtils.isNotEmpty(con.getNo())){
			sf.append(" and a.applyerCode like ? ");
			args.add("%"+con.getNo()+ "%");
		}
		if(StringUtils.isNotEmpty(con.getSaleChannelTypeCode())){
			sf.append(" and a.partnerChnlType = ? ");
			args.add(con.getSaleChannelTypeCode());
		}
		if(StringUtils.isNotEmpty(con.getAreaCode())){
			sf.append(" and a.areaCode = ? ");
			args.add(con.getAreaCode());
		}
		if(StringUtils.isNotEmpty(con.getBigAreaCode())){
			sf.append(" and a.bigAreaCode = ? ");
			args.add(con.getBigAreaCode());
		}
		sf.append(" and a.startdate <= ? and nvl(a.enddate,?) >= ? ");
		args.add(DateUtils.now());
		args.add(DateUtils.getEndTime());
		args.add(DateUtils.now());
		sf.append(" order by a.bigAreaCode,a.areaCode ");
		// The page size is fixed at 500 here, and the condition's row size is ignored.
		Page page = this.baseDao.search(sf.toString(), args.toArray(),
				500, pageno);
		return page;

	}

	public void updateProduct(String[] sr, int pageno,Gift gift) {
		// Saves one copy of the gift for each client id in sr. Each copy is built from the
		// previous copy, so every copy carries the same rule fields. An empty array saves nothing.
		for(int i=0;sr.length>i;i++){
			gift = new Gift(gift);
			gift.setClientId(sr[i]);
			save(gift);
		}

	}
	/** 回扣企业列表 */
	public Page getRebateAreaList(int pageno,GiftCondition condition) {
		String regionids = this.personnelService.getFRegionsByUserId(condition.getEm().getId());
		StringBuffer HQL = new StringBuffer();
		// Filters rebate areas by areaId against the employee's regions only, with no partner
		// condition, newest first.
		HQL.append(" from RebateArea o where o.areaId in("+regionids+")");
		List<Object> args = new ArrayList();
		HQL.append(" order by o.createDt desc ");
		Page page = this.baseDao.search(HQL.toString(), args.toArray()
				, condition.getRowsize()==null?Constant.DEFAULT_ROWS:condition.getRowsize().intValue(), pageno);
		return page;
	}
}
