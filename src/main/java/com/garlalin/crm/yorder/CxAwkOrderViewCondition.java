/*
 * Holds the filter values for the order list, detail, export and import requests as a plain
 * mutable bean. It has no logic of its own. The controller binds request parameters into it,
 * overwrites some fields (orgId, and delivery_status in some paths) and then passes it to the
 * service.
 */
package com.garlalin.crm.yorder;

import java.util.Date;

/**
 * Every field starts as null and stays so until a setter is called, so consumers must treat null
 * as "not supplied".
 */
public class CxAwkOrderViewCondition {
	private String id;
	private String order_no;
	/**
	 * The list page replaces an empty value with "Submitted". The export replaces the literal
	 * "All" with an empty string. Other values pass through unchanged.
	 */
	private String delivery_status;
	private String x_mob_pho_no;
	/**
	 * createDtS and createDtE are the only Date fields here. The rest are Strings, so
	 * numeric-looking criteria such as yfCounts are compared or parsed by whatever consumes them.
	 */
	private Date createDtS;
	private Date createDtE;
	private String rdm_chnl;
	private String store_name;
	private String store_code;
	private String receiver_address;
	private String receiver_comments;
	private String receiver_name;
	private String receiver_phone; 
	private String delivery_comments;
	private String delivery_company;
	/**
	 * Upload rows supply order_no, but delivery_order_no is written onto the found order view, not
	 * into this condition.
	 */
	private String delivery_order_no;
	private String mem_class_cd;
	private String name;
	private String comments;
	private String ischeck;
	private String yfCounts;
	private String order_ship_type;
	/**
	 * The list, export and upload handlers set orgId from the current partner's id, so any orgId
	 * bound from request parameters is replaced on those paths. The detail handler leaves it as
	 * bound.
	 */
	private String orgId;
    /**
     * Unlike the other members, orgId and order_ship_type have no comment-worthy coupling except
     * that orgId is always written before querying in the paths above.
     */
    public String getOrgId() {
		return orgId;
	}
	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
	public String getOrder_ship_type() {
		return order_ship_type;
	}
	public void setOrder_ship_type(String order_ship_type) {
		this.order_ship_type = order_ship_type;
	}
	public String getIscheck() {
		return ischeck;
	}
	public void setIscheck(String ischeck) {
		this.ischeck = ischeck;
	}
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getOrder_no() {
		return order_no;
	}
	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}
	public String getDelivery_status() {
		return delivery_status;
	}
	public void setDelivery_status(String delivery_status) {
		this.delivery_status = delivery_status;
	}
	public String getX_mob_pho_no() {
		return x_mob_pho_no;
	}
	public void setX_mob_pho_no(String x_mob_pho_no) {
		this.x_mob_pho_no = x_mob_pho_no;
	}
	public Date getCreateDtS() {
        return createDtS;
    }
    public void setCreateDtS(Date createDtS) {
        this.createDtS = createDtS;
    }
    public Date getCreateDtE() {
        return createDtE;
    }
    public void setCreateDtE(Date createDtE) {
        this.createDtE = createDtE;
    }
    public String getRdm_chnl() {
		return rdm_chnl;
	}
	public void setRdm_chnl(String rdm_chnl) {
		this.rdm_chnl = rdm_chnl;
	}
	public String getStore_name() {
		return store_name;
	}
	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}
	public String getStore_code() {
		return store_code;
	}
	public void setStore_code(String store_code) {
		this.store_code = store_code;
	}
	public String getReceiver_address() {
		return receiver_address;
	}
	public void setReceiver_address(String receiver_address) {
		this.receiver_address = receiver_address;
	}
	public String getReceiver_comments() {
		return receiver_comments;
	}
	public void setReceiver_comments(String receiver_comments) {
		this.receiver_comments = receiver_comments;
	}
	public String getReceiver_name() {
		return receiver_name;
	}
	public void setReceiver_name(String receiver_name) {
		this.receiver_name = receiver_name;
	}
	public String getReceiver_phone() {
		return receiver_phone;
	}
	public void setReceiver_phone(String receiver_phone) {
		this.receiver_phone = receiver_phone;
	}
	public String getDelivery_comments() {
		return delivery_comments;
	}
	public void setDelivery_comments(String delivery_comments) {
		this.delivery_comments = delivery_comments;
	}
	public String getDelivery_company() {
		return delivery_company;
	}
	public void setDelivery_company(String delivery_company) {
		this.delivery_company = delivery_company;
	}
	public String getDelivery_order_no() {
		return delivery_order_no;
	}
	public void setDelivery_order_no(String delivery_order_no) {
		this.delivery_order_no = delivery_order_no;
	}
	public String getMem_class_cd() {
		return mem_class_cd;
	}
	public void setMem_class_cd(String mem_class_cd) {
		this.mem_class_cd = mem_class_cd;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
    public String getYfCounts() {
        return yfCounts;
    }
    public void setYfCounts(String yfCounts) {
        this.yfCounts = yfCounts;
    }
}
