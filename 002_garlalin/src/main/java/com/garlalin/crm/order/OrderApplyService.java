/*
 * Reads and writes order and return applications: orders are rows with nature '1' and returns are
 * rows with nature '2'. Usage totals (rebates, fines, free gifts, contract money, product
 * quantities) come from native SQL sums over CX_INDENT_Apply and CX_INDENT_LINE, and list searches
 * come from HQL built clause by clause. Saving writes a header and reconciles its item rows, and
 * approving also charges the rebate, fine and gift ledgers. unApprove asks stored procedures for
 * permission before it restores the state and releases those charges. Logistics views merge order
 * maps with rows that wmsDao reads by order number.
 */
package com.garlalin.crm.order;

import com.garlalin.crm.aplfine.AplfineService;
import com.garlalin.crm.common.OrderNoService;
import com.garlalin.crm.common.ProductCondition;
import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.crm.common.WmsDao;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderApplyItem;
import com.garlalin.crm.entity.OrderInOut;
import com.garlalin.crm.entity.OrderInOutItem;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.fgift.FGiftFacadeService;
import com.garlalin.crm.gift.GiftService;
import com.garlalin.crm.intrebatemg.GiftIntRebatemgService;
import com.garlalin.crm.intrebatemg.IntRebatemgFacadeService;
import com.garlalin.crm.partner.PartnerService;
import com.garlalin.crm.score.ScoreService;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.ExchangeDetail;
import com.garlalin.crm.view.ExchangeOrder;
import com.garlalin.crm.view.Partner;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The only fields are injected collaborators, so calls share no mutable state except what those
 * DAOs and services keep.
 */
@Service("orderApplyService")
public class OrderApplyService {
	/**
	 * Runs the HQL, native SQL, entity saves and stored-procedure calls for every order table in
	 * this service.
	 */
	@Autowired
	private BaseDao baseDao;
	@Autowired
	OrderNoService orderNoService;
	@Autowired
	PartnerService partnerService;
	/**
	 * This ledger and the gift-rebate, fine, gift and free-gift services below are charged in
	 * approveOrderApply and released in unApprove.
	 */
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
	/**
	 * Used only to read the logistics view for order numbers.
	 */
	@Autowired
	WmsDao wmsDao;

	/**
	 * Submits, approves and un-approves the exchange orders linked to an order, and supplies
	 * exchange details and products for approval.
	 */
	@Autowired
	ScoreService scoreService;

	@PostConstruct
	public void init() {

	}

