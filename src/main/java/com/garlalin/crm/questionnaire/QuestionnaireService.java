/*
 * Manages questionnaires through BaseDao: saving questionnaires with their question details, paged
 * and filtered listing, publishing to system flags and to selected users, recording one user's
 * answers, and counting answers per question in native SQL. Question details are tied to a
 * questionnaire by questionnaireId, while publish rows, selected-user rows and answer headers are
 * tied to it by psqId. Answers saved by saveQuestionnaireResult are the rows that getCountByConent
 * and getCountByRoleType later sum. The service holds no state of its own beyond the injected DAO.
 */
package com.garlalin.crm.questionnaire;

import com.garlalin.crm.entity.Questionnaire;
import com.garlalin.crm.entity.QuestionnaireDetail;
import com.garlalin.crm.entity.QuestionnairePublish;
import com.garlalin.crm.entity.QuestionnaireResult;
import com.garlalin.crm.entity.QuestionnaireResultDetail;
import com.garlalin.crm.entity.QuestionnaireUser;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.questionnaire.vo.CountVo;
import com.garlalin.crm.questionnaire.vo.QuestionnaireVo;
import com.garlalin.crm.shop.ShopEnum;
import com.garlalin.crm.view.Contact;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.EmployeePartner;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("questionnaireService")
public class QuestionnaireService {

	/**
	 * Every method reads and writes through this DAO; HQL methods name entities, while
	 * findMyQuestionnaires and the count methods use table names in native SQL.
	 */
	@Autowired
	BaseDao baseDao;

	public void del(String id, String status) {
		// When the caller passes status "2", the row is kept and only its state becomes '9', which
		// findQuestionnaires filters out; any other status removes the rows for good.
		if ("2".equals(status)) {
			String hql = " update Questionnaire set state ='9' where id=? ";
			baseDao.executeHQL(hql, new Object[] { id });
		} else {
			Object[] args = { id };
			// Details are deleted before the parent row, so no QuestionnaireDetail is left
			// pointing at an id that no longer exists.
			String hql = "delete QuestionnaireDetail where questionnaireId=?";
			baseDao.executeHQL(hql, args);

			hql = "delete Questionnaire where id=?";
			baseDao.executeHQL(hql, args);
		}
	}

	public Page findQuestionnaires(QuestionnaireCondition condition,
			Employee me, int pageno) {
		// Each optional filter appends one placeholder and adds one argument in the same step, so
		// the positional arguments always line up with the "?" marks in the query.
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append(" from Questionnaire q where state <> '9'   "); 
		// Results are always limited to the current partner of the signed-in employee, whatever
		// filters the condition carries.
		hql.append(" and q.belongsOrgId=? ");
		args.add(me.getCurrentPartner().getId());

		if (StringUtils.isNotEmpty(condition.getPsqName())) {
			hql.append(" and q.psqName like ? ");
			args.add("%" + condition.getPsqName() + "%");
		}
		if (StringUtils.isNotEmpty(condition.getPsqType())) {
			hql.append(" and q.psqTypeCode= ? ");
			args.add(condition.getPsqType());
		}

		if (StringUtils.isNotEmpty(condition.getStatus())) {
			hql.append(" and q.state = ? ");
			args.add(condition.getStatus());
		}
		if (StringUtils.isNotEmpty(condition.getCreatorId())) {
			hql.append(" and q.creatorId =? ");
			args.add(condition.getCreatorId());
		}
		if (condition.getStartDate() != null) {
			hql.append(" and q.createDt >= to_date(?,'yyyy-MM-dd')");
			args.add(DateUtils.formartDate(condition.getStartDate(),
					"yyyy-MM-dd"));
		}
		if (condition.getEndDate() != null) {
			// The end date is moved forward one day before formatting, so for an end date of day N
			// the check becomes createDt <= midnight of day N+1, and records created during day N
			// are included.
			hql.append(" and q.createDt <= to_date(?,'yyyy-MM-dd')");
			args.add(DateUtils.formartDate(DateUtils.getDateAfter(condition
					.getEndDate(), 1), "yyyy-MM-dd"));
		}
		// Questionnaires whose end date has passed are hidden; those with no end date are always
		// shown.
		hql.append(" and ( sysdate <= endDate  or endDate is null)");
		hql.append(" order by createDt desc,lastUpdateDt desc ");

		Page page = baseDao.search(hql.toString(), args.toArray(),
				Constant.DEFAULT_ROWS, pageno);
		return page;
	}

