/*
 * Manages area rebate pools (RebateArea) and the per-customer allocations drawn from them
 * (GiftIntRebatemg) through BaseDao. saveAllot deletes, then rewrites allocation rows, then
 * re-sums every allocation of the area against its amount and stores the sum as allotAmount.
 * updateRebateArea applies the same cap and copies the area's dates onto its allocations. A
 * monthly job creates new RebateArea rows from the previous month's area totals.
 */
package com.garlalin.crm.freegift;

import com.garlalin.crm.account.AccountService;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.GiftIntRebate;
import com.garlalin.crm.entity.GiftIntRebatemg;
import com.garlalin.crm.entity.RebateArea;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.gift.GiftCondition;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FreeGiftService {

	@Autowired
	PersonnelService personnelService;
	@Autowired
	AccountService accountService;
	
	@Autowired
	BaseDao baseDao;
	/**
	 * 查询可分配大区 区域
	 */
	public Page getRebateAreaList(int pageno, GiftCondition condition) {
		// The region id string is spliced straight into the in() list, so it must already be a
		// comma-separated HQL list; the argument array stays empty.
		String regionids = personnelService.getFRegionsByUserId(condition.getEm().getId());
		StringBuffer HQL = new StringBuffer();
		HQL.append(" from RebateArea o where o.areaId in(").append(regionids + ")");
		List<Object> args = new ArrayList<Object>();
		HQL.append(" order by o.createDt desc ");
		// A null rowsize falls back to Constant.DEFAULT_ROWS.
		Page page = baseDao.search(HQL.toString(), args.toArray(), condition.getRowsize() == null ? Constant.DEFAULT_ROWS : condition.getRowsize().intValue(), pageno);
		return page;
	}

	public List<GiftIntRebatemgWrap> getGiftIntRebatemg(String id) {
		List<GiftIntRebatemgWrap> result = new ArrayList<GiftIntRebatemgWrap>();
		// Each result row pairs a Customer with the allocation sharing its supplier and applyer
		// ids, and the wrapper is built from that pair.
		List<Object[]> list = baseDao.findEntity(" from Customer c ,GiftIntRebatemg g where g.giftRegionIntrebatemgId = ? and c.supplierId = g.supplierId and c.applyerId = g.applyerId ", id, Object[].class);
		for (Object[] objs : list) {
			GiftIntRebatemgWrap wrap = new GiftIntRebatemgWrap(objs);
			result.add(wrap);
		}
		return result;
	}

	/**
	 * 区域分配 保存
	 * 
	 * @param emp
	 * @param condition
	 */
	public void saveAllot(Employee emp, FreeGiftCondition condition) {

		// Deletes run before any save. If one id has GiftIntRebate history, error 9222 is thrown,
		// and ids earlier in the list have already had their delete executed.
		if (condition.getDelIds() != null) {
			String[] ids = condition.getDelIds().split(",");
			for (String id : ids) {
				if (StringUtils.isEmpty(id))
					continue;
				Object[] args = new Object[] { id };
				List<GiftIntRebate> giftIntRebateList = baseDao.findEntity("from GiftIntRebate g where g.rebateId = ? ", new Object[] { id }, GiftIntRebate.class);
				if (giftIntRebateList != null && giftIntRebateList.size() > 0) {
					throw new AppException("9222");
				}
				baseDao.executeHQL("delete GiftIntRebatemg where id= ?", args);
			}

		}
		// The area is loaded once so its start and end dates can be copied onto every written row.
		RebateArea rebateArea = baseDao.get(RebateArea.class, condition.getGiftRegionIntrebatemgId());

		List<GiftIntRebatemgWrap> list = condition.getGiftIntRebatemgList();
		if (list != null && list.size() > 0) {
			for (GiftIntRebatemgWrap wrap : list) {
				//验证
				GiftIntRebatemg mg = null;
				// For an existing row, the new amount may not fall below money already withheld;
				// for example, withheld 300 with amount 250 throws 9223.
				if (StringUtils.isNotEmpty(wrap.getId())) { // 有ID 就是要修改
					mg = baseDao.get(GiftIntRebatemg.class, wrap.getId());
					if (wrap.getAmount() < mg.getWithheldMoney()) {
						throw new AppException("9223");
					}
				}

				// A fresh entity is built rather than editing mg, so withheldMoney is the only
				// stored value carried over from the old row.
				GiftIntRebatemg intRebatemg = new GiftIntRebatemg();
				intRebatemg.fillInitData(emp);
				intRebatemg.setApplyerId(wrap.getCustomerId());
				
				// The supplier comes from the employee's current partner, not from the submitted
				// row.
				intRebatemg.setSupplierId(emp.getCurrentPartner().getId());
				
				intRebatemg.setGiftRegionIntrebatemgId(condition.getGiftRegionIntrebatemgId());
				intRebatemg.setId(StringUtils.isNotEmpty(wrap.getId()) ? wrap.getId() : null);
				intRebatemg.setStartDate(rebateArea.getStartDt());
				intRebatemg.setEndDate(rebateArea.getEndDt());
				intRebatemg.setRebateMoney(wrap.getAmount());
				if (mg != null)
					intRebatemg.setWithheldMoney(mg.getWithheldMoney());
				intRebatemg.setIndentMoneyPercent(0.0);
				intRebatemg.setRebateNo("0_1");
				intRebatemg.setProducttype("GIFT");
				// An existing row is replaced by deleting it and then saving the new entity under
				// the same id.
				if(intRebatemg.getId()!=null)
					baseDao.deleteById(GiftIntRebatemg.class, intRebatemg.getId());
				baseDao.save(intRebatemg);
			}
		}

		// 判断一次
		List<GiftIntRebatemg> giftIntRebatemgList = baseDao.findEntity("from GiftIntRebatemg g where g.giftRegionIntrebatemgId = ? ", new Object[] { condition.getGiftRegionIntrebatemgId() },
				GiftIntRebatemg.class);
		RebateArea r = baseDao.get(RebateArea.class, condition.getGiftRegionIntrebatemgId());
		// The total covers all of the area's allocations after this save. For example, with area
		// amount 1000 and rows of 600 and 500, the total is 1100 and error 9224 is thrown;
		// otherwise the total becomes allotAmount.
		double all = 0;
		for (GiftIntRebatemg mg : giftIntRebatemgList) {
			all += mg.getRebateMoney();
		}
		if (all > r.getAmount())
			throw new AppException("9224");
		r.setAllotAmount(all);
		baseDao.update(r);
	}

	public void updateRebateArea(RebateArea rebateArea) {
		// A changed area amount must still cover the allocations already made from it, or error
		// 9224 is thrown before anything is updated.
		List<GiftIntRebatemg> giftIntRebatemgList = baseDao.findEntity("from GiftIntRebatemg g where g.giftRegionIntrebatemgId = ? ", new Object[] { rebateArea.getId() }, GiftIntRebatemg.class);
		double all = 0;
		for (GiftIntRebatemg mg : giftIntRebatemgList) {
			all += mg.getRebateMoney();
		}
		if (all > rebateArea.getAmount())
			throw new AppException("9224");

		baseDao.update(rebateArea);
		// With no end date, only startDate is pushed to the allocations and their existing end
		// dates stay as they are.
		if (rebateArea.getEndDt() != null)
			baseDao.executeHQL(" update GiftIntRebatemg g set g.startDate = ? , g.endDate = ? where g.giftRegionIntrebatemgId = ? ", new Object[] { rebateArea.getStartDt(), rebateArea.getEndDt(),
					rebateArea.getId() });
		else
			baseDao.executeHQL(" update GiftIntRebatemg g set g.startDate = ? where g.giftRegionIntrebatemgId = ? ", new Object[] { rebateArea.getStartDt(), rebateArea.getId() });
	}

	public void saveRebateArea(RebateArea rebateArea) {
		baseDao.save(rebateArea);
	}

	public RebateArea getRebateArea(String id) {
		return baseDao.get(RebateArea.class, id);
	}

	/**
	 * 删除区域
	 * 
	 * @param id
	 */
	public void deleteRebateArea(String id) {

		// An area that still has allocations cannot be deleted; the AppException here carries an
		// empty code.
		List<GiftIntRebatemg> list = baseDao.findEntity(" from GiftIntRebatemg g where g.giftRegionIntrebatemgId = ? ", id, GiftIntRebatemg.class);
		if (list != null && list.size() > 0)
			throw new AppException("");

		baseDao.delete(baseDao.load(RebateArea.class, id));
	}

	public Page getGiftInterbatemgList(int pageno, FreeGiftCondition condition) {
		StringBuffer HQL = new StringBuffer();

		List<Object> args = new ArrayList<Object>();
		// A customer matches when either its big-area code or its area code is in the user's
		// region list.
		String regionIds = personnelService.getFRegionsByUserId(condition.getUserId());
		HQL.append(" from GiftIntRebatemg o,Customer c where 1=1 ");
		HQL.append(" and c.applyerId = o.applyerId and c.supplierId = o.supplierId ");
		HQL.append(" and (c.bigAreaCode in ( ").append(regionIds).append(") or c.areaCode in ( ").append(regionIds).append(" ))");
		
		if (StringUtils.isNotEmpty(condition.getApplyerId())) {
			HQL.append(" and o.applyerId = ? ");
			args.add(condition.getApplyerId());
		}
		if (StringUtils.isNotEmpty(condition.getSupplierId())) {
			HQL.append(" and o.supplierId = ? ");
			args.add(condition.getSupplierId());
		}
		// rebateNo is matched as a substring.
		if (StringUtils.isNotEmpty(condition.getRebateNo())) {
			HQL.append(" and o.rebateNo like ? ");
			args.add("%" + condition.getRebateNo() + "%");
		}

		HQL.append(" order by o.lastUpdateDt desc");
		// This list always uses the default page size.
		Page page = baseDao.search(HQL.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
		List<GiftIntRebatemg> list = new ArrayList<GiftIntRebatemg>();
		// Each row is [GiftIntRebatemg, Customer], and the page is rebuilt to hold only the
		// allocation.
		List<Object[]> obgs = page.getList();
		for (Object[] objects : obgs) {
			list.add((GiftIntRebatemg)objects[0]);
		}
		page.setList(list);
		return page;
	}

	/**
	 * 历史变更记录
	 * 
	 * @param id
	 * @return
	 */
	public List<GiftIntRebate> getIntRebateHistoryById(String id) {
		// History entries come back oldest first.
		List<GiftIntRebate> list = baseDao.findEntity(" from GiftIntRebate where rebateId = ? order by createDt", id, GiftIntRebate.class);
		return list;
	}

	/**
	 * 后台定时任务 每月按区域 0.02、大区域 0.01 生成提成
	 * 
	 * @param orgId 供应商ID
	 * @throws Exception
	 */
	public void saveJobRebateMonth(String orgId) throws Exception {
		
		
		// Calendar.add rolls January back to December of the previous year. The month strings are
		// year, hyphen and an unpadded month number, so March gives "-3" rather than "-03".
		Calendar calendar = Calendar.getInstance();
		// 上个月（跨年时取上一年12月）
		Calendar preCalendar = (Calendar) calendar.clone();
		preCalendar.add(Calendar.MONTH, -1);
		
		String preMonth = preCalendar.get(Calendar.YEAR)+""+"-"+(preCalendar.get(Calendar.MONTH) + 1);
		String currMonth = calendar.get(Calendar.YEAR)+""+"-"+(calendar.get(Calendar.MONTH) + 1);
		// Totals are read for the previous month, but the new rows are stamped with the current
		// month.
		List<Object[]> rebateArea = accountService.getAreaAmountVListByMonth("area",preMonth);
		saveRebate("area", rebateArea ,currMonth,orgId);
		
		List<Object[]> rebateBigArea = accountService.getAreaAmountVListByMonth("bigArea",preMonth);
		saveRebate("bigArea", rebateBigArea,currMonth,orgId);
	}

	private void saveRebate(String type, List<Object[]> rebateInfo ,String currMonth , String orgId) {
		
		for (Object[] object : rebateInfo) {
			// Rows without an area id are skipped; object[0] must be a BigDecimal or the cast
			// fails.
			if(object[1] == null)
				continue;
			
			RebateArea rebateArea = new RebateArea();
			double amount = 0;
			// Area pools get 2% of the total and big-area pools 1%, so a total of 5000 gives 100
			// or 50; any other type leaves the amount at 0.
			if("area".equals(type)){
				 amount = ((BigDecimal)object[0]).doubleValue()*0.02;
				 rebateArea.setRemark("区域后台自动计算");
			 }else if("bigArea".equals(type)){
				 amount = ((BigDecimal)object[0]).doubleValue()*0.01;
				 rebateArea.setRemark("大区域后台自动计算");
			}
			
			rebateArea.setAmount(amount);
			// A new pool has nothing allotted yet, and saveAllot later overwrites this with the
			// real sum.
			rebateArea.setAllotAmount(0.0);
			rebateArea.setAreaId(object[1].toString());
			rebateArea.setPartnerId(orgId);
			rebateArea.setYearmonth(currMonth);
			// The start is the moment the job runs, and no end date is set.
			rebateArea.setStartDt(new Date());//需要根据月份设置 开始结束日期
			rebateArea.setCreatorId("1-1");
			rebateArea.setLastUpdatorId("1-1");
			rebateArea.setSource("自动");
			rebateArea.setCreateDt(new Date());
			rebateArea.setCreated(new Date());
			rebateArea.setLastUpdateDt(new Date());
			baseDao.save(rebateArea);
		}
	}
}
