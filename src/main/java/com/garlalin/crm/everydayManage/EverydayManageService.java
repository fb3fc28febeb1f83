package com.garlalin.crm.everydayManage;

public class EverydayManageService {

}
