/*
 * Imports spreadsheet rows, given as lists of cell values, as annual monthly targets for customers
 * or for personnel, and imports links between customers and a four-level chain of sales staff.
 * Each import method first walks every row and checks its columns against dictionary items from
 * Cache, partner and contact lookups, or stored records, adding one Chinese message per problem.
 * Only when no message was added does it write: for each row it looks up a stored record and then
 * updates or inserts. An empty returned list means the rows were stored. findPartners lists the
 * partners a logged-in employee may see, narrowed by region for inner staff.
 */
package com.garlalin.crm.targetx;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.employee.EmployeeService;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.CustomerMatchPerson;
import com.garlalin.crm.entity.Target;
import com.garlalin.crm.partner.PartnerService;
import com.garlalin.crm.target.TargetService;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.DictionaryItem;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.PartnerContact;
import com.garlalin.crm.view.ProductCategory;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.Beans;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 年度指标导入
 */
@Service
public class TargetXService {
	
	/**
	 * These are the two objectType values written on Target rows. savePerson's query spells out
	 * the same text as TYPE_PERSON in its HQL, so changing either constant also means changing
	 * that query.
	 */
	public final String TYPE_CUSTOMER = "客户";
	public final String TYPE_PERSON = "人员";
	
	/**
	 * baseDao runs HQL with positional ? parameters, so each args list must be built in the same
	 * order as the placeholders in its query.
	 */
	@Autowired
	BaseDao baseDao;
	@Autowired
	EmployeeService employeeService;
	@Autowired
	TargetService targetService;
	@Autowired
	PersonnelService personnelService;
	@Autowired
	PartnerService partnerService;

