/*
 * Manages notices and the rows linked to them: target systems (NoticeS), attachments (NoticeE),
 * direct recipients (NoticeU), partner-level channels and read lists. Admin methods save and
 * update a notice first and then write its linked rows with its id. The list queries build one SQL
 * or HQL string and a positional argument list side by side, so each placeholder must be appended
 * in the same order as its argument. Visibility queries decide what an employee sees from whether
 * they are an inner person, their partner and the partner's organization. findNotices and
 * getNoticeDetail wrap the paged and detail lookups as XML strings with a status element. Most
 * methods share the baseDao field, and two of them reset it from the application context.
 */
package com.garlalin.crm.notice;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.SqlDao;
import com.garlalin.crm.desktop.DesktopService;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.ContactRegion;
import com.garlalin.crm.entity.Notice;
import com.garlalin.crm.entity.NoticeE;
import com.garlalin.crm.entity.NoticeS;
import com.garlalin.crm.entity.NoticeU;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Contact;
import com.garlalin.crm.view.DictionaryItem;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.EmployeePartner;
import com.garlalin.crm.view.NoticeRead;
import com.garlalin.crm.view.PartnerContact;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.ApplicationContextUtils;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;
import com.garlalin.util.UUIDUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring bean registered as noticeService. Its collaborators are injected into the package-private
 * fields below, and nothing in the class is tied to a single request or caller.
 */
@Service("noticeService")
public class NoticeService {


    /**
     * The data access object used by almost every method. getNoticesByPage and getNoticDetailById
     * overwrite this field with the baseDao bean from the application context, and that bean then
     * stays on the shared instance for every later call.
     */
    @Autowired
    BaseDao baseDao;

    /**
     * Used only by getInnerPerson, to turn a region code into ContactRegion rows.
     */
    @Autowired
    PersonnelService personService;

    @Autowired
    DesktopService desktopService;
    
    @Autowired
    SqlDao dao = null;
    
    /**
     * Admin notice list. One optional where clause is built once and used in two native queries.
     * hql2 collects the target systems of every matching notice. hql returns one page of notices.
     * Each row then becomes a map carrying the display type name, the system list and a
     * comma-joined list of partner-level names. The contact argument only adds an organization
     * filter to the page query.
     */
    public Page getList(String organizationId, NoticeCondition condition, int pageNo,Contact contact) {
        List<Object> args = new ArrayList<Object>();
        // The always-true "1=1" lets every optional filter below start with "and" whether or not
        // an earlier filter was added.
        StringBuffer whereHql = new StringBuffer(" where 1=1 ");
        StringBuffer hql = new StringBuffer();
        StringBuffer hql2 = new StringBuffer();
        if(StringUtils.isNotEmpty(condition.getTitle())){
            whereHql.append(" and n.NOTICE_TITLE like ? ");
            // The title is wrapped in % on both sides, so "sale" matches any title that contains
            // it.
            args.add(new StringBuilder("%").append(condition.getTitle()).append("%").toString());
        }
        if(StringUtils.isNotEmpty(condition.getNoticeType())){
            whereHql.append(" and n.NOTICE_TYPE =? ");
            args.add(condition.getNoticeType());
        }
        if (StringUtils.isNotEmpty(condition.getState())) {
            // The state value filters the NOTICE_FLAG column. Elsewhere, the value '2' marks
            // notices as published.
            whereHql.append(" and n.NOTICE_FLAG =? ");
            args.add(condition.getState());
        }
        if (condition.getStartDate() != null) {
            whereHql.append(" and  n.CREATE_DT >= to_date(?,'yyyy-MM-dd') ");
            args.add(DateUtils.formartDate(condition.getStartDate(), "yyyy-MM-dd"));
        }
        if (condition.getEndDate() != null) {
            whereHql.append(" and n.CREATE_DT <=  to_date(?,'yyyy-MM-dd') ");
            // The end date is pushed one day forward before the "<=" compare. An end date of the
            // 10th becomes midnight of the 11th, so notices created at any time on the 10th are
            // included.
            args.add(DateUtils.formartDate(DateUtils.getDateAfter(condition.getEndDate(),1), "yyyy-MM-dd"));
        }
        if(StringUtils.isNotEmpty(condition.getBelongsSys())){
            // The system filter is on the left-joined CX_AWK_NOTICE_S. With this filter set, a
            // notice that has no system row cannot match.
            whereHql.append(" and s.SYSTEM_FLAG =? ");
            args.add(condition.getBelongsSys()); 
        }
        
        // The inner "select distinct n.row_id" removes the duplicates that the left join to
        // NOTICE_S creates when a notice has several systems. The outer select must keep its six
        // columns in this order, because the mapping loop reads them as objs[0] to objs[5].
        hql.append("select n1.row_id id,n1.notice_flag noticeFlag,n1.notice_picture noticePicture,n1.notice_title noticeTitle,n1.notice_type noticeType ,n1.CREATE_DT from CX_AWK_NOTICE n1 join (select  distinct n.row_id from CX_AWK_NOTICE n left join CX_AWK_NOTICE_S s on n.ROW_ID = s.NOTICE_ID ")
        .append(whereHql).append("   ) t on t.row_id = n1.row_id  where 1=1 ");
        
        // Returns one (system_flag, notice id) pair for each NOTICE_S row of every notice that
        // matches the filters. It is not paged. Because of the inner join on NOTICE_S, a notice
        // with no system rows produces no pairs.
        hql2.append("select s.system_flag,t.ID from  CX_AWK_NOTICE_S s  join (select n1.row_id id,n1.notice_flag noticeFlag,n1.notice_picture noticePicture,n1.notice_title noticeTitle,n1.notice_type noticeType ,n1.CREATE_DT createDt from CX_AWK_NOTICE n1 join (select  distinct n.row_id from CX_AWK_NOTICE n left join CX_AWK_NOTICE_S s on n.ROW_ID = s.NOTICE_ID ")
                   .append(whereHql).append("   ) t on t.row_id = n1.row_id ").append(" order by  n1.CREATE_DT desc )t on s.notice_id = t.ID"); 
        // This runs before the organization argument is appended to args, so the argument list
        // fits hql2's placeholders exactly.
        List<Object[]> systemList = baseDao.findBySql(hql2.toString(), args.toArray());
        Map<String,List<String>> sysMap = new HashMap<String,List<String>>();
        /**
         * 解析
         */
        for (Object[] objs : systemList) {
            String sys = (String)objs[0];
            String noticeId = (String)objs[1];
            // Groups the pairs by notice id. For example, rows ("CRM","a") and ("X","a") give a ->
            // [CRM, X], in query order.
            List<String> list = sysMap.get(noticeId);
            if(list == null){
                list = new ArrayList<String>();
                sysMap.put(noticeId, list);
            }
            list.add(sys);
        }
        // Only a contact with a partner organization id narrows the page. A null contact lists
        // notices of every organization.
        if(contact!=null&&StringUtils.isNotEmpty(contact.getPartnerOrgId())){
            hql.append(" and n1.ORGANIZATION_ID=? ");
            args.add(contact.getPartnerOrgId());
        }
          hql.append(" order by n1.CREATE_DT desc");
        
        // Page size is fixed at the default rows here. hql gets the organization filter and its extra argument
        // only after hql2 has run, so hql2 (the per-notice system list) is never narrowed by
        // organization. Its args hold only the filter values.
        Page page  = baseDao.searchBySql(hql.toString(), args.toArray(),Constant.DEFAULT_ROWS, pageNo,Notice.class);
        List<Map<String, Object>> list  = new ArrayList<Map<String,Object>>();
        /**查询所有partner_level*/
        List<DictionaryItem> dictionaryItem = Cache.getCurrentOrgItems("TCBJ_PARTNER_LEVEL");
        // Runs one extra channel query per row on the page, through findNoticeChannelCodeById.
        for(int i = 0;i<page.getList().size();i++){
            Object[] objs = (Object[])page.getList().get(i);
            Map<String,Object> map = new HashMap<String,Object>();
            map.put("id", objs[0]);
            map.put("noticeFlag", objs[1]);
            map.put("noticePicture", objs[2]);
            map.put("noticeTitle", objs[3]);
            map.put("noticeType", objs[4]);
            map.put("createDt", objs[5]);
            // Translates the type code into its TCBJ_NOTICE_TYPE dictionary name for display.
            map.put("disNoticeType", Cache.getItemName("TCBJ_NOTICE_TYPE", (String)objs[4]));
            // Stays null for a notice that has no NOTICE_S rows, because hql2 never returned a
            // pair for it.
            map.put("systems", sysMap.get(objs[0]));
            // The keys are the partner-level codes stored in CX_AWK_NOTICE_CHANNEL for this
            // notice. They come from a HashMap, so their order is not fixed.
            Set<String> channelCode = findNoticeChannelCodeById(objs[0].toString()).keySet();
            String channelName = "" ;
            // Each code is matched against the name of a TCBJ_PARTNER_LEVEL item, and the item's
            // value is appended with a comma. For example, codes A and B with values "Gold" and
            // "Silver" build "Gold,Silver,".
            for(String code : channelCode){
                for(DictionaryItem dictionary : dictionaryItem){
                    if(code.equals(dictionary.getName())){
                        channelName = new StringBuilder(channelName).append(dictionary.getVal()).append(",").toString();
                    }
                }
            }
            // The trailing comma is cut off. When no code matched a dictionary item, channelName
            // stays empty and the key is left out of the map.
            if(StringUtils.isNotEmpty(channelName)){
                 map.put("channelName", channelName.substring(0,channelName.length()-1));
             }
            list.add(map);
        }
        page.setList(list);
        return page;
    }
    
