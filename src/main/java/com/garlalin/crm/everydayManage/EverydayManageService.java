package com.garlalin.crm.everydayManage;

import org.springframework.stereotype.Service;

/**
 * Service of the daily management of scan orders, held by the product stock screen.
 */
@Service("everydayManageService")
public class EverydayManageService {
}
