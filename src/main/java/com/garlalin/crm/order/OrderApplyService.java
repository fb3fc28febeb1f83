/*
 * Handles purchase and return order applications for partners. It counts and totals existing
 * orders straight from the order tables, saves and rewrites orders with their line items, moves
 * them through submission, approval and reversal, and builds logistics views and yearly
 * return-allowance reports. Approval copies the edited fields onto the stored order, replaces its
 * lines, then draws down product, gift, full-amount and other discounts, fines and free gifts
 * through the injected services; reversal first asks database procedures whether the order may
 * reopen and then releases those draws. Bound exchange orders live on the order as a comma-joined
 * id list and go through one of two paths chosen by the new_exchange_order setting. Report methods
 * collect the permitted partner ids, map them to external customer codes, and then either ask a
 * remote endpoint or compute per-partner figures over a window starting on December 1 of the
 * previous year.
 */
package com.garlalin.crm.order;

import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.aplfine.AplfineService;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.AuditService;
import com.garlalin.crm.common.NewBaseDao;
import com.garlalin.crm.common.OrderNoService;
import com.garlalin.crm.common.ProductCondition;
import com.garlalin.crm.common.SpringJdbcBaseDaoImpl;
import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.crm.common.WmsDao;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.AuditInfo;
import com.garlalin.crm.entity.IntRule;
import com.garlalin.crm.entity.OrderActivityProduct;
import com.garlalin.crm.entity.OrderDeliveryInformation;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderApplyItem;
import com.garlalin.crm.entity.OrderInOut;
import com.garlalin.crm.entity.OrderInOutItem;
import com.garlalin.crm.entity.OrderRtnMountChange;
import com.garlalin.crm.entity.OrderRtnStart;
import com.garlalin.crm.entity.PactMain;
import com.garlalin.crm.entity.PartnerRegion;
import com.garlalin.crm.entity.PassProduct;
import com.garlalin.crm.entity.RtnRule;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.fgift.FGiftFacadeService;
import com.garlalin.crm.gift.GiftService;
import com.garlalin.crm.intrebatemg.GiftIntRebatemgService;
import com.garlalin.crm.intrebatemg.IntRebatemgFacadeService;
import com.garlalin.crm.orderrtn.PassProductService;
import com.garlalin.crm.partner.PartnerService;
import com.garlalin.crm.score.ScoreService;
import com.garlalin.crm.scoreNew.ScoreNewService;
import com.garlalin.crm.util.EasRequestHelper;
import com.garlalin.crm.util.RequestHelper;
import com.garlalin.crm.view.Customer;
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
import com.garlalin.util.Excels;
import com.garlalin.util.Log;
import com.garlalin.util.MathUtils;
import com.garlalin.util.SqlUtils;
import com.garlalin.util.StringUtils;
import com.garlalin.util.UUIDUtils;
import com.garlalin.util.ValidataUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Types;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.ui.Model;

/**
 * Stateless Spring service: every method reads what it needs from the injected DAOs, the static
 * Cache lookups and ConfigFactory settings, so calls can come in any order except where a method
 * documents a prerequisite.
 */
@Service("orderApplyService")
public class OrderApplyService {
	/**
	 * Main data access; it runs HQL against mapped entities and native SQL whose multi-column rows
	 * are read as Object[] arrays throughout this class.
	 */
	@Autowired
	private BaseDao baseDao;
	/**
	 * Second data access used where native SQL rows are wanted as column-name maps, such as the
	 * on-road amount sums and the paged partner list in rtnOrderAnnualReportPageNew.
	 */
	@Autowired
	private NewBaseDao newBaseDao;
	@Autowired
	OrderNoService orderNoService;
	@Autowired
	PartnerService partnerService;

	/**
	 * Draws and releases the PRODUCT, GIFT and FULL discount amounts during approveOrderApply and
	 * updateUnApprove.
	 */
	@Autowired
	protected IntRebatemgFacadeService intRebatemgService;

	/**
	 * Draws and releases the "other" discount amount during approval and reversal, separately from
	 * intRebatemgService.
	 */
	@Autowired
	protected GiftIntRebatemgService giftIntRebatemgService;

	@Autowired
	PersonnelService personnelService;

	/**
	 * Draws and releases fine amounts, keyed by order id, during approval and reversal.
	 */
	@Autowired
	AplfineService aplfineService;

	@Autowired
	protected GiftService giftService;

	/**
	 * Consumes free gifts on approval (with a rounding precision) and releases them, including the
	 * pool, on reversal.
	 */
	@Autowired
	protected FGiftFacadeService fGiftService;

	@Autowired
	WmsDao wmsDao;
	
	@Autowired
	ActivityInfoService activityInfoService;
	
	@Autowired
	PassProductService passProductService;

	@Autowired
	Cache cache;
	
	/**
	 * Used only by getEASInfo, which reads its result rows as column-name maps.
	 */
	@Autowired
	SpringJdbcBaseDaoImpl jdbcBaseDao;
	
	@Autowired
	ScoreNewService scoreNewService;
	
	@Autowired
	AuditService auditService;
	/**
	 * Exchange-order operations for the path taken when new_exchange_order is not "1";
	 * scoreNewService serves the other path.
	 */
	@Autowired
	ScoreService scoreService; 
	
	
	@PostConstruct
	public void init(){
	}

	/**
	 * Returns six counters in this order: drafts, rejected, awaiting approval, and the same three
	 * for returns. Nature "1" rows feed the first three and nature "2" rows the last three.
	 */
	public int[] getOrderStats(String employeeId, String partnerId) {
		String regions = personnelService.getFRegionsByUserId(employeeId);
		// AND binds tighter than OR, so the state list limits only the supplier branch. Orders
		// where the partner is the applyer come back in any state, and the loop below picks out
		// the states it counts.
		String hql = "select new OrderApply(o.id,o.applyerId,o.supplierId,o.nature,o.state) from OrderApply o where ( ";
		// The regions string from personnelService is pasted into the IN list as it stands, so it
		// must already be a comma-separated list of quoted codes.
		hql += " (o.applyerId=?) or (o.supplierId=? and o.areaCode in(" + regions + ") ";
		hql += " )  ";
		hql += " and (o.state=? or o.state=? or o.state=?)) ";

		// Arguments follow the placeholder order: applyer id, supplier id, then the three states
		// "0", "2" and "2-0".
		Object[] args = new Object[] { partnerId, partnerId, "0", "2", "2-0" };
		List<OrderApply> applys = baseDao.findEntity(hql, args, OrderApply.class);

		int drafts = 0;// 草稿
		int nopass = 0;// 不通过
		int approves = 0;// 待审批
		int rtn_drafts = 0; // 退货草稿
		int rtn_nopass = 0; // 退货不通过
		int rtn_approves = 0;// 退货待审批

		// The applyer check comes first, so an order whose applyer and supplier are both this
		// partner is counted only as a draft or rejection, never as one awaiting approval. Rows
		// with any other nature or state add nothing.
		for (OrderApply apply : applys) {
			if (apply.getApplyerId().equals(partnerId)) {
				if (apply.getNature().equals("1")) {
					if (apply.getState().equals("0")) {
						drafts++;
					} else if (apply.getState().equals("2-0")) {
						nopass++;
					}
				} else if (apply.getNature().equals("2")) {
					if (apply.getState().equals("0")) {
						rtn_drafts++;
					} else if (apply.getState().equals("2-0")) {
						rtn_nopass++;
					}
				}
			} else if (apply.getSupplierId().equals(partnerId)) {
				if (apply.getNature().equals("1")) {
					if (apply.getState().equals("2")) {
						approves++;
					}
				} else if (apply.getNature().equals("2")) {
					if (apply.getState().equals("2")) {
						rtn_approves++;
					}
				}
			}
		}
		int[] rtns = new int[] { drafts, nopass, approves, rtn_drafts, rtn_nopass, rtn_approves };
		return rtns;
	}

	/** 合同已使用 */
	public Double getContractOrdersMoney(String applyerId, String contractNo) {
		// Sums REBATE_END_MONEY over nature "1" orders of this applyer under this contract with
		// INDENT_FLAG 3 to 6. Grouping by dealer gives at most one row. The constant second column
		// makes each row a two-value array, which matches the Object[] read below.
		String sql = "select sum(apply.REBATE_END_MONEY),1 from " + "	CX_INDENT_Apply apply " + "	where "
				+ "	apply.dealer_id='" + applyerId + "' and " + "	apply.PACT_NO='" + contractNo + "' and "
				+ "	apply.NATURE='1' and " + "	( "
				+ "		apply.INDENT_FLAG='3' or " + "		apply.INDENT_FLAG='4' or "
				+ "		apply.INDENT_FLAG='5' or " + "		apply.INDENT_FLAG='6' " + "	) " + "	group by apply.dealer_id ";

		List<Object[]> list = baseDao.findBySql(sql);
		// No matching orders gives no row at all, and a sum over only null values gives a null
		// cell; both cases return 0.0.
		if (list == null || list.size() == 0) {
			return 0.0;
		}
		Object[] val = list.get(0);
		if (val[0] == null) {
			return 0.0;
		}
		return ((BigDecimal) val[0]).doubleValue();
	}

	/**
	 * 合同完好退货总额(完好退货额度 - 完好品超用额度)
	 * 
	 * @param applyerId
	 * @param contractNo
	 * @param extendId
	 *            排除的订单id
	 * @return
	 */
	public Double getContractRtnOrdersFullyMoney(String applyerId, String contractNo, String extendId) {
		// Each return order adds RETURNED_MONEY minus RETUNS_OVERTOP_MONEY. For example, 500
		// returned with 120 over the limit adds 380, and a second order of 200 with 0 over brings
		// the total to 580.
		String sql = "select sum(apply.RETURNED_MONEY-apply.RETUNS_OVERTOP_MONEY),1 from " + "	CX_INDENT_Apply apply "
				+ "	where " + "	apply.dealer_id='" + applyerId + "' and " + "	apply.PACT_NO='" + contractNo + "' and "
				+ "	apply.NATURE='2' and " + "	( "
				+ "		apply.INDENT_FLAG='2' or " + "		apply.INDENT_FLAG='3' or "
				+ "		apply.INDENT_FLAG='4' or " + "		apply.INDENT_FLAG='5' or "
				+ "		apply.INDENT_FLAG='6' " + "	) ";
		// Leaving out the order being edited stops its own saved amount from counting against the
		// allowance it is being checked against.
		if (StringUtils.isNotEmpty(extendId)) {
			sql += "	and apply.row_id!='" + extendId + "' ";
		}
		sql += "	group by apply.dealer_id ";
		List<Object[]> list = baseDao.findBySql(sql);
		if (list == null || list.size() == 0)
			return 0.0;

		Object[] val = list.get(0);
		if (val[0] == null)
			return 0.0;
		return ((BigDecimal) val[0]).doubleValue();
	}

	// 其他使用折扣
	public Double getUsingOtherDiacount(String applyerId, String supplierId, String excludeId) {

		// Sums OTHER_REBATE_MONEY over INDENT_FLAG '2' orders between this applyer and supplier.
		// There is no GROUP BY, so the aggregate returns one row, with a null sum when nothing
		// matches.
		String sql = " select sum(apply.OTHER_REBATE_MONEY),1 from " + "	CX_INDENT_Apply apply " + "	where apply."
				+ "dealer_id='" + applyerId + "' and apply.SUPPLIER_ID='" + supplierId
				+ "' and apply.indent_flag ='2'  ";
		if (StringUtils.isNotEmpty(excludeId)) {
			sql += " and ROW_ID!='" + excludeId + "' ";
		}

		List<Object[]> list = baseDao.findBySql(sql);
		Double rtn = 0.0;
		if (list == null || list.size() == 0) {
			return rtn;
		}
		Object[] discount = list.get(0);
		if (discount[0] == null)
			rtn = 0.0;
		else
			rtn = ((BigDecimal) discount[0]).doubleValue();
		return rtn;
	}
	
	
	/**
	 * 已用掉的折扣
	 * 
	 * @param applyerId
	 * @param supplierId
	 * @param excludeId
	 * @return Double[]{已用订单的总产品折扣,已用订单的总赠品折扣,已用订单的总满额折扣,已用订单的总满额赠品折扣}
	 */
	public Double[] getUsingDiacount(String applyerId, String supplierId, String excludeId) {

		// One pass sums the four discount columns; the array keeps the same order as the select
		// list. Each slot is checked for null on its own, because a column whose matching rows are
		// all null sums to null while the others may not.
		String sql = " select sum(apply.REBATE_MONEY),sum(apply.GIFT_REBATE_MONEY),sum(apply.FULL_REBATE_MONEY),sum(apply.FULL_GIFT_REBATE_MONEY) from " + "	CX_INDENT_Apply apply " + "	where apply."
				+ "dealer_id='" + applyerId + "' and apply.SUPPLIER_ID='" + supplierId
				+ "' and apply.indent_flag ='2'  ";
		if (StringUtils.isNotEmpty(excludeId)) {
			sql += " and ROW_ID!='" + excludeId + "' ";
		}
		List<Object[]> list = baseDao.findBySql(sql);
		Double[] rtn = new Double[]{0.0,0.0,0.0,0.0};
		if (list == null || list.size() == 0) {
			return rtn;
		}
		Object[] discount = list.get(0);
		if (discount[0] == null)
			rtn[0] = 0.0;
		else
			rtn[0] = ((BigDecimal) discount[0]).doubleValue();
		
		if (discount[1] == null)
			rtn[1] = 0.0;
		else
			rtn[1] = ((BigDecimal) discount[1]).doubleValue();
		if (discount[2] == null)
			rtn[2] = 0.0;
		else
			rtn[2] = ((BigDecimal) discount[2]).doubleValue();
		if (discount[3] == null)
			rtn[3] = 0.0;
		else
			rtn[3] = ((BigDecimal) discount[3]).doubleValue();
		return rtn;
	}

	//罚金
	public Double getUsingPenalty(String applyerId, String supplierId, String excludeId) {
		// Fine money drawn by INDENT_FLAG '2' orders between this applyer and supplier, optionally
		// leaving out one order; no match or a null sum gives 0.0.
		String sql = " select sum(apply.FINE_MONEY),1 from " + "	CX_INDENT_Apply apply " + "	where apply.dealer_id='"
				+ applyerId + "' and apply.SUPPLIER_ID='" + supplierId + "' and apply.indent_flag ='2'  ";
		if (StringUtils.isNotEmpty(excludeId)) {
			sql += " and ROW_ID!='" + excludeId + "' ";
		}

		List<Object[]> list = baseDao.findBySql(sql);
		if (list == null || list.size() == 0) {
			return 0.0;
		}
		Object[] penalty = list.get(0);

		if (penalty[0] == null)
			return 0.0;
		return ((BigDecimal) penalty[0]).doubleValue();
	}

	/**
	 * 合同已使用免费赠品 type=quantity取赠品数量 否则取赠品金额
	 * 
	 * @param applyerId
	 * @param supplierId
	 * @param type
	 * @param excludeId
	 * @return
	 */
	public Double _getUsingFreeGiftMoney(String applyerId, String supplierId, String type, String excludeId) {
		// The type test ignores case: "Quantity" or "QUANTITY" sums the FREE_GIFT count column,
		// while null or any other value sums FREE_GIFT_MONEY.
		String statCol = "FREE_GIFT_MONEY";
		if (type != null && type.toLowerCase().equals("quantity")) {
			statCol = "FREE_GIFT";
		}
		String sql = " select sum(apply." + statCol + "),1 from " + "	CX_INDENT_Apply apply " + "	where apply."
				+ "dealer_id='" + applyerId + "' and apply.SUPPLIER_ID='" + supplierId
				+ "' and apply.indent_flag ='2'  ";
		if (StringUtils.isNotEmpty(excludeId)) {
			sql += " and ROW_ID!='" + excludeId + "' ";
		}
		List<Object[]> list = baseDao.findBySql(sql);
		if (list == null || list.size() == 0) {
			return 0.0;
		}
		Object[] freeGiftMoney = list.get(0);
		if (freeGiftMoney[0] == null)
			return 0.0;
		return ((BigDecimal) freeGiftMoney[0]).doubleValue();
	}

	// 已使用自动补货
	public Double getUsingFreeGiftMoney(String applyerId, String supplierId, String type, String excludeId,
			Integer precision) {
		// Each order adds FREE_GIFT_MONEY minus free_gift_order, floored at zero. For example, 100
		// with 40 ordered adds 60, while 100 with 120 ordered adds 0 instead of -20.
		String sql = " select  " + "sum(" + "       CASE WHEN (apply.FREE_GIFT_MONEY - apply.free_gift_order) < 0 then 0 "
				+ "          else(apply.FREE_GIFT_MONEY - apply.free_gift_order) end " + "       ) " + ",1 from "
				+ "	CX_INDENT_Apply apply " + "	where apply.dealer_id='" + applyerId
				+ "' and apply.SUPPLIER_ID='" + supplierId + "' " + "and apply.indent_flag ='2'  ";
		if (StringUtils.isNotEmpty(excludeId)) {
			sql += " and ROW_ID!='" + excludeId + "' ";
		}
		List<Object[]> list = baseDao.findBySql(sql);
		if (list == null || list.size() == 0) {
			return 0.0;
		}
		Object[] freeGiftMoney = list.get(0);
		if (freeGiftMoney[0] == null)
			return 0.0;
		// The summed amount is rounded to the caller's precision by MathUtils.getPrecision before
		// it is returned.
		return MathUtils.getPrecision(((BigDecimal) freeGiftMoney[0]).doubleValue(), precision);
	}

	/**
	 * Sums ORDER_GET_AMOUNT of 'rtn_order' gift history rows joined to this applyer's free
	 * balances, then flips the sign. A stored sum of -30 comes back as 30 after rounding to the
	 * given precision.
	 */
	public Double getReturnOrderFreeGiftMoney(String applyerId, Integer precision) {
		// 退货订单返还的免费赠品金额
		String sql = " select  sum( ORDER_GET_AMOUNT ) ,1 from " + "	CX_GIFT_HIS H, CX_FREE_BALANCE B" + "	where H."
				+ "GIFT_BALANCE_ID = B.ROW_ID AND B.APPLYER_ID" + "='" + applyerId + "' "
				+ "and H.order_type ='rtn_order'  ";
		List<Object[]> list = baseDao.findBySql(sql);
		if (list == null || list.size() == 0) {
			return 0.0;
		}
		Object[] freeGiftMoney = list.get(0);
		if (freeGiftMoney[0] == null)
			return 0.0;
		return MathUtils.getPrecision(((BigDecimal) freeGiftMoney[0]).multiply(new BigDecimal(-1)).doubleValue(),
				precision);
	}