    /**
     * The upload in field "np" becomes the notice picture and is set before the notice is saved.
     * If several "np" files are sent, the last one wins. Every other upload becomes a NoticeE
     * attachment row. Those rows are written after the notice is saved and take notice.getId() as
     * read after that save.
     */
    public void save(Notice notice,Collection<IUploadFile> fileList,Employee e){
        for (IUploadFile file : fileList) {
            if ("np".equals(file.getFieldName())) {
              notice.setNoticePicture(file.getWebPath());
            }
        }
        baseDao.save(notice);
        for (IUploadFile file : fileList) {
            if (!"np".equals(file.getFieldName())) {
                NoticeE n = new NoticeE();
                n.setNoticeId(notice.getId());
                n.setEnclosureType(file.getSuffix());
                n.setEnclosurePath(file.getWebPath());
                n.setEnclosureName(file.getName());
                n.fillInitData(e);
                baseDao.save(n);
            }
        }
    }
    
      /**
       * Saves one attachment row as given, with no link or audit fields filled in.
       */
      public void save(NoticeE n) {
        baseDao.save(n);
      }
     
    /**
     * Replaces the notice's system rows. All existing NoticeS rows for noticeId are deleted first,
     * then one row is inserted per entry in systems. A null array therefore just clears them, and
     * a repeated flag in the array gives repeated rows.
     */
    public void save(Employee e,String noticeId,String[] systems){
        baseDao.executeHQL("delete from NoticeS s where s.noticeId = ? ", new Object[]{noticeId});
        if(systems!=null){
            for (String sys : systems) {
                NoticeS noticeS = new NoticeS();
                noticeS.setCreated(DateUtils.now());
                noticeS.setCreatedBy(e.getId());
                noticeS.setDbLastUpd(DateUtils.now());
                noticeS.setLastUpdBy(e.getId());
                noticeS.setLastUpd(DateUtils.now());
                noticeS.setModificationNum(922337203L);
                noticeS.setConflictId("11");
                noticeS.setSystemFlag(sys);
                noticeS.setNoticeId(noticeId);
                noticeS.setLastupdateDt(DateUtils.now());
                noticeS.setLastupdatorId(e.getId());
                noticeS.setCreateDt(DateUtils.now());
                noticeS.setCreatorId(e.getId());
                baseDao.save(noticeS);
            }
        }
    }
      /**
       * Deletes any existing row for the same user and notice before saving, so repeated calls
       * through this method leave one NoticeU row per pair.
       */
      public void save(NoticeU noticeU){
        deleteNotice(noticeU.getUserId(), noticeU.getNoticeId());
        baseDao.save(noticeU);
      }
      /**
       * 根据公告id查询其它用户信息
       * @param  noticeId 通知公告id
      */
      public List<NoticeU> getSelectedList(String noticeId){
          StringBuffer hql = new StringBuffer();
          List<Object> args = new ArrayList<Object>();
          hql.append("from NoticeU u where  u.noticeId =? ");
          args.add(noticeId);
          List<NoticeU> list = baseDao.findEntity(hql.toString(), args.toArray(), NoticeU.class);
          return list;
      }
     /**
      * 查询已经选择发送公告信息的用户
      * @param  noticeId 通知公告id
      * @param condition
      */
      public List<Contact> getSelectedNoticeUser(String noticeId,NoticeCondition condition){
          StringBuilder hql = new StringBuilder();
          List<Object> args = new ArrayList<Object>();
          hql.append("  from Contact c ,NoticeU n  ,EmployeePartner e  ");
          hql.append(" where n.userId = c.id and c.id = e.personId");
          hql.append(" and n.noticeId = ? ");
          args.add(noticeId);
          if(StringUtils.isNotEmpty(condition.getContactName())){
            hql.append(" and  c.fullname like ?");
            args.add(new StringBuilder("%").append(condition.getContactName()).append("%").toString());
        }
        if(StringUtils.isNotEmpty(condition.getPhone())){
            hql.append(" and  c.phonenumber like ?");
            args.add(new StringBuilder("%").append(condition.getPhone()).append("%").toString());
        }
        if(StringUtils.isNotEmpty(condition.getPersontype())){
            hql.append(" and c.persontype = ? ");
            args.add(condition.getPersontype());
        }
        if(StringUtils.isNotEmpty(condition.getRoletype())){
            hql.append(" and c.roletype = ? ");
            args.add(condition.getRoletype());
        }
        if(StringUtils.isNotEmpty(condition.getDealerId())){
            // The dealer filter compares the EmployeePartner id, not a contact field.
            hql.append(" and e.id =? ");
            args.add(condition.getDealerId());
        }
        List<Object[]> list = baseDao.findEntity(hql.toString(), args.toArray(), Object[].class);
        List<Contact> contactList = new ArrayList<Contact>();
        for(Object[] obj:list){
            Contact contact = (Contact)obj[0];
            contact.setEmployeePartner((EmployeePartner)obj[2]);
            contactList.add(contact);
        }
        Iterator<Contact> it = contactList.iterator();
        // Removes duplicate contacts while keeping the order in which each id first appeared. If a
        // contact comes back with two EmployeePartner rows, the entry keeps its first position but
        // holds the later Contact object, and so the later partner.
        Map<String, Contact> map = new LinkedHashMap<String, Contact>();
         while (it.hasNext()) {
             Contact contact = it.next();
             map.put(contact.getId(), contact);
         } 
        List<Contact> contactList2 = new ArrayList<Contact>();
        contactList2.addAll(map.values());
        return contactList2;
      }
      /**
       * Loads the stored notice and copies only the eight fields listed below from the form
       * object. Other stored fields, such as the publish date and publishing organization, keep
       * their values. The picture is replaced only when an "np" file is uploaded. Other uploads
       * are added as new attachments, and existing attachments are left in place.
       */
      public void update(Notice notice,Collection<IUploadFile> fileList,Employee e){
        Notice nt = baseDao.get(Notice.class, notice.getId());
        for(IUploadFile file : fileList){
            if ("np".equals(file.getFieldName())) {
                nt.setNoticePicture(file.getWebPath());
              }
        }
        
        nt.setNoticeTitle(notice.getNoticeTitle());
        nt.setNoticeType(notice.getNoticeType());
        nt.setStartDate(notice.getStartDate());
        nt.setEndDate(notice.getEndDate());
        nt.setFullDisclosureFlag(notice.getFullDisclosureFlag());
        nt.setOrderId(notice.getOrderId());
        nt.setDetail(notice.getDetail());
        nt.setNoticeFlag(notice.getNoticeFlag());
        baseDao.update(nt);
        for (IUploadFile file : fileList) {
            if (!"np".equals(file.getFieldName())) {
                NoticeE n = new NoticeE();
                n.fillInitData(e);
                n.setNoticeId(notice.getId());
                n.setEnclosureType(file.getSuffix());
                n.setEnclosurePath(file.getWebPath());
                n.setEnclosureName(file.getName());
                baseDao.save(n);
            }
        }
      }
      
