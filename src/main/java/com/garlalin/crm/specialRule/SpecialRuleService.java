/*
 * Manages ProductPartnerRule records that link a supplier, one of its customers and a product.
 * getCustomers pages through the customers in the employee's regions, each left-joined to its rule
 * for one product. updateProduct creates or re-enables rules and adds a missing PartnerProduct
 * with a divide quantity. updateabateProduct puts the current time on existing rules as their
 * invalid date. getExcProductMapByPartnerId builds on getProductPartnerRuleByPartnerId and maps
 * product ids to rules that have no invalid date or one not yet reached, for a partner and the ids
 * the cache relates to it.
 */
package com.garlalin.crm.specialRule;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.PartnerProduct;
import com.garlalin.crm.entity.ProductPartnerRule;
import com.garlalin.crm.product.ProductCondition;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 *<strong>Title:</strong>SpecialRuleService.java<br>
 */
@Service("specialRuleService")
public class SpecialRuleService {
	@Autowired
	private BaseDao baseDao;
	@Autowired
	PersonnelService personnelService;
	@Autowired
	Cache cache;
	/**
	 * The left join keeps customers that have no rule for this product, and c is null for them.
	 * The first three parameters are supplierId and prodno for the with clause, then supplierId
	 * for a.supplierId. Each later clause appends its values to args in the same order as its ?
	 * marks.
	 */
	public Page getCustomers(String supplierId,String prodno,ProductCondition con,int pageno) {
		List<Object> args = new ArrayList<Object>();
		
		// The regions string is pasted into the query text in both IN lists, so it must already be
		// a comma-separated list in HQL literal form.
		String regions = this.personnelService.getFRegionsByUserId(con.getEm().getId());
		args.add(supplierId);
		args.add(prodno);
		args.add(supplierId);
		StringBuffer sf = new StringBuffer();
		sf.append(new StringBuilder("from Customer a left join a.ppRule c with c.supplierId=? and c.productId=? where ( a.areaCode in ("+regions+") or a.bigAreaCode in ("+regions+") ) and a.supplierId=? ").toString());
		if(StringUtils.isNotEmpty(con.getProdname())){
			sf.append(" and a.applyerName like ? ");
			args.add(new StringBuilder("%").append(con.getProdname()).append("%").toString());
		
		}if(StringUtils.isNotEmpty(con.getTrueorflasedate())){
			// "true" keeps customers whose rule has an invalid date. Any other value keeps those
			// where c.invalidDt is null, which includes customers with no rule at all, because c
			// is null for them after the left join.
			if ("true".equals(con.getTrueorflasedate())) {
				sf.append("and c.invalidDt is not null ");
			} else {
				sf.append("and c.invalidDt is null ");
			}	 
		}
		if (StringUtils.isNotEmpty(con.getNo())) {
			String applyerCodes = con.getNo();
			String[] applyerCode = new String[]{applyerCodes};
			// Codes may be split by an ASCII or a full-width comma. A single code with no comma
			// is matched as given.
			if (applyerCodes.contains(",")) {
				applyerCode = applyerCodes.split(",");
			} else if (applyerCodes.contains("，")) {
				applyerCode = applyerCodes.split("，");
			}
			if (applyerCode != null) {
				sf.append(" and a.applyerCode in ( ");
				// Example: "A,B" appends " and a.applyerCode in ( ?,? )" and adds A and B to args.
				for (int i = 0; i < applyerCode.length; i++) {
					sf.append(i==0?"?":",?");
					args.add(applyerCode[i]);
				}
				sf.append(" )");
			}
		}
		if(StringUtils.isNotEmpty(con.getSaleChannelTypeCode())){
			sf.append(" and a.partnerChnlType = ? ");
			args.add(con.getSaleChannelTypeCode());
		}if(StringUtils.isNotEmpty(con.getAreaCode())){
			sf.append(" and a.areaCode = ? ");
			args.add(con.getAreaCode());
		}if(StringUtils.isNotEmpty(con.getBigAreaCode())){
			sf.append(" and a.bigAreaCode = ? ");
			args.add(con.getBigAreaCode());
		}
		if(StringUtils.isNotEmpty(con.getTrueorflase())){
           // Unlike the invalid date filter, this checks through a subquery whether any rule
           // exists for the supplier and product, whatever its invalid date.
           if ("true".equals(con.getTrueorflase())) {
        	   sf.append(" and a.applyerId in (select d.applyerId from Customer d,ProductPartnerRule e where d.applyerId=e.partnerId and e.supplierId=? and e.productId=?) ");
				args.add(supplierId);
				args.add(prodno);
			} else {
				sf.append(" and a.applyerId not in (select d.applyerId from Customer d,ProductPartnerRule e where d.applyerId=e.partnerId and e.supplierId=? and e.productId=?) ");
				args.add(supplierId);
				args.add(prodno);
			}
		}
		// Keeps customers whose startdate has passed and whose enddate is not before now. A null
		// enddate is replaced by DateUtils.getEndTime() so that it passes. The arguments are added
		// in the order now, end time, now to match the three ? marks.
		sf.append(" and a.startdate <= ? and nvl(a.enddate,?) >= ? ");
		args.add(DateUtils.now());
		args.add(DateUtils.getEndTime());
		args.add(DateUtils.now());
		sf.append(" order by a.bigAreaCode,a.areaCode ");
		// The page size is fixed at 500 rows here, not the default row count.
		Page page = baseDao.search(sf.toString(),args.toArray(),500,pageno);
		return page;
	}
	/**
	 * For each customer id, the rule is looked up by supplier, customer and product, or created. A
	 * PartnerProduct is created only if none exists for the customer and product. The rule is then
	 * saved with its invalid date cleared.
	 */
	public void updateProduct(String[] ids,int pageno,String productId,Employee em) throws Exception{
		for(int i = 0; i<ids.length; i++){
			Object[] args = new Object[]{ids[i],productId};
			Object[] argsRule = new Object[]{em.getCurrentPartner().getId(),ids[i],productId};
			String partnerId = ids[i];
			PartnerProduct partnerProduct = null;
			ProductPartnerRule ppRule = null;
			List<PartnerProduct> list = baseDao.findEntity("from PartnerProduct where partnerId=? and productId=?", args, PartnerProduct.class);
			List<ProductPartnerRule> listRule = baseDao.findEntity("from ProductPartnerRule where supplierId=? and partnerId=? and productId=?", argsRule, ProductPartnerRule.class);
			
			if(listRule.isEmpty()){
				ppRule = new ProductPartnerRule();
				ppRule.setPartnerId(partnerId);
				ppRule.setProductId(productId);
				ppRule.setSupplierId(em.getCurrentPartner().getId());
				ppRule.fillInitData(em);
				
			}else{
				ppRule = listRule.get(0);
				ppRule.updateLastData(em);
				
			}
			
			if(list.isEmpty()){
				partnerProduct = new PartnerProduct();
				partnerProduct.setPartnerId(partnerId);
				partnerProduct.setProductId(productId);
				// A top-level partner (no parent id) gives the product's minUnit. Any other
				// partner copies the divide quantity from its own PartnerProduct for this product,
				// and falls back to minUnit when that is null. That row must exist, otherwise
				// get(0) throws and the controller replies "false".
				if(em.getCurrentPartner().getParPartnerId()==null){
					partnerProduct.setDivideQuantity(baseDao.get(Product.class, productId).getMinUnit());
			
				}else{
					PartnerProduct partnerProd = baseDao.findEntity("from PartnerProduct a where a.productId=? and a.partnerId=? ", new Object[]{productId,em.getCurrentPartner().getId()}, PartnerProduct.class).get(0);
					 if(partnerProd.getDivideQuantity() != null){
						 partnerProduct.setDivideQuantity(partnerProd.getDivideQuantity());
					 }else{
						 partnerProduct.setDivideQuantity(baseDao.get(Product.class, productId).getMinUnit());
					 }
				}
				partnerProduct.fillInitData(em);
				baseDao.saveOrUpdate(partnerProduct);
				
				
			}
			// Clearing the invalid date on both new and existing rules makes a withdrawn rule
			// active again.
			ppRule.setInvalidDt(null);
			
			baseDao.saveOrUpdate(ppRule);
			
		}
	}
	/**
	 * 产品撤退 
	 * <b>function: updateabateProduct </b><br/>
	 * @param id
	 * @param pageno
	 * @param prodno
	 * @param e
	 * @throws Exception <br/>
	 */
	public void updateabateProduct(String[] id,int pageno,String prodno,Employee e) throws Exception{
		// Ids that have no rule are skipped; withdrawal never creates a rule.
		for(int i = 0; i<id.length; i++){
			Object[] args = new Object[]{e.getCurrentPartner().getId(),id[i],prodno};
			ProductPartnerRule ppRule = null;
			List<ProductPartnerRule> listRule = baseDao.findEntity("from ProductPartnerRule where supplierId=? and partnerId=? and productId=?", args, ProductPartnerRule.class);
			if(!listRule.isEmpty()){
				ppRule = listRule.get(0);
				ppRule.setInvalidDt(DateUtils.now());
				ppRule.fillInitData(e);	
				baseDao.saveOrUpdate(ppRule);
			}
		}
	}	
	public List<ProductPartnerRule> getProductPartnerRuleByPartnerId(String partnerId){
		// The related ids from the cache are pasted into the IN list as text. A rule counts if its
		// invalid date is null or not earlier than the current moment, time included.
		String ids = cache.getRelatedIds(partnerId);
		List<ProductPartnerRule> ppRule = baseDao.findEntity(new StringBuilder("from ProductPartnerRule where partnerId in (").append(ids).append(") and (invalidDt >= ? or invalidDt is null)").toString(), new Object[]{new Date()}, ProductPartnerRule.class);
	    return ppRule;
	}
	
	/**
	 * <b>getExcProductMapByPartnerId(获取该经销商或其下面的客户不发货的产品及原因,key为产品id,value为失效规则对象)</b><br/>
	 * @param partnerId
	 * @return<br/>
	 */
	public Map<String,ProductPartnerRule> getExcProductMapByPartnerId(String partnerId){
		List<ProductPartnerRule> ppRule = this.getProductPartnerRuleByPartnerId(partnerId);
		Map<String,ProductPartnerRule> exclProduct =  new HashMap<String, ProductPartnerRule>();
		// If two rules share a product id, the one later in the list stays, because put overwrites
		// the earlier entry.
		for(ProductPartnerRule rule : ppRule){
			exclProduct.put(rule.getProductId(), rule);
		}
		return exclProduct;
	}
	
}