	/**
	 * 已订货的产品数量
	 * 
	 * @param supplierId
	 * @param extendId
	 * @param storagePlace
	 * @return
	 */
	public Map<String, Double> findProductApplyedQuantitys(String supplierId, String extendId, String storagePlace) {

		// Ordered quantity per product for one supplier over nature "1" orders with INDENT_FLAG 2
		// or 3, returned as product id to quantity. The optional filters are appended before the
		// flag condition, each ending in "and" so that the SQL stays valid.
		String sql = " select item.product_id,sum(item.ACT_QUANTITY) from  " + "	CX_INDENT_LINE item,CX_INDENT_Apply apply"
				+ "	where" + "	item.INDENT_APPLY_ID=apply.ROW_ID and" + "	apply.SUPPLIER_ID='"
				+ supplierId + "' and " + "	apply.NATURE='1' and ";
		if (StringUtils.isNotEmpty(extendId)) {
			sql += "	apply.row_id!='" + extendId + "' and ";
		}
		// With a storage place given, only orders from that warehouse count; otherwise all
		// warehouses are summed together.
		if (StringUtils.isNotEmpty(storagePlace)) { //按仓库取
			sql += " apply.STORAGE_PLACE = '" + storagePlace + "' and ";
		}
		sql += "  (apply.INDENT_FLAG='2' or apply.INDENT_FLAG='3') group by item.product_id";
		List<Object[]> list = baseDao.findBySql(sql);
		Map<String, Double> productQuantityMap = new HashMap<String, Double>();
		for (Object[] rowData : list) {
			String productId = (String) rowData[0];
			// A null sum maps to 0, so every product id returned by the query has an entry in the
			// map.
			Double quantity = rowData[1] == null ? 0 : ((BigDecimal) rowData[1]).doubleValue();
			productQuantityMap.put(productId, quantity);
		}
		return productQuantityMap;
	}
 
	//机构订单规则取数量使用有效的订单 + EAS里面已调拨订单
	public Map<String, Double> findProductApplyedQuantitysForOrg(String supplierId,String extendId,String storagePlace){
		// Two row sets are stacked with UNION ALL and then summed per product. The first set holds
		// INDENT_FLAG '2' orders. The second holds INDENT_FLAG '3' orders that also have a
		// CRM-to-EAS sale order header row of type '订单' with eas_iface_flag '0'.
		StringBuilder sql = new StringBuilder();
		sql.append("select t.product_id, sum(t.ACT_QUANTITY) "); 
		sql.append(" from (select item.product_id,item.ACT_QUANTITY  "); 
		sql.append(" from  CX_INDENT_LINE             item, "); 
		sql.append("       CX_INDENT_Apply            apply "); 
		sql.append("       where apply.INDENT_FLAG = '2' "); 
		sql.append("       and item.INDENT_APPLY_ID = apply.ROW_ID "); 
		sql.append("       and apply.SUPPLIER_ID = '"+supplierId+"' ");
		sql.append("       and apply.NATURE = '1' ");
		// Lines flagged isscore 'Y' are left out; nvl treats a null flag as '0' so that those
		// lines stay in.
		sql.append("       and nvl(item.isscore, '0') != 'Y' ");
		if (StringUtils.isNotEmpty(extendId)) {
			sql.append(" and apply.row_id!='" + extendId + "' ");
		}
		if (StringUtils.isNotEmpty(storagePlace)) { // 按仓库取
			sql.append(" and apply.STORAGE_PLACE = '" + storagePlace + "' ");
		}
		// UNION ALL rather than UNION keeps duplicate (product, quantity) pairs, so two lines of
		// the same product with the same quantity both count in the sum.
		sql.append(" union all ");
		sql.append(" select item.product_id,item.ACT_QUANTITY  ");
		sql.append(" from CX_INDENT_LINE             item, ");
		sql.append(" CX_INDENT_Apply            apply,"); 
		sql.append(" cx_sale_order_header_iface cso "); 
		sql.append(" where "); 
		sql.append("  apply.INDENT_FLAG = '3' "); 
		sql.append("and item.INDENT_APPLY_ID = apply.ROW_ID "); 
		sql.append("and cso.crm_order_id = apply.ROW_ID ");
		sql.append("and apply.SUPPLIER_ID = '"+supplierId+"' ");
		sql.append("and apply.NATURE = '1' "); 
		sql.append("and cso.source_system = 'CRM' "); 
		sql.append("and cso.target_system = 'EAS' "); 
		sql.append("and cso.type = '订单' "); 
		sql.append("and cso.eas_iface_flag = '0' ");
		sql.append("and nvl(item.isscore, '0') != 'Y' ");
		// The exclusion and warehouse filters are repeated in the second branch because each side
		// of the union filters on its own.
		if (StringUtils.isNotEmpty(extendId)) {
			sql.append(" and apply.row_id!='" + extendId + "' ");
		}
		if (StringUtils.isNotEmpty(storagePlace)) { // 按仓库取
			sql.append(" and apply.STORAGE_PLACE = '" + storagePlace + "' ");
		}
		sql.append(") t group by t.product_id ");
		List<Object[]> list = baseDao.findBySql(sql.toString());
		Map<String, Double> productQuantityMap = new HashMap<String, Double>();
		for (Object[] rowData : list) {
			String productId = (String) rowData[0];
			Double quantity = rowData[1] == null ? 0 : ((BigDecimal) rowData[1]).doubleValue();
			productQuantityMap.put(productId, quantity);
		}
		return productQuantityMap;
	}
	
	
	/***
	 * 已订退货的产品数量
	 * 
	 * @param applyerId
	 * @param extendId
	 * @return
	 */
	public Map<String, Double> findRtnProductApplyedQuantitys(String applyerId, String extendId) {

		// Returned quantity per product for one applyer over nature "2" orders with INDENT_FLAG 2,
		// 3 or 4, optionally leaving out the order being edited.
		String sql = " select item.product_id,sum(item.ACT_QUANTITY) from  " + "	CX_INDENT_LINE item,CX_INDENT_Apply apply"
				+ "	where" + "	item.INDENT_APPLY_ID=apply.ROW_ID and" + "	apply.DEALER_ID='"
				+ applyerId + "' and " + "	apply.NATURE='2' and ";
		if (StringUtils.isNotEmpty(extendId)) {
			sql += " apply.row_id!='" + extendId + "' and ";
		}
		sql += "  (apply.INDENT_FLAG='2' or apply.INDENT_FLAG='3' or apply.INDENT_FLAG='4') group by item.product_id";
		List<Object[]> list = baseDao.findBySql(sql);
		Map<String, Double> productQuantityMap = new HashMap<String, Double>();
		for (Object[] rowData : list) {
			String productId = (String) rowData[0];
			Double quantity = rowData[1] == null ? 0 : ((BigDecimal) rowData[1]).doubleValue();
			productQuantityMap.put(productId, quantity);
		}
		return productQuantityMap;
	}
	
	
	/**
	 * 未处理的产品数量（已订产品）
	 * 
	 * @param applyerId
	 * @param supplierId
	 * @param startDt
	 * @param endDt
	 * @param excludeId
	 * @return
	 */
	public Map<String, Double> findProductApplyQuantitys(String applyerId, String supplierId, Date startDt, Date endDt, String excludeId) {

		// Without a start date the window starts today, so only orders dated today or later count.
		if (startDt == null) {
			startDt = DateUtils.now();
		}

		// Dates go into the SQL as yyyyMMdd text and back through to_date, which drops the time of
		// day; the window therefore starts at midnight of the start date.
		String sql = " select item.product_id,sum(item.ACT_QUANTITY) from  " + "	CX_INDENT_LINE item,CX_INDENT_Apply apply"
				+ "	where" + "	item.INDENT_APPLY_ID=apply.ROW_ID and" + "	apply.NATURE='1"
				+ "' and " + "	apply.dealer_id='" + applyerId + "' and apply.SUPPLIER_ID='"
				+ supplierId + "' and " + "	apply.INDENT_DATE>=to_date('" + DateUtils.getDate(startDt, "yyyyMMdd")
				+ "','yyyymmdd') and";
		// The end date is moved one day later and compared with <=. An end date D admits orders at
		// any time on D, plus any stamped exactly at midnight of D+1.
		if (endDt != null) {
			endDt = DateUtils.getDateAfter(endDt, 1);
			sql += "	apply.indent_date<=to_date('" + DateUtils.getDate(endDt, "yyyyMMdd") + "','yyyymmdd') and";
		}
		if (StringUtils.isNotEmpty(excludeId)) {
			sql += " apply.row_id!='" + excludeId + "' and ";
		}
		// Orders in state 0, 2-0 or 9 and orders with no indent date are left out; every other
		// flag counts toward the quantity.
		sql += " ( apply.INDENT_FLAG!='0' and apply.INDENT_FLAG!='2-0' and apply.INDENT_FLAG!='9' ) and apply.indent_date is not null group by item.product_id";
		List<Object[]> list = baseDao.findBySql(sql);
		Map<String, Double> productQuantityMap = new HashMap<String, Double>();
		for (Object[] rowData : list) {
			String productId = (String) rowData[0];
			Double quantity = rowData[1] == null ? 0 : ((BigDecimal) rowData[1]).doubleValue();
			productQuantityMap.put(productId, quantity);
		}
		return productQuantityMap;
	}
	
	/**
	 * Returns the value itself when it is a String and otherwise reads it as a Clob. The
	 * aggregated partner list in findProductApplyQuantitys2 can come back as either. A null
	 * argument fails on getClass.
	 */
	private String transferClobToString(Object obj){
		if(String.class.isAssignableFrom(obj.getClass())){
			return obj.toString();
		}else{
			return StringUtils.getClob((Clob)obj);
		}
	}

	/**
	 * Builds one HQL query from whichever condition fields are set and returns one page. Every
	 * filter appends its clause and its argument together, so the placeholders and args stay in
	 * step.
	 */
	public Page findOrderApplys(OrderApplyCondition con, String orderby) {

		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// Partner is joined so the applyer name filter can apply. distinct stops an order from
		// repeating when the item join below matches several of its lines.
		HQL.append("select distinct o from OrderApply o,Partner p  ");
		// OrderApplyItem is joined only when filtering by product number, which keeps the plain
		// search free of the extra join.
		if (StringUtils.isNotEmpty(con.getProductNo())) {
			HQL.append(",OrderApplyItem i ");
		}
		HQL.append(" where o.applyerId=p.id ");
		if (StringUtils.isNotEmpty(con.getProductNo())) {
			HQL.append(" and o.id=i.orderApplyId ");
			HQL.append(" and i.no like ?");
			// Text filters are trimmed and wrapped in % for a contains match; for example " AB1 "
			// becomes "%AB1%".
			args.add('%' + con.getProductNo().trim() + '%');
		}
		if (Beans.isNotEmpty(con.getEas_order_number())) {
			HQL.append(" and o.eas_order_number like ?");
			args.add('%' + con.getEas_order_number().trim() + '%');
		}
		if (Beans.isNotEmpty(con.getEas_delivered_note())) {
			HQL.append(" and o.eas_delivered_note like ?");
			args.add('%' + con.getEas_delivered_note().trim() + '%');
		}
		if (StringUtils.isNotEmpty(con.getApplyerId())) {
			HQL.append(" and o.applyerId = ?");
			args.add(con.getApplyerId());
		}
		if (StringUtils.isNotEmpty(con.getNature())) {
			HQL.append(" and o.nature = ?");
			args.add(con.getNature());
		}

		if (StringUtils.isNotEmpty(con.getSupplierId())) {
			HQL.append(" and o.supplierId = ?");
			args.add(con.getSupplierId());
		}
		if (StringUtils.isNotEmpty(con.getNo())) {
			HQL.append(" and o.no like ?");
			args.add('%' + con.getNo().trim() + '%');
		}
		if (StringUtils.isNotEmpty(con.getCreatorId())) {
			HQL.append(" and o.creatorId = ?");
			args.add(con.getCreatorId());
		}
		if (con.getCreateDtS() != null) {
			HQL.append(" and o.createDt >= ?");
			args.add(con.getCreateDtS());
		}
		if (con.getCreateDtE() != null) {
			HQL.append(" and o.createDt <= ?");
			args.add(con.getCreateDtE());
		}
		// Region scoping is handed to personnelService, which appends its own clause and arguments
		// to the same buffer and list.
		if (con.isRegionFilter()) {
			personnelService.appendHqlByPartnerAndRegion(HQL, con.getEmployeeId(), con.getCurrentPartnerId(), args);
		}
		// Area codes are chosen by priority: an exact area code, otherwise the regions of a big
		// area within the channel, otherwise all regions of the channel. Whatever is chosen is
		// inserted as a literal IN list.
		String areaCodes = null;
		if (StringUtils.isNotEmpty(con.getAreaCode())) {
			// quoteLiteral doubles single quotes, so O'K becomes 'O''K' and the code cannot end
			// the literal early.
			areaCodes = "'" + quoteLiteral(con.getAreaCode()) + "'";
		} else if (StringUtils.isNotEmpty(con.getBigAreaCode())) {
			areaCodes = personnelService.getFRegionsById(con.getSupplierId(), con.getSaleChannelTypeCode(), con.getBigAreaCode());
		} else if (StringUtils.isNotEmpty(con.getSaleChannelTypeCode())) {
			areaCodes = personnelService.getFRegionsById(con.getSupplierId(), con.getSaleChannelTypeCode(), null);
		}

		if (StringUtils.isNotEmpty(areaCodes)) {
			HQL.append(" and o.areaCode in ( ");
			HQL.append(areaCodes);
			HQL.append(" ) ");
		}

		if (con.getQuantityS() != null) {
			HQL.append(" and o.quantity >= ?");
			args.add(con.getQuantityS());
		}

		if (con.getQuantityE() != null) {
			HQL.append(" and o.quantity <= ?");
			args.add(con.getQuantityE());
		}

		if (con.getMoneyS() != null) {
			HQL.append(" and o.totalMoney >= ?");
			args.add(con.getMoneyS());
		}

		if (con.getMoneyE() != null) {
			HQL.append(" and o.totalMoney <= ?");
			args.add(con.getMoneyE());
		}

		if (StringUtils.isNotEmpty(con.getContacts())) {
			HQL.append(" and o.orderContacts like ?");
			args.add('%' + con.getContacts().trim() + '%');
		}
		if (StringUtils.isNotEmpty(con.getPurchaseNo())) {
			HQL.append(" and o.purchaseNo like ?");
			args.add('%' + con.getPurchaseNo().trim() + '%');
		}
		if (StringUtils.isNotEmpty(con.getApplyerName())) {
			HQL.append(" and p.name like ?");
			args.add('%' + con.getApplyerName().trim() + '%');
		}

		// 多状态
		if (con.getOrderStates().size() > 0) {
			int i = 0;
			HQL.append(" and ( ");
			for (String state : con.getOrderStates()) {
				HQL.append(" o.state = ?");
				i++;
				if (i < con.getOrderStates().size()) {
					HQL.append(" or ");
				}
				args.add(state);
			}
			HQL.append(") ");
		}

		// del 状态不查询
		HQL.append(" and o.state!=? ");
		args.add(TCBJEnum.AuditState.del.getValue());
		

		// orderby is appended as it stands, so it must be a full clause such as "order by
		// o.lastUpdateDt desc".
		if (StringUtils.isNotEmpty(orderby)) {
			HQL.append(orderby);
		}
		// Uses the caller's page size when set and Constant.DEFAULT_ROWS otherwise.
		int PageSize = Constant.DEFAULT_ROWS;
		if (Beans.isNotEmpty(con.getPageSize())) {
			PageSize = con.getPageSize();
		}
		return baseDao.search(HQL.toString(), args.toArray(), PageSize, con.getPageno());
	}

	public List<OrderApplyItem> getOrderApplyItems(String orderApplyId) {
		String hql = "from OrderApplyItem where orderApplyId=?";
		Object[] args = new Object[] { orderApplyId };
		return baseDao.findEntity(hql, args, OrderApplyItem.class);
	}

	/**
	 * Loads the order and attaches its lines, linked activities and activity products;
	 * getSimpleOrderApply skips these three extra queries. The result of get is not null-checked
	 * here.
	 */
	public OrderApply getOrderApply(String orderApplyId) {
		OrderApply orderApply = baseDao.get(OrderApply.class, orderApplyId);
		orderApply.setOrderApplyItems(getOrderApplyItems(orderApplyId));
		orderApply.setActivitys(activityInfoService.getActivityByOrderApplyId(orderApplyId));
		orderApply.setActivityProducts(activityInfoService.getActivityProductByOIdAndAIds(orderApplyId, null));
		return orderApply;
	}
	
	public OrderApply getSimpleOrderApply(String orderApplyId) {
		OrderApply orderApply = baseDao.get(OrderApply.class, orderApplyId);
		return orderApply;
	}

	public OrderApply getOrderApplyByNo(String orderApplyNo) {
		// Looks the order up by its number and returns null when none exists, unlike
		// getOrderApply.
		OrderApply orderApply = baseDao.findFirstEntity(" from OrderApply where no = ? ",new Object[]{orderApplyNo},OrderApply.class);
		if(Beans.isEmpty(orderApply)){
			return null;
		}
		orderApply.setOrderApplyItems(getOrderApplyItems(orderApply.getId()));
		orderApply.setActivitys(activityInfoService.getActivityByOrderApplyId(orderApply.getId()));
		orderApply.setActivityProducts(activityInfoService.getActivityProductByOIdAndAIds(orderApply.getId(),null));
		return orderApply;
	}

	/**
	 * Sets the sended state with a bulk HQL update, so an already loaded OrderApply object does
	 * not see the change.
	 */
	public void updateSended(String orderId) {
		baseDao.executeHQL(" update OrderApply set state = ? where id = ?",new Object[]{TCBJEnum.AuditState.sended.getValue(),orderId});
	}

