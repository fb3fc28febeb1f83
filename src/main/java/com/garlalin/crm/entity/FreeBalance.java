/*
 * Balance record per applyer, supplier and gift type, tracking initial, extended and used counts
 * and amounts. Remainders are derived on read through MathUtils from the three count fields or the
 * three amount fields, and names come from Cache lookups. Each numeric getter replaces a null
 * field with 0.0 and stores it, so reading an unset value also changes the object.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;
import com.garlalin.util.MathUtils;

public class FreeBalance extends BaseEntity {
    private String id;

    private String applyerId;

    private String supplierId;

    private String giftType;

    private Double initCount;

    private Double extendCount;

    private Double useCount;

    private Double initAmount;

    private Double extendAmount;

    private Double useAmount;
    
    /**
     * init is separate from initCount and initAmount and is used in neither remainder.
     */
    private Double init;
    
    public String getApplyerName() {
    	return Cache.getApplyerName(this.applyerId);
    }
    
    public String getGiftTypeName() {
    	return Cache.getItemName("TCBJ_CHECK_TYPE", this.giftType);
    }
    
    /**
     * Passes the raw fields, not the zero-defaulting getters, to MathUtils: first add on initCount
     * and extendCount, then sub with that result and useCount. A field is 0.0 here only if its
     * getter already ran.
     */
    public Double getRemainderCount() {
    	return MathUtils.sub(MathUtils.add(this.initCount, this.extendCount), this.useCount);
    }
    
    /**
     * Same shape for amounts, built from initAmount, extendAmount and useAmount.
     */
    public Double getRemainderAmount() {
    	return MathUtils.sub(MathUtils.add(this.initAmount, this.extendAmount), this.useAmount);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getApplyerId() {
        return applyerId;
    }

    public void setApplyerId(String applyerId) {
        this.applyerId = applyerId;
    }

    public String getGiftType() {
        return giftType;
    }

    public void setGiftType(String giftType) {
        this.giftType = giftType;
    }

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	/**
	 * Lazy default: a null useCount becomes 0.0 and is written back, so the field stays non-null
	 * unless it is set to null again. For example, a record loaded without useCount then reports
	 * 0.0 from this getter and in later serialization.
	 */
	public Double getUseCount() {
		if (this.useCount==null) {
			this.useCount = 0.0;
		}
		return useCount;
	}

	public void setUseCount(Double useCount) {
		this.useCount = useCount;
	}

	public Double getInitCount() {
		if (this.initCount==null) {
			this.initCount = 0.0;
		}
		return initCount;
	}

	public void setInitCount(Double initCount) {
		this.initCount = initCount;
	}

	public Double getExtendCount() {
		if (this.extendCount==null) {
			this.extendCount = 0.0;
		}
		return extendCount;
	}

	public void setExtendCount(Double extendCount) {
		this.extendCount = extendCount;
	}

	public Double getInitAmount() {
		if (this.initAmount==null) {
			this.initAmount = 0.0;
		}
		return initAmount;
	}

	public void setInitAmount(Double initAmount) {
		this.initAmount = initAmount;
	}

	public Double getExtendAmount() {
		if (this.extendAmount==null) {
			this.extendAmount = 0.0;
		}
		return extendAmount;
	}

	public void setExtendAmount(Double extendAmount) {
		this.extendAmount = extendAmount;
	}

	public Double getUseAmount() {
		if (this.useAmount==null) {
			this.useAmount = 0.0;
		}
		return useAmount;
	}

	public void setUseAmount(Double useAmount) {
		this.useAmount = useAmount;
	}

	public Double getInit() {
		if (this.init==null) {
			this.init = 0.0;
		}
		return init;
	}

	public void setInit(Double init) {
		this.init = init;
	}
	
}
