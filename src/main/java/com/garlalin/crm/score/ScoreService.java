/*
 * Reads and changes point-redemption orders and their detail lines. Queries are assembled as HQL
 * from optional ScoreCondition fields and run through baseDao, and paged order lists are then
 * given gift and product totals taken from a database view. Available gift stock is computed as
 * stock minus quantities already applied for and already redeemed, combining StockService,
 * OrderApplyService and this class's own redemption sums. Creation, updates, deletion and state
 * changes go to siebelService, with the new_exchange_order setting choosing between its ESB and
 * Siebel methods; the state-change methods first load the order through
 * getExchangeOrderWithDetails. Detail lists can also be written to an Excel sheet and downloaded.
 */
package com.garlalin.crm.score;

import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.ExchangeOrderExpand;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.ParameterItem;
import com.garlalin.crm.entity.PartnerProductREL;
import com.garlalin.crm.order.OrderApplyService;
import com.garlalin.crm.product.ProductService;
import com.garlalin.crm.scoreNew.ScoreNewService;
import com.garlalin.crm.siebel.service.ScoreSiebelService;
import com.garlalin.crm.stock.StockService;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.ExchangeDetail;
import com.garlalin.crm.view.ExchangeOrder;
import com.garlalin.crm.view.MemberPoints;
import com.garlalin.crm.view.ProductGiftView;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.ExcelUtil;
import com.garlalin.util.StringUtils;

import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("scoreService")
@Transactional
public class ScoreService {


    @Autowired
    BaseDao            baseDao;

    /**
     * Receives every create, update, delete and state change of an exchange order issued by this
     * class; nothing here writes ExchangeOrder rows directly.
     */
    @Autowired
    ScoreSiebelService siebelService;

    /**
     * Supplies the per-product stock figures that calculateGiftProductQuantitys starts from.
     */
    @Autowired
    StockService       stockService;

    /**
     * Provides the quantities already applied for in order applications, and the OrderApply read
     * in saveExchangeOrderExpand.
     */
    @Autowired
    OrderApplyService  orderApplyService;

    @Autowired
    ProductService productService;
    /**
     * Used only when new_exchange_order is "1", to add quantities of new-style orders into the map
     * built by findProductGiftQuantity.
     */
    @Autowired
    ScoreNewService scoreNewService;

    /**
     * Looks up the points record by partnerId and returns the first match.
     */
    public MemberPoints getMemberPoints(String partnerId) {
        return baseDao.findFirstEntity("from MemberPoints where partnerId = ? ", new Object[] { partnerId }, MemberPoints.class);
    }

    public ExchangeOrder getExchangeOrder(String id) {
        return baseDao.get(ExchangeOrder.class, id);
    }

    public ExchangeOrder getExchangeOrderWithDetails(String id) {
        ExchangeOrder order = baseDao.get(ExchangeOrder.class, id);
        List<ExchangeDetail> details = getExchangeDetails(id, null);


        // Accumulators start at zero, so an order without detail lines ends with quantity 0 and
        // score 0.
        Double orderTotalScore = 0D;
        Double orderTotalQuantity = 0D;
        for (ExchangeDetail item : details) {
            Double totalScore = item.getQuantity() * item.getPoints();
            item.setTotalScore(totalScore);
            orderTotalScore += totalScore;
            orderTotalQuantity += item.getQuantity();
        }

        order.setOrderQuantity(orderTotalQuantity);
        order.setOrderScore(orderTotalScore);
        order.setDetails(details);
        return order;
    }

    /**
     * Returns one page of orders filtered by the condition, then fills gift and product quantity
     * and score fields for the orders on that page. In detail mode the party filter depends on
     * getOf(): "1" shows the supplier's Signed orders, "2" shows the shop's Sended, Signed or
     * Approved orders, and anything else combines both with OR. Outside detail mode supplier, shop
     * and status are independent equality filters.
     */
    public Page getExchangeOrders(ScoreCondition condition, int pageno) {
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();

        // The constant true condition lets every optional clause below start with " and ".
        hql.append(" from ExchangeOrder where 1=1 ");
        if (condition.isDetail()) {
            if ("1".equals(condition.getOf()) && StringUtils.isNotEmpty(condition.getSupplierId())) {
                hql.append(" and supplierId = ? ");
                args.add(condition.getSupplierId());
                hql.append(" and state in ('Signed') ");
            } else if ("2".equals(condition.getOf()) && StringUtils.isNotEmpty(condition.getApplyerId())) {
                hql.append(" and shopId = ? ");
                args.add(condition.getApplyerId());
                hql.append(" and state in ('Sended','Signed','Approved') ");
            } else {
                // When either id is missing, detail mode falls through with no supplier or shop
                // restriction at all.
                if (StringUtils.isNotEmpty(condition.getSupplierId()) && StringUtils.isNotEmpty(condition.getApplyerId())) {
                    hql.append(" and ((supplierId = ? and state in ('Signed')) or (shopId = ? and state in ('Sended','Signed','Approved'))) ");
                    args.add(condition.getSupplierId());
                    args.add(condition.getApplyerId());
                }

            }
        } else {
            if (StringUtils.isNotEmpty(condition.getSupplierId())) {
                hql.append(" and supplierId = ? ");
                args.add(condition.getSupplierId());
            }
            if (StringUtils.isNotEmpty(condition.getApplyerId())) {
                hql.append(" and shopId = ? ");
                args.add(condition.getApplyerId());
            }
            if (StringUtils.isNotEmpty(condition.getOrderStatus())) {
                hql.append(" and state = ? ");
                args.add(condition.getOrderStatus());
            }
        }

        // Number and shop name match as substrings because the value is wrapped in % on both
        // sides; "123" matches "A1234".
        if (StringUtils.isNotEmpty(condition.getNo())) {
            hql.append(" and no like ? ");
            args.add("%" + condition.getNo() + "%");
        }
        if (StringUtils.isNotEmpty(condition.getName())) {
            hql.append(" and shopName like ? ");
            args.add("%" + condition.getName() + "%");
        }
        if (StringUtils.isNotEmpty(condition.getRedeemType())) {
            hql.append(" and redeemType = ? ");
            args.add(condition.getRedeemType());
        }
        if (StringUtils.isNotEmpty(condition.getExchangeStatus())) {
            hql.append(" and exchangeStatus = ? ");
            args.add(condition.getExchangeStatus());
        }
        // Both date bounds are inclusive, and either may be given alone.
        if (StringUtils.isNotNull(condition.getCreateDtS())) {
            hql.append(" and createDt >= ? ");
            args.add(condition.getCreateDtS());
        }
        if (StringUtils.isNotNull(condition.getCreateDtEHQL())) {
            hql.append(" and createDt <= ? ");
            args.add(condition.getCreateDtEHQL());
        }
		if(StringUtils.isNotEmpty(condition.getOrderType())){
			hql.append(" and orderType = ? ");
            args.add(condition.getOrderType());
		}

        hql.append(" order by created desc ");

        // Sorted by created descending, with Constant.DEFAULT_ROWS orders per page.
        Page page = baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);

