/*
 * Holds one shop account row as a serializable bean. It carries partner and organisation ids and
 * names, region, district and manager ids, start and end dates, flag strings, two Long values, and
 * several type, mode and level codes. Each field has a plain getter and setter with no checks or
 * derived values, so the object holds whatever the caller last set. No serialVersionUID is
 * declared, so Java derives one from the class shape. Adding, removing or retyping a field changes
 * it, and copies serialized earlier then fail to deserialize.
 */
package com.garlalin.crm.view;

import java.io.Serializable;
import java.util.Date;

public class ShopAccountView implements Serializable {

	/**
	 * All fields start null and stay null until set, since only the default constructor exists.
	 */
	private String id;
	private String partnerid;
	private String partnername;
	private String partnercode;
	private String extcode;
	private String orgid;
	private String orgname;
	private String curcycode;
	/**
	 * Flag fields are plain strings, and their setters accept any value, including null or empty.
	 */
	private String repcalflg;
	private String citymanid;
	private String crdtmanflg;
	private String districtid;
	private String regionid;
	private String districtmanid;
	/**
	 * Date is mutable and is passed by reference, so editing a Date given to setEnddate, or one
	 * returned by getEnddate, alters this view.
	 */
	private Date enddate;
	private String invfrozenflg;
	private String defrcvflg;
	/**
	 * Boxed Long, so null marks an unset value; auto-unboxing a null into long throws
	 * NullPointerException.
	 */
	private Long repcalvalue;
	private String mktrepid;
	private String orderfrozenflg;
	private String primaryaddrid;
	private String regionmanid;
	private String shipfrozenflg;
	/**
	 * Nothing here checks that startdate comes before enddate; either may also be null.
	 */
	private Date startdate;
	/**
	 * Also a boxed Long that may be null, like repcalvalue.
	 */
	private Long trnsprtperiod;
	private String orginvflg;
	private String billtype;
	private String creditlvl;
	private String ordertype;
	private String partnerlevel;
	private String purchasemode;
	private String retordertype;
	private String taxcode;
	private String settlemode;
	private String shippriority;
	private String shiptype;
	private String rcvtype;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPartnerid() {
		return partnerid;
	}

	public void setPartnerid(String partnerid) {
		this.partnerid = partnerid;
	}

	public String getPartnername() {
		return partnername;
	}

	public void setPartnername(String partnername) {
		this.partnername = partnername;
	}

	public String getPartnercode() {
		return partnercode;
	}

	public void setPartnercode(String partnercode) {
		this.partnercode = partnercode;
	}

	public String getExtcode() {
		return extcode;
	}

	public void setExtcode(String extcode) {
		this.extcode = extcode;
	}

