/*
 * Builds and runs the partner-store report query. getSql turns the optional p1 and p1No filters
 * into quoted IN lists and limits stores to the regions PersonnelService gives for the employee.
 * findConcernReport runs it a page at a time and swaps coded columns for Cache display names,
 * while getPartnerConcernBySerch runs it unpaged with codes left raw. excels writes an .xls header
 * sheet into a folder and streams that file back.
 */
package com.garlalin.crm.report;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.NewBaseDao;
import com.garlalin.crm.common.OrderNoService;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.PactMbo;
import com.garlalin.crm.storage.StorageService;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtil;
import com.garlalin.util.StringUtils;

import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service("partnerConcernService")
public class PartnerConcernService {

	@Autowired
	private BaseDao baseDao;
	@Autowired
	private PersonnelService personnelService;
	@Autowired
	private StorageService storageService;
	
	@Autowired
	OrderNoService orderNoService;
	
	@Autowired
	@Qualifier("newBaseDao")
	NewBaseDao newBaseDao;

	/**
	 * Fetches page pageno of Constant.DEFAULT_ROWS rows and rewrites each row map in place,
	 * replacing each non-empty code with its name from its Cache category; an empty page comes
	 * back untouched.
	 */
	public Page findConcernReport(PartnerConcernCondition con,Employee em,int pageno) {
		Page page = newBaseDao.findPageBySql(getSql(con, em), null, pageno,Constant.DEFAULT_ROWS);
		if (Beans.isNotEmpty(page.getList())) {
			for (Object o : page.getList()) {
				Map<String, Object> m = (Map<String, Object>) o;
				if (Beans.isNotEmpty(m.get("roleType"))) {
					m.put("roleType", Cache.getItemName("CONTACT_TYPE", m.get("roleType").toString()));
				}
				if (Beans.isNotEmpty(m.get("tcbjProvinve"))) {
					m.put("tcbjProvinve", Cache.getItemName("STATE_ABBREV", m.get("tcbjProvinve").toString()));
				}
				if (Beans.isNotEmpty(m.get("tcbjCity"))) {
					m.put("tcbjCity", Cache.getItemName("TCBJ_CITY", m.get("tcbjCity").toString()));
				}
				if (Beans.isNotEmpty(m.get("tcbjCounty"))) {
					m.put("tcbjCounty",Cache.getItemName("COUNTY", m.get("tcbjCounty").toString()));
				}
				if (Beans.isNotEmpty(m.get("tcbjPromotionMode"))) {
					m.put("tcbjPromotionMode",Cache.getItemName("TCBJ_PROMOTION_MODE", m.get("tcbjPromotionMode").toString()));
				}
				if (Beans.isNotEmpty(m.get("tcbjStoreType"))) {
					m.put("tcbjStoreType",Cache.getItemName("TCBJ_STORE_TYPE", m.get("tcbjStoreType").toString()));
				}
				if (Beans.isNotEmpty(m.get("tcbjStoreSubType"))) {
					m.put("tcbjStoreSubType",Cache.getItemName("TCBJ_STORE_SUBTYPE", m.get("tcbjStoreSubType").toString()));
				}
			}
			return page;
		}
		return page;
	}
	//导出
	public List<Map<String, Object>> getPartnerConcernBySerch(PartnerConcernCondition condition, Employee em) {
		List<Map<String, Object>> listObj = newBaseDao.findBySql(getSql(condition, em));
		return listObj;
	}
	
