/*
 * Exposes two HTTP endpoints under /esbIface that let an external bus change an order. Each one
 * reads a JSON string from the jsonStr parameter, takes the operator employee from the cached
 * YXY_CALL_IFACE_EMP disposition, finds the order by its number and passes the database work to
 * EsbIfaceService. The state endpoint then writes an audit row and a locus entry for the new
 * state. The un-approve endpoint passes the order to ActivityHandler.submit and writes an
 * approveInvert locus entry. Each failure, including a missing order or an unknown state, is
 * caught, logged and returned as one generic error result.
 */
package com.garlalin.crm.iface;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.AuditService;
import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.crm.employee.EmployeeService;
import com.garlalin.crm.entity.AuditInfo;
import com.garlalin.crm.entity.Disposition;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderApplyLocus;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.order.ActivityHandler;
import com.garlalin.crm.order.OrderApplyLocusService;
import com.garlalin.crm.order.OrderApplyService;
import com.garlalin.crm.view.Employee;
import com.garlalin.util.Beans;
import com.garlalin.util.DateUtils;
import com.garlalin.util.Jsons;
import com.garlalin.util.Log;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/esbIface")
public class EsbIfaceController extends BaseController {

	@Autowired
	private EsbIfaceService esbIfaceService;
	@Autowired
	private OrderApplyService orderApplyService;
	@Autowired
	private OrderApplyLocusService orderApplyLocusService;
	@Autowired
 	protected AuditService auditService;
	@Autowired
	protected EmployeeService employeeService;

	@RequestMapping(value = "/updateOrderApplyState.do")
	@ResponseBody
	public Result updateOrderApplyState(@RequestParam(value = "jsonStr", required = true) String jsonStr){
		Log.info(" esb interface updateOrderApplyState ,param: " + jsonStr);
		try {
			// The disposition value is used as an employee id, and the employee found becomes the
			// creator of every audit and locus row written below.
			Disposition dis = Cache.getDispositionFirst("YXY_CALL_IFACE_EMP");//获取呼叫平台接口操作员
			Employee me = esbIfaceService.findEmployeeById(dis.getVal());
			Map<String, Object> param = Jsons.toBean(jsonStr, Map.class);
			String orderApplyNo = (String) getValue(param, "orderApplyNo");
			// A missing or empty state comes back as null from getValue, matches none of the three
			// branches and ends in the AppException below.
			String state = (String) getValue(param, "state");

			OrderApply order = orderApplyService.getOrderApplyByNo(orderApplyNo);
			// The order is checked before any write, so an unknown order number changes nothing.
			if(order == null ){
				throw new AppException("2023");
			}
			// 已回款，已发货，已收货分别对应页面对‘财务审批通过’，’已寄出‘，’已收货‘三个按钮
			// 已回款
			if(TCBJEnum.AuditState.balancePass.getValue().equals(state)){
				// Each branch writes in the same order: the state column, then an audit row whose
				// opinion is the new state, then a locus entry of the matching type.
				esbIfaceService.updateOrderApplyState(order.getId(), TCBJEnum.AuditState.balancePass.getValue());
				this.addAuditInfo(order.getId(),"OrderApply", TCBJEnum.AuditState.balancePass.getValue(), order.getRemark(), me);
				orderApplyLocusService.saveOrderApplyLocus(order.getId(),me,OrderApplyLocus.LocusType.balancePass.getValue(),"订单财务审批通过");
				//已发货
			}else if(TCBJEnum.AuditState.sended.getValue().equals(state)){
				esbIfaceService.updateOrderApplyState(order.getId(), TCBJEnum.AuditState.sended.getValue());
				this.addAuditInfo(order.getId(),"OrderApply", TCBJEnum.AuditState.sended.getValue(), order.getRemark(), me);
				orderApplyLocusService.saveOrderApplyLocus(order.getId(),me,OrderApplyLocus.LocusType.sended.getValue(),"订单已发货");
				//已收货
			}else if(TCBJEnum.AuditState.received.getValue().equals(state)){
				esbIfaceService.updateOrderApplyState(order.getId(), TCBJEnum.AuditState.received.getValue());
				this.addAuditInfo(order.getId(),"OrderApply", TCBJEnum.AuditState.received.getValue(), order.getRemark(), me);
				orderApplyLocusService.saveOrderApplyLocus(order.getId(),me,OrderApplyLocus.LocusType.received.getValue(),"订单已收货");
			}else{
				// Any value other than the three states above is rejected before anything is
				// written.
				throw new AppException("3087");
			}

		} catch (Exception e) {
			// Both AppException and runtime failures land here, so the caller only sees the
			// generic error text and the specific exception goes to the log.
			Log.info(" esb interface error ", e);
			return getErrorResult("系统错误");
		}
		return getSuccessResult(null);
	}

	/****************************************
	 * 增加审批信息
	 * @param businessId 业务单据ID
	 * @param BusinessType 业务单据类型
	 * @param opinion 审批结果
	 * @param remark 备注
	 * ***************************************/
	private void addAuditInfo(String businessId,String BusinessType, String opinion,String remark,Employee me) {
		// The audit row is stamped with the current time and the interface operator as creator; me
		// must not be null, otherwise the NullPointerException reaches the endpoint's catch.
		AuditInfo auditInfo = new AuditInfo();
		auditInfo.setCreateDt(DateUtils.now());
		auditInfo.setCreatorId(me.getId());
		auditInfo.setBusinessId(businessId);
		auditInfo.setBusinessType(BusinessType);
		auditInfo.setOpinion(opinion);
		auditInfo.setRemark(remark);
		auditService.add(auditInfo);
	}

	@RequestMapping(value = "/orderApplyUnApprove.do")
	@ResponseBody
	public Result orderApplyUnApprove(@RequestParam(value = "jsonStr", required = true) String jsonStr){
		Log.info(" esb interface orderApplyUnApprove ,param: " + jsonStr);
		try {
			Disposition dis = Cache.getDispositionFirst("YXY_CALL_IFACE_EMP");//获取呼叫平台接口操作员
			Employee me = esbIfaceService.findEmployeeById(dis.getVal());
			Map<String, Object> param = Jsons.toBean(jsonStr, Map.class);
			String orderApplyNo = (String) getValue(param, "orderApplyNo");

			OrderApply order = orderApplyService.getOrderApplyByNo(orderApplyNo);
			if(order == null ){
				throw new AppException("3061");
			}
			// The service first rolls the order back through the stored procedures, and then the
			// order object loaded above is passed with its state field to ActivityHandler.submit.
			esbIfaceService.orderApplyUnApprove(order.getId());
			ActivityHandler.submit(order,order.getState());
			orderApplyLocusService.saveOrderApplyLocus(order.getId(),me,OrderApplyLocus.LocusType.approveInvert.getValue(),"订单反审批");

		} catch (Exception e) {
			Log.info(" esb interface error ", e);
			return getErrorResult("系统错误");
		}
		return getSuccessResult(null);
	}

	/**
	 * Any value that Beans.isEmpty reports as empty becomes null; otherwise the value is cast
	 * unchecked to the caller's type, so a wrong JSON type fails as ClassCastException at the
	 * caller's assignment, which the endpoint's catch turns into the error result.
	 */
	protected <T> T getValue(Map<String, Object> param, String key) {
		Object o = param.get(key);
		if (Beans.isEmpty(o)) {
			return null;
		} else {
			return (T) o;
		}
	}



}
