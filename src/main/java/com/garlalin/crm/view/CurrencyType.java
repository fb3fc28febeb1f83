package com.garlalin.crm.view;

/**
 * 描述:CurrencyType对象
 */


public class CurrencyType{


    /**
	 *	币种ID
	 */
     private String id;

    /**
	 *	币种类型
	 */
     private String curcyCd;

    /**
	 *	币种名称
	 */
     private String name;

    /**
	 *	币种标示
	 */
     private String curcySymbol;

    /**
	 *	描述
	 */
     private String descText;

    /**
	 *	所在国家
	 */
     private String issuingCountry;

    /**
	 *	有效标志
	 */
     private String activeFlg;



    /**
	 *	不带参数的构造方法
	 */
	public CurrencyType(){
	}

    /**
	 *	带主键的基本构造方法
	 */
	public CurrencyType(String id,String curcyCd,String name){
        // Only id, code and name are set; the other fields remain null.
        this.id = id;
        this.curcyCd = curcyCd;
        this.name = name;
	}
    /**
	 *	构造方法-用于初始化所有属性
	 */
	public CurrencyType(String id,String curcyCd,String name,String curcySymbol,String descText,String issuingCountry,String activeFlg){
        // Assigns every field in declaration order, matching the parameter order.
        this.id = id;
        this.curcyCd = curcyCd;
        this.name = name;
        this.curcySymbol = curcySymbol;
        this.descText = descText;
        this.issuingCountry = issuingCountry;
        this.activeFlg = activeFlg;
	}


    /**
	 * 	获取列 币种ID 的值
	 * 	@return String
 	 */
	
    public String getId() {
        // The getter is named after the field, while the setter below takes rowId.
        return this.id;
    }
    /**
	 * 	设置列 币种ID 的值
 	 */
	
    public void setId(String rowId) {
        // Accepts the row id and stores it as id.
        this.id=rowId ;
    }
    /**
	 * 	获取列 币种类型 的值
	 * 	@return String
 	 */
	
    public String getCurcyCd() {
        return this.curcyCd;
    }
    /**
	 * 	设置列 币种类型 的值
 	 */
	
    public void setCurcyCd(String curcyCd) {
        this.curcyCd=curcyCd ;
    }
    /**
	 * 	获取列 币种名称 的值
	 * 	@return String
 	 */
	
    public String getName() {
        return this.name;
    }
    /**
	 * 	设置列 币种名称 的值
 	 */
	
    public void setName(String name) {
        this.name=name ;
    }
    /**
	 * 	获取列 币种标示 的值
	 * 	@return String
 	 */
	
    public String getCurcySymbol() {
        return this.curcySymbol;
    }
    /**
	 * 	设置列 币种标示 的值
 	 */
	
    public void setCurcySymbol(String curcySymbol) {
        this.curcySymbol=curcySymbol ;
    }
    /**
	 * 	获取列 描述 的值
	 * 	@return String
 	 */
	
    public String getDescText() {
        return this.descText;
    }
    /**
	 * 	设置列 描述 的值
 	 */
	
    public void setDescText(String descText) {
        this.descText=descText ;
    }
    /**
	 * 	获取列 所在国家 的值
	 * 	@return String
 	 */
	
    public String getIssuingCountry() {
        return this.issuingCountry;
    }
    /**
	 * 	设置列 所在国家 的值
 	 */
	
    public void setIssuingCountry(String issuingCountry) {
        this.issuingCountry=issuingCountry ;
    }
    /**
	 * 	获取列 有效标志 的值
	 * 	@return String
 	 */
	
    public String getActiveFlg() {
        // Stored as a String flag, not a boolean, so callers compare its text value.
        return this.activeFlg;
    }
    /**
	 * 	设置列 有效标志 的值
 	 */
	
    public void setActiveFlg(String activeFlg) {
        this.activeFlg=activeFlg ;
    }
}
