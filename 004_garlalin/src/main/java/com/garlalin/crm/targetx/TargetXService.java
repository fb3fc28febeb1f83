/*
 * Imports target spreadsheets for one organization and year, and lists the partners an employee
 * may see. Each import method reads rows of cells and looks up the first cell in the
 * TCBJ_PACT_TARGET_TYPE dictionary. It then checks the unit cell, parses twelve monthly values and
 * resolves the target's object, gathering problems as row-numbered messages. Nothing is written
 * unless no message was gathered. Customer targets are then matched to stored rows and handed to
 * TargetService in one call, while person targets are saved or updated one by one through BaseDao.
 * The returned list is empty on success and otherwise holds the errors.
 */
package com.garlalin.crm.targetx;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.employee.EmployeeService;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.Target;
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

@Service
public class TargetXService {

	/**
	 * Object-type values written into each imported Target and used again in the queries that
	 * match new rows to stored ones; customer rows use the first, person rows the second.
	 */
	public final String TYPE_CUSTOMER = "客户";
	public final String TYPE_PERSON = "人员";

	@Autowired
	BaseDao baseDao;

	@Autowired
	EmployeeService employeeService;

	@Autowired
	TargetService targetService;

	@Autowired
	PersonnelService personnelService;

	/**
	 * Imports customer targets, reading each row by position: cell 0 is the type key, 1 the
	 * partner code, 2 the partner name, 3 to 14 the January to December values and 15 the unit.
	 * Every cell is cast to String, and the type and unit checks sit outside any try, so a
	 * non-String cell there throws ClassCastException out of the method. em is only passed on to
	 * TargetService.
	 */
	public List<String> save(String year, String partnerId, List<List<Object>> datas, Employee em) {
		List<String> messages = new ArrayList<String>();
		// Dictionary values map to names, and the name (not the key in the sheet) becomes the
		// stored type. The unit map uses the same keys: the WEB_TARGET entry expects one unit
		// string and every other type the other, so cell 15 must equal the unit mapped for the
		// row's key.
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
		// Row counter for messages. It is incremented before use, so the first data row is
		// reported as row 2, which fits a sheet whose row 1 is a header.
		int i = 1;
		List<Target> list = new ArrayList<Target>();
		Target target = null;
		for (List<Object> rows : datas) {
			target = new Target();
			i++;

			if (((String) rows.get(0)).equals("")) {
				messages.add("第" + i + "行数据中目标类型不能为空");
			} else if (itemsMap.get(((String) rows.get(0))) == null) {
				messages.add("第" + i + "行数据中目标类型数据不正确");
			} else {
				target.setType(itemsMap.get(((String) rows.get(0))));
			}

			// The unit is compared only when the type key is known; an unknown key already
			// produced a message above, so no second one is added here.
			String unit = ((String) rows.get(15));
			if ("".equals(unit)) {
				messages.add("第" + i + "行数据中单位不能为空");
			} else if (itemsUnitMap.get(((String) rows.get(0))) != null
					&& !itemsUnitMap.get(((String) rows.get(0))).equals(unit)) {
				messages.add("第" + i + "行数据中单位与目标类型不符合");
			}

			String no = (String) rows.get(1);// 经销商助记码
			String partnerName = (String) rows.get(2);// 经销商名称
			try {
				// vaildata turns an empty cell into "0", so a blank month is stored as 0.0. Text
				// that Double.valueOf cannot parse raises NumberFormatException, which the catch
				// turns into a message for that month while the rest of the row is still checked.
				// The same pattern repeats for cells 4 to 14.
				Double m1 = Double.valueOf(vaildata(((String) rows.get(3))));
				if (m1 == null) {
					throw new Exception();
				}
				target.setM1(m1);
			} catch (Exception e) {
				messages.add("第" + i + "行数据中一月目标值数据格式有错误");
			}

			try {
				Double m2 = Double.valueOf(vaildata(((String) rows.get(4))));
				if (m2 == null) {
					throw new Exception();
				}
				target.setM2(m2);
			} catch (Exception e) {
				messages.add("第" + i + "行数据中二月目标值数据格式有错误");
			}

			try {
				Double m3 = Double.valueOf(vaildata(((String) rows.get(5))));
				if (m3 == null) {
					throw new Exception();
				}
				target.setM3(m3);
			} catch (Exception e) {
				messages.add("第" + i + "行数据中三月目标值数据格式有错误");
			}

			try {
				Double m4 = Double.valueOf(vaildata(((String) rows.get(6))));
				if (m4 == null) {
					throw new Exception();
				}
				target.setM4(m4);
			} catch (Exception e) {
				messages.add("第" + i + "行数据中四月目标值数据格式有错误");
			}

			try {
				Double m5 = Double.valueOf(vaildata(((String) rows.get(7))));
				if (m5 == null) {
					throw new Exception();
				}
				target.setM5(m5);
			} catch (Exception e) {
				messages.add("第" + i + "行数据中五月目标值数据格式有错误");
			}

			try {
				Double m6 = Double.valueOf(vaildata(((String) rows.get(8))));
				if (m6 == null) {
					throw new Exception();
				}
				target.setM6(m6);
			} catch (Exception e) {
				messages.add("第" + i + "行数据中六月目标值数据格式有错误");
			}

			try {
				Double m7 = Double.valueOf(vaildata(((String) rows.get(9))));
				if (m7 == null) {
					throw new Exception();
				}
				target.setM7(m7);
			} catch (Exception e) {
				messages.add("第" + i + "行数据中七月目标值数据格式有错误");
			}

			try {
				Double m8 = Double.valueOf(vaildata(((String) rows.get(10))));
				if (m8 == null) {
					throw new Exception();
				}
				target.setM8(m8);
			} catch (Exception e) {
				messages.add("第" + i + "行数据中八月目标值数据格式有错误");
			}

			try {
				Double m9 = Double.valueOf(vaildata(((String) rows.get(11))));
				if (m9 == null) {
					throw new Exception();
				}
				target.setM9(m9);
			} catch (Exception e) {
				messages.add("第" + i + "行数据中九月目标值数据格式有错误");
			}

			try {
				Double m10 = Double.valueOf(vaildata(((String) rows.get(12))));
				if (m10 == null) {
					throw new Exception();
				}
				target.setM10(m10);
			} catch (Exception e) {
				messages.add("第" + i + "行数据中十月目标值数据格式有错误");
			}

			try {
				Double m11 = Double.valueOf(vaildata(((String) rows.get(13))));
				if (m11 == null) {
					throw new Exception();
				}
				target.setM11(m11);
			} catch (Exception e) {
				messages.add("第" + i + "行数据中十一月目标值数据格式有错误");
			}

			try {
				Double m12 = Double.valueOf(vaildata(((String) rows.get(14))));
				if (m12 == null) {
					throw new Exception();
				}
				target.setM12(m12);
			} catch (Exception e) {
				messages.add("第" + i + "行数据中十二月目标值数据格式有错误");
			}
			// An unknown partner code ends the whole import at once. The method returns the
			// messages gathered so far without checking later rows, because the customer lookup
			// and the object id below need the partner.
			Partner partner = Cache.getPartnerByNo(no);
			if (partner == null) {
				messages.add("第" + i + "行数据经销商助记码不正确，没有找到该经销商");
				return messages;
			}
			// Customers are cached under the organization id and partner id joined by a dash, e.g.
			// "P1-42" for partnerId P1 and partner id 42; a miss means the partner is not this
			// organization's customer. The channel is the parent of the customer's big-area
			// region.
			Customer customer = Cache.getCustomer(partnerId + "-" + partner.getId());
			if (customer == null) {
				messages.add("第" + i + "行数据中经销商不属于该组织的客户");
			} else {
				target.setChannelId(Cache.getRegions(customer.getBigAreaCode()).getParentId());
				target.setBigareaId(customer.getBigAreaCode());
				target.setAreaId(customer.getAreaCode());
			}

			// Long.valueOf is outside any try, so a non-numeric year throws NumberFormatException
			// out of the method instead of becoming a message.
			target.setYear(Long.valueOf(year));
			target.setObjectType(TYPE_CUSTOMER);
			target.setObjectId(partner.getId());
			target.setPartnerId(partnerId);
			if (no == null || "".equals(no.trim())) {
				messages.add("第" + i + "行数据中经销商助记码不能为空");
			}
			if (partnerName == null || "".equals(partnerName.trim())) {
				messages.add("第" + i + "行数据中经销商名称不能为空");
			}

			// Rows with errors are still collected; the check below keeps them from being written.
			list.add(target);
		}
		// Writing happens only when every row passed. Each target is matched to a stored one by
		// object type, year, type, organization and partner. On a match its id is copied over, so
		// the single update call below gets stored ids for existing rows and none for new ones.
		if (messages.size() == 0) {
			for (Target rows : list) {
				List<Object> args = new ArrayList<Object>();
				String hql = " from Target t where t.objectType = ? and t.year = ? and t.type = ? and t.partnerId = ? and t.objectId = ? ";
				args.add(TYPE_CUSTOMER);
				args.add(Long.valueOf(year));
				args.add(rows.getType());
				args.add(partnerId);
				args.add(rows.getObjectId());
				Target target2 = baseDao.findFirstEntity(hql, args.toArray(), Target.class);
				if (target2 != null) {
					rows.setId(target2.getId());
				}
			}
			// All customer targets go to TargetService in one call, with an empty string as the
			// second argument.
			targetService.update(list, "", em);
			return messages;
		} else {
			return messages;
		}
	}

