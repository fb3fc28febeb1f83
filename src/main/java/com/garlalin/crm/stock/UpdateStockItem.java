/*
 * Carries one line of a stock change: receipt row id, product, signed quantity, and the batch,
 * supplier and applyer used in the log entry. StockService.updateQuantity skips items whose
 * quantity is null or zero. It reads every other field except businessUnit, since the unit is
 * taken from Cache by product instead.
 */
package com.garlalin.crm.stock;

public class UpdateStockItem {   
	private String receiptsRowid;
	private String productId;
	/**
	 * Boxed so it can be null. The value is added to stock, so a negative quantity lowers it.
	 */
	private Double quantity;
	private String businessUnit;
	private String productBatchId;
	private String supplierId;
	private String applyerId;
	
	
    
	public String getSupplierId() {
		return supplierId;
	}
	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}
	public String getApplyerId() {
		return applyerId;
	}
	public void setApplyerId(String dealerId) {
		this.applyerId = dealerId;
	}
	public String getProductBatchId() {
		return productBatchId;
	}
	public void setProductBatchId(String productBatchId) {
		this.productBatchId = productBatchId;
	}
	public String getBusinessUnit() {
		return businessUnit;
	}
	public void setBusinessUnit(String businessUnit) {
		this.businessUnit = businessUnit;
	}
	/**
	 * Sets only row id, product and quantity. The other fields stay null until their setters are
	 * called.
	 */
	public UpdateStockItem(String id, String productId, Double quantity) {
		super();
		this.receiptsRowid = id;
		this.productId = productId;
		this.quantity = quantity;
	}
	public String getReceiptsRowid() {
		return receiptsRowid;
	}
	public void setReceiptsRowid(String receiptsRowid) {
		this.receiptsRowid = receiptsRowid;
	}
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public Double getQuantity() {
		return quantity;
	}
	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}

}
