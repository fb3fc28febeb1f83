/*
 * Looks up products for the current partner organisation or a given partner, loads one product by
 * id, and sends new or updated products to a remote service over HTTP, reading back its JSON
 * reply. An Excel import runs in order: readExcel turns each sheet row into a keyed map,
 * validateExcel checks every map against cached dictionaries and the supplied subtypes, and
 * batchAddProduct posts the data and reports rows the remote side rejected. All database access
 * goes through the injected DAO with positional HQL parameters.
 */
package com.garlalin.crm.productManage;

import com.alibaba.fastjson.JSON;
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
import com.garlalin.util.Beans;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("productManageService")
public class ProductManageService extends BaseService{
	
	
	/**
	 * Shared DAO behind both HQL searches and the lookup by id.
	 */
	@Autowired
	private BaseDao baseDao;
	/**
	 * 查询当前合作伙伴组织下的产品
	 */
	public Page findPartners(ProductCondition con,int pageno,int rows){
		// Each optional filter appends its clause and its value together, so args stays in the
		// same order as the ? placeholders; the organisation id is written into the string itself.
		StringBuffer HQL=new StringBuffer();
		List<Object> args=new ArrayList<Object>();
		HQL.append("from Product where orgId='"+this.getCurrentEmployee().getCurrentPartner().getOrganizationid()+"' ");
		// Number and name filters are substring matches: a value of "A1" becomes "%A1%" and
		// matches "XA12".
		if(StringUtils.isNotEmpty(con.getNo())){
			HQL.append(" and no like ?");
			args.add("%"+con.getNo()+"%");
		}
		if(con!=null&&StringUtils.isNotEmpty(con.getProdname())){
			HQL.append(" and name like ?");
			args.add("%"+con.getProdname()+"%");
		}
		if(con!=null&&StringUtils.isNotEmpty(con.getSubType())){
			HQL.append(" and subType = ?");
			args.add(con.getSubType());
		}
		if(con!=null&&StringUtils.isNotEmpty(con.getEasNo())){
			HQL.append(" and easNo = ?");
			args.add(con.getEasNo());
		}
		if(con!=null&&StringUtils.isNotEmpty(con.getBrand())){
			HQL.append(" and brand = ?");
			args.add(con.getBrand());
		}
		if(con!=null&&StringUtils.isNotEmpty(con.getStatus())){
			HQL.append(" and status = ?");
			args.add(con.getStatus());
		}
		// Rows without a product number are left out, and the newest products come first.
		HQL.append(" and no is not null order by createDt desc ");
		// The DAO takes the page size before the page number, the reverse of this method's
		// parameters.
		return baseDao.search(HQL.toString(), args.toArray(), rows, pageno);
	}
	
	public Page getProductStock(String id,ProductCondition con,int pageno,int rows,Contact contact){
		StringBuffer hql=new StringBuffer();
		List<Object> args=new ArrayList<Object>();
		// The id goes in first because it binds b.partnerId, the first placeholder in the base
		// query.
		args.add(id);
		hql.append("select a from Product a,PartnerProduct b where a.id=b.productId and b.partnerId=? ");
		// The organisation filter applies only when a contact with a partner organisation id is
		// given.
		if(contact!=null&&StringUtils.isNotEmpty(contact.getPartnerOrgId())){
			hql.append(" and a.orgId=? ");
			args.add(contact.getPartnerOrgId());
		}
		if(StringUtils.isNotEmpty(con.getNo())){
			hql.append(" and a.no like ? ");
			args.add("%"+con.getNo()+"%");
		}
		if(StringUtils.isNotEmpty(con.getProdname())){
			hql.append(" and a.name like ?");
			args.add("%"+ con.getProdname()+"%");
		}
		if(con!=null&&StringUtils.isNotEmpty(con.getSubType())){
			hql.append("and a.subType = ?");
			args.add(con.getSubType());
		}
		if(con!=null&&StringUtils.isNotEmpty(con.getEasNo())){
			hql.append(" and a.easNo = ?");
			args.add(con.getEasNo());
		}
		if(con!=null&&StringUtils.isNotEmpty(con.getBrand())){
			hql.append(" and a.brand = ?");
			args.add(con.getBrand());
		}
		if(con!=null&&StringUtils.isNotEmpty(con.getStatus())){
			hql.append(" and a.status = ?");
			args.add(con.getStatus());
		}
		// Unlike findPartners, results are ordered by product number, not creation date.
		hql.append(" and a.no is not null order by a.no ");
		Page page= baseDao.search(hql.toString(), args.toArray(), rows, pageno);
		return page;
	}
	
