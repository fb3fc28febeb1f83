/*
 * Serves product lookups and assigns products to partners, with every database access going
 * through the shared BaseDao. Most read methods build an HQL or native SQL string alongside a
 * parallel args list. Each optional clause is appended together with its positional values, so
 * placeholder order and argument order stay aligned. The result goes to baseDao.search for one
 * page, or to findEntity/findBySql for a full list. Write methods look up PartnerProduct and
 * PartnerProductREL rows by supplier, partner and product, then create them, re-activate them, or
 * set invalidDt or isDisplay, and save. Scope usually comes from the current employee's current
 * partner, read afresh on each call.
 */
package com.garlalin.crm.product;

import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.base.BaseService;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.PartnerProduct;
import com.garlalin.crm.entity.PartnerProductCancel;
import com.garlalin.crm.entity.PartnerProductREL;
import com.garlalin.crm.partner.PartnerCondition;
import com.garlalin.crm.partner.PartnerService;
import com.garlalin.crm.shoppeorder.ShoppeOrderService;
import com.garlalin.crm.stock.StockService;
import com.garlalin.crm.util.ImportData;
import com.garlalin.crm.view.Contact;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.EmployeePartner;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.MathUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service(value = "ProductService")
public class ProductService extends BaseService {
	/**
	 * Data access used by most methods here; the services below are only consulted where a query
	 * needs regions, the partner kind, stock quantities or shop order occupancy.
	 */
	@Autowired
	private BaseDao baseDao;
	@Autowired
	PersonnelService personnelService;
	@Autowired
	PartnerService partnerService;
	@Autowired
	StockService stockService;
	@Autowired
	ShoppeOrderService shoppeOrderService;
	@Autowired
	Cache cache;

	// 获取产品信息
	public Product get(String id) {
		return baseDao.get(Product.class, id);
	}
	
	/**
	 * Only the first row for the partner and product pair is taken, so if several rows share the
	 * pair the rest are ignored.
	 */
	public PartnerProduct getPartnerProduct(String partnerId, String productId){		
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		
		hql.append("from PartnerProduct where partnerId = ? and productId = ? ");
		args.add(partnerId);
		args.add(productId);
		
		PartnerProduct p = baseDao.findFirstEntity(hql.toString(), args.toArray(), PartnerProduct.class);
		return p;
	}

	/**  
	 * 
	 *
	 * 查询产品全部分销商,显示事业部
	 * @return
	 */
	public Page findPartners(ProductCondition con, String no, int pageno) {
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// The organization id of the current employee's current partner is spliced into the text,
		// limiting results to that organization's products.
		HQL.append("from Product where orgId='" + getCurrentEmployee().getCurrentPartner().getOrganizationid() + "' ");
		if (StringUtils.isNotBlank(no)) {
			HQL.append(" and no like ?");
			// The number becomes a substring pattern, so "A12" is bound as "%A12%"; blank input
			// adds no clause and its argument is not added either.
			args.add(new StringBuilder("%").append(no).append("%").toString());
		}
		if (con != null && StringUtils.isNotBlank(con.getProdname())) {
			HQL.append(" and name like ?");
			args.add(new StringBuilder("%").append(con.getProdname()).append("%").toString());
		}
		if (con != null && StringUtils.isNotBlank(con.getSubType())) {
			HQL.append(" and subType = ?");
			args.add(con.getSubType());
		}
		// Products with no number are left out, and one page of Constant.DEFAULT_ROWS rows is
		// returned in number order.
		HQL.append(" and no is not null order by no ");
		return baseDao.search(HQL.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
	}

	/**  
	 * 
	 *
	 * 根据分销商Id查询产品数据(主体客户)
	 * @param supplierId
	 * @param con
	 * @return
	 */
	public Page getProducts(String supplierId, String prodno, ProductCondition con, int pageno) {
		// con and con.getEm() are dereferenced without checks, so both must be non-null.
		List<Object> args = new ArrayList<Object>();
		// The regions string is inserted as-is into both IN lists below, so it must already be a
		// comma-separated list in query syntax.
		String regions = personnelService.getFRegionsByUserId(con.getEm().getId());
		// The first two values bind the join's with-clause (supplier, product) and the third binds
		// a.supplierId, matching the order of placeholders in the text.
		args.add(supplierId);
		args.add(prodno);
		args.add(supplierId);
		StringBuffer sf = new StringBuffer();
		// Left join, so customers with no relation for this product still appear, with null
		// relation fields.
		sf.append("from Customer a left join a.ppREL c with c.supplierId=? and c.productId=? where ( a.areaCode in (" + regions
				+ ") or a.bigAreaCode in (" + regions + ") ) and a.supplierId=? ");
		if (StringUtils.isNotEmpty(con.getProdname())) {
			sf.append(" and a.applyerName like ? ");
			args.add(new StringBuilder("%").append(con.getProdname()).append("%").toString());
		}
		if (StringUtils.isNotEmpty(con.getTrueorflasedate())) {
			// "true" keeps customers whose relation carries an invalid date; any other value keeps
			// those with none, which includes customers with no relation row at all.
			if ("true".equals(con.getTrueorflasedate())) {
				sf.append("and c.invalidDt is not null ");
			} else {
				sf.append("and c.invalidDt is null ");
			}
		}
		if (StringUtils.isNotEmpty(con.getTrueorflaseDisplay())) {
			if ("true".equals(con.getTrueorflaseDisplay())) {
				// A null isDisplay counts as displayed here, so customers lacking a relation pass
				// the "true" filter but never the "N" filter.
				sf.append(" and (c.isDisplay =" + "'Y' or c.isDisplay is null) ");
			} else {
				sf.append(" and c.isDisplay =" + "'N' ");
			}

		}

		// 根据分销商CODE查询
		if (StringUtils.isNotEmpty(con.getNo())) {
			String applyerCodes = con.getNo();
			String[] applyerCode = null;
			// The ASCII comma is checked first, then the full-width comma; a string mixing both
			// splits only on the ASCII one, e.g. "C1,C2，C3" gives "C1" and "C2，C3".
			if (applyerCodes.contains(",")) {
				applyerCode = applyerCodes.split(",");
			} else if (applyerCodes.contains("，")) {
				applyerCode = applyerCodes.split("，");
			} else {
				applyerCode = new String[] { applyerCodes };
			}
			if (applyerCode != null) {
				sf.append(" and a.applyerCode in ( ");
				for (int i = 0; i < applyerCode.length; i++) {
					// Produces one placeholder per code, e.g. three codes give "?,?,?" with three
					// matching args.
					sf.append(i == 0 ? "?" : ",?");
					args.add(applyerCode[i]);
				}
				sf.append(" )");
			}

		}

		// 渠道类型
		if (StringUtils.isNotEmpty(con.getSaleChannelTypeCode())) {
			sf.append(" and a.partnerChnlType = ? ");
			args.add(con.getSaleChannelTypeCode());
		}
		// 办事处
		if (StringUtils.isNotEmpty(con.getAreaCode())) {
			sf.append(" and a.areaCode = ? ");
			args.add(con.getAreaCode());
		}
		// 大区
		if (StringUtils.isNotEmpty(con.getBigAreaCode())) {
			sf.append(" and a.bigAreaCode = ? ");
			args.add(con.getBigAreaCode());
		}
		if (StringUtils.isNotEmpty(con.getTrueorflase())) {
			if ("true".equals(con.getTrueorflase())) {
				// This subquery needs its own supplier and product values, so they are bound again
				// after the earlier ones.
				sf.append(" and a.applyerId in (select d.applyerId from Customer d,PartnerProductREL e where d.applyerId=e.partnerId and e.supplierId=? and e.productId=?) ");
				args.add(supplierId);
				args.add(prodno);
			} else {
				sf.append(" and a.applyerId not in (select d.applyerId from Customer d,PartnerProductREL e where d.applyerId=e.partnerId and e.supplierId=? and e.productId=?) ");
				args.add(supplierId);
				args.add(prodno);
			}
		}
		// nvl replaces a missing end date with DateUtils.getEndTime(), so open-ended customers
		// count as current; the three values bind now, the end time, and now, in that order.
		sf.append(" and a.startdate <= ? and nvl(a.enddate,?) >= ? ");
		args.add(DateUtils.now());
		args.add(DateUtils.getEndTime());
		args.add(DateUtils.now());
		sf.append(" order by a.bigAreaCode,a.areaCode ");
		// The page size here is fixed at 500 rows instead of the default.
		Page page = baseDao.search(sf.toString(), args.toArray(), 500, pageno);
		return page;
	}

	/**  
	 * 
	 *
	 * 根据分销商ID查询所有生效产品(下级分销商)
	 * @param applyerId
	 * @return
	 */
	public Page getProducts(String applyerId, ProductCondition con, int pageno) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		Employee e = getCurrentEmployee();
		// Binds the with-clause as partner (the given applyer) then supplier (the current
		// partner).
		args.add(applyerId);
		args.add(e.getCurrentPartner().getId());
		hql.append(" from Product a left join a.ppREL c with c.partnerId=? and c.supplierId=? where  a.orgId='" + getCurrentEmployee().getCurrentPartner().getOrganizationid()
				+ "' ");
		if (StringUtils.isNotEmpty(con.getSubType())) {
			hql.append("and a.subType = ?");
			args.add(con.getSubType());
		}
		if (StringUtils.isNotEmpty(con.getTrueorflaseDisplay())) {
			if ("true".equals(con.getTrueorflaseDisplay())) {
				// Unlike the customer query, only 'Y' matches here; products without a relation
				// row have a null isDisplay and drop out under either choice.
				hql.append(" and c.isDisplay =" + "'Y' ");
			} else {
				hql.append(" and c.isDisplay =" + "'N' ");
			}

		}
		if (StringUtils.isNotEmpty(con.getTrueorflasedate())) {
			if ("true".equals(con.getTrueorflasedate())) {
				hql.append("and c.invalidDt is not null ");
			} else {
				hql.append("and c.invalidDt is null ");
			}

		}
		if (StringUtils.isNotEmpty(con.getNo())) {
			// A list is used only when splitting on commas yields more than one piece: "A1, b2"
			// becomes " and (upper(a.no)=upper(?) or upper(a.no)=upper(?))" with "A1" and "b2".
			// "A1," splits to a single piece because trailing empty strings are dropped, so it
			// goes to the like branch as "%A1,%".
			if (con.getNo().indexOf(",") != -1 && con.getNo().split(",").length > 1) {
				String[] nos = con.getNo().split(",");
				for (int i = 0; i < nos.length; i++) {
					String no = nos[i];
					// Each code is trimmed and stripped of newlines so that values pasted one per
					// line still match.
					no = no.trim().replaceAll("\n", "");
					if (i == 0) {
						hql.append(" and (" + "upper(a.no)=upper(?)");
					} else if (i == nos.length - 1) {
						hql.append(" or upper(a.no)=upper(?))");
					} else {
						hql.append(" or upper(a.no)=upper(?)");
					}
					args.add(no);
				}
			} else {
				// A single number is uppercased and wrapped in %, making the match a
				// case-insensitive substring test.
				hql.append("and upper(a.no) like ?");
				args.add(new StringBuilder("%").append(con.getNo().toUpperCase()).append("%").toString());
			}
		}
		if (StringUtils.isNotEmpty(con.getProdname())) {
			hql.append("and a.name like ?");
			args.add(new StringBuilder("%").append(con.getProdname()).append("%").toString());
		}
		if (StringUtils.isNotEmpty(con.getTrueorflase())) {
			if ("true".equals(con.getTrueorflase())) {
				hql.append(" and a.id in (select d.id from Product d,PartnerProductREL e where d.id=e.productId and e.partnerId=? and e.supplierId=?) ");
				args.add(applyerId);
				args.add(e.getCurrentPartner().getId());
			} else {
				hql.append(" and a.id not in (select d.id from Product d,PartnerProductREL e where d.id=e.productId and e.partnerId=? and e.supplierId=?) ");
				args.add(applyerId);
				args.add(e.getCurrentPartner().getId());
			}
		}
		hql.append(" and a.no is not null order by a.no ");
		// Pages hold 250 rows here.
		Page page = baseDao.search(hql.toString(), args.toArray(), 250, pageno);
		return page;
	}

