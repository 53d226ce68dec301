/*
 * Tests the readings query against the live hosts of TestHosts. startHosts seeds four readings on
 * one day, and each test calls getElecData on the shared singleton and checks the JSON string it
 * returns.
 */
package com.grid.datacenter.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.grid.datacenter.TestHosts;

public class HplcEleServiceImplTest {
	private final HplcEleServiceImpl service = HplcEleServiceImpl.getInstance();

	@BeforeClass
	public static void startHosts() throws Exception {
		// Both point at localhost, where the mini cluster's ZooKeeper listens on 2181.
		System.setProperty("hbase.master", "127.0.0.1");
		System.setProperty("hbase.zookeeper.quorum", "127.0.0.1");
		TestHosts.start();
		TestHosts.put("2024-01-15", "3301", "d1", "00", "1.5");
		TestHosts.put("2024-01-15", "3301", "d1", "01", "2.5");
		TestHosts.put("2024-01-15", "3301", "d2", "05", "7");
		// Same device id as above but a different area, so each result also shows the area filter.
		TestHosts.put("2024-01-15", "3302", "d1", "00", "9");
	}

	@Test
	public void answersTheRowsOfAllAskedDevices() {
		// Exact text: rows ordered by device, then hour, with keys in alphabetical order; 3302's
		// row is absent and a success carries no message.
		assertEquals("{\"data\":[{\"areaCod\":\"3301\",\"elec\":\"1.5\",\"eventTime\":\"2024-01-15 00\",\"id\":\"d1\"},"
				+ "{\"areaCod\":\"3301\",\"elec\":\"2.5\",\"eventTime\":\"2024-01-15 01\",\"id\":\"d1\"},"
				+ "{\"areaCod\":\"3301\",\"elec\":\"7\",\"eventTime\":\"2024-01-15 05\",\"id\":\"d2\"}],\"success\":true}",
				service.getElecData(null, "d1,d2", "n", "3301", "2024-01-15"));
	}

	@Test
	public void asksByIdUnlessIdsAreGiven() {
		// With blank ids the single id is used.
		JSONArray byId = JSONObject.parseObject(service.getElecData("d2", "", "n", "3301", "2024-01-15")).getJSONArray("data");
		assertEquals(1, byId.size());
		assertEquals("7", byId.getJSONObject(0).getString("elec"));
		// ids wins over id: in area 3302 only d1 exists, so one row with 9 proves d1 was asked,
		// not d2.
		JSONArray idsWin = JSONObject.parseObject(service.getElecData("d2", "d1", "n", "3302", "2024-01-15")).getJSONArray("data");
		assertEquals(1, idsWin.size());
		assertEquals("9", idsWin.getJSONObject(0).getString("elec"));
	}

	@Test
	public void blankArgumentsAndMissingDaysFail() {
		// A whitespace-only id with null ids fails; the message is matched including its double
		// space.
		assertEquals("{\"message\":\"id or ids is  null\",\"success\":false}", service.getElecData(" ", null, "n", "3301", "2024-01-15"));
		assertEquals("{\"message\":\"areaCode is null\",\"success\":false}", service.getElecData("d1", null, "n", "", "2024-01-15"));
		// No table exists for 2024-02-01, so the answer reports failure.
		assertFalse(JSONObject.parseObject(service.getElecData("d1", null, "n", "3301", "2024-02-01")).getBooleanValue("success"));
	}

	@Test
	public void logsInWithTheHomeFilesWhenTheClasspathHasNone() throws Exception {
		File root = new File(getClass().getResource("/").toURI());
		String[] names = { "krb5.conf", "user.keytab" };
		for (String name : names) {
			// Moves the keytab and krb5.conf off the classpath, which needs write access to /home.
			Files.move(new File(root, name).toPath(), Paths.get("/home", name));
		}
		try {
			assertTrue(JSONObject.parseObject(service.getElecData("d2", null, "n", "3301", "2024-01-15")).getBooleanValue("success"));
		} finally {
			for (String name : names) {
				// Moving the files back in finally keeps the other tests independent of run order.
				Files.move(Paths.get("/home", name), new File(root, name).toPath());
			}
		}
	}
}