	/**
	 * only question details
	 * 
	 * @param id
	 * @return
	 */
	public List<QuestionnaireDetail> getQuestionnaireDetails(String id) {
		// Returns the details in no particular order; getQuestionnaireDetail returns the same rows
		// sorted by sortId.
		String hql = "from QuestionnaireDetail where questionnaireId=?";
		Object[] args = { id };
		return baseDao.findEntity(hql, args, QuestionnaireDetail.class);
	}

	public Questionnaire get(String id) {
		// Unlike getSimpleQuestionnaire, this loads the parent and then attaches its question
		// details with a second query.
		Questionnaire obj = baseDao
				.get(Questionnaire.class, id);
		obj.setQuestionnaireDetails(getQuestionnaireDetails(id));
		return obj;
	}

	public Questionnaire getSimpleQuestionnaire(String id) {
		return baseDao.get(Questionnaire.class, id);
	}

	public void saveOrUpdate(Questionnaire questionnaire) {

		List<QuestionnaireDetail> details = questionnaire
				.getQuestionnaireDetails();
		// Every detail is checked before any write, so one detail with empty content or an empty
		// sortId throws AppException("4003") and nothing is saved.
		for (QuestionnaireDetail detail : details) {
			if (StringUtils.isEmpty(detail.getPsqContent())
					|| StringUtils.isEmpty(detail.getSortId())) {
				throw new AppException("4003");
			}
		}
		// An empty id means a new questionnaire; the parent is saved first because the loop below
		// copies questionnaire.getId() onto each detail.
		if (StringUtils.isEmpty(questionnaire.getId())) {
			baseDao.save(questionnaire);
			for (QuestionnaireDetail questionnaireDetail : questionnaire
					.getQuestionnaireDetails()) {
				questionnaireDetail.setQuestionnaireId(questionnaire.getId());
			}
			baseDao.save(questionnaire.getQuestionnaireDetails());
		} else {
			// update all fields of the questionnaire, then delete its details and re-insert them
			baseDao.update(questionnaire);
			// Delete-then-insert means details left out of the submitted list disappear, and each
			// detail in the list is saved again with the questionnaire id set.
			String hql = "delete from  QuestionnaireDetail qd where qd.questionnaireId=?";
			baseDao.executeHQL(hql, new Object[] { questionnaire.getId() });
			List<QuestionnaireDetail> newItemsQuestionnaireDetail = questionnaire
					.getQuestionnaireDetails();
			for(QuestionnaireDetail item:newItemsQuestionnaireDetail){
				item.setQuestionnaireId(questionnaire.getId());
				baseDao.save(item);
			}
		}
	}

	public void updateState(String id, String state) {
		// Writes the given state as is, with no check of the current state.
		String hql = "update Questionnaire set state=? where id=?";
		Object[] args = { state, id };
		baseDao.executeHQL(hql, args);
	}

	public Questionnaire findQuestionnaireById(String id) {
		// An empty or null id throws AppException("4004") without querying.
		if (StringUtils.isNotEmpty(id)) {
			return baseDao.get(Questionnaire.class, id);
		} else {
			throw new AppException("4004");
		}
	}

	/**
	 * 发布系统
	 */
	public Map<String, QuestionnairePublish> findPublishSysById(String id) {
		// Builds a map keyed by sysflagCode; if two publish rows share a code, the one read later
		// replaces the earlier one.
		String hql = " from QuestionnairePublish where psqId=?";
		Map<String, QuestionnairePublish> result = new HashMap<String, QuestionnairePublish>();
		List<QuestionnairePublish> list = baseDao.findEntity(hql,
				new Object[] { id }, QuestionnairePublish.class);
		for (QuestionnairePublish psqSys : list) {
			result.put(psqSys.getSysflagCode(), psqSys);
		}
		return result;
	}

