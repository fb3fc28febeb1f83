/*
 * Spring service for CRM stock and order-interface queries: it works out how much of a product is
 * still free by subtracting applied and gift quantities from stock, lists the applications and
 * gift orders that hold that stock, and pages, counts and edits rows of the sale-order interface
 * tables. Most methods build SQL or HQL text alongside a matching list of bind arguments, run it
 * through baseDao, and copy the returned Object[] rows into view beans, usually turning null
 * columns into empty strings. updateIsrepeatCustomerCheckCustomer and updatebackCustmerCode share
 * the map1 field: the first saves and blanks attrib_07 values and the second writes them back, so
 * they must run in that order. Setting crm_iface_flag to '0' in updateCustomerNo or
 * updateIsrepeatCustomerCheckCustomer2 moves a row out of the default '2' filter that getlist and
 * rtnOrderExcecount apply.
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
import com.garlalin.crm.product.ProductService;
import com.garlalin.crm.score.ScoreService;
import com.garlalin.crm.scoreNew.ScoreNewService;
import com.garlalin.crm.siebel.service.ScoreSiebelService;
import com.garlalin.crm.stock.StockService;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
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
 * Registered as the Spring bean productStockService, so one instance serves all callers and its
 * fields, map1 included, are shared between threads.
 */
@Service("productStockService")
public class ProductStockService extends BaseController {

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
   /**
    * Injected by bean name rather than by type; in this class it is used by
    * triggerOrderReturnHandle alone, to call the stored procedure.
    */
   @Resource(name = "newBaseDao")
   NewBaseDao newBaseDao;
   @Autowired
   ScoreService scoreService;
   @Autowired
   ScoreNewService scoreNewService;

