/*
 * Reads and writes TargetRate records through the shared BaseDao. update persists a batch taken
 * from a TargetRateCondition, stamping each row with the caller's current partner and the
 * condition's year. getPage and isExist build HQL by appending one equality clause per supplied
 * filter with positional ? parameters, so the args list must be filled in the same order as the
 * clauses. getList and getTargetRate bind fixed parameters as given.
 */
package com.garlalin.crm.targetrate;

import com.garlalin.crm.entity.TargetRate;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/** CLASSNAME: 目标占比信息  TargetRate Service 逻辑层
 *
 * DESCRIPTION: 目标信息百分比  Service 逻辑层
 */
@Service("targeTrateService")
public class TargetRateService {

	@Autowired
	BaseDao baseDao;

	public TargetRate getById(String id) {
		return baseDao.get(TargetRate.class, id);
	}

	public void save(TargetRate targetRate){
		baseDao.save(targetRate);
	}

	/**
	 * Each row is updated when it already has an id and saved as new otherwise; a null targetRates
	 * list makes the loop throw NullPointerException.
	 */
	public void update(TargetRateCondition trc,Employee em){
		List<TargetRate> list = trc.getTargetRates();
		for(TargetRate tr : list){
			// The partner comes from the logged-in employee, not from the request, so any
			// partnerId sent in a row is replaced.
			tr.setPartnerId(em.getCurrentPartner().getId());
			tr.setYear(trc.getYear());

			tr.fillInitData(em);
			if(StringUtils.isNotEmpty(tr.getId())){
				baseDao.update(tr);
			}else{
				baseDao.save(tr);
			}
		}
	}

	public void delete(String id){
		baseDao.deleteById(TargetRate.class,id);
	}

    /**
     * Empty or null filters are skipped, so a blank condition pages over every row, newest first,
     * Constant.DEFAULT_ROWS rows per page.
     */
    public Page getPage(TargetRateCondition con, int pageno) {
    	String hql = "from TargetRate t where 1=1";
    	List<Object> args = new ArrayList<Object>();
    	if(StringUtils.isNotEmpty(con.getPartnerId())){
    		hql += "and t.partnerId = ?";
    		args.add(con.getPartnerId());
    	}
    	if(StringUtils.isNotEmpty(con.getSaleChannel())){
    		hql += "and t.saleChannel = ?";
    		args.add(con.getSaleChannel());
    	}
    	if(StringUtils.isNotEmpty(con.getTarget())){
    		hql += "and t.target = ?";
    		args.add(con.getTarget());
    	}
    	if(StringUtils.isNotNull(con.getYear())){
    		hql += "and t.year = ?";
    		args.add(con.getYear());
    	}
    	hql += "order by created desc";
    	return baseDao.search(hql.toString(),args.toArray(),Constant.DEFAULT_ROWS,pageno);
    }

    /**
     * 根据TargetRateCondition搜索
     */
    public List<TargetRate> getList(TargetRateCondition con){
        // Both values are bound as given, with none of the emptiness checks used in getPage.
        String hql = "from TargetRate t where t.year = ? and t.partnerId = ? ";
        return baseDao.findEntity(hql, new Object[]{con.getYear(),con.getPartnerId()}, TargetRate.class);
    }

    /**
     * Checks for a duplicate partner/year/channel/target combination. Passing the id of the row
     * being edited excludes that row, so editing row A with its own values returns false unless
     * another row matches.
     */
    public boolean isExist(String partnerId,Long year,String saleChannel,String target,String id ){
        boolean isExist = false;
        String hql = "from TargetRate t where 1=1 ";
        List<Object> args = new ArrayList<Object>();
        if(StringUtils.isNotEmpty(partnerId)){
            hql += "and t.partnerId = ?";
            args.add(partnerId);
        }
        if(StringUtils.isNotNull(year)){
            hql += "and t.year = ?";
            args.add(year);
        }
        if(StringUtils.isNotEmpty(saleChannel)){
            hql += "and t.saleChannel = ?";
            args.add(saleChannel);
        }
        if(StringUtils.isNotEmpty(target)){
            hql += "and t.target = ?";
            args.add(target);
        }
        if(StringUtils.isNotEmpty(id)){
        	hql += " and t.id != ? ";
        	args.add(id);
        }

        List<TargetRate> tts = baseDao.findEntity(hql.toString(),args.toArray(),TargetRate.class);
        // Any matching row counts; with every argument empty the query has no filters and returns
        // true whenever the table has any rows.
        if(tts.size()>0) isExist=true;
        return isExist;
    }

    public TargetRate getTargetRate(String partnerId,Long year,String saleChannel,String target){
    	String hql = "from TargetRate t where t.partnerId = ? and t.year = ? and t.saleChannel = ? and t.target = ? ";
    	return baseDao.findFirstEntity(hql, new Object[]{partnerId,year,saleChannel,target}, TargetRate.class);
    }
}
