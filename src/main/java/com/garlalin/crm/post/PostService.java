/*
 * Manages job positions (Position) and their links to shops (PostShop) and to customer partners
 * (PostPartner) through the shared BaseDao. It keeps each position's hierarchical two-digit code,
 * filters and pages positions and links, and builds JSON node arrays for the position trees. It
 * also imports shop and partner links from the first sheet of an Excel workbook, collecting
 * messages per row. The import methods only fill a caller-supplied list with new or updated links,
 * and the caller passes that list to savePostShop or savePostPartner. Date windows are checked
 * against the current time: a row counts when startDate is before now and endDate is after now or
 * null.
 */
package com.garlalin.crm.post;

import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.entity.Position;
import com.garlalin.crm.entity.PostPartner;
import com.garlalin.crm.entity.PostShop;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.ShopView;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.StringUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("postService")
public class PostService {
	@Autowired
	BaseDao baseDao;
	/**
	 * Pattern used by both Excel importers for the start and end date cells; it has a two-digit
	 * year.
	 */
	private static final String FORMDATE = "yy/MM/dd";
	
	public Position get(String id){
		return baseDao.get(Position.class,id);
	}
	
	public List<PostShop> getPostShops(String id){
		return baseDao.findEntity("from PostShop where postId = ? ", new Object[]{id}, PostShop.class);
	}
	
	public List<PostPartner> getPostPartners(String id){
		return baseDao.findEntity("from PostPartner where postId = ? ", new Object[]{id}, PostPartner.class);
	}
	
	/**
	 * Returns the largest code among the siblings under parentId, or null when the parent has no
	 * children yet. The maximum is a string maximum, which matches numeric order only while every
	 * sibling code has the same length.
	 */
	private String getNo(String parentId){
		Object obj = baseDao.findFirstEntity("select max(no) from Position where parentId = ? ", new Object[]{parentId}, Object.class);
		return (String)obj;
	}
	
	/**
	 * Upserts each link: a non-empty id means an existing row to update, and an empty id means a
	 * new row to save. All rows share one transaction.
	 */
	@Transactional
	public void savePostShop(List<PostShop> shops){
		for(PostShop postShop : shops){
			if(StringUtils.isNotEmpty(postShop.getId())){
				baseDao.update(postShop);
			}else{
				baseDao.save(postShop);
			}
		}
	}
	
	@Transactional
	public void savePostPartner(List<PostPartner> partners){
		for(PostPartner postPartner : partners){
			if(StringUtils.isNotEmpty(postPartner.getId())){
				baseDao.update(postPartner);
			}else{
				baseDao.save(postPartner);
			}
		}
	}
	
	/**
	 * Stamps the position with the current partner as its org, gives it the next free hierarchical
	 * code, then saves it with its shop and partner links.
	 */
	@Transactional
	public void save(Position obj,Employee me) {
		obj.setOrgId(me.getCurrentPartner().getId());
		obj.fillInitData(me);
		
		String no = getNo(obj.getParentId());
		// Parent "0" marks a top-level position. Its code is two digits: with no siblings it is
		// "01", and a sibling maximum of "03" gives "04". Past "99", "%02d" yields three digits,
		// so 99 becomes "100".
		if(obj.getParentId().equals("0")){
			if(no == null){
			  obj.setNo("01");
			}else{
			  obj.setNo(String.format("%02d", Integer.valueOf(no) + 1));
			}
		}else{
			// A child takes its parent's code plus a two-digit suffix. With no siblings under
			// parent "02", it gets "0201". A sibling maximum of "0203" has its last two digits,
			// 03, increased by one, giving "0204".
			if(no == null){
				Position po = baseDao.get(Position.class, obj.getParentId());
				obj.setNo(po.getNo() + "01");
			}else{
				String suffix = no.substring(no.length() - 2, no.length());
				obj.setNo(no.substring(0, no.length() - 2) + String.format("%02d",Integer.valueOf(suffix) + 1));
			}
		}
		
		baseDao.save(obj);
		
		// Each shop and partner link is stamped with the position's id as it stands after the save
		// call above, so that save must stay first.
		for(int i=0;i<obj.getShop().size();i++){
			obj.getShop().get(i).fillInitData(me);
			obj.getShop().get(i).setPostId(obj.getId());
		}
		baseDao.save(obj.getShop());
		
		for(int i=0;i<obj.getPartner().size();i++){
			obj.getPartner().get(i).fillInitData(me);
			obj.getPartner().get(i).setPostId(obj.getId());
		}
		baseDao.save(obj.getPartner());
	}

