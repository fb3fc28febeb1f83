/*
 * Holds one product line used while filling in or changing an order, gathering catalogue, pricing,
 * quantity and display flags in one mutable bean. It is built either from a catalogue Product plus
 * the partner's product relation, or from a saved order item, with the catalogue data fetched from
 * Cache by the item's product id. Several getters return defaults for null fields, and some of
 * them also store that default back into the field. The class is also its own Comparator, ordering
 * rows by product type and then product number, and it supports shallow copies through clone.
 */
package com.garlalin.crm.order;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.OrderApplyItem;
import com.garlalin.crm.entity.PartnerProductREL;
import com.garlalin.crm.view.Product;

import java.util.Comparator;
import java.util.Date;

import org.springframework.util.StringUtils;

/**
 * <p>填写订单/变更时使用的产品实体</p>
 * <p>OrderProduct</p>
 */
public class OrderProduct implements Comparator<OrderProduct>, Cloneable
{
    private String id;
    private String partnerId;
    /**
     * 产品名称
     */
    private String name;

    private String no;

    /**
     * 业务组织ID
     */
    private String orgId;

    /**
     * 应用系统的物料编码
     */
    private String easNo;

    /**
     * 计量单位（产品）
     */
    private String unitCode;
    /**
     * 计量单位（产品）
     */
    private String unitName;

    /**
     * 属性1 规格型号
     */
    private String spec;

    /**
     * 属性2 产品类型
     */
    private String type;

    /**
     * 属性6 主干归属
     */
    private String catena;

    /**
     * 失效日期
     */
    private Date invalidDt;

    /**
     * 建议存货上限
     */
    private Long stockMax;

    /**
     * 建议存货下限
     */
    private Long stockMin;

    /**
     * 产品子类型
     */
    private String subType;

    /**
     * 单位售价
     */
    private Double price;

    /**
     * 基础售价
     */
    private Double basePrice;

    /**
     * Starts at 0.0 rather than null, so getPenaltyRate returns a number unless null is set
     * explicitly.
     */
    private Double penaltyRate = 0.0;

    /**
     * 是否推荐
     */
    private String isRecommend;

    /**
     * 起订量
     */
    private Double limitQuantity;

    /**
     * 数量
     */
    private Double quantity;

    /**
     * 金额
     */
    private Double money;

    /**
     * 实际数量
     */
    private Double actQuantity;

    /**
     * 实际金额
     */
    private Double actPrice;

    /**
     * 剩余执行数量
     */
    private Double remainQuantity;

    /**
     * 剩余数量显示文本
     */
    private String remainQuantityView;

    /**
     * 产品类型：PRODUCT(普通订单产品), MATERIAL(样品订单产品)
     */
    private String productType;

    /**
     * 价格公式
     */
    private String priceFormula;

    /**
     * 最小单位
     */
    private Double minUnit;

    /**
     * 是否高亮
     */
    private String hightLight;

    /**
     * 是否显示存货数量
     */
    private String displayStock;

    /**
     * 是否估值
     */
    private String valuation;

    /**
     * 是否赠品
     */
    private String isFree;

    /**
     * 阶梯订单-价格
     */
    private String[] prices;

    /**
     * 阶梯订单-最小数量
     */
    private String[] minQuantitys;

    /**
     * 阶梯订单-最大数量
     */
    private String[] maxQuantitys;

    /**
     * 客户端批次号
     */
    private String batchNum;

    /**
     * Also used as a bare instance that only serves as the comparator when sorting lists of lines.
     */
    public OrderProduct()
    {
        super();
    }

