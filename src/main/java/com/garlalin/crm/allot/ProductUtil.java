package com.garlalin.crm.allot;

public class ProductUtil {

}
