/*
 * Records and reads the handling history of an order through BaseDao. Each save stores one entry
 * stamped with the handling employee and the current time, and both queries return entries for an
 * order newest first.
 */
package com.garlalin.crm.order;

import com.garlalin.crm.entity.OrderApplyLocus;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("orderApplyLocusService")
public class OrderApplyLocusService
{
    
    @Autowired
    private BaseDao baseDao;
    
    public void saveOrderApplyLocus(String orderId, Employee me, String type, String remark) {
        OrderApplyLocus applyLocus = new OrderApplyLocus();
        // fillInitData runs before the order and handler fields are set; handleId comes from the
        // same employee.
        applyLocus.fillInitData(me);
        applyLocus.setOrderId(orderId);
        applyLocus.setHandleId(me.getId());
        applyLocus.setHandleDt(new Date());
        applyLocus.setHandleType(type);
        applyLocus.setRemark(remark);
        baseDao.save(applyLocus);
    }
    
    public List<OrderApplyLocus> findOrderApplyLocus(String orderId) {
        // All entries for the order, ordered by handleDt descending.
        return baseDao.findEntity("from OrderApplyLocus where orderId = ? order by handleDt DESC",
                new Object[] { orderId }, OrderApplyLocus.class);
    }
    
    public OrderApplyLocus getOrderApplyLocusByOrderId(String id, String value) {
        // The most recent entry of the given handle type, taken as the first row of a descending
        // query.
        return baseDao.findFirstEntity(
                "from OrderApplyLocus where orderId = ? and handleType = ? order by handleDt DESC",
                new Object[] { id, value }, OrderApplyLocus.class);
    }
    
}
