/*
 * Fills the inherited creation and update fields of each new contact: both timestamps are taken at
 * construction, the user fields get fixed strings, the modification number is 1 and the conflict
 * id is "0".
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseShopContacts;
import com.garlalin.util.DateUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * 《网点联系人》实体类，继承自<code>BaseShopContacts</code>类
 */
public class ShopContacts extends BaseShopContacts implements Serializable {

	public ShopContacts() {
		setCreated(new Date());
		setCreatedBy("temp");
		setLastUpdBy("abc");
		setLastUpd(DateUtils.now());
		setDbLastUpd(DateUtils.now());
		setModificationNum(1L);
		setConflictId("0");
		setDbLastUpdSrc("abc");
	}
}
