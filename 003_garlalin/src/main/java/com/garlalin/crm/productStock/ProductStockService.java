/*
 * Works out the available stock of products and lists the orders that hold it back, and also
 * queries and edits the sales order interface tables and partner data. For a stock figure, the
 * quantity that EAS reports for a supplier is reduced by two amounts that EAS does not yet
 * reflect. The first is product orders that were never sent to EAS or did not go through. The
 * second is score exchange orders that are submitted or approved. Partner duplicate checks use the
 * shared map1 field. updateIsrepeatCustomerCheckCustomer blanks attrib_07 and saves the old values
 * there, and updatebackCustmerCode writes them back, so the two must be called in that order with
 * the same ids and rowId. Stock flow records are fetched from the ESB and given product and
 * warehouse names.
 */
package com.garlalin.crm.productStock;

import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.NewBaseDao;
import com.garlalin.crm.entity.CustomerOperator;
import com.garlalin.crm.entity.CxSaleOrderHeaderIface;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.everydayManage.everydayManageCondition;
import com.garlalin.crm.order.OrderApplyService;
import com.garlalin.crm.partner.PartnerService;
import com.garlalin.crm.product.ProductService;
import com.garlalin.crm.score.ScoreService;
import com.garlalin.crm.siebel.service.ScoreSiebelService;
import com.garlalin.crm.stock.StockService;
import com.garlalin.crm.util.EasRequestHelper;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.StringUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered as the Spring bean productStockService, so one instance, including its map1 field,
 * serves every caller.
 */
@Service("productStockService")
public class ProductStockService extends BaseController{
	

	/**
	 * Runs almost every SQL and HQL statement in this class, both paged and unpaged.
	 */
	@Autowired
	BaseDao baseDao;
	@Autowired
	ScoreSiebelService siebelService;
	@Autowired
	StockService stockService;
	@Autowired
	OrderApplyService orderApplyService;
	@Autowired
	ProductService productService;
	@Autowired
	PartnerService partnerService;
	@Autowired
	ScoreService scoreService;
	/**
	 * Injected by bean name; it is used only for the stored procedure call in
	 * triggerOrderReturnHandle.
	 */
	@Resource(name = "newBaseDao")
	NewBaseDao newBaseDao;

	
	/**
	 * 返回指定页码的空分页
	 * @param pageno
	 * @return Page
	 */
	public Page getProductStock(int pageno){
		// No rows are loaded; the caller gets an empty page that only has its current page number
		// set.
		Page page = new Page();
		page.setCurrentPage(pageno);
		return page;
	}
	
	/**
	 * 计算赠品的实时库存
	 * @param supplierId
	 * @param no
	 * @param name
	 * @return Map<String,Object>
	 */
	public Map<String, Object> calculateGiftProductQuantitys(String supplierId,String no,String name) {
		// EAS stock for the supplier, keyed by product id.
		Map<String, Double> easMap = stockService.getQuantityByPartner(supplierId);//获取EAS库存
		// The no argument is used as a cache key here and as a PRODUCT_ID filter below, so it is
		// expected to be a product id.
		Product product = Cache.getProduct(no);
		String productNo = product.getNo() ;
		Page p = new Page();

			String productId = product.getId() == null ? "" : product.getId();
			Double easQuantity = easMap.get(productId) == null ? 0d : easMap.get(productId).doubleValue();//EAS实际库存
			// This map is grouped by product_no, so it is read with the product number and not
			// with the id.
			Map<String, Double> orderMap = findProductApplyedQuantitysForOrg(supplierId, no);//获取没有同步到EAS的ORDER
			Double orderNum = orderMap.get(productNo) == null ? 0d : orderMap.get(productNo).doubleValue();
			// Score exchange totals are also keyed by product number.
			Map<String, Double> scoreMap = findProductGiftQuantity( supplierId, productNo);//获取没有同步到EAS的积分通道兑换
			Double scoreNum = scoreMap.get(productNo) == null ? 0d: scoreMap.get(productNo).doubleValue();
			// Example: EAS 100, pending orders 30 and score exchanges 5 give 65; the result goes
			// negative when pending amounts exceed EAS stock.
			Double quantity = easQuantity - orderNum - scoreNum;
			List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			map.put("eas", easQuantity);
			map.put("order", orderNum);
			map.put("score", scoreNum);
			map.put("quantity", quantity);//实际库存
			map.put("productNo", productNo);
			map.put("name", product.getName());
			map.put("productId", productId);
			result.add(map);
			p.setCurrentPage(1);
			p.setCount(result.size());
			p.setList(result);
		// Only the single row map is returned, with the keys eas, order, score, quantity,
		// productNo, name and productId.
		return map;
	}
	