    /**
     * Publishing step. It stamps the current time as the publish date and records the publishing
     * organization along with the new flag. The published-notice queries in this class only return
     * notices whose flag is '2'.
     */
    public void updateCheck(String id,String noticeFlag,String publishOrgId){
          Notice nt = baseDao.get(Notice.class, id);
          nt.setPublishDate(new Date());
          nt.setPublishOrgId(publishOrgId);
          nt.setNoticeFlag(noticeFlag);
          baseDao.update(nt);
      }
    public Notice findById(String id){
        return baseDao.get(Notice.class, id);
    }
    /**
     * Returns the attachments newest first, ordered by createDt.
     */
    public List<NoticeE> getNoticeFile(String id){
          String sql = " from NoticeE where noticeId = ? order by createDt desc ";
          return baseDao.findEntity(sql, new Object[]{id},NoticeE.class);
      }
    /**
     * Deletes only the Notice row. This method does not remove the NoticeS, NoticeE, NoticeU,
     * channel or read rows of that notice.
     */
    public void delete(String id){
          baseDao.deleteById(Notice.class, id);
      }
    public void deleteFile(String id){
           baseDao.deleteById(NoticeE.class, id);
        }
    /**
     * Removes the direct-recipient row of one user for one notice. It is also the first step of
     * save(NoticeU).
     */
    public void deleteNotice(String userId,String noticeid){
        baseDao.executeHQL("delete from NoticeU u where u.noticeId= ? and userId = ? ", new Object[]{noticeid,userId});
    }
    /**
     * The map is keyed by system flag. If two rows share a flag, the later one replaces the
     * earlier.
     */
    public Map<String,NoticeS> findNoticeSById(String id){
        String hql = " from NoticeS where noticeId= ? ";
        Map<String,NoticeS> result = new HashMap<String, NoticeS>();
        List<NoticeS> list = baseDao.findEntity(hql, new Object[]{id}, NoticeS.class);
        for(NoticeS ns:list){
            result.put(ns.getSystemFlag(), ns);
        }
        return result;
    }
    
