package com.garlalin.crm.view;

import java.io.Serializable;
import com.garlalin.crm.entity.ExpApply;
import java.util.List;

public class ExpBalanceView implements Serializable {

	private static final long serialVersionUID = 1L;

	private String applyId;
	private String id;
	private List<ExpApply> applys;

	public String getApplyId() {
		return applyId;
	}

	public void setApplyId(String applyId) {
		this.applyId = applyId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setApplys(List<ExpApply> applys) {
		this.applys = applys;
	}
}