	/**
	 * IA赠品
	 * @param supplierId
	 * @param productId
	 * @return Map<String,Object>
	 */
	public Map<String, Object> calculateGiftProductQuantitys_new(String supplierId,String productId) {
		// Unlike the method above, productId serves as both the cache key and the key for all
		// three quantity maps.
		Product product = Cache.getProduct(productId); 
		Partner supplier = partnerService.getSimplePartner(supplierId);
		Map<String, Double> applyedQuantitys = null;
		// Organisation suppliers are counted with the ForOrg query of OrderApplyService, and other
		// suppliers with the plain one; passing null means no product filter, so every product of
		// the supplier is loaded.
		if (supplier.isOrg()) {//总经销商
			applyedQuantitys = orderApplyService.findProductApplyedQuantitysForOrg(supplierId, null);
		} else {
			applyedQuantitys = orderApplyService.findProductApplyedQuantitys(
					supplierId, null); 
		}

		Map<String, Double> scoreMap = scoreService.findProductGiftQuantity(supplierId);
		Map<String, Double> easMap = stockService.getQuantityByPartner(supplierId);
		// A product missing from a map counts as 0, so a product with no EAS row and no pending
		// orders yields 0.
		Double applyedQuantity = applyedQuantitys.get(productId) == null ? 0d
				: applyedQuantitys.get(productId).doubleValue();
		Double scoreQuantity = scoreMap.get(productId) == null ? 0d : scoreMap
				.get(productId).doubleValue();
		Double easQuantity = easMap.get(productId) == null ? 0d : easMap
				.get(productId).doubleValue();
		// Same formula as in calculateGiftProductQuantitys: EAS stock minus applied orders minus
		// score exchanges.
		Double actualQuantity = easQuantity - applyedQuantity - scoreQuantity;
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("eas", easQuantity);
		map.put("order", applyedQuantity);
		map.put("score", scoreQuantity);
		map.put("quantity", actualQuantity);// 实际库存
		map.put("productNo", product.getNo());
		map.put("name", product.getName());
		map.put("productId", productId);
		return map;
	}
	