    /**
     *  
     *  @param me
     *  @param condition 查询条件
     *  @param pageno
     *  @return
     */
    public Page getNoticeByPage(Employee me,NoticeCondition condition, int pageno) {
        // Builds a native query for published, currently valid CRM notices of one type from the
        // current partner's organization. An inner person sees all of them. Anyone else sees the
        // notices whose channel partner level equals their partner's level in the account list
        // view. A union then adds the notices sent straight to them through NOTICE_U.
        StringBuilder sql = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        
        sql.append(" SELECT * FROM (");
        sql.append(" SELECT nn.row_id ,nn.NOTICE_TITLE,nn.publish_date , nn.NOTICE_PICTURE,nn.CREATOR_ID  FROM CX_AWK_NOTICE nn ,CX_AWK_NOTICE_S ns  ");
        if(!me.isInnerPerson()){//厂商
            sql.append(" , CX_AWK_NOTICE_CHANNEL nc , CX_AWK_PRTNR_ACCOUNTLIST_VIEW c");
        }
        sql.append(" WHERE nn.row_id=ns.notice_id   and  nn.NOTICE_FLAG='2'  ");
        sql.append(" and ns.system_flag ='CRM'  ");
        if(!me.isInnerPerson()){//厂商
            // The partner id is added to args here, before the type and organization arguments,
            // because its placeholder comes first in the SQL text.
            sql.append("  and nn.row_id=nc.notice_id and nc.partnerLevelCode = c.PARTNERLEVEL and c.PARTNERID = ? ");
            args.add(me.getCurrentPartner().getId());
        }
        // A missing start date becomes yesterday and a missing end date becomes tomorrow, so an
        // open side of the validity window always passes.
        sql.append(" and sysdate between nvl(nn.start_date,sysdate-1) and  nvl(nn.end_date, sysdate + 1)");
        sql.append("  and nn.notice_type=?  ");
        sql.append(" and nn.PUBLISH_ORG_ID = ?");
        args.add(condition.getNoticeType());
        args.add(me.getCurrentPartner().getOrganizationid());
        if(!me.isInnerPerson()){//厂商
            // UNION drops identical rows, so a notice reachable both by channel and by direct
            // sending appears once. The three arguments below follow the placeholder order of this
            // second select.
            sql.append("  union  ");
            sql.append(" SELECT nn.row_id ,nn.NOTICE_TITLE,nn.publish_date , nn.NOTICE_PICTURE,nn.CREATOR_ID  FROM CX_AWK_NOTICE nn ,CX_AWK_NOTICE_U  nu ");
            sql.append(" WHERE nn.row_id = nu.notice_id  and  nn.NOTICE_FLAG='2'  ");
            sql.append(" and sysdate between nvl(nn.start_date,sysdate-1) and  nvl(nn.end_date, sysdate + 1)");
            sql.append("  and nn.notice_type=?  and nu.user_id=? ");
            sql.append(" and nn.PUBLISH_ORG_ID = ?");
            args.add(condition.getNoticeType());
            args.add(me.getId());
            args.add(me.getCurrentPartner().getOrganizationid());
        }
        sql.append(") t where 1=1 ");
        // The title filter is applied to the outer select, so it narrows both halves of the union.
        if(StringUtils.isNotEmpty(condition.getTitle())){
            sql.append(" and t.NOTICE_TITLE like ? ");
            args.add(new StringBuilder("%").append(condition.getTitle()).append("%").toString());
        }
        sql.append(" order by t.publish_date desc");
  
        //封装VO对象
        Page page =baseDao.searchBySql(sql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno, null);
        List<Notice> voList = new ArrayList<Notice>();
        for(int i= 0;i<page.getList().size();i++){
            Object[] objs = (Object[])page.getList().get(i);
            Notice vo = new Notice();
            vo.setId((String)objs[0]);
            vo.setNoticeTitle((String)objs[1]);
            vo.setPublishDate((Date)objs[2]);
            vo.setNoticePicture((String)objs[3]);
            vo.setCreatorId((String)objs[4]);
            voList.add(vo);
        }
        page.setList(voList);
        return page;
    }
    
    /**
     * 获取与公告关联的联系人
     * @param id 用户id
     * @return
     */
    public List<PartnerContact> findNoticeUsers(String id){
        String hql = " select pc from PartnerContact pc ,NoticeU nu where pc.id = nu.userId and nu.userId =? ";
        return baseDao.findEntity(hql, new Object[]{id}, PartnerContact.class);
    }
    