	/**
	 * 客户年度指标导入
	 * 
	 * @param datas
	 */
	public List<String> save(String year, String partnerId, List<List<Object>> datas, Employee em) {
		List<String> messages = new ArrayList<>();
		// In the target type dictionary, val is the text found in the sheet and name is what gets
		// stored on Target.type.
		List<DictionaryItem> items = Cache.getItems("TCBJ_PACT_TARGET_TYPE");

		List<DictionaryItem> brands = Cache.getItems("TCBJ_PRODUCT_BRAND");
		Map<String, String> itemsMap = new HashMap<String, String>();
		Map<String, String> itemsUnitMap = new HashMap<String, String>();
		Map<String, String> brandMap = new HashMap<>();
		// This builds the expected unit for each type value: the type named WEB_TARGET is counted
		// in 个 and every other type in 万元. The unit check below compares each row's unit text with
		// it.
		for (DictionaryItem dictionaryItem : items) {
			itemsMap.put(dictionaryItem.getVal(), dictionaryItem.getName());
			if ("WEB_TARGET".equals(dictionaryItem.getName())) {
				itemsUnitMap.put(dictionaryItem.getVal(), "个");
			} else {
				itemsUnitMap.put(dictionaryItem.getVal(), "万元");
			}
		}
		for (DictionaryItem item : brands) {
			brandMap.put(item.getVal(), item.getName());
		}
		// i is the row number shown in messages. It is incremented before each row is checked, so
		// the first data row is reported as row 2, which fits a sheet whose first row is a header.
		int i = 1;
		List<Target> list = new ArrayList<>();
		Target target = null;
		List<Object> rows;
		for (int j = 0; j < datas.size(); j++) {
			target = new Target();
			rows = datas.get(j);
			i++;
			if (((String) rows.get(0)).equals("")) {// 目标类型
				messages.add(new StringBuilder("第").append(i).append("行数据中目标类型不能为空").toString());
			} else {
				if (itemsMap.get((String) rows.get(0)) == null) {
					messages.add(new StringBuilder("第").append(i).append("行数据中目标类型数据不正确").toString());
				} else {
					target.setType(itemsMap.get((String) rows.get(0)));
				}
			}
			String unit = (String) rows.get(15);// 单位
			if ("".equals(unit)) {
				messages.add(new StringBuilder("第").append(i).append("行数据中单位不能为空").toString());
			} else {
				// For an unknown type the unit map returns null and no mismatch is added, because
				// the unknown type was already reported above.
				if (itemsUnitMap.get((String) rows.get(0)) != null && !itemsUnitMap.get((String) rows.get(0)).equals(unit)) {
					messages.add(new StringBuilder("第").append(i).append("行数据中单位与目标类型不符合").toString());
				}
			}

			String brandName = (String) rows.get(16);// 品牌
			if ("".equals(brandName)) {
				messages.add(new StringBuilder("第").append(i).append("行数据中品牌不能为空").toString());
			} else {
				// The brand cell is looked up as a dictionary val. An unmatched brand leaves
				// Target.brand unset and adds a message.
				if (Beans.isEmpty(brandMap.get(brandName))) {
					messages.add(new StringBuilder("第").append(i).append("行数据中品牌不正确").toString());
				} else {
					target.setBrand(brandMap.get(brandName));
				}
			}
			String no = (String) rows.get(1);// 经销商编码
			String partnerName = (String) rows.get(2);// 经销商名称
			// For each month cell, a value Beans.isEmpty treats as empty gets the "cannot be
			// empty" message. Otherwise vaildata and Double.valueOf parse it, and any exception
			// (non-numeric text, a cell that is not a String, or a blank string turned into null)
			// becomes that month's format-error message. For example, "12.5" sets m1 to 12.5,
			// while "abc" adds a message and leaves m1 unset.
			try {
				if (Beans.isEmpty(rows.get(3))) {
					messages.add(new StringBuilder("第").append(i).append("行数据中一月目标值不能为空").toString());
				} else {
					Double m1 = Double.valueOf(vaildata((String) rows.get(3)));
					target.setM1(m1);
				}
			} catch (Exception e) {
				messages.add(new StringBuilder("第").append(i).append("行数据中一月目标值数据格式有错误").toString());
			}
			try {
				if (Beans.isEmpty(rows.get(4))) {
					messages.add(new StringBuilder("第").append(i).append("行数据中二月目标值不能为空").toString());
				} else {
					Double m2 = Double.valueOf(vaildata((String) rows.get(4)));
					target.setM2(m2);
				}
			} catch (Exception e) {
				messages.add(new StringBuilder("第").append(i).append("行数据中二月目标值数据格式有错误").toString());
			}
			try {
				if (Beans.isEmpty(rows.get(5))) {
					messages.add(new StringBuilder("第").append(i).append("行数据中三月目标值不能为空").toString());
				} else {

					Double m3 = Double.valueOf(vaildata((String) rows.get(5)));
					target.setM3(m3);
				}
			} catch (Exception e) {
				messages.add(new StringBuilder("第").append(i).append("行数据中三月目标值数据格式有错误").toString());
			}

			try {
				if (Beans.isEmpty(rows.get(6))) {
					messages.add(new StringBuilder("第").append(i).append("行数据中四月目标值不能为空").toString());
				} else {

					Double m4 = Double.valueOf(vaildata((String) rows.get(6)));
					target.setM4(m4);
				}
			} catch (Exception e) {
				messages.add(new StringBuilder("第").append(i).append("行数据中四月目标值数据格式有错误").toString());
			}
			try {
				if (Beans.isEmpty(rows.get(7))) {
					messages.add(new StringBuilder("第").append(i).append("行数据中五月目标值不能为空").toString());
				} else {

					Double m5 = Double.valueOf(vaildata((String) rows.get(7)));
					target.setM5(m5);
				}
			} catch (Exception e) {
				messages.add(new StringBuilder("第").append(i).append("行数据中五月目标值数据格式有错误").toString());
			}

			try {
				if (Beans.isEmpty(rows.get(8))) {
					messages.add(new StringBuilder("第").append(i).append("行数据中六月目标值不能为空").toString());
				} else {
					Double m6 = Double.valueOf(vaildata((String) rows.get(8)));
					target.setM6(m6);
				}
			} catch (Exception e) {
				messages.add(new StringBuilder("第").append(i).append("行数据中六月目标值数据格式有错误").toString());
			}

			try {

				if (Beans.isEmpty(rows.get(9))) {
					messages.add(new StringBuilder("第").append(i).append("行数据中七月目标值不能为空").toString());
				} else {
					Double m7 = Double.valueOf(vaildata((String) rows.get(9)));
					target.setM7(m7);
				}
			} catch (Exception e) {
				messages.add(new StringBuilder("第").append(i).append("行数据中七月目标值数据格式有错误").toString());
			}

			try {

				if (Beans.isEmpty(rows.get(10))) {
					messages.add(new StringBuilder("第").append(i).append("行数据中八月目标值不能为空").toString());
				} else {
					Double m8 = Double.valueOf(vaildata((String) rows.get(10)));
					target.setM8(m8);
				}
			} catch (Exception e) {
				messages.add(new StringBuilder("第").append(i).append("行数据中八月目标值数据格式有错误").toString());
			}
			try {
				if (Beans.isEmpty(rows.get(11))) {
					messages.add(new StringBuilder("第").append(i).append("行数据中九月目标值不能为空").toString());
				} else {
					Double m9 = Double.valueOf(vaildata((String) rows.get(11)));
					target.setM9(m9);
				}
			} catch (Exception e) {
				messages.add(new StringBuilder("第").append(i).append("行数据中九月目标值数据格式有错误").toString());
			}

			try {
				if (Beans.isEmpty(rows.get(12))) {
					messages.add(new StringBuilder("第").append(i).append("行数据中十月目标值不能为空").toString());
				} else {
					Double m10 = Double.valueOf(vaildata((String) rows.get(12)));
					target.setM10(m10);
				}
			} catch (Exception e) {
				messages.add(new StringBuilder("第").append(i).append("行数据中十月目标值数据格式有错误").toString());
			}

			try {
				if (Beans.isEmpty(rows.get(13))) {
					messages.add(new StringBuilder("第").append(i).append("行数据中十一月目标值不能为空").toString());
				} else {
					Double m11 = Double.valueOf(vaildata((String) rows.get(13)));
					target.setM11(m11);
				}
			} catch (Exception e) {
				messages.add(new StringBuilder("第").append(i).append("行数据中十一月目标值数据格式有错误").toString());
			}
			try {
				if (Beans.isEmpty(rows.get(14))) {
					messages.add(new StringBuilder("第").append(i).append("行数据中十二月目标值不能为空").toString());
				} else {
					Double m12 = Double.valueOf(vaildata((String) rows.get(14)));
					target.setM12(m12);
				}
			} catch (Exception e) {
				messages.add(new StringBuilder("第").append(i).append("行数据中十二月目标值数据格式有错误").toString());
			}
			// An unknown partner number returns here. Later rows are never checked and nothing is
			// saved; the messages from earlier rows and this row are returned.
			Partner partner = Cache.getPartnerByNo(no);
			if (partner == null) {
				messages.add(new StringBuilder("第").append(i).append("行数据经销商助记码不正确，没有找到该经销商").toString());
				return messages;
			}
			// The customer key joins the importing organization id and the partner id with "-", so
			// "P1" and "X9" give "P1-X9". When the customer is found, the channel is the parent of
			// its big-area region, and its big-area and area codes are copied onto the target.
			Customer customer = Cache.getCustomer(partnerId + "-" + partner.getId());
			if (customer == null) {
				messages.add(new StringBuilder("第").append(i).append("行数据中经销商不属于该组织的客户").toString());
			} else {
				target.setChannelId(Cache.getRegions(customer.getBigAreaCode()).getParentId());
				target.setBigareaId(customer.getBigAreaCode());
				target.setAreaId(customer.getAreaCode());
			}
			target.setYear(Long.valueOf(year));
			target.setObjectType(TYPE_CUSTOMER);
			target.setObjectId(partner.getId());
			target.setPartnerId(partnerId);
			// Columns 1 and 2 are only checked for presence here; the name in column 2 is never
			// compared with the partner found by number.
			if (no == null || "".equals(no.trim())) {
				messages.add(new StringBuilder("第").append(i).append("行数据中经销商助记码不能为空").toString());
			}
			if (partnerName == null || "".equals(partnerName.trim())) {
				messages.add(new StringBuilder("第").append(i).append("行数据中经销商名称不能为空").toString());
			}
			// A target is added even when its row had errors, but the list is only used when no
			// message was added.
			list.add(target);
		}
		// A stored target is matched on object type, year, type, importing organization, partner
		// and brand. Its id is copied onto the imported Target before the whole list goes to
		// targetService.update, so re-importing the same combination carries the stored record's
		// id.
		if (messages.size() == 0) {
			for (Target item : list) {
				List<Object> args = new ArrayList<>();
				String hql = " from Target t where t.objectType = ? and t.year = ? and t.type = ? and t.partnerId = ? and t.objectId = ? and t.brand = ? ";
				args.add(TYPE_CUSTOMER);
				args.add(Long.valueOf(year));
				args.add(item.getType());
				args.add(partnerId);
				args.add(item.getObjectId());
				args.add(item.getBrand());
				Target existing = baseDao.findFirstEntity(hql, args.toArray(), Target.class);
				if (existing != null) {
					item.setId(existing.getId());
				}
			}
			targetService.update(list,"", em);
			return messages;
		}
		return messages;

	}

