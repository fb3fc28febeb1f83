/*
 * Represents one entry of a code dictionary: an internal code (name), its display value (val), its
 * type and sort order, an active flag, a language, value bounds and optional parent-entry fields
 * for cascading codes. Three constructors fill different subsets of fields and leave the rest
 * null; setters can fill the remainder afterwards. equals and hashCode both use the same twelve of
 * the fifteen fields, null-safely and in the same order, so they stay consistent. Two items that
 * differ only in businessId, high or low count as equal and land in the same hash bucket.
 */
package com.garlalin.crm.view;

public class DictionaryItem {
    private String id;//主键ID
    private String name;//编码内码
    private String val;//编码名称 

    /**
     * orderBy is compared with Double.equals, so 0.0 and -0.0 count as different while two NaN
     * values count as equal.
     */
    private Double orderBy;//显示顺序
    private String type;//类别
    /**
     * high and low, like businessId below, are left out of equals and hashCode.
     */
    private String high;//取值上限
    private String low;//取值下限
    private String activeFlg;//启用标志,Y:启用,N:停用
    private String descText;//描述
    private String langId;//语言
    private String parRowId;//级联编码父节点ID
    private String parType;//级联编码父节点类型
    private String parName;//级联编码父节点内码
    private String parVal;//级联编码父节点值
    /**
     * businessId is not set by any constructor and takes no part in equality or hashing.
     */
    private String businessId;//所属组织

    /*Constructors*/

    /** default constructor */
    public DictionaryItem() {
    }

    /**
     * Fills id, name, val, type and parName only. orderBy, activeFlg, langId and the other parent
     * fields stay null, and in equals a null matches only another null.
     */
    public DictionaryItem(String id, String name, String val, String type, String parName) {
        this.id = id;
        this.name = name;
        this.val = val;
        this.type = type;
        this.parName = parName;
    }

    /**
     * Fills id, name, val, type, activeFlg and langId. parName and the other parent fields stay
     * null until their setters are called.
     */
    public DictionaryItem(String id, String name, String val, String type, String activeFlg, String langId) {
        this.id = id;
        this.name = name;
        this.val = val;
        this.type = type;
        this.activeFlg = activeFlg;
        this.langId = langId;
    }

    /** full constructor */
    public DictionaryItem(String id, String name, String val, Double orderBy,
                          String type, String activeFlg, String descText, String langId, String parRowId,
                          String parType, String parName, String parVal) {
        // Although it takes twelve values, it leaves businessId, high and low null; those three
        // can only be set through their setters afterwards.
        this.id = id;
        this.name = name;
        this.val = val;
        this.orderBy = orderBy;
        this.type = type;
        this.activeFlg = activeFlg;
        this.descText = descText;
        this.langId = langId;
        this.parRowId = parRowId;
        this.parType = parType;
        this.parName = parName;
        this.parVal = parVal;
    }