	// 得到所有的产品
	public Page getProductsAll(String applyerId) {
		StringBuilder hql = new StringBuilder();
		// Native SQL against the product view and the distribution relation table; rows come back
		// as raw arrays in the column order listed here.
		hql.append("select a.row_id,c.CREATE_DT,a.prodno,a.name,a.PRODSPEC,a.subType,a.UNITTYPE,c.INVALID_DATE,a.PROD_BRAND,c.is_disaply from ");
		hql.append("(select * from CX_AWK_PRODLIST_VIEW p where p.orgId=? and p.PRODNO is not null) a ");
		hql.append("left join CX_DISTRIBU_REL c on c.PARTNER_ID=? and c.SUPPLIER_ID=? and a.row_id=c.PRODUCT_ID where 1=1 ");
		List<Object> args = new ArrayList<Object>();
		Employee e = getCurrentEmployee();
		// Values bind in order: the organization for the inner view filter; the applyer and the
		// organization for the join's partner and supplier; then the applyer and the current
		// partner id for the IN subquery.
		args.add(e.getCurrentPartner().getOrganizationid());
		args.add(applyerId);
		args.add(e.getCurrentPartner().getOrganizationid());
		hql.append(" and a.row_id in (select d.row_id from CX_AWK_PRODLIST_VIEW d,CX_DISTRIBU_REL e where d.row_id=e.PRODUCT_ID and e.PARTNER_ID=? and e.SUPPLIER_ID=?) ");
		args.add(applyerId);
		args.add(e.getCurrentPartner().getId());
		hql.append(" and a.PRODNO is not null order by a.PRODNO ");
		// With 99999 rows on page 1, effectively every matching row comes back in a single page.
		Page page = baseDao.searchBySql(hql.toString(), args.toArray(), 99999, 1, Object.class);
		return page;
	}

