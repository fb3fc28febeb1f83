/*
 * Queries gift records through the shared DAO and turns gift status changes into XML text. The two
 * search methods build an HQL string and a positional parameter list in step. For each filled
 * condition field they append one clause and its bound value together, then pass both to the DAO
 * for a paged or a full result. updateGift and approve map a status code to a status label and two
 * listing flags, wrap these with the id and store into Gift elements, and serialize the result
 * through getFormatXml.
 */
package com.garlalin.crm.ygift;

import com.garlalin.crm.view.GiftListView;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.StringUtils;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("YgiftService")
public class YgiftService {

	/**
	 * Every query and id lookup in this service goes through this DAO.
	 */
	@Autowired
	private BaseDao baseDao;
	

	/**
	 * Returns one page of gifts restricted to category STOREGIFT and matching the filled fields of
	 * con; the page size is Constant.DEFAULT_ROWS, and pageno is passed to the DAO as given.
	 */
	public Page getGiftList(GiftListViewCondition con, int pageno) {
		Page page = new Page();
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// The 1=1 lets every optional filter begin with " and", whichever filters are present.
		HQL.append("from GiftListView o where 1=1 and o.bh_gift_category = 'STOREGIFT' ");
		if(StringUtils.isNotEmpty(con.getBh_csn())){
			HQL.append(" and o.bh_csn = ?");
			// Each placeholder is appended in the same order as its argument because ? parameters
			// bind by position; moving one without the other would bind values to the wrong
			// column.
			args.add(con.getBh_csn().trim());
		}
		if(StringUtils.isNotEmpty(con.getBh_storename())){
			HQL.append(" and o.bh_storename like ?");
			// Like-filters wrap the trimmed text in %, so a store name of "tea" matches "Green tea
			// shop".
			args.add("%"+con.getBh_storename().trim()+"%");
		}
		if(StringUtils.isNotEmpty(con.getBh_name())){
			HQL.append(" and o.bh_name like ?");
			args.add("%"+con.getBh_name().trim()+"%");
		}
		if(StringUtils.isNotEmpty(con.getBh_barcode())){
			HQL.append(" and o.bh_barcode like ?");
			args.add("%"+con.getBh_barcode().trim()+"%");
		}
		
		// Both bounds are inclusive: pointsS 100 and pointsE 500 give bh_points >= 100 and <= 500,
		// and a lower bound above the upper bound matches nothing.
		if(con.getBh_pointsS()!=null){
			HQL.append(" and o.bh_points >= ?");
			args.add(con.getBh_pointsS());
		}
		if(con.getBh_pointsE()!=null){
			HQL.append(" and o.bh_points <= ?");
			args.add(con.getBh_pointsE());
		}
		if(StringUtils.isNotEmpty(con.getBh_statusCd())){
			HQL.append(" and o.bh_statusCd = ?");
			args.add(con.getBh_statusCd().trim());
		}
		
		page = baseDao.search(HQL.toString(), args.toArray(),
				Constant.DEFAULT_ROWS, pageno);
		
		return page;
	}
	
	public GiftListView getGiftDetail(GiftListViewCondition condition, int pageno) {

		// Looks the gift up by primary key, using the gift id from the condition.
		GiftListView giftListView =  baseDao.get(GiftListView.class, condition.getBh_giftid());

		return giftListView;
	}
	
	
	/**
	 * Builds a one-Gift XML message from the view; for a status other than Active, unqualified or
	 * Inactive, no Status or flag elements are added, leaving Id, BarCode, GiftName and
	 * OrganizationId.
	 */
	public String updateGift(GiftListView view) {
		Element e = DocumentHelper.createElement("GiftList");
			Element e_sub = e.addElement("Gift");
			getAddElement(e_sub, "Id",view.getBh_giftid());
			getAddElement(e_sub, "BarCode",view.getBh_barcode());
			getAddElement(e_sub, "GiftName",view.getBh_name());
			// Active lists the gift (上架) for both POS and app exchange; unqualified and Inactive
			// delist it (下架).
			if("Active".equals(view.getBh_statusCd())){
				getAddElement(e_sub, "Status", "可用");
				getAddElement(e_sub, "PosExchangeFlag", "上架");
				getAddElement(e_sub, "AppExchangeFlag", "上架");
			}else if("unqualified".equals(view.getBh_statusCd())){
				getAddElement(e_sub, "Status", "不合格");
				getAddElement(e_sub, "PosExchangeFlag", "下架");
				getAddElement(e_sub, "AppExchangeFlag", "下架");
			}else if("Inactive".equals(view.getBh_statusCd())){
				getAddElement(e_sub, "Status", "停用");
				getAddElement(e_sub, "PosExchangeFlag", "下架");
				getAddElement(e_sub, "AppExchangeFlag", "下架");
			}
			
			getAddElement(e_sub, "OrganizationId",view.getBh_storeid());
		Document document = DocumentHelper.createDocument();
		document.add(e);
		String resultXml = getFormatXml(document);
		return resultXml;
	}
	
	
	/**
	 * Adds a child named name under e and returns it; a null or empty value gives an empty
	 * element, so the child tag is present either way.
	 */
	public Element getAddElement(Element e,String name,String value){
		Element sub_Element = e.addElement(name);
		if(StringUtils.isEmpty(value)){
			value = "";
		}
		sub_Element.addText(value);
		return sub_Element;
	}
	
