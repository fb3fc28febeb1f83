/*
 * Reconciles each dealer partner of an organisation against stock figures read from a repository
 * view in a second database. For every partner with a client app number, it loads the view rows
 * for the shortened client number, the partner's local Stock rows and its preferred storage. It
 * then builds one CHECK_ADJUST document whose detail lines carry the differences, and hands it to
 * the adjust-stock service to post. run wraps the whole pass and records its outcome and duration
 * in a JobLog.
 */
package com.garlalin.crm.jobImpl;

import com.garlalin.crm.adjuststock.AdjustStockService;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.entity.AdjustStock;
import com.garlalin.crm.entity.AdjustStockDetails;
import com.garlalin.crm.entity.JobLog;
import com.garlalin.crm.entity.Stock;
import com.garlalin.crm.entity.Storage;
import com.garlalin.crm.job.JobService;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.DateUtils;
import com.garlalin.util.MathUtils;
import com.garlalin.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class InitRepositoryJob {
	@Autowired
	SessionFactory sessionFactory2;
	@Autowired
	BaseDao baseDao;
	@Autowired
	JobService jobService;
	@Autowired
	ClientService clientService;
	@Autowired
	AdjustStockService adjustStockService;

	/**
	 * Uses the organisation id from StringUtils.getOrgId for callers that pass none.
	 */
	public void run() {
		String orgId = StringUtils.getOrgId();
		run(orgId);
	}

	/**
	 * Does nothing, not even logging, when the org id has no cached partner. Otherwise the log
	 * gets state 1 and the summary text on success, or state 9 and the exception message on any
	 * exception, plus elapsed milliseconds and run type 1.
	 */
	public void run(String orgId) {
		Partner p = Cache.getPartner(orgId);
		if (p == null) {
			return;
		}
		JobLog log = new JobLog(null, DateUtils.now(), null,
				"initrepository");
		long start = System.currentTimeMillis();
		try {
			String rtn = initPartnerStocks(orgId);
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
	 * A partner is skipped when it has no client app number, when the view gives no rows for it,
	 * or when it owns no storage. count holds only partners whose adjustment was posted, and the
	 * returned summary text embeds it.
	 */
	public String initPartnerStocks(String orgId) {
		List<Partner> partners = Cache.getPartnersBySupplierId(orgId);
		String clientNo;
		List<Stock> dssStocks;
		List<Stock> cspStocks;
		Storage defaultStorage;
		int count = 0;
		for (Partner partner : partners) {
			if (StringUtils.isEmpty(partner.getClientAppNo())) {
				continue;
			}
			clientNo = subClientNo(partner.getClientAppNo());
			dssStocks = getDssPartnerStocks(partner.getId(), clientNo);
			defaultStorage = getPartnerDefaultStorage(partner.getId());
			if (dssStocks.size() == 0 || defaultStorage == null) {
				continue;
			}
			cspStocks = getCspPartnerStock(partner.getId());
			initParnterStock(partner.getId(), clientNo, dssStocks, cspStocks,
					defaultStorage);
			count++;
		}
		return "通过盘点差异更新了" + count + "个经销商的库存";
	}

	/**
	 * Posts with the same fixed operator id "1-1" that constructAdjustStock writes into the header
	 * and details.
	 */
	private void initParnterStock(String partnerId, String clientNo,
			List<Stock> dssStocks, List<Stock> cspStocks, Storage defaultStorage) {
		AdjustStock adjustStock = constructAdjustStock(partnerId, clientNo,
				dssStocks, cspStocks, defaultStorage);
		adjustStockService.saveAndUpdateStock(adjustStock, "1-1");
	}

	private void clearPartnerStock(String partnerId) {
		String hql = " delete Stock where partnerId=? ";
		Object[] args = { partnerId };
		baseDao.executeHQL(hql, args);
	}

	/**
	 * Takes the first of the partner's storages sorted by isAcquiesce descending, so a flagged
	 * storage wins over the others; null when the partner owns none.
	 */
	private Storage getPartnerDefaultStorage(String partnerId) {
		String hql = " from Storage where supplierId=? ";
		hql += " order by isAcquiesce desc ";
		Object[] args = { partnerId };
		List<Storage> ss = baseDao.findEntity(hql, args, Storage.class);
		if (ss.size() > 0) {
			return ss.get(0);
		}
		return null;
	}

	/**
	 * Current local stock rows for the partner, across all of its storages.
	 */
	private List<Stock> getCspPartnerStock(String partnerId) {
		String hql = "from Stock where partnerId=?";
		Object[] args = { partnerId };
		return baseDao.findEntity(hql, args, Stock.class);
	}

	/**
	 * Queries the view through the second session factory by zid. Column 1 gives the repository
	 * code, 3 the product number and 4 the quantity, parsed through its string form. Rows whose
	 * product number is not in the product cache are dropped. The session is opened per call and
	 * closed in finally, and an exception is printed and yields null.
	 */
	private List<Stock> getDssPartnerStocks(String partnerId, String clientNo) {
		Session session = sessionFactory2.openSession();
		String sql2 = "select * from V_TrackPartnerRepository where zid=:zid ";
		List<Stock> partnerStocks = new ArrayList<Stock>();
		try {
			List<Object[]> list = session.createSQLQuery(sql2)
					.setParameter("zid", clientNo).list();
			for (int i = 0; i < list.size(); i++) {
				Object[] row = list.get(i);
				String repositoryCode = (String) row[1];
				String productNo = (String) row[3];
				Double quantity = Double.valueOf(String.valueOf(row[4]));
				Product product = Cache.getProductByNo(productNo);
				if (product != null) {
					Stock stock = new Stock(null, repositoryCode, partnerId,
							product.getId(), quantity);
					partnerStocks.add(stock);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			session.close();
		}
		return partnerStocks;
	}

	/**
	 * Keeps only the text after the last dot when something follows it, e.g. "A.B.123" gives "123"
	 * and ".5" gives "5", while "123." is returned unchanged.
	 */
	private String subClientNo(String clientNo) {
		int pos = clientNo.lastIndexOf(".");
		if (pos >= 0 && clientNo.length() > pos + 1) {
			clientNo = clientNo.substring(pos + 1);
		}
		return clientNo;
	}

	/**
	 * The header and every detail share the partner's default storage and operator id "1-1". The
	 * adjust number comes from getNo.
	 */
	private AdjustStock constructAdjustStock(String partnerId,
			String clientNo, List<Stock> dssStocks, List<Stock> cspStocks,
			Storage defaultStorage) {
		AdjustStock adjustStock = new AdjustStock();
		adjustStock.setPartnerId(partnerId);
		adjustStock.setAdjustNumber(getNo(clientNo));
		adjustStock.setStorageId(defaultStorage.getId());
		adjustStock.setAdjustType("CHECK_ADJUST");
		adjustStock.setState("1");
		adjustStock.setCreateDt(DateUtils.now());
		adjustStock.setLastUpdateDt(DateUtils.now());
		adjustStock.setCreatorId(("1-1"));
		adjustStock.setLastUpdatorId(("1-1"));
		Set<String> diffedProductIds = new HashSet<String>();
		// 构造盘点差异历史记录
		for (Stock dssStock : dssStocks) {
			// One detail is made per view row. Only the first row for a product is compared with
			// local stock: HashSet.add returns false for a repeated product id, and such rows go
			// through calDiffer with an empty list, i.e. they carry their whole quantity. E.g.
			// view A=10 and A=5 with local A=7 give +3 and +5.
			AdjustStockDetails detail = new AdjustStockDetails();
			detail.setAdjustStockId(adjustStock.getId());
			detail.setProductId(dssStock.getProductId());
			detail.setStorageId(defaultStorage.getId());
			detail.setShopId(partnerId);
			detail.setState("1");
			detail.setReceiverId(partnerId);
			// 盘点的差异数量
			Double differ = diffedProductIds.add(dssStock.getProductId()) ? calDiffer(
					dssStock, cspStocks) : calDiffer(dssStock,
					new ArrayList<Stock>());
			detail.setAdjustQuantity(differ);
			detail.setCreateDt(DateUtils.now());
			detail.setLastUpdateDt(DateUtils.now());
			detail.setCreatorId("1-1");
			detail.setLastUpdatorId("1-1");
			adjustStock.getAdjustStockDetailss().add(detail);
		}
		// 处理前台库存中有，但最新的盘点差异数据中没有的产品
		for (Stock cspStock : cspStocks) {
			// A local product absent from every view row gets a detail that subtracts its whole
			// quantity, e.g. local B=4 gives -4.
			boolean has = false;
			for (Stock dssStock : dssStocks) {
				if (cspStock.getProductId().equals(dssStock.getProductId())) {
					has = true;
					break;
				}
			}
			if (!has) {
				AdjustStockDetails detail = new AdjustStockDetails();
				detail.setAdjustStockId(adjustStock.getId());
				detail.setProductId(cspStock.getProductId());
				detail.setAdjustQuantity(MathUtils.sub(0d, cspStock
						.getQuantity()));
				detail.setStorageId(defaultStorage.getId());
				detail.setShopId(partnerId);
				detail.setState("1");
				detail.setReceiverId(partnerId);
				detail.setCreateDt(DateUtils.now());
				detail.setLastUpdateDt(DateUtils.now());
				detail.setCreatorId(("1-1"));
				detail.setLastUpdatorId(("1-1"));
				adjustStock.getAdjustStockDetailss().add(detail);
			}
		}
		return adjustStock;
	}

	/**
	 * Client code followed by the current time to the minute, so the number is the code plus 12
	 * digits.
	 */
	private String getNo(String clientCode) {
		// 盘点单号：CLIENTCODE+yyyyMMddHHmm
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
		return clientCode + sdf.format(new Date());
	}

	/**
	 * Null quantities count as 0. Returns the view quantity minus the first matching local row's
	 * quantity, e.g. 10 and 7 give 3; with no match the view quantity is returned unchanged.
	 */
	private Double calDiffer(Stock dssStock, List<Stock> cspStocks) {
		Double dssQuantity = dssStock.getQuantity() == null ? new Double(0d)
				: dssStock.getQuantity();
		for (Stock cspStock : cspStocks) {
			if (cspStock.getProductId().equals(dssStock.getProductId())) {
				Double cspQuantity = cspStock.getQuantity() == null ? new Double(0d)
						: cspStock.getQuantity();
				Double differ = MathUtils.sub(dssQuantity, cspQuantity);
				return differ;
			}
		}
		return dssQuantity;
	}
}
