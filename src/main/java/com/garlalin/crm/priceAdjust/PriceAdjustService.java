/*
 * Manages price adjustment headers (PriceAdjust) and their detail rows (PrAdjdetail) through
 * BaseDao, with region-scoped HQL searches. Most searches join details to Customer and keep only
 * customers whose areaCode or bigAreaCode is in the region id list that personnelService returns
 * for the user. That list is pasted into the query text, while all other filters are bound as
 * positional parameters. Saving and updating write the header first and then each detail, with the
 * detail's adjustmentId set to the header id. Deleting by id only closes the header by setting its
 * end date; deleting by object removes the header and all of its details.
 */
package com.garlalin.crm.priceAdjust;

import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.PrAdjdetail;
import com.garlalin.crm.entity.PriceAdjust;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("priceadjustService")
public class PriceAdjustService {
	@Autowired
	BaseDao baseDao;
	@Autowired
	PersonnelService personnelService;
	/**
	 * Loads the header by id and attaches only the details whose applyer is a customer in the
	 * employee's regions, so different users can see different detail lists for the same header.
	 */
	public PriceAdjust get(String id, Employee em) {
		// If the DAO finds no header and returns null, the p.getId() call below fails.
		PriceAdjust p = baseDao.get(PriceAdjust.class, id);
		List<PrAdjdetail> list = null;
		Object[] args = new Object[] {
				p.getId()
		};
		// The same region string fills both in (...) lists, so it must already be in the
		// comma-separated form that HQL accepts inside the parentheses.
		String regionids = personnelService.getFRegionsByUserId(em.getId());
		list = baseDao
				.findEntity(
						new StringBuilder(
								"from PrAdjdetail p,Customer c  where ( c.areaCode in (")
								.append(regionids)
								.append(") or c.bigAreaCode in (")
								.append(regionids)
								.append(") ) and p.adjustmentId = ? and p.applyerId = c.applyerId")
								.toString(), args, PrAdjdetail.class);
		p.setPrAdjdetailList(list);
		return p;
	}