   @SuppressWarnings("unused")
   public Page getProductStock(int pageno){
      Page page = new Page() ;
      page.setCurrentPage(pageno);
      return page;
   }
   /**
    * Returns one map with stock ("eas"), applied ("order") and gift ("score") quantities and their
    * difference ("quantity"), plus product number, name and id. A product missing from a source
    * counts as 0, so with stock 100, applied 30 and gift 10 the free quantity is 60. It can go
    * negative when applications exceed stock. Cache must hold a product for no, because product is
    * used without a null check.
    */
   public  Map<String, Object> calculateGiftProductQuantitys(String supplierId, String no,String name,String storagePlace){
      //库存量
      Map<String, Double> easMap = stockService.getQuantityByPartner_new(supplierId,storagePlace);
      Product product = Cache.getProduct(no);
      String productNo = product.getNo();
      Page p = new Page();
      String productId = product.getId()==null?"":product.getId();
      // The stock map is keyed by product id, while the order and gift maps below are keyed by the
      // no argument. A product with a null id is looked up under "" and so usually gets 0.
      Double easQuantity = easMap.get(productId)==null?0d:easMap.get(productId);

      //订单申请
      Map<String,Double> orderMap = orderApplyService.findProductApplyedQuantitysForOrg(supplierId,null,storagePlace);
      Double orderNum = orderMap.get(no)==null?0d:orderMap.get(no);

      //赠品申请
      Map<String,Double> scoreMap = scoreService.findProductGiftQuantity(supplierId,storagePlace);
      Double scoreNum = scoreMap.get(no)==null?0d:scoreMap.get(no);

      // Subtraction order does not matter here; each missing term has already been defaulted to 0
      // so the unboxing cannot fail.
      Double quantity = easQuantity - orderNum - scoreNum;
      List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
      Map<String, Object> map = new LinkedHashMap<String, Object>();
      map.put("eas", easQuantity);
      map.put("order", orderNum);
      map.put("score", scoreNum);
      map.put("quantity", quantity);
      map.put("productNo", productNo);
      map.put("name", product.getName());
      map.put("productId", productId);
      result.add(map);
      // The Page filled here is not part of the result; only map is returned.
      p.setCurrentPage(1);
      p.setCount(result.size());
      p.setList(result);
      return map;

   }
   //订单申请：在途量
   @SuppressWarnings("unused")
   private Map<String,Double> findProductApplyedQuantitysForOrg(String supplierId,String no,String storagePlace){
      StringBuilder sql = new StringBuilder();
      List<Object> args = new ArrayList<Object>();
      sql.append(" select item.product_no, sum(item.ACT_QUANTITY)");
      sql.append(" from CX_INDENT_LINE             item,");
      sql.append(" CX_INDENT_Apply            apply,");
      sql.append(" cx_sale_order_header_iface cso");
      sql.append(" where item.INDENT_APPLY_ID = apply.ROW_ID");
      // Oracle (+) outer join: applications with no interface header row are kept, and that case
      // is matched by "cso.crm_order_id is null" below.
      sql.append(" and cso.crm_order_id(+) = apply.ROW_ID");
      sql.append(" and apply.organization_id = ?");
      args.add(supplierId);
      //订单
      sql.append(" and apply.NATURE = '1'");
      // An application counts as still in transit when it has no header, or when its CRM-to-EAS
      // header of the order type has an EAS flag of 0 or 2, or a flag of 1 together with the
      // finance-deleted status.
      sql.append(" and (cso.crm_order_id is null or ");
      sql.append("    (cso.source_system = 'CRM' and cso.target_system = 'EAS' and ");
      sql.append("    cso.type = '订单' and ");
      sql.append("    (cso.eas_iface_flag = '0' or cso.eas_iface_flag = '2' or ");
      sql.append("    (cso.eas_iface_flag = '1' and cso.order_status = '财务删除')))) ");
      // nvl treats a null isscore as '0', so only lines explicitly marked 'Y' are left out of the
      // sum.
      sql.append(" and nvl(item.isscore, '0') != 'Y'");
      //已申请
      sql.append(" and (apply.INDENT_FLAG = '2' or apply.INDENT_FLAG = '3') ");

      if(StringUtils.isNotEmpty(no)){
         sql.append(" and item.PRODUCT_ID=? ");
         args.add(no);
      }
      if(StringUtils.isNotEmpty(storagePlace)){
         sql.append(" and apply.storage_place=? ");
         args.add(storagePlace);

      }
      sql.append(" group by item.product_no");
      List<Object[]> list = baseDao.findBySql(sql.toString(), args.toArray());
      Map<String,Double> productQuantityMap = new HashMap<String,Double>();
      for(Object[] rowData : list){
         String productId = (String)rowData[0];
         // An all-null SUM comes back as null and is stored as 0; otherwise the database NUMBER
         // arrives as BigDecimal.
         Double quantity = rowData[1]==null?0d:((BigDecimal)rowData[1]).doubleValue();
         productQuantityMap.put(productId, quantity);
      }
      return productQuantityMap;
   }
   /**
    * Sums gift quantities per product number over exchange orders of dealer shops under the
    * configured parent organization. A null filter argument leaves that filter out, but an empty
    * string still filters and matches only empty values. The LinkedHashMap keeps the query's row
    * order.
    */
   public Map<String,Double> findProductGiftQuantity(String  supplierId,String no) {

      Map<String,Double> map = new LinkedHashMap<String,Double>();
      StringBuilder hql = new StringBuilder();
      List<Object> params =new ArrayList<Object>();

      hql.append(" select item.productNo,sum(item.quantity) ");
      hql.append(" from ExchangeDetailTotal item,ExchangeOrder eOrder, Partner partner ");
      hql.append(" where item.orderId = eOrder.id ");
      if(supplierId != null){
         hql.append(" and eOrder.orgId = ? ");
         params.add(supplierId);
      }
      if(no != null){
         hql.append(" and item.productNo = ? ");
         params.add(no);
      }

      hql.append(" AND partner.id=eOrder.shopId ");
      // The configured auto_orgId value is spliced into the HQL text rather than bound, so it
      // needs no entry in params.
      hql.append(" and partner.parentPartnerId = '").append( ConfigFactory.get().get("auto_orgId")).append("'");
      // Only submitted or approved orders count; other states do not reserve stock here.
      hql.append(" and (eOrder.state = 'Submitted' or eOrder.state = 'Approved' ) ");
      hql.append(" and eOrder.redeemType = 'SendByTCBJ' and eOrder.bh_membertype = '经销商' ");
      hql.append(" group by item.productNo ");

      List<Object> itemOrders = baseDao.findEntity(hql.toString(), params.toArray());

      for(Object item : itemOrders){
         Object[] obj = (Object[]) item;

         // The sum of a floating-point HQL property comes back as Double, which is why it can be
         // cast directly.
         map.put(((String)obj[0]), ((Double)obj[1]));

      }

      return map;
   }
   @SuppressWarnings({ "null", "rawtypes" })
   public Page findProductByNo(String no,String storagePlace){
      StringBuilder sql = new StringBuilder();
      List<Object> args = new ArrayList<Object>();

      // Fetched from Cache but not used in the query, which filters by the raw no argument.
      Product product = Cache.getProduct(no);
      sql.append(" select apply.indent_number,apply.INDENT_DATE, sum(item.ACT_QUANTITY),apply.INDENT_FLAG,apply.SOURCE,apply.DEALER_ID,apply.ROW_ID");
      sql.append(" from CX_INDENT_LINE             item,");
      sql.append(" CX_INDENT_Apply            apply,");
      sql.append(" cx_sale_order_header_iface cso");
      sql.append(" where item.INDENT_APPLY_ID = apply.ROW_ID");
      sql.append(" and cso.crm_order_id(+) = apply.ROW_ID");
      //订单
      sql.append(" and apply.NATURE = '1'");
      sql.append(" and (cso.crm_order_id is null or ");
      sql.append("    (cso.source_system = 'CRM' and cso.target_system = 'EAS' and ");
      sql.append("    cso.type = '订单' and ");
      sql.append("    (cso.eas_iface_flag = '0' or cso.eas_iface_flag = '2' or ");
      sql.append("    (cso.eas_iface_flag = '1' and cso.order_status = '财务删除')))) ");
      sql.append(" and nvl(item.isscore, '0') != 'Y'");
      //已申请
      sql.append(" and (apply.INDENT_FLAG = '2' or apply.INDENT_FLAG = '3') ");

      if(StringUtils.isNotEmpty(no)){
         sql.append(" and item.PRODUCT_ID=? ");
         args.add(no);
      }
      if(StringUtils.isNotEmpty(storagePlace)){
         sql.append(" and apply.storage_place=? ");
         args.add(storagePlace);

      }
      sql.append(" group by apply.indent_number,apply.INDENT_DATE,apply.INDENT_FLAG,apply.SOURCE,apply.DEALER_ID,apply.ROW_ID");
      List<Object[]> list = baseDao.findBySql(sql.toString(), args.toArray());
      List<ProductStockCondition> listArry = new ArrayList<ProductStockCondition>();
      int countQuantity = 0;
      ProductStockCondition p;
      for(Object[] rowData : list){
         p = new ProductStockCondition();
         p.setNo(rowData[0]+"");
         p.setDt((Date)rowData[1]);
         Double quantity = rowData[2]==null?0d:((BigDecimal)rowData[2]).doubleValue();
         // The running total is cut to int after each row, so rows of 2.5 and 2.5 give (int)2.5 =
         // 2 and then (int)4.5 = 4, not 5. Gift rows are never added to it.
         countQuantity = (int)(countQuantity+quantity);
         p.setQuantity(quantity);
         // The flag is turned into a label by orderState; a null flag becomes the text "null",
         // which makes orderState throw NumberFormatException.
         p.setState(this.orderState(rowData[3]+""));
         p.setSource("商品订单");
         // One customer lookup runs per application row, matched on DEALER_ID; no match leaves the
         // name empty.
         String hql = "select c from Customer c where applyerId='"+rowData[5]+"'";
         Customer customer = baseDao.findFirstEntity(hql.toString(), Customer.class);
         p.setName(customer==null?"":customer.getApplyerName());
         p.setOrderId(rowData[6]+"");
         listArry.add(p);
      }
      // Legacy gift orders are always fetched. ESB gift orders are added first when
      // new_exchange_order is "1", so the final order is applications, ESB gifts, then legacy
      // gifts.
      List<ProductStockCondition> giftOrder = findProductGiftByNo(no,storagePlace);
      if("1".equals(ConfigFactory.get().get("new_exchange_order"))){
         List<ProductStockCondition> gift = findProductGiftByNo_new(no);
         listArry.addAll(gift);
      }
      if(giftOrder.size()>0){
         listArry.addAll(giftOrder);

      }
      Page page = new Page();
      page.setList(listArry);
      page.setCount(listArry.size());
      // The page holds every row, so count can be more than the page size.
      page.setPageSize(Constant.DEFAULT_ROWS);
      page.setCurrentPage(1);
      // prePage carries the applied quantity total computed above, so callers read that field for
      // the sum rather than for paging.
      page.setPrePage(countQuantity);
      return page;
   }

