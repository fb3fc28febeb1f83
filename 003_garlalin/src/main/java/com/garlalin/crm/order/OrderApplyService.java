/*
 * Spring service for order applications (OrderApply headers with OrderApplyItem lines): it stores
 * them, moves them between states and computes totals over them with SQL against CX_INDENT_APPLY
 * and CX_INDENT_LINE. The aggregate queries filter by dealer, supplier, NATURE ('1' purchase, '2'
 * return) and INDENT_FLAG state codes, and return zero or an empty map when nothing matches. The
 * approval methods copy editable fields from a submitted OrderApply onto the stored one, replace
 * its lines, save activity data, record rebate, fine and gift usage through the injected services,
 * then reload the order and push it to an external endpoint. Reverse approval first asks stored
 * procedures for permission; only then does it reset the state and release the recorded usage.
 */
package com.garlalin.crm.order;

import com.alibaba.fastjson.JSON;
import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.aplfine.AplfineService;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.NewBaseDao;
import com.garlalin.crm.common.OrderNoService;
import com.garlalin.crm.common.ProductCondition;
import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.crm.common.WmsDao;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.Disposition;
import com.garlalin.crm.entity.OrderActivityInfo;
import com.garlalin.crm.entity.OrderActivityProduct;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderApplyItem;
import com.garlalin.crm.entity.OrderApplyLocus;
import com.garlalin.crm.entity.OrderDeliveryInformation;
import com.garlalin.crm.entity.OrderInOut;
import com.garlalin.crm.entity.OrderInOutItem;
import com.garlalin.crm.entity.Storage;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.fgift.FGiftFacadeService;
import com.garlalin.crm.gift.GiftService;
import com.garlalin.crm.intrebatemg.GiftIntRebatemgService;
import com.garlalin.crm.intrebatemg.IntRebatemgFacadeService;
import com.garlalin.crm.partner.PartnerService;
import com.garlalin.crm.score.ScoreService;
import com.garlalin.crm.storage.StorageService;
import com.garlalin.crm.util.EasRequestHelper;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.ExchangeDetail;
import com.garlalin.crm.view.ExchangeOrder;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.PartnerArea;
import com.garlalin.crm.view.Product;
import com.garlalin.crm.view.ProductGiftView;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.MathUtils;
import com.garlalin.util.StringUtils;
import com.garlalin.util.UUIDUtils;

import java.math.BigDecimal;
import java.sql.Types;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.hibernate.lob.SerializableClob;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("orderApplyService")
public class OrderApplyService {

	@Autowired
	private BaseDao baseDao;
	
	@Autowired
	private NewBaseDao newBaseDao;
	
	@Autowired
	OrderNoService orderNoService;
	@Autowired
	PartnerService partnerService;
	@Autowired
	protected IntRebatemgFacadeService intRebatemgService;
	
	@Autowired
	protected GiftIntRebatemgService giftIntRebatemgService;
	
	@Autowired
	PersonnelService personnelService;
	
	@Autowired
	AplfineService aplfineService;
	
	@Autowired
	protected GiftService giftService;
	@Autowired
	protected FGiftFacadeService fGiftService;
	
	@Autowired
	WmsDao wmsDao;
	
	@Autowired
	ActivityInfoService activityInfoService;
	
	/**
	 * Instance cache, used here only for related-partner id lookups; the other lookups in this
	 * class go through static Cache methods.
	 */
	@Autowired
	Cache cache;
	@Autowired
	StorageService storageService;
	@Autowired
	ScoreService scoreService;
	
	
	@PostConstruct
	public void init() {
	}
	
	
	/**
	 * Counts the partner's orders into six buckets: drafts, not passed and approved for nature
	 * "1", then the same three for nature "2". The draft and not-passed buckets count only orders
	 * the partner applied for; the approved buckets count only orders it supplies. For example, an
	 * order applied for by the partner with nature "1" and state "2" is fetched but lands in no
	 * bucket, because the applyer branch looks only at "0" and "2-0".
	 */
	public int[] getOrderStats(String employeeId,String partnerId) {
		// The returned string is spliced straight into an IN list, so it must already be a
		// comma-separated list of quoted codes.
		String regions = personnelService.getFRegionsByUserId(employeeId);//本部需要管辖的区域城市
		
		// The query matches orders where the partner is applyer, or where it is supplier and the
		// area is in its regions, and then keeps states "0", "2" and "2-0".
		String hql = "select new OrderApply(o.id,o.applyerId,o.supplierId,o.nature,o.state) from OrderApply o where ( "; //无效订单不用统计
		
		hql +=" (o.applyerId=?) or (o.supplierId=? and o.areaCode in("+regions+") "; //本部看到的
		hql +=" )  ";
		hql +=" and (o.state=? or o.state=? or o.state=?)) ";
		
		// Argument order follows the placeholders: two partner ids, then the three state codes.
		Object[] args = {partnerId,partnerId,"0","2","2-0"};
		List<OrderApply> applys = baseDao.findEntity(hql,args,OrderApply.class); 
		int drafts = 0;
		int nopass = 0;
		int approves = 0;
		
		int rtn_drafts = 0;
		int rtn_nopass = 0;
		int rtn_approves = 0;
		
		for(OrderApply apply:applys) {
			// The applyer test comes first, so an order whose applyer and supplier are both this
			// partner counts only in the applyer buckets.
			if(apply.getApplyerId().equals(partnerId)) {
				if(apply.getNature().equals("1")) {
					if(apply.getState().equals("0")) {
						drafts++;
					}else if(apply.getState().equals("2-0")) {
						nopass++;
					}
				}else if(apply.getNature().equals("2")) {
					if(apply.getState().equals("0")) {
						rtn_drafts++;
					}else if(apply.getState().equals("2-0")) {
						rtn_nopass++;
					}
				}
			}else if(apply.getSupplierId().equals(partnerId)) { //跳过草稿和不通过的
				if(apply.getNature().equals("1")) {
					if(apply.getState().equals("2")) {
						approves++;
					}
				}else if(apply.getNature().equals("2")) {
					if(apply.getState().equals("2")) {
						rtn_approves++;
					}
				}
			}
		}
		
		// Index layout callers depend on: 0 drafts, 1 not passed, 2 approved, then 3 to 5 are the
		// same buckets for nature "2".
		int[] rtns = {drafts,nopass,approves,rtn_drafts,rtn_nopass,rtn_approves};
		return rtns;
	}
	
	//获取合同下的所有正式产生的金额总和
	public Double getContractOrdersMoney(String applyerId,String contractNo) {
		// Sums REBATE_END_MONEY of one dealer's purchase orders on one contract in states 3 to 6.
		// The constant second column gives each row two values, which matches the Object[] read
		// below. With one dealer filtered, the group by yields at most one row, and no match gives
		// an empty list and a result of 0.
		String sql = "select sum(apply.REBATE_END_MONEY),1 "+
			" from "+
			"	CX_INDENT_Apply apply "+
			"	where "+
			"	apply.dealer_id='"+escapeSqlLiteral(applyerId)+"' and "+
			"	apply.PACT_NO='"+escapeSqlLiteral(contractNo)+"' and "+
			"	apply.NATURE='1' and "+ //购货订单
			"	( "+
			"		apply.INDENT_FLAG='3' or "+ //待审批
			"		apply.INDENT_FLAG='4' or "+ //已审批
			"		apply.INDENT_FLAG='5' or "+  //已下发
			"		apply.INDENT_FLAG='6' "+ //已签收
			"	) "+
			"	group by apply.dealer_id ";
		
		List<Object[]> list = baseDao.findBySql(sql);
		if(list==null||list.size()==0) {
			return 0D;
		}
		
		Object[] val = list.get(0);
		if(val[0]==null) {
			return 0D;
		}
		// SUM comes back as BigDecimal, so the cast depends on the column being numeric.
		return ((BigDecimal)val[0]).doubleValue();
	}
	
	/**
	 * Sums, per return order in states 2 to 6, RETURNED_MONEY minus RETUNS_OVERTOP_MONEY for one
	 * dealer and contract. For example, orders returning 100 with 20 over the top and 50 with 0
	 * give 80 + 50 = 130.
	 */
	public Double getContractRtnOrdersFullyMoney(String applyerId,String contractNo,String extendId) {
		String sql = "select sum(apply.RETURNED_MONEY-apply.RETUNS_OVERTOP_MONEY),1 "+
				" from "+
				"	CX_INDENT_Apply apply "+
				"	where "+
				"	apply.dealer_id='"+escapeSqlLiteral(applyerId)+"' and "+
				"	apply.PACT_NO='"+escapeSqlLiteral(contractNo)+"' and "+
				"	apply.NATURE='2' and "+ //退货订单
				"	( "+
				"		apply.INDENT_FLAG='2' or "+ //已通过
				"		apply.INDENT_FLAG='3' or "+ //待审批
				"		apply.INDENT_FLAG='4' or "+ //已审批
				"		apply.INDENT_FLAG='5' or "+  //已下发
				"		apply.INDENT_FLAG='6' "+ //已签收
				"	) ";
		// A non-empty extendId leaves out that one order, so an order being edited does not count
		// its own stored amount; null or empty excludes nothing.
		if (StringUtils.isNotEmpty(extendId)) {
			sql += "	and apply.row_id!='" + escapeSqlLiteral(extendId) + "' ";
		}			
		sql +="	group by apply.dealer_id ";
			
		List<Object[]> list = baseDao.findBySql(sql);
		if(list==null||list.size()==0) {
			return 0D;
		}
		
		Object[] val = list.get(0);
		if(val[0]==null) {
			return 0D;
		}
		return ((BigDecimal)val[0]).doubleValue();
	}
	
	//已经签收的状态没有更新已使用金额
	public Double getUsingOtherDiacount(String applyerId,String supplierId,String excludeId) {
		// Sums OTHER_REBATE_MONEY of the dealer's orders with this supplier in state '2' only,
		// optionally leaving out excludeId.
		String sql = " select sum(apply.OTHER_REBATE_MONEY),1 from "+
				"	CX_INDENT_Apply apply "+
				"	where apply.dealer_id='"+escapeSqlLiteral(applyerId)+"' and apply.SUPPLIER_ID='"+escapeSqlLiteral(supplierId)+"' and apply.indent_flag ='2'  ";
		if(StringUtils.isNotEmpty(excludeId)) {
			sql += " and ROW_ID!='"+escapeSqlLiteral(excludeId)+"' ";
		}
		
		List<Object[]> list = baseDao.findBySql(sql);
		
		Double rtn = 0D;
		
		if(list==null||list.size()==0) {
			return rtn;
		}else {
			Object[] discount = list.get(0);
			if(discount[0]==null) {
				rtn = 0D;
			}else {
				rtn = ((BigDecimal)discount[0]).doubleValue();
			}
			
			return rtn;
		}
	}
	
	//已经签收的状态没有更新已使用金额
	public Double[] getUsingDiacount(String applyerId,String supplierId,String excludeId) {
		// Returns four sums in fixed slots: 0 REBATE_MONEY, 1 GIFT_REBATE_MONEY, 2
		// FULL_REBATE_MONEY, 3 FULL_GIFT_REBATE_MONEY, over the dealer's state '2' orders with
		// this supplier. With no GROUP BY, SQL returns one row even when nothing matches, holding
		// nulls, which is why every slot is null-checked.
		String sql = " select sum(apply.REBATE_MONEY),sum(apply.GIFT_REBATE_MONEY),sum(apply.FULL_REBATE_MONEY),sum(apply.FULL_GIFT_REBATE_MONEY) from "+
				"	CX_INDENT_Apply apply "+
				"	where apply.dealer_id='"+escapeSqlLiteral(applyerId)+"' and apply.SUPPLIER_ID='"+escapeSqlLiteral(supplierId)+"' and apply.indent_flag ='2'  ";
		if(StringUtils.isNotEmpty(excludeId)) {
			sql += " and ROW_ID!='"+escapeSqlLiteral(excludeId)+"' ";
		}
		
		List<Object[]> list = baseDao.findBySql(sql);
		
		// Zero defaults cover an empty result as well as each null sum.
		Double[] rtn = {0D,0D,0D,0D};
		
		if(list==null||list.size()==0) {
			return rtn;
		}else {
			Object[] discount = list.get(0);
			if(discount[0]==null) {
				rtn[0] = 0D;
			}else {
				rtn[0] = ((BigDecimal)discount[0]).doubleValue();
			}
			
			if(discount[1]==null) {
				rtn[1] = 0D;
			}else {
				rtn[1] = ((BigDecimal)discount[1]).doubleValue();
			}
			
			if(discount[2]==null) {
				rtn[2] = 0D;
			}else {
				rtn[2] = ((BigDecimal)discount[2]).doubleValue();
			}
			
			if(discount[3]==null) {
				rtn[3] = 0D;
			}else {
				rtn[3] = ((BigDecimal)discount[3]).doubleValue();
			}
			
			return rtn;
		}
	}
	