	public  Product findProductById(String id) {
		return this.baseDao.get(Product.class, id);
	}
	

	
	/**
	 * 新产品新增/更新
	 * @param url 地址
	 * @param param 参数
	 */
	public String addOrUpdateProductToEasBy(String url , Map<String, String> param){
		// A null reply means no response was read, and it is reported as a failed call.
		String result =EasRequestHelper.getInstance().sendBody(url, param);
		if(result==null) throw new AppException("0010","调用ESB接口失败");
		// The reply must carry errorCode "00"; any other value fails with the reply's
		// errorMessage.
		Map<String, Object> data = (Map<String, Object>) JSON.parseObject(result, Map.class);
		if (!"00".equals(data.get("errorCode"))) {
			throw new AppException("0010","调用ESB接口失败,原因："+data.get("errorMessage"));
		}
		// The nested returnObject must also report rtn "100", or the call fails with its rtnDesc;
		// on success the new MemberId string is returned.
		Map<String, Object> sibeleData = (Map<String, Object>) data.get("returnObject");
		if ("00".equals(data.get("errorCode"))&&!"100".equals(sibeleData.get("rtn"))) {
			throw new AppException("0010","调用Sieble接口失败,原因："+sibeleData.get("rtnDesc"));
		}
		return (String) sibeleData.get("MemberId");
	}
	
	/**
	 * Checks every row and every field rather than stopping at the first error, and returns one
	 * message per problem; an empty result means the import can proceed. Rows are counted from 1,
	 * so a third row with no name and a price of "abc" adds two messages that both name row 3.
	 */
	public List<String> validateExcel(List<Map<String, String>> productList,List<ProductType> productSubType){
		List<String> messages = new ArrayList<String>();
		int line = 0;
		for (Map<String, String> product : productList) {
			line++;
			if(StringUtils.isEmpty(product.get("name"))){
				messages.add("第"+line+"行数据中,产品名称不能为空");
			}
			if(StringUtils.isEmpty(product.get("brandName"))){
				messages.add("第"+line+"行数据中,品牌不能为空");
			}else{
				// The brand name must resolve to an item of the cached brand dictionary.
				if(Beans.isEmpty(Cache.getItemType("TCBJ_PRODUCT_BRAND", product.get("brandName"))))
					messages.add("第"+line+"行数据中,品牌不正确");
			}
			if(StringUtils.isEmpty(product.get("outCoding"))){
				messages.add("第"+line+"行数据中,ERP产品编号不能为空");
			}
			if(StringUtils.isEmpty(product.get("type"))){
				messages.add("第"+line+"行数据中,产品类型不能为空");
			}else{
				if(!"产品".equals(product.get("type"))){
					messages.add("第"+line+"行数据中,产品类型只能为产品");
				}
			}
			// The subtype must exactly equal the name of one of the supplied product types.
			if(!StringUtils.isEmpty(product.get("subType"))){
				boolean result = true;
				for(ProductType productType:productSubType){
					if(productType.getSubTypeName().equals(product.get("subType"))){
						result = false;
						break;
					}
				}
				if(result){
					messages.add("第"+line+"行数据中,产品子类型不正确");
				}
			}else{
				messages.add("第"+line+"行数据中,产品子类型不能为空");
			}
			if(StringUtils.isEmpty(product.get("price"))){
				messages.add("第"+line+"行数据中,零售价不能为空");
			}else{
				try {
					// Zero passes; "-1" gives the below-zero message, and text such as "abc" is
					// caught and reported as non-numeric.
					Double price = Double.parseDouble(product.get("price"));
					if(price<0)messages.add("第"+line+"行数据中,零售价不能小于0");
				} catch (Exception e) {
					messages.add("第"+line+"行数据中,零售价只能为数字");
				}
			}
			if(StringUtils.isEmpty(product.get("saleUnit"))){
				messages.add("第"+line+"行数据中,最小包装数不能为空");
			}else{
				try {
					Double saleUnit = Double.parseDouble(product.get("saleUnit"));
					if(saleUnit<0)messages.add("第"+line+"行数据中,最小包装数不能小于0");
				} catch (Exception e) {
					messages.add("第"+line+"行数据中,最小包装数只能为数字");
				}
			}

			if(StringUtils.isEmpty(product.get("unit"))){
				messages.add("第"+line+"行数据中,单位不能为空");
			}else{
				// The following coded fields must match a value in their cached dictionary; empty
				// values are reported before any lookup.
				validateParam("TCBJ_UNIT_TYPE",product.get("unit"),"单位",line,messages);
			}
			
			if(StringUtils.isEmpty(product.get("productFormulations"))){
				messages.add("第"+line+"行数据中,产品剂型不能为空");
			}else{
				validateParam("TCBJ_PRODUCT_USE_TYPE",product.get("productFormulations"),"产品剂型",line,messages);
			}
			
			if(StringUtils.isEmpty(product.get("description"))){
				messages.add("第"+line+"行数据中,产品规格描述不能为空");
			}
			
			if(StringUtils.isEmpty(product.get("highlightFlg"))){
				messages.add("第"+line+"行数据中,是否高亮显示不能为空");
			}else{
				validateParam("YON",product.get("highlightFlg"),"是否高亮显示",line,messages);
			}
			
			if(StringUtils.isEmpty(product.get("valuationFlg"))){
				messages.add("第"+line+"行数据中,是否免费计价不能为空");
			}else{
				validateParam("YON",product.get("valuationFlg"),"是否免费计价",line,messages);
			}
			
			if(StringUtils.isEmpty(product.get("status"))){
				messages.add("第"+line+"行数据中,状态不能为空");
			}else{
				validateParam("TCBJ_STORE_RULE_STATUS",product.get("status"),"状态",line,messages);
			}
			
		}
		return messages;
	}
	
