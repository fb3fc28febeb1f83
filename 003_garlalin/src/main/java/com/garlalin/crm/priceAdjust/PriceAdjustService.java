/*
 * Serves price-adjustment headers (PriceAdjust) and their detail rows (PrAdjdetail) through the
 * shared BaseDao, and limits what a user sees to customers in the regions that PersonnelService
 * returns for that user. Reads and listings join details to Customer on applyerId and keep rows
 * whose area code or big-area code is in that region list, which is placed in the query text;
 * every other filter value is bound as a positional ? argument in the order it is appended. Writes
 * store the header first and then copy its id onto each detail as adjustmentId. A header is
 * retired by setting its endDate to now, or removed together with its details.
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
	 * 获取一个调价单
	 * @param id
	 * @return
	 */
	public PriceAdjust get(String id,Employee em) {
		PriceAdjust p = (PriceAdjust) baseDao.get(PriceAdjust.class,id);
		Object[] args = { p.getId() };
		String regionids = personnelService.getFRegionsByUserId(em.getId());
		// Only details whose applicant is a customer in the user's regions are attached, so the
		// returned list can be shorter than the stored detail set, and a detail with no matching
		// Customer row is dropped by the join.
		List<PrAdjdetail> list = baseDao.findEntity(new StringBuilder(
						"select p from PrAdjdetail p,Customer c  where ( c.areaCode in (")
								.append(regionids)
								.append(") or c.bigAreaCode in (")
								.append(regionids)
								.append(") ) and p.adjustmentId = ? and p.applyerId = c.applyerId").toString(), args, PrAdjdetail.class);
		p.setPrAdjdetailList(list);
		return p;
	}
	
	/**
	 * 保存调价单
	 * @param obj
	 */
	public void save(PriceAdjust obj) {
		// The header is stored before the loop; each detail then receives obj.getId() as its
		// adjustmentId.
		baseDao.save(obj);
		// A failing detail is printed and rethrown so the caller sees that the save failed.
		try {
			List<PrAdjdetail> list = obj.getPrAdjdetailList();
			// A null detail list throws inside the try, after the header has already been saved,
			// and reaches the caller wrapped in RuntimeException.
			for (PrAdjdetail prAdjdetail : list) {
				prAdjdetail.setAdjustmentId(obj.getId());
				baseDao.save(prAdjdetail);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	/**
	 * 修改调价单
	 * @param pa
	 */
	public void updatePriceAdjust(PriceAdjust pa) {
		baseDao.update(pa);
	}
	
	/**
	 * 调价列表
	 * @param pageno
	 * @param condition
	 * @return
	 */
	public Page getList(int pageno,PriceAdjustCondition condition){
		// Results come from two queries: the first selects matching header ids across the joins,
		// which repeats a header once for each matching detail, and the second pages over the
		// distinct ids.
		StringBuffer HQL = new StringBuffer();
		
		String regionids = personnelService.getFRegionsByUserId(condition.getEm().getId());
		
		HQL.append(new StringBuilder(
				" select o.id from PriceAdjust o, PrAdjdetail p ,Customer c where  ( c.areaCode in (")
						.append(regionids).append(") or c.bigAreaCode in (")
						.append(regionids).append(") ) and c.applyerId = p.applyerId  ").toString());
		HQL.append(" and o.id = p.adjustmentId ");
		// Each value is added right after its ? is appended, so the list order matches the
		// placeholder order in the HQL.
		List<Object> args = new ArrayList<Object>();
		if(StringUtils.isNotEmpty(condition.getAdjustmentName())){
			HQL.append(" and o.adjustmentName like ? ");
			args.add(new StringBuilder("%").append(condition.getAdjustmentName()).append("%").toString());
		}
		if(StringUtils.isNotEmpty(condition.getSupplierId())){
			HQL.append("and o.supplierId = ? ");
			args.add(condition.getSupplierId());
		}
		if(StringUtils.isNotNull(condition.getStartDate())){
			HQL.append(" and o.startDate >= ? ");
			args.add(condition.getStartDate());
		}
		// Together with the startDate filter this gives a half-open range: getStartDate inclusive
		// and getEndDateHQL exclusive.
		if(StringUtils.isNotNull(condition.getEndDateHQL())){
			HQL.append(" and o.startDate < ? ");
			args.add(condition.getEndDateHQL());
		}
		if(StringUtils.isNotEmpty(condition.getApplyerId())){
			HQL.append(" and p.applyerId = ? ");
			args.add(condition.getApplyerId());
		}
		if(StringUtils.isNotEmpty(condition.getProductId())){
			HQL.append(" and p.productId = ? ");
			args.add(condition.getProductId());
		}
		if(StringUtils.isNotNull(condition.getPrice())){
			HQL.append(" and p.price = ? ");
			args.add(condition.getPrice());
		}
		if(StringUtils.isNotNull(condition.getMarkUp())){
			HQL.append(" and p.markUp = ? ");
			args.add(condition.getMarkUp());
		}
		if(StringUtils.isNotNull(condition.getDisCount())){
			HQL.append(" and p.disCount = ? ");
			args.add(condition.getDisCount());
		}
		if(StringUtils.isNotEmpty(condition.getRemark())){
			HQL.append(" and p.remark like ? ");
			args.add(new StringBuilder("%").append(condition.getRemark()).append("%").toString());
		}
		// "Y" keeps headers in force now: started before now and ending after now or open-ended.
		// Any other non-empty value keeps headers ended at or before now, so a header with a null
		// endDate never matches that branch.
		if(StringUtils.isNotEmpty(condition.getIsUse())){
			if("Y".equals(condition.getIsUse())){
				HQL.append(" and o.startDate < ? and (o.endDate > ? or o.endDate is null) ");
				args.add(new Date());
				args.add(new Date());
			}else {
				HQL.append(" and o.endDate <= ? ");
				args.add(new Date());
			}
		}
		HQL.append("order by o.createDt desc ");
		//先查出所有id,用set去重
		List<Object> list = baseDao.findEntity(HQL.toString(), args.toArray(), Object.class);
		// LinkedHashSet drops repeated ids and keeps first-seen order, which is createDt
		// descending; for example, ids A, A, B become A, B.
		Set<String> set = new LinkedHashSet<String>();
		for (Object obj : list) {
			set.add((String) obj);
		}
		if(set.size()>0){
			//转换成占位符?
			String pf = "";
			// One "?," is appended per id and the trailing comma is then cut off, so three ids
			// give "?,?,?".
			for (String s : set) {
				pf = new StringBuilder(pf).append("?,").toString();
			}
			pf = pf.substring(0, pf.length()-1);
			String hql = new StringBuilder(" from PriceAdjust p where p.id in ( ").append(pf).append(") order by createDt desc").toString();
			Page page = baseDao.search(hql, set.toArray(),Constant.DEFAULT_ROWS,pageno);
			return page;
		}
		// With no matching ids the second query is skipped and an empty page 1 with a total of 0
		// is returned.
		return new Page(
				new ArrayList(), 1,
				Constant.DEFAULT_ROWS, 0);
	}
	
	/**
	 * 修改调价单及明细
	 * @param obj
	 */
	public void update(PriceAdjust obj,Employee me) {
		baseDao.update(obj);
		try {
			List<PrAdjdetail> list = obj.getPrAdjdetailList();
			// Details with an id are updated and details without one are inserted. Failures are
			// printed and rethrown.
			for (PrAdjdetail pa : list) {
				// Each detail, new or existing, is passed the editing employee before it is
				// written.
				pa.fillInitData(me);
				pa.setAdjustmentId(obj.getId());
				if(StringUtils.isNotEmpty(pa.getId())){
					baseDao.update(pa);
				}else{
					baseDao.save(pa);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 把该对象设置为无效
	 * @param id
	 */
	public void delete(String id) {
		// Setting endDate to now excludes the header from the "Y" listing and from the date-based
		// getList, while its row and details stay in the database.
		PriceAdjust qyAllot = (PriceAdjust) baseDao.get(PriceAdjust.class,id);
		qyAllot.setEndDate(DateUtils.now());
		baseDao.update(qyAllot);
	}
	
	/**
	 * 删除该对象和明细
	 * @param obj
	 */
	public void delete(PriceAdjust obj) {
		//删除明细
		Object[] args = { obj.getId() };
		// The header goes first, then the in-memory detail list, then any remaining detail rows
		// for it in bulk.
		baseDao.delete(obj);
		// The bulk delete that follows also removes stored detail rows for this header that were
		// not in the in-memory list.
		baseDao.deleteAll(obj.getPrAdjdetailList());
		baseDao.executeHQL("delete PrAdjdetail where adjustmentId =?", args);
	}
	
	/**
	 * 删除明细
	 * @param id
	 */
	public void deletePA(String id) {
		//删除明细
		baseDao.deleteById(PrAdjdetail.class, id);
	}
	
	/**
	 * 根据申请人+供应商+日期获取有效的调价明细
	 */
	public List<PrAdjdetail> getList(String applyerId, String supplierId, Date findDate) {
		// Returns details in force on findDate: the header and the detail must both have started
		// by then and must not have ended before it. No region filter is applied.
		List<Object> args = new ArrayList<Object>();
		StringBuffer HQL = new StringBuffer();
		
		HQL.append("from PriceAdjust p,PrAdjdetail a where a.adjustmentId = p.id ");
		
		if(StringUtils.isNotEmpty(supplierId)){
			HQL.append(" and p.supplierId = ?");
			args.add(supplierId);
		}
		if(StringUtils.isNotEmpty(applyerId)){
			HQL.append(" and a.applyerId = ?");
			args.add(applyerId);
		}

		// nvl puts DateUtils.getEndTime() in place of a null endDate so that open-ended rows pass;
		// each such clause binds findDate, the end time and findDate, in that order.
		HQL.append(" and p.startDate <= ? and nvl(p.endDate,?) >= ? ");
		args.add(findDate);
		args.add(DateUtils.getEndTime());
		args.add(findDate);

		HQL.append(" and a.startDate <= ? and nvl(a.endDate,?) >= ? ");
		args.add(findDate);
		args.add(DateUtils.getEndTime());
		args.add(findDate);
		HQL.append(" order by p.createDt desc ");
		List<Object[]> objects = baseDao.findEntity(HQL.toString(), args.toArray(), Object[].class);
		
		List<PrAdjdetail> list = new ArrayList<PrAdjdetail>();
		for(Object[] obj : objects){
			// Each row is {PriceAdjust, PrAdjdetail} in from-clause order, so index 1 is the
			// detail.
			list.add((PrAdjdetail)obj[1]);
		}
		return list;
	}
	
	/**
	 * 该申请人是否存在于数据库   -true存在
	 * @param applyerId
	 */
	public boolean isApplyer(String applyerId,String productId,Date startDate) {
		// startDate must match exactly, and each null or empty argument drops its filter, so with
		// all three empty any detail makes this true.
		boolean isexist = false;
		StringBuffer HQL = new StringBuffer();
		HQL.append("from PrAdjdetail g where 1=1");
		List<Object> args = new ArrayList<Object>();
		if(startDate != null){
			HQL.append(" and g.startDate = ?");
			args.add(startDate);
		}
		if(StringUtils.isNotEmpty(applyerId)){
			HQL.append(" and g.applyerId = ?");
			args.add(applyerId);
		}
		if(StringUtils.isNotEmpty(productId)){
			HQL.append(" and g.productId = ?");
			args.add(productId);
		}
		// Only whether the first page has rows matters; the page size does not change the answer.
		Page page = baseDao.search(HQL.toString(), args.toArray(), Constant.DEFAULT_ROWS, 0);
		if(page.getList().size()>0){
			isexist = true;
		}
		return isexist;
	}

	/**
	 * 调价单明细列表
	 * @param con
	 * @return
	 */
	Page getPrAdjdetails(PrAdjdetailCondition con) {
		StringBuffer sb = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		/**权限层次控制 Start**/
		String regionids = personnelService.getFRegionsByUserId(con.getEm().getId());

		// The adjustment id is the first bound argument, so it is added before the optional
		// filters.
		sb.append(
				new StringBuilder("from PrAdjdetail p,Customer c where ( c.areaCode in (")
						.append(regionids).append(") or c.bigAreaCode in (")
						.append(regionids).append(") ) and p.applyerId = c.applyerId and p.adjustmentId = ? ").toString());
		args.add(con.getId());
		/**权限层次控制 end**/
		if(StringUtils.isNotEmpty(con.getApplyerId())){
			sb.append(" and p.applyerId=? ");
			args.add(con.getApplyerId());
		}
		if(StringUtils.isNotEmpty(con.getProductId())){
			sb.append(" and p.productId=? ");
			args.add(con.getProductId());
		}
		//查询
		Page pg = baseDao.search(sb.toString(), args.toArray(), con.getRowsize(), con.getPageno());
		//封装数据
		List<Object[]> obs = pg.getList();
		List<PrAdjdetail> page = new ArrayList<PrAdjdetail>(); 
		for (Object[] ob : obs) {
			// Rows are {PrAdjdetail, Customer}; the page keeps its paging values but its list is
			// replaced with the details alone.
			page.add((PrAdjdetail)ob[0]);
		}
		pg.setList(page);
		return pg;
	}

	/**
	 * 验证调价单名称是否存在
	 * @param name
	 * @param partnerId
	 * @return
	 */
	public boolean validateName(String name ,String id, String partnerId) {
		StringBuffer sb = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// Returns true when another header of the same supplier already has this name; passing the
		// edited header's id excludes that header so it can keep its own name.
		sb.append("from PriceAdjust where supplierId = ? and adjustmentName = ? ");
		args.add(partnerId);
		args.add(name);
		if(StringUtils.isNotEmpty(id)){
			sb.append(" and id != ? ");
			args.add(id);
		}
		PriceAdjust pa = (PriceAdjust) baseDao.findFirstEntity(sb.toString(),args.toArray(),PriceAdjust.class);
		if(StringUtils.isNotNull(pa)){
			return true;
		}
		return false;
	}
}
