/*
 * Serves free-gift balances and gift rules for a supplier's customers. It offers paged searches of
 * balances and customers limited to the user's regions, creates and reads balances, and records
 * usage history that also moves the running balance. It also works out how much each gift rule
 * still allows: getGiftRuleAvailableList gathers past order items per rule window through
 * getHistoryOrderItemList, adds the current items and drops the edited order's items, then the
 * private getGiftRuleList overload totals them per rule and product into GiftWarp results. All
 * storage goes through the injected BaseDao, and the region lists come from PersonnelService.
 */
package com.garlalin.crm.fgift;

import com.garlalin.crm.aplfine.AplfineCondition;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.FreeBalance;
import com.garlalin.crm.entity.Gift;
import com.garlalin.crm.entity.GiftHis;
import com.garlalin.crm.entity.OrderApplyItem;
import com.garlalin.crm.product.ProductCondition;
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

@Service("fGiftService")
public class FGiftService{
    @Autowired
    BaseDao baseDao;
    @Autowired
    PersonnelService  personnelService ;
    /**
     * Joins balances to customers whose area or big area lies in the user's regions, with the
     * current partner as supplier. Each optional filter appends its clause and its parameter
     * together, so args stay in the same order as the ? placeholders. Results are sorted newest
     * first, Constant.DEFAULT_ROWS per page.
     */
    public Page getgiftremainder(FGiftCondition con, int pageno) {
    	String regionids = personnelService.getFRegionsByUserId(con.getEm().getId());
    	StringBuffer hql = new StringBuffer();
    	List<Object> args = new ArrayList<Object>();
    	// The supplier id goes first because a.supplierId=? is the only placeholder in the base
    	// query; the region ids are concatenated into the text rather than bound.
    	args.add(con.getEm().getCurrentPartner().getId());
    	hql.append("from FreeBalance a,Customer b where( b.areaCode in ("+regionids+") or b.bigAreaCode in ("+regionids+") ) and a.applyerId=b.applyerId and a.supplierId=? and a.supplierId = b.supplierId");
    	if(StringUtils.isNotEmpty(con.getClientId())){
    		hql.append(" and a.applyerId = ? ");
    		args.add(con.getClientId());
    	}
        if(StringUtils.isNotEmpty(con.getInspectType())){
            hql.append(" and a.giftType = ? ");
            args.add(con.getInspectType());
        }
        if(con.getStartDate() != null){
            hql.append(" and a.createDt >= ? ");
            args.add(con.getStartDate());
        }
        if(con.getEndDateHQL() != null){
            hql.append(" and a.createDt <= ? ");
            args.add(con.getEndDateHQL());
        }
        // useType "1" keeps exhausted balances and "2" keeps balances with something left; any
        // other value adds no clause. For example, init 100, extend 20 and use 120 gives 0, which
        // matches "1" only.
        if(con.getUseType() != null){
            if ("1".equals(con.getUseType())) {
                hql.append(" and a.initAmount+a.extendAmount-a.useAmount<=0 ");
            }else if ("2".equals(con.getUseType())) {
                hql.append(" and a.initAmount+a.extendAmount-a.useAmount>0 ");
            }
        }
        hql.append(" order by a.createDt desc ");
        return baseDao.search(hql.toString(),args.toArray(),Constant.DEFAULT_ROWS,pageno);
    }
    
    
    /**
     * Returns "repeat" without saving when any balance already exists for this applyer, whatever
     * its supplier; otherwise it saves the balance and returns "true".
     */
    public String saveGiftRemainder(FreeBalance giftBalance) {
    	List<Object> list = baseDao.findEntity("from FreeBalance a where a.applyerId=? ", new Object[]{giftBalance.getApplyerId()});
    	if(list.size()>0){
    		return "repeat"; 
    	}
    	baseDao.save(giftBalance);
    	return "true";
    }

    public FreeBalance getGiftRemainder(String id){
    	return baseDao.get(FreeBalance.class, id);
    }
    
    /**
     * Only the gift type is copied onto the stored entity; every other field of the argument is
     * ignored.
     */
    public void updateGiftRemainder(FreeBalance giftBalance) {
    	FreeBalance entity = baseDao.get(FreeBalance.class, giftBalance.getId());
    	entity.setGiftType(giftBalance.getGiftType());
    	baseDao.update(entity);
    }