	/**
	 * con may be null, in which case neither p1 filter is added, but em is always read, since its
	 * id selects the regions.
	 */
	public String getSql(PartnerConcernCondition con,Employee em){
		StringBuffer st = new StringBuffer();
		StringBuffer sp = new StringBuffer();
		if(con!=null){
			// Values are split on an ASCII or full-width comma, each part single-quoted with inner
			// quotes doubled, and the last comma dropped: "A，B" becomes " IN ('A','B')" and "O'K"
			// becomes 'O''K'. Parts are not trimmed singly, so "A, B" yields ' B'.
			String name = con.getP1().trim();
			if (!StringUtils.isEmpty(name)) {
				st.append(" IN (");
				String[] names = name.split("[,，]");
				for (String string : names) {
					// 转义单引号，防止SQL注入
					st.append("'").append(string.replace("'", "''")).append("',");
				}
				st.deleteCharAt(st.length() - 1);
				st.append(")");
			}
			
			String no = con.getP1No().trim();
			if (!StringUtils.isEmpty(no)) {
				sp.append(" IN (");
				String[] nos = no.split("[,，]");
				for (String string : nos) {
					sp.append("'").append(string.replace("'", "''")).append("',");
				}
				sp.deleteCharAt(sp.length() - 1);
				sp.append(")");
			}
		}
		
		
		// The same regions text fills both the district and region IN lists, so a store matches
		// when either its district or its region is among the employee's.
		String regions = personnelService.getFRegionsByUserId(em.getId());
		StringBuffer sb = new StringBuffer();
		// Aliases are double-quoted so row-map keys keep their mixed case and match the
		// controller's export keys. decode gives 是 only for a member flag of Y, 否 otherwise, null
		// included. The where condition on per.person_id drops stores with no linked contact and
		// yields one row per store and contact.
		sb.append("select e.bh_no \"csn\",e.bh_name \"name\",")
		.append("e.bh_manager \"smName\",e.bh_manager_telephone \"smPhone\",")
		.append(" stores.PRTNRSHP_START_DT \"startDate\",store_detial.PTSHP_END_DT \"endDate\",store_detial.X_PROVINCE \"tcbjProvinve\",")
		.append(" store_detial.X_CITY \"tcbjCity\",store_detial.X_COUNTY \"tcbjCounty\",store_x.ATTRIB_52 \"storeAddress\",")
		.append(" decode(store_detial.X_MEMSTORE_FLG,'Y','是','否') \"storeFlag\",store_detial.X_PROMT_MODE  \"tcbjPromotionMode\",")
		.append(" store_detial.X_STORE_TYPE \"tcbjStoreType\",store_detial.X_STORE_SUBTYPE \"tcbjStoreSubType\",e.p1 \"p1\",")
		.append(" e.p1no \"p1No\",e.p2 \"p2\",e.p2no \"p2No\",e.p3 \"p3\",e.p3no \"p3No\",e.BIG_REGION_NAME \"dis\",e.REGION_NAME \"reg\",")
		.append(" contact.LAST_NAME \"fullName\",contact.emp_num \"empNo\",contact.Con_CD \"roleType\",contact.CELL_PH_NUM \"phoneNumber\" ")
		.append(" from siebel.S_ORG_EXT stores left join siebel.S_ORG_PRTNR store_detial on stores.row_id = store_detial.par_row_id ")
		.append(" left join siebel.S_ORG_EXT_X store_x on stores.row_id = store_x.par_row_id left join  RPT_REGIONINFO_V e on e.bh_no = stores.ou_num ")
		.append(" left join  siebel.S_PARTY_PER per on per.party_id = stores.row_id,siebel.S_CONTACT  contact")
		.append(" where per.person_id = contact.row_id ")
		.append(" and stores.row_id in (select cn.Row_Id from CX_AWK_STORELIST_VIEW cn where (cn.districtId in (")
		.append(regions).append(") or cn.regionId in (").append(regions).append(") )) ");
		// A filter is appended only when its list was built, so st or sp already begins with " IN
		// (".
		if (st.length() > 0) {
			sb.append(" and  e.p1 ").append(st);
		}
		if (sp.length() > 0) {
			sb.append(" and e.p1No ").append(sp);
		}
		return sb.toString();
	}

	/**
	 * Row 0 gets 17 header labels, then each condition gets a row from row 1 on via setRow. The
	 * file, named from the current partner's number and today's date, is written under path and
	 * closed before ExcelUtil.download reads it back. The result is true whether or not writing
	 * succeeds, since exceptions are only printed.
	 */
	public boolean excels(List<PartnerConcernCondition> list,String path,Employee emp, HttpServletResponse response) {
		String name = emp.getCurrentPartner().getNo() + "-营业员信息报表-" + DateUtils.getCurrentDate("yyyyMMdd") + ".xls";
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet(name);
		Row row = sheet.createRow(0);
		String[] names = {"大区","区域","城市","一级经销商编码","一级经销商","二级经销商编码","二级经销商/连锁",
				"三级经销商编码","三级经销商/连锁","会员店编码","会员店名称","营业员姓名","营业员手机号码","职位",
				"客户积分","总客户数","新客户数"
		};
		for (int i = 0; i < names.length; i++) {
			row.createCell(i).setCellValue(names[i]);
		}
		for (int i = 0; i < list.size(); i++) {
			row = sheet.createRow(i+1);
			PartnerConcernCondition s = list.get(i);
			setRow(s, row,new PactMbo());
		}
		try {
			FileOutputStream fout = new FileOutputStream(path + "\\" + name);
			wb.write(fout);
			fout.close();
			ExcelUtil.download(path + "\\" + name, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	public void setRow(PartnerConcernCondition concern, Row row, PactMbo pactMbo) {
	}

	/**
	 * Turns null into an empty string and anything else into its toString text.
	 */
	public String strEmp(Object str) {
		if (str == null) {
			return "";
		}
		return str.toString();
	}
}