	/**
	 * Builds an HQL filter in which each condition is applied only when its field is non-empty.
	 * The post name is a contains match, for example "abc" becomes "%abc%". Results are sorted
	 * newest first and paged with Constant.DEFAULT_ROWS rows per page.
	 */
	public Page getList(int pageno, PostCondition con) {
		StringBuffer HQL = new StringBuffer();
		
		HQL.append(" from Position o where 1=1");
		List<Object> args = new ArrayList<Object>();
		
		if(StringUtils.isNotEmpty(con.getPostName())){
			HQL.append(" and o.postName like ? ");
			args.add(new StringBuilder("%").append(con.getPostName()).append("%").toString());
		}
		if(StringUtils.isNotEmpty(con.getOrgId())){
			HQL.append(" and o.orgId = ? ");
			args.add(con.getOrgId());
		}
		if(StringUtils.isNotEmpty(con.getParentId())){
			HQL.append(" and o.parentId = ? ");
			args.add(con.getParentId());
		}
		HQL.append("order by o.createDt desc ");
		
		return baseDao.search(HQL.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
	}

	@Transactional
	public void update(Position obj) {
		baseDao.update(obj);
	}
	
	/**
	 * Updates the position first. It then deletes the link ids listed comma-separated in
	 * partnerIds and shopIds, for example "a1,b2" deletes two rows. It then upserts the links
	 * still attached, each restamped with this position's id.
	 */
	@Transactional
	public void update(Position obj, Employee e) {
		obj.fillInitData(e);
		baseDao.update(obj);
		if(StringUtils.isNotEmpty(obj.getPartnerIds())){
			for(String id : obj.getPartnerIds().split(",")){
				baseDao.deleteById(PostPartner.class, id);
			}
		}
		for(int i=0;i<obj.getPartner().size();i++){
			obj.getPartner().get(i).fillInitData(e);
			obj.getPartner().get(i).setPostId(obj.getId());
			if(StringUtils.isNotEmpty(obj.getPartner().get(i).getId())){
				baseDao.update(obj.getPartner().get(i));
			}else{
				baseDao.save(obj.getPartner().get(i));
			}
		}
		if(StringUtils.isNotEmpty(obj.getShopIds())){
			for(String id : obj.getShopIds().split(",")){
				baseDao.deleteById(PostShop.class, id);
			}
		}
		for(int i=0;i<obj.getShop().size();i++){
			obj.getShop().get(i).fillInitData(e);
			obj.getShop().get(i).setPostId(obj.getId());
			if(StringUtils.isNotEmpty(obj.getShop().get(i).getId())){
				baseDao.update(obj.getShop().get(i));
			}else{
				baseDao.save(obj.getShop().get(i));
			}
		}
	}

	@Transactional
	public void delete(String id) {
		baseDao.deleteById(Position.class,id);
	}
	
	/**
	 * Returns the active child positions of parentId within orgId as a JSON array string, newest
	 * first, or "[]" when there are none. Every node is flagged isParent whether or not it has
	 * children.
	 */
	public String getChildNodeTree(String parentId,String orgId) throws JSONException{
		JSONArray nodes = new JSONArray();

		List<Position> pts = baseDao.findEntity("from Position p where p.parentId = ? " +
				"and p.orgId = ? and startDate < ? and (endDate > ? or endDate is null) order by createDt desc ", 
				new Object[]{parentId,orgId,new Date(),new Date()}, Position.class);
		for(Position pn : pts){
			JSONObject node2 = new JSONObject();
			node2.put("id", pn.getId());
			node2.put("pId", pn.getParentId());
			node2.put("name", pn.getPostName());
			node2.put("url", "/post/list");
			node2.put("isParent", "true");
			nodes.put(node2);
		}

		return nodes.toString();
	}
	
	/**
	 * Builds a root node with id "0", the parentId value that top-level positions carry, followed
	 * by the partner's active top-level positions ordered by showId. The root is always added, so
	 * the array always has at least one element.
	 */
	public String getOrgTree(String orgId,Partner p) throws Exception{
		String result = "";
		
		JSONArray nodes = new JSONArray();

		JSONObject rootNode = new JSONObject();
		rootNode.put("id", "0");
		rootNode.put("pId", p.getParentPartnerId());
		rootNode.put("name", p.getName()+"岗位树");
		rootNode.put("open", true);
		rootNode.put("iconSkin", "root");
		rootNode.put("isParent", "true");
		rootNode.put("url", "/post/list");
		nodes.put(rootNode);
		
		List<Position> dts = baseDao.findEntity("from Position c where c.orgId = ? and c.parentId = '0' and c.startDate < ? and (c.endDate > ? or c.endDate is null) order by showId ", new Object[]{p.getId(),new Date(),new Date()}, Position.class);
		for(Position dt : dts){
			JSONObject node2 = new JSONObject();
			node2.put("id", dt.getId());
			node2.put("pId", dt.getParentId());
			node2.put("name", dt.getPostName());
			node2.put("isParent","true");
			node2.put("url", "/post/list");
			nodes.put(node2);
		}
		
		if(nodes.length() > 0){
			result = nodes.toString();
		}
		
		return result;
	}
	
	/**
	 * Reports whether any position matches the given name and org. Passing id excludes that
	 * record, so a position being edited does not clash with its own name. When all three
	 * arguments are empty, any existing position counts as a match.
	 */
	public boolean isName(String name,String orgId,String id) throws Exception{
		boolean isexist =false;
		String hql ="from Position a where 1=1";
		List<Object> args = new ArrayList<Object>();
		if(StringUtils.isNotEmpty(name)){
			hql = hql + "and a.postName = ?";
			args.add(name);
		}
		if(StringUtils.isNotEmpty(orgId)){
			hql = hql + "and a.orgId = ?";
			args.add(orgId);
		}
		if(StringUtils.isNotEmpty(id)){
			hql = hql + "and a.id != ?";
			args.add(id);
		}
		List<Position> list = baseDao.findEntity(hql, args.toArray(), Position.class);
		if(list.size() > 0){
			isexist = true;
		}
		return isexist;
	}
	
	/**
	 * Same query as getChildNodeTree, but ordered oldest first and without the url on each node.
	 */
	public String getChildTree(String id,String orgId) throws JSONException{
		JSONArray nodes = new JSONArray();

		List<Position> pts = baseDao.findEntity("from Position p where p.parentId = ? " +
				"and p.orgId = ? and startDate < ? and (endDate > ? or endDate is null) order by createDt ", 
				new Object[]{id,orgId,new Date(),new Date()}, Position.class);
		for(Position pn : pts){
			JSONObject node2 = new JSONObject();
			node2.put("id", pn.getId());
			node2.put("pId", pn.getParentId());
			node2.put("name", pn.getPostName());
			node2.put("isParent", "true");
			nodes.put(node2);
		}

		return nodes.toString();
	}
	
	/**
	 * Variant of getOrgTree whose root node uses the partner's own id, carries pId "1" and is
	 * marked nocheck. The top-level positions still carry parentId "0".
	 */
	public String posTree(Partner p) throws Exception{
		String result = "";
		
		JSONArray nodes = new JSONArray();

		JSONObject rootNode = new JSONObject();
		rootNode.put("id", p.getId());
		rootNode.put("pId", "1");
		rootNode.put("name", p.getName()+"职位树");
		rootNode.put("open", "true");
		rootNode.put("nocheck", "true");
		rootNode.put("iconSkin", "root");
		rootNode.put("isParent", "true");
		nodes.put(rootNode);
		
		List<Position> dts = baseDao.findEntity("from Position c where c.orgId = ? and c.parentId = '0' and c.startDate < ? and (c.endDate > ? or c.endDate is null) order by showId ", new Object[]{p.getId(),new Date(),new Date()}, Position.class);
		for(Position dt : dts){
			JSONObject node2 = new JSONObject();
			node2.put("id", dt.getId());
			node2.put("pId", dt.getParentId());
			node2.put("name", dt.getPostName());
			node2.put("isParent","true");
			node2.put("url", "/post/list");
			nodes.put(node2);
		}
		if(nodes.length() > 0){
			result = nodes.toString();
		}
		
		return result;
	}
	
	/**
	 * Returns the positions of a partner that are active at the time of the call.
	 */
	public List<Position> getPositions(String partnerId){
		String hql = "from Position p where p.orgId = ? and startDate < ? and (endDate > ? or endDate is null) order by created ";
		return baseDao.findEntity(hql, new Object[]{partnerId,new Date(),new Date()}, Position.class);
	}
	
	public List<Position> getPositionByOrg(String orgId){
		String hql = "from Position p where p.orgId = ? ";
		return baseDao.findEntity(hql, new Object[]{orgId}, Position.class);
	}
	
	/**
	 * Pages the partner links of condition's post, using the page size carried in the condition.
	 */
	public Page getPagePartner(PostCondition condition,int pageno){
		StringBuffer hql = new StringBuffer();
		hql.append("from PostPartner s where s.postId = ?");
		return baseDao.search(hql.toString(),new Object[]{condition.getPostId()},condition.getRowsize(),pageno);
	}
	
	/**
	 * Joins each shop link with its ShopView row, so every page entry comes back as an Object[] of
	 * [PostShop, ShopView] in the order of the from clause.
	 */
	public Page getShop(PostCondition condition,int pageno){
		List<Object> args = new ArrayList<Object>();
		String hql = "from PostShop c,ShopView s where c.shopId = s.id and c.postId = ?";
		args.add(condition.getPostId());
		if(StringUtils.isNotEmpty(condition.getShopName())){
			hql = hql + " and s.shopName like ? ";
			args.add("%"+condition.getShopName()+"%");
		}
		if(StringUtils.isNotEmpty(condition.getShopNo())){
			// Full-width commas are turned into ASCII commas, so numbers may be separated by
			// either. Two or more numbers produce one grouped OR clause. For example "A1,B2,C3"
			// adds "(upper(s.shopNumber) like upper(?) or ... or ...)" with args %A1%, %B2%, %C3%,
			// which match without regard to case.
			condition.setShopNo(condition.getShopNo().replaceAll("，", ","));
			if(condition.getShopNo().indexOf(",") != -1 && condition.getShopNo().split(",").length>1){
				String[] nos =  condition.getShopNo().split(",");
				for(int i=0;i<nos.length;i++){
					String no = nos[i];
					// Each number is trimmed and has its line breaks removed, so pasted multi-line
					// lists still match.
					no = no.trim().replaceAll("\n", "");
					if(i == 0){
						hql = hql + " and (upper(s.shopNumber) like upper(?)";
					}else if(i == nos.length-1){
						hql = hql + " or upper(s.shopNumber) like upper(?))";
					}else{
						hql = hql + " or upper(s.shopNumber) like upper(?)";
					}
					args.add("%"+no+"%");
				}
			}else{
				// With a single number, the match is a plain contains match and keeps the case of
				// the input.
				hql = hql + "and s.shopNumber like ? ";
				args.add("%"+condition.getShopNo().trim()+"%");
			}
		}
		hql = hql + " order by s.shopNumber ";
		Page page = baseDao.search(hql.toString(),args.toArray(),condition.getRowsize(),pageno);
		List<PostShop> list = new ArrayList<PostShop>();
		// Replaces the joined pairs with bare PostShop objects that carry the shop name and number
		// copied from the view.
		for (int i = 0; i < page.getList().size(); i++) {
			Object[] obj = (Object[]) page.getList().get(i);
			PostShop postShop = (PostShop) obj[0];
			ShopView shopView = (ShopView) obj[1];
			postShop.setShopName(shopView.getShopName());
			postShop.setShopNo(shopView.getShopNumber());
			list.add(postShop);
		}
		page.setList(list);
		return page;
	}
	
	/**
	 * Reads rows 1 onward of the first sheet, with row 0 as the header. The columns read are 0 for
	 * the position code, 1 for the shop number, 3 for the start date and 4 for an optional end
	 * date. Rows are appended to postShops even when they produced messages, so the caller decides
	 * whether to save them. The method returns null when the sheet has fewer than two rows, and
	 * otherwise returns the list of messages.
	 */
	public List<AdjustStockUtil> readyExcelPostShop(List<PostShop> postShops,String url,Employee me){
		List<AdjustStockUtil> megs = new ArrayList<AdjustStockUtil>();
		Workbook rwb = null;
		try (InputStream is = new FileInputStream(url)) {
			rwb = Workbook.getWorkbook(is);
			Sheet st = rwb.getSheet(0);
			int myR = st.getRows();//获取Excel表的行数
			if(myR < 2){
				return null;
			}
			// Lookup maps are built once so that each row costs no query apart from the
			// existing-link lookup. Shop numbers map to shop ids, and position codes of the
			// current partner map to position ids.
			List<ShopView> shopList = baseDao.findEntity("from ShopView ", ShopView.class);
			Map<String,String> shopMap = new HashMap<String,String>();
			for(ShopView shop : shopList){
				shopMap.put(shop.getShopNumber(), shop.getId());
			}
			List<Position> positionList = baseDao.findEntity("from Position p where p.orgId = ? ", new Object[]{me.getCurrentPartner().getId()}, Position.class);
			Map<String,String> postpMap = new HashMap<String,String>();
			for(Position post : positionList){
				postpMap.put(post.getNo(), post.getId());
			}
			// sys is false on Windows hosts and picks one of the two date branches below, which
			// run the same steps with the same format.
			boolean sys = true;
			if(System.getProperty("os.name").indexOf("Windows")>=0){
				sys = false;
			}
			PostShop postShop = null;
			for (int j = 1; j < myR; j++) {
				postShop = new PostShop();
				
				String no = st.getCell(0,j).getContents();
				if(no == null || "".equals(String.valueOf(no).trim())){
					// Messages number rows from 1 as the spreadsheet shows them, so sheet index j
					// is reported as row j+1.
					megs.add(new AdjustStockUtil("第"+(j+1)+"行:岗位编号不能为空！"));
				}
				if(postpMap.get(no)==null){
					megs.add(new AdjustStockUtil("第"+(j+1)+"非法的数据("+no+")。"));
				}else{
					postShop.setPostId(postpMap.get(no.trim()));
				}
				
				String code = st.getCell(1,j).getContents();
				if(code == null || "".equals(String.valueOf(code).trim())){
					megs.add(new AdjustStockUtil("第"+(j+1)+"行:门店编号不能为空！"));
				}
				if(shopMap.get(code)==null){
					megs.add(new AdjustStockUtil("第"+(j+1)+"非法的数据("+code+")。"));
				}else{
					postShop.setShopId(shopMap.get(code.trim()));
				}
				
				
				String sdate = st.getCell(3,j).getContents();
				if(sdate == null || "".equals(String.valueOf(sdate).trim())){
					megs.add(new AdjustStockUtil("第"+(j+1)+"行:开始时间不能为空！"));
				}
				if(sys){
					// Dates are expected as yy/MM/dd, for example "24/03/15". The checked parse
					// records a message, but the parse that follows throws again on the same text.
					// The outer catch then stops the whole import, and the messages gathered so
					// far are returned with its failure message.
					SimpleDateFormat sdf = new SimpleDateFormat(FORMDATE);
					try {
						sdf.parse(String.valueOf(sdate).trim());//去掉空格
					} catch (Exception e) {
						megs.add(new AdjustStockUtil("第"+(j+1)+"行:开始时间不正确！"));
					}
					postShop.setStartDate(sdf.parse(String.valueOf(sdate).trim()));
					
			        String edate = st.getCell(4,j).getContents();
			        if(edate != null && !"".equals(String.valueOf(edate).trim())){
			        	try {
							sdf.parse(String.valueOf(edate).trim());//去掉空格
						} catch (Exception e) {
							megs.add(new AdjustStockUtil("第"+(j+1)+"行:结束时间不正确！"));
						}
						postShop.setEndDate(sdf.parse(String.valueOf(edate).trim()));
			        }
				}else{
					SimpleDateFormat sdf = new SimpleDateFormat(FORMDATE);
					try {
						sdf.parse(String.valueOf(sdate).trim());//去掉空格
					} catch (Exception e) {
						megs.add(new AdjustStockUtil("第"+(j+1)+"行:开始时间不正确！"));
					}
					postShop.setStartDate(sdf.parse(String.valueOf(sdate).trim()));
					
			        String edate = st.getCell(4,j).getContents();
			        if(edate != null && !"".equals(String.valueOf(edate).trim())){
			        	try {
							sdf.parse(String.valueOf(edate).trim());//去掉空格
						} catch (Exception e) {
							megs.add(new AdjustStockUtil("第"+(j+1)+"行:结束时间不正确！"));
						}
						postShop.setEndDate(sdf.parse(String.valueOf(edate).trim()));
			        }
				}
				
				postShop.fillInitData(me);
				// An existing link for the same post and shop is reused with the new dates, so
				// re-importing a pair updates it rather than adding a duplicate.
				PostShop ps = baseDao.findFirstEntity("from PostShop where postId = ? and shopId = ? ", new Object[]{postShop.getPostId(),postShop.getShopId()}, PostShop.class);
				if(ps == null){
					postShops.add(postShop);
				}else{
					ps.setStartDate(postShop.getStartDate());
					ps.setEndDate(postShop.getEndDate());
					postShops.add(ps);
				}
			}
			return megs;

		} catch (Exception e) {
			// Any exception ends the import with this message. Rows appended to postShops before
			// the failure stay in the caller's list.
			megs.add(new AdjustStockUtil("文件读取失败：" + e.getMessage()));
		} finally {
			// The input stream is closed by try-with-resources, and the workbook is closed
			// separately here.
			if(rwb != null){
				rwb.close();
			}
		}
		return megs;
	}
	
	/**
	 * Same import flow as readyExcelPostShop, but column 1 holds a customer's applyer code. That
	 * code is resolved to an applyer id among the customers whose supplier is the current partner.
	 */
	public List<AdjustStockUtil> readyExcelPostPartner(List<PostPartner> postPartners,String url,Employee me){
		List<AdjustStockUtil> megs = new ArrayList<AdjustStockUtil>();
		Workbook rwb = null;
		try (InputStream is = new FileInputStream(url)) {
			rwb = Workbook.getWorkbook(is);
			Sheet st = rwb.getSheet(0);
			int myR = st.getRows();//获取Excel表的行数
			if(myR < 2){
				return null;
			}
			List<Customer> customers = baseDao.findEntity("from Customer where supplierId = ? ", new Object[]{me.getCurrentPartner().getId()}, Customer.class);
			Map<String,String> cusMap = new HashMap<String,String>();
			for(Customer customer : customers){
				cusMap.put(customer.getApplyerCode(),customer.getApplyerId());
			}
			List<Position> positionList = baseDao.findEntity("from Position p where p.orgId = ? ", new Object[]{me.getCurrentPartner().getId()}, Position.class);
			Map<String,String> postpMap = new HashMap<String,String>();
			for(Position post : positionList){
				postpMap.put(post.getNo(), post.getId());
			}
			boolean sys = true;
			if(System.getProperty("os.name").indexOf("Windows")>=0){
				sys = false;
			}
			PostPartner postPartner = null;
			for (int j = 1; j < myR; j++) {
				postPartner = new PostPartner();
				
				String no = st.getCell(0,j).getContents();
				if(no == null || "".equals(String.valueOf(no).trim())){
					megs.add(new AdjustStockUtil("第"+(j+1)+"行:岗位编号不能为空！"));
				}
				if(postpMap.get(no)==null){
					megs.add(new AdjustStockUtil("第"+(j+1)+"非法的数据("+no+")。"));
				}else{
					postPartner.setPostId(postpMap.get(no.trim()));
				}
				
				String code = st.getCell(1,j).getContents();
				if(code == null || "".equals(String.valueOf(code).trim())){
					megs.add(new AdjustStockUtil("第"+(j+1)+"行:门店编号不能为空！"));
				}
				if(cusMap.get(code)==null){
					megs.add(new AdjustStockUtil("第"+(j+1)+"非法的数据("+code+")。"));
				}else{
					postPartner.setApplyerId(cusMap.get(code.trim()));
				}
				
				
				String sdate = st.getCell(3,j).getContents();
				if(sdate == null || "".equals(String.valueOf(sdate).trim())){
					megs.add(new AdjustStockUtil("第"+(j+1)+"行:开始时间不能为空！"));
				}
				if(sys){
					SimpleDateFormat sdf = new SimpleDateFormat(FORMDATE);
					try {
						sdf.parse(String.valueOf(sdate).trim());//去掉空格
					} catch (Exception e) {
						megs.add(new AdjustStockUtil("第"+(j+1)+"行:开始时间不正确！"));
					}
					postPartner.setStartdate(sdf.parse(String.valueOf(sdate).trim()));
					
			        String edate = st.getCell(4,j).getContents();
			        if(edate != null && !"".equals(String.valueOf(edate).trim())){
			        	try {
							sdf.parse(String.valueOf(edate).trim());//去掉空格
						} catch (Exception e) {
							megs.add(new AdjustStockUtil("第"+(j+1)+"行:结束时间不正确！"));
						}
						postPartner.setEnddate(sdf.parse(String.valueOf(edate).trim()));
			        }
				}else{
					SimpleDateFormat sdf = new SimpleDateFormat(FORMDATE);
					try {
						sdf.parse(String.valueOf(sdate).trim());//去掉空格
					} catch (Exception e) {
						megs.add(new AdjustStockUtil("第"+(j+1)+"行:开始时间不正确！"));
					}
					postPartner.setStartdate(sdf.parse(String.valueOf(sdate).trim()));
					
			        String edate = st.getCell(4,j).getContents();
			        if(edate != null && !"".equals(String.valueOf(edate).trim())){
			        	try {
							sdf.parse(String.valueOf(edate).trim());//去掉空格
						} catch (Exception e) {
							megs.add(new AdjustStockUtil("第"+(j+1)+"行:结束时间不正确！"));
						}
						postPartner.setEnddate(sdf.parse(String.valueOf(edate).trim()));
			        }
				}
				
				postPartner.fillInitData(me);
				// An existing link for the same post and applyer is reused with the new dates
				// instead of adding a new one.
				PostPartner ps = baseDao.findFirstEntity("from PostPartner where postId = ? and applyerId = ? ", new Object[]{postPartner.getPostId(),postPartner.getApplyerId()}, PostPartner.class);
				if(ps == null){
					postPartners.add(postPartner);
				}else{
					ps.setStartdate(postPartner.getStartdate());
					ps.setEnddate(postPartner.getEnddate());
					postPartners.add(ps);
				}
			}
			return megs;

		} catch (Exception e) {
			megs.add(new AdjustStockUtil("文件读取失败：" + e.getMessage()));
		} finally {
			if(rwb != null){
				rwb.close();
			}
		}
		return megs;
	}
	
	/**
	 * 根据查询人的岗位确定跟进类型
	 * @param userId
	 * @return
	 */
	public List<Position> getRoletype(String userId){
		// A position is returned only when the user holds it through a ContactPosition that is
		// active now and the position has a roletype set.
		String sql = "select p from Position p,ContactPosition cp where p.id = cp.postId and p.roletype is not null and cp.userId = ? and cp.startDate < ? and (cp.endDate > ? or cp.endDate is null)";
		return baseDao.findEntity(sql, new Object[]{userId,new Date(),new Date()}, Position.class);
	}
}