	/**  
	 * 
	 *
	 * 根据id,产品编码，产品名称查询事业部产品
	 * @param id
	 * @param no
	 * @param prodname
	 * @return
	 */
	public Page getMyProducts(String id, String no, String prodname, ProductCondition con, int pageno) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		args.add(id);
		// Inner joins require both a PartnerProduct and a PartnerProductREL for the same partner,
		// so a product lacking either is not listed.
		hql.append("from Product a,PartnerProduct b,PartnerProductREL c where a.id=b.productId and c.partnerId=? and a.id=c.productId and  b.partnerId=c.partnerId ");
		if (StringUtils.isNotBlank(no)) {
			hql.append("and a.no like ?");
			args.add(new StringBuilder("%").append(no).append("%").toString());
		}
		if (StringUtils.isNotBlank(prodname)) {
			hql.append("and a.name like ?");
			args.add(new StringBuilder("%").append(prodname).append("%").toString());
		}
		// con is dereferenced without a check, so callers must pass one even when no filters are
		// set.
		if (StringUtils.isNotBlank(con.getSupplierId())) {
			hql.append("and c.supplierId = ?");
			args.add(con.getSupplierId());
		}
		if (StringUtils.isNotEmpty(con.getTrueorflasedate())) {
			if ("true".equals(con.getTrueorflasedate())) {
				hql.append("and c.invalidDt is not null ");
			} else {
				hql.append("and c.invalidDt is null ");
			}

		}
		hql.append(" order by a.no ");
		Page page = baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
		return page;
	}

	/**  
	 * 
	 *
	 * 根据分销商ID查询他下级的产品(创建的逻辑SQL比较复杂)
	 * @param id
	 * @param applyerId
	 * @param con
	 * @return
	 * @throws ParseException
	 */
	public List<Object[]> getMyProducts(String id, String applyerId, ProductCondition con) throws ParseException {
		StringBuffer hql = new StringBuffer();
		// Oracle (+) marks T2 as optional: every distribution row (T1) for the dealer appears,
		// with relation columns null when the supplier has no relation to applyerId for that
		// product.
		hql.append("select t3.Row_Id,t3.PRODNO,t3.ProdSpec,t3.ProdType,t3.SubType,t2.invalid_date,t2.creator_id,t2.create_dt,t3.Name,t3.UNITTYPE,t2.is_disaply from  CX_AWK_PRODLIST_VIEW t3, "
				+ "CX_DISTRIBU_REL T2,CX_DL_DISTRIBU T1  where t2.supplier_id(+)=? and t1.product_code_id=t2.product_id(+) and T1.dealer_id = ? and t2.partner_id(+)=? and t3.Row_Id=t1.product_code_id ");
		List<Object> args = new ArrayList<Object>();
		// id binds both the relation's supplier and the distribution's dealer; applyerId binds the
		// relation's partner.
		args.add(id);
		args.add(id);
		args.add(applyerId);
		if (StringUtils.isNotEmpty(con.getProdname())) {
			hql.append(" and t3.NAME like ? ");
			args.add(new StringBuilder("%").append(con.getProdname()).append("%").toString());
		}
		if (StringUtils.isNotEmpty(con.getTrueorflaseDisplay())) {
			if ("true".equals(con.getTrueorflaseDisplay())) {
				hql.append(" and t2.is_disaply =" + "'Y' ");
			} else {
				hql.append(" and t2.is_disaply =" + "'N' ");
			}

		}
		if (StringUtils.isNotEmpty(con.getSubType())) {
			hql.append("and t3.subType = ?");
			args.add(con.getSubType());
		}
		if (StringUtils.isNotEmpty(con.getTrueorflasedate())) {
			if ("true".equals(con.getTrueorflasedate())) {
				hql.append("and t2.INVALID_DATE is not null ");
			} else {
				hql.append("and t2.INVALID_DATE is null ");
			}

		}
		if (StringUtils.isNotEmpty(con.getNo())) {
			if (con.getNo().indexOf(",") != -1 && con.getNo().split(",").length > 1) {
				String[] nos = con.getNo().split(",");
				for (int i = 0; i < nos.length; i++) {
					String no = nos[i];
					no = no.trim().replaceAll("\n", "");
					if (i == 0) {
						hql.append(" and (" + "upper(t3.ProdNo)=upper(?)");
					} else if (i == nos.length - 1) {
						hql.append(" or upper(t3.ProdNo)=upper(?))");
					} else {
						hql.append(" or upper(t3.ProdNo)=upper(?)");
					}
					args.add(no);
				}
			} else {
				hql.append(" and upper(t3.ProdNo) like ? ");
				args.add(new StringBuilder("%").append(con.getNo().toUpperCase()).append("%").toString());
			}

		}
		if (StringUtils.isNotEmpty(con.getTrueorflase())) {
			if ("true".equals(con.getTrueorflase())) {
				// The IN and NOT IN subqueries repeat the main join with plain equality, so "true"
				// keeps only products that do have a relation row.
				hql.append(" and t3.Row_Id in (select t3.row_id from  CX_AWK_PRODLIST_VIEW t3, CX_DISTRIBU_REL T2, CX_DL_DISTRIBU T1 "
						+ "where t2.supplier_id = ? and t1.product_code_id = t2.product_id and T1.dealer_id = ? "
						+ "and t2.partner_id = ? and t3.Row_Id = t1.product_code_id) ");
				args.add(id);
				args.add(id);
				args.add(applyerId);
			} else {
				hql.append(" and t3.Row_Id not in (select t3.row_id from  CX_AWK_PRODLIST_VIEW t3, CX_DISTRIBU_REL T2, CX_DL_DISTRIBU T1 "
						+ "where t2.supplier_id = ? and t1.product_code_id = t2.product_id and T1.dealer_id = ? "
						+ "and t2.partner_id = ? and t3.Row_Id = t1.product_code_id) ");
				args.add(id);
				args.add(id);
				args.add(applyerId);
			}

		}
		hql.append(" and t3.PRODNO is not null order by t3.PRODNO ");

		// Columns by index: 0 row id, 1 number, 2 spec, 3 type, 4 sub type, 5 invalid date, 6
		// creator, 7 create date, 8 name, 9 unit, 10 display flag.
		List<Object[]> list = baseDao.findBySql(hql.toString(), args.toArray());
		List<Object[]> prods = new ArrayList<Object[]>();
		// Dates are parsed from the column's text form; parse reads a leading yyyy-MM-dd and
		// ignores any time part after it, and throws ParseException if the text does not start
		// that way.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		for (Object[] obj : list) {
			Product prod = new Product();
			if (obj[0] != null) {
				prod.setId(obj[0].toString());
			}
			if (obj[1] != null) {
				prod.setNo(obj[1].toString());
			}
			if (obj[2] != null) {
				prod.setSpec(obj[2].toString());
			}
			if (obj[3] != null) {
				prod.setType(obj[3].toString());
			}
			if (obj[4] != null) {
				prod.setSubType(obj[4].toString());
			}
			if (obj[8] != null) {
				prod.setName(obj[8].toString());
			}
			if (obj[9] != null) {
				prod.setUnitCode(obj[9].toString());
			}
			// A relation object is built for every row, even when the outer join found no
			// relation; its fields then stay null.
			PartnerProductREL ppRel = new PartnerProductREL();
			if (obj[5] != null) {
				ppRel.setInvalidDt(sdf.parse(obj[5].toString()));
			}
			if (obj[6] != null) {
				ppRel.setCreatorId(obj[6].toString());
			}
			if (obj[7] != null) {
				ppRel.setCreateDt(sdf.parse(obj[7].toString()));
			}
			if (obj[10] != null) {
				ppRel.setIsDisplay(obj[10].toString());
			}
			// Each result is a two-element pair: the Product first, then its PartnerProductREL.
			prods.add(new Object[]{prod, ppRel});

		}
		return prods;
	}

	// 根据主体客户applyerId查询分销商所有有效产品,以及最小单位
	public List<Object> getPartnerProducts(String applyId, String supplierId, boolean isvalid) {
		StringBuffer hql = new StringBuffer();
		Partner supplier = partnerService.getSimplePartner(supplierId);
		// For an organization supplier only the relation is joined. Otherwise the supplier's own
		// PartnerProduct for the product is also required, which makes each row three elements
		// long.
		if (supplier.isOrg()) {
			hql.append(" from Product a ,PartnerProductREL c where a.id=c.productId and c.partnerId=? and c.supplierId=? ");
		} else {
			hql.append(" from Product a ,PartnerProductREL c,PartnerProduct b where a.id=c.productId and b.productId=a.id and b.partnerId=c.supplierId and c.partnerId=? and c.supplierId=? ");
		}

		if (isvalid) {
			// nvl treats a missing invalid date as tomorrow, so relations with no end date count
			// as valid.
			hql.append(" and nvl(c.invalidDt,sysdate + 1) > sysdate ");
		}
		// 限定为当前用户所属组织的产品
		String orgId = getCurrentEmployee().getCurrentPartner().getOrganizationid();
		// orgId is unqualified and is spliced in as text from the current employee's partner.
		hql.append(" and orgId = '" + orgId + "' ");
		hql.append(" and a.no is not null order by a.no ");
		List<Object> rtns = baseDao.findEntity(hql.toString(), new Object[]{applyId, supplierId});
		// Three-element rows (non-organization supplier) override the Product's minUnit with the
		// supplier's divideQuantity when it is set and non-zero. For example, 12 gives minUnit 12,
		// while 0 or null leaves the product default. Two-element rows are returned untouched.
		for (Object rtn : rtns) {
			Object[] _rtn = (Object[])rtn;
			if (_rtn.length == 3) {
				Product p = (Product)_rtn[0];
				PartnerProduct pp = (PartnerProduct)_rtn[2];
				if (pp.getDivideQuantity() != null && pp.getDivideQuantity() != 0) {
					p.setMinUnit(pp.getDivideQuantity());
				}
			}
		}
		return rtns;
	}

	/**
	 * Same lookup with the validity filter switched on.
	 */
	public List<Object> getPartnerProducts(String applyId, String supplierId) {
		return getPartnerProducts(applyId, supplierId, true);
	}

	/**  
	 * 
	 *
	 * 分销商最大库存数量
	 * @param applyerId
	 * @return
	 */
	public Map<String, Double> getParnterProductMaxLimits(String applyerId) {
		// The map is keyed by product id with the row's stockMax; if two rows share a product, the
		// later one wins, and a null stockMax is stored as a null value.
		String hql = "from PartnerProduct where partnerId=? ";
		Object[] args = new Object[]{applyerId};
		List<PartnerProduct> pps = baseDao.findEntity(hql, args, PartnerProduct.class);
		Map<String, Double> maxLimits = new HashMap<String, Double>();
		for (PartnerProduct p : pps) {
			maxLimits.put(p.getProductId(), p.getStockMax());
		}
		return maxLimits;
	}

	/**
	 * 根据分销商Id 查询所有产品（库存）
	 */
	public Page getProductStock(String id, String no, String prodname, ProductCondition con, int pageno, Contact contact) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		args.add(id);
		hql.append("from Product a,PartnerProduct b where a.id=b.productId and b.partnerId=? ");
		// The organization filter applies only when a contact with a partner organization id is
		// given; otherwise products of every organization assigned to the partner appear.
		if (contact != null && StringUtils.isNotEmpty(contact.getPartnerOrgId())) {
			hql.append(" and a.orgId=? ");
			args.add(contact.getPartnerOrgId());
		}
		if (StringUtils.isNotBlank(no)) {
			hql.append(" and a.no like ? ");
			args.add(new StringBuilder("%").append(no).append("%").toString());
		}
		if (StringUtils.isNotBlank(prodname)) {
			hql.append(" and a.name like ?");
			args.add(new StringBuilder("%").append(prodname).append("%").toString());
		}
		if (con != null && StringUtils.isNotBlank(con.getSubType())) {
			hql.append("and a.subType = ?");
			args.add(con.getSubType());
		}
		hql.append(" and a.no is not null order by a.no ");
		Page page = baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
		return page;
	}

	/**  
	 * 
	 *
	 * 根据ID查询产品单价
	 * @param id
	 * @param cls
	 * @return
	 */
	public <T> List<T> getProductPrice(String id, Class<T> cls) {
		// Rows pair a Product with the partner's PartnerProduct; cls only tells findEntity how to
		// type each returned element.
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		args.add(id);
		hql.append("from Product a,PartnerProduct b where a.id=b.productId and b.partnerId=? ");
		List<T> list = baseDao.findEntity(hql.toString(), args.toArray(), cls);
		return list;
	}

	public Page getProductPricesPage(String id, ProductCondition con, int pageno) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// Unlike the PartnerProduct-based lookups, this one goes through the relation table, and
		// only the sub types listed next are included.
		hql.append("from Product a,PartnerProductREL b where a.id=b.productId and b.partnerId=? ");
		args.add(id);
		hql.append(" and a.subType in('PPRODUCT','PPACKEAGE','GPRODUCT','POTCPRODUCT','PSCPRODUCT','PTSPRODUCT') ");
		if (StringUtils.isNotEmpty(con.getProdname())) {
			hql.append(" and a.name like ? ");
			args.add(new StringBuilder("%").append(con.getProdname()).append("%").toString());
		}
		if (StringUtils.isNotEmpty(con.getNo())) {
			hql.append(" and a.no like ? ");
			args.add(new StringBuilder("%").append(con.getNo()).append("%").toString());
		}
		hql.append(" order by a.no ");
		// Pages hold 50 rows; con is dereferenced without a check.
		Page page = baseDao.search(hql.toString(), args.toArray(), 50, pageno);
		return page;
	}
	
	/**  
	 * 
	 *
	 * 根据ID查询产品单价
	 * @param id
	 * @param cls
	 * @param con
	 * @return
	 */
	public <T> List<T> getProductPrices(String id, Class<T> cls, ProductCondition con) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		args.add(id);
		hql.append("from Product a,PartnerProduct b where a.id=b.productId and b.partnerId=? ");
		if (StringUtils.isNotEmpty(con.getProdname())) {
			hql.append(" and a.name like ? ");
			args.add(new StringBuilder("%").append(con.getProdname()).append("%").toString());
		}
		List<T> list = baseDao.findEntity(hql.toString(), args.toArray(), cls);
		return list;
	}

	/**
	 * partnerId is bound twice, as the PartnerProduct owner and as a.orgId, so only products whose
	 * organization id equals the partner id are returned.
	 */
	public List<Object[]> getPartnerProducts(String partnerId) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		args.add(partnerId);
		hql.append("from Product a,PartnerProduct b where a.id=b.productId and b.partnerId=? ");
		args.add(partnerId);
		hql.append(" and a.orgId = ? order by a.no ");
		return baseDao.findEntity(hql.toString(), args.toArray(), Object[].class);
	}

	public List<Object[]> getPartnerProductsNew(String partnerId) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		args.add(partnerId);
		// No organization or validity filter: every relation row for the partner yields a product
		// and relation pair.
		hql.append("from Product a,PartnerProductREL b where a.id=b.productId and b.partnerId=? order by a.no");
		return baseDao.findEntity(hql.toString(), args.toArray(), Object[].class);
	}

	/**  
	 * 
	 *
	 * 根据supplier_id 获取产品信息
	 * @param partnerId
	 * @param currentPartnerId
	 * @return
	 */
	public List<Object[]> getPartnerProducts2(String partnerId, String currentPartnerId) {
		// partnerId selects the PartnerProduct owner, while currentPartnerId is matched against
		// the product's organization.
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		args.add(partnerId);
		hql.append("from Product a,PartnerProduct b where a.id=b.productId and b.partnerId=? ");
		args.add(currentPartnerId);
		hql.append(" and a.orgId = ? order by a.no ");
		return baseDao.findEntity(hql.toString(), args.toArray(), Object[].class);
	}

	public Page getPartnerProductsTCBJ(ProductCondition con, int pageno) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// Scope comes from the current employee's organization, and only sub types PPRODUCT and
		// KPRODUCT are listed, in pages of 50.
		hql.append("from Product a where orgId='" + getCurrentEmployee().getCurrentPartner().getOrganizationid() + "' ");
		hql.append(" and a.subType in ('PPRODUCT','KPRODUCT')");
		if (StringUtils.isNotEmpty(con.getProdname())) {
			hql.append(" and a.name like ? ");
			args.add(new StringBuilder("%").append(con.getProdname()).append("%").toString());
		}
		if (StringUtils.isNotEmpty(con.getNo())) {
			hql.append(" and a.no like ? ");
			args.add(new StringBuilder("%").append(con.getNo()).append("%").toString());

		}
		hql.append(" order by a.no ");
		return baseDao.search(hql.toString(), args.toArray(), 50, pageno);
	}

	/**  
	 * 
	 *
	 * 通过产品CODE ,查询产品对象
	 * @param code
	 * @param partnerId
	 * @return
	 */
	public Product getCodeAndProduct(String code, String partnerId) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// The number must match exactly; the Product from the first joined row is returned, or
		// null when no row matches.
		hql.append("from Product a,PartnerProduct b where a.id=b.productId and b.partnerId=? and a.no = ?");
		args.add(partnerId);
		args.add(code);
		Object[] obj = baseDao.findFirstEntity(hql.toString(), args.toArray(), Object[].class);
		if (obj != null) {
			return (Product)obj[0];
		}
		return null;
	}

	/**
	 * Returns false only when the partner already has a PartnerProduct row for this product and
	 * the joined Product is present; returns true when no such row exists.
	 */
	public boolean intoProduct(String id, String partnerId) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append("from Product a,PartnerProduct b where a.id=b.productId and b.partnerId=? and a.id = ?");
		args.add(partnerId);
		args.add(id);
		Object[] obg = baseDao.findFirstEntity(hql.toString(), args.toArray(), Object[].class);
		if (obg != null) {
			Product product = (Product)obg[0];

			if (com.garlalin.util.StringUtils.isNull(product)) {
				return true;
			}
			return false;
		}
		return true;

	}

	// 获取登陆用户辖下所有分销商ID(订单使用)
	public String getPartnerList(String id, Employee em) {
		// Customers are restricted to the employee's regions (spliced as-is into both IN lists)
		// and to the given supplier id.
		String regions = personnelService.getFRegionsByUserId(em.getId());
		Object[] args = new Object[]{id};
		List<Customer> list = baseDao.findEntity("from Customer a where ( a.areaCode in (" + regions + ") or a.bigAreaCode in (" + regions + ") ) and a.supplierId=?", args,
				Customer.class);
		String sr = "";
		for (Customer db : list) {
			// Ids are joined with ':' and the trailing colon is cut off, so two customers give
			// "A:B" and none gives "".
			sr += db.getApplyerId() + ":";
		}
		if (StringUtils.isNotEmpty(sr)) {
			sr = sr.substring(0, sr.length() - 1);
		}
		return sr;
	}

	// 获取所有产品信息(订单使用)
	@SuppressWarnings("unchecked")
	public String getProductList(String id, Contact contact) {
		List<Object> args = new ArrayList<Object>();
		String hql = "from Product ";
		// Without a contact organization every product is listed; the ids are joined with ':' as
		// in getPartnerList.
		if (contact != null && StringUtils.isNotEmpty(contact.getPartnerOrgId())) {
			hql += " where orgId = ? ";
			args.add(contact.getPartnerOrgId());
		}
		List<Product> list = baseDao.findEntity(hql, args.toArray(), Product.class);
		String sr = "";
		for (Product db : list) {
			sr += db.getId() + ":";
		}
		if (StringUtils.isNotEmpty(sr)) {
			sr = sr.substring(0, sr.length() - 1);
		}
		return sr;
	}

	/**  
	 * 
	 *
	 * 添加产品
	 * @param ids
	 * @param pageno
	 * @param productId
	 * @throws Exception
	 */
	public void updateProduct(String[] ids, int pageno, String productId) throws Exception {
		// Assigns a single product to each partner id in ids; the current partner is recorded as
		// the supplier on each relation.
		for (int i = 0; i < ids.length; i++) {
			Employee e = this.getCurrentEmployee();
			Object[] args = new Object[]{ids[i], productId};
			Object[] argsREL = new Object[]{e.getCurrentPartner().getId(), ids[i], productId};
			String partnerId = ids[i];
			PartnerProduct partnerProduct = null;
			PartnerProductREL ppREL = null;
			List<PartnerProduct> list = baseDao.findEntity("from PartnerProduct where partnerId=? and productId=?", args, PartnerProduct.class);
			// The relation is keyed by supplier, partner and product; if there is none, a new one
			// is created, otherwise the first existing row is updated.
			List<PartnerProductREL> listREL = baseDao.findEntity("from PartnerProductREL where supplierId=? and partnerId=? and productId=?", argsREL, PartnerProductREL.class);
			if (listREL.isEmpty()) {
				ppREL = new PartnerProductREL();
				ppREL.setPartnerId(partnerId);
				ppREL.setProductId(productId);
				ppREL.setSupplierId(e.getCurrentPartner().getId());
				ppREL.fillInitData(e);
			} else {
				ppREL = listREL.get(0);
				ppREL.updateLastData(e);
			}
			// 关联产品
			if (list.isEmpty()) {
				partnerProduct = new PartnerProduct();
				partnerProduct.setPartnerId(partnerId);
				partnerProduct.setProductId(productId);
				// 若当前客户是总代理，使用产品默认的最小单位，若当前客户不是总代理，则从上级对应的分销商的产品的最小单位中获取。
				if (e.getCurrentPartner().getParPartnerId() == null) {
					partnerProduct.setDivideQuantity(baseDao.get(Product.class, productId).getMinUnit());
				} else {
					// 客户当前选中的事业部
					PartnerProduct partnerProd = baseDao.findEntity("from PartnerProduct a where a.productId=? and a.partnerId=? ",
							new Object[]{productId, e.getCurrentPartner().getId()}, PartnerProduct.class).get(0);
					// 客户当前选择的事业部分销商“产品”的最小单位扩大倍数
					if (partnerProd.getDivideQuantity() != null) {
						partnerProduct.setDivideQuantity(partnerProd.getDivideQuantity());
					} else {
						partnerProduct.setDivideQuantity(baseDao.get(Product.class, productId).getMinUnit());
					}
				}
				partnerProduct.fillInitData(e);

				baseDao.saveOrUpdate(partnerProduct);
			}
			// Clearing invalidDt re-activates a relation that was switched off earlier by
			// updateabateProduct.
			ppREL.setInvalidDt(null);
			baseDao.saveOrUpdate(ppREL);

		}
	}

	// 添加产品(下级分销商)
	public void updateProducts(String[] ids, int pageno, String dealerId) throws Exception {
		// Mirror of updateProduct with the roles swapped: one dealer receives each product id in
		// ids.
		for (int i = 0; i < ids.length; i++) {
			Employee e = this.getCurrentEmployee();
			Object[] args = new Object[]{dealerId, ids[i]};
			Object[] argsREL = new Object[]{e.getCurrentPartner().getId(), dealerId, ids[i]};
			String productId = ids[i];
			PartnerProduct partnerProduct = null;
			PartnerProductREL ppREL = null;
			List<PartnerProduct> list = baseDao.findEntity("from PartnerProduct where partnerId=? and productId=?", args, PartnerProduct.class);
			List<PartnerProductREL> listREL = baseDao.findEntity("from PartnerProductREL where supplierId=? and partnerId=? and productId=?", argsREL, PartnerProductREL.class);
			if (listREL.isEmpty()) {
				ppREL = new PartnerProductREL();
				ppREL.setPartnerId(dealerId);
				ppREL.setProductId(productId);
				ppREL.setSupplierId(e.getCurrentPartner().getId());
				ppREL.fillInitData(e);
			} else {
				ppREL = listREL.get(0);
				ppREL.updateLastData(e);
			}
			// 关联产品
			if (list.isEmpty()) {
				partnerProduct = new PartnerProduct();
				partnerProduct.setPartnerId(dealerId);
				partnerProduct.setProductId(productId);
				// 若当前客户是总代理，使用产品默认的最小单位，若当前客户不是总代理，则从上级对应的分销商的产品的最小单位中获取。
				if (e.getCurrentPartner().getParPartnerId() == null) {
					partnerProduct.setDivideQuantity(baseDao.get(Product.class, productId).getMinUnit());
				} else {
					// 客户当前选中的事业部
					PartnerProduct partnerProd = baseDao.findEntity("from PartnerProduct a where a.productId=? and a.partnerId=? ",
							new Object[]{productId, e.getCurrentPartner().getId()}, PartnerProduct.class).get(0);
					// 客户当前选择的事业部分销商“产品”的最小单位扩大倍数
					if (partnerProd.getDivideQuantity() != null) {
						partnerProduct.setDivideQuantity(partnerProd.getDivideQuantity());
					} else {
						partnerProduct.setDivideQuantity(baseDao.get(Product.class, productId).getMinUnit());
					}
				}
				partnerProduct.fillInitData(e);

				baseDao.saveOrUpdate(partnerProduct);
			}
			ppREL.setInvalidDt(null);
			baseDao.saveOrUpdate(ppREL);

		}
	}

	/**  
	 * 
	 *
	 * 删除主体客户产品
	 * @param id
	 * @param pageno
	 * @param prodno
	 */
	public void updateabateProduct(String[] id, int pageno, String prodno) throws Exception {
		// Deactivates rather than deletes: for each partner id, the relation from the current
		// partner for prodno gets the current time as invalidDt. A partner with no relation is
		// skipped, and only the first matching row changes.
		for (int i = 0; i < id.length; i++) {
			Employee e = this.getCurrentEmployee();
			Object[] args = new Object[]{e.getCurrentPartner().getId(), id[i], prodno};
			PartnerProductREL ppREL = null;
			List<PartnerProductREL> listREL = baseDao.findEntity("from PartnerProductREL where supplierId=? and partnerId=? and productId=?", args, PartnerProductREL.class);
			if (!listREL.isEmpty()) {

				ppREL = listREL.get(0);
				ppREL.setInvalidDt(DateUtils.now());
				ppREL.fillInitData(e);
				baseDao.saveOrUpdate(ppREL);

			}

		}
	}

	/**  
	 * 
	 *
	 * 删除分销商产品
	 * @param id
	 * @param pageno
	 * @param dealerId
	 */
	public void updateabateProducts(String[] id, int pageno, String dealerId) throws Exception {
		// Same deactivation for one dealer across each product id in id.
		for (int i = 0; i < id.length; i++) {
			Employee e = this.getCurrentEmployee();
			Object[] args = new Object[]{e.getCurrentPartner().getId(), dealerId, id[i]};
			PartnerProductREL ppREL = null;
			List<PartnerProductREL> listREL = baseDao.findEntity("from PartnerProductREL where supplierId=? and partnerId=? and productId=?", args, PartnerProductREL.class);
			if (!listREL.isEmpty()) {
				ppREL = listREL.get(0);
				ppREL.setInvalidDt(DateUtils.now());
				ppREL.fillInitData(e);
				baseDao.saveOrUpdate(ppREL);
			}

		}
	}

	/**
	 * 关闭库存显示
	 * 
	 * @param id
	 * @param pageno
	 * @param prodno
	 * @throws Exception
	 */
	public void updateCloseStock(String[] id, int pageno, String prodno, String flag) throws Exception {
		for (int i = 0; i < id.length; i++) {
			Employee e = this.getCurrentEmployee();
			Object[] args = null;
			// With flag "partner", prodno holds the partner id and id holds product ids. Otherwise
			// id holds partner ids and prodno is the product. This matches the supplier, partner,
			// product order of the query below.
			if (StringUtils.isNotEmpty(flag) && "partner".equals(flag)) {
				args = new Object[]{e.getCurrentPartner().getId(), prodno, id[i]};
			} else {
				args = new Object[]{e.getCurrentPartner().getId(), id[i], prodno};
			}
			PartnerProductREL ppREL = null;
			List<PartnerProductREL> listREL = baseDao.findEntity("from PartnerProductREL where supplierId=? and partnerId=? and productId=?", args, PartnerProductREL.class);
			if (!listREL.isEmpty()) {

				ppREL = listREL.get(0);
				// An 'N' display flag is what the isDisplay filters in the listing queries and
				// getShoppesProducts look for.
				ppREL.setIsDisplay("N");
				ppREL.fillInitData(e);
				baseDao.saveOrUpdate(ppREL);

			}

		}
	}

	/**
	 * 打开库存显示
	 * 
	 * @param id
	 * @param pageno
	 * @param prodno
	 * @throws Exception
	 */
	public void updateOpenStock(String[] id, int pageno, String prodno, String flag) throws Exception {
		for (int i = 0; i < id.length; i++) {
			Employee e = this.getCurrentEmployee();
			Object[] args = null;
			// Argument roles follow the same flag rule as updateCloseStock.
			if (StringUtils.isNotEmpty(flag) && "partner".equals(flag)) {
				args = new Object[]{e.getCurrentPartner().getId(), prodno, id[i]};
			} else {
				args = new Object[]{e.getCurrentPartner().getId(), id[i], prodno};
			}
			PartnerProductREL ppREL = null;
			List<PartnerProductREL> listREL = baseDao.findEntity("from PartnerProductREL where supplierId=? and partnerId=? and productId=?", args, PartnerProductREL.class);
			if (!listREL.isEmpty()) {

				ppREL = listREL.get(0);
				// 'Y' matches the displayed filter in every listing; the customer query also
				// treats null as displayed.
				ppREL.setIsDisplay("Y");
				ppREL.fillInitData(e);
				baseDao.saveOrUpdate(ppREL);

			}

		}
	}

	// 分销商最大、最小库存设置
	public void updateFindProduct(String id, Double min, Double max, Double divideQuantity, Date invalidDt) throws Exception {
		Employee e = this.getCurrentEmployee();
		// All four fields are overwritten, so passing null clears a stored value.
		PartnerProduct partnerProduct = baseDao.get(PartnerProduct.class, id);
		partnerProduct.setStockMin(min);
		partnerProduct.setStockMax(max);
		partnerProduct.setDivideQuantity(divideQuantity);
		partnerProduct.setInvalidDt(invalidDt);
		partnerProduct.updateLastData(e);
		baseDao.update(partnerProduct);
	}

	public void updateFindProductAll(List<PartnerProduct> partnerproducts) throws Exception {
		List<PartnerProduct> list = new ArrayList<PartnerProduct>();
		// One timestamp is taken before the loop, so every row in the batch gets the same
		// last-update time.
		Date date = DateUtils.now();
		for (PartnerProduct pp : partnerproducts) {
			// Each row is reloaded by id and only the limit, divide quantity and invalid date
			// fields are copied from the input, so any other field in the input is ignored.
			PartnerProduct partnerProduct = baseDao.get(PartnerProduct.class, pp.getId());
			partnerProduct.setStockMax(pp.getStockMax());
			partnerProduct.setStockMin(pp.getStockMin());
			partnerProduct.setDivideQuantity(pp.getDivideQuantity());
			partnerProduct.setInvalidDt(pp.getInvalidDt());
			partnerProduct.setLastUpdateDt(date);
			partnerProduct.setLastUpdatorId(this.getCurrentEmployee().getId());
			list.add(partnerProduct);
		}
		// The whole list is written with one update call after the loop.
		baseDao.update(list);
	}

	/**  
	 * 
	 *
	 * 查询产品信息
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public List<Object> findProducts(String id) throws Exception {
		// The parameter named id is matched against the product number, and each row pairs the
		// product with its left-joined pl entry.
		String hql = "from Product a left join a.pl b where a.no=?";
		List<Object> args = new ArrayList<Object>();
		args.add(id);
		return baseDao.findEntity(hql, args.toArray());
	}

	public String getApplayName(String id) {
		return baseDao.get(Customer.class, id).getApplyerName();
	}

	/**  
	 * 
	 *
	 * 根据产品ID 获取产品名称
	 * @param id
	 * @return
	 */
	public String getProductName(String id) {
		return baseDao.get(Product.class, id).getName();
	}

	/**
	 * 获取partnerId下的所有赠品
	 * 
	 * @param partnerId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<Product> getByPartnerId(String partnerId) {
		// partnerId is bound both as the PartnerProduct owner and as the product organization.
		// Only sub type PGIFT is kept, and element 1 of each row is the Product.
		String hql = "from PartnerProduct a,Product p where p.subType = 'PGIFT' and a.partnerId = ? and a.productId=p.id  and p.orgId= ? ";
		List<Object[]> list = baseDao.findEntity(hql, new Object[]{partnerId, partnerId}, Object[].class);
		List<Product> products = new ArrayList<Product>();
		for (Object[] objs : list) {
			products.add((Product)objs[1]);
		}
		return products;
	}

	@SuppressWarnings("unchecked")
	public List<Product> getByPartnerIdTCBJ(EmployeePartner currentPartner) {
		String hql = "from Product p where p.subType = 'PGIFT' ";
		// Without a current partner, gifts of every organization are returned; otherwise the
		// partner id is spliced in as the organization.
		if (currentPartner != null) {
			hql += "and p.orgId = '" + currentPartner.getId() + "' ";
		}
		List<Product> list = baseDao.findEntity(hql, Product.class);
		return list;
	}

	/**
	 * 获取partnerId下的所有非赠品
	 * 
	 * @param partnerId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<Product> getNotGift(String partnerId) {
		// Same shape as getByPartnerId but keeps sub type PPRODUCT.
		String hql = "from PartnerProduct a,Product p where p.subType = 'PPRODUCT' and a.partnerId = ? and a.productId=p.id and p.orgId= ? ";
		List<Object[]> list = baseDao.findEntity(hql, new Object[]{partnerId, partnerId}, Object[].class);
		List<Product> products = new ArrayList<Product>();
		for (Object[] objs : list) {
			products.add((Product)objs[1]);
		}
		return products;
	}

	/**  
	 * 
	 *
	 * 根据所属事业部Id,查询产品信息
	 * @param currentPartner
	 * @return
	 */
	public List<Product> getNotGiftTCBJ(EmployeePartner currentPartner) {
		// Like getByPartnerIdTCBJ but for sub type PPRODUCT.
		String hql = "from Product p where p.subType = 'PPRODUCT' ";
		if (currentPartner != null) {
			hql += "and p.orgId = '" + currentPartner.getId() + "' ";
		}

		return baseDao.findEntity(hql, Product.class);
	}

	/**
	 * 
	 * 首次导入的方法
	 * 
	 * @param response
	 * 
	 */
	public void getExcel(HttpServletResponse response, HttpServletRequest request) {
		ImportData.print(baseDao, response, request);
	}

	public void updateInOutProductId(HttpServletResponse response) {
		ImportData.updateInOutProductId(baseDao, response);
	}

	/**
	 * Sums, over products below their minimum, the shortfall stockMin minus on-hand quantity, and
	 * records how many products fell short. For example, minimums 10 and 5 against quantities 3
	 * and 0 give 7 + 5 = 12 with size 2.
	 */
	public HintNumber getStatProduct(String partnerId) {
		List<HintNumber> list = getProductObjects(partnerId);
		HintNumber hin = new HintNumber();
		BigDecimal number = new BigDecimal(0);
		for (HintNumber objects : list) {
			// Going through Double.toString keeps each input at its printed decimal value, e.g.
			// 0.1 stays 0.1 rather than the binary expansion the double constructor would give.
			BigDecimal b1 = new BigDecimal(Double.toString(objects.getStockMin()));
			BigDecimal b2 = new BigDecimal(Double.toString(objects.getCountmin()));
			BigDecimal b3 = new BigDecimal((b1.subtract(b2)).doubleValue());
			number = number.add(b3);
		}
		hin.setCountmin(number.doubleValue());
		hin.setSize(list.size());
		return hin;
	}

	public List<HintNumber> getProductObjects(String partnerId) {
		HintNumber hintNumber;
		StringBuffer sb = new StringBuffer();
		// On-hand quantity is summed per organization and product, then outer-joined to the
		// dealer's configured rows; nvl turns missing quantities and minimums into 0, and column 6
		// is the shortfall.
		sb.append("select nvl(b.STOCK_MIN,0),nvl(b.STOCK_MAX,0),nvl(a.QUANTITY,0), p.NAME,p.PRODNO, p.PRODSPEC,nvl(b.STOCK_MIN,0)-nvl(a.QUANTITY,0) ");
		sb.append("from (SELECT CIS.ORG_ID, CIS.PRODUCT_ID, SUM(CIS.QUANTITY) QUANTITY ");
		sb.append(" FROM CX_INT_STANDING CIS group by CIS.ORG_ID, CIS.PRODUCT_ID) a,CX_DL_DISTRIBU b, CX_AWK_PRODLIST_VIEW p ");
		sb.append(" where p.Row_Id = b.product_code_id ");
		sb.append(" and b.product_code_id = a.PRODUCT_ID(+) ");
		sb.append(" and b.dealer_id = a.org_id(+) ");
		sb.append(" and b.dealer_id = ? ");
		// Only products whose on-hand quantity is below the configured minimum are returned, so a
		// zero minimum never qualifies.
		sb.append("and nvl(a.quantity, 0) < nvl(b.stock_min, 0) ");
		List<Object[]> hit = baseDao.findBySql(sb.toString(), new Object[]{partnerId});
		List<HintNumber> list = new ArrayList<HintNumber>();
		for (Object[] objects : hit) {
			hintNumber = new HintNumber();
			Object[] object = new Object[7];
			object = objects;
			// Index mapping: 0 minimum, 1 maximum, 2 quantity into countmin, 3 name, 4 number into
			// easNo, 5 spec, 6 shortfall into counts. The numeric columns are cast to BigDecimal.
			hintNumber.setCounts(((BigDecimal)object[6]).doubleValue());
			hintNumber.setStockMax(((BigDecimal)object[1]).doubleValue());
			hintNumber.setStockMin(((BigDecimal)object[0]).doubleValue());
			hintNumber.setEasNo((String)object[4]);
			hintNumber.setSpec((String)object[5]);
			hintNumber.setName((String)object[3]);
			hintNumber.setCountmin(((BigDecimal)object[2]).doubleValue());
			list.add(hintNumber);
		}
		return list;
	}

	/**  
	 * 
	 *
	 * 支持事业部对Excel导入产品时做产品编码校验
	 * @param code
	 * @param supplierId
	 * @return
	 */
	public boolean isProduct(String code, String supplierId) {
		// Returns true when the code is not yet assigned to the supplier through a PartnerProduct,
		// false when it is.
		Product obj = getCodeAndProduct(code, supplierId);
		if (com.garlalin.util.StringUtils.isNotNull(obj)) {
			return false;
		}
		return true;
	}

	public List<Product> getProducts(String name, String partnerId, String no, String type, Contact contact) {
		Partner partner = baseDao.get(Partner.class, partnerId);
		List<Object> args = new ArrayList<Object>();
		// An organization partner searches products directly, without ordering. Any other partner,
		// or an id that loads no Partner, goes through its PartnerProduct rows and is sorted by
		// number.
		if (partner != null && partner.isOrg()) {
			String hql = "from Product where 1= 1 ";
			if (contact != null && StringUtils.isNotEmpty(contact.getPartnerOrgId())) {
				hql += " and orgId = ? ";
				args.add(contact.getPartnerOrgId());
			}
			if (StringUtils.isNotEmpty(no)) {
				hql += " and no like ? ";
				args.add("%" + no + "%");
			}
			if (StringUtils.isNotEmpty(type)) {
				hql += " and orderProdType = ? ";
				args.add(type);
			}
			if (StringUtils.isNotEmpty(name)) {
				hql += " and name like ? ";
				args.add("%" + name + "%");
			}
			List<Product> list = baseDao.findEntity(hql.toString(), args.toArray(), Product.class);
			return list;
		}
		String hql = "from Product a,PartnerProduct b where a.id=b.productId and b.partnerId=? ";
		args.add(partnerId);
		if (contact != null && StringUtils.isNotEmpty(contact.getPartnerOrgId())) {
			hql += " and a.orgId = ? ";
			args.add(contact.getPartnerOrgId());
		}
		if (StringUtils.isNotEmpty(no)) {
			hql += " and a.no like ? ";
			args.add("%" + no + "%");
		}
		if (StringUtils.isNotEmpty(name)) {
			hql += " and a.name like ? ";
			args.add("%" + name + "%");
		}
		if (StringUtils.isNotEmpty(type)) {
			hql += " and a.orderProdType = ? ";
			args.add(type);
		}
		hql += " order by a.no ";
		List<Object[]> list = baseDao.findEntity(hql.toString(), args.toArray(), Object[].class);
		List<Product> result = new ArrayList<Product>();
		// Element 0 of each joined row is the Product; the PartnerProduct element is dropped.
		for (Object[] obj : list) {
			Product product = (Product)obj[0];
			result.add(product);
		}
		return result;
	}

	/**
	 * Marks the PartnerProduct as invalid from now on rather than deleting it.
	 */
	public void updateabateStockProduct(String id) {
		PartnerProduct partnerproduct = baseDao.get(PartnerProduct.class, id);
		partnerproduct.setInvalidDt(DateUtils.now());
		partnerproduct.updateLastData(getCurrentEmployee());
		baseDao.update(partnerproduct);

	}

	/**
	 * ParPartnerId为空是供应商，反之则是分销商
	 * 
	 * @param con
	 * @return
	 */
	public List<Product> getProducts(ProductCondition con) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		EmployeePartner currentPartner = con.getEm().getCurrentPartner();

		// Both applyId and supplierId given: products on an active relation (invalidDt null).
		// Otherwise, a current partner without a parent sees all products, and any other partner
		// sees those on its own PartnerProduct rows.
		if (con.getApplyId() != null && con.getSupplierId() != null) {
			// 分销商所关联的产品
			hql.append(" from Product a ,PartnerProductREL c where a.id=c.productId and c.partnerId=? and c.supplierId=? and c.invalidDt is null ");
			args.add(con.getApplyId());
			args.add(con.getSupplierId());
		} else if (currentPartner.getParPartnerId() == null) {
			hql.append("from Product a where 1=1 ");
		} else {
			// 分销商关联的产品
			hql.append("from Product a,PartnerProduct b where a.id=b.productId and b.partnerId=? ");
			args.add(currentPartner.getId());
		}
		if (currentPartner != null) {
			// The current partner's id is bound as the product organization whichever source was
			// chosen.
			hql.append("and a.orgId = ? ");
			args.add(currentPartner.getId());
		}
		if (StringUtils.isNotBlank(con.getNo())) {
			hql.append("and a.no like ?");
			args.add(new StringBuilder("%").append(con.getNo()).append("%").toString());
		}
		if (con != null && StringUtils.isNotBlank(con.getProdname())) {
			hql.append("and a.name like ?");
			args.add(new StringBuilder("%").append(con.getProdname()).append("%").toString());
		}
		hql.append(" order by a.no ");
		// This condition repeats the branch choice above. Only the plain Product query returns
		// entities directly, while both join queries return arrays from which element 0 is taken.
		if (currentPartner.getParPartnerId() == null && !(con.getApplyId() != null && con.getSupplierId() != null)) {
			return baseDao.findEntity(hql.toString(), args.toArray(), Product.class);
		} else {
			List<Object[]> list = baseDao.findEntity(hql.toString(), args.toArray(), Object[].class);
			List<Product> products = new ArrayList<Product>();
			for (Object[] obj : list) {
				Product produc = (Product)obj[0];
				products.add(produc);
			}
			return products;
		}
	}

	private Map<String, Double> getNewStocks(String supplierId) {
		// A null supplier returns null instead of calling the stock service.
		if (supplierId == null) {
			return null;
		}
		return stockService.getNewQuantityByOrg(supplierId, null);
	}

	public List<PartnerProduct> getProductStock(String partnerId) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// Only the PartnerProduct part is returned; a row counts as current when invalidDt is now
		// or later, or absent.
		hql.append("select b from Product a,PartnerProduct b where a.id=b.productId and b.partnerId=? ");
		args.add(partnerId);
		hql.append(" and (b.invalidDt >= ? or b.invalidDt is null) ");
		args.add(DateUtils.now());
		hql.append(" order by a.no ");
		return baseDao.findEntity(hql.toString(), args.toArray(), PartnerProduct.class);
	}
	/**
	 * 查询可以参与积分换礼的产品
	 * 
	 * @param pageno
	 * @return
	 */
	public Page findProductPointsByPage(Employee me, ProductCondition con, int pageno) {
		StringBuilder hql = new StringBuilder();
		List<Object> params = new ArrayList<Object>();
		hql.append("from ProductGiftView a where a.orgId = ? ");
		params.add(me.getCurrentPartner().getOrganizationid());
		if(StringUtils.isNotEmpty(con.getNo())){
			// The number must match exactly after trimming, while the name is a trimmed substring
			// match; pages hold 50 rows.
			hql.append(" and a.no = ? ");
			params.add(con.getNo().trim());
		}
		if(StringUtils.isNotEmpty(con.getProdname())){
			hql.append(" and a.name like ? ");
			params.add("%"+con.getProdname().trim()+"%");
		}
		
		Page page = baseDao.search(hql.toString(), params.toArray(), 50, pageno);
		return page;
	}
	
	// 根据主体客户applyerId查询分销商有效期内产品,以及最小单位
	public List<Object> getPartnerProductsByProductNos(String applyId, String supplierId, boolean isvalid, List<String> productNos) {
		StringBuffer hql = new StringBuffer();
		Partner supplier = partnerService.getSimplePartner(supplierId);
		// Chooses between a two-way and a three-way join, as in getPartnerProducts, except that
		// the organization here is bound as a parameter from StringUtils.getOrgId().
		if (supplier.isOrg()) {
			hql.append(" from Product a ,PartnerProductREL c where a.id=c.productId and c.partnerId=? and c.supplierId=? ");
		} else {
			hql.append(" from Product a ,PartnerProductREL c,PartnerProduct b where a.id=c.productId and b.productId=a.id and b.partnerId=c.supplierId and c.partnerId=? and c.supplierId=? ");
		}

		if (isvalid) {
			hql.append(" and nvl(c.invalidDt,sysdate + 1) > sysdate ");
		}
		hql.append(" and a.orgId = ? ");
		
		List args = new ArrayList();
		args.add(applyId);
		args.add(supplierId);
		args.add(com.garlalin.util.StringUtils.getOrgId());
		
		// The number filter is added only when Beans.isNotEmpty accepts the list; two numbers "P1"
		// and "P2" give " and a.no in (?,?)".
		if(Beans.isNotEmpty(productNos)){
			hql.append(" and a.no in (");
			for (int i = 0; i < productNos.size(); i++) {
				hql.append("?");
				args.add(productNos.get(i));
				if(i == productNos.size()-1){
					hql.append(")");
				}else{
					hql.append(",");
				}
			}
		}
		hql.append(" order by a.no ");
		List<Object> rtns = baseDao.findEntity(hql.toString(), args.toArray());
		// Three-element rows take the supplier's non-zero divideQuantity as minUnit, the same as
		// getPartnerProducts.
		for (Object rtn : rtns) {
			Object[] _rtn = (Object[])rtn;
			if (_rtn.length == 3) {
				Product p = (Product)_rtn[0];
				PartnerProduct pp = (PartnerProduct)_rtn[2];
				if (pp.getDivideQuantity() != null && pp.getDivideQuantity() != 0) {
					p.setMinUnit(pp.getDivideQuantity());
				}
			}
		}
		return rtns;
	}

	public Page getProductStock(String id, String no, String prodname, ProductCondition con, int pageno) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		args.add(id);
		// Unlike the contact overload, this applies no organization filter and keeps products
		// without a number.
		hql.append("from Product a,PartnerProduct b where a.id=b.productId and b.partnerId=? ");
		if (StringUtils.isNotBlank(no)) {
			hql.append(" and a.no like ? ");
			args.add(new StringBuilder("%").append(no).append("%").toString());
		}
		if (StringUtils.isNotBlank(prodname)) {
			hql.append(" and a.name like ?");
			args.add(new StringBuilder("%").append(prodname).append("%").toString());
		}
		if (con != null && StringUtils.isNotBlank(con.getSubType())) {
		hql.append("and a.subType = ?");
		args.add(con.getSubType());
		}
		hql.append(" order by a.no ");
		Page page = baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
		return page;

	}
	/**
	 * 根据分销商Id 查询所有产品（库存）
	 * 
	 * @param pageno
	 * @return
	 */
	public Page getProductStock4Prod(String id, String no, String prodname, ProductCondition con, int pageno) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		args.add(id);
		args.add(id);
		// id binds both the PartnerProduct owner and the relation partner. The relation is not
		// filtered by supplier, so each active relation row for a product yields its own result
		// row.
		hql.append("select a,b from Product a,PartnerProduct b,PartnerProductREL c where a.id=b.productId  and b.partnerId=? ");
		hql.append("  and a.orderProdType='PRODUCT' and c.partnerId=? and c.productId=a.id and nvl(c.invalidDt,sysdate + 1) > sysdate ");
		if (StringUtils.isNotBlank(no)) {
			hql.append(" and a.no like ? ");
			args.add(new StringBuilder("%").append(no).append("%").toString());
		}
		if (StringUtils.isNotBlank(prodname)) {
			hql.append(" and a.name like ?");
			args.add(new StringBuilder("%").append(prodname).append("%").toString());
		}
		if (con != null && StringUtils.isNotBlank(con.getSubType())) {
			hql.append("and a.subType = ?");
			args.add(con.getSubType());
		}
		hql.append(" order by a.no ");
		Page page = baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
		return page;
	}
	

	public List<PartnerProduct> getPP_CancelList(String partnerId, String productId) {
		StringBuilder sb = new StringBuilder();
		sb.append(" from PartnerProductCancel p where partnerId= ? and productId=?  ");
		// Reads the PartnerProductCancel copies for a pair; deletePartnerProduct clears them
		// before writing new ones.
		List<PartnerProduct> list = baseDao.findEntity(sb.toString(), new Object[]{partnerId,productId}, PartnerProduct.class);
		return list;
	}
	
	public List<PartnerProduct> getPartnerProductsByProd(String productId) {
		StringBuilder sb = new StringBuilder();
		sb.append(" from PartnerProduct p where productId= ? ");
		List<PartnerProduct> list = baseDao.findEntity(sb.toString(), productId, PartnerProduct.class);
		return list;
	}
	
	public List<PartnerProduct> getPartnerProductsByPartner(String partnerId) {
		StringBuilder sb = new StringBuilder();
		sb.append(" from PartnerProduct p where partnerId= ? ");
		List<PartnerProduct> list = baseDao.findEntity(sb.toString(), partnerId, PartnerProduct.class);
		return list;
	}
	
	public List<PartnerProduct> getPPList(String partnerId, String productId){
		StringBuilder sb = new StringBuilder();
		sb.append(" from PartnerProduct p where partnerId= ? and productId=?  ");
		List<PartnerProduct> list = baseDao.findEntity(sb.toString(), new Object[]{partnerId,productId}, PartnerProduct.class);
		return list;
	}

	
	/**
	 * Scope depends on which ids are given: both select one pair, only partnerId selects all of
	 * that partner's rows, only productId selects all of that product's rows, and neither selects
	 * nothing.
	 */
	public void deletePartnerProduct(String partnerId, String productId){
		List<PartnerProduct> ppList = new ArrayList<PartnerProduct>();
		List<PartnerProductCancel> ppList_cancel = new ArrayList<PartnerProductCancel>();
		if(com.garlalin.util.StringUtils.isNotEmpty(partnerId) && com.garlalin.util.StringUtils.isNotEmpty(productId)){
			ppList = getPPList(partnerId,productId);
		}else if(com.garlalin.util.StringUtils.isNotEmpty(partnerId)){
			ppList = getPartnerProductsByPartner(partnerId);
		}else if(com.garlalin.util.StringUtils.isNotEmpty(productId)){
			ppList = getPartnerProductsByProd(productId);
		}
		// Each row is copied into a cancel record, and earlier cancel records for the same pair
		// are deleted first, so the pair keeps only the newest copy.
		for(PartnerProduct pp : ppList){
			PartnerProductCancel pp_cancel = new PartnerProductCancel();
			PartnerProductShift(pp,pp_cancel);
			ppList_cancel.add(pp_cancel);
			baseDao.deleteAll(getPP_CancelList(pp.getPartnerId(),pp.getProductId()));
		}
		// The PartnerProduct rows are deleted only after all copies are built, then the copies are
		// saved in one call.
		baseDao.deleteAll(ppList);
		baseDao.save(ppList_cancel);
	}
	
	private void PartnerProductShift(PartnerProduct pp, PartnerProductCancel pp_cancel){
		Beans.copy(pp_cancel, pp);
		// Clearing the id makes the copy a new cancel row instead of one sharing the
		// PartnerProduct's id.
		pp_cancel.setId(null);
	}
	
	// 分销商最大、最小库存设置
		public void updateRadixAdjustAll(List<PartnerProduct> partnerProducts){
			List<PartnerProduct> list = new ArrayList<PartnerProduct>();
			// One timestamp is shared by the whole batch and written as lastUpd.
			Date date = DateUtils.now();
			for (PartnerProduct pp : partnerProducts) {
				Double stockMax = MathUtils.multiply(pp.getStockAvg(), pp.getRadixMax(),0);
				Double stockMin = MathUtils.multiply(pp.getStockAvg(), pp.getRadixMin(),0);
				PartnerProduct partnerProduct = baseDao.get(PartnerProduct.class, pp.getId());
				partnerProduct.setIsLimit(pp.getIsLimit());
				partnerProduct.setStockMin(stockMin);
				partnerProduct.setStockMax(stockMax);
				partnerProduct.setRadixMax(pp.getRadixMax());
				partnerProduct.setRadixMin(pp.getRadixMin());
				partnerProduct.setInvalidDt(pp.getInvalidDt());
				partnerProduct.setStartDt(pp.getStartDt());
				partnerProduct.setStockAvg(pp.getStockAvg());
				partnerProduct.setLastUpd(date);
				list.add(partnerProduct);
			}
			baseDao.update(list);
		}
	
	
	/**
	 * Stores the given limits as they are, with no derivation from the radixes and no last-update
	 * stamp.
	 */
	public void updateAdjustProduct(String id, Double stockMax, Double stockMin, Double radixMax, Double radixMin, Date invalidDt, Date startDt, Double stockAvg, String isLimit) throws Exception {
		PartnerProduct partnerProduct = baseDao.get(PartnerProduct.class, id);
		partnerProduct.setStockMin(stockMin);
		partnerProduct.setStockMax(stockMax);
		partnerProduct.setRadixMax(radixMax);
		partnerProduct.setRadixMin(radixMin);
		partnerProduct.setInvalidDt(invalidDt);
		partnerProduct.setStartDt(startDt);
		partnerProduct.setStockAvg(stockAvg);
		partnerProduct.setIsLimit(isLimit);
		baseDao.update(partnerProduct);
	}
	
	
	/**
	 * 根据分销商Id 查询所有产品（库存）
	 * 
	 * @param pageno
	 * @return
	 */
	public Page getProductStock4Partner(String productId, PartnerCondition con, int pageno) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		args.add(productId);
		
		hql.append("select a,b  from Customer a,PartnerProduct b where a.applyerId=b.partnerId ");
		// The supplier is the configured auto_orgId value, spliced into the text; customers are
		// then matched by applyer code and name substrings.
		hql.append(" and ( a.supplierId='"+ConfigFactory.get().get("auto_orgId")+"') and b.productId = ? ");
		if(com.garlalin.util.StringUtils.isNotEmpty(con.getNo())){
			hql.append(" and a.applyerCode like ? ");
			args.add(new StringBuilder("%").append(con.getNo().trim()).append("%").toString());
		}
		if(com.garlalin.util.StringUtils.isNotEmpty(con.getName())){
			hql.append(" and a.applyerName like ? ");
			args.add(new StringBuilder("%").append(con.getName().trim()).append("%").toString());
		}
		Page page = baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
		return page;
	}
	
	public Page getProductStock2(String id, String no, String prodname, int pageno) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// getSQL fills the buffer and argument list in place, so the paged and Excel variants run
		// the identical query.
		getSQL(id,no,prodname,hql,args);
		Page page = baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
		return page;
	}
	
	public List<Object[]> getProductStockExcel(String id, String no, String prodname) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		getSQL(id,no,prodname,hql,args);
		return baseDao.findEntity(hql.toString(), args.toArray(), Object[].class);
	}
	
	/**
	 * id binds the PartnerProduct owner, the Stock partner and the relation partner. Only PRODUCT
	 * order types with a relation still valid by the nvl rule are included, and each row is
	 * Product, PartnerProduct, Stock.
	 */
	public void getSQL(String id, String no, String prodname, StringBuffer hql,List<Object>args ){
		hql.append("select a,b,d from Product a,PartnerProduct b,PartnerProductREL c,Stock d where a.id=b.productId  and b.partnerId=? ");
		args.add(id);
		hql.append("  and d.partnerId=? and d.productId=a.id ");
		args.add(id);
		hql.append("  and a.orderProdType='PRODUCT' and c.partnerId=? and c.productId=a.id and nvl(c.invalidDt,sysdate + 1) > sysdate ");
		args.add(id);
		if (StringUtils.isNotBlank(no)) {
			hql.append(" and a.no like ? ");
			args.add(new StringBuilder("%").append(no).append("%").toString());
		}
		if (StringUtils.isNotBlank(prodname)) {
			hql.append(" and a.name like ?");
			args.add(new StringBuilder("%").append(prodname).append("%").toString());
		}
		hql.append(" order by a.no ");
	}
	
	/**
	 * 获取供应商下的商店可订购商品
	 * 
	 * @param con
	 * @param isStockShow
	 * @param closeStock
	 * @return
	 */
	public List<Product> getShoppesProducts(ProductCondition con, String isStockShow, boolean closeStock, String excludeId) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append(" select p from Product p ");
		hql.append(" where p.orderProdType = 'MATERIAL' and p.subType ='SPMATERIAL' and orgId = ? ");
		// The supplier id is matched against the product organization here to list all shop
		// materials.
		List<Product> products = baseDao.findEntity(hql.toString(), new Object[]{con.getSupplierId()}, Product.class);
		StringBuffer phql = new StringBuffer();
		phql.append(" select c from Product a ,PartnerProductREL c where a.id=c.productId and c.partnerId=? and c.supplierId=? and c.invalidDt is null ");
		args.add(con.getApplyId());
		args.add(con.getSupplierId());
		phql.append(" and a.orderProdType = 'MATERIAL' and a.subType ='SPMATERIAL' ");
		List<PartnerProductREL> parProducts = baseDao.findEntity(phql.toString(), args.toArray(), PartnerProductREL.class);
		List<Product> _newProducts = new ArrayList<Product>();
		// Removals go to this copy while the loops walk the original list, which avoids a
		// ConcurrentModificationException during iteration.
		_newProducts.addAll(products);
		if (parProducts != null && parProducts.size() > 0) {
			for (PartnerProductREL pProduct : parProducts) {
				for (Product product : products) {
					if (pProduct.getProductId().equals(product.getId())) {
						// The display flag is written onto the Product objects shared by both
						// lists, and a product whose relation says 'N' is removed from the result.
						product.setStockFlag(pProduct.getIsDisplay());
						if ("N".equals(product.getStockFlag())) {
							_newProducts.remove(product);
						}
					}
				}
			}
		}

		// 获取供应商下的可用库存
		Map<String, Double> easStock = stockService.getQuantityByPartner(con.getSupplierId());
		/*
		 * 统计占用的数量不区分对象，商店中的所有订单都占用数量。
		 */
		Map<String, Double> occupyStock = shoppeOrderService.getShoppeOrdersOccupy(null, excludeId);
		// 设置供应商下的商品对应的可订数量
		for (Product product : _newProducts) {
			// A product missing from either map counts as 0. With 10 in stock and 4 occupied, the
			// remaining quantity is 6.0, shown as "有" when isStockShow is "N" and as "6.0"
			// otherwise; zero or less shows "无".
			Double easQty = easStock.get(product.getId()) == null ? 0 : easStock.get(product.getId());
			Double occupyQty = occupyStock.get(product.getId()) == null ? 0 : occupyStock.get(product.getId());
			Double remainQty = easQty - occupyQty;
			product.setRemainQuantity(remainQty.toString());
			// 不显示库存数量时只显示有无
			if ("N".equals(isStockShow)) {
				if (remainQty > 0) {
					product.setStockFlag("有");
				} else {
					product.setStockFlag("无");
				}
			} else {
				product.setStockFlag(remainQty.toString());
			}
		}
		return _newProducts;
	}
	
	/**
	 * 获取所有的非商店的耗材
	 * 
	 * @return
	 */
	public List<Product> findMaterielProduct() {
		Employee me = this.getCurrentEmployee();
		StringBuffer hql = new StringBuffer();
		// All MATERIAL products of the current employee's organization, with the organization id
		// spliced into the text.
		hql.append(" select p from Product p where p.orderProdType='MATERIAL' and p.orgId='" + me.getCurrentPartner().getOrganizationid() + "'");
		return baseDao.findEntity(hql.toString(), Product.class);
	}
	
	/**
	 * 批量添加货品时，校验选中分销商下 该货品在订单中是否存在，如果存在返回该订单编号
	 * 
	 * @param sr
	 * @param prodno
	 * @return
	 */
	public List<String> validateProduct(String[] sr, String prodno) {
		Employee em = this.getCurrentEmployee();
		String ids = "";
		// Builds one placeholder per partner id; an empty sr makes substring(0, -1) throw, so at
		// least one id is required.
		for (String id : sr) {
			ids += "?,";
		}
		ids = ids.substring(0, ids.length() - 1);
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append(" select o from OrderApply o,OrderApplyItem i where o.id = i.orderApplyId and o.state = '2' and i.productId = ? and o.nature='1'");
		args.add(prodno);
		hql.append(" and o.orgId = ? ");
		args.add(em.getCurrentPartner().getOrganizationid());
		hql.append(" and o.applyerId in ( " + ids + " )");
		for (String id : sr) {
			args.add(id);
		}
		List<OrderApply> applys = baseDao.findEntity(hql.toString(), args.toArray(), OrderApply.class);
		List<String> orderNos = new ArrayList<String>();
		// Order numbers are deduplicated, keeping the order in which they were first seen, because
		// one order can match through several items.
		for (OrderApply apply : applys) {
			if (orderNos.contains(apply.getNo())) {
				continue;
			} else {
				orderNos.add(apply.getNo());
			}
		}
		return orderNos;
	}

	/**
	 * Mirror of validateProduct: a single applyer, with the placeholders standing for product ids
	 * instead; sr must again be non-empty.
	 */
	public List<String> validateProducts(String[] sr, String applyerId) {
		Employee em = this.getCurrentEmployee();
		String ids = "";
		for (String id : sr) {
			ids += "?,";
		}
		ids = ids.substring(0, ids.length() - 1);
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append(" select o from OrderApply o,OrderApplyItem i where o.id = i.orderApplyId and o.state = '2' and o.applyerId = ? and o.nature='1'");
		args.add(applyerId);
		hql.append(" and o.orgId = ? ");
		args.add(em.getCurrentPartner().getOrganizationid());
		hql.append(" and i.productId in ( " + ids + " )");
		for (String id : sr) {
			args.add(id);
		}
		List<OrderApply> applys = baseDao.findEntity(hql.toString(), args.toArray(), OrderApply.class);
		List<String> orderNos = new ArrayList<String>();
		for (OrderApply apply : applys) {
			if (orderNos.contains(apply.getNo())) {
				continue;
			} else {
				orderNos.add(apply.getNo());
			}
		}
		return orderNos;
	}
}