	/**
	 * Imports person targets for organization partnerId, using the same layout as save except that
	 * cell 2 holds a contact name and cell 1 is not read. Unlike save, rows are numbered from 0 in
	 * messages, and an unknown name does not stop the loop.
	 */
	public List<String> savePerson(String year, String partnerId, List<List<Object>> datas) {
		List<String> messages = new ArrayList<String>();
		Map<String, String> map = new HashMap<String, String>();
		// Contact names map to contact ids. If two contacts share a name, the later one in the
		// list wins, so that name in the sheet resolves to its id.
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

		List<Target> list = new ArrayList<Target>();
		Target target = null;
		for (int j = 0; j < datas.size(); j++) {
			target = new Target();
			List<Object> rows = datas.get(j);
			if (StringUtils.isNull((String) rows.get(0))) {
				messages.add("第" + j + "行数据中目标类型不能为空");
			} else if (itemsMap.get(((String) rows.get(0))) == null) {
				messages.add("第" + j + "行数据中目标类型数据不正确");
			} else {
				target.setType(itemsMap.get(((String) rows.get(0))));
			}

			// A name missing from the map gives null, which fails the isNull check and yields the
			// not-this-organization message; otherwise the contact id becomes the object id.
			if (StringUtils.isNull((String) rows.get(2))) {
				messages.add("第" + j + "行数据中人员不能为空");
			} else if (StringUtils.isNull(map.get((String) rows.get(2)))) {
				messages.add("第" + j + "行数据中人员名称不是当前组织的");
			} else {
				target.setObjectId(map.get(((String) rows.get(2))));
			}

			String unit = ((String) rows.get(15));
			if ("".equals(unit)) {
				messages.add("第" + j + "行数据中单位不能为空");
			} else if (itemsUnitMap.get(((String) rows.get(0))) != null
					&& !itemsUnitMap.get(((String) rows.get(0))).equals(unit)) {
				messages.add("第" + j + "行数据中单位与目标类型不符合");
			}

			try {
				Double m1 = Double.valueOf(vaildata(((String) rows.get(3))));
				if (m1 == null) {
					throw new Exception();
				}
				target.setM1(m1);
			} catch (Exception e) {
				messages.add("第" + j + "行数据中一月目标值数据格式有错误");
			}

			try {
				Double m2 = Double.valueOf(vaildata(((String) rows.get(4))));
				if (m2 == null) {
					throw new Exception();
				}
				target.setM2(m2);
			} catch (Exception e) {
				messages.add("第" + j + "行数据中二月目标值数据格式有错误");
			}

			try {
				Double m3 = Double.valueOf(vaildata(((String) rows.get(5))));
				if (m3 == null) {
					throw new Exception();
				}
				target.setM3(m3);
			} catch (Exception e) {
				messages.add("第" + j + "行数据中三月目标值数据格式有错误");
			}

			try {
				Double m4 = Double.valueOf(vaildata(((String) rows.get(6))));
				if (m4 == null) {
					throw new Exception();
				}
				target.setM4(m4);
			} catch (Exception e) {
				messages.add("第" + j + "行数据中四月目标值数据格式有错误");
			}

			try {
				Double m5 = Double.valueOf(vaildata(((String) rows.get(7))));
				if (m5 == null) {
					throw new Exception();
				}
				target.setM5(m5);
			} catch (Exception e) {
				messages.add("第" + j + "行数据中五月目标值数据格式有错误");
			}

			try {
				Double m6 = Double.valueOf(vaildata(((String) rows.get(8))));
				if (m6 == null) {
					throw new Exception();
				}
				target.setM6(m6);
			} catch (Exception e) {
				messages.add("第" + j + "行数据中六月目标值数据格式有错误");
			}

			try {
				Double m7 = Double.valueOf(vaildata(((String) rows.get(9))));
				if (m7 == null) {
					throw new Exception();
				}
				target.setM7(m7);
			} catch (Exception e) {
				messages.add("第" + j + "行数据中七月目标值数据格式有错误");
			}

			try {
				Double m8 = Double.valueOf(vaildata(((String) rows.get(10))));
				if (m8 == null) {
					throw new Exception();
				}
				target.setM8(m8);
			} catch (Exception e) {
				messages.add("第" + j + "行数据中八月目标值数据格式有错误");
			}

			try {
				Double m9 = Double.valueOf(vaildata(((String) rows.get(11))));
				if (m9 == null) {
					throw new Exception();
				}
				target.setM9(m9);
			} catch (Exception e) {
				messages.add("第" + j + "行数据中九月目标值数据格式有错误");
			}

			try {
				Double m10 = Double.valueOf(vaildata(((String) rows.get(12))));
				if (m10 == null) {
					throw new Exception();
				}
				target.setM10(m10);
			} catch (Exception e) {
				messages.add("第" + j + "行数据中十月目标值数据格式有错误");
			}

			try {
				Double m11 = Double.valueOf(vaildata(((String) rows.get(13))));
				if (m11 == null) {
					throw new Exception();
				}
				target.setM11(m11);
			} catch (Exception e) {
				messages.add("第" + j + "行数据中十一月目标值数据格式有错误");
			}

			try {
				Double m12 = Double.valueOf(vaildata(((String) rows.get(14))));
				if (m12 == null) {
					throw new Exception();
				}
				target.setM12(m12);
			} catch (Exception e) {
				messages.add("第" + j + "行数据中十二月目标值数据格式有错误");
			}
			// The year is parsed outside any try, as in save; the object type marks these rows as
			// person targets for the lookup below.
			target.setYear(Long.valueOf(year));
			target.setPartnerId(partnerId);
			target.setObjectType(TYPE_PERSON);

			list.add(target);
		}

		// With no messages, each target is looked up by person type, organization, year, type and
		// contact id. A miss inserts it. A hit copies the twelve monthly values onto the stored
		// entity and updates it, leaving its other fields as they were.
		if (messages.size() == 0) {
			for (Target target1 : list) {
				List<Object> args = new ArrayList<Object>();
				args.add(target1.getPartnerId());
				args.add(target1.getYear());
				args.add(target1.getType());
				args.add(target1.getObjectId());
				// Only the constant type is joined into the query text; the other four values are
				// bound parameters, in the order they were added above.
				String hql = "from Target t where t.objectType = '"+TYPE_PERSON+"' and t.partnerId = ? and t.year = ? and t.type = ? and t.objectId = ? ";
				Target personTarget = baseDao.findFirstEntity(hql, args.toArray(), Target.class);
				if (personTarget == null) {
					baseDao.save(target1);
				} else {
					personTarget.setM1(target1.getM1());
					personTarget.setM2(target1.getM2());
					personTarget.setM3(target1.getM3());
					personTarget.setM4(target1.getM4());
					personTarget.setM5(target1.getM5());
					personTarget.setM6(target1.getM6());
					personTarget.setM7(target1.getM7());
					personTarget.setM8(target1.getM8());
					personTarget.setM9(target1.getM9());
					personTarget.setM10(target1.getM10());
					personTarget.setM11(target1.getM11());
					personTarget.setM12(target1.getM12());
					baseDao.update(personTarget);
				}
			}
			return messages;
		} else {
			return messages;
		}
	}

