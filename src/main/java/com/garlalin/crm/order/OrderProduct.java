/*
 * Builds and holds one product line of an order. It records the product's catalogue data, the
 * partner's whitelist relation, prices, quantities, stock, activity flags and discounts. One
 * constructor starts a fresh line from a catalogue Product and its PartnerProductREL with zero
 * quantity and money. The other rebuilds a saved line from an OrderApplyItem, taking descriptive
 * data from the product cache and amounts from the item. Several getters swap in defaults for
 * null, and some of them write that default back into the field. The class also works as a
 * Comparator that orders lines by product type and then by number.
 */
package com.garlalin.crm.order;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.OrderApplyItem;
import com.garlalin.crm.entity.PartnerProductREL;
import com.garlalin.crm.view.Product;
import com.garlalin.util.DateUtils;

import java.util.Comparator;
import java.util.Date;

import org.springframework.util.StringUtils;

/**
 * The class is its own Comparator, so any instance, even an empty one, can be passed to a sort;
 * compare never reads the instance it is called on.
 */
public class OrderProduct implements Comparator<OrderProduct> , Cloneable{
	private String id;
	private String partnerId;//客户id
	private String name;//产品名称
	private String no;
	private String orgId;
	private String easNo;
	private String unitCode;//单位代码
	private String unitName;//单位名称
	private String spec;//规格
	private String type;//产品类型
	private String subType;
	private String catena;
	private Date invalidDt;//白名单关系失效时间
	
	private Long stockMax;
	private Long stockMin;
	
	private Double basePrice;//指导价格
	private Double price;
	/**
	 * This is the only numeric field with an initial value, so a new line has a penalty rate of
	 * 0.0 rather than null.
	 */
	private Double penaltyRate = 0.0; 
	private String  isRecommend;//临时存放商品是否为推荐品
	private Double limitQuantity;
	private Double quantity;//购货数量
	private Double money;//购货金额
	private Double actQuantity;
	private Double actPrice;
	private Double remainQuantity;
	private String remainQuantityView;
	private String productType;
	//初始两个字段作价格公式转换用 
	private String priceFormula;//价格公式
	private Double minUnit;//最小倍数
	private String hightLight;//重点产品标识
	private String displayStock;//是否显示库存标识
	private String valuation;
	private String isFree;
	
	private String [] prices;
	private String [] minQuantitys;
	private String [] maxQuantitys;
	private String batchNum;
	
	private String giveDate;
	
	private String activityFlag; //是否可以参加活动的产品标识
	
	private String activityProduct; //是否是活动赠品或者出货数行(默认为0)
	
	private String brand;//品牌
	private String barCode;//商条码 
	
	//打款优惠金额(订单项累计送出的金额)
	private Double discountAmount;
	private Double discountMoney;
	
	public OrderProduct(){
	    // Uses the same "0" default for activityProduct as the other two constructors.
	    this.activityProduct = "0";
	};
	
	public OrderProduct(Product p,PartnerProductREL pd){
		this.id = p.getId();
		this.partnerId= pd.getPartnerId();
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
		this.productType = p.getOrderProdType();
		this.price = p.getPrice();
		this.subType = p.getSubType();
		this.isRecommend = p.getRecommendFlag();
		this.quantity  = 0.0;//初始默认购货数量为0
		this.money = 0.0;//初始默认购货金额为0
		this.minUnit = p.getMinUnit();
		// getPrice() turns a null catalogue price into 0.0 and stores it, so basePrice and price
		// both become 0.0 and neither is null here.
		this.basePrice = this.getPrice();
		// The highlight flag becomes "Y" only for an exact "Y"; null, "N" or "y" all give "N". The
		// valuation flag on the next line follows the same rule.
		this.hightLight = p.getHighlightFlag() == null||!p.getHighlightFlag().equals("Y")?"N":"Y";
		this.valuation = p.getValuationFlag() == null||!p.getValuationFlag().equals("Y")?"N":"Y";
		// The default here is the reverse: stock is shown ("Y") unless the relation says exactly
		// "N". That "N" later makes getRemainQuantity return 0.
		this.displayStock = pd.getIsDisplay() == null ||!pd.getIsDisplay().equals("N")?"Y":"N";
		this.activityProduct = "0";
		brand = p.getBrand();
		barCode = p.getBarCode();
	}
	
