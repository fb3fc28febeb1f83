/*
 * Business logic for contracts (PactMain) and their child rows: targets, resources, channels,
 * activities, expenses and extra brands. Saves and list queries go through BaseDao with hand-built
 * HQL and positional arguments, added to the argument list in the same order as their
 * placeholders. Each child-update method deletes all rows for a contract id and then reinserts the
 * rows carried on the entity, so the contract id must already exist. The two list searches limit
 * results to customers in the user's regions, through a joined Customer. The Excel export reads
 * contracts, dealers, customers and targets, and writes one sheet row per target.
 */
package com.garlalin.crm.pactMain;

import com.garlalin.crm.base.BaseService;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.client.PartnerShopService;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.PactActivit;
import com.garlalin.crm.entity.PactBrand;
import com.garlalin.crm.entity.PactChannel;
import com.garlalin.crm.entity.PactExpense;
import com.garlalin.crm.entity.PactMain;
import com.garlalin.crm.entity.PactMbo;
import com.garlalin.crm.entity.PactResourc;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.target.TargetCondition;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.PartnerShop;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtil;
import com.garlalin.util.StringUtils;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("pactmainService")
public class PactMainService extends BaseService {
	@Autowired
	private BaseDao baseDao;

	/**
	 * Only used to get the user's region list, which is pasted into the HQL of both contract
	 * searches.
	 */
	@Autowired
	private PersonnelService personnelService;

	@Autowired
	private PartnerShopService partnerShopService;

	@Autowired
	private ClientService clientService;

	/**
	 * 【合同管理】获取合同信息
	 * 
	 * @param id
	 *            合同ID
	 * @return
	 * @说明 参数验证：<br>
	 * <p>
	 * @name：id
	 * @validation:合同ID
	 * </p>
	 */
	public PactMain get(String id) {
		// Returns the contract's main row only; child lists are loaded by the separate getPact*
		// methods.
		return baseDao.get(PactMain.class, id);
	}

	/**
	 * 更新合同状态
	 * 
	 * @param id
	 *            主键
	 * @param status
	 *            状态
	 * @param userid
	 *            操作者
	 */
	public void updateStatus(String id, String status, String userid) {
		PactMain p = baseDao.get(PactMain.class, id);
		p.setPactState(status);
		p.setLastUpdateDt(DateUtils.now());
		p.setLastUpdatorId(userid);
		baseDao.update(p);
	}

	/**
	 * The contract is saved first so its id is set before updatePactBrand deletes and reinserts
	 * brand rows under that id. The list overload below skips the brand step.
	 */
	public void save(PactMain obj) {
		baseDao.save(obj);
		updatePactBrand(obj);
	}

	public void save(List<PactMain> obj) {
		baseDao.save(obj);
	}

	public Page getList(int pageno, PactMainCondition condition) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// 根据地区权限查看所属客户
		String sb = personnelService.getFRegionsByUserId(condition.getUserId());
		// Joining Customer on applyerId lets the query filter on the dealer's big area and area.
		// The region string is inserted into the text as is, into both IN lists, so a contract
		// matches if either its big area or its area is in the user's regions.
		hql.append(" from PactMain o,Customer c where 1=1 ");
		hql.append(" and o.applyerId = c.applyerId and o.supplierId = ? ");
		args.add(condition.getFirstParty());
		hql.append(" and (c.bigAreaCode in ( ");
		hql.append(sb);
		hql.append(") or c.areaCode in ( ");
		hql.append(sb);
		hql.append(" ))");
		// 合同名称
		if (StringUtils.isNotEmpty(condition.getPactName())) {
			// Name and number use contains matching. For example, "A1" becomes "%A1%" and matches
			// "XA12".
			hql.append(" and o.pactName like ? ");
			args.add("%" + condition.getPactName() + "%");
		}

		// 合同编码
		if (StringUtils.isNotEmpty(condition.getPactNo())) {
			hql.append(" and o.pactNo like ? ");
			args.add("%" + condition.getPactNo() + "%");
		}

		// 大区
		if (StringUtils.isNotEmpty(condition.getBigAreaCode())) {
			hql.append(" and c.bigAreaCode = ? ");
			args.add(condition.getBigAreaCode());
		}

		// 区域
		if (StringUtils.isNotEmpty(condition.getAreaCode())) {
			hql.append(" and c.areaCode = ? ");
			args.add(condition.getAreaCode());
		}

		// 乙方ID
		if (StringUtils.isNotEmpty(condition.getApplyerId())) {
			hql.append(" and o.applyerId = ? ");
			args.add(condition.getApplyerId());
		}

