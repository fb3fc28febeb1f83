/*
 * Builds SQL aggregate queries over the target table joined to an account or contact view, runs
 * them through the DAO one page at a time, and turns each result row into a Target. Each query
 * builder adds one filter clause for each non-empty condition field and appends its bind value to
 * the caller's args list in the same order, so placeholders and values stay aligned. The per-level
 * methods differ only in their select and group-by column lists, and wrap reads the result columns
 * by position. targetAllQuery merges several levels and pages the merged list in memory, and the
 * Excel methods convert the resulting Targets into export rows.
 */
package com.garlalin.crm.target;

import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.Target;
import com.garlalin.crm.target.excel.TargetSellerExc;
import com.garlalin.crm.target.excel.TargetViewExc;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TargetViewService {
	/**
	 * Runs both the SQL built here (searchBySql) and the entity query in
	 * findCustomerTargetBySeller (search), each with a row count and a page number.
	 */
	@Autowired
	BaseDao baseDao;
	/**
	 * Supplies the region list that appendRegions places into both queries.
	 */
	@Autowired
	private PersonnelService personnelService;
	@Autowired
	private ClientService clientService;
	
    /**
     * Used only by getSellerTargetExcelData, which hands its paging to this service.
     */
    @Autowired
    TargetService targetService;

	
	   /**
	    * Returns SQL text and fills args as a side effect, so args should start empty and be
	    * passed to the DAO together with the returned string. selects must name the columns after
	    * the twelve sums, and groupBy must cover every non-aggregated column in selects. Example:
	    * supplier "S1", year 2023, all other fields empty gives args [S1, 2023], because the
	    * region clause adds no bind values.
	    */
	   public String querystr(TargetViewCondition condition,List<Object> args,String selects,String groupBy){
			StringBuffer HQL = new StringBuffer();
			
			
			HQL.append(" select ");
			// The twelve sums occupy result columns 0 to 11, which wrap reads by index. The
			// trailing comma on the next line means selects must not be empty.
			HQL.append(" sum(t.m1) m1,sum(t.m2) m2,sum(t.m3) m3,sum(t.m4) m4,sum(t.m5) m5,sum(t.m6) m6,sum(t.m7) m7, ");
			HQL.append(" sum(t.m8) m8,sum(t.m9) m9,sum(t.m10) m10,sum(t.m11) m11,sum(t.m12) m12,");
			
			HQL.append(selects);
			
			
			// The join condition comes right after "where", so every later clause can begin with
			// "and".
			HQL.append("  from CX_TARGET t,CX_AWK_PRTNR_ACCOUNTLIST_VIEW c where ");
			HQL.append(" c.orgid = t.partner_id and c.partnerid = t.object_Id ");
			
			
			//筛选属于当前用户所辖区域的目标
			appendRegions(HQL, condition);
			
			

			// Each filter appends its clause and its argument together, which keeps placeholder
			// order equal to argument order.
			if(StringUtils.isNotEmpty(condition.getSupplierId())){
				HQL.append(" and t.partner_id=?");
				args.add(condition.getSupplierId());
			}

			if(condition.getYear() != null){  
				HQL.append(" and t.year=?");
				args.add(condition.getYear());
			}
			if(StringUtils.isNotEmpty(condition.getType())){
				
				HQL.append(" and t.type=?");
				args.add(condition.getType());
			}

			if(StringUtils.isNotEmpty(condition.getChannelId())){
				
				HQL.append(" and t.channel_id=?");
				args.add(condition.getChannelId());
			}

			
			if(StringUtils.isNotEmpty(condition.getBigareaId())){
				
				HQL.append(" and t.bigarea_id=?");
				args.add(condition.getBigareaId());
			}

			
			if(StringUtils.isNotEmpty(condition.getAreaId())){
				
				HQL.append(" and t.area_id=?");
				args.add(condition.getAreaId());
			}
			
			
			if(StringUtils.isNotEmpty(condition.getProductType())){
				
				HQL.append(" and t.product_type=?");
				args.add(condition.getProductType());
			}
			

			if(StringUtils.isNotEmpty(condition.getProductSubType())){
				
				HQL.append(" and t.product_sub_type=?");
				args.add(condition.getProductSubType());
			}
			

			if(StringUtils.isNotEmpty(condition.getObjectType())){
				
				HQL.append(" and t.object_type=?");
				args.add(condition.getObjectType());
			}
			

			if(StringUtils.isNotEmpty(condition.getObjectId())){
				
				HQL.append(" and t.object_id=?");
				args.add(condition.getObjectId());
			}
			
			
			if(StringUtils.isNotEmpty(condition.getCustomerName())){
				String customerName = condition.getCustomerName();
				//参数按ISO-8859-1传入，重新按UTF-8解码
				try {
					// Reads the string's characters back as ISO-8859-1 bytes and decodes those
					// bytes as UTF-8. Java guarantees both charsets, so in practice the catch
					// keeps the undecoded name.
					customerName = new String(customerName.getBytes("iso8859-1"), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
                HQL.append("and c.partnername like ? ");
                // The surrounding % signs turn the LIKE into a contains match on the partner name.
                args.add("%" + customerName + "%");
			}
			
			
			// groupBy is appended as given, and it ends the statement, so nothing after it is
			// filtered.
			HQL.append(" group by ");
			HQL.append(groupBy);
			
			return HQL.toString();
		}
	   
	   /**
	    * Keeps the targets whose area or big area is one of the employee's regions.
	    */
	   private void appendRegions(StringBuffer HQL, TargetViewCondition condition){
			// The returned string is placed directly inside the IN lists, so it must already be a
			// non-empty, SQL-ready, comma-separated list. The same list is tested against both the
			// area and the big area column.
			String regions = personnelService.getFRegionsByUserId(condition.getEmployeeId());
			// The outer parentheses keep the OR from binding with the AND filters that follow.
			HQL.append(" and ( t.area_id in  (");
			HQL.append(regions);
			HQL.append(" )");
			HQL.append("or t.bigarea_id in(");
			HQL.append(regions);
			HQL.append(") )");
	   }
	   
	   /**
	    * The seller variant joins on the contact view by ROW_ID and keeps the targets of the user's
	    * regions. It also filters on supplier, year, type, object type, object id and seller name.
	    */
	   public String querystrSeller(TargetViewCondition condition,List<Object> args,String selects,String groupBy){
			StringBuffer HQL = new StringBuffer();
			HQL.append("select ");
			
			// Unlike querystr, the sums here are unqualified, so columns named m1..m12 must not
			// also exist in the contact view.
			HQL.append(" sum(m1) m1,sum(m2) m2,sum(m3) m3,sum(m4) m4,sum(m5) m5,sum(m6) m6,sum(m7) m7, ");
			HQL.append(" sum(m8) m8,sum(m9) m9,sum(m10) m10,sum(m11) m11,sum(m12) m12,");
			
			HQL.append(selects);
			
			
			HQL.append("  from CX_TARGET t, CX_AWK_PRTNR_CONTACTLIST_VIEW c  where ");
			// Only the object id is joined. There is no partner join here, so partner filtering
			// comes only from the supplierId clause.
			HQL.append(" c.ROW_ID = t.object_Id ");
			//筛选属于当前用户所辖区域的目标
			appendRegions(HQL, condition);
			

			if(StringUtils.isNotEmpty(condition.getSupplierId())){
				HQL.append(" and t.partner_id=?");
				args.add(condition.getSupplierId());
			}

			if(condition.getYear() != null){  
				HQL.append(" and t.year=?");
				args.add(condition.getYear());
			}
			if(StringUtils.isNotEmpty(condition.getType())){
				
				HQL.append(" and t.type=?");
				args.add(condition.getType());
			}

			
			if(StringUtils.isNotEmpty(condition.getObjectType())){
				
				HQL.append(" and t.object_type=?");
				args.add(condition.getObjectType());
			}
			

			if(StringUtils.isNotEmpty(condition.getObjectId())){
				
				HQL.append(" and t.object_id=?");
				args.add(condition.getObjectId());
			}
			
			
			// Uses the same ISO-8859-1 to UTF-8 re-decoding as the customer name in querystr and
			// matches it against the contact's full name.
			if(StringUtils.isNotEmpty(condition.getSellerName())){
				String sellerName = condition.getSellerName();
				try {
					sellerName = new String(sellerName.getBytes("iso8859-1"), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
                HQL.append("and c.FULLNAME like ? ");
                args.add("%" + sellerName + "%");
			}
			
			
			HQL.append(" group by ");
			HQL.append(groupBy);
			
			return HQL.toString();
		}
	   

	  
		/**
		 * Builds a combined view. Each level query is fetched with pageno and rowsize (with no
		 * filter, every row of each level is fetched), then the
		 * results are concatenated in a fixed order: org, channel, big area, area, customer. The
		 * combined list is sliced again in memory using the condition's own page number and size.
		 */
		public Page targetAllQuery(TargetViewCondition condition,int pageno,int rowsize){
	       List<Object> targetAll = new ArrayList<>();
           
	       // This changes the caller's condition object, and every level query reads it through
	       // querystr's object-type filter.
	       condition.setObjectType("客户");
	       List<?> org = null;
	       List<?> bigArea = null;
	       List<?> customer = null;
	       List<?> area = null;
	       List<?> channel = null;
	       
	       // Filters are checked in the order customer name, area, big area, channel, and only the
	       // first non-empty one picks the single level fetched. When none is set, all five levels
	       // are read in full from page 1 with no row limit.
	       if(StringUtils.isNotEmpty(condition.getCustomerName())){
	    	   customer = getCustomer(condition, pageno, rowsize).getList();
	       }else if(StringUtils.isNotEmpty(condition.getAreaId())){
	    	   area = getArea(condition, pageno, rowsize).getList();
	       }else if(StringUtils.isNotEmpty(condition.getBigareaId())){
	    	   bigArea = getBigArea(condition, pageno, rowsize).getList();
	       }else if(StringUtils.isNotEmpty(condition.getChannelId())){
	    	   channel = getChannel(condition, pageno, rowsize).getList();
	       }else{
           org = getOrg(condition,1,Integer.MAX_VALUE).getList();
           customer = getCustomer(condition,1,Integer.MAX_VALUE).getList();
           channel = getChannel(condition,1,Integer.MAX_VALUE).getList();
           bigArea = getBigArea(condition,1,Integer.MAX_VALUE).getList();
           area = getArea(condition,1,Integer.MAX_VALUE).getList();
	       }
           
           if(org != null)
           putObjToList(targetAll,org);
           if(channel != null)
           putObjToList(targetAll,channel);
           if(bigArea != null)
           putObjToList(targetAll, bigArea);
           if(area != null)
           putObjToList(targetAll, area);
           if(customer != null)
           putObjToList(targetAll,customer);
           List<Object> pagelist = new ArrayList<>();
           // The slice bounds come from the condition, not from the pageno and rowsize arguments.
           // Example: page 2, size 20, 35 merged rows gives first=20 and last=min(40,35)=35, so
           // rows 20 to 34 are kept. A page whose start is at or past the end gives an empty list.
           int first = (condition.getPageno().intValue()-1) * (condition.getPageSize() == null ? Constant.DEFAULT_ROWS : condition.getPageSize());
           int last=condition.getPageno().intValue()*(condition.getPageSize() == null ? Constant.DEFAULT_ROWS : condition.getPageSize())>targetAll.size()?targetAll.size():condition.getPageno().intValue()*(condition.getPageSize() == null ? Constant.DEFAULT_ROWS : condition.getPageSize());
           for(int i = first ; i < last ; i++){
        	      pagelist.add(targetAll.get(i));
           }
		    // The reported total is the size of the merged list, not the count from any single
		    // level query.
		    Page page = new Page(pagelist, condition.getPageno().intValue(), condition.getPageSize() == null ? Constant.DEFAULT_ROWS : condition.getPageSize(), targetAll.size());
			
			// wrap runs after the slice, so only the rows on the page are converted.
			return wrap(page,condition.getSupplierId());
	   }
		
		/**
		 * Copies the elements in iteration order, which keeps each level's DAO ordering inside the
		 * merged list.
		 */
		private void putObjToList(List<Object> targetAll, List<?> org) {
			for(Object object:org){
				   targetAll.add(object);
			 }
		}


		//整体
		private Page getOrg(TargetViewCondition condition,int pageno,int rowsize){
			List<Object> args = new ArrayList<>();
			// Setting the object type here means orgQuery always filters by it. The other level
			// methods filter by it only if the caller already set it.
			condition.setObjectType("客户");
			// The empty literals hold positions 14 and 15 for wrap. The select ends at brand
			// (index 16), so org rows leave channel, big area, area and object fields unset.
			String selects = "t.year, t.type, '' as product_type, '' as product_sub_type,brand";
			String groupBy = "t.year,t.type,brand";
			String hql=querystr(condition,args,selects,groupBy);
			return  baseDao.searchBySql(hql.toString(), args.toArray(),rowsize,pageno,null);

		}
		
		//区域
		private Page getArea(TargetViewCondition condition,int pageno,int rowsize){
			List<Object> args = new ArrayList<>();
			// Ends at area_id, so wrap fills fields through index 19 and leaves the object type
			// and object id null.
			String selects = "year,type,'' as product_type,'' as product_sub_type,brand,channel_id,bigarea_id,area_id";
			String groupBy = "year,type,channel_id,brand,bigarea_id,area_id";
			String hql=querystr(condition,args,selects,groupBy);
			return  baseDao.searchBySql(hql.toString(), args.toArray(),rowsize,pageno,null);

		}
		//大区
		private Page getBigArea(TargetViewCondition condition,int pageno,int rowsize){
			
			List<Object> args = new ArrayList<>();
			// Ends at bigarea_id (index 18), so the area id is not set on big-area rows.
			String selects = "year,type,'' as product_type,'' as product_sub_type,brand,channel_id,bigarea_id";
			String groupBy = "year,type,brand,channel_id,bigarea_id";
			String hql=querystr(condition,args,selects,groupBy);

			return baseDao.searchBySql(hql.toString(), args.toArray(),rowsize,pageno,null);
		}
		
		//渠道
		private Page getChannel(TargetViewCondition condition,int pageno,int rowsize){
			List<Object> args = new ArrayList<>();
			// Example: the twelve sums plus these six columns make an 18-element row, so wrap
			// fills fields through channel_id (index 17) and its length checks stop before
			// bigarea_id.
			String selects = "year,type,'' as product_type,'' as product_sub_type,brand,channel_id";
			String groupBy = "year,type,brand,channel_id";
			String hql=querystr(condition,args,selects,groupBy);
			return baseDao.searchBySql(hql.toString(), args.toArray(),rowsize,pageno,null);

		}
		
		//客户
		private Page getCustomer(TargetViewCondition condition,int pageno,int rowsize){
			List<Object> args = new ArrayList<>();
			// The only level method whose select fills every position wrap reads, through
			// object_id at index 21.
			String selects = "year,type,product_type,product_sub_type,brand,channel_id,bigarea_id,area_id,object_type,object_id";
			String groupBy = "year,type,product_type,product_sub_type,brand,channel_id,bigarea_id,area_id,object_type,object_id";
			String hql=querystr(condition,args,selects,groupBy);
			return baseDao.searchBySql(hql.toString(), args.toArray(),rowsize,pageno,null);

		}
		
		
	   
	   
	   /**
	    * Each public level query runs a single DAO page with the given pageno and rowsize, with no
	    * in-memory slicing, and stamps the supplier id on every row.
	    */
	   public Page orgQuery(TargetViewCondition condition,int pageno,int rowsize){
		   return wrap(getOrg(condition,pageno,rowsize),condition.getSupplierId());

	   }
	   

	   public Page channelQuery(TargetViewCondition condition,int pageno,int rowsize){
		   return wrap(getChannel(condition,pageno,rowsize),condition.getSupplierId());

	   }
	   
	   


	   public Page bigareaQuery(TargetViewCondition condition,int pageno,int rowsize){
		   return wrap (getBigArea(condition,pageno,rowsize),condition.getSupplierId());


	   }
	   
		   
	   public Page areaQuery(TargetViewCondition condition,int pageno,int rowsize){
		   return wrap(getArea(condition,pageno,rowsize),condition.getSupplierId());

	   }
	   
	   
/**
 * Sets a different object-type literal on the caller's condition and uses querystrSeller, so rows
 * come from the contact-view join instead of the account view.
 */
public Page sellerQuery(TargetViewCondition condition,int pageno,int rowsize){
	    List<Object> args= new ArrayList<>();
	    condition.setObjectType("人员");
        // An empty brand placeholder keeps the column positions that wrap expects.
        String selects = "year,type,product_type,product_sub_type,'' as brand,channel_id,bigarea_id,area_id,object_type,object_id";
		// Brand is left out of the grouping because it is a constant in this select.
		String groupBy = "year,type,product_type,product_sub_type,channel_id,bigarea_id,area_id,object_type,object_id";
		String hql=querystrSeller(condition,args,selects,groupBy);
		return wrap(baseDao.searchBySql(hql.toString(), args.toArray(),rowsize, pageno, null),condition.getSupplierId());
	   }
	   
public  Page customerQuery(TargetViewCondition condition,int pageno,int rowsize){
	return wrap(getCustomer(condition,pageno,rowsize),condition.getSupplierId());
 }
	

	   /**
	    * Expects each row as an Object[] with the twelve sums first, each non-null value being a
	    * BigDecimal. Later columns are read only when the row is long enough, so shorter selects
	    * leave the trailing fields unset. The Page is changed in place and then returned.
	    */
	   private Page wrap(Page page,String partnerId){
		   List<Object> list = page.getList();
		   List<Target> targets = new ArrayList<>();
		   for(Object tmp:list){
			   Object[] obj = (Object[])tmp;
			   Target target = new Target();
			   // A null sum leaves that month's field at whatever value a new Target starts with.
			   if (obj[0] != null)
					target.setM1(((BigDecimal) obj[0]).doubleValue());
			   if (obj[1] != null)
					target.setM2(((BigDecimal) obj[1]).doubleValue());
			   if (obj[2] != null)
					target.setM3(((BigDecimal) obj[2]).doubleValue());
			   if (obj[3] != null)
					target.setM4(((BigDecimal) obj[3]).doubleValue());
			   if (obj[4] != null)
					target.setM5(((BigDecimal) obj[4]).doubleValue());
			   if (obj[5] != null)
					target.setM6(((BigDecimal) obj[5]).doubleValue());
			   if (obj[6] != null)
					target.setM7(((BigDecimal) obj[6]).doubleValue());
			   if (obj[7] != null)
					target.setM8(((BigDecimal) obj[7]).doubleValue());
			   if (obj[8] != null)
					target.setM9(((BigDecimal) obj[8]).doubleValue());
			   if (obj[9] != null)
					target.setM10(((BigDecimal) obj[9]).doubleValue());
			   if (obj[10] != null)
					target.setM11(((BigDecimal) obj[10]).doubleValue());
			   if (obj[11] != null)
					target.setM12(((BigDecimal) obj[11]).doubleValue());
			   if (obj.length > 12&&obj[12] != null)
				   target.setYear(((BigDecimal) obj[12]).longValue());
			   if (obj.length > 13&&obj[13] != null)
				   target.setType((String) obj[13]);
			   if (obj.length > 14&&obj[14] != null)
				   target.setProductType((String) obj[14]);
			   if (obj.length > 15&&obj[15] != null)
				   target.setProductSubType((String) obj[15]);
			   if (obj.length > 16&&obj[16] != null)
				   target.setBrand((String) obj[16]);
			   if (obj.length > 17&&obj[17] != null)
				   target.setChannelId((String) obj[17]);
			   if (obj.length > 18&&obj[18] != null)
				   target.setBigareaId((String) obj[18]);
			   if (obj.length > 19&&obj[19] != null)
				   target.setAreaId((String) obj[19]);
			   if (obj.length > 20&&obj[20] != null)
				   target.setObjectType((String) obj[20]);
			   if (obj.length > 21&&obj[21] != null)
				   target.setObjectId((String) obj[21]);
			   // The same partner id, null when no supplier filter was given, is set on every row,
			   // whatever its source row was.
			   target.setPartnerId(partnerId);
			   
			   targets.add(target);		    
		    }
		    // The list of Targets replaces the raw rows, so callers of the query methods receive
		    // Target elements.
		    page.setList(targets);
			return page;
	   }
	   


	   //导出Excel   
		public List<TargetViewExc> getTargetAllExcelData(TargetViewCondition con,int pageNo, int rowsize){
			// The page comes from targetAllQuery, so the export follows its level priority and its
			// in-memory slicing.
			Page page = targetAllQuery(con,pageNo, rowsize);
			List<TargetViewExc> targetView = new ArrayList<TargetViewExc>();
			List<?> list = page.getList();
			for (Object obj : list) {
				// Elements that are not Targets are skipped. Since wrap produces only Targets,
				// this check does not drop rows that come through targetAllQuery.
				if(obj instanceof Target){
					Target t = (Target) obj;
					TargetViewExc excel = new TargetViewExc();
					excel.setTypeName(t.getTypeName());
					excel.setYear(t.getYear().toString());
					excel.setUnitName(t.getUnitName());
					excel.setBrandName(t.getBrandName());
					excel.setChannelName(t.getChannelName());
					excel.setBigareaName(t.getBigAreaName());
					excel.setAreaName(t.getAreaName());
					excel.setCustomerName(t.getCustomerName());
					
					excel.setTotal(t.getY().toString());
					excel.setM1(t.getM1().toString());
					excel.setM2(t.getM2().toString());
					excel.setM3(t.getM3().toString());
					excel.setM4(t.getM4().toString());
					excel.setM5(t.getM5().toString());
					excel.setM6(t.getM6().toString());
					excel.setM7(t.getM7().toString());
					excel.setM8(t.getM8().toString());
					excel.setM9(t.getM9().toString());
					excel.setM10(t.getM10().toString());
					excel.setM11(t.getM11().toString());
					excel.setM12(t.getM12().toString());

					targetView.add(excel);
				}
			}
			return targetView;
		}
		
		
		
		
		public List<TargetSellerExc> getSellerTargetExcelData(TargetViewCondition con,int pageNo , int rowsize,Employee em){
			 // Copies only the type and year into a new TargetCondition, with the year turned into
			 // text. The paging comes from the arguments, and the employee passed in decides the
			 // rows.
			 TargetCondition condition = new TargetCondition();
		        condition.setPageno(pageNo);
		        condition.setPageSize(rowsize);
		        condition.setTargetType(con.getType());
		        condition.setYear(String.valueOf(con.getYear()));
			Page page = targetService.getTargetByNewPersonForPage(condition, em);
			List<TargetSellerExc> sellerTarget = new ArrayList<TargetSellerExc>();
			List<?> list = page.getList();
			for (Object object : list) {
				if(object instanceof Target){
					Target t = (Target) object;
					TargetSellerExc excel = new TargetSellerExc();
					excel.setTypeName(t.getTypeName());
					excel.setUnitName(t.getUnitName());
					excel.setSellerName(t.getObjectName());
					excel.setTotal(t.getY().toString());
					excel.setM1(t.getM1().toString());
					excel.setM2(t.getM2().toString());
					excel.setM3(t.getM3().toString());
					excel.setM4(t.getM4().toString());
					excel.setM5(t.getM5().toString());
					excel.setM6(t.getM6().toString());
					excel.setM7(t.getM7().toString());
					excel.setM8(t.getM8().toString());
					excel.setM9(t.getM9().toString());
					excel.setM10(t.getM10().toString());
					excel.setM11(t.getM11().toString());
					excel.setM12(t.getM12().toString());
					sellerTarget.add(excel);
				}
			}
			return sellerTarget;
		}



		public Page findCustomerTargetBySeller(TargetViewCondition con, int pageno, int rowsize) {
			// Forcing the object type makes the first filter below always apply.
			con.setObjectType("客户");
			StringBuilder hql = new StringBuilder();
			List<Object> params = new ArrayList<>();
			// Unlike the other queries, this is an entity query run through baseDao.search,
			// joining Target to TargetSplit where the target's object id equals the split's user
			// id.
			hql.append("select t from Target t,TargetSplit tp where ");
			hql.append(" t.objectId = tp.userId ");
			if(StringUtils.isNotEmpty(con.getObjectType())){
				hql.append(" and t.objectType = ? ");
				params.add(con.getObjectType());
			}
			if(con.getYear()!=null){
				hql.append(" and t.year = ? ");
				// The year is passed as a Long, so the bind value's type matches the year property
				// that wrap sets through a long.
				params.add(Long.valueOf(con.getYear()));
			}
			if(StringUtils.isNotEmpty(con.getType())){
				hql.append(" and t.type = ? ");
				params.add(con.getType());
			}
			if(StringUtils.isNotEmpty(con.getObjectId())){
				hql.append(" and t.objectId = ? ");
				params.add(con.getObjectId());
			}
			return baseDao.search(hql.toString(), params.toArray(), rowsize, pageno);
		}

}