	public OrderProduct(String partnerId, OrderApplyItem item){
		this.id = item.getProductId();
		// On a cache miss an empty Product stands in, so the copies below pick up its default
		// values instead of throwing a NullPointerException.
		Product product = Cache.getProduct(id);
		if(product == null){
			product = new Product();
		}
		// basePrice comes from the current catalogue price, while price (set from the item below)
		// keeps the price saved on the order item.
		this.basePrice = product.getPrice();
		
		this.partnerId = partnerId;
		this.name=product.getName();
		this.no = product.getNo();
		this.orgId = product.getOrgId();
		this.easNo = product.getEasNo();
		this.unitCode = product.getUnitCode();
		this.unitName = product.getUnitName();
		this.spec = product.getSpec();
		this.type = product.getType();
		this.catena = product.getCatena();
		this.price = item.getPrice();
		this.subType = product.getSubType();
		this.productType = product.getOrderProdType();
		this.isRecommend = product.getRecommendFlag();
		this.quantity  = item.getQuantity();
		this.money = item.getMoney();
		this.actPrice=item.getActPrice();
		this.actQuantity=item.getActQuantity();
		this.priceFormula=item.getPriceFormula();
		this.minUnit= item.getMinUnit();
		// These flags are copied as stored, without the Y/N normalising of the other constructor,
		// and displayStock stays null here, so remaining stock is never hidden.
		this.hightLight = product.getHighlightFlag();
		this.valuation = product.getValuationFlag();
		this.isFree = item.getIsFree();
		this.batchNum = item.getBatchNum();
		this.activityProduct = "0";
		this.activityFlag = item.getActivityFlag();
		// The item's give date is kept as text formatted with the yyyy-MM-dd pattern.
		this.giveDate=DateUtils.formartDate2(item.getGiveDate(), "yyyy-MM-dd");
		brand = product.getBrand();
		barCode = product.getBarCode();
		this.discountAmount = item.getDiscountAmount();
		this.discountMoney = item.getDiscountMoney();
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPartnerId() {
		return partnerId;
	}
	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNo() {
		return no;
	}
	public void setNo(String no) {
		this.no = no;
	}
	public String getOrgId() {
		return orgId;
	}
	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
	public String getEasNo() {
		return easNo;
	}
	public void setEasNo(String easNo) {
		this.easNo = easNo;
	}
	public String getUnitCode() {
		return unitCode;
	}
	public void setUnitCode(String unitCode) {
		this.unitCode = unitCode;
	}
	public String getUnitName() {
		return unitName;
	}
	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}
	public String getSpec() {
		return spec;
	}
	public void setSpec(String spec) {
		this.spec = spec;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	public String getCatena() {
		return catena;
	}
	public void setCatena(String catena) {
		this.catena = catena;
	}
	public Date getInvalidDt() {
		return invalidDt;
	}
	public void setInvalidDt(Date invalidDt) {
		this.invalidDt = invalidDt;
	}
	public Long getStockMax() {
		return stockMax;
	}
	public void setStockMax(Long stockMax) {
		this.stockMax = stockMax;
	}
	public Long getStockMin() {
		return stockMin;
	}
	public void setStockMin(Long stockMin) {
		this.stockMin = stockMin;
	}
	
	public String getSubType() {
		return subType;
	}
	
	public void setSubType(String subType) {
		this.subType = subType;
	}
	
	/**
	 * A null price is replaced by 0.0 and stored, so calling this getter changes the object's
	 * state.
	 */
	public Double getPrice() {
		if(price == null)
			price = 0.0;
		return price;
	}
	public void setPrice(Double price) {
		this.price = price;
	}
	public String getIsRecommend() {
		return isRecommend;
	}
	
	public void setIsRecommend(String isRecommend) {
		this.isRecommend = isRecommend;
	}
	public Double getLimitQuantity() {
		// A null limit reads as 1000000 but is not stored, so the field stays null.
		if(limitQuantity == null)
			return 1000000d;
		return limitQuantity;
	}
	/**
	 * Uses Double.toString, so the default limit shows as "1000000.0".
	 */
	public String getLimitQuantityPrompt(){
	    return getLimitQuantity().toString();
	}
	public void setLimitQuantity(Double limitQuantity) {
		this.limitQuantity = limitQuantity;
	}
	/**
	 * Like getPrice, this stores 0 into a null quantity.
	 */
	public Double getQuantity() {
		if(quantity == null)
			quantity = 0d;
		return quantity;
	}
	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}
	/**
	 * Unlike quantity and price, money has no default and can come back null.
	 */
	public Double getMoney(){
		return money;
	}
	public void setMoney(Double money){
		this.money = money;
	}
	public Double getActQuantity() {
		// actQuantity and actPrice read as 0 when null but keep null in the field.
		if(actQuantity == null)
			return 0d;
		return actQuantity;
	}
	public void setActQuantity(Double actQuantity) {
		this.actQuantity = actQuantity;
	}
	public Double getActPrice() {
		if(actPrice == null)
			return 0d;
		return actPrice;
	}
	public void setActPrice(Double actPrice) {
		this.actPrice = actPrice;
	}
	public Double getRemainQuantity() {
	    // Remaining stock is hidden as 0 only when displayStock is exactly "N"; otherwise the
	    // stored value is returned and may be null.
	    if("N".equals(getDisplayStock())){
                return 0d;
	    }
		return remainQuantity;
	}
	public void setRemainQuantity(Double remainQuantity) {
		this.remainQuantity = remainQuantity;
	}
	public String[] getPrices() {
		return prices;
	}
	public void setPrices(String[] prices) {
		this.prices = prices;
	}
	public String[] getMinQuantitys() {
		return minQuantitys;
	}
	public void setMinQuantitys(String[] minQuantitys) {
		this.minQuantitys = minQuantitys;
	}
	public String[] getMaxQuantitys() {
		return maxQuantitys;
	}
	public void setMaxQuantitys(String[] maxQuantitys) {
		this.maxQuantitys = maxQuantitys;
	}
	public String getRemainQuantityView() {
		return remainQuantityView;
	}
	public void setRemainQuantityView(String remainQuantityView) {
		this.remainQuantityView = remainQuantityView;
	}
	public Double getBasePrice() {
		return basePrice;
	}
	public void setBasePrice(Double unifiedPrice) {
		this.basePrice = unifiedPrice;
	}
	public String getProductType() {
		return productType;
	}
	public void setProductType(String productType) {
		this.productType = productType;
	}
	
