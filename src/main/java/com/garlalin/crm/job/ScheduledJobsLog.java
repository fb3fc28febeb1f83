/*
 * On each context refresh, looks up every ScheduledTaskRegistrar bean in the refreshed context and
 * writes one info line per cron task, giving the target class, the method name and the cron
 * expression.
 */
package com.garlalin.crm.job;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.scheduling.config.CronTask;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;
import org.springframework.scheduling.support.ScheduledMethodRunnable;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;

/**
 * Logs each job that application-context.xml schedules (task:scheduled), once the context has
 * registered them with the scheduler.
 */
@Component
public class ScheduledJobsLog implements ApplicationListener<ContextRefreshedEvent> {

	private static final Logger logger = LoggerFactory.getLogger(ScheduledJobsLog.class);

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		// This runs once per refresh event, so a context refreshed more than once logs its tasks
		// again each time.
		for (ScheduledTaskRegistrar registrar : event.getApplicationContext().getBeansOfType(ScheduledTaskRegistrar.class).values()) {
			for (CronTask task : registrar.getCronTaskList()) {
				// The cast relies on each cron task running a bean method, which is what gives
				// access to its target object and Method below.
				ScheduledMethodRunnable job = (ScheduledMethodRunnable) task.getRunnable();
				// ClassUtils.getUserClass returns the user class behind a CGLIB subclass, so a
				// proxied target is logged under its own class name.
				logger.info("scheduled job {}.{} registered, cron {}", ClassUtils.getUserClass(job.getTarget()).getSimpleName(),
						job.getMethod().getName(), task.getExpression());
			}
		}
	}
}
