package com.garlalin.crm;

import com.garlalin.common.config.ConfigFactory;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import standin.StandIn;

/**
 * Base of the screen tests whose handlers reach the outside systems: the stand-in runs on a free
 * port for the test class, with the settings pointed at it.
 */
public abstract class StandInTest extends SignedInTest {

	protected static StandIn standIn;

	private static Map<String, String> settings;

	@BeforeClass
	public static void startStandIn() throws Exception {
		// Port 0 lets it take a free port, which is read back with getPort.
		standIn = new StandIn(0);
		settings = ConfigFactory.get();
		Map<String, String> moved = new HashMap<String, String>();
		for (Map.Entry<String, String> e : settings.entrySet()) {
			// Only the text localhost:8081 is rewritten to the chosen port; all other settings are
			// copied unchanged.
			moved.put(e.getKey(), e.getValue().replace("localhost:8081", "localhost:" + standIn.getPort()));
		}
		setSettings(Collections.unmodifiableMap(moved));
	}

	@AfterClass
	public static void stopStandIn() throws Exception {
		// The original map is put back before stopping, so later test classes read the real
		// settings.
		setSettings(settings);
		standIn.stop();
	}

	private static void setSettings(Map<String, String> map) throws Exception {
		// ConfigFactory's private static config field is replaced by reflection; the null target
		// is there because the field is static.
		Field f = ConfigFactory.class.getDeclaredField("config");
		f.setAccessible(true);
		f.set(null, map);
	}
}