	public String getPriceFormula() {
		return priceFormula;
	}
	/**
	 * Returns the raw formula, the same value as getPriceFormula.
	 */
	public String getPriceFormulaView() {
		return priceFormula;
	}
	public void setPriceFormula(String priceFormula) {
		this.priceFormula = priceFormula;
	}
	public Double getMinUnit() {
		return minUnit;
	}
	public void setMinUnit(Double minUnit) {
		this.minUnit = minUnit;
	}
	public String getHightLight() {
		return hightLight;
	}
	public void setHightLight(String hightLight) {
		this.hightLight = hightLight;
	}
	public String getValuation() {
		return valuation;
	}
	public void setValuation(String valuation) {
		this.valuation = valuation;
	}
	public String getDisplayStock() {
		return displayStock;
	}
	public void setDisplayStock(String displayStock) {
		this.displayStock = displayStock;
	}
	public Double getPenaltyRate() {
		return penaltyRate;
	}
	public void setPenaltyRate(Double penaltyRate) {
		this.penaltyRate = penaltyRate;
	}
	
	public String getIsFree() {
		// Spring's StringUtils.isEmpty is true for null and "", so either one is replaced by "否"
		// and stored.
		if(StringUtils.isEmpty(isFree))
			isFree = "否";
		return isFree;
	}

	public void setIsFree(String isFree) {
		this.isFree = isFree;
	}

	public String getBatchNum() {
		return batchNum;
	}
	public void setBatchNum(String batchNum) {
		this.batchNum = batchNum;
	}
	
	/**
	 * Sorts by productType first and then by no; a null sorts before any value.
	 */
	@Override
	public int compare(OrderProduct o1, OrderProduct o2) {
		int f =  compareNullable(o1.getProductType(), o2.getProductType());
		if(f == 0)
			return compareNullable(o1.getNo(), o2.getNo());
		return f;
	}
	
	/**
	 * Null sorts first: (null, null) gives 0, (null, "A") gives -1 and ("A", null) gives 1. Two
	 * values are compared as plain strings, so "10" sorts before "9".
	 */
	private static int compareNullable(String a, String b) {
		if(a == null)
			return b == null ? 0 : -1;
		if(b == null)
			return 1;
		return a.compareTo(b);
	}
	/**
	 * Object.clone copies fields shallowly, so the copy shares the three String arrays and the
	 * invalidDt Date with the original.
	 */
	@Override
	public OrderProduct clone(){
		OrderProduct o = null;
		try {
			o = (OrderProduct) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}

	public String getActivityFlag() {
		return activityFlag;
	}

	public void setActivityFlag(String activityFlag) {
		this.activityFlag = activityFlag;
	}

	public String getActivityProduct() {
		return activityProduct;
	}

	public void setActivityProduct(String activityProduct) {
		this.activityProduct = activityProduct;
	}

	public String getGiveDate() {
		return giveDate;
	}

	public void setGiveDate(String giveDate) {
		this.giveDate = giveDate;
	}

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }
    
    public String getBrandName() {
        // Looks up the brand's display name in the cache's "TCBJ_PRODUCT_BRAND" item group, using
        // the stored brand code.
        return Cache.getItemName("TCBJ_PRODUCT_BRAND", getBrand());
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public Double getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(Double discountAmount) {
        this.discountAmount = discountAmount;
    }

    public Double getDiscountMoney() {
        return discountMoney;
    }

    public void setDiscountMoney(Double discountMoney) {
        this.discountMoney = discountMoney;
    }
}
