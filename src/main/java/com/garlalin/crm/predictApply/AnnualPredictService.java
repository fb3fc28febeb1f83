/*
 * Service behind the yearly forecast screens, running HQL queries and saves through BaseDao for
 * forecast headers and their monthly item rows. Headers and items are tied only by the item's
 * applyId, so deleting or re-importing removes items by that id. List queries and new records are
 * scoped to the organisation id from the "auto_orgId" config entry. Excel rows are turned into
 * items by validateExcelData, and saveApplyAndItems writes them only after the controller has
 * checked that no errors were reported.
 */
package com.garlalin.crm.predictApply;

import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.OrderNoService;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.AnnualPredictApply;
import com.garlalin.crm.entity.AnnualPredictItem;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.StringUtils;
import com.garlalin.util.ValidataUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @description 要货预测 - 年度 
 */
@Service("annualPredictService")
public class AnnualPredictService {
	@Autowired
	BaseDao baseDao;
	@Autowired
	private PersonnelService personnelService;
	@Autowired
	OrderNoService orderNoService;
	
	
	/**
	 * Builds the HQL step by step: each non-empty condition adds a clause and its argument in the
	 * same order, keeping the positional "?" parameters matched to args.
	 */
	public Page findAnnualPredictApply(AnnualPredictCondition con, Employee currentEmployee, int pageno) {
		StringBuilder sb = new StringBuilder("");
		List<Object> args = new ArrayList<Object>();


		sb.append(" from AnnualPredictApply apl where apl.orgId = ? ");
		args.add(ConfigFactory.get().get("auto_orgId"));
		// 预测单编号
		if (Beans.isNotEmpty(con.getApplyNo())) {
			sb.append(" and apl.no = ? ");
			args.add(con.getApplyNo());
		}
		// 年度
		if (Beans.isNotEmpty(con.getYear())) {
			sb.append(" and apl.predictYear  = ? ");
			args.add(con.getYear());
		}
		// 创建日期 起
		if (Beans.isNotEmpty(con.getStartDate())) {
			sb.append(" and apl.createDate >= ? ");
			args.add(con.getStartDate());
		}	
		// 创建日期 止
		if (Beans.isNotEmpty(con.getEndDate())) {
			sb.append(" and apl.createDate <= ? ");
			args.add(con.getEndDate());
		}	
		// 状态
		if (Beans.isNotEmpty(con.getState())) {
			sb.append(" and apl.state = ? ");
			args.add(con.getState());
		}	
		
		// Returns one page of Constant.DEFAULT_ROWS rows; pageno is passed straight to the DAO.
		Page p = baseDao.search(sb.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);

		return p;
	}
	
	public AnnualPredictApply getAnnualPredictApplyById(String applyId) {
		AnnualPredictApply apply = baseDao.get(AnnualPredictApply.class, applyId);
		return apply;
	}
	
	public void deleteByAnnualPredict(String id) {
		// The id is spliced into the HQL as a quoted literal, so escapeHql doubles any single
		// quote first.
		String hql = new StringBuilder(" delete from AnnualPredictApply apply where apply.id = '").append(escapeHql(id)).append("'").toString();
		baseDao.executeHQL(hql);
		String hql2 = new StringBuilder(" delete from AnnualPredictItem item where item.applyId = '").append(escapeHql(id)).append("'").toString();
		baseDao.executeHQL(hql2);
	}
	
	public Page findAnnualPredictItemsById(String applyId, Employee em, int page) {
		String hql = " from AnnualPredictItem item where item.applyId = ? ";

		// Items are paged at a fixed 10 rows; the employee argument does not affect the query.
		Page p = baseDao.search(hql, new Object[] { applyId }, 10, page);
		return p;
	}
	
	public void saveOrUpdate(AnnualPredictApply apply) {
		baseDao.saveOrUpdate(apply);
	}
	