	/**
	 * 人员指标导入
	 * 
	 * @param datas
	 * @param partnerId
	 * @param year
	 */
	public List<String> savePerson(String year, String partnerId, List<List<Object>> datas) {
		List<String> messages = new ArrayList<>();
		Map<String, String> map = new HashMap<String, String>();

		// This maps each of the partner's contacts from name to id. If two contacts share a name,
		// the later one in the list wins, so a name resolves to a single id.
		List<PartnerContact> contacts = employeeService.find(partnerId);
		for (PartnerContact partnerContact : contacts) {
			map.put(partnerContact.getContactName(), partnerContact.getId());
		}
		List<DictionaryItem> items = Cache.getItems("TCBJ_PACT_TARGET_TYPE");
		Map<String, String> itemsMap = new HashMap<String, String>();
		Map<String, String> itemsUnitMap = new HashMap<String, String>();
		for (DictionaryItem dictionaryItem : items) {
			itemsMap.put(dictionaryItem.getVal(), dictionaryItem.getName());
			if ("WEB_TARGET".equals(dictionaryItem.getName())) {
				itemsUnitMap.put(dictionaryItem.getVal(), "个");
			} else {
				itemsUnitMap.put(dictionaryItem.getVal(), "万元");
			}
		}
		List<Target> list = new ArrayList<>();
		Target target = null;
		for (int j = 0; j < datas.size(); j++) {
			target = new Target();
			List<Object> rows = datas.get(j);
			if (StringUtils.isNull(((String) rows.get(0)))) {// 目标类型
				messages.add(new StringBuilder("第").append(j).append("行数据中目标类型不能为空").toString());
			} else {
				if (itemsMap.get((String) rows.get(0)) == null) {
					messages.add(new StringBuilder("第").append(j).append("行数据中目标类型数据不正确").toString());
				} else {
					target.setType(itemsMap.get((String) rows.get(0)));
				}
			}
			if (StringUtils.isNull((String) rows.get(2))) {
				messages.add(new StringBuilder("第").append(j).append("行数据中人员不能为空").toString());
			} else if (StringUtils.isNull(map.get((String) rows.get(2)))) {
				messages.add(new StringBuilder("第").append(j).append("行数据中人员名称不是当前组织的").toString());
			} else {
				target.setObjectId(map.get((String) rows.get(2)));
			}
			String unit = (String) rows.get(15);// 单位
			if ("".equals(unit)) {
				messages.add(new StringBuilder("第").append(j).append("行数据中单位不能为空").toString());
			} else {
				// The unit rule is the same as in save, and an unknown type skips the comparison.
				if (itemsUnitMap.get((String) rows.get(0)) != null && !itemsUnitMap.get((String) rows.get(0)).equals(unit)) {
					messages.add(new StringBuilder("第").append(j).append("行数据中单位与目标类型不符合").toString());
				}
			}
			// Month cells get no separate blank check here. A blank cell becomes null through
			// vaildata, Double.valueOf then throws, and the row gets the format-error message
			// instead of "cannot be empty".
			try {
				Double m1 = Double.valueOf(vaildata((String) rows.get(3)));
				if (m1 == null) {
					throw new Exception();
				}
				target.setM1(m1);
			} catch (Exception e) {
				messages.add(new StringBuilder("第").append(j).append("行数据中一月目标值数据格式有错误").toString());
			}
			try {
				Double m2 = Double.valueOf(vaildata((String) rows.get(4)));
				if (m2 == null) {
					throw new Exception();
				}
				target.setM2(m2);
			} catch (Exception e) {
				messages.add(new StringBuilder("第").append(j).append("行数据中二月目标值数据格式有错误").toString());
			}
			try {
				Double m3 = Double.valueOf(vaildata((String) rows.get(5)));
				if (m3 == null) {
					throw new Exception();
				}
				target.setM3(m3);
			} catch (Exception e) {
				messages.add(new StringBuilder("第").append(j).append("行数据中三月目标值数据格式有错误").toString());
			}

			try {
				Double m4 = Double.valueOf(vaildata((String) rows.get(6)));
				if (m4 == null) {
					throw new Exception();
				}
				target.setM4(m4);
			} catch (Exception e) {
				messages.add(new StringBuilder("第").append(j).append("行数据中四月目标值数据格式有错误").toString());
			}
			try {
				Double m5 = Double.valueOf(vaildata((String) rows.get(7)));
				if (m5 == null) {
					throw new Exception();
				}
				target.setM5(m5);
			} catch (Exception e) {
				messages.add(new StringBuilder("第").append(j).append("行数据中五月目标值数据格式有错误").toString());
			}

			try {
				Double m6 = Double.valueOf(vaildata((String) rows.get(8)));
				if (m6 == null) {
					throw new Exception();
				}
				target.setM6(m6);
			} catch (Exception e) {
				messages.add(new StringBuilder("第").append(j).append("行数据中六月目标值数据格式有错误").toString());
			}

			try {

				Double m7 = Double.valueOf(vaildata((String) rows.get(9)));
				if (m7 == null) {
					throw new Exception();
				}
				target.setM7(m7);
			} catch (Exception e) {
				messages.add(new StringBuilder("第").append(j).append("行数据中七月目标值数据格式有错误").toString());
			}

			try {

				Double m8 = Double.valueOf(vaildata((String) rows.get(10)));
				if (m8 == null) {
					throw new Exception();
				}
				target.setM8(m8);
			} catch (Exception e) {
				messages.add(new StringBuilder("第").append(j).append("行数据中八月目标值数据格式有错误").toString());
			}
			try {

				Double m9 = Double.valueOf(vaildata((String) rows.get(11)));
				if (m9 == null) {
					throw new Exception();
				}
				target.setM9(m9);
			} catch (Exception e) {
				messages.add(new StringBuilder("第").append(j).append("行数据中九月目标值数据格式有错误").toString());
			}

			try {

				Double m10 = Double.valueOf(vaildata((String) rows.get(12)));
				if (m10 == null) {
					throw new Exception();
				}
				target.setM10(m10);
			} catch (Exception e) {
				messages.add(new StringBuilder("第").append(j).append("行数据中十月目标值数据格式有错误").toString());
			}

			try {

				Double m11 = Double.valueOf(vaildata((String) rows.get(13)));
				if (m11 == null) {
					throw new Exception();
				}
				target.setM11(m11);
			} catch (Exception e) {
				messages.add(new StringBuilder("第").append(j).append("行数据中十一月目标值数据格式有错误").toString());
			}
			try {

				Double m12 = Double.valueOf(vaildata((String) rows.get(14)));
				if (m12 == null) {
					throw new Exception();
				}
				target.setM12(m12);
			} catch (Exception e) {
				messages.add(new StringBuilder("第").append(j).append("行数据中十二月目标值数据格式有错误").toString());
			}
			// The year is parsed outside any try block, so non-numeric year text throws
			// NumberFormatException out of the method instead of adding a message.
			target.setYear(Long.valueOf(year));
			target.setPartnerId(partnerId);
			target.setObjectType(TYPE_PERSON);
			list.add(target);
		}
		// A stored person target is matched on partner, year, type and contact id, without brand.
		// If none is found the item is saved as new. Otherwise only the twelve monthly values are
		// copied onto the stored record, and its other fields are kept.
		if (messages.size() == 0) {
			for (Target item : list) {
				List<Object> args = new ArrayList<>();
				args.add(item.getPartnerId());
				args.add(item.getYear());
				args.add(item.getType());
				args.add(item.getObjectId());
				String hql = "from Target t where t.objectType = '人员' and t.partnerId = ? and t.year = ? and t.type = ? and t.objectId = ? ";
				Target personTarget = baseDao.findFirstEntity(hql, args.toArray(), Target.class);
				if (personTarget == null) {
					baseDao.save(item);
				} else {
					personTarget.setM1(item.getM1());
					personTarget.setM2(item.getM2());
					personTarget.setM3(item.getM3());
					personTarget.setM4(item.getM4());
					personTarget.setM5(item.getM5());
					personTarget.setM6(item.getM6());
					personTarget.setM7(item.getM7());
					personTarget.setM8(item.getM8());
					personTarget.setM9(item.getM9());
					personTarget.setM10(item.getM10());
					personTarget.setM11(item.getM11());
					personTarget.setM12(item.getM12());
					baseDao.update(personTarget);
				}
			}
			return messages;
		}
		return messages;

	}

