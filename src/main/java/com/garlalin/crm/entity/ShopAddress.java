package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseShopAddress;

import java.io.Serializable;

/**
 * 《网点地址》实体类，继承自<code>BaseShopAddress</code>类
 */
public class ShopAddress extends BaseShopAddress implements Serializable {

}
