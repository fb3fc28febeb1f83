/*
 * Holds the search criteria for partner queries as a plain bean of codes, ids, dates and paging
 * values. The name getters keep no state of their own: each call looks up the current code or id
 * in Cache, so a change made through a setter shows in the matching name on the next read. Area
 * and big area both resolve through the same regions lookup, province and city through item lists
 * keyed by category, and the four manager ids through the employee lookup.
 */
package com.garlalin.crm.partner;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.TCBJEnum;

import java.util.Date;

/**合作伙伴查询条件
 */
public class PartnerCondition {
    /**合作伙伴编号
     */
    private String partnerId;
    
    /**登录用户代码
     */
    private String employeeId;
    
    /**合作伙伴名称
     */
    private String name;
    
    /**创建时间开始日期
     */
    private Date createDtS;
    
    /**创建时间结束日期
     */
    private Date createDtE;
    
    /**审核状态
     */
    private TCBJEnum.AuditState auditState;
    
    /**合作伙伴类型
     */
    private String type;
    
    /**申请/变更/注销
     */
    private String auditType;
    
    /**销售渠道类型
     */
    private String saleChannelTypeCode;

	/**区
	 */
    private String areaCode;
    
    /**片区
     */
    private String bigAreaCode;
    
    /**审核状态
     */
    private String applyState;
    
    /**合作伙伴编号
     */
    private String no;

    /**省份编码 */
    private String provinceCode;
    
    /**市编码 */
    private String cityCode;
    
	/**
	 * These four fields hold employee ids, not names; each matching get…ManagerName method turns
	 * its id into a display name through Cache.getEmployeeName.
	 */
	private String areaManagerId;//区域经理
    private String bigAreaManagerId;//片区经理
    private String cityManagerId;//城市经理
    private String marketManagerId;//市场经理
    /**
     * formSign and noList are plain strings that their accessors pass through unchanged.
     */
    private String formSign;
    private String noList;
    /**
     * The paging values are boxed Integers, so they stay null until set and callers must handle
     * the unset case.
     */
    private Integer pageno;
    private Integer rowsize;
    
    public String getAreaCode() {
		return areaCode;
	}

	/**区的名称
	 * @return String 区的名称
	 */
	public String getAreaName() {
		// Resolved on every call from the current areaCode, using the same regions lookup as
		// getBigAreaName.
		return Cache.getRegionsName(getAreaCode());
	}

	/**区
	 */
	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	/**销售渠道类型
     */
    public String getSaleChannelTypeCode() {
        return saleChannelTypeCode;
    }

    /**销售渠道类型名称
     */
    public String getSaleChannelTypeName() {
        // The channel type name is looked up on each call from saleChannelTypeCode; the bean
        // stores no name.
        return Cache.getChannelTypeName(getSaleChannelTypeCode());
    }
    
    /**销售渠道类型
     */
    public void setSaleChannelTypeCode(String saleChannelTypeCode) {
        this.saleChannelTypeCode = saleChannelTypeCode;
    }

	/**大区
	 */
	public String getBigAreaCode() {
		return bigAreaCode;
	}

	/**大区名称
	 * @return String 大区名称
	 */
	public String getBigAreaName() {
		// The big area code goes through the same Cache.getRegionsName call as the area code.
		return Cache.getRegionsName(getBigAreaCode());
	}

	/**大区
	 */
	public void setBigAreaCode(String bigAreaCode) {
		this.bigAreaCode = bigAreaCode;
	}
    
    /**合作伙伴名称
     */
    public String getName() {
        return name;
    }

    /**合作伙伴名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**合作伙伴编号
     */
    public String getPartnerId() {
        return partnerId;
    }

    /**合作伙伴编号
     */
    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    /**登录用户代码
     */
    public String getEmployeeId() {
        return employeeId;
    }

    /**登录用户代码
     */
    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    /**创建时间开始日期
     */
    public Date getCreateDtS() {
        return createDtS;
    }

    /**创建时间开始日期
     */
    public void setCreateDtS(Date createDtS) {
        this.createDtS = createDtS;
    }

    /**创建时间结束日期
     */
    public Date getCreateDtE() {
        return createDtE;
    }

    /**创建时间结束日期
     */
    public void setCreateDtE(Date createDtE) {
        this.createDtE = createDtE;
    }

    /**审核状态
     */
    public TCBJEnum.AuditState getAuditState() {
        return auditState;
    }

    /**审核状态
     */
    public void setAuditState(TCBJEnum.AuditState auditState) {
        this.auditState = auditState;
    }

    /**合作伙伴类型
     */
    public String getType() {
        return type;
    }

    /**合作伙伴类型
     */
    public void setType(String type) {
        this.type = type;
    }

    /**申请/变更/注销
     */
    public String getAuditType() {
        return auditType;
    }

    /**申请/变更/注销
     */
    public void setAuditType(String auditType) {
        this.auditType = auditType;
    }

    /**审核状态
     */
    public String getApplyState() {
        return applyState;
    }

    /**审核状态
     */
    public void setApplyState(String applyState) {
        this.applyState = applyState;
    }

    /**省份
    */
   public String getProvinceCode() {
       return provinceCode;
   }
   
   /**省份名
   */
  public String getProvinceName() {
      // The province name comes from the item list under category "STATE_ABBREV", keyed by
      // provinceCode.
      return Cache.getItemName("STATE_ABBREV", getProvinceCode());
  }
  
  /**省份
  */
 public void setProvinceCode(String provinceCode) {
     this.provinceCode = provinceCode;
 }
    
    /**市
    */
   public String getCityCode() {
       return cityCode;
   }
   
   /**市名
   */
  public String getCityName() {
      // The city name is resolved the same way, using the "TCBJ_CITY" item category.
      return Cache.getItemName("TCBJ_CITY", getCityCode());
  }
  
  /**市
  */
 public void setCityCode(String cityCode) {
     this.cityCode = cityCode;
 }


    /**
     * no is a field separate from partnerId, though both are described as the partner number;
     * setting one leaves the other unchanged.
     */
    public String getNo() {
        return no;
    }
    
    /**区域经理
     */
    public String getAreaManagerName() {
        // Each manager-name getter reads its id through the getter and resolves it when called, so
        // the name follows the latest id.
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

    /**合作伙伴编号
     */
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

	public String getFormSign() {
		return formSign;
	}

	public void setFormSign(String formSign) {
		this.formSign = formSign;
	}
}
