/*
 * Looks up, lists, creates and expires Storage records (warehouses) through the shared BaseDao,
 * building HQL strings with positional arguments that are added in the same order as their
 * placeholders. Most queries are scoped by supplierId, and an invalidDate set by updateDate hides
 * a record from the unpaged list once that moment has passed. The uniqueness checks findCode and
 * findIsAcquiesce accept an id to exclude, so an edited record is not counted against itself.
 * addStorage saves a default record and only then calls the cache's initStorages.
 */
package com.garlalin.crm.storage;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.Storage;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("storageService")
public class StorageService {

	@Autowired
	BaseDao baseDao;
	@Autowired
	Cache cache;

	/**
	 * Never returns null: a null id or a missing row both yield a new, empty Storage.
	 */
	public Storage get(String id) {
		Storage storage = null;
		if (id != null) {
			storage = baseDao.get(Storage.class, id);
		}
		if (storage == null) {
			storage = new Storage();
		}
		return storage;
	}

	public void save(Storage obj) {
		this.baseDao.save(obj);
	}

	public Page getList(int pageno, StorageCondition condition) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// The supplier filter is always applied; the optional filters below are added only for
		// non-empty values.
		hql.append(" from Storage o where supplierId =? ");
		args.add(condition.getSupplierId());
		if (StringUtils.isNotEmpty(condition.getStorageBelongs())) {
			hql.append(" and o.storageBelongs = ? ");
			args.add(condition.getStorageBelongs());
		}
		if (StringUtils.isNotEmpty(condition.getStorageType())) {
			hql.append(" and o.storageType = ? ");
			args.add(condition.getStorageType());
		}
		if (StringUtils.isNotEmpty(condition.getStorageCode())) {
			hql.append(" and o.storageCode like ? ");
			// Code and name are matched as substrings, e.g. a code filter of 10 becomes %10% and
			// matches 1001.
			args.add("%" + condition.getStorageCode() + "%");
		}
		if (StringUtils.isNotEmpty(condition.getStorageName())) {
			hql.append(" and o.storageName like ? ");
			args.add("%" + condition.getStorageName() + "%");
		}
		// Newest records come first within each page of Constant.DEFAULT_ROWS rows.
		hql.append(" order by createDt desc ");

		return this.baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
	}

	/**
	 * 根据供应商id去仓库信息
	 */
	public List<Storage> getList(String partnerId) {

		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append(" from Storage o where supplierId =? ");
		args.add(partnerId);

		// 查询未失效
		hql.append(" and nvl(invalidDate,?) >= ? ");
		Date newdate = DateUtils.now();

		args.add(DateUtils.getEndTime());
		args.add(newdate);

		return baseDao.findEntity(hql.toString(), args.toArray(), Storage.class);
	}

	public void update(Storage obj) {
		baseDao.update(obj);
	}

	public void updateDate(String id) {
		Storage s = baseDao.get(Storage.class, id);
		// Sets the expiry to the current moment rather than deleting the row.
		s.setInvalidDate(DateUtils.now());
		baseDao.update(s);
	}

	public boolean findCode(String supplierId, String storageCode, String id) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append(" from Storage o where supplierId =? and storageCode =? ");
		args.add(supplierId);
		args.add(storageCode);
		// Excluding the record's own id lets an edit keep its existing code without being reported
		// as a duplicate.
		if (StringUtils.isNotNull(id)) {
			hql.append(" and id != ? ");
			args.add(id);
		}
		Storage storage = baseDao.findFirstEntity(hql.toString(), args.toArray(), Storage.class);
		// True when another record of this supplier already uses the code.
		if (StringUtils.isNotNull(storage)) {
			return true;
		}
		return false;
	}

	public Storage getStorage(String partnerId) {
		StringBuffer hql = new StringBuffer(" from Storage o where supplierId =? and isAcquiesce = 'Y' ");
		return this.baseDao.findFirstEntity(hql.toString(), new Object[] { partnerId }, Storage.class);
	}

	public boolean findIsAcquiesce(String supplierId, String id) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append(" from Storage o where supplierId =? and isAcquiesce = 'Y' ");
		args.add(supplierId);
		// Same self-exclusion as in findCode, for the single default ('Y') record per supplier.
		if (StringUtils.isNotNull(id)) {
			hql.append(" and id != ? ");
			args.add(id);
		}
		Storage storage = baseDao.findFirstEntity(hql.toString(), args.toArray(), Storage.class);
		if (StringUtils.isNotNull(storage)) {
			return true;
		}
		return false;
	}

	/**
	 * 得到由仓库编号
	 */
	public Storage getCodeBySupplier(String code) {

		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append(" from Storage o where storageCode = ? ");
		args.add(code);

		return baseDao.findFirstEntity(hql.toString(), args.toArray(), Storage.class);
	}

	/**
	 * 判断仓库 是否已经编号
	 */
	public boolean isCodeBySupplier(String code) {

		// Returns true only when no record, of any supplier, has this code.
		if (StringUtils.isNotNull(getCodeBySupplier(code))) {
			return false;
		}

		return true;
	}

	public void addStorage(String partnerId, Employee me) {
		Storage storage = new Storage();
		storage.fillInitData(me);
		storage.setStorageName("默认仓");
		storage.setAddress("默认仓");
		storage.setStorageBelongs("OWNER");
		storage.setStorageType("PRODUCT");
		storage.setIsAcquiesce("Y");
		storage.setStorageCode("1001");
		storage.setSupplierId(partnerId);

		this.baseDao.save(storage);

		// Called after the save so the default record exists before initStorages runs.
		this.cache.initStorages();
	}

}