	/**
	 * 根据名称查询产品分类
	 * 
	 * @param name
	 * @return
	 */
	private ProductCategory getProductByName(String name) {
		return baseDao.findFirstEntity("from ProductCategory where name = ?", new Object[] { name },
				ProductCategory.class);
	}

	/**
	 * 根据名称和父级id查询产品分类
	 * 
	 * @param name
	 * @param pid
	 * @return
	 */
	private ProductCategory getProductByName(String name, String pid) {
		return baseDao.findFirstEntity("from ProductCategory where name = ? and pid = ? ",
				new Object[] { name, pid }, ProductCategory.class);
	}

	/**
	 * 数据校验，空值或空字符串返回null
	 * 
	 * @param data
	 * @return
	 */
	private String vaildata(String data) {
		if (StringUtils.isEmpty(data)) {
			return null;
		} else {
			return data;
		}
	}

	/**
	 * 获取分配给当前登录人的经销商列表
	 * 
	 * @param em
	 * @return
	 */
	public List<Partner> findPartners(Employee em) {
		StringBuilder hql = new StringBuilder(" from Partner p where p.masterOuId = ? ");
		List<Object> args = new ArrayList<>();
		args.add(em.getCurrentPartner().getOrganizationid());
		if (Beans.isNotEmpty(em) && em.isInnerPerson()) {
			String regions = personnelService.getFRegionsByUserId(em.getId());
			hql.append(" and (p.bigAreaCode in ( ");
			hql.append(regions);
			hql.append(") or p.areaCode in ( ");
			hql.append(regions);
			hql.append(" )) ");
		}
		hql.append(" and p.parentPartnerId = ? ");
		args.add(em.getCurrentPartner().getId());
		return baseDao.findEntity(hql.toString(), args.toArray(), Partner.class);
	}

