/*
 * Holds one redemption order row as a mutable bean. Setters fill the fields, and Jackson can
 * populate it from JSON. Getters hand the fields back unchanged. Four derived getters turn the
 * stored delivery status, exchange status, order status and exchange method codes into display
 * names by asking Cache for the item name under a fixed dictionary type. getJyCounts builds a
 * processing-result label from delivery_status and jy_counts. None of these derived values is
 * stored: each call recomputes it from the current fields, so changing a code through its setter
 * changes the label at once.
 */
package com.garlalin.crm.view;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.cache.Cache;

import java.util.Date;

/**
 * With ignoreUnknown, Jackson skips any incoming JSON property that has no matching setter or
 * field instead of failing the whole read. Extra properties in a payload are therefore harmless,
 * but a misspelled property name is silently dropped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CxAwkOrderView {
	/**
	 * Fields keep snake_case names and their accessors follow them (setRow_id, getRow_id). The
	 * bean property names are therefore snake_case too, so renaming a field without its getter and
	 * setter breaks that pairing.
	 */
	private String row_id;
	private Date created;
	private String created_by;
	private Date last_upd;
	private String last_upd_by;
	/**
	 * modification_num is a Long rather than a long, so an absent value stays null instead of
	 * becoming zero.
	 */
	private Long modification_num;
	private String conflict_id;
	private Date db_last_upd;
	private Date delivery_date;
	private String pay_flag;
	private String comments;
	private String contact_address;
	private String contact_name;
	private String contact_phone;
	private String db_last_upd_src;
	private String delivery_comments;
	private String delivery_company;
	private String delivery_order_no;
	/**
	 * This is the raw delivery status code. getDeliveryStatusName translates it, and getJyCounts
	 * compares it with "Submitted" to decide whether any result label is shown.
	 */
	private String delivery_status;
	/**
	 * This is the raw exchange method code, translated by getExchangeMethodName under
	 * TCBJ_MEM_ORD_METHOD.
	 */
	private String exchange_method;
	/**
	 * This is the raw exchange status code, translated by getExchangeStatusName under
	 * TCBJ_MEM_RDM_STATUS.
	 */
	private String exchange_status;
	private String member_id;
	private String order_no;
	/**
	 * This is the raw order status code, translated by getOrderStatusName under
	 * TCBJ_MEM_ORD_STATUS.
	 */
	private String order_status;
	private String receiver_address;
	private String receiver_comments;
	private String receiver_name;
	private String receiver_phone;
	private String account_id;
	private String camp_id;
	private String clerk_con_id;
	private String mem_type_cd;
	private String pos_id;
	private String store_id;
	private String vdr_mem_id;
	private String rdm_chnl;
	private String mem_num;
	private String x_mob_pho_no;
	private String name;
	private String counts;  //兑换数量
	private String pointsTotal;   //兑换金额
	private String mem_class_cd; //营业代表

	
	private String store_name;//经销商名称
	private String store_code; //经销商代码
	private String bh_brandid;
	public String getStore_name() {
		return store_name;
	}

	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}
	/**
	 * This is the raw value behind the processing result. Only the exact string "0" maps to the
	 * success label in getJyCounts; every other value, including null, maps to the error label.
	 */
	private String jy_counts;

	public String getRow_id() {
		return row_id;
	}

	public void setRow_id(String row_id) {
		this.row_id = row_id;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated_by(String created_by) {
		this.created_by = created_by;
	}

	public String getCreated_by() {
		return created_by;
	}

	public void setLast_upd(Date last_upd) {
		this.last_upd = last_upd;
	}

	public Date getLast_upd() {
		return last_upd;
	}

	public void setLast_upd_by(String last_upd_by) {
		this.last_upd_by = last_upd_by;
	}

	public String getLast_upd_by() {
		return last_upd_by;
	}

	public void setModification_num(Long modification_num) {
		this.modification_num = modification_num;
	}

	public Long getModification_num() {
		return modification_num;
	}


	public void setConflict_id(String conflict_id) {
		this.conflict_id = conflict_id;
	}

	public String getConflict_id() {
		return conflict_id;
	}

	public void setDb_last_upd(Date db_last_upd) {
		this.db_last_upd = db_last_upd;
	}

	public Date getDb_last_upd() {
		return db_last_upd;
	}

	public void setDelivery_date(Date delivery_date) {
		this.delivery_date = delivery_date;
	}

	public Date getDelivery_date() {
		return delivery_date;
	}

	public void setPay_flag(String pay_flag) {
		this.pay_flag = pay_flag;
	}

	public String getPay_flag() {
		return pay_flag;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getComments() {
		return comments;
	}

	public void setContact_address(String contact_address) {
		this.contact_address = contact_address;
	}

	public String getContact_address() {
		return contact_address;
	}

	public void setContact_name(String contact_name) {
		this.contact_name = contact_name;
	}

	public String getContact_name() {
		return contact_name;
	}

	public void setContact_phone(String contact_phone) {
		this.contact_phone = contact_phone;
	}

	public String getContact_phone() {
		return contact_phone;
	}

	public void setDb_last_upd_src(String db_last_upd_src) {
		this.db_last_upd_src = db_last_upd_src;
	}

	public String getDb_last_upd_src() {
		return db_last_upd_src;
	}

	public void setDelivery_comments(String delivery_comments) {
		this.delivery_comments = delivery_comments;
	}

	public String getDelivery_comments() {
		return delivery_comments;
	}

	public void setDelivery_company(String delivery_company) {
		this.delivery_company = delivery_company;
	}

	public String getDelivery_company() {
		return delivery_company;
	}

	public void setDelivery_order_no(String delivery_order_no) {
		this.delivery_order_no = delivery_order_no;
	}

	public String getDelivery_order_no() {
		return delivery_order_no;
	}

	public void setDelivery_status(String delivery_status) {
		this.delivery_status = delivery_status;
	}

	public String getDelivery_status() {
		return delivery_status;
	}

	public void setExchange_method(String exchange_method) {
		this.exchange_method = exchange_method;
	}

	public String getExchange_method() {
		return exchange_method;
	}

	public void setExchange_status(String exchange_status) {
		this.exchange_status = exchange_status;
	}

	public String getExchange_status() {
		return exchange_status;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

	public String getOrder_no() {
		return order_no;
	}

	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}

	public String getOrder_status() {
		return order_status;
	}

	public void setReceiver_address(String receiver_address) {
		this.receiver_address = receiver_address;
	}

	public String getReceiver_address() {
		return receiver_address;
	}

	public void setReceiver_comments(String receiver_comments) {
		this.receiver_comments = receiver_comments;
	}

	public String getReceiver_comments() {
		return receiver_comments;
	}

	public void setReceiver_name(String receiver_name) {
		this.receiver_name = receiver_name;
	}

	public String getReceiver_name() {
		return receiver_name;
	}

	public void setReceiver_phone(String receiver_phone) {
		this.receiver_phone = receiver_phone;
	}

	public String getReceiver_phone() {
		return receiver_phone;
	}

	public void setAccount_id(String account_id) {
		this.account_id = account_id;
	}

	public String getAccount_id() {
		return account_id;
	}

	public void setCamp_id(String camp_id) {
		this.camp_id = camp_id;
	}

	public String getCamp_id() {
		return camp_id;
	}

	public void setClerk_con_id(String clerk_con_id) {
		this.clerk_con_id = clerk_con_id;
	}

	public String getClerk_con_id() {
		return clerk_con_id;
	}

	public void setMem_type_cd(String mem_type_cd) {
		this.mem_type_cd = mem_type_cd;
	}

	public String getMem_type_cd() {
		return mem_type_cd;
	}

	public void setPos_id(String pos_id) {
		this.pos_id = pos_id;
	}

	public String getPos_id() {
		return pos_id;
	}

	public void setStore_id(String store_id) {
		this.store_id = store_id;
	}

	public String getStore_id() {
		return store_id;
	}

	public void setVdr_mem_id(String vdr_mem_id) {
		this.vdr_mem_id = vdr_mem_id;
	}

	public String getVdr_mem_id() {
		return vdr_mem_id;
	}

	public void setRdm_chnl(String rdm_chnl) {
		this.rdm_chnl = rdm_chnl;
	}

	public String getRdm_chnl() {
		return rdm_chnl;
	}

	public void setMem_num(String mem_num) {
		this.mem_num = mem_num;
	}

	public String getMem_num() {
		return mem_num;
	}

	public void setX_mob_pho_no(String x_mob_pho_no) {
		this.x_mob_pho_no = x_mob_pho_no;
	}

	public String getX_mob_pho_no() {
		return x_mob_pho_no;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getCounts() {
		return counts;
	}

	public void setCounts(String counts) {
		this.counts = counts;
	}

	public String getPointsTotal() {
		return pointsTotal;
	}

	public void setPointsTotal(String pointsTotal) {
		this.pointsTotal = pointsTotal;
	}

	public String getMem_class_cd() {
		return mem_class_cd;
	}

	public void setMem_class_cd(String mem_class_cd) {
		this.mem_class_cd = mem_class_cd;
	}

	/**
	 * Reads the delivery status through its getter at call time and asks Cache for its display
	 * name under dictionary type TCBJ_MEM_ORD_DEL_STATUS. A null status is passed straight through
	 * to Cache.getItemName.
	 */
	public String getDeliveryStatusName(){
		return Cache.getItemName("TCBJ_MEM_ORD_DEL_STATUS", getDelivery_status());
	}
	
	/**
	 * Same lookup pattern as the delivery status, but keyed by the exchange status code and the
	 * TCBJ_MEM_RDM_STATUS dictionary type.
	 */
	public String getExchangeStatusName(){
		return Cache.getItemName("TCBJ_MEM_RDM_STATUS", getExchange_status());
	}
	
	/**
	 * Uses the TCBJ_MEM_ORD_STATUS dictionary type with the order status code. The type string
	 * must match the one under which Cache holds these items, or the lookup finds nothing for it.
	 */
	public String getOrderStatusName(){
		return Cache.getItemName("TCBJ_MEM_ORD_STATUS", getOrder_status());
	}
	
	/**
	 * Translates the exchange method code under TCBJ_MEM_ORD_METHOD. The result comes from Cache
	 * each time and is not kept on this object.
	 */
	public String getExchangeMethodName(){
		return Cache.getItemName("TCBJ_MEM_ORD_METHOD", getExchange_method());
	}

	public String getStore_code() {
		return store_code;
	}

	public void setStore_code(String store_code) {
		this.store_code = store_code;
	}

	/**
	 * Returns the raw stored value. getJyCounts, which differs only in casing and underscore,
	 * returns the derived label, so callers must pick the right one.
	 */
	public String getJy_counts() {
		return jy_counts;
	}

	public void setJy_counts(String jy_counts) {
		this.jy_counts = jy_counts;
	}
	// 已提交的订单不显示处理结果
	public String getJyCounts(){
		// The "Submitted" check runs first, so a submitted order gets an empty string even when
		// jy_counts is "0". Calling equals on the literal keeps a null status from throwing.
		if("Submitted".equals(getDelivery_status()))return "";
		// The match is exact: "0" yields the success label, while values such as "00", " 0" or "1"
		// fall through to the error label.
		if("0".equals(getJy_counts()))return "处理成功";
		// This is reached for any non-submitted order whose jy_counts is not "0", including when
		// jy_counts is null or was never set.
		return "处理异常";
	}

	public String getBh_brandid() {
		return bh_brandid;
	}

	public void setBh_brandid(String bh_brandid) {
		this.bh_brandid = bh_brandid;
	}
}
