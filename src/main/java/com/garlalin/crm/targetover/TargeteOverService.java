/*
 * Queries and saves TargeteOver split records and pages customers through BaseDao. Each query is
 * built as HQL with positional ? markers, and the args list grows in step with them. saveAndUpdate
 * stamps every submitted row with partner, year, orgId and the employee, then updates existing ids
 * after an ownership check and saves new ones. isExist supports the controller's rule of one row
 * per partner, year, type and user.
 */
package com.garlalin.crm.targetover;

import com.garlalin.crm.client.ClientCondition;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.TargetSplit;
import com.garlalin.crm.entity.TargeteOver;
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

@Service("targetOverService")
public class TargeteOverService {

	@Autowired
	BaseDao baseDao;
	@Autowired
	PersonnelService personnelService;
	
	public TargeteOver getById(String id){
		return baseDao.get(TargeteOver.class, id);
	}
	
	public Page findPartnerApplysValid(ClientCondition con, int pageno) {
        StringBuffer HQL = new StringBuffer();
        // Args must be added in the same order as their ? markers are appended, since binding is
        // positional.
        List<Object> args = new ArrayList<Object>();
        // The region list returned here is inserted as text into both IN clauses, so a customer
        // matches when either its big-area code or area code is in the employee's regions.
        String sb = personnelService.getFRegionsByUserId(con.getEmployeeId());
        HQL.append("from Customer c where supplierId=?");
        args.add(con.getPartnerId());
        HQL.append(" and (c.bigAreaCode in ( ");
        HQL.append(sb);
        HQL.append(") or c.areaCode in ( ");
        HQL.append(sb);
        HQL.append(" ))");
        if (StringUtils.isNotEmpty(con.getUserId())) {
            // Keeps only customers that already have a split for the given user, linking the
            // split's partnerId to the customer's applyerId.
            HQL.append(" and (exists(from TargeteOver ts where ts.partnerId = c.applyerId and ts.userId = ? )) ");
            args.add(con.getUserId());
        }
        if (StringUtils.isNotEmpty(con.getName())) {
            HQL.append(" and applyerName like ?");
            args.add("%" + con.getName().trim() + "%");
        }
        if (StringUtils.isNotEmpty(con.getAreaId())) {
            HQL.append(" and areaCode = ?");
            args.add(con.getAreaId());
        }
        if (StringUtils.isNotEmpty(con.getBigAreaCode())) {
            HQL.append(" and bigAreaCode = ?");
            args.add(con.getBigAreaCode());
        }
        if (StringUtils.isNotEmpty(con.getApplyerCode())) {
            HQL.append(" and applyerCode like ?");
            args.add("%" + con.getApplyerCode().trim() + "%");
        }

        if (con.getCreateDtS() != null) {
            HQL.append(" and createDt >= ?");
            args.add(con.getCreateDtS());
        }
        if (con.getCreateDtE() != null) {
            HQL.append(" and createDt <= ?");
            args.add(con.getCreateDtE());
        }
        // Keeps customers valid now: startdate up to now, and enddate, or the end time when
        // enddate is null, not before now. The three args below fill the markers in that order.
        HQL.append(" and startdate <= ? and nvl(enddate,?) >= ? ");
        args.add(DateUtils.now());
        args.add(DateUtils.getEndTime());
        args.add(DateUtils.now());
        HQL.append(" order by applyerCode ");
        return baseDao.search(HQL.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);

    }
	
	public Page getPage(TargeteOverCondition con,int pageno){
		// Filters only on partner and lists the newest year first.
		String hql = "from TargeteOver t where t.partnerId = ? ";
		List<Object> args = new ArrayList<Object>();
		args.add(con.getPartnerId());
		hql +="order by t.year desc ";
		return baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
	}
	
	public List<TargeteOver> getTargetSplits(TargeteOverCondition con){
		List<Object> args = new ArrayList<Object>();
		// Org and partner are always required; year and type narrow the result only when
		// non-empty.
		String hql = "from TargeteOver t where t.orgId = ? and t.partnerId = ? ";
		args.add(con.getOrgId());
		args.add(con.getPartnerId());
		if(StringUtils.isNotEmpty(con.getYear())){
			hql += " and t.year = ? ";
			args.add(con.getYear());
		}
		if(StringUtils.isNotEmpty(con.getType())){
            hql += " and t.type = ? ";
            args.add(con.getType());
        }
		hql += " order by t.year desc";
		return baseDao.findEntity(hql, args.toArray(), TargeteOver.class);
	}
	
	public void saveAndUpdate(TargeteOverCondition con,Employee em){
		List<TargeteOver> list = con.getOverList();
		for(TargeteOver ts : list){
			// Partner and year come from the condition for every row, overriding whatever the row
			// carried, and orgId is set to the current partner.
			ts.setPartnerId(con.getPartnerId());
			ts.setYear(con.getYear());
			ts.fillInitData(em);
			ts.setOrgId(em.getCurrentPartner().getId());
			// A non-empty id marks an existing row. Its stored orgId must equal the current
			// partner id or SecurityException is thrown, and rows earlier in the loop have already
			// been written by then.
			if(StringUtils.isNotEmpty(ts.getId())){
				if (!String.valueOf(em.getCurrentPartner().getId()).equals(baseDao.findFirstEntity("select t.orgId from TargeteOver t where t.id = ? ", new Object[]{ts.getId()}, String.class))) {
					throw new SecurityException();
				}
				baseDao.update(ts);
			}else{
				baseDao.save(ts);
			}
		}
	}
	public void del(String id){
		baseDao.deleteById(TargeteOver.class, id);
	}
	
	/**
	 * Returns true when another row already has the same partner, year, type and user. When id is
	 * given that row is excluded, so re-saving row "A" with unchanged values finds nothing and
	 * returns false.
	 */
	public boolean isExist(String partnerId,String year,String type,String userId,String id){
		boolean isExist = false;
		String hql = "from TargeteOver t where t.partnerId = ? and t.year = ? and t.type = ? and t.userId = ? ";
		List<Object> args = new ArrayList<Object>();
		args.add(partnerId);
		args.add(year);
		args.add(type);
		args.add(userId);
		if(StringUtils.isNotEmpty(id)){
			hql+="and t.id != ? ";
			args.add(id);
		}
		List<TargetSplit> tss = baseDao.findEntity(hql, args.toArray(), TargetSplit.class);
		if(tss.size()>0){
			isExist = true;
		}
		return isExist;
	}
	
}
