/*
 * Serves the product-management screens in two ways. Its query methods page through products that
 * belong to the current partner's organization or are linked to a given partner, and it loads one
 * product by id. Its write methods post products to an external service through EasRequestHelper
 * and read the JSON reply. Single saves turn the reply into a returned MemberId or an
 * AppException, while a batch save turns it into a list of messages. For bulk import, readExcel
 * builds one field map per spreadsheet row, and validateExcel reads those same keys and returns
 * one message per problem found.
 */
package com.garlalin.crm.productManage;

import com.alibaba.fastjson.JSON;
import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.base.BaseService;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.product.ProductCondition;
import com.garlalin.crm.upload.ExcelHandle;
import com.garlalin.crm.util.EasRequestHelper;
import com.garlalin.crm.view.Contact;
import com.garlalin.crm.view.DictionaryItem;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("productManageService")
public class ProductManageService extends BaseService  {
	
	@Autowired
	private BaseDao baseDao;
	
	/**
	 * Builds HQL over Product limited to the current employee's partner organization. Each
	 * non-empty filter adds a clause with a positional ? and appends its value to args in the same
	 * order. For example, a no of A1 adds "and no like ?" bound to %A1%, while subType and easNo
	 * must match exactly.
	 */
	public Page findPartners(ProductCondition con, int pageno, int rows){
	
		StringBuffer HQL=new StringBuffer();
		List<Object> args=new ArrayList<Object>();
		
		// The organization id is written into the query text rather than bound, so args holds only
		// the filter values.
		HQL.append("from Product where orgId='"+getCurrentEmployee().getCurrentPartner().getOrganizationid()+"' ");
		if (StringUtils.isNotEmpty(con.getNo()))
		{
			HQL.append(" and no like ?");
			args.add("%"+con.getNo()+"%");
		}
		if (con !=null && StringUtils.isNotEmpty(con.getProdname()))
		{
			HQL.append(" and name like ?");
			args.add("%"+con.getProdname()+"%");
		}	
		if (con!=null&&StringUtils.isNotEmpty(con.getSubType())){
			
			HQL.append(" and subType = ?");
			args.add(con.getSubType());
		}
		if (con!=null&&StringUtils.isNotEmpty(con.getEasNo())){
				
			HQL.append(" and easNo = ?");
			args.add(con.getEasNo());
		}
		
		// Rows whose no is null are left out, and sorting by no is appended last so it follows
		// every where clause; baseDao.search then returns page pageno of size rows.
		HQL.append(" and no is not null order by no ");
		return baseDao.search(HQL.toString(), args.toArray(), rows, pageno);
	}
	
