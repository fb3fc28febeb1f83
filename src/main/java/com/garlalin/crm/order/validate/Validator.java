/*
 * Each Validator subclass applies one kind of order rule, and instances are linked into a chain
 * through next. doValidate runs this link's validate with the full set of inputs and then passes
 * the same arguments to the next link. The chain stops at the first link whose next is null, or at
 * the first exception thrown. The string constants are rule codes for the control scope (per item
 * or whole order) and the control content, for subclasses to match against.
 */
package com.garlalin.crm.order.validate;

import com.garlalin.crm.entity.IntRule;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.ProductPartnerRule;
import com.garlalin.crm.order.base.BaseApplyController;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;

import java.util.List;
import java.util.Map;

/**
 * 递规，责任链形式,可以多次调用校验法则
 *
 */
abstract public class Validator extends BaseApplyController{

        //单—从发出时间开始计算（进销存）
        public static final String LOCUS_OF_CONTROL_SINGLE="ITEM";
        
        //整单—————————从网报提交时间开始计算
        public static final String LOCUS_OF_CONTROL_ORDER="ORDER";
        
        //单—-------从发出时间开始计算总量（进销存）
        public static final String CONTROL_CONTENT_SINGLE_1="ITEM_INV_AMOUNT";
        
        //单—--------从发出时间开始计算某产品的总数量（进销存）
        public static final String CONTROL_CONTENT_SINGLE_2="ITEM_INV_QTY";
        
        //单—--------最大订货数量控制
        public static final String CONTROL_CONTENT_SINGLE_3="ITEM_HIGH_QTY";
        
        //单—--------最小订货数量控制 不能下少数量
        public static final String CONTROL_CONTENT_SINGLE_4="ITEM_LOW_QTY";
        
        //单—--------订单中最大订货金额
        public static final String CONTROL_CONTENT_SINGLE_5="ITEM_HIGH_AMT";
        
        //单—-------最小订货金额
        public static final String CONTROL_CONTENT_SINGLE_6="ITEM_LOW_AMT";
        
        //单单订货金额上限 (单单 订货原币金额不得超该配置并于汇率的乘积)
        public static final String CONTROL_CONTENT_ORDER_1="ONE_AMT_HIGH";
        
        //单单最低订货金额 （单单 订单金额不能低于此设置）
        public static final String CONTROL_CONTENT_ORDER_2="ONE_AMT_LOW";
        
        //单单每月可订货金额上限
        public static final String CONTROL_CONTENT_ORDER_3="MON_AMT_HIGH";
        
        //单单本月发货数量限制
        public static final String CONTROL_CONTENT_ORDER_4="MON_SHIP_QTY";
        
        //单单停货日期限制(检查当前日期是否在某个时间段内不允许提交订单)
        public static final String CONTROL_CONTENT_ORDER_5="SHIP_DATE_CTL";
        
        //单单订货金额上限,厂家编码相同的金额(单单 订货原币金额不得超该配置并于汇率的乘积)
        public static final String CONTROL_CONTENT_ORDER_6="TIME_AMT_HIGH";
        
        /**
         * Following link in the chain; null marks the end.
         */
        Validator next;
        /**
         * Runs the checks in chain order. An exception from any link stops the call before later
         * links run.
         */
        public  void doValidate(Employee emp,String relatedIds,OrderApply order,List<IntRule> ruleList, Map<String,ProductPartnerRule> exclProduct, BaseDao baseDao) throws Exception{
            validate(emp,relatedIds,order,ruleList,exclProduct,baseDao);
            if(next!=null){
                next.doValidate(emp,relatedIds,order,ruleList,exclProduct,baseDao);
            }
        }
        
        abstract protected void validate(Employee emp,String relatedIds,OrderApply order,List<IntRule> ruleList, Map<String,ProductPartnerRule> exclProduct, BaseDao baseDao) throws Exception;
        
        /**
         * Returns the argument rather than this, so a.setNext(b).setNext(c) builds the chain a to
         * b to c.
         */
        public Validator setNext(Validator next){
            this.next=next;
            return next;
        }
}
