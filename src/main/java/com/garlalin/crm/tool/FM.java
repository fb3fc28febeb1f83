/*
 * Runtime-retained field annotation whose attributes DisplayField copies one for one. Keeping it
 * at runtime is what lets the generator read it by reflection. validator and validatorMsg default
 * to a one-element array holding an empty string, not to an empty array.
 */
package com.garlalin.crm.tool;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于自动生成框架代码，修饰实体类的属性，根据属性值，来自动生成代码
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface FM {
	/**
	 * Copied into DisplayField.isSelectProduct. Unlike the other attributes it has no descriptive
	 * note.
	 */
	boolean selectProduct() default false;
	/**
	* 名称
	*/
	String name();
	
	/**
	* 排序
	*/
	int order() default 99;
	
	/**
	* 输入类型
	*/
	InputType type() default InputType.text;
	
	/**
	* 是否必填
	*/
	@Deprecated
	boolean required() default false;
	
	/**
	* 验证
	*/
	String[] validator() default {""};
	
	/**
	* 验证错误提示
	*/
	String[] validatorMsg() default {""};
	
	/**
	* 是否只读
	*/
	boolean readonly() default false;
	
	/**
	* 选择，如果是这个字段，就只能选择其中的一项
	*/
	String selectCode() default "";
	
	/**
	* 是否隐藏
	*/
	boolean hidden() default false;
	
	/**
	* 是否作为查询条件
	*/
	boolean condition() default false;
	
	
}