	/**
	 * Same pattern as the rebate sums, for FINE_MONEY on state '2' orders; null or missing sums
	 * give 0.
	 */
	public Double getUsingPenalty(String applyerId,String supplierId,String excludeId) {
		String sql = " select sum(apply.FINE_MONEY),1 from "+
				"	CX_INDENT_Apply apply "+
				"	where apply.dealer_id='"+escapeSqlLiteral(applyerId)+"' and apply.SUPPLIER_ID='"+escapeSqlLiteral(supplierId)+"' and apply.indent_flag ='2'  ";
		if(StringUtils.isNotEmpty(excludeId)) {
			sql += " and ROW_ID!='"+escapeSqlLiteral(excludeId)+"' ";
		}
		
		List<Object[]> list = baseDao.findBySql(sql);
		
		if(list==null||list.size()==0) {
			return 0D;
		}else {
			Object[] penalty = list.get(0);
			if(penalty[0]==null) {
				return 0D;
			}
			
			return ((BigDecimal)penalty[0]).doubleValue();
		}
	}
	
	//已经签收的状态没有更新已使用金额
	public Double _getUsingFreeGiftMoney(String applyerId,String supplierId,String type,String excludeId) {
		// A type of "quantity" (any letter case) switches the sum from the money column to the
		// FREE_GIFT count column; null or any other type keeps the money column.
		String statCol = "FREE_GIFT_MONEY";
		if(type!=null && type.toLowerCase().equals("quantity")) {
			statCol = "FREE_GIFT";
		}
		
		String sql = " select sum(apply."+statCol+"),1 from "+
				"	CX_INDENT_Apply apply "+
				"	where apply.dealer_id='"+escapeSqlLiteral(applyerId)+"' and apply.SUPPLIER_ID='"+escapeSqlLiteral(supplierId)+"' and apply.indent_flag ='2'  ";
		if(StringUtils.isNotEmpty(excludeId)) {
			sql += " and ROW_ID!='"+escapeSqlLiteral(excludeId)+"' ";
		}
		
		List<Object[]> list = baseDao.findBySql(sql);
		
		if(list==null||list.size()==0) {
			return 0D;
		}else {
			Object[] freeGiftMoney = list.get(0);
			if(freeGiftMoney[0]==null) {
				return 0D;
			}
			
			return ((BigDecimal)freeGiftMoney[0]).doubleValue();
		}
	}
	
	public Double getUsingFreeGiftMoney(String applyerId,String supplierId,String type,String excludeId,Integer precision) {
		// Per order, the remaining free-gift money is FREE_GIFT_MONEY minus free_gift_order,
		// floored at 0, and then summed. For example, orders (100, 30) and (20, 50) give 70 + 0 =
		// 70. If free_gift_order is null, the comparison is unknown, the ELSE branch yields null,
		// and SUM skips that order.
		String sql = " select "+ 
				"			sum(" +
				"			  CASE WHEN (apply.FREE_GIFT_MONEY - apply.free_gift_order) < 0 then 0 "+
				"          else "+
				"         (apply.FREE_GIFT_MONEY - apply.free_gift_order) end" +
				"       ) "+
				"  ,1 from "+
				"	CX_INDENT_Apply apply "+
				"	where apply.dealer_id='"+escapeSqlLiteral(applyerId)+"' and apply.SUPPLIER_ID='"+escapeSqlLiteral(supplierId)+"' and apply.indent_flag ='2'  ";
		if(StringUtils.isNotEmpty(excludeId)) {
			sql += " and ROW_ID!='"+escapeSqlLiteral(excludeId)+"' ";
		}
		List<Object[]> list = baseDao.findBySql(sql);
		if(list==null||list.size()==0) {
			return 0D;
		}else {
			Object[] freeGiftMoney = list.get(0);
			if(freeGiftMoney[0]==null) {
				return 0D;
			}
			// The sum is passed through MathUtils.getPrecision with the caller's precision before
			// it is returned.
			return MathUtils.getPrecision(  ((BigDecimal)freeGiftMoney[0]).doubleValue(),precision);
		}
	}
	
	/**
	 * Maps each product id to the summed ACT_QUANTITY on the supplier's purchase orders in state 2
	 * or 3. Products with no lines are absent from the map rather than mapped to 0.
	 */
	public Map<String,Double> findProductApplyedQuantitys(String supplierId,String extendId){
		String sql = " select item.product_id,sum(item.ACT_QUANTITY) from "+
		" 	CX_INDENT_LINE item,CX_INDENT_Apply apply"+
		"	where"+
		"	item.INDENT_APPLY_ID=apply.ROW_ID and"+
		"	apply.SUPPLIER_ID='"+escapeSqlLiteral(supplierId)+"' and "+
		"	apply.NATURE='1' and ";
		// Each optional clause ends in "and" so that the state condition appended next completes
		// the WHERE.
		if(StringUtils.isNotEmpty(extendId)) {
			sql+="	apply.row_id!='"+escapeSqlLiteral(extendId)+"' and ";
		}
		
		sql +="  (apply.INDENT_FLAG='2' or apply.INDENT_FLAG='3') group by item.product_id";
		List<Object[]> list = baseDao.findBySql(sql);
		
		Map<String,Double> productQuantityMap = new HashMap<String,Double>();
		for(Object[] rowData:list) {
			String productId = (String)rowData[0];
			Double quantity = rowData[1]==null?0D:((BigDecimal)rowData[1]).doubleValue();
			productQuantityMap.put(productId, quantity);
		}
		
		return productQuantityMap;
	}
	
	/**
	 * 查找供应商 配额
	 * @param supplierId
	 * @param extendId
	 * @return
	 */
	public Map<String,Double> findProductApplyedQuantitysForOrg(String supplierId,String extendId){
		// Like findProductApplyedQuantitys, but it widens the states to 2, 3, 4 and 4-1 and leaves
		// out score lines. nvl counts lines with a null isscore, so only lines marked 'Y', such as
		// those built in approveExchangeOrders, are left out.
		StringBuilder sql = new StringBuilder();
		sql.append(" select item.product_id, sum(item.ACT_QUANTITY)");
		sql.append(" from CX_INDENT_LINE             item,");
		sql.append(" CX_INDENT_Apply            apply");
		sql.append(" where item.INDENT_APPLY_ID = apply.ROW_ID");
		sql.append( " and apply.SUPPLIER_ID = '" + escapeSqlLiteral(supplierId) + "'");
		sql.append(" and apply.NATURE = '1'");
		sql.append(" and nvl(item.isscore, '0') != 'Y'");
		sql.append(" and (apply.INDENT_FLAG = '2' or apply.INDENT_FLAG = '3' or apply.INDENT_FLAG = '4' or apply.INDENT_FLAG = '4-1' ) ");
		if (StringUtils.isNotEmpty(extendId)) {
			sql.append(" and apply.row_id!='" + escapeSqlLiteral(extendId) + "' ");
		}
		
		sql.append(" group by item.product_id");
		List<Object[]> list = baseDao.findBySql(sql.toString());
		
		Map<String,Double> productQuantityMap = new HashMap<String,Double>();
		for(Object[] rowData:list) {
			String productId = (String)rowData[0];
			Double quantity = rowData[1]==null?0D:((BigDecimal)rowData[1]).doubleValue();
			productQuantityMap.put(productId, quantity);
		}
		
		return productQuantityMap;
	}
	
	//退货的 产品 配额
	public Map<String,Double> findRtnProductApplyedQuantitys(String applyerId,String extendId){
		// Per-product ACT_QUANTITY for one applicant's return orders (nature '2') in states 2, 3
		// or 4, keyed by the dealer rather than the supplier.
		String sql = " select item.product_id,sum(item.ACT_QUANTITY) from "+
		" 	CX_INDENT_LINE item,CX_INDENT_Apply apply"+
		"	where"+
		"	item.INDENT_APPLY_ID=apply.ROW_ID and"+
		"	apply.DEALER_ID='"+escapeSqlLiteral(applyerId)+"' and "+
		"	apply.NATURE='2' and ";
		if(StringUtils.isNotEmpty(extendId)) {
			sql+=" apply.row_id!='"+escapeSqlLiteral(extendId)+"' and ";
		}
		
		sql +="  (apply.INDENT_FLAG='2' or apply.INDENT_FLAG='3' or apply.INDENT_FLAG='4') group by item.product_id";
		List<Object[]> list = baseDao.findBySql(sql);
		
		Map<String,Double> productQuantityMap = new HashMap<String,Double>();
		for(Object[] rowData:list) {
			String productId = (String)rowData[0];
			Double quantity = rowData[1]==null?0D:((BigDecimal)rowData[1]).doubleValue();
			productQuantityMap.put(productId, quantity);
		}
		
		return productQuantityMap;
	}

	/**
	 * Per-product quantities ordered by one dealer from one supplier from startDt onward. A null
	 * startDt means today. Draft, not-passed and '9' orders are left out, as are orders without an
	 * indent date.
	 */
	public Map<String,Double> findProductApplyQuantitys(String applyerId,String supplierId,Date startDt,Date endDt,String excludeId){
		if(startDt==null) {
			startDt = DateUtils.now();
		}
		String sql = " select item.product_id,sum(item.ACT_QUANTITY) from "+
		" 	CX_INDENT_LINE item,CX_INDENT_Apply apply"+
		"	where"+
		"	item.INDENT_APPLY_ID=apply.ROW_ID and"+
		"	apply.NATURE='1' and "+
		"	apply.dealer_id='"+escapeSqlLiteral(applyerId)+"' and apply.SUPPLIER_ID='"+escapeSqlLiteral(supplierId)+"' and "+
		"	apply.INDENT_DATE>=to_date('"+DateUtils.getDate(startDt, "yyyyMMdd")+"','yyyymmdd') and";
		if(endDt!=null) {
			// The end date is moved one day forward and compared with <=, so for an end day D the
			// bound is midnight at the start of D+1 and orders made at any time on D qualify.
			endDt = DateUtils.getDateAfter(endDt, 1) ; //查询包括结束日期的数据
			sql+=	"	apply.indent_date<=to_date('"+DateUtils.getDate(endDt, "yyyyMMdd")+"','yyyymmdd') and";
		}
		if(StringUtils.isNotEmpty(excludeId)) {
			sql+=" apply.row_id!='"+escapeSqlLiteral(excludeId)+"' and ";
		}
		   
		//不要草稿
		sql +=  " ( apply.INDENT_FLAG!='0' and apply.INDENT_FLAG!='2-0' and apply.INDENT_FLAG!='9' ) and "+ 
				"  apply.indent_date is not null "+ //只留下下单时间有效的
				"  group by item.product_id";
		
		List<Object[]> list = baseDao.findBySql(sql);
		
		Map<String,Double> productQuantityMap = new HashMap<String,Double>();
		for(Object[] rowData:list) {
			String productId = (String)rowData[0];
			Double quantity = rowData[1]==null?0D:((BigDecimal)rowData[1]).doubleValue();
			productQuantityMap.put(productId, quantity);
		}
		
		return productQuantityMap;
	}
	