        // 对查询出来的积分兑换单增加产品数量与可使用积分数量字段

        if (page.getList() == null || page.getList().size() == 0)
            return page;

        // 获取order_id条件sql
        StringBuffer sb = new StringBuffer();
        // Builds an IN list from the ids of the current page only, quoting each id and adding a
        // comma after every entry except the last; ids a, b, c give ('a','b','c'). The counter i
        // is what tells the last entry apart.
        int i = 0;
        if (page.getList() != null && page.getList().size() > 0) {
            sb.append(" and t.OrderId in (");
            for (Object obj : page.getList()) {
                ExchangeOrder order = (ExchangeOrder) obj;
                sb.append("'");
                sb.append(order.getId());
                sb.append("'");
                if (i++ < page.getList().size() - 1)
                    sb.append(",");
            }
            sb.append(" ) ");
        }

        // 从视图中取得积分兑换单中的信息
        String sql = "select t.OrderId,t.giftsubtype,sum(t.Quality) quantity,sum(t.Quality * t.Points) score from CX_AWK_EXCORDER_DETAIL_VIEW t where 1=1 " + sb.toString() + "group by t.OrderId, t.giftsubtype";
        // Each row holds order id, gift subtype, summed quantity and summed quantity × points, one
        // row per order and subtype pair from the view.
        List<Object[]> list = baseDao.findBySql(sql);

        for (Object[] obj : list) {
            String orderId = (String) obj[0];// orderId
            String type = (String) obj[1];// 品类
            Double quantity = 0D;// 数量
            // A null sum leaves the value at 0; otherwise the sum is cast to BigDecimal and
            // converted to double.
            if (obj[2] != null)
                quantity = ((BigDecimal) obj[2]).doubleValue();
            Double score = 0D;// 积分
            if (obj[3] != null)
                score = ((BigDecimal) obj[3]).doubleValue();

            for (Object temp : page.getList()) {
                ExchangeOrder order = (ExchangeOrder) temp;
                if (order.getId().equals(orderId)) {
                    if ("赠品".equals(type)) {
                        order.setGiftQuantity(quantity);
                        order.setGiftScore(score);
                    } else if ("产品".equals(type)) {
                        order.setProductQuantity(quantity);
                        order.setProductScore(score);
                    }
                    break;
                }
            }

        }

