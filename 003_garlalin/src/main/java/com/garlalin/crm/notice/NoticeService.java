/*
 * Manages notices and their child rows through the injected BaseDao: attachments (NoticeE), target
 * systems (NoticeS), targeted users (NoticeU) and per-notice read lists (NoticeRead). Admin-side
 * list, save and update methods build HQL or native SQL from optional filters and append
 * positional "?" values to an args list in the same order as the clauses. Read-side queries keep
 * only notices with flag '2' whose start/end window contains the current time. The web-service
 * entry points findNotices and getNoticeDetail parse or produce dom4j XML, delegate to
 * getNoticesByPage and getNoticDetailById, and report failures through a status element instead of
 * throwing. saveReadEmp and getUnreadSysNoticesByPage share the comma-delimited read-id format
 * that checkEmpReadFlag tests.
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
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered as the Spring bean named noticeService; the DAO and service fields below are injected
 * by type.
 */
@Service("noticeService")
public class NoticeService {
	@Autowired
	BaseDao baseDao;
	@Autowired
	PersonnelService personService;
	@Autowired
	DesktopService desktopService;

	@Autowired
	SqlDao dao = null;
	/**
	 * 公告列表
	 * 
	 * @param organizationId
	 * @param condition
	 * @param pageNo
	 * @return
	 */
	public Page getList(String organizationId, NoticeCondition condition,
			int pageNo,Contact contact) {
		// The order of values in args must match the "?" markers. The whereHql values come first,
		// and both queries use them. The organization value is appended only after hql2 has run.
		List<Object> args = new ArrayList<Object>();
		// "1=1" lets every optional filter be appended with a leading " and", whether or not any
		// filter came before it.
		StringBuffer whereHql = new StringBuffer(" where 1=1 ");
		StringBuffer hql = new StringBuffer();
		StringBuffer hql2 = new StringBuffer();
		// 标题模糊查询
		if (StringUtils.isNotEmpty(condition.getTitle())) {
			whereHql.append(" and n.NOTICE_TITLE like ? ");
			// The title is wrapped for a contains match; for example, "sale" is sent as "%sale%".
			args.add(new StringBuilder("%").append(condition.getTitle()).append("%").toString());
		}
		// 查询公告类型
		if (StringUtils.isNotEmpty(condition.getNoticeType())) {
			whereHql.append(" and n.NOTICE_TYPE =? ");
			args.add(condition.getNoticeType());
		}

		// 查询状态
		if (StringUtils.isNotEmpty(condition.getState())) {
			whereHql.append(" and n.NOTICE_FLAG =? ");
			args.add(condition.getState());

		}
		// 创建日期起
		if (condition.getStartDate() != null) {
			whereHql.append(" and  n.CREATE_DT >= to_date(?,'yyyy-MM-dd') ");
			args.add(DateUtils.formartDate(condition.getStartDate(),
					"yyyy-MM-dd"));

		}
		if (condition.getEndDate() != null) {
			// The end date is moved forward one day before the <= comparison. For an end day D,
			// rows created at any time on D pass, because to_date gives midnight of D+1.
			whereHql.append(" and n.CREATE_DT <=  to_date(?,'yyyy-MM-dd') ");
			args.add(DateUtils.formartDate(DateUtils.getDateAfter(condition.getEndDate(), 1),
					"yyyy-MM-dd"));
		}
		
		if(StringUtils.isNotEmpty(condition.getBelongsSys())){
			// This filter refers to the CX_AWK_NOTICE_S alias that is left-joined in the inner
			// select. The inner select uses distinct, so a notice with several system rows still
			// yields one id.
			whereHql.append(" and s.SYSTEM_FLAG =? ");
			args.add(condition.getBelongsSys());
			
		}
		
		// The outer query joins the distinct ids back to CX_AWK_NOTICE for the displayed columns.
		// Its trailing "where 1=1" lets the organization filter be appended later.
		hql.append( "select n1.row_id id,n1.notice_flag noticeFlag,n1.notice_picture noticePicture,n1.notice_title noticeTitle,n1.notice_type noticeType ,n1.CREATE_DT from CX_AWK_NOTICE n1 join ")
		.append("(select  distinct n.row_id from CX_AWK_NOTICE n left join CX_AWK_NOTICE_S s on n.ROW_ID = s.NOTICE_ID ")
		          .append(whereHql)
		          .append("   )")
		          .append(" t on t.row_id = n1.row_id where 1=1");
		
		// hql2 returns every (system_flag, notice id) pair for notices matching the same whereHql
		// filters. The loop below uses these pairs to attach a systems list to each page row.
		hql2.append("select s.system_flag,t.ID from  CX_AWK_NOTICE_S s  join ")
		.append("(select n1.row_id id,n1.notice_flag noticeFlag,n1.notice_picture noticePicture,n1.notice_title noticeTitle,n1.notice_type noticeType ,n1.CREATE_DT createDt from CX_AWK_NOTICE n1 join ")
        .append("(select  distinct n.row_id from CX_AWK_NOTICE n left join CX_AWK_NOTICE_S s on n.ROW_ID = s.NOTICE_ID ")
          .append(whereHql)
          .append("   )")
          .append(" t on t.row_id = n1.row_id ")
          .append( " order by  n1.CREATE_DT desc )t on s.notice_id = t.ID");
	  // At this point args holds only the whereHql values, which is exactly the set of markers in
	  // hql2.
	  List<Object[]> systemList = baseDao.findBySql(hql2.toString(), args.toArray());
	  // Groups system flags by notice id; for example, rows (CRM, A) and (X, A) give A -> [CRM,
	  // X].
	  Map<String,List<String>> sysMap = new HashMap<String,List<String>>();
	  for(Object[] objs : systemList){
		  String sys = (String) objs[0];
		  String noticeId = (String) objs[1];
		  List<String> list = sysMap.get(noticeId);
		  if(list == null){
			  list = new ArrayList<String>();
			  sysMap.put(noticeId, list);
		  }
		  list.add(sys);
	  }
		// Added after hql2 has run, so this condition and its value narrow only the paged query,
		// not the systems lookup.
		if(contact!=null&&StringUtils.isNotEmpty(contact.getPartnerOrgId())){
			hql.append(" and n1.ORGANIZATION_ID=? ");
			args.add(contact.getPartnerOrgId());
		}
	  hql.append(" order by n1.CREATE_DT desc");
		// The page size is fixed at 10. Each element of the page list is an Object[] in the
		// select's column order, and the loop below reads it by index.
		Page page = baseDao.searchBySql(hql.toString(), args.toArray(), 10,
				pageNo, Notice.class);
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		
		for(int i=0;i<page.getList().size();i++){
			Object[] objs = (Object[]) page.getList().get(i);
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("id", objs[0]);
			map.put("noticeFlag", objs[1]);
			map.put("noticePicture", objs[2]);
			map.put("noticeTitle", objs[3]);
			map.put("noticeType", objs[4]);
			map.put("createDt", objs[5]);
			// The display name of the type comes from the TCBJ_NOTICE_TYPE dictionary in Cache.
			map.put("disNoticeType", Cache.getItemName("TCBJ_NOTICE_TYPE", (String)objs[4]));
			// This is null for a notice that has no NoticeS rows.
			map.put("systems", sysMap.get(objs[0]));
			list.add(map);
		}
		// The raw rows are replaced by maps, so callers of this method receive Map entries rather
		// than Notice objects.
		page.setList(list);
		return page;
	}