	/**
	 * 保存业务人员匹配客户数据
	 * 
	 * @param em
	 * @param datas
	 * @return
	 */
	public List<String> saveEmployeeMatchCustomer(Employee em, List<List<Object>> datas) {
		List<String> messages = new ArrayList<>();
		if (datas.size() == 0) {
			messages.add("您导入的文件没有数据，请重新导入！");
			return messages;
		} else {
			// personMap starts with the person numbers already stored for the organization and
			// grows as rows are accepted. Each number is therefore checked against the database
			// and against earlier rows of the same file.
			Map<String, CustomerMatchPerson> personMap = getPersonNoMap(em.getCurrentPartner().getOrganizationid());// 已存在的业务人员编号
			Map<String, Partner> partnerNo = new HashMap<String, Partner>();
			Map<String, Partner> partnerName = new HashMap<String, Partner>();
			// Partners are indexed by number and by name; when names repeat, the last partner with
			// that name is kept.
			List<Partner> partners = partnerService.getOrgByPartner(em.getCurrentPartner().getOrganizationid());
			for (Partner p : partners) {
				partnerNo.put(p.getNo(), p);
				partnerName.put(p.getName(), p);
			}
			List<CustomerMatchPerson> list = new ArrayList<>();
			int i = 0;
			for (int j = 0; j < datas.size(); j++) {
				i = j + 1;
				List<Object> rows = datas.get(j);
				CustomerMatchPerson salePerson = new CustomerMatchPerson();
				CustomerMatchPerson cityPerson = new CustomerMatchPerson();
				CustomerMatchPerson areaPerson = new CustomerMatchPerson();
				CustomerMatchPerson bigAreaPerson = new CustomerMatchPerson();
				salePerson.setOrgId(em.getCurrentPartner().getOrganizationid());
				cityPerson.setOrgId(em.getCurrentPartner().getOrganizationid());
				areaPerson.setOrgId(em.getCurrentPartner().getOrganizationid());
				bigAreaPerson.setOrgId(em.getCurrentPartner().getOrganizationid());
				if (Beans.isEmpty(rows.get(1))) {
					messages.add(new StringBuilder("第").append(i).append("行数据中客户助记码不能为空").toString());
				} else {
					String no = (String) rows.get(1);
					if (Beans.isEmpty(partnerNo.get(no))) {
						messages.add(new StringBuilder("第").append(i).append("行数据中客户助记码不正确").toString());
					} else {
						salePerson.setCustomerId(partnerNo.get(no).getId());// 客户id
						salePerson.setCustomerNo(no);// 客户助记码
						cityPerson.setCustomerId(partnerNo.get(no).getId());
						cityPerson.setCustomerNo(no);
						areaPerson.setCustomerId(partnerNo.get(no).getId());
						areaPerson.setCustomerNo(no);
						bigAreaPerson.setCustomerId(partnerNo.get(no).getId());
						bigAreaPerson.setCustomerNo(no);
					}
				}
				if (Beans.isEmpty(rows.get(0))) {
					messages.add(new StringBuilder("第").append(i).append("行数据中客户名称不能为空").toString());
				} else {
					String name = (String) rows.get(0);
					if (Beans.isEmpty(partnerName.get(name))) {
						messages.add(new StringBuilder("第").append(i).append("行数据中名称不正确").toString());
					} else if (partnerName.get(name).getNo().equals((String) rows.get(1))) {
						salePerson.setCustomerName(name);
						cityPerson.setCustomerName(name);
						areaPerson.setCustomerName(name);
						bigAreaPerson.setCustomerName(name);
					} else {
						messages.add(new StringBuilder("第").append(i).append("行数据中客户名称与客户助记码不匹配").toString());
					}
				}
				// 至少需要填写一组完整的人员数据
				if ((Beans.isEmpty(rows.get(2)) || Beans.isEmpty(rows.get(3)))
						&& (Beans.isEmpty(rows.get(4)) || Beans.isEmpty(rows.get(5)))
						&& (Beans.isEmpty(rows.get(6)) || Beans.isEmpty(rows.get(7)))
						&& (Beans.isEmpty(rows.get(8)) || Beans.isEmpty(rows.get(9)))) {
					// A row passes this check when at least one of the four name and number pairs
					// has both cells filled.
					messages.add(new StringBuilder("第").append(i).append("行数据中必填其中一个人员数据").toString());
				}

				// 业务人员
				if (Beans.isNotEmpty(rows.get(2)) && Beans.isNotEmpty(rows.get(3))) {
					// Each of the four roles follows the same rule. A number already held at
					// another level is rejected. A number held by a different name at the same
					// level is reported as used. Otherwise the record is accepted and registered
					// in personMap. For example, if row 2 made B7 a city manager, B7 as sales
					// staff in row 3 gets the "several positions" message.
					if (Beans.isNotEmpty(personMap.get((String) rows.get(3)))
							&& !"1".equals(personMap.get((String) rows.get(3)).getLevel())) {
						messages.add(new StringBuilder("第").append(i).append("行数据中业务人员").append((String) rows.get(2))
								.append("不能同时担任多个职位").toString());
					} else if (Beans.isNotEmpty(personMap.get((String) rows.get(3)))
							&& !personMap.get((String) rows.get(3)).getPersonName().equals((String) rows.get(2))) {
						messages.add(new StringBuilder("第").append(i).append("行数据中业务人员").append((String) rows.get(2))
								.append("的编号").append((String) rows.get(3)).append("已被使用").toString());
					} else {
						salePerson.setPersonName((String) rows.get(2));
						salePerson.setPersonNo((String) rows.get(3));
						salePerson.setLevel("1");
						list.add(salePerson);
						personMap.put(salePerson.getPersonNo(), salePerson);
					}
				} else if (Beans.isEmpty(rows.get(2)) && Beans.isNotEmpty(rows.get(3))) {
					messages.add(new StringBuilder("第").append(i).append("行数据中业务人员姓名不能为空").toString());
				} else if (Beans.isNotEmpty(rows.get(2)) && Beans.isEmpty(rows.get(3))) {
					messages.add(new StringBuilder("第").append(i).append("行数据中业务人员编号不能为空").toString());
				}
				// 城市经理
				if (Beans.isNotEmpty(rows.get(4)) && Beans.isNotEmpty(rows.get(5))) {
					if (Beans.isNotEmpty(personMap.get((String) rows.get(5)))
							&& !"2".equals(personMap.get((String) rows.get(5)).getLevel())) {
						messages.add(new StringBuilder("第").append(i).append("行数据中城市经理").append((String) rows.get(4))
								.append("不能同时担任多个职位").toString());
					} else if (Beans.isNotEmpty(personMap.get((String) rows.get(5)))
							&& !personMap.get((String) rows.get(5)).getPersonName().equals((String) rows.get(4))) {
						messages.add(new StringBuilder("第").append(i).append("行数据中城市经理").append((String) rows.get(4))
								.append("的编号").append((String) rows.get(5)).append("已被使用").toString());
					} else {
						cityPerson.setPersonName((String) rows.get(4));
						cityPerson.setPersonNo((String) rows.get(5));
						cityPerson.setLevel("2");
						list.add(cityPerson);
						personMap.put(cityPerson.getPersonNo(), cityPerson);
						// The sales record's parent becomes the city manager's number. This is set
						// even when the sales cells are blank, in which case salePerson is never
						// added to the list.
						salePerson.setParentNo((String) rows.get(5));
					}
				} else if (Beans.isEmpty(rows.get(4)) && Beans.isNotEmpty(rows.get(5))) {
					messages.add(new StringBuilder("第").append(i).append("行数据中城市经理姓名不能为空").toString());
				} else if (Beans.isNotEmpty(rows.get(4)) && Beans.isEmpty(rows.get(5))) {
					messages.add(new StringBuilder("第").append(i).append("行数据中城市经理编号不能为空").toString());
				}
				// 区域经理
				if (Beans.isNotEmpty(rows.get(6)) && Beans.isNotEmpty(rows.get(7))) {
					if (Beans.isNotEmpty(personMap.get((String) rows.get(7)))
							&& !"3".equals(personMap.get((String) rows.get(7)).getLevel())) {
						messages.add(new StringBuilder("第").append(i).append("行数据中区域经理").append((String) rows.get(6))
								.append("不能同时担任多个职位").toString());
					} else if (Beans.isNotEmpty(personMap.get((String) rows.get(7)))
							&& !personMap.get((String) rows.get(7)).getPersonName().equals((String) rows.get(6))) {
						messages.add(new StringBuilder("第").append(i).append("行数据中区域经理").append((String) rows.get(6))
								.append("的编号").append((String) rows.get(7)).append("已被使用").toString());
					} else {
						areaPerson.setPersonName((String) rows.get(6));
						areaPerson.setPersonNo((String) rows.get(7));
						areaPerson.setLevel("3");
						list.add(areaPerson);
						personMap.put(areaPerson.getPersonNo(), areaPerson);
						// The area manager becomes the parent of the nearest lower level with both
						// cells filled: the city manager if present, otherwise the sales staff.
						// The test reads the raw cells, not whether that lower record was
						// accepted.
						if ((!Beans.isEmpty(rows.get(4))) && !Beans.isEmpty(rows.get(5))) {
							cityPerson.setParentNo((String) rows.get(7));
						} else {
							salePerson.setParentNo((String) rows.get(7));
						}
					}
				} else if (Beans.isEmpty(rows.get(6)) && Beans.isNotEmpty(rows.get(7))) {
					messages.add(new StringBuilder("第").append(i).append("行数据中区域经理姓名不能为空").toString());
				} else if (Beans.isNotEmpty(rows.get(6)) && Beans.isEmpty(rows.get(7))) {
					messages.add(new StringBuilder("第").append(i).append("行数据中区域经理编号不能为空").toString());
				}
				// 大区经理
				if (Beans.isNotEmpty(rows.get(8)) && Beans.isNotEmpty(rows.get(9))) {
					if (Beans.isNotEmpty(personMap.get((String) rows.get(9)))
							&& !"4".equals(personMap.get((String) rows.get(9)).getLevel())) {
						messages.add(new StringBuilder("第").append(i).append("行数据中大区经理").append((String) rows.get(8))
								.append("不能同时担任多个职位").toString());
					} else if (Beans.isNotEmpty(personMap.get((String) rows.get(9)))
							&& !personMap.get((String) rows.get(9)).getPersonName().equals((String) rows.get(8))) {
						messages.add(new StringBuilder("第").append(i).append("行数据中大区经理").append((String) rows.get(8))
								.append("的编号").append((String) rows.get(9)).append("已被使用").toString());
					} else {
						bigAreaPerson.setPersonName((String) rows.get(8));
						bigAreaPerson.setPersonNo((String) rows.get(9));
						bigAreaPerson.setLevel("4");
						list.add(bigAreaPerson);
						personMap.put(bigAreaPerson.getPersonNo(), bigAreaPerson);
						// The big-area manager becomes the parent of the area manager if present,
						// otherwise the city manager, otherwise the sales staff. For example, a
						// row with only sales S1 and big-area D1 sets S1's parent to D1.
						if ((!Beans.isEmpty(rows.get(6)) && !Beans.isEmpty(rows.get(7)))) {
							areaPerson.setParentNo((String) rows.get(9));
						} else if ((!Beans.isEmpty(rows.get(4))) && !Beans.isEmpty(rows.get(5))) {
							cityPerson.setParentNo((String) rows.get(9));
						} else {
							salePerson.setParentNo((String) rows.get(9));
						}
					}
				} else if (Beans.isEmpty(rows.get(8)) && Beans.isNotEmpty(rows.get(9))) {
					messages.add(new StringBuilder("第").append(i).append("行数据中大区经理姓名不能为空").toString());
				} else if (Beans.isNotEmpty(rows.get(8)) && Beans.isEmpty(rows.get(9))) {
					messages.add(new StringBuilder("第").append(i).append("行数据中大区经理编号不能为空").toString());
				}
			}
			// Each accepted record is matched on organization, customer and person number. New
			// records are saved; existing ones get the customer number and name, person name,
			// parent number and level, and are then updated.
			if (messages.size() == 0) {
				for (CustomerMatchPerson c : list) {
					StringBuilder hql = new StringBuilder();
					List<Object> args = new ArrayList<>();
					hql.append(" from CustomerMatchPerson c where c.orgId = ? ");
					args.add(c.getOrgId());
					hql.append(" and c.customerId = ? ");
					args.add(c.getCustomerId());
					hql.append(" and c.personNo = ? ");
					args.add(c.getPersonNo());
					CustomerMatchPerson cmp = baseDao.findFirstEntity(hql.toString(),
							args.toArray(), CustomerMatchPerson.class);
					if (Beans.isEmpty(cmp)) {
						baseDao.save(c);
					} else {
						cmp.setCustomerNo(c.getCustomerNo());
						cmp.setCustomerName(c.getCustomerName());
						cmp.setPersonName(c.getPersonName());
						cmp.setParentNo(c.getParentNo());
						cmp.setLevel(c.getLevel());
						baseDao.update(cmp);
					}
				}
				return messages;
			}
			return messages;
		}
	}

	/**
	 * 根据组织id查询已经匹配的业务人员，按人员编号组成map
	 * 
	 * @param id
	 * @return
	 */
	public Map<String, CustomerMatchPerson> getPersonNoMap(String id) {
		// This keeps one record per person number: the first one the query returns wins, because
		// later records with the same number fail the emptiness check.
		Map<String, CustomerMatchPerson> map = new HashMap<String, CustomerMatchPerson>();
		List<CustomerMatchPerson> list = baseDao.findEntity(" from CustomerMatchPerson where orgId = ? ",
				new Object[] { id }, CustomerMatchPerson.class);
		for (CustomerMatchPerson c : list) {
			if (Beans.isEmpty(map.get(c.getPersonNo()))) {
				map.put(c.getPersonNo(), c);
			}
		}
		return map;
	}

}