    /**
     * Lists the history of one balance (condition id) with optional use-date bounds, newest first.
     * Each Object[] holds the GiftHis and FreeBalance matched by the two-entity from clause.
     */
    public List<Object[]> getserialList(AplfineCondition condition){
        StringBuffer hql = new StringBuffer();
        List<Object>  args = new ArrayList<Object>();
        hql.append("from GiftHis a,FreeBalance b where a.giftBalanceId=b.id and b.id=? ");
        args.add(condition.getId());
        if(condition.getStartDate()!=null){
            hql.append(" and a.useDate >= ? ");
            args.add(condition.getStartDate());
         }
         if(condition.getEndDateHQL() != null){
            hql.append(" and a.useDate <= ? ");
            args.add(condition.getEndDateHQL());
         }
         hql.append(" order by a.useDate desc ");
         return baseDao.findEntity(hql.toString(), args.toArray(),Object[].class);
    }
    
    
    /**
     * Applies a usage record to its balance, then saves the record. An unknown balance id, or a
     * gift type other than QUANTITY or AMOUNT, returns without writing anything.
     */
    public void addGiftHis(GiftHis giftHis) {
    	FreeBalance balance = getGiftRemainder(giftHis.getGiftBalanceId());
    	if(balance == null) {
    		return;
    	}
    	String giftType = balance.getGiftType();
    	// For QUANTITY balances the counts change and the amounts move in step, with counts
    	// converted by FGiftFacadeService.rate. For example, useCount 2 adds 2 to useCount and
    	// 2×rate to useAmount; orderGetCount feeds the extend fields the same way.
    	if("QUANTITY".equals(giftType)) {
    		balance.setUseCount(MathUtils.add(balance.getUseCount(), giftHis.getUseCount()));
    		balance.setExtendCount(MathUtils.add(balance.getExtendCount(), giftHis.getOrderGetCount()));
    		balance.setUseAmount(MathUtils.add(balance.getUseAmount(), MathUtils.mul(giftHis.getUseCount(), FGiftFacadeService.rate)));
    		balance.setExtendAmount(MathUtils.add(balance.getExtendAmount(), MathUtils.mul(giftHis.getOrderGetCount(), FGiftFacadeService.rate)));
    	} else if("AMOUNT".equals(giftType)) {
    		balance.setUseAmount(MathUtils.add(balance.getUseAmount(), giftHis.getUseAmount()));
    		balance.setExtendAmount(MathUtils.add(balance.getExtendAmount(), giftHis.getOrderGetAmount()));
    	} else {
    		return;
    	}
    	// The history record is saved only after its balance has been updated.
    	baseDao.update(balance);
    	baseDao.save(giftHis);
    }

    /**
     * Returns the rules for this client and supplier that are in force on orderDate; nvl replaces
     * a null end date with DateUtils.getEndTime(), so open-ended rules still match.
     */
    private List<Gift> getGiftRuleList(String applyerId,String supplierId,Date orderDate) {
        List<Gift> giftRuleList = this.baseDao.findEntity(" from Gift g where g.clientId = ? and g.organizationId = ? and g.startDate <= ? and nvl(g.endDate,?) >= ? ",
                new Object[] { applyerId,supplierId, orderDate,DateUtils.getEndTime(),orderDate }, Gift.class);
        return giftRuleList;
    }

