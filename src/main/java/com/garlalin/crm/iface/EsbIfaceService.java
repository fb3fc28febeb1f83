/*
 * Does the database work for the bus endpoints: a direct HQL state update, and an un-approve that
 * calls two stored procedures before setting the order back to the approve state.
 * orderApplyUnApprove picks the purchase or the return path from the order's nature. Both paths
 * run the same check and process procedures, and only the purchase path then calls unuse on five
 * services. findEmployeeById supplies the operator that the controller records.
 */
package com.garlalin.crm.iface;

import com.garlalin.crm.aplfine.AplfineService;
import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.fgift.FGiftFacadeService;
import com.garlalin.crm.gift.GiftService;
import com.garlalin.crm.intrebatemg.GiftIntRebatemgService;
import com.garlalin.crm.intrebatemg.IntRebatemgFacadeService;
import com.garlalin.crm.order.OrderApplyService;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;

import java.sql.Types;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/*
 * 暴露给EsbIfaceController调用
 */
@Service("esbIfaceService")
public class EsbIfaceService {
	@Autowired
	private BaseDao baseDao;
	@Autowired
	private OrderApplyService orderApplyService;
	@Autowired
	protected IntRebatemgFacadeService intRebatemgService;
	@Autowired
	protected GiftIntRebatemgService giftIntRebatemgService;
	@Autowired
	protected AplfineService aplfineService;
	@Autowired
	protected GiftService giftService;
	@Autowired
	protected FGiftFacadeService fGiftService;

	public void updateOrderApplyState(String orderApplyId,String state){
		// Bulk HQL update of a single column; the parameters bind by position, state first and id
		// second.
		baseDao.executeHQL(" update OrderApply set state = ? where id = ? ", new Object[] { state, orderApplyId });
	}

	public void orderApplyUnApprove(String orderApplyId){
		OrderApply orderApply = orderApplyService.getOrderApply(orderApplyId);
		// Any nature other than buy takes the return path; a null nature throws
		// NullPointerException here.
		if (orderApply.getNature().equals(TCBJEnum.OrderNature.buy.getValue())) {
			// 购货反审批
			updateBuyUnApprove(orderApplyId);
		} else {
			// 退货反审批
			updateRtnUnApprove(orderApplyId);
		}
	}

	// 购货
	public void updateBuyUnApprove(String orderId) {
		// The check procedure declares one VARCHAR result; only "N" stops the un-approve, so any
		// other value, null included, lets it go on.
		Object[] objs = baseDao.callExecute("cx_sale_order_iface_pub.check_iface_reapprove", new Object[] { orderId }, new Integer[] { Types.VARCHAR });
		String rtn = (String) objs[0];
		if ("N".equals(rtn)) {
			throw new AppException("3019");
		}

		// The process procedure takes the order id and the flag "T" and returns a status and a
		// message; only the status "E" aborts, and the message is carried in the exception.
		objs = baseDao.callExecute("cx_sale_order_iface_pub.reapprove_process_btn", new Object[] { orderId, "T" }, new Integer[] { Types.VARCHAR, Types.VARCHAR });
		rtn = (String) objs[0];
		String msg = (String) objs[1];
		if ("E".equals(rtn)) {
			throw new AppException("3020", msg);
		}
		// The state is only reset after both procedures have passed.
		baseDao.executeHQL( " update OrderApply set state = ? where id = ?", new Object[] { TCBJEnum.AuditState.approve.getValue(), orderId });

		// After the state reset, each of the five services is called with the order id in this
		// fixed order.
		intRebatemgService.unuse(orderId);
		giftIntRebatemgService.unuse(orderId);
		aplfineService.unuse(orderId);
		giftService.unuse(orderId);
		fGiftService.unuse(orderId);
	}

	// 退货
	public void updateRtnUnApprove(String orderId) {
		// Same check and process steps as the purchase path, but no unuse calls follow the state
		// reset.
		Object[] objs = baseDao.callExecute("cx_sale_order_iface_pub.check_iface_reapprove", new Object[] { orderId }, new Integer[] { Types.VARCHAR });
		String rtn = (String) objs[0];
		if ("N".equals(rtn)) {
			throw new AppException("3019");
		}

		objs = baseDao.callExecute("cx_sale_order_iface_pub.reapprove_process_btn", new Object[] { orderId, "T" }, new Integer[] { Types.VARCHAR, Types.VARCHAR });
		rtn = (String) objs[0];
		String msg = (String) objs[1];
		if ("E".equals(rtn)) {
			throw new AppException("3020", msg);
		}
		baseDao.executeHQL(" update OrderApply set state = ? where id = ?", new Object[] { TCBJEnum.AuditState.approve.getValue(), orderId });
	}

	public Employee findEmployeeById(String val) {
		return baseDao.findFirstEntity(" from Employee where id = ? ", new Object[]{val}, Employee.class);
	}
}
