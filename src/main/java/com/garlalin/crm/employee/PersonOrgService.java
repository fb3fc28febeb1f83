/*
 * Builds Oracle hierarchical SQL over CX_AWK_CHANNEL_REGION_VIEW that starts at the regions linked
 * to a person in CX_PERSON_ORG and walks down through PARENT_ID, then runs it to fetch region rows
 * or the customers in those regions. getQuerySql is the single builder, and the getQueryIdsSql and
 * getChannelRegion overloads fill a ChannelRegionV condition and choose the result columns. Values
 * are inlined as quoted literals after escapeSql doubles single quotes, so these queries pass no
 * bind parameters.
 */
package com.garlalin.crm.employee;

import com.garlalin.crm.common.NewBaseDao;
import com.garlalin.crm.view.ChannelRegionV;
import com.garlalin.crm.view.Customer;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.Beans;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("personOrgService")
public class PersonOrgService {
	@Autowired
	BaseDao baseDao;
	@Autowired
	NewBaseDao newBaseDao;

    public List<Customer> findCustomerByPersonOrgs(String personId,ChannelRegionV con){
        StringBuffer sql=new StringBuffer();
        List<Object> args=new ArrayList<Object>();
        // The region-id query is embedded as an IN subquery, and args stays empty because every
        // value is already inlined.
        sql.append("SELECT * FROM CX_AWK_PRTNR_ACCOUNTLIST_VIEW where REGIONID in (");
        sql.append(getQueryIdsSql(personId, con));
        sql.append(")");
        List<Customer> customers=newBaseDao.findBySql(sql.toString(), args, Customer.class);
        return customers;
    }
    
    /**
     * 查询个人组织指定条件的结果字段
     */
    public String getQuerySql(String personId,ChannelRegionV con,String[] resultFields){
        // A condition that Beans.isEmpty treats as empty is replaced by a blank one, so the lev
        // and parentId checks below can read it.
        if(Beans.isEmpty(con))
            con=new ChannelRegionV();
        StringBuffer sql=new StringBuffer();
        // CONNECT BY exposes LEVEL as LEV: 1 for the person's own regions, 2 for their children,
        // and so on.
        sql.append(new StringBuilder("SELECT ").append(StringUtils.listToString(Arrays.asList(resultFields), ",")).append(" FROM ( SELECT CR.*,LEVEL AS LEV FROM CX_AWK_CHANNEL_REGION_VIEW CR START WITH CR.ROW_ID IN (").toString());
        sql.append("SELECT PO.BUSINESS_ID FROM CX_PERSON_ORG PO WHERE 1=1 ");
        // With an empty personId there is no person filter, so the tree starts from every region
        // listed in CX_PERSON_ORG.
        if(StringUtils.isNotEmpty(personId)){
            sql.append(new StringBuilder(" AND PO.PERSON_ID = '").append(escapeSql(personId)).append("'").toString());
        }
        sql.append(" ) CONNECT BY CR.PARENT_ID = PRIOR CR.ROW_ID ) CR_TEMP WHERE 1=1 ");
        // lev is compared as a quoted literal; for example, lev "2" keeps only the direct children
        // of the person's regions.
        if(StringUtils.isNotEmpty(con.getLev())){
            sql.append(new StringBuilder(" and CR_TEMP.LEV = '").append(escapeSql(con.getLev())).append("' ").toString());
        }
        if(StringUtils.isNotEmpty(con.getParentId())){
            sql.append(new StringBuilder(" and CR_TEMP.PARENT_ID = '").append(escapeSql(con.getParentId())).append("'").toString());
        }
        return sql.toString();
    }
    
    // 转义SQL字符串字面量中的单引号
    private String escapeSql(String value) {
        // For example, a'b becomes a''b. Callers pass only non-empty values, since a null here
        // would throw.
        return value.replace("'", "''");
    }
    
    /**
     * 查询个人组织结构的ID字段
     */
    public String getQueryIdsSql(String personId, ChannelRegionV con) {
        // A single ROW_ID column lets the result sit inside an IN (...) list.
        return getQuerySql(personId, con,new String[]{"ROW_ID"});
    }
    
    /**
     * 查询指定层级的个人组织结构ID
     */
    public String getQueryIdsSql(String personId,String lev){
        ChannelRegionV con=new ChannelRegionV();
        con.setLev(lev);
        return getQueryIdsSql(personId, con);
    }
    
    /**
     * 得到当前员工所管辖的渠道信息
     */
    public List<ChannelRegionV> getChannelRegion(String personId,ChannelRegionV con){
        // All columns are selected so that each row can map onto ChannelRegionV's fields.
        String[] resultFields = {"*"};
        String sql=getQuerySql(personId, con, resultFields);
        return newBaseDao.findBySql(sql.toString(), new ArrayList(), ChannelRegionV.class);
    }
    
    /**
     * 得到当前员工所管辖的渠道信息
     */
    public List<ChannelRegionV> getChannelRegion(String personId,String lev){
        ChannelRegionV con=new ChannelRegionV();
        con.setLev(lev);
        
        return this.getChannelRegion(personId,con);
    }
    
}
