/*
 * Turns DSS return-order headers into CRM order applications. update1 and update2 load one header
 * by scan order id, find the distributor's account rows, and check that each line's product exists
 * for the master org and is assigned to that distributor. If any check fails, addBack writes flag
 * "2" and the gathered messages onto the header. Otherwise save persists an OrderApply with one
 * OrderApplyItem per line, then writes flag "1", the new order id and the order number back. Every
 * interface query is scoped by the configured auto_orgId, and partner rows are positional Object[]
 * arrays whose column order, set by the selectDistributor queries, is what save reads by index.
 */
package com.garlalin.crm.orderrtn;

import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.common.OrderNoService;
import com.garlalin.crm.entity.CxSaleOrderHeaderIface;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderApplyItem;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.Beans;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("dssSavetoCrmService")
public class DssSavetoCrmService {
	/**
	 * Runs every query, update and entity save here; findBySql rows come back as Object[] in the
	 * order of the select list.
	 */
	@Autowired
	BaseDao baseDao;
	/**
	 * Supplies the CRM order number that save assigns.
	 */
	@Autowired
	private OrderNoService orderNoService;

	/**
	 * Loads with flag true, so headers already marked processed are still found, and runs the full
	 * check-and-save on the first row. It returns true whenever saveToCrm returns, even if the
	 * checks failed and flag "2" was written. It returns false only when an exception escapes, for
	 * example get(0) on an empty list when no header matches the scan id and auto_orgId. Failures
	 * inside save are caught there and do not reach this method.
	 */
	public boolean update1(String customerNumber, String scanOrderId) {
		try {
			List<CxSaleOrderHeaderIface> orderHeaderList = selectOrderHeraderIface(scanOrderId, true);
			saveToCrm(orderHeaderList.get(0), customerNumber);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Same flow as update1, but the distributor is found by its partner row id, and only the first
	 * partner row is checked. An empty partner list throws at get(0), and the method returns false
	 * with nothing written back.
	 */
	public boolean update2(String rowId, String scanOrderId) {
		try {
			String flag = "";
			String crmProcessMsg = "";
			List<CxSaleOrderHeaderIface> orderHeaderList = selectOrderHeraderIface(scanOrderId, true);
			CxSaleOrderHeaderIface c = orderHeaderList.get(0);
			List<Object[]> partnerList = new ArrayList<Object[]>();
			// 如果是自己总公司退货
			if (c.getOrgId().equals(c.getMasterOuId())) {
				partnerList = selectDistributor(rowId);
			} else {
				// 不是自己总公司的退货走这条线
				partnerList = selectDistributor2(rowId, c.getMasterOuId());
			}
			List<Object[]> orderLineList = selectOrderLineIface(c.getScanOrderId());
			for (Object[] obj : orderLineList) {
				// 判断crm是否存在该产品
				if (getResultProdNo(obj[0], c.getMasterOuId()).size() == 0) {
					crmProcessMsg += obj[0].toString() + "产品不存在！";
				}
				// 判断经销商是否拥有该产品
				if (getResultPartnerAndProd(partnerList.get(0)[1], obj[0], partnerList.get(0)[9]).size() == 0) {
					crmProcessMsg += obj[0].toString() + "产品未分配给" + partnerList.get(0)[1].toString() + "！";
				}
			}
			if (StringUtils.isNotEmpty(crmProcessMsg)) {
				flag = "2";
				addBack(flag, crmProcessMsg, c.getScanOrderId(), null, null);
				return true;
			} else {
				flag = "1";
				crmProcessMsg = "处理成功！";
				save(c, orderLineList, partnerList, flag, crmProcessMsg);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * With flag false, only headers whose CRM and order interface flags are both '0' are returned;
	 * true drops that filter so a header can be reprocessed. An empty or null scanOrderId drops
	 * the id filter and returns every DSS-to-CRM return header for auto_orgId.
	 */
	public List<CxSaleOrderHeaderIface> selectOrderHeraderIface(final String scanOrderId, Boolean flag) {
		final StringBuffer sql = new StringBuffer();
		final List<Object> args = new ArrayList<Object>();
		sql.append("select c.org_id , c.source_system , c.target_system , c.scan_order_id , c.scan_order_number , c.type , c.order_date, c.customer_number , c.order_memo , c.is_auto_trx_prc , c.contract_number , c.over_price_per , c.contract_sale_total_amount , c.contract_return_total_amount , c.customer_address , c.customer_contact, c.contact_telphone , c.order_contact , c.order_telphone , c.master_ou_id");
		sql.append(" from CX_SALE_ORDER_HEADER_IFACE c where 1 = 1 ");
		sql.append(" and c.source_system = 'DSS' ");
		sql.append(" and c.target_system = 'CRM' ");
		if (!flag) {
			sql.append(" and c.crm_iface_flag = '0' ");
			sql.append(" and c.order_iface_flag = '0' ");
		}
		sql.append(" and c.type = '退货' ");
		sql.append(" and c.master_ou_id = ? ");
		args.add(ConfigFactory.get().get("auto_orgId"));
		if (StringUtils.isNotEmpty(scanOrderId)) {
			sql.append(" and c.scan_order_id = ? ");
			args.add(scanOrderId);
		}
		// Each column index matches the select list. Null strings become "", null amounts become
		// 0, and a null order date stays null.
		List<Object[]> list = baseDao.findBySql(sql.toString(), args.toArray());
		List<CxSaleOrderHeaderIface> newList = new ArrayList<CxSaleOrderHeaderIface>();
		for (Object object : list) {
			Object[] obj = (Object[]) object;
			CxSaleOrderHeaderIface c = new CxSaleOrderHeaderIface();
			c.setOrgId((obj[0] != null) ? String.valueOf(obj[0]) : "");
			c.setSourceSystem((obj[1] != null) ? String.valueOf(obj[1]) : "");
			c.setTargetSystem((obj[2] != null) ? String.valueOf(obj[2]) : "");
			c.setScanOrderId((obj[3] != null) ? String.valueOf(obj[3]) : "");
			c.setScanOrderNumber((obj[4] != null) ? String.valueOf(obj[4]) : "");
			c.setType((obj[5] != null) ? String.valueOf(obj[5]) : "");
			c.setOrderDate((obj[6] != null) ? ((Date) obj[6]) : null);
			c.setCustomerNumber((obj[7] != null) ? String.valueOf(obj[7]) : "");
			c.setOrderMemo((obj[8] != null) ? String.valueOf(obj[8]) : "");
			c.setIsAutoTrxPrc((obj[9] != null) ? String.valueOf(obj[9]) : "");
			c.setContractNumber((obj[10] != null) ? String.valueOf(obj[10]) : "");
			// Numeric columns are parsed through their text, so a database value 12.50 becomes
			// "12.50" and then the double 12.5.
			c.setOverPricePer((obj[11] != null) ? Double.valueOf(String.valueOf(obj[11])) : 0);
			c.setContractSaleTotalAmount((obj[12] != null) ? Double.valueOf(String.valueOf(obj[12])) : 0);
			c.setContractReturnTotalAmount((obj[13] != null) ? Double.valueOf(String.valueOf(obj[13])) : 0);
			c.setCustomerAddress((obj[14] != null) ? String.valueOf(obj[14]) : "");
			c.setCustomerContact((obj[15] != null) ? String.valueOf(obj[15]) : "");
			c.setContactTelphone((obj[16] != null) ? String.valueOf(obj[16]) : "");
			c.setOrderContact((obj[17] != null) ? String.valueOf(obj[17]) : "");
			c.setOrderTelphone((obj[18] != null) ? String.valueOf(obj[18]) : "");
			c.setMasterOuId((obj[19] != null) ? String.valueOf(obj[19]) : "");
			newList.add(c);
		}
		return newList;
	}

	/**
	 * Rows with a zero quantity are left out. save reads index 0 item_number, 2 line_memo, 3
	 * batch_num, 5 order_quantity and 6 give_date, so this select order must not change.
	 */
	public List<Object[]> selectOrderLineIface(final String scanOrderId) {
		final StringBuffer sql = new StringBuffer();
		final List<Object> args = new ArrayList<Object>();
		sql.append(" select c.item_number,c.item_uom,c.line_memo,c.batch_num,c.master_ou_id,c.order_quantity,c.give_date ");
		sql.append(" from CX_SALE_ORDER_LINE_IFACE c where 1 = 1");
		sql.append(" and c.scan_order_id = ? ");
		args.add(scanOrderId);
		sql.append(" and c.order_quantity <> '0' ");
		sql.append(" and c.master_ou_id = ? ");
		args.add(ConfigFactory.get().get("auto_orgId"));
		return baseDao.findBySql(sql.toString(), args.toArray());
	}

	/**
	 * Matches the distributor by external customer code and requires exactly one account row. Zero
	 * rows or several rows each add a message, which blocks the save. In the own-head-office
	 * branch the header object's customer number is also cleared, but only in memory; nothing here
	 * persists that change.
	 */
	public void saveToCrm(CxSaleOrderHeaderIface c, String customerNumber) {
		String flag = "";
		String crmProcessMsg = "";
		List<Object[]> partnerList = new ArrayList<Object[]>();
		// 如果是自己总公司退货
		if (c.getOrgId().equals(c.getMasterOuId())) {
			partnerList = selectDistributor(customerNumber, c.getOrgId());
			if (partnerList.size() == 0) {
				crmProcessMsg += "经销商不存在，不允许退货！";
				c.setCustomerNumber(null);// 经销商不存在取消绑定。
			}
			if (partnerList.size() > 1) {
				crmProcessMsg += "经销商存在多个，不允许退货！";
				c.setCustomerNumber(null);// 经销商存在多个取消绑定。
			}
		} else {
			// 不是自己总公司的退货走这条线
			partnerList = selectDistributor2(customerNumber, c.getOrgId(), c.getMasterOuId());
			if (partnerList.size() == 0) {
				crmProcessMsg += "经销商***不存在，不允许退货！";
			}
			if (partnerList.size() > 1) {
				crmProcessMsg += "经销商***存在多个，不允许退货！";
			}
		}
		// Lines are still checked when the partner lookup failed, so one write-back reports every
		// problem at once.
		List<Object[]> orderLineList = selectOrderLineIface(c.getScanOrderId());
		for (Object[] obj : orderLineList) {
			// 判断crm是否存在该产品
			if (getResultProdNo(obj[0], c.getMasterOuId()).size() == 0) {
				crmProcessMsg += obj[0].toString() + "产品不存在！";
			}
			// Every partner row is checked, so with two rows a product missing from both adds two
			// messages.
			if (partnerList.size() > 0) {
				for (Object[] object : partnerList) {
					// 判断经销商是否拥有该产品
					if (getResultPartnerAndProd(object[1], obj[0], object[9]).size() == 0) {
						crmProcessMsg += obj[0].toString() + "产品未分配给" + object[9].toString() + "！";
					}
				}
			}
		}
		// Any message blocks the CRM order. For example, a missing product A1 gives "A1产品不存在！",
		// and addBack then sets only the flag "2" and that message, because the order id and
		// number are null.
		if (StringUtils.isNotEmpty(crmProcessMsg)) {
			flag = "2";
			addBack(flag, crmProcessMsg, c.getScanOrderId(), null, null);
		} else {
			flag = "1";
			crmProcessMsg = "处理成功！";
			save(c, orderLineList, partnerList, flag, crmProcessMsg);
		}
	}

	/**
	 * Rebinds a header to a customer number. It touches only rows with that scan order id and
	 * master org auto_orgId.
	 */
	public void updateRtnOrderHeaderCustomer(String customerNumber, String scanOrderId) {
		StringBuilder sb = new StringBuilder();
		sb.append(" update cx_sale_order_header_iface cx set cx.customer_number = ? where cx.scan_Order_Id = ?  and master_ou_id = ? ");
		List<Object> args = new ArrayList<Object>();
		args.add(customerNumber);
		args.add(scanOrderId);
		args.add(ConfigFactory.get().get("auto_orgId"));
		baseDao.executeSQL(sb.toString(), args.toArray());
	}

	/**
	 * Joins account rows to the partner by partner id. Index 9 is the partner row id and index 10
	 * the account row id, which save uses for the supplier and the address lookup.
	 */
	private List<Object[]> selectDistributor2(String rowId, String masterOuId) {
		List<Object> args = new ArrayList<Object>();
		String sql = " select capa.curcycode,capa.partnerid,capa.partnercode,capa.regionid,capa.taxcode, capa.crdtmanflg,capa.settlemode,capa.shiptype,capa.retordertype,capv.row_id, capa.row_id, capa.citymanid,capa.shippriority  from CX_AWK_PRTNR_ACCOUNTLIST_VIEW capa, CX_AWK_PARTNERLIST_VIEW capv where 1 = 1 ";
		sql += " and capv.row_id = capa.partnerid ";
		sql += " and capv.row_id = ? ";
		args.add(rowId);
		sql += " and capv.master_ou_id = ? ";
		args.add(masterOuId);
		return baseDao.findBySql(sql, args.toArray());
	}

	/**
	 * Filters by partner id alone, with no org filter. Index 9 here is the account's orgid column.
	 */
	private List<Object[]> selectDistributor(String rowId) {
		List<Object> args = new ArrayList<Object>();
		StringBuffer sql = new StringBuffer();
		sql.append(" select c.curcycode,c.partnerid,c.partnercode,c.regionid,c.taxcode,c.crdtmanflg, c.settlemode,c.shiptype,c.retordertype,c.orgid,c.row_id,c.citymanid,c.shippriority  from CX_AWK_PRTNR_ACCOUNTLIST_VIEW c where 1=1 ");
		sql.append(" and c.partnerid = ? ");
		args.add(rowId);
		return baseDao.findBySql(sql.toString(), args.toArray());
	}

	/**
	 * Non-empty only when a distribution relation links a product with this prodno to both the
	 * given partner and the given supplier.
	 */
	public List<Object[]> getResultPartnerAndProd(final Object partnerId, Object itemNumber, final Object rowId) {
		final List<Object> args = new ArrayList<Object>();
		String sql = " select cpv.row_id from CX_AWK_PRODLIST_VIEW cpv , CX_DISTRIBU_REL cdr where 1 = 1 ";
		sql += " and cpv.prodno = ? ";
		args.add(itemNumber);
		sql += " and cpv.row_id = cdr.product_id ";
		sql += " and cdr.partner_id = ? ";
		args.add(partnerId);
		sql += " and cdr.supplier_id = ? ";
		args.add(rowId);
		return baseDao.findBySql(sql, args.toArray());
	}

	/**
	 * Columns are row_id, price, orderprodtype, unittype. The checks use only the row count, and
	 * save reads index 0 as the product id and index 3 as the unit.
	 */
	public List<Object[]> getResultProdNo(final Object itemNumber, String masterOuId) {
		final List<Object> args = new ArrayList<Object>();
		String sql = " select c.row_id,c.price, c.orderprodtype, c.unittype from CX_AWK_PRODLIST_VIEW c  where 1 = 1 ";
		sql += " and c.prodno = ? ";
		args.add(itemNumber);
		sql += " and c.orgid = ? ";
		args.add(masterOuId);
		return baseDao.findBySql(sql, args.toArray());
	}

	/**
	 * Expects a non-empty partnerList and a resolvable product for every line, which the callers'
	 * checks ensure first. Any exception, for example no contract or no contact row, is caught and
	 * printed, and no write-back happens, so the header keeps its earlier flag.
	 */
	public void save(CxSaleOrderHeaderIface c, List<Object[]> orderLineList, List<Object[]> partnerList, String flag,
			String crmProcessMsg) {
		try {
			OrderApply orderApply = new OrderApply();
			// Currency falls back to CNY when the partner column is null or empty.
			orderApply.setCurrencyCode(partnerList.get(0)[0] == null
					|| StringUtils.isEmpty(partnerList.get(0)[0].toString()) ? "CNY"
					: partnerList.get(0)[0].toString());
			orderApply.setApplyerId(String.valueOf(partnerList.get(0)[1]));
			orderApply.setDt(c.getOrderDate() == null ? DateUtils.now() : c.getOrderDate());
			// The order number comes from the partner code at index 2 and the type code "02".
			orderApply.setNo(orderNoService.maxNo(partnerList.get(0)[2].toString(), "02"));
			orderApply.setOrgId(ConfigFactory.get().get("auto_orgId"));
			orderApply.setPurchaseNo(null);
			orderApply.setAreaCode(String.valueOf(partnerList.get(0)[3]));
			orderApply.setTaxCode(String.valueOf(partnerList.get(0)[4]));
			// Auto-accounting defaults to "N" when the header leaves it empty.
			orderApply.setIsAutoAccounding(
					StringUtils.isNotEmpty(c.getIsAutoTrxPrc()) ? c.getIsAutoTrxPrc() : "N");
			orderApply.setIsCreditManaged(String.valueOf(partnerList.get(0)[5]));
			// Placeholder only; the address lookup below replaces it.
			orderApply.setShippingAddress("N");
			orderApply.setModificationNum(Long.valueOf(0L));
			orderApply.setConflictId("0");
			orderApply.setSettlementModeCode(String.valueOf(partnerList.get(0)[6]));
			orderApply.setDeliveryCode(String.valueOf(partnerList.get(0)[7]));
			orderApply.setDeliveryWarehouse("");
			orderApply.setHarvestWarehouse("");
			orderApply.setState("0");
			orderApply.setRemark(c.getOrderMemo() + "扫码上传");
			orderApply.setOrderTypeCode(String.valueOf(partnerList.get(0)[8]));
			orderApply.setOverCreditRemark("");
			orderApply.setScanOrderNumber(c.getScanOrderNumber());
			orderApply.setSupplierId(String.valueOf(partnerList.get(0)[9]));
			orderApply.setDbLastUpdSrc("0");
			orderApply.setDbLastUpd(DateUtils.now());
			// Looks up the supplier as first party and the applyer as second party. The list is
			// ordered by end date ascending, so the contract ending soonest supplies PACT_NO at
			// index 2.
			List<Object[]> contractNoList = getContractNo(orderApply.getSupplierId(),
					orderApply.getApplyerId());
			orderApply.setContractNo(String.valueOf(contractNoList.get(0)[2]));
			List<Object[]> addressList = getAddressList(partnerList.get(0)[10]);
			// An account with no active ship-to address gives empty address fields.
			if (addressList.isEmpty()) {
				// Keeps the index reads below in range. Every fallback then yields "".
				addressList.add(new Object[] { "", "", "", "" });
			}
			// A header value, when non-empty, wins over the account's ship-to default.
			orderApply.setShippingAddress(StringUtils.isNotEmpty(c.getCustomerAddress()) ? c.getCustomerAddress()
					: String.valueOf(addressList.get(0)[0]));
			orderApply.setContacts(StringUtils.isNotEmpty(c.getCustomerContact()) ? c.getCustomerContact()
					: String.valueOf(addressList.get(0)[1]));
			orderApply.setPhone(StringUtils.isNotEmpty(c.getContactTelphone()) ? c.getContactTelphone()
					: String.valueOf(addressList.get(0)[2]));
			// Replaces the phone set just above. The final value is the address's default phone,
			// or partner column 11 when that phone is empty.
			orderApply.setPhone(StringUtils.isNotEmpty(String.valueOf(addressList.get(0)[2]))
					? String.valueOf(addressList.get(0)[2])
					: String.valueOf(partnerList.get(0)[11]));
			// Prefers a purchase-manager or CEO contact. Otherwise it falls back to the newest
			// active contact; if that also finds nothing, get(0) throws.
			List<Object[]> orderNames = getorderNames(orderApply.getApplyerId());
			if (orderNames.size() > 0) {
				orderApply.setOrderContacts(StringUtils.isNotEmpty(c.getOrderContact()) ? c.getOrderContact()
						: String.valueOf(orderNames.get(0)[0]));
				orderApply.setOrderPhone(StringUtils.isNotEmpty(c.getOrderTelphone()) ? c.getOrderTelphone()
						: String.valueOf(orderNames.get(0)[1]));
			} else {
				List<Object[]> orderNames2 = getorderNames2(orderApply.getApplyerId());
				orderApply.setOrderContacts(StringUtils.isNotEmpty(c.getOrderContact()) ? c.getOrderContact()
						: String.valueOf(orderNames2.get(0)[0]));
				orderApply.setOrderPhone(StringUtils.isNotEmpty(c.getOrderTelphone()) ? c.getOrderTelphone()
						: String.valueOf(orderNames2.get(0)[1]));
				// The creator id set here is overwritten with "0-1" further down.
				orderApply
						.setCreatorId(StringUtils.isNotEmpty(c.getOrderTelphone()) ? c.getOrderTelphone()
								: String.valueOf(orderNames2.get(0)[1]));
				orderApply.setOrderPhone(StringUtils.isNotEmpty(c.getOrderTelphone()) ? c.getOrderTelphone()
						: String.valueOf(orderNames2.get(0)[1]));
			}
			orderApply.setReturnsStorage("");
			// Delivery level comes from partner column 12.
			orderApply.setDeliveryLevelCode(String.valueOf(partnerList.get(0)[12]));
			orderApply.setCreated(DateUtils.now());
			orderApply.setCreatedBy("0-1");
			orderApply.setLastUpd(DateUtils.now());
			orderApply.setLastUpdBy("0-1");
			orderApply.setCreateDt(DateUtils.now());
			orderApply.setLastUpdateDt(DateUtils.now());
			orderApply.setNature("2");
			orderApply.setSource("扫码");
			orderApply.setIsReport("N");
			orderApply.setCreatorId("0-1");
			orderApply.setLastUpdatorId("0-1");
			// Sums line quantities, for example 3 and 2.5 give 5.5. The header is saved first with
			// no total, and the total is written by the update after the loop.
			double allQuanitity = 0;
			// Saved before the items, which take orderApply.getId() as their parent id.
			baseDao.save(orderApply);
			for (Object[] obj : orderLineList) {
				OrderApplyItem orderApplyItem = new OrderApplyItem();
				orderApplyItem.setId(UUID.randomUUID().toString());
				orderApplyItem.setOrderApplyId(orderApply.getId());
				List<Object[]> prodList = getResultProdNo(obj[0], c.getMasterOuId());
				orderApplyItem.setUnitCode(String.valueOf(prodList.get(0)[3]));
				orderApplyItem.setProductId(String.valueOf(prodList.get(0)[0]));
				orderApplyItem.setType("N");
				allQuanitity += Double.valueOf(String.valueOf(obj[5]));
				orderApplyItem.setQuantity(Double.valueOf(String.valueOf(obj[5])));
				orderApplyItem.setBatchNum(String.valueOf(obj[3]));
				orderApplyItem.setParentRowId(null);
				orderApplyItem.setReturnsStorage(null);
				orderApplyItem.setRemark(String.valueOf(obj[2]));
				orderApplyItem.setCreateDt(DateUtils.now());
				orderApplyItem.setCreatorId("0-1");
				orderApplyItem.setCreated(DateUtils.now());
				orderApplyItem.setCreatedBy("0-1");
				orderApplyItem.setLastUpd(DateUtils.now());
				orderApplyItem.setLastUpdBy("0-1");
				orderApplyItem.setModificationNum(Long.valueOf(0L));
				orderApplyItem.setConflictId("0");
				orderApplyItem.setDbLastUpdSrc("0");
				orderApplyItem.setDbLastUpd(DateUtils.now());
				orderApplyItem.setLastUpdateDt(DateUtils.now());
				orderApplyItem.setLastUpdatorId("0-1");
				orderApplyItem.setNo(String.valueOf(obj[0]));
				orderApplyItem.setSpec(null);
				orderApplyItem.setActQuantity(null);
				// An empty give date is stored as null rather than cast.
				orderApplyItem.setGiveDate(Beans.isEmpty(obj[6]) ? null : (Date) obj[6]);
				baseDao.save(orderApplyItem);
			}
			orderApply.setQuantity(allQuanitity);

			orderApply.setFineMoney(null);
			orderApply.setOverTopMoneyRate(null);
			orderApply.setPredictArriveDt(null);
			orderApply.setDiscountMoney(null);
			orderApply.setRemainMoney(null);
			baseDao.update(orderApply);

			// Records flag "1", the success message, and the new order id and number on the
			// header.
			addBack(flag, crmProcessMsg, c.getScanOrderId(), orderApply.getId(), orderApply.getNo());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the UPDATE dynamically. An empty flag becomes '2', and the message, order number and
	 * order id are set only when non-empty; an order id also marks the status as imported. For
	 * example, addBack("2", msg, id, null, null) gives "set CRM_IFACE_FLAG = ? ,CRM_PROCESS_MSG =
	 * ? where ..." with args "2", msg, auto_orgId, id. Errors are printed, not thrown.
	 */
	public void addBack(String flag, String crmProcessMsg, String scanOrderId, String orderId,
			String orderNumber) {
		System.out.println("**********回写信息！*********");
		try {
			final StringBuffer sql = new StringBuffer();
			final List<Object> args = new ArrayList<Object>();
			sql.append(" update CX_SALE_ORDER_HEADER_IFACE CSOH ");
			if (StringUtils.isNotEmpty(flag)) {
				sql.append(" set CSOH.CRM_IFACE_FLAG = ? ");
				args.add(flag);
			} else {
				sql.append(" set CSOH.CRM_IFACE_FLAG = '2' ");
			}
			if (StringUtils.isNotEmpty(crmProcessMsg)) {
				sql.append(" ,CSOH.CRM_PROCESS_MSG = ? ");
				args.add(crmProcessMsg);
			}
			if (StringUtils.isNotEmpty(orderNumber)) {
				sql.append(" ,CSOH.CRM_ORDER_NUMBER = ? ");
				args.add(orderNumber);
			}
			if (StringUtils.isNotEmpty(orderId)) {
				sql.append(" ,CSOH.CRM_ORDER_ID = ? ");
				args.add(orderId);
				sql.append(" ,CSOH.ORDER_STATUS = '已导入CRM' ");
			}
			sql.append(" where CSOH.MASTER_OU_ID = ? ");
			args.add(ConfigFactory.get().get("auto_orgId"));
			sql.append(" and CSOH.SCAN_ORDER_ID = ? ");
			args.add(scanOrderId);
			baseDao.executeSQL(sql.toString(), args.toArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sorts in the inner query and applies ROWNUM outside it, because Oracle assigns ROWNUM before
	 * ORDER BY. The outer query therefore returns the most recently created contact.
	 */
	public List<Object[]> getorderNames2(String partnerId) {
		List<Object> args = new ArrayList<Object>();
		String sql = " SELECT FULLNAME, PHONENUMBER, ROW_ID FROM ( SELECT CAPC.FULLNAME, CAPC.PHONENUMBER, CAU.ROW_ID "
				+ " FROM CX_AWK_PRTNR_CONTACTLIST_VIEW CAPC,"
				+ "CX_AWK_USERLIST_VIEW CAU WHERE 1 = 1 AND CAPC.ROW_ID = CAU.ROW_ID ";
		// A null start or end date counts as open, so a user with no dates is always active.
		sql += " AND SYSDATE BETWEEN NVL(CAU.STARTEDATE, SYSDATE - 1) AND NVL(CAU.ENDDATE, SYSDATE + 1) ";
		sql += " AND CAPC.PARTYID = ? ";
		args.add(partnerId);
		sql += " ORDER BY CAU.CREATE_DT DESC )" + " WHERE ROWNUM = 1 ";
		return baseDao.findBySql(sql, args.toArray());
	}

	/**
	 * ROWNUM = 1 with no ordering returns any one matching purchase-manager or CEO contact.
	 */
	public List<Object[]> getorderNames(String partnerId) {
		List<Object> args = new ArrayList<Object>();
		String sql = " SELECT CAPC.FULLNAME, CAPC.PHONENUMBER FROM CX_AWK_PRTNR_CONTACTLIST_VIEW CAPC,"
				+ "CX_AWK_USERLIST_VIEW CAU ";
		sql += " WHERE CAPC.ROLETYPE IN ('PURCHASE_MANAGER', 'CEO Manager') AND CAPC.ROW_ID = CAU.ROW_ID ";
		sql += " AND CAPC.PARTYID = ? ";
		args.add(partnerId);
		sql += " AND SYSDATE BETWEEN NVL(CAU.STARTEDATE, SYSDATE - 1) AND NVL(CAU.ENDDATE, SYSDATE + 1) ";
		sql += " AND ROWNUM = 1 ";
		return baseDao.findBySql(sql, args.toArray());
	}

	/**
	 * Returns at most one active SHIP address for the account. The columns are address, default
	 * person, default phone and city manager id.
	 */
	public List<Object[]> getAddressList(Object rowId) {
		List<Object> args = new ArrayList<Object>();
		String sql = " SELECT CAAV.ADDRESS,CAAV.DEFPERID,CAAV.DEFPERPHONE,CAAV.X_CITY_MAN_ID FROM CX_AWK_ADDRESSLIST_VIEW CAAV ";
		sql += " WHERE CAAV.ACCOUNTID = ? ";
		args.add(rowId);
		sql += " AND SYSDATE BETWEEN NVL(CAAV.STARTDATE, SYSDATE - 1) AND NVL(CAAV.ENDDATE, SYSDATE + 1) ";
		sql += " AND CAAV.TYPE = 'SHIP' AND ROWNUM = 1 ";
		return baseDao.findBySql(sql, args.toArray());
	}

	/**
	 * Here orgId receives the supplier id. Only active contracts that have already started are
	 * returned.
	 */
	public List<Object[]> getContractNo(String orgId, String partnerId) {
		List<Object> args = new ArrayList<Object>();
		String sql = " SELECT CPM.ROW_ID, CPM.SETTLE_RATE, CPM.PACT_NO FROM CX_PACT_MAIN CPM ";
		sql += " WHERE CPM.FIRST__PARTY = ? ";
		args.add(orgId);
		sql += " AND CPM.SECOND_PARTY = ? ";
		args.add(partnerId);
		sql += " AND CPM.PACT_STATE = '1' AND CPM.START_DATE <= SYSDATE ";
		sql += "ORDER BY CPM.END_DATE ASC ";
		return baseDao.findBySql(sql, args.toArray());
	}

	/**
	 * Finds account rows whose external code is the customer number, under a partner whose
	 * external code is the header org within the master org. Columns match the two-argument
	 * selectDistributor2.
	 */
	public List<Object[]> selectDistributor2(String customerNumber, String orgId, String masterOuId) {
		List<Object> args = new ArrayList<Object>();
		String sql = " select capa.curcycode,capa.partnerid,capa.partnercode,capa.regionid,capa.taxcode, capa.crdtmanflg,capa.settlemode,capa.shiptype,capa.retordertype,capv.row_id, capa.row_id, capa.citymanid,capa.shippriority  from CX_AWK_PRTNR_ACCOUNTLIST_VIEW capa, CX_AWK_PARTNERLIST_VIEW capv where 1 = 1 ";
		sql += " and capv.row_id = capa.partnerid ";
		sql += " and CAPA.EXTCODE = ? ";
		args.add(customerNumber);
		sql += " and capv.master_ou_id = ? ";
		args.add(masterOuId);
		sql += " and capv.externalcode = ? ";
		args.add(orgId);
		return baseDao.findBySql(sql, args.toArray());
	}

	/**
	 * Finds account rows by external customer code within the header org. Columns match
	 * selectDistributor(rowId), so index 9 is orgid.
	 */
	public List<Object[]> selectDistributor(String customerNumber, String orgId) {
		List<Object> args = new ArrayList<Object>();
		StringBuffer sql = new StringBuffer();
		sql.append(" select c.curcycode,c.partnerid,c.partnercode,c.regionid,c.taxcode,c.crdtmanflg, c.settlemode,c.shiptype,c.retordertype,c.orgid,c.row_id,c.citymanid,c.shippriority  from CX_AWK_PRTNR_ACCOUNTLIST_VIEW c where 1=1 ");
		sql.append(" and c.extcode = ? ");
		args.add(customerNumber);
		sql.append(" and c.orgid = ? ");
		args.add(orgId);
		return baseDao.findBySql(sql.toString(), args.toArray());
	}

}