		// 签署开始日期
		if (StringUtils.isNotNull(condition.getSignDate())) {
			hql.append(" and o.signDate >= ? ");
			args.add(condition.getSignDate());
		}

		// 签署结束日期
		if (StringUtils.isNotNull(condition.getSignEndDateHQL())) {
			hql.append(" and o.signDate <= ? ");
			args.add(condition.getSignEndDateHQL());
		}

		// 开始日期
		if (StringUtils.isNotNull(condition.getStartDate())) {
			hql.append(" and o.startDate >= ? ");
			args.add(condition.getStartDate());
		}

		// 结束日期
		if (StringUtils.isNotNull(condition.getEndDateHQL())) {
			hql.append(" and o.startDate <= ? ");
			args.add(condition.getEndDateHQL());
		}

		// 状态
		if (StringUtils.isNotEmpty(condition.getPactState())) {
			hql.append(" and o.pactState = ? ");
			args.add(condition.getPactState());
		}
		
		hql.append(" order by o.createDt desc ");
		
		// Paged with the fixed Constant.DEFAULT_ROWS page size. pageno is passed straight to the
		// DAO.
		Page page = baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
		List<PactMain> list = new ArrayList<PactMain>();
		// There is no select clause, so each row is an Object[] of {PactMain, Customer}. Only the
		// contract is kept, and the page's list is replaced with it.
		List<Object[]> obgs = page.getList();
		for (Object[] objects : obgs) {
			list.add((PactMain) objects[0]);
		}
		page.setList(list);
		return page;
	}

	public void update(PactMain obj) {
		baseDao.update(obj);
	}

	public void delete(String id) {
		baseDao.deleteById(PactMain.class, id);
	}

	/**
	 * 合同编码是否重复
	 * 
	 * @param pactNo
	 *            合同编码
	 * @param partnerId
	 *            甲方ID
	 * @param id
	 *            合同ID，用于校验修改时不予自身
	 * @return
	 */
	public boolean getPactNo(String pactNo, String partnerId, String id) {
		StringBuffer hql = new StringBuffer();
		// Unique within one supplier (party A): the same number under another supplier does not
		// count as a duplicate.
		hql.append(" from PactMain o where supplierId = ? and pactNo = ? ");
		List<Object> args = new ArrayList<Object>();
		args.add(partnerId);
		args.add(pactNo);
		// When editing, the contract's own id is excluded so that keeping its current number does
		// not match itself.
		if (StringUtils.isNotEmpty(id)) {
			hql.append(" and id != ?");
			args.add(id);
		}

		PactMain pactMain = baseDao.findFirstEntity(hql.toString(), args.toArray(), PactMain.class);
		// True means the number is free to use. validataPactNo turns false into error 1101.
		if (StringUtils.isNull(pactMain)) {
			return true;
		}
		return false;
	}

	/**
	 * 日期检查，如果合同管理不允许存在同时段的客户数据
	 * 
	 * @param startDate
	 *            开始时间
	 * @param endDate
	 *            结束时间
	 * @param applyerId
	 *            乙方ID
	 * @param partnerId
	 *            甲方ID
	 * @param id
	 *            合同ID，用于校验修改时不予自身
	 * @return
	 */
	public boolean validataDateS(Date startDate, Date endDate, String applyerId, String partnerId, String id) {
		StringBuffer hql = new StringBuffer();
		// The four OR branches catch an existing contract that contains the new start, contains
		// the new end, starts inside the new period, or ends inside it. Every comparison is
		// strict, so periods that only touch do not clash. Example: existing Jan 1 to Jun 30 and
		// new Jun 30 to Dec 31 fail all four branches, because Jun 30 > Jun 30 is false.
		hql.append(
				" from PactMain o where supplierId = ? and applyerId = ? and ((startDate < ? and endDate > ?) or (startDate < ? and endDate > ?) or (startDate > ? and startDate < ?) or (endDate > ? and endDate < ?) ) ");
		List<Object> args = new ArrayList<Object>();
		args.add(partnerId);
		args.add(applyerId);
		// The ten values fill the placeholders strictly in order: start, start, end, end, start,
		// end, start, end. Reordering them changes which periods count as a clash.
		args.add(startDate);
		args.add(startDate);
		args.add(endDate);
		args.add(endDate);
		args.add(startDate);
		args.add(endDate);
		args.add(startDate);
		args.add(endDate);
		if (StringUtils.isNotEmpty(id)) {
			hql.append(" and id != ?");
			args.add(id);
		}

		// Returns true when no overlapping contract exists for this supplier and dealer.
		// validataDate turns false into error 1102.
		PactMain pactMain = baseDao.findFirstEntity(hql.toString(), args.toArray(), PactMain.class);
		if (StringUtils.isNull(pactMain)) {
			return true;
		}
		return false;
	}

	/**
	 * 根据客户ID，甲方ID，时间查询找到对应的合同，一般都应该是一个，查找不到返回空
	 * 
	 * @param applyerId
	 * @param supplierId
	 * @param findDate
	 * @return
	 */
	public PactMain getPactMain(String applyerId, String supplierId, Date findDate) {
		StringBuffer hql = new StringBuffer();
		hql.append(" from PactMain o where pactState = '1' ");
		List<Object> args = new ArrayList<Object>();
		hql.append(" and supplierId = ? and applyerId = ? ");
		args.add(supplierId);
		args.add(applyerId);
		// Matches active contracts ('1') whose period covers findDate, or that ended on or before
		// it. Sorting by endDate descending picks the latest one. For example, with contracts
		// ending Mar 31 and Jun 30, both ended by Jul 15, the Jun 30 contract is returned.
		hql.append(" and ((startDate <= ? and endDate >= ? )");
		args.add(findDate);
		args.add(findDate);
		hql.append(" or endDate <= ?) ");
		args.add(findDate);
		hql.append(" order by endDate desc ");

		PactMain pactMain = baseDao.findFirstEntity(hql.toString(), args.toArray(), PactMain.class);
		return pactMain;
	}

	public PactMain getPactMain(String supplierId, String contractNo) {
		StringBuffer hql = new StringBuffer();
		hql.append(" from PactMain where ");
		List<Object> args = new ArrayList<Object>();
		hql.append(" supplierId = ?  ");
		args.add(supplierId);

		hql.append(" and pactNo=? ");
		args.add(contractNo);
		// The state is not filtered. If a supplier reused the number, the contract with the latest
		// end date wins.
		hql.append(" order by endDate desc ");

		PactMain pactMain = baseDao.findFirstEntity(hql.toString(), args.toArray(), PactMain.class);
		return pactMain;
	}

	/**
	 * 获取有效的合同
	 * 
	 * @param applyerId
	 *            乙方Id
	 * @param supplierId
	 *            甲方Id
	 * @return
	 */
	public List<PactMain> getPactMainList(String applyerId, String supplierId) {
		StringBuffer hql = new StringBuffer();
		hql.append(" from PactMain o where pactState = '1' ");
		List<Object> args = new ArrayList<Object>();
		hql.append(" and supplierId = ? and applyerId = ? ");
		args.add(supplierId);
		args.add(applyerId);
		hql.append(" order by createDt desc ");

		// Unlike getPactMain, there is no date filter: every active contract for the pair is
		// returned, newest created first.
		return baseDao.findEntity(hql.toString(), args.toArray(), PactMain.class);
	}

	/**
	 * 更新合同目标
	 * 
	 * @param obj
	 *            合同
	 */
	public void updatePactMbo(PactMain obj) {
		// 先删除，再插入
		String hql = "delete PactMbo where pactMainId = ? ";
		// Replace-all: every stored target for the contract is removed before the entity's current
		// list is saved. A target left out of obj.getPactMbo() is deleted.
		baseDao.executeHQL(hql, new Object[] { obj.getId() });

		List<PactMbo> pactMbos = obj.getPactMbo();
		for (PactMbo pactMbo : pactMbos) {
			pactMbo.setPactMainId(obj.getId());
			// Each row takes the parent id and the current employee's audit data before the batch
			// save.
			pactMbo.fillInitData(getCurrentEmployee());
		}

		baseDao.save(pactMbos);

	}

	public List<PactResourc> getPactResourc(String pactId) {
		return baseDao.findEntity("from PactResourc a where a.pactId = ?", new Object[] { pactId }, PactResourc.class);
	}

	public List<PactMbo> getPactMbo(String id) {
		return baseDao.findEntity("from PactMbo a where a.pactMainId = ?", new Object[] { id }, PactMbo.class);
	}

	/**
	 * 更新合同资源
	 * 
	 * @param obj
	 *            合同
	 */
	public void updatePactResourc(PactMain obj) {
		// 先删除，再插入
		String hql = "delete PactResourc where pactId = ? ";
		// Same replace-all pattern as the targets, keyed on pactId. A resource not on the entity
		// is removed.
		baseDao.executeHQL(hql, new Object[] { obj.getId() });

		List<PactResourc> pactMbos = obj.getPactResourc();
		for (PactResourc pactMbo : pactMbos) {
			pactMbo.setPactId(obj.getId());
			pactMbo.fillInitData(getCurrentEmployee());
		}

		baseDao.save(pactMbos);

	}

	public void updatePactChannel(PactMain obj) {
		// 先删除，再插入
		String hql = "delete PactChannel where pactId = ? ";
		// Same replace-all pattern for channels: stored rows are replaced by obj.getPactChannel().
		baseDao.executeHQL(hql, new Object[] { obj.getId() });

		List<PactChannel> pactMbos = obj.getPactChannel();
		for (PactChannel pactMbo : pactMbos) {
			pactMbo.setPactId(obj.getId());
			pactMbo.fillInitData(getCurrentEmployee());
		}

		baseDao.save(pactMbos);

	}

	public List<PactChannel> getPactChannel(String id) {
		return baseDao.findEntity("from PactChannel a where a.pactId = ?", new Object[] { id }, PactChannel.class);
	}

	public List<PactActivit> getPactActivit(String id) {
		return baseDao.findEntity("from PactActivit a where a.pactId = ?", new Object[] { id }, PactActivit.class);
	}

	public void updatePactActivit(PactMain obj) {
		// 先删除，再插入
		String hql = "delete PactActivit where pactId = ? ";
		// Same replace-all pattern for activities: stored rows are replaced by
		// obj.getPactActivit().
		baseDao.executeHQL(hql, new Object[] { obj.getId() });

		List<PactActivit> pactMbos = obj.getPactActivit();
		for (PactActivit pactMbo : pactMbos) {
			pactMbo.setPactId(obj.getId());
			pactMbo.fillInitData(getCurrentEmployee());
		}

		baseDao.save(pactMbos);

	}

	public List<PactExpense> getPactExpense(String id) {
		return baseDao.findEntity("from PactExpense a where a.pactId = ?", new Object[] { id }, PactExpense.class);
	}

	public void updatePactExpense(PactMain obj) {
		// 先删除，再插入
		String hql = "delete PactExpense where pactId = ? ";
		// Same replace-all pattern for expenses, plus a default for the money fields before
		// saving.
		baseDao.executeHQL(hql, new Object[] { obj.getId() });

		List<PactExpense> pactMbos = obj.getPactExpense();
		for (PactExpense pactMbo : pactMbos) {
			pactMbo.setPactId(obj.getId());
			pactMbo.fillInitData(getCurrentEmployee());
			// Null used and occupied amounts are stored as 0, so later sums over these columns
			// never meet null.
			pactMbo.setEmployMoney(pactMbo.getEmployMoney() == null ? 0 : pactMbo.getEmployMoney());
			pactMbo.setOccupyMoney(pactMbo.getOccupyMoney() == null ? 0 : pactMbo.getOccupyMoney());
		}

		baseDao.save(pactMbos);

	}

	/**
	 * 合同编码是否重复
	 * 
	 * @param pactNo
	 *            合同编码
	 * @param partnerId
	 *            甲方ID
	 * @param id
	 *            合同ID，用于校验修改时不予自身
	 */
	public void validataPactNo(String pactNo, String partnerId, String id) {
		boolean isPactNo = getPactNo(pactNo, partnerId, id);
		if (!isPactNo) {
			// Thrown when another contract of the same supplier already uses this number.
			throw new AppException("1101");
		}
	}

	/**
	 * 日期检查，如果合同管理不允许存在同时段的客户数据
	 * 
	 * @param startDate
	 *            开始时间
	 * @param endDate
	 *            结束时间
	 * @param applyerId
	 *            乙方ID
	 * @param partnerId
	 *            甲方ID
	 * @param id
	 *            合同ID，用于校验修改时不予自身
	 */
	public void validataDate(Date startDate, Date endDate, String applyerId, String partnerId, String id) {
		boolean isPactNo = validataDateS(startDate, endDate, applyerId, partnerId, id);
		if (!isPactNo) {
			// Thrown when the dealer already has a contract with this supplier in an overlapping
			// period.
			throw new AppException("1102");
		}
	}

	public List<PactMbo> getPactMbos(TargetCondition condition, Employee emp, int pageNo, int rowsize) {
		StringBuffer hql = new StringBuffer();
		hql.append(
				"select p from PactMbo p,PactMain t where p.pactMainId = t.id and p.year = ? and t.supplierId = ? and t.applyerId = ? and p.targetType = ? ");
		List<Object> args = new ArrayList<Object>();
		// The year must be a numeric string, or Long.valueOf throws NumberFormatException.
		args.add(Long.valueOf(condition.getYear()));
		// The supplier is the current partner's parent partner if it has one, otherwise the
		// partner itself. The current partner is always the applyer (dealer) side.
		args.add(null == emp.getCurrentPartner().getParPartnerId() ? emp.getCurrentPartner().getId()
				: emp.getCurrentPartner().getParPartnerId());
		args.add(emp.getCurrentPartner().getId());
		args.add(condition.getTargetType());
		// nvl treats a missing start date as now, which passes "<= now", and a missing end date as
		// DateUtils.getEndTime(), which is then compared with now. Only targets of contracts in
		// force today are returned, paged by pageNo and rowsize.
		hql.append(" and nvl(t.startDate,?) <= ? and nvl(t.endDate,?) >= ? ");
		args.add(DateUtils.now());
		args.add(DateUtils.now());
		args.add(DateUtils.getEndTime());
		args.add(DateUtils.now());

		return baseDao.findEntity(hql.toString(), args.toArray(), pageNo, rowsize, PactMbo.class);
	}

	public List<PactMain> getPactMainListBySerch(PactMainCondition condition, Employee emp) {
		// 根据地区权限查看所属客户
        String sb = personnelService.getFRegionsByUserId(condition.getUserId());
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();
        // The filters match getList, but "select o" makes the query return PactMain directly, and
        // there is no paging, so every match is returned.
        hql.append(" select o from PactMain o,Customer c where 1=1 ");
        hql.append(" and o.applyerId = c.applyerId and o.supplierId = ? ");
        args.add(condition.getFirstParty());
        hql.append(" and (c.bigAreaCode in ( ");
        hql.append(sb);
        hql.append(") or c.areaCode in ( ");
        hql.append(sb);
        hql.append(" ))");
        // 合同名称
        if (StringUtils.isNotEmpty(condition.getPactName())) {
            hql.append(" and o.pactName like ? ");
            args.add("%" + condition.getPactName() + "%");
        }
        // 合同编码
        if (StringUtils.isNotEmpty(condition.getPactNo())) {
            hql.append(" and o.pactNo like ? ");
            args.add("%" + condition.getPactNo() + "%");
        }
        // 大区
        if (StringUtils.isNotEmpty(condition.getBigAreaCode())) {
            hql.append(" and c.bigAreaCode = ? ");
            args.add(condition.getBigAreaCode());
        }
        // 区域
        if (StringUtils.isNotEmpty(condition.getAreaCode())) {
            hql.append(" and c.areaCode = ? ");
            args.add(condition.getAreaCode());
        }
        // 乙方ID
        if (StringUtils.isNotEmpty(condition.getApplyerId())) {
            hql.append(" and o.applyerId = ? ");
            args.add(condition.getApplyerId());
        }
        // 签署开始日期
        if (StringUtils.isNotNull(condition.getSignDate())) {
            hql.append(" and o.signDate >= ? ");
            args.add(condition.getSignDate());
        }
        // 签署结束日期
        if (StringUtils.isNotNull(condition.getSignEndDateHQL())) {
            hql.append(" and o.signDate <= ? ");
            args.add(condition.getSignEndDateHQL());
        }
        // 开始日期
        if (StringUtils.isNotNull(condition.getStartDate())) {
            hql.append(" and o.startDate >= ? ");
            args.add(condition.getStartDate());
        }
        // 结束日期
        if (StringUtils.isNotNull(condition.getEndDateHQL())) {
            hql.append(" and o.startDate <= ? ");
            args.add(condition.getEndDateHQL());
        }
        // 状态
        if (StringUtils.isNotEmpty(condition.getPactState())) {
            hql.append(" and o.pactState = ? ");
            args.add(condition.getPactState());
        }
        hql.append(" order by o.createDt desc ");
        
        return baseDao.findEntity(hql.toString(), args.toArray(), PactMain.class);
	}

	public boolean excels(List<PactMain> list, String path, Employee emp, HttpServletResponse response) {
		// The file name is partner number plus today's date (yyyyMMdd). The same text is used as
		// the sheet name.
		String name = emp.getCurrentPartner().getNo() + "-" + DateUtils.getCurrentDate("yyyyMMdd") + ".xls";
		HSSFWorkbook wb = new HSSFWorkbook();// 创建新的Excel
		// 工作簿
		HSSFSheet sheet = wb.createSheet(name);// 创建新的工作表
		Row row = sheet.createRow(0);
		// There are 56 headings, in the same order as the column indexes 0 to 55 in setRow. A
		// heading and its setRow index must be changed together.
		String[] names = { "合同编号", "合同名称", "甲方名称", "乙方助记码", "经销商名称", "合作模式", "签署日期", "品牌发展基金额度比例(%)",
				"推广基金额度比例(%)", "银行名称", "账号", "销售目标(万元)", "结算折扣率(%)", "销售区域范围", "销售渠道", "合同生效开始日期", "合同生效结束日期",
				"退换货免费额度比例(%)", "超出部分金额比例(%)", "信用额度(万元)", "可购产品与赠品比例类型", "可购产品与赠品比例(%)", "免费产品与赠品比例类型",
				"免费产品与赠品金额类型", "免费产品与赠品比例(%)", "违约金第一次(元)", "违约金第二次(元)", "违约金第三次(元)",
				"违约金第四次(元)", "销售支持", "客户类型", "销售渠道", "销售区域省", "销售区域市", "销售区域县区", "大区", "大区经理",
				"区域","区域经理", "目标类型", "目标", "单位", "年", "合计", "1月", "2月", "3月", "4月", "5月", "6月", "7月",
				"8月", "9月", "10月", "11月", "12月" };
		for (int i = 0; i < names.length; i++) {
			row.createCell(i).setCellValue(names[i]);
		}
		// One style and data format are created per workbook and shared by every text cell that
		// setCellStyleStr touches.
		HSSFCellStyle style = (HSSFCellStyle) wb.createCellStyle();
		HSSFDataFormat format = wb.createDataFormat();
		// j is the last data row written. It starts at 0, the header row, so the first data row is
		// 1.
		int j = 0;
		for (int i = 0; i < list.size(); i++) {
			PactMain stu = list.get(i);
			// Dealer shop, customer and targets are looked up once per contract and reused for
			// each of its target rows.
			PartnerShop partnerShop = partnerShopService.get(stu.getApplyerId());
			Customer customer = clientService.getCustomerAlone(emp.getCurrentPartner().getId(), stu.getApplyerId());
			List<PactMbo> pactMboList = getPactMbo(stu.getId());
			// One row per target. Contracts with 3 targets and then 0 targets fill rows 1 to 3,
			// then row 4.
			if (pactMboList.size() != 0) {
				for (PactMbo pactMbo : pactMboList) {
					j++;
					row = sheet.createRow(j);
					// 存数据
					setRow(partnerShop, customer, stu, row, pactMbo, style, format);
				}
			} else {
				// A contract without targets still gets a row. The empty PactMbo makes the target
				// columns show "" and 0.
				j++;
				row = sheet.createRow(j);
				// 存数据
				setRow(partnerShop, customer, stu, row, new PactMbo(), style, format);
			}
		}
		try {
			// The workbook is first written to path plus a backslash and the file name, then sent
			// to the response from that file.
			FileOutputStream fout = new FileOutputStream(path + "\\" + name);
			wb.write(fout);
			fout.close();
            ExcelUtil.download(path + "\\" + name,response);
		} catch (Exception e) {
			// Any write or download exception is only printed, and the method still returns true.
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Turns null into "" so that cells never get a null string.
	 */
	public String strEmp(String str) {
		if (str == null) {
			return "";
		} else {
			return str;
		}
	}

	/**
	 * Turns null into 0.0 so that numeric cells always get a value.
	 */
	public Double douEmp(Double dou) {
		if (dou == null) {
			return 0.0;
		} else {
			return dou;
		}
	}

	public void setRow(PartnerShop partnerShop, Customer customer, PactMain stu, Row row, PactMbo pactMbo,
			HSSFCellStyle style, HSSFDataFormat format) {
		// Columns are filled by fixed index. Contract fields come from stu, dealer fields from
		// customer or partnerShop (blank when null), and target fields from pactMbo.
		row.createCell(0).setCellValue(strEmp(stu.getPactNo()));// 合同编号
		row.createCell(1).setCellValue(strEmp(stu.getPactName()));// 合同名称
		row.createCell(2).setCellValue(strEmp(stu.getSupplierName()));// 甲方名称
		row.createCell(3).setCellValue((customer == null) ? "" : strEmp(customer.getApplyerCode()));// 乙方助记码
		row.createCell(4).setCellValue((customer == null) ? "" : strEmp(customer.getApplyerName()));// 经销商名称
		String copModel = strEmp(stu.getCopModel());
		// Code A becomes the exclusive label and B the non-exclusive one. Any other value, such as
		// "C", is written as is.
		copModel = "A".equals(copModel) ? "专销" : "B".equals(copModel) ? "非专销" : copModel;
		row.createCell(5).setCellValue(copModel);// 合作模式
		// Dates are written as yyyy-MM-dd text in a text-formatted cell, so Excel does not convert
		// them to date serials.
		setCellStyleStr(style, format, row.createCell(6))
				.setCellValue(DateUtils.formartDate2(stu.getSignDate(), "yyyy-MM-dd"));// 签署日期
		row.createCell(7).setCellValue(douEmp(stu.getBrandDevRate()));// 品牌发展基金额度比例(%)
		row.createCell(8).setCellValue(douEmp(stu.getFoundationRate()));// 推广基金额度比例(%)
		row.createCell(9).setCellValue(strEmp(stu.getBankName()));// 银行名称
		row.createCell(10).setCellValue(strEmp(stu.getAccount()));// 账号
		row.createCell(11).setCellValue(douEmp(stu.getSalesTarget()));// 销售目标(万元)
		row.createCell(12).setCellValue(douEmp(stu.getSettleRate()));// 结算折扣率(%)
		row.createCell(13).setCellValue(strEmp(stu.getSalesArea()));// 销售区域范围
		String salesChannel = strEmp(stu.getSalesChannel());
		// Channel code A means pharmacy and B means supermarket. Other codes are written
		// unchanged.
		salesChannel = "A".equals(salesChannel) ? "药店" : "B".equals(salesChannel) ? "商超" : salesChannel;
		row.createCell(14).setCellValue(salesChannel);// 销售渠道
		setCellStyleStr(style, format, row.createCell(15))
				.setCellValue(DateUtils.formartDate2(stu.getStartDate(), "yyyy-MM-dd"));// 合同生效开始日期
		setCellStyleStr(style, format, row.createCell(16))
				.setCellValue(DateUtils.formartDate2(stu.getEndDate(), "yyyy-MM-dd"));// 合同生效结束日期
		row.createCell(17).setCellValue(douEmp(stu.getReturnsFreeQuota()));// 退换货免费额度比例(%)
		row.createCell(18).setCellValue(douEmp(stu.getOvertopMoneyQuota()));// 超出部分金额比例(%)
		row.createCell(19).setCellValue(douEmp(stu.getCreditQuota()));// 信用额度(万元)
		row.createCell(20).setCellValue(strEmp(stu.getScaleTypeName()));// 可购产品与赠品比例类型
		row.createCell(21).setCellValue(douEmp(stu.getScale()));// 可购产品与赠品比例(%)
		row.createCell(22).setCellValue(strEmp(stu.getFreeScaleTypeName()));// 免费产品与赠品比例类型
		row.createCell(23).setCellValue(strEmp(stu.getFreeMoneyTypeName()));// 免费产品与赠品金额类型
		row.createCell(24).setCellValue(douEmp(stu.getFreeScale()));// 免费产品与赠品比例(%)
		row.createCell(25).setCellValue(douEmp(stu.getPenaltyMoney1()));// 违约金第一次(元)
		row.createCell(26).setCellValue(douEmp(stu.getPenaltyMoney2()));// 违约金第二次(元)
		row.createCell(27).setCellValue(douEmp(stu.getPenaltyMoney3()));// 违约金第三次(元)
		row.createCell(28).setCellValue(douEmp(stu.getPenaltyMoney4()));// 违约金第四次(元)
		row.createCell(29).setCellValue(strEmp(stu.getSalesSupport()));// 销售支持
		String cusType = strEmp(stu.getCusType());
		// Customer type A means dealer, B direct chain and C supermarket. Other codes are written
		// unchanged.
		cusType = "A".equals(cusType) ? "经销商" : "B".equals(cusType) ? "直供连锁" : "C".equals(cusType) ? "商超" : cusType;
		row.createCell(30).setCellValue(cusType);// 客户类型
		row.createCell(31).setCellValue(partnerShop == null ? "" : partnerShop.getSaleChannelTypeName());// 销售渠道
		row.createCell(32).setCellValue(partnerShop == null ? "" : partnerShop.getProvinceName());// 销售区域省
		row.createCell(33).setCellValue(partnerShop == null ? "" : partnerShop.getCityName());// 销售区域市
		row.createCell(34).setCellValue(partnerShop == null ? "" : partnerShop.getCountyName());// 销售区域县区
		row.createCell(35).setCellValue((customer == null) ? "" : strEmp(customer.getBigAreaName()));// 大区
		row.createCell(36).setCellValue((customer == null) ? "" : strEmp(customer.getBigAreaManagerName()));// 大区经理
		row.createCell(37).setCellValue((customer == null) ? "" : strEmp(customer.getAreaName()));// 区域
		row.createCell(38).setCellValue((customer == null) ? "" : strEmp(customer.getAreaManagerName()));// 区域经理
		row.createCell(39).setCellValue(strEmp(pactMbo.getTargetTypeName()));// 目标类型
		row.createCell(40).setCellValue(strEmp(pactMbo.getTargetName()));// 目标
		row.createCell(41).setCellValue(strEmp(pactMbo.getUnit()));// 单位
		// A missing year is written as 0, as for the empty placeholder target.
		row.createCell(42).setCellValue((pactMbo.getYear() == null) ? 0 : pactMbo.getYear());// 年
		row.createCell(43).setCellValue(douEmp(pactMbo.getSum()));// 合计
		row.createCell(44).setCellValue(douEmp(pactMbo.getMonth1()));// 1月
		row.createCell(45).setCellValue(douEmp(pactMbo.getMonth2()));// 2月
		row.createCell(46).setCellValue(douEmp(pactMbo.getMonth3()));// 3月
		row.createCell(47).setCellValue(douEmp(pactMbo.getMonth4()));// 4月
		row.createCell(48).setCellValue(douEmp(pactMbo.getMonth5()));// 5月
		row.createCell(49).setCellValue(douEmp(pactMbo.getMonth6()));// 6月
		row.createCell(50).setCellValue(douEmp(pactMbo.getMonth7()));// 7月
		row.createCell(51).setCellValue(douEmp(pactMbo.getMonth8()));// 8月
		row.createCell(52).setCellValue(douEmp(pactMbo.getMonth9()));// 9月
		row.createCell(53).setCellValue(douEmp(pactMbo.getMonth10()));// 10月
		row.createCell(54).setCellValue(douEmp(pactMbo.getMonth11()));// 11月
		row.createCell(55).setCellValue(douEmp(pactMbo.getMonth12()));// 12月
	}

	public Cell setCellStyleStr(HSSFCellStyle style, HSSFDataFormat format, Cell cell) {
		// "@" is Excel's text format. Because the style is shared, every cell passed here gets
		// that same format.
		style.setDataFormat(format.getFormat("@"));
		cell.setCellStyle(style);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		return cell;
	}

	/**
	 * 更新合同额外销售品牌
	 * 
	 * @param pactmain
	 */
	public void updatePactBrand(PactMain pactmain) {
		// 先删除，再插入
		if (Beans.isEmpty(pactmain) && Beans.isEmpty(pactmain.getId())) {
			throw new AppException("8001");
		}
		String hql = "delete PactBrand where pactId = ? ";
		// Replace-all: stored brand rows for the contract are deleted, so the saved set ends up
		// equal to pactmain.getPactBrand().
		baseDao.executeHQL(hql, new Object[] { pactmain.getId() });

		List<PactBrand> pactBrands = pactmain.getPactBrand();
		for (PactBrand pactBrand : pactBrands) {
			pactBrand.setPactId(pactmain.getId());
			pactBrand.fillInitData(getCurrentEmployee());
		}

		baseDao.save(pactBrands);
	}

	/**
	 * 获取合同额外销售品牌
	 * 
	 * @param id
	 *            合同主键
	 * @return
	 */
	public List<PactBrand> getPactBrand(String id) {
		return baseDao.findEntity("from PactBrand a where a.pactId = ?", new Object[] { id }, PactBrand.class);
	}

	public void loadingPactMainBrand(List<PactMain> pactMains) {
		Map<String, PactMain> map = new HashMap<String, PactMain>();
		StringBuffer pactMainIds = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// Builds one "?" per contract, joined by commas. For example, 3 contracts give "?,?,?"
		// with the 3 ids in args in the same order. The map lets each brand find its contract by
		// id.
		for (int i = 0; i < pactMains.size(); i++) {
			PactMain pactMain = pactMains.get(i);
			map.put(pactMain.getId(), pactMain);
			pactMainIds.append("?");
			args.add(pactMain.getId());
			if (i != pactMains.size() - 1) {
				pactMainIds.append(",");
			}
		}

		// One query loads the brands of every contract in the list.
		List<PactBrand> pactBrands = baseDao.findEntity("from PactBrand where pactId in (" + pactMainIds.toString() + ")", args.toArray(), PactBrand.class);
		
		for (PactBrand pactBrand : pactBrands) {
			PactMain pactMain = map.get(pactBrand.getPactId());
			// Brands are appended to each contract's existing brand list, which is not cleared
			// first. Loading the same contracts twice repeats each brand.
			pactMain.getPactBrand().add(pactBrand);
		}
	}
}