   @SuppressWarnings({ "unchecked", "rawtypes" })
   public List<ProductStockCondition> findProductGiftByNo_new(String no){
      List<ProductStockCondition> listArry = new ArrayList<ProductStockCondition>();
      String easNo = Cache.getProduct(no).getEasNo();
      Map<String,Object> data = scoreNewService.queryProductGiftQuantityByEsb(new String[]{easNo});
      List<Map> orders = (List<Map>) data.get("orders");
      for (Map order : orders) {
         String orderNo = (String) order.get("orderNo");
         ProductStockCondition p = new ProductStockCondition();
         p.setNo(orderNo);
         p.setSource("积分订单");
         // createDt must match yyyy/MM/dd HH:mm:ss, the pattern passed to DateUtils.formDate.
         p.setDt(DateUtils.formDate(order.get("createDt").toString(),"yyyy/MM/dd HH:mm:ss"));
         p.setState(order.get("state").toString());
         // The shop name comes from the partner cache looked up by the order's csn value.
         p.setName(Cache.getPartnerByNo(order.get("csn").toString()).getName());
         for(Map<String,Object> product : (List<Map<String,Object>>) order.get("product")){
            if(easNo.equals(product.get("productNo"))){
               p.setQuantity(Double.parseDouble(String.valueOf(product.get("quantity"))));
            }
         }
         p.setNewExchangeOrder("1");
         listArry.add(p);
      }
      return listArry;
   }

