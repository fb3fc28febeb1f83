/*
 * Builds HQL queries through BaseDao for OaDepartment and OaDepartmentExpenseItem, and runs one
 * native hierarchical SQL query through NewBaseDao. The filter methods add a clause and a
 * positional argument only for non-empty condition fields, so the order of the "?" markers and the
 * args list stay in step. Expense items get their CSP department map from the Region and
 * ChannelType rows that carry the same department id.
 */
package com.garlalin.crm.oaDepartment;

import com.garlalin.crm.common.NewBaseDao;
import com.garlalin.crm.entity.ChannelType;
import com.garlalin.crm.entity.OaDepartment;
import com.garlalin.crm.entity.OaDepartmentExpenseItem;
import com.garlalin.crm.entity.Region;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service(value="oaDepartmentService")
public class OaDepartmentService {
    @Autowired
    BaseDao baseDao;
    @Autowired
    NewBaseDao newBaseDao;

    public Page queryOaDepartment(OaDepartment oaDepartment, int pageno){
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<>();
        // "where 1=1" lets each optional filter be appended with a leading " and ", whether or not
        // an earlier filter was added.
        hql.append("from OaDepartment where 1=1 ");
        if(Beans.isNotEmpty(oaDepartment.getName())){
            hql.append(" and name like ? ");
            // The name is matched as a substring: "Sales" becomes "%Sales%".
            args.add("%"+oaDepartment.getName()+"%");
        }
        // Results are paged, with Constant.DEFAULT_ROWS rows per page.
        return baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
    }

    public List<OaDepartment> getOaDepartments(OaDepartment oaDepartment){
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<>();
        hql.append("from OaDepartment where 1=1 ");
        if(Beans.isNotEmpty(oaDepartment.getName())){
            hql.append(" and name like ? ");
            args.add("%"+oaDepartment.getName()+"%");
        }
        return baseDao.findEntity(hql.toString(), args.toArray(), OaDepartment.class);
    }

    public void addBatch(List<OaDepartmentExpenseItem> oaDepartments){
        baseDao.save(oaDepartments);
    }

    public Page getOaDepartmentExpenseItems(OaDepartmentExpenseItem con, int pageno){
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<>();
        hql.append("from OaDepartmentExpenseItem ode where 1=1 ");
        if(Beans.isNotEmpty(con.getOaDepartmentId())){
            hql.append(" and ode.oaDepartmentId = ? ");
            args.add(con.getOaDepartmentId());
        }
        if(Beans.isNotEmpty(con.getExpenseItemCode())){
            hql.append(" and ode.expenseItemCode = ? ");
            args.add(con.getExpenseItemCode());
        }
        if(Beans.isNotEmpty(con.getTypeCode())){
            // The type filter keeps items whose expense code is the name of a dictionary item of
            // type TCBJ_PACT_EXPENSE_TYPE whose parName equals the given type code.
            hql.append(" and exists ( select 1 from DictionaryItem d where d.type = 'TCBJ_PACT_EXPENSE_TYPE' and d.parName = ? and d.name = ode.expenseItemCode )");
            args.add(con.getTypeCode());
        }
        // Newest rows come first, so page 1 holds the most recently created pairings.
        hql.append(" order by ode.createDt desc ");
        return baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
    }

    /**
     * This overload applies no filter and no paging; the controller uses it for the Excel export.
     */
    public List<OaDepartmentExpenseItem> getOaDepartmentExpenseItems(){
        return baseDao.findEntity("from OaDepartmentExpenseItem order by createDt desc ", OaDepartmentExpenseItem.class);
    }

    public void update(OaDepartmentExpenseItem oaDepartment){
        baseDao.update(oaDepartment);
    }

    public void delteOaDepartmentExpenseItem(String id){
        baseDao.deleteById(OaDepartmentExpenseItem.class, id);
    }

    public OaDepartmentExpenseItem getOaDepartmentExpenseItem(String id){
        return baseDao.get(OaDepartmentExpenseItem.class, id);
    }

    // Collects the CSP regions and channel types linked to the OA department (id -> name)
    public void cspDepartments(OaDepartmentExpenseItem ode){
        List<Region> regions = baseDao.findEntity("from Region where department = ? ", new Object[]{ode.getOaDepartmentId()}, Region.class);
        List<ChannelType> channelTypes = baseDao.findEntity("from ChannelType where department = ? ", new Object[]{ode.getOaDepartmentId()}, ChannelType.class);
        // Channel types are put first and regions after, so a region that shares an id with a
        // channel type overwrites that entry's name. HashMap gives no iteration order for display.
        Map<String, String> cspDepartments = new HashMap<>();
        for(ChannelType channelType:channelTypes){
            cspDepartments.put(channelType.getId(), channelType.getName());
        }
        for(Region region:regions){
            cspDepartments.put(region.getId(), region.getRegionName());
        }
        ode.setCspDepartments(cspDepartments);
    }

    public List<OaDepartment> queryPartnerOaDepartment(String id){
        // Uses Oracle hierarchical syntax. The walk starts at the row whose FD_ID equals id and at
        // each step moves to the row whose FD_ID is the previous row's FD_PARENTID. The result is
        // that department followed by its ancestors.
        return newBaseDao.findBySql("SELECT * FROM OA_DEPARTMENT T START WITH T.FD_ID = ? CONNECT BY PRIOR T.FD_PARENTID =  T.FD_ID", Arrays.<Object>asList(id), OaDepartment.class);
    }
}