	/**
	 * 获取IA或者总经销商 已申请的商品数量
	 * 	总经销商要取到1阶经销商的
	 * @param supplierId
	 * @param no
	 * @return Map<String,Double>
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Double> findProductApplyedQuantitysForOrg(String supplierId,String no) {
		// Sums the quantities of product order lines that still hold stock for the given
		// organisation, one sum per product number.
		StringBuilder sql = new StringBuilder();
		sql.append(" select item.product_no, sum(item.ACT_QUANTITY)");
		sql.append(" from CX_INDENT_LINE             item,");
		sql.append(" CX_INDENT_Apply            apply,");
		sql.append(" cx_sale_order_header_iface cso");
		sql.append(" where item.INDENT_APPLY_ID = apply.ROW_ID");
		// The Oracle (+) outer join keeps applies that have no interface header row at all.
		sql.append(" and cso.crm_order_id(+) = apply.ROW_ID");
		sql.append(" and apply.organization_id = ").append(toSqlLiteral(supplierId));
		sql.append(" and apply.NATURE = '1'");
		// An apply counts if it has no interface row, or if its CRM to EAS order row has flag 0 or
		// 2, or has flag 1 with status 财务删除.
		sql.append(" and (cso.crm_order_id is null or ");
		sql.append("    (cso.source_system = 'CRM' and cso.target_system = 'EAS' and ");
		sql.append("    cso.type = '订单' and ");
		sql.append("    (cso.eas_iface_flag = '0' or cso.eas_iface_flag = '2' or ");
		sql.append("    (cso.eas_iface_flag = '1' and cso.order_status = '财务删除')))) ");
		// Lines marked isscore 'Y' are left out; a null isscore is treated as '0' and so included.
		sql.append(" and nvl(item.isscore, '0') != 'Y'");
		// Only INDENT_FLAG 2 or 3 count, which orderState maps to 待审批 and 审批通过.
		sql.append(" and (apply.INDENT_FLAG = '2' or apply.INDENT_FLAG = '3') ");
		if(StringUtils.isNotEmpty(no)){
			sql.append(" and item.PRODUCT_ID=").append(toSqlLiteral(no)).append(" ");
		}
		// Grouping is by product number, so the keys put into the map at 183 are product numbers,
		// even though the local variable is called productId.
		sql.append(" group by item.product_no");
		List<Object[]> list = baseDao.findBySql(sql.toString());
		Map<String, Double> productQuantityMap = new HashMap<String, Double>();
		for (Object[] rowData : list) {
			String productId = (String) rowData[0];
			// Oracle returns the SUM as a BigDecimal; a null sum becomes 0.
			Double quantity = (Double) (rowData[1] == null ? 0d
					: ((BigDecimal) rowData[1]).doubleValue());
			productQuantityMap.put(productId, quantity);
		}
		return productQuantityMap;
	
	}
	/**
	 * 获取积分通道
	 * @param supplierId
	 * @param no
	 * @return Map<String,Double>
	 */
	public Map<String, Double> findProductGiftQuantity(String supplierId,String no) {
		// A LinkedHashMap keeps product numbers in the order the query returns them.
		Map<String, Double> map = new LinkedHashMap<String, Double>();
		StringBuilder hql = new StringBuilder();
		List<Object> params = new ArrayList<Object>();
		hql.append(" select item.productNo,sum(item.quantity) ");
		hql.append(" from ExchangeDetailTotal item,ExchangeOrder eOrder, Partner partner ");
		hql.append(" where item.orderId = eOrder.id ");
		// A null supplierId or no simply drops that filter, and the bound parameters stay aligned
		// with the ? marks added.
		if (supplierId != null) {
			hql.append(" and eOrder.supplierId = ? ");
			params.add(supplierId);
		}
		if (no != null) {
			hql.append(" and item.productNo = ? ");
			params.add(no);
		}
		// Only exchange orders placed by shops whose parent partner is the configured auto_orgId
		// are counted.
		hql.append(" AND partner.id=eOrder.shopId ");
		hql.append(" and partner.parentPartnerId = '").append(ConfigFactory.get().get("auto_orgId")).append("'");
		hql.append(" and (eOrder.state = 'Submitted' or eOrder.state = 'Approved' ) ");// 已经提交的也要扣除
		// Only orders with redeem type SendByTCBJ and member type 经销商 count.
		hql.append(" and eOrder.redeemType = 'SendByTCBJ' and eOrder.bh_membertype = '经销商' ");
		hql.append(" group by item.productNo ");
		List<Object> itemOrders = baseDao.findEntity(hql.toString(), params
				.toArray());
		for (Object item : itemOrders) {
			Object[] obj = (Object[]) item;
			// Column 0 is the product number and column 1 the summed quantity.
			map.put((String) obj[0],(Double) obj[1]);
		}
		return map;
	}
	
	
	public Page findProductByNo(String no) {
		StringBuilder sql = new StringBuilder();
		Product product = Cache.getProduct(no);

		// One row per apply, with the product's summed quantity, flag, source, dealer and row id;
		// the filters match findProductApplyedQuantitysForOrg but have no supplier restriction.
		sql.append(" select apply.indent_number,apply.INDENT_DATE, sum(item.ACT_QUANTITY),apply.INDENT_FLAG,apply.SOURCE,apply.DEALER_ID,apply.ROW_ID");
		sql.append(" from CX_INDENT_LINE             item,");
		sql.append(" CX_INDENT_Apply            apply,");
		sql.append(" cx_sale_order_header_iface cso");
		sql.append(" where item.INDENT_APPLY_ID = apply.ROW_ID");
		sql.append(" and cso.crm_order_id(+) = apply.ROW_ID");
		sql.append(" and apply.NATURE = '1'");
		sql.append(" and (cso.crm_order_id is null or ");
		sql.append("    (cso.source_system = 'CRM' and cso.target_system = 'EAS' and ");
		sql.append("    cso.type = '订单' and ");
		sql.append("    (cso.eas_iface_flag = '0' or cso.eas_iface_flag = '2' or ");
		sql.append("    (cso.eas_iface_flag = '1' and cso.order_status = '财务删除')))) ");
		sql.append(" and nvl(item.isscore, '0') != 'Y'");
		sql.append(" and (apply.INDENT_FLAG = '2' or apply.INDENT_FLAG = '3') ");
		if(StringUtils.isNotEmpty(no)){
			sql.append(" and item.PRODUCT_ID=").append(toSqlLiteral(no)).append(" ");
		}
				sql.append(" group by apply.indent_number,apply.INDENT_DATE,apply.INDENT_FLAG,apply.SOURCE,apply.DEALER_ID,apply.ROW_ID");
		List<Object[]> list = baseDao.findBySql(sql.toString());
		List<ProductStockCondition> listArry=new ArrayList<ProductStockCondition>();
		
		// Running total of product order quantities only; rows from score exchange orders are not
		// added to it.
		int countQuantity=0;
		for (Object[] rowData : list) {
			ProductStockCondition p=new ProductStockCondition();
			p.setNo(String.valueOf(rowData[0]));
			p.setDt((Date) rowData[1]);
			Double quantity = (Double) (rowData[2] == null ? 0d
					: ((BigDecimal) rowData[2]).doubleValue());
			// The total is an int, so each step truncates: 2.5 plus 0 stores 2.
			countQuantity=(int) (countQuantity+quantity);
			p.setQuantity(quantity);
			// The flag code becomes a label through orderState.
			p.setState(orderState(String.valueOf(rowData[3])));
			p.setSource("商品订单");
			// The dealer id of the apply is matched against Customer.applyerId, and the first
			// match supplies the display name.
			String hql="select c from Customer c where applyerId='"+String.valueOf(rowData[5])+"'";
			Customer customer=(Customer) baseDao.findFirstEntity(hql.toString(), Customer.class);
			p.setName(customer.getApplyerName());
			p.setOrderId(String.valueOf(rowData[6]));
			listArry.add(p);

		}
		
		// Score exchange orders for the same product are appended after the product orders.
		List<ProductStockCondition> giftOrder=findProductGiftByNo(no);		
		if(giftOrder.size()>0){
			listArry.addAll(giftOrder);
		}
	
		Page page=new Page();
		page.setList(listArry);
		page.setCount(listArry.size());
		// The page size is 10, but the list holds every matching row.
		page.setPageSize(10);
		page.setCurrentPage(1);
		// prePage carries the integer quantity total from countQuantity, not a page number.
		page.setPrePage(countQuantity);
		return page; 
	}
	
