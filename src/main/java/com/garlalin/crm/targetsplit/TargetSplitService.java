/*
 * Spring service that reads and writes TargetSplit records and looks up related Customer and
 * Contact rows through the shared BaseDao. Queries are built as HQL strings with a parallel
 * argument list, so each appended "?" must be followed by its value in the same order.
 * findPartnerApplysValid limits customers to the caller's editable regions, optional search fields
 * and a current validity window, then returns one page. Excel imports replace stored splits and
 * overs per partner, year and type. Form saves stamp condition data onto each split before
 * inserting or updating it.
 */
package com.garlalin.crm.targetsplit;

import com.garlalin.crm.client.ClientCondition;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.TargetSplit;
import com.garlalin.crm.entity.TargeteOver;
import com.garlalin.crm.view.Contact;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("targetSplitService")
public class TargetSplitService {
	@Autowired
	BaseDao baseDao;
	@Autowired
	PersonnelService personnelService;
	public Page findPartnerApplysValid(ClientCondition con , int pageno) {
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();		
		// This value is pasted straight into both IN clauses below, so it must already be a
		// comma-separated list of quoted codes; if it is empty no customer matches.
		String sb = personnelService.getFRegionsByUserId(con.getEmployeeId()); // 用户可编辑区域

		HQL.append("select c from Customer c where c.supplierId=?");
		args.add(con.getPartnerId());
		
		if (StringUtils.isNotEmpty(sb)) {
			HQL.append(" and (c.bigAreaCode in ( ").append(sb).append(") or c.areaCode in ( ").append(sb).append(" ))");
		} else {
			HQL.append(" and 1 = 0");
		}
		
		
		if(StringUtils.isNotEmpty(con.getUserId())){
			// Keeps only customers that have at least one TargetSplit for the given user whose
			// partnerId equals the customer's applyerId.
			HQL.append(" and (exists(from TargetSplit ts where ts.partnerId = c.applyerId and ts.userId = ? )) ");
			args.add(con.getUserId());			
		}
		if (StringUtils.isNotEmpty(con.getName())) {
			HQL.append(" and c.applyerName like ?");
			// Matches anywhere in the name after trimming, e.g. " Li " becomes "%Li%".
			args.add("%"+con.getName().trim()+"%");
		}
		if (StringUtils.isNotEmpty(con.getAreaId())) {
			HQL.append(" and c.areaCode = ?");
			args.add(con.getAreaId());
		}
		
		if (StringUtils.isNotEmpty(con.getBigAreaCode())) {
			HQL.append(" and c.bigAreaCode = ?");
			args.add(con.getBigAreaCode());
		}
		if (StringUtils.isNotEmpty(con.getApplyerCode())) {
			HQL.append(" and c.applyerCode like ?");
			args.add("%"+con.getApplyerCode().trim()+"%");
		}
		
		if (con.getCreateDtS() != null) { //创建日期 START
			HQL.append(" and c.createDt >= ?");
			args.add(con.getCreateDtS());
		}
		
		if (con.getCreateDtE() != null) { //创建日期 END
			HQL.append(" and c.createDt <= ?");
			args.add(con.getCreateDtE());
		}

		// Takes three arguments in this order: now, end time, now. It keeps customers whose start
		// date has passed and whose end date, or DateUtils.getEndTime() when enddate is null, is
		// not before now.
		HQL.append(" and c.startdate <= ? and nvl(c.enddate,?) >= ? ");
		args.add(DateUtils.now());
		args.add(DateUtils.getEndTime());
		args.add(DateUtils.now());	
		HQL.append(" order by c.applyerCode ");
		return baseDao.search(HQL.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
	}

	public TargetSplit getById(String id) {
		return baseDao.get(TargetSplit.class, id);
	}
	
	/**
	 * Deletes first, then saves, so the new rows are not removed by the deletes. TargeteOver rows
	 * are cleared only for keys that appear in tts, and a key repeated in tts just repeats the
	 * delete.
	 */
	public void saveExcel(List<TargetSplit> tts, List<TargeteOver> tos) {
		for (TargetSplit ts : tts) {
			baseDao.executeHQL("delete TargetSplit where partnerId = ? and year = ? and type = ?",
					new Object[]{ts.getPartnerId(),ts.getYear(),ts.getType()});
			baseDao.executeHQL("delete TargeteOver where partnerId = ? and year = ? and type = ?",
					new Object[]{ts.getPartnerId(),ts.getYear(),ts.getType()});
		}
		baseDao.save(tts);
		baseDao.save(tos);
	}
	/**
	 * Only partnerId from the condition is used; results are paged with the newest year first.
	 */
	public Page getPage(TargetSplitCondition con ,int pageno){
		String hql = "from TargetSplit t where t.partnerId = ? ";
		List<Object> args = new ArrayList<Object>();		
		args.add(con.getPartnerId());
		hql += "order by t.year desc ";
       
		return baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
	}
	
	public List<TargetSplit> getTargetSplits(TargetSplitCondition con) {
		// All three of orgId, partnerId and year must match, so the year ordering has no effect
		// within one result.
		String hql = "from TargetSplit t where t.orgId = ? and t.partnerId = ? and t.year = ? order by t.year desc";
		return baseDao.findEntity(hql, new Object[]{con.getOrgId(),con.getPartnerId(),con.getYear()}, TargetSplit.class);
	}
	
	/**
	 * Every split gets the condition's partnerId, year and orgId. A split with a non-empty id is
	 * updated and any other is inserted.
	 */
	public void saveAndUpdate(TargetSplitCondition con, Employee em) {
		List<TargetSplit> list = con.getSplitList();
		for (TargetSplit ts : list) {
			ts.setPartnerId(con.getPartnerId());
			
			ts.setYear(con.getYear());
			
			ts.fillInitData(em);
			
			// Runs after fillInitData, so the condition's orgId is the one stored even if
			// fillInitData sets it.
			ts.setOrgId(con.getOrgId());
			
			if (StringUtils.isNotEmpty(ts.getId()))
				baseDao.update(ts);
			else
				baseDao.save(ts);
		}
	}
	
	public void del(String id) {
		baseDao.deleteById(TargetSplit.class,id);
	}
	
	/**
	 * Returns true when a split with the same partner, year, type and user is already stored. A
	 * non-empty id excludes that record, so editing a row does not count itself.
	 */
	public boolean isExist(String partnerId, String year, String type, String userId,String id) {
		boolean  isExist=false;
		String hql = "from TargetSplit t where t.partnerId = ? and t.year = ? and t.type = ? and t.userId = ? ";
		List<Object> args = new ArrayList<Object>();		
		args.add(partnerId);
		args.add(year);
		args.add(type);
		args.add(userId);
		if(StringUtils.isNotEmpty(id)){
			hql += "and t.id != ? ";
			args.add(id);
		}
			
		List<TargetSplit>  tss=baseDao.findEntity(hql, args.toArray(), TargetSplit.class);
		if(tss.size() > 0){
			isExist=true;
		}
		return isExist;
	}
	
	/**
	 * Returns the first Contact whose empno and fullname both match, or whatever findFirstEntity
	 * gives when none does.
	 */
	public Contact getPCS(String no,String name)
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append("from Contact p where p.empno = ? and p.fullname = ? ");
		
		Object[] args = {no,name};
		
		Contact pc = baseDao.findFirstEntity(sb.toString(), args, Contact.class);
		
		return pc;
	}
}
