/*
 * Stores and reads transfer orders (AllotMain headers) and their detail lines (AllotDetails)
 * through BaseDao using HQL. Detail rows are tied to a header only by allotMainId, so deletion,
 * lookup and saving each handle the two tables together. saveOrUpdate inserts a new header and all
 * its details, or updates an existing header and compares the submitted detail list with the
 * stored one by id to decide which rows to insert, merge or delete. The remaining queries page
 * headers by order id and states, change a header's state, and list storages and shops for a
 * dealer.
 */
package com.garlalin.crm.allotorder;

import com.garlalin.crm.entity.AllotDetails;
import com.garlalin.crm.entity.AllotMain;
import com.garlalin.crm.entity.Storage;
import com.garlalin.crm.view.EmployeePartner;
import com.garlalin.crm.view.ShopView;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.StringUtils;
import com.garlalin.util.UUIDUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 调货单Service
 */
@Service("allotmainService")
public class AllotMainService {

    /**
     * Spring-injected DAO; every query and write in this service goes through it.
     */
    @Autowired
    BaseDao baseDao;

    /**
     * 删除调货单
     * @param id 调货单ID
     */
    public void del(String id) {
        // One single-element array serves both deletes, because each statement binds only the
        // order id.
        Object[] args = new Object[] { id };
        // Details are removed before the header, so no detail row is left pointing at a header
        // that no longer exists.
        String hql = "delete AllotDetails where allotMainId=?";
        baseDao.executeHQL(hql, args);
        hql = "delete AllotMain where id=?";
        baseDao.executeHQL(hql, args);
    }

    /**
     * 按条件查询调货单(分页)
     */
    public Page findAllotMains(AllotMainCondition condition) {
        StringBuffer HQL = new StringBuffer();
        // "1=1" lets every optional filter below start with " and " whatever filters came before
        // it.
        HQL.append(" from AllotMain o where 1=1 ");
        List<Object> args = new ArrayList<Object>();

        if (StringUtils.isNotEmpty(condition.getAllotOrderId())) {
            HQL.append(" and o.allotOrderId = ? ");
            args.add(condition.getAllotOrderId());
        }

        // 状态
        if (condition.getStates().size() > 0) {
            // States become one OR group with one bound argument each, e.g. states [A, B] add "
            // and (  state = ? or  state = ? ) " and args A, B in that order; getStates() must not
            // be null.
            int i = 0;
            HQL.append(" and ( ");
            for (String state : condition.getStates()) {
                HQL.append(" state = ?");
                i++;
                // i counts the terms written so far, so " or " goes only between terms and never
                // after the last.
                if (i < condition.getStates().size()) {
                    HQL.append(" or ");
                }
                args.add(state);
            }
            HQL.append(" ) ");

        }

        // Returns page getPageno() holding Constant.DEFAULT_ROWS rows at most.
        return baseDao.search(HQL.toString(), args.toArray(), Constant.DEFAULT_ROWS, condition.getPageno());
    }

    /**
     * 取得调货明细集合
     * @param  id 调货单ID
     * @return 调货明细集合
     */
    public List<AllotDetails> getAllotDetailss(String id) {
        String hql = "from AllotDetails where allotMainId=?";
        Object[] args = new Object[] { id };
        return baseDao.findEntity(hql, args, AllotDetails.class);
    }

    /**
     * 按ID取得调货单
     * @param  id 调货单ID
     * @return 调货单
     */
    public AllotMain get(String id) {
        // Header plus its details; getSimpleAllotMain below skips the second query when only the
        // header is needed.
        AllotMain obj = baseDao.get(AllotMain.class, id);
        obj.setAllotDetailss(getAllotDetailss(id));
        return obj;
    }

    public AllotMain getSimpleAllotMain(String id) {
        return baseDao.get(AllotMain.class, id);
    }
    

