/*
 * Spring service for SFA order applications that supports a paged search by order number and
 * status, loading an order together with its line items, and recording an approval result. Every
 * query goes through the injected BaseDao with positional HQL parameters, added to the params list
 * in the same order as the placeholders are appended.
 */
package com.garlalin.crm.order;

import com.garlalin.crm.aplfine.AplfineService;
import com.garlalin.crm.common.OrderNoService;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.SFAOrderApply;
import com.garlalin.crm.entity.SFAOrderApplyItem;
import com.garlalin.crm.fgift.FGiftFacadeService;
import com.garlalin.crm.gift.GiftService;
import com.garlalin.crm.intrebatemg.GiftIntRebatemgService;
import com.garlalin.crm.intrebatemg.IntRebatemgFacadeService;
import com.garlalin.crm.partner.PartnerService;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("SFAOrderApplyService")
public class SFAOrderApplyService {

    @Autowired
    private BaseDao baseDao;

    @Autowired
    OrderNoService   orderNoService;
    @Autowired
    PartnerService   partnerService;
    @Autowired
    protected IntRebatemgFacadeService intRebatemgService;
    @Autowired
    protected GiftIntRebatemgService     giftIntRebatemgService;
    @Autowired
    PersonnelService personnelService;
    @Autowired
    AplfineService aplfineService;
    @Autowired
    protected GiftService giftService;
    @Autowired
    protected FGiftFacadeService  fGiftService;

    @PostConstruct
    public void init() {
    }

    public Page getSfaOrderApplys(OrderApplyCondition con) {
        StringBuilder hql = new StringBuilder();
        // The 1=1 lets each optional filter be appended with a leading "and".
        hql.append(" select o from SFAOrderApply o where 1=1 ");

        List<Object> params = new ArrayList<Object>();
        if (StringUtils.isNotEmpty(con.getNo())) {
            // Matches the number anywhere in sfaOrderNum, so "12" finds "A1234".
            hql.append(" and o.sfaOrderNum like ? ");
            params.add(new StringBuilder("%").append(con.getNo()).append("%")
                    .toString());
        }
        if (StringUtils.isNotEmpty(con.getState())) {
            hql.append(" and o.orderStatus = ? ");
            params.add(con.getState());
        }
        // Pages hold Constant.DEFAULT_ROWS rows. The condition's page number must be set, because
        // it is unboxed here.
        Page page = baseDao.search(hql.toString(), params.toArray(),
                Constant.DEFAULT_ROWS, con.getPageno().intValue());
        return page;

    }
    public SFAOrderApply getSfaOrderAndItemById(String id){
        SFAOrderApply order = getSfaOrderById(id);
        // A missing order is returned as null, and no item query is run.
        if(order == null){
            return order;
        }
        // Items are looked up by the order's own sfaOrderId field, not by the id passed in.
        List<SFAOrderApplyItem> items = getSfaOrderItemByOrderId(order.getSfaOrderId());
        order.setItems(items);
        return order;
    }
    
    public SFAOrderApply getSfaOrderById(String id){
        return baseDao.get(SFAOrderApply.class, id);
    }
    
    public List<SFAOrderApplyItem> getSfaOrderItemByOrderId(String sfaId){
        StringBuilder hql = new StringBuilder();
        hql.append(" select oi from SFAOrderApplyItem oi where ");
        hql.append(" oi.sfaOrderId = ? ");
        List<SFAOrderApplyItem> orderItem = baseDao.findEntity(hql.toString(),
                new Object[] { sfaId }, SFAOrderApplyItem.class);
        return orderItem;
    }
    /** 
     * @param type notpass , pass
     */
    public boolean approveSfaOrder(String id,String type,Employee emp){
        SFAOrderApply sfaOrder = getSfaOrderById(id);
        if(sfaOrder!= null){
            // "notpass" sets status "0" and "pass" sets "9". Any other type leaves the status
            // unchanged but still sets interface status "1" and the update fields.
            if("notpass".equals(type)){
                sfaOrder.setOrderStatus("0");
            }else if("pass".equals(type)){
                sfaOrder.setOrderStatus("9");
            }
            sfaOrder.setOrderIfaceStatus("1");
            sfaOrder.setLastUpdateBy(emp.getName());
            sfaOrder.setLastUpdateDt(new Date());
            // No save is called here; the changes are only set on the object that baseDao.get
            // returned.
            return true;
        }else{
            // False means no order exists for the id.
            return false;
        }
    }
}