	/**
	 * Returns the forecast id, assigned by baseDao.save for a new forecast or taken from the
	 * request for an existing one.
	 */
	public String saveApplyAndItems(AnnualPredictApply apply, List<AnnualPredictItem> uploadItems, Employee me) {
		// A new forecast gets its organisation, creation date and creator before it is saved, and
		// it must be saved first so that apply.getId() holds the id written into each item.
		if(Beans.isEmpty(apply.getId())) {//新增
			apply.setOrgId(ConfigFactory.get().get("auto_orgId"));
			apply.setCreateDate(new Date());
			apply.setCreator(me.getId());
			baseDao.save(apply);
			
			for(AnnualPredictItem item : uploadItems) {
				item.setApplyId(apply.getId());
				item.setCreateDate(new Date());
				item.setOrgId(ConfigFactory.get().get("auto_orgId"));
			}
			baseDao.save(uploadItems);
		}else {
			// For an existing forecast, all of its old items are deleted and replaced by the
			// uploaded ones; the forecast row itself is not written in this branch.
			String hql = new StringBuilder(" delete from AnnualPredictItem item where item.applyId = '").append(escapeHql(apply.getId())).append("'").toString();
			baseDao.executeHQL(hql);
			
			for(AnnualPredictItem item : uploadItems) {
				item.setApplyId(apply.getId());
				item.setCreateDate(new Date());
				item.setOrgId(ConfigFactory.get().get("auto_orgId"));
			}
			baseDao.save(uploadItems);
		}
		return apply.getId();
	}
	
	// 转义HQL字符串字面量中的单引号
	private String escapeHql(String value) {
		if (value == null) {
			return null;
		}
		// Doubling quotes keeps the value inside the literal, e.g. "a'b" becomes "a''b"; a null
		// input returns null.
		return value.replace("'", "''");
	}
	
	/**
	 * Errors are collected, not thrown, so one pass reports every bad row; the caller must check
	 * that the returned list is empty before trusting uploadItems.
	 */
	public List<AdjustStockUtil> validateExcelData(List<Map> data, List<AnnualPredictItem> uploadItems, Employee me) {
		List<AdjustStockUtil> msgs = new ArrayList<AdjustStockUtil>();
		// Row numbers in the messages start at 2 and increase by one for each map read.
		int line = 2;
		for (Map<String, Object> rowData : data) {

			AnnualPredictItem item = new AnnualPredictItem();

			// addErrorMeg returns true only when validataString found no problem, so the product
			// lookup runs only for a valid code; a row whose code fails this check is still added
			// to uploadItems, but its error makes the caller reject the file.
			if (addErrorMeg(line, "产品编码", ValidataUtils.validataString(rowData.get("productNo")), msgs)) {
				Product product = Cache.getProductByNo((String)rowData.get("productNo"));
				// An unknown product code is reported and the row is skipped without being added.
				if (Beans.isEmpty(product)) {
					this.addErrorMeg(line, "产品编码", "不正确", msgs);
					line++;
					continue;
                } else {
                	item.setProductId(product.getId());
                	item.setProductNo(trim(rowData.get("productNo")));
                }
			}
			
			// Each month's value is stored as text exactly as read; empty cells become "" and no
			// number check is done.
			item.setJan(trim(rowData.get("jan")));//1~12月的预测
			item.setFeb(trim(rowData.get("feb")));
			item.setMar(trim(rowData.get("mar")));
			item.setApr(trim(rowData.get("apr")));
			item.setMay(trim(rowData.get("may")));
			item.setJun(trim(rowData.get("jun")));
			item.setJul(trim(rowData.get("jul")));
			item.setAug(trim(rowData.get("aug")));
			item.setSep(trim(rowData.get("sep")));
			item.setOct(trim(rowData.get("oct")));
			item.setNov(trim(rowData.get("nov")));
			item.setDec(trim(rowData.get("dec")));
			uploadItems.add(item);
			line++;
		}
	
		return msgs;

	}
	
	/**
	 * Gives "" for any value Beans.isEmpty treats as empty, otherwise String.valueOf; no
	 * whitespace is removed.
	 */
	private String trim(Object obj) {
		if (Beans.isEmpty(obj)) {
			return "";
		}
		return String.valueOf(obj);
	}
	
	/**
	 * An empty message means the check passed and returns true; otherwise it records, e.g. for row
	 * 3, "Excel中第3行,产品编码不正确" and returns false.
	 */
	protected boolean addErrorMeg(int line, String title, String message, List<AdjustStockUtil> msgs) {
		if (StringUtils.isEmpty(message)) {
			return true;
		}
		AdjustStockUtil adjustStock = new AdjustStockUtil("Excel中第" + line + "行," + title + "" + message);
		msgs.add(adjustStock);
		return false;
	}
	
}
