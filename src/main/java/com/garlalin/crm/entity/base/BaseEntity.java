package com.garlalin.crm.entity.base;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.Entity;
import com.garlalin.util.DateUtils;

import java.util.Date;

/**
 * Base of the program's entities: the audit stamps that forms and services fill (creator and
 * last updater with their dates), the Siebel row stamps of synchronised tables, and the common
 * name and type.
 */
public abstract class BaseEntity extends Entity {

	private String name;
	private String type;

	/**
	 * These four audit stamps are the only fields the methods below write. The Siebel row stamps
	 * from created on are left to whatever loads or syncs the row.
	 */
	private Date createDt;
	private String creatorId;
	private Date lastUpdateDt;
	private String lastUpdatorId;

	private Date created;
	private String createdBy;
	private Date lastUpd;
	private String lastUpdBy;
	private Long modificationNum;
	private String conflictId;
	private Date dbLastUpd;
	private String dbLastUpdSrc;

	/**
	 * Stamps a new record as created and last updated now by the given employee.
	 */
	public void fillInitData(Employee e) {
		// e must not be null, since its id is read here. createDt and lastUpdateDt come from
		// separate DateUtils.now() calls, so this code does not make them equal.
		setCreateDt(DateUtils.now());
		setCreatorId(e.getId());
		updateLastData(e);
	}

	/**
	 * Stamps the record as saved by the given employee: as new when no stored record is given,
	 * else as updated, keeping the creator and creation date of the stored record.
	 */
	public void fillInitData(BaseEntity stored, Employee e) {
		if (stored == null) {
			// This call dispatches to a subclass override, so for BasePartner the parent-partner
			// fill also runs on the new-record path.
			fillInitData(e);
		} else {
			updateLastData(e);
			// The creator is copied from the stored record after the update stamp. Any creator or
			// creation date carried in by the incoming data is therefore always replaced by the
			// stored values.
			setCreateDt(stored.getCreateDt());
			setCreatorId(stored.getCreatorId());
		}
	}

	/**
	 * Stamps the record as last updated now by the given employee.
	 */
	public void updateLastData(Employee e) {
		setLastUpdateDt(DateUtils.now());
		setLastUpdatorId(e.getId());
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getCreatorName() {
		// Resolved through Cache on every call and never stored, so the name follows the cache's
		// current contents.
		return Cache.getEmployeeName(getCreatorId());
	}

	public Date getLastUpdateDt() {
		return lastUpdateDt;
	}

	public void setLastUpdateDt(Date lastUpdateDt) {
		this.lastUpdateDt = lastUpdateDt;
	}

	public String getLastUpdatorId() {
		return lastUpdatorId;
	}

	public void setLastUpdatorId(String lastUpdatorId) {
		this.lastUpdatorId = lastUpdatorId;
	}

	public String getLastUpdatorName() {
		return Cache.getEmployeeName(getLastUpdatorId());
	}

	public Date getCreated() {
		return created;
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

	public String getDbLastUpdSrc() {
		return dbLastUpdSrc;
	}

	public void setDbLastUpdSrc(String dbLastUpdSrc) {
		this.dbLastUpdSrc = dbLastUpdSrc;
	}
}