    /**
     * Lists the current partner's contacts in the partner's organization whose end date is unset
     * or not yet passed. Optional filters cover name, phone, role type and region. Each contact
     * must also have at least one ContactRegion row, because of the inner join on cr.
     */
    public List<Contact> getInnerPerson(Employee me,NoticeCondition condition){
        StringBuilder hql = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        hql.append(" from Contact c ,EmployeePartner e ,ContactRegion cr where e.id=? and c.id=e.personId and c.id=cr.userId");
        hql.append(" and c.partnerOrgId=? and  (sysdate <= c.enddate or  c.enddate is null)  ");
        
        args.add(me.getCurrentPartner().getId());
        args.add(me.getCurrentPartner().getOrganizationid());

        if(StringUtils.isNotEmpty(condition.getContactName())){
            hql.append(" and c.fullname like ?");
            args.add(new StringBuilder("%").append(condition.getContactName()).append("%").toString());
        }
        if(StringUtils.isNotEmpty(condition.getPhone())){
            hql.append(" and c.phonenumber like ? ");
            args.add(new StringBuilder("%").append(condition.getPhone()).append("%").toString());
        }
        if(StringUtils.isNotEmpty(condition.getRoletype())){
            hql.append(" and c.roletype = ?");
            args.add(condition.getRoletype());
        }
        // An empty region result gives "in( null)", which matches nothing. The big area and area
        // filters are one parenthesised "or", joined to the conditions above with "and".
        if(StringUtils.isNotEmpty(condition.getBigAreaCode())){
             // A trace with only the big area set and two region rows appends " and (cr.id in( ?,?
             // ))". With both codes set, the first list closes with ")" and the second opens with
             // " or cr.id in( ", giving " and (cr.id in(?) or cr.id in(?))".
             List<ContactRegion> crList = personService.getUserByRegion(condition.getBigAreaCode());
             hql.append(" and (cr.id in( ");
             if(crList.size()>0){
                 for(int i=0;i<crList.size();i++){
                     hql.append(i==0? "?" : ",? ");
                     args.add(crList.get(i).getUserId());
                 }
             } else {
                 hql.append("null");
             }
             hql.append(StringUtils.isNotEmpty(condition.getAreaCode()) ? ")" : "))");

         }
        if(StringUtils.isNotEmpty(condition.getAreaCode())){
           List<ContactRegion> crList = personService.getUserByRegion(condition.getAreaCode());
           hql.append(StringUtils.isNotEmpty(condition.getBigAreaCode()) ? " or cr.id in( " : " and (cr.id in( ");
           if(crList.size()>0){
               for(int i=0;i<crList.size();i++){
                   hql.append(i==0? "?" : ",? ");
                   args.add(crList.get(i).getUserId());
               }
           } else {
               hql.append("null");
           }
           hql.append("))");
        }
        // Rows come back in from-clause order (Contact, EmployeePartner, ContactRegion), so obj[1]
        // is the partner link.
        List<Object[]> list = baseDao.findEntity(hql.toString(), args.toArray(), Object[].class);
        List<Contact> contactList = new ArrayList<Contact>();
        for(Object[] obj:list){
            Contact contact = (Contact)obj[0];
            contact.setEmployeePartner((EmployeePartner)obj[1]);
            contactList.add(contact);
        }
        Iterator<Contact> it = contactList.iterator();
        // A contact with several region rows comes back once per row. This map keeps one entry per
        // contact id, in first-seen order.
        Map<String, Contact> map = new LinkedHashMap<String, Contact>();
         while (it.hasNext()) {
             Contact contact = it.next();
             map.put(contact.getId(), contact);
         } 
        List<Contact> contactList2 = new ArrayList<Contact>();
        contactList2.addAll(map.values());
        return contactList2;
        
    }
    /**
     * Lists active contacts with person type External in the current organization. Each one's
     * EmployeePartner must be the applyer of a Customer whose supplier is that partner's parent,
     * or the partner itself when there is no parent. Optional filters cover name, phone and role,
     * plus customer channel type, big area, dealer and area.
     */
    public List<Contact> getOuterPerson(Employee me,NoticeCondition condition){
        StringBuilder hql = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        hql.append(" from Contact c,Customer u,EmployeePartner e where    u.applyerId = e.id and u.supplierId = nvl(e.parPartnerId,e.id)   and c.id = e.personId  ");
        hql.append("    and c.partnerOrgId=? and  (sysdate <= c.enddate or  c.enddate is null) ");
        args.add(me.getCurrentPartner().getOrganizationid());
        hql.append(" and persontype = 'External'");
        if(StringUtils.isNotEmpty(condition.getContactName())){
            hql.append(" and c.fullname like ?");
            args.add(new StringBuilder("%").append(condition.getContactName()).append("%").toString());
        }
        if(StringUtils.isNotEmpty(condition.getPhone())){
            hql.append(" and c.phonenumber like ? ");
            args.add(new StringBuilder("%").append(condition.getPhone()).append("%").toString());
        }
        if(StringUtils.isNotEmpty(condition.getRoletype())){
            hql.append(" and c.roletype = ?");
            args.add(condition.getRoletype());
        }
        if(StringUtils.isNotEmpty(condition.getSaleChannelTypeCode())){
            hql.append(" and u.partnerChnlType = ?");
            args.add(condition.getSaleChannelTypeCode());
        }
        if(StringUtils.isNotEmpty(condition.getBigAreaCode())){
            hql.append(" and u.bigAreaCode = ?");
            args.add(condition.getBigAreaCode());
        }
        if(StringUtils.isNotEmpty(condition.getDealerId())){
            hql.append(" and u.applyerId = ? ");
            args.add(condition.getDealerId());
        }
        if(StringUtils.isNotEmpty(condition.getAreaCode())){
            hql.append(" and u.areaCode = ? ");
            args.add(condition.getAreaCode());
        }
        // Rows are (Contact, Customer, EmployeePartner), so obj[2] is the partner. A contact
        // linked through several customers is reduced to one entry by the map below.
        List<Object[]> list = baseDao.findEntity(hql.toString(), args.toArray(), Object[].class);
        List<Contact> contactList = new ArrayList<Contact>();
        for(Object[] obj:list){
            Contact contact = (Contact)obj[0];
            contact.setEmployeePartner((EmployeePartner)obj[2]);
            contactList.add(contact);
        }
        Iterator<Contact> it = contactList.iterator();
        Map<String, Contact> map = new LinkedHashMap<String, Contact>();
         while (it.hasNext()) {
             Contact contact = it.next();
             map.put(contact.getId(), contact);
         } 
        List<Contact> contactList2 = new ArrayList<Contact>();
        contactList2.addAll(map.values());
        return contactList2;
    }
    
    /**
     * Returns PartnerContacts marked isContact 'Y' whose partner applied as a customer in the
     * given area, with partnerId as supplier. The Region join only requires that the area id
     * exists. There is no de-duplication, so a contact linked through several such customers
     * appears several times.
     */
    public List<PartnerContact> getEmployees(String areaId,String partnerId){
        StringBuilder hql = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        hql.append(" from Customer c,PartnerContact p,Region r where r.id = ? and c.areaCode = r.id and c.applyerId = p.partnerId and c.supplierId = ? and p.isContact='Y'");
        args.add(areaId);
        args.add(partnerId);
        List<Object[]> list = baseDao.findEntity(hql.toString(), args.toArray(), Object[].class);
        List<PartnerContact> pcs = new ArrayList<PartnerContact>();
        for(Object[] obj : list){
            PartnerContact pc = (PartnerContact)obj[1];
            pcs.add(pc);
        }
        return  pcs;
    }
    
