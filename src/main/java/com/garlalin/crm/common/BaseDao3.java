/*
 * Declares a HibernateTemplate subclass with no members of its own.
 */
package com.garlalin.crm.common;

import org.springframework.orm.hibernate3.HibernateTemplate;

public class BaseDao3 extends HibernateTemplate {

}