	/**
	 * Pages through products linked to a partner through PartnerProduct, with the same filters as
	 * findPartners plus an optional limit to the contact's partner organization.
	 */
	public Page getProductStock(String id,ProductCondition con,int pageno,int rows, Contact contact){
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// The partner id is added first because its ? is the first one in the query text, and
		// every later clause keeps this pairing of clause and value.
		args.add(id);
		hql.append("select a from Product a,PartnerProduct b where a.id=b.productId and b.partnerId=? ");
		if(null != contact && StringUtils.isNotEmpty(contact.getPartnerOrgId())){
			hql.append(" and a.orgId=? ");
			args.add(contact.getPartnerOrgId());
		}
		if(StringUtils.isNotEmpty(con.getNo())){
			hql.append(" and a.no like ? ");
			args.add("%"+con.getNo()+"%");		
		}
		if(StringUtils.isNotEmpty(con.getProdname())){
			hql.append(" and a.name like ?");
			args.add("%"+con.getProdname()+"%");
		}	
		if (con!=null&&StringUtils.isNotEmpty(con.getSubType())){
			
			hql.append("and a.subType = ?");
			args.add(con.getSubType());
		}
		if (con!=null&&StringUtils.isNotEmpty(con.getEasNo())){
				
			hql.append(" and a.easNo = ?");
			args.add(con.getEasNo());
		}
		 hql.append(" and a.no is not null order by a.no ");
		 Page page=baseDao.search(hql.toString(), args.toArray(), rows, pageno);
		 return page;
	}
	public Product findProductById(String id){
		return (Product)baseDao.get(Product.class, id);
	}
	/**
	 * 新增或者修改产品信息至EAS
	 * @param url
	 * @param param
	 * @return
	 */
	public String addOrUpdateProductToEasBy(String url,final Map<String,String> param){
		// A null reply from sendBody is treated as a failed call.
		String result = EasRequestHelper.getInstance().sendBody(url, param);
		if(result == null){
			throw new AppException("0010", "调用ESB接口失败");
		}
		// The reply carries errorCode, errorMessage and returnObject, and errorCode 01 means the
		// service call itself failed.
		Map<String,Object> data = (Map<String, Object>) JSON.parseObject(result, Map.class);
		if("01".equals(data.get("errorCode"))){
			throw new AppException("0010", "调用ESB接口失败,原因："+data.get("errorMessage"));
		}
		Map<String,Object> sibeleData = (Map<String, Object>) data.get("returnObject");
		// With errorCode 00 the nested returnObject holds the downstream result, where rtn 100 is
		// success and any other rtn raises its rtnDesc; on success the MemberId field is returned.
		if("00".equals(data.get("errorCode"))&&!"100".equals(sibeleData.get("rtn"))){
			throw new AppException("0010", "调用Sieble接口失败,原因："+sibeleData.get("rtnDesc"));
		}
		
		return (String) sibeleData.get("MemberId");
	}
	/**
	 * 批量导入产品验证
	 * @param productList
	 * @param productSubType
	 * @return
	 */
	public List<String> validateExcel(List<Map<String,String>> productList,List<ProductType> productSubType){
		// Every row is checked against every rule without stopping early, so one row can add
		// several messages, and an empty list means all rows passed.
		List<String> messages = new ArrayList<String>();
		int line = 0;
		for (Map<String,String> product : productList) {
			// Rows are numbered from 1, so the first map in productList is reported as row 1.
			line++;
			//	名称
			if(StringUtils.isEmpty(product.get("name"))){
				messages.add("第"+line+"行数据中,产品名称不能为空");
			}
			//	编号
			if(StringUtils.isEmpty(product.get("code"))){
				messages.add("第"+line+"行数据中,产品编号不能为空");
			}
			//	ERP产品编号
			if(StringUtils.isEmpty(product.get("outCoding"))){
				messages.add("第"+line+"行数据中,ERP产品编号不能为空");
			}
			//	产品类型
			if(StringUtils.isEmpty(product.get("type"))){
				messages.add("第"+line+"行数据中,产品类型不能为空");
			}else {
				// The type must equal this exact literal; any other non-empty value is rejected.
				if(!"产品".equals(product.get("type"))){
					messages.add("第"+line+"行数据中,产品类型只能为产品");
				}
			}
			//	产品子类型
			if(!StringUtils.isEmpty(product.get("subType"))){
				// result stays true until a configured subtype name matches, so true here means
				// the value was not found.
				boolean result = true;
				for (ProductType productType : productSubType) {
					if(productType.getSubTypeName().equals(product.get("subType"))){
						result = false;
						break;
					}
				}
				if(result){
					messages.add("第"+line+"行数据中,产品子类型不正确");	
				}
			}else {
				messages.add("第"+line+"行数据中,产品子类型不能为空");
			}
			//	产品价格
			if(StringUtils.isEmpty(product.get("price"))){
				messages.add("第"+line+"行数据中,产品价格不能为空");
			}else{
				try{
					// parseDouble throws on text such as abc, which the catch reports as
					// non-numeric; -1 parses and is reported as below zero, while 0 passes.
					Double price = Double.parseDouble(product.get("price"));
					if(price<0){
						messages.add("第"+line+"行数据中,产品价格不能小于0");
					}
				}catch (Exception e) {
					messages.add("第"+line+"行数据中,产品价格只能为数字");
				}
				
			}
			//	最小包装数
			if(!StringUtils.isEmpty(product.get("saleUnit"))){
				try{
					Double price = Double.parseDouble(product.get("saleUnit"));
					if(price<0){
						messages.add("第"+line+"行数据中,最小包装数不能小于0");
					}
				}catch (Exception e) {
					messages.add("第"+line+"行数据中,最小包装数只能为数字");
				}
			}
			//	产品单位
			if(!StringUtils.isEmpty(product.get("unit"))){
				// The remaining optional fields must each match a value in the dictionary named by
				// the first argument.
				validateParam("TCBJ_UNIT_TYPE", product.get("unit"), "产品单位", line, messages);
			}
			//	剂型
			if(!StringUtils.isEmpty(product.get("productFormulations"))){
				validateParam("TCBJ_PRODUCT_USE_TYPE", product.get("productFormulations"), "产品剂型", line, messages);
			}
			//是否高亮显示
			if(!StringUtils.isEmpty(product.get("highlightFlg"))){
				validateParam("YON", product.get("highlightFlg"), "是否高亮显示", line, messages);
			}
			//是否免费计价
			if(!StringUtils.isEmpty(product.get("valuationFlg"))){
				validateParam("YON", product.get("valuationFlg"), "是否免费计价", line, messages);
			}
			//状态
			if(!StringUtils.isEmpty(product.get("status"))){
				validateParam("TCBJ_STORE_RULE_STATUS", product.get("status"), "状态", line, messages);
			}
		}
		return messages;
	}
	
