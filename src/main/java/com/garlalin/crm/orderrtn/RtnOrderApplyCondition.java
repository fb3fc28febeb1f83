/*
 * Adds nothing to OrderApplyCondition and takes all of its filters unchanged.
 */
package com.garlalin.crm.orderrtn;

import com.garlalin.crm.order.OrderApplyCondition;

public class RtnOrderApplyCondition extends OrderApplyCondition {
}