	/**
	 * Builds a native SQL page query: apply rows joined to the partner view and the org unit,
	 * wrapped as T1, then left-joined to billing locus rows. Every placeholder is appended
	 * together with its value in args, so clause order and args order must move together.
	 */
	public Page findOrderApplys(OrderApplyCondition con, String orderby) {
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		
		HQL.append("select distinct T1.* from (select o.* from CX_INDENT_APPLY o,CX_AWK_PARTNERLIST_VIEW p,SIEBEL.S_ORG_BU c  ");
		// Line and product tables are joined only when a product number or brand filter is given;
		// the duplicate rows that the line join produces are removed by select distinct T1.*.
		if (StringUtils.isNotEmpty(con.getProductNo()) || StringUtils.isNotEmpty(con.getBrand())) {
			HQL.append(",CX_INDENT_LINE i ");
			if (StringUtils.isNotEmpty(con.getBrand())) {
				HQL.append(",CX_AWK_PRODLIST_VIEW pr ");
			}
		}
		HQL.append(" where o.DEALER_ID=p.row_id and p.row_id = c.ORG_ID ");
		if (StringUtils.isNotEmpty(con.getProductNo()) || StringUtils.isNotEmpty(con.getBrand())) {
			HQL.append(" and o.row_id=i.INDENT_APPLY_ID ");
			if (StringUtils.isNotEmpty(con.getProductNo())) {
				HQL.append(" and i.PRODUCT_NO like ? ");
				args.add("%" + con.getProductNo().trim() + "%");
			}
			if (StringUtils.isNotEmpty(con.getBrand())) {
				HQL.append(" and pr.row_id = i.PRODUCT_ID ");
				HQL.append(" and pr.PROD_BRAND =  ? ");
				args.add(con.getBrand());
			}
		}

		if (StringUtils.isNotEmpty(con.getApplyerId())) {
			HQL.append(" and o.DEALER_ID = ? ");
			args.add(con.getApplyerId());
		}
		if (StringUtils.isNotEmpty(con.getNature())) {
			HQL.append(" and o.nature = ? ");
			args.add(con.getNature());
		}
		if (StringUtils.isNotEmpty(con.getSupplierId())) {
			HQL.append(" and o.supplier_Id = ? ");
			args.add(con.getSupplierId());
		}
		if (StringUtils.isNotEmpty(con.getNo())) {
			HQL.append(" and o.INDENT_NUMBER like ? ");
			args.add("%" + con.getNo().trim() + "%");
		}
		if (StringUtils.isNotEmpty(con.getCreatorId())) {
			HQL.append(" and o.creator_Id = ? ");
			args.add(con.getCreatorId());
		}
		if (con.getCreateDtS() != null) {
			HQL.append(" and o.create_Dt >= ? ");
			args.add(con.getCreateDtS());
		}
		if (con.getCreateDtE() != null) {
			HQL.append(" and o.create_Dt <= ? ");
			args.add(con.getCreateDtE());
		}
		if (con.getDtS() != null) {
			HQL.append(" and o.INDENT_DATE >= ? ");
			args.add(con.getDtS());
		}
		if (con.getDtE() != null) {
			HQL.append(" and o.INDENT_DATE <= ? ");
			args.add(DateUtils.getEndTime(con.getDtE()));
		}

		if (con.isRegionFilter()) {
			String employeeId = con.getEmployeeId();
			String partnerIds = personnelService.getPartnerIds(employeeId);
			// Unless getPartnerIds returns the literal list '1-2-3', only the listed partners are
			// kept; with that literal, the filter falls back to the employee's region or district
			// codes and the current partner's business unit.
			if (!"'1-2-3'".equals(partnerIds)) {
				HQL.append(" and p.row_id in ( ");
				HQL.append(partnerIds);
				HQL.append(" ) ");
			} else {
				String regions = personnelService.getFRegionsByUserId(employeeId);// 本部需要管辖的区域城市
				HQL.append(" and (c.X_REGION_ID in ( ");
				HQL.append(regions);
				HQL.append(") or c.X_DISTRICT_ID in ( ");
				HQL.append(regions);
				HQL.append(" ))");
				HQL.append(" and c.BU_ID  = ? ");
				args.add(con.getCurrentPartnerId());
			}
		}

		// Area filters take precedence in this order: an explicit area code, then big area plus
		// channel, then channel alone; with none of them, no area clause is added.
		String areaCodes = null;
		if (StringUtils.isNotEmpty(con.getAreaCode())) {
			// The single area code is quoted and escaped here because it is spliced into the IN
			// list rather than bound.
			areaCodes = "'" + escapeSqlLiteral(con.getAreaCode()) + "'";
		} else if (StringUtils.isNotEmpty(con.getBigAreaCode())) {
			areaCodes = personnelService.getFRegionsById(con.getSupplierId(), con.getSaleChannelTypeCode(),
					con.getBigAreaCode());
		} else if (StringUtils.isNotEmpty(con.getSaleChannelTypeCode())) {
			areaCodes = personnelService.getFRegionsById(con.getSupplierId(), con.getSaleChannelTypeCode(), null);
		}

		if (StringUtils.isNotEmpty(areaCodes)) {
			HQL.append(" and o.REGION_ID in ( ");
			HQL.append(areaCodes);
			HQL.append(" ) ");
		}

		if (con.getQuantityS() != null) {
			HQL.append(" and o.COLLECT_NUMBER >= ?");
			args.add(con.getQuantityS());
		}
		if (con.getQuantityE() != null) {
			HQL.append(" and o.COLLECT_NUMBER <= ?");
			args.add(con.getQuantityE());
		}
		if (con.getMoneyS() != null) {
			HQL.append(" and o.AMOUNT_SUMMARY >= ?");
			args.add(con.getMoneyS());
		}
		if (con.getMoneyE() != null) {
			HQL.append(" and o.AMOUNT_SUMMARY <= ?");
			args.add(con.getMoneyE());
		}
		if (StringUtils.isNotEmpty(con.getContacts())) {
			HQL.append(" and o.ORDER_CONTACTS like ?");
			args.add("%" + con.getContacts().trim() + "%");
		}
		if (StringUtils.isNotEmpty(con.getPurchaseNo())) {
			HQL.append(" and o.PURCHASE_NO like ?");
			args.add("%" + con.getPurchaseNo().trim() + "%");
		}
		if (StringUtils.isNotEmpty(con.getApplyerName())) {
			HQL.append(" and p.name like ?");
			args.add("%" + con.getApplyerName().trim() + "%");
		}
		// Builds an OR group with one placeholder per state; two states give "( o.INDENT_FLAG = ?
		// or o.INDENT_FLAG = ?) ", with values added in the same order.
		if (con.getOrderStates().size() > 0) {
			int i = 0;
			HQL.append(" and ( ");
			for (String state : con.getOrderStates()) {
				HQL.append(" o.INDENT_FLAG = ?");
				i++;
				if (i < con.getOrderStates().size()) {
					HQL.append(" or ");
				}
				args.add(state);
			}
			HQL.append(") ");
		}
		// Closes the T1 subquery and leaves out deleted orders whatever other filters apply.
		HQL.append(" and o.INDENT_FLAG!=?) T1 ");
		args.add(TCBJEnum.AuditState.del.getValue());
		// A left join keeps orders that have no '5-1' locus row, but a bill date filter below
		// tests t.handle_Dt in a WHERE, and a null there drops such orders.
		HQL.append(" left join (select * from CX_INDENT_APPLY_LOCUS oa where oa.handle_Type = '5-1') t on T1.row_id = t.order_Id ");
		if(Beans.isNotEmpty(con.getBillDtS())){
			HQL.append(" where t.handle_Dt >= ? ");
			args.add(DateUtils.getStartTime(con.getBillDtS()));
		}
		if(Beans.isNotEmpty(con.getBillDtE())){
			// Uses "and" when the start-date clause has already opened the WHERE, and "where"
			// otherwise.
			HQL.append(Beans.isNotEmpty(con.getBillDtS()) ? " and t.handle_Dt <= ? " : " where t.handle_Dt <= ? ");
			args.add(DateUtils.getEndTime(con.getBillDtE()));
		}

		// orderby is appended as raw text, so it must start with "order by" and name T1 columns,
		// as findOrderLogitics does.
		if (StringUtils.isNotEmpty(orderby))
			HQL.append(orderby);
		
		
		int pageSize = Constant.DEFAULT_ROWS;
		if (Beans.isNotEmpty(con.getPageSize()))
			pageSize = con.getPageSize();
		
		Page page = newBaseDao.findPageBySql(HQL.toString(), args, con.getPageno(), pageSize, OrderApply.class);
		// Reuses the same FROM, WHERE, args and paging for a second query by cutting everything up
		// to the first '*' (the one in "select distinct T1.*") and putting "select t.*" in its
		// place, so it returns the locus rows.
		String sql = " select t.* "+HQL.substring(HQL.indexOf("*")+1);
		Page tpage = newBaseDao.findPageBySql(sql, args, con.getPageno(), pageSize, OrderApplyLocus.class);
		List<OrderApply> list = (List<OrderApply>) page.getList();
		List<OrderApplyLocus> tlist = (List<OrderApplyLocus>) tpage.getList();
		// Locus rows are keyed by order id; if one order has several, the last one in the list
		// wins.
		Map<String,OrderApplyLocus> map = new HashMap<String, OrderApplyLocus>();
		for(OrderApplyLocus o : tlist){
			if(Beans.isNotEmpty(o)){
				map.put(o.getOrderId(), o);
			}
		}
		// Copies each matched locus handle date onto its order as the bill date; orders with no
		// match keep their own value.
		for(OrderApply order : list){
			if(Beans.isNotEmpty(map.get(order.getId()))){
				order.setBillDate(map.get(order.getId()).getHandleDt());
			}
		}
		page.setList(list);
		return page;

	}
	
	private OrderApplyLocus getBillingDate(String id,String value) {
		// Returns the newest locus row of the given handle type for an order, ordered by handleDt
		// descending.
		OrderApplyLocus  order = (OrderApplyLocus) baseDao.findFirstEntity("from OrderApplyLocus where orderId = ? and handleType = ? order by handleDt DESC", new Object[] { id,value }, OrderApplyLocus.class);
		return order;
	}
	
	public List<OrderApplyItem> getOrderApplyItems(String orderApplyId){
		String hql = "from OrderApplyItem where orderApplyId=?";
		Object[] args = {orderApplyId};
		return baseDao.findEntity(hql, args, OrderApplyItem.class);
	}
	/**
	 * Loads the header by id, then attaches its lines, its activities and all of its activity
	 * products (null activity filter). The push and in-out methods rely on this fuller object.
	 */
	public OrderApply getOrderApply(String orderApplyId) {
		OrderApply orderApply = (OrderApply) baseDao.get(OrderApply.class, orderApplyId);
		
		orderApply.setOrderApplyItems(getOrderApplyItems(orderApplyId));
		orderApply.setActivitys(activityInfoService.getActivityByOrderApplyId(orderApplyId));
		orderApply.setActivityProducts(activityInfoService.getActivityProductByOIdAndAIds(orderApplyId,null));
		return orderApply;
	}
	
	/**
	 * Returns null when no order has this number; otherwise it attaches the same lines, activities
	 * and activity products as getOrderApply.
	 */
	public OrderApply getOrderApplyByNo(String orderApplyNo) {
		OrderApply orderApply = (OrderApply) baseDao.findFirstEntity(" from OrderApply where no = ? ",new Object[]{orderApplyNo},OrderApply.class);
		if(Beans.isEmpty(orderApply)){
			return null;
		}
		orderApply.setOrderApplyItems(getOrderApplyItems(orderApply.getId()));
		orderApply.setActivitys(activityInfoService.getActivityByOrderApplyId(orderApply.getId()));
		orderApply.setActivityProducts(activityInfoService.getActivityProductByOIdAndAIds(orderApply.getId(),null));
		return orderApply;
	}
	
	/**
	 * Header only, with no lines or activities attached. The approve and update methods change the
	 * object returned here without calling save, relying on the ORM session to write the changes
	 * back.
	 */
	public OrderApply getSimpleOrderApply(String orderApplyId) {
		OrderApply orderApply = (OrderApply) baseDao.get(OrderApply.class, orderApplyId);
		return orderApply;
	}
	
	public void updateOrderApplyState(String id,String state,Employee me) {
		// Bulk HQL update that changes only the state column without loading the entity.
		String hql = "update OrderApply set state=? where id=?";
		Object[] args = {state,id};
		baseDao.executeHQL(hql, args);
	}
	
	public void addOrderInOut(String id,Employee me) {
		// Loads the full order so that its lines are present before the in-out document is built
		// from them.
		OrderApply apply = getOrderApply(id);
		createOrderInOut(apply, me);
	}
	
	/**
	 * Lines are deleted before the header they point to; only OrderApplyItem rows and the header
	 * are removed here.
	 */
	public void delOrderApply(String orderApplyId) {
		//先删子表
		Object[] args = {orderApplyId};
		String hql = "delete OrderApplyItem where orderApplyId=?";
		baseDao.executeHQL(hql, args);
		
		//再删主表
		hql = "delete OrderApply where id=?";
		baseDao.executeHQL(hql, args);
		
	}
	
	public void cancelOrderApply(String orderApplyId, String[] exchangeOrderIds) {
		// Soft delete: the state becomes del and exchangeOrderIds is cleared, so the exchange
		// orders it held no longer count as bound in hasBind or filterHasBind.
		Object[] args = {TCBJEnum.AuditState.del.getValue(),orderApplyId};
		String hql = "update OrderApply set state=?,exchangeOrderIds=null where id=?";
		baseDao.executeHQL(hql, args);
	}

	public boolean hasPushOrder(String supplierId, String applyerId){
		// True when the applicant already has a draft ('0') order with this supplier whose source
		// is the automatic-replenishment marker string.
		return baseDao.exist(" from OrderApply o where o.applyerId = ? and o.supplierId = ? and  o.source = ? and o.state = '0'",new Object[]{applyerId,supplierId,"自动补货"});
	}
	
	public boolean hasBind(String partnerId,String[] ids,String extendId) {
		
		
		// Checks the exchangeOrderIds of the partner's draft and approve orders, except extendId,
		// and returns true at the first id shared with ids; an empty ids array gives false.
		String hql = " select new OrderApply(id,exchangeOrderIds) from OrderApply where (state=? or state=?) and applyerId=? ";
		List<Object> args = new ArrayList<Object>();
		args.add(TCBJEnum.AuditState.draft.getValue());
		args.add(TCBJEnum.AuditState.approve.getValue());
		args.add(partnerId);
		if(StringUtils.isNotEmpty(extendId)) {
			hql += " and id!=? ";
			args.add(extendId);
		}
		List<OrderApply> applys = baseDao.findEntity(hql, args.toArray(), OrderApply.class);
		for(OrderApply apply:applys) {
				String[] exchangeOrderIds = apply.getExchangeOrderIdArray();
				if(exchangeOrderIds==null) {
					continue;
				}
				
				for(String exchangeOrderId:exchangeOrderIds) {
					for(String id:ids) {
						if(id.equals(exchangeOrderId)) {
							return true; //该po是绑定过的
						}
					}
				}
			
		}
		
		return false;
	}
	