	/**
	 * Scans the cached items of the given dictionary type for one whose value equals data, and
	 * adds a "not correct" message for the field when none matches.
	 */
	private void validateParam(String type,String data,String Fieldname,int line,List<String> messages){
		boolean result = true;
		List<DictionaryItem> items = new ArrayList<DictionaryItem>();
		items = Cache.getItems(type);
		for (DictionaryItem item:items){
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
	 * 读取客户端excel中的数据
	 */
	public List<Map<String, String>> readExcel(String realPath){
		// Columns are read by fixed position, 0 to 14, so each row needs at least 15 cells in the
		// expected order.
		List<List<Object>> datas = new ArrayList<List<Object>>();
		List<Map<String, String>> productList = new ArrayList<Map<String, String>>();
		datas = ExcelHandle.readExcel(realPath);
		for(List<Object> list:datas){
			Map<String ,String> param = new HashMap<String, String>();
			param.put("name", (String)list.get(0));
			param.put("brandName", (String)list.get(1));
			// Only the ERP product number is trimmed, so stray spaces in other cells reach
			// validation unchanged.
			param.put("outCoding", ((String)list.get(2)).trim());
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
			param.put("extCode", (String)list.get(14));
			// Every row also gets a fixed source tag and the organisation name from configuration,
			// which the remote service receives.
			param.put("source", "TCBJCRM");
			param.put("organization", StringUtils.getConfigure("esbOrgName"));
			productList.add(param);
		}
		return productList;
	}
	
	/**
	 * 批量新增产品
	 */
	public List<String> batchAddProduct(Map<String, String> param){
		// Failures are returned as messages instead of thrown, so the caller can show them next to
		// validation errors.
		String url = StringUtils.getConfigure("esb_batchAddProduct");
		String result = EasRequestHelper.getInstance().sendBody(url, param);
		List<String> msg = new ArrayList<String>();
		if(result==null){
			msg.add("调用ESB接口失败");
			return msg;
		}
		Map<String, Object> data = (Map<String, Object>) JSON.parseObject(result, Map.class);
		// Only errorCode "01" counts as a whole-request failure here; otherwise returnObject is
		// read as a list with one result per product.
		if ("01".equals(data.get("errorCode"))) {
			msg.add("调用ESB接口失败,原因："+data.get("errorMessage"));
			return msg;
		}
		List<Map<String, Object>> sibeleData = (List<Map<String, Object>>) data.get("returnObject");
		StringBuffer rtnEasCode = new StringBuffer();
		String rtnDesc = "";
		for (int i = 0; i < sibeleData.size(); i++) {
			Map<String, Object> rtn = sibeleData.get(i);
			// Entries with rtn "110" are collected; rtnDesc keeps only the last such description.
			// An entry at index 0, 10, 20 and so on adds a line break after its code, so failures
			// at indices 0 and 3 give "A,</br>B,".
			if("110".equals(rtn.get("rtn"))){
				rtnDesc = (String) rtn.get("rtnDesc");
				if(i%10==0){
					rtnEasCode.append(rtn.get("easCode")).append(",").append("</br>");
				}else{
					rtnEasCode.append(rtn.get("easCode")).append(",");
				}
			}
		}
		// A message is added only if some product failed; an empty list means every product was
		// accepted.
		if(StringUtils.isNotEmpty(rtnEasCode.toString())){
			msg.add("ERP产品编号分别为"+rtnEasCode+"的产品新增失败，失败原因为siebel报错："+rtnDesc);
		}
		
		return msg;
	}
	
}
