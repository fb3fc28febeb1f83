/*
 * Plain data holder for one row of return-order data: product, unit, pack, price, currency,
 * quantity, amount, batch and date values. Each setter stores its value as given, and only the
 * currency getter changes what it returns.
 */
package com.garlalin.crm.orderrtn;

public class RtnOrderExcel {
    private String productno;
    private String productName;
    private String productSpec;
    private String unitName;
    private Double packQty;
    private Double rtnPrice;
    private String currencyName;
    private Double rtnQty;
    /**
     * The amount is stored on its own, and nothing here derives it from rtnPrice and rtnQty, so
     * whoever fills the row must keep the three values consistent.
     */
    private Double amount;
    private String batchNum;
    /**
     * The date is kept as text, so it is never parsed or checked here.
     */
    private String giveDate;

    public String getGiveDate() {
        return giveDate;
    }

    public void setGiveDate(String giveDate) {
        this.giveDate = giveDate;
    }

    public String getBatchNum() {
        return batchNum;
    }

    public void setBatchNum(String batchNum) {
        this.batchNum = batchNum;
    }

    public String getProductno() {
        return productno;
    }

    public void setProductno(String productno) {
        this.productno = productno;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductSpec() {
        return productSpec;
    }

    public void setProductSpec(String productSpec) {
        this.productSpec = productSpec;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public Double getPackQty() {
        return packQty;
    }

    public void setPackQty(Double packQty) {
        this.packQty = packQty;
    }

    public Double getRtnPrice() {
        return rtnPrice;
    }

    public void setRtnPrice(Double rtnPrice) {
        this.rtnPrice = rtnPrice;
    }

    public String getCurrencyName() {
        // A currency never set, or set to null, reads back as the literal "元", so this getter
        // never returns null. An empty string is not replaced and comes back unchanged.
        if(this.currencyName == null) return "元";
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public Double getRtnQty() {
        return rtnQty;
    }

    public void setRtnQty(Double rtnQty) {
        this.rtnQty = rtnQty;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }
}
