/*
 * Rebuilds the local stock of an organisation's dealer partners wholesale from the entire
 * repository view. Partners are keyed by their shortened client number, and view rows are matched
 * to them through column 5. The resulting Stock rows are each given a storage of their partner,
 * after which the partners' old stock is deleted and the new rows saved. run records the outcome
 * and elapsed time in a JobLog.
 */
package com.garlalin.crm.jobImpl;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.entity.JobLog;
import com.garlalin.crm.entity.Stock;
import com.garlalin.crm.entity.Storage;
import com.garlalin.crm.job.JobService;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Earlier variant: deletes the partners' stocks, then inserts fresh Stock rows read from the
 * whole view instead of posting adjustments.
 */
@Component
public class InitRepositoryJobOld {
	@Autowired
	SessionFactory sessionFactory2;
	@Autowired
	BaseDao baseDao;
	@Autowired
	JobService jobService;
	@Autowired
	ClientService clientService;

	public void run() {
		String orgId = StringUtils.getOrgId();
		run(orgId);
	}

	/**
	 * Logs state 9 only for exceptions escaping _initRepository. With no cached partner for the
	 * org, nothing runs or is logged.
	 */
	public void run(String orgId) {
		Partner p = Cache.getPartner(orgId);
		if (p == null) {
			return;
		}
		JobLog log = new JobLog(null, DateUtils.now(), null, "initrepository");
		long start = System.currentTimeMillis();
		try {
			String rtn = _initRepository(orgId);
			log.setState(1);
			log.setRemark(rtn);
		} catch (Exception e) {
			e.printStackTrace();
			log.setState(9);
			log.setRemark(e.getMessage());
		}
		long end = System.currentTimeMillis();
		log.setUseTime(end - start);
		log.setOrgId(orgId);
		log.setRunType(1);
		jobService.save(log);

	}

	/**
	 * The short client number is the text after the last dot when that dot is not the first
	 * character and something follows it, e.g. "A.7" gives "7" but ".7" stays ".7". A later
	 * partner with the same short number replaces the earlier one.
	 */
	private Map<String, Partner> getPartners(String orgId) {
		List<Partner> partners = Cache.getPartnersBySupplierId(orgId);
		Map<String, Partner> partnerMap = new HashMap<String, Partner>();
		for (Partner partner : partners) {
			String clientNo = partner.getClientAppNo();
			if (StringUtils.isEmpty(clientNo)) {
				continue;
			}
			int pos = clientNo.lastIndexOf(".");
			if (pos > 0 && clientNo.length() > pos + 1) {
				clientNo = clientNo.substring(pos + 1);
			}
			partnerMap.put(clientNo, partner);
		}
		return partnerMap;
	}

	/**
	 * Joins the map's values as quoted, comma-separated literals in HashMap order, e.g. p1 and p2
	 * give 'p1','p2'. The trailing comma is cut, and an empty map gives an empty string.
	 */
	private String getInSql(Map<String, String> partnerIds) {
		StringBuffer sb = new StringBuffer();
		for (String key : partnerIds.keySet()) {
			String value = partnerIds.get(key);
			sb.append("'");
			sb.append(value);
			sb.append("',");
		}
		String str = sb.toString();
		if (str.length() > 0) {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}

	/**
	 * With an empty map the supplier filter is omitted and all storages are returned. Sorting by
	 * isAcquiesce descending puts flagged storages first.
	 */
	private List<Storage> getPartnerStorages(Map<String, String> partnerIds) {
		String str = getInSql(partnerIds);
		String hql = " from Storage where 1=1 ";
		if (partnerIds.size() > 0) {
			hql += " and supplierId in (" + str + ") ";
		}
		hql += " order by isAcquiesce desc ";
		return baseDao.findEntity(hql, Storage.class);
	}

	/**
	 * Deletes the partners' old stock rows. With no partner ids nothing is deleted.
	 */
	private void clearPartnerStorages(Map<String, String> partnerIds) {
		if (partnerIds.size() == 0) {
			return;
		}
		String str = getInSql(partnerIds);
		String hql = " delete Stock where 1=1 ";
		if (partnerIds.size() > 0) {
			hql += " and partnerId in (" + str + ") ";
		}

		baseDao.executeHQL(hql);
	}

	/**
	 * Takes the first storage of the stock's partner in list order, which is the flagged one given
	 * the query's sort; with no match, storageId is left as it was.
	 */
	private void setRepository(Stock stock, List<Storage> storages) {
		if (storages == null) {
			return;
		}
		String partnerId = stock.getPartnerId();
		for (Storage s : storages) {
			if (s.getSupplierId().equals(partnerId)) {
				stock.setStorageId(s.getId());
				break;
			}
		}
	}

	/**
	 * Storages are loaded once, so matching uses the in-memory list. Stocks with no matching
	 * storage are skipped. Errors are returned as the summary text rather than
	 * thrown, so run still logs state 1.
	 */
	private String _initRepository(String orgId) {
		Map<String, Partner> partnerMap = getPartners(orgId);
		Session session = sessionFactory2.openSession();
		String sql2 = "select * from V_TrackPartnerRepository";
		Map<String, String> partnerIds = new HashMap<String, String>();

		try {
			List<Object[]> list = session.createSQLQuery(sql2).list();
			List<Stock> stocks = new ArrayList<>();
			for (int i = 0; i < list.size(); i++) {
				Object[] row = list.get(i);
				String s = (String) row[0];
				String repositoryCode = (String) row[1];
				String productNo = (String) row[3];
				Double quantity = Double.valueOf(String.valueOf(row[4]));
				// Column 5 carries the partner's short client number. Rows for unknown partners or
				// products are dropped, and partnerIds collects just the partners that produced
				// rows.
				String partnerNo = (String) row[5];
				Partner partner = partnerMap.get(partnerNo);
				if (partner != null) {
					Product product = Cache.getProductByNo(productNo);
					if (product != null) {
						Stock stock = new Stock(null, repositoryCode,
								partner.getId(), product.getId(), quantity);
						partnerIds.put(partner.getId(), partner.getId());
						stocks.add(stock);
					}
				}
			}
			// Storages are read before the delete. Both steps cover only partners found in the
			// view, so partners without view rows keep their stock.
			List<Storage> storages = getPartnerStorages(partnerIds);
			clearPartnerStorages(partnerIds);
			int count = 0;
			for (Stock stock : stocks) {
				setRepository(stock, storages);
				if (StringUtils.isEmpty(stock.getStorageId())) {
					continue;
				}
				count++;
				baseDao.save(stock);
			}
			return "更新产品库存数:" + count;
		} catch (Exception e) {
			return e.getMessage();
		} finally {
			session.close();
		}
	}
}
