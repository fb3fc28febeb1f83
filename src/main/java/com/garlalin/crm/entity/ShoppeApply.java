/*
 * Represents an application that covers several stores, holding header fields plus lists of item
 * rows and attached files. The item list feeds a family of getters that each join one item
 * property into a quoted, comma-separated string. Other getters pass stored ids or codes to Cache
 * for display names, and getStateName maps the state code to an HTML label. Both lists start empty
 * rather than null, but their setters can replace them with any list, including null.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.util.StringUtils;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ShoppeApply extends BaseEntity {
	private String id;

	private String applyerId;// 申请人

	private String supplierId;// 地办
	private String channelType;// 渠道类型
	private String bigareaId;// 大区
	private String areaId;// 片区
	private String province;// 省
	private String city;//城市
	private String county;//区县
	
	private String person;// 经办人
	
	/**
	 * Boxed Long and Double, so these stay null until set rather than defaulting to zero.
	 */
	private Long storeCount;// 专柜总数
	private Double amount;// 费用总金额
	
	private Date createTime;// 申请时间
	private String state;// 申请状态
	private String remark;// 备注
	
	private String support;// 善后支持
	
	private String subject;// 支付科目
	
	private String multipleShop;// 是否多品专柜

	/**
	 * itmesIds, fileIds and gridItmes are plain strings held alongside the lists; nothing in this
	 * class parses them or keeps them in step with shoppeApplyItmes or shoppeApplyFiles.
	 */
	private String itmesIds;
	
	private String fileIds;
	
	private String gridItmes;
    
	/**
	 * Initialised to empty lists so the joining getters below can iterate without a null check,
	 * unless a setter later passes null.
	 */
	private List<ShoppeApplyItem> shoppeApplyItmes = new ArrayList<ShoppeApplyItem>();

	private List<ShoppeApplyFile> shoppeApplyFiles = new ArrayList<ShoppeApplyFile>();

    public List<ShoppeApplyItem> getShoppeApplyItmes() {
		return shoppeApplyItmes;
	}
	/**
	 * Starts with a single space, appends each store id in double quotes followed by a comma, then
	 * drops the last character. Two items with ids A and B give a leading space followed by
	 * "A","B". With no items the substring removes the lone space and returns an empty string, and
	 * a null id is appended as the text null.
	 */
	public String getStoreIds(){
		String str=" ";
    	for(ShoppeApplyItem itm:shoppeApplyItmes){
    		str+="\""+itm.getStoreId()+"\"".toString()+",";
    	}
    	str=str.substring(0,str.length()-1);
    	return str;
    }
	/**
	 * Same joining pattern as getStoreIds, applied to each item's store address; the leading space
	 * stays in the result.
	 */
	public String getStoreAddresss(){
		String str = " ";
		for (ShoppeApplyItem shoppeApplyItem : shoppeApplyItmes) {
			str+="\""+shoppeApplyItem.getStoreAddress()+"\"".toString()+",";
		}
		str=str.substring(0,str.length()-1);
		return str;
	}

	public String getStoreTypes() {
		String str = " ";
		for (ShoppeApplyItem shoppeApplyItem : shoppeApplyItmes) {
			str+="\""+shoppeApplyItem.getStoreTypeName()+"\"".toString()+",";
		}
		str=str.substring(0,str.length()-1);
		return str;
	}

	/**
	 * Same pattern over getArea; every joined string reflects the item list as it is at call time,
	 * since nothing is cached.
	 */
	public String getAreas() {
		String str = " ";
		for (ShoppeApplyItem shoppeApplyItem : shoppeApplyItmes) {
			str+="\""+shoppeApplyItem.getArea()+"\"".toString()+",";
		}
		str=str.substring(0,str.length()-1);
		return str;
	}

	public String getbarcodes() {
		String str = " ";
		for (ShoppeApplyItem shoppeApplyItem : shoppeApplyItmes) {
			str+="\""+shoppeApplyItem.getBarcode()+"\"".toString()+",";
		}
		str=str.substring(0,str.length()-1);
		return str;
	}

	/**
	 * Whatever getQuantity returns is turned into text by string concatenation before it is
	 * quoted.
	 */
	public String getQuantitys() {
		String str = " ";
		for (ShoppeApplyItem shoppeApplyItem : shoppeApplyItmes) {
			str+="\""+shoppeApplyItem.getQuantity()+"\"".toString()+",";
		}
		str=str.substring(0,str.length()-1);
		return str;
	}

	public String getretailAmounts() {
		String str = " ";
		for (ShoppeApplyItem shoppeApplyItem : shoppeApplyItmes) {
			str+="\""+shoppeApplyItem.getRetailAmount()+"\"".toString()+",";
		}
		str=str.substring(0,str.length()-1);
		return str;
	}

	public String getStoreNames() {
		String str = " ";
		for (ShoppeApplyItem shoppeApplyItem : shoppeApplyItmes) {
			str+="\""+shoppeApplyItem.getStoreName()+"\"".toString()+",";
		}
		str=str.substring(0,str.length()-1);
		return str;
	}
	/**
	 * Replaces the list reference itself; the joining getters then read the new list, and a null
	 * argument makes their for-each loops throw NullPointerException.
	 */
	public void setShoppeApplyItmes(List<ShoppeApplyItem> shoppeApplyItmes) {
		this.shoppeApplyItmes = shoppeApplyItmes;
	}
	public List<ShoppeApplyFile> getShoppeApplyFiles() {
		return shoppeApplyFiles;
	}
	public void setShoppeApplyFiles(List<ShoppeApplyFile> shoppeApplyFiles) {
		this.shoppeApplyFiles = shoppeApplyFiles;
	}

	public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getApplyerId() {
        return applyerId;
    }

    public void setApplyerId(String applyerId) {
        this.applyerId = applyerId;
    }

	/**
	 * Resolves applyerId through Cache.getApplyerName, whereas getApplyName below passes the same
	 * id to Cache.getEmployeeName; the two call different Cache lookups.
	 */
	public String getApplyerName() {
        return Cache.getApplyerName(getApplyerId());
    }
    public String getApplyName(){
    	return Cache.getEmployeeName(getApplyerId());
    }
 
    public String getSupplierId() {
        return supplierId;
    }
    public String getSupplierName() {
        return Cache.getPartnerName(getSupplierId());
    }
    
    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }
    
    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public String getBigareaId() {
        return bigareaId;
    }

    public void setBigareaId(String bigareaId) {
        this.bigareaId = bigareaId;
    }
    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }
    public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}
    
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
    
	public String getCounty() {
		return county;
	}
	public void setCounty(String county) {
		this.county = county;
	}
	

    public String getPerson() {
        return person;
    }

    public void setPerson(String person) {
        this.person = person;
    }
    public String getPersonName(){
    	return Cache.getEmployeeName(getPerson());
    }
 
	public Long getStoreCount() {
        return storeCount;
    }

    public void setStoreCount(Long storeCount) {
        this.storeCount = storeCount;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
	public String getSupport() {
		return support;
	}
	public void setSupport(String support) {
		this.support = support;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getMultipleShop() {
		return multipleShop;
	}
	public void setMultipleShop(String multipleShop) {
		this.multipleShop = multipleShop;
	}
	public String getItmesIds() {
		return itmesIds;
	}
	public void setItmesIds(String itmesIds) {
		this.itmesIds = itmesIds;
	}
	public String getFileIds() {
		return fileIds;
	}
	public void setFileIds(String fileIds) {
		this.fileIds = fileIds;
	}
	public String getChannelTypeName() {
		return Cache.getChannelTypeName(getChannelType());
	}
	public String getBigareaName(){
		Cache.getItemName("BIG_REGION", getBigareaId());
		return Cache.getRegionsName(getBigareaId());
	}
	public String getAreaName() {
		return Cache.getRegionsName(getAreaId());
	}
	/**
	 * Passes province to Cache.getItemName under the STATE_ABBREV key; city and county use their
	 * own keys in the same way.
	 */
	public String getPovinceName() {
		return Cache.getItemName("STATE_ABBREV", getProvince());
	}

	public String getCityName(){
		return Cache.getItemName("TCBJ_CITY", getCity());
	}
	public String getcountyName(){
		return Cache.getItemName("COUNTY", getCounty());
	}
	public String getGridItmes() {
		return gridItmes;
	}
	public void setGridItmes(String gridItmes) {
		this.gridItmes = gridItmes;
	}

	/**
	 * Null, empty or "0" map to draft, then "1", "2", "3" and "9" map to pending, approved,
	 * rejected and void, and any other code keeps the unknown label. The label is always wrapped
	 * in span tags, so state "2" returns the approved text inside a span.
	 */
	public String getStateName(){
		String name = "未知";
		if(StringUtils.isEmpty(getState())||getState().equals("0")){
			name = "草稿";
		}else if(getState().equals("1")){
			name = "待审批";
		}else if(getState().equals("2")){
			name = "审批通过";
		}else if(getState().equals("3")){
			name = "审批不通过";
		}else if (getState().equals("9")){
			name = "作废";
		}
		return "<span>"+name+"</span>";
	}
	
}