	/**
	 * Lists each pending score exchange order for a product. The filter is on item.productId here,
	 * whereas findProductGiftQuantity filters on productNo.
	 */
	public List<ProductStockCondition> findProductGiftByNo(String no) {
		StringBuilder hql = new StringBuilder();
		List<Object> params = new ArrayList<Object>();
		hql.append("select  item.orderNo,eOrder.createDt,eOrder.supplierName, sum(item.quantity),eOrder.state,eOrder.id");
		
		hql.append(" from ExchangeDetailTotal item,ExchangeOrder eOrder, Partner partner ");
		hql.append(" where item.orderId = eOrder.id ");
		if (no != null) {
			hql.append(" and item.productId = ? ");
			params.add(no);
		}
		hql.append(" AND partner.id=eOrder.shopId ");
		hql.append(" and partner.parentPartnerId = '").append(ConfigFactory.get().get("auto_orgId")).append("'");
		hql.append(" and (eOrder.state = 'Submitted' or eOrder.state = 'Approved' ) ");// 已经提交的也要扣除
		hql.append(" and eOrder.redeemType = 'SendByTCBJ' and eOrder.bh_membertype = '经销商' ");
		// Grouping by order gives one row per exchange order, with its summed quantity.
		hql.append(" group by item.orderNo,eOrder.createDt,eOrder.supplierName,eOrder.state,eOrder.id ");
		
		List<Object> itemOrders = baseDao.findEntity(hql.toString(), params
				.toArray());
		
		List<ProductStockCondition> listArry=new ArrayList<ProductStockCondition>();
		for (Object item : itemOrders) {
			ProductStockCondition p=new ProductStockCondition();
			Object[] obj = (Object[]) item;
			p.setNo(obj[0].toString());
			p.setDt((Date) obj[1]);
			// The supplier name of the exchange order is shown in the name field.
			p.setName(obj[2].toString());
			p.setQuantity((Double) obj[3]);
			// The raw state, Submitted or Approved, is kept as it is and not mapped through
			// orderState.
			p.setState(obj[4].toString());
			p.setSource("积分订单");
			p.setOrderId(obj[5].toString());
			listArry.add(p);
		}
		
		return listArry; 
	}

	/**
	 * Pages the interface header rows of the current user's partner organisation that carry a CRM
	 * processing message, newest first.
	 */
	public Page getlist(everydayManageCondition con, int pageno, Employee me) {
		StringBuffer sql = new StringBuffer();
		ArrayList<Object> args = new ArrayList<Object>();
		sql.append("select c.source_system , c.target_system , c.eas_order_id , c.eas_order_number , c.crm_order_id, c.crm_order_number , c.scan_order_id , c.scan_order_number , c.sfa_order_id , c.sfa_order_number , c.eas_process_msg , c.scan_process_msg , c.crm_process_msg , c.sfa_process_msg, c.oa_process_msg,c.customer_number ");
		sql.append(" from CX_SALE_ORDER_HEADER_IFACE c where c.org_id = ? ");
		args.add(me.getCurrentPartner().getId());
		if (StringUtils.isNotEmpty(con.getCrmOrderId())) {
			sql.append(" and c.crm_order_id = ? ");
			args.add(con.getCrmOrderId());
		}
		if (StringUtils.isNotEmpty(con.getCrmOrderNumber())) {
			sql.append(" and c.crm_order_number = ? ");
			args.add(con.getCrmOrderNumber());
		}
		// With flag "1" only rows with CRM_IFACE_FLAG 1 are shown. Any other non-empty value adds
		// no flag filter. An empty value limits the list to rows with flag '2'.
		if(StringUtils.isNotEmpty(con.getCrmIfaceFlag())){
			if(con.getCrmIfaceFlag().equals("1")){
				sql.append(" and c.CRM_IFACE_FLAG = ?");
				args.add(con.getCrmIfaceFlag());
			}
		}else{
			sql.append(" and c.CRM_IFACE_FLAG = '2'");
		}
		if (StringUtils.isNotEmpty(con.getScanOrderId())) {
			sql.append(" and c.scan_order_id = ? ");
			args.add(con.getScanOrderId());
		} 
		if (StringUtils.isNotEmpty(con.getScanOrderNumber())) {
			sql.append(" and c.scan_order_number = ? ");
			args.add(con.getScanOrderNumber());
		}
		
		// Rows with no CRM processing message are never listed.
		sql.append(" and crm_process_msg is not null");
		
		sql.append(" order by c.LAST_UPDATE_DATE DESC ");
		// searchBySql pages by Constant.DEFAULT_ROWS; its raw Object[] rows are then turned into
		// CxSaleOrderHeaderIface objects in column order.
		Page page = baseDao.searchBySql(sql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno,CxSaleOrderHeaderIface.class);
		List list = page.getList();
		List<CxSaleOrderHeaderIface> newList = new ArrayList<CxSaleOrderHeaderIface>();
		// Each null column becomes an empty string, so the objects built hold no null strings.
		for (Object object : list) {
			Object[] obj = (Object[]) object;
			CxSaleOrderHeaderIface c = new CxSaleOrderHeaderIface();
			c.setSourceSystem(obj[0] != null ? String.valueOf(obj[0]) : "");
			c.setTargetSystem(obj[1] != null ? String.valueOf(obj[1]) : "");
			c.setEasOrderId(obj[2] != null ? String.valueOf(obj[2]) : "");
			c.setEasOrderNumber(obj[3] != null ? String.valueOf(obj[3]) : "");
			c.setCrmOrderId(obj[4] != null ? String.valueOf(obj[4]) : "");
			c.setCrmOrderNumber(obj[5] != null ? String.valueOf(obj[5]) : "");
			c.setScanOrderId(obj[6] != null ? String.valueOf(obj[6]) : "");
			c.setScanOrderNumber(obj[7] != null ? String.valueOf(obj[7]) : "");
			c.setSfaOrderId(obj[8] != null ? String.valueOf(obj[8]) : "");
			c.setSfaOrderNumber(obj[9] != null ? String.valueOf(obj[9]) : "");
			c.setEasProcessMsg(obj[10] != null ? String.valueOf(obj[10]) : "");
			c.setScanProcessMsg(obj[11] != null ? String.valueOf(obj[11]) : "");
			c.setCrmProcessMsg(obj[12] != null ? String.valueOf(obj[12]) : "");
			c.setSfaProcessMsg(obj[13] != null ? String.valueOf(obj[13]) : "");
			c.setOaProcessMsg(obj[14] != null ? String.valueOf(obj[14]) : "");
			c.setCustomerNumber(obj[15] != null ? String.valueOf(obj[15]) : "");

			newList.add(c);

		}
		page.setList(newList);
		return page;
	}