    /**
     * 分页公告列表
     * @param condition 查询条件
     * @return Page
     */
    public Page getNoticesByPage(NoticeCondition condition,int pageSize,int pageNo){
        
        // After this line the instance keeps using the looked-up bean for all methods, not only
        // this one.
        baseDao = (BaseDao) ApplicationContextUtils.getContext().getBean("baseDao");
        // A publishing system is required. Without it the call throws AppException "4005", which
        // findNotices turns into an error status.
        if(StringUtils.isEmpty(condition.getPublishSys())){
                throw new AppException("4005");
        }
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();
        // Keeps published notices whose own end date and whose system row's end date are both
        // today or later, or unset. Today is passed as a date with no time, so an end date at any
        // time today still passes.
        hql.append(" select n from Notice n , NoticeS s where n.id = s.noticeId  and ( n.endDate >= to_date(?,'yyyy-MM-dd') or  n.endDate is null ) ")
        .append(" and ( s.endDate >=to_date(?,'yyyy-MM-dd') or s.endDate is null ) ")
        .append(" and n.noticeFlag='2'  ");
        args.add(DateUtils.formartDate(new Date(), "yyyy-MM-dd"));
        args.add(DateUtils.formartDate(new Date(), "yyyy-MM-dd"));
        hql.append(" and s.systemFlag =? ");
        args.add(condition.getPublishSys());
        
        if (StringUtils.isNotEmpty(condition.getTitle())) { //根据标题查询
            hql.append(" and n.noticeTitle like ?");
            args.add(new StringBuilder("%").append(condition.getTitle()).append("%").toString());
        }
        if (condition.getStartDate()!=null) { //起始时间
            hql.append(" and n.publishDate >= to_date(?,'yyyy-MM-dd') ");
            args.add(DateUtils.formartDate(condition.getStartDate(), "yyyy-MM-dd"));
        }
        if (condition.getEndDate()!=null) { //结束时间
            // As in getList, the end date is moved one day forward, so the whole end day is
            // included in the publish-date range.
            hql.append(" and n.publishDate <= to_date(?,'yyyy-MM-dd')");
            args.add(DateUtils.formartDate(DateUtils.getDateAfter(condition.getEndDate(),1), "yyyy-MM-dd"));
        }
        hql.append(" order by n.publishDate desc ");
        // A page size of 0 becomes 10 and a page number of 0 becomes 1. Other values, including
        // negative ones, are passed on as given.
        return baseDao.search(hql.toString(),args.toArray(),pageSize==0?10:pageSize, pageNo==0?1:pageNo);
        
    }
    
    /**
     * 通过公告id查询公告详情
     * @param noticeId
     * @return
     */
      public Notice getNoticDetailById(String noticeId){
          baseDao = (BaseDao) ApplicationContextUtils.getContext().getBean("baseDao");
          Notice notice = baseDao.get(Notice.class,noticeId);
          String hql = " from NoticeS where noticeId= ? ";
          // Only the first NoticeS row is read. A notice sent to several systems therefore shows
          // the name of just one of them.
          NoticeS noticeS = baseDao.findFirstEntity(hql, new Object[]{noticeId}, NoticeS.class);
          String systemFlag = "";
          List<DictionaryItem> dicList = Cache.getItems("TCBJ_NOTICE_SYS"); // 把systemFlag转换为对应的名称
          for(DictionaryItem item:dicList){
              // When no NoticeS row exists, or the flag is missing from the dictionary, the name
              // stays empty.
              if(noticeS != null && item.getName().equals(noticeS.getSystemFlag())){
                  systemFlag = item.getVal();
              }
          }
          notice.setSystemFlagName(systemFlag);
          List<NoticeE> fileList = getNoticeFile(noticeId); 
          // The attachment list is attached to the returned entity for getNoticeDetail to write
          // out.
          notice.setNotiecEs(fileList);
          return notice;
      }
      
      /**
       * XML entry point for the paged list. The root element of conditionXML may hold title,
       * noticeType, publishSys, state, pageSize, pageNo, startDate and endDate. The reply is
       * <result> with a <status> child, followed on success by the NoticePage element. Any
       * exception, whether malformed XML, a missing number, a missing publishSys or a null date,
       * becomes code="error" with a message and no page.
       */
      public String findNotices(String conditionXML){
          Document resultDocument = DocumentHelper.createDocument(); 
          Element resultElement = DocumentHelper.createElement("result"); 
          resultDocument.setRootElement(resultElement); 
          // The status element is added first, so it always comes before NoticePage in the output.
          // Its code attribute is filled in only at the end.
          Element statusElement = resultElement.addElement("status");
          NoticeCondition condition = null;
          int pageSize = Constant.DEFAULT_ROWS;
          int pageNo = 1;
          Page page = null;
          
          try{
                SAXReader reader = new SAXReader();
                // Input that declares a DOCTYPE fails to parse and takes the error branch.
                reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                Document dom = reader.read(new StringReader(conditionXML));
                Element rootElement = dom.getRootElement();
                String title = rootElement.elementText("title");
                String noticeType= rootElement.elementText("noticeType");
                String publishSys= rootElement.elementText("publishSys");
                String state = rootElement.elementText("state");
                String _pageSize = rootElement.elementText("pageSize");
                String _pageNo = rootElement.elementText("pageNo");

                String startDate = rootElement.elementText("startDate");
                String endDate = rootElement.elementText("endDate");
                
                // Both pageSize and pageNo must be present integers. A missing element gives null,
                // which Integer.parseInt rejects. A value of 0 is later replaced by the defaults
                // in getNoticesByPage.
                pageSize = Integer.parseInt(_pageSize);
                pageNo = Integer.parseInt(_pageNo);
                condition = new NoticeCondition();
                condition.setTitle(title);
                condition.setNoticeType(noticeType);
                condition.setPublishSys(publishSys);
                condition.setState(state);
                if(StringUtils.isNotEmpty(startDate)){
                    // Dates must be yyyy-MM-dd text. Empty elements leave the date unset.
                    condition.setStartDate(DateUtils.formDate(startDate, "yyyy-MM-dd"));
                }
                if(StringUtils.isNotEmpty(endDate)){
                condition.setEndDate(DateUtils.formDate(endDate, "yyyy-MM-dd"));
                }
                page = getNoticesByPage(condition, pageSize, pageNo);
                Element result = toXML(page);
                resultElement.add(result);
          }catch(Exception e){
              e.printStackTrace();
              statusElement
              .addAttribute("code", "error")
              .addAttribute("message", "无效的参数！");
              return resultDocument.asXML();
          }
          statusElement.addAttribute("code", "ok");
          System.out.println(resultDocument.asXML());
      return resultDocument.asXML();
      }
      