    /**
     * 保存调货单
     */
    public void saveOrUpdate(AllotMain allotMain) {
        // An empty id marks a new order; any other id takes the update-and-diff branch.
        if (StringUtils.isEmpty(allotMain.getId())) {
            // The header is saved first, so the loop can copy allotMain.getId() into each detail
            // before the details are saved.
            baseDao.save(allotMain);

            for (AllotDetails allotDetails : allotMain.getAllotDetailss()) {
                allotDetails.setAllotMainId(allotMain.getId());
            }

            baseDao.save(allotMain.getAllotDetailss());

        } else {
            baseDao.update(allotMain);

            List<AllotDetails> newItemsAllotDetails = allotMain.getAllotDetailss(); // 新的
            // The stored rows are reloaded so the submitted list can be compared with them by id.
            List<AllotDetails> itemsAllotDetails = getAllotDetailss(allotMain.getId());// 已存在的

            List<AllotDetails> updateItemsAllotDetails = new ArrayList<AllotDetails>();// 需要更新的
            List<AllotDetails> appendItemsAllotDetails = new ArrayList<AllotDetails>();// 需要添加的
            List<AllotDetails> delItemsAllotDetails = new ArrayList<AllotDetails>();// 需要删除的

            // 已存在的不包含 新的-增加
            for (AllotDetails ni : newItemsAllotDetails) {
                // Each submitted detail must have a non-null id for equals(). A detail with no
                // stored match gets a fresh UUID and is inserted; a matched one is updated. E.g.
                // submitted {a, x} and stored {a, b}: x is inserted under a new id, a is merged,
                // and b is deleted by the next loop.
                boolean isnew = true;
                for (AllotDetails i : itemsAllotDetails) {
                    if (ni.getId().equals(i.getId())) {
                        isnew = false;
                        break;
                    }
                }
                if (isnew) {
                    ni.setId(UUIDUtils.getId());
                    ni.setAllotMainId(allotMain.getId());
                    appendItemsAllotDetails.add(ni);
                } else {
                    ni.setAllotMainId(allotMain.getId());
                    updateItemsAllotDetails.add(ni);
                }
            }

            // 新的不包含 已存在的-删除
            for (AllotDetails i : itemsAllotDetails) {
                // Stored details whose id is absent from the submitted list are deleted.
                boolean isdel = true;
                for (AllotDetails ni : newItemsAllotDetails) {
                    if (ni.getId().equals(i.getId())) {
                        isdel = false;
                        break;
                    }
                }
                if (isdel) {
                    delItemsAllotDetails.add(i);
                }
            }

            // The size checks avoid DAO calls for empty lists.
            if (appendItemsAllotDetails.size() > 0) {
                baseDao.save(appendItemsAllotDetails);
            }

            // merge, as the stored details are already loaded in this session
            for (AllotDetails ud : updateItemsAllotDetails) {
                baseDao.merge(ud);
            }

            if (delItemsAllotDetails.size() > 0) {
                baseDao.deleteAll(delItemsAllotDetails);
            }

        }
    }

    /**
     * 保存状态
     */
    public void updateState(String id, String state) {
        // A bulk HQL update that writes only the state column, without loading the entity.
        String hql = "update AllotMain set state=? where id=?";
        Object[] args = new Object[] { state, id };
        baseDao.executeHQL(hql, args);
    }

    /**
     * 调货仓库
     * @param  partnerId 经销商ID
     * @return Storage
     */
    public List<Storage> getAllotStorage(String partnerId){
        String hql = " from Storage where dealerId =?";
        List<Storage> list = baseDao.findEntity(hql, new Object[]{partnerId}, Storage.class);
        if(list!=null){
            return list;
        }       
        return null;
    }   
    
    public List<ShopView> getShopList(EmployeePartner partner, int type){
        StringBuilder hql = new StringBuilder();
        hql.append(" from ShopView where  parentDealerId=?");
        // 类型1只取门店
        if(type==1){
            // Type 1 keeps only rows with orgtype 'Store'; any other type returns every shop under
            // the partner.
            hql.append(" and orgtype='Store' "); 
        }
        
        Object[] args = new Object[] { partner.getId() };
        List<ShopView> list = baseDao.findEntity(hql.toString(), args, ShopView.class);
        return list;
    }
}