	/**
	 * 字符串字面量中的单引号加倍转义
	 */
	private static String escapeLiteral(String value) {
		// Doubling each quote lets the value sit inside a '...' SQL literal, so a'b becomes a''b.
		// A null input returns null, which string concatenation then writes into the SQL as the
		// text null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * <pre>
	 * 取得订单相关统计数据
	 * 应用位置: 首页
	 * </pre>
	 * 
	 * @return int[] int[0] 草稿订单数 int[1]不通过订单数 int[2]待审批订单数 int[3]草稿退货单
	 *         int[4]不通过退货单数 int[5]待审批退货单
	 */
	public int[] getOrderStats(String employeeId, String partnerId) {
		// The region list returned here is spliced into the HQL as written, so it must already be
		// a quoted, comma-separated list usable inside in(...).
		String regions = personnelService.getFRegionsByUserId(employeeId);
		String hql = "select new OrderApply(o.id,o.applyerId,o.supplierId,o.nature,o.state) from OrderApply o where ( ";
		hql += " (o.applyerId=?) or (o.supplierId=? and o.areaCode in("
				+ regions + ") ";
		hql += " )  ";
		hql += " and (o.state=? or o.state=? or o.state=?)) ";

		// The five arguments fill, in order, the applier and supplier placeholders and the three
		// accepted states: '0' (draft), '2' (awaiting approval) and '2-0' (rejected).
		Object[] args = new Object[] { partnerId, partnerId, "0", "2", "2-0" };
		List<OrderApply> applys = baseDao.findEntity(hql, args,
				OrderApply.class);
		int drafts = 0, nopass = 0, approves = 0;
		int rtn_drafts = 0, rtn_nopass = 0, rtn_approves = 0;
		for (OrderApply apply : applys) {
			// The applier branch is tested first. A row whose applier and supplier are both this
			// partner therefore counts only as the partner's own draft or rejected order, never as
			// one awaiting its approval.
			if (apply.getApplyerId().equals(partnerId)) {
				// Own applications count only when in state '0' or '2-0'. An own order in state
				// '2' is read but counted nowhere; for example, nature '1' with state '2'
				// increments no counter.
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

		// The order of the array is fixed by the Javadoc: orders first (drafts, rejected,
		// awaiting), then returns in the same three positions.
		int[] rtns = new int[] { drafts,nopass, approves, rtn_drafts, rtn_nopass,
				rtn_approves };
		return rtns;
	}

	/**
	 * Sums REBATE_END_MONEY over this dealer's orders (nature '1') under one contract number whose
	 * INDENT_FLAG is 3, 4, 5 or 6.
	 */
	public Double getContractOrdersMoney(String applyerId, String contractNo) {

		// Grouping by dealer_id while filtering on a single dealer yields at most one row, and
		// zero rows when nothing matches.
		String sql = "select sum(apply.REBATE_END_MONEY),1 from \tCX_INDENT_Apply apply \twhere \tapply.dealer_id='"
				+ escapeLiteral(applyerId)
				+ "' and \tapply.PACT_NO='"
				+ escapeLiteral(contractNo)
				+ "' and \tapply.NATURE='1' and \t( \t\tapply.INDENT_FLAG='3' or \t\tapply.INDENT_FLAG='4' or \t\tapply.INDENT_FLAG='5' or \t\tapply.INDENT_FLAG='6' \t) \tgroup by apply.dealer_id ";

		List<Object[]> list = baseDao.findBySql(sql);
		// No matching row, or a null sum, both give 0 so callers can add the result directly.
		if (list == null || list.size() == 0) {
			return 0d;
		}
		Object[] val = list.get(0);
		if (val[0] == null)
			return 0d;
		// The cast assumes the driver returns the numeric sum as BigDecimal; the second selected
		// column (the constant 1) is ignored.
		return ((BigDecimal) val[0]).doubleValue();
	}

	/**
	 * <pre>
	 * 取得某经销商某合同退货使用金额
	 * </pre>
	 * 
	 * @param applyerId
	 * @param contractNo
	 * @return
	 */
	public Double getContractRtnOrdersFullyMoney(String applyerId,
			String contractNo, String extendId) {

		// Each return contributes RETURNED_MONEY minus RETUNS_OVERTOP_MONEY. For example, 500
		// returned with 120 over the top adds 380. Only nature '2' rows with INDENT_FLAG 2 through
		// 6 are summed.
		String sql = "select sum(apply.RETURNED_MONEY-apply.RETUNS_OVERTOP_MONEY),1 from \tCX_INDENT_Apply apply \twhere \tapply.dealer_id='"
				+ escapeLiteral(applyerId)
				+ "' and \tapply.PACT_NO='"
				+ escapeLiteral(contractNo)
				+ "' and \tapply.NATURE='2' and \t( \t\tapply.INDENT_FLAG='2' or \t\tapply.INDENT_FLAG='3' or \t\tapply.INDENT_FLAG='4' or \t\tapply.INDENT_FLAG='5' or \t\tapply.INDENT_FLAG='6' \t) ";

		// extendId leaves out the application currently being edited, so its own saved values are
		// not counted against it.
		if (StringUtils.isNotEmpty(extendId)) {
			sql += "\tand apply.row_id!='" + escapeLiteral(extendId) + "' ";
		}
		// The group by is appended only after the optional filter because every where condition
		// must come before it.
		sql += "\tgroup by apply.dealer_id ";

		List<Object[]> list = baseDao.findBySql(sql);
		if (list == null || list.size() == 0) {
			return 0d;
		}
		Object[] val = list.get(0);
		if (val[0] == null)
			return 0d;
		return ((BigDecimal) val[0]).doubleValue();
	}

	/**
	 * <pre>
	 * 取得某经销商避免重复使用其它优惠额度
	 * </pre>
	 * 
	 * @param applyerId
	 * @return
	 */
	public Double getUsingOtherDiacount(String applyerId, String supplierId,
			String excludeId) {
		// Counts only applications in INDENT_FLAG '2'. Without a group by, the aggregate returns
		// one row whose sum is null when nothing matches, which the null check below turns into 0.
		String sql = " select sum(apply.OTHER_REBATE_MONEY),1 from \tCX_INDENT_Apply apply \twhere apply.dealer_id='"
				+ escapeLiteral(applyerId)
				+ "' and apply.SUPPLIER_ID='"
				+ escapeLiteral(supplierId)
				+ "' and apply.indent_flag ='2'  ";

		// The exclusion keeps the order being re-saved from counting its own earlier
		// OTHER_REBATE_MONEY.
		if (StringUtils.isNotEmpty(excludeId)) {
			sql += " and ROW_ID!='" + escapeLiteral(excludeId) + "' ";
		}
		List<Object[]> list = baseDao.findBySql(sql);
		Double rtn = 0d;
		if (list == null || list.size() == 0) {
			return rtn;
		}
		Object[] discount = list.get(0);
		if (discount[0] == null)
			rtn = 0d;
		else
			rtn = ((BigDecimal) discount[0]).doubleValue();
		return rtn;
	}

	/**
	 * <pre>
	 * 取得某经销商避免重复使用优惠额度
	 * </pre>
	 * 
	 * @param applyerId
	 * @return
	 */
	public Double[] getUsingDiacount(String applyerId, String supplierId,
			String excludeId) {
		// Both rebate columns are summed in one query. Index 0 of the result is REBATE_MONEY and
		// index 1 is GIFT_REBATE_MONEY, each for the dealer/supplier pair in INDENT_FLAG '2'.
		String sql = " select sum(apply.REBATE_MONEY),sum(apply.GIFT_REBATE_MONEY) from \tCX_INDENT_Apply apply \twhere apply.dealer_id='"
				+ escapeLiteral(applyerId)
				+ "' and apply.SUPPLIER_ID='"
				+ escapeLiteral(supplierId)
				+ "' and apply.indent_flag ='2'  ";

		if (StringUtils.isNotEmpty(excludeId)) {
			sql += " and ROW_ID!='" + escapeLiteral(excludeId) + "' ";
		}
		List<Object[]> list = baseDao.findBySql(sql);
		// Each element defaults to 0 and is replaced only when its sum is non-null, so the array
		// always has two non-null entries.
		Double[] rtn = { 0d, 0d };
		if (list == null || list.size() == 0) {
			return rtn;
		}
		Object[] discount = list.get(0);
		if (discount[0] == null)
			rtn[0] = 0d;
		else
			rtn[0] = ((BigDecimal) discount[0]).doubleValue();
		if (discount[1] == null)
			rtn[1] = 0d;
		else
			rtn[1] = ((BigDecimal) discount[1]).doubleValue();
		return rtn;
	}

	/**
	 * <pre>
	 * 取得某客户避免重复使用罚款
	 * </pre>
	 * 
	 * @param applyerId
	 * @return
	 */
	public Double getUsingPenalty(String applyerId, String supplierId,
			String excludeId) {
		// Sums FINE_MONEY for the pair in INDENT_FLAG '2', leaving out excludeId when given; an
		// empty or null result gives 0.
		String sql = " select sum(apply.FINE_MONEY),1 from \tCX_INDENT_Apply apply \twhere apply.dealer_id='"
				+ escapeLiteral(applyerId)
				+ "' and apply.SUPPLIER_ID='"
				+ escapeLiteral(supplierId)
				+ "' and apply.indent_flag ='2'  ";

		if (StringUtils.isNotEmpty(excludeId)) {
			sql += " and ROW_ID!='" + escapeLiteral(excludeId) + "' ";
		}
		List<Object[]> list = baseDao.findBySql(sql);
		if (list == null || list.size() == 0) {
			return 0d;
		}
		Object[] penalty = list.get(0);
		if (penalty[0] == null)
			return 0d;
		return ((BigDecimal) penalty[0]).doubleValue();
	}

	/**
	 * <pre>
	 * 获取某经销商已经申请使用的某供应商的赠品
	 * </pre>
	 * 
	 * @param applyerId
	 * @param supplierId
	 * @param type
	 * @return
	 */
	public Double _getUsingFreeGiftMoney(String applyerId, String supplierId,
			String type, String excludeId) {
		String statCol = "FREE_GIFT_MONEY";
		// A type of quantity, in any letter case, sums the FREE_GIFT column. Any other value,
		// including null, sums FREE_GIFT_MONEY.
		if (type != null && type.toLowerCase().equals("quantity")) {
			statCol = "FREE_GIFT";
		}
		// The summed column name comes from the fixed choice above and is never taken from input,
		// so only the id values need escaping.
		String sql = " select sum(apply." + statCol + "),1 from "// 或出入库单行(CX_INDENT_LINE)
				+ "\tCX_INDENT_Apply apply "
				+ "\twhere apply.dealer_id='"
				+ escapeLiteral(applyerId)
				+ "' and apply.SUPPLIER_ID='"
				+ escapeLiteral(supplierId)
				+ "' and apply.indent_flag ='2'  ";
		if (StringUtils.isNotEmpty(excludeId)) {
			sql += " and ROW_ID!='" + escapeLiteral(excludeId) + "' ";
		}
		List<Object[]> list = baseDao.findBySql(sql);
		if (list == null || list.size() == 0) {
			return 0d;
		}

		Object[] freeGiftMoney = list.get(0);
		if (freeGiftMoney[0] == null)
			return 0d;
		return ((BigDecimal) freeGiftMoney[0]).doubleValue();
	}

	/**
	 * Each application adds only its unspent free-gift money, FREE_GIFT_MONEY minus
	 * free_gift_order, clamped at zero. Money 100 with 40 ordered adds 60, while 100 with 130
	 * ordered adds 0 rather than -30.
	 */
	public Double getUsingFreeGiftMoney(String applyerId, String supplierId,
			String type, String excludeId, Integer precision) {
		// 送货成功以后 自由赠品可以继续使用
		String sql = " select  sum(" + "      "
				+ " CASE WHEN (apply.FREE_GIFT_MONEY - apply.free_gift_order) < 0 then 0   "
				+ "        else(apply.FREE_GIFT_MONEY - apply.free_gift_order) end      "
				+ " ) ,1 from "
				+ "\tCX_INDENT_Apply apply "
				+ "\twhere apply.dealer_id='"
				+ escapeLiteral(applyerId)
				+ "' and apply.SUPPLIER_ID='"
				+ escapeLiteral(supplierId)
				+ "' and apply.indent_flag ='2'  ";
		// excludeId removes the application being edited from the total, as in the other usage
		// sums.
		if (StringUtils.isNotEmpty(excludeId)) {
			sql += " and ROW_ID!='" + escapeLiteral(excludeId) + "' ";
		}
		List<Object[]> list = baseDao.findBySql(sql);
		if (list == null || list.size() == 0) {
			return 0d;
		}
		Object[] freeGiftMoney = list.get(0);
		if (freeGiftMoney[0] == null)
			return 0d;
		// The summed amount is passed through MathUtils.getPrecision with the caller's precision
		// before returning; the empty and null cases return 0 unadjusted.
		return MathUtils.getPrecision(
				((BigDecimal) freeGiftMoney[0]).doubleValue(), precision);
	}

	/**
	 * <pre>
	 * 取得某供应商已经申请中和已经出库的产品数量，
	 * key是产品id，value是产品数量
	 * </pre>
	 * 
	 * @param supplierId
	 * @return
	 */
	public Map<String, Double> findProductApplyedQuantitys(String supplierId,
			String extendId) {
		// Sums ACT_QUANTITY per product over lines of this supplier's orders (nature '1') that are
		// in INDENT_FLAG '2' or '3'.
		String sql = " select item.product_id,sum(item.ACT_QUANTITY) from  \tCX_INDENT_LINE item,CX_INDENT_Apply apply\twhere\titem.INDENT_APPLY_ID=apply.ROW_ID and\tapply.SUPPLIER_ID='"// FromWarehouse
				// supplierId
				+ escapeLiteral(supplierId)
				+ "' and "
				+ "\tapply.NATURE='1' and "
				+ "";
		// Each optional condition ends with and, so the flag clause appended next always completes
		// the where clause.
		if (StringUtils.isNotEmpty(extendId)) {
			sql += "\tapply.row_id!='" + escapeLiteral(extendId) + "' and ";
		}
		sql += "  (apply.INDENT_FLAG='2' or apply.INDENT_FLAG='3') group by item.product_id";
		List<Object[]> list = baseDao.findBySql(sql);

		Map<String, Double> productQuantityMap = new HashMap<String, Double>();
		// Only products with lines appear as keys, so a lookup for any other product returns null
		// rather than 0; a null sum is stored as 0.
		for (Object[] rowData : list) {
			String productId = (String) rowData[0];
			Double quantity = (Double) ((rowData[1] == null) ? 0d : ((BigDecimal) rowData[1])
					.doubleValue());
			productQuantityMap.put(productId, quantity);
		}
		return productQuantityMap;
	}

	/**
	 * Like findProductApplyedQuantitys, but an order counts only when it has no interface-header
	 * row, or its row is CRM to EAS with eas_iface_flag '0' or '2'.
	 */
	public Map<String, Double> findProductApplyedQuantitysForOrg(
			String supplierId, String extendId) {
		// cso.crm_order_id(+) is an Oracle outer join, which keeps orders with no row in
		// cx_sale_order_header_iface. Because and binds tighter than or, the bracket reads as (CRM
		// and EAS and flag 0/2) or (no header row).
		String sql = " select item.product_id,sum(item.ACT_QUANTITY) from  \t"
				+ "CX_INDENT_LINE item,CX_INDENT_Apply apply," // FromWarehouse
																// supplierId
				+ "cx_sale_order_header_iface cso " + "\twhere"
				+ "\titem.INDENT_APPLY_ID=apply.ROW_ID and"
				+ "\tcso.crm_order_id(+)=apply.ROW_ID and" + "\tapply.SUPPLIER_ID='"
				+ escapeLiteral(supplierId) + "' and " + "\tapply.NATURE='1' and ( " + ""
				+ "  cso.source_system='CRM' and "
				+ "cso.target_system='EAS' and "
				+ "  (cso.eas_iface_flag='0' or cso.eas_iface_flag='2')"
				+ " or ( cso.crm_order_id is null )  " + ") "
				+ "";
		if (StringUtils.isNotEmpty(extendId)) {
			sql += " and apply.row_id!='" + escapeLiteral(extendId) + "' ";
		}
		// nvl treats a null isscore as '0', so only lines explicitly marked 'Y' (points items) are
		// left out of the totals.
		sql += " and nvl(item.isscore,'0') != 'Y' "; // 排除积分产品
		sql += "  and (apply.INDENT_FLAG='2' or apply.INDENT_FLAG='3') ";
		sql += " group by item.product_id";
		List<Object[]> list = baseDao.findBySql(sql);

		Map<String, Double> productQuantityMap = new HashMap<String, Double>();
		for (Object[] rowData : list) {
			String productId = (String) rowData[0];
			Double quantity = (Double) ((rowData[1] == null) ? 0d : ((BigDecimal) rowData[1])
					.doubleValue());
			productQuantityMap.put(productId, quantity);
		}
		return productQuantityMap;
	}

	/**
	 * <pre>
	 * 取得某客户已经申请中和已经出库的退产品数量，
	 * key是产品id，value是产品数量
	 * </pre>
	 * 
	 * @param applyerId
	 * @return
	 */
	public Map<String, Double> findRtnProductApplyedQuantitys(
			String applyerId, String extendId) {
		// Keyed by the dealer rather than the supplier, this sums quantities on return lines
		// (nature '2') in INDENT_FLAG 2, 3 or 4.
		String sql = " select item.product_id,sum(item.ACT_QUANTITY) from  \tCX_INDENT_LINE item,CX_INDENT_Apply apply\twhere\titem.INDENT_APPLY_ID=apply.ROW_ID and\tapply.DEALER_ID='"// ToWarehouse
				// applyerId
				+ escapeLiteral(applyerId)
				+ "' and "
				+ "\tapply.NATURE='"
				+ 2
				+ "' and ";
		if (StringUtils.isNotEmpty(extendId)) {
			sql += " apply.row_id!='" + escapeLiteral(extendId) + "' and ";
		}
		// Returns also count flag '4', which the order totals above do not include.
		sql += "  (apply.INDENT_FLAG='2' or apply.INDENT_FLAG='3' or apply.INDENT_FLAG='4') group by item.product_id";
		List<Object[]> list = baseDao.findBySql(sql);

		Map<String, Double> productQuantityMap = new HashMap<String, Double>();
		for (Object[] rowData : list) {
			String productId = (String) rowData[0];
			Double quantity = (Double) ((rowData[1] == null) ? 0d : ((BigDecimal) rowData[1])
					.doubleValue());
			productQuantityMap.put(productId, quantity);
		}
		return productQuantityMap;
	}

	/**
	 * <pre>
	 * 取得客户某时间内申请使用的地区经理产品数量，
	 * key是产品id，value是产品数量
	 * </pre>
	 * 
	 * @param applyerId
	 * @return
	 */
	public Map<String, Double> findProductApplyQuantitys(String applyerId,
			String supplierId, Date startDt, Date endDt, String excludeId) {
	 // A null start date means from today: formatting to yyyyMMdd and parsing back gives midnight
	 // at the start of the current day.
	 if(startDt==null) startDt = DateUtils.now();
		// Sums the dealer's order quantities (nature '1') from this supplier dated on or after the
		// start day.
		String sql = " select item.product_id,sum(item.ACT_QUANTITY) from  \tCX_INDENT_LINE item,CX_INDENT_Apply apply"// FromWarehouse
				// supplierId
				+ "\twhere\titem.INDENT_APPLY_ID=apply.ROW_ID and"
				+ "\tapply.NATURE='1' and "
				+ "\tapply.dealer_id='"
				+ escapeLiteral(applyerId)
				+ "' and apply.SUPPLIER_ID='"
				+ escapeLiteral(supplierId)
				+ "' and "
				+ "\tapply.INDENT_DATE>=to_date('"
				+ DateUtils.getDate(startDt, "yyyyMMdd")
				+ "','yyyymmdd') and";
		// The end date moves forward one day before the <= test against midnight. An end date D
		// therefore admits every time during D and also rows dated exactly midnight of D plus one.
		if(endDt != null ){
			endDt = DateUtils.getDateAfter(endDt, 1);
			sql += "\tapply.indent_date<=to_date('" + DateUtils.getDate(endDt, "yyyyMMdd") + "','yyyymmdd') and";
					
		}
		if (StringUtils.isNotEmpty(excludeId)) {
			sql += " apply.row_id!='" + escapeLiteral(excludeId) + "' and ";
		}
		// Any flag counts except '0', '2-0' and '9', and rows with a null indent_date are dropped.
		sql += " ( apply.INDENT_FLAG!='0' and apply.INDENT_FLAG!='2-0' and apply.INDENT_FLAG!='9' )"
				+ " and apply.indent_date is not null group by item.product_id";
		List<Object[]> list = baseDao.findBySql(sql);

		Map<String, Double> productQuantityMap = new HashMap<String, Double>();
		for (Object[] rowData : list) {
			String productId = (String) rowData[0];
			Double quantity = (Double) ((rowData[1] == null) ? 0d : ((BigDecimal) rowData[1])
					.doubleValue());
			productQuantityMap.put(productId, quantity);
		}
		return productQuantityMap;
	}

	/**
	 * The where clause and args grow together, so each ? gets its value in the order the clauses
	 * are appended. The region and area lists are spliced in as text and add no arguments.
	 */
	public Page findOrderApplys(OrderApplyCondition con, String orderby) {
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();

		// distinct keeps an order from appearing several times when the product-number join below
		// matches more than one of its items.
		HQL.append("select distinct o from OrderApply o,Partner p  ");

		if (StringUtils.isNotEmpty(con.getProductNo())) {
			HQL.append(",OrderApplyItem i ");
		}

		HQL.append(" where o.applyerId=p.id ");
		// The item join and its like condition are added only when a product number is given,
		// matching the extra entity added to the from list.
		if (StringUtils.isNotEmpty(con.getProductNo())) {
			HQL.append(" and o.id=i.orderApplyId ");
			HQL.append(" and i.no like ?");
			args.add("%" + con.getProductNo().trim() + "%");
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
			args.add("%" + con.getNo().trim() + "%");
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

		// 增加区域的判断
		if (con.isRegionFilter()) {
			// With region filtering, a partner list other than the marker value '1-2-3' limits
			// results to those partners; when the marker comes back, results are limited by the
			// employee's region codes instead.
			String employeeId = con.getEmployeeId();
			String partnerIds = personnelService.getPartnerIds(employeeId);
			String regions = personnelService.getFRegionsByUserId(employeeId);
			if (!"'1-2-3'".equals(partnerIds)) {
				HQL.append(" and p.id in ( ");
				HQL.append(partnerIds);
				HQL.append(" ) ");
			} else {
				HQL.append(" and o.areaCode in ( ");
				HQL.append(regions);
				HQL.append(" ) ");
			}
		}

		// Only one area source applies, in this priority: an explicit area code, then a big-area
		// code with the sales channel, then the sales channel alone.
		String areaCodes = null; // 销售区域，用于列表区域的过滤
		if (StringUtils.isNotEmpty(con.getAreaCode())) {
			// 单引号加倍转义，防止查询注入
			areaCodes = "'" + con.getAreaCode().replace("'", "''") + "'";
		} else if (StringUtils.isNotEmpty(con.getBigAreaCode())) {
			areaCodes = personnelService.getFRegionsById(con.getSupplierId(),
					con.getSaleChannelTypeCode(), con.getBigAreaCode());
		} else if (StringUtils.isNotEmpty(con.getSaleChannelTypeCode())) {
			areaCodes = personnelService.getFRegionsById(con.getSupplierId(),
					con.getSaleChannelTypeCode(), null);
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
			args.add("%" + con.getContacts().trim() + "%");
		}

		if (StringUtils.isNotEmpty(con.getPurchaseNo())) {
			HQL.append(" and o.purchaseNo like ?");
			args.add("%" + con.getPurchaseNo().trim() + "%");
		}

		if (StringUtils.isNotEmpty(con.getApplyerName())) {
			HQL.append(" and p.name like ?");
			args.add("%" + con.getApplyerName().trim() + "%");
		}

		// Several states join with or inside one bracket. For states [0, 2] the clause is and (
		// o.state = ? or o.state = ? ) and two args are appended in the same order.
		if (con.getOrderStates().size() > 0) {
			int i = 0;
			HQL.append(" and ( ");
			for (String state : con.getOrderStates()) {
				HQL.append(" o.state = ?");
				if (++i < con.getOrderStates().size()) {
					HQL.append(" or ");
				}
				args.add(state);
			}
			HQL.append(" ) ");
		}
		// Deleted (cancelled) orders are always excluded, whatever states were requested.
		HQL.append(" and o.state!=? ");
		args.add(TCBJEnum.AuditState.del.getValue());

		// The sort text is appended verbatim, so callers must pass a full clause such as order by
		// o.lastUpdateDt desc.
		if (StringUtils.isNotEmpty(orderby)) {
			HQL.append(orderby);
		}

		// One page of Constant.DEFAULT_ROWS rows is returned, chosen by the condition's page
		// number.
		return baseDao.search(HQL.toString(), args.toArray(),
				Constant.DEFAULT_ROWS, con.getPageno());
	}

	/**
	 * Returns all item rows of one application in the order the query returns them.
	 */
	public List<OrderApplyItem> getOrderApplyItems(String orderApplyId) {
		String hql = "from OrderApplyItem where orderApplyId=?";
		Object[] args = new Object[] { orderApplyId };
		return baseDao.findEntity(hql, args, OrderApplyItem.class);
	}

	/**
	 * Loads the header and attaches its item list. getSimpleOrderApply skips the item query when
	 * only header fields are needed.
	 */
	public OrderApply getOrderApply(String orderApplyId) {
		OrderApply orderApply = (OrderApply) baseDao.get(OrderApply.class,
				orderApplyId);
		orderApply.setOrderApplyItems(getOrderApplyItems(orderApplyId));

		return orderApply;
	}

	public OrderApply getSimpleOrderApply(String orderApplyId) {
		OrderApply orderApply = (OrderApply) baseDao.get(OrderApply.class,
				orderApplyId);
		return orderApply;
	}

	/**
	 * A bulk HQL update that writes the state column directly; the me argument is not used.
	 */
	public void updateOrderApplyState(String id, String state, Employee me) {
		String hql = "update OrderApply set state=? where id=?";
		Object[] args = new Object[] { state, id };
		baseDao.executeHQL(hql, args);
	}

	/**
	 * Reloads the application with its items so createOrderInOut has a line for each item.
	 */
	public void addOrderInOut(String id, Employee me) {
		OrderApply apply = getOrderApply(id);
		createOrderInOut(apply, me);
	}

	/**
	 * <pre>
	 * 删除订单
	 * 包括明细项目
	 * </pre>
	 * 
	 * @param orderApplyId
	 */
	public void delOrderApply(String orderApplyId) {
		Object[] args = new Object[] { orderApplyId };

		// Item rows are deleted before the header so no item is left pointing at a missing
		// application.
		String hql = "delete OrderApplyItem where orderApplyId=?";
		baseDao.executeHQL(hql, args);

		hql = "delete OrderApply where id=?";
		baseDao.executeHQL(hql, args);
	}

	/**
	 * <pre>
	 * 取消订单
	 * 要更改订单状态
	 * </pre>
	 * 
	 * @param orderApplyId
	 */
	public void cancelOrderApply(String orderApplyId, String[] exchangeOrderIds) {
		// Cancelling keeps the row with the deleted state and clears exchangeOrderIds, so the
		// linked exchange orders no longer count as bound by this order.
		Object[] args = new Object[] { TCBJEnum.AuditState.del.getValue(),
				orderApplyId };

		String hql = "update OrderApply set state=?,exchangeOrderIds=null where id=?";
		baseDao.executeHQL(hql, args);
	}


	/**
	 * True when the applier already has a draft (state '0') order to this supplier whose source
	 * equals the automatic source marker.
	 */
	public boolean hasPushOrder(String supplierId, String applyerId) {
		return baseDao
				.exist(" from OrderApply o where o.applyerId = ? and o.supplierId = ? and  o.source = ? and o.state = '0'",
						new Object[] { applyerId, supplierId, "自动补货" });
	}

	/**
	 * Checks the partner's draft and awaiting-approval orders, except extendId, and returns true
	 * at the first exchange order id that also appears in ids.
	 */
	public boolean hasBind(String partnerId, String[] ids, String extendId) {
		String hql = " select new OrderApply(id,exchangeOrderIds) from OrderApply where (state=? or state=?) and applyerId=? ";
		List<Object> args = new ArrayList<Object>();
		args.add(TCBJEnum.AuditState.draft.getValue());
		args.add(TCBJEnum.AuditState.approve.getValue());
		args.add(partnerId);
		if (StringUtils.isNotEmpty(extendId)) {
			hql += " and id!=? ";
			args.add(extendId);
		}
		List<OrderApply> applys = baseDao.findEntity(hql, args.toArray(),
				OrderApply.class);
		// Orders with no exchange id array are skipped.
		for (OrderApply apply : applys) {
			String[] exchangeOrderIds = apply.getExchangeOrderIdArray();
			if (exchangeOrderIds == null) {
				continue;
			}
			for (String exchangeOrderId : exchangeOrderIds) {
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
	 * Unlike hasBind, this also treats approved (approvePass) orders as binding. It returns the
	 * given exchange orders that none of those applications reference, in their original order.
	 */
	public List<ExchangeOrder> filterHasBind(String partnerId,
			List<ExchangeOrder> orders, String extendId) {
		String hql = " select new OrderApply(id,exchangeOrderIds) from OrderApply where (state=? or state=? or state = ? ) and applyerId=? ";
		List<Object> args = new ArrayList<Object>();
		args.add(TCBJEnum.AuditState.draft.getValue());
		args.add(TCBJEnum.AuditState.approve.getValue());
		args.add(TCBJEnum.AuditState.approvePass.getValue());

		args.add(partnerId);
		if (StringUtils.isNotEmpty(extendId)) {
			hql += " and id!=? ";
			args.add(extendId);
		}
		List<OrderApply> applys = baseDao.findEntity(hql, args.toArray(),
				OrderApply.class);
		List<ExchangeOrder> newOrders = new ArrayList<ExchangeOrder>();
		// An exchange order is dropped if any application lists its id. For example, ids {a, b}
		// bound and orders [a, c] yield [c].
		for (ExchangeOrder order : orders) {
			boolean hasSubmit = false;
			for (OrderApply apply : applys) {
				String[] exchangeOrderIds = apply.getExchangeOrderIdArray();
				if (exchangeOrderIds == null) {
					continue;
				}
				for (String id : exchangeOrderIds) {
					if (id.equals(order.getId())) {
						hasSubmit = true;
					}
				}
			}
			if (!hasSubmit) {
				newOrders.add(order);
			}
		}
		return newOrders;
	}

	/**
	 * <pre>
	 * 提交订单的同时把兑换列表的兑换单也提交
	 * </pre>
	 * 
	 * @param orderApply
	 */
	private void submitExchangeOrders(OrderApply orderApply) {
		// With no linked exchange ids there is nothing to submit; otherwise each id is submitted
		// one at a time.
		String[] ids = orderApply.getExchangeOrderIdArray();
		if (ids == null) {
			return;
		}
		for (String id : ids) {
			scoreService.submitExchangeOrder(id);
		}
	}

	/**
	 * <pre>
	 * 退回审批的同时把兑换列表的兑换单也退回
	 * </pre>
	 * 
	 * @param orderId
	 */
	private void unApproveExchangeOrders(String orderId) {
		// Reads the stored exchange ids from the database rather than from an edited object.
		OrderApply orderApply = getSimpleOrderApply(orderId);
		String[] ids = orderApply.getExchangeOrderIdArray();
		if (ids == null) {
			return;
		}
		for (String id : ids) {
			scoreService.unApproveExchangeOrder(id);
		}
	}

	/**
	 * <pre>
	 * 审批的同时把兑换列表的兑换单也同时审批
	 * </pre>
	 * 
	 * @param orderApply
	 */
	private void approveExchangeOrders(OrderApply orderApply) {
		String[] ids = orderApply.getExchangeOrderIdArray();
		if (ids == null) {
			return;
		}
		// Turns every exchange detail into a free points item on this order, priced from the
		// supplier's product list.
		List<ExchangeDetail> exchangeDetails = scoreService
				.getExchangeDetailsByIds(ids);

		List<ProductGiftView> products = scoreService.getProducts(orderApply
				.getSupplierId());
		// Indexing products by id makes each detail lookup one map access; a later duplicate id
		// would replace an earlier one.
		Map<String, ProductGiftView> productMap = new HashMap<String, ProductGiftView>();
		for (ProductGiftView product : products) {
			productMap.put(product.getId(), product);
		}

		List<OrderApplyItem> items = new ArrayList<OrderApplyItem>();
		for (ExchangeDetail detail : exchangeDetails) {
			ProductGiftView product = productMap.get(detail.getProductId());
			// Details whose product is not in the supplier's list are skipped and produce no item,
			// but their exchange order is still approved below.
			if (product == null) {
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
			// A null points value becomes 0, and a null price makes money 0. For example, price
			// 12.5 and quantity 4 give money 50 through MathUtils.mul.
			item.setBasePoints(detail.getPoints() == null ? 0 : detail
					.getPoints().doubleValue());
			item.setMinUnit(1d);
			item.setMoney(MathUtils.mul(
					product.getPrice() == null ? 0 : product.getPrice()
							.doubleValue(), detail.getQuantity()));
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

		// All generated items are saved in one call, before the exchange orders are marked
		// approved.
		baseDao.save(items);

		// Empty ids are skipped here, for example those left by splitting a string with doubled
		// separators.
		for (String id : ids) {
			if (StringUtils.isEmpty(id)) {
				continue;
			}
			scoreService.approveExchangeOrder(id);
		}
	}

	/**
	 * Copies the editable and computed fields onto the stored header and reconciles the items.
	 * Then it charges each quota that has a positive amount and, for org suppliers, turns linked
	 * exchange orders into items. triggerEAS is not read here; triggerEAS(String) is a separate
	 * call.
	 */
	public void approveOrderApply(OrderApply orderApply, boolean triggerEAS,
			Integer precision) {
		// Changes go onto the loaded row instead of saving the incoming object, so fields not
		// copied here (number, applier, supplier, exchange ids) keep their stored values.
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
		old.setState(orderApply.getState());

		old.setQuantity(orderApply.getQuantity()); // 产品总数
		old.setTotalMoney(orderApply.getTotalMoney()); // 产品总金额(不含赠品）

		old.setRemainMoney(orderApply.getRemainMoney());
		old.setRetunsFullyMoney(orderApply.getRetunsFullyMoney());
		old.setRetunsOvertopMoney(orderApply.getRetunsOvertopMoney());
		old.setReturnedMoney(orderApply.getReturnedMoney());

		old.setDiscountTotalMoney(orderApply.getDiscountTotalMoney()); // 产品返利优惠总额度
		old.setDiscountCanuseMoney(orderApply.getDiscountCanuseMoney());
		old.setDiscountMoney(orderApply.getDiscountMoney()); // 产品返利可用优惠金额

		old.setGiftDiscountTotalMoney(orderApply.getGiftDiscountTotalMoney()); // 赠品返利优惠总额度
		old.setGiftDiscountCanuseMoney(orderApply
				.getGiftDiscountCanuseMoney()); // 赠品返利可用优惠金额
		old.setGiftDiscountMoney(orderApply.getGiftDiscountMoney());

		old.setOtherDiscountTotalMoney(orderApply.getOtherDiscountTotalMoney()); // 地区经理赠送的补贴总额度
		old.setOtherDiscountCanuseMoney(orderApply
				.getOtherDiscountCanuseMoney());
		old.setOtherDiscountMoney(orderApply.getOtherDiscountMoney());

		old.setFreeGift(orderApply.getFreeGift()); // 自由赠品
		old.setFreeGiftMoney(orderApply.getFreeGiftMoney()); // 赠品额度（自由赠品+政策赠品）
		old.setFreeGiftOrder(orderApply.getFreeGiftOrder()); // 订货金额（单据内含满赠+自由赠品额度的订货
																// 满赠然了另算）
		old.setFreeGiftTotal(orderApply.getFreeGiftTotal()); // 用于满赠计算总金额(产品+未用政策赠品+自由赠品额度未用部分)

		old.setFineTotalMoney(orderApply.getFineTotalMoney());
		old.setFineMoney(orderApply.getFineMoney());
		old.setFineOverMoney(orderApply.getFineOverMoney());
		old.setFreeMoney(orderApply.getFreeMoney());

		old.setApproverId(orderApply.getApproverId());

		old.setApproveDt(orderApply.getApproveDt());
		old.setActGiftQuantity(orderApply.getActGiftQuantity());

		// The stored dt goes onto the incoming object, and the same old dt is passed to each
		// ledger below.
		orderApply.setDt(old.getDt());
		// Items are reconciled from the incoming list before any quota is charged.
		updateOrderApplyItems(orderApply);

		/* 统计使用优惠额度 start */
		if (orderApply.getDiscountMoney() != null
				&& orderApply.getDiscountMoney() > 0) {
			// Each ledger is charged only when its amount is above zero; a null or zero product
			// rebate leaves that ledger untouched.
			intRebatemgService.use(orderApply.getId(), orderApply.getNo(),
					orderApply.getApplyerId(), orderApply.getSupplierId(),
					orderApply.getApproverId(),
					orderApply.getProductTotalMoney(),
					orderApply.getDiscountMoney(), old.getDt(), "PRODUCT");
		}
		if (orderApply.getGiftDiscountMoney() != null
				&& orderApply.getGiftDiscountMoney() > 0) {
			intRebatemgService.use(orderApply.getId(), orderApply.getNo(),
					orderApply.getApplyerId(), orderApply.getSupplierId(),
					orderApply.getApproverId(), orderApply.getGiftTotalMoney(),
					orderApply.getGiftDiscountMoney(), old.getDt(), "GIFT");
		}
		if (orderApply.getOtherDiscountMoney() != null
				&& orderApply.getOtherDiscountMoney() > 0) {
			giftIntRebatemgService.use(orderApply.getId(), orderApply.getNo(),
					orderApply.getApplyerId(), orderApply.getSupplierId(),
					orderApply.getApproverId(), orderApply.getGiftTotalMoney(),
					orderApply.getOtherDiscountMoney(), old.getDt());

		}
		if (orderApply.getFineMoney() != null && orderApply.getFineMoney() > 0) {
			aplfineService.use(orderApply.getId(), orderApply.getNo(),
					orderApply.getApplyerId(), orderApply.getSupplierId(),
					orderApply.getApproverId(), orderApply.getTotalMoney(),
					orderApply.getFineMoney(), old.getDt());
		}
		// The free-gift and gift ledgers are called on every approval, even with null or zero
		// amounts, unlike the four guarded calls above.
		fGiftService.use(orderApply, orderApply.getFreeGift(),
				orderApply.getFreeGiftMoney(), precision);

		giftService.use(orderApply, orderApply.getActGiftQuantity());
		/* 统计使用优惠额度 end */

		Partner supplier = partnerService.getPartner(orderApply.getSupplierId());
		// The stored exchange ids, not the incoming ones, decide this step, and it runs only when
		// the supplier is an org partner.
		if (supplier.isOrg() && StringUtils.isNotEmpty(old.getExchangeOrderIds())) {
			approveExchangeOrders(old);
		}
	}

	/**
	 * Calls cx_sale_order_iface_pub.CREATE_SO_TO_IFACE with the order id and F, and reads two
	 * output strings: a status code and a message.
	 */
	public void triggerEAS(String orderId) {
		Object[] objs = null;
		// Any failure of the call is rethrown as AppException code 3018 carrying the original
		// message.
		try {
			objs = baseDao
					.callExecute(
							"cx_sale_order_iface_pub.CREATE_SO_TO_IFACE",
							new Object[] { orderId, "F" }, new Integer[] { 12,
									12 });
		} catch (Exception e) {
			throw new AppException("3018", e.getMessage());
		}
		String code = (String) objs[0];
		String message = (String) objs[1];
		// Only an E code is an error. Any other code, including null, returns normally.
		if ("E".equals(code)) {
			throw new AppException("3018", message);
		}
	}

	/**
	 * <pre>
	 * 新增订单直接保存，包括明细项目
	 * </pre>
	 * 
	 * @param orderApply
	 */
	private void saveOrderApply(OrderApply orderApply) {
		// The header is saved first and the items read its id afterward to link to it.
		baseDao.save(orderApply);
		for (OrderApplyItem orderApplyItem : orderApply.getOrderApplyItems()) {
			orderApplyItem.setOrderApplyId(orderApply.getId());
			// New items start with act price and act quantity equal to price and quantity; later
			// approval may change them.
			orderApplyItem.setActPrice(orderApplyItem.getPrice());
			orderApplyItem.setActQuantity(orderApplyItem.getQuantity());
		}
		baseDao.save(orderApply.getOrderApplyItems());
	}

	private void updateOrderApply(OrderApply orderApply) {
		// Only fields a submitter may edit are copied. Approval-only fields such as approver,
		// approve date and area code keep their stored values.
		OrderApply old = getSimpleOrderApply(orderApply.getId());
		old.setContacts(orderApply.getContacts());
		old.setPhone(orderApply.getPhone());
		old.setShippingAddress(orderApply.getShippingAddress());
		old.setExpectDate(orderApply.getExpectDate());
		old.setOrderContacts(orderApply.getOrderContacts());
		old.setOrderPhone(orderApply.getOrderPhone());
		old.setPurchaseNo(orderApply.getPurchaseNo());
		old.setRemark(orderApply.getRemark());

		old.setQuantity(orderApply.getQuantity()); // 产品总数
		old.setTotalMoney(orderApply.getTotalMoney()); // 产品总金额(不含赠品）
		old.setSalesman(orderApply.getSalesman()); // 业务员
		old.setHarvestWarehouse(orderApply.getHarvestWarehouse()); // 收货仓库
		old.setDisApplyerId(orderApply.getDisApplyerId()); // 分销商
		old.setRelatedApplyerId(orderApply.getRelatedApplyerId()); // 关联客户

		old.setDiscountTotalMoney(orderApply.getDiscountTotalMoney()); // 产品返利优惠总额度
		old.setDiscountCanuseMoney(orderApply.getDiscountCanuseMoney());
		old.setDiscountMoney(orderApply.getDiscountMoney()); // 产品返利可用优惠金额

		old.setGiftDiscountTotalMoney(orderApply.getGiftDiscountTotalMoney()); // 赠品返利优惠总额度
		old.setGiftDiscountCanuseMoney(orderApply
				.getGiftDiscountCanuseMoney()); // 赠品返利可用优惠金额
		old.setGiftDiscountMoney(orderApply.getGiftDiscountMoney());

		old.setOtherDiscountTotalMoney(orderApply.getOtherDiscountTotalMoney()); // 地区经理赠送的补贴总额度
		old.setOtherDiscountCanuseMoney(orderApply
				.getOtherDiscountCanuseMoney());
		old.setOtherDiscountMoney(orderApply.getOtherDiscountMoney());

		old.setFreeGift(orderApply.getFreeGift()); // 自由赠品
		old.setFreeGiftMoney(orderApply.getFreeGiftMoney()); // 赠品额度（自由赠品+政策赠品）
		old.setFreeGiftOrder(orderApply.getFreeGiftOrder()); // 订货金额（单据内含满赠+自由赠品额度的订货
																// 满赠然了另算）
		old.setFreeGiftTotal(orderApply.getFreeGiftTotal()); // 用于满赠计算总金额(产品+未用政策赠品+自由赠品额度未用部分)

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
		old.setState(orderApply.getState());

		// dt and no are filled only when still empty, so the first values assigned stay fixed
		// through later edits.
		if (old.getDt() == null)
			old.setDt(orderApply.getDt());
		if (old.getNo() == null)
			old.setNo(orderApply.getNo());
	}

	/**
	 * Matches incoming and stored items by product id plus batch number. Matches are updated in
	 * place, unmatched incoming items are inserted, and stored items with no incoming match are
	 * deleted.
	 */
	private void updateOrderApplyItems(OrderApply orderApply) {
		List<OrderApplyItem> newItems = orderApply.getOrderApplyItems();
		List<OrderApplyItem> items = getOrderApplyItems(orderApply.getId());
		List<OrderApplyItem> updateItems = new ArrayList<OrderApplyItem>();
		List<OrderApplyItem> appendItems = new ArrayList<OrderApplyItem>();
		List<OrderApplyItem> delItems = new ArrayList<OrderApplyItem>();
		// Incoming items need non-null product ids and batch numbers, because equals is called on
		// them. The same product in a different batch counts as a different line.
		for (OrderApplyItem ni : newItems) {
			boolean isnew = true;
			for (OrderApplyItem i : items) {
				// For example, stored {A/b1, B/b1} and incoming {A/b1, C/b2} update A/b1 in place,
				// insert C/b2 and delete B/b1.
				if (ni.getProductId().equals(i.getProductId())
						&& ni.getBatchNum().equals(i.getBatchNum())) { // 查询已存在
					i.update(ni);
					isnew = false;
					break;
				}
			}
			// An inserted item gets a fresh UUID and this order's id before saving.
			if (isnew) {
				ni.setId(UUIDUtils.getId());
				ni.setOrderApplyId(orderApply.getId());
				appendItems.add(ni);
			}
		}

		// A second pass finds stored rows whose product and batch pair is no longer sent.
		for (OrderApplyItem i : items) { // 去除
			boolean isdel = true;
			for (OrderApplyItem ni : newItems) {
				if (ni.getProductId().equals(i.getProductId())
						&& ni.getBatchNum().equals(i.getBatchNum())) {
					isdel = false;
					break;
				}
			}
			if (isdel) {
				delItems.add(i);
			}
		}
		// Each save or delete runs only when its list is non-empty.
		if (appendItems.size() > 0)
			baseDao.save(appendItems);
		if (updateItems.size() > 0)
			baseDao.update(updateItems);
		if (delItems.size() > 0)
			baseDao.deleteAll(delItems);
	}

	/**
	 * An empty id means insert header and items; otherwise the stored header and items are
	 * updated. The triggerEAS flag is not read here.
	 */
	public void saveOrUpdateOrderApply(OrderApply orderApply,
			boolean triggerEAS) {
		if (StringUtils.isEmpty(orderApply.getId())) {
			saveOrderApply(orderApply);
		} else {
			updateOrderApply(orderApply);
			updateOrderApplyItems(orderApply);
		}
		// Saving in the awaiting-approval state also submits the linked exchange orders, so the
		// state must be non-null.
		if (orderApply.getState()
				.equals(TCBJEnum.AuditState.approve.getValue())) {
			submitExchangeOrders(orderApply);
		}
	}

	/**
	 * Filters by partial name when given and returns every match sorted by creation time.
	 */
	public List<Product> findProducts(ProductCondition con) {
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();

		// 1=1 lets every optional condition start with and.
		HQL.append("from Product where 1=1 ");

		if (StringUtils.isNotEmpty(con.getName())) {
			HQL.append(" and name like ?");
			args.add("%" + con.getName().trim() + "%");
		}

		HQL.append(" order by createDt ");

		return baseDao.findEntity(HQL.toString(), args.toArray(),
				Product.class);
	}

	/**
	 * <pre>
	 * 直接（审核通过）就生成CKD单据
	 * </pre>
	 * 
	 * @param apply
	 * @param me
	 */
	public void createOrderInOut(OrderApply apply, Employee me) {
		// The id is set before saving so each line below can reference it.
		OrderInOut io = new OrderInOut();
		io.setId(UUIDUtils.getId());
		io.setOrderId(apply.getId());
		io.setNo("CKD00001");
		io.fillInitData(me);
		// New documents start in the sending state.
		io.setState(TCBJEnum.SendOrReceiveState.sending.getValue());
		baseDao.save(io);

		// One line per order item copies the product, quantity and item id; each line carries the
		// header's remark rather than the item's.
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
	 * Reverses an approval. Interface checks run before the state changes, so a refused request
	 * leaves the order and all ledgers as they were.
	 */
	public void unApprove(String orderId) {
		Object[] objs = baseDao.callExecute(
				"cx_sale_order_iface_pub.check_iface_reapprove",
				new Object[] { orderId }, new Integer[] { 12 });
		String rtn = (String) objs[0];
		// Only N refuses here, with code 3019. Any other answer goes on, whereas canApprove
		// accepts only Y.
		if ("N".equals(rtn)) {
			throw new AppException("3019");
		}
		// The reapprove procedure gets the order id and T; an E result throws code 3020 with the
		// procedure's message.
		objs = baseDao.callExecute(
				"cx_sale_order_iface_pub.reapprove_process_btn", new Object[] {
						orderId, "T" }, new Integer[] { 12, 12 });
		rtn = (String) objs[0];
		String msg = (String) objs[1];
		if ("E".equals(rtn)) {
			throw new AppException("3020", msg);
		}
		// The order goes back to awaiting approval before the charges recorded at approval are
		// released.
		baseDao.executeHQL(
				" update OrderApply set state = ? where id = ?",
				new Object[] { TCBJEnum.AuditState.approve.getValue(), orderId });

		// All five ledgers charged in approveOrderApply are released, including those that had no
		// positive amount at approval.
		intRebatemgService.unuse(orderId);
		giftIntRebatemgService.unuse(orderId);
		aplfineService.unuse(orderId);
		giftService.unuse(orderId);
		fGiftService.unuse(orderId);

	}

	/**
	 * True only when the check procedure returns Y; N, null or any other value gives false.
	 */
	public boolean canApprove(String orderId) {
		Object[] objs = baseDao.callExecute(
				"cx_sale_order_iface_pub.check_iface_reapprove",
				new Object[] { orderId }, new Integer[] { 12 });
		String rtn = (String) objs[0];
		if ("Y".equals(rtn)) {
			return true;
		}
		return false;
	}

	/**
	 * Reuses the order search sorted by last update, newest first, then replaces the page list
	 * with one map per order.
	 */
	public Page findOrderLogitics(OrderApplyCondition con) {
		String orderBy = "order by o.lastUpdateDt desc";
		Page page = findOrderApplys(con, orderBy);
		List<OrderApply> orders = (List<OrderApply>) page.getList();
		if (Beans.isEmpty(orders)) {
			return page;
		}
		// Order numbers, not row ids, are collected because the logistics view is matched on
		// EXTEND_C5 against the order number.
		List<String> orderIds = new ArrayList<String>();
		for (OrderApply order : orders) {
			orderIds.add(order.getNo());
		}
		List<Map<String, Object>> logitics = getLogitics(orderIds);
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (OrderApply order : orders) {
			Map<String, Object> map = order.toLogiticsMap();
			// Every logistics row whose EXTEND_C5 equals the order number is merged in, so keys
			// from a later matching row overwrite earlier ones.
			for (Map<String, Object> m : logitics) {
				if (m.get("EXTEND_C5").equals(map.get("no"))) {
					map.putAll(m);
				}
			}
			result.add(map);
		}
		// The page keeps its paging data but now lists maps instead of OrderApply objects.
		page.setList(result);
		return page;
	}

	/**
	 * An empty list returns at once, since in () would not be valid SQL.
	 */
	private List<Map<String, Object>> getLogitics(List<String> orderIds) {
		if (Beans.isEmpty(orderIds)) {
			return new ArrayList<Map<String, Object>>();
		}
		StringBuilder logiticsSql = new StringBuilder(
				"select * from TCBJWMS.ORDER_INFO_VIEW a where a.EXTEND_C5 in (");
		// One placeholder is written per number, the last one closing the bracket: three numbers
		// give in (?,?,?).
		for (int i = 0; i < orderIds.size(); i++) {
			if (i == orderIds.size() - 1) {
				logiticsSql.append("?)");
			} else {
				logiticsSql.append("?,");
			}
		}
		List<Map<String, Object>> logiticsList = wmsDao
				.findBySql(logiticsSql.toString(), orderIds.toArray());
		return logiticsList;
	}

	/**
	 * Builds one order's logistics map, merging only the first logistics row found for its number,
	 * and adds the derived currentState.
	 */
	public Map<String, Object> findLogiticsByOrderId(String id) {
		OrderApply order = getOrderApply(id);
		Map<String, Object> map = order.toLogiticsMap();
		String[] ids = { order.getNo() };
		if (Beans.isNotEmpty(ids)) {
			List<Map<String, Object>> logitics = getLogitics(Arrays
					.asList(ids));
			if (!Beans.isEmpty(logitics)) {
				map.putAll(logitics.get(0));
			}
		}
		// The state is worked out after the merge, so logistics timestamps take precedence over
		// the order's own approval date.
		map.put("currentState", getLogiticState(map));
		return map;
	}

	/**
	 * Checks from the latest step backward: a signing time means received, then shipping time
	 * means sent, then pick start means picked, then an approval date means approved. With none of
	 * these the state is submitted.
	 */
	private String getLogiticState(Map<String, Object> map) {
		if (Beans.isNotEmpty(map.get("sign_time"))) {
			return Constant.LogiticState.received.value;
		}
		if (Beans.isNotEmpty(map.get("Ship_Time"))) {
			return Constant.LogiticState.send.value;
		}
		if (Beans.isNotEmpty(map.get("DELIVER_START_TIME"))) {
			return Constant.LogiticState.picked.value;
		}
		if (Beans.isNotEmpty(map.get("approveDt"))) {
			return Constant.LogiticState.approve.value;
		}
		return Constant.LogiticState.submit.value;
	}
}
