/*
 * Reads and writes SiebelLov records through the shared BaseDao. The list and page lookups all go
 * through one query builder, which turns the non-empty fields of a probe SiebelLov into an HQL
 * equality filter; that filter is then run either as a full list or as one page.
 */
package com.garlalin.crm.siebelLov;

import com.garlalin.crm.entity.SiebelLov;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("siebelLovService")
public class SiebelLovService
{
   @Autowired
   BaseDao baseDao;
   
   /**
    * Returns a two-element array: the HQL string at index 0 and its positional parameters at index
    * 1. The clauses are added in the order type, langId, name, and each adds its value to the
    * list, so the "?" marks and the values stay in step. For example, type "A" and name "B" give
    * "... and type = ? and name = ? " with parameters [A, B]. The "1=1" lets every clause start
    * with "and", and a probe with no fields set matches every row.
    */
   private Object[] getQuerySiebelLovSql(SiebelLov condition)
   {
       StringBuffer hql = new StringBuffer();
       List<Object> orgs = new ArrayList<Object>();
       hql.append("from SiebelLov where 1=1 ");
       
       if (StringUtils.isNotEmpty(condition.getType()))
       {
           hql.append(" and type = ? ");
           orgs.add(condition.getType());
       }
       
       if (StringUtils.isNotEmpty(condition.getLangId()))
       {
           hql.append(" and langId = ? ");
           orgs.add(condition.getLangId());
       }
       
       if (StringUtils.isNotEmpty(condition.getName()))
       {
           hql.append(" and name = ? ");
           orgs.add(condition.getName());
       }
       
       return new Object[]{hql.toString(),orgs.toArray()};
   }
   
   public List<SiebelLov> querySiebelLovs(SiebelLov condition)
   {
       Object[] sqlAndParam=getQuerySiebelLovSql(condition);
       return baseDao.findEntity((String)sqlAndParam[0], (Object[])sqlAndParam[1],SiebelLov.class);
   }
   
   /**
    * Uses the same filter as querySiebelLovs, but returns only page pageno, with
    * Constant.DEFAULT_ROWS rows per page.
    */
   public Page findSiebelLovs(SiebelLov condition, int pageno)
   {
       Object[] sqlAndParam=getQuerySiebelLovSql(condition);
       return baseDao.search((String)sqlAndParam[0], (Object[])sqlAndParam[1],Constant.DEFAULT_ROWS, pageno);
   }
   
   /**
    * An empty or null type adds no clause, so the call then returns every SiebelLov row.
    */
   public List<SiebelLov> getSiebelLovsByType(String type)
   {
       SiebelLov siebelLov = new SiebelLov();
       siebelLov.setType(type);
       
       return querySiebelLovs(siebelLov);
   }
   
   
   public List<SiebelLov> getSiebelLovsByTypeAndName(String type, String name) 
   {
       SiebelLov siebelLov = new SiebelLov();
       siebelLov.setType(type);
       siebelLov.setName(name);
       
       return querySiebelLovs(siebelLov);
   }
   
   public void addSiebelLov(SiebelLov siebelLov)
   {
       baseDao.save(siebelLov);
   }
   
   public void updateSiebelLov(SiebelLov siebelLov)
   {
       baseDao.update(siebelLov);
   }
   
   public SiebelLov getSiebelLov(String id)
   {
       return baseDao.get(SiebelLov.class, id);
   }
   
   
   
   
}