	public List<ExchangeOrder> filterHasBind(String partnerId,List<ExchangeOrder> orders,String extendId) {
		
		
		// Unlike hasBind, approvePass orders also count as binding here.
		String hql = " select new OrderApply(id,exchangeOrderIds) from OrderApply where (state=? or state=? or state = ? ) and applyerId=? ";
		List<Object> args = new ArrayList<Object>();
		args.add(TCBJEnum.AuditState.draft.getValue());
		args.add(TCBJEnum.AuditState.approve.getValue());
		args.add(TCBJEnum.AuditState.approvePass.getValue());
		args.add(partnerId);
		if(StringUtils.isNotEmpty(extendId)) {
			hql += " and id!=? ";
			args.add(extendId);
		}
		
		List<OrderApply> applys = baseDao.findEntity(hql, args.toArray(), OrderApply.class);
		
		List<ExchangeOrder> newOrders = new ArrayList<ExchangeOrder>();
		// Keeps input order and drops every exchange order bound by any fetched order. For
		// example, inputs A, B, C against one order holding B return A, C.
		for(ExchangeOrder order:orders) {
			boolean hasSubmit = false;
			for(OrderApply apply:applys) {
				String[] exchangeOrderIds = apply.getExchangeOrderIdArray();
				if(exchangeOrderIds==null) {
					continue;
				}
				
				for(String id:exchangeOrderIds) {
					if(id.equals(order.getId())) {
						hasSubmit = true; //该po是绑定过的
					}
				}
			}
			
			if(!hasSubmit) {
				newOrders.add(order);
			}
		}
		
		return newOrders;
	}
	
	//汇报
	private void submitExchangeOrders(OrderApply orderApply) {
		// Submits each exchange order referenced by the application; does nothing when it
		// references none.
		String[] ids = orderApply.getExchangeOrderIdArray();
		if(ids==null) {
			return;
		}
		
		for(String id:ids) {
			scoreService.submitExchangeOrder(id);
		}
	}
	
	private void unApproveExchangeOrders(String orderId) {
		// Reloads the header to read its stored exchange ids rather than any unsaved ones.
		OrderApply orderApply = getSimpleOrderApply(orderId);
		String[] ids = orderApply.getExchangeOrderIdArray();
		if(ids==null) {
			return;
		}
		
		for(String id:ids) {
			scoreService.unApproveExchangeOrder(id);
		}
	}
	
	/**
	 * Turns the exchange details into free score lines (isFree and isScore "Y") priced from the
	 * supplier's gift product list, saves them, then approves each exchange order.
	 */
	private void approveExchangeOrders(OrderApply orderApply) {
		
		String[] ids = orderApply.getExchangeOrderIdArray();
		if(ids==null) {
			return;
		}
		
		List<ExchangeDetail> exchangeDetails = scoreService.getExchangeDetailsByIds(ids);
		
		List<ProductGiftView> products = scoreService.getProducts(orderApply.getSupplierId());
		Map<String,ProductGiftView> productMap = new HashMap<String,ProductGiftView>();
		for(ProductGiftView product:products) {
			productMap.put(product.getId(), product);
		}
		
		List<OrderApplyItem> items = new ArrayList<OrderApplyItem>();
		for(ExchangeDetail detail:exchangeDetails) {
			// Detail products missing from the supplier's list get no line, but their exchange
			// orders are still approved below.
			ProductGiftView product = productMap.get(detail.getProductId());//换取其他商品不在产品范围内的,不放入子表中
			if(product==null) {
				continue;
			}
			
			OrderApplyItem item = new OrderApplyItem();
			item.setActPrice(product.getPrice());
			item.setActQuantity(detail.getQuantity());
			item.setBasePrice(product.getPrice());
			item.setCreateDt(orderApply.getCreateDt());
			item.setCreatorId(orderApply.getCreatorId());
			item.setLastUpdateDt(orderApply.getLastUpdateDt());
			item.setLastUpdatorId(orderApply.getLastUpdatorId());
			item.setIsFree("Y");
			item.setIsScore("Y");
			item.setBasePoints(detail.getPoints()==null?0D:detail.getPoints().doubleValue());
			item.setMinUnit(1D);
			// Line money is price times exchanged quantity, with a null price treated as 0; for
			// example, 12.5 × 4 gives 50.
			item.setMoney(MathUtils.mul(product.getPrice()==null?0D:product.getPrice(), detail.getQuantity()));
			item.setNo(product.getNo());
			item.setOrderApplyId(orderApply.getId());
			item.setPrice(product.getPrice());
			item.setPriceFormula(null);
			item.setProductId(detail.getProductId());
			item.setQuantity(detail.getQuantity());
			item.setSpec(product.getSpec());
			item.setRemark(null);
			item.setUnitCode(product.getUnitCode());
			items.add(item);
		}
		baseDao.save(items);
		
		for(String id:ids) {
			// Empty ids are skipped for approval, although they were still passed to the detail
			// lookup above.
			if(!StringUtils.isEmpty(id)){
				scoreService.approveExchangeOrder(id);				
			}
		}
	}
	
	public void approveOrderApply(OrderApply orderApply,boolean triggerEAS,Integer precision) {
		
		// Approval works on the stored header: editable, amount, discount, fine and gift fields
		// are copied from the submitted object, while the state is not copied here.
		OrderApply old = getSimpleOrderApply(orderApply.getId());
		
		old.setContacts(orderApply.getContacts());
		old.setPhone(orderApply.getPhone());
		old.setShippingAddress(orderApply.getShippingAddress());
		old.setExpectDate(orderApply.getExpectDate());
		old.setOrderContacts(orderApply.getOrderContacts());
		old.setOrderPhone(orderApply.getOrderPhone());
		old.setPurchaseNo(orderApply.getPurchaseNo());
		old.setPredictArriveDt(orderApply.getPredictArriveDt());
		old.setDeliveryLevelCode(orderApply.getDeliveryLevelCode());
		old.setOrderTypeCode(orderApply.getOrderTypeCode());
		old.setIsReport(orderApply.getIsReport());
		old.setTaxCode(orderApply.getTaxCode());
		old.setAreaCode(orderApply.getAreaCode());
		old.setSettlementModeCode(orderApply.getSettlementModeCode());
		old.setDeliveryCode(orderApply.getDeliveryCode());
		old.setIsCreditManaged(orderApply.getIsCreditManaged());
		old.setOverCreditRemark(orderApply.getOverCreditRemark());
		
		
		old.setQuantity(orderApply.getQuantity());
		old.setTotalMoney(orderApply.getTotalMoney());
		old.setRemainMoney(orderApply.getRemainMoney());
		old.setRetunsFullyMoney(orderApply.getRetunsFullyMoney());
		old.setRetunsOvertopMoney(orderApply.getRetunsOvertopMoney());
		old.setReturnedMoney(orderApply.getReturnedMoney());
		
		//返利进行了调整
		old.setDiscountTotalMoney(orderApply.getDiscountTotalMoney());//最多可抵扣的返利，根据返利剩余和产品总额
		old.setDiscountCanuseMoney(orderApply.getDiscountCanuseMoney());//商品返利
		old.setDiscountMoney(orderApply.getDiscountMoney());//商品返利
		
		old.setGiftDiscountTotalMoney(orderApply.getGiftDiscountTotalMoney());
		old.setGiftDiscountCanuseMoney(orderApply.getGiftDiscountCanuseMoney());
		old.setGiftDiscountMoney(orderApply.getGiftDiscountMoney());
		
		old.setFullDiscountTotalMoney(orderApply.getFullDiscountTotalMoney());
		old.setFullDiscountCanuseMoney(orderApply.getFullDiscountCanuseMoney());
		old.setFullDiscountMoney(orderApply.getFullDiscountMoney());
		
		old.setFullGiftDiscountCanuseMoney(orderApply.getFullGiftDiscountCanuseMoney());
		old.setFullGiftDiscountMoney(orderApply.getFullGiftDiscountMoney());
		
		old.setOtherDiscountTotalMoney(orderApply.getOtherDiscountTotalMoney());
		old.setOtherDiscountCanuseMoney(orderApply.getOtherDiscountCanuseMoney());
		old.setOtherDiscountMoney(orderApply.getOtherDiscountMoney());
		
		old.setFreeGift(orderApply.getFreeGift());
		old.setFreeGiftMoney(orderApply.getFreeGiftMoney());
		old.setFreeGiftOrder(orderApply.getFreeGiftOrder());
		old.setFreeGiftTotal(orderApply.getFreeGiftTotal());
		
		old.setFineTotalMoney(orderApply.getFineTotalMoney());//最多可使用的罚款单
		old.setFineMoney(orderApply.getFineMoney());//使用的罚款单
		old.setFineOverMoney(orderApply.getFineOverMoney());//使用完后剩下的罚款单
		old.setFreeMoney(orderApply.getFreeMoney());
		
		old.setApproverId(orderApply.getApproverId());
		old.setApproveDt(orderApply.getApproveDt());
		old.setActGiftQuantity(orderApply.getActGiftQuantity());
		// The incoming object takes the stored document date, the same date the usage calls below
		// receive through old.getDt().
		orderApply.setDt(old.getDt());
		
		old.setAcctId(orderApply.getAcctId());
		//修改子表
		updateOrderApplyItems(orderApply);

		activityInfoService.saveOrderActivityAndProduct(orderApply.getId(),
		 	orderApply.getActivitys(),	orderApply.getActivityProducts());

		//使用返利、罚款单和赠品
		if(orderApply.getDiscountMoney()!=null&&orderApply.getDiscountMoney()>0) {
			intRebatemgService.use(orderApply.getId(), orderApply.getNo(), orderApply.getApplyerId(),orderApply.getSupplierId(), orderApply.getApproverId(), orderApply.getProductTotalMoney(),orderApply.getDiscountMoney(), old.getDt(),"PRODUCT");
		}
		
		if(orderApply.getGiftDiscountMoney()!=null&&orderApply.getGiftDiscountMoney()>0) {
			intRebatemgService.use(orderApply.getId(), orderApply.getNo(), orderApply.getApplyerId(),orderApply.getSupplierId(), orderApply.getApproverId(), orderApply.getGiftTotalMoney(),orderApply.getGiftDiscountMoney(), old.getDt(),"GIFT");
		}
		
		if(orderApply.getFullDiscountMoney()!=null&&orderApply.getFullDiscountMoney()>0) {
			intRebatemgService.use(orderApply.getId(), orderApply.getNo(), orderApply.getApplyerId(),orderApply.getSupplierId(), orderApply.getApproverId(), orderApply.getProductTotalMoney(),orderApply.getFullDiscountMoney(), old.getDt(),"FULL");
		}
		
		if(orderApply.getFullGiftDiscountMoney()!=null&&orderApply.getFullGiftDiscountMoney()>0) {
			intRebatemgService.use(orderApply.getId(), orderApply.getNo(), orderApply.getApplyerId(),orderApply.getSupplierId(), orderApply.getApproverId(), orderApply.getProductTotalMoney(),orderApply.getFullGiftDiscountMoney(), old.getDt(),"FULL");
		}
		
		if(orderApply.getOtherDiscountMoney()!=null&&orderApply.getOtherDiscountMoney()>0) {
			giftIntRebatemgService.use(orderApply.getId(), orderApply.getNo(), orderApply.getApplyerId(),orderApply.getSupplierId(), orderApply.getApproverId(), orderApply.getGiftTotalMoney(),orderApply.getOtherDiscountMoney(), old.getDt());
		}
		
		if(orderApply.getFineMoney()!=null&&orderApply.getFineMoney()>0) {
			aplfineService.use(orderApply.getId(), orderApply.getNo(), orderApply.getApplyerId(),orderApply.getSupplierId(), orderApply.getApproverId(), orderApply.getTotalMoney(),orderApply.getFineMoney(), old.getDt());
		}
		
		// Free-gift and gift usage are recorded unconditionally; zero or null amounts are left to
		// those services.
		fGiftService.use(orderApply, orderApply.getFreeGift(), orderApply.getFreeGiftMoney(), precision);
		
		giftService.use(orderApply,orderApply.getActGiftQuantity());
		
		
		Partner supplier = partnerService.getPartner(orderApply.getSupplierId());
		// Exchange orders are approved only when the supplier is an org and the stored header
		// references some.
		if ( supplier.isOrg() && StringUtils.isNotEmpty(old.getExchangeOrderIds())) {
			//只有供应商有兑换单
			approveExchangeOrders(old);
		}
		
		//审批之后推送订单
		OrderApply apply = getOrderApply(orderApply.getId());
		if(orderApply.getNature().equals(TCBJEnum.OrderNature.buy.getValue())) {
			pushSaleOrder(apply, apply.getRemark());
		}else {
			pushReturnStock(apply);
		}
		
	}
	private void updateActivityProducts(OrderApply orderApply){
		// Matches incoming activity products to stored ones by productId and activityId and copies
		// isFree and quantity onto the stored rows, with no explicit save; when nothing is stored,
		// it returns.
		List<OrderActivityProduct> activityProducts = orderApply.getActivityProducts();
		List<OrderActivityProduct> oap = baseDao.findEntity("from OrderActivityProduct where orderApplyId = ? ", new Object[]{orderApply.getId()}, OrderActivityProduct.class);
		if(Beans.isNotEmpty(oap)){
			for(OrderActivityProduct oa : activityProducts){
				for(OrderActivityProduct o : oap){
					if(o.getProductId().equals(oa.getProductId())&&o.getActivityId().equals(oa.getActivityId())){
						o.setIsFree(oa.getIsFree());
						o.setQuantity(oa.getQuantity());
					}
				}
			}
			
		}else{
			return;
		}
	}
	