    /**
     * 按产品创建，如从产品目录选择产品时
     *
     * @param p
     * @param pd
     */
    public OrderProduct(Product p, PartnerProductREL pd)
    {
        // The relation pd supplies only the partner id, the expiry date and the stock display
        // flag; all other values come from the catalogue product.
        this.id = p.getId();
        this.partnerId = pd.getPartnerId();
        this.name = p.getName();
        this.no = p.getNo();
        this.orgId = p.getOrgId();
        this.easNo = p.getEasNo();
        this.unitCode = p.getUnitCode();
        this.unitName = p.getUnitName();
        this.spec = p.getSpec();
        this.type = p.getType();
        this.catena = p.getCatena();
        this.invalidDt = pd.getInvalidDt();
        // Takes the product's order product type, which the print controller later maps to numeric
        // codes.
        this.productType = p.getOrderProdType();
        this.price = p.getPrice();
        this.subType = p.getSubType();
        this.isRecommend = p.getRecommendFlag();
        // A new catalogue line starts with zero quantity and zero money.
        this.quantity = 0.0;
        this.money = 0.0;
        this.minUnit = p.getMinUnit();
        // Read through getPrice, so a null catalogue price becomes 0.0 in both price and
        // basePrice.
        this.basePrice = this.getPrice();
        // Normalized to "Y" or "N": highlight and valuation are "Y" only when the product's flag
        // is exactly "Y".
        this.hightLight = p.getHighlightFlag() != null
            && p.getHighlightFlag().equals("Y") ? "Y" : "N";
        this.valuation = p.getValuationFlag() != null
            && p.getValuationFlag().equals("Y") ? "Y" : "N";
        // The default runs the other way here: stock is shown unless the relation's flag is
        // exactly "N", so a null flag yields "Y".
        this.displayStock = pd.getIsDisplay() != null
            && pd.getIsDisplay().equals("N") ? "N" : "Y";
    }

