/*
 * Lists, creates and records the movement of shipping documents between trading partners, with
 * stock kept in step when goods move. The two finders build a paged query over the shipment view,
 * seen from the partner's outgoing side or incoming side. Once created, a document is marked sent
 * and later received. Each of those steps updates the document row and then passes the document's
 * lines to StockService. Sent goods go in with a negated quantity and received goods with a
 * positive one. A document's lines carry its id, so it must be created before either step runs.
 */
package com.garlalin.crm.orderinout;

import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderInOut;
import com.garlalin.crm.entity.OrderInOutItem;
import com.garlalin.crm.stock.StockService;
import com.garlalin.crm.stock.UpdateStockItem;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.OrderInOutView;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 进出货Service
 */
@Service("orderinoutService")
public class OrderInOutService {

	@Autowired
	BaseDao baseDao;
	@Autowired
	StockService stockService;
	
	/**
	 * Outgoing view: partner is the supplier on a buy order or the applyer on a return; p is
	 * joined to the other party, so the name filter matches the counterparty.
	 */
	public Page findOrderOuts(String partnerId, OrderInOutCondition condition,String orderby) { 
		StringBuffer HQL = new StringBuffer();
		HQL.append(" select v from OrderInOutView v,Partner p where 1=1 ");

		// Values are added in the same order as the ? markers appear, which binding depends on.
		List<Object> args = new ArrayList<Object>();
		
		HQL.append(" and (");
		HQL.append(" (v.supplierId=" + "? and v.nature=? and p.id=v.applyerId )");
		args.add(partnerId);
		args.add(TCBJEnum.OrderNature.buy.getValue());
		HQL.append(" or ");
		HQL.append(" (v.applyerId=" + "? and v.nature=? and p.id=v.supplierId )");
		args.add(partnerId);
		args.add(TCBJEnum.OrderNature.rtn.getValue());
		HQL.append(" ) "); 
		
 		if(StringUtils.isNotEmpty(condition.getReceivePartnerName())){
			HQL.append(" and p.name like ? ");
			args.add("%"+condition.getReceivePartnerName().trim()+"%");
		}
	

		if(StringUtils.isNotEmpty(condition.getNo())){
			HQL.append(" and v.no like ? ");
			args.add("%"+condition.getNo().trim()+"%");
		}
		
		if(condition.getOrderDtS()!=null){
			HQL.append(" and v.dt >= ?");
			args.add(condition.getOrderDtS());
		}
		
		if(condition.getOrderDtE()!=null){
			HQL.append(" and v.dt <= ?");
			args.add(condition.getOrderDtE());
		}
		
		// getStates() must not be null. States ["a","b"] become " and ( v.state = ? or v.state = ?
		// ) ", with one argument each.
		if(condition.getStates().size() > 0){
			int i = 0;
			HQL.append(" and ( ");
			for(String state : condition.getStates()){
				HQL.append(" v.state = ?");
				if(++i < condition.getStates().size()){
					HQL.append(" or ");
				}
				args.add(state);
			}
			HQL.append(" ) ");
		}
		
		// orderby is appended as given after a space, so the caller passes the whole clause
		// including its keyword.
		if(StringUtils.isNotEmpty(orderby)){
			HQL.append(" "+orderby);
		} 
		return baseDao.search(HQL.toString(), args.toArray(), Constant.DEFAULT_ROWS, condition.getPageno());
	}
	

/**
 * Mirror of findOrderOuts: partner is the applyer on a buy order or the supplier on a return, and
 * p is again the counterparty.
 */
public Page findOrderIns(String partnerId,OrderInOutCondition condition,String orderby) { 
		
		StringBuffer HQL = new StringBuffer();
		HQL.append(" select v from OrderInOutView v,Partner p where 1=1 ");

		List<Object> args = new ArrayList<Object>();
		
		HQL.append(" and (");
		HQL.append(" (v.applyerId=?" + " and v.nature=? and p.id=v.supplierId )");
		args.add(partnerId);
		args.add(TCBJEnum.OrderNature.buy.getValue());
		HQL.append(" or ");
		HQL.append(" (v.supplierId=?"+ " and v.nature=? and p.id=v.applyerId )");
		args.add(partnerId);
		args.add(TCBJEnum.OrderNature.rtn.getValue());
		HQL.append(" ) "); 
		
 		if(StringUtils.isNotEmpty(condition.getSendPartnerName())){
			HQL.append(" and p.name like ? ");
			args.add("%"+condition.getSendPartnerName().trim()+"%");
		}
 
		if(StringUtils.isNotEmpty(condition.getNo())){
			HQL.append(" and v.no like ? ");
			args.add("%"+condition.getNo().trim()+"%");
		}
		
		if(condition.getOrderDtS()!=null){
			HQL.append(" and v.dt >= ?");
			args.add(condition.getOrderDtS());
		}
		
		if(condition.getOrderDtE()!=null){
			HQL.append(" and v.dt <= ?");
			args.add(condition.getOrderDtE());
		}
		
		if(condition.getStates().size() > 0){
			int i = 0;
			HQL.append(" and ( ");
			for(String state : condition.getStates()){
				HQL.append(" v.state = ?");
				if(++i < condition.getStates().size()){
					HQL.append(" or ");
				}
				args.add(state);
			}
			HQL.append(" ) ");
		}
		
		if(StringUtils.isNotEmpty(orderby)){
			HQL.append(" "+orderby);
		}
		 
		return baseDao.search(HQL.toString(), args.toArray(), Constant.DEFAULT_ROWS, condition.getPageno());
	}
	