	public void triggerEAS(String orderId) {
		Object[] objs = null;
		try {
			// The procedure takes the order id and "F" and returns [code, message]. Any call
			// failure is rethrown as 3018 with its message, and code "E" is also raised as 3018.
			objs = baseDao.callExecute("cx_sale_order_iface_pub.CREATE_SO_TO_IFACE", new Object[]{orderId,"F"},new Integer[]{Types.VARCHAR,Types.VARCHAR});
		}catch(Exception e) {
			throw new AppException("3018",e.getMessage());
		}
		
		String code = (String)objs[0];
		String message = (String)objs[1];
		
		if("E".equals(code)) {
			throw new AppException("3018",message);
		}
	}
	
	private void saveOrderApply(OrderApply orderApply) {
		// The header is saved first so that it has an id that the lines can reference.
		baseDao.save(orderApply);
		
		//为订单行设置上级单据行
		for(OrderApplyItem orderApplyItem:orderApply.getOrderApplyItems()) {
			orderApplyItem.setOrderApplyId(orderApply.getId());
			// New lines start with actual price and quantity equal to the requested ones; approval
			// may later replace them through updateOrderApplyItems.
			orderApplyItem.setActPrice(orderApplyItem.getPrice());//实际价格和数量等于申请的价格和数量
			orderApplyItem.setActQuantity(orderApplyItem.getQuantity());
		}
		baseDao.save(orderApply.getOrderApplyItems());
	}
	
	public void updateOrderApply(OrderApply orderApply) {
		// Copies editable fields, state included, onto the stored header.
		OrderApply old = getSimpleOrderApply(orderApply.getId());
		old.setContacts(orderApply.getContacts());
		old.setPhone(orderApply.getPhone());
		old.setShippingAddress(orderApply.getShippingAddress());
		old.setExpectDate(orderApply.getExpectDate());
		old.setOrderContacts(orderApply.getOrderContacts());
		old.setOrderPhone(orderApply.getOrderPhone());
		old.setPurchaseNo(orderApply.getPurchaseNo());
		old.setRemark(orderApply.getRemark());
		
		old.setQuantity(orderApply.getQuantity());
		old.setTotalMoney(orderApply.getTotalMoney());
		
		old.setSalesman(orderApply.getSalesman());
		old.setHarvestWarehouse(orderApply.getHarvestWarehouse());
		old.setDisApplyerId(orderApply.getDisApplyerId());
		old.setRelatedApplyerId(orderApply.getRelatedApplyerId());
		
		old.setDiscountTotalMoney(orderApply.getDiscountTotalMoney());//最多可抵扣的返利，根据返利剩余和产品总额
		old.setDiscountCanuseMoney(orderApply.getDiscountCanuseMoney());//商品返利
		old.setDiscountMoney(orderApply.getDiscountMoney());//商品返利
		
		old.setGiftDiscountTotalMoney(orderApply.getGiftDiscountTotalMoney());
		old.setGiftDiscountCanuseMoney(orderApply.getGiftDiscountCanuseMoney());
		old.setGiftDiscountMoney(orderApply.getGiftDiscountMoney());
		
		old.setFullDiscountTotalMoney(orderApply.getFullDiscountTotalMoney());
		old.setFullDiscountCanuseMoney(orderApply.getFullDiscountCanuseMoney());
		old.setFullDiscountMoney(orderApply.getFullDiscountMoney());
		
		old.setFullGiftDiscountCanuseMoney(orderApply.getFullGiftDiscountCanuseMoney());
		old.setFullGiftDiscountMoney(orderApply.getFullGiftDiscountMoney());
		
		old.setOtherDiscountTotalMoney(orderApply.getOtherDiscountTotalMoney());
		old.setOtherDiscountCanuseMoney(orderApply.getOtherDiscountCanuseMoney());
		old.setOtherDiscountMoney(orderApply.getOtherDiscountMoney());
		
		old.setFreeGift(orderApply.getFreeGift());
		old.setFreeGiftMoney(orderApply.getFreeGiftMoney());
		old.setFreeGiftOrder(orderApply.getFreeGiftOrder());
		old.setFreeGiftTotal(orderApply.getFreeGiftTotal());
		//审批后这些会产生变化
		old.setRemainMoney(orderApply.getRemainMoney());
		old.setRetunsFullyMoney(orderApply.getRetunsFullyMoney());
		old.setRetunsOvertopMoney(orderApply.getRetunsOvertopMoney());
		old.setReturnedMoney(orderApply.getReturnedMoney());
		
		
		old.setFineTotalMoney(orderApply.getFineTotalMoney());
		old.setFineMoney(orderApply.getFineMoney());
		old.setFineOverMoney(orderApply.getFineOverMoney());
		old.setFreeMoney(orderApply.getFreeMoney());
		old.setLastUpdateDt(orderApply.getLastUpdateDt());
		old.setLastUpdatorId(orderApply.getLastUpdatorId());
		old.setProvince(orderApply.getProvince());
		old.setCity(orderApply.getCity());
		old.setCounty(orderApply.getCounty());
		old.setGiftQuantity(orderApply.getGiftQuantity());
		old.setActGiftQuantity(orderApply.getActGiftQuantity());
		old.setState(orderApply.getState());
		// The document date and number are filled only when still empty, so once assigned they are
		// not overwritten by later edits.
		if(old.getDt()==null) {
			old.setDt(orderApply.getDt());
		}
		if (old.getNo() == null) {
			old.setNo(orderApply.getNo());
		}
	}

	
	private void updateOrderApplyItems(OrderApply orderApply) {
		// Replaces lines wholesale: stored lines are deleted and incoming ones are inserted with
		// new UUIDs, so line ids change on every call and must not be kept across an update.
		List<OrderApplyItem> items = getOrderApplyItems(orderApply.getId());
		baseDao.deleteAll(items);
		for(OrderApplyItem item:orderApply.getOrderApplyItems()) {
			item.setId(UUIDUtils.getId());
			item.setOrderApplyId(orderApply.getId());
		}
		baseDao.save(orderApply.getOrderApplyItems());
	}
	
	public void saveOrUpdateOrderApply(OrderApply orderApply,boolean triggerEAS) {
		
		// An empty id means a new order; otherwise the header is updated and its lines are
		// replaced.
		if(StringUtils.isEmpty(orderApply.getId())) {
			saveOrderApply(orderApply);
		}else {
			updateOrderApply(orderApply);
			updateOrderApplyItems(orderApply);
			
		}
		// Reaching the approve state reports the bound exchange orders to the score service.
		if(orderApply.getState().equals(TCBJEnum.AuditState.approve.getValue())) {
			//汇报
			submitExchangeOrders(orderApply);
		}

		// Runs after the save so that a new order already has its id when activities are stored.
		activityInfoService.saveOrderActivityAndProduct(orderApply.getId(),
				orderApply.getActivitys(),orderApply.getActivityProducts());

	} 
	
	
	public List<Product> findProducts(ProductCondition con) {
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// The "1=1" base lets every optional filter start with " and".
		HQL.append("from Product where 1=1 ");
		if (StringUtils.isNotEmpty(con.getName())) {
			HQL.append(" and name like ?");
			args.add("%" + con.getName().trim() + "%");
		}
		
		HQL.append(" order by createDt ");
		return (List<Product>) baseDao.findEntity(HQL.toString(), args.toArray(), Product.class);
	}
	
	
	public void createOrderInOut(OrderApply apply,Employee me) {
		// Creates one in-out header in the sending state and one item per order line, using the
		// line's requested quantity and the header remark.
		OrderInOut io = new OrderInOut();
		io.setId(UUIDUtils.getId());
		io.setOrderId(apply.getId());
		io.setNo("CKD00001");
		io.fillInitData(me);
		io.setState(TCBJEnum.SendOrReceiveState.sending.getValue());
		
		baseDao.save(io);
		
		for(OrderApplyItem item:apply.getOrderApplyItems()) {
			OrderInOutItem oi = new OrderInOutItem();
			oi.setProductId(item.getProductId());
			oi.setOrderInOutId(io.getId());
			oi.setOrderItemId(item.getId());
			oi.setQuantity(item.getQuantity());
			oi.setRemark(apply.getRemark());
			oi.fillInitData(me);
			baseDao.save(oi);
		}
	}
	
	/** 销售单反审批 
	 * @param orderId
	 */
	@Transactional
	public void updateUnApprove(String orderId) {
		// 是否按purify逻辑，若已审批清款的不能反审批， 0 按purify逻辑，1取消purify逻辑
		String unApprove = StringUtils.getConfigure("unApprove");
		if ("1".equals(unApprove)){
		}
		
		// The check procedure returning "N" blocks reverse approval with 3019; next, the
		// processing procedure is called with "T", and code "E" raises 3020 with its message. Only
		// after both does the state go back to approve and rebate, other-rebate, fine, gift and
		// free-gift usage get released.
		Object[] objs = baseDao.callExecute("cx_sale_order_iface_pub.check_iface_reapprove", new Object[]{orderId},new Integer[]{Types.VARCHAR});
		String rtn = (String)objs[0];
		if("N".equals(rtn)) {
			throw new AppException("3019");
		}
		
		objs = baseDao.callExecute("cx_sale_order_iface_pub.reapprove_process_btn", new Object[]{orderId,"T"},new Integer[]{Types.VARCHAR,Types.VARCHAR});
		rtn = (String)objs[0];
		String msg = (String)objs[1];
		if("E".equals(rtn)) {
			throw new AppException("3020",msg);
		}
		
		baseDao.executeHQL(" update OrderApply set state = ? where id = ?",new Object[]{TCBJEnum.AuditState.approve.getValue(),orderId});
		
		intRebatemgService.unuse(orderId);
		giftIntRebatemgService.unuse(orderId);
		
		aplfineService.unuse(orderId);
		
		giftService.unuse(orderId);
		fGiftService.unuse(orderId);
	}
	
	public boolean  canApprove(String orderId) {
		// Only "Y" counts as approvable; any other value, null included, gives false.
		// updateUnApprove, by contrast, blocks only on "N".
		Object[] objs = baseDao.callExecute("cx_sale_order_iface_pub.check_iface_reapprove", new Object[]{orderId},new Integer[]{Types.VARCHAR});
		String rtn = (String)objs[0];
		if("Y".equals(rtn)) {
			return true;
		}else {
			return false;
		}
	}
	

	public Page findOrderLogitics(OrderApplyCondition con) {
		// Reuses findOrderApplys ordered by the last update time, then replaces the page content
		// with logistics maps instead of OrderApply objects.
		String orderBy = "order by T1.LASTUPDATE_DT desc"; //使用订单变更时间
		Page page = findOrderApplys(con,orderBy);
		List<OrderApply> orders = (List<OrderApply>)page.getList();
		if(Beans.isEmpty(orders)) {
			return page;
		}
		List<String> orderIds = new ArrayList<>();
		for(OrderApply order:orders) {
			orderIds.add(order.getNo());
		}
		List<Map<String,Object>> logitics = getLogitics(orderIds);
		List<Map<String,Object>> result = new ArrayList<>();
		for(OrderApply order:orders) {
			Map<String,Object> map = order.toLogiticsMap();
			for(Map<String,Object> m :logitics) {
				// Status rows are matched to orders by EXTEND_C5 equal to the order number; when
				// several rows match, later rows overwrite earlier keys.
				if(m.get("EXTEND_C5").equals(map.get("no"))) {
					map.putAll(m);	
				}
			}
			result.add(map);
		}
		page.setList(result);
		return page;
	}

	
	private List<Map<String, Object>> getLogitics(List<String> orderIds) {
		// Without this guard, an empty list would leave the IN clause unclosed.
		if(Beans.isEmpty(orderIds)) {
			return new ArrayList<Map<String, Object>>();
		}

		StringBuilder logiticsSql = new StringBuilder("select * from TCBJWMS.V_ORDER_STATUS a where a.EXTEND_C5 in (");
		// Emits one placeholder per order number; three numbers give "in (?,?,?)".
		for(int i=0;i<orderIds.size();i++) {
			if(i==orderIds.size()-1) {
				logiticsSql.append("?)");
			}else {
				logiticsSql.append("?,");
			}
			
		}

		List<Map<String, Object>> logiticsList = wmsDao.findBySql(logiticsSql.toString(), orderIds.toArray());
		return logiticsList;
	}
	