        return page;
    }


    /**
     * Same flow as getExchangeOrders with three differences: the applyer id is compared to orgId
     * instead of shopId, the name condition is an exact match on shopId instead of a substring
     * match on shopName, and only orders with the fixed bh_membertype value appended before the
     * sort are returned.
     */
    public Page getExchangeOrdersCustomer(ScoreCondition condition, int pageno) {
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();

        hql.append(" from ExchangeOrder where 1=1 ");
        if (condition.isDetail()) {
            if ("1".equals(condition.getOf()) && StringUtils.isNotEmpty(condition.getSupplierId())) {
                hql.append(" and supplierId = ? ");
                args.add(condition.getSupplierId());
                hql.append(" and state in ('Signed') ");
            } else if ("2".equals(condition.getOf()) && StringUtils.isNotEmpty(condition.getApplyerId())) {
                hql.append(" and orgId = ? ");
                args.add(condition.getApplyerId());
                hql.append(" and state in ('Sended','Signed','Approved') ");
            } else {
                if (StringUtils.isNotEmpty(condition.getSupplierId()) && StringUtils.isNotEmpty(condition.getApplyerId())) {
                    hql.append(" and ((supplierId = ? and state in ('Signed')) or (orgId = ? and state in ('Sended','Signed','Approved'))) ");
                    args.add(condition.getSupplierId());
                    args.add(condition.getApplyerId());
                }

            }
        } else {
            if (StringUtils.isNotEmpty(condition.getSupplierId())) {
                hql.append(" and supplierId = ? ");
                args.add(condition.getSupplierId());
            }
            if (StringUtils.isNotEmpty(condition.getApplyerId())) {
                hql.append(" and orgId = ? ");
                args.add(condition.getApplyerId());
            }
            if (StringUtils.isNotEmpty(condition.getOrderStatus())) {
                hql.append(" and state = ? ");
                args.add(condition.getOrderStatus());
            }
        }

        if (StringUtils.isNotEmpty(condition.getNo())) {
            hql.append(" and no like ? ");
            args.add("%" + condition.getNo() + "%");
        }
        if (StringUtils.isNotEmpty(condition.getName())) {
            // Here the name field carries a shop id and is compared for equality.
            hql.append(" and shopId=? ");
            args.add(condition.getName());
        }
        if (StringUtils.isNotEmpty(condition.getRedeemType())) {
            hql.append(" and redeemType = ? ");
            args.add(condition.getRedeemType());
        }
        if (StringUtils.isNotEmpty(condition.getExchangeStatus())) {
            hql.append(" and exchangeStatus = ? ");
            args.add(condition.getExchangeStatus());
        }
        if (StringUtils.isNotNull(condition.getCreateDtS())) {
            hql.append(" and createDt >= ? ");
            args.add(condition.getCreateDtS());
        }
        if (StringUtils.isNotNull(condition.getCreateDtEHQL())) {
            hql.append(" and createDt <= ? ");
            args.add(condition.getCreateDtEHQL());
        }
		if(StringUtils.isNotEmpty(condition.getOrderType())){
			hql.append(" and orderType = ? ");
            args.add(condition.getOrderType());
		}

        // The member type restriction is always added, so it applies in detail and non-detail mode
        // alike.
        hql.append(" and bh_membertype='经销商' order by created desc ");

        Page page = baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);

        // 对查询出来的积分兑换单增加产品数量与可使用积分数量字段
        if (page.getList() == null || page.getList().size() == 0)
            return page;
        // 获取order_id条件sql
        StringBuffer sb = new StringBuffer();
        int i = 0;
        if (page.getList() != null && page.getList().size() > 0) {
            sb.append(" and t.OrderId in (");
            for (Object obj : page.getList()) {
                ExchangeOrder order = (ExchangeOrder) obj;
                sb.append("'");
                sb.append(order.getId());
                sb.append("'");
                if (i++ < page.getList().size() - 1)
                    sb.append(",");
            }
            sb.append(" ) ");
        }

        // 从视图中取得积分兑换单中的信息
        String sql = "select t.OrderId,t.giftsubtype,sum(t.Quality) quantity,sum(t.Quality * t.Points) score from CX_AWK_EXCORDER_DETAIL_VIEW t where 1=1 " + sb.toString() + "group by t.OrderId, t.giftsubtype";
        List<Object[]> list = baseDao.findBySql(sql);

        for (Object[] obj : list) {
            String orderId = (String) obj[0];// orderId
            String type = (String) obj[1];// 品类
            Double quantity = 0D;// 数量
            if (obj[2] != null)
                quantity = ((BigDecimal) obj[2]).doubleValue();
            Double score = 0D;// 积分
            if (obj[3] != null)
                score = ((BigDecimal) obj[3]).doubleValue();

            for (Object temp : page.getList()) {
                ExchangeOrder order = (ExchangeOrder) temp;
                if (order.getId().equals(orderId)) {
                    if ("赠品".equals(type)) {
                        order.setGiftQuantity(quantity);
                        order.setGiftScore(score);
                    } else if ("产品".equals(type)) {
                        order.setProductQuantity(quantity);
                        order.setProductScore(score);
                    }
                    break;
                }
            }

        }

        return page;
    }

    /**
     * Returns every Submitted or Approved order of one shop, oldest createDt first, without
     * paging.
     */
    public List<ExchangeOrder> getMyExchangeOrders(String applyerId) {
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();

        hql.append(" from ExchangeOrder where shopId = ? and (state='Submitted' or state = 'Approved' ) order by createDt ");
        args.add(applyerId);

        return baseDao.findEntity(hql.toString(), args.toArray(), ExchangeOrder.class);
    }

    /**
     * Builds an OR chain of id=? with one parameter per non-empty id; ids {"a","b"} give (id=? or
     * id=?). A null or empty array returns an empty list without querying.
     */
    public List<ExchangeOrder> getExchangeOrdersByIds(String[] ids) {
        if (Beans.isEmpty(ids))
            return new ArrayList<ExchangeOrder>();
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();
        hql.append(" from ExchangeOrder where (");
        for (int i = 0; i < ids.length; i++) {
            String id = ids[i];
            if (StringUtils.isEmpty(id))
                continue;
            hql.append("id=?");
            args.add(id);
            if (i < ids.length - 1)
                hql.append(" or ");
        }
        hql.append(" )");
        return baseDao.findEntity(hql.toString(), args.toArray(), ExchangeOrder.class);
    }

    /**
     * Returns the detail lines of the given orders, matching orderId with an OR chain built the
     * same way as getExchangeOrdersByIds; only a null array short-circuits to an empty list.
     */
    public List<ExchangeDetail> getExchangeDetailsByIds(String[] ids) {
        if (ids == null)
            return new ArrayList<ExchangeDetail>();
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();
        hql.append(" from ExchangeDetail where (");
        for (int i = 0; i < ids.length; i++) {
            String id = ids[i];
            if (StringUtils.isEmpty(id))
                continue;
            hql.append("orderId=?");
            args.add(id);
            if (i < ids.length - 1)
                hql.append(" or ");
        }
        hql.append(" )");
        return baseDao.findEntity(hql.toString(), args.toArray(), ExchangeDetail.class);
    }

    /**
     * Returns every detail line whose orderId equals id.
     */
    public List<ExchangeDetail> getExchangeDetails(String id, String type) {
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();
        hql.append(" from ExchangeDetail where orderId = ? ");
        args.add(id);

        return baseDao.findEntity(hql.toString(), args.toArray(), ExchangeDetail.class);
    }

    /**
     * 获取特定时间段内，厂家下以货品为单位的已签收积分兑换单的汇总
     * 
     * @param supplierId
     * @param startDt
     * @param endDt
     * @return
     */
    public List<ExchangeDetail> getShopExchangeOrders(String supplierId, Date startDt, Date endDt) {

        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();
        // The constructor expression yields one ExchangeDetail per product holding productId,
        // productNo and the summed quantity. Only Signed orders of the supplier with dlvDate
        // inside the inclusive range count, and results are ordered by productNo.
        hql.append(" select new ExchangeDetail(detail.productId,detail.productNo,sum(detail.quantity)) from ExchangeOrder _order,ExchangeDetail detail where 1=1 ");
        hql.append(" and _order.supplierId = ? ");
        hql.append(" and detail.orderId=_order.id ");
        hql.append(" and _order.dlvDate >= ? ");
        hql.append(" and _order.dlvDate <= ? ");
        hql.append(" and ( _order.state = 'Signed') ");
        hql.append(" group by detail.productId,detail.productNo order by detail.productNo ");
        args.add(supplierId);
        args.add(startDt);
        args.add(endDt);


        List<ExchangeDetail> details = baseDao.findEntity(hql.toString(), args.toArray(), ExchangeDetail.class);

        // Name, number, spec and category come from the gift cache; a product missing from the
        // cache keeps only the three aggregated fields, and a cached one has its productNo
        // replaced by the cache's number.
        for (ExchangeDetail detail : details) {
            String productId = detail.getProductId();
            ProductGiftView product = Cache.getGift(productId);
            if (product != null) {
                detail.setProductName(product.getName());
                detail.setProductNo(product.getNo());
                detail.setSpec(product.getSpec());
                detail.setTransactionSubType(product.getCategory());
            }
        }

        return details;

    }

    /**
     * Returns the org's gift products that have an easNo, ordered by number.
     */
    public List<ProductGiftView> getProducts(String orgId) {
        StringBuffer hql = new StringBuffer();
        hql.append(" from ProductGiftView where orgId = ? and easNo is not null order by no ");
        Object[] args = { orgId };

        return baseDao.findEntity(hql.toString(), args, ProductGiftView.class);
    }


    /**
     * Delegates with a null brand, so no brand value is translated through the parameter list.
     */
    public List<ProductGiftView> getActiveProducts(String applyId, String supplierId, String storagePlace) {
        return getActiveProducts(applyId, supplierId, null, storagePlace);
    }

    public List<ProductGiftView> getActiveProducts(String applyId, String supplierId, String brand, String storagePlace) {

        // 计算可用商品数量
        String brand_new = brand;
        // Translates the brand through the EXCHANGE_ORDER parameter list: when brand equals an
        // item's description, that item's word becomes the filter value, and a later match
        // overwrites an earlier one. Brand "X" with an item described "X" whose word is "B1"
        // filters on "B1"; with no match the brand is used as given.
        List<ParameterItem> exchange_order = Cache.getParameterList("EXCHANGE_ORDER");
        for (int i = 0; i < exchange_order.size(); i++) {
            ParameterItem item = exchange_order.get(i);
            if (brand != null && brand.equals(item.getDescription())) {
                brand_new = item.getWord();
            }
        }

        // The list is fetched first because calculateGiftProductQuantitys writes the stock
        // quantity into these same objects.
        List<ProductGiftView> productGiftList = getGiftProductsByOrg(applyId, supplierId, brand_new);
        calculateGiftProductQuantitys(productGiftList, supplierId, storagePlace);

        return productGiftList;
    }


    /**
     * Sets each product's stockQuantity to stock minus quantity already applied for minus quantity
     * already redeemed, all for the given org and storage place. A product absent from a map
     * counts 0 there, so stock 100, applied 30 and redeemed 20 give 50, while missing stock with
     * applied 5 gives −5; nothing clamps the result.
     */
    public void calculateGiftProductQuantitys(List<ProductGiftView> productGiftList, String orgId, String storagePlace) {
        // 1 : 库存
        Map<String, Double> easMap = stockService.getQuantityByPartner_new(orgId, storagePlace);

        // 2 : 订货申请中的已申请数量
        Map<String, Double> orderMap = orderApplyService.findProductApplyedQuantitysForOrg(orgId, null, storagePlace);

        // 3 : 积分兑换的已使用数量汇总
        Map<String, Double> scoreMap = findProductGiftQuantity(orgId, storagePlace);

        for (ProductGiftView productGift : productGiftList) {
            String productId = productGift.getProductId();
            Double eas = easMap.get(productId) == null ? 0 : easMap.get(productId);
            Double order = orderMap.get(productId) == null ? 0 : orderMap.get(productId);
            Double score = scoreMap.get(productId) == null ? 0 : scoreMap.get(productId);
            Double quantity = eas - order - score;
            productGift.setStockQuantity(quantity);
        }

    }

    /**
     * Joins gift products to the partner's product relations and returns the products, each marked
     * for display. The product must belong to orgId, the relation to applyId, and the relation's
     * invalidDt must lie in the future or be null, since nvl replaces null with sysdate + 1.
     * Inactive products and products without easNo are left out, and a non-empty brand narrows by
     * bandCode.
     */
    public List<ProductGiftView> getGiftProductsByOrg(String applyId, String orgId, String brand) {
        StringBuffer hql = new StringBuffer();
        hql.append(" from ProductGiftView p , PartnerProductREL pl where pl.productId = p.productId ");
        hql.append(" and p.orgId = ? and pl.partnerId = ? ");
        hql.append(" and nvl(pl.invalidDt,sysdate + 1) > sysdate ");

        List<Object> args = new ArrayList<Object>();
        args.add(orgId);
        args.add(applyId);
        if (StringUtils.isNotEmpty(brand)) {
            hql.append(" and p.bandCode = ? ");
            args.add(brand);
        }
        hql.append(" and p.status!='Inactive' and p.easNo is not null order by p.no ");

        // With two entities in the from clause and no select, each row is an Object[] of product
        // and relation in that order.
        List<Object> list = baseDao.findEntity(hql.toString(), args.toArray());

        List<ProductGiftView> listGift = new ArrayList<ProductGiftView>();
        for (Object obj : list) {
            Object[] objArr = (Object[]) obj;
            ProductGiftView productGift = (ProductGiftView) objArr[0];
            PartnerProductREL productRel = (PartnerProductREL) objArr[1];
            String isDisplay = productRel.getIsDisplay();
            // Only an explicit "N" on the relation hides the product; null or any other value
            // gives "Y".
            productGift.setIsDisplay(isDisplay != null && "N".equals(isDisplay) ? "N" : "Y");
            listGift.add(productGift);
        }
        return listGift;
    }

    /**
     * Sums the quantity per product over Submitted or Approved orders and returns productId →
     * quantity in the order the query yields rows. A null orgId covers all suppliers, while an
     * empty string still adds the supplier filter. A non-empty storagePlace joins
     * ExchangeOrderExpand on applyId = order id, so orders without an expand row drop out of that
     * sum.
     */
    public Map<String, Double> findProductGiftQuantity(String orgId, String storagePlace) {

        Map<String, Double> map = new LinkedHashMap<String, Double>();

        StringBuilder hql = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        hql.append(" select item.productId,sum(item.quantity) ");
        hql.append(" from ExchangeDetailTotal item,ExchangeOrder eOrder ");
        if (StringUtils.isNotEmpty(storagePlace)) {
            hql.append(" ,ExchangeOrderExpand   orde ");
        }
        hql.append(" where item.orderId = eOrder.id ");
        if (orgId != null) {
            hql.append(" and eOrder.supplierId = ? ");
            params.add(orgId);
        }
        if (StringUtils.isNotEmpty(storagePlace)) {
            hql.append(" and orde.applyId = eOrder.id and orde.storagePlace = ? ");
            params.add(storagePlace);
        }
        hql.append(" and (eOrder.state = 'Submitted' or eOrder.state = 'Approved' ) ");
        hql.append(" group by item.productId ");

        List<Object> itemOrders = baseDao.findEntity(hql.toString(), params.toArray());
        for (Object item : itemOrders) {
            Object[] obj = (Object[]) item;
            // The summed quantity is cast to Double.
            map.put((String) obj[0], (Double) obj[1]);
        }
        // 启用新积分兑换单时，合并新兑换单的已使用数量
        if("1".equals(ConfigFactory.get().get("new_exchange_order"))){
            scoreNewService.calculateExchangeOrderQuantitys(map);
        }
        return map;
    }


    
    /**
     * Creates the order through siebelService and returns its String result; new_exchange_order
     * "1" picks addScoreToESB, and any other value or no value picks addScoreToSiebel. The setting
     * is read on every call.
     */
    public String addExchangeOrder(ExchangeOrder order, Employee me) {

        String newExchangeOrder = ConfigFactory.get().get("new_exchange_order");
        if("1".equals(newExchangeOrder)){
            return siebelService.addScoreToESB(order, me);
        }else{
            return siebelService.addScoreToSiebel(order,me);
        }

        
    }
    
    /**
     * Stores the storage place of the linked order application against the exchange order id.
     * findProductGiftQuantity joins on this applyId when filtering by storage place, so an order
     * without this row is not counted there. The order must already carry an id and an
     * orderApplyId that leads to an existing OrderApply.
     */
    public void saveExchangeOrderExpand(ExchangeOrder order) {
        ExchangeOrderExpand orderExpand = new ExchangeOrderExpand();
        orderExpand.setApplyId(order.getId());
        OrderApply orderApply = orderApplyService.getOrderApply(order.getOrderApplyId());
        orderExpand.setStoragePlace(orderApply.getStoragePlace());
        baseDao.save(orderExpand);
    }

    /**
     * Gives every detail line without an id the text of a Math.random() value, so all lines carry
     * an id when sent. The whole order then goes through the ESB or Siebel update chosen by
     * new_exchange_order.
     */
    public void updateExchangeOrder(ExchangeOrder order, Employee me) {
        for (ExchangeDetail detail : order.getDetails()) {
            if (StringUtils.isEmpty(detail.getId())) {
                detail.setId(String.valueOf(Math.random()));
            }
        }

        String newExchangeOrder = ConfigFactory.get().get("new_exchange_order");
        if("1".equals(newExchangeOrder)){
            siebelService.updateScoreToESB(order);
        }else{
            siebelService.updateScoreToSiebel(order);
        }


    }

    /**
     * Deletion is passed to delScoreToSiebel with the order id alone.
     */
    public void delExchangeOrder(String orderId) {
        siebelService.delScoreToSiebel(orderId);
    }


    /**
     * Sends a copy of the loaded order, totals included, with state Submitted through the update
     * chosen by new_exchange_order; an unknown id does nothing. The new state is set only on the
     * copy, and no local save follows.
     */
    public void submitExchangeOrder(String orderId) {
        ExchangeOrder order = getExchangeOrderWithDetails(orderId);
        if (order == null)
            return;

        // 调用siebel或ESB提交接口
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
     * Moves an order back to Submitted. First the order-application items with isScore 'Y' whose
     * orderApplyId equals this order id are deleted, then the copy with state Submitted is sent.
     */
    public void unApproveExchangeOrder(String orderId) {
        ExchangeOrder order = getExchangeOrderWithDetails(orderId);
        if (order == null)
            return;

        // 删除自己申请时申请的赠品
        String hql = " delete OrderApplyItem where orderApplyId=? and isScore='Y' ";
        Object[] args = { orderId };
        baseDao.executeSQL(hql, args);

        // 调用siebel或ESB提交接口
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
     * Sends a copy with state Approved unless the stored order is already Approved, in which case
     * nothing is sent; an unknown id also does nothing.
     */
    public void approveExchangeOrder(String orderId) {
        ExchangeOrder order = getExchangeOrderWithDetails(orderId);
        if (order == null)
            return;

        // 调用siebel或ESB提交接口
        ExchangeOrder clone = order.clone();
        clone.setState("Approved");

        if (order.getState().equals("Approved")) {
            // 状态本来就是Approved时不再提交
            return;
        }
        String newExchangeOrder = ConfigFactory.get().get("new_exchange_order");
        if("1".equals(newExchangeOrder)){
            siebelService.updateScoreToESB(clone);
        }else{
            siebelService.updateScoreToSiebel(clone);
        }

    }


    /**
     * Sends a copy with state Declined, whatever the current state is.
     */
    public void approveNotPassExchangeOrder(String orderId) {
        ExchangeOrder order = getExchangeOrderWithDetails(orderId);
        if (order == null)
            return;

        // 调用siebel或ESB提交接口
        ExchangeOrder clone = order.clone();
        clone.setState("Declined");

        String newExchangeOrder = ConfigFactory.get().get("new_exchange_order");
        if("1".equals(newExchangeOrder)){
            siebelService.updateScoreToESB(clone);
        }else{
            siebelService.updateScoreToSiebel(clone);
        }
    }

    /**
     * 取得指定状态的积分兑换单数量
     * 
     * @param supplierId
     * @param orderStatus
     * @return
     */
    public int getExchangeOrdersNumber(String supplierId, String orderStatus) {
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

        // Counts by loading every matching order and returning the list size; with both arguments
        // empty, every order is counted.
        List<ExchangeOrder> list = baseDao.findEntity(hql.toString(), args.toArray(), ExchangeOrder.class);
        return list.size();
    }

    /**
     * 根据项目条件取兑换单明细
     * 
     * @param condition
     * @param pageno
     * @return Page
     */
    public Page getDetailed(ScoreCondition condition, int pageno) {
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();

        // Each result row pairs an order with one of its detail lines, order first, so an order
        // with three lines appears three times.
        hql.append(" from ExchangeOrder eco,ExchangeDetail ecd where eco.id = ecd.orderId ");
        if (StringUtils.isNotEmpty(condition.getRedeemType())) {
            hql.append(" and eco.redeemType = ? ");
            args.add(condition.getRedeemType());
        }
        if (StringUtils.isNotEmpty(condition.getSupplierId())) {
            hql.append(" and eco.supplierId = ? ");
            args.add(condition.getSupplierId());
        }

        if (StringUtils.isNotEmpty(condition.getOrderStatus())) {
            hql.append(" and eco.state = ? ");
            args.add(condition.getOrderStatus());
        }

        if (StringUtils.isNotEmpty(condition.getNo())) {
            hql.append(" and eco.no like ? ");
            args.add("%" + condition.getNo() + "%");
        }
        if (StringUtils.isNotEmpty(condition.getName())) {
            hql.append(" and eco.shopName like ? ");
            args.add("%" + condition.getName() + "%");
        }
        if (StringUtils.isNotNull(condition.getCreateDtS())) {
            hql.append(" and eco.createDt >= ? ");
            args.add(condition.getCreateDtS());
        }
        if (StringUtils.isNotNull(condition.getCreateDtEHQL())) {
            hql.append(" and eco.createDt <= ? ");
            args.add(condition.getCreateDtEHQL());
        }
        // This filter tests for null rather than emptiness, so an empty product number still adds
        // the clause, with pattern %%.
        if (StringUtils.isNotNull(condition.getProductNo())) {
            hql.append(" and ecd.productNo like ? ");
            args.add("%" + condition.getProductNo() + "%");
        }

        // Paging runs over order and detail pairs, not over orders.
        Page page = baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
        List<Object[]> list = page.getList();
        int size = list.size();
        List<ExchangeDetail> details = new ArrayList<ExchangeDetail>();
        for (int i = 0; i < size; i++) {
            ExchangeDetail detail = new ExchangeDetail();
            ExchangeOrder order = new ExchangeOrder();
            Object[] obj = list.get(i);
            // Copies the order's number, date, shop, redeem type, order type, state and channel
            // type onto its detail line, turning each pair into one flat row.
            detail = (ExchangeDetail) obj[1];
            order = (ExchangeOrder) obj[0];
            detail.setNo(order.getNo());
            detail.setCreateDt(order.getCreateDt());
            detail.setShopName(order.getShopName());
            detail.setRedeemType(order.getRedeemType());
            detail.setOrderType(order.getOrderType());
            detail.setState(order.getState());
            detail.setChannelType(order.getChannelType());
            details.add(detail);
        }
        // The page keeps its paging data, but its list is replaced by the flattened detail lines.
        page.setList(details);
        return page;
    }

    /**
     * 根据项目条件取兑换单明细
     * 
     * @param condition
     * @return List
     */
    public List<ExchangeDetail> getDetailedOrList(ScoreCondition condition) {
        // Same filters and flattening as getDetailed, without paging; the copied number, date and
        // shop name are what excels writes in its first columns.
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();

        hql.append(" from ExchangeOrder eco,ExchangeDetail ecd where eco.id = ecd.orderId ");
        if (StringUtils.isNotEmpty(condition.getRedeemType())) {
            hql.append(" and eco.redeemType = ? ");
            args.add(condition.getRedeemType());
        }
        if (StringUtils.isNotEmpty(condition.getSupplierId())) {
            hql.append(" and eco.supplierId = ? ");
            args.add(condition.getSupplierId());
        }

        if (StringUtils.isNotEmpty(condition.getOrderStatus())) {
            hql.append(" and eco.state = ? ");
            args.add(condition.getOrderStatus());
        }

        if (StringUtils.isNotEmpty(condition.getNo())) {
            hql.append(" and eco.no like ? ");
            args.add("%" + condition.getNo() + "%");
        }
        if (StringUtils.isNotEmpty(condition.getName())) {
            hql.append(" and eco.shopName like ? ");
            args.add("%" + condition.getName() + "%");
        }
        if (StringUtils.isNotNull(condition.getCreateDtS())) {
            hql.append(" and eco.createDt >= ? ");
            args.add(condition.getCreateDtS());
        }
        if (StringUtils.isNotNull(condition.getCreateDtEHQL())) {
            hql.append(" and eco.createDt <= ? ");
            args.add(condition.getCreateDtEHQL());
        }
        if (StringUtils.isNotNull(condition.getProductNo())) {
            hql.append(" and ecd.productNo like ? ");
            args.add("%" + condition.getProductNo() + "%");
        }

        List<Object[]> list = baseDao.findEntity(hql.toString(), args.toArray(), Object[].class);
        int size = list.size();
        List<ExchangeDetail> details = new ArrayList<ExchangeDetail>();
        for (int i = 0; i < size; i++) {
            ExchangeDetail detail = new ExchangeDetail();
            ExchangeOrder order = new ExchangeOrder();
            Object[] obj = list.get(i);
            detail = (ExchangeDetail) obj[1];
            order = (ExchangeOrder) obj[0];
            detail.setNo(order.getNo());
            detail.setCreateDt(order.getCreateDt());
            detail.setShopName(order.getShopName());
            detail.setRedeemType(order.getRedeemType());
            detail.setOrderType(order.getOrderType());
            detail.setState(order.getState());
            detail.setChannelType(order.getChannelType());
            details.add(detail);
        }
        return details;
    }

    /**
     * 将list中的数据转化为excel表格，按存放路径和表名写出后下载。带有表头，字段包括单据号、交易时间、交易方、交易类型、
     * 订单状态、产品编号、产品名称、规格、数量、使用积分
     * 
     * @param list
     * @param path
     * @param name
     * @param response
     * @return
     */
    public boolean excels(List<ExchangeDetail> list, String path, String name, HttpServletResponse response) {
        // Writes the headers into row 0 and detail i into row i + 1, so two details fill rows 0 to
        // 2. The workbook is then saved as path + "\" + name and that file is passed to
        // ExcelUtil.download. The file-name check and every I/O step sit inside one try, and a
        // failure at any of them is printed rather than thrown.
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet sheet = wb.createSheet(name);

        Row row = sheet.createRow(0);
        String[] names = { "单据号", "交易时间", "交易方", "交易类型", "订单状态", "产品编号", "产品名称", "规格", "数量", "使用积分" };
        for (int i = 0; i < names.length; i++) {
            row.createCell(i).setCellValue(names[i]);
        }

        for (int i = 0; i < list.size(); i++) {
            row = sheet.createRow(i + 1);
            ExchangeDetail stu = list.get(i);
            row.createCell(0).setCellValue(stu.getNo());
            row.createCell(1).setCellValue(stu.getCreateDt());
            row.createCell(2).setCellValue(stu.getShopName());
            row.createCell(3).setCellValue(stu.getOrderTypeName());
            row.createCell(4).setCellValue(stu.getOrderStatusName());
            row.createCell(5).setCellValue(stu.getProductNo());
            row.createCell(6).setCellValue(stu.getProductName());
            row.createCell(7).setCellValue(stu.getSpec());
            // Quantity and row points are boxed numbers, unboxed for the numeric cells.
            row.createCell(8).setCellValue((stu.getQuantity()).doubleValue());
            row.createCell(9).setCellValue((stu.getRowPoints()).doubleValue());
        }
        FileOutputStream fout;

        try {
            // The name is checked before any file is opened, so a rejected name creates nothing on
            // disk.
            if (!isPlainFileName(name)) {
                throw new IllegalArgumentException("invalid file name: " + name);
            }
            fout = new FileOutputStream(path + "\\" + name);
            try {
                wb.write(fout);
            } finally {
                // The finally block closes the stream whether or not the write succeeds.
                fout.close();
            }
            ExcelUtil.download(path + "\\" + name, response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;


    }

    /**
     * Accepts a non-empty name with no slash or backslash that is not "." or "..". "report.xls"
     * and "..xls" pass, while "a/b.xls", "a\b.xls" and ".." fail.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && name.length() > 0 && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && !".".equals(name) && !"..".equals(name);
    }
    
    
    /**
     * Aggregates the detail lines of the given exchange orders per product for an order
     * application and writes the totals onto orderApply. It first collects the order numbers, then
     * sums quantity per product, builds each returned line from a copy of a stored line, and sets
     * totalScore, totalScoreQuantity and exchangeOrderIds. With a null array it returns an empty
     * list and leaves orderApply unchanged.
     */
    public List<ExchangeDetail> getDetailsQuantityByOrderIds(OrderApply orderApply,String[] scoreOrderIds) {
        if(scoreOrderIds == null) return new ArrayList<ExchangeDetail>();
        String orderNos = getOrderNosByIds(scoreOrderIds);
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();
        hql.append(" select productId , sum(quantity) ");
        hql.append(" from ExchangeDetail where (");
        for (int i = 0; i < scoreOrderIds.length; i++) {
            String id = scoreOrderIds[i];
            if(StringUtils.isEmpty(id)) continue;
            hql.append("orderId=?");
            args.add(id);
            if (i < scoreOrderIds.length - 1) 
                hql.append(" or ");
        }
        hql.append(" )");
        // Grouping also by productNo means a product stored under two numbers yields two rows.
        hql.append("group by productId,productNo ");
        
        
        
        List<Object> lists = baseDao.findEntity(hql.toString(), args.toArray());
        List<ExchangeDetail> details = new ArrayList<ExchangeDetail>();
        Double totalScore = 0D;
        Double totalQuantity = 0D;
        for(Object obj : lists ){
            
            Object[] objArr = (Object[])obj;
            // Rows with a null productId are skipped.
            if(objArr[0] == null)
                continue;
            // A copy of the first detail found for the product supplies points and the other
            // fields. The copy's quantity is then replaced by the summed quantity, so points come
            // from that single row and the stored row stays as it is.
            ExchangeDetail detail = new ExchangeDetail();
            BeanUtils.copyProperties(baseDao.findFirstEntity("from ExchangeDetail where productId = ? ", new Object[] {objArr[0]}, ExchangeDetail.class), detail);
            // A null sum becomes 0; a summed quantity of 4 with 25 points on the copied line gives
            // a line score of 100.
            detail.setQuantity(objArr[1] == null ? 0 :(Double)objArr[1] );
            
            Double useScore = detail.getQuantity() * detail.getPoints();
            detail.setTotalScore(useScore);
            
            // Running totals cover all products; products at 4 × 25 and 2 × 10 give totalScore 120
            // and totalQuantity 6.
            totalScore += useScore;
            totalQuantity += detail.getQuantity();
            
            details.add(detail);
        }
        
        // 更新其他属性
        orderApply.setTotalScore(totalScore);
        orderApply.setTotalScoreQuantity(totalQuantity);
        orderApply.setExchangeOrderIds(orderNos);
        
        
        return details;
        
    }
    
    /**
     * Collects orderNo from every detail line of the given orders, with one ? per id, and joins
     * the values with commas in the order returned; A and B give "A,B", and no rows give an empty
     * string.
     */
    private String getOrderNosByIds(String[] scoreOrderIds){
        StringBuilder hql = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        hql.append(" select orderNo from ExchangeDetail where orderId in ( ");
        for(int i= 0 ; i < scoreOrderIds.length; i++){
            hql.append(i == 0 ? "?" : ",?");
            args.add(scoreOrderIds[i]);
        }
        hql.append(" )");
        
        List<Object> detailNos = baseDao.findEntity(hql.toString(), args.toArray());
        String orderNos = "";
        for(int i = 0 ; i < detailNos.size(); i ++){
            orderNos +=(i == 0 ? detailNos.get(i) : ","+detailNos.get(i));
        }
        
        return orderNos;
    }
    
}