    /*Property accessors*/
    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVal() {
        return this.val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public Double getOrderBy() {
        return this.orderBy;
    }

    public void setOrderBy(Double orderBy) {
        this.orderBy = orderBy;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getActiveFlg() {
        return this.activeFlg;
    }

    public void setActiveFlg(String activeFlg) {
        this.activeFlg = activeFlg;
    }

    public String getDescText() {
        return this.descText;
    }

    public void setDescText(String descText) {
        this.descText = descText;
    }

    public String getLangId() {
        return this.langId;
    }

    public void setLangId(String langId) {
        this.langId = langId;
    }

    public String getParRowId() {
        return this.parRowId;
    }

    public void setParRowId(String parRowId) {
        this.parRowId = parRowId;
    }

    public String getParType() {
        return this.parType;
    }

    public void setParType(String parType) {
        this.parType = parType;
    }

    public String getParName() {
        return this.parName;
    }

    public void setParName(String parName) {
        this.parName = parName;
    }

    public String getParVal() {
        return this.parVal;
    }

    public void setParVal(String parVal) {
        this.parVal = parVal;
    }

    public String getBusinessId() {
        return this.businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getHigh() {
        return high;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public String getLow() {
        return low;
    }

    public void setLow(String low) {
        this.low = low;
    }

    @Override
    public boolean equals(Object other) {
        // An identity check returns early, so comparing an item with itself never walks the field
        // chain.
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        // instanceof also accepts subclasses, so a subclass instance with the same twelve field
        // values equals a plain DictionaryItem.
        if (!(other instanceof DictionaryItem)) {
            return false;
        }
        DictionaryItem castOther = (DictionaryItem) other;
        // Each field passes when both references are identical, which covers both being null, or
        // when both are non-null and equal by value; a null on only one side fails. The chain
        // stops at the first field that fails.
        return ((this.getId() == castOther.getId())
                || (this.getId() != null && castOther.getId() != null && this.getId().equals(castOther.getId())))
                && ((this.getName() == castOther.getName())
                || (this.getName() != null && castOther.getName() != null && this.getName().equals(castOther.getName())))
                && ((this.getVal() == castOther.getVal())
                || (this.getVal() != null && castOther.getVal() != null && this.getVal().equals(castOther.getVal())))
                && ((this.getOrderBy() == castOther.getOrderBy())
                || (this.getOrderBy() != null && castOther.getOrderBy() != null && this.getOrderBy().equals(castOther.getOrderBy())))
                && ((this.getType() == castOther.getType())
                || (this.getType() != null && castOther.getType() != null && this.getType().equals(castOther.getType())))
                && ((this.getActiveFlg() == castOther.getActiveFlg())
                || (this.getActiveFlg() != null && castOther.getActiveFlg() != null && this.getActiveFlg().equals(castOther.getActiveFlg())))
                && ((this.getDescText() == castOther.getDescText())
                || (this.getDescText() != null && castOther.getDescText() != null && this.getDescText().equals(castOther.getDescText())))
                && ((this.getLangId() == castOther.getLangId())
                || (this.getLangId() != null && castOther.getLangId() != null && this.getLangId().equals(castOther.getLangId())))
                && ((this.getParRowId() == castOther.getParRowId())
                || (this.getParRowId() != null && castOther.getParRowId() != null && this.getParRowId().equals(castOther.getParRowId())))
                && ((this.getParType() == castOther.getParType())
                || (this.getParType() != null && castOther.getParType() != null && this.getParType().equals(castOther.getParType())))
                && ((this.getParName() == castOther.getParName())
                || (this.getParName() != null && castOther.getParName() != null && this.getParName().equals(castOther.getParName())))
                && ((this.getParVal() == castOther.getParVal())
                || (this.getParVal() != null && castOther.getParVal() != null && this.getParVal().equals(castOther.getParVal())));
    }

    @Override
    public int hashCode() {
        // Folds the same twelve fields in the same order, using 0 for a null field. For example,
        // with only id = "a" (hash 97), the first step gives 17 * 37 + 97 = 726. Each of the
        // eleven null fields after it multiplies by 37 and adds 0, with int arithmetic wrapping on
        // overflow.
        int result = 17;
        result = 37 * result + (getId() == null ? 0 : this.getId().hashCode());
        result = 37 * result + (getName() == null ? 0 : this.getName().hashCode());
        result = 37 * result + (getVal() == null ? 0 : this.getVal().hashCode());
        result = 37 * result + (getOrderBy() == null ? 0 : this.getOrderBy().hashCode());
        result = 37 * result + (getType() == null ? 0 : this.getType().hashCode());
        result = 37 * result + (getActiveFlg() == null ? 0 : this.getActiveFlg().hashCode());
        result = 37 * result + (getDescText() == null ? 0 : this.getDescText().hashCode());
        result = 37 * result + (getLangId() == null ? 0 : this.getLangId().hashCode());
        result = 37 * result + (getParRowId() == null ? 0 : this.getParRowId().hashCode());
        result = 37 * result + (getParType() == null ? 0 : this.getParType().hashCode());
        result = 37 * result + (getParName() == null ? 0 : this.getParName().hashCode());
        result = 37 * result + (getParVal() == null ? 0 : this.getParVal().hashCode());
        return result;
    }

}
