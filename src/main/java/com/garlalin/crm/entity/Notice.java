/*
 * Holds one notice with its audit columns, publishing fields and display helpers, plus transient
 * values and a list of NoticeE records. The constructor passes Notice.class to the Entity
 * superclass. Display getters map stored codes to Chinese labels: the disclosure and status flags
 * are decoded here, while the notice type and the creator's name are looked up through Cache. Two
 * sets of audit fields sit side by side, the created/lastUpd group and the @FM-annotated
 * createDt/lastupdateDt group, and no method here copies one into the other.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.tool.FM;
import com.garlalin.framework.dao.Entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.util.StringUtils;

public class Notice extends Entity implements Serializable {
	
	/**
	 * An explicit ID stops Java serialization from deriving one from the class shape, so edits to
	 * this class do not by themselves change the ID.
	 */
	private static final long serialVersionUID = 245401726115065388L;
	public Notice(){
		super(Notice.class);
	}

	/**
	 * Entity Fields!!
	 */
	private Date created;
	private String createdBy;
	private Date lastUpd;
	private String lastUpdBy;
	private Long modificationNum;
	private String conflictId;
	private Date dbLastUpd;
	private String dbLastUpdSrc;
	
	
	
	@FM(name = "是否完全公开")
	private String fullDisclosureFlag;
	
	
	
	@FM(name = "发布时间")
	private Date publishDate;
	
	@FM(name = "状态")
	private String  noticeFlag;

	@FM(name = "公告标题")
	private String noticeTitle;

	@FM(name = "归属组织")
	private String organizationId;

	@FM(name = "结束时间")
	private Date endDate;

	@FM(name = "优先排序值")
	private Long orderId;

	@FM(name = "开始时间")
	private Date startDate;
	
	
	@FM(name = "公告图片")
	private String noticePicture;
	
	@FM(name = "公告类型")
	private String  noticeType;

	@FM(name = "详细内容")
	private String detail;



	@FM(name = "主键",hidden=true)
	private String id;

	@FM( name = "最后更新时间" , readonly = true)
	private Date lastupdateDt;

	@FM( name = "最后更新人" , hidden = true)
	private String lastupdatorId;


	@FM( name = "创建时间" , readonly = true)
	private Date createDt;

	@FM( name = "创建人" , hidden = true)
	private String creatorId;
	/**
	 * Plain boolean that defaults to false; it is exposed through isFlag, the bean-style getter
	 * name for a primitive boolean.
	 */
	private boolean flag=false;
	
	
	

	public Date getLastupdateDt() {
		return lastupdateDt;
	}

	public void setLastupdateDt(Date lastupdateDt) {
		this.lastupdateDt = lastupdateDt;
	}

	public String getLastupdatorId() {
		return lastupdatorId;
	}

	public void setLastupdatorId(String lastupdatorId) {
		this.lastupdatorId = lastupdatorId;
	}

	public Date getCreateDt() {
		return createDt;
	}

	public void setCreateDt(Date createDt) {
		this.createDt = createDt;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	/**
	 * Looks up by creatorId, not createdBy, through Cache.getEmployeeName on each call.
	 */
	public String getCreatorName(){
		return Cache.getEmployeeName(this.getCreatorId());
	}

	public Date getCreated() {
		return created;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Date getLastUpd() {
		return lastUpd;
	}

	public void setLastUpd(Date lastUpd) {
		this.lastUpd = lastUpd;
	}

	public String getLastUpdBy() {
		return lastUpdBy;
	}

	public void setLastUpdBy(String lastUpdBy) {
		this.lastUpdBy = lastUpdBy;
	}

	public Long getModificationNum() {
		return modificationNum;
	}

	public void setModificationNum(Long modificationNum) {
		this.modificationNum = modificationNum;
	}

	public String getConflictId() {
		return conflictId;
	}

	public void setConflictId(String conflictId) {
		this.conflictId = conflictId;
	}

	public Date getDbLastUpd() {
		return dbLastUpd;
	}

	public void setDbLastUpd(Date dbLastUpd) {
		this.dbLastUpd = dbLastUpd;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getFullDisclosureFlag() {
		return fullDisclosureFlag;
	}
	
	
	public String getDisFullDisclosureFlag() {
		String name="";
		// Null or empty (per Spring's StringUtils.isEmpty) or "N" gives 否 and "Y" gives 是; any
		// other text, such as "y", falls through and returns the empty string.
		if (!StringUtils.isEmpty(fullDisclosureFlag)&&!fullDisclosureFlag.equals("N")) {
			if (fullDisclosureFlag.equals("Y")) {
				name="是";
			}
		}else {
			name="否";
		}
		return name;
	}

	public void setFullDisclosureFlag(String fullDisclosureFlag) {
		this.fullDisclosureFlag = fullDisclosureFlag;
	}

	

	public Long getOrderId() {
		return orderId;
	}

	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}

	public Date getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(Date publishDate) {
		this.publishDate = publishDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}


	public String getDbLastUpdSrc() {
		return dbLastUpdSrc;
	}

	public void setDbLastUpdSrc(String dbLastUpdSrc) {
		this.dbLastUpdSrc = dbLastUpdSrc;
	}
	

	public String getNoticeFlag() {
		return noticeFlag;
	}
	
	
	public String getDisNoticeFlag() {
		String name="";
		// An unset flag is treated as draft, the same as "0"; 1 is pending review and 2 is
		// approved, and an unmatched code such as "3" returns the empty string.
		if (StringUtils.isEmpty(noticeFlag)||noticeFlag.equals("0")) {
			name="草稿";
		}else if (noticeFlag.equals("1")) {
			name="待审核";
		}else if (noticeFlag.equals("2")) {
			name="审核通过";
		}else if (noticeFlag.equals("-1")) {
			// This label contains an HTML span with red text, so whatever shows getDisNoticeFlag
			// must render it as HTML or the tags appear literally.
			name="<span style='color:#f00'>审核不通过</span>";
		}
		return name;
	}

	public void setNoticeFlag(String noticeFlag) {
		this.noticeFlag = noticeFlag;
	}

	public String getNoticePicture() {
		return noticePicture;
	}

	public void setNoticePicture(String noticePicture) {
		this.noticePicture = noticePicture;
	}

	public String getNoticeTitle() {
		return noticeTitle;
	}

	public void setNoticeTitle(String noticeTitle) {
		this.noticeTitle = noticeTitle;
	}

	public String getNoticeType() {
		return noticeType;
	}

	public String getDisNoticeType() {
		return Cache.getItemName("TCBJ_NOTICE_TYPE", this.getNoticeType());
	}

	public void setNoticeType(String noticeType) {
		this.noticeType = noticeType;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	/**
	 * Stores into the transient disNoticeFlag field, which getDisNoticeFlag does not read; that
	 * getter recomputes from noticeFlag on every call.
	 */
	public void setDisNoticeFlag(String disNoticeFlag) {
		this.disNoticeFlag = disNoticeFlag;
	}

	/**************** TRANSIENT  *******************/
	private String partnerId;
	private String publishOrgId;
	
	
	
	/**
	 * Starts as an empty list, so getNotiecEs returns a list on a fresh instance; the setter
	 * replaces the reference rather than copying it, and the getter hands out that same list.
	 */
	private List<NoticeE> notiecEs = new ArrayList<NoticeE>();
	
	/**
	 * Written only by setDisNoticeFlag and read by no getter in this class.
	 */
	private String disNoticeFlag;
	private String systemFlagName;
	
	
	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}
	
	
	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public String getPublishOrgId() {
		return publishOrgId;
	}

	public void setPublishOrgId(String publishOrgId) {
		this.publishOrgId = publishOrgId;
	}
	
	public List<NoticeE> getNotiecEs() {
		return notiecEs;
	}

	public void setNotiecEs(List<NoticeE> notiecEs) {
		this.notiecEs = notiecEs;
	}

	public String getSystemFlagName() {
		return systemFlagName;
	}

	public void setSystemFlagName(String systemFlagName) {
		this.systemFlagName = systemFlagName;
	}

}
