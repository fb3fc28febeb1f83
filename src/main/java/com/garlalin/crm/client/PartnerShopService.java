package com.garlalin.crm.client;

import com.garlalin.crm.view.PartnerShop;
import com.garlalin.framework.dao.BaseDao;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Reads the partners and shops of the partner and shop view.
 */
@Service
public class PartnerShopService {

	/**
	 * Set by Spring through field injection, so an instance made with new has no DAO to read with.
	 */
	@Autowired
	BaseDao baseDao;

	/** The partner or shop of the given id, null for none. */
	public PartnerShop get(String id) {
		return baseDao.get(PartnerShop.class, id);
	}
}