	public Map<String,Object> findLogiticsByOrderId(String id) {
		// Builds the order's logistics map, merges the first status row found for its number, then
		// adds currentState derived from the merged keys.
		OrderApply order = getOrderApply(id);
		Map<String, Object> map = order.toLogiticsMap();
		
		String[] ids = {order.getNo()};
		if(Beans.isNotEmpty(ids)) {
			List<Map<String,Object>> logitics = getLogitics(Arrays.asList(ids));
			if(!Beans.isEmpty(logitics)) {
				map.putAll(logitics.get(0));
			}
		}
		
		map.put("currentState", getLogiticState(map));
		
		return map;
	}

	private String getLogiticState(Map<String, Object> map) {
		// Checks the most advanced stage first: SIGN_TIME, then SHIP_TIME, DELIVER_START_TIME,
		// CREATE_TIME and the lower-case approveDt, falling back to submit. For example, a row
		// with SHIP_TIME and CREATE_TIME but no SIGN_TIME gives send.
		if(Beans.isNotEmpty(map.get("SIGN_TIME"))) {
			return Constant.LogiticState.received.value;
		}
		if(Beans.isNotEmpty(map.get("SHIP_TIME"))) {
			return Constant.LogiticState.send.value;
		}
		if(Beans.isNotEmpty(map.get("DELIVER_START_TIME"))) {
			return Constant.LogiticState.picked.value;
		}
		if(Beans.isNotEmpty(map.get("CREATE_TIME"))) {
			return Constant.LogiticState.finaced.value;
		}
		
		if(Beans.isNotEmpty(map.get("approveDt"))) {
			return Constant.LogiticState.approve.value;
		}
		
		return Constant.LogiticState.submit.value;
	}

	/**
	 * Runs one query per map entry: the key is a yyyymmdd start date and the value is a product id
	 * list spliced into the IN clause, so it must already be quoted and comma-separated. Results
	 * share one map keyed by product, so a product listed under two dates keeps whichever entry is
	 * iterated last.
	 */
	public Map<String, Double> findProductApplyQuantitys(String applyerId, String supplierId, Map<String, String> map_dates, Date endDt, String excludeId) {
		Map<String,Double> map = new HashMap<String,Double>();
		for(Map.Entry<String, String> entry :map_dates.entrySet()) {
			String dateStr = entry.getKey();
			String prodIds = entry.getValue();
			
			StringBuilder sb = new StringBuilder();
			sb.append("select item.product_id, sum(item.ACT_QUANTITY)  ");
			sb.append("     from CX_INDENT_LINE item, CX_INDENT_Apply apply");
			sb.append("     where item.INDENT_APPLY_ID = apply.ROW_ID ");
			sb.append("        and apply.NATURE = '1'");
			sb.append("       and apply.dealer_id = '"+escapeSqlLiteral(applyerId)+"'");
			sb.append("      and apply.SUPPLIER_ID = '"+escapeSqlLiteral(supplierId)+"'");  
			sb.append("       and apply.INDENT_DATE >=  to_date('"+escapeSqlLiteral(dateStr)+"', 'yyyymmdd') ");
			if(endDt!=null) {
				Date endDate = DateUtils.getDateAfter(endDt, 1) ; //查询包括结束日期的数据
				sb.append("	and apply.indent_date<=to_date('"+DateUtils.getDate(endDate, "yyyyMMdd")+"','yyyymmdd')" );
			}
			if(StringUtils.isNotEmpty(excludeId)) {
				sb.append("       and apply.row_id !='"+escapeSqlLiteral(excludeId)+"'");
			}
			sb.append("      and (apply.INDENT_FLAG!='0' and apply.INDENT_FLAG != '2-0' and apply.INDENT_FLAG != '9')"); //不包括草稿和不通过的
			sb.append(" and apply.indent_date is not null ");
			sb.append(" and item.product_id in( "+prodIds+")");
			sb.append(" group by item.product_id ");
			List<Object[]> list = baseDao.findBySql(sb.toString());
			for(Object[] objs : list) {
				String productId = (String)objs[0];
				Double quantity = objs[1]==null?0D:((BigDecimal)objs[1]).doubleValue();
				map.put(productId, quantity);
			}
		}
		
		return map;
	}

	public void approveRtnOrderApply(OrderApply orderApply) {
		
		// Return approval copies state and oaIfaceCode but neither the full-discount fields nor
		// the expected date, and records no rebate, fine or gift usage.
		OrderApply old = getSimpleOrderApply(orderApply.getId());
		
		old.setContacts(orderApply.getContacts());
		old.setPhone(orderApply.getPhone());
		old.setShippingAddress(orderApply.getShippingAddress());
		old.setOrderContacts(orderApply.getOrderContacts());
		old.setOrderPhone(orderApply.getOrderPhone());
		old.setPurchaseNo(orderApply.getPurchaseNo());
		
		old.setPredictArriveDt(orderApply.getPredictArriveDt());
		old.setDeliveryLevelCode(orderApply.getDeliveryLevelCode());
		old.setOrderTypeCode(orderApply.getOrderTypeCode());
		old.setIsReport(orderApply.getIsReport());
		old.setTaxCode(orderApply.getTaxCode());
		old.setAreaCode(orderApply.getAreaCode());
		old.setSettlementModeCode(orderApply.getSettlementModeCode());
		old.setDeliveryCode(orderApply.getDeliveryCode());
		old.setIsCreditManaged(orderApply.getIsCreditManaged());
		old.setOverCreditRemark(orderApply.getOverCreditRemark());
		
		old.setState(orderApply.getState());//审批后修改状态
		old.setQuantity(orderApply.getQuantity());
		old.setTotalMoney(orderApply.getTotalMoney());
		
		old.setRemainMoney(orderApply.getRemainMoney());
		old.setRetunsFullyMoney(orderApply.getRetunsFullyMoney());
		old.setRetunsOvertopMoney(orderApply.getRetunsOvertopMoney());
		old.setReturnedMoney(orderApply.getReturnedMoney());
		
		old.setDiscountTotalMoney(orderApply.getDiscountTotalMoney());//最多可抵扣的返利，根据返利剩余和产品总额
		old.setDiscountCanuseMoney(orderApply.getDiscountCanuseMoney());//商品返利
		old.setDiscountMoney(orderApply.getDiscountMoney());//商品返利
		
		old.setGiftDiscountTotalMoney(orderApply.getGiftDiscountTotalMoney());
		old.setGiftDiscountCanuseMoney(orderApply.getGiftDiscountCanuseMoney());
		old.setGiftDiscountMoney(orderApply.getGiftDiscountMoney());
		
		old.setOtherDiscountTotalMoney(orderApply.getOtherDiscountTotalMoney());
		old.setOtherDiscountCanuseMoney(orderApply.getOtherDiscountCanuseMoney());
		old.setOtherDiscountMoney(orderApply.getOtherDiscountMoney());
		
		old.setFreeGift(orderApply.getFreeGift());
		old.setFreeGiftMoney(orderApply.getFreeGiftMoney());
		old.setFreeGiftOrder(orderApply.getFreeGiftOrder());
		old.setFreeGiftTotal(orderApply.getFreeGiftTotal());
		
		old.setFineTotalMoney(orderApply.getFineTotalMoney());//最多可使用的罚款单
		old.setFineMoney(orderApply.getFineMoney());//使用的罚款单
		old.setFineOverMoney(orderApply.getFineOverMoney());//使用完后剩下的罚款单
		old.setFreeMoney(orderApply.getFreeMoney());
		old.setApproverId(orderApply.getApproverId());
		old.setApproveDt(orderApply.getApproveDt());
		old.setActGiftQuantity(orderApply.getActGiftQuantity());
		old.setOaIfaceCode(orderApply.getOaIfaceCode());
		
		orderApply.setDt(old.getDt());
		
		old.setAcctId(orderApply.getAcctId());
		//修改子表
		updateOrderApplyItems(orderApply);
		
		//审批之后推送订单
		OrderApply apply = getOrderApply(orderApply.getId());
		// The push still branches on nature, so a purchase order approved through this path goes
		// to pushSaleOrder.
		if(orderApply.getNature().equals(TCBJEnum.OrderNature.buy.getValue())) {
			pushSaleOrder(apply, apply.getRemark());
		}else {
			pushReturnStock(apply);
		}
			
	}

	public void updateBalanceApprove(String orderId, Employee me) {
		
		// Stock is taken out for the order's lines before the state moves to balancePass.
		OrderApply order = getOrderApply(orderId);
		if(order == null){
			throw new AppException("3061");
		}
		
	 	inventoryAdjustment(order.getOrderApplyItems(),me,"output"); //减库存  盘点
	 	
	 	baseDao.executeHQL(" update OrderApply set state = ? where id = ?",new Object[]{TCBJEnum.AuditState.balancePass.getValue(),orderId});
	}
	public void updateBalanceApproveNoPass(String orderId) {
		
		// Sends the order back to approve and releases the same five usage kinds as
		// updateUnApprove, without its stored-procedure checks.
		baseDao.executeHQL(" update OrderApply set state = ? where id = ?",new Object[]{TCBJEnum.AuditState.approve.getValue(),orderId});
		
		intRebatemgService.unuse(orderId);
		
		giftIntRebatemgService.unuse(orderId);
		
		aplfineService.unuse(orderId);
		
		giftService.unuse(orderId);
		fGiftService.unuse(orderId);
		
	}
	public void updateBillingApprove(String orderId,String ERPNumber) {
		
		// Records billing state, the ERP number and the current time as the bill date in one
		// update.
		baseDao.executeHQL(" update OrderApply set state = ?,ERPNumber = ?,billDate = ?  where id = ?",new Object[]{TCBJEnum.AuditState.billing.getValue(),ERPNumber,DateUtils.now(),orderId});
		
		
	}
	
	public void updateSended(String orderId) {
		
		baseDao.executeHQL(" update OrderApply set state = ? where id = ?",new Object[]{TCBJEnum.AuditState.sended.getValue(),orderId});
		
		
	}
	
	/**
	 * Same procedure checks and state reset as updateUnApprove, but all recorded usage is left in
	 * place.
	 */
	public void unRtnApprove(String orderId) {//不退回返利的反审批
		Object[] objs = baseDao.callExecute("cx_sale_order_iface_pub.check_iface_reapprove", new Object[]{orderId},new Integer[]{Types.VARCHAR});
		String rtn = (String)objs[0];
		if("N".equals(rtn)) {
			throw new AppException("3019");
		}
		
		objs = baseDao.callExecute("cx_sale_order_iface_pub.reapprove_process_btn", new Object[]{orderId,"T"},new Integer[]{Types.VARCHAR,Types.VARCHAR});
		rtn = (String)objs[0];
		String msg = (String)objs[1];
		if("E".equals(rtn)) {
			throw new AppException("3020",msg);
		}
		
		baseDao.executeHQL(" update OrderApply set state = ? where id = ?",new Object[]{TCBJEnum.AuditState.approve.getValue(),orderId});
		
	}
	
	/**
	 * Loads lines for many orders in one query and appends each line to its own order's list. The
	 * lists must already exist, and calling twice duplicates lines.
	 */
	public void loadingOrderApplyItem(OrderApplyCondition con, List<OrderApply> orderApplys) {
		if (Beans.isEmpty(orderApplys)) {
			return;
		}

		StringBuffer orderApplyIds = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		Map<String, OrderApply> orderApplyMap = new HashMap<String, OrderApply>();
		for (int i = 0; i < orderApplys.size(); i++) {
			OrderApply orderApply = orderApplys.get(i);
			// One placeholder per order; the optional product filter's argument goes after all the
			// ids, matching its position in the query.
			orderApplyIds.append("?");
			args.add(orderApply.getId());
			if (i != orderApplys.size() - 1) {
				orderApplyIds.append(",");
			}
			orderApplyMap.put(orderApply.getId(), orderApply);
		}

		StringBuilder sb = new StringBuilder();

		sb.append(" from OrderApplyItem where orderApplyId in (" + orderApplyIds + ")");
		if (Beans.isNotEmpty(con.getProductId())) {
			sb.append(" and productId = ? ");
			args.add(con.getProductId());
		}

		List<OrderApplyItem> orderApplyItems = baseDao.findEntity(sb.toString(), args.toArray(), OrderApplyItem.class);

		for (OrderApplyItem orderApplyItem : orderApplyItems) {
			OrderApply orderApply = orderApplyMap.get(orderApplyItem.getOrderApplyId());
			orderApply.getOrderApplyItems().add(orderApplyItem);
		}
	}

	/**
	 * 保存物流信息
	 * @param orderDeliveryInformation
	 * 
	 */
	public void saveDeliveryInformation(OrderDeliveryInformation orderDeliveryInformation){
		// Saves a delivery record as given.
		baseDao.save(orderDeliveryInformation);
	}