	/**
	 * 保存物流信息
	 * @param orderDeliveryInformation
	 */
	public void saveDeliveryInformation(OrderDeliveryInformation orderDeliveryInformation){
		baseDao.save(orderDeliveryInformation);
	}

	/**
	 * Writes the state straight to the row by id; the Employee argument is not read.
	 */
	public void updateOrderApplyState(String id, String state, Employee me) {
		String hql = "update OrderApply set state=? where id=?";
		Object[] args = new Object[] { state, id };
		baseDao.executeHQL(hql, args);
	}

	/**
	 * Loads the order together with its lines, because createOrderInOut creates one outbound item
	 * per line.
	 */
	public void addOrderInOut(String id, Employee me) {
		OrderApply apply = this.getOrderApply(id);
		this.createOrderInOut(apply, me);
	}

	/**
	 * Deletes the lines before the order, so no line row is left pointing at a missing order.
	 */
	public void delOrderApply(String orderApplyId) {
		Object[] args = new Object[] { orderApplyId };
		String hql = "delete OrderApplyItem where orderApplyId=?";
		baseDao.executeHQL(hql, args);

		hql = "delete OrderApply where id=?";
		baseDao.executeHQL(hql, args);
	}

	/**
	 * Marks the order deleted and clears its exchangeOrderIds, so the exchange orders it held are
	 * no longer treated as bound by hasBind or filterHasBind. Linked activity tracks go back to
	 * state '0'.
	 */
	public void cancelOrderApply(String orderApplyId, String[] exchangeOrderIds) {
		Object[] args = new Object[] { TCBJEnum.AuditState.del.getValue(), orderApplyId };
		String hql = "update OrderApply set state=?,exchangeOrderIds=null where id=?";
		baseDao.executeHQL(hql, args);

		Object[] args1 = new Object[] { orderApplyId };
		String hql1 = "update PartnerActivityTrack set state='0' where orderApplyId=?";
		baseDao.executeHQL(hql1, args1);
	}

	/**
	 * 是否提交补货订单
	 * @param supplierId
	 * @param applyerId
	 * @return
	 */
	public boolean hasPushOrder(String supplierId,String applyerId){
		 // True when this applyer already has a draft order with source "自动补货" toward this
		 // supplier.
		 return baseDao.exist(" from OrderApply o where o.applyerId = ? and o.supplierId = ? and  o.source = ? and o.state = '0'", new Object[]{applyerId,supplierId,"自动补货"});
	}
	
