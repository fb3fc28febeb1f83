package com.garlalin.crm.tool;

import org.springframework.stereotype.Component;

/**
 * 测试类
 */
@Component("testJob")

@SuppressWarnings("all")

public class Test {

	
}