	/**
	 * Returns the first product category found by findFirstEntity whose name equals the given one.
	 */
	private ProductCategory getProductByName(String name) {
		return baseDao.findFirstEntity("from ProductCategory where name = ?", new Object[] { name },
				ProductCategory.class);
	}

	/**
	 * Same lookup, narrowed to categories whose pid equals the given parent id.
	 */
	private ProductCategory getProductByName(String name, String pid) {
		return baseDao.findFirstEntity("from ProductCategory where name = ? and pid = ? ",
				new Object[] { name, pid }, ProductCategory.class);
	}

	/**
	 * Replaces an empty month cell with "0" so Double.valueOf parses it as zero; any other text
	 * passes through unchanged to be parsed.
	 */
	private String vaildata(String data) {
		if (StringUtils.isEmpty(data)) {
			return "0";
		}
		return data;
	}

	/**
	 * Lists partners under the current partner's organization that the employee may see. Inner
	 * persons are limited to partners whose big-area or area code appears in the region list from
	 * PersonnelService. Anyone else sees the partners whose parent is their current partner.
	 */
	public List<Partner> findPartners(Employee em) {
		StringBuilder hql = new StringBuilder(" from Partner p where p.masterOuId = ? ");
		List<Object> args = new ArrayList<Object>();
		args.add(em.getCurrentPartner().getOrganizationid());
		if (Beans.isNotEmpty(em) && em.isInnerPerson()) {
			String sb = personnelService.getFRegionsByUserId(em.getId());
			// The region string is inserted into both IN clauses as text rather than bound, so the
			// query only parses when that string is a valid list of values.
			hql.append(" and (p.bigAreaCode in ( ").append(sb).append(") or p.areaCode in ( ").append(sb).append(" )) ");
		} else {
			// This second parameter is bound after the organization id added first, matching the
			// order of the placeholders.
			hql.append(" and p.parentPartnerId = ? ");
			args.add(em.getCurrentPartner().getId());
		}
		return baseDao.findEntity(hql.toString(), args.toArray(), Partner.class);
	}

}
