/*
 * Reads the notice and uploaded-document lists shown on the dashboard, and loads or deletes a
 * single NoticeE by id. getNoticeByType builds Oracle SQL (sysdate, nvl, rownum) with positional ?
 * placeholders and fills a parallel args list, whose order must match the placeholders exactly.
 * getDataUploadByType runs an HQL query through BaseDao.search, passing 7 and 1.
 */
package com.garlalin.crm.desktop;

import com.garlalin.crm.entity.DataUpload;
import com.garlalin.crm.entity.Notice;
import com.garlalin.crm.entity.NoticeE;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("desktopService")
public class DesktopService {

    @Autowired
    BaseDao baseDao;

    public NoticeE findById(String id) {
        return baseDao.get(NoticeE.class, id);
    }
    
    public void delete(String id) {
        baseDao.deleteById(NoticeE.class, id);
    }
    
    /**
     * 统计最新的消息
     */
    public List<Notice> getNoticeByType(Employee me, String type, String noticeFlag, String sysFlag) {
        StringBuilder sql = new StringBuilder();
        List<Object> args=new ArrayList<Object>();
        //查询该渠道为所有渠道，或者该渠道的专属消息
        //查询按order_id和publish_date排序，取CX_AWK_NOTICE消息表中前几条
        sql.append(" select * from (");
        sql.append(" SELECT * FROM (");  
        sql.append(" SELECT nn.row_id ,nn.NOTICE_TITLE,nn.publish_date , nn.NOTICE_PICTURE,nn.ORDER_ID  FROM CX_AWK_NOTICE nn ,CX_AWK_NOTICE_S ns ");
        if (!me.isInnerPerson()) {
            sql.append(" , CX_AWK_NOTICE_CHANNEL nc , CX_AWK_PRTNR_ACCOUNTLIST_VIEW c");
        }
        sql.append(" WHERE nn.row_id=ns.notice_id and  nn.NOTICE_FLAG='2' and ns.system_flag ='CRM' ");

        if (!me.isInnerPerson()) {
            sql.append("  and nn.row_id=nc.notice_id  and nc.partnerLevelCode = c.PARTNERLEVEL and c.PARTNERID = ? ");
            // The partner id is added first because its placeholder comes before the organization
            // and type placeholders.
            args.add(me.getCurrentPartner().getId());
        }
        
        // A null start date counts as already started, and a null end date counts as never ending.
        sql.append(" and sysdate between nvl(nn.start_date,sysdate-1) and  nvl(nn.end_date, sysdate + 1)");
        sql.append(" and nn.PUBLISH_ORG_ID = ?");
        sql.append("  and nn.notice_type=?  ");
        // The organization id goes before the type to match the PUBLISH_ORG_ID and notice_type
        // placeholders in that order.
        args.add(me.getCurrentPartner().getOrganizationid());
        args.add(type);
        
        //该渠道的唯一消息通知
        if (!me.isInnerPerson()) {
            // UNION drops duplicate rows, so a notice that matches both by channel and by user
            // appears once.
            sql.append("  union  ");
            sql.append(" SELECT nn.row_id ,nn.NOTICE_TITLE,nn.publish_date , nn.NOTICE_PICTURE ,nn.ORDER_ID FROM CX_AWK_NOTICE nn ,CX_AWK_NOTICE_U  nu ");
            sql.append(" WHERE nn.row_id = nu.notice_id  and  nn.NOTICE_FLAG='2'  ");
            sql.append(" and sysdate between nvl(nn.start_date,sysdate-1) and  nvl(nn.end_date, sysdate + 1)");
            sql.append("  and nn.notice_type=?  and nu.user_id=? ");
            sql.append(" and nn.PUBLISH_ORG_ID = ?");
            // These args follow the union's placeholder order: notice_type, user_id, then
            // PUBLISH_ORG_ID.
            args.add(type);
            args.add(me.getId());
            args.add(me.getCurrentPartner().getOrganizationid());
        }
        sql.append(") t  ");
        // Sorting happens inside a subquery and rownum is applied outside it, so the cap keeps the
        // top rows by ORDER_ID, then newest date. Applying rownum at the same level would cut rows
        // before sorting.
        sql.append(" order by  t.ORDER_ID  asc,t.publish_date desc ) ");

        //产品信息取前4条，其余取前7条
        if ("PRODUCT_INF".equals(type)) {
            sql.append(" WHERE rownum <=4  ");
        } else {
            sql.append(" WHERE rownum <=7  ");
        }
        
        // Each row is an Object[] of row_id, title, publish_date, picture and ORDER_ID; ORDER_ID
        // is used only for sorting and is not copied.
        List<Object[]> noticeList = baseDao.findBySql(sql.toString(), args.toArray());
        List<Notice> voList = new ArrayList<Notice>();

        for (Object obj : noticeList) {
            Notice vo = new Notice();
            Object[] tempObj = new Object[10];
            tempObj = (Object[]) obj;
            vo.setId((String) tempObj[0]);
            vo.setNoticeTitle((String) tempObj[1]);
            vo.setPublishDate((Date) tempObj[2]);
            vo.setNoticePicture((String) tempObj[3]);
            // The notice is flagged when DateUtils.timeCompare between now and its publish date
            // returns 3 or less.
            boolean flag = DateUtils.timeCompare(new Date(), vo.getPublishDate()) <= 3;
            vo.setFlag(flag);
            voList.add(vo);
        }
        return voList;
    }    
    
    /**
     * Matches uploads of the given type whose paramsId is the current partner's id or whose
     * enclosureValue is its parent partner's id, newest createDt first, then newest lastUpdateDt.
     */
    public List<DataUpload> getDataUploadByType(Employee me, String type){     
          StringBuilder hql=new StringBuilder();
                    List<Object> args=new ArrayList<Object>();
                    hql.append(" from DataUpload where  enclosureType=? and (paramsId=? or enclosureValue =? ) ");
                    hql.append(" order by createDt desc ,lastUpdateDt desc ");                    
                    args.add(type);
                    args.add(me.getCurrentPartner().getId());
                    args.add(me.getCurrentPartner().getParPartnerId());
          
          Page page = baseDao.search(hql.toString(), args.toArray(), 7, 1);
          List<DataUpload> list = page.getList();    
          return list;
    }
}
