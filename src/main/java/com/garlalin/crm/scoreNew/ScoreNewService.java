/*
 * Manages points-exchange orders. Some order data is read from local entities through baseDao
 * using HQL and native SQL. Listing, detail lookup, creation, in-transit quantities and state
 * changes for the newer orders go to remote HTTP endpoints whose URLs come from ConfigFactory.
 * Each remote call posts through EasRequestHelper, parses the JSON with Jsons, and checks a
 * top-level errorCode, in most calls followed by a returnObject.code check. Submit, approve,
 * decline and un-approve load an order with its lines, set the new state on a clone, and pass the
 * clone to siebelService; the config flag new_exchange_order picks between the two siebelService
 * update methods. Reporting queries, an Excel export and the links between exchange orders and
 * order applications build on the same entities.
 */
package com.garlalin.crm.scoreNew;

import com.alibaba.fastjson.JSON;
import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.ExchangeOrderExpand;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.ParameterItem;
import com.garlalin.crm.entity.PartnerProductREL;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.order.OrderApplyService;
import com.garlalin.crm.product.ProductService;
import com.garlalin.crm.score.ScoreCondition;
import com.garlalin.crm.score.ScoreService;
import com.garlalin.crm.siebel.service.ScoreSiebelService;
import com.garlalin.crm.stock.StockService;
import com.garlalin.crm.util.EasRequestHelper;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.ExchangeDetail;
import com.garlalin.crm.view.ExchangeOrder;
import com.garlalin.crm.view.MemberPoints;
import com.garlalin.crm.view.Product;
import com.garlalin.crm.view.ProductGiftView;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtil;
import com.garlalin.util.Jsons;
import com.garlalin.util.StringUtils;

import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("scoreNewService")
@Transactional
public class ScoreNewService {

	/**
	 * Used for every local read and write here: entity lookups, paged HQL searches, native SQL
	 * aggregates and bulk updates.
	 */
	@Autowired
	BaseDao baseDao;
	
	/**
	 * Receives the cloned order for each state change; updateExchangeOrder and the state methods
	 * choose between its ESB and non-ESB update call by the same config flag.
	 */
	@Autowired
	ScoreSiebelService siebelService;
	
	@Autowired
	StockService stockService;
	
	@Autowired
	OrderApplyService orderApplyService;
	
	@Autowired
	ProductService productService;
	
	@Autowired
	ScoreService scoreService;
	
	/**
	 * Only findProductGiftQuantityNew logs, once per remote product row.
	 */
	Logger logger = LoggerFactory.getLogger(ScoreNewService.class);

	/**
	 * 获取会员积分账户
	 * @param partnerId
	 * @return
	 */
	public MemberPoints getMemberPoints(String partnerId) {
		// Matches the positional parameter against partnerId and returns the first matching
		// account, if any.
		return baseDao.findFirstEntity("from MemberPoints where partnerId = ? ", new Object[] { partnerId }, MemberPoints.class);
	}
	
	/** 查询 兑换单*/
	public ExchangeOrder getExchangeOrder(String id) {
		// Loads by primary key only; details and the computed totals are left unset.
		return baseDao.get(ExchangeOrder.class, id);
	}
	
	/** 查询 兑换单 (包括 兑换单 详情)*/
	public ExchangeOrder getExchangeOrderWithDetails(String id) {
		// Loads the header, then derives line and order totals from the local detail rows instead
		// of trusting stored totals.
		ExchangeOrder order =  baseDao.get(ExchangeOrder.class, id);
		// The null type argument has no effect, because getExchangeDetails does not use its type
		// parameter.
		List<ExchangeDetail> details=getExchangeDetails(id,null);
		Double orderTotalScore = 0.0D;
		Double orderTotalQuantity = 0.0D;
		for(ExchangeDetail item:details){
			// Line total is quantity times unit points, e.g. 2 × 50 = 100; a second line of 1 × 30
			// adds 30, so the order gets score 130 and quantity 3.
			Double totalScore = item.getQuantity()*item.getPoints();
			item.setTotalScore(totalScore);
			
			orderTotalScore += totalScore;
			orderTotalQuantity += item.getQuantity();
		}
		// These totals overwrite whatever the loaded entity carried for quantity and score.
		order.setOrderQuantity(orderTotalQuantity);
		order.setOrderScore(orderTotalScore);
		order.setDetails(details);
		return order;
	}
	
	/** 查询 兑换单 (包括 兑换单 详情 ,  ESB接口)*/
	public ExchangeOrder getExchangeOrderWithDetails_new(String no) {
		
		// The header comes from the remote list endpoint filtered only by number, page 1 with size
		// 1. An unknown number leaves the list empty, and get(0) then throws
		// IndexOutOfBoundsException.
		ScoreCondition condition = new ScoreCondition();
		condition.setNo(no);
		Page page = getExchangeOrders(condition, null, 1, 1);
		ExchangeOrder order =(ExchangeOrder) page.getList().get(0);
		
		// Lines come from a separate remote endpoint that also maps remote product numbers to
		// local ones.
		List<ExchangeDetail> details = getExchangeDetailsByEsb(new String[]{no});
		order.setDetails(details);
		return order;
	}
	