	/**
	 * 保存发布系统
	 * 
	 * @param e
	 * @param publishSys
	 * @param systemFlag
	 */
	public void savePublishSys(Employee e, QuestionnairePublish publishSys,
			String[] systemFlag) {

		// Replaces all publish rows of the questionnaire: old rows are deleted first, then one row
		// is created per system flag, each copying the shared start and end date. A null flag
		// array leaves the questionnaire with no publish rows, and a repeated flag gives repeated
		// rows.
		String hql = " delete from QuestionnairePublish where psqId=?";
		baseDao.executeHQL(hql, new Object[] { publishSys.getPsqId() });

		if (systemFlag != null) {
			for (String sysCode : systemFlag) {
				QuestionnairePublish psdPublish = new QuestionnairePublish();
				psdPublish.fillInitData(e);
				psdPublish.setPsqId(publishSys.getPsqId());
				psdPublish.setSysflagCode(sysCode);
				psdPublish.setStartDate(publishSys.getStartDate());
				psdPublish.setEndDate(publishSys.getEndDate());
				baseDao.save(psdPublish);
			}
		}
	}

	/**
	 * 根据查询条件查找用户及其所属机构
	 * 
	 * @param id
	 * @param condition
	 * @return
	 */
	public List<Employee> getOrgUser(String id, QuestionnaireCondition condition) {
		// The three-entity join returns each row as Object[] in the order Employee, Partner,
		// EmployeePartner; the optional filters below narrow the person by name and type and the
		// partner by id, sales channel and area codes.
		String hql = "from Employee p,Partner e,EmployeePartner t where p.id = t.personId and e.id = t.id ";
		List<Object> args = new ArrayList<Object>();
		if (StringUtils.isNotEmpty(condition.getContactName())) {
			hql += " and p.name like ? ";
			args.add("%" + condition.getContactName() + "%");
		}
		if (StringUtils.isNotEmpty(condition.getDealerId())) {
			hql += " and e.id = ? ";
			args.add(condition.getDealerId());
		}
		if (StringUtils.isNotEmpty(condition.getPersontype())) {
			hql += " and p.type = ? ";
			args.add(condition.getPersontype());
		}
		if (StringUtils.isNotEmpty(condition.getSaleChannelTypeCode())) {
			hql += " and e.saleChannelTypeCode = ? ";
			args.add(condition.getSaleChannelTypeCode());
		}
		if (StringUtils.isNotEmpty(condition.getBigAreaCode())) {
			hql += " and e.bigAreaCode = ? ";
			args.add(condition.getBigAreaCode());
		}
		if (StringUtils.isNotEmpty(condition.getAreaCode())) {
			hql += " and e.areaCode = ? ";
			args.add(condition.getAreaCode());
		}
		
		 List<Object[]> list = baseDao.findEntity(hql,args.toArray(),
				Object[].class);
		 List<Employee> result = new ArrayList<Employee>();
		 // Index 0 is the employee and index 2 its link row, which is set as the current partner;
		 // an employee linked to several partners gives one list entry per row.
		 for(Object[] objs:list)
		 {
			 Employee e = (Employee)objs[0];
			 e.setCurrentPartner((EmployeePartner)objs[2]);
			 result.add(e);
		 }
		 return result;
	}

	/**
	 * 查找问卷人员
	 * 
	 * @param psqId
	 * @param condition
	 * @return
	 */