	/**
	 * Returns true when at least one Partner matches the customer number; any exception is printed
	 * and reported as false.
	 */
	public boolean findIsExistCustomer(String customerNumber) {
		StringBuilder hql = new StringBuilder();
		List<Object> params = new ArrayList<Object>();
		boolean flag = false;
		try {
			if (StringUtils.isNotEmpty(customerNumber)) {
				hql.append(" from Partner p ");
				// Compares the text after the last '.' in clientAppNo, so "A.B.123" matches "123";
				// with no dot INSTR gives 0 and the whole value is compared.
				hql.append(" where SUBSTR(clientAppNo, INSTR(clientAppNo, '.', -1) + 1)  = ? ");
				params.add(customerNumber);
			}
			List<Object> partner = baseDao.findEntity(hql.toString(),
					params.toArray());
			if (partner.size() > 0) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * Resets crm_iface_flag to '0' for the matching interface rows and, when given, sets a new
	 * customer number; true means the statement ran without an exception.
	 */
	public boolean updateCustomerNo(String customerNumber, String scanOrderNumber, String masterOuId, String newCustomerNo) {
		StringBuilder sql = new StringBuilder();
		ArrayList<Object> args = new ArrayList<Object>();
		boolean flag = false;
		try {
			sql.append(" update CX_SALE_ORDER_HEADER_IFACE c set c.crm_iface_flag='0' ");
			
			// Arguments are added in placeholder order, the SET value first and then the WHERE
			// values, so these blocks must keep this order.
			if (StringUtils.isNotEmpty(newCustomerNo)) {
				sql.append(", c.customer_number =?");
				args.add(newCustomerNo);
			}
			
			if (StringUtils.isNotEmpty(customerNumber)) {
				sql.append(" where c.customer_number=?");
				args.add(customerNumber);
				
				// scanOrderNumber and masterOuId only narrow the customer number match, and are
				// skipped when empty.
				if (StringUtils.isNotEmpty(scanOrderNumber)) {
					sql.append(" and c.scan_order_number =?");
					args.add(scanOrderNumber);

				}
				if (StringUtils.isNotEmpty(masterOuId)) {
					sql.append(" and c.master_ou_id =?");
					args.add(masterOuId);

				}
				
			} else {
				// Without customerNumber no where clause can be built, so no update is run.
				return false;
			}
			baseDao.executeSQL(sql.toString(), args.toArray());
			flag = true;
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * Pages the interface order lines joined to their header by scan_order_id; each filter is
	 * added only when its value is non-empty.
	 */
	public Page fingChildProduct(String scanOrderId, String masterOuId,
			String scanOrderNumber, String productNo, String productName,
			int pageno) {
		StringBuilder sql = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		sql.append("select item.scan_order_line_id,item.item_number,item.item_uom,item.order_quantity,item.ship_quantity ,item.sale_price ,item.created_by_name,item.last_update_date,item.scan_order_id from cx_sale_order_header_iface h,cx_sale_order_line_iface  item where h.scan_order_id = item.scan_order_id ");
		if (StringUtils.isNotEmpty(scanOrderId)) {
			sql.append(" and h.scan_order_id=?");
			args.add(scanOrderId);
		}

		if (StringUtils.isNotEmpty(masterOuId)) {
			sql.append(" and h.master_ou_id =?");
			args.add(masterOuId);

		}
		if (StringUtils.isNotEmpty(productNo)) {
			sql.append(" and item.item_number = ? ");
			args.add(productNo);
		}
		// A product name is matched with LIKE %name% against the product list view, and the
		// matching product numbers then filter item_number.
		if (StringUtils.isNotEmpty(productName)) {
			sql.append(" and item.item_number in");
			sql.append(" (select prodno from CX_AWK_PRODLIST_VIEW where name like ? )");
			args.add("%"+productName+"%");
		}
		Page page = baseDao.searchBySql(sql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno,CxSaleOrderLineIface.class);
		List list = page.getList();
		List<CxSaleOrderLineIface> orderItems = new ArrayList<CxSaleOrderLineIface>();
		for (Object object : list) {
			Object[] obj = (Object[]) object;
			CxSaleOrderLineIface orderItem = new CxSaleOrderLineIface();
			orderItem.setScanOrderLineId(obj[0] != null ? String.valueOf(obj[0])
					: "");
			orderItem.setItemNumber(obj[1] != null ? String.valueOf(obj[1])
					: "");
			orderItem.setItemuUom(obj[2] != null ? String.valueOf(obj[2]) : "");
			orderItem.setOrderQuantity(obj[3] != null ? String.valueOf(obj[3])
					: "");
			orderItem.setShipQuantity(obj[4] != null ? String.valueOf(obj[4])
					: "");
			// The sale price keeps its decimals; a missing price is shown as an empty string.
			String obj5 = obj[5] != null ? ((BigDecimal) obj[5]).toPlainString() : "";
			orderItem.setSalePrice(String.valueOf(obj5));
			orderItem
					.setCreatedByName(obj[6] != null ? String.valueOf(obj[6]) : "");
			orderItem.setLastUpdateDate(obj[7] != null ? String.valueOf(obj[7])
					: "");
			orderItem.setScanOrderId(obj[8] != null ? String.valueOf(obj[8])
					: "");

			orderItems.add(orderItem);

		}
		page.setList(orderItems);

		return page;
	}

	/**
	 * Deletes the one line row whose scan_order_line_id equals the argument; an empty argument
	 * returns false and nothing is run.
	 */
	public boolean delChildProduct(String scanOrderId) {

		StringBuilder sql = new StringBuilder();
		StringBuilder sql1 = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		boolean flag = false;
		try {
			if (StringUtils.isNotEmpty(scanOrderId)) {
				sql.append(" delete  from cx_sale_order_line_iface s  where s.scan_order_line_id=?");

				args.add(scanOrderId);
				baseDao.executeSQL(sql.toString(), args.toArray());
				flag = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	/**
	 * Pages partners from the partner view whose externalcode, after its last '.', equals the
	 * customer number, the same suffix rule as findIsExistCustomer.
	 */
	public Page findIsrepeatCustomerCheckCustomer(String customerNumber, int pageno) throws ParseException {
		StringBuilder sql = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		if (StringUtils.isNotEmpty(customerNumber)) {
			sql.append(" select p.NAME,p.CSN,p.CREDITLEVEL,p.PROVINCE,p.CITY,p.CREATE_DT,p.CREATOR_ID,p.LASTUPDATE_DT,p.LASTUPDATOR_ID,p.ROW_ID  from cx_awk_partnerlist_view p where SUBSTR(p.externalcode, INSTR(p.externalcode, '.', -1) + 1)  = ?");
			args.add(customerNumber);
		}
		Page page = baseDao.searchBySql(sql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno, Partner.class);
		List<Object> list = page.getList();
		List<Partner> lists = new ArrayList<Partner>();
		for (Object obj : list) {
			Object[] objs = (Object[]) obj;
			Partner partner = new Partner();
			partner.setName(objs[0] != null ? String.valueOf(objs[0]) : "");
			partner.setNo(objs[1] != null ? String.valueOf(objs[1]) : "");
			partner.setCreditLevelCode(objs[2] != null ? String.valueOf(objs[2]) : "");
			partner.setProvinceCode(objs[3] != null ? String.valueOf(objs[3]) : "");
			partner.setCityCode(objs[4] != null ? String.valueOf(objs[4]) : "");
			// Dates are parsed from the column's text with yyyy-MM-dd; text that does not start
			// with that pattern makes parse throw ParseException, which this method passes on.
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			Date objs5= sf.parse(String.valueOf(objs[5]));
			partner.setCreateDt(objs5);
			partner.setCreatorId(objs[6] != null ? String.valueOf(objs[6]) : "");
			Date objs7= sf.parse(String.valueOf(objs[7]));
			partner.setLastUpdateDt(objs7);
			partner.setLastUpdatorId(objs[8] != null ? String.valueOf(objs[8]) : "");
			partner.setId(objs[9] != null ? String.valueOf(objs[9]) : "");
			lists.add(partner);
		}
		
		page.setList(lists);
		
		return page;

	}

	/**
	 * Calls the stored procedure P_COMMIT with "F" and returns true if any returned value prints
	 * as "true"; an empty result gives false.
	 */
	public boolean triggerOrderReturnHandle() {
		Map<String, Object> objs = newBaseDao.executeProcedure(
				"P_COMMIT", "F");
		for (String key : objs.keySet()) {
			if (objs.get(key).toString().equals("true")) {
				return true;
			}

		}
		return false;

	}
	
	/**
	 * Shared field on a singleton service: it keeps the cleared attrib_07 values for every caller
	 * until they are restored.
	 */
	public Map<String,String> map1=new HashMap<String,String>();
	/**
	 * Synchronized with updatebackCustmerCode, because both read and change map1. It loads
	 * attrib_07 for every id except rowId, saves it and then blanks it.
	 */
	public synchronized boolean updateIsrepeatCustomerCheckCustomer(String rowId,String ids,String scanOrderId){
		boolean flag=false;
		try {
			Map<String,String> map=notDefinedRowId(ids,rowId);
			for(String key:map.keySet()){
				// Only the first value seen for an id is saved, so a repeated call does not
				// overwrite the saved value with the blank written below.
				if(!map1.containsKey(key)){
					map1.put(key, map.get(key));
				}
				StringBuilder sql2 = new StringBuilder();
				List<Object> args = new ArrayList<Object>();
				// In Oracle '' is stored as NULL.
				sql2.append(" update S_ORG_EXT_X t1 set t1.attrib_07='' where t1.par_row_id = ?");
				args.add(key);
				baseDao.executeSQL(sql2.toString(), args.toArray());
			}
			 flag = true;
		}catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}
	//重置订单接口表的CRM接口标识
	public boolean updateIsrepeatCustomerCheckCustomer2(String scanOrderId,String masterOuId){
		boolean flag=false;
		try {
			StringBuilder sql3 = new StringBuilder();
			List<Object> args = new ArrayList<Object>();
			// Both the scan order id and master_ou_id must match; each is bound even when empty.
			sql3.append(" update CX_SALE_ORDER_HEADER_IFACE c set c.crm_iface_flag='0' where c.scan_order_id = ?");
			args.add(scanOrderId);
			sql3.append(" and c.master_ou_id = ?");
			args.add(masterOuId);
			baseDao.executeSQL(sql3.toString(), args.toArray());
			flag = true;
		}catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}
	//恢复之前清空的attrib_07
	public synchronized boolean updatebackCustmerCode(String ids,String rowId) {
		
		// Restores the values saved in map1 for the given ids other than rowId, then drops them.
		for(String key:ids.split(",")){
			// Ids equal to rowId, and ids never saved, are skipped.
			if(key.equals(rowId) || !map1.containsKey(key)){
				continue;
			}
			StringBuilder sql2 = new StringBuilder();
			List<Object> args = new ArrayList<Object>();
			sql2.append(" update S_ORG_EXT_X t1 set");
			sql2.append(" t1.attrib_07 = ?");
			// remove both supplies the saved value and drops it from map1, so a second restore for
			// the same id does nothing.
			args.add(String.valueOf(map1.remove(key)));
			sql2.append(" where t1.par_row_id = ?");
			args.add(key);
			baseDao.executeSQL(sql2.toString(), args.toArray());
		}
		
		// Returns true even when nothing was restored; SQL exceptions are not caught and reach the
		// caller.
		return true;
		
	}
	
	
	//查询除rowId外各id对应的attrib_07
	public Map<String,String>  notDefinedRowId(String ids,String rowId){
		Map<String,String>  map=new HashMap<String,String>();
		String[] idArray=ids.split(",");
		List<String> list=new ArrayList<String>();
		for(int i=0;i<idArray.length;i++){
			// Empty entries are dropped, so "a,,b" gives a and b.
			if(Beans.isNotEmpty(idArray[i])){
				list.add(idArray[i]);
			}
		}
		Iterator<String> strIterator=list.iterator();
		while(strIterator.hasNext()){
			String string=strIterator.next();
			// Every occurrence of rowId is removed; for ids "1,2,3" and rowId "2" only 1 and 3 are
			// queried.
			if(rowId.equals(string)){
				strIterator.remove();
			}
		}
		
		for(String id:list){
			StringBuilder sql = new StringBuilder();
			// One query runs per id. Results are keyed by par_row_id, so an id repeated in the
			// list is queried again and writes the same key.
			sql.append("select t1.par_row_id, t1.attrib_07  from S_ORG_EXT_X t1 where t1.par_row_id = "
							+ toSqlLiteral(id));
			List<Object[]> objs = baseDao.findBySql(sql.toString());
			for (Object[] rowData : objs) {
				String parRowId = (String) rowData[0];
				String attrib_07 = (String) rowData[1];
				map.put(parRowId, attrib_07);
			}
		}
		
		return map;
		
	}

	public void save(CustomerOperator opt) {
		baseDao.save(opt);
	}

	public Page JOBhandleApply(int pageno) throws ParseException {
		StringBuilder sql = new StringBuilder();
		List<Object> args = new ArrayList<Object>();

		// Applies whose flag is not '2' and whose date falls in the last three months; yyyy-mm-dd
		// strings sort like dates, so BETWEEN works on the text.
		sql.append("select t.INDENT_NUMBER,t.INDENT_DATE,t.COLLECT_NUMBER,t.SHIPPING_ADDRESS,t.CONTACTS,t.PHONE,t.ORDER_CONTACTS,t.ROW_ID from CX_INDENT_APPLY t where t.INDENT_FLAG !='2' and to_char(add_months(t.INDENT_DATE,-0), 'yyyy-mm-dd') between to_char(add_months(sysdate,-3), 'yyyy-mm-dd') and to_char(sysdate, 'yyyy-mm-dd')");
		Page page = baseDao.searchBySql(sql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno,OrderApply.class);
		List list = page.getList();
		List<OrderApply> newList = new ArrayList<OrderApply>();
		for (Object object : list) {
			Object[] obj = (Object[]) object;
			OrderApply apply = new OrderApply();
			apply.setNo(obj[0] != null ? String.valueOf(obj[0]) : "");
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			Date objs1= sf.parse(String.valueOf(obj[1]));
			apply.setDt(objs1);
			// COLLECT_NUMBER is truncated to an int before being stored as a double, so 12.7
			// becomes 12.0.
			int obj2= ((BigDecimal) obj[2]).intValue();
			apply.setQuantity(Double.parseDouble(String.valueOf(obj2)));
			apply.setShippingAddress(obj[3] != null ? String.valueOf(obj[3]) : "");
			apply.setContacts(obj[4] != null ? String.valueOf(obj[4]) : "");
			apply.setPhone(obj[5] != null ? String.valueOf(obj[5]) : "");
			apply.setOrderContacts(obj[6] != null ? String.valueOf(obj[6]) : "");
			apply.setId(obj[7] != null ? String.valueOf(obj[7]) : "");
			newList.add(apply);

		}
		page.setList(newList);
		// count becomes the number of rows on this page, and maxPage the requested page number.
		page.setCount(newList.size());
		page.setMaxPage(pageno);
		return page;
	}
	//订单撤回判断
	public void orderApplyBackCheck(String id) {
			StringBuilder sql = new StringBuilder();
			List<Object> args = new ArrayList<Object>();
			// If any interface header row exists for this CRM order id, the apply goes through
			// OrderApplyService.unRtnApprove.
			sql.append(" select * from cx_sale_order_header_iface item where item.crm_order_id=").append(toSqlLiteral(id));
			args.add(id);
			List<Object[]> objs = baseDao.findBySql(sql.toString());
			if (objs.size() > 0) {
				
				orderApplyService.unRtnApprove(id);
					
				}
		}

	public List<OrderApply> JOBhandleApply() {
			StringBuilder sql = new StringBuilder();
			// Finds product applies with flag 3 whose interface row has status 财务删除.
			sql.append(" select a.row_id  from cx_indent_apply a, cx_sale_order_header_iface t where a.row_id = t.crm_order_id ");
			sql.append(" and a.indent_flag = '3' and t.order_status = '财务删除' and a.nature = '1'");
			List<Object[]> list = baseDao.findBySql(sql.toString());
			// findBySql yields one value per row for a single column, stored here as Strings; an
			// empty result returns an empty list.
			String[] array= list.toArray(new String[list.size()]);
			if (array.length == 0) {
				return new ArrayList<OrderApply>();
			}
			StringBuilder param=new StringBuilder();
			// Builds a quoted, comma-separated list: ids a and b give 'a','b'.
			for (int i = 0; i < array.length; i++) {
				if (i == array.length - 1) {
					param.append("'").append(array[i]).append("'");
				} else {
					param.append("'").append(array[i]).append("',");
				}
			}
			// The ids are placed in the IN list as built above, and the matching OrderApply
			// entities are loaded.
			String sql2 = new StringBuilder(" from OrderApply a where a.id in(").append(param.toString()).append(" )").toString();
			List<OrderApply> objs=baseDao.findEntity(sql2.toString(),OrderApply.class);
			return objs;
		}	
	public String orderState(String code){
		// A non-numeric code such as "null" makes Integer.valueOf throw NumberFormatException; any
		// number without a case here, such as 1, returns null.
		int intCode=Integer.valueOf(code);
		switch (intCode) {
		case 0:
			return "草稿";
		case 2:
			return "待审批";
		case 3:
			return "审批通过";
		case 4:
			return "财务通过";
		case 5:
			return "已发货";
		case 6:
			return "已收货";
		case 9:
			return "删除";
		default:
			return null;
		}
	}
	//查询客户编号
	public List findCustomerNoById(String id) {
		// Returns the raw csn rows from the partner view for that row id.
		return baseDao.findBySql(" select c.csn from cx_awk_partnerlist_view c where c.row_id="
						+ toSqlLiteral(id));
	}

	private static String toSqlLiteral(String value) {
		// Wraps the value in single quotes and doubles inner quotes, so O'Neil becomes 'O''Neil';
		// null becomes 'null'.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/**
	 * 从ESB中拿到库存流水账日志
	 * @param con
	 * @return Page
	 */
	public Page queryStockAccount(ProductStockCondition con) {
		// A product is looked up even without a product code; its fields are only added when found.
		Product product = Cache.getProductByNo(con.getProductCode());
		Map<String, String> sendData = new HashMap<String, String>();
		// The page number is sent as the ESB fromRow value, and DEFAULT_ROWS as the row limit.
		sendData.put("fromRow",con.getPageno().toString());
		sendData.put("maxRows",String.valueOf(Constant.DEFAULT_ROWS));
		// The organization value comes from the configured prefix.
		sendData.put("organization", ConfigFactory.get().get("prefix"));
		if(StringUtils.isNotEmpty(con.getProductCode()))
			sendData.put("productId", product.getId());
		if(StringUtils.isNotEmpty(con.getStorageId()))
			sendData.put("warehouseId", con.getStorageId());
		// Posts to the inventoryApi/queryInventoryFlowDetail endpoint under the EAS stock base
		// address.
		Map<String, Object> result = EasRequestHelper.getInstance().sendBodyToESB(StringUtils.getEasStock()+"inventoryApi/queryInventoryFlowDetail", sendData);
		// The response must hold returnObject with a resultQuery list and a count.
		Map<String, Object> returnObject = (Map<String, Object>) result.get("returnObject");
		List<Map<String,String>> list = (List<Map<String,String>>) returnObject.get("resultQuery");
		for (Map<String, String> map : list) {
			if (product != null) {
				map.put("productCode", product.getNo());
				map.put("productName", product.getName());
			}
			// The warehouse name is looked up in the cache for each row's warehouse_id.
			map.put("warehouseName", Cache.getStorageName(map.get("warehouse_id")));
		}
		int count = Integer.valueOf(returnObject.get("count").toString());
		// The page is built from the ESB rows, the requested page number, DEFAULT_ROWS and the
		// ESB's total count.
		Page page = new Page( list,  con.getPageno(), Constant.DEFAULT_ROWS, count);
		return page;
	}
}