	public List<OrderInOutItem> getOrderInOutItems(String id){
		//join to Product to sort the lines by product no
		String hql = "select o from OrderInOutItem o , Product p where o.productId = p.id and o.orderInOutId=? order by p.no ";
		Object[] args = {id};
		return baseDao.findEntity(hql, args, OrderInOutItem.class);
	}
	
	public OrderInOutView get(String id) {
		OrderInOutView obj = (OrderInOutView)baseDao.get(OrderInOutView.class, id);
		return obj;
	}
	
	//创建发货单
	public void createOrderInOut(OrderInOut io){
		// The header is saved first so that its id can be read and stamped onto every line before
		// the lines are saved.
		baseDao.save(io);
		
		for(OrderInOutItem item:io.getOrderInOutItems()){
			item.setOrderInOutId(io.getId());
		}
		
		baseDao.save(io.getOrderInOutItems());
	}
	
	//发货
	public void send(Employee me, Opt opt){ 
		// The document row is updated before it is reloaded; the reload supplies orderId, which
		// locates the order and its parties.
		String hql = " update OrderInOut set outerId=?,outOperateDt=?,outDt=?,outRepositoryId=?, state=? where id=? ";
		Object[] args = {opt.getOperatorId(), opt.getOperateDt(), opt.getDt(), opt.getRepositoryId(), TCBJEnum.SendOrReceiveState.sended.getValue() , opt.getId()};
		baseDao.executeHQL(hql, args);
	
		OrderInOut orderInout = (OrderInOut)baseDao.get(OrderInOut.class, opt.getId());
		OrderApply order = (OrderApply)baseDao.get(OrderApply.class, orderInout.getOrderId());
		List<OrderInOutItem> list = baseDao.findEntity(" from OrderInOutItem where orderInOutId = ?", opt.getId(),OrderInOutItem.class);
		List<UpdateStockItem> slist = new ArrayList<UpdateStockItem>();
		for(OrderInOutItem item : list){
			// Sent goods lower stock: a line of 5 becomes -5.0.
			UpdateStockItem sitem = new UpdateStockItem(item.getId(),item.getProductId(),0.0-item.getQuantity());
			sitem.setSupplierId(order.getSupplierId());
			sitem.setApplyerId(order.getApplyerId());
			slist.add(sitem);
		} 
		// Stock is adjusted for the order's supplier in the chosen repository, with the document
		// id as the reference.
		stockService.updateQuantity(me, order.getSupplierId(),opt.getRepositoryId(), opt.getId(), "发货", slist);
		
	}
	
	//收货
	public void receive(Employee me, Opt opt){ 
		// Same flow as send, but it fills the receiving fields and sets the received state.
		String hql = " update OrderInOut set inerId=?,inOperateDt=?,inDt=?,inRepositoryId=?, state=? where id=? ";
		Object[] args = {opt.getOperatorId(), opt.getOperateDt(), opt.getDt(), opt.getRepositoryId(), TCBJEnum.SendOrReceiveState.received.getValue() , opt.getId()};
		baseDao.executeHQL(hql, args);
		OrderInOut orderInout = (OrderInOut)baseDao.get(OrderInOut.class, opt.getId());
		OrderApply order = (OrderApply)baseDao.get(OrderApply.class, orderInout.getOrderId());
		List<OrderInOutItem> list = baseDao.findEntity(" from OrderInOutItem where orderInOutId = ?", opt.getId(),OrderInOutItem.class);
		List<UpdateStockItem> slist = new ArrayList<UpdateStockItem>();
		for(OrderInOutItem item : list){
			// Received goods raise stock by the line quantity unchanged.
			UpdateStockItem sitem = new UpdateStockItem(item.getId(),item.getProductId(),item.getQuantity());
			sitem.setSupplierId(order.getSupplierId());
			sitem.setApplyerId(order.getApplyerId());
			slist.add(sitem);
		} 
		// The order's supplier id is passed as the owner here too, as in send.
		stockService.updateQuantity(me, order.getSupplierId(), opt.getRepositoryId(), opt.getId(), "收货", slist);
	}
}
