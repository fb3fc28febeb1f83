/*
 * Holds one target or budget setting with type, target, state and unit codes, and derives display
 * text from them. The two name getters pass stored codes to Cache.getItemName under fixed keys,
 * and getStateName maps the state code to a label wrapped in a span. Every derived value reads the
 * current fields on each call.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;

import org.springframework.util.StringUtils;

@JsonIgnoreProperties(ignoreUnknown=true)
public class TargetManage extends BaseEntity implements Serializable{

	/**
	 * A fixed serialVersionUID keeps Java serialization working across recompiles as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = -1855850014942133880L;


	private String id;
	
	private String manageType;
	
	private String managetTarget;
	
	private String targetType;
	
	private String state;
	
	private String unit;//计量单位

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getManageType() {
            return manageType;
        }

        public void setManageType(String manageType) {
            this.manageType = manageType;
        }

        public String getManagetTarget() {
            return managetTarget;
        }

        public void setManagetTarget(String managetTarget) {
            this.managetTarget = managetTarget;
        }

        public String getTargetType() {
            return targetType;
        }
        
        /**
         * Despite the budget naming, this reads targetType, while getBudgetTargetName below reads
         * managetTarget.
         */
        public String getBudgetTypeName() {
            return Cache.getItemName("BUDGET_TYPE", getTargetType());
        }
        public String getBudgetTargetName() {
            return Cache.getItemName("BUDGET_TARGET", getManagetTarget());
        }
        public void setTargetType(String targetType) {
            this.targetType = targetType;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }
        
        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }
        
        /**
         * Empty or "0" gives draft, and any unlisted code such as "5" gives the unknown label,
         * still wrapped in span tags.
         */
        public String getStateName() {
            String name = "未知";
            if (StringUtils.isEmpty(getState()) || getState().equals("0")) {
                name = "草稿";
            } else if (getState().equals("1")) {
                name = "待审批";
            } else if (getState().equals("2")) {
                name = "审批通过";
            } else if (getState().equals("3")) {
                name = "审批不通过";
            } else if (getState().equals("9")) {
                name = "作废";
            }
            return "<span>" + name + "</span>";
        }
}
