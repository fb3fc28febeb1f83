/*
 * Reads desktop notices and uploaded documents through BaseDao, and finds or deletes NoticeE
 * entities by id. getNoticeByType runs native SQL that joins two sources. The first is notices
 * flagged for the CRM system. The second is notices assigned to the employee. Both are limited to
 * the current partner's organisation, the requested type and the active date window. The rows are
 * sorted newest first, capped by rownum and mapped to Notice objects with a "new" flag.
 * getDataUploadByType runs an HQL query and keeps at most 7 rows.
 */
package com.garlalin.crm.desktop;

import com.garlalin.crm.entity.DataUpload;
import com.garlalin.crm.entity.Notice;
import com.garlalin.crm.entity.NoticeE;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;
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
        return (NoticeE) baseDao.get(NoticeE.class, id);
    }

    /**
     * 删除当前公告
     */
    public void delete(String id) {
        baseDao.deleteById(NoticeE.class, id);
    }

    /**
     * 查询 公告 新闻 或其它
     * 
     * @param me
     * @param type NEWS，NOTICE，PRODUCT_INF ，PRODUCT_DATA ，PRODUCT_DYNAMIC
     * @param noticeFlag
     * @param sysFlag
     * @return
     */
    public List<Notice> getNoticeByType(Employee me, String type, String noticeFlag, String sysFlag) {
        StringBuilder sql = new StringBuilder();
        // Arguments are added in the same order as the ? placeholders: organisation, type, type,
        // user id, organisation.
        List<Object> args = new ArrayList<Object>();
        sql.append(" select * from (");

       
        sql.append(" SELECT * FROM (");
        sql.append(" SELECT nn.row_id ,nn.NOTICE_TITLE,nn.publish_date , nn.NOTICE_PICTURE,nn.ORDER_ID  FROM CX_AWK_NOTICE nn ,CX_AWK_NOTICE_S ns   ");
        sql.append(" WHERE nn.row_id=ns.notice_id   and  nn.NOTICE_FLAG='2'  ");
        sql.append(" and ns.system_flag ='CRM'  ");
        // The nvl defaults turn a missing start date into sysdate-1 and a missing end date into
        // sysdate+1, so an open bound never excludes a notice.
        sql.append(" and sysdate between nvl(nn.start_date,sysdate-1) and  nvl(nn.end_date, sysdate + 1)");
        sql.append(" and nn.PUBLISH_ORG_ID = ?");
        args.add(me.getCurrentPartner().getOrganizationid());

        sql.append("  and nn.notice_type=?  ");
        args.add(type);

        // A union, not union all, so a notice returned by both branches appears only once, because
        // both branches select the same columns.
        sql.append("  union  ");

        sql.append(" SELECT nn.row_id ,nn.NOTICE_TITLE,nn.publish_date , nn.NOTICE_PICTURE ,nn.ORDER_ID FROM CX_AWK_NOTICE nn ,CX_AWK_NOTICE_U  nu ");
        sql.append(" WHERE nn.row_id = nu.notice_id  and  nn.NOTICE_FLAG='2'  ");
        sql.append(" and sysdate between nvl(nn.start_date,sysdate-1) and  nvl(nn.end_date, sysdate + 1)");

        sql.append("  and nn.notice_type=?  and nu.user_id=? ");
        sql.append(" and nn.PUBLISH_ORG_ID = ?");

        args.add(type);
        args.add(me.getId());
        args.add(me.getCurrentPartner().getOrganizationid());
        
        // Oracle assigns rownum before ORDER BY at the same query level. Sorting inside the
        // subquery and filtering rownum outside therefore keeps the newest rows; with equal dates,
        // the lower ORDER_ID comes first.
        sql.append(") t  ");
        sql.append(" order by  t.publish_date desc,t.ORDER_ID  asc ) ");
        
        // Manufacturer information is capped at 4 rows and every other type at 7.
        if ("PRODUCT_INF".equals(type)) {// 厂商信息 4条
            sql.append(" WHERE rownum <=4  ");
        }
        else {
            sql.append(" WHERE rownum <=7  ");
        }
        List<Object[]> noticeList = baseDao.findBySql(sql.toString(), args.toArray());
        List<Notice> voList = new ArrayList<Notice>();

        for (Object obj : noticeList) {
            Notice vo = new Notice();
            Object[] tempObj = new Object[10];
            tempObj = (Object[]) obj;
            // Columns 0 to 3 are row_id, title, publish_date and picture. ORDER_ID, at index 4, is
            // only used for sorting and is not copied.
            vo.setId((String) tempObj[0]);
            vo.setNoticeTitle((String) tempObj[1]);
            vo.setPublishDate((Date) tempObj[2]);
            vo.setNoticePicture((String) tempObj[3]);

            // The notice is marked new when DateUtils.timeCompare(now, publishDate) returns 3 or
            // less.
            boolean flag = DateUtils.timeCompare(new Date(), vo.getPublishDate()) <= 3L;// 计算日期是否为"new"
            vo.setFlag(flag);
            voList.add(vo);
        }
        return voList;
    }

    public List<DataUpload> getDataUploadByType(Employee me, String type) {
        StringBuilder hql = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        // Matches uploads of the given type that are linked to the current partner by paramsId, or
        // whose enclosureValue equals the parent partner id.
        hql.append(" from DataUpload where  enclosureType=? and (paramsId=? or enclosureValue =? ) ");
        hql.append(" order by createDt desc ,lastUpdateDt desc ");
        args.add(type);
        args.add(me.getCurrentPartner().getId());
        args.add(me.getCurrentPartner().getParPartnerId());
        List<DataUpload> list = baseDao.findEntity(hql.toString(), args.toArray(), DataUpload.class);
        // For example, 10 rows become the first 7, copied into a new list rather than kept as a
        // subList view. A null list, or one with 7 or fewer rows, is returned as is.
        if (list != null && list.size() > 7) {
            return new ArrayList<DataUpload>(list.subList(0, 7));
        }
        return list;
    }

}
