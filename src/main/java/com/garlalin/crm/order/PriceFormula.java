/*
 * Records how an order line's price was derived, along with the contract it came from. Each
 * constructor fixes the type code: "0" or "1" for settlement-rate pricing, "2" for a special
 * contract with a fixed price, and "3" or "4" for contract pricing with discount and markup.
 * toString serializes the whole object to JSON with fastjson.
 */
package com.garlalin.crm.order;

import com.alibaba.fastjson.JSON;

/**
 * <p>PriceFormula</p>
 */
public class PriceFormula
{
    /**
     * 基础售价
     */
    private Double basePrice;
    /**
     * 分销商结算比例
     */
    private Double settleRate;

    /**
     * 固定价格
     */
    private Double fixedPrice;

    /**
     * 分销商打折值
     */
    private Double discount;

    /**
     * 分销商加价值
     */
    private Double markup;

    /**
     * 合同标识
     */
    private String id;

    /**
     * 合同号
     */
    private String contractNo;

    /**
     * 调价类型  0 - 通用/专用结算比例， 1 - 合同，2 - 特价合同
     */
    private String type;

    public PriceFormula(Double basePrice, String contractNo,
        Double settleRate, Double productSubTypeRate)
    {
        // A product sub-type rate, when present, wins: settleRate 0.8 with sub-type rate 0.9 gives
        // type "0" and settleRate 0.9, while a null sub-type rate gives type "1" and keeps 0.8.
        if (productSubTypeRate != null)
        {
            type = "0";
            this.settleRate = productSubTypeRate;
        }
        else
        {
            type = "1";
            this.settleRate = settleRate;
        }
        this.basePrice = basePrice;
        this.contractNo = contractNo;
    }

    /**
     * 特价合同构造
     *
     * @param basePrice
     * @param contractNo
     * @param id
     * @param fixedPrice
     */
    public PriceFormula(Double basePrice, String contractNo, String id,
        Double fixedPrice)
    {
        // Only this constructor sets fixedPrice; settleRate, discount and markup stay null.
        this.type = "2";
        this.basePrice = basePrice;
        this.contractNo = contractNo;
        this.id = id;
        this.fixedPrice = fixedPrice;
    }

    /**
     *
     * @param basePrice
     * @param contractNo
     * @param settleRate
     * @param productSubTypeRate
     * @param id
     * @param discount
     * @param markup
     */
    public PriceFormula(Double basePrice, String contractNo,
        Double settleRate, Double productSubTypeRate, String id, Double discount,
        Double markup)
    {
        // Same precedence rule as the first constructor, but a sub-type rate yields "4" and the
        // plain settle rate yields "3".
        if (productSubTypeRate != null)
        {
            type = "4";
            this.settleRate = productSubTypeRate;
        }
        else
        {
            type = "3";
            this.settleRate = settleRate;
        }
        this.basePrice = basePrice;
        this.contractNo = contractNo;
        this.id = id;
        this.discount = discount;
        this.markup = markup;
    }

    @Override
    public String toString()
    {
        // Fastjson reads the getters and by default omits null fields, so a type "2" formula
        // carries no settleRate key.
        return JSON.toJSONString(this);
    }

    /**
     * @return 基础售价
     */
    public Double getBasePrice()
    {
        return basePrice;
    }

    /**
     * @param basePrice 要设置的基础售价
     */
    public void setBasePrice(Double basePrice)
    {
        this.basePrice = basePrice;
    }

    /**
     * @return 分销商结算比例
     */
    public Double getSettleRate()
    {
        return settleRate;
    }

    /**
     * @param settleRate 要设置的分销商结算比例
     */
    public void setSettleRate(Double settleRate)
    {
        this.settleRate = settleRate;
    }

    /**
     * @return 固定价格
     */
    public Double getFixedPrice()
    {
        return fixedPrice;
    }

    /**
     * @param fixedPrice 要设置的固定价格
     */
    public void setFixedPrice(Double fixedPrice)
    {
        this.fixedPrice = fixedPrice;
    }

    public Double getDiscount()
    {
        return discount;
    }

    public void setDiscount(Double discount)
    {
        this.discount = discount;
    }

    public Double getMarkup()
    {
        return markup;
    }

    public void setMarkup(Double markup)
    {
        this.markup = markup;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * @return 合同号
     */
    public String getContractNo()
    {
        return contractNo;
    }

    /**
     * @param contractNo 要设置的合同号
     */
    public void setContractNo(String contractNo)
    {
        this.contractNo = contractNo;
    }

    /**
     * @return 调价类型
     */
    public String getType()
    {
        return type;
    }

    /**
     * @param type 要设置的调价类型
     */
    public void setType(String type)
    {
        this.type = type;
    }

}