    /**
     * The map goes from rule id to order items. The first pass builds two maps, rule id → product
     * id → total quantity and rule id → product id → total amount; the second pass turns each rule
     * found for orderDate into a GiftWarp.
     */
    private List<GiftWarp> getGiftRuleList(String applyerId,String supplierId,Date orderDate,Map<String,List<OrderApplyItem>> list) {
        List<Gift> giftRuleList = getGiftRuleList(applyerId,supplierId,orderDate);
        List<GiftWarp> giftWarpList = new ArrayList<GiftWarp>();
        Map<String,Map<String,Double>> histroyQuantityMap = new HashMap<String,Map<String,Double>>();
        Map<String,Map<String,Double>> histroyAmountMap = new HashMap<String,Map<String,Double>>();
        Map<String,Gift> giftMap = new HashMap<String,Gift>();
        for(Gift  gift:giftRuleList){
            giftMap.put(gift.getId(), gift);
        }
        Set<String> giftIds = list.keySet();
        for(String  giftId :giftIds){
            List<OrderApplyItem> itemList = list.get(giftId);
            for(OrderApplyItem item:itemList){
                Map<String,Double> hqm = histroyQuantityMap.get(giftId);
                if(hqm == null) {
                    hqm = new HashMap<String,Double>();
                    histroyQuantityMap.put(giftId, hqm);
                }
                Double historyQuantity = hqm.get(item.getProductId());
                if(historyQuantity == null) {
                    historyQuantity = 0.0d;
                    hqm.put(item.getProductId(), historyQuantity);
                }
                // The actual quantity counts unless it is null or zero, in which case the ordered
                // quantity is used; price follows the same rule below. For example, quantity 5
                // with actQuantity 0, and price 10 with actPrice 8, adds 5 to the quantity and
                // 5×8=40 to the amount.
                historyQuantity = MathUtils.add(historyQuantity,(item.getActQuantity() == null || item.getActQuantity() == 0.0d) ? item.getQuantity() : item.getActQuantity());
                hqm.put(item.getProductId(), historyQuantity);
                Map<String,Double> ham = histroyAmountMap.get(giftId);
                if(ham == null) {
                    ham = new HashMap<String,Double>();
                    histroyAmountMap.put(giftId, ham);
                }
                Double historyAmount = ham.get(item.getProductId());
                if(historyAmount == null) {
                    historyAmount = 0.0d;
                    ham.put(item.getProductId(), historyAmount);
                }
                double quantity = (item.getActQuantity() == null || item.getActQuantity() == 0.0d) ? item.getQuantity() : item.getActQuantity();
                double price = (item.getActPrice() == null || item.getActPrice() == 0.0d) ? item.getPrice() : item.getActPrice();
                historyAmount = MathUtils.add(historyAmount, MathUtils.mul(quantity, price));
                ham.put(item.getProductId(), historyAmount);
            }


        }
            
        // Rules with no items get empty maps, so every product total falls back to 0 below.
        for (Gift giftRule : giftRuleList) {
            Map<String, Double> quantityMap = histroyQuantityMap.get(giftRule.getId());
            if(quantityMap == null) {
                quantityMap = new HashMap<String, Double>();
                histroyQuantityMap.put(giftRule.getId(), quantityMap);
            }
            
            Map<String, Double> amountMap = histroyAmountMap.get(giftRule.getId());
            if(amountMap == null) {
                amountMap = new HashMap<String, Double>();
                histroyAmountMap.put(giftRule.getId(), amountMap);
            }
            // The quantity of the rule's gift product already present in the items counts as gift
            // already given.
            Double giftQuantity = quantityMap.get(giftRule.getGiftId());
            giftQuantity = giftQuantity == null ? 0.0d : giftQuantity;
            // checkNm and giftNm must be numeric strings; a non-numeric value makes
            // Double.parseDouble throw NumberFormatException, and null makes it throw
            // NullPointerException.
            Double checkNum = Double.parseDouble(giftRule.getCheckNm());
            Double giftNum = Double.parseDouble(giftRule.getGiftNm());
            Double productQuantity = null;
            // The inspected product is measured by its summed amount for AMOUNT rules and by its
            // summed quantity otherwise.
            if ("AMOUNT".equals(giftRule.getInspectType())) {                   //数额 inspectproduct
                productQuantity = amountMap.get(giftRule.getInspectProduct());
            } else {                                                         //数量
                productQuantity = quantityMap.get(giftRule.getInspectProduct());
            }
            productQuantity = productQuantity == null ? 0.0d : productQuantity;
            // Worked case: inspected quantity 25 and checkNum 10 give times 2; with giftNum 3 the
            // total is 6; with 4 gift units already present, available is 2. Available goes
            // negative when more gift product is present than the rule has earned.
            Double times = MathUtils.getInt(productQuantity / checkNum);  // times= (当前+历史)/checkNum   ==向下取整
            Double allGiftNum = MathUtils.mul(times, giftNum);               //赠送数额总量 = times x giftnum
            Double available = MathUtils.sub(allGiftNum, giftQuantity);      //剩余数量 = 赠送数额总量 - 已赠送
            // One GiftWarp is added per rule, in the order the rule query returns them.
            GiftWarp giftWarp = new GiftWarp(giftRule, available);
            giftWarpList.add(giftWarp);
        }
        return giftWarpList;
    }