	/**
	 * Adds one message naming Fieldname when no dictionary item of the given type has a val
	 * exactly equal to data; matching is case-sensitive and needs no trimming.
	 */
	private void validateParam(String type,String data,String Fieldname,int line,List<String> messages){
		boolean result = true;
		List<DictionaryItem> items = new ArrayList<DictionaryItem>();
		items = Cache.getItems(type);
		for (DictionaryItem item : items) {
			if(item.getVal().equals(data)){
				result = false;
				break;
			}
		}
		if(result){
			messages.add("第"+line+"行数据中,"+Fieldname+"不正确");	
		}
	}
	/**
	 * 读取excel产品包含的信息
	 * @param realPath
	 * @return
	 */
	public List<Map<String,String>> readExcel(String realPath){
		
		List<List<Object>> datas = new ArrayList<List<Object>>();
		List<Map<String,String>> productList = new ArrayList<Map<String,String>>();
		datas = ExcelHandle.readExcel(realPath);
		
		// Cells are read by position 0 to 13, so each row needs at least 14 entries and each of
		// them must be a String or null, otherwise get or the cast throws.
		for (List<Object> list : datas) {
			Map<String,String> param = new HashMap<String, String>();
			param.put("name", (String)list.get(0));
			param.put("code", (String)list.get(1));
			param.put("outCoding", (String)list.get(2));
			param.put("type", (String)list.get(3));
			param.put("subType", (String)list.get(4));
			param.put("price", (String)list.get(5));
			param.put("unit", (String)list.get(6));
			param.put("saleUnit", (String)list.get(7));
			param.put("barCode", (String)list.get(8));
			param.put("productFormulations", (String)list.get(9));
			param.put("description", (String)list.get(10));
			param.put("highlightFlg", (String)list.get(11));
			param.put("valuationFlg", (String)list.get(12));
			param.put("status", (String)list.get(13));
			// These three values are the same for every row and come from a constant and
			// configuration, not from the sheet.
			param.put("source", "TCBJCRM");
			param.put("organization", ConfigFactory.get().get("esbOrgName"));
			param.put("brandName", ConfigFactory.get().get("system"));
			
			productList.add(param);
		}
		return productList;
	}
	
	/**
	 * 批量新增接口
	 * @param param
	 * @return
	 */
	public List<String> batchAddProduct(Map<String,String> param){
		// Unlike addOrUpdateProductToEasBy, failures here are returned as messages rather than
		// thrown, so an empty list means no failure was reported.
		String url = ConfigFactory.get().get("esb_batchAddProduct");
		
		String result = EasRequestHelper.getInstance().sendBody(url,param);
		List<String> msg = new ArrayList<String>();
		if(result == null){
			msg.add("调用ESB接口失败");
			return msg;
		}
		Map<String,Object> data = (Map<String, Object>) JSON.parseObject(result, Map.class);
		if("01".equals(data.get("errorCode"))){
			msg.add("调用ESB接口失败,原因："+data.get("errorMessage"));
			return msg;
		}
		// returnObject is a list with one result per product, and only entries whose rtn is 110
		// produce a message, identified by easCode.
		List<Map<String,Object>> sibeleData = (List<Map<String, Object>>) data.get("returnObject");
		for (Map<String, Object> rtn : sibeleData) {
			if("110".equals(rtn.get("rtn"))){
				msg.add("ERP产品编号为 "+rtn.get("easCode")+" 的产品新增失败，失败原因为siebel报错："+rtn.get("rtnDesc"));
			}
		}
		return msg;
	}
}