    /**
     * 按订单明细创建，如修改订单时载入
     *
     * @param partnerId
     * @param item
     */
    public OrderProduct(String partnerId, OrderApplyItem item)
    {
        this.id = item.getProductId();
        // A product id missing from the cache yields an empty Product, so the line still builds,
        // with its descriptive fields taken from that empty object.
        Product p = Cache.getProduct(this.id);
        if (p == null)
        {
            p = new Product();
        }
        // basePrice is the current catalogue price, while price is the price saved on the item, so
        // the two can differ when an order is reloaded.
        this.basePrice = p.getPrice();
        this.partnerId = partnerId;
        this.name = p.getName();
        this.no = p.getNo();
        this.orgId = p.getOrgId();
        this.easNo = p.getEasNo();
        this.unitCode = p.getUnitCode();
        this.unitName = p.getUnitName();
        this.spec = p.getSpec();
        this.type = p.getType();
        this.catena = p.getCatena();
        this.price = item.getPrice();
        this.subType = p.getSubType();
        this.productType = p.getOrderProdType();
        this.isRecommend = p.getRecommendFlag();
        this.quantity = item.getQuantity();
        this.money = item.getMoney();
        this.actPrice = item.getActPrice();
        this.actQuantity = item.getActQuantity();
        this.priceFormula = item.getPriceFormula();
        this.minUnit = item.getMinUnit();
        // Unlike the catalogue constructor, these flags are copied as stored without turning null
        // into "N", and displayStock is left null, which getRemainQuantity treats as shown.
        this.hightLight = p.getHighlightFlag();
        this.valuation = p.getValuationFlag();
        this.isFree = item.getIsFree();
        this.batchNum = item.getBatchNum();
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getPartnerId()
    {
        return partnerId;
    }

    public void setPartnerId(String partnerId)
    {
        this.partnerId = partnerId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getNo()
    {
        return no;
    }

    public void setNo(String no)
    {
        this.no = no;
    }

    public String getOrgId()
    {
        return orgId;
    }

    public void setOrgId(String orgId)
    {
        this.orgId = orgId;
    }

    public String getEasNo()
    {
        return easNo;
    }

    public void setEasNo(String easNo)
    {
        this.easNo = easNo;
    }

    public String getUnitCode()
    {
        return unitCode;
    }

    public void setUnitCode(String unitCode)
    {
        this.unitCode = unitCode;
    }

    public String getUnitName()
    {
        return unitName;
    }

    public void setUnitName(String unitName)
    {
        this.unitName = unitName;
    }

    public String getSpec()
    {
        return spec;
    }

    public void setSpec(String spec)
    {
        this.spec = spec;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getCatena()
    {
        return catena;
    }

    public void setCatena(String catena)
    {
        this.catena = catena;
    }

    public Date getInvalidDt()
    {
        return invalidDt;
    }

    public void setInvalidDt(Date invalidDt)
    {
        this.invalidDt = invalidDt;
    }

    public Long getStockMax()
    {
        return stockMax;
    }

    public void setStockMax(Long stockMax)
    {
        this.stockMax = stockMax;
    }

    public Long getStockMin()
    {
        return stockMin;
    }

    public void setStockMin(Long stockMin)
    {
        this.stockMin = stockMin;
    }

    public String getSubType()
    {
        return subType;
    }

    public void setSubType(String subType)
    {
        this.subType = subType;
    }

    /**
     * Writes 0.0 into a null price on first read, so all later reads see 0.0 as well.
     */
    public Double getPrice()
    {
        if (price == null)
            price = 0.0;
        return price;
    }

    public void setPrice(Double price)
    {
        this.price = price;
    }

    public String getIsRecommend()
    {
        return isRecommend;
    }

    public void setIsRecommend(String isRecommend)
    {
        this.isRecommend = isRecommend;
    }

    /**
     * A null limit reads as 1000000.0, but the field itself stays null.
     */
    public Double getLimitQuantity()
    {
        if (limitQuantity == null)
            return 1000000.0;
        return limitQuantity;
    }

    public String getLimitQuantityPrompt()
    {
        // Renders the effective limit, e.g. "1000000.0" when none is set.
        return getLimitQuantity().toString();
    }

    public void setLimitQuantity(Double limitQuantity)
    {
        this.limitQuantity = limitQuantity;
    }

    /**
     * Like getPrice, stores 0.0 back into a null quantity.
     */
    public Double getQuantity()
    {
        if (quantity == null)
            this.quantity = 0.0;
        return quantity;
    }

    public void setQuantity(Double quantity)
    {
        this.quantity = quantity;
    }

    public Double getMoney()
    {
        return money;
    }

    public void setMoney(Double money)
    {
        this.money = money;
    }

    /**
     * Returns 0.0 for null but leaves the field null, unlike getQuantity.
     */
    public Double getActQuantity()
    {
        if (actQuantity == null)
            return 0.0;
        else
            return actQuantity;
    }

    public void setActQuantity(Double actQuantity)
    {
        this.actQuantity = actQuantity;
    }

    public Double getActPrice()
    {
        if (actPrice == null)
            return 0.0;
        else
            return actPrice;
    }

    public void setActPrice(Double actPrice)
    {
        this.actPrice = actPrice;
    }

    /**
     * @return 剩余执行数量
     */
    public Double getRemainQuantity()
    {
        // Reports 0.0 when stock display is "N"; in every other case, including a null flag, the
        // stored value is returned and may itself be null.
        if ("N".equals(getDisplayStock()))
        {
            return 0.0;
        }
        else
        {
            return remainQuantity;
        }
    }

    /**
     * @param remainQuantity 要设置的剩余执行数量
     */
    public void setRemainQuantity(Double remainQuantity)
    {
        this.remainQuantity = remainQuantity;
    }

    /**
     * @return 阶梯订单-价格
     */
    public String[] getPrices()
    {
        return prices;
    }

    /**
     * @param prices 要设置的阶梯订单-价格
     */
    public void setPrices(String[] prices)
    {
        this.prices = prices;
    }

    /**
     * @return 阶梯订单-最小数量
     */
    public String[] getMinQuantitys()
    {
        return minQuantitys;
    }

    /**
     * @param minQuantitys 要设置的阶梯订单-最小数量
     */
    public void setMinQuantitys(String[] minQuantitys)
    {
        this.minQuantitys = minQuantitys;
    }

    /**
     * @return 阶梯订单-最大数量
     */
    public String[] getMaxQuantitys()
    {
        return maxQuantitys;
    }

    /**
     * @param maxQuantitys 要设置的阶梯订单-最大数量
     */
    public void setMaxQuantitys(String[] maxQuantitys)
    {
        this.maxQuantitys = maxQuantitys;
    }

    /**
     * @return 剩余数量显示文本
     */
    public String getRemainQuantityView()
    {
        return remainQuantityView;
    }

    /**
     * @param remainQuantityView 要设置的剩余数量显示文本
     */
    public void setRemainQuantityView(String remainQuantityView)
    {
        this.remainQuantityView = remainQuantityView;
    }

    /**
     * @return 统一售价
     */
    public Double getBasePrice()
    {
        return basePrice;
    }

    /**
     * @param unifiedPrice 要设置的统一售价
     */
    public void setBasePrice(Double unifiedPrice)
    {
        this.basePrice = unifiedPrice;
    }

    public String getProductType()
    {
        return productType;
    }

    public void setProductType(String productType)
    {
        this.productType = productType;
    }

    public String getPriceFormula()
    {
        return priceFormula;
    }

    /**
     * Returns the raw formula string unchanged, the same value as getPriceFormula.
     */
    public String getPriceFormulaView()
    {
        return priceFormula;
    }

    public void setPriceFormula(String priceFormula)
    {
        this.priceFormula = priceFormula;
    }

    public Double getMinUnit()
    {
        return minUnit;
    }

    public void setMinUnit(Double minUnit)
    {
        this.minUnit = minUnit;
    }

    public String getHightLight()
    {
        return hightLight;
    }

    public void setHightLight(String hightLight)
    {
        this.hightLight = hightLight;
    }

    public String getValuation()
    {
        return valuation;
    }

    public void setValuation(String valuation)
    {
        this.valuation = valuation;
    }

    public String getDisplayStock()
    {
        return displayStock;
    }

    public void setDisplayStock(String displayStock)
    {
        this.displayStock = displayStock;
    }

    public Double getPenaltyRate()
    {
        return penaltyRate;
    }

    public void setPenaltyRate(Double penaltyRate)
    {
        this.penaltyRate = penaltyRate;
    }

    public String getIsFree()
    {
        // Spring's isEmpty treats null and "" alike; either one is replaced by "否" and stored, so
        // the flag is never empty after it has been read.
        if (StringUtils.isEmpty(this.isFree))
        {
            this.isFree = "否";
        }
        return isFree;
    }

    public void setIsFree(String isFree)
    {
        this.isFree = isFree;
    }

    public String getBatchNum()
    {
        return batchNum;
    }

    public void setBatchNum(String batchNum)
    {
        this.batchNum = batchNum;
    }

    @Override
    public int compare(OrderProduct o1, OrderProduct o2)
    {
        int i = compareNullable(o1.getProductType(), o2.getProductType());
        if (i == 0)
        {
            return compareNullable(o1.getNo(), o2.getNo());
        }
        return i;
    }

    /**
     * Null-first string compare: (null, null) gives 0, (null, "1") gives -1, ("1", null) gives 1,
     * and otherwise natural String order applies, so "10" sorts before "2".
     */
    private static int compareNullable(String a, String b)
    {
        if (a == null)
        {
            return b == null ? 0 : -1;
        }
        if (b == null)
        {
            return 1;
        }
        return a.compareTo(b);
    }

    @Override
    public OrderProduct clone()
    {
        OrderProduct o = null;
        try
        {
            // Object.clone copies field by field, so the copy shares the price and quantity arrays
            // and the Date with the original; since the class implements Cloneable, the catch is
            // never reached and the copy is non-null.
            o = (OrderProduct) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return o;
    }
}