	public String getOrgid() {
		return orgid;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public String getOrgname() {
		return orgname;
	}

	public void setOrgname(String orgname) {
		this.orgname = orgname;
	}

	public String getCurcycode() {
		return curcycode;
	}

	public void setCurcycode(String curcycode) {
		this.curcycode = curcycode;
	}

	public String getRepcalflg() {
		return repcalflg;
	}

	public void setRepcalflg(String repcalflg) {
		this.repcalflg = repcalflg;
	}

	public String getCitymanid() {
		return citymanid;
	}

	public void setCitymanid(String citymanid) {
		this.citymanid = citymanid;
	}

	public String getCrdtmanflg() {
		return crdtmanflg;
	}

	public void setCrdtmanflg(String crdtmanflg) {
		this.crdtmanflg = crdtmanflg;
	}

	public String getDistrictid() {
		return districtid;
	}

	public void setDistrictid(String districtid) {
		this.districtid = districtid;
	}

	public String getRegionid() {
		return regionid;
	}

	public void setRegionid(String regionid) {
		this.regionid = regionid;
	}

	public String getDistrictmanid() {
		return districtmanid;
	}

	public void setDistrictmanid(String districtmanid) {
		this.districtmanid = districtmanid;
	}

	/**
	 * Returns the stored Date itself, not a copy.
	 */
	public Date getEnddate() {
		return enddate;
	}

	public void setEnddate(Date enddate) {
		this.enddate = enddate;
	}

	public String getInvfrozenflg() {
		return invfrozenflg;
	}

	public void setInvfrozenflg(String invfrozenflg) {
		this.invfrozenflg = invfrozenflg;
	}

	public String getDefrcvflg() {
		return defrcvflg;
	}

	public void setDefrcvflg(String defrcvflg) {
		this.defrcvflg = defrcvflg;
	}

	/**
	 * May return null, so assign the result to a Long rather than a long unless a value was set.
	 */
	public Long getRepcalvalue() {
		return repcalvalue;
	}

	public void setRepcalvalue(Long repcalvalue) {
		this.repcalvalue = repcalvalue;
	}

	public String getMktrepid() {
		return mktrepid;
	}

	public void setMktrepid(String mktrepid) {
		this.mktrepid = mktrepid;
	}

	public String getOrderfrozenflg() {
		return orderfrozenflg;
	}

	public void setOrderfrozenflg(String orderfrozenflg) {
		this.orderfrozenflg = orderfrozenflg;
	}

	public String getPrimaryaddrid() {
		return primaryaddrid;
	}

	public void setPrimaryaddrid(String primaryaddrid) {
		this.primaryaddrid = primaryaddrid;
	}

	public String getRegionmanid() {
		return regionmanid;
	}

	public void setRegionmanid(String regionmanid) {
		this.regionmanid = regionmanid;
	}

	public String getShipfrozenflg() {
		return shipfrozenflg;
	}

	public void setShipfrozenflg(String shipfrozenflg) {
		this.shipfrozenflg = shipfrozenflg;
	}

	/**
	 * Returns the stored Date reference, as getEnddate does.
	 */
	public Date getStartdate() {
		return startdate;
	}

	public void setStartdate(Date startdate) {
		this.startdate = startdate;
	}

	/**
	 * Null until set; unboxing a null result throws.
	 */
	public Long getTrnsprtperiod() {
		return trnsprtperiod;
	}

	public void setTrnsprtperiod(Long trnsprtperiod) {
		this.trnsprtperiod = trnsprtperiod;
	}

	public String getOrginvflg() {
		return orginvflg;
	}

	public void setOrginvflg(String orginvflg) {
		this.orginvflg = orginvflg;
	}

	public String getBilltype() {
		return billtype;
	}

	public void setBilltype(String billtype) {
		this.billtype = billtype;
	}

	public String getCreditlvl() {
		return creditlvl;
	}

	public void setCreditlvl(String creditlvl) {
		this.creditlvl = creditlvl;
	}

	public String getOrdertype() {
		return ordertype;
	}

	public void setOrdertype(String ordertype) {
		this.ordertype = ordertype;
	}

	public String getPartnerlevel() {
		return partnerlevel;
	}

	public void setPartnerlevel(String partnerlevel) {
		this.partnerlevel = partnerlevel;
	}

	public String getPurchasemode() {
		return purchasemode;
	}

	public void setPurchasemode(String purchasemode) {
		this.purchasemode = purchasemode;
	}

	public String getRetordertype() {
		return retordertype;
	}

	public void setRetordertype(String retordertype) {
		this.retordertype = retordertype;
	}

	public String getTaxcode() {
		return taxcode;
	}

	public void setTaxcode(String taxcode) {
		this.taxcode = taxcode;
	}

	public String getSettlemode() {
		return settlemode;
	}

	public void setSettlemode(String settlemode) {
		this.settlemode = settlemode;
	}

	public String getShippriority() {
		return shippriority;
	}

	public void setShippriority(String shippriority) {
		this.shippriority = shippriority;
	}

	public String getShiptype() {
		return shiptype;
	}

	public void setShiptype(String shiptype) {
		this.shiptype = shiptype;
	}

	public String getRcvtype() {
		return rcvtype;
	}

	/**
	 * Stores the value as given, and passing null clears the field.
	 */
	public void setRcvtype(String rcvtype) {
		this.rcvtype = rcvtype;
	}

}