	/**
	 * 是否绑定
	 * 
	 * @param partnerId
	 * @param ids
	 * @param extendId
	 * @return
	 */
	public boolean hasBind(String partnerId, String[] ids,String extendId) {
		// Only draft and approve-state orders of the partner take part, and their exchangeOrderIds
		// are the only field loaded. The method returns true on the first id that is shared with
		// the given ids.
		String hql = " select new OrderApply(id,exchangeOrderIds) from OrderApply where (state=? or state=?) and applyerId=? ";
		List<Object> args = new ArrayList<Object>();
		args.add(TCBJEnum.AuditState.draft.getValue());
		args.add(TCBJEnum.AuditState.approve.getValue());
		args.add(partnerId);

		// Leaving out the order being saved lets it keep its own exchange orders without matching
		// itself.
		if (StringUtils.isNotEmpty(extendId)) {
			hql += " and id!=? ";
			args.add(extendId);
		}
		List<OrderApply> applys = baseDao.findEntity(hql, args.toArray(), OrderApply.class);
		for (OrderApply apply : applys) {
			String[] rtn = apply.getExchangeOrderIdArray();
			if (rtn == null) {
				continue;
			}
			for (String exchangeOrderId : rtn) {
				for (String id : ids) {
					if (id.equals(exchangeOrderId)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 过滤已绑定的交易单
	 * @param partnerId
	 * @param orders
	 * @return 返回未绑定的订单
	 */
	public List<ExchangeOrder> filterHasBind(String partnerId, List<ExchangeOrder> orders,String extendId) {
		// Unlike hasBind, any order state counts here, as long as exchangeOrderIds is set.
		String hql = " select new OrderApply(id,exchangeOrderIds) from OrderApply where exchangeOrderIds is not null and applyerId=? ";
		List<Object> args = new ArrayList<Object>();
		args.add(partnerId);

		if (StringUtils.isNotEmpty(extendId)) {
			hql += " and id!=? ";
			args.add(extendId);
		}
		List<OrderApply> applys = baseDao.findEntity(hql, args.toArray(), OrderApply.class);

		List<ExchangeOrder> newOrders = new ArrayList<ExchangeOrder>();
		for (ExchangeOrder order : orders) {
			boolean hasSubmit = false;
			for(OrderApply apply: applys){
				String[] rtn = apply.getExchangeOrderIdArray();
				if (rtn == null) {
					continue;
				}
				for (String id : rtn) {
					// The setting decides what the stored ids are compared with: the exchange
					// order's id, or its number when new_exchange_order is "1". It is read again
					// for every stored id.
					if(!"1".equals(ConfigFactory.get().get("new_exchange_order"))){
						if (id.equals(order.getId())) {
							hasSubmit = true;
						}
					}else{
						if (id.equals(order.getNo())) {
							hasSubmit = true;
						}
					}
				}
			}
			// An exchange order is kept only when no stored id matches it; the output keeps the
			// input order.
			if (!hasSubmit) {
				newOrders.add(order);
			}
		}
		
		return newOrders;
	}

	/**
	 * Submits each bound exchange order through scoreService; an order with no id array submits
	 * nothing.
	 */
	private void submitExchangeOrders(OrderApply orderApply) {
		String[] ids = orderApply.getExchangeOrderIdArray();
		if(ids == null){
			return;
		}
		for (String id : ids) {
			scoreService.submitExchangeOrder(id);
		}
	}
	
	/**
	 * A null or empty number array makes no remote call. The order number passed on may be null,
	 * as it is after approval.
	 */
	private void updateExchangeOrdersStatusToEsb(String[] nos,String orderStatus,String cspOrderApplyNo){
		if(Beans.isEmpty(nos)){
			return;
		}
		scoreNewService.updateExchangeOrderState(nos, orderStatus,cspOrderApplyNo);
	}
	
	
	/**
	 * Adds exchange orders to an order that is still awaiting approval. Nothing happens without
	 * ids, and the state check throws before anything is written.
	 */
	public void addOrderBindExchangeOrder(String orderApplyId,String...exchangeOrderIds){
		if(Beans.isEmpty(exchangeOrderIds)){
			return;
		}
		OrderApply orderApply = getOrderApply(orderApplyId);
		assertOrderApplyBindExchangeOrderStatus(orderApply);
		List<String> oldIds = null;
		if(orderApply.getExchangeOrderIds() == null){
			oldIds = new ArrayList<String>();
		}else{
			// The stored comma-joined value is kept as a single element, so it is copied back
			// whole rather than split.
			oldIds = new ArrayList<String>(Arrays.asList(new String[]{orderApply.getExchangeOrderIds()}));
		}
		// New ids come first, then the stored value. Stored "A,B" plus new "C" is saved as
		// "C,A,B".
		List<String> newIds = new ArrayList<String>(Arrays.asList(exchangeOrderIds));
		newIds.addAll(oldIds);
		// lockApproveHandle goes back to "0" in the same update that stores the joined ids.
		baseDao.executeHQL("update OrderApply set exchangeOrderIds = ? ,lockApproveHandle = ? where id = ?",
				new Object[]{StringUtils.listToString(newIds, ","),"0",orderApplyId});
	}
	
	/**
	 * Throws code 0010 when the order is missing, or when its state is anything other than
	 * approve.
	 */
	public void assertOrderApplyBindExchangeOrderStatus(OrderApply orderApply) {
		if(Beans.isEmpty(orderApply)){
			 throw new AppException("0010", "订单不存在'");
		}
		String status = orderApply.getState();
		if(!TCBJEnum.AuditState.approve.getValue().equals(status)){
			throw new AppException("0010", "销售订单已被审批，无法绑定积分订单");
		}
	}
	
	/**
	 * Reloads the order without lines and reverts each bound exchange order through scoreService.
	 */
	private void unApproveExchangeOrders(String orderId) {
		OrderApply orderApply = getSimpleOrderApply(orderId);
		String[] ids = orderApply.getExchangeOrderIdArray();
		if(ids == null){
			return;
		}
		for (String id : ids) {
			scoreService.unApproveExchangeOrder(id);
		}
	}

	/**
	 * Fetches the exchange details first and saves them as order lines, and only then marks each
	 * exchange order approved. A failure while saving therefore leaves the exchange orders
	 * unapproved.
	 */
	private void approveExchangeOrders(OrderApply orderApply) {
		String[] ids = orderApply.getExchangeOrderIdArray();
		if(ids == null){
			return;
		}
		
		List<ExchangeDetail> exchangeDetails = scoreService.getExchangeDetailsByIds(ids);
		
		saveApproveExchangeOrders(orderApply, exchangeDetails);

		for (String id : ids) {
			// Blank entries, such as those left by a stray comma in the stored list, are skipped.
			if(StringUtils.isEmpty(id)){
				continue;
			}
			scoreService.approveExchangeOrder(id);
		}
	}

	/**
	 * 1.从ESB获取交易明细
	 * 2.crm生成订单行
	 * 3.更新esb状态
	 * @param orderApply
	 */
	private void approveExchangeOrders_new(OrderApply orderApply) {
		// Details come from scoreNewService rather than scoreService; after the lines are saved,
		// every bound number is reported remotely as "已审核".
		String[] ids = orderApply.getExchangeOrderIdArray();
		if(ids == null){
			return;
		}
		
		List<ExchangeDetail> exchangeDetails = scoreNewService.getExchangeDetailsByEsb(ids);
		
		saveApproveExchangeOrders(orderApply, exchangeDetails);
		
		updateExchangeOrdersStatusToEsb(orderApply.getExchangeOrderIdArray(), "已审核", null);
		
	}

	/**
	 * Turns each exchange detail into a free, points-paid order line priced from the supplier's
	 * gift product list.
	 */
	private void saveApproveExchangeOrders(OrderApply orderApply,
			List<ExchangeDetail> exchangeDetails) {
		// The products are indexed by id so that each detail is matched with one map lookup.
		List<ProductGiftView> products = scoreService.getProducts(orderApply.getSupplierId());
		Map<String, ProductGiftView> productMap = new HashMap<String, ProductGiftView>();
		for (ProductGiftView product : products) {
			productMap.put(product.getId(), product);
		}
		
		List<OrderApplyItem> items = new ArrayList<OrderApplyItem>();
		for(ExchangeDetail detail : exchangeDetails){
			ProductGiftView product = productMap.get(detail.getProductId());
			// A detail whose product is not in the supplier's list gets no line and is dropped
			// without an error.
			if(product == null){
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
			item.setBasePoints(detail.getPoints()==null ? 0.0 : detail.getPoints().doubleValue());
			item.setMinUnit(1.0);
			// The money is price times quantity, with a null price counted as 0. A price of 12.5
			// and quantity 4 give 50.0.
			item.setMoney(MathUtils.mul(product.getPrice()==null ? 0.0 : product.getPrice().doubleValue(), detail.getQuantity()));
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
	}
	
	/**
	 * Copies the edited fields onto the stored order, rewrites its lines and activities, and then
	 * draws each discount, fine and gift through its service. The triggerEAS flag is not read
	 * here.
	 */
	public void approveOrderApply(OrderApply orderApply,boolean triggerEAS,Integer precision) {
		// The stored order is loaded first, so that fields missing from the form keep their stored
		// values and its dt can be reused below.
		OrderApply old = this.getSimpleOrderApply(orderApply.getId());
		
		// 字段有修改的在界面填写，没修改的通过隐藏字段传值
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

		// Totals and money figures come from the submitted object, as computed on the approval
		// form.
		old.setQuantity(orderApply.getQuantity());
		old.setTotalMoney(orderApply.getTotalMoney());
		old.setRemainMoney(orderApply.getRemainMoney());
		old.setRetunsFullyMoney(orderApply.getRetunsFullyMoney());
		old.setRetunsOvertopMoney(orderApply.getRetunsOvertopMoney());
		old.setReturnedMoney(orderApply.getReturnedMoney());

		old.setDiscountTotalMoney(orderApply.getDiscountTotalMoney());
		old.setDiscountCanuseMoney(orderApply.getDiscountCanuseMoney());
		old.setDiscountMoney(orderApply.getDiscountMoney());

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

		// 自动补货
		old.setFreeGiftOrder(orderApply.getFreeGiftOrder());
		old.setFreeGiftTotal(orderApply.getFreeGiftTotal());
		old.setFineTotalMoney(orderApply.getFineTotalMoney());
		old.setFineMoney(orderApply.getFineMoney());
		old.setFineOverMoney(orderApply.getFineOverMoney());
		old.setFreeMoney(orderApply.getFreeMoney());
		old.setApproverId(orderApply.getApproverId());
		old.setApproveDt(orderApply.getApproveDt());
		old.setActGiftQuantity(orderApply.getActGiftQuantity());

		// The stored dt is copied back onto the submitted object, so later calls that read
		// orderApply get the same date that the discount draws receive through old.getDt().
		orderApply.setDt(old.getDt());
		// 销售模式
		old.setSpecOrderType(orderApply.getSpecOrderType());

		// The lines are replaced before the draws, so the services below see the approved lines.
		this.updateOrderApplyItems(orderApply);
		
		activityInfoService.saveOrderActivityAndProduct(orderApply.getId(), orderApply.getActivitys()
				,orderApply.getActivityProducts());
		
		// Each draw runs only for a positive amount. PRODUCT and FULL use the product total as the
		// base and GIFT uses the gift total. A null or zero discount records nothing.
		if (orderApply.getDiscountMoney() != null && orderApply.getDiscountMoney() > 0) {
			this.intRebatemgService.use(orderApply.getId(), orderApply.getNo(), orderApply.getApplyerId(), orderApply
					.getSupplierId(), orderApply.getApproverId(), orderApply.getProductTotalMoney(), orderApply
					.getDiscountMoney(), old.getDt(), "PRODUCT");
		}
		if (orderApply.getGiftDiscountMoney() != null && orderApply.getGiftDiscountMoney() > 0) {
			this.intRebatemgService.use(orderApply.getId(), orderApply.getNo(), orderApply.getApplyerId(), orderApply
					.getSupplierId(), orderApply.getApproverId(), orderApply.getGiftTotalMoney(), orderApply
					.getGiftDiscountMoney(), old.getDt(), "GIFT");
		}
		if(orderApply.getFullDiscountMoney() != null && orderApply.getFullDiscountMoney()>0){
			this.intRebatemgService.use(orderApply.getId(), orderApply.getNo(), orderApply.getApplyerId(), orderApply
					.getSupplierId(), orderApply.getApproverId(), orderApply.getProductTotalMoney(), orderApply
					.getFullDiscountMoney(), old.getDt(), "FULL");
		}
		// The full-gift discount is drawn under the same "FULL" type and product-total base as the
		// full discount, as a second call.
		if(orderApply.getFullGiftDiscountMoney() != null && orderApply.getFullGiftDiscountMoney()>0){
			this.intRebatemgService.use(orderApply.getId(), orderApply.getNo(), orderApply.getApplyerId(), orderApply
					.getSupplierId(), orderApply.getApproverId(), orderApply.getProductTotalMoney(), orderApply
					.getFullGiftDiscountMoney(), old.getDt(), "FULL");
		}
		// The other discount goes to giftIntRebatemgService with the gift total as base, unlike
		// the four draws above.
		if (orderApply.getOtherDiscountMoney() != null && orderApply.getOtherDiscountMoney() > 0) {
			this.giftIntRebatemgService.use(orderApply.getId(), orderApply.getNo(), orderApply.getApplyerId(), orderApply
					.getSupplierId(), orderApply.getApproverId(), orderApply.getGiftTotalMoney(), orderApply
					.getOtherDiscountMoney(), old.getDt());
		}
		// The fine draw is based on the whole order total, not the product or gift total.
		if (orderApply.getFineMoney() != null && orderApply.getFineMoney() > 0) {
			aplfineService.use(orderApply.getId(), orderApply.getNo(), orderApply.getApplyerId(), orderApply
					.getSupplierId(), orderApply.getApproverId(), orderApply.getTotalMoney(), orderApply
					.getFineMoney(), old.getDt());
		}
		fGiftService.useFreeGift(orderApply,precision);

		giftService.use(orderApply, orderApply.getActGiftQuantity());
		
		approvePassSaveExchangeOrdersDetail(orderApply, old);
		
		// Activity handling comes last, after every draw and the exchange-order lines, and uses
		// the order's activity handler state.
		ActivityHandler.submit(orderApply, orderApply.getActivityHandlerOrderState());
	}

	private void approvePassSaveExchangeOrdersDetail(OrderApply orderApply,
			OrderApply old) {
		// Exchange-order lines are created only when the supplier is an org and the stored order
		// has bound ids. The setting then picks the new or old path.
		Partner supplier = partnerService.getPartner(orderApply.getSupplierId());
		String newExchangeOrder = ConfigFactory.get().get("new_exchange_order");
		if(supplier.isOrg() && StringUtils.isNotEmpty(old.getExchangeOrderIds())){
			if("1".equals(newExchangeOrder)){
				approveExchangeOrders_new(old);
			}else{
				approveExchangeOrders(old);
			}
		}
	}
	
	/**
	 * Copies isFree from the order's activity products onto the stored rows that match on both
	 * product id and activity id. When no rows are stored it returns at once.
	 */
	private void updateActivityProducts(OrderApply orderApply) {
		List<OrderActivityProduct> activityProducts = orderApply.getActivityProducts();
		List<OrderActivityProduct> oap = baseDao.findEntity("from OrderActivityProduct where orderApplyId = ? "
				, new Object[]{orderApply.getId()}, OrderActivityProduct.class);
		if(Beans.isNotEmpty(oap)){
			for(OrderActivityProduct oa :activityProducts){
				for(OrderActivityProduct o :oap){
					if(o.getProductId().equals(oa.getProductId()) && o.getActivityId().equals(oa.getActivityId())){
						o.setIsFree(oa.getIsFree());
					}
				}
			}
		}else{
			return;
		}
	}

	/**
	 * Calls the interface procedure that creates the sale order. Call failures and an "E" result
	 * code both become AppException 3018, with the procedure's message where one exists.
	 */
	public void triggerEAS(String orderId) {
		Object[] objs = null;
		try {
			// The two VARCHAR types describe two output values read below: index 0 is the result
			// code and index 1 the message.
			objs = baseDao.callExecute("cx_sale_order_iface_pub.CREATE_SO_TO_IFACE", new Object[] { orderId, "F" }, new Integer[] { Types.VARCHAR, Types.VARCHAR });
		} catch (Exception e) {
			throw new AppException("3018", e.getMessage());
		}
		String code = (String) objs[0];
		String message = (String) objs[1];
		if ("E".equals(code)) {
			throw new AppException("3018", message);
		}
	}

	/**
	 * Inserts a new order and its lines, recording on the order which exchange-order path was
	 * active when it was created.
	 */
	private void saveOrderApply(OrderApply orderApply) {
		// 记录是否使用新版积分兑换订单
		if("1".equals(ConfigFactory.get().get("new_exchange_order"))){
			orderApply.setNewExchangeOrder("1");
		}else{
			orderApply.setNewExchangeOrder("0");
		}
		baseDao.save(orderApply);
		// The lines are linked after the order is saved, using the id the order then carries.
		// Their actual price and quantity start equal to the entered values.
		for (OrderApplyItem orderApplyItem : orderApply.getOrderApplyItems()) {
			orderApplyItem.setOrderApplyId(orderApply.getId());
			orderApplyItem.setActPrice(orderApplyItem.getPrice());
			orderApplyItem.setActQuantity(orderApplyItem.getQuantity());
		}
		baseDao.save(orderApply.getOrderApplyItems());
	}

	/**
	 * Copies the editable fields from the submitted order onto the stored one, with no explicit
	 * save call here.
	 */
	public void updateOrderApply(OrderApply orderApply) {

		OrderApply old = this.getSimpleOrderApply(orderApply.getId());

		// 字段有修改的在界面填写，没修改的通过隐藏字段传值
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
		old.setStoragePlace(orderApply.getStoragePlace());
		old.setLockApproveHandle(orderApply.getLockApproveHandle());
		old.setSalesman(orderApply.getSalesman());
		old.setHarvestWarehouse(orderApply.getHarvestWarehouse());
		// 存储代理商ID DIS_APPLYER_ID
		old.setDisApplyerId(orderApply.getDisApplyerId());
		// 关联订货人编号
		old.setRelatedApplyerId(orderApply.getRelatedApplyerId());
		// 未联合使用
		old.setDiscountTotalMoney(orderApply.getDiscountTotalMoney());
		old.setDiscountCanuseMoney(orderApply.getDiscountCanuseMoney());
		old.setDiscountMoney(orderApply.getDiscountMoney());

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

		// 自动补货
		old.setFreeGiftOrder(orderApply.getFreeGiftOrder());
		old.setFreeGiftTotal(orderApply.getFreeGiftTotal());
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
		// The state is copied too, so callers such as saveToAuditOrderApply set the new state on
		// the submitted object before calling this.
		old.setState(orderApply.getState());

		// The order number is filled only when the stored order has none, so an assigned number is
		// never replaced.
		if (old.getNo() == null) {
			old.setNo(orderApply.getNo());
		}

		// A submitted dt wins. Otherwise the stored dt is kept, and if that is also empty the
		// current time is used.
		if (Beans.isNotEmpty(orderApply.getDt())) {
			old.setDt(orderApply.getDt());
		}
		if (Beans.isEmpty(old.getDt())) {
			old.setDt(new Date());
		}
		// 销售模式不修改

	}

	/**
	 * Deletes every stored line and saves the submitted ones as new rows; no attempt is made to
	 * match old lines to new ones.
	 */
	private void updateOrderApplyItems(OrderApply orderApply) {
		List<OrderApplyItem> items = this.getOrderApplyItems(orderApply.getId());
		baseDao.deleteAll(items);
		// 存入会sessionFlush,为了不报异常手动生成ID
		for (OrderApplyItem item : orderApply.getOrderApplyItems()) {
			// Fresh ids are set by hand before saving, as the existing comment notes, so the
			// replaced lines are never saved under their old ids.
			item.setId(UUIDUtils.getId());
			item.setOrderApplyId(orderApply.getId());
		}
		baseDao.save(orderApply.getOrderApplyItems());
	}

	public void saveOrUpdateOrderApply(OrderApply orderApply, boolean triggerEAS) {
		// Pass-product records are handled before the order is saved or updated.
		passProductService.saveAndremoved(orderApply);
		
		// An empty id means a new order: it is inserted with its lines. Otherwise the stored order
		// is updated and its lines replaced.
		if (StringUtils.isEmpty(orderApply.getId())) {
			this.saveOrderApply(orderApply);
		} else {
			this.updateOrderApply(orderApply);
			this.updateOrderApplyItems(orderApply);
		}
		
		// 关联活动订单处理
		activityInfoService.saveOrderActivityAndProduct(orderApply.getId(),orderApply.getActivitys(),orderApply.getActivityProducts());

	}
	
	/**
	 * 退货订单
	 */
	public void saveOrUpdateOrderRtnApply(OrderApply orderApply, boolean triggerEAS,List<OrderApplyItem> forMove) {
		// The return order is saved first, so pass products saved from forMove can refer to its
		// id.
		saveOrUpdateOrderApply(orderApply, triggerEAS);
		passProductService.savePassProduct(forMove,orderApply);
	}

	/**
	 * Lists products whose name contains the given text, or all products when the name is empty,
	 * oldest first.
	 */
	public List<Product> findProducts(ProductCondition con) {
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		HQL.append("from Product where 1=1 ");
		if (StringUtils.isNotEmpty(con.getName())) {
			HQL.append(" and name like ?");
			args.add('%' + con.getName().trim() + '%');
		}

		HQL.append(" order by createDt ");
		return baseDao.findEntity(HQL.toString(), args.toArray(), Product.class);
	}

	/**
	 * 创建出库单
	 * 
	 * @param apply
	 * @param me
	 */
	public void createOrderInOut(OrderApply apply, Employee me) {
		// Creates one outbound record in the sending state, with one item per order line carrying
		// its product, line id, quantity and the order remark.
		OrderInOut io = new OrderInOut();
		io.setId(UUIDUtils.getId());
		io.setOrderId(apply.getId());
		io.setNo("CKD00001");
		io.fillInitData(me);
		io.setState(TCBJEnum.SendOrReceiveState.sending.getValue());
		
		baseDao.save(io);

		for (OrderApplyItem item : apply.getOrderApplyItems()) {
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

	/**
	 * Reopens an approved order in three steps: the check procedure must not answer "N" (error
	 * 3019), and the reapprove procedure must not answer "E" (error 3020). Only then is the state
	 * reset and every draw released.
	 */
	public void updateUnApprove(String orderId) {
		Object[] objs = baseDao.callExecute("cx_sale_order_iface_pub.check_iface_reapprove", new Object[] { orderId }, new Integer[] { Types.VARCHAR });
		String rtn = (String) objs[0];
		if ("N".equals(rtn)) {
			throw new AppException("3019");
		}

		objs = baseDao.callExecute("cx_sale_order_iface_pub.reapprove_process_btn", new Object[] { orderId, "T" }, new Integer[] { Types.VARCHAR, Types.VARCHAR });
		rtn = (String) objs[0];
		String msg = (String) objs[1];
		if ("E".equals(rtn)) {
			throw new AppException("3020", msg);
		}

		// The state goes back to approve before the releases, and the releases undo each kind of
		// draw made in approveOrderApply: discounts, other discount, fine, gifts, free gifts and
		// the free gift pool.
		baseDao.executeHQL(" update OrderApply set state = ? where id = ?", new Object[] { TCBJEnum.AuditState.approve.getValue(), orderId });
		this.intRebatemgService.unuse(orderId);
		this.giftIntRebatemgService.unuse(orderId);
		// 取消罚金
		this.aplfineService.unuse(orderId);
		
		// 合计赠品
        this.giftService.unuse(orderId);
        
        // 免费赠品
        this.fGiftService.unuse(orderId);
        this.fGiftService.unusePoll(orderId);
	}

	/**
	 * Runs the same check procedure as updateUnApprove but only reports the result: "Y" gives
	 * true, and any other answer, including null, gives false.
	 */
	public boolean canApprove(String orderId) {
		Object[] objs = baseDao.callExecute("cx_sale_order_iface_pub.check_iface_reapprove", new Object[] { orderId }, new Integer[] { Types.VARCHAR });
		String rtn = (String) objs[0];
		if ("Y".equals(rtn)) {
			return true;
		}
		return false;
	}

	/**
	 * Reuses findOrderApplys, newest update first, and replaces the page's entity list with maps
	 * that combine each order with its logistics status row.
	 */
	public Page findOrderLogitics(OrderApplyCondition con) {
		String orderBy = "order by o.lastUpdateDt desc";
		Page page = findOrderApplys(con, orderBy); 
		List<OrderApply> orders = page.getList();
		if(Beans.isEmpty(orders)){
			return page;
		}
		
		List<String> orderIds = new ArrayList<String>();
		for(OrderApply order:orders){
			// Order numbers are the key, because the logistics view stores the order number in
			// EXTEND_C5.
			orderIds.add(order.getNo());
		}
		List<Map<String, Object>> logitics = getLogitics(orderIds);
		
		List<Map<String,Object>> result = new ArrayList<Map<String,Object>>();
		for(OrderApply order:orders){
			// Every logistics row with a matching EXTEND_C5 is merged in, and a later match
			// overwrites keys set by an earlier one.
			Map<String,Object> map = order.toLogiticsMap();
			for(Map<String, Object> m : logitics){
				if(m.get("EXTEND_C5").equals(map.get("no"))){
					map.putAll(m);
				}
			}
			result.add(map);
		}
		page.setList(result);
		return page;
	}
	
	/**
	 * Reads the logistics status view through wmsDao with one bound placeholder per order number;
	 * an empty list returns an empty result without a query.
	 */
	private List<Map<String,Object>> getLogitics(List<String> orderIds){
		if(Beans.isEmpty(orderIds)){
			return new ArrayList<Map<String,Object>>();
		}
		
		// The placeholders are added in a loop: three numbers give "in (?,?,?)", and one number
		// gives "in (?)".
		StringBuilder logiticsSql = new StringBuilder("select * from TCBJWMS.V_ORDER_STATUS a where a.EXTEND_C5 in (");
		for(int i=0;i<orderIds.size();i++){
			if(i==orderIds.size()-1){
				logiticsSql.append("?)");
			}else{
				logiticsSql.append("?,");
			}
		}
		
		List<Map<String, Object>> logiticsList = wmsDao.findBySql(logiticsSql.toString(),orderIds.toArray());
		return logiticsList;
	}
	
	/**
	 * 查询物流
	 * @param id
	 */
	public Map<String, Object> findLogiticsByOrderId(String id){
		
		// Builds one order's logistics map: order fields, then its first status row, then the
		// carrier tracking list when CREATE_TIME is set, then the derived current state.
		OrderApply order = this.getOrderApply(id);
		Map<String, Object> map = order.toLogiticsMap();
		
		String[] ids = new String[]{order.getNo()};
		if (Beans.isNotEmpty(ids)) {
			List<Map<String, Object>> logitics = getLogitics(Arrays.asList(ids));
			if (!Beans.isEmpty(logitics)) {
				map.putAll(logitics.get(0));
			}
		}
        // Tracking entries are fetched only after the logistics record has a CREATE_TIME, which
        // spares a remote call for orders not yet in the logistics system.
        if (StringUtils.isNotEmpty((String) map.get("CREATE_TIME"))) {
            List<Map<String, String>> logiticsInfos = findLogiticsToESB(order.getNo());
            map.put("logiticsInfos", logiticsInfos);
        }
        map.put("currentState",getLogiticState(map));

		return map;
	}
	 /**
	  * Asks the endpoint configured as esb_queryCarrierInfo_url for up to 100 tracking rows of one
	  * order number, as a single page.
	  */
	 @SuppressWarnings({ "rawtypes", "unchecked" })
	    public List<Map<String, String>> findLogiticsToESB(String no) {
		 Map<String,Object> param = new HashMap<String,Object>();
		 Map<String,Object> sqlType = new HashMap<String, Object>();
		 param.put("currentPage", 1);
		 param.put("pageSize", 100);
		 // Status '0' rows are left out, and the rest come newest status first, then latest
		 // operation first.
		 param.put("where", " where EXTEND_C5='"+no+"' and STATUS != '0' order by STATUS DESC , OPER_TIME DESC");
		 param.put("sql","SEQ,EXTEND_C5,CODE,CODE2,CARRIER_NAME,ORG_NAME,DELIVER_START_TIME,SHIP_TIME,EXPECTED_ARRIVE_TIME,BOX_QTY,MIXED_BOX_QTY,ORDER_QTY,STATUS,CREATE_TIME,CARRIER_NO,ACT_TIME,OPER_TIME,OPER_ADDR,OPER_PERSON,OPER_INFO,PICTURE_URL,BAD_QTY,REMARK");
		 param.put("sqlType", sqlType);
		 String url = ConfigFactory.get().get("esb_queryCarrierInfo_url");
		 List<Map<String, String>> result = (List<Map<String, String>>) RequestHelper.getInstance().sendRequest(url, param);
		 
		 return result;
	 }
	/**
	 * The first timestamp found decides the state, checked from latest to earliest: signed,
	 * shipped, picking started, created, approved. If none is set the order counts as submitted.
	 */
	private String getLogiticState(Map<String,Object> map) {
		if (Beans.isNotEmpty(map.get("SIGN_TIME"))) {
			return Constant.LogiticState.received.value;
		} else if (Beans.isNotEmpty(map.get("SHIP_TIME"))) {
			return Constant.LogiticState.send.value;
		} else if (Beans.isNotEmpty(map.get("DELIVER_START_TIME"))) {
			return Constant.LogiticState.picked.value;
		} else if (Beans.isNotEmpty(map.get("CREATE_TIME"))) {
			return Constant.LogiticState.finaced.value;
		} else if (Beans.isNotEmpty(map.get("approveDt"))) {
			return Constant.LogiticState.approve.value;
		} else {
			return Constant.LogiticState.submit.value;
		}
	}	

	/**
	 * Runs one quantity query per map entry. The key is a yyyymmdd start date and the value a
	 * product id list that is pasted as it stands, so it must already be quoted and
	 * comma-separated.
	 */
	public Map<String, Double> findProductApplyQuantitys(String applyerId, String supplierId, Map<String, String> map_dates,
			Date endDt, String excludeId) {
		Map<String, Double> map = new HashMap<String, Double>();
		Set<Map.Entry<String, String>> set = map_dates.entrySet();
		for (Map.Entry<String, String> entry : set) {
			String dateStr = entry.getKey();
			String prodIds = entry.getValue();
			StringBuilder sb = new StringBuilder();
			sb.append("select item.product_id, sum(item.ACT_QUANTITY)  ");
			sb.append("     from CX_INDENT_LINE item, CX_INDENT_Apply apply");
			sb.append("     where item.INDENT_APPLY_ID = apply.ROW_ID ");
			sb.append("        and apply.NATURE = '1'");
			sb.append("       and apply.dealer_id = '" + applyerId + "'");
			sb.append("      and apply.SUPPLIER_ID = '" + supplierId + "'");
			sb.append("       and apply.INDENT_DATE >=  to_date('" + dateStr + "', 'yyyymmdd') ");
			if (endDt != null) {
				Date endNext = DateUtils.getDateAfter(endDt, 1);
				sb.append("	and apply.indent_date<=to_date('" + DateUtils.getDate(endNext, "yyyyMMdd") + "','yyyymmdd')");
			}
			if (StringUtils.isNotEmpty(excludeId)) {
				sb.append("       and apply.row_id !='" + excludeId + "'");
			}
			// The exclusions match findProductApplyQuantitys: states 0, 2-0 and 9 and undated
			// orders do not count.
			sb.append("      and (apply.INDENT_FLAG!='0' and apply.INDENT_FLAG != '2-0' and apply.INDENT_FLAG != '9')").append(" and apply.indent_date is not null ").append(
					" and item.product_id in( " + prodIds + ")").append(" group by item.product_id ");
			List<Object[]> list = baseDao.findBySql(sb.toString());
			for (Object[] objs : list) {
				String productId = (String) objs[0];
				Double quantity = objs[1] == null ? 0.0 : ((BigDecimal) objs[1]).doubleValue();
				// A product listed under several dates keeps the sum from whichever entry the map
				// iterates last.
				map.put(productId, quantity);
			}
		}
		return map;
	}

	/**
	 * First finds the quota allotments still in force that cover this applyer: directly, through
	 * its area, or through its big area. For each start date and product it then sums orders from
	 * all partners sharing that allotment.
	 */
	public Map<String, Double> findProductApplyQuantitys2(String applyerId, String supplierId, Date endDt, String excludeId) {
		StringBuilder sb = new StringBuilder();
		sb.append("select c1.ksrq,c1.prodId,wm_concat(c1.partner_id) from (");
		sb.append(" select distinct to_char(t1.START_DATE,'yyyymmdd') ksrq,t2.PRODUCT_NUMBER prodId, t2.dealer_name  partner_id ");
		sb.append(" from  CX_QY_ALLOT t1,CX_QY_ALLOT_ROW t2  ");
		// Direct allotments are those with type 'applyer' or no type, where the dealer column
		// holds this applyer's id.
		sb.append(" where t2.QUANTIFY_ALLOT_ID=t1.row_id and (t1.allot_type='applyer' or t1.allot_type is null) ");
		// The end date text is compared with today's text plus a trailing space. An end date equal
		// to today sorts below that string, so only allotments ending after today remain.
		sb.append(" and (t1.END_DATE is null  or to_char(t1.END_DATE,'yyyy-MM-dd')>'" + DateUtils.formartDate(DateUtils.now(), "yyyy-MM-dd") + " ') ");
		sb.append(" and  t2.DEALER_NAME='" + applyerId + "'");
		sb.append(" union ");
		// The area and big-area branches use the applyer's region and district from the cache.
		PartnerArea partnerArea = Cache.getPartnerAreaById(applyerId);
		sb.append("  select distinct to_char(t1.START_DATE, 'yyyymmdd') ksrq,t2.PRODUCT_NUMBER prodId,  t3.partner_id  partner_id ");
		sb.append(" from CX_QY_ALLOT t1, CX_QY_ALLOT_ROW t2, CX_PARTNERLIST_V t3 ");
		sb.append(" where t2.QUANTIFY_ALLOT_ID = t1.row_id and t1.allot_type = 'area' ");
		sb.append(" and t2.area_id = t3.region_id and t2.area_id='" + partnerArea.getRegionId() + "'");
		sb.append(" and (t1.END_DATE is null  or to_char(t1.END_DATE,'yyyy-MM-dd')>'" + DateUtils.formartDate(DateUtils.now(), "yyyy-MM-dd") + " ') ");
		sb.append(" union ");
		sb.append("  select distinct to_char(t1.START_DATE, 'yyyymmdd') ksrq,t2.PRODUCT_NUMBER prodId, t3.partner_id partner_id  ");
		sb.append(" from CX_QY_ALLOT t1, CX_QY_ALLOT_ROW t2, CX_PARTNERLIST_V t3 ");
		sb.append(" where t2.QUANTIFY_ALLOT_ID = t1.row_id and t1.allot_type ='bigArea' ");
		sb.append(" and t2.bigarea_id = t3.district_id and t2.bigarea_id='" + partnerArea.getDistrictId() + "'");
		sb.append(" and (t1.END_DATE is null  or to_char(t1.END_DATE,'yyyy-MM-dd')>'" + DateUtils.formartDate(DateUtils.now(), "yyyy-MM-dd") + " ') ");
		// Partner ids are aggregated per start date and product, so each row turns into one
		// follow-up query.
		sb.append("  ) c1 group by c1.ksrq,c1.prodId ");
		List<Object[]> list = baseDao.findBySql(sb.toString());
		Map<String, Double> map = new HashMap<String, Double>();
		for (Object[] objects : list) {
			String dateStr = objects[0].toString();
			// stringToSplit turns "a,b" into "a','b"; the SQL below adds the outer quotes, giving
			// in('a','b').
			String prodId = StringUtils.stringToSplit(objects[1].toString(), ",", "','");
			String partnerIds = StringUtils.stringToSplit(transferClobToString(objects[2]), ",", "','");

			StringBuilder sql = new StringBuilder();
			sql.append("select item.product_id, sum(item.ACT_QUANTITY)  ");
			sql.append(" from CX_INDENT_LINE item, CX_INDENT_Apply apply");
			sql.append(" where item.INDENT_APPLY_ID = apply.ROW_ID and apply.NATURE = '1'");
			sql.append(" and apply.dealer_id in('" + partnerIds + "')");
			sql.append(" and apply.SUPPLIER_ID = '" + supplierId + "'");
			sql.append(" and apply.INDENT_DATE >=  to_date('" + dateStr + "', 'yyyymmdd') ");
			if (endDt != null) {
				Date endNext = DateUtils.getDateAfter(endDt, 1);
				sql.append(" and apply.indent_date<=to_date('" + DateUtils.getDate(endNext, "yyyyMMdd") + "','yyyymmdd')");
			}
			if (StringUtils.isNotEmpty(excludeId)) {
				sql.append(" and apply.row_id !='" + excludeId + "'");
			}
			sql.append(" and (apply.INDENT_FLAG!='0' and apply.INDENT_FLAG != '2-0' and apply.INDENT_FLAG != '9')");
			sql.append(" and apply.indent_date is not null ");
			sql.append(" and item.product_id in ('" + prodId + "')");
			sql.append(" group by item.product_id ");
			List<Object[]> list2 = baseDao.findBySql(sql.toString());
			for (Object[] objs : list2) {
				String productId = (String) objs[0];
				Double quantity = objs[1] == null ? 0.0 : ((BigDecimal) objs[1]).doubleValue();
				// A product found under several start dates keeps the sum from the last group
				// read.
				map.put(productId, quantity);
			}
		}
		return map;
	}

	// 退货审批
	public void approveRtnOrderApply(OrderApply orderApply) {
		// Approval for return orders: it copies the form fields, including state and the
		// scan-return fields, and replaces the lines, without drawing any discount, fine or gift.
		OrderApply old = this.getSimpleOrderApply(orderApply.getId());
		old.setContacts(orderApply.getContacts());
		old.setPhone(orderApply.getPhone());
		old.setShippingAddress(orderApply.getShippingAddress());
		old.setOrderContacts(orderApply.getOrderContacts());
		old.setOrderPhone(orderApply.getOrderPhone());
		old.setPurchaseNo(orderApply.getPurchaseNo());

		// 带默认值字段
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

		old.setState(orderApply.getState());

		old.setQuantity(orderApply.getQuantity());
		old.setTotalMoney(orderApply.getTotalMoney());

		old.setRemainMoney(orderApply.getRemainMoney());
		old.setRetunsFullyMoney(orderApply.getRetunsFullyMoney());
		old.setRetunsOvertopMoney(orderApply.getRetunsOvertopMoney());
		old.setReturnedMoney(orderApply.getReturnedMoney());

		// 未联合使用
		old.setDiscountTotalMoney(orderApply.getDiscountTotalMoney());
		old.setDiscountCanuseMoney(orderApply.getDiscountCanuseMoney());
		old.setDiscountMoney(orderApply.getDiscountMoney());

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
		old.setFineTotalMoney(orderApply.getFineTotalMoney());
		old.setFineMoney(orderApply.getFineMoney());
		old.setFineOverMoney(orderApply.getFineOverMoney());
		old.setFreeMoney(orderApply.getFreeMoney());
		old.setApproverId(orderApply.getApproverId());
		old.setApproveDt(orderApply.getApproveDt());
		old.setActGiftQuantity(orderApply.getActGiftQuantity());

		old.setOaIfaceCode(orderApply.getOaIfaceCode());
		
		//扫码退货更新字段
		old.setSaleDistribution(orderApply.getSaleDistribution());
		// Sale distribution, amounts, return type, return date and approval remark are taken from
		// the form so that scan-based returns keep their captured values.
		old.setAmount(orderApply.getAmount());
		old.setInAmount(orderApply.getInAmount());
		old.setRtnType(orderApply.getRtnType());
		old.setRtn_date(orderApply.getRtn_date());
		old.setApproveRemark(orderApply.getApproveRemark());
		// The stored dt is copied back onto the submitted object, matching approveOrderApply.
		orderApply.setDt(old.getDt());
		// 销售模式不能修改

		this.updateOrderApplyItems(orderApply);
	}
	
	
	/**
	 * Pages the pass-product rows of one order with Constant.DEFAULT_ROWS per page.
	 */
	public Page  findRtnPassProduct(String id,int pageNo){
		
		List<Object> args = new ArrayList<Object>();
		args.add(id);
		String hql = " select distinct o from PassProduct o where orderApplyId= ?";
		Page page = baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageNo);
		return page;
	}

	/**
	 * 退货单反审核
	 * 
	 * @param orderId
	 */

	public void unRtnApprove(String orderId) {

		
		// Same two procedure checks as updateUnApprove (error 3019 on "N", 3020 on "E"), but
		// afterwards it only resets the state and releases nothing.
		Object[] objs = baseDao.callExecute("cx_sale_order_iface_pub.check_iface_reapprove", new Object[] { orderId }, new Integer[] { Types.VARCHAR });
		String rtn = (String) objs[0];
		if ("N".equals(rtn)) {
			throw new AppException("3019");
		}

		objs = baseDao.callExecute("cx_sale_order_iface_pub.reapprove_process_btn", new Object[] { orderId, "T" }, new Integer[] { Types.VARCHAR, Types.VARCHAR });
		rtn = (String) objs[0];
		String msg = (String) objs[1];
		if ("E".equals(rtn)) {
			throw new AppException("3020", msg);
		}

		baseDao.executeHQL(" update OrderApply set state = ? where id = ?", new Object[] { TCBJEnum.AuditState.approve.getValue(), orderId });
	}
	
	/**
	 * 客户编码和客户名称取crm okeyId
	 * @param no
	 * @param applyerName
	 * @return
	 */
	private List<String> getPartnerId(String no,String applyerName){
		// Finds partner ids whose client number or name contains the given text. It returns null,
		// not an empty list, when both inputs are empty; callers read null as "no search filter".
		List<String> result = new ArrayList<String>();
		List<Object> args = new ArrayList<Object>();
		StringBuilder hql = new StringBuilder(" from Partner where 1=1");
		if(Beans.isEmpty(no) && Beans.isEmpty(applyerName)){
			return null;
		}
		if(Beans.isNotEmpty(no)){
			hql.append(" and clientAppNo like ?");
			args.add("%"+no+"%");
		}
		if(Beans.isNotEmpty(applyerName)){
			hql.append(" and name like ?");
			args.add("%"+applyerName+"%");
		}
		List<Partner> list = baseDao.findEntity(hql.toString(),args.toArray(),Partner.class);
		for(Partner p: list){
			result.add(p.getId());
		}
		return result;
	}
	
	
	/**
	 * 我的退货订单年度报表
	 * @param con
	 * @return
	 */
	private Page myRtnOrderAnnualReportPage(OrderApplyCondition con){
		// Report for the current partner only: it maps the partner to its customer codes, asks the
		// eas_rtnorder_annual endpoint for a row count and then for one page, and adds on-road
		// amounts.
		Map<String,Object> param = new HashMap<String,Object>();
		String partnerId = con.getCurrentPartnerId();
		
		List<String> partnerIds = new ArrayList<String>();
		partnerIds.add(partnerId);
		
		// The select list renames remote columns to the keys the page shows. CURRENTALLOWAMOUNT
		// fills both canUseAmount and termEndAmount.
		String sql =" ORGID as \"orgId\",ORGNUM as \"orgNum\",CUSNUM as \"cusNo\",CUSNAME as \"cusName\", "
				+ "STARTDATE as \"startDate\",TOTAL as \"initAmount\",TOTALAMOUNT as \"shipTotalAmount\","
				+ "ALLOWAMOUNT as \"canReturnAmount\",RETURNAMOUNT as \"usedAmount\","
				+ "CURRENTALLOWAMOUNT as \"canUseAmount\" ,CURRENTALLOWAMOUNT as \"termEndAmount\" ,"
				+ "RETOTALAMOUNT as \"accumulate\" ";
		
		StringBuilder where = new StringBuilder("");
		// The remote side filters by its own org id, translated from the configured auto_orgId
		// through the relation table.
		String orgId = this.getEasOrgIdByCrmOrgId(ConfigFactory.get().get("auto_orgId"));
		where.append(" where ORGNUM ='"+orgId+"' ");
		// Codes are joined with "','" inside the quotes, so codes A and B give in('A','B').
		List<String> cusNos = getExtendCodeByPartnerIds(partnerIds.toArray(new String[0]));
		String cusNoStr = StringUtils.listToString(cusNos, "','");
		where.append(" and CUSNUM in('"+cusNoStr+"') ");
		
		// The number and name filters are escaped with quoteLiteral because they are written into
		// the remote where text as literals.
		if(Beans.isNotEmpty(con.getNo())){
			where.append(" and CUSNUM  like '%"+quoteLiteral(con.getNo())+"%'");
		}
		if(Beans.isNotEmpty(con.getApplyerName())){
			where.append(" and CUSNAME like '%"+quoteLiteral(con.getApplyerName())+"%' ");
		}
		
		param.put("sql", sql);
		param.put("where", where.toString());
		
		// The same map is sent twice. First "sql" holds count(1) with page 1; then it is reset to
		// the column list with the caller's page number. The where text stays the same for both.
		String sqlCount = " count(1) as \"rowCount\" ";
		param.put("sql", sqlCount);
		param.put("currentPage", 1);
		param.put("pageSize", Beans.isEmpty(con.getPageSize())?10:con.getPageSize());
		
		List<Map<String,Object>> countList = (List<Map<String, Object>>) EasRequestHelper.getInstance().sendRequest(ConfigFactory.get().get("eas_rtnorder_annual"), param);
		
		param.put("sql", sql);
		param.put("currentPage", con.getPageno());
		
		List<Map<String,Object>> data = (List<Map<String, Object>>) EasRequestHelper.getInstance().sendRequest(ConfigFactory.get().get("eas_rtnorder_annual"), param);
		
		if(Beans.isNotEmpty(data)){
			generateOnRoadAmount(partnerIds,data);
		}
		
		// An empty page is returned unless both the count and the data calls bring rows. The page
		// is built with Constant.DEFAULT_ROWS even though the request used the caller's size or
		// 10.
		Page p = new Page(null,0,Constant.DEFAULT_ROWS,0);
		if(Beans.isNotEmpty(countList) && Beans.isNotEmpty(data)){
			int count = Integer.valueOf(countList.get(0).get("rowCount").toString());
			p =  new Page(data,con.getPageno(),Constant.DEFAULT_ROWS,count);
		}
		return p;
		
	}
	
	/**
	 * 客户退货订单年度报表
	 * @param con
	 * @return
	 */
	private Page customerRtnOrderAnnualReportPage(OrderApplyCondition con){
		
		// Report for the customers the current employee may see, narrowed by the optional number
		// or name search, and then fetched through the same two-call pattern as the own-partner
		// report.
		String partnerId = con.getCurrentPartnerId();
		Map<String,Object> param = new HashMap<String,Object>();
		
		List<String>  partnerIds = new ArrayList<String>();
		
		List<String>  searchPartnerId =getPartnerId(con.getNo(), con.getApplyerName());
		
		String employeeId = con.getEmployeeId();
		//根据当前登录人获取有权限的客户id
		String partnerIdStr = personnelService.getPartnerIds(employeeId);
		// Unless the permission lookup returns the literal '1-2-3' list, the quoted id list is
		// unquoted and split. For example, "'a','b'" becomes [a, b].
		if(!"'1-2-3'".equals(partnerIdStr)){
			partnerIds = Arrays.asList(partnerIdStr.replace("'", "").split(","));
		}else{
			// In the '1-2-3' case the customers come instead from partner regions whose region or
			// district is among the employee's regions, under the current supplier.
			String regions = personnelService.getFRegionsByUserId(employeeId);
			StringBuilder hql = new StringBuilder(" from PartnerRegion c where  ");
			hql.append(" (c.regionId in ( ");
			hql.append(regions);
			hql.append(") or c.districtId in ( ");
			hql.append(regions);
			hql.append(" ))");
			hql.append(" and c.supplierId  = '"+partnerId+"'");
			List<PartnerRegion> result = baseDao.findEntity(hql.toString(),PartnerRegion.class);
			if(Beans.isNotEmpty(result)){
				for(PartnerRegion p:result){
					partnerIds.add(p.getApplyerId());
				}
			}
		}
		// With no search text every permitted partner is reported. Otherwise the search hits are
		// cut down to the permitted ones by retainAll.
		if(searchPartnerId == null){
			searchPartnerId = new ArrayList<String>();
			searchPartnerId.addAll(partnerIds);
		}else{
			searchPartnerId.retainAll(partnerIds);
		}
		String sql =" ORGID as \"orgId\",ORGNUM as \"orgNum\",CUSNUM as \"cusNo\",CUSNAME as \"cusName\", "
				+ "STARTDATE as \"startDate\",TOTAL as \"initAmount\",TOTALAMOUNT as \"shipTotalAmount\","
				+ "ALLOWAMOUNT as \"canReturnAmount\",RETURNAMOUNT as \"usedAmount\","
				+ "CURRENTALLOWAMOUNT as \"canUseAmount\" ,CURRENTALLOWAMOUNT as \"termEndAmount\" ,"
				+ "RETOTALAMOUNT as \"accumulate\" ";
		
		StringBuilder where = new StringBuilder("");
		String orgId = this.getEasOrgIdByCrmOrgId(ConfigFactory.get().get("auto_orgId"));
		where.append(" where ORGNUM ='"+orgId+"' ");
		// Customer codes are put in the remote filter through SqlUtils.getInSql rather than the
		// single quoted list used by the own-partner report.
		List<String> cusNos = getExtendCodeByPartnerIds(searchPartnerId.toArray(new String[0]));
		where.append(" and ("+SqlUtils.getInSql(cusNos, "CUSNUM")+") ");
		
		if(Beans.isNotEmpty(con.getNo())){
			where.append(" and CUSNUM  like '%"+quoteLiteral(con.getNo())+"%'");
		}
		if(Beans.isNotEmpty(con.getApplyerName())){
			where.append(" and CUSNAME like '%"+quoteLiteral(con.getApplyerName())+"%' ");
		}
		
		param.put("sql", sql);
		param.put("where", where.toString());
		
		String sqlCount = " count(1) as \"rowCount\" ";
		param.put("sql", sqlCount);
		param.put("currentPage", 1);
		param.put("pageSize", Beans.isEmpty(con.getPageSize())?10:con.getPageSize());
		
		List<Map<String,Object>> countList = (List<Map<String, Object>>) EasRequestHelper.getInstance().sendRequest(ConfigFactory.get().get("eas_rtnorder_annual"), param);
		
		param.put("sql", sql);
		param.put("currentPage", con.getPageno());
		
		List<Map<String,Object>> data = (List<Map<String, Object>>) EasRequestHelper.getInstance().sendRequest(ConfigFactory.get().get("eas_rtnorder_annual"), param);
		if(Beans.isNotEmpty(data)){
			generateOnRoadAmount(searchPartnerId,data);
		}
		
		Page p = new Page(null,0,Constant.DEFAULT_ROWS,0);
		if(Beans.isNotEmpty(countList) && Beans.isNotEmpty(data)){
			int count = Integer.valueOf(countList.get(0).get("rowCount").toString());
			p =  new Page(data,con.getPageno(),Constant.DEFAULT_ROWS,count);
		}
		return p;
	}
	
	
	
	/**
	 * 获取年度报表的，crm 客户退货订单年度报表
	 * @param con
	 * @return
	 */
	public Page rtnOrderAnnualReportPage(OrderApplyCondition con){
		// Report type "1" gives the customer report, and any other value, including null, gives
		// the own-partner report.
		String type = con.getReportType();
		if("1".equals(type)){
			return customerRtnOrderAnnualReportPage(con);	
		}else{
			return myRtnOrderAnnualReportPage(con);
		}
	}
	
	public String getEasOrgIdByCrmOrgId(String orgId){
		// Returns the first mapped remote org id, or null when the CRM org has no mapping row.
		List ids = baseDao.findBySql("select EAS_ORG_ID  from cx_crm_eas_orgid_relation where CRM_ORG_ID = '"+orgId+"'");
		if(Beans.isNotEmpty(ids)){
			return ids.get(0).toString();
		}
		return null;
	}
	
	/**
	 * 根据申请人Id获取EAS中的cusNo
	 * @param partnerIds
	 * @return
	 */
	private List<String> getExtendCodeByPartnerIds(String ...partnerIds){
		// Collects the distinct non-empty external codes of the given applyers. The HashSet
		// removes duplicates and does not keep the input order.
		List<String> list = new ArrayList<String>();
		Set<String> set = new HashSet<String>();
		StringBuilder hql = new StringBuilder(" from Customer c where ");
		hql.append(SqlUtils.getInSql(Arrays.asList(partnerIds), "c.applyerId"));
		List<Customer> result = baseDao.findEntity(hql.toString(),Customer.class);
		if(Beans.isNotEmpty(result)){
			for(Customer c: result){
				if(Beans.isNotEmpty(c.getExtCode())){
					set.add(c.getExtCode());
				}
			}
		}
		list.addAll(set);
		return list;
	}
	
	/**
	 * 补充在途退货金额及客户区域信息
	 * @param partnerIds
	 * @param data
	 */
	private void generateOnRoadAmount(List<String> partnerIds,List<Map<String,Object>> data){
		// Sums amount_summary of return orders in flags 2, 3, 4, 7 and 10 per customer code. The
		// quoted aliases keep the "cusNo" and "amount" key case in the returned maps.
		StringBuilder sql = new StringBuilder("select d.ExtCode as \"cusNo\",sum(c.amount_summary) as \"amount\" from cx_indent_apply c left outer join CX_AWK_PRTNR_ACCOUNTLIST_VIEW d");
		sql.append(" on c.dealer_id = d.PartnerId");
		sql.append(" where c.nature ='2' ");
		sql.append(" and ("+SqlUtils.getInSql(partnerIds, "c.dealer_id")+") ");
		sql.append(" and c.indent_flag in ('2', '3','4','7','10')");
		sql.append(" group by d.ExtCode");
		List<Map<String,Object>> result = newBaseDao.findBySql(sql.toString());
		if(Beans.isNotEmpty(result)){
			// Rows without a customer code are dropped before matching, because they cannot be
			// joined to report rows.
			Map<String,Object> resultMap = new HashMap<String, Object>();
			for(Map<String,Object> m: result){
				if(Beans.isNotEmpty(m.get("cusNo"))){
					resultMap.put(m.get("cusNo").toString(), m.get("amount"));
				}
			}
			
			for(Map<String,Object> m: data){
				// Each report row gets onRoadAmount when its code has a sum, and gets the CRM
				// number and area names when the cache knows the customer.
				Object amount =resultMap.get(m.get("cusNo").toString());
				Customer c = Cache.getCustomerByExtCode_long(m.get("cusNo").toString());
				if(Beans.isNotEmpty(amount)){
					m.put("onRoadAmount", amount);
				}
				if(Beans.isNotEmpty(c)){
					m.put("no", c.getApplyerCode());
					m.put("bigAreaName", c.getBigAreaName());
					m.put("areaName", c.getAreaName());
				}
			}
			
		}
		
	}
	
	/**
	 * 客户的退货订单年度报表
	 * @param con
	 * @return
	 */
	public List<Map<String, Object>> getCustomerRtnOrderAnnualReport( OrderApplyCondition con) {
		
		// Collects the permitted partners in the same way as customerRtnOrderAnnualReportPage, but
		// with no search narrowing, and returns the rows directly instead of a page.
		String partnerId = con.getCurrentPartnerId();
		List<String> partnerIds = new ArrayList<String>();
		String employeeId = con.getEmployeeId();
		//根据当前登录人获取有权限的客户id
		String partnerIdStr = personnelService.getPartnerIds(employeeId);
		// Partners come either from the unquoted permission list or, for the literal '1-2-3'
		// answer, from the employee's regions under the current supplier.
		if(!"'1-2-3'".equals(partnerIdStr)){
			partnerIds = Arrays.asList(partnerIdStr.replace("'", "").split(","));
		}else{
			String regions = personnelService.getFRegionsByUserId(employeeId);
			StringBuilder hql = new StringBuilder(" from PartnerRegion c where  ");
			hql.append(" (c.regionId in ( ");
			hql.append(regions);
			hql.append(") or c.districtId in ( ");
			hql.append(regions);
			hql.append(" ))");
			hql.append(" and c.supplierId  = '"+partnerId+"'");
			List<PartnerRegion> result = baseDao.findEntity(hql.toString(),PartnerRegion.class);
			if(Beans.isNotEmpty(result)){
				for(PartnerRegion p:result){
					partnerIds.add(p.getApplyerId());
				}
			}
		}
		return getAnnualReportFromEas(partnerIds,con);
	}
	
	@SuppressWarnings("unchecked")
	private List<Map<String,Object>> getAnnualReportFromEas(List<String> partnerIds,OrderApplyCondition con){
		// Fetches every row in one call: the page size is set to the number of partners, and each
		// partner maps to at least one code.
		Map<String,Object> param = new HashMap<String,Object>();
		String sql =" ORGID as \"orgId\",ORGNUM as \"orgNum\",CUSNUM as \"cusNo\",CUSNAME as \"cusName\", "
				+ "STARTDATE as \"startDate\",TOTAL as \"initAmount\",TOTALAMOUNT as \"shipTotalAmount\","
				+ "ALLOWAMOUNT as \"canReturnAmount\",RETURNAMOUNT as \"usedAmount\","
				+ "CURRENTALLOWAMOUNT as \"canUseAmount\" ,CURRENTALLOWAMOUNT as \"termEndAmount\" ,"
				+ "RETOTALAMOUNT as \"accumulate\" ";
		
		StringBuilder where = new StringBuilder("");
		String orgId = this.getEasOrgIdByCrmOrgId(ConfigFactory.get().get("auto_orgId"));
		
		where.append(" where ORGNUM ='"+orgId+"' ");
		List<String> cusNos = getExtendCodeByPartnerIds(partnerIds.toArray(new String[0]));
		where.append(" and  ("+SqlUtils.getInSql(cusNos, "CUSNUM")+") ");
		
		if(Beans.isNotEmpty(con.getNo())){
			where.append(" and CUSNUM  like '%"+quoteLiteral(con.getNo())+"%'");
		}
		if(Beans.isNotEmpty(con.getApplyerName())){
			where.append(" and CUSNAME like '%"+quoteLiteral(con.getApplyerName())+"%' ");
		}
		
		param.put("sql", sql);
		param.put("where", where.toString());
		param.put("sql", sql);
		param.put("pageSize", partnerIds.size());
		param.put("currentPage", 1);
		List<Map<String,Object>> data = (List<Map<String, Object>>) EasRequestHelper.getInstance().sendRequest(ConfigFactory.get().get("eas_rtnorder_annual"), param);
		
		if(Beans.isNotEmpty(data)){
			generateOnRoadAmount(partnerIds,data);
		}
		return data;
	}
	
	
	/**
	 * Reads a sheet whose columns map in order to productNo, quantity and batchNum. A missing file
	 * is logged and rethrown as an AppException.
	 */
	public List<Map> readExcel(String filePath) {
		List<Map> datas = new ArrayList<Map>();
		String[] headers = { "productNo",  "quantity","batchNum"};
		try {
			datas = Excels.readExcel(filePath, new FileInputStream(filePath), headers);
		} catch (FileNotFoundException e) {
			Log.error("upload error",e);
			throw new AppException("解析excel出错");
		}
		return datas;

	}

	/**
	 * Checks uploaded rows against the products on offer and returns one message per problem; an
	 * empty list means every row passed.
	 */
	public List<AdjustStockUtil> validataExcel(List<Map> datas, List<OrderProduct> products) {
		List<AdjustStockUtil> megs = new ArrayList<AdjustStockUtil>();
		Map<String, OrderProduct> orderProductMap = new HashMap<String, OrderProduct>();
		for (OrderProduct product : products) {
			orderProductMap.put(product.getNo(), product);
		}
		// Data rows are numbered from 2 upward in the messages, so the first entry in datas is
		// reported as row 2.
		int line = 2;
		HashMap<String, String> map = new HashMap<String, String>();
		for (Map<String, String> data : datas) {
			// handleMsg returns true only when there is no error, so the product id is filled in
			// only for known product numbers.
			if (handleMsg(line, "产品编号", (orderProductMap.get(data.get("productNo")) == null ? "不正确" : null), megs)) {
				OrderProduct orderProduct = orderProductMap.get(data.get("productNo"));
				data.put("productId", orderProduct.getId());
				// The first row using a product number is recorded. A later row with the same
				// number gets a "不能重复" message, though its productId is still set.
				if (map.get(data.get("productNo")) != null) {
					handleMsg(line, "产品编号", "不能重复", megs);
				} else {
					map.put(data.get("productNo"), String.valueOf(line));
				}
			}
			// A blank or space-only quantity is reported as missing. Any other value is checked as
			// a number by ValidataUtils, which returns an empty message when it is valid.
			if (data.get("quantity") == null || data.get("quantity").trim().length() < 1) {
				handleMsg(line, "数量", "不能为空", megs);
			} else {
				handleMsg(line, "数量", ValidataUtils.validataDoubleOrNull(data.get("quantity")), megs);
			}
			line++;
		}

		return megs;
	}

	/**
	 * Doubles every single quote and passes null through, so the value can sit inside a quoted SQL
	 * literal.
	 */
	private String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Records a message of the form "Excel中第N行:(field)msg" and returns false when msg is
	 * non-empty; it returns true when there is nothing to report.
	 */
	private boolean handleMsg(int line, String fieldName, String msg, List<AdjustStockUtil> megs) {
		if (StringUtils.isNotEmpty(msg)) {
			String result = "Excel中第" + line + "行:" + "(" + fieldName + ")" + msg;
			megs.add(new AdjustStockUtil(result));
			return false;
		}
		return true;
	}

	/**
	 * Loads one page of return start balances for the current org under the fixed org name,
	 * reusing the condition's number as the year filter and its product number as the customer
	 * code filter.
	 */
	public void getOrderRtnStart(OrderApplyCondition con, Employee em, Model model) {
		List<Object> args = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("");
		sql.append("from OrderRtnStart where ORGNAME='佰嘉子公司-健力多' and orgid=? ");
		args.add(em.getCurrentPartner().getOrganizationid());
		if (Beans.isNotEmpty(con.getNo())) {
			sql.append(" and YEAR = ? ");
			args.add(con.getNo());
		}
		if (Beans.isNotEmpty(con.getProductNo())) {
			sql.append(" and CNO = ? ");
			args.add(con.getProductNo());
		}
		// A missing page size is set on the condition for the view; the search itself always uses
		// Constant.DEFAULT_ROWS.
		if (con.getPageSize() == null) {
			con.setPageSize(Constant.DEFAULT_ROWS);
		}
		sql.append("order by created desc");
		Page page = baseDao.search(sql.toString(), args.toArray(), Constant.DEFAULT_ROWS, con.getPageno());
		model.addAttribute("me", em);
		model.addAttribute("orderApplys", page);
		model.addAttribute("condition", con);
	}

	/**
	 * Checks the balance import rows and returns row label to message, or null when every row is
	 * valid.
	 */
	public Map<String, String> validateExcelsheet(List<Map> data, String orgid) {
		Map<String, String> errorMsg = new HashMap<String, String>();
		if (Beans.isNotEmpty(data)) {
			int i = 2;
			for (Map m : data) {
				// A row missing any of year, customer code, name, proportion or balance gets one
				// combined message and no lookup.
				if (Beans.isEmpty(m.get("year")) || Beans.isEmpty(m.get("cno")) || Beans.isEmpty(m.get("cname"))
						|| Beans.isEmpty(m.get("proportion")) || Beans.isEmpty(m.get("balance"))) {
					errorMsg.put("行 " + String.valueOf(i), "年度，客户编码，客户名称，退款比例，余额都不能为空");
					i++;
				} else {
					String cno = m.get("cno").toString();
					// A customer code unknown under this org marks its row; the message says
					// nothing from the sheet will be imported.
					List list = baseDao.findBySql("select row_id FROM CX_AWK_PARTNERLIST_VIEW where csn=? and Master_Ou_Id=?", new Object[] { cno, orgid });
					if (list.size() < 1) {
						errorMsg.put("行 " + String.valueOf(i), "此客户编码不存在,本次所有数据将不会导入。");
					}
					i++;
				}
			}
		}
		return Beans.isEmpty(errorMsg) ? null : errorMsg;
	}

	/**
	 * Updates or inserts one start balance per row, keyed by year, customer code and org under the
	 * fixed org name. It returns null in every case.
	 */
	public String saveExcelData(List<Map> sheet1, Employee em) {
		for (Map<String, String> map1 : sheet1) {
			List list = baseDao.findBySql("select row_id FROM cx_rtnorder_start where orgname='佰嘉子公司-健力多' and year=? and cno=? and orgid=? ", new Object[] {
					map1.get("year"), map1.get("cno"), em.getCurrentPartner().getOrganizationid() });
			if (list.size() > 0) {
				// An existing row keeps its year, code and creator and gets new name, proportion,
				// balance and update time.
				OrderRtnStart orderRtnStart = this.findByOrderRtnStart(list.get(0).toString());
				orderRtnStart.setCname(map1.get("cname"));
				orderRtnStart.setProportion(map1.get("proportion"));
				orderRtnStart.setBalance(map1.get("balance"));
				orderRtnStart.setUpdatedt(new Date());
				orderRtnStart.setOrgid(em.getCurrentPartner().getOrganizationid());
				baseDao.saveOrUpdate(orderRtnStart);
			} else {
				OrderRtnStart orderRtnStart = new OrderRtnStart();
				orderRtnStart.setId(UUID.randomUUID().toString().replace("-", ""));
				orderRtnStart.setCreateorid(em.getId());
				orderRtnStart.setCreated(new Date());
				orderRtnStart.setYear(map1.get("year"));
				orderRtnStart.setOrgname("佰嘉子公司-健力多");
				orderRtnStart.setCno(map1.get("cno"));
				orderRtnStart.setCname(map1.get("cname"));
				orderRtnStart.setProportion(map1.get("proportion"));
				orderRtnStart.setBalance(map1.get("balance"));
				orderRtnStart.setUpdatedt(new Date());
				orderRtnStart.setOrgid(em.getCurrentPartner().getOrganizationid());
				baseDao.save(orderRtnStart);
			}
		}
		return null;
	}

	public OrderRtnStart findByOrderRtnStart(String id) {
		return baseDao.get(OrderRtnStart.class, id);
	}

	/**
	 * Saves the edited record but keeps the org name, creator and creation time from the stored
	 * copy, and takes the org id from the current partner.
	 */
	public void saveOrderRtnStart(OrderRtnStart order, OrderRtnStart orderRtnStart, Employee me) {
		order.setOrgname(orderRtnStart.getOrgname());
		order.setCreateorid(orderRtnStart.getCreateorid());
		order.setCreated(orderRtnStart.getCreated());
		order.setUpdatedt(new Date());
		order.setOrgid(me.getCurrentPartner().getOrganizationid());
		baseDao.saveOrUpdate(order);
	}

	public void deleteOrderRtnStart(String id) {
		OrderRtnStart orderRtnStart = baseDao.get(OrderRtnStart.class, id);
		baseDao.delete(orderRtnStart);
	}
	
	/**
	 * Fills rtnInfo with one partner's return allowance for the window from December 1 of last
	 * year up to, but not including, December 1 of this year. Every figure is formatted with two
	 * decimals, and zero is shown as "0".
	 */
	public void getRtnOrderInfo(Map<String, Object> rtnInfo,OrderApply orderApply,Employee me){
		// "#.00" writes 0 as ".00" and 0.5 as ".50". For that reason each figure is tested for
		// zero and written as "0" instead, and parseDouble still reads the forms without a leading
		// digit.
		DecimalFormat df = new DecimalFormat("#.00");
		String parPartnerId = orderApply.getApplyerId();    //合作伙伴
		Partner partner2 = Cache.getPartner(parPartnerId);   //合作伙伴
		// Shipped amount: the sale and return bill totals of org 010801 for orders of this dealer,
		// whether the order sits in the shoppe or the indent table.
		List amount_list = baseDao.findBySql("select sum(totalamount) from v_scp_saleissuebill_t t1,(select indent_number,dealer_id FROm cx_shoppe_apply "
				+ "union all select indent_number,dealer_id  FRom cx_indent_apply) t2 where t1.crm_order_number=t2.indent_number "
				+ "and to_char(T1.created_date,'YYYY-MM-DD')>='"+(DateUtils.getYear()-1)+"-12-01' "
						+ "and to_char(T1.created_date,'YYYY-MM-DD')<'"+(DateUtils.getYear())+"-12-01' "
						+ "and T1.bizTypename in('普通销售','普通销售退货') "
						+ "and org_id='010801' "
						+ "and t2.dealer_id='"+parPartnerId+"'");
		double amount = 0;
		if(amount_list.size()>0){
			try{
				// A null sum reads as "0", and a value that cannot be parsed leaves the figure at
				// 0 because the exception is swallowed.
				String temp = amount_list.get(0)==null?"0":amount_list.get(0).toString();
				amount = Double.parseDouble(temp);
				amount =Double.parseDouble(df.format(amount));
			}catch(Exception e){}
		}
		
		// Used allowance: AMOUNT of '正常退货' return orders dated in the window with flag 7, 3, 4, 5
		// or 6.
		List usedAmount_list = baseDao.findBySql("select sum(AMOUNT) FROM cx_indent_apply t where t.nature='2' and to_char(t.rtn_date,'YYYY-MM-DD')>='"+(DateUtils.getYear()-1)+"-12-01' "
				+ "and to_char(t.rtn_date,'YYYY-MM-DD')<'"+(DateUtils.getYear())+"-12-01' "
						+ "and t.indent_flag in ('7','3','4','5','6') "
						+ "and t.RTNTYPE='正常退货' "
						+ "and t.dealer_id='"+parPartnerId+"'");
		double usedAmount = 0;
		if(usedAmount_list.size()>0){
			try{
				String temp = usedAmount_list.get(0)==null?"0":usedAmount_list.get(0).toString();
				usedAmount = Double.parseDouble(temp);
				usedAmount = Double.parseDouble(df.format(usedAmount));
			}catch(Exception e){}
		}
		
		// Manual adjustments of type '退货使用额度' in the window for this org are added to the used
		// amount.
		List amountChangeUse_list = baseDao.findBySql("select sum(val) from cx_amount_change t where t.no='"+partner2.getNo()+"' "
				+ "and t.type='退货使用额度' "
						+ "and to_char(t.dates,'YYYY-MM-DD')>='"+(DateUtils.getYear()-1)+"-12-01' "
								+ "and to_char(t.dates,'YYYY-MM-DD')<'"+(DateUtils.getYear())+"-12-01' "
										+ "and t.orgid='"+me.getCurrentPartner().getOrganizationid()+"'");
		double amountChangeUse = 0;
		if(amountChangeUse_list.size()>0){
			try{
				String temp = amountChangeUse_list.get(0)==null?"0":amountChangeUse_list.get(0).toString();
				amountChangeUse = Double.parseDouble(temp);
				amountChangeUse = Double.parseDouble(df.format(amountChangeUse));
			}catch(Exception e){}
		}
		
		usedAmount =usedAmount+amountChangeUse;
		rtnInfo.put("usedAmount", usedAmount==0?"0":df.format(usedAmount));
		
		// Manual adjustments of type '发货额度' are added to the shipped amount before the allowance
		// is computed.
		List amountChangeAll_list = baseDao.findBySql("select sum(val) from cx_amount_change t where t.no='"+partner2.getNo()+"' "
				+ "and t.type='发货额度' "
						+ "and to_char(t.dates,'YYYY-MM-DD')>='"+(DateUtils.getYear()-1)+"-12-01' "
								+ "and to_char(t.dates,'YYYY-MM-DD')<'"+(DateUtils.getYear())+"-12-01' "
										+ "and t.orgid='"+me.getCurrentPartner().getOrganizationid()+"'");
		double amountChangeAll = 0;
		if(amountChangeAll_list.size()>0){
			try{
				String temp = amountChangeAll_list.get(0)==null?"0":amountChangeAll_list.get(0).toString();
				amountChangeAll = Double.parseDouble(temp);
				amountChangeAll = Double.parseDouble(df.format(amountChangeAll));
			}catch(Exception e){}
		}
		
		amount = amount + amountChangeAll;
		amount = Double.parseDouble(df.format(amount));
		
		List contract_list = baseDao.findBySql("select RETURNS_FREE_QUOTA from CX_PACT_MAIN where SECOND_PARTY='"+parPartnerId+"' "
				+ "and PACT_STATE='1' order by START_DATE desc");
		// The newest active contract's RETURNS_FREE_QUOTA is read as a percent, so 3 becomes 0.03.
		// Without a contract the rate stays at 0.02.
		double contract = 0.02;
		if(contract_list.size()>0){
			try{
				String temp = contract_list.get(0)==null?"0":contract_list.get(0).toString();
				contract = Double.parseDouble(temp);
				contract /= 100;
				contract =Double.parseDouble(df.format(contract));
			}catch(Exception e){}
		}
		// The empty Partner stays only if get throws; its number is then used for the start
		// balance lookup below.
		Partner partner = new Partner();
		try{
			partner = baseDao.get(Partner.class, parPartnerId);
		}catch(Exception e){}
		
		// The allowance is shipped amount times rate; for example, 100000 at 0.03 gives 3000.00.
		double canReturnAmount = amount*contract;
		canReturnAmount = Double.parseDouble(df.format(canReturnAmount));
		rtnInfo.put("canReturnAmount", canReturnAmount==0?"0":df.format(canReturnAmount));
		List initAmount_list = baseDao.findBySql("select BALANCE from cx_rtnorder_start where CNO='"+partner.getNo()+"' "
				+ "and orgid='"+me.getCurrentPartner().getOrganizationid()+"' order by CREATED desc");
		double initAmount = 0;
		if(initAmount_list.size()>0){
			try{
				String temp = initAmount_list.get(0)==null?"0":initAmount_list.get(0).toString();
				initAmount = Double.parseDouble(temp);
				initAmount = Double.parseDouble(df.format(initAmount));
			}catch(Exception e){}
		}
		
		rtnInfo.put("initAmount", initAmount==0?"0":df.format(initAmount));
		// Both branches subtract the magnitude of the start balance. With an allowance of 3000,
		// used 1000 and a start balance of 500 or -500, the usable amount is 1500 either way.
		double canUseAmount = canReturnAmount-initAmount - usedAmount;
		if(initAmount<0){
			canUseAmount = canReturnAmount+initAmount - usedAmount;
		}
		canUseAmount = Double.parseDouble(df.format(canUseAmount));
		rtnInfo.put("canUseAmount", canUseAmount==0?"0":df.format(canUseAmount));
		
		// On-road amount sums REBATE_END_MONEY of this dealer's return orders in flag 2 or 10
		// dated in the window. The rows come back as arrays, and the amount is read from the
		// second column.
		List onRoadAmount_list = baseDao.findBySql("select d.ExtCode as cusNo,sum(c.REBATE_END_MONEY) as amount from cx_indent_apply c "
				+ "left outer join CX_AWK_PRTNR_ACCOUNTLIST_VIEW d on c.dealer_id = d.PartnerId  where c.dealer_id in ('"+parPartnerId+"') and "
						+ "c.nature ='2' "
						+ "and to_char(c.rtn_date,'YYYY-MM-DD')>='"+(DateUtils.getYear()-1)+"-12-01' "
								+ "and to_char(c.rtn_date,'YYYY-MM-DD')<'"+(DateUtils.getYear())+"-12-01' "
										+ "and c.indent_flag in ('2','10') group by d.ExtCode");
		double onRoadAmount = 0;
		if(onRoadAmount_list.size()>0){
			try{
				// 第二列为在途金额
				String temp = onRoadAmount_list.get(0)==null?"0":String.valueOf(((Object[]) onRoadAmount_list.get(0))[1]);
				onRoadAmount = Double.parseDouble(temp);
				onRoadAmount = Double.parseDouble(df.format(onRoadAmount));
			}catch(Exception e){}
		}
		rtnInfo.put("onRoadAmount", onRoadAmount==0?"0":df.format(onRoadAmount));
		
		// The term-end amount uses the same formula as the usable amount, so the two are always
		// equal here. The accumulate figure is left blank.
		double termEndAmount = canReturnAmount - initAmount-usedAmount;
		if(initAmount<0){
			termEndAmount = canReturnAmount + initAmount-usedAmount;
		}
		termEndAmount = Double.parseDouble(df.format(termEndAmount));
		rtnInfo.put("termEndAmount", termEndAmount==0?"0":df.format(termEndAmount));
		rtnInfo.put("accumulate", "");
		
		
	}
	
	
	/**
	 * 获取年度报表的，crm 客户退货订单年度报表
	 * @param con
	 * @param tag boolean是否直接从CRM库中取数据
	 * @param types 导出excel
	 * @param me
	 * @return
	 */
	public Page rtnOrderAnnualReportPageNew(OrderApplyCondition con,boolean tag,String types,Employee me){
		// With tag set, computes each customer's allowance figures from CRM tables, like
		// getRtnOrderInfo, for one page of permitted partners. Without tag it defers to the remote
		// report.
		String type = con.getReportType();
		String partnerId = con.getCurrentPartnerId();
		Map<String,Object> param = new HashMap<String,Object>();
		
		List<String>  partnerIds = new ArrayList<String>();
		
		// Type "1" takes the permission list unless it is the literal '1-2-3', and then always
		// adds the region-based partners, so a partner can appear twice.
		if("1".equals(type)){
			String employeeId = con.getEmployeeId();
			//根据当前登录人获取有权限的客户id
			String partnerIdStr = personnelService.getPartnerIds(employeeId);
			if(!"'1-2-3'".equals(partnerIdStr)){
				List<String> list = Arrays.asList(partnerIdStr.split(","));
				if(Beans.isNotEmpty(list)){
					for(String id : list){
						partnerIds.add(id.replace("'", ""));
					}
				}
			}
			String regions = personnelService.getFRegionsByUserId(employeeId);
			StringBuilder hql = new StringBuilder(" from PartnerRegion c where  ");
			hql.append(" (c.regionId in ( ");
			hql.append(regions);
			hql.append(") or c.districtId in ( ");
			hql.append(regions);
			hql.append(" ))");
			hql.append(" and c.supplierId  = '"+partnerId+"'");
			List<PartnerRegion> result = baseDao.findEntity(hql.toString(),PartnerRegion.class);
			if(Beans.isNotEmpty(result)){
				for(PartnerRegion p:result){
					partnerIds.add(p.getApplyerId());
				}
			}
		}else{
			// Any other type reports only the current partner.
			partnerIds.add(partnerId);
		}
		if(tag){
			StringBuilder sb  = new StringBuilder();
			// Pages the permitted partner ids, filtered by client number or name and ordered by
			// client number, as maps with upper-case column keys.
			sb.append("select t2.par_row_id as row_id from S_ORG_EXT t2,S_ORG_EXT_X t11 where t2.PAR_ROW_ID = t11.PAR_ROW_ID");
			sb.append(" and ("+SqlUtils.getInSql(partnerIds, "t2.PAR_ROW_ID")+") ");
			if(Beans.isNotEmpty(con.getNo())){   
				sb.append(" and t11.ATTRIB_07  like '%"+quoteLiteral(con.getNo())+"%' ");
			}
			if(Beans.isNotEmpty(con.getApplyerName())){
				sb.append(" and t2.Name like '%"+quoteLiteral(con.getApplyerName())+"%' ");
			}
			sb.append(" order by t11.ATTRIB_07 ");
			int pageSize = Constant.DEFAULT_ROWS;
			// The "excel" export asks for a page of 5000 rows so one page covers the export.
			if(types!=null && types.equals("excel"))
			{
				pageSize = 5000;
			}
			Page page = newBaseDao.findPageBySql(sb.toString(), null, con.getPageno(), pageSize);
			List<Map<String,Object>> list = page.getList();
			DecimalFormat df = new DecimalFormat("#.00");
			for (Map<String,Object> map:list) {
				
				// The unquoted row_id alias comes back in upper case, so the key read is "ROW_ID";
				// the partner must be in the cache.
				Partner p = Cache.getPartner(map.get("ROW_ID").toString());
				map.put("cusNo", p.getClientAppNo());
				map.put("cusName", p.getName());
				map.put("no", p.getNo());
				map.put("bigAreaName", p.getBigAreaName());
				map.put("areaName", p.getAreaName());
				
				// The start balance, shipped and used amounts, adjustments and contract rate
				// follow the same queries and rules as getRtnOrderInfo, keyed by this row's
				// partner.
				List initAmount_list = baseDao.findBySql("select BALANCE from cx_rtnorder_start where CNO='"+p.getNo()+"' "
						+ "and orgid='"+me.getCurrentPartner().getOrganizationid()+"' order by CREATED desc");
				double initAmount = 0;
				if(initAmount_list.size()>0){
					try{
						String temp = initAmount_list.get(0)==null?"0":initAmount_list.get(0).toString();
						initAmount = Double.parseDouble(temp);
						initAmount = Double.parseDouble(df.format(initAmount));
					}catch(Exception e){}
				}
				
				map.put("initAmount", initAmount==0?"0":df.format(initAmount));
				
				List amount_list = baseDao.findBySql("select sum(totalamount) from v_scp_saleissuebill_t t1,(select indent_number,dealer_id FROm cx_shoppe_apply "
						+ "union all select indent_number,dealer_id  FRom cx_indent_apply) t2 where t1.crm_order_number=t2.indent_number "
						+ "and to_char(T1.created_date,'YYYY-MM-DD')>='"+(DateUtils.getYear()-1)+"-12-01' "
								+ "and to_char(T1.created_date,'YYYY-MM-DD')<'"+(DateUtils.getYear())+"-12-01' "
								+ "and T1.bizTypename in('普通销售','普通销售退货') "
								+ "and org_id='010801' "
								+ "and t2.dealer_id='"+p.getId()+"'");
				double amount = 0;
				if(amount_list.size()>0){
					try{
						String temp = amount_list.get(0)==null?"0":amount_list.get(0).toString();
						amount = Double.parseDouble(temp);
						amount =Double.parseDouble(df.format(amount));
					}catch(Exception e){}
				}
				
				List usedAmount_list = baseDao.findBySql("select sum(AMOUNT) FROM cx_indent_apply t where t.nature='2' and to_char(t.rtn_date,'YYYY-MM-DD')>='"+(DateUtils.getYear()-1)+"-12-01' "
						+ "and to_char(t.rtn_date,'YYYY-MM-DD')<'"+(DateUtils.getYear())+"-12-01' "
								+ "and t.indent_flag in ('7','3','4','5','6') "
								+ "and t.RTNTYPE='正常退货' "
								+ "and t.dealer_id='"+p.getId()+"'");
				double usedAmount = 0;
				if(usedAmount_list.size()>0){
					try{
						String temp = usedAmount_list.get(0)==null?"0":usedAmount_list.get(0).toString();
						usedAmount = Double.parseDouble(temp);
						usedAmount = Double.parseDouble(df.format(usedAmount));
					}catch(Exception e){}
				}
				
				List amountChangeUse_list = baseDao.findBySql("select sum(val) from cx_amount_change t where t.no='"+p.getNo()+"' "
						+ "and t.type='退货使用额度' "
						+ "and to_char(t.dates,'YYYY-MM-DD')>='"+(DateUtils.getYear()-1)+"-12-01' "
						+ "and to_char(t.dates,'YYYY-MM-DD')<'"+(DateUtils.getYear())+"-12-01' "
						+ "and t.orgid='"+me.getCurrentPartner().getOrganizationid()+"'");
				double amountChangeUse = 0;
				if(amountChangeUse_list.size()>0){
					try{
						String temp = amountChangeUse_list.get(0)==null?"0":amountChangeUse_list.get(0).toString();
						amountChangeUse = Double.parseDouble(temp);
						amountChangeUse = Double.parseDouble(df.format(amountChangeUse));
					}catch(Exception e){}
				}
				
				usedAmount =usedAmount+amountChangeUse;
				
				map.put("usedAmount", usedAmount==0?"0":df.format(usedAmount));
				
				List amountChangeAll_list = baseDao.findBySql("select sum(val) from cx_amount_change t where t.no='"+p.getNo()+"' "
						+ "and t.type='发货额度' "
								+ "and to_char(t.dates,'YYYY-MM-DD')>='"+(DateUtils.getYear()-1)+"-12-01' "
										+ "and to_char(t.dates,'YYYY-MM-DD')<'"+(DateUtils.getYear())+"-12-01' "
												+ "and t.orgid='"+me.getCurrentPartner().getOrganizationid()+"'");
				double amountChangeAll = 0;
				if(amountChangeAll_list.size()>0){
					try{
						String temp = amountChangeAll_list.get(0)==null?"0":amountChangeAll_list.get(0).toString();
						amountChangeAll = Double.parseDouble(temp);
						amountChangeAll = Double.parseDouble(df.format(amountChangeAll));
					}catch(Exception e){}
				}
				
				amount = amount + amountChangeAll;
				
				amount = Double.parseDouble(df.format(amount));
				
				// Unlike getRtnOrderInfo, the adjusted shipped amount is also written out, as
				// shipTotalAmount.
				map.put("shipTotalAmount", amount==0?"0":df.format(amount));
				
				List contract_list = baseDao.findBySql("select RETURNS_FREE_QUOTA from CX_PACT_MAIN where SECOND_PARTY='"+p.getId()+"' "
						+ "and PACT_STATE='1' order by START_DATE desc");
				double contract = 0.02;
				if(contract_list.size()>0){
					try{
						String temp = contract_list.get(0)==null?"0":contract_list.get(0).toString();
						contract = Double.parseDouble(temp);
						contract /= 100;
						contract =Double.parseDouble(df.format(contract));
					}catch(Exception e){}
				}
				
				double canReturnAmount = amount*contract;
				canReturnAmount = Double.parseDouble(df.format(canReturnAmount));
				map.put("canReturnAmount", canReturnAmount==0?"0":df.format(canReturnAmount));
				
				double canUseAmount = canReturnAmount-initAmount - usedAmount;
				if(initAmount<0){
					canUseAmount = canReturnAmount+initAmount - usedAmount;
				}
				canUseAmount = Double.parseDouble(df.format(canUseAmount));
				map.put("canUseAmount", canUseAmount==0?"0":df.format(canUseAmount));
				
				// On-road here covers return flags 2, 3, 4, 7 and 10, wider than the 2 and 10 used
				// in getRtnOrderInfo. nvl turns a null sum into 0, and the unquoted alias is read
				// back as "AMOUNT".
				List<Map<String,Object>> onRoadAmount_list = newBaseDao.findBySql("select d.ExtCode as cusNo,nvl(sum(c.REBATE_END_MONEY),0) as amount from cx_indent_apply c "
						+ "left outer join CX_AWK_PRTNR_ACCOUNTLIST_VIEW d on c.dealer_id = d.PartnerId  where c.dealer_id in ('"+p.getId()+"') and "
						+ "c.nature ='2' "
						+ "and to_char(c.rtn_date,'YYYY-MM-DD')>='"+(DateUtils.getYear()-1)+"-12-01' "
						+ "and to_char(c.rtn_date,'YYYY-MM-DD')<'"+(DateUtils.getYear())+"-12-01' "
						+ "and c.indent_flag in ('2','3','4','7','10') group by d.ExtCode");
				double onRoadAmount = 0;
				if(onRoadAmount_list.size()>0){
					try{
						String temp = onRoadAmount_list.get(0)==null?"0":onRoadAmount_list.get(0).get("AMOUNT").toString();
						onRoadAmount = Double.parseDouble(temp);
						onRoadAmount = Double.parseDouble(df.format(onRoadAmount));
					}catch(Exception e){}
				}
				map.put("onRoadAmount", onRoadAmount==0?"0":df.format(onRoadAmount));
				
				double termEndAmount = canReturnAmount - initAmount-usedAmount;
				if(initAmount<0){
					termEndAmount = canReturnAmount + initAmount-usedAmount;
				}
				termEndAmount = Double.parseDouble(df.format(termEndAmount));
				
				map.put("termEndAmount", termEndAmount==0?"0":df.format(termEndAmount));
				map.put("accumulate", "");
				
			}
			return page;
		}else{
			// With tag off, the figures come from rtnOrderAnnualReportPage and the remote report
			// instead.
			return rtnOrderAnnualReportPage(con);
		}
	}
	
	/**
	 * Marks the order's return type as "ScanInfo" when any scanned return header for its number
	 * has at least one line row; otherwise the type is left as it was.
	 */
	public void getScanInfo(OrderApply orderApply){
		String no = orderApply.getNo();
		List<Object[]> list = baseDao.findBySql("select scan_order_id,customer_number from cx_sale_order_header_iface t1 "
				+ "where   t1.source_system = 'DSS'  and t1.target_system = 'CRM'  and t1.type='退货'  and t1.order_type='普通退货' "
				+ " and t1.crm_order_number='"+no+"'");
		if(list.size()>0){
			for(int i=0;i<list.size();i++){
				Object[] obj = list.get(i);
				if(obj[0]!=null){
					// SUBSTR from one past the last '.' keeps the text after the final dot:
					// "A.B.123" gives "123", and a value with no dot stays whole because INSTR
					// returns 0.
					List<Object[]> list_info = baseDao.findBySql("select distinct SUBSTR(ITEM_NUMBER, INSTR(ITEM_NUMBER, '.', -1) + 1) as ITEM_NUMBER,SCAN_ORDER_ID "
							+ "from cx_sale_order_line_iface t2 where t2.scan_order_id='"+obj[0]+"'");
					if(list_info.size()>0){
						orderApply.setRtnType("ScanInfo");
					}
				}
			}
		}
	}

	/**
	 * Fills the order's sale order number and delivery note from the first matching bill row of
	 * org 010801, turning nulls into empty strings; with no row both fields stay as they were.
	 */
	public void getEASInfo(OrderApply orderApply, OrderApplyCondition con, List<OrderApply> data) {
		String no = orderApply.getNo();
		
		List<Map<String, Object>> list = jdbcBaseDao.findBySql("select EAS_ORDER_NUMBER,EAS_DELIVERED_NOTE from v_scp_saleissuebill_t where CRM_ORDER_NUMBER='"+no+"' and org_id='010801'");
		
		if(list.size()>0){
			String eas_order_number = list.get(0).get("EAS_ORDER_NUMBER")==null?"":list.get(0).get("EAS_ORDER_NUMBER").toString();
			String eas_delivered_note = list.get(0).get("EAS_DELIVERED_NOTE")==null?"":list.get(0).get("EAS_DELIVERED_NOTE").toString();
			orderApply.setEas_order_number(eas_order_number);
			orderApply.setEas_delivered_note(eas_delivered_note);
		}
	}
	
	/**
	 * Adds an OrderProduct for each scanned return line of the given order number within the
	 * current org, taking the product from the cache by the item number after its last dot.
	 */
	public void getScanInfoProducts(List<OrderProduct> products,String code,Employee me,OrderApply orderApply){
		List<Object[]> list = baseDao.findBySql("select scan_order_id,customer_number from cx_sale_order_header_iface t1 "
				+ "where   t1.source_system = 'DSS'  and t1.target_system = 'CRM'  and t1.type='退货'  and t1.order_type='普通退货' "
				+ " and t1.crm_order_number='"+code+"'");
		for(int i=0;i<list.size();i++){
			Object[] obj = list.get(i);
			if(obj[0]!=null){
				List<Object[]> list_info = baseDao.findBySql("select distinct SUBSTR(ITEM_NUMBER, INSTR(ITEM_NUMBER, '.', -1) + 1) as ITEM_NUMBER,SCAN_ORDER_ID,ship_quantity,batch_num,give_date "
						+ "from cx_sale_order_line_iface t2 where t2.scan_order_id='"+obj[0]+"' and t2.master_ou_id = '"+me.getCurrentPartner().getOrganizationid()+"'");
				for(int j=0;j<list_info.size();j++){
					Object[] obj1 = list_info.get(j);
					// Lines whose product number is not in the cache add nothing.
					Product p = Cache.getProductByNo(obj1[0].toString());
					if(Beans.isNotEmpty(p)){
						OrderProduct orderProduct = new OrderProduct();
						orderProduct.setId(p.getId());
						orderProduct.setNo(p.getNo());
						orderProduct.setName(p.getName());
						orderProduct.setSpec(p.getSpec());
						String itemName = p.getUnitName();
						orderProduct.setUnitName(itemName);
						// A failing min-unit read leaves 0, and an unparsable shipped quantity
						// leaves 0.0.
						double minUnit = 0;
						try{
							minUnit = p.getMinUnit();
						}catch(Exception e){}
						orderProduct.setMinUnit(minUnit);
						double price = p.getPrice();
						orderProduct.setPrice(price);
						Double quantity = 0.0;
						try{
							quantity = Double.parseDouble(obj1[2]==null?"0":obj1[2].toString());
						}catch(Exception e){}
						orderProduct.setQuantity(quantity);
						orderProduct.setBatchNum(obj1[3]==null?"":obj1[3].toString());
						// Every ".0" is removed from the give date text, which drops a trailing
						// fraction such as a timestamp ending in ".0".
						orderProduct.setGiveDate(obj1[4]==null?"":obj1[4].toString().replace(".0", ""));
						orderProduct.setProductType(p.getOrderProdType());
						orderProduct.setSubType(p.getSubType());
						orderProduct.setPriceFormula("元");
						orderProduct.setOrgId("元");
						orderProduct.setPartnerId(orderApply.getApplyerId());
						products.add(orderProduct);
					}
				}
			}
		}
	}
	
	/**
	 * Pages the allowance adjustments of the current org, reusing the condition's number as a name
	 * filter and its product number as a type filter, both as contains matches.
	 */
	public void getAmountChange(OrderApplyCondition con, Employee em, Model model) {
		List<Object> args = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("");
		sql.append("from OrderRtnMountChange where orgid=? ");
		args.add(em.getCurrentPartner().getOrganizationid());
		if (Beans.isNotEmpty(con.getNo())) {
			sql.append(" and name like ? ");
			args.add("%"+con.getNo()+"%");
		}
		if (Beans.isNotEmpty(con.getProductNo())) {
			sql.append(" and type like ? ");
			args.add("%"+con.getProductNo()+"%");
		}
		if (con.getPageSize() == null) {
			con.setPageSize(Constant.DEFAULT_ROWS);
		}
		sql.append("order by created desc");
		Page page = baseDao.search(sql.toString(), args.toArray(), Constant.DEFAULT_ROWS, con.getPageno());
		model.addAttribute("me", em);
		model.addAttribute("orderApplys", page);
		model.addAttribute("condition", con);
	}

	/**
	 * Saves an adjustment only when name, type and value are all set and the value parses as a
	 * number; "12.5" passes and "abc" is rejected with the same message as a missing field.
	 */
	public void saveAmountChange(OrderRtnMountChange order, Employee em) {
		if(!StringUtils.isEmpty(order.getName()) && !StringUtils.isEmpty(order.getType()) && !StringUtils.isEmpty(order.getVal())){
			try{
				Double.parseDouble(order.getVal());
			}catch(Exception e){
				throw new AppException("数据填写有误,保存失败");
			}
			
			// The name field arrives holding a partner id and is replaced by that partner's name
			// and number before saving.
			Partner partner = Cache.getPartner(order.getName());
			order.setName(partner.getName());
			order.setNo(partner.getNo());
			order.setId(UUID.randomUUID().toString().replace("-", ""));
			order.setCreateorid(em.getId());
			order.setOrgid(em.getCurrentPartner().getOrganizationid());
			order.setCreated(new Date());
			baseDao.save(order);
		}else{
			throw new AppException("数据填写有误,保存失败");
		}

	}	
	public OrderRtnMountChange findAmountChange(String id) {
		return baseDao.get(OrderRtnMountChange.class, id);
	}

	public void deleteAmountChange(String id) {
		OrderRtnMountChange orderRtnMountChange = baseDao.get(OrderRtnMountChange.class, id);
		baseDao.delete(orderRtnMountChange);
	}
	
	/**
	 * Runs the own-partner remote report with a page size of 99999 and returns its first row, or
	 * an empty map when there is none.
	 */
	public Map<String,Object> partnerRtnOrderAnnualReport(String partnerId){
		OrderApplyCondition con = new OrderApplyCondition();
		con.setReportType("2");
		con.setCurrentPartnerId(partnerId);
		con.setPageno(1);
		con.setPageSize(99999);
		Page p = rtnOrderAnnualReportPage(con);
		if(Beans.isNotEmpty(p.getList())){
			return (Map<String, Object>) p.getList().get(0);
		}else{
			return new HashMap<String,Object>();
		}
	}
	
	/**
	 * Sets lockApproveHandle back to "0" on one order by id.
	 */
	public void cancelLockApproveHandle(String id){
		String hql = "update OrderApply set lockApproveHandle = ? where id = ?";
		baseDao.executeHQL(hql, new Object[]{"0",id});
	}
	
	/**
	 * Builds a "#no#" list of products under ONLY_AWT_CONTROL rules currently in force, for
	 * example "#P1##P2#"; contOnlyProducts reads this format.
	 */
	public String getOnlyProducts(Employee me, String type, OrderApply orderApply) {
		StringBuffer sb = new StringBuffer();
		StringBuffer hql = new StringBuffer();
		hql.append(" from IntRule where (applyerId=? or isAll='Y') and supplierId=? and controlContent='ONLY_AWT_CONTROL' and startDate<sysdate and (endDate>=sysdate or endDate is null) order by startDate desc");
		List<IntRule> list = null;
		// When the type is "approve" the order's applyer and supplier are used; otherwise the
		// current partner and its org id are used.
		if("approve".equals(type)){
			list = baseDao.findEntity(hql.toString(), new Object[]{orderApply.getApplyerId(),orderApply.getSupplierId()}, IntRule.class);
		}else{
			list = baseDao.findEntity(hql.toString(), new Object[]{me.getCurrentPartner().getId(),me.getCurrentPartner().getOrganizationid()}, IntRule.class);
		}
		if(list.size()>0){
			for (IntRule intRule : list) {
				String productId = intRule.getProductId();
				Product product = Cache.getProduct(productId);
				if(Beans.isNotEmpty(product)){
					sb.append("#"+product.getNo()+"#");
				}
			}
		}
		return sb.toString();
	}
	
	// 校验需单独下单的产品不能和其他产品一起下单
	public void contOnlyProducts(String onlyProducts,OrderApply orderApply) {
		// Enforces the rule that a product listed in onlyProducts must be the only product type on
		// the order. An empty list skips the check.
		if(Beans.isEmpty(onlyProducts)){
			return;
		}
		
		List<OrderApplyItem> applyItems = orderApply.getOrderApplyItems();
		Set<String> onlyProductNos = new HashSet<String>();
		Set<String> otherProductNos = new HashSet<String>();
		for (OrderApplyItem orderApplyItem : applyItems) {
			String productId = orderApplyItem.getProductId();
			Product product = Cache.getProduct(productId);
			if(Beans.isNotEmpty(product)){
				String no = product.getNo();
				// 需单独下单的产品
				if(onlyProducts.contains("#"+no+"#")){
					// The "#no#" markers stop a number that is part of a longer one from matching:
					// "P1" does not match inside "#P10#".
					onlyProductNos.add(no);
				}else{
					otherProductNos.add(no);
				}
			}
		}
		
		// With P1 listed: P1 alone passes; P1 with any other product, or P1 together with another
		// listed product, throws 0010 naming the listed ones.
		if(Beans.isEmpty(onlyProductNos)){
			return;
		}else{
			String onlyProductNoString="";
			for(String no : onlyProductNos){
				onlyProductNoString +=  no +",";
			}
			// The trailing comma left by the join loop is cut off before the message is built.
			onlyProductNoString = onlyProductNoString.substring(0, onlyProductNoString.length()-1);
			if(onlyProductNos.size()>1){
				throw new AppException("0010", "产品("+onlyProductNoString+")需要单独提交订单");
			}else if(onlyProductNos.size()==1 && otherProductNos.size()>0){
				// 单独下单的产品和普通品不能在一个订单下
				throw new AppException("0010", "产品("+onlyProductNoString+")需要单独提交订单");
			}
		}	
	}

	/**
	 * Returns "#productno#batch#" entries for return rules in force for the current partner or for
	 * everyone, skipping rules whose partner key appears in the second query's results.
	 */
	public String rtnRuleConf(Employee me) {
		
		StringBuffer sb = new StringBuffer();
		String hql = "from RtnRule where (partnerId=? or partnerId is null) and orgId=? and startDate<=sysdate and (endDate>sysdate or endDate is null)";
		List<RtnRule> list = baseDao.findEntity(hql, new String[] { me.getCurrentPartner().getId(), me.getCurrentPartner().getOrganizationid() },
				RtnRule.class);
		HashMap<String, String> del = new HashMap<String, String>();
		// Each row of this query marks its partner id, or "all" for rules without a partner, as a
		// key whose active rules are then left out.
		String sql = "from RtnRule where orgId='list' and productId=? and endDate<sysdate";
		List<RtnRule> ls = baseDao.findEntity(sql, new String[] { me.getCurrentPartner().getOrganizationid() }, RtnRule.class);
		for (int i = 0; i < ls.size(); i++) {
			RtnRule rtnRule = ls.get(i);
			if (Beans.isNotEmpty(rtnRule.getPartnerId())) {
				del.put(rtnRule.getPartnerId(), rtnRule.getPartnerId());
			} else {
				del.put("all", "all");
			}

		}
		if (list.size() > 0) {
			for (RtnRule rtnRule : list) {
				String pid = "";
				if (Beans.isNotEmpty(rtnRule.getPartnerId())) {
					pid = rtnRule.getPartnerId();
				} else {
					pid = "all";
				}
				if (Beans.isEmpty(del.get(pid))) {
					// The batch is lower-cased and a null batch becomes empty, so a rule for P1
					// without a batch gives "#P1##".
					String batch = (rtnRule.getBatch() == null ? "" : rtnRule.getBatch().toString());
					batch = batch.toLowerCase();
					sb.append("#" + rtnRule.getProductno() + "#" + batch + "#");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Deletes every pass-product row of the order that owns the first removed item; the remaining
	 * items are not read.
	 */
	public void saveDelRemoveItem(List<OrderApplyItem> forRemoveItem) {
		if(Beans.isNotEmpty(forRemoveItem) && forRemoveItem.size()>0){
			//由于是退货数据，removeItem是来源于orderApply，orderApply存在的情况下，一定不会为空
			String orderApplyId = forRemoveItem.get(0).getOrderApplyId();
			
			List<PassProduct> list =  baseDao.findEntity("from PassProduct where orderApplyId=?",new String[]{orderApplyId},PassProduct.class);
			baseDao.deleteAll(list);
		}
	}
	
	/**
	 * Only orders in the approve state are processed. An exchange order already bound to another
	 * open order of the applyer throws 3063 before anything is submitted.
	 */
	private void handleExchangeOrders(OrderApply orderApply) {
		if(!orderApply.getState().equals(TCBJEnum.AuditState.approve.getValue())){
			return;
		}
		if(orderApply.getExchangeOrderIdArray() != null
			&&	hasBind(orderApply.getApplyerId(), orderApply.getExchangeOrderIdArray(), orderApply.getId())){
			throw new AppException("3063");
		}

		// 前置仓订单不在此处理积分订单
		if (!"1".equals(ConfigFactory.get().get("storage_place_switch"))) {
			// Runs only while storage_place_switch is not "1": the new path reports the ids as
			// "已绑定" with the order number, and the old path submits each one through scoreService.
			if ("1".equals(ConfigFactory.get().get("new_exchange_order"))) {
				updateExchangeOrdersStatusToEsb(orderApply.getExchangeOrderIdArray(),"已绑定",orderApply.getNo());
			} else {
				submitExchangeOrders(orderApply);
			}
		}	
	}

	
	/**
	 * Moves an order into the approve state when it is being sent to audit or approval; other
	 * orders are left untouched.
	 */
	public void saveToAuditOrderApply(OrderApply orderApply,Employee me,PactMain contract,Partner applyer) {
		if (orderApply.isToAudit() || orderApply.isToApprove()) {
			if(Beans.isNotEmpty(orderApply.getActivitys())){			
				// Activities are submitted with the state held before this change, before the
				// state is overwritten below.
				ActivityHandler.submit(orderApply, orderApply.getBeforeState());
			}
			
			if (StringUtils.isEmpty(orderApply.getNo())) {
				// A missing number is taken from orderNoService under the applyer's number, with
				// type "01" for buy orders and "02" otherwise. The date and contract number are
				// set at the same time.
				String type = orderApply.getNature().equals(TCBJEnum.OrderNature.buy.getValue())?"01":"02";
				orderApply.setNo(orderNoService.maxNo(applyer.getNo(), type));
				orderApply.setDt(DateUtils.now());
				orderApply.setContractNo(contract.getPactNo());
			}
			
			orderApply.setState(TCBJEnum.AuditState.approve.getValue());
			updateOrderApply(orderApply);

			// The exchange orders are handled after the state is set to approve, because
			// handleExchangeOrders does nothing for any other state.
			handleExchangeOrders(orderApply);
			
			// 处理审核历史
			AuditInfo auditInfo = new AuditInfo(orderApply.getId(), "OrderApply", orderApply.getState(),
					orderApply.getRemark(), me.getId(),DateUtils.now());
			// Records an audit entry with the new state, the order remark, the acting employee and
			// the current time.
			auditService.add(auditInfo);
		}
	}
	
}