	/**
	 * 查询兑换单 列表(ESB接口)
	 * @param condition
	 * @param csn
	 * @param pageno
	 * @param pageSize
	 * @return
	 */
	public Page getExchangeOrders(ScoreCondition condition,String csn,int pageno,int pageSize) {
		// Every value is sent as text; csn is added only when given, so without it the query is
		// not limited to one customer.
		Map<String, String> param = new HashMap<String, String>();
		if(StringUtils.isNotEmpty(csn)){
			param.put("csn", csn);
		}
		
		param.put("page", String.valueOf(pageno));
		param.put("size", String.valueOf(pageSize));
		// Asks the endpoint for descending order, so page 1 holds the newest orders.
		param.put("sort","desc");  //倒序
		
		if(StringUtils.isNotEmpty(condition.getNo())){
			param.put("no", condition.getNo());
		}
		if(Beans.isNotEmpty(condition.getCreateDtS())){
			// The start bound keeps its full time of day. The end bound keeps only the date and
			// appends 23:59:59, so every order created on the end day is included.
			param.put("createDtS", DateUtils.formartDate(condition.getCreateDtS(), "yyyy/MM/dd HH:mm:ss"));
		}
		if(Beans.isNotEmpty(condition.getCreateDtE())){
			param.put("createDtE", DateUtils.formartDate(condition.getCreateDtE(), "yyyy/MM/dd")+" 23:59:59");
		}
		if(StringUtils.isNotEmpty(condition.getName())){
			param.put("name", condition.getName());
		}
		if(StringUtils.isNotEmpty(condition.getOrderStatus())){
			param.put("orderStatus", condition.getOrderStatus());
		}
		// The endpoint URL is read from configuration on every call under the key
		// csp_orders_query.
		String getUserUrl = ConfigFactory.get().get("csp_orders_query");
		String body = EasRequestHelper.getInstance().sendBody(getUserUrl, param);
		Map<String, Object> result = Jsons.toBean(body, Map.class);
		
		// "00" is the only accepted errorCode. Anything else, including a missing code, becomes
		// AppException "0010" with the remote errorMessage.
		if(!"00".equals(result.get("errorCode")))
			throw new AppException("0010", result.get("errorMessage"));

		// Expected shape: returnObject.data is a list of order maps, and every row repeats the
		// overall match count.
		Map<String, Map> returnObject = (Map<String, Map>) result.get("returnObject");
		List<Map> datas = (ArrayList) returnObject.get("data");
		// Converts the generic maps to ExchangeOrder by serializing them back to JSON and parsing
		// with fastjson.
		List<ExchangeOrder> orders = JSON.parseArray(JSON.toJSONString(datas),ExchangeOrder.class);
		// The total for paging comes from the "count" field of the first row. An empty result
		// gives a total of 0 and avoids reading a row that does not exist.
		return new Page(orders,pageno,pageSize,orders.size()>0 ? Integer.valueOf(datas.get(0).get("count").toString()) : 0);
	}
	
	/** 查询经销商兑换单列表(包括查询 统计)*/
	public Page getExchangeOrdersCustomer(ScoreCondition condition,int pageno) {
		// Builds HQL with positional placeholders; args must be appended in the same order as the
		// matching "?" in the text.
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append(" from ExchangeOrder where 1=1 ");
		
		//查看代办     0:默认查询，1:待签收查询，2:待确认查询       of:待查询：1 待确认：2
		if(condition.isDetail()){
			
			if("1".equals(condition.getOf()) && StringUtils.isNotEmpty(condition.getSupplierId())){
				hql.append(" and supplierId = ? ");
				args.add(condition.getSupplierId());
				
				hql.append(" and state in ('Signed') ");
			}
			else if("2".equals(condition.getOf()) && StringUtils.isNotEmpty(condition.getApplyerId())){
				hql.append(" and orgId = ? ");
				args.add(condition.getApplyerId());

				hql.append(" and state in ('Sended','Signed','Approved') ");
			}
			else if(StringUtils.isNotEmpty(condition.getSupplierId()) && StringUtils.isNotEmpty(condition.getApplyerId())){
				hql.append(" and ((supplierId = ? and state in ('Signed')) or (shopId = ? and state in ('Sended','Signed','Approved'))) ");
				args.add(condition.getSupplierId());
				args.add(condition.getApplyerId());
			}
		}else{
			if(StringUtils.isNotEmpty(condition.getSupplierId())){
				hql.append(" and supplierId = ? ");
				args.add(condition.getSupplierId());
			}
			if(StringUtils.isNotEmpty(condition.getApplyerId())){
				hql.append(" and orgId = ? ");
				args.add(condition.getApplyerId());
			}
			if(StringUtils.isNotEmpty(condition.getOrderStatus())){
				hql.append(" and state = ? ");
				args.add(condition.getOrderStatus());
			}
		}
		
		// Order number is a substring match, e.g. "123" becomes "%123%".
		if(StringUtils.isNotEmpty(condition.getNo())){
			hql.append(" and no like ? ");
			args.add(new StringBuilder("%").append(condition.getNo()).append("%").toString());
		}
		
		// The name condition is compared exactly against shopId, not against a shop name.
		if(StringUtils.isNotEmpty(condition.getName())){
			hql.append(" and shopId=? ");
			args.add(condition.getName());
		}
		
		if(StringUtils.isNotEmpty(condition.getRedeemType())){
			hql.append(" and redeemType = ? ");
			args.add(condition.getRedeemType());
		}
		
		if(StringUtils.isNotEmpty(condition.getExchangeStatus())){
			hql.append(" and exchangeStatus = ? ");
			args.add(condition.getExchangeStatus());
		}
		
		// The end bound comes from getCreateDtEHQL, a separate getter from the getCreateDtE used
		// by the remote list query.
		if(StringUtils.isNotNull(condition.getCreateDtS())){
			hql.append(" and createDt >= ? ");
			args.add(condition.getCreateDtS());
		}
		if(StringUtils.isNotNull(condition.getCreateDtEHQL())){
			hql.append(" and createDt <= ? ");
			args.add(condition.getCreateDtEHQL());
		}
		
		if(StringUtils.isNotEmpty(condition.getOrderType())){
			hql.append(" and orderType = ? ");
			args.add(condition.getOrderType());
		}
		
		// Every result is limited to the member type "经销商" and ordered newest created first; this
		// clause is added whatever the mode.
		hql.append(" and bh_membertype='经销商' order by created desc ");
		
		// Page size is fixed at Constant.DEFAULT_ROWS; pageno selects the page.
		Page page = baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
		
		// The early return for an empty page guarantees that the IN list built below holds at
		// least one id.
		if (page.getList() == null || page.getList().size() == 0) {
			return page;
		}
		
		//查询统计
		StringBuffer sb = new StringBuffer();
		// The counter i leaves the comma off the last id: ids A, B, C give " and t.OrderId in
		// ('A','B','C' ) ". The ids are written into the SQL text instead of being bound as
		// parameters.
		int i=0;
		if(page.getList()!=null && page.getList().size() > 0){
			sb.append(" and t.OrderId in ("); 
			for(Object obj : page.getList()){
				ExchangeOrder order = (ExchangeOrder) obj;
				sb.append("'"); 
				sb.append(order.getId()); 
				sb.append("'"); 
				if(i++ < page.getList().size()-1)
					sb.append(","); 
			}
			sb.append(" ) ");
		}
		// For each order on the page and each gift subtype, the view gives the summed quantity and
		// summed quantity × points.
		String sql = "select t.OrderId,t.giftsubtype,sum(t.Quality) quantity,sum(t.Quality * t.Points) score from CX_AWK_EXCORDER_DETAIL_VIEW t where 1=1 " + sb.toString() + "group by t.OrderId, t.giftsubtype";
		
		List<Object[]> list = baseDao.findBySql(sql);
		// Each row is {orderId, subtype, quantity, score}. The sums arrive as BigDecimal, and a
		// null sum is read as 0.
		for (Object[] obj : list) {
			String orderId = (String) obj[0];
			String type = (String) obj[1];
			Double quantity = 0.0d;
			if(obj[2]!=null){
				quantity = ((BigDecimal)obj[2]).doubleValue();
			}
			Double score = 0.0d;
			if(obj[3]!=null){
				score = ((BigDecimal)obj[3]).doubleValue();
			}
			
			// Linear search of the current page for the row's order. Subtype "赠品" fills the gift
			// totals, "产品" fills the product totals, any other subtype is ignored. The loop stops
			// at the first id match.
			for (Object temp : page.getList()) {
				ExchangeOrder order = (ExchangeOrder)temp;
				if(!order.getId().equals(orderId)){
					continue;
				}
				if("赠品".equals(type)){
					order.setGiftQuantity(quantity);
					order.setGiftScore(score);
				}else if("产品".equals(type)){
					order.setProductQuantity(quantity);
					order.setProductScore(score);
				}
				break;
			}
		}
		
		return page;
	}
	
