/*
 * Reads an order's public-pool records, either as the first entity with that order id or as the
 * summed amount of its CX_ORDER_PUBLIC_POOL rows, optionally limited to one status. The sum comes
 * back as a Double that is 0 when nothing is found.
 */
package com.garlalin.crm.fgift;

import com.garlalin.crm.entity.OrderPublicPool;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.Beans;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("orderPublicPoolService")
public class OrderPublicPoolService{
	
	@Autowired
    BaseDao baseDao;
	
	public OrderPublicPool getByOrderId(String orderId) {
        return this.baseDao.findFirstEntity("from OrderPublicPool where orderId = ?", new Object[] { orderId }, OrderPublicPool.class);
	}
	
	
	public Double getOrderPublicPool(String orderId, String status) {
        String sql = " select sum( amount ) from CX_ORDER_PUBLIC_POOL where ORDER_ID = ? ";
        List<Object> args = new ArrayList<Object>();
        args.add(orderId);
        // An empty status leaves out the status filter; the one-argument overload passes null for
        // this reason.
        if (Beans.isNotEmpty(status)) {
            sql += " and STATUS = ?";
            args.add(status);
        }
        List<Object[]> list = this.baseDao.findBySql(sql,args.toArray());
        return getSumDouble(list);
    }

    public Double getOrderPublicPool(String orderId) {
        return getOrderPublicPool(orderId, null);
    }
    

    /**
     * Returns 0 for an empty list or a null first element; SUM over no matching rows gives one row
     * whose value is null. A non-null first element must be a BigDecimal, or the cast fails.
     */
    static Double getSumDouble(List list)
    {
      if (Beans.isEmpty(list)) {
        return 0.0D;
      }
      BigDecimal freeGiftMoney = (BigDecimal)list.get(0);
      if (Beans.isEmpty(freeGiftMoney)) {
        return 0.0D;
      }
      return Double.valueOf(freeGiftMoney.doubleValue());
    }
}