      /**
       * Writes page attributes (current, max, next, previous, size, count) and one notice element
       * per entry. The page list must hold Notice entities, as getNoticesByPage selects n. A
       * notice with a null create or publish date makes toString throw, which turns the whole
       * findNotices reply into an error.
       */
      private Element toXML(Page page){
        Element noticePage = DocumentHelper.createElement( "NoticePage" );
        Element pageElement = noticePage.addElement("page");
        pageElement.addAttribute("currentPage", String.valueOf(page.getCurrentPage()))
                   .addAttribute("maxPage",String.valueOf(page.getMaxPage()));
        pageElement.addAttribute("nextPage",String.valueOf(page.getNextPage()))
                    .addAttribute("pageSize",String.valueOf(page.getPageSize()));
        pageElement.addAttribute("prePage",String.valueOf(page.getPrePage()))
                    .addAttribute("count",String.valueOf(page.getCount()));
        Element noticesElement = noticePage.addElement("notices"); 
        List<Notice> list = page.getList();
        for(Notice notice:list){
            Element noticElement = noticesElement.addElement("notice");
            Element titleElement = noticElement.addElement("title"); 
            titleElement.addText(notice.getNoticeTitle());
            Element idElement =  noticElement.addElement("id");
            idElement.addText(notice.getId());
            Element noticeTypeElement = noticElement.addElement("noticeType");
            noticeTypeElement.addText(notice.getNoticeType());
            Element createDateElement = noticElement.addElement("creatDate");
            createDateElement.addText(notice.getCreateDt().toString());
            Element publishSysElement = noticElement.addElement("publishDate");
            publishSysElement.addText(notice.getPublishDate().toString());
        }
        return noticePage;
      }
      
      /**
       * XML detail for one notice: a Notice element with title, id, detail, system name and
       * publish date, then a NoticeE element with one file element per attachment. The Notice
       * element is added before the lookup. On an exception it stays in the output, empty or half
       * filled, next to the error status.
       */
      public String getNoticeDetail(String noticeId){
          Document resultDocument = DocumentHelper.createDocument(); 
          Element resultElement = DocumentHelper.createElement("result"); 
          resultDocument.setRootElement(resultElement); 
          Element statusElement = resultElement.addElement("status");
          try{
              Element noticeElement = resultElement.addElement("Notice");
              Notice notice = getNoticDetailById(noticeId);
              Element titleElement = noticeElement.addElement("title"); 
              titleElement.addText(notice.getNoticeTitle());
              Element idElement =  noticeElement.addElement("id");
              idElement.addText(notice.getId());
              Element detailElement =noticeElement.addElement("detail");
              detailElement.addText(notice.getDetail());
              Element pubishSysElement =  noticeElement.addElement("pubishSys");
              pubishSysElement.addText(notice.getSystemFlagName());
              Element publishDateElement = noticeElement.addElement("publishDate");
              publishDateElement.addText(notice.getPublishDate().toString());
              Element noticeEElement = resultElement.addElement("NoticeE");
              for(NoticeE noticeE:notice.getNotiecEs()){
                  Element fileElement = noticeEElement.addElement("file");
                  Element idElement1 = fileElement.addElement("id");
                  idElement1.addText(noticeE.getId());
                  Element enclosureNameElement = fileElement.addElement("enclosureName");
                  // Each file element always has enclosureName, enclosurePath and enclosureValue
                  // children. A child is left without text when StringUtils.isNotNull rejects the
                  // value.
                  if(StringUtils.isNotNull(noticeE.getEnclosureName())){
                      enclosureNameElement.addText(noticeE.getEnclosureName());
                  }
                  Element enclosurePathElement = fileElement.addElement("enclosurePath");
                  if(StringUtils.isNotNull(noticeE.getEnclosurePath())){
                      enclosurePathElement.addText(noticeE.getEnclosurePath());
                  }
                  Element enclosureValueElement = fileElement.addElement("enclosureValue");
                  if(StringUtils.isNotNull(noticeE.getEnclosureValue())){
                      enclosureValueElement.addText(noticeE.getEnclosureValue());
                  }
              }
          }catch(Exception e){
              e.printStackTrace();
              statusElement
              .addAttribute("code", "error")
              .addAttribute("message", "无效的参数！");
              return resultDocument.asXML();
          }
          statusElement.addAttribute("code", "ok");
          return resultDocument.asXML();
          
      }
      
      public static void main(String[] args){
      }
      
     
    /**
     * Records that an employee read a published notice (flag "2"). Read ids are kept in one
     * comma-wrapped string per notice. The first reader creates ",a,", and a later reader b is
     * appended to give ",a,b,". If the employee is already listed, noticeRead stays null and
     * nothing is saved.
     */
    public void saveReadEmp(String noticeId, String empId) {
        Notice notice = findById(noticeId);
        if("2".equals(notice.getNoticeFlag())){
            NoticeRead noticeRead = null;
            if(!checkEmpReadFlag(noticeId,empId)){
                List<NoticeRead> noticeReads = findNoticeReadByNoticeId(noticeId);
                if(noticeReads.size()>0){
                    // Only the first NoticeRead row of the notice is read and extended.
                    noticeRead=noticeReads.get(0);
                    noticeRead.setReadIds(new StringBuilder(String.valueOf(noticeRead.getReadIds())).append(empId).append(",").toString());
                } else {
                    noticeRead = new NoticeRead();
                    noticeRead.setNoticeId(noticeId);
                    noticeRead.setReadIds(new StringBuilder(",").append(empId).append(",").toString());
                }
            }
            if(noticeRead!=null){
                baseDao.save(noticeRead);
            }
        }
    }
    
