/*
 * Saves two job logs for one organisation through JobService, lists them back through its paged
 * find, and checks the listed remarks against the raw REMARK column. This way the shortened remark
 * in the listing and the whole stored value are checked in the same test.
 */
package com.garlalin.crm.job;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.JobLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The job run log as JobService lists it.
 */
public class JobServiceTest extends SignedInTest {

	@Autowired
	private JobService jobService;

	@Autowired
	private DataSource dataSource;

	@Test
	public void theGiftReturnLogsAreListedWithTheirStoredRemarksKeptWhole() {
		JobLog done = new JobLog(null, new Date(), 1, "giftRtnOrder");
		done.setOrgId("JOB-T1");
		done.setRemark("done,退货订单编号为TH0001");
		jobService.save(done);
		// Dated at the epoch, so this log is older than the one saved just before it.
		JobLog unfinished = new JobLog(null, new Date(0), null, "giftRtnOrder");
		unfinished.setOrgId("JOB-T1");
		unfinished.setRemark("running");
		jobService.save(unfinished);
		JobCondition jc = new JobCondition();
		jc.setOrgId("JOB-T1");
		jc.setRowsize(10);
		List<String> remarks = new ArrayList<String>();
		for (Object log : jobService.find(jc).getList()) {
			remarks.add(((JobLog) log).getRemark());
		}
		// The listing shows only the part of a remark before its comma, and puts the newer log
		// first.
		assertEquals(asList("done", "running"), remarks);
		// Read straight from the table, past JobService, to show that the saved row keeps the
		// whole remark and only the listing shortens it.
		assertEquals("done,退货订单编号为TH0001", new JdbcTemplate(dataSource).queryForObject("SELECT REMARK FROM JOB_LOG WHERE ROW_ID = ?",
				String.class, done.getId()));
	}
}