	// 联系人检索.
	public List<Contact> getSelectedUser(String psqId,
			QuestionnaireCondition condition) {
		StringBuilder hql = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		// Finds contacts assigned to the questionnaire through QuestionnaireUser, joined to their
		// EmployeePartner so the dealer filter can apply.
		hql
				.append("  from Contact c ,QuestionnaireUser n  ,EmployeePartner e  ");
		hql.append(" where n.userId = c.id and c.id = e.personId");
		hql.append(" and n.psqId = ? ");
		args.add(psqId);

		if (StringUtils.isNotEmpty(condition.getContactName())) {
			hql.append(" and  c.fullname like ?");
			args.add("%" + condition.getContactName() + "%");
		}
		if (StringUtils.isNotEmpty(condition.getPhone())) {
			hql.append(" and  c.phonenumber like ?");
			args.add("%" + condition.getPhone() + "%");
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
		// Rows come back as Contact, QuestionnaireUser, EmployeePartner; only index 0 and index 2
		// are kept.
		for (Object[] obj : list) {
			Contact contact = (Contact) obj[0];
			contact.setEmployeePartner((EmployeePartner)obj[2]);
			contactList.add(contact);
		}
		Iterator<Contact> it = contactList.iterator();
		// Removes repeated contacts by id while keeping order: if rows 1 and 3 hold the same
		// contact, it stays in first place and the entry from row 3 is the one kept.
		Map<String, Contact> map = new LinkedHashMap<String, Contact>();
		while (it.hasNext()) {
			// 如果有重复的key则覆盖
			Contact contact = it.next();
			map.put(contact.getId(), contact);
		}
		List<Contact> contactList2 = new ArrayList<Contact>();
		contactList2.addAll(map.values());
		return contactList2;
	}

	/**
	 * 保存发布人员
	 * 
	 * @param psqId
	 *            ，PSQID
	 * @param userIds
	 *            ，用户IDS
	 * @param e
	 *            ，当前用户
	 */
	public void saveSelectedUser(String psqId, String[] userIds, Employee e) {

		// Adds one QuestionnaireUser per id without checking for rows that already exist, so
		// saving an id twice gives two rows; a null array throws NullPointerException.
		for (String uid : userIds) {
			QuestionnaireUser qu = new QuestionnaireUser();
			qu.fillInitData(e);
			qu.setPsqId(psqId);
			qu.setUserId(uid);
			baseDao.save(qu);
		}
	}

	/**
	 * 删除发布人员
	 * 
	 * @param psqId
	 *            ，PSQID
	 * @param userIds
	 *            ，用户IDS
	 */
	public void deletePsqUser(String psqId, String userIds) {
		// userIds is bound as a single userId value, so this removes the rows of one user for the
		// questionnaire.
		String hql = " DELETE FROM QuestionnaireUser where psqId=? and userId=?";
		List<Object> args = new ArrayList<Object>();
		args.add(psqId);
		args.add(userIds);
		baseDao.executeHQL(hql, args.toArray());
	}

	/**
	 * 调查问卷发布审核
	 * 
	 * @param me
	 *            ，当前用户
	 * @param psqId
	 *            ，问卷ID
	 * @param type
	 *            ，审核类型（X审核不通过、Y审核通过）
	 */
	public void modifyPSQ(Employee me, String psqId, String type) {

		String hql = " update  Questionnaire set state =? where id=?";
		List<String> args = new ArrayList<String>();
		// Only the exact value "Y" passes; any other value, null included, stores the notpass
		// state.
		if ("Y".equals(type)) {
			args.add(ShopEnum.ApproveState.pass.getValue());
		} else {
			args.add(ShopEnum.ApproveState.notpass.getValue());
		}
		args.add(psqId);

		baseDao.executeHQL(hql, args.toArray());

	}

	public Page findMyQuestionnaires(QuestionnaireCondition condition,
			Employee e, int pageno) {
		StringBuilder sql = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		// The outer query merges two sets from a subquery: questionnaires published with sysflag
		// 'CRM' and owned by the current partner or its parent partner, and questionnaires the
		// user was picked for. Both sets require state '2' and an end date at least one day after
		// now, or none. UNION ALL keeps repeats, and the outer DISTINCT then removes a
		// questionnaire found by both paths.
		sql
				.append("select distinct(t.row_id),t.psq_name,t.creator_id,t.psq_type_code,t.create_dt,t.start_date,t.end_date  from ( ");
		sql
				.append(" select pm.row_id ,pm.psq_name,pm.creator_id,pm.psq_type_code,pm.create_dt,pm.start_date,pm.end_date ");
		sql.append(" from cx_psq_main pm ,cx_psq_publish pp  ");
		sql
				.append(" where  pm.row_id = pp.psq_id and pm.state='2' AND pp.sysflag_code= 'CRM' ");
		sql.append(" and ( pm.belongs_org_id = ? or pm.belongs_org_id = ? )");
		// Arguments follow the placeholders in order: partner id, parent partner id, user id, then
		// the optional name pattern.
		args.add(e.getCurrentPartner().getId());
		args.add(e.getCurrentPartner().getParPartnerId());

		sql
				.append(" and (pm.end_date >= (sysdate + 1) or pm.end_date is null) ");
		sql.append(" union all ");
		sql
				.append("  select pm.row_id ,pm.psq_name,pm.creator_id,pm.psq_type_code,pm.create_dt,pm.start_date,pm.end_date  ");
		sql.append(" from cx_psq_main pm ,cx_psq_user pu");
		sql.append(" where pm.row_id = pu.psq_id and pm.state='2'  ");
		sql.append(" and (pm.end_date >= (sysdate + 1) or pm.end_date is null ) ");
		sql.append(" and pu.user_id=?  ) t");
		args.add(e.getId());
		// The always-true condition lets the optional name filter start with "and".
		sql.append(" where 1= 1 ");
		if (StringUtils.isNotEmpty(condition.getPsqName())) {
			sql.append(" and  t.psq_name like ? ");
			args.add("%" + condition.getPsqName() + "%");
		}
		sql.append(" order by t.create_dt desc ");
		Page page = baseDao.searchBySql(sql.toString(), args.toArray(),
				Constant.DEFAULT_ROWS, pageno, QuestionnaireVo.class);

		// 查询结果集
		String hql = " select pr from  Questionnaire pm,QuestionnaireResult pr where pm.id=pr.psqId and pr.userId=? ";
		List<QuestionnaireResult> detailList = baseDao.findEntity(hql,
				new Object[] { e.getId() }, QuestionnaireResult.class);

		Map<String, QuestionnaireResult> detailMap = new HashMap<String, QuestionnaireResult>();
		for (QuestionnaireResult detail : detailList) {
			if (StringUtils.isNotEmpty(detail.getPsqId())
					&& StringUtils.isNotEmpty(detail.getUserId()))
				detailMap.put(detail.getUserId() + "_" + detail.getPsqId(),
						detail);
		}

		List<QuestionnaireVo> voList = new ArrayList<QuestionnaireVo>();
		for (Object obj : page.getList()) {
			QuestionnaireVo vo = new QuestionnaireVo();
			Object[] tempObj = new Object[10];
			// Positions 0 to 6 follow the column order of the outer select list.
			tempObj = (Object[]) obj;
			vo.setPsqId((String) tempObj[0]);
			vo.setPsqName((String) tempObj[1]);
			vo.setCreatorId((String) tempObj[2]);
			vo.setPsqTypeCode((String) tempObj[3]);
			vo.setCreateDt((Date) tempObj[4]);
			vo.setStatDate((Date) tempObj[5]);
			vo.setEndDate((Date) tempObj[6]);

			String tempKey = e.getId() + "_" + vo.getPsqId();
			QuestionnaireResult questionnaireResult = detailMap.get(tempKey);
			// A questionnaire the user has not answered keeps the result fields unset.
			if (questionnaireResult != null) {
				vo.setResultId(questionnaireResult.getId());
				vo.setFillUserId(e.getId());
				vo.setFilledDate(questionnaireResult.getFillinDate());
			}

			voList.add(vo);
		}

		page.setList(voList);
		return page;
	}

	public QuestionnaireResultDetail getResultDetail(String resutlId) {
		// Looks the row up by primary key.
		return baseDao.get(
				QuestionnaireResultDetail.class, resutlId);
	}

	public List<QuestionnaireDetail> getQuestionnaireDetail(String psqId) {
		// Sorted by sortId ascending, so questions come back in the order they are shown.
		String hql = " from QuestionnaireDetail where questionnaireId=? order by sortId asc";
		return baseDao.findEntity(hql, new Object[] { psqId },
				QuestionnaireDetail.class);
	}

	public void saveQuestionnaireResult(QuestionnaireResult resultDetail,
			Employee me, String psqId) {
		// Each call creates a new answer header stamped with the current time, even if the user
		// has answered this questionnaire before.
		QuestionnaireResult qr = new QuestionnaireResult();
		qr.fillInitData(me);
		qr.setFillinDate(DateUtils.now());
		qr.setPsqId(psqId);
		qr.setUserId(me.getId());
		baseDao.save(qr);

		QuestionnaireResultDetail qrDetail = null;
		for (QuestionnaireResultDetail detail : resultDetail
				.getQuestionnaireResultDetails()) {
			qrDetail = new QuestionnaireResultDetail();
			qrDetail.fillInitData(me);
			qrDetail.setResultId(qr.getId());
			qrDetail.setPsqResultId(detail.getPsqResultId());
			// getKey maps the raw answer to one column: "A." (length 2) gives "A" and sets
			// answerA; "X:free text" (longer than 2) gives "free text", which is not A to D, so
			// answerE stores it; null, empty or one-character input gives "", and answerE is set
			// to "E". Each detail therefore fills exactly one answer column.
			String key = getKey(detail.getResult());
			if ("A".equals(key)) {
				qrDetail.setAnswerA(key);
			} else if ("B".equals(key)) {
				qrDetail.setAnswerB(key);
			} else if ("C".equals(key)) {
				qrDetail.setAnswerC(key);
			} else if ("D".equals(key)) {
				qrDetail.setAnswerD(key);
			} else if (StringUtils.isEmpty(key)) {
				qrDetail.setAnswerE("E");
			} else {
				qrDetail.setAnswerE(key);
			}
			baseDao.save(qrDetail);
		}
	}

	/**
	 * 
	 * @param conditon
	 * @param type
	 * @return
	 */
	public List getCountByConent(QuestionnaireCondition conditon, String type) {
		// The inner query counts, for each question of one questionnaire owned by belongsId, how
		// many answer rows have each answer column filled; DECODE(x, NULL, 0, 1) adds 1 per
		// non-null value. If three users answered question 1 with A, A and free text, its row has
		// ANSWER_A 2 and ANSWER_E 1. The outer query joins back to cx_psq_detail on questionnaire
		// and sort id to add result_a to result_e.
		StringBuilder sql = new StringBuilder();
		List<String> args = new ArrayList<String>();

		sql
				.append("select t.*,pd.result_a,pd.result_b,pd.result_c,pd.result_d,pd.result_e FROM (");
		sql.append(" SELECT M.ROW_ID, D.sort_id , M.PSQ_NAME,");
		sql
				.append("  SUM(DECODE(L.ANSWER_A, NULL, 0,1)) ANSWER_A, SUM(DECODE(L.ANSWER_B, NULL, 0,1)) ANSWER_B, ");
		sql
				.append("  SUM(DECODE(L.ANSWER_C, NULL, 0,1)) ANSWER_C,SUM(DECODE(L.ANSWER_D, NULL, 0,1)) ANSWER_D, ");
		sql.append("  SUM(DECODE(L.ANSWER_E, NULL, 0,1)) ANSWER_E ,");
		sql.append(" D.PSQ_CONTENT");
		sql
				.append("  FROM CX_PSQ_RESUTL H, CX_PSQ_MAIN M, CX_PQ_RUSDETAIL L, CX_PSQ_DETAIL D ");
		sql
				.append("  WHERE H.PSQ_ID = M.ROW_ID AND H.ROW_ID = L.RESULT_ID AND L.PSQ_RESULT_ID = D.ROW_ID  AND M.row_id = ? ");
		sql.append(" and M.BELONGS_ORG_ID =? ");
		sql
				.append("  GROUP BY M.ROW_ID, D.sort_id , M.PSQ_NAME ,D.PSQ_CONTENT");

		// 传入参数
		args.add(conditon.getPsqId());
		args.add(conditon.getBelongsId());
		sql.append(" )t,cx_psq_detail pd  ");
		sql
				.append(" WHERE t.row_id = pd.psq_id  and t.sort_id = pd.sort_id and pd.psq_id=? ");
		sql.append(" order by pd.sort_id asc ");
		// Arguments match the three placeholders in order: questionnaire id, owning org id,
		// questionnaire id again.
		args.add(conditon.getPsqId());
		List<Object[]> countList = baseDao.findBySql(sql.toString(), args
				.toArray());
		List<CountVo> voList = new ArrayList<CountVo>();
		CountVo vo = null;
		for (Object[] obj : countList) {
			vo = new CountVo();
			Object[] os = new Object[15];
			// Positions 0 to 8 are the inner columns (id, sort id, name, five counts, content) and
			// 9 to 13 are the pd.result_a to result_e text columns.
			vo.setPsqId((String) obj[0]);// 问卷ID
			vo.setSortId((String) obj[1]);// 序号
			vo.setPsqName((String) obj[2]);// 问卷名称
			vo.setResultA((BigDecimal) obj[3]);
			vo.setResultB((BigDecimal) obj[4]);
			vo.setResultC((BigDecimal) obj[5]);
			vo.setResultD((BigDecimal) obj[6]);
			vo.setResultE((BigDecimal) obj[7]);
			vo.setPsqContent((String) obj[8]);
			vo.setAnswerA((String) obj[9]);
			vo.setAnswerB((String) obj[10]);
			vo.setAnswerC((String) obj[11]);
			vo.setAnswerD((String) obj[12]);
			vo.setAnswerE((String) obj[13]);
			voList.add(vo);
		}

		return voList;
	}

	/**
	 * 查看结果集
	 * 
	 * @param conditon
	 * @return
	 */
	public List getCountByRoleType(QuestionnaireCondition conditon) {
		StringBuilder sql = new StringBuilder();
		// Same counting as getCountByConent, but grouped also by the RoleType of the answering
		// contact through cx_awk_contactlist_view, so each question yields one row per role type.
		// This query has no org filter.
		sql
				.append("select t.*,pd.result_a,pd.result_b,pd.result_c,pd.result_d,pd.result_e FROM (");
		sql
				.append(" SELECT  M.ROW_ID, D.SORT_ID,  M.PSQ_NAME, D.PSQ_CONTENT, cv.RoleType, ");
		sql
				.append("   SUM(DECODE(L.ANSWER_A, NULL, 0, 1)) ANSWER_A, SUM(DECODE(L.ANSWER_B, NULL, 0, 1)) ANSWER_B, ");
		sql
				.append("  SUM(DECODE(L.ANSWER_C, NULL, 0, 1)) ANSWER_C,SUM(DECODE(L.ANSWER_D, NULL, 0, 1)) ANSWER_D, ");
		sql
				.append("   SUM(DECODE(L.ANSWER_E, NULL, 0, 1)) ANSWER_E ");
		sql
				.append(" from CX_PSQ_MAIN  M, CX_PSQ_DETAIL  D, CX_PSQ_RESUTL  H, CX_PQ_RUSDETAIL   L, cx_awk_contactlist_view cv  ");
		sql
				.append(" where H.PSQ_ID = M.ROW_ID  and h.row_id = l.result_id and m.row_id = d.psq_id ");
		sql.append("  and h.user_id = cv.Row_Id  and l.psq_result_id = d.row_id ");
		sql.append("  AND M.row_id = ? ");
		sql
				.append(" GROUP BY M.ROW_ID, M.PSQ_NAME, D.PSQ_CONTENT, cv.RoleType, D.sort_id ");
		sql.append(" )t,cx_psq_detail pd  ");
		sql
				.append(" WHERE t.row_id = pd.psq_id  and t.sort_id = pd.sort_id and pd.psq_id=? ");
		sql.append(" order by pd.sort_id asc ");
		List<Object[]> countList = baseDao.findBySql(sql.toString(),
				new Object[] { conditon.getPsqId(), conditon.getPsqId() });
		List<CountVo> voList = new ArrayList<CountVo>();
		CountVo vo = null;
		for (Object[] obj : countList) {
			vo = new CountVo();
			Object[] os = new Object[15];
			// The column order differs from getCountByConent: content is at 3 and role type at 4,
			// the counts are at 5 to 9, and the result texts are at 10 to 14.
			vo.setPsqId((String) obj[0]);// 问卷ID
			vo.setSortId((String) obj[1]);// 序号
			vo.setPsqName((String) obj[2]);// 问卷名称
			vo.setPsqContent((String) obj[3]);
			vo.setRoleType((String) obj[4]);
			vo.setResultA((BigDecimal) obj[5]);
			vo.setResultB((BigDecimal) obj[6]);
			vo.setResultC((BigDecimal) obj[7]);
			vo.setResultD((BigDecimal) obj[8]);
			vo.setResultE((BigDecimal) obj[9]);

			vo.setAnswerA((String) obj[10]);
			vo.setAnswerB((String) obj[11]);
			vo.setAnswerC((String) obj[12]);
			vo.setAnswerD((String) obj[13]);
			vo.setAnswerE((String) obj[14]);

			voList.add(vo);
		}

		return voList;
	}

	/**
	 * 判断问卷是否重复
	 * 
	 * @param psqName
	 * @param psqId
	 * @return
	 */
	public boolean validateQuestionnaireName(String psqName, String psqId,
			Employee me) {
		// Returns true when no other questionnaire in the current partner's org uses this name.
		// Passing the id of the questionnaire being edited leaves it out of the check, and with no
		// state filter, rows in state '9' still count.
		StringBuilder hql = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		hql.append(" from Questionnaire where belongsOrgId=? and psqName=? ");
		args.add(me.getCurrentPartner().getId());
		args.add(psqName);
		if (StringUtils.isNotEmpty(psqId)) {
			hql.append(" and id <> ? ");
			args.add(psqId);
		}
		List<Questionnaire> list = baseDao.findEntity(hql.toString(), args
				.toArray(), Questionnaire.class);
		if (list.size() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * 查询问卷创建人
	 * 
	 * @param me
	 * @param creatorId
	 * @return
	 */
	public List<Contact> findPsqCreator(Employee me, String creatorId) {
		StringBuilder hql = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		// Returns each contact who created a questionnaire in the current partner's org once; a
		// non-empty creatorId narrows the result to that creator.
		hql
				.append(" select distinct(pc) from Contact pc ,Questionnaire q where pc.id=q.creatorId  and 1=1");
		hql.append(" and q.belongsOrgId =? ");
		args.add(me.getCurrentPartner().getId());
		if (StringUtils.isNotEmpty(creatorId)) {
			hql.append(" and q.creatorId=?");
			args.add(creatorId);
		}
		return baseDao.findEntity(hql.toString(), args.toArray(),
				Contact.class);
	}

	/**
	 * 获取已选人员列表
	 * 
	 * @param psqId
	 * @return
	 */
	public List<QuestionnaireUser> getSelectedList(String psqId) {
		// Returns the raw assignment rows, with no contact data joined.
		String hql = " from QuestionnaireUser where psqId=? ";
		return baseDao.findEntity(hql, new Object[] { psqId },
				QuestionnaireUser.class);
	}

	/**
	 * 获取问卷信息
	 * 
	 * @param me
	 * @param belongsId
	 * @return
	 */
	public List<Questionnaire> findPsqNames(Employee me, String belongsId) {
		StringBuffer hql = new StringBuffer();
		// Filters by the belongsId argument rather than by the employee's partner, and returns
		// only state '2' questionnaires.
		hql.append(" from Questionnaire where belongsOrgId = ? and state='2' ");
		List<Object> args = new ArrayList<Object>();
		args.add(belongsId);
		return baseDao.findEntity(hql.toString(), args.toArray(),
				Questionnaire.class);
	}

	private String getKey(String str) {
		// Returns "" unless the input has length 2 (its first character) or is longer than 2
		// (everything from index 2 on); saveQuestionnaireResult depends on this split.
		String temp = "";
		if (StringUtils.isNotEmpty(str) && str.length() == 2) {
			temp = str.substring(0, 1);
		}
		if (StringUtils.isNotEmpty(str) && str.length() > 2) {
			temp = str.substring(2);
		}
		return temp;
	}
}