	/**
	 * 查询物流信息
	 * @param orderId
	 * 
	 */
	public OrderDeliveryInformation  queryOrderDeliveryInformation(String orderId){
		// Returns the first delivery record for the order, or whatever the DAO yields when there
		// is none.
		return (OrderDeliveryInformation) baseDao.findFirstEntity("from OrderDeliveryInformation where orderId = ?", new Object[]{orderId}, OrderDeliveryInformation.class);
	} 
	
	
	/**
	 * Works in two phases. First it collects quota start dates per product and partner from
	 * allocations made to the applicant directly, to its region ('area') and to its district
	 * ('bigArea'), keeping only those with no end date or one later than today. Then it sums
	 * ordered quantities since each start date across the partners grouped under that date and
	 * product.
	 */
	public Map<String,Double> findProductApplyQuantitys2(String applyerId,String supplierId,Date endDt,String excludeId){
		StringBuilder sb = new StringBuilder();
		//详细信息开始时间，产品id，客户id
		sb.append("select c1.ksrq,c1.prodId,c1.partner_id from (");
		
		//查数量配额的时间，分组的
		sb.append(" select distinct to_char(t1.START_DATE,'yyyymmdd') ksrq,t2.PRODUCT_NUMBER prodId, t2.dealer_name  partner_id ");
		sb.append(" from  CX_QY_ALLOT t1,CX_QY_ALLOT_ROW t2  ");
		sb.append(" where t2.QUANTIFY_ALLOT_ID=t1.row_id and (t1.allot_type='applyer' or t1.allot_type is null) ");
		sb.append(" and (t1.END_DATE is null  or to_char(t1.END_DATE,'yyyy-MM-dd')>'"+DateUtils.formartDate(DateUtils.now(), "yyyy-MM-dd")+" ') ");
		sb.append(" and  t2.DEALER_NAME='"+escapeSqlLiteral(applyerId)+"'");
		sb.append(" union ");
		//客户填的是大区（区域），则该区域内的供应商都适用该配额
		PartnerArea partnerArea = Cache.getPartnerAreaById(applyerId);
		sb.append("  select distinct to_char(t1.START_DATE, 'yyyymmdd') ksrq,t2.PRODUCT_NUMBER prodId,  t3.partner_id  partner_id ");
		sb.append(" from CX_QY_ALLOT t1, CX_QY_ALLOT_ROW t2, CX_PARTNERLIST_V t3 ");
		sb.append(" where t2.QUANTIFY_ALLOT_ID = t1.row_id and t1.allot_type = 'area' ");
		sb.append(" and t2.area_id = t3.region_id and t2.area_id='"+partnerArea.getRegionId()+"'");
		sb.append(" and (t1.END_DATE is null  or to_char(t1.END_DATE,'yyyy-MM-dd')>'"+DateUtils.formartDate(DateUtils.now(), "yyyy-MM-dd")+" ') ");
		sb.append(" union ");
		sb.append("  select distinct to_char(t1.START_DATE, 'yyyymmdd') ksrq,t2.PRODUCT_NUMBER prodId, t3.partner_id partner_id  ");
		sb.append(" from CX_QY_ALLOT t1, CX_QY_ALLOT_ROW t2, CX_PARTNERLIST_V t3 ");
		sb.append(" where t2.QUANTIFY_ALLOT_ID = t1.row_id and t1.allot_type ='bigArea' ");
		sb.append(" and t2.bigarea_id = t3.district_id and t2.bigarea_id='"+partnerArea.getDistrictId()+"'");
		sb.append(" and (t1.END_DATE is null  or to_char(t1.END_DATE,'yyyy-MM-dd')>'"+DateUtils.formartDate(DateUtils.now(), "yyyy-MM-dd")+" ') ");
		
		sb.append("  ) c1 group by c1.ksrq,c1.prodId,c1.partner_id ");
		List<Object[]> list = baseDao.findBySql(sb.toString());
		Map<String,List<String>> maps = new HashMap<String,List<String>>();
		for (Object[] objects : list) {
			String dateStr = objects[0].toString();
			String prodId = objects[1].toString();
			String partnerId = objects[2].toString();
			// Partners are grouped under a "date|product" key so that each key becomes one
			// quantity query below.
			List<String> partnerIdList = maps.get(dateStr+"|"+prodId);
			if(partnerIdList==null) {
				partnerIdList = new ArrayList<String>();
				maps.put(dateStr+"|"+prodId, partnerIdList);
			}
			partnerIdList.add(partnerId);
		}
		
		Map<String,Double> map = new HashMap<String,Double>();
		for(String key : maps.keySet()) {
			String[] str = key.split("\\|");
			String dateStr = str[0];
			String prodId = str[1];
			String partnerIds = StringUtils.listToString(maps.get(key), ",");
			
			StringBuilder sql = new StringBuilder();
			sql.append("select item.product_id, sum(item.ACT_QUANTITY)  ");
			sql.append(" from CX_INDENT_LINE item, CX_INDENT_Apply apply");
			sql.append(" where item.INDENT_APPLY_ID = apply.ROW_ID and apply.NATURE = '1'");
			sql.append(" and apply.dealer_id in('"+partnerIds+"')");  //可供查询的多个客户
			sql.append(" and apply.SUPPLIER_ID = '"+escapeSqlLiteral(supplierId)+"'");  
			sql.append(" and apply.INDENT_DATE >=  to_date('"+dateStr+"', 'yyyymmdd') ");
			if(endDt!=null) {
				Date endDate = DateUtils.getDateAfter(endDt, 1) ; //查询包括结束日期的数据
				sql.append(	" and apply.indent_date<=to_date('"+DateUtils.getDate(endDate, "yyyyMMdd")+"','yyyymmdd')" );
			}
			if(StringUtils.isNotEmpty(excludeId)) {
				sql.append(" and apply.row_id !='"+escapeSqlLiteral(excludeId)+"'");
			}
			sql.append(" and (apply.INDENT_FLAG!='0' and apply.INDENT_FLAG != '2-0' and apply.INDENT_FLAG != '9')"); //不包括草稿和不通过的
			sql.append(" and apply.indent_date is not null ");
			sql.append(" and item.product_id in ('"+prodId+"')");
			sql.append(" group by item.product_id ");
			List<Object[]> list2 = baseDao.findBySql(sql.toString());
			for(Object[] objs : list2) {
				String productId = (String)objs[0];
				Double quantity = objs[1]==null?0D:((BigDecimal)objs[1]).doubleValue();
				// Results are keyed by product only, so a product with several start dates keeps
				// the sum from the last key iterated.
				map.put(productId, quantity);
			}
		
			
		}
		return map;
	}
	
	
	/**
	 * Doubles single quotes so that the value can sit inside a '...' SQL literal; for example, a'b
	 * becomes a''b. Null stays null.
	 */
	private static String escapeSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Strings pass through unchanged; any other object is cast to SerializableClob, so other types
	 * fail with ClassCastException.
	 */
	private String transferClobToString(Object obj) {
		if(String.class.isAssignableFrom(obj.getClass())){
			return obj.toString();
		}
		return StringUtils.getClob((SerializableClob)obj);
	}
	
