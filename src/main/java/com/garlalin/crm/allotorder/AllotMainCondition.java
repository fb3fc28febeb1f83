/*
 * Search criteria for allot orders, adding an allot order number filter to the shared base fields.
 */
package com.garlalin.crm.allotorder;

import com.garlalin.crm.base.BaseCondition;

public class AllotMainCondition extends BaseCondition {

    String allotOrderId; //调拨单号

     public String getAllotOrderId() {
         return allotOrderId;
     }

     public void setAllotOrderId(String allotOrderId) {
         this.allotOrderId = allotOrderId;
     }
}
