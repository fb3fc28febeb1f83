/*
 * A plain bean of ten String fields with getters and setters, each field null until its setter is
 * called and returned exactly as stored.
 */
package com.garlalin.crm.product;

/**
 * 接口-返回值
 */
public class SecurityCodeEntity {
    /**
     * No field is parsed or validated; the text is kept exactly as set.
     */
    private String systemState;
    private String cuanhuoCode;
    private String productCode;
    private String productDate;
    private String sendOrder;
    private String brand;
    private String dealer;
    private String mpagecode;
    private String digitCode;
    private String mobile;

	/**
	 * The label reads SecurityCodeReturn rather than the class name, and digitCode and mobile are
	 * left out, so logged output never shows those two values.
	 */
	@Override
	public String toString() {
		return "SecurityCodeReturn [Brand=" + brand + ", Dealer=" + dealer + ", Mpagecode=" + mpagecode
				+ ", SystemState=" + systemState + ", cuanhuoCode=" + cuanhuoCode + ", productCode=" + productCode
				+ ", productDate=" + productDate + ", sendOrder=" + sendOrder + "]";
	}

    /**
     * digitCode and mobile sit outside the toString output; they are set and read only through
     * these accessors.
     */
    public String getDigitCode() {
        return digitCode;
    }

    public void setDigitCode(String digitCode) {
        this.digitCode = digitCode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

	public String getSystemState() {
		return systemState;
	}

	public void setSystemState(String systemState) {
		this.systemState = systemState;
	}

	public String getCuanhuoCode() {
		return cuanhuoCode;
	}

	public void setCuanhuoCode(String cuanhuoCode) {
		this.cuanhuoCode = cuanhuoCode;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductDate() {
		return productDate;
	}

	public void setProductDate(String productDate) {
		this.productDate = productDate;
	}

	public String getSendOrder() {
		return sendOrder;
	}

	public void setSendOrder(String sendOrder) {
		this.sendOrder = sendOrder;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getDealer() {
		return dealer;
	}

	public void setDealer(String dealer) {
		this.dealer = dealer;
	}

	public String getMpagecode() {
		return mpagecode;
	}

	public void setMpagecode(String mpagecode) {
		this.mpagecode = mpagecode;
	}

}