	public void save(PriceAdjust obj) {
		baseDao.save(obj);
		// The header is saved before this block. Failures while saving details are printed and
		// rethrown, so the caller sees that the save failed.
		try {
			List<PrAdjdetail> list = obj.getPrAdjdetailList();
			// A null detail list throws NullPointerException, which the catch below wraps, so a
			// header saved without details surfaces as a failed save.
			for (PrAdjdetail prAdjdetail : list) {
				// The header id is only known after the save above, which is why the header is
				// saved first and each detail is linked to it here.
				prAdjdetail.setAdjustmentId(obj.getId());
				baseDao.save(prAdjdetail);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public void updatePriceAdjust(PriceAdjust pa) {
		// Only the header row is written; its details are left unchanged.
		baseDao.update(pa);

	}

	/**
	 * Searches in two passes: the join finds matching header ids, then a second query pages those
	 * headers, so each header appears once even when several of its details match.
	 */
	public Page getList(int pageno, PriceAdjustCondition condition) {
		StringBuffer HQL = new StringBuffer();
		String regionids = personnelService.getFRegionsByUserId(condition
				.getEm().getId());
		HQL.append(new StringBuilder(
				" select o.id from PriceAdjust o, PrAdjdetail p ,Customer c where  ( c.areaCode in (")
				.append(regionids).append(") or c.bigAreaCode in (")
				.append(regionids)
				.append(") ) and c.applyerId = p.applyerId  ").toString());
		HQL.append(" and o.id = p.adjustmentId ");
		// Every optional filter appends its clause and its argument together, which keeps the ?
		// placeholders and the argument positions aligned.
		List<Object> args = new ArrayList<Object>();
		if (StringUtils.isNotEmpty(condition.getAdjustmentName())) {
			HQL.append(" and o.adjustmentName like ? ");
			args.add(new StringBuilder("%").append(condition.getAdjustmentName())
					.append("%").toString());
		}
		if (StringUtils.isNotEmpty(condition.getSupplierId())) {
			HQL.append("and o.supplierId = ? ");
			args.add(condition.getSupplierId());
		}
		// Start and end bound the header's startDate as a half-open range, from startDate
		// inclusive to endDateHQL exclusive.
		if (StringUtils.isNotNull(condition.getStartDate())) {
			HQL.append(" and o.startDate >= ? ");
			args.add(condition.getStartDate());
		}
		if (StringUtils.isNotNull(condition.getEndDateHQL())) {
			HQL.append(" and o.startDate < ? ");
			args.add(condition.getEndDateHQL());
		}
		if (StringUtils.isNotEmpty(condition.getApplyerId())) {
			HQL.append(" and p.applyerId = ? ");
			args.add(condition.getApplyerId());
		}
		if (StringUtils.isNotEmpty(condition.getProductId())) {
			HQL.append(" and p.productId = ? ");
			args.add(condition.getProductId());
		}
		if (StringUtils.isNotNull(condition.getPrice())) {
			HQL.append(" and p.price = ? ");
			args.add(condition.getPrice());
		}
		if (StringUtils.isNotNull(condition.getMarkUp())) {
			HQL.append(" and p.markUp = ? ");
			args.add(condition.getMarkUp());
		}
		if (StringUtils.isNotNull(condition.getDisCount())) {
			HQL.append(" and p.disCount = ? ");
			args.add(condition.getDisCount());
		}
		if (StringUtils.isNotEmpty(condition.getRemark())) {
			HQL.append(" and p.remark like ? ");
			args.add(new StringBuilder("%").append(condition.getRemark())
					.append("%").toString());
		}
		/**
		 * 汇总是否使用
		 */
		if (StringUtils.isNotEmpty(condition.getIsUse())) {
			// "Y" keeps headers in force now: started before now and either ending after now or
			// having no end date. Any other non-empty value keeps headers whose endDate is at or
			// before now.
			if ("Y".equals(condition.getIsUse())) {
				HQL.append(" and o.startDate < ? and (o.endDate > ? or o.endDate is null) ");
				args.add(new Date());
				args.add(new Date());
			} else {
				HQL.append(" and o.endDate <= ? ");
				args.add(new Date());
			}
		}

		HQL.append("order by o.createDt desc ");
		List<Object> list = baseDao.findEntity(HQL.toString(), args.toArray(),
				Object.class);
		// The joined query returns one id per matching detail. LinkedHashSet drops repeats but
		// keeps the createDt-descending order; for example, ids A, A, B become A, B.
		Set<String> set = new LinkedHashSet<String>();
		for (Object obj : list) {
			set.add((String) obj);
		}
		if (set.size() > 0) {
			// Builds one placeholder per id and trims the trailing comma; for two ids, "?,?,"
			// becomes "?,?".
			String pf = "";
			for (String s : set) {
				pf = new StringBuilder(pf).append("?,").toString();
			}
			pf = pf.substring(0, pf.length() - 1);
			String hql = " from PriceAdjust p where p.id in ( " + pf + ") order by createDt desc";
			Page page = baseDao.search(hql, set.toArray(), Constant.DEFAULT_ROWS, pageno);
			return page;
		}
		// An empty id set skips the second query, because an empty in () list would not be valid
		// HQL.
		return new Page(new ArrayList(), 1, Constant.DEFAULT_ROWS, 0);
	}

	/**
	 * Writes the header, then stamps each detail with the employee and the header id. Details with
	 * a non-empty id are updated and the rest are inserted, so details removed by the caller are
	 * not deleted here.
	 */
	public void update(PriceAdjust obj, Employee me) {
		baseDao.update(obj);
		try {
			List<PrAdjdetail> list = obj.getPrAdjdetailList();
			for (PrAdjdetail pa : list) {
				pa.fillInitData(me);
				pa.setAdjustmentId(obj.getId());
				if (StringUtils.isNotEmpty(pa.getId())) {
					baseDao.update(pa);
				} else { // 新添加的
					baseDao.save(pa);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public void delete(String id) {
		// A soft delete: the header stays in the database but gets an end date of now. A later
		// isUse search with a value other than "Y" therefore matches it, because endDate <= now.
		PriceAdjust qyAllot = baseDao.get(PriceAdjust.class, id);
		qyAllot.setEndDate(DateUtils.now());
		baseDao.update(qyAllot);
	}

	public void delete(PriceAdjust obj) {
		Object args[] = { obj.getId() };
		// The header is removed first, then all of its details in a single bulk HQL delete keyed
		// on adjustmentId.
		baseDao.delete(obj);
		baseDao.executeHQL("delete PrAdjdetail where adjustmentId =?", args);
	}
	
	public void deletePA(String id){
		// Removes a single detail row by its id and leaves the header in place.
		baseDao.deleteById(PrAdjdetail.class, id);
	}

	/**
	 * Returns the details that are in effect on findDate, where both the header's date window and
	 * the detail's own window must contain that date.
	 */
	public List<PrAdjdetail> getList(String applyerId, String supplierId,
			Date findDate) {
		List<Object> args = new ArrayList<Object>();
		StringBuffer HQL = new StringBuffer();

		HQL.append("from PriceAdjust p,PrAdjdetail a where a.adjustmentId = p.id ");

		if (StringUtils.isNotEmpty(supplierId)) {
			HQL.append(" and p.supplierId = ?");
			args.add(supplierId);
		}
		if (StringUtils.isNotEmpty(applyerId)) {
			HQL.append(" and a.applyerId = ?");
			args.add(applyerId);
		}
		// nvl replaces a missing endDate with DateUtils.getEndTime(), so open-ended headers or
		// details count as still running on findDate.
		HQL.append(" and p.startDate <= ? and nvl(p.endDate,?) >= ? ");
		args.add(findDate);
		args.add(DateUtils.getEndTime());
		args.add(findDate);

		HQL.append(" and a.startDate <= ? and nvl(a.endDate,?) >= ? ");
		args.add(findDate);
		args.add(DateUtils.getEndTime());
		args.add(findDate);

		HQL.append(" order by p.createDt desc ");
		List<Object[]> objects = baseDao.findEntity(HQL.toString(),
				args.toArray(), Object[].class);
		List<PrAdjdetail> list = new ArrayList<PrAdjdetail>();
		// Each row of "from PriceAdjust p, PrAdjdetail a" is a pair in that order, so element 1 is
		// the detail.
		for (Object[] obj : objects) {
			list.add((PrAdjdetail) obj[1]);
		}
		return list;
	}

	// 判断经销商与产品是否存在价格调整单中
	public boolean isApplyer(String applyerId, String productId, Date startDate) {
		// Returns true when the first page of matching details is non-empty. With every argument
		// null or empty, any existing detail makes it true.
		boolean isexist = false;
		StringBuffer HQL = new StringBuffer();
		HQL.append("from PrAdjdetail g where 1=1");
		List<Object> args = new ArrayList<Object>();
		
		if(startDate != null) {
			HQL.append("and g.startDate = ?");
			args.add(startDate);
		}
		if (StringUtils.isNotEmpty(applyerId)) {
			HQL.append("and g.applyerId = ?");
			args.add(applyerId);
		}
		if (StringUtils.isNotEmpty(productId)) {
			HQL.append("and g.productId = ?");
			args.add(productId);
		}
		Page page = baseDao.search(HQL.toString(), args.toArray(),
				Constant.DEFAULT_ROWS, 0);
		if(page.getList().size()>0){
			isexist = true;
		}
		return isexist;
	}
	//pr_adjdetail 分页查询
	Page getPrAdjdetails(PrAdjdetailCondition con)
	{	
		StringBuffer sb=new StringBuffer();
		List<Object> args=new ArrayList<Object>();
		String regionids = personnelService.getFRegionsByUserId(con.getEm()
				.getId());
		sb.append(new StringBuilder("from PrAdjdetail p,Customer c where ( c.areaCode in (").append(regionids).append(") or c.bigAreaCode in (").append(regionids).append(") ) and p.applyerId = c.applyerId and p.adjustmentId = ? ").toString());
		args.add(con.getId());
		if(StringUtils.isNotEmpty(con.getApplyerId()))
		{
			sb.append(" and p.applyerId=? ");
			args.add(con.getApplyerId());			
		}
		if(StringUtils.isNotEmpty(con.getProductId()))
		{
			sb.append(" and p.productId=? ");
			args.add(con.getProductId());
		}
		Page pg =baseDao.search(sb.toString(), args.toArray(), con.getRowsize(), con.getPageno());
		// Rows come back as [detail, customer] pairs; only the detail at element 0 is kept, and
		// the page's list is replaced with those details.
		List<Object[]> obs=pg.getList();
		List<PrAdjdetail> page = new ArrayList<PrAdjdetail>();
		for (Object[] ob : obs) {
			page.add((PrAdjdetail) ob[0]);
		}
		pg.setList(page);
		return pg;
	}
	
	/**
	 * Returns true when another header with the same supplier and name already exists. Passing the
	 * header's own id excludes that header, so renaming a header to its current name does not
	 * count as a clash.
	 */
	public boolean validateName(String name,String id,String partnerId)
	{
		StringBuffer sb=new StringBuffer();
		List<Object> args=new ArrayList<Object>();
		sb.append("from PriceAdjust where supplierId = ? and adjustmentName = ? ");
		args.add(partnerId);
		args.add(name);
		if(StringUtils.isNotEmpty(id))
		{
			sb.append(" and id != ? ");
			args.add(id);
		}
		PriceAdjust pa =baseDao.findFirstEntity(sb.toString(), args.toArray(), PriceAdjust.class);
		if(StringUtils.isNotNull(pa))
		{
			return true;
		}else
		{
			return false;
		}
	}
	
	
	
	/**
	 * Applies the same region scope and filters as the paged getList, plus an optional header id.
	 * Unlike getList, it returns the raw joined rows without de-duplicating ids or paging.
	 */
	public List<Object> findPriceAdjust(PriceAdjustCondition con,String id){
		StringBuffer HQL = new StringBuffer();
		String regionids = personnelService.getFRegionsByUserId(con.getUserId());
		HQL.append(new StringBuilder("  from PriceAdjust o, PrAdjdetail p ,Customer c where  ( c.areaCode in (").append(regionids).append(") or c.bigAreaCode in (").append(regionids).append(") ) and c.applyerId = p.applyerId  ").toString());
		HQL.append(" and o.id = p.adjustmentId ");
		List<Object> args = new ArrayList<Object>();
		
		if (StringUtils.isNotEmpty(con.getSupplierId())) {
			HQL.append("and o.supplierId = ? ");
			args.add(con.getSupplierId());
		}
		
		if (StringUtils.isNotEmpty(id)) {
			HQL.append("and o.id = ? ");
			args.add(id);
		}
		// 封装查询公共条件
		// o.adjustmentName 调整单名称 p.productId 产品Id
		if (StringUtils.isNotEmpty(con.getAdjustmentName())) {
			HQL.append(" and o.adjustmentName like ? ");
			args.add(new StringBuilder("%").append(con.getAdjustmentName())
					.append("%").toString());
		}
		if (StringUtils.isNotEmpty(con.getSupplierId())) {
			HQL.append("and o.supplierId = ? ");
			args.add(con.getSupplierId());
		}
		if (StringUtils.isNotNull(con.getStartDate())) {
			HQL.append(" and o.startDate >= ? ");
			args.add(con.getStartDate());
		}
		if (StringUtils.isNotNull(con.getEndDateHQL())) {
			HQL.append(" and o.startDate < ? ");
			args.add(con.getEndDateHQL());
		}
		if (StringUtils.isNotEmpty(con.getApplyerId())) {
			HQL.append(" and p.applyerId = ? ");
			args.add(con.getApplyerId());
		}
		if (StringUtils.isNotEmpty(con.getProductId())) {
			HQL.append(" and p.productId = ? ");
			args.add(con.getProductId());
		}
		if (StringUtils.isNotNull(con.getPrice())) {
			HQL.append(" and p.price = ? ");
			args.add(con.getPrice());
		}
		if (StringUtils.isNotNull(con.getMarkUp())) {
			HQL.append(" and p.markUp = ? ");
			args.add(con.getMarkUp());
		}
		if (StringUtils.isNotNull(con.getDisCount())) {
			HQL.append(" and p.disCount = ? ");
			args.add(con.getDisCount());
		}
		if (StringUtils.isNotEmpty(con.getRemark())) {
			HQL.append(" and p.remark like ? ");
			args.add(new StringBuilder("%").append(con.getRemark())
					.append("%").toString());
		}
		/**
		 * 汇总是否使用
		 */
		if (StringUtils.isNotEmpty(con.getIsUse())) {
			// The isUse rule is the same as in getList: "Y" means in force now, and any other
			// non-empty value means ended by now.
			if ("Y".equals(con.getIsUse())) {
				HQL.append(" and o.startDate < ? and (o.endDate > ? or o.endDate is null) ");
				args.add(new Date());
				args.add(new Date());
			} else {
				HQL.append(" and o.endDate <= ? ");
				args.add(new Date());
			}
		}

		HQL.append("order by o.createDt desc ");
		List<Object> lists = baseDao.findEntity(HQL.toString(), args.toArray());
		
		return lists;
	}
}
