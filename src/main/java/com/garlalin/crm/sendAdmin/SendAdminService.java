/*
 * Finds orders for shipping administration, records their shipment, and looks up a single order by
 * number. findOrderApplys builds an HQL query and a parallel argument list from an
 * OrderApplyCondition, joining each order to its applying Partner and that partner's PartnerRegion
 * rows, then runs it through baseDao. save walks delivery records and, for each one, calls into
 * the order and order-locus services. findOrderApplyByNo limits the lookup to the employee's
 * current partner organization.
 */
package com.garlalin.crm.sendAdmin;

import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderApplyLocus;
import com.garlalin.crm.entity.OrderDeliveryInformation;
import com.garlalin.crm.order.OrderApplyCondition;
import com.garlalin.crm.order.OrderApplyLocusService;
import com.garlalin.crm.order.OrderApplyService;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.Beans;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("sendAdminService")
public class SendAdminService {

	@Autowired
	BaseDao baseDao;

	@Autowired
	OrderApplyService orderApplyService;
	
	@Autowired
	PersonnelService personnelService;
	
	@Autowired
	OrderApplyLocusService orderApplyLocusService;

	/**
	 * The HQL text and args grow together, and each "?" is bound by position, so a new filter must
	 * append its clause and its argument at the same point. "distinct" is needed because one order
	 * can match several PartnerRegion rows.
	 */
	public List<OrderApply> findOrderApplys(OrderApplyCondition con) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();

		 hql.append(" select distinct o from OrderApply o,Partner p,PartnerRegion c where o.applyerId=p.id and p.id=c.applyerId ");

		if (Beans.isNotEmpty(con.getNo())) {
			hql.append(" and o.no like ? ");
			// Wrapping in % gives a substring match, so no "123" becomes "%123%" and matches
			// "A1234".
			args.add(new StringBuilder("%").append(con.getNo()).append("%").toString());
		}

		if (Beans.isNotEmpty(con.getERPNumber())) {
			hql.append(" and o.ERPNumber like ? ");
			args.add(new StringBuilder("%").append(con.getERPNumber()).append("%").toString());
		}

		if (Beans.isNotEmpty(con.getApplyerId())) {
			hql.append(" and c.applyerId = ? ");
			args.add(con.getApplyerId());
		}

		if (Beans.isNotEmpty(con.getSupplierId())) {
			hql.append(" and o.supplierId = ? ");
			args.add(con.getSupplierId());
		}

		// The OR group is wrapped in parentheses so it combines with the other filters by AND.
		// partnerIds and regions are spliced in as text, so they must already be valid list
		// fragments for "in ( ... )".
		if (con.isRegionFilter()) {
			StringBuffer sb = new StringBuffer();
			hql.append("and (");
			String employeeId = con.getEmployeeId();
			String partnerIds = personnelService.getPartnerIds(employeeId);
			String regions = personnelService.getFRegionsByUserId(employeeId);
			// the placeholder list '1-2-3' means no partner ids, so only the region filter applies
			if (!"'1-2-3'".equals(partnerIds)) {
				sb.append(" p.id in ( ");
				sb.append(partnerIds);
				sb.append(" ) ");
			}

			// sb holds text only when the partner clause was added; then the output reads "p.id in
			// (...) or c.districtId in (...) or c.regionId in (...)", otherwise just the two
			// region tests.
			if (Beans.isNotEmpty(sb.toString())) {
				sb.append(" or ");
			}

			sb.append(" c.districtId in ( ");
			sb.append(regions);
			sb.append(" ) or c.regionId in (");
			sb.append(regions);
			sb.append(" ) ");

			hql.append(sb.toString()).append(" ) ");
			// This supplier test is added only when the region filter is on, and its argument is
			// added after any earlier arguments to keep the positions aligned.
			hql.append(" and c.supplierId = ? ");
			args.add(con.getCurrentPartnerId());
		}
		
		if (Beans.isNotEmpty(con.getState())) {
			hql.append(" and o.state = ? ");
			args.add(con.getState());
		}

		// Newest updates come first.
		hql.append(" order by o.lastUpdateDt desc ");

		List<OrderApply> orderApplys = baseDao.findEntity(hql.toString(), args.toArray(), OrderApply.class);
		return orderApplys;
	}

	/**
	 * Each order gets three calls in order: store its delivery information, mark it sent, then log
	 * a "sended" locus entry under the given employee. An empty list does nothing.
	 */
	public void save(List<OrderDeliveryInformation> orders, Employee em) {
		for (OrderDeliveryInformation order : orders) {
			orderApplyService.saveDeliveryInformation(order);
			orderApplyService.updateSended(order.getOrderId());
			orderApplyLocusService.saveOrderApplyLocus(order.getOrderId(), em,
					OrderApplyLocus.LocusType.sended.getValue(), "订单已发货");
		}
	}

	public OrderApply findOrderApplyByNo(Employee em, String no) {
		String s = " from OrderApply where no = ? and orgId = ? ";
		// The organization comes from the employee's current partner, so the same order number in
		// another organization is not found.
		Object[] args = new Object[] { no, em.getCurrentPartner().getOrganizationid() };
		// Only the first match is returned.
		OrderApply apply = baseDao.findFirstEntity(s, args, OrderApply.class);
		return apply;
	}

}