    /**
     * For each rule, loads the applyer's order items with this supplier from orders in states '2'
     * to '6' dated strictly inside the rule's window, keyed by rule id. Item ids are deduplicated
     * through historyMap, so each list follows HashMap order, not query order.
     */
    private Map<String,List<OrderApplyItem>> getHistoryOrderItemList(String applyerId,String supplierId,Date orderDate) {
        List<Gift> giftRuleList = getGiftRuleList(applyerId,supplierId,orderDate);
        
        if(giftRuleList.size() == 0) {
            return new HashMap<String,List<OrderApplyItem>>();
        }
        Date ruleStartDate = null;
        Date ruleEndDate = null;
        Map<String,List<OrderApplyItem>> resultMap = new HashMap<String,List<OrderApplyItem>>();
        
        for(Gift giftRule : giftRuleList) {
            Map<String,OrderApplyItem> historyMap = new HashMap<String,OrderApplyItem>();
            List<OrderApplyItem> historyOrderItemList = new ArrayList<OrderApplyItem>();
            ruleStartDate = giftRule.getStartDate();
            ruleEndDate = giftRule.getEndDate();
            // An open-ended rule uses DateUtils.getEndTime() as its upper bound, matching the nvl
            // in the rule query.
            if(ruleEndDate == null) {
                ruleEndDate = DateUtils.getEndTime();
            }
            List<OrderApplyItem> items = baseDao
                .findEntity(
                        "select o from OrderApplyItem o,OrderApply a where o.orderApplyId = a.id and a.applyerId = ? and a.supplierId = ? and a.dt > ? and a.dt < ? and a.state in ('2','3','4','5','6') ",
                        new Object[] { applyerId, supplierId, ruleStartDate,ruleEndDate }, OrderApplyItem.class);
            for(OrderApplyItem item : items) {
                historyMap.put(item.getId(), item);
            }
            historyOrderItemList.addAll(historyMap.values());
            resultMap.put(giftRule.getId(), historyOrderItemList);
        }
        return resultMap;
    }

    /**
     * Entry point for availability. The rule query runs separately here, in
     * getHistoryOrderItemList and in the overload, so each call runs it three times.
     */
    public List<GiftWarp> getGiftRuleAvailableList(String applyerId,String supplierId,Date orderDate,List<OrderApplyItem> currentList,String orderId) {
        //历史订单
        Map<String,List<OrderApplyItem>> historyList = getHistoryOrderItemList(applyerId,supplierId,orderDate);
        
        //当前订单
        List<Gift> giftRuleList = getGiftRuleList(applyerId,supplierId,orderDate);
        for(Gift gift : giftRuleList) {
            List<OrderApplyItem> list = historyList.get(gift.getId());
            if(list == null) {
                list = new ArrayList<OrderApplyItem>();
                historyList.put(gift.getId(), list);
            }
            // The current items are appended to every rule's list, including rules with no
            // history. The same item objects are shared across those lists.
            list.addAll(currentList);
        }

        //排除属于该订单的明细
        if(orderId !=null ){
            Iterator<String> iterator = historyList.keySet().iterator();
            while(iterator.hasNext()){
            	String key = iterator.next();
            	List<OrderApplyItem> items = historyList.get(key);
            	Iterator<OrderApplyItem> it = items.iterator();
            	while(it.hasNext()){
            		OrderApplyItem item = it.next();
            		if(item.getOrderApplyId() != null && item.getOrderApplyId().equals(orderId)){
            			it.remove();
            		}
            	}
            	
                }
        }

        

        return getGiftRuleList(applyerId,supplierId,orderDate,historyList);
    }
    