	public String getFormatXml(Document doc){
		String s = "";
		try {
			// An empty indent string with newlines on puts each element on its own line without
			// indentation; UTF-8 is the encoding written in the declaration.
			OutputFormat format = new OutputFormat("", true);
			format.setEncoding("UTF-8");
			StringWriter out = new StringWriter();
			XMLWriter xmlWriter = new XMLWriter(out, format);
			xmlWriter.write(doc);
			xmlWriter.flush();
			s = out.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	
	/**
	 * Applies the same filters as getGiftList but without the STOREGIFT restriction and without
	 * paging, returning every match.
	 */
	public List<GiftListView> getGiftListByArgs(GiftListViewCondition con) {
		StringBuffer HQL = new StringBuffer();
		List<Object> params = new ArrayList<Object>();
		HQL.append("from GiftListView o where 1=1 ");
		if(StringUtils.isNotEmpty(con.getBh_csn())){
			HQL.append(" and o.bh_csn = ?");
			params.add(con.getBh_csn().trim());
		}
		if(StringUtils.isNotEmpty(con.getBh_storename())){
			HQL.append(" and o.bh_storename like ?");
			params.add("%"+con.getBh_storename().trim()+"%");
		}
		if(StringUtils.isNotEmpty(con.getBh_name())){
			HQL.append(" and o.bh_name like ?");
			params.add("%"+con.getBh_name().trim()+"%");
		}
		if(StringUtils.isNotEmpty(con.getBh_barcode())){
			HQL.append(" and o.bh_barcode like ?");
			params.add("%"+con.getBh_barcode().trim()+"%");
		}
		if(con.getBh_pointsS()!=null){
			HQL.append(" and o.bh_points >= ?");
			params.add(con.getBh_pointsS());
		}
		if(con.getBh_pointsE()!=null){
			HQL.append(" and o.bh_points <= ?");
			params.add(con.getBh_pointsE());
		}
		if(StringUtils.isNotEmpty(con.getBh_statusCd())){
			HQL.append(" and o.bh_statusCd = ?");
			params.add(con.getBh_statusCd().trim());
		}
		return baseDao.findEntity(HQL.toString(), params.toArray(), GiftListView.class); 
		
	}
	
	/**
	 * Builds one Gift element per id, loading each gift to get its id and store; returns null when
	 * ids is empty or targetStatus is the empty string.
	 */
	public String  approve(String[] ids,String targetStatus){
		if(ids.length>0&&!"".equals(targetStatus)){
			Element e = DocumentHelper.createElement("GiftList");
			for (String id:ids) {
				Element e_sub = e.addElement("Gift");
				GiftListView giftListView = baseDao.get(GiftListView.class, id);
				getAddElement(e_sub, "Id", giftListView.getBh_giftid());
				// The codes are distinct, so at most one of these three blocks runs; an unknown
				// code leaves only Id and OrganizationId in that Gift.
				if("Active".equals(targetStatus)){

					getAddElement(e_sub, "Status", "可用");
					getAddElement(e_sub, "PosExchangeFlag", "上架");
					getAddElement(e_sub, "AppExchangeFlag", "上架");

				}
				if("unqualified".equals(targetStatus)){
					getAddElement(e_sub, "Status", "不合格");
					getAddElement(e_sub, "PosExchangeFlag", "下架");
					getAddElement(e_sub, "AppExchangeFlag", "下架");
				}
				if("Inactive".equals(targetStatus)){
					getAddElement(e_sub, "Status", "停用");
					getAddElement(e_sub, "PosExchangeFlag", "下架");
					getAddElement(e_sub, "AppExchangeFlag", "下架");
				}
				
				getAddElement(e_sub, "OrganizationId", giftListView.getBh_storeid());
			}
	
			Document document = DocumentHelper.createDocument();
			document.add(e);
			String resultXml = getFormatXml(document);
			return resultXml;
		}else{
			return null;
		}
		
	}

}