	/**
	 * 锁定额度
	 * @param applyerId
	 * @param isMutilEas 是否是多商家
	 * @return
	 */
	public Map<String, Double> findLockQuantitys(String applyerId,Boolean isMutilEas) {
		// Sums ACT_QUANTITY per product over purchase orders in states 2 and 3 of the applicant's
		// related partners. When isMutilEas is true, those ids are replaced by the group found
		// through the external code. The ids string is spliced into the IN list, and isMutilEas
		// must not be null because it is unboxed.
		Map<String,Double> map = new HashMap<String,Double>();
		String ids = cache.getRelatedIds(applyerId);
		if(isMutilEas){
			String idsByExtCode = cache.getExtCodeS(applyerId); // 根据多商家集团去查询
			ids = idsByExtCode;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(" SELECT T2.PRODUCT_ID ,SUM(T2.ACT_QUANTITY) FROM  ")
		.append("  CX_INDENT_APPLY T1,  CX_INDENT_LINE T2 ")
		.append("  WHERE T1.ROW_ID=T2.INDENT_APPLY_ID ")
		.append(" AND T1.INDENT_FLAG IN ('2','3')  AND T1.NATURE=1 ")
		.append("AND T1.DEALER_ID in (").append(ids).append(")")
		.append("  GROUP BY T2.PRODUCT_ID  ");	
		
		List<Object[]> list = baseDao.findBySql(sb.toString());
		
		for(Object[] objs : list) {
			String productId = (String)objs[0];
			Double quantity = objs[1]==null?0D:((BigDecimal)objs[1]).doubleValue();
			map.put(productId, quantity);
		}
		return map;
	}
	public void approveNoAll(List<OrderApply> orderApplys) {
		for(OrderApply apply : orderApplys) {
			TCBJEnum.AuditState.approve.getValue().equals(apply.getState());
		}
	}
	/**
	 * 库存调整
	 * @param items
	 * @param me
	 * @param stockType
	 */
	public void inventoryAdjustment(List<OrderApplyItem> items,Employee me,String stockType){
		//判断是否要走接口
		if(Beans.isEmpty(Cache.getDesByVal("TCBJ_INVENTORY_ADJUSTMENT", StringUtils.getOrgId()))){
			// Ends without sending when no value is configured under TCBJ_INVENTORY_ADJUSTMENT for
			// the current org.
			return;
		}
		// Builds one stock record per line, skipping products of brand TCBJ, and posts them as
		// JSON of the form {"listData":[...]} with the organization prefix. When every line is
		// skipped, an empty list is still sent.
		Storage storage = storageService.getStorage(me.getCurrentPartner().getId());
		// Without a storage for the current partner, the warehouse id is sent as an empty string.
		String storagesId = storage == null?"":storage.getId();
		String orgId = ConfigFactory.get().get("prefix");
		Map<String, String> sendData = new HashMap<String, String>();
		List<Map<String, Object>> listData = new ArrayList();
		for(OrderApplyItem item : items){
			Product product = Cache.getProduct(item.getProductId());
			if("TCBJ".equals(product.getBrand())) continue;//TCBJ品牌的产品不走eas
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("partnerCode", ConfigFactory.get().get("auto_partnerShortCode"));
			data.put("partnerOtherNum", ConfigFactory.get().get("auto_partnerLongCode"));
			data.put("quantity", item.getActQuantity());//实际数量
			data.put("productId", item.getProductId());
			data.put("productCode", product.getNo());
			data.put("productOtherNum", product.getEasNo());
			data.put("stockType", "input".equals(stockType)?"ddfh_add":"ddkj_sub");//stockType ddfh_add 入库 ddkj_sub 出库
			data.put("orgId", orgId);
			data.put("brandId", item.getProduct().getBrand());
			data.put("warehouseId", storagesId);
			data.put("lastUpdateMan", me.getId());
			data.put("createMan", me.getId());
			data.put("lastUpdateDate", new java.util.Date());
			listData.add(data);
		}
		sendData.put("organization", StringUtils.getPrefix());
		Map<String, Object> listDataMap = new HashMap<String, Object>();
		listDataMap.put("listData", listData);
		sendData.put("jsonStr",JSON.toJSONString(listDataMap));
		EasRequestHelper.getInstance().sendBodyToESB(StringUtils.getEasStock() + "inventoryApi/selfAdjust", sendData);
	}
	/**
	 * 不核算的 反审核
	 * @param me
	 * @param orderApply
	 */
	public void runNobilling(Employee me,OrderApply orderApply){
		 // Undoes a non-billed approval: stock is added back, all usage is released, activity
		 // totals are recomputed with the in-memory state set to approve and billing "true", and
		 // only then is approveNoPass written to the database.
		 inventoryAdjustment(orderApply.getOrderApplyItems(), me, "input");
		
		intRebatemgService.unuse(orderApply.getId());
		
		giftIntRebatemgService.unuse(orderApply.getId());
		
		aplfineService.unuse(orderApply.getId());
		
		giftService.unuse(orderApply.getId());
		fGiftService.unuse(orderApply.getId());
		orderApply.setState(TCBJEnum.AuditState.approve.getValue());
		// Every attached activity id is passed so that each one's totals are recomputed.
		List<String> aIds = new ArrayList<String>();
		for(OrderActivityInfo info : orderApply.getActivitys()){
			aIds.add(info.getActivityId());
		}
		AbstractActivityProcessor.newfillTotalCountActivitys(orderApply, orderApply.getActivitys(), aIds);
		orderApply.setBilling("true");
		ActivityHandler.submit(orderApply, orderApply.getState());
		updateOrderApplyState(orderApply.getId(),TCBJEnum.AuditState.approveNoPass.getValue(), me);

	}
	/**
	 * Same batch line loading as loadingOrderApplyItem, without the product filter.
	 */
	public void loadingOrderApply(List<OrderApply> orderApplys) {
		if (Beans.isEmpty(orderApplys)) {
			return ;
		}

		StringBuffer orderApplyIds = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		Map<String, OrderApply> orderApplyMap = new HashMap<String, OrderApply>();
		for (int i = 0; i < orderApplys.size(); i++) {
			OrderApply orderApply = orderApplys.get(i);
			orderApplyIds.append("?");
			args.add(orderApply.getId());
			if (i != orderApplys.size() - 1) {
				orderApplyIds.append(",");
			}
			orderApplyMap.put(orderApply.getId(), orderApply);
		}

		List<OrderApplyItem> orderApplyItems = baseDao.findEntity(" from OrderApplyItem where orderApplyId in (" + orderApplyIds + ")", args.toArray(), OrderApplyItem.class);

		for (OrderApplyItem orderApplyItem : orderApplyItems) {
			OrderApply orderApply = orderApplyMap.get(orderApplyItem.getOrderApplyId());
			orderApply.getOrderApplyItems().add(orderApplyItem);
		}
	


	}
	/**
	 * 销售退货单回传金蝶
	 */
	public void pushReturnStock(OrderApply order) {
		// Pushes a return order as a document whose keys keep insertion order. Nothing is sent
		// when no interface URL is configured or the acctID_display disposition is not "true".
		try {
			String url = Cache.getInterfaceConfig("TCBJ_ORDER_RTN_ADD");
			if(Beans.isEmpty(url)){
				return;
			}
			Disposition dis = Cache.getDispositionFirst("acctID_display");
			// Equivalent to returning unless the disposition exists and its value is exactly
			// "true".
			if(Beans.isEmpty(dis)||(Beans.isNotEmpty(dis) && !"true".equals(dis.getVal()))){return;}
			Map<String, Object> data = new LinkedHashMap<String, Object>();//金蝶定制
			data.put("Creator", order.getCreatorId());
			//根据订单map里面的元素后期封装成json
			Map<String,Object> model = new LinkedHashMap<String, Object>();
			Map<String, String> fBillTypeID = new HashMap<>();
			fBillTypeID.put("FNumber", "THTZD01_SYS");
			model.put("FBillTypeID", fBillTypeID);
			model.put("FOutSideNo", order.getNo());
			model.put("FHeadId", order.getId());
			model.put("FDate", DateUtils.formartDate2(order.getDt(), "yyyy-MM-dd"));
			model.put("FTicket", "1");
			
			Map<String, String> fRetcustId = new HashMap<>();
			// Customer, brand and channel numbers all come from the cached applicant partner,
			// which must be present in the cache.
			fRetcustId.put("FNumber", Cache.getPartnerById(order.getApplyerId()).getClientAppNo());
			model.put("FRetcustId", fRetcustId);
			model.put("FDescription", Beans.isEmpty(order.getRemark())?"无":order.getRemark());
			Map<String, String> fBrand = new HashMap<>();
			fBrand.put("FNumber", Cache.getPartnerById(order.getApplyerId()).getFax());
			model.put("FBrand", fBrand);
			
			Map<String, String> fChannel = new HashMap<>();
			fChannel.put("FNumber", Cache.getPartnerById(order.getApplyerId()).getSaleChannelTypeCode());
			model.put("FChannel", fChannel);
			
			
			model.put("FBillNo", order.getNo());
			
			model.put("FOrderContact", order.getOrderContacts());
			model.put("FContactPhone", order.getOrderPhone());
			List<Map<String,Object>> items = new ArrayList<>();
			
			for(OrderApplyItem item : order.getOrderApplyItems()){
				Map<String, Object> map = new HashMap<>();
				
				Map<String, String> fMaterialId = new HashMap<>();
				fMaterialId.put("FNumber", Cache.getProduct(item.getProductId()).getEasNo());
				map.put("FMaterialId", fMaterialId);
				Map<String, String> fStockId = new HashMap<>();
				fStockId.put("FNumber", "WH_016");
				map.put("FSTOCKID", fStockId);
				map.put("FBatch", item.getBatchNum());
				map.put("FQty", item.getActQuantity());
				map.put("FPriceUnitQty", item.getQuantity());
				map.put("FTAXPRICE", item.getActPrice());
				
				items.add(map);
			}
			model.put("FEntity", items);
			data.put("Model", model);
			System.out.println(JSON.toJSONString(data));
			 
			// Reading the reply: no reply or no Result raises 2021; IsSuccess true returns; error
			// messages are concatenated into 2023; a failed status without an error list returns
			// quietly.
			Map<String, Object> rtn = (Map<String, Object>) EasRequestHelper.getInstance().sendRequestData(url, data,order.getAcctId());
			if (Beans.isEmpty(rtn)) {
				throw new AppException("2021");
			}
			
			Map<String, Object> result = (Map<String, Object>)rtn.get("Result");
			if(Beans.isEmpty(result)){
				throw new AppException("2021");
			}
			
			Map<String, Object> responseStatus = (Map<String, Object>)result.get("ResponseStatus");
			if((Boolean)responseStatus.get("IsSuccess")){
				return;
			}
			
			List<Map<String, Object>> errors = (List<Map<String, Object>>)responseStatus.get("Errors");
			String messages="";
			if(Beans.isNotEmpty(errors)){
				for(Map<String, Object> map : errors){
					messages+=map.get("Message");
				}
			}else{
				return;
			}
			throw new AppException("2023",messages);
		} catch (Exception e) {
			e.printStackTrace();
			throw new AppException("2023",e.getMessage());
		}
	}
	
	/**
	 * Pushes a purchase order: regular lines first, then activity products, all under
	 * FSaleOrderEntry. It uses the same skip conditions and reply handling as pushReturnStock.
	 */
	public void pushSaleOrder(OrderApply orderApply,String remark) {
		try {
			String url = Cache.getInterfaceConfig("TCBJ_ORDER_BUY_ADD");
			if(Beans.isEmpty(url)){
				return;
			}
			Disposition dis = Cache.getDispositionFirst("acctID_display");
			if(Beans.isEmpty(dis)||(Beans.isNotEmpty(dis) && !"true".equals(dis.getVal()))){return;}
			Map<String, Object> data = new LinkedHashMap<String, Object>();//金蝶定制
			data.put("Creator", orderApply.getCreatorId());
			Map<String,Object> model = new LinkedHashMap<String, Object>();
			Map<String, String> fBillTypeID = new HashMap<>();
			fBillTypeID.put("FNumber", "XSDD01_SYS");
			model.put("FBillTypeID", fBillTypeID);
			model.put("FOutSideNo", orderApply.getNo());
			model.put("FHeadId", orderApply.getId());
			model.put("FDate", DateUtils.formartDate2(orderApply.getDt(), "yyyy-MM-dd"));
			Map<String, String> fCustId = new HashMap<>();
			fCustId.put("FNumber", Cache.getPartnerById(orderApply.getApplyerId()).getClientAppNo());
			model.put("FCustId", fCustId);
			model.put("FNote", Beans.isEmpty(orderApply.getRemark())?"无":orderApply.getRemark());
			model.put("FRemarks", Beans.isEmpty(remark)?"无":remark);
			Map<String, String> f_kd_PP = new HashMap<>();
			f_kd_PP.put("FNumber", Cache.getPartnerById(orderApply.getApplyerId()).getFax());
			model.put("F_kd_PP", f_kd_PP);
			Map<String, String> f_kd_QD = new HashMap<>();
			f_kd_QD.put("FNumber", Cache.getPartnerById(orderApply.getApplyerId()).getTaxNo());
			model.put("F_kd_QD", f_kd_QD);
			
			Map<String, Object> fSaleOrderFinance = new HashMap<>();
			fSaleOrderFinance.put("FExchangeRate", 1);
			model.put("FSaleOrderFinance", fSaleOrderFinance);
			//物流信息
			model.put("FProvince",orderApply.getProvince());
			model.put("FCity",orderApply.getCity());
			model.put("FTown",orderApply.getCounty());
			model.put("FAddress", orderApply.getShippingAddress());
			model.put("FConsignee", orderApply.getContacts());
			model.put("FPhone",orderApply.getPhone());
			model.put("FBillNo", orderApply.getNo());
			
			model.put("FOrderContact", orderApply.getOrderContacts());
			model.put("FContactPhone", orderApply.getOrderPhone());
			// "#.##" keeps at most two decimals and drops trailing zeros; for example, 3.456 + 1.2
			// = 4.656 is sent as "4.66", and 6.50 as "6.5".
			DecimalFormat df = new DecimalFormat("#.##");
			List<Map<String,Object>> items = new ArrayList<>();
			
			for(OrderApplyItem item : orderApply.getOrderApplyItems()){
				//赠送行不接入
				if("1".equals(item.getActivityFlag())){
					continue;
				}
				//数量为0,不接入eas
				if(item.getActQuantity()==0){
					continue;
				}
				Map<String, Object> map = new HashMap<>();
				
				Map<String, String> fMaterialId = new HashMap<>();
				fMaterialId.put("FNumber", Cache.getProduct(item.getProductId()).getEasNo());
				map.put("FMaterialId", fMaterialId);
				Map<String, String> fWarehouse = new HashMap<>();
				fWarehouse.put("FNumber", "WH_016");
				map.put("FWarehouse", fWarehouse);
				// The line price sent is the offer price, while the rebate discount column carries
				// line discount plus full discount.
				map.put("FTAXPRICE", item.getOfferPrice());//上传商务云价
				map.put("F_KD_XSHDZK", "0");
				map.put("F_KD_XSFLZK", df.format(item.getItemDiscountMoney()+item.getItemFullDiscountMoney()));
				map.put("FQty", item.getActQuantity());
				map.put("FPriceUnitQty", item.getQuantity());
				map.put("FOutSideEntryID", item.getId());
				map.put("FDiscountGoods", item.getActivityFlag());
				map.put("FRem", "");
				map.put("FitemDiscountMoney", df.format(item.getItemDiscountMoney()));
				map.put("FitemFullDiscountMoney", df.format(item.getItemFullDiscountMoney()));

				items.add(map);
			}
			for(OrderActivityProduct item : orderApply.getActivityProducts()){
				// Zero-quantity activity products are skipped, and every one that is sent is
				// flagged as a discount good with "1".
				if(item.getQuantity()==0){
					continue;
				}
				Map<String, Object> map = new HashMap<>();
				
				Map<String, String> fMaterialId = new HashMap<>();
				fMaterialId.put("FNumber", Cache.getProduct(item.getProductId()).getEasNo());
				map.put("FMaterialId", fMaterialId);
				Map<String, String> fWarehouse = new HashMap<>();
				fWarehouse.put("FNumber", "WH_016");
				map.put("FWarehouse", fWarehouse);
				map.put("FTAXPRICE", item.getOfferPrice());
				
				//赠品
				if("3".equals(item.getIsFree())){
					map.put("F_KD_XSHDZK", item.getMoney());//订单行的金额
				}else{
					map.put("F_KD_XSHDZK", df.format(MathUtils.mul(item.getOfferPrice()-item.getPrice(), item.getQuantity())) );
				}
				map.put("F_KD_XSFLZK", df.format(item.getItemDiscountMoney()+item.getItemFullDiscountMoney()));
				map.put("FQty", item.getQuantity());
				map.put("FPriceUnitQty", item.getQuantity());
				map.put("FOutSideEntryID", item.getId());
				map.put("FDiscountGoods", "1");
				map.put("FRem", item.getActivityName());
				map.put("FitemDiscountMoney", df.format(item.getItemDiscountMoney()));
				map.put("FitemFullDiscountMoney", df.format(item.getItemFullDiscountMoney()));
				
				items.add(map);
			}
			model.put("FSaleOrderEntry", items);
			data.put("Model", model);
			System.out.println(JSON.toJSONString(data));
			 
			Map<String, Object> rtn = (Map<String, Object>) EasRequestHelper.getInstance().sendRequestData(url, data,orderApply.getAcctId());
			if (Beans.isEmpty(rtn)) {
				throw new AppException("2021");
			}
			
			Map<String, Object> result = (Map<String, Object>)rtn.get("Result");
			if(Beans.isEmpty(result)){
				throw new AppException("2021");
			}
			
			Map<String, Object> responseStatus = (Map<String, Object>)result.get("ResponseStatus");
			if((Boolean)responseStatus.get("IsSuccess")){
				return;
			}
			
			List<Map<String, Object>> errors = (List<Map<String, Object>>)responseStatus.get("Errors");
			String messages="";
			if(Beans.isNotEmpty(errors)){
				for(Map<String, Object> map : errors){
					messages+=map.get("Message");
				}
			}else{
				return;
			}
			throw new AppException("2023",messages);
		} catch (Exception e) {
			e.printStackTrace();
			throw new AppException("2023",e.getMessage());
		}
	}
	

	public Map<String,Object> getOrderApplyFromK3(OrderApply orderApply,String url){
		// Queries the remote system by order number with an empty org and id, and returns the map
		// nested at Result.Result; no reply at all raises 2021.
		Map<String, Object> data = new HashMap<>();//金蝶定制
		data.put("CreateOrgId", "");
		data.put("Number", orderApply.getNo());
		data.put("id", "");
		Map<String, Object> returnObject = (Map<String, Object>) EasRequestHelper.getInstance().sendRequestData(url, data,orderApply.getAcctId());
		if (Beans.isEmpty(returnObject)) {
			throw new AppException("2021");
		}
		Map<String, Object> Result = (Map<String, Object>) returnObject.get("Result");

		Map<String, Object> result = (Map<String, Object>) Result.get("Result");
		return result;
	}

}
