/*
 * Rebuilds expiry-warning summaries per dealer partner. Enabled Warning records for the
 * organisation's partners are loaded once and then split per partner. For each partner with
 * warnings, barcode counts from a view in the second database are grouped by item, batch and
 * production date, then totalled into WarSummary records for batches past each warning's
 * threshold. The partner's existing summaries are then replaced by the new ones, and run logs the
 * outcome and duration in a JobLog.
 */
package com.garlalin.crm.jobImpl;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.entity.JobLog;
import com.garlalin.crm.entity.WarSummary;
import com.garlalin.crm.entity.Warning;
import com.garlalin.crm.job.JobService;
import com.garlalin.crm.view.Partner;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class InitWarningSummaryJob {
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
	 * State 1 with the summary text on success, state 9 with the message on exception. Nothing
	 * runs or is logged when the org has no cached partner.
	 */
	public void run(String orgId) {
		Partner p = Cache.getPartner(orgId);
		if (p == null) {
			return;
		}
		JobLog log = new JobLog(null, DateUtils.now(), null,
				"initwarningsummary");
		long start = System.currentTimeMillis();
		try {
			String rtn = initWaringSummarys(orgId);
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
	 * Null or empty input is returned as is. Otherwise it keeps the text after the last dot when
	 * that dot is not first and something follows, e.g. "A.7" gives "7".
	 */
	private String simpleClientNo(String clientNo) {
		if (StringUtils.isEmpty(clientNo)) {
			return clientNo;
		}
		int pos = clientNo.lastIndexOf(".");
		if (pos > 0 && clientNo.length() > pos + 1) {
			clientNo = clientNo.substring(pos + 1);
		}
		return clientNo;
	}

	/**
	 * Keyed by short client number; a later partner with the same short number overwrites the
	 * earlier one.
	 */
	private Map<String, Partner> getPartners(String orgId) {
		List<Partner> partners = Cache.getPartnersBySupplierId(orgId);
		Map<String, Partner> partnerMap = new HashMap<String, Partner>();
		for (Partner partner : partners) {
			if (StringUtils.isEmpty(partner.getClientAppNo())) {
				continue;
			}
			String clientNo = simpleClientNo(partner.getClientAppNo());
			partnerMap.put(clientNo, partner);
		}
		return partnerMap;
	}

	/**
	 * Keeps enabled warnings (isUse 'Y') whose customer id equals the id of some partner in the
	 * map, found by a linear scan of the map's values.
	 */
	private List<Warning> getWarnings(Map<String, Partner> partnerMap) {
		String hql = " from Warning where isUse='Y' ";
		List<Warning> warnings = new ArrayList<Warning>();
		for (Warning warning : baseDao.findEntity(hql, Warning.class)) {
			String id = warning.getCustomerId();
			Partner p = null;
			for (String key : partnerMap.keySet()) {
				Partner partner = partnerMap.get(key);
				if (partner.getId().equals(id)) {
					p = partner;
					break;
				}
			}
			if (p != null) {
				warnings.add(warning);
			}
		}
		return warnings;
	}

	private List<Warning> getParnterWarnings(List<Warning> all, String partnerId) {
		List<Warning> warnings = new ArrayList<Warning>();
		for (Warning warning : all) {
			if (partnerId.equals(warning.getCustomerId())) {
				warnings.add(warning);
			}
		}
		return warnings;
	}

	/**
	 * Row columns are 1 item code, 2 batch, 3 production date and 4 the grouped count, cast to
	 * Integer. Each row is checked against every warning, and rows without a production date add
	 * nothing.
	 */
	private int initWaringSummary(String partnerId, String clientNo,
			List<Warning> warnings) {
		Session session = sessionFactory2.openSession();
		int count = 0;
		try {
			String sql2 = "select zid,itemcode,batch,productionDate,count(itemcode) from V_DealerBarcodeLib where zid=:zid"
					+ " group by zid,itemcode,batch,productionDate";
			List<Object[]> list = session.createSQLQuery(sql2)
					.setParameter("zid", clientNo).list();
			Map<String, WarSummary> summarys = new HashMap<String, WarSummary>();
			for (int i = 0; i < list.size(); i++) {
				Object[] row = list.get(i);
				String itemcode = (String) row[1];
				String batch = (String) row[2];
				Date productionDate = (Date) row[3];
				int quantity = (Integer) row[4];
				for (Warning warning : warnings) {
					if (productionDate == null) {
						continue;
					}
					Long splitDays = DateUtils.getDays(productionDate,
							DateUtils.now());
					Long days = warning.getExpireDays();
					// A row counts once its age in days reaches 730 minus the warning's
					// expireDays, e.g. expireDays 30 needs 700 days or more; younger rows are
					// skipped.
					if (splitDays < 365 * 2l - days) {// 没处于过期状态
						continue;
					}
					// Totals are kept per item, batch and expire days, so rows that differ only in
					// production date add into one summary.
					String key = itemcode + "-" + batch + "-" + days;
					WarSummary summary = summarys.get(key);
					if (summary == null) {
						summary = new WarSummary(batch, partnerId, clientNo,
								itemcode, 0d, warning.getExpireDays() + "");
						summary.setCreateDt(DateUtils.now());
						summary.setLastUpdateDt(DateUtils.now());
						summary.setCreatorId(("1-1"));
						summary.setLastUpdatorId(("1-1"));
						summarys.put(key, summary);
					}
					summary.setSummaryTotal(summary.getSummaryTotal() + quantity);
				}
			}
			Object[] args = { partnerId };
			// The partner's old summaries are deleted before saving. Only summaries with a nonzero
			// total are saved and counted.
			baseDao.executeHQL("delete from WarSummary where dealerId=?", args);
			for (String key : summarys.keySet()) {
				WarSummary summary = summarys.get(key);
				if (summary.getSummaryTotal() == 0d) {
					continue;
				}
				baseDao.save(summary);
				count++;
			}
			return count;
		} finally {
			session.close();
		}
	}

	/**
	 * Partners without warnings are skipped, which leaves their existing summaries untouched. The
	 * returned text embeds the number of summaries saved across all partners.
	 */
	private String initWaringSummarys(String orgId) {
		Map<String, Partner> partnerMap = getPartners(orgId);
		List<Warning> all = getWarnings(partnerMap);
		int count = 0;
		for (String clientNo : partnerMap.keySet()) {
			String partnerId = partnerMap.get(clientNo).getId();
			List<Warning> warnings = getParnterWarnings(all, partnerId);
			if (warnings == null || warnings.size() == 0) {
				continue;
			}
			count += initWaringSummary(partnerId, clientNo, warnings);
		}
		return "更新产品效期数:" + count;
	}
}