    /**
     * Pairs a rule with its computed available amount, which can be negative.
     */
    public static class GiftWarp{
        public GiftWarp(Gift gift,double available){
            this.gift = gift;
            this.available = available;
        }
        Gift gift = null;
        double available = 0.0d;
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
     * Paged customer search for a supplier within the user's regions. It has optional
     * contains-matches on applyer name (taken from prodname) and code, and exact matches on
     * channel type, area and big area. Only customers valid now are kept, 500 rows per page,
     * ordered by big area then area.
     */
    public Page getFastSelect(String supplierId, ProductCondition con, int pageno) {
		List<Object> args = new ArrayList<Object>();
		String regions = personnelService.getFRegionsByUserId(con.getEm().getId());
		args.add(supplierId);
		StringBuffer sf = new StringBuffer();
		sf.append("from Customer a where ( a.areaCode in ("+regions+") or a.bigAreaCode in ("+regions+") ) and a.supplierId=? ");
		if (StringUtils.isNotEmpty(con.getProdname())) {
			sf.append(" and a.applyerName like ? ");
			args.add(new StringBuilder("%").append(con.getProdname()).append("%").toString());
		}
		if (StringUtils.isNotEmpty(con.getNo())) {
			sf.append(" and a.applyerCode like ? ");
			args.add(new StringBuilder("%").append(con.getNo()).append("%").toString());
		}
		if (StringUtils.isNotEmpty(con.getSaleChannelTypeCode())) {
			sf.append(" and a.partnerChnlType = ? ");
			args.add(con.getSaleChannelTypeCode());
		}
		if (StringUtils.isNotEmpty(con.getAreaCode())) {
			sf.append(" and a.areaCode = ? ");
			args.add(con.getAreaCode());
		}
		if (StringUtils.isNotEmpty(con.getBigAreaCode())) {
			sf.append(" and a.bigAreaCode = ? ");
			args.add(con.getBigAreaCode());
		}
		// The parameters now, end time, now line up with startdate <= now and nvl(enddate, end
		// time) >= now, so a null enddate never excludes a customer.
		sf.append(" and a.startdate <= ? and nvl(a.enddate,?) >= ? ");
		args.add(DateUtils.now());
		args.add(DateUtils.getEndTime());
		args.add(DateUtils.now());
		sf.append(" order by a.bigAreaCode,a.areaCode ");
		Page page = this.baseDao.search(sf.toString(), args.toArray(),500,pageno);
		return page;
	}
    
    /**
     * Unpaged native SQL report with one row per 'fgift' history record of the current partner,
     * joined to its balance and partner view. Remaining count and remaining amount are computed as
     * init+extend−use. decode maps states '1', '3' and '0' to labels and yields null for any other
     * state.
     */
    public List<Object[]> findgiftremainders(FGiftCondition con){
        StringBuffer sb = new StringBuffer();
        sb.append(" select T3.Name,T3.CSN,T3.ExternalCode,T2.GIFT_TYPE,T2.INIT_COUNT,T2.EXTEND_COUNT,T2.USE_COUNT as useCount2,(T2.INIT_COUNT+T2.EXTEND_COUNT-T2.USE_COUNT),T2.INIT_AMOUNT,T2.EXTEND_AMOUNT,T2.USE_AMOUNT as useAmount2,(T2.INIT_AMOUNT+T2.EXTEND_AMOUNT-T2.USE_AMOUNT),T1.ORDER_NO,T1.order_get_count,T1.use_count as useCount1,T1.order_get_amount,T1.use_amount as useAmount1,T1.use_date,T1.remark,decode(T1.state,'1','已使用','3','手工核销','0','已撤销'),T3.DistrictId,T3.RegionId ");
        sb.append(" from CX_FREE_BALANCE T2, CX_GIFT_HIS T1, cx_awk_partnerlist_view T3 WHERE T1.GIFT_BALANCE_ID = T2.ROW_ID and T2.applyer_id=T3.Row_Id ");
        sb.append(" AND T1.TYPE = 'fgift' ");
        sb.append(" and t2.supplier_id = ? ");
        return baseDao.findBySql(sb.toString(), new Object[]{con.getEm().getCurrentPartner().getId()});
    }
}
