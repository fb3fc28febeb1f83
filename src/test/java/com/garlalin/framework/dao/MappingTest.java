package com.garlalin.framework.dao;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * The program's context starts on a fresh database, and each mapped entity answers an HQL query
 * by its name, so a wrong mapping or a missing table or column fails the build.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:application-context.xml")
public class MappingTest {

	@Autowired
	private SessionFactory sessionFactory;

	@Test
	public void everyMappedEntityAnswersItsQuery() {
		List<String> failures = new ArrayList<String>();
		for (Object name : sessionFactory.getAllClassMetadata().keySet()) {
			// Each entity gets its own session, and the finally block closes it even when the
			// query fails.
			Session session = sessionFactory.openSession();
			try {
				// The query runs against the table but reads at most one row.
				session.createQuery("from " + name).setMaxResults(1).list();
			} catch (RuntimeException e) {
				// Failures are collected rather than thrown, so one run reports every broken
				// mapping.
				failures.add(name + ": " + e.getMessage());
			} finally {
				session.close();
			}
		}
		// Comparing against an empty list prints all the failures in the assertion message.
		assertEquals(new ArrayList<String>(), failures);
	}
}