   @SuppressWarnings("rawtypes")
   public List<ProductStockCondition> findProductGiftByNo(String no,String storagePlace){
      StringBuilder hql = new StringBuilder();
      List<Object> params =new ArrayList<Object>();
      hql.append("select  item.orderNo,eOrder.createDt,eOrder.shopName, sum(item.quantity),eOrder.state,eOrder.id");
      hql.append(" from ExchangeDetailTotal item,ExchangeOrder eOrder, Partner partner ");
      // The ExchangeOrderExpand join is added under the same condition as its where clause below,
      // so the from list and the predicate are always added together.
      if (StringUtils.isNotEmpty(storagePlace)) {
         hql.append(" , ExchangeOrderExpand orderExpand ");
      }
      hql.append(" where item.orderId = eOrder.id ");
      if(no != null){
         hql.append(" and item.productId = ? ");
         params.add(no);
      }
      if (StringUtils.isNotEmpty(storagePlace)) {
         hql.append(" and orderExpand.applyId = eOrder.id and orderExpand.storagePlace = ? ");
         params.add(storagePlace);

      }
      hql.append(" AND partner.id=eOrder.shopId ");
      hql.append(" and partner.parentPartnerId = '").append( ConfigFactory.get().get("auto_orgId")).append("'");
      hql.append(" and (eOrder.state = 'Submitted' or eOrder.state = 'Approved' ) ");
      hql.append(" and eOrder.redeemType = 'SendByTCBJ' and eOrder.bh_membertype = '经销商' ");
      hql.append(" group by item.orderNo,eOrder.createDt,eOrder.shopName,eOrder.state,eOrder.id ");

      List<Object> itemOrders = baseDao.findEntity(hql.toString(), params.toArray());
      List<ProductStockCondition> listArry = new ArrayList<ProductStockCondition>();
      ProductStockCondition p;
      Object[] obj;
      for(Object item : itemOrders){
         p = new ProductStockCondition();
         obj = (Object[]) item;

         p.setNo(obj[0].toString());
         p.setDt((Date)obj[1]);
         p.setName(obj[2].toString());
         // The grouped sum of quantities arrives as Double; obj[0], obj[2], obj[4] and obj[5] are
         // converted with toString, so those columns must be non-null.
         p.setQuantity((Double)obj[3]);
         p.setState(obj[4].toString());
         p.setSource("积分订单");
         p.setOrderId(obj[5].toString());
         listArry.add(p);

      }
      return listArry;
   }
   //接口生成订单表 进入列表  过滤
   public Page getlist(everydayManageCondition con, int pageno,Employee me) {
      boolean isOrg    = me.getCurrentPartner().isOrg();
      StringBuffer sql = new StringBuffer();

      List<Object> args = new ArrayList<Object>();
      if(isOrg){
         sql.append("select c.source_system , c.target_system , c.eas_order_id , c.eas_order_number , c.crm_order_id, c.crm_order_number , c.scan_order_id , c.scan_order_number , c.sfa_order_id , c.sfa_order_number , c.eas_process_msg , c.scan_process_msg , c.crm_process_msg , c.sfa_process_msg, c.oa_process_msg,c.customer_number ");
         sql.append(" from CX_SALE_ORDER_HEADER_IFACE c where c.org_id = ? ");
         args.add(me.getCurrentPartner().getOrganizationid());
      }else{
         sql.append("select c.source_system , c.target_system , c.eas_order_id , c.eas_order_number , c.crm_order_id, c.crm_order_number , c.scan_order_id , c.scan_order_number , c.sfa_order_id , c.sfa_order_number , c.eas_process_msg , c.scan_process_msg , c.crm_process_msg , c.sfa_process_msg, c.oa_process_msg,c.customer_number ");
         // The left join behaves like an inner join here because the t.CSN condition below rejects
         // rows with no partner match.
         sql.append(" from CX_SALE_ORDER_HEADER_IFACE c left join cx_awk_partnerlist_view t on c.customer_number =SUBSTR(t.externalcode, INSTR(t.externalcode, '.', -1) + 1) where c.org_id = ? ");
         args.add(me.getCurrentPartner().getOrganizationid());
         sql.append(" and t.CSN = ? ");
         args.add(me.getCurrentPartner().getNo());

      }

      if (StringUtils.isNotEmpty(con.getCrmOrderId())) {
         sql.append(" and c.crm_order_id = ? ");
         args.add(con.getCrmOrderId());
      }
      if (StringUtils.isNotEmpty(con.getCrmOrderNumber())) {
         sql.append(" and c.crm_order_number = ? ");
         args.add(con.getCrmOrderNumber());
      }
      if (StringUtils.isNotEmpty(con.getCrmIfaceFlag())) {
         // A crmIfaceFlag of "1" selects flag-1 rows; any other value, and an empty one, falls
         // back to flag '2'.
         if(con.getCrmIfaceFlag().equals("1")){
            sql.append(" and c.CRM_IFACE_FLAG = ?");
            args.add(con.getCrmIfaceFlag());
         }else{
            sql.append(" and c.CRM_IFACE_FLAG = '2'");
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

      sql.append(" and crm_process_msg is not null");
      sql.append(" order by c.LAST_UPDATE_DATE DESC ");
      // Paging by DEFAULT_ROWS is done by baseDao; the Object[] rows it returns are replaced below
      // with beans in the same order.
      Page page = baseDao.searchBySql(sql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno, CxSaleOrderHeaderIface.class);
      List list = page.getList();
      List<CxSaleOrderHeaderIface> newList = new ArrayList<CxSaleOrderHeaderIface>();
      // Each of the 16 selected columns maps in select order to one setter, null becoming "".
      for (Object object : list) {
         Object[] obj = (Object[]) object;
         CxSaleOrderHeaderIface c = new CxSaleOrderHeaderIface();
         //								        SOURCE_SYSTEM
         c.setSourceSystem(obj[0] != null?String.valueOf(obj[0]):"");
         //								        TARGET_SYSTEM
         c.setTargetSystem(obj[1] != null?String.valueOf(obj[1]):"");
         //								        EAS_ORDER_ID
         c.setEasOrderId(obj[2] != null?String.valueOf(obj[2]):"");
         //								        EAS_ORDER_NUMBER
         c.setEasOrderNumber(obj[3] != null?String.valueOf(obj[3]):"");
         //										CRM_ORDER_ID
         c.setCrmOrderId(obj[4] != null?String.valueOf(obj[4]):"");
         //										CRM_ORDER_NUMBER
         c.setCrmOrderNumber(obj[5] != null?String.valueOf(obj[5]):"");
         //										SCAN_ORDER_ID
         c.setScanOrderId(obj[6] != null?String.valueOf(obj[6]):"");
         //										SCAN_ORDER_NUMBER
         c.setScanOrderNumber(obj[7] != null?String.valueOf(obj[7]):"");
         //										SFA_ORDER_ID
         c.setSfaOrderId(obj[8] != null?String.valueOf(obj[8]):"");
         //										SFA_ORDER_NUMBER
         c.setSfaOrderNumber(obj[9] != null?String.valueOf(obj[9]):"");
         //										EAS_PROCESS_MSG
         c.setEasProcessMsg(obj[10] != null?String.valueOf(obj[10]):"");
         //										SCAN_PROCESS_MSG
         c.setScanProcessMsg(obj[11] != null?String.valueOf(obj[11]):"");
         //										CRM_PROCESS_MSG
         c.setCrmProcessMsg(obj[12] != null?String.valueOf(obj[12]):"");
         //										SFA_PROCESS_MSG
         c.setSfaProcessMsg(obj[13] != null?String.valueOf(obj[13]):"");
         //										OA_PROCESS_MSG
         c.setOaProcessMsg(obj[14] != null?String.valueOf(obj[14]):"");
         //										CUSTOMER_NUMBER
         c.setCustomerNumber(obj[15] != null?String.valueOf(obj[15]):"");

         newList.add(c);
      }
      page.setList(newList);
      return page;
   }
   //获取返回单列表异常数量
   public int rtnOrderExcecount(Employee me) {
      boolean isOrg    = me.getCurrentPartner().isOrg();
      StringBuffer sql = new StringBuffer();
      List<Object> args = new ArrayList<Object>();
      if(isOrg){
         sql.append("select c.source_system , c.target_system , c.eas_order_id , c.eas_order_number , c.crm_order_id, c.crm_order_number , c.scan_order_id , c.scan_order_number , c.sfa_order_id , c.sfa_order_number , c.eas_process_msg , c.scan_process_msg , c.crm_process_msg , c.sfa_process_msg, c.oa_process_msg,c.customer_number ");
         sql.append(" from CX_SALE_ORDER_HEADER_IFACE c where c.org_id = ? ");
         args.add(me.getCurrentPartner().getOrganizationid());
      }else{
         sql.append("select c.source_system , c.target_system , c.eas_order_id , c.eas_order_number , c.crm_order_id, c.crm_order_number , c.scan_order_id , c.scan_order_number , c.sfa_order_id , c.sfa_order_number , c.eas_process_msg , c.scan_process_msg , c.crm_process_msg , c.sfa_process_msg, c.oa_process_msg,c.customer_number ");
         sql.append(" from CX_SALE_ORDER_HEADER_IFACE c left join cx_awk_partnerlist_view t on c.customer_number =SUBSTR(t.externalcode, INSTR(t.externalcode, '.', -1) + 1) where c.org_id = ? ");
         args.add(me.getCurrentPartner().getOrganizationid());
         sql.append(" and t.CSN = ? ");
         args.add(me.getCurrentPartner().getNo());

      }
      sql.append(" and c.CRM_IFACE_FLAG = '2'");
      sql.append(" and crm_process_msg is not null");
      List<Object[]>list = baseDao.findBySql(sql.toString(),args.toArray());

      return list.size();
   }
   /**
    * Returns true when at least one Partner's clientAppNo ends, after its last '.', with
    * customerNumber. With an empty customerNumber the query text stays empty. Any exception is
    * printed and the method returns false.
    */
   public boolean findIsExistCustomer(String customerNumber) {
      StringBuilder hql = new StringBuilder();
      List<Object> params = new ArrayList<Object>();
      boolean flag = false;
      try {
         if(StringUtils.isNotEmpty(customerNumber)){
            hql.append(" from Partner p ");
            hql.append(" where SUBSTR(clientAppNo, INSTR(clientAppNo, '.', -1) + 1)  = ?");
            params.add(customerNumber);
         }
         List<?> partner = baseDao.findEntity(hql.toString(), params.toArray());
         if(partner.size()>0){
            flag = true;
         }else{
            flag = false;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      return flag;
   }

   /**
    * Resets crm_iface_flag to '0' on every header with the given customer number, optionally
    * narrowed to one scan order, and optionally rewrites the customer number. The reset takes
    * these rows out of the default flag-'2' list in getlist.
    */
   public boolean updateCustomerNo(String customerNumber, String scanOrderNumber, String newCustomerNo) {
      StringBuilder sql = new StringBuilder();
      List<Object> args = new ArrayList<Object>();
      boolean flag = false;

      try {
         sql.append(" update CX_SALE_ORDER_HEADER_IFACE c set c.crm_iface_flag = '0' ");
         if(StringUtils.isNotEmpty(newCustomerNo)){
            // The new customer number is bound before the where arguments, matching its earlier
            // position in the SQL text.
            sql.append(", c.customer_number =?");
            args.add(newCustomerNo);
         }

         // Without customerNumber no where clause can be built, so no update is run.
         // scanOrderNumber narrows the where clause.
         if(StringUtils.isNotEmpty(customerNumber)){
            sql.append(" where c.customer_number=?");
            args.add(customerNumber);
            if(StringUtils.isNotEmpty(scanOrderNumber)){
               sql.append(" and c.scan_order_number =?");
               args.add(scanOrderNumber);
            }
         } else {
            return false;
         }
         // Returns true once the statement runs, even when it updates no rows; a database error
         // returns false.
         baseDao.executeSQL(sql.toString(), args.toArray());
         flag = true ;

      } catch (Exception e) {
         flag = false;
         e.printStackTrace();
      }

      return flag;
   }

   /**
    * Pages order lines joined to their header by scan_order_id. Filters apply only when given.
    * productName matches any product number whose name in CX_AWK_PRODLIST_VIEW contains the text,
    * with % wildcards added on both sides.
    */
   public Page fingChildProduct(String scanOrderId, String scanOrderNumber, String productNo, String productName,int pageno) {
      StringBuilder sql = new StringBuilder();

      List<Object> args = new ArrayList<Object>();

      sql.append("select item.scan_order_line_id,item.item_number,item.item_uom,item.order_quantity,item.ship_quantity ,item.sale_price ,item.created_by_name,item.last_update_date,item.scan_order_id from cx_sale_order_header_iface h,cx_sale_order_line_iface  item where h.scan_order_id = item.scan_order_id ");
      if(StringUtils.isNotEmpty(scanOrderId)){
         sql.append(" and h.scan_order_id=?");
         args.add(scanOrderId);
      }
      if (StringUtils.isNotEmpty(productNo)) {
         sql.append(" and item.item_number = ? ");
         args.add(productNo);
      }
      if (StringUtils.isNotEmpty(productName)) {
         sql.append(" and item.item_number in");
         sql.append(" (select prodno from CX_AWK_PRODLIST_VIEW where name like ? )");
         args.add("%"+productName+"%");
      }

      Page page = baseDao.searchBySql(sql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno, CxSaleOrderLineIface.class);
      List list = page.getList();
      List<CxSaleOrderLineIface> orderItems = new ArrayList<CxSaleOrderLineIface>();
      for (Object object : list) {

         Object[] obj = (Object[]) object;
         CxSaleOrderLineIface orderItem = new CxSaleOrderLineIface();
         orderItem.setScanOrderLineId(obj[0] != null?String.valueOf(obj[0]):"");
         orderItem.setItemNumber(obj[1] != null?String.valueOf(obj[1]):"");
         orderItem.setItemuUom(obj[2] != null?String.valueOf(obj[2]):"");
         orderItem.setOrderQuantity(obj[3] != null?String.valueOf(obj[3]):"");
         orderItem.setShipQuantity(obj[4] != null?String.valueOf(obj[4]):"");

         // The sale price is kept as stored, e.g. 12.9 stays "12.9". A null price gives "".
         String obj5 = obj[5] != null?((BigDecimal)obj[5]).toPlainString():"";
         orderItem.setSalePrice(obj5);
         orderItem.setCreatedByName(obj[6] != null?String.valueOf(obj[6]):"");
         orderItem.setLastUpdateDate(obj[7] != null?String.valueOf(obj[7]):"");
         orderItem.setScanOrderId(obj[8] != null?String.valueOf(obj[8]):"");
         orderItems.add(orderItem);
      }
      page.setList(orderItems);

      return page;
   }
   /**
    * Deletes the single order line whose scan_order_line_id equals the argument. It returns false
    * without running anything when the argument is empty, and false after printing the stack trace
    * when the delete fails.
    */
   public boolean delChildProduct(String scanOrderId) {
      StringBuilder sql = new StringBuilder();
      StringBuilder sql2 = new StringBuilder();
      List<Object> args = new ArrayList<Object>();
      boolean flag = false;
      try {
         if(StringUtils.isNotEmpty(scanOrderId)){
            sql.append(" delete  from cx_sale_order_line_iface s  where s.scan_order_line_id=?");
            args.add(scanOrderId);
            baseDao.executeSQL(sql.toString(), args.toArray());
            flag = true ;
         }
      } catch (Exception e) {
         e.printStackTrace();
         flag = false ;
      }
      return flag;
   }
   /**
    * Pages partners whose externalcode, after its last '.', equals customerNumber. The creation
    * and update dates come back as text and are parsed with yyyy-MM-dd, which reads only the
    * leading date part. A null date column becomes the text "null" and makes parse throw the
    * declared ParseException.
    */
   public Page findIsrepeatCustomerCheckCustomer(String customerNumber ,int pageno) throws ParseException {
      StringBuilder sql = new StringBuilder();
      List<Object> args = new ArrayList<Object>();
      if(StringUtils.isNotEmpty(customerNumber)){
         sql.append(" select p.NAME,p.CSN,p.CREDITLEVEL,p.PROVINCE,p.CITY,p.CREATE_DT,p.CREATOR_ID,p.LASTUPDATE_DT,p.LASTUPDATOR_ID,p.ROW_ID,p.EXTERNALCODE  from cx_awk_partnerlist_view p where SUBSTR(p.externalcode, INSTR(p.externalcode, '.', -1) + 1)  = ?");
         args.add(customerNumber);
      }
      Page page = baseDao.searchBySql(sql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno, Partner.class);
      List<Object> list = page.getList();
      List<Partner> lists = new ArrayList<Partner>();
      for (Object obj : list) {
         Object[] objs = (Object[]) obj;
         Partner partner = new Partner();
         partner.setName(objs[0] != null?String.valueOf(objs[0]):"");
         partner.setNo(objs[1] != null?String.valueOf(objs[1]):"");
         partner.setCreditLevelCode(objs[2] != null?String.valueOf(objs[2]):"");
         partner.setProvinceCode(objs[3] != null?String.valueOf(objs[3]):"");
         partner.setCityCode(objs[4] != null?String.valueOf(objs[4]):"");
         SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd");
         Date objs5 = sf.parse(String.valueOf(objs[5]));
         partner.setCreateDt(objs5);
         partner.setCreatorId(objs[6] != null?String.valueOf(objs[6]):"");
         Date objs7 = sf.parse(String.valueOf(objs[7]));
         partner.setLastUpdateDt(objs7);
         partner.setLastUpdatorId(objs[8] != null?String.valueOf(objs[8]):"");
         partner.setId(objs[9] != null?String.valueOf(objs[9]):"");
         partner.setClientAppNo(objs[10] != null?String.valueOf(objs[10]):"");
         lists.add(partner);
      }
      page.setList(lists);
      return page;
   }
   public boolean triggerOrderReturnHandle() {
      // Runs stored procedure P_COMMIT with argument "F" and returns true if any output value's
      // text is "true"; an empty result gives false.
      Map<String, Object> objs = newBaseDao.executeProcedure("P_COMMIT", "F");

      for(String key : objs.keySet()){
         if (objs.get(key).toString().equals("true")){
            return true;
         }
      }
      return false;
   }

   /**
    * This service is a singleton, so map1 is shared by every caller. Entries are removed when
    * they are written back.
    */
   public Map<String, String> map1 = new HashMap<String,String>();
   /**
    * Saves the current attrib_07 of every id in ids except rowId, then blanks attrib_07 for those
    * ids. A key already in map1 keeps its first saved value, so a repeated call cannot overwrite
    * it with the blank written here. Saving happens before blanking so updatebackCustmerCode can
    * restore the old value.
    */
   public boolean updateIsrepeatCustomerCheckCustomer(String rowId, String ids, String scanOrderId) {
      boolean flag =false;

      try {
         Map<String, String> map = notDefinedRowId(ids,rowId);
         synchronized (map1) {
            for (String key : map.keySet()) {
               if (!map1.containsKey(key)) {
                  map1.put(key, map.get(key));
               }
            }
         }
         for (String key : map.keySet()) {
            StringBuilder sql2 = new StringBuilder();
            // One update runs per saved id; a failure part-way leaves earlier ids blanked and
            // returns false, while their values stay in map1.
            sql2.append(" update S_ORG_EXT_X t1 set t1.attrib_07=''");
            sql2.append(" where t1.par_row_id =?");
            baseDao.executeSQL(sql2.toString(), new Object[]{key});
         }
         flag = true;
      } catch (Exception e) {
         flag = false;
         e.printStackTrace();
      }
      return flag;
   }
   /**
    * Resets crm_iface_flag to '0' for one scan order, taking it out of the default flag-'2' list
    * in getlist and rtnOrderExcecount.
    */
   public boolean updateIsrepeatCustomerCheckCustomer2(String scanOrderId) {
      boolean flag = false;
      try {
         StringBuilder sql3 = new StringBuilder();
         sql3.append(" update CX_SALE_ORDER_HEADER_IFACE c set c.crm_iface_flag='0' where c.scan_order_id =?");
         baseDao.executeSQL(sql3.toString(), new Object[]{scanOrderId});
         flag = true;
      } catch (Exception e) {
         flag = false;
         e.printStackTrace();
      }
      return flag;
   }
   //恢复map1中保存的attrib_07值
   public boolean updatebackCustmerCode(String ids, String rowId) {

      // This writes back the saved entries for the listed ids other than rowId, then drops them.
      synchronized (map1) {
         for (String key : ids.split(",")) {
            // Ids equal to rowId are skipped, mirroring notDefinedRowId, and ids with nothing
            // saved are skipped so no update writes a null.
            if (key.equals(rowId) || !map1.containsKey(key)) {
               continue;
            }
            StringBuilder sql2 = new StringBuilder();
            sql2.append(" update S_ORG_EXT_X t1 set");
            sql2.append(" t1.attrib_07=?");
            sql2.append(" where t1.par_row_id =?");
            baseDao.executeSQL(sql2.toString(), new Object[]{map1.get(key), key});
            // The entry is removed only after its update succeeds; if an update throws, that key
            // and any later ones stay in map1 and the exception leaves the method.
            map1.remove(key);
         }
      }

      return true;
   }
   /**
    * Splits ids on commas, drops entries Beans.isNotEmpty rejects, and removes every occurrence of
    * rowId, so "a,,b,a" with rowId "a" leaves just "b". It then reads attrib_07 for each remaining
    * id; ids with no S_ORG_EXT_X row get no entry in the returned map.
    */
   public  Map<String, String> notDefinedRowId(String ids,String rowId) {
      Map<String,String> map = new HashMap<String, String>();
      String[] idArray = ids.split(",");
      List<String> list = new ArrayList<String>();

      for (int i = 0;i<idArray.length;i++) {

         if(Beans.isNotEmpty(idArray[i])){
            list.add(idArray[i]);
         }
      }
      Iterator<String> stri = list.iterator();

      while(stri.hasNext()){
         String string = stri.next();
         // The iterator's remove is used because removing from the list inside a for-each loop
         // would throw ConcurrentModificationException.
         if(rowId.equals(string)){
            stri.remove();
         }
      }

      for(String id : list)
      {
         StringBuilder sql = new StringBuilder();
         sql.append("select t1.par_row_id, t1.attrib_07  from S_ORG_EXT_X t1 where t1.par_row_id = ?");
         List<Object[]> objs = baseDao.findBySql(sql.toString(), new Object[]{id});
         for(Object[] rowData : objs){
            String parRowId = (String)rowData[0];
            String attrib_07 = (String)rowData[1];
            map.put(parRowId, attrib_07);
         }
      }

      return map;

   }
   /**
    * Persists the given CustomerOperator through baseDao with no extra checks.
    */
   public  void save(CustomerOperator cust) {
      baseDao.save(cust);
   }
   //近三个月内INDENT_FLAG不为2的订单申请
   public  Page JOBhandleApply(int pageno) throws ParseException{
      StringBuilder sql = new StringBuilder();
      List<Object> args = new ArrayList<Object>();
      sql.append("select t.INDENT_NUMBER,t.INDENT_DATE,t.COLLECT_NUMBER,t.SHIPPING_ADDRESS,t.CONTACTS,t.PHONE,t.ORDER_CONTACTS,t.ROW_ID from CX_INDENT_APPLY t where t.INDENT_FLAG !='2' and to_char(add_months(t.INDENT_DATE,-0), 'yyyy-mm-dd') between to_char(add_months(sysdate,-3), 'yyyy-mm-dd') and to_char(sysdate, 'yyyy-mm-dd')");
      Page page = baseDao.searchBySql(sql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno, OrderApply.class);
      List list = page.getList();
      List<OrderApply> newList = new ArrayList<OrderApply>();
      for (Object object : list) {
         Object[] obj = (Object[]) object;
         OrderApply apply = new OrderApply();
         apply.setNo(obj[0] != null?String.valueOf(obj[0]):"");//订单号
         SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd");
         Date objs1 = sf.parse(String.valueOf(obj[1]));
         apply.setDt(objs1);
         // COLLECT_NUMBER must be non-null; it is truncated to an int before becoming a double, so
         // 12.7 is stored as 12.0.
         int obj2 = ((BigDecimal)obj[2]).intValue();
         apply.setQuantity(Double.parseDouble(String.valueOf(obj2)));//实收量
         apply.setShippingAddress(obj[3] != null?String.valueOf(obj[3]):"");
         apply.setContacts(obj[4] != null?String.valueOf(obj[4]):"");
         apply.setPhone(obj[5] != null?String.valueOf(obj[5]):"");
         apply.setOrderContacts(obj[6] != null?String.valueOf(obj[6]):"");
         apply.setId(obj[7] != null?String.valueOf(obj[7]):"");
         newList.add(apply);
      }
      page.setList(newList);
      // Count is overwritten with the number of rows on this page and maxPage with the requested
      // page number, replacing the totals baseDao computed.
      page.setCount(newList.size());
      page.setMaxPage(pageno);
      return page;
   }
   @SuppressWarnings("unused")
   public void  orderApplyBackCheck(String id) {
      StringBuilder sql = new StringBuilder();
      List<Object> args = new ArrayList<Object>();
      sql.append(" select * from cx_sale_order_header_iface item where item.crm_order_id=?");
      args.add(id);
      List<Object[]> objs = baseDao.findBySql(sql.toString(), args.toArray());
      if(objs.size()>0){
         orderApplyService.unRtnApprove(id);//更改真实订单状态
      }
   }

   @SuppressWarnings("unchecked")
   public List<OrderApply> JOBhandleApply() {
      StringBuilder sql = new StringBuilder();
      sql.append(" select a.row_id  from cx_indent_apply a, cx_sale_order_header_iface t where a.row_id = t.crm_order_id ");
      sql.append(" and a.indent_flag = '3' and t.order_status = '财务删除' and a.nature = '1'");
      List<Object[]> list = baseDao.findBySql(sql.toString());
      String[] array = list.toArray(new String[list.size()]);
      if(array.length == 0){
         return new ArrayList<OrderApply>();
      }
      StringBuilder param = new StringBuilder();
      // The ids are quoted and joined, e.g. a and b give 'a','b'. With no rows no query is run
      // and an empty list is returned.
      for(int i=0;i<array.length;i++){
         if(i == array.length-1){
            param.append("'").append(array[i]).append("'");
         }else{
            param.append("'").append(array[i]).append("',");
         }
      }
      String sql2 = new StringBuilder(" from OrderApply a where a.id in(").append(param.toString()).append(" )").toString();
      List<OrderApply> objs = baseDao.findEntity(sql2.toString(),OrderApply.class);
      return objs;
   }
   //0草稿  2待审批  3审批通过   4财务通过   5已发货  6已收货  9删除
   public String  orderState(String code) {
      int intCode = Integer.valueOf(code);
      switch (intCode) {
         case 0 :
            return "草稿";
         case 2 :
            return "待审批";
         case 3 :
            return "审批通过";
         case 4 :
            return "财务通过";
         case 5 :
            return "已发货";
         case 6 :
            return "已收货";
         case 9 :
            return "删除";
         default :
            return null;
      }

   }
   @SuppressWarnings("unchecked")
   public List findCustomerNoById(String id){

      return  baseDao.findBySql(" select c.csn from cx_awk_partnerlist_view c where c.row_id=?", new Object[]{id});

   }

}