    /**
     * 判断员工是否已经读取消息
     * @param noticeId
     * @param empId
     * @return
     */
    private boolean checkEmpReadFlag(String noticeId,String empId){
        // Looks only at the first NoticeRead row of the notice. With no row, or an empty read
        // list, the employee counts as unread.
        List<NoticeRead> noticeReads = findNoticeReadByNoticeId(noticeId);
        if(noticeReads.size()>0){
            NoticeRead noticeRead=noticeReads.get(0);
            if(StringUtils.isNotEmpty(noticeRead.getReadIds()) && StringUtils.isNotNull(noticeRead.getReadIds())){
                // Matches on ",id,", so an id that ends another id, such as "12" inside ",312,",
                // does not count as read.
                if(noticeRead.getReadIds().contains(new StringBuilder(",").append(String.valueOf(empId)).append(",").toString())){
                    return true;
                }
            }
            
        }
        return false;
    }
    
    /**
     * 通过公告Id查询公告阅读列表
     * @param noticId
     * @return
     */
    private List<NoticeRead> findNoticeReadByNoticeId(String noticId)
    {
        // Returns every NoticeRead row of the notice. Callers use only the first one.
        List<NoticeRead> noticeReads = baseDao.findEntity("from NoticeRead o where o.noticeId = ?",noticId,NoticeRead.class);
        return noticeReads;
    }
    /**
     * 查询当前登陆者未读的公告消息
     *  @param emp
     *  @param con 查询条件
     *  @param pageNo
     *  @return
     */
    
    public Page getUnreadSysNoticesByPage(Employee emp,NoticeCondition con,int pageNo){
        
            // Builds a query for the current employee's published, currently valid CRM notices of
            // type NOTICE from their partner's organization. Partner users are again limited to
            // notices whose channel level matches their partner level.
            StringBuffer sql = new StringBuffer();
            List<Object> params = new ArrayList<Object>();
            sql.append("SELECT * from (");
            sql.append("select a.row_id ,a.NOTICE_TITLE,a.publish_date , a.NOTICE_PICTURE,a.CREATOR_ID from CX_AWK_NOTICE a ,CX_AWK_NOTICE_S s ");
            if(!emp.isInnerPerson()){//厂商
                sql.append(" , CX_AWK_NOTICE_CHANNEL nc , CX_AWK_PRTNR_ACCOUNTLIST_VIEW c");
            }
            sql.append(" where a.row_id = s.NOTICE_ID and s.system_flag = 'CRM' and a.NOTICE_FLAG = '2' and a.NOTICE_TYPE = 'NOTICE' and a.PUBLISH_ORG_ID = ?");
            // The organization argument is added before the partner id because its placeholder
            // comes first in the SQL text.
            params.add(emp.getCurrentPartner().getOrganizationid());
            if(!emp.isInnerPerson()){//厂商
                sql.append("  and a.row_id=nc.notice_id and nc.partnerLevelCode = c.PARTNERLEVEL and c.PARTNERID = ? ");
                params.add(emp.getCurrentPartner().getId());
            }
            sql.append("and SYSDATE BETWEEN NVL(a.start_date, SYSDATE - 1) AND NVL(a.end_date, SYSDATE + 1)");
            sql.append(" ) t where 1 = 1 ");
            if(StringUtils.isNotEmpty(con.getTitle())){
                sql.append(" and t.NOTICE_TITLE like ? ");
                params.add(new StringBuilder("%").append(con.getTitle()).append("%").toString());
            }
            
            sql.append(" order by t.publish_date desc ");
            // The page is fetched before read notices are removed. A page can therefore hold fewer
            // than DEFAULT_ROWS items, and the page's counts still include notices the employee
            // has already read.
            Page page = baseDao.searchBySql(sql.toString(), params.toArray(), Constant.DEFAULT_ROWS, pageNo, null);
            List<Notice> unreadNotices = new ArrayList<Notice>();
            for(Object obj: page.getList()){
                Object[] objs = (Object[])obj;
                // Runs the read check once per row, and each check is its own query.
                if(checkEmpReadFlag((String)objs[0],emp.getId())){//阅读过
                    continue;
                }else{
                    Notice notice = new Notice();
                    notice.setId((String)objs[0]);
                    notice.setNoticeTitle((String)objs[1]);
                    notice.setPublishDate((Date)objs[2]);
                    notice.setNoticePicture((String)objs[3]);
                    notice.setCreatorId((String)objs[4]);
                       /**
                        * 3天以内 true
                        */
                       boolean flag = DateUtils.timeCompare(new Date(), notice.getPublishDate())<=3L;
                       notice.setFlag(flag);
                    unreadNotices.add(notice);
                }
            }
            page.setList(unreadNotices);
            
            return page;
        
    }
    
    /**
     * 根据id查询代理商类型
     * @param id
     * @return
     */
    public Map<String,String> findNoticeChannelCodeById(String id){
        
            String sql = "select row_id,notice_id,partnerLevelCode from CX_AWK_NOTICE_CHANNEL WHERE notice_id = ?";
            List<Object[]> obj = baseDao.findBySql(sql, new Object[]{id});
            Map map = new HashMap();
            for(Object[] o : obj){
                map.put(o[2], o[1]);
            }
            return map;
           
    }
    /**
     * Replaces the channel rows of a notice. All rows for the id are deleted first, then one row
     * is inserted per code with a fresh UUID. If Beans.isNotEmpty rejects the array, only the
     * delete runs.
     */
    public void saveNoticeChannel(String id,String[] code){
        baseDao.executeSQL("delete from CX_AWK_NOTICE_CHANNEL where NOTICE_ID = ? ", new Object[]{id});
        if(Beans.isNotEmpty(code)){
            for(String co : code){
                baseDao.executeSQL("insert into CX_AWK_NOTICE_CHANNEL (ROW_ID,NOTICE_ID,PARTNERLEVELCODE) values (?,?,?)", new Object[]{UUIDUtils.getId(),id,co});
            }
        }
        
    }
}