	/**
	 * 保存公告
	 * 
	 * @param notice
	 * @param fileList
	 * @param e
	 */
	public void save(Notice notice, Collection<IUploadFile> fileList, Employee e) {

		// An upload whose field name is "np" becomes the notice picture; if there are several, the
		// last one wins. It is set before baseDao.save so the picture is stored with the notice.
		for (IUploadFile file : fileList) {
			if ("np".equals(file.getFieldName()))
				notice.setNoticePicture(file.getWebPath());

		}
		// The notice is saved before the attachments so that notice.getId() has a value to link
		// them to.
		baseDao.save(notice);
		// Every upload other than "np" becomes its own NoticeE row pointing at this notice.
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
	 * 保存附加
	 * 
	 * @param n
	 */
	public void save(NoticeE n) {
		baseDao.save(n);
	}

	/**
	 * 保存系统
	 * 
	 * @param e
	 * @param noticeId
	 * @param systems
	 */
	public void save(Employee e, String noticeId,
			String[] systems) {
		// This replaces the whole system set for the notice: existing rows are deleted, then one
		// row is inserted per array entry. A null array leaves the notice with no system rows.
		// Duplicate entries produce duplicate rows.
		baseDao.executeHQL("delete from NoticeS s where s.noticeId = ? ", new Object[] { noticeId });
		if (systems != null) {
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
	 * 保存附属表
	 * 
	 * @param noticeU
	 */
	public void save(NoticeU noticeU) {
		// Any existing row for the same user and notice is deleted first, so saving the same pair
		// twice leaves a single row.
		deleteNotice(noticeU.getUserId(), noticeU.getNoticeId());
		baseDao.save(noticeU);
	}

	/**
	 * 获得列表
	 * 
	 * @param noticeId
	 * @return
	 */
	public List<NoticeU> getSelectedList(String noticeId) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append("from NoticeU u where  u.noticeId =? ");
		args.add(noticeId);

		List<NoticeU> list = baseDao.findEntity(hql.toString(), args.toArray(),
				NoticeU.class);

		return list;
	}

	/**
	 * 获得选择的公告人
	 * 
	 * @param noticeId
	 * @param condition
	 * @return
	 */
	public List<Contact> getSelectedNoticeUser(String noticeId,
			NoticeCondition condition) {
		StringBuilder hql = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		// Each result row is an Object[] in from-clause order, [Contact, NoticeU,
		// EmployeePartner], which is why the partner is read from obj[2].
		hql.append("  from Contact c ,NoticeU n  ,EmployeePartner e  ");
		hql.append(" where n.userId = c.id and c.id = e.personId");
		hql.append(" and n.noticeId = ? ");
		args.add(noticeId);
		if (StringUtils.isNotEmpty(condition.getContactName())) {
			hql.append(" and  c.fullname like ?");
			args.add(new StringBuilder("%").append(condition.getContactName()).append("%").toString());
		}
		if (StringUtils.isNotEmpty(condition.getPhone())) {
			hql.append(" and  c.phonenumber like ?");
			args.add(new StringBuilder("%").append(condition.getPhone()).append("%").toString());
		}

		if (StringUtils.isNotEmpty(condition.getPersontype())) {
			hql.append(" and c.persontype = ? ");
			args.add(condition.getPersontype());
		}

		if (StringUtils.isNotEmpty(condition.getRoletype())) {
			hql.append(" and c.roletype = ? ");
			args.add(condition.getRoletype());
		}

		if (StringUtils.isNotEmpty(condition.getDealerId())) {
			hql.append(" and e.id =? ");
			args.add(condition.getDealerId());
		}

		List<Object[]> list = baseDao.findEntity(hql.toString(), args.toArray(),
				Object[].class);
		List<Contact> contactList = new ArrayList<Contact>();
		for(Object[] obj : list){
			Contact contact = (Contact) obj[0];
			contact.setEmployeePartner((EmployeePartner) obj[2]);
			contactList.add(contact);
		}

		Iterator<Contact> it = contactList.iterator();
		// Contacts are keyed by id so that a contact matched through several partner rows appears
		// once. The position is that of its first occurrence, but the stored object is the last
		// one put.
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
	 * 更新
	 * 
	 * @param notice
	 * @param fileList
	 * @param e
	 */
	public void update(Notice notice, Collection<IUploadFile> fileList,
			Employee e) {
		// The stored notice is loaded and only the fields listed below are copied onto it. Other
		// fields, such as the publish date and organization, keep their stored values. The picture
		// changes only when an "np" upload is present.
		Notice nt = (Notice) baseDao.get(Notice.class, notice.getId());
		for (IUploadFile file : fileList) {
			if ("np".equals(file.getFieldName()))
				nt.setNoticePicture(file.getWebPath());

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
		// New attachments are added alongside the existing ones; nothing is deleted here.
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
	 * 更新发布状态
	 * 
	 * @param id
	 * @param noticeFlag
	 * @param publishOrgId
	 */
	public void updateCheck(String id, String noticeFlag, String publishOrgId) {
		// The publish date is set to the current time and the publishing organization is
		// overwritten, whatever noticeFlag value is passed.
		Notice nt = (Notice) baseDao.get(Notice.class, id);
		nt.setPublishDate(new Date());
		nt.setPublishOrgId(publishOrgId);
		nt.setNoticeFlag(noticeFlag);

		baseDao.update(nt);
	}

	/**
	 * 根据ID查询公告
	 * 
	 * @param id
	 * @return
	 */
	public Notice findById(String id) {
		return (Notice) baseDao.get(Notice.class, id);
	}

	/**
	 * 获取文件
	 * 
	 * @param id
	 * @return
	 */
	public List<NoticeE> getNoticeFile(String id) {
		// Attachments are returned newest first by createDt.
		String sql = " from NoticeE where noticeId = ? order by createDt desc ";
		return baseDao.findEntity(sql, new Object[] { id }, NoticeE.class);
	}

	/**
	 * 删除
	 * 
	 * @param id
	 */
	public void delete(String id) {
		baseDao.deleteById(Notice.class, id);
	}

	/**
	 * 删除附件
	 * 
	 * @param id
	 */
	public void deleteFile(String id) {
		baseDao.deleteById(NoticeE.class, id);
	}

	/**
	 * 删除通知
	 * 
	 * @param userId
	 * @param noticeid
	 */
	public void deleteNotice(String userId, String noticeid) {
		// The values are given as noticeid then userId, matching the order of the markers.
		baseDao.executeHQL("delete from NoticeU u where u.noticeId= ? and userId = ? ",
				new Object[] { noticeid, userId });
	}

	/**
	 * 通过公告ID查询发布系统
	 * 
	 * @param id
	 * @return
	 */
	public Map<String,NoticeS> findNoticeSById(String id) {
		String hql = " from NoticeS where noticeId= ? ";
		Map<String,NoticeS> result = new HashMap<String,NoticeS>();
		List<NoticeS> list = baseDao.findEntity(hql, new Object[] { id },
				NoticeS.class);
		
		// The map is keyed by system flag; if two rows share a flag, the later row in the list
		// replaces the earlier one.
		for(NoticeS ns:list){
			result.put(ns.getSystemFlag(), ns);
		}
		return result;
	}

	/**
	 * 获取公告
	 * 
	 * @param me
	 * @param condition
	 * @param pageno
	 * @return
	 */
	public Page getNoticeByPage(Employee me, NoticeCondition condition,
			int pageno) {
		StringBuilder sql = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		// The query is a union of two branches. The first holds notices published to the CRM
		// system. The second holds notices targeted at this employee through CX_AWK_NOTICE_U. Both
		// require flag '2', the given notice type and the employee's current partner organization,
		// and union drops a row that both branches return.
		sql.append(" SELECT * FROM (");
		sql.append(" SELECT nn.row_id ,nn.NOTICE_TITLE,nn.publish_date , nn.NOTICE_PICTURE,nn.CREATOR_ID  FROM CX_AWK_NOTICE nn ,CX_AWK_NOTICE_S ns  ");
		sql.append(" WHERE nn.row_id=ns.notice_id   and  nn.NOTICE_FLAG='2'  ");
		sql.append(" and ns.system_flag ='CRM'  ");
		// nvl stands in sysdate-1 or sysdate+1 for a missing start or end date, so a null bound
		// leaves that side of the window open.
		sql.append(" and sysdate between nvl(nn.start_date,sysdate-1) and  nvl(nn.end_date, sysdate + 1)");
		sql.append("  and nn.notice_type=?  ");
		sql.append(" and nn.PUBLISH_ORG_ID = ?");
		// These two values fill the first branch's markers: notice type, then organization.
		args.add(condition.getNoticeType());
		args.add(me.getCurrentPartner().getOrganizationid());
		
		sql.append("  union  ");
		sql.append(" SELECT nn.row_id ,nn.NOTICE_TITLE,nn.publish_date , nn.NOTICE_PICTURE,nn.CREATOR_ID  FROM CX_AWK_NOTICE nn ,CX_AWK_NOTICE_U  nu ");
		sql.append(" WHERE nn.row_id = nu.notice_id  and  nn.NOTICE_FLAG='2'  ");
		sql.append(" and sysdate between nvl(nn.start_date,sysdate-1) and  nvl(nn.end_date, sysdate + 1)");
		sql.append("  and nn.notice_type=?  and nu.user_id=? ");
		sql.append(" and nn.PUBLISH_ORG_ID = ?");
		// These three values fill the second branch's markers: notice type, employee id, then
		// organization.
		args.add(condition.getNoticeType());
		args.add(me.getId());
		args.add(me.getCurrentPartner().getOrganizationid());
		sql.append(") t where 1=1 ");
		// The title filter applies to the outer alias t, so it narrows the results of both
		// branches.
		if(StringUtils.isNotEmpty(condition.getTitle())){
			sql.append(" and t.NOTICE_TITLE like ? ");
			args.add(new StringBuilder("%").append(condition.getTitle()).append("%").toString());
		}
		sql.append(" order by t.publish_date desc");
		// No entity class is passed, so rows come back as Object[] in the select's column order
		// and are mapped by index below.
		Page page = baseDao.searchBySql(sql.toString(), args.toArray(),
				Constant.DEFAULT_ROWS, pageno, null);
		List<Notice> voList = new ArrayList<Notice>();
		for (int i = 0; i < page.getList().size(); i++) {
			Object[] objs = (Object[]) page.getList().get(i);
			Notice vo = new Notice();
			vo.setId((String) objs[0]);
			vo.setNoticeTitle((String) objs[1]);
			vo.setPublishDate((Date) objs[2]);
			vo.setNoticePicture((String) objs[3]);
			vo.setCreatorId((String) objs[4]);
			voList.add(vo);
		}

		page.setList(voList);
		return page;
	}
	/**
	 * 按用户Id取得公告人员
	 * @param id
	 * @return
	 */
	public List<PartnerContact> findNoticeUsers(String id){
		// Returns one PartnerContact per NoticeU row of this user, so the same contact appears
		// once for each notice it is linked to.
		String hql=" select pc from PartnerContact pc ,NoticeU nu where pc.id = nu.userId and nu.userId =? ";
		return baseDao.findEntity(hql, new Object[]{id}, PartnerContact.class);
	}

	/**
	 * 内部人员
	 * 
	 * @param me
	 * @param condition
	 * @return
	 */
	public List<Contact> getInnerPerson(Employee me, Condition condition) {

		StringBuilder hql = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		hql
				.append(" from Contact c ,EmployeePartner e ,ContactRegion cr where e.id=? and c.id=e.personId and c.id=cr.userId");
		hql
				.append(" and c.partnerOrgId=? and  (sysdate <= c.enddate or  c.enddate is null)  ");
		args.add(me.getCurrentPartner().getId());
		args.add(me.getCurrentPartner().getOrganizationid());
		if (StringUtils.isNotEmpty(condition.getContactName())) {
			hql.append(" and c.fullname like ?");
			args.add(new StringBuilder("%").append(condition.getContactName()).append("%").toString());
		}
		if (StringUtils.isNotEmpty(condition.getPhone())) {
			hql.append(" and c.phonenumber like ? ");
			args.add(new StringBuilder("%").append(condition.getPhone()).append("%").toString());
		}
		if (StringUtils.isNotEmpty(condition.getRoletype())) {
			hql.append(" and c.roletype = ?");
			args.add(condition.getRoletype());
		}
		
		// Each region code expands to an IN list of user ids from personService.getUserByRegion.
		// When both codes are set, the two lists are joined by OR inside one group. For example,
		// big-area users {u1, u2} and area users {u3} give " and (cr.id in( ?,? ) or cr.id in(
		// ?))".
		if (StringUtils.isNotEmpty(condition.getBigAreaCode())) {
			List<ContactRegion> crList = personService.getUserByRegion(condition.getBigAreaCode());
			hql.append(" and (cr.id in( ");
			if(crList.size()>0){
				for(int i=0;i<crList.size();i++){
					hql.append(i==0?"?":",? ");
					args.add(crList.get(i).getUserId());
				}
			} else {
				// An empty user list yields "in( null", which matches no row, so that branch
				// contributes nothing.
				hql.append("null");
			}
			// Closes only the IN list when an areaCode branch follows, leaving the group open for
			// it to close with "))".
			hql.append(StringUtils.isNotEmpty(condition.getAreaCode()) ? ")" : "))");
		}
		if (StringUtils.isNotEmpty(condition.getAreaCode())) {

			List<ContactRegion> crList = personService.getUserByRegion(condition.getAreaCode());
			// Opens a new group when no bigAreaCode branch came before; otherwise it ORs onto the
			// group that branch left open.
			hql.append(StringUtils.isNotEmpty(condition.getBigAreaCode()) ? " or cr.id in( " : " and (cr.id in( ");
			if(crList.size()>0){
				for(int i=0;i<crList.size();i++){
					hql.append(i==0?"?":",? ");
					args.add(crList.get(i).getUserId());
				}
			} else {
				hql.append("null");
			}
			hql.append("))");
			
		}

		List<Object[]> list = baseDao.findEntity(hql.toString(), args.toArray(),
				Object[].class);
		
		List<Contact> contactList = new ArrayList<Contact>();
		for(Object[] obj : list){
			Contact contact = (Contact) obj[0];
			// Here EmployeePartner is second in the from clause, so it is read from obj[1].
			contact.setEmployeePartner((EmployeePartner) obj[1]);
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
	 * 外部人员
	 * 
	 * @param me
	 * @param condition
	 * @return
	 */
	public List<Contact> getOuterPerson(Employee me, Condition condition) {

		StringBuilder hql = new StringBuilder();
		List<Object> args = new ArrayList<Object>();

		hql
				.append(" from Contact c,Customer u,EmployeePartner e where    u.applyerId = e.id and u.supplierId = nvl(e.parPartnerId,e.id)   and c.id = e.personId  ");
		hql
				.append("    and c.partnerOrgId=? and  (sysdate <= c.enddate or  c.enddate is null) ");
		args.add(me.getCurrentPartner().getOrganizationid());

		// This is restricted to the 'External' person type.
		hql.append(" and persontype = 'External'");
		if (StringUtils.isNotEmpty(condition.getContactName())) {
			hql.append(" and c.fullname like ?");
			args.add(new StringBuilder("%").append(condition.getContactName()).append("%").toString());
		}
		if (StringUtils.isNotEmpty(condition.getPhone())) {
			hql.append(" and c.phonenumber like ? ");
			args.add(new StringBuilder("%").append(condition.getPhone()).append("%").toString());
		}
		if (StringUtils.isNotEmpty(condition.getRoletype())) {
			hql.append(" and c.roletype = ?");
			args.add(condition.getRoletype());
		}
		if (StringUtils.isNotEmpty(condition.getSaleChannelTypeCode())) {
			hql.append(" and u.partnerChnlType = ?");
			args
					.add(condition.getSaleChannelTypeCode());
		}
		if (StringUtils.isNotEmpty(condition.getBigAreaCode())) {
			hql.append(" and u.bigAreaCode = ?");
			args.add(condition.getBigAreaCode());
		}
		if (StringUtils.isNotEmpty(condition.getDealerId())) {
			hql.append(" and u.applyerId = ? ");
			args.add(condition.getDealerId());
		}

		if (StringUtils.isNotEmpty(condition.getAreaCode())) {
			hql.append(" and u.areaCode = ? ");
			args.add(condition.getAreaCode());
		}

		List<Object[]> list = baseDao.findEntity(hql.toString(), args.toArray(),
				Object[].class);
		
		List<Contact> contactList = new ArrayList<Contact>();
		for(Object[] obj : list){
			Contact contact = (Contact) obj[0];
			// The row order is [Contact, Customer, EmployeePartner], so the partner is obj[2].
			contact.setEmployeePartner((EmployeePartner) obj[2]);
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
	 * 获取代理商用户
	 * 
	 * @param areaId
	 * @param partnerId
	 * @return
	 */
	public List<PartnerContact> getEmployees(String areaId, String partnerId) {
		StringBuilder hql = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		hql
				.append(" from Customer c,PartnerContact p,Region r where r.id = ? and c.areaCode = r.id and c.applyerId = p.partnerId and c.supplierId = ? and p.isContact='Y'");
		args.add(areaId);
		args.add(partnerId);

		List<Object[]> list = baseDao.findEntity(hql.toString(), args.toArray(),
				Object[].class);
		List<PartnerContact> pcs = new ArrayList<PartnerContact>();
		for (Object[] obj : list) {
			// The row order is [Customer, PartnerContact, Region]. Only the contact is kept, and
			// duplicates are not removed.
			PartnerContact pc = (PartnerContact) obj[1];
			pcs.add(pc);
		}
		return pcs;
	}


	/**
	 * WS条件查询，分页
	 * @param condition
	 * @param pageSize
	 * @param pageNo
	 * @return
	 */
	public Page getNoticesByPage(NoticeCondition condition, int pageSize,
			int pageNo) {
		// Before querying, the field is replaced with the bean named baseDao from the application
		// context. Later calls on this instance keep using that bean.
		baseDao = (BaseDao) ApplicationContextUtils.getContext().getBean("baseDao");

		if (StringUtils.isEmpty(condition.getPublishSys())) {
			// A publishing system is required. Without one, AppException "4005" is thrown, which
			// findNotices turns into an error status.
			throw new AppException("4005");
		}
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql
				.append(
						" select n from Notice n , NoticeS s where n.id = s.noticeId  and ( n.endDate >= to_date(?,'yyyy-MM-dd') or  n.endDate is null ) ")
				.append(
						" and ( s.endDate >=to_date(?,'yyyy-MM-dd') or s.endDate is null ) ").append(
						" and n.noticeFlag='2'  ");
		// Today's date is passed twice, once for the notice end date and once for the system row
		// end date. A null end date passes either check.
		args.add(DateUtils.formartDate(new Date(), "yyyy-MM-dd"));
		args.add(DateUtils
				.formartDate(new Date(), "yyyy-MM-dd"));
		hql.append(" and s.systemFlag =? ");
		args.add(condition.getPublishSys());

		if (StringUtils.isNotEmpty(condition.getTitle())) {
			hql.append(" and n.noticeTitle like ?");
			args.add(new StringBuilder("%").append(condition.getTitle()).append("%").toString());
		}

		if (condition.getStartDate() != null) {
			hql.append(" and n.publishDate >= to_date(?,'yyyy-MM-dd') ");
			args.add(DateUtils.formartDate(condition.getStartDate(),
					"yyyy-MM-dd"));
		}
		if (condition.getEndDate() != null) {
			hql.append(" and n.publishDate <= to_date(?,'yyyy-MM-dd')");
			// The same one-day extension as in getList, but applied to the publish date.
			args.add(DateUtils.formartDate(DateUtils.getDateAfter(condition.getEndDate(), 1),
					"yyyy-MM-dd"));
		}
		hql.append(" order by n.publishDate desc ");

		// A page size or page number of 0 falls back to 10 and 1.
		return baseDao.search(hql.toString(), args.toArray(),
				pageSize == 0 ? 10 : pageSize, pageNo == 0 ? 1 : pageNo);
	}
	
	/**
	 * 获得单个notice信息
	 * @param noticeId
	 * @return
	 */
	public Notice getNoticDetailById(String noticeId) {
		baseDao = (BaseDao) ApplicationContextUtils.getContext().getBean("baseDao");
		Notice notice = (Notice) baseDao.get(Notice.class, noticeId);
		String hql = " from NoticeS where noticeId= ? ";
		// Only the first NoticeS row is used. systemFlagName becomes the val of the
		// TCBJ_NOTICE_SYS item whose name equals that row's flag. It stays "" when there is no row
		// or no match.
		NoticeS noticeS = (NoticeS) baseDao.findFirstEntity(hql, new Object[] { noticeId },
				NoticeS.class);
		String systemFlag = "";
		List<DictionaryItem> dicList = Cache.getItems("TCBJ_NOTICE_SYS");
		for(DictionaryItem item :dicList){
			if(noticeS != null && item.getName().equals(noticeS.getSystemFlag())){
				 systemFlag =item.getVal();
			}
		}
		notice.setSystemFlagName(systemFlag);
		List<NoticeE> fileList = getNoticeFile(noticeId);
		// The attachment list is attached so that getNoticeDetail can write it out without a
		// second query.
		notice.setNotiecEs(fileList);
		return notice;
	}

	public String findNotices( String conditionXML)  {

		// The response always has a result root holding a status element, whose code attribute is
		// "ok" or "error".
		Document resultDocument = DocumentHelper.createDocument();
		Element resultElement = DocumentHelper.createElement("result");
		resultDocument.setRootElement(resultElement);
		Element statusElement = resultElement.addElement("status");
	
		Element result = null;
		NoticeCondition condition = null;
		int pageSize = 10;
		int pageNo = 1;
		try {
			// 禁止DOCTYPE，防止外部实体注入
			SAXReader reader = new SAXReader();
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document conditionDocument = reader.read(new StringReader(conditionXML));
			Element rootElement = conditionDocument.getRootElement();
			String title = rootElement.elementText("title");
			String noticeType = rootElement.elementText("noticeType");
			String publishSys = rootElement.elementText("publishSys");
			String state = rootElement.elementText("state");
			String _pageSize = rootElement.elementText("pageSize");
			String _pageNo = rootElement.elementText("pageNo");
			String startDate = rootElement.elementText("startDate");
			String endDate = rootElement.elementText("endDate");
			// pageSize and pageNo must be present and numeric; otherwise parseInt throws and the
			// caught exception yields the error status.
			pageSize = Integer.parseInt(_pageSize);
			pageNo = Integer.parseInt(_pageNo);

			condition = new NoticeCondition();
			condition.setTitle(title);
			condition.setNoticeType(noticeType);
			condition.setPublishSys(publishSys);
			condition.setState(state);
			// Dates are parsed as yyyy-MM-dd, and only when the element is non-empty.
			if(StringUtils.isNotEmpty(startDate)) condition.setStartDate(DateUtils.formDate(startDate,"yyyy-MM-dd"));
			if(StringUtils.isNotEmpty(endDate)) condition.setEndDate(DateUtils.formDate(endDate,"yyyy-MM-dd"));
			Page page = this.getNoticesByPage(condition, pageSize, pageNo);
			result = toXML(page);
			// The NoticePage element is added only after toXML finishes, so an error response
			// carries no partial page.
			resultElement.add(result);
		} catch (Exception e) {
			// Every exception is caught here, including the DOCTYPE rejection and the AppException
			// for a missing publishSys. All of them produce the same "invalid parameters" message.
			e.printStackTrace();
			statusElement.addAttribute("code","error").addAttribute("message","无效的参数！");
			return resultDocument.asXML();
		}



		// On success the status is set to ok, and the document is also printed to standard output
		// before it is returned.
		statusElement.addAttribute("code","ok");
		System.out.println(resultDocument.asXML());
		return resultDocument.asXML();
	}


	private Element toXML(Page page) {
		// The page element carries the paging counters as attributes, followed by one notice
		// element per row. The element names, including creatDate, make up the response format.
		Element noticePage = DocumentHelper.createElement("NoticePage");
		Element pageElement = noticePage.addElement("page");
		pageElement.addAttribute("currentPage", String.valueOf(page.getCurrentPage()))
			   .addAttribute("maxPage",String.valueOf(page.getMaxPage()));
		pageElement.addAttribute("nextPage",String.valueOf(page.getNextPage()))
			   .addAttribute("pageSize",String.valueOf(page.getPageSize()));
		pageElement.addAttribute("prePage",String.valueOf(page.getPrePage()))
			   .addAttribute("count",String.valueOf(page.getCount()));

		Element noticesElement = noticePage.addElement("notices");
		// The rows are Notice entities because getNoticesByPage selects n from Notice.
		List<Notice> list = page.getList();
		for(Notice notice : list){
			Element noticElement = noticesElement.addElement("notice");
			Element titleElement = noticElement.addElement("title");
			titleElement.addText(notice.getNoticeTitle());

			Element idElement = noticElement.addElement("id");
			idElement.addText(notice.getId());

			Element noticeTypeElement = noticElement.addElement("noticeType");
			noticeTypeElement.addText(notice.getNoticeType());

			Element createDateElement = noticElement.addElement("creatDate");
			// A notice with a null create or publish date makes toString throw here. The whole
			// findNotices response then becomes an error.
			createDateElement.addText(notice.getCreateDt().toString());

			Element publishSysElement = noticElement.addElement("publishDate");
			publishSysElement.addText(notice.getPublishDate().toString());
		}
		return noticePage;
	}


	/**
	 * 通过公告Id获取公告详情，附件信息
	 * @param noticeId
	 * @return
	 */
	public String getNoticeDetail(String noticeId) {
		Document resultDocument = DocumentHelper.createDocument();
		Element resultElement = DocumentHelper.createElement("result");
		resultDocument.setRootElement(resultElement);
		Element statusElement = resultElement.addElement("status");

		try {
			// The Notice element is added before loading. If loading or a later step fails, the
			// returned error XML still contains this partly filled element.
			Element noticeElement = resultElement.addElement("Notice");
			Notice notice = getNoticDetailById(noticeId);
			Element titleElement = noticeElement.addElement("title");
			titleElement.addText(notice.getNoticeTitle());
			Element idElement = noticeElement.addElement("id");
			idElement.addText(notice.getId());
			Element detailElement = noticeElement.addElement("detail");
			detailElement.addText(notice.getDetail());
			Element pubishSysElement = noticeElement.addElement("pubishSys");
			pubishSysElement.addText(notice.getSystemFlagName());
			Element publishDateElement = noticeElement.addElement("publishDate");
			publishDateElement.addText(notice.getPublishDate().toString());

			Element noticeEElement = resultElement.addElement("NoticeE");
			// For each attachment, the id, enclosureName, enclosurePath and enclosureValue
			// elements are always emitted. Text is added only when a value is not null, so a
			// missing value appears as an empty element.
			for(NoticeE noticeE : notice.getNotiecEs()){
				Element fileElement = noticeEElement.addElement("file");
				Element idElement1 = fileElement.addElement("id");
				idElement1.addText(noticeE.getId());
				Element enclosureNameElement = fileElement.addElement("enclosureName");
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
		} catch (Exception e) {
			e.printStackTrace();
			statusElement.addAttribute("code","error").addAttribute("message","无效的参数！");
			return resultDocument.asXML();
		}
		statusElement.addAttribute("code","ok");
		return resultDocument.asXML();
	}

	public static void main(String[] args) {
	}
	
	public void saveReadEmp(String noticeId, String empId) {
		Notice notice = this.findById(noticeId);
		// 只记录状态为2的公告
		if (!"2".equals(notice.getNoticeFlag())) {
			return;
		}
		NoticeRead noticeRead = null;
		// When the employee is already listed, noticeRead stays null and nothing is saved.
		if (!this.checkEmpReadFlag(noticeId, empId)) {
			List<NoticeRead> noticeReads = this.findNoticeReadByNoticeId(noticeId);
			if (noticeReads.size() > 0) {
				noticeRead = noticeReads.get(0);
				
				// The stored string begins and ends with a comma, so appending "id," keeps that
				// format; for example, ",e1," becomes ",e1,e2,".
				noticeRead.setReadIds(noticeRead.getReadIds() + empId + ",");
			}
			else {
				noticeRead = new NoticeRead();
				noticeRead.setNoticeId(noticeId);
				// The first reader creates the row with the id wrapped in commas, for example
				// ",e1,".
				noticeRead.setReadIds("," + empId + ",");
			}
		}
		if (null != noticeRead) {
			baseDao.save(noticeRead);
		}
	}
	
	
    /**
     * Only the first NoticeRead row for the notice is checked. The match is a substring test on
     * ",empId,".
     */
    private boolean checkEmpReadFlag(String noticeId, String empId) {
		List<NoticeRead> noticeReads = this.findNoticeReadByNoticeId(noticeId);
		if (noticeReads.size() > 0) {
			NoticeRead noticeRead = noticeReads.get(0);
			// Because the test wraps the id in commas, a partial id cannot match; for example,
			// "e1" does not match ",e12,".
			if (StringUtils.isNotEmpty(noticeRead.getReadIds())
					&& StringUtils.isNotNull(noticeRead.getReadIds())
					&& noticeRead.getReadIds().contains(
							new StringBuilder(",").append(String.valueOf(empId)).append(",").toString()))
				return true;
		}
		return false;
	}
    
	private List<NoticeRead> findNoticeReadByNoticeId(String noticId) {
		// This uses the single-value overload of findEntity, taking the notice id directly instead
		// of an array.
		List<NoticeRead> noticeReads = baseDao.findEntity(
				"from NoticeRead o where o.noticeId = ?", noticId, NoticeRead.class);

		return noticeReads;
	}
	
	public Page getUnreadSysNoticesByPage(Employee emp, NoticeCondition con, int pageNo){
		StringBuffer sql = new StringBuffer();
		List<Object> params = new ArrayList<Object>();
		sql.append("SELECT * from (");
		sql.append("select a.row_id ,a.NOTICE_TITLE,a.publish_date , a.NOTICE_PICTURE,a.CREATOR_ID from CX_AWK_NOTICE a ,CX_AWK_NOTICE_S s ");
		// This mirrors the CRM-published branch of getNoticeByPage, with the type fixed to NOTICE
		// and no targeted-user branch.
		sql.append(" where a.row_id = s.NOTICE_ID and s.system_flag = 'CRM' and a.NOTICE_FLAG = '2' and a.NOTICE_TYPE = 'NOTICE' and a.PUBLISH_ORG_ID = ?");
		sql.append("and SYSDATE BETWEEN NVL(a.start_date, SYSDATE - 1) AND NVL(a.end_date, SYSDATE + 1)");
		params.add(emp.getCurrentPartner().getOrganizationid());
		sql.append(" ) t where 1 = 1 ");
		if(StringUtils.isNotEmpty(con.getTitle())){
			sql.append(" and t.NOTICE_TITLE like ? ");
			params.add(new StringBuilder("%").append(con.getTitle()).append("%").toString());
		}
		sql.append(" order by t.publish_date desc ");
		// Paging happens in SQL before read notices are skipped. A page can therefore hold fewer
		// than DEFAULT_ROWS entries, and the page counts still include read notices.
		Page page = baseDao.searchBySql(sql.toString(), params.toArray(), Constant.DEFAULT_ROWS, pageNo, null);
		List<Notice> unreadNotices = new ArrayList<Notice>();
		for(Object obj : page.getList()){
			Object[] objs = (Object[])obj;
			// Each row triggers its own NoticeRead query to test whether this employee has read
			// the notice.
			if(checkEmpReadFlag((String)objs[0], emp.getId())) continue;
			Notice notice = new Notice();
			notice.setId((String)objs[0]);
			notice.setNoticeTitle((String)objs[1]);
			notice.setPublishDate((Date)objs[2]);
			notice.setNoticePicture((String)objs[3]);
			notice.setCreatorId((String)objs[4]);
			// The flag is true when DateUtils.timeCompare between now and the publish date returns
			// 3 or less.
			boolean flag = DateUtils.timeCompare(new Date(), notice.getPublishDate()) <= 3L;
			notice.setFlag(flag);
			unreadNotices.add(notice);
		}
		page.setList(unreadNotices);
		return page;
	}
}
