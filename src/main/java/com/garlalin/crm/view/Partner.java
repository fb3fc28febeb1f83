/*
 * Extends BasePartner with the related data a partner screen needs: address and contact lists, a
 * product set, the parent's name and a list of child partners. addChild lets callers build
 * partners into a tree, and isOrg treats a partner with no parent id as top level.
 */
package com.garlalin.crm.view;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.PartnerProduct;
import com.garlalin.crm.entity.base.BasePartner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Partner extends BasePartner{
	private List<PartnerAddress> addresses;//地址信息
	private List<PartnerContact> contacts;//联系人
	/**
	 * Products are held as a Set, so an equal PartnerProduct, by its equals, is kept only once.
	 */
	private Set<PartnerProduct> db;//产品 
	private String parentPartnerName;//上级节点名称
	private String partnerShipFlag;
	private String masterOuId;
	
	/**
	 * Created eagerly so addChild works on a new instance; setChildPartner replaces the list, and
	 * addChild then appends to whatever list was given.
	 */
	private List<Partner> childPartner = new ArrayList<Partner>();

	public void addChild(Partner partner) {
		this.childPartner.add(partner);
	}
	
	public Set<PartnerProduct> getDb() {
		return db;
	}

	public void setDb(Set<PartnerProduct> db) {
		this.db = db;
	}

	
	public Partner(){}
	/**
	 * These constructors assign the inherited BasePartner fields directly; all other fields keep
	 * their defaults.
	 */
	public Partner(String id,String name,String no){
		this.id = id;
		this.name = name;
		this.no = no;
	}
	public Partner(String id,String clientAppNo){
		this.id = id;
		this.clientAppNo = clientAppNo;
	}
	
	public List<Partner> getChildPartner() {
		return childPartner;
	}
	public void setChildPartner(List<Partner> childPartner) {
		this.childPartner = childPartner;
	}

	/**
	 * Overrides the BasePartner getter to return the field declared here, which is filled only by
	 * setParentPartnerName.
	 */
	@Override
	public String getParentPartnerName() {
		return parentPartnerName;
	}
	public void setParentPartnerName(String parentPartnerName) {
		this.parentPartnerName = parentPartnerName;
	}

	/**
	 * Created lazily on first read so that callers can add to the result without a null check; the
	 * held list itself is returned, so additions persist on this object.
	 */
	public List<PartnerAddress> getAddresses() {
		if(addresses==null){
			addresses  =new ArrayList<PartnerAddress>();
		}
		return addresses;
	}

	public void setAddresses(List<PartnerAddress> addresses) {
		this.addresses = addresses;
	}

	public List<PartnerContact> getContacts() {
		if(contacts==null){
			contacts =new ArrayList<PartnerContact>();
		}
		return contacts;
	}

	public void setContacts(List<PartnerContact> contacts) {
		this.contacts = contacts;
	}

	/**
	 * Returns true only when getParentPartnerId() is null.
	 */
	public boolean isOrg(){
		if(this.getParentPartnerId() == null){
			return true;
		}else{
			return false;
		}
	}
	@Override
	public String getMasterOuId() {
		return masterOuId;
	}
	@Override
	public void setMasterOuId(String masterOuId) {
		this.masterOuId = masterOuId;
	}
	public String getPartnerShipFlag() {
		return partnerShipFlag;
	}
	/**
	 * Resolves partnerShipFlag under the "YON" category, reading the field directly rather than
	 * through its getter.
	 */
	public String getPartnerShipFlagName() {
		return Cache.getItemName("YON", partnerShipFlag);
	}
	public void setPartnerShipFlag(String partnerShipFlag) {
		this.partnerShipFlag = partnerShipFlag;
	}
	
}
