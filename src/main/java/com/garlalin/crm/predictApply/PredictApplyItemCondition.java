/*
 * Adds paging to the application item fields for use as a query condition. An unset page number
 * reads as 1, and an unset row size reads as Constant.DEFAULT_ROWS.
 */
package com.garlalin.crm.predictApply;

import com.garlalin.crm.entity.PredictApplyItem;
import com.garlalin.util.Constant;

public class PredictApplyItemCondition extends PredictApplyItem  { 
	private Integer pageno;// 第几页
	private Integer rowsize;// 每页展示多少条

	public Integer getPageno() {
		if (pageno == null)
			return 1;
		return pageno;
	}

	public void setPageno(Integer pageno) {
		this.pageno = pageno;
	}

	public Integer getRowsize() {
		if (rowsize == null) {
			return Constant.DEFAULT_ROWS;
		}
		return rowsize;
	}

	public void setRowsize(Integer rowsize) {
		this.rowsize = rowsize;
	}
	
	
}
