/*
 * Handles counter (shoppe) orders: paged and export searches built as HQL with positional
 * arguments, loading an order with its items, saving new or edited orders and reconciling their
 * items, approval with gift-discount use, shipping-document creation, state changes and deletes,
 * occupancy totals, a stored-procedure trigger and approval e-mails. Every search appends clause
 * text and its argument list side by side, so each "?" written is matched by exactly one args.add
 * in the same order. updateOrSave and approveShoppeOrderApply both start from loadShoppeOrder and
 * finish in saveOrderItem, which matches submitted items to stored ones by id. getDiscounts
 * combines getDiscountOccupy with totals from the order-apply and rebate services.
 */
package com.garlalin.crm.shoppeorder;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.OrderInOut;
import com.garlalin.crm.entity.OrderInOutItem;
import com.garlalin.crm.entity.ShoppeOrder;
import com.garlalin.crm.entity.ShoppeOrderItem;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.intrebatemg.IntRebatemgFacadeService;
import com.garlalin.crm.order.OrderApplyCondition;
import com.garlalin.crm.order.OrderApplyService;
import com.garlalin.crm.shoppeorder.excel.ShoppeOrderItemExc;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.PartnerContact;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.EmailTool;
import com.garlalin.util.StringUtils;
import com.garlalin.util.UUIDUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("shoppeOrderService")
public class ShoppeOrderService {

	@Autowired
	PersonnelService personnelService;
	@Autowired
	BaseDao baseDao;
	@Autowired
	OrderApplyService orderApplyService;
	/**
	 * Rebate facade used both to record gift-discount use on approval and to compute available
	 * discounts in getDiscounts.
	 */
	@Autowired
	IntRebatemgFacadeService discountService;
	
