/*
 * Holds search criteria for partner queries as a mutable bean of plain fields, setters and paging
 * values. Besides the stored codes and ids it offers name getters that have no field behind them.
 * Each one looks its value up through Cache on every call, so a name always follows the current
 * code and cache contents. Region codes go through getRegionsName, province and city codes through
 * getItemName with a fixed category key, channel type through getChannelTypeName, and manager ids
 * through getEmployeeName.
 */
package com.garlalin.crm.partner;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.TCBJEnum;

import java.util.Date;

public class PartnerCondition {

	private String partnerId;

	private String employeeId;

	private String name;

	/**
	 * createDtS and createDtE are independent Date fields; no code here checks their order or that
	 * both are set.
	 */
	private Date createDtS;

	private Date createDtE;

	/**
	 * Audit state is kept as the enum, while auditType below is a plain String.
	 */
	private TCBJEnum.AuditState auditState;

	private String type;
	
	private String auditType;
	
	private String saleChannelTypeCode;
	private String areaCode ;
	private String bigAreaCode ;
	
	public String getAreaCode() {
        return areaCode;
    }

    /**
     * Each call resolves areaCode through Cache.getRegionsName, so the result follows later
     * setAreaCode calls. getBigAreaName uses the same lookup on bigAreaCode.
     */
    public String getAreaName() {
        return Cache.getRegionsName(getAreaCode());
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getSaleChannelTypeCode() {
        return saleChannelTypeCode;
    }

    /**
     * Derived on every call from saleChannelTypeCode through the channel-type lookup; nothing is
     * stored.
     */
    public String getSaleChannelTypeName() {
        return Cache.getChannelTypeName(getSaleChannelTypeCode());
    }

    public void setSaleChannelTypeCode(String saleChannelTypeCode) {
        this.saleChannelTypeCode = saleChannelTypeCode;
    }

    public String getBigAreaCode() {
        return bigAreaCode;
    }
    
    public String getBigAreaName() {
        return Cache.getRegionsName(getBigAreaCode());
    }

    public void setBigAreaCode(String bigAreaCode) {
        this.bigAreaCode = bigAreaCode;
    }
    
    private String applyState;
	
	private String no;
	  private String provinceCode;
	    private String cityCode ;
    private String areaManagerId;
    private String bigAreaManagerId;
    private String cityManagerId;
    private String marketManagerId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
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

	public TCBJEnum.AuditState getAuditState() {
		return auditState;
	}

	public void setAuditState(TCBJEnum.AuditState auditState) {
		this.auditState = auditState;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAuditType() {
		return auditType;
	}

	public void setAuditType(String auditType) {
		this.auditType = auditType;
	}

	public String getApplyState() {
		return applyState;
	}

	public void setApplyState(String applyState) {
		this.applyState = applyState;
	}

    public String getProvinceCode() {
        return provinceCode;
    }

    public String getProvinceName() {
        // The province code is looked up under the STATE_ABBREV category, while getCityName uses
        // TCBJ_CITY; both pass the stored code unchanged.
        return Cache.getItemName("STATE_ABBREV", getProvinceCode());
    }
    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCityName() {
        return Cache.getItemName("TCBJ_CITY", getCityCode());
    }
    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getNo() {
        return no;
    }

    /**
     * Each of the four manager name getters passes its matching id field to Cache.getEmployeeName,
     * so setting the id is enough for the name to be available.
     */
    public String getAreaManagerName() {
        return Cache.getEmployeeName(getAreaManagerId());
    }
    
    public String getBigAreaManagerName() {
        return Cache.getEmployeeName(getBigAreaManagerId());
    }
    
    public String getCityManagerName() {
        return Cache.getEmployeeName(getCityManagerId());
    }
    
    public String getMarketManagerName() {
        return Cache.getEmployeeName(getMarketManagerId());
    }
    public void setNo(String no) {
        this.no = no;
    }
    public String getAreaManagerId() {
        return areaManagerId;
    }

    public void setAreaManagerId(String areaManagerId) {
        this.areaManagerId = areaManagerId;
    }

    public String getBigAreaManagerId() {
        return bigAreaManagerId;
    }

    public void setBigAreaManagerId(String bigAreaManagerId) {
        this.bigAreaManagerId = bigAreaManagerId;
    }

    public String getCityManagerId() {
        return cityManagerId;
    }

    public void setCityManagerId(String cityManagerId) {
        this.cityManagerId = cityManagerId;
    }

    public String getMarketManagerId() {
        return marketManagerId;
    }

    public void setMarketManagerId(String marketManagerId) {
        this.marketManagerId = marketManagerId;
    }

    private String formSign;
    /**
     * noList is held as one String rather than a list of numbers.
     */
    private String noList;
	/**
	 * Paging values are boxed Integer, so they stay null until set.
	 */
	private Integer pageno;
	private Integer rowsize;
	
	  public String getFormSign() {
	        return formSign;
	    }

	    public void setFormSign(String formSign) {
	        this.formSign = formSign;
	    }
	    public String getNoList() {
	        return noList;
	    }

	    public void setNoList(String noList) {
	        this.noList = noList;

	}

    public Integer getPageno() {
		return pageno;
	}

	public void setPageno(Integer pageno) {
		this.pageno = pageno;
	}

	public Integer getRowsize() {
		return rowsize;
	}

	public void setRowsize(Integer rowsize) {
		this.rowsize = rowsize;
	}

}