	/** 查询我的有效申请 兑换单 */
	public List<ExchangeOrder> getMyExchangeOrders(String applyerId) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// Lists the applicant's orders by shopId that are still Submitted or Approved, oldest
		// created first.
		hql.append(" from ExchangeOrder where shopId = ? and (state='Submitted' or state = 'Approved' ) order by createDt ");
		args.add(applyerId);
		return baseDao.findEntity(hql.toString(), args.toArray(), ExchangeOrder.class);
	}
	
	/** 根据ID 查询兑换单 列表 */
	public List<ExchangeOrder> getExchangeOrdersByIds(String[] ids) {
		// A null array gives an empty list without querying.
		if(ids==null)
			return new ArrayList<ExchangeOrder>();
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// Chains "id=?" with " or " and skips empty ids, e.g. ["a","b"] gives "(id=? or id=? )"
		// with two bound args.
		hql.append(" from ExchangeOrder where (");
		for(int i=0;i<ids.length;i++){
			String id = ids[i];
			if(!StringUtils.isEmpty(id)){
				hql.append("id=?");
				args.add(id);
				if(i < ids.length - 1){
					hql.append(" or ");
				}
			}
		}
		hql.append(" )");
		return baseDao.findEntity(hql.toString(), args.toArray(), ExchangeOrder.class);
	}
	
	/**
	 * Same OR-chain construction as getExchangeOrdersByIds, but it returns the detail rows whose
	 * orderId matches any of the given ids.
	 */
	public List<ExchangeDetail> getExchangeDetailsByIds(String[] ids) {
		if(ids==null)
			return new ArrayList<ExchangeDetail>();
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append(" from ExchangeDetail where (");
		for(int i=0;i<ids.length;i++){
			String id = ids[i];
			if(!StringUtils.isEmpty(id)){
				hql.append("orderId=?");
				args.add(id);
				if(i < ids.length - 1){
					hql.append(" or ");
				}
			}
		}
		hql.append(" )");
		return baseDao.findEntity(hql.toString(), args.toArray(), ExchangeDetail.class);
	}
	
	/** 查询某一兑换单的 兑换单行 明细列表*/
	public List<ExchangeDetail> getExchangeDetails(String id,String type) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// Returns every detail row of one order; the type parameter is not used in the query.
		hql.append(" from ExchangeDetail where orderId = ? ");
		args.add(id);
		return baseDao.findEntity(hql.toString(), args.toArray(), ExchangeDetail.class);
	}
	
	/**
	 * 查询兑换单行 明细列表 (ESB接口)
	 * @param nos
	 * @return
	 */
	public List<ExchangeDetail> getExchangeDetailsByEsb(String[] nos) {
		// The numbers are serialized as a JSON array under "OrderSN", and the whole JSON is sent
		// as the single form field "dataMap".
		String url = ConfigFactory.get().get("csp_orders_details");
		Map<String ,Object> param = new HashMap<String, Object>();
		param.put("OrderSN", nos);
		Map<String,String> dataMap = new HashMap<String,String>();
		dataMap.put("dataMap", Jsons.toJson(param));
		String body = EasRequestHelper.getInstance().sendBody(url, dataMap);
		Map<String, Object> result = Jsons.toBean(body, Map.class);
		// Two levels of failure are checked: errorCode must be "00" and returnObject.code must be
		// "0". Either failure throws AppException "0010" with the matching remote message.
		Map<String, Object> returnObject = (Map<String, Object>) result.get("returnObject");
		if(!"00".equals(result.get("errorCode")))
			throw new AppException("0010", String.valueOf(result.get("errorMessage")));
		if(!"0".equals(String.valueOf(returnObject.get("code"))))
			throw new AppException("0010", String.valueOf(returnObject.get("msg")));

		List<Map> datas = (List<Map>) returnObject.get("data");
		// The data rows are turned into ExchangeDetail beans through a fastjson round trip.
		List<ExchangeDetail> exchangeDetails = (List) Jsons.toListBean(JSON.toJSONString(datas), ExchangeDetail.class);
		for(ExchangeDetail exchangeDetail:exchangeDetails){
			// The remote productNo is looked up as a gift's easNo, and that gift's productId then
			// gives the local product.
			ProductGiftView giftView = Cache.getGiftByEasNo(exchangeDetail.getProductNo());
			Product product=Cache.getProduct(giftView.getProductId());
			// After this step productNo holds the local product number, and productId holds the
			// gift view's id, not the product's id.
			exchangeDetail.setProductNo(product.getNo());//易飞商品编号-->CRM商品编号
			exchangeDetail.setProductId(giftView.getId());
			exchangeDetail.setOrderNo(exchangeDetail.getNo());//追加对应的单号
			exchangeDetail.setUnit(product.getUnitCode());
			exchangeDetail.setBarCode(product.getBarCode());
			exchangeDetail.setTransactionSubType(product.getTypeName());
			// Line total is points × quantity, e.g. 40 × 3 = 120.
			exchangeDetail.setTotalScore(exchangeDetail.getPoints()*exchangeDetail.getQuantity());
		}
		return exchangeDetails;
	}
	
	/**
	 * 配货单计算
	 * @param supplierId
	 * @param startDt
	 * @param endDt
	 * @return
	 */
	public List<ExchangeDetail> getShopExchangeOrders(String supplierId,Date startDt,Date endDt) {
		// Sums ordered quantity per product over one supplier's Signed orders, using the
		// ExchangeDetail(productId, productNo, sum) constructor expression.
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append(" select new ExchangeDetail(detail.productId,detail.productNo,sum(detail.quantity)) from ExchangeOrder _order,ExchangeDetail detail where 1=1 ");
		hql.append(" and _order.supplierId = ? ");
		args.add(supplierId);
		
		hql.append(" and detail.orderId=_order.id ");
		
		// Both delivery-date bounds are inclusive, and both must be supplied because they are
		// always bound.
		hql.append(" and _order.dlvDate >= ? ");
		args.add(startDt);
		
		hql.append(" and _order.dlvDate <= ? ");
		args.add(endDt);
		
		hql.append(" and ( _order.state = 'Signed') ");

		hql.append(" group by detail.productId,detail.productNo order by detail.productNo ");
		
		List<ExchangeDetail> details = baseDao.findEntity(hql.toString(), args.toArray(), ExchangeDetail.class);
		for (ExchangeDetail detail : details) {
			String productId = detail.getProductId();
			// Name, number, spec and category come from the gift cache; when no gift is cached for
			// the id, the row keeps only what the query filled.
			ProductGiftView product = Cache.getGift(productId);
			if(product != null){
				detail.setProductName(product.getName());
				detail.setProductNo(product.getNo());
				detail.setSpec(product.getSpec());
				detail.setTransactionSubType(product.getCategory());
			}
		}
		return details;
	}
	
	/** 查询所有赠品 */
	public List<ProductGiftView> getProducts(String orgId) {
		StringBuffer hql = new StringBuffer();
		// Only gifts of the organisation that have a remote number (easNo) are listed, sorted by
		// number.
		hql.append(" from ProductGiftView where orgId = ? and easNo is not null order by no ");
		Object[] args = new Object[] { orgId };
		return baseDao.findEntity(hql.toString(), args, ProductGiftView.class);
	}
	

	/** 查询所有有效赠品列表  */
	public List<ProductGiftView> getActiveProducts(String applyId,String supplierId, String storagePlace) {

		// Passes a null brand, so no brand filter is applied.
		return this.getActiveProducts(applyId,supplierId, null, storagePlace);
	}
	public List<ProductGiftView> getActiveProducts(String applyId,String supplierId, String brand,
			String storagePlace) {
		// The brand is translated through the EXCHANGE_ORDER parameter list. When it equals an
		// item's description, that item's word is used instead, e.g. brand "X" with an item whose
		// description is "X" and word "Y" filters on "Y". The last match wins, and with no match
		// the brand is used unchanged.
		String brand_new = brand;
		List<ParameterItem> exchange_order = Cache.getParameterList("EXCHANGE_ORDER");
		for (int i = 0; i < exchange_order.size(); i++) {
			ParameterItem item = exchange_order.get(i);
			if ((brand != null) && (brand.equals(item.getDescription())))
				brand_new = item.getWord();
		}
		// The arguments are passed on positionally: applyId becomes the partner filter, and
		// supplierId becomes the organisation filter.
		List<ProductGiftView> productGiftList = getGiftProductsByOrg(applyId,supplierId, brand_new);
		// The same list instance is handed to scoreService.calculateGiftProductQuantitys and then
		// returned, so whatever that call sets on the items is visible to the caller.
		scoreService.calculateGiftProductQuantitys(productGiftList, supplierId, storagePlace);
		return productGiftList;
	}
	
	/**
	 * 将在途兑换单的赠品数量累加到 Map 中
	 *
	 * @param scoreMap
	 */
	public void calculateExchangeOrderQuantitys(Map<String, Double> scoreMap) {
		//根据参数配置 新老接口
		if ("1".equals(ConfigFactory.get().get("new_exchange_order"))) {
			// Runs only when new_exchange_order is "1"; with any other value scoreMap is left
			// untouched.
			Map<String, Double> scoreMapNew = findProductGiftQuantityNew(null);
			for (String productId : scoreMapNew.keySet()) {
				Double quantitys = scoreMapNew.get(productId);
				// Quantities are added per local product id, e.g. an existing p1 = 5 plus a remote
				// p1 = 3 gives 8. Ids found only remotely are inserted as they are.
				if (scoreMap.containsKey(productId))
					quantitys = Double.valueOf(quantitys.doubleValue() + scoreMap.get(productId).doubleValue());
				scoreMap.put(productId, quantitys);
			}
		}
	}
	
	/**
	 * 从ESB 查询在途的订单物料(已提交+已绑定）
	 * @param productNos
	 * @return
	 */
	private Map<String, Double> findProductGiftQuantityNew(String[] productNos) {
		
		// A null array sends no productNo filter, so in-transit totals come back for all products.
		Map<String, Object> data = queryProductGiftQuantityByEsb(productNos);
		
		// Each product entry carries the remote productNo and its held quantity.
		List<Map> products = (List<Map>) data.get("products");
		Map<String, Double> productQuantity = new HashMap<String,Double>();
		for(Map productMap:products){
			String productNo = (String) productMap.get("productNo");
			Double quantity = (Double) productMap.get("quantity");
			logger.info("productNo:"+productNo+",quantity:"+quantity);
			// The remote number is mapped to a local product through the cache, so the map is
			// keyed by local product id. Two remote numbers that map to the same id leave only the
			// later quantity.
			Product p = Cache.getProductByEasNo(productNo);
			logger.info("cache product:"+p);
			productQuantity.put(p.getId(), quantity);
		}
		return productQuantity;
	}
	
	/**
	 * 从ESB 查询在途的订单物料(已提交+已绑定）
	 * @param productNos
	 * @return
	 */
	public Map<String, Object> queryProductGiftQuantityByEsb(String[] productNos) {
		// The query is limited to orders in the states "已提交" and "已绑定", as named in the method
		// comment.
		String url = ConfigFactory.get().get("orders_product_hold");
		Map<String,Object> param_values = new HashMap();
		param_values.put("states", new String[]{"已提交","已绑定"});
		// The productNo filter is sent only when numbers are given.
		if(Beans.isNotEmpty(productNos)){
			param_values.put("productNo", productNos);
		}
		Map<String,String> map = new HashMap<String,String>();
		map.put("dataMap", Jsons.toJson(param_values));
		String jsonData = EasRequestHelper.getInstance().sendBody(url, map);
		Map<String,Object> result = Jsons.toBean(jsonData, Map.class);
		Map<String,Object> returnObject = (Map<String, Object>) result.get("returnObject");
		// The errorCode check comes first; only after it passes is returnObject.code required to
		// be "0".
		if(!"00".equals(result.get("errorCode"))){
			throw new AppException("0010", result.get("errorMessage"));
		}
		if(!"0".equals(String.valueOf(returnObject.get("code")))){
			throw new AppException("0010",  String.valueOf(returnObject.get("msg")));
		}
		// Returns the inner data map, which findProductGiftQuantityNew reads under "products".
		return (Map<String, Object>) returnObject.get("data");
	}

	/** 查询启用的赠品 */
	public List<ProductGiftView> getGiftProductsByOrg(String applyId,String orgId,String brand) {
		StringBuffer hql = new StringBuffer();
		// Joins gift views with partner-product relations on productId, so only gifts related to
		// the given partner are returned.
		hql.append(" from ProductGiftView p , PartnerProductREL pl where pl.productId = p.productId ");
		hql.append(" and p.orgId = ? and pl.partnerId = ? "); // 组织ID
		// nvl treats a missing invalidDt as tomorrow, so an open-ended relation always passes; a
		// dated relation stops matching once its date has passed.
		hql.append(" and nvl(pl.invalidDt,sysdate + 1) > sysdate ");
		List<Object> args = new ArrayList<Object>();
		// orgId is added before applyId to match the order of the placeholders "p.orgId = ?" and
		// "pl.partnerId = ?".
		args.add(orgId);			
		args.add(applyId);
		if (StringUtils.isNotEmpty(brand)) {
			hql.append(" and p.bandCode = ? ");
			args.add(brand);
		}
		// Gifts marked Inactive, or without a remote number, are excluded.
		hql.append(" and p.status!='Inactive' and p.easNo is not null order by p.no ");
		// With two entities in the FROM clause, each result row is an Object[] of {gift,
		// relation}.
		List<Object> list = baseDao.findEntity(hql.toString(), args.toArray());
		
		List<ProductGiftView> listGift = new ArrayList<ProductGiftView>();
		for(Object obj : list){
			Object[] objArr = (Object[]) obj;
			
			ProductGiftView productGift = (ProductGiftView) objArr[0];
			PartnerProductREL productRel = (PartnerProductREL) objArr[1];
			String isDisplay = productRel.getIsDisplay();
			// isDisplay becomes "N" only when the relation says "N"; null or any other value
			// becomes "Y".
			productGift.setIsDisplay((isDisplay != null && "N".equals(isDisplay)) ? "N" : "Y");
			listGift.add(productGift);
		}
		
		return listGift;
	}
	
	
	/**
	 * 添加兑换单
	 * @param order
	 * @param me
	 * @return
	 */
	public String addExchangeOrder(ExchangeOrder order, Employee me) {
		// Builds the create request from the order lines and returns the number the remote system
		// assigns.
		Map<String,Object> param = new HashMap<String,Object>();
		List<Map<String,Object>> products = new ArrayList<Map<String,Object>>();
		
		Double orderTotalPoints =0.0d;
		// Totals are recomputed from the lines, e.g. 3 × 20 plus 1 × 40 gives an order score of
		// 100.
		for (ExchangeDetail detail : order.getDetails()) {
			final Double detailTotalPoints = detail.getQuantity() * detail.getPoints();
			orderTotalPoints += detailTotalPoints;
			// The anonymous HashMap subclass fills itself in an instance initializer, which is why
			// detail and detailTotalPoints must be effectively final.
			products.add(new HashMap<String,Object>(){
							{
								// The local product number is swapped for the product's easNo
								// through the cache.
								put("ProductNo",Cache.getProductByNo(detail.getProductNo()).getEasNo());
								// Quantity is truncated to an int before it is sent as text, e.g.
								// 2.7 is sent as "2".
								put("Quality", String.valueOf(detail.getQuantity().intValue()));
								put("ProductScore", detailTotalPoints);
							}
						}
			 );
		}
		
		// Organisation comes from the "prefix" setting, and csn is the current partner's number of
		// the logged-in employee.
		param.put("score", orderTotalPoints); //总积分
		param.put("organization", ConfigFactory.get().get("prefix")); //组织
		param.put("products", products);
		param.put("csn", me.getCurrentPartner().getNo());
		
		String url = ConfigFactory.get().get("csp_orders_create");
		Map<String,String> dataMap = new HashMap<String,String>();
		dataMap.put("dataMap", Jsons.toJson(param));
		
		Map<String, String> result2 = new HashMap<String, String>();
		String body = EasRequestHelper.getInstance().sendBody(url, dataMap);
		Map<String, Object> result = Jsons.toBean(body, Map.class);
		Map<String, Object> returnObject = (Map<String, Object>) result.get("returnObject");
		if(!"00".equals(result.get("errorCode")))
			throw new AppException("0010", String.valueOf(result.get("errorMessage")));
		if(!"0".equals(String.valueOf(returnObject.get("code"))))
			throw new AppException("0010", String.valueOf(returnObject.get("msg")));
		
		// The new order number is read as "no" from the first element of returnObject.data.
		return String.valueOf(((Map<String,Object>)((List<Object>)returnObject.get("data")).get(0)).get("no"));
	}
	
	/** 添加兑换单扩展表 */
	public void saveExchangeOrderExpand(ExchangeOrder order) {
		// Stores one extension row that links the order id to the storage place of the order
		// application named by order.getOrderApplyId().
		ExchangeOrderExpand orderExpand = new ExchangeOrderExpand();
		orderExpand.setApplyId(order.getId());
		OrderApply orderApply = orderApplyService.getOrderApply(order.getOrderApplyId());
		orderExpand.setStoragePlace(orderApply.getStoragePlace());
		baseDao.save(orderExpand);
	}
	
	/**
	 * 修改兑换单状态
	 * @param orderSns
	 * @param orderStatus
	 * @param orderNum
	 */
	public void updateExchangeOrderState(String[] orderSns,String orderStatus,String orderNum) {
		// Sends the new status for all given numbers in one request; OrderNum is sent only when
		// non-empty.
		String url = ConfigFactory.get().get("csp_orders_confirm");
		Map<String,Object> param_values = new HashMap<String,Object>();
		param_values.put("OrderSN", orderSns);
		param_values.put("OrderStatus", orderStatus);
		if(StringUtils.isNotEmpty(orderNum))
			param_values.put("OrderNum", orderNum);
		Map<String,String> map = new HashMap<String,String>();
		map.put("dataMap", Jsons.toJson(param_values));
		String jsonData = EasRequestHelper.getInstance().sendBody(url, map);
		Map<String,Object> result = Jsons.toBean(jsonData, Map.class);
		Map<String,Object> returnObject = (Map<String, Object>) result.get("returnObject");
		// Same two-level check as the other remote calls; any failure throws AppException "0010".
		if(!"00".equals(result.get("errorCode"))){
			throw new AppException("0010", result.get("errorMessage"));
		}
		if(!"0".equals(String.valueOf(returnObject.get("code")))){
			throw new AppException("0010",  String.valueOf(returnObject.get("msg")));
		}
		
	}
	
	public void updateExchangeOrder(ExchangeOrder order, Employee me) {

		// Lines without an id get String.valueOf(Math.random()), text such as "0.4821…", so every
		// line reaches the update with an id.
		for (ExchangeDetail detail : order.getDetails()) {
			if (StringUtils.isEmpty(detail.getId())) {
				detail.setId(String.valueOf(Math.random()));
			}
		}
		
		// The same flag as calculateExchangeOrderQuantitys: "1" sends the update through
		// updateScoreToESB, and any other value uses updateScoreToSiebel.
		String newExchangeOrder = ConfigFactory.get().get("new_exchange_order");
		if("1".equals(newExchangeOrder)){
			siebelService.updateScoreToESB(order);
		}else{
			siebelService.updateScoreToSiebel(order);
		}
	}
	
	/**
	 * 删除兑换单
	 * @param orderId
	 */
	public void delExchangeOrder(String orderId) {
		// Deletion is delegated entirely to siebelService; nothing is removed locally here.
		siebelService.delScoreToSiebel(orderId);
	}

	/**
	 * 提交 兑换单（状态修改）
	 * @param orderId
	 */
	public void submitExchangeOrder(String orderId) {
		
		// Loads the header with its lines and recomputed totals, so the clone carries full
		// details.
		ExchangeOrder order = getExchangeOrderWithDetails(orderId);
		
		if(order==null)
			return;

		// The state is set on a clone, so the loaded object keeps the state it was read with.
		ExchangeOrder clone = order.clone();
		clone.setState("Submitted");
		String newExchangeOrder = ConfigFactory.get().get("new_exchange_order");
		if("1".equals(newExchangeOrder)){
			siebelService.updateScoreToESB(clone);
		}else{
			siebelService.updateScoreToSiebel(clone);
		}
	}
	
	/**
	 * 反审核 兑换单（状态改回已提交）
	 * @param orderId
	 */
	public void unApproveExchangeOrder(String orderId){
		// Same load-and-clone pattern as submitExchangeOrder, with one local delete before the
		// update.
		ExchangeOrder order = getExchangeOrderWithDetails(orderId);
		
		if(order==null)
			return;

		//删除对应 订单申请 行
		String hql = " delete OrderApplyItem where orderApplyId=? and isScore='Y' ";
		Object[] args = new Object[] { orderId};
		baseDao.executeSQL(hql, args);
		
		ExchangeOrder clone = order.clone();
		clone.setState("Submitted");
		String newExchangeOrder = ConfigFactory.get().get("new_exchange_order");
		if("1".equals(newExchangeOrder)){
			siebelService.updateScoreToESB(clone);
		}else{
			siebelService.updateScoreToSiebel(clone);
		}
	}
	
	/** 审核通过 兑换单 （状态修改） */
	public void approveExchangeOrder(String orderId) {
		
		ExchangeOrder order = getExchangeOrderWithDetails(orderId);
		
		if(order==null)
			return;

		ExchangeOrder clone = order.clone();
		clone.setState("Approved");

		// The original state is compared, so an order that is already Approved is not sent again.
		if(!order.getState().equals("Approved")){
			String newExchangeOrder = ConfigFactory.get().get("new_exchange_order");
			if("1".equals(newExchangeOrder)){
				siebelService.updateScoreToESB(clone);
			}else{
				siebelService.updateScoreToSiebel(clone);
			}
		}
	}
	
	/** 审核不通过 兑换单 */
	public void approveNotPassExchangeOrder(String orderId) {
		ExchangeOrder order = getExchangeOrderWithDetails(orderId);
		
		if(order==null)
			return;

		ExchangeOrder clone = order.clone();
		// Declined is pushed without any check of the current state.
		clone.setState("Declined");
		
		String newExchangeOrder = ConfigFactory.get().get("new_exchange_order");
		if("1".equals(newExchangeOrder)){
			siebelService.updateScoreToESB(clone);
		}else{
			siebelService.updateScoreToSiebel(clone);
		}
	}
	
	/** 查询 兑换单数量 */
	public int getExchangeOrdersNumber(String supplierId, String orderStatus) {
		// Counts by loading every matching entity and taking the list size; with no filters it
		// counts all orders.
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append(" from ExchangeOrder where 1=1 ");
		if (StringUtils.isNotEmpty(supplierId)) {
			hql.append(" and supplierId = ? ");
			args.add(supplierId);
		}
		if (StringUtils.isNotEmpty(orderStatus)) {
			hql.append(" and state = ? ");
			args.add(orderStatus);
		}
		List<ExchangeOrder> list = baseDao.findEntity(hql.toString(), args.toArray(), ExchangeOrder.class);
		return list.size();
	}

	/** 查询积分详细报表各条件下的数据 */
	public Page getDetailed(ScoreCondition condition, int pageno) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// The join returns one row per order line, each as {order, detail}.
		hql.append(" from ExchangeOrder eco,ExchangeDetail ecd where eco.id = ecd.orderId ");
		
		if(StringUtils.isNotEmpty(condition.getRedeemType())){
			hql.append(" and eco.redeemType = ? ");
			args.add(condition.getRedeemType());
		}
		
		if(StringUtils.isNotEmpty(condition.getSupplierId())){
			hql.append(" and eco.supplierId = ? ");
			args.add(condition.getSupplierId());
		}
		
		if(StringUtils.isNotEmpty(condition.getOrderStatus())){
			hql.append(" and eco.state = ? ");
			args.add(condition.getOrderStatus());
		}
		
		if(StringUtils.isNotEmpty(condition.getNo())){
			hql.append(" and eco.no like ? ");
			args.add(new StringBuilder("%").append(condition.getNo()).append("%").toString());
		}
		
		if(StringUtils.isNotEmpty(condition.getName())){
			hql.append(" and eco.shopName like ? ");
			args.add(new StringBuilder("%").append(condition.getName()).append("%").toString());
		}
		
		if(StringUtils.isNotNull(condition.getCreateDtS())){
			hql.append(" and eco.createDt >= ? ");
			args.add(condition.getCreateDtS());
		}
		if(StringUtils.isNotNull(condition.getCreateDtEHQL())){
			hql.append(" and eco.createDt <= ? ");
			args.add(condition.getCreateDtEHQL());
		}
		
		if(StringUtils.isNotNull(condition.getProductNo())){
			hql.append(" and ecd.productNo like ? ");
			args.add(new StringBuilder("%").append(condition.getProductNo()).append("%").toString());
		}
				
		// Each page row pair is turned into the detail, which is given order header fields for
		// display. The page list is then replaced with these details, so page counts still refer
		// to order lines.
		Page page = baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
		List<Object[]> list = (List<Object[]>) page.getList();		
		int size = list.size();
		List<ExchangeDetail> details = new ArrayList<ExchangeDetail>();
		for (int i = 0; i < size; i++) {
			ExchangeDetail detail = new ExchangeDetail();
			ExchangeOrder order = new ExchangeOrder();
			Object[] obj = list.get(i);
			detail =((ExchangeDetail)obj[1]);
			order = ((ExchangeOrder) obj[0]);
			detail.setNo(order.getNo());				  //单据号
			detail.setCreateDt(order.getCreateDt());	  //交易时间
			detail.setShopName(order.getShopName());	  //交易方名称
			detail.setRedeemType(order.getRedeemType());  //兑换渠道
			detail.setOrderType(order.getOrderType());	  //交易类型
			detail.setState(order.getState());			  //订单状态
			detail.setChannelType(order.getChannelType());//渠道类型
			details.add(detail);			
		}
		page.setList(details);
		return page;
	}
	
	
	/** 查询积分详细报表各条件下的数据 以集合方式返回*/
	public List<ExchangeDetail> getDetailedOrList(ScoreCondition condition) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append(" from ExchangeOrder eco,ExchangeDetail ecd where eco.id = ecd.orderId ");
		
		if(StringUtils.isNotEmpty(condition.getRedeemType())){
			hql.append(" and eco.redeemType = ? ");
			args.add(condition.getRedeemType());
		}
		
		if(StringUtils.isNotEmpty(condition.getSupplierId())){
			hql.append(" and eco.supplierId = ? ");
			args.add(condition.getSupplierId());
		}
		
		if(StringUtils.isNotEmpty(condition.getOrderStatus())){
			hql.append(" and eco.state = ? ");
			args.add(condition.getOrderStatus());
		}
		
		if(StringUtils.isNotEmpty(condition.getNo())){
			hql.append(" and eco.no like ? ");
			args.add(new StringBuilder("%").append(condition.getNo()).append("%").toString());
		}
		
		if(StringUtils.isNotEmpty(condition.getName())){
			hql.append(" and eco.shopName like ? ");
			args.add(new StringBuilder("%").append(condition.getName()).append("%").toString());
		}
		
		if(StringUtils.isNotNull(condition.getCreateDtS())){
			hql.append(" and eco.createDt >= ? ");
			args.add(condition.getCreateDtS());
		}
		if(StringUtils.isNotNull(condition.getCreateDtEHQL())){
			hql.append(" and eco.createDt <= ? ");
			args.add(condition.getCreateDtEHQL());
		}
		
		if(StringUtils.isNotNull(condition.getProductNo())){
			hql.append(" and ecd.productNo like ? ");
			args.add(new StringBuilder("%").append(condition.getProductNo()).append("%").toString());
		}
		
		// Each element is the {order, detail} pair from the two-entity join.
		List<Object[]> list = baseDao.findEntity(hql.toString(), args.toArray(),Object[].class);
		int size = list.size();
		List<ExchangeDetail> details = new ArrayList<ExchangeDetail>();
		for (int i = 0; i < size; i++) {
			ExchangeDetail detail = new ExchangeDetail();
			ExchangeOrder order = new ExchangeOrder();
			Object[] obj = list.get(i);
			detail =((ExchangeDetail)obj[1]);
			order = ((ExchangeOrder) obj[0]);
			detail.setNo(order.getNo());				  //单据号
			detail.setCreateDt(order.getCreateDt());	  //交易时间
			detail.setShopName(order.getShopName());	  //交易方名称
			detail.setRedeemType(order.getRedeemType());  //兑换渠道
			detail.setOrderType(order.getOrderType());	  //交易类型
			detail.setState(order.getState());			  //订单状态
			detail.setChannelType(order.getChannelType());//渠道类型
			details.add(detail);
		}
		return details;
	}

	/** 将积分信息导出Excel */
	public boolean excels( List<ExchangeDetail> list,String path,String name,HttpServletResponse response) {
		// Builds a sheet with a header row at index 0 and one row per detail from index 1.
		HSSFWorkbook wb= new HSSFWorkbook();
        HSSFSheet sheet = wb.createSheet(name);
        Row row = sheet.createRow(0); 
        String[] names = new String[] {"单据号","交易时间","交易方","交易类型","订单状态","产品编号","产品名称","规格","数量","使用积分"};
        for(int i=0;i<names.length;i++){
        	row.createCell(i).setCellValue(names[i]);
        }
        for(int i=0;i<list.size();i++){
        	row = sheet.createRow(i+1);
        	ExchangeDetail stu = list.get(i);
        	row.createCell(0).setCellValue(stu.getNo());
        	row.createCell(1).setCellValue(stu.getCreateDt());
        	row.createCell(2).setCellValue(stu.getShopName());
        	row.createCell(3).setCellValue(stu.getOrderTypeName());
        	row.createCell(4).setCellValue(stu.getOrderStatusName());
        	row.createCell(5).setCellValue(stu.getProductNo());
        	row.createCell(6).setCellValue(stu.getProductName());
        	row.createCell(7).setCellValue(stu.getSpec());
        	// Quantity and row points are unboxed for numeric cells.
        	row.createCell(8).setCellValue(stu.getQuantity().doubleValue());
        	row.createCell(9).setCellValue(stu.getRowPoints().doubleValue());
        }
		FileOutputStream fout;
		try {
			// Writes the file to path plus a backslash plus name, then streams that file to the
			// response. Any exception is only printed, and the method returns true either way.
			fout = new FileOutputStream(path+"\\"+name);
			wb.write(fout);
			fout.close();
			ExcelUtil.download(path+"\\"+name, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/** 查询 申请单 对应的 兑换单行的数量 */
	public List<ExchangeDetail> getDetailsQuantityByOrderIds(OrderApply orderApply, String[] scoreOrderIds) {
		// A null array returns an empty list and leaves orderApply unchanged.
		if(scoreOrderIds == null)
			return new ArrayList<ExchangeDetail>();
		//获得单号
		String orderNos = getOrderNosByIds(scoreOrderIds);
		
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// Sums quantity per product over the given orders, chaining "orderId=?" with " or " as in
		// getExchangeDetailsByIds.
		hql.append(" select productId , sum(quantity) ");
		hql.append(" from ExchangeDetail where (");
		for(int i=0;i<scoreOrderIds.length;i++){
			String id = scoreOrderIds[i];
			if(!StringUtils.isEmpty(id)){
				hql.append("orderId=?");
				args.add(id);
				if(i < scoreOrderIds.length - 1){
					hql.append(" or ");
				}
			}
		}
		hql.append(" )");
		hql.append("group by productId,productNo ");
		List<Object> lists = baseDao.findEntity(hql.toString(), args.toArray());
		
		List<ExchangeDetail> details = new ArrayList<ExchangeDetail>();
		Double totalScore = 0d;
		Double totalQuantity = 0d;
		for (Object obj : lists) {
			Object[] objArr = (Object[])obj;	
			// Rows without a product id are skipped.
			if(objArr[0] == null)
				continue;
			
			// The lookup is by product id over all detail rows, not only the rows of the given
			// orders.
			ExchangeDetail found = 
					baseDao.findFirstEntity("from ExchangeDetail where productId = ? ", new Object[]{objArr[0]}, ExchangeDetail.class);
			ExchangeDetail detail = new ExchangeDetail();
			// Spring's copyProperties copies from the first argument into the second, so the
			// fetched row itself is not modified.
			BeanUtils.copyProperties(found, detail);
			// The summed quantity replaces the quantity of a copy of a representative detail row
			// fetched by product id, so the points per unit come from that first row.
			detail.setQuantity(objArr[1] == null ? 0.0 : ((Double) objArr[1]).doubleValue());
			
			// Usage is summed quantity × points, e.g. a sum of 5 at 20 points gives 100.
			Double useScore = detail.getQuantity() * detail.getPoints();
			detail.setTotalScore(useScore);
			
			totalScore += useScore;
			totalQuantity += detail.getQuantity();
			
			details.add(detail);
		}
		// These totals, and the comma-joined numbers, are written onto the caller's orderApply.
		orderApply.setTotalScore(totalScore);
		orderApply.setTotalScoreQuantity(totalQuantity);
		orderApply.setExchangeOrderIds(orderNos);
		return details;
	}
	
	/**
	 * 根据ID 获取 兑换单单号单据号
	 * @param scoreOrderIds
	 * @return
	 */
	private String getOrderNosByIds(String[] scoreOrderIds) {
		// Builds one placeholder per id, e.g. three ids give "in ( ?,?,? )".
		StringBuilder hql = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		hql.append(" select orderNo from ExchangeDetail where orderId in ( ");
		for(int i=0;i<scoreOrderIds.length;i++){
			hql.append(i==0 ? "?" : ",?");
			args.add(scoreOrderIds[i]);
		}
		hql.append(" )");
		
		// One orderNo comes back per detail row, so an order with several lines appears several
		// times.
		List<Object> detailNos = baseDao.findEntity(hql.toString(), args.toArray());
		
		String orderNos = "";
		for(int i=0;i<detailNos.size();i++){
			// Joins with commas and no leading comma, e.g. "N1","N1","N2" becomes "N1,N1,N2"; no
			// rows give an empty string.
			orderNos += (i == 0 ? detailNos.get(i) : ","+detailNos.get(i));
		}
		return orderNos;
	}

	/**
	 * 通过 单号（易飞），单号（CRM） 获取对应的 申请单
	 * @param exchangeOrderNo
	 * @return
	 */
	public OrderApply getOrderApplyByExchange(String exchangeOrderNo) {
		
		// Finds the first application whose comma-joined exchangeOrderIds contains the number as a
		// substring.
		return baseDao.findFirstEntity(" from OrderApply where exchangeOrderIds like ? "
				,  new Object[]{ new StringBuilder("%").append(exchangeOrderNo).append("%").toString()}, OrderApply.class);
	}

	/**
	 * 解绑
	 * @param no
	 * @param id
	 */
	public void unBind(String no, String id) {

		//修改兑换单状态为 已提交
		updateExchangeOrderState(new String[]{no}, "已提交", null);
		
		// The application is loaded only after the remote state has been set back to "已提交".
		OrderApply orderApply = orderApplyService.getOrderApply(id);
		String[] exchangeOrderIdArray = orderApply.getExchangeOrderIdArray();
		// The list is copied into an ArrayList because the list from Arrays.asList has a fixed
		// size, and removeAll on it would throw UnsupportedOperationException.
		List<String> ids = new ArrayList<String>(Arrays.asList(exchangeOrderIdArray)); 
		// Every occurrence of the number is removed before the list is written back as a
		// comma-joined string.
		ids.removeAll(Arrays.asList(no));
		
		// Writes the remaining numbers back with native SQL, e.g. ["A","B","C"] after removing "B"
		// becomes "A,C", matched on ROW_ID = id.
		baseDao.executeSQL("UPDATE CX_INDENT_APPLY set EXCHANGE_ORDER_IDS = ? WHERE ROW_ID = ?",new Object[]{StringUtils.listToString(ids, ","),id});
	}
	
	
}