	/**
	 * Builds the order search from whichever condition fields are set and returns one page of
	 * Constant.DEFAULT_ROWS rows at con.getPageno(). Partner is always joined so the applier-name
	 * filter and region filter can use p. ShoppeOrderItem is joined only for a product-number
	 * filter, so without it orders that have no items still match.
	 */
	public Page findShoppeOrdersByArgs(OrderApplyCondition con){
		StringBuffer HQL=new StringBuffer();
		List<Object> args=new ArrayList<Object>();
		// distinct collapses the extra rows the item join produces when several items of one order
		// match the product number.
		HQL.append("select distinct o from ShoppeOrder o,Partner p ");
		if(StringUtils.isNotEmpty(con.getProductNo())){
			HQL.append(",ShoppeOrderItem i ");
		}
		HQL.append(" where o.applyerId=p.id ");
		if(StringUtils.isNotEmpty(con.getProductNo())){
			HQL.append(" and o.id=i.orderApplyId ");
			HQL.append(" and i.no like ?");
			// Contains-match: a product number of " A12 " is trimmed and sent as "%A12%". The
			// other like filters below follow the same pattern.
			args.add(new StringBuilder().append('%').append(con.getProductNo().trim()).append('%').toString());
		}
		if(StringUtils.isNotEmpty(con.getApplyerId())){
			HQL.append(" and o.applyerId = ?");
			args.add(con.getApplyerId());
		}
		if(StringUtils.isNotEmpty(con.getNature())){
			HQL.append(" and o.nature = ?");
			args.add(con.getNature());
		}
		if(StringUtils.isNotEmpty(con.getSupplierId())){
			HQL.append(" and o.supplierId = ?");
			args.add(con.getSupplierId());
		}
		if(StringUtils.isNotEmpty(con.getNo())){
			HQL.append(" and o.no like ?");
			args.add(new StringBuilder().append('%').append(con.getNo().trim()).append('%').toString());
		}
		if(StringUtils.isNotEmpty(con.getCreatorId())){
			HQL.append(" and o.creatorId = ?");
			args.add(con.getCreatorId());
		}
		if(con.getCreateDtS()!=null){
			HQL.append(" and o.createDt >= ?");
			args.add(con.getCreateDtS());
		}
		if(con.getCreateDtE()!=null){
			HQL.append(" and o.createDt <= ?");
			args.add(con.getCreateDtE());
		}
		if(con.isRegionFilter()){
			// personnelService appends both its own clause text and its arguments to these same
			// buffers, so placeholder order stays aligned wherever this call sits.
			personnelService.appendHqlByPartnerAndRegion(HQL, con.getEmployeeId(), con.getSupplierId(), args);
		}
		// Area filtering takes one source in priority order: an explicit area code, then a
		// big-area code, then a sale-channel type; only the first non-empty one is used.
		String areaCodes=null;
		if(StringUtils.isNotEmpty(con.getAreaCode())){
			// escape quotes so the area code cannot break out of the literal
			areaCodes=new StringBuilder().append('\'').append(con.getAreaCode().replace("'", "''")).append('\'').toString();
		}else if(StringUtils.isNotEmpty(con.getBigAreaCode())){
			// The returned string is spliced verbatim inside "in ( )", so it must already be a
			// ready-made IN-list; an empty result adds no area clause.
			areaCodes=personnelService.getFRegionsById(con.getSupplierId(),con.getSaleChannelTypeCode(),con.getBigAreaCode());
		}else if(StringUtils.isNotEmpty(con.getSaleChannelTypeCode())){
			areaCodes=personnelService.getFRegionsById(con.getSupplierId(),con.getSaleChannelTypeCode(),null);
		}
		if(StringUtils.isNotEmpty(areaCodes)){
			HQL.append(" and o.areaCode in ( ");
			HQL.append(areaCodes);
			HQL.append(" ) ");
		}
		
		if(con.getQuantityS()!=null){
			HQL.append(" and o.quantity >= ?");
			args.add(con.getQuantityS());
		}
		if(con.getQuantityE()!=null){
			HQL.append(" and o.quantity <= ?");
			args.add(con.getQuantityE());
		}
		if(con.getMoneyS()!=null){
			HQL.append(" and o.totalMoney >= ?");
			args.add(con.getMoneyS());
		}
		if(con.getMoneyE()!=null){
			HQL.append(" and o.totalMoney <= ?");
			args.add(con.getMoneyE());
		}
		if(StringUtils.isNotEmpty(con.getContacts())){
			HQL.append(" and o.orderContacts like ?");
			args.add(new StringBuilder().append('%').append(con.getContacts().trim()).append('%').toString());
		}
		if(StringUtils.isNotEmpty(con.getPurchaseNo())){
			HQL.append(" and o.purchaseNo like ?");
			args.add(new StringBuilder().append('%').append(con.getPurchaseNo().trim()).append('%').toString());
		}
		if(StringUtils.isNotEmpty(con.getApplyerName())){
			HQL.append(" and p.name like ?");
			args.add(new StringBuilder().append('%').append(con.getApplyerName().trim()).append('%').toString());
		}
		
		// getOrderStates() must not be null. Two states A and B produce " and (  o.state = ? or
		// o.state = ? ) " with args A then B; the counter i keeps "or" off the last term.
		if(con.getOrderStates().size()>0){
			int i=0;
			HQL.append(" and ( ");
			for(String state:con.getOrderStates()){
				HQL.append(" o.state = ?");
				i++;
				if(i<con.getOrderStates().size()){
					HQL.append(" or ");
				}
				args.add(state);
			}
			HQL.append(" ) ");
		}
		// Deleted orders are excluded even when the caller's state list includes the deleted
		// state.
		HQL.append(" and o.state!=? ");
		args.add(TCBJEnum.AuditState.del.getValue());
		HQL.append("order by o.createDt desc");
		return baseDao.search(HQL.toString(), args.toArray(), Constant.DEFAULT_ROWS, con.getPageno());
	}
	/**
	 * @Description 订货经理未审核的订单
	 * @return int
	 */
	public int getUnApproveOrders(Employee me) {
		String supplierId=me.getCurrentPartner().getId();
		StringBuilder hql=new StringBuilder();
		List<Object> args=new ArrayList<>();
		hql.append(" select distinct o from ShoppeOrder o,Partner p ");
		hql.append(" where o.applyerId=p.id and o.supplierId = ? ");
		args.add(supplierId);
		hql.append(" and o.state = ? ");
		args.add(TCBJEnum.AuditState.approve.getValue());
		hql.append(" and o.nature = ?");
		args.add(TCBJEnum.OrderNature.buy.getValue());
		// Both lookups run up front; the region string is used only in the else branch.
		String partnerIds=personnelService.getPartnerIds(me.getId());
		String regions=personnelService.getFRegionsByUserId(me.getId());
		// Only when the partner-id string equals this exact literal does the query switch from a
		// partner-id filter to an area-code filter.
		if(!"'1-2-3'".equals(partnerIds)){
			hql.append(" and p.id in ( ");
			hql.append(partnerIds);
			hql.append(" ) ");
		}else{//是订货经理的情况
			hql.append(" and o.areaCode in ( ");
			hql.append(regions);
			hql.append(" ) ");
		}
		// The count comes from loading every matching order and taking the list size; a null or
		// empty result gives 0.
		List<ShoppeOrder> list=baseDao.findEntity(hql.toString(), args.toArray(), ShoppeOrder.class);
		if(list!=null&&list.size()>0){
			return list.size();
		}else{
			return 0;
		}
	}
	/**
	 * @Description 查询专柜订单明细
	 * @param con
	 * @param isOrg
	 * @return Page
	 */
	public Page findShoppeOrderItemsByArgs(OrderApplyCondition con,Boolean isOrg){
		StringBuffer HQL=new StringBuffer();
		List<Object> args=new ArrayList<Object>();
		searchByArgs(con, isOrg, HQL, args);
		Page page=baseDao.search(HQL.toString(), args.toArray(), Constant.DEFAULT_ROWS, con.getPageno());
		List<ShoppeOrderItem> items=new ArrayList<>();
		List<Object> list=page.getList();
		for(Object objs:list){
			Object[] obj=(Object[]) objs;
			ShoppeOrder order=(ShoppeOrder) obj[0];
			ShoppeOrderItem item=(ShoppeOrderItem) obj[1];
			item.setOrderNo(order.getNo());
			item.setApplyerName(order.getApplyerName());
			item.setStateName(order.getStateName());
			item.setOrderDate(order.getDt());
			items.add(item);
		}
		// The page's raw rows are replaced by the enriched items; paging totals from the search
		// are kept as returned.
		page.setList(items);
		return page;
	}
	/**
	 * @Description 导出excel查询专柜订单明细
	 * @param con
	 * @param isOrg
	 * @return List
	 */
	@SuppressWarnings("unchecked")
	public List<ShoppeOrderItemExc> findShoppeOrderItemsToExport(OrderApplyCondition con,Boolean isOrg){
		StringBuffer HQL=new StringBuffer();
		List<Object> args=new ArrayList<Object>();
		searchByArgs(con, isOrg, HQL, args);
		List<Object> list=baseDao.findEntity(HQL.toString(),args.toArray());
		List<ShoppeOrderItemExc> items=new ArrayList<>();
		for(Object objs:list){
			Object[] obj=(Object[]) objs;
			ShoppeOrder order=(ShoppeOrder) obj[0];
			ShoppeOrderItem item=(ShoppeOrderItem) obj[1];
			ShoppeOrderItemExc excel=new ShoppeOrderItemExc();
			excel.setOrderNo(order.getNo());
			excel.setOrderDate(DateUtils.formartDate2(order.getDt(), "yyyy-MM-dd"));
			excel.setShopName(item.getShopName());
			excel.setAddress(item.getAddress());
			excel.setContacts(item.getContacts());
			excel.setPhone(item.getPhone());
			// The product name is looked up from Cache only when the item has a product id;
			// otherwise it stays unset in the export row.
			if(StringUtils.isNotEmpty(item.getProductId())){
				excel.setProductName(Cache.getProductName(item.getProductId()));
			}
			excel.setProductNo(item.getNo());
			excel.setQuantity(item.getQuantity());
			excel.setMoney(item.getMoney());
			excel.setBasePrice(item.getBasePrice());
			excel.setApplyerName(order.getApplyerName());
			excel.setStateName(order.getStateName2());
			items.add(excel);
		}
		return items;
	}
	/**
	 * Fills HQL and args in place for both item searches. Items are always joined, so the result
	 * has one row per order item. Compared with findShoppeOrdersByArgs it adds a shop-name filter
	 * and the isOrg draft exclusion, has no region filter, and sorts by item creation date.
	 */
	private void searchByArgs(OrderApplyCondition con, Boolean isOrg, StringBuffer HQL, List<Object> args) {
		HQL.append("select o,i from ShoppeOrder o,Partner p,ShoppeOrderItem i ");
		HQL.append(" where o.applyerId=p.id and i.orderApplyId = o.id ");
		if(StringUtils.isNotEmpty(con.getProductNo())){
			HQL.append(" and i.no like ?");
			args.add(new StringBuilder().append('%').append(con.getProductNo().trim()).append('%').toString());
		}
		if(StringUtils.isNotEmpty(con.getShopName())){
			HQL.append(" and i.shopName like ?");
			try {
				// Treats the shop name as ISO-8859-1 bytes and decodes them as UTF-8. The result
				// is written back into con, so the condition object changes as a side effect. If
				// decoding fails, the stack trace is printed and the original text is kept.
				con.setShopName(new String(con.getShopName().getBytes("iso8859-1"),"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			args.add(new StringBuilder().append('%').append(con.getShopName().trim()).append('%').toString());
		}
		if(StringUtils.isNotEmpty(con.getApplyerId())){
			HQL.append(" and o.applyerId = ?");
			args.add(con.getApplyerId());
		}
		if(StringUtils.isNotEmpty(con.getNature())){
			HQL.append(" and o.nature = ?");
			args.add(con.getNature());
		}
		if(StringUtils.isNotEmpty(con.getSupplierId())){
			HQL.append(" and o.supplierId = ?");
			args.add(con.getSupplierId());
		}
		if(StringUtils.isNotEmpty(con.getNo())){
			HQL.append(" and o.no like ?");
			args.add(new StringBuilder().append('%').append(con.getNo().trim()).append('%').toString());
		}
		if(StringUtils.isNotEmpty(con.getCreatorId())){
			HQL.append(" and o.creatorId = ?");
			args.add(con.getCreatorId());
		}
		if(con.getCreateDtS()!=null){
			HQL.append(" and o.createDt >= ?");
			args.add(con.getCreateDtS());
		}
		if(con.getCreateDtE()!=null){
			HQL.append(" and o.createDt <= ?");
			args.add(con.getCreateDtE());
		}
		String areaCodes=null;
		if(StringUtils.isNotEmpty(con.getAreaCode())){
			// escape quotes so the area code cannot break out of the literal
			areaCodes=new StringBuilder().append('\'').append(con.getAreaCode().replace("'", "''")).append('\'').toString();
		}else if(StringUtils.isNotEmpty(con.getBigAreaCode())){
			areaCodes=personnelService.getFRegionsById(con.getSupplierId(),con.getSaleChannelTypeCode(),con.getBigAreaCode());
		}else if(StringUtils.isNotEmpty(con.getSaleChannelTypeCode())){
			areaCodes=personnelService.getFRegionsById(con.getSupplierId(),con.getSaleChannelTypeCode(),null);
		}
		if(StringUtils.isNotEmpty(areaCodes)){
			HQL.append(" and o.areaCode in ( ");
			HQL.append(areaCodes);
			HQL.append(" ) ");
		}
		
		if(con.getQuantityS()!=null){
			HQL.append(" and o.quantity >= ?");
			args.add(con.getQuantityS());
		}
		if(con.getQuantityE()!=null){
			HQL.append(" and o.quantity <= ?");
			args.add(con.getQuantityE());
		}
		if(con.getMoneyS()!=null){
			HQL.append(" and o.totalMoney >= ?");
			args.add(con.getMoneyS());
		}
		if(con.getMoneyE()!=null){
			HQL.append(" and o.totalMoney <= ?");
			args.add(con.getMoneyE());
		}
		if(StringUtils.isNotEmpty(con.getContacts())){
			HQL.append(" and o.orderContacts like ?");
			args.add(new StringBuilder().append('%').append(con.getContacts().trim()).append('%').toString());
		}
		if(StringUtils.isNotEmpty(con.getPurchaseNo())){
			HQL.append(" and o.purchaseNo like ?");
			args.add(new StringBuilder().append('%').append(con.getPurchaseNo().trim()).append('%').toString());
		}
		if(StringUtils.isNotEmpty(con.getApplyerName())){
			HQL.append(" and p.name like ?");
			args.add(new StringBuilder().append('%').append(con.getApplyerName().trim()).append('%').toString());
		}
		if(con.getOrderStates().size()>0){
			int i=0;
			HQL.append(" and ( ");
			for(String state:con.getOrderStates()){
				HQL.append(" o.state = ?");
				i++;
				if(i<con.getOrderStates().size()){
					HQL.append(" or ");
				}
				args.add(state);
			}
			HQL.append(" ) ");
		}
		// isOrg is unboxed here, so it must not be null; when true, draft orders are left out as
		// well.
		if(isOrg){
			HQL.append(" and o.state != ? ");
			args.add(TCBJEnum.AuditState.draft.getValue());
		}
		HQL.append(" and o.state!=? ");
		args.add(TCBJEnum.AuditState.del.getValue());
		// Ordering is by item creation date, not order creation date.
		HQL.append("order by i.createDt desc");
	}
	/**
	 * Loads the order header and attaches its items from a separate query, so callers get both in
	 * one object.
	 */
	public ShoppeOrder loadShoppeOrder(String id){
		ShoppeOrder shoppeOrder=baseDao.get(ShoppeOrder.class, id);
		List<ShoppeOrderItem> orderItems=loadShoppeOrderItems(id);
		shoppeOrder.setShoppeOrderItems(orderItems);
		return shoppeOrder;
	}
	/**
	 * Items are matched by orderApplyId, the column that links an item to its order.
	 */
	public List<ShoppeOrderItem> loadShoppeOrderItems(String orderId) {
		String hql="from ShoppeOrderItem where orderApplyId=?";
		Object[] args={orderId};
		return baseDao.findEntity(hql, args, ShoppeOrderItem.class);
	}
	/** 新增/修改专柜订单 */
	public void updateOrSave(ShoppeOrder view,Customer customer, Employee em) {
		ShoppeOrder order = null;
		if(StringUtils.isEmpty(view.getId())){
			order=new ShoppeOrder();
			order.setId(UUIDUtils.getId());
			order.bindCannotEditData(customer,em);
			order.fillInitData(em);
		}else{
			order=loadShoppeOrder(view.getId());
			order.setLastUpdateDt(new Date());
			order.setLastUpdatorId(em.getId());
		}
		saveOrder(order,view);
		saveOrderItem(order, view.getShoppeOrderItems(), em);
	}

	/**
	 * Reconciles submitted items against the order's loaded items. A view item whose id matches a
	 * stored item updates that stored item in place. A view item with no id, or with an id
	 * matching none, gets a new UUID, initial data, the order id, and unit, price, base price and
	 * spec from the product cache. Stored items end up in the delete list as described below.
	 */
	private void saveOrderItem(ShoppeOrder old, List<ShoppeOrderItem> view,Employee em) {
		List<ShoppeOrderItem> _new = new ArrayList<ShoppeOrderItem>();
		List<ShoppeOrderItem> _delete = new ArrayList<ShoppeOrderItem>();
		for (ShoppeOrderItem viewItem : view) {
			boolean newFlag = true;
			for (ShoppeOrderItem oldItem : old.getShoppeOrderItems()) {
				// An item without an id can't match anything, so the inner scan stops and it stays
				// flagged as new.
				if (StringUtils.isEmpty(viewItem.getId())) break;
				if (viewItem.getId().equals(oldItem.getId())) {
					viewItem.setLastUpdateDt(DateUtils.now());
					viewItem.setLastUpdatorId(em.getId());
					oldItem.update(viewItem);
					newFlag = false;
				}
			}
			// Price and basePrice are both set from the cached product price; if the product is
			// not cached, those fields keep whatever the view sent.
			if (newFlag) {
				viewItem.setId(UUIDUtils.getId());
				viewItem.fillInitData(em);
				viewItem.setOrderApplyId(old.getId());
				Product product = Cache.getProduct(viewItem.getProductId());
				if(product!=null){
					viewItem.setUnitCode(product.getUnitCode());
					viewItem.setPrice(product.getPrice());
					viewItem.setBasePrice(product.getPrice());
					viewItem.setSpec(product.getSpec());
				}
				_new.add(viewItem);
			}
		}
		// A stored item is kept if some view item carries its id or if some view item has no id;
		// otherwise it is queued for deletion.
		for (ShoppeOrderItem oldItem : old.getShoppeOrderItems()) {
			boolean isDel = true;
			for (ShoppeOrderItem viewItem : view) {
				if (StringUtils.isEmpty(viewItem.getId()) || viewItem.getId().equals(oldItem.getId())){
					isDel = false;
					break;
				}
			}
			if (isDel) {
				_delete.add(oldItem);
			}
		}
		// Saves and deletes run as batches, and only when their lists are non-empty.
		if (_new.size() > 0)
			baseDao.save(_new);
		if (_delete.size() > 0)
			baseDao.deleteAll(_delete);
	}

	/**
	 * Copies the editable header fields from the view and recomputes quantity and money from the
	 * items. Each item's quantity must be non-null because it is unboxed. Items whose product is
	 * missing from the cache still add to quantity but add nothing to money. Example: 3 of a
	 * product priced 10 plus 2 of an uncached product gives quantity 5 and totalMoney 30.
	 */
	private void saveOrder(ShoppeOrder order, ShoppeOrder view) {
		order.setSupplierId(view.getSupplierId());
		order.setApplyerId(view.getApplyerId());
		order.setContacts(view.getContacts());
		order.setPhone(view.getPhone());
		order.setShippingAddress(view.getShippingAddress());
		order.setOrderContacts(view.getOrderContacts());
		order.setOrderPhone(view.getOrderPhone());
		order.setPurchaseNo(view.getPurchaseNo());
		order.setRemark(view.getRemark());
		order.setContractNo(view.getContractNo());
		Double quantity=0d;
		Double totalMoney=0d;
		for(ShoppeOrderItem item:view.getShoppeOrderItems()){
			quantity+=item.getQuantity();
			Product product=Cache.getProduct(item.getProductId());
			if(product!=null){
				totalMoney+=item.getQuantity()*product.getPrice();
			}
		}
		order.setQuantity(quantity);
		order.setGiftQuantity(quantity);//赠送(赠品)数量 默认为申请数量
		order.setActGiftQuantity(quantity);//实际赠送数量默认为申请数量
		order.setTotalMoney(totalMoney);
		// Remaining money is the recomputed total minus the gift discount, with null treated as 0:
		// a total of 30 with a discount of 5 gives 25.
		order.setRemainMoney(totalMoney-(view.getGiftDiscountMoney()==null?0d:view.getGiftDiscountMoney()));
		// The gift total comes from the view's totalMoney as submitted, not from the recomputed
		// total.
		order.setGiftTotalMoney(view.getTotalMoney());
		order.setSalesman(view.getSalesman());
		order.setHarvestWarehouse(view.getHarvestWarehouse());
		order.setDisApplyerId(view.getDisApplyerId());
		order.setRelatedApplyerId(view.getRelatedApplyerId());
		order.setDiscountTotalMoney(view.getDiscountTotalMoney());
		order.setDiscountCanuseMoney(view.getDiscountCanuseMoney());
		order.setDiscountMoney(view.getDiscountMoney());
		order.setGiftDiscountTotalMoney(view.getGiftDiscountTotalMoney());
		order.setGiftDiscountCanuseMoney(view.getGiftDiscountCanuseMoney());
		order.setGiftDiscountMoney(view.getGiftDiscountMoney());
		order.setOtherDiscountTotalMoney(view.getOtherDiscountTotalMoney());
		order.setOtherDiscountCanuseMoney(view.getOtherDiscountCanuseMoney());
		order.setOtherDiscountMoney(view.getOtherDiscountMoney());
		order.setFreeGift(view.getFreeGift());
		order.setFreeGiftMoney(view.getFreeGiftMoney());
		order.setFreeGiftOrder(view.getFreeGiftOrder());
		order.setFreeGiftTotal(view.getFreeGiftTotal());
		order.setRetunsFullyMoney(view.getRetunsFullyMoney());
		order.setRetunsOvertopMoney(view.getRetunsOvertopMoney());
		order.setReturnedMoney(view.getReturnedMoney());
		order.setFineTotalMoney(view.getFineTotalMoney());
		order.setFineMoney(view.getFineMoney());
		order.setFineOverMoney(view.getFineOverMoney());
		order.setFreeMoney(view.getFreeMoney());
		order.setState(view.getState());
		// Date and number are filled only when the order has none, so an edit keeps the existing
		// values.
		if(order.getDt()==null){
			order.setDt(view.getDt());
		}
		if(order.getNo()==null){
			order.setNo(view.getNo());
		}
		baseDao.save(order);
	}

	/**
	 * 审批通过
	 */
	public void approveShoppeOrderApply(ShoppeOrder view, boolean triggerEAS, Employee me, Integer precision){
		ShoppeOrder old = loadShoppeOrder(view.getId());
		old.setContacts(view.getContacts());
		old.setPhone(view.getPhone());
		old.setShippingAddress(view.getShippingAddress());
		old.setOrderContacts(view.getOrderContacts());
		old.setOrderPhone(view.getOrderPhone());
		old.setPurchaseNo(view.getPurchaseNo());
		
		old.setPredictArriveDt(view.getPredictArriveDt());
		old.setDeliveryLevelCode(view.getDeliveryLevelCode());
		old.setOrderTypeCode(view.getOrderTypeCode());
		old.setIsReport(view.getIsReport());
		old.setTaxCode(view.getTaxCode());
		old.setAreaCode(view.getAreaCode());
		old.setSettlementModeCode(view.getSettlementModeCode());
		old.setDeliveryCode(view.getDeliveryCode());
		old.setIsCreditManaged(view.getIsCreditManaged());
		old.setOverCreditRemark(view.getOverCreditRemark());
		old.setState(view.getState());
		
		old.setTotalMoney(view.getTotalMoney());
		old.setRemainMoney(view.getRemainMoney());
		
		old.setRetunsFullyMoney(view.getRetunsFullyMoney());
		old.setRetunsOvertopMoney(view.getRetunsOvertopMoney());
		old.setReturnedMoney(view.getReturnedMoney());
		
		old.setDiscountTotalMoney(view.getDiscountTotalMoney());
		old.setDiscountCanuseMoney(view.getDiscountCanuseMoney());
		old.setDiscountMoney(view.getDiscountMoney());
		old.setGiftDiscountTotalMoney(view.getGiftDiscountTotalMoney());
		old.setGiftDiscountCanuseMoney(view.getGiftDiscountCanuseMoney());
		old.setGiftDiscountMoney(view.getGiftDiscountMoney());
		old.setOtherDiscountTotalMoney(view.getOtherDiscountTotalMoney());
		old.setOtherDiscountCanuseMoney(view.getOtherDiscountCanuseMoney());
		old.setOtherDiscountMoney(view.getOtherDiscountMoney());
		old.setFreeGift(view.getFreeGift());
		old.setFreeGiftMoney(view.getFreeGiftMoney());
		old.setFreeGiftOrder(view.getFreeGiftOrder());
		old.setFreeGiftTotal(view.getFreeGiftTotal());
		
		old.setFineTotalMoney(view.getFineTotalMoney());
		old.setFineMoney(view.getFineMoney());
		old.setFineOverMoney(view.getFineOverMoney());
		old.setFreeMoney(view.getFreeMoney());
		
		
		old.setApproverId(view.getApproverId());
		old.setApproveDt(view.getApproveDt());
		
		// Example: items with quantity 4 and 6 and actual quantities 4 and 5 give quantity and
		// giftQuantity 10 and actGiftQuantity 9. Each item's quantity and actQuantity must be
		// non-null.
		Double quantity=0d;
		Double actQuantity=0D;
		for(ShoppeOrderItem item:view.getShoppeOrderItems()){
			quantity+=item.getQuantity();
			actQuantity+=item.getActQuantity();
		}
		old.setQuantity(quantity);
		old.setActGiftQuantity(actQuantity);
		old.setGiftQuantity(quantity);
		
		// The view takes the stored order date before items are reconciled, so the view carries
		// the original date rather than one from the form.
		view.setDt(old.getDt());
		saveOrderItem(old, view.getShoppeOrderItems(),me);
		// Discount use is recorded only for a positive gift discount, tagged "GIFT" and dated with
		// the stored order date.
		if(view.getGiftDiscountMoney()!=null&&view.getGiftDiscountMoney()>0){
			discountService.use(view.getId(), view.getNo(), view.getApplyerId(), view.getSupplierId(), 
					view.getApproverId(), view.getTotalMoney(), view.getGiftDiscountMoney(), old.getDt(),"GIFT");
		
		}
	}

	/**
	 * Creates a shipping document in the sending state for the order, then saves one document line
	 * per order item with its product, quantity, item id and the order's remark.
	 */
	public void createOrderInOut(String id, Employee me) {
		ShoppeOrder apply=loadShoppeOrder(id);
		OrderInOut io=new OrderInOut();//出入货单
		io.setId(UUIDUtils.getId());
		io.setOrderId(apply.getId());
		// The document number is a fixed literal here, not generated per document.
		io.setNo("CKD"+"00001");
		io.fillInitData(me);
		io.setState(TCBJEnum.SendOrReceiveState.sending.getValue());
		baseDao.save(io);
		for(ShoppeOrderItem item:apply.getShoppeOrderItems()){
			OrderInOutItem	oi=new OrderInOutItem();/*出入货单明细*/
			oi.setProductId(item.getProductId());
			oi.setOrderInOutId(io.getId());
			oi.setOrderItemId(item.getId());
			oi.setQuantity(item.getQuantity());
			oi.setRemark(apply.getRemark());
			oi.fillInitData(me);
			baseDao.save(oi);
		}
	}

	/**
	 * Items are removed before the header, each with a bulk HQL delete; the same one-element args
	 * array serves both statements.
	 */
	public void deleteOrder(String id) {
		Object[] args={id};
		String hql="delete ShoppeOrderItem where orderApplyId=?";
		baseDao.executeHQL(hql, args);
		hql="delete ShoppeOrder where id=?";
		baseDao.executeHQL(hql, args);
	}
	
	/**
	 * Bulk HQL update of the state alone, with no check of the current state.
	 */
	public void updateShoppeOrderState(String id,String state){
		String hql="update ShoppeOrder set state=? where id=?";
		Object[] args={state,id};
		baseDao.executeHQL(hql, args);
		
	}

	/**
	 * Sums item quantities per product over orders in the approve or approvePass state, optionally
	 * excluding one order id. Example: two such orders holding 4 and 6 of product P give {P=10}.
	 * Products with no such orders are absent from the map.
	 */
	public Map<String, Double> getShoppeOrdersOccupy(String productId, String excludeId) {
		List<Object> args=new ArrayList<Object>();
		StringBuilder hql=new StringBuilder();
		hql.append("select i.productId,sum(i.quantity) from ShoppeOrder o,ShoppeOrderItem i where o.id = i.orderApplyId");
		hql.append(" and (o.state = ? or o.state = ?)  ");
		args.add(TCBJEnum.AuditState.approve.getValue());
		args.add(TCBJEnum.AuditState.approvePass.getValue());
		if(StringUtils.isNotEmpty(excludeId)){
			hql.append(" and o.id != ?");
			args.add(excludeId);
		}
		hql.append(" group by i.productId");
		// Rows come back as Object[]{productId, sum} despite the element type, which is why the
		// loop casts each entry to an array.
		List<ShoppeOrderItem> shoppeOrder=baseDao.findEntity(hql.toString(), args.toArray(),ShoppeOrderItem.class);
		Map<String, Double> map=new HashMap<String, Double>();
		for(Object order:shoppeOrder){
			Object[] item=(Object[])order;
			map.put((String)item[0], (Double)item[1]);
		}
		return map;
	}

	/**
	 * Totals positive gift-discount amounts on the applier's draft or approve-state orders,
	 * optionally for one supplier and excluding one order id. An empty sum returns 0: two drafts
	 * with 20 and 30 give 50.
	 */
	public Double getDiscountOccupy(String supplierId, String applierId,String excludeId) {
		StringBuilder hql=new StringBuilder();
		List<Object> args=new ArrayList<Object>();
		hql.append(" select sum(o.giftDiscountMoney) from ShoppeOrder o ");
		hql.append(" where o.applyerId = ? ");
		args.add(applierId);
		if(StringUtils.isNotEmpty(supplierId)){
			hql.append(" and o.supplierId = ? ");
			args.add(supplierId);
		}
		if(StringUtils.isNotEmpty(excludeId)){
			hql.append(" and o.id != ? ");
			args.add(excludeId);
		}
		hql.append(" and o.giftDiscountMoney > 0 and (");
		hql.append(" o.state = ? or o.state = ? )");
		args.add(TCBJEnum.AuditState.draft.getValue());
		args.add(TCBJEnum.AuditState.approve.getValue());
		List<Object> order=baseDao.findEntity(hql.toString(), args.toArray());
		if(order.size()>0&&order.get(0)!=null){
			return (Double) order.get(0);
		}
		return 0d;
	}

	/**
	 * Feeds the rebate service with the order total and the discount already in use. Pending use
	 * from orderApplyService plus this module's pending gift discount, excluding the order itself,
	 * goes in the second slot of giftMoney, so editing an order doesn't count its own discount
	 * twice. Only indexes 2 and 3 of the result are returned.
	 */
	public Double[] getDiscounts(ShoppeOrder order, Date dt, Integer precision) {
		Double giftTotalMoney=order.getTotalMoney();
		Double[] usingDiscounts=orderApplyService.getUsingDiacount(order.getApplyerId(), order.getSupplierId(), null);
		Double shoppeOrderDiscount=getDiscountOccupy(order.getSupplierId(),order.getApplyerId(),order.getId());//已占用
		// The product-money slot gets 0 and usingDiscounts[0]. Example: using {50, 20}, occupied
		// 30 and total 1000 give giftMoney {1000, 50}.
		Double[] productMoney={0d,usingDiscounts[0]};
		Double[] giftMoney={giftTotalMoney,usingDiscounts[1]+shoppeOrderDiscount};
		Double[] discounts=discountService.getDiscount(order.getSupplierId(), order.getApplyerId(), 
				dt, productMoney, giftMoney, precision);
		Double[] giftDiscounts={discounts[2],discounts[3]};//总额度,使用
		return giftDiscounts;
	}
	
	
	/**
	 * Calls the stored procedure with the order id and "F" and reads back a code and a message. A
	 * call exception is rethrown as AppException "3018" with the exception's message. A returned
	 * code "E" raises the same error code with the procedure's message.
	 */
	public void triggerEAS(String orderId) {
		Object[] objs = null;
		try {
			// 触发
			objs = baseDao.callExecute("cx_sale_order_iface_pvt.CREATE_ZG_SO_TO_IFACE", new Object[] {
					orderId, "F" }, new Integer[] { 12, 12 });
		} catch (Exception e) {
			throw new AppException("3018", e.getMessage());
		}
		String code = (String) objs[0];
		String message = (String) objs[1];
		if ("E".equals(code)) {
			throw new AppException("3018", message);
		}
	}
	
	/**
	 * Mails the customer's area manager and city manager, looked up in the employee cache. The
	 * city manager is skipped when they share the area manager's id, so one person isn't mailed
	 * twice. Only addresses containing "@" are used.
	 */
	public void sendEmailToManager(Customer customer, String id) {
		PartnerContact areaManager=null;//地区
		if(StringUtils.isNotEmpty(customer.getAreaManagerId())){
			areaManager=Cache.getEmployees().get(customer.getAreaManagerId());
		}
		PartnerContact cityManager=null;//城市
		if(StringUtils.isNotEmpty(customer.getCityManagerId())&&!customer.getCityManagerId().equals(customer.getAreaManagerId())){
			cityManager=Cache.getEmployees().get(customer.getCityManagerId());
		}
		if(areaManager!=null&&StringUtils.isNotEmpty(areaManager.getEmail())&&areaManager.getEmail().contains("@"))
			sendEmail(areaManager.getEmail(),id);
		if(cityManager!=null&&StringUtils.isNotEmpty(cityManager.getEmail())&&cityManager.getEmail().contains("@"))
			sendEmail(cityManager.getEmail(),id);
	}
	/**
	 * Reloads the order and builds an HTML message: a summary of applied and approved quantities
	 * and money, one table row per item, and a footer with the order number, creator and approval
	 * date. Returns EmailTool's result. The sender comes from a cached parameter.
	 */
	public boolean sendEmail(String email,String id) {
		ShoppeOrder order=loadShoppeOrder(id);
		StringBuilder sb = new StringBuilder();
		String applyerName=Cache.getApplyerName(order.getApplyerId());
		String Name=order.getCreatorName();//新增人
		sb.append(new StringBuilder().append("您好！<br>[<font color='red'>").append(applyerName).append("</font>]")
		.append("的专柜订单已经审批通过，正准备发货。")
		.append("<strong>申请总数量:</strong><font color='red'>").append(order.getQuantity()).append("</font>件，").toString());
		sb.append(new StringBuilder().append("<strong>审批总数量:</strong><font color='red'>").append(order.getActGiftQuantity()).append("</font>件，").toString());
		sb.append(new StringBuilder().append("<strong>产品总金额:</strong><font color='red'>").append(order.getTotalMoney()).append("</font>元，").toString());
		sb.append(new StringBuilder().append("使用<strong>折让金额:</strong><font color='red'>").append(order.getGiftDiscountMoney()).append("</font>元，").toString());
		sb.append(new StringBuilder().append("<strong>应付金额:</strong><font color='red'>").append(order.getRemainMoney()).append("</font>元。").toString());
		sb.append("<table style='width:900px,height:auto;font-size:15px;' border='1' cellspacing='0' cellpadding='0' bordercolor='#347ac2' bordercolordark='#FFFFFF' >");
		sb.append("<thead><tr>");
		sb.append("<th>编号</th>");
		sb.append("<th>申请门店</th>");
		sb.append("<th>收货地址</th>");
		sb.append("<th>联系人姓名</th>");
		sb.append("<th>联系电话</th>");
		sb.append("<th>装柜名称</th>");
		sb.append("<th>专柜编号</th>");
		sb.append("<th>标准单价</th>");
		sb.append("<th>申请数量</th>");
		sb.append("<th>审批数量</th>");
		sb.append("<th>金额</th>");
		sb.append("<th>取货方式</th>");
		sb.append("</tr></thead>");
		sb.append("<tbody style='font-size:16px'>");
		for(ShoppeOrderItem item:order.getShoppeOrderItems()){
			sb.append("<tr>");
			sb.append(new StringBuilder().append("<td>").append(item.getLineNum()).append("</td>").toString());
			sb.append(new StringBuilder().append("<td>").append(item.getShopName()).append("</td>").toString());
			sb.append(new StringBuilder().append("<td>").append(item.getAddress()).append("</td>").toString());
			sb.append(new StringBuilder().append("<td>").append(item.getContacts()).append("</td>").toString());
			sb.append(new StringBuilder().append("<td>").append(item.getPhone()).append("</td>").toString());
			sb.append(new StringBuilder().append("<td>").append(item.getProductName()).append("</td>").toString());
			sb.append(new StringBuilder().append("<td>").append(item.getNo()).append("</td>").toString());
			sb.append(new StringBuilder().append("<td>").append(item.getBasePrice()).append("</td>").toString());
			sb.append(new StringBuilder().append("<td>").append(item.getQuantity()).append("</td>").toString());
			sb.append(new StringBuilder().append("<td>").append(item.getActQuantity()).append("</td>").toString());
			sb.append(new StringBuilder().append("<td>").append(item.getMoney()).append("</td>").toString());
			// The pickup-method column is always the constant "self pickup" text.
			sb.append("<td>自取</td>");
			sb.append("</tr>");
		}
		sb.append("</tbody>");
		sb.append("</table>");
		sb.append("<table border='0' style='font-size:18px'>");
			sb.append("<tr>");
			sb.append("<td>订单编号:</td>");
			sb.append(new StringBuilder().append("<td>").append(order.getNo()).append("</td>").toString());
			sb.append("<td>下单人:</td>");
			sb.append(new StringBuilder().append("<td>").append(Name).append("</td>").toString());
			sb.append("<td>审批日期:</td>");
			sb.append(new StringBuilder().append("<td>").append(DateUtils.formartDate(order.getApproveDt(), "yyyy-MM-dd")).append("</td>").toString());
			sb.append("</tr>");
		sb.append("</table>");
		// String.valueOf turns a null applier name into "null" instead of making the StringBuilder
		// constructor throw.
		String title=new StringBuilder(String.valueOf(applyerName)).append("的专柜订单已经审批通过,请熟知！！！").toString();
		String from=Cache.getDesByParms("email", "DESCRIPTION");
		return EmailTool.send(email,title,sb.toString(),from);
	}

}
