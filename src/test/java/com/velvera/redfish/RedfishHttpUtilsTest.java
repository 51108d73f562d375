/*
 * Tests RedfishHttpUtils reading JSON into flat maps keyed by slash-joined paths, picking and
 * counting entries of the Members array, and editing arrays and objects inside a body. It also
 * sends GET and PATCH to the AccountService of the test BMC, patching the lockout settings and
 * then putting the earlier values back. Calls with no body argument, such as getEntryList(1),
 * getEntryListCount() and getEntry(), read what an earlier call stored, so their order matters.
 */
package com.velvera.redfish;

import static org.junit.Assert.*;

import com.velvera.ipmi.IPMIInterfaceConfig;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/** Reading and editing Redfish JSON, and the AccountService of the BMC stand-in's Redfish service. */
public class RedfishHttpUtilsTest {

	/**
	 * Three members with IDs 1 to 3, a nested Oem object, and number and boolean values.
	 */
	static final String ACCOUNTS = "{\"Name\":\"Accounts\",\"AccountLockoutThreshold\":3,\"Oem\":{\"Velvera\":{\"Enabled\":false}},"
			+ "\"Members\":[{\"Id\":\"1\"},{\"Id\":\"2\"},{\"Id\":\"3\"}],\"Members@odata.count\":3}";

	RedfishHttpUtils utils = new RedfishHttpUtils();

	List<String> ids(List<HashMap<String, String>> entries) {
		return entries.stream().map(entry -> entry.get("Id")).collect(Collectors.toList());
	}

	@Test
	public void readsEntriesAndEntryLists() throws Exception {
		HashMap<String, String> entry = utils.getEntry(ACCOUNTS);
		// numbers, such as the lockout settings, are read as their text
		assertEquals("3", entry.get("AccountLockoutThreshold"));
		// Nested keys are joined with slashes.
		assertEquals("false", entry.get("Oem/Velvera/Enabled"));
		// Positions are one-based and both bounds are included: 2 to 3 gives IDs 2 and 3.
		assertEquals(List.of("2", "3"), ids(utils.getEntryList(ACCOUNTS, 2, 3)));
		// With no body, this reads what the earlier call parsed.
		assertEquals(List.of("3"), ids(utils.getEntryList(1)));
		assertEquals(3, utils.getEntryListCount());
	}

	@Test
	public void readsTheLastEntryAndNumbersInArrays() throws Exception {
		assertEquals(List.of("3"), ids(utils.getEntryList(ACCOUNTS, 3, 3)));
		// Numbers in an array come back joined by a comma and a space.
		assertEquals("12, 34", utils.getEntry("{\"Readings\":[12,34]}").get("Readings"));
	}

	@Test
	public void editsJsonBodies() throws Exception {
		String body = utils.updateEntryValue(ACCOUNTS, "Oem/Velvera/Enabled", Boolean.TRUE);
		assertEquals("true", utils.getEntry(body).get("Oem/Velvera/Enabled"));
		body = utils.appendEntryArray("{\"Roles\":[\"Admin\",\"Operator\"]}", "Roles", "ReadOnly");
		// The replaced item keeps its place: Operator at index 1 becomes User.
		body = utils.replaceEntryArray(body, "Roles", "Operator", "User");
		assertEquals("{\"Roles\":[\"Admin\",\"User\",\"ReadOnly\"]}", body);
		assertEquals("{\"Roles\":[\"User\",\"ReadOnly\"]}", utils.removeEntryArray(body, "Roles", "Admin"));
		HashMap<String, String> member = new HashMap<String, String>();
		member.put("Id", "4");
		body = utils.appendEntryObject(ACCOUNTS, "Members", member);
		HashMap<String, String> old = new HashMap<String, String>();
		old.put("Id", "2");
		body = utils.replaceEntryObject(body, "Members", old, member);
		old.put("Id", "1");
		body = utils.removeEntryObject(body, "Members", old);
		// [1,2,3] becomes [1,2,3,4] after the append, [1,4,3,4] after the replace and [4,3,4]
		// after the remove, so duplicate IDs are allowed.
		assertEquals(List.of("4", "3", "4"), ids(utils.getEntryList(body)));
	}

	@Test
	public void readsAndPatchesTheAccountService() throws Exception {
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(System.getProperty("bmc.ip"));
		config.setUserName("ADMIN");
		config.setPassword("ADMIN");
		String url = "https://" + RedfishHttpUtils.getUrlIP(config.getIp()) + "/redfish/v1/AccountService/";
		String patch = "{\"AccountLockoutCounterResetAfter\":%s, \"AccountLockoutDuration\":%s, \"AccountLockoutThreshold\":%s}";
		assertEquals(200, utils.sendRedfishGet(config, url));
		// The values before the patch are kept so that finally can restore them.
		HashMap<String, String> before = new HashMap<String, String>(utils.getEntry());
		assertEquals(200, utils.sendRedfishPatch(config, url, String.format(patch, 60, 120, 7)));
		try {
			// Reads back through SessionLoginClient rather than the config.
			assertEquals(200, utils.sendRedfishGet(new SessionLoginClient(config), url));
			HashMap<String, String> after = utils.getEntry();
			assertEquals(List.of("60", "120", "7"), List.of(after.get("AccountLockoutCounterResetAfter"),
					after.get("AccountLockoutDuration"), after.get("AccountLockoutThreshold")));
		} finally {
			// Restores the earlier lockout values even when the read-back fails.
			utils.sendRedfishPatch(config, url, String.format(patch, before.get("AccountLockoutCounterResetAfter"),
					before.get("AccountLockoutDuration"), before.get("AccountLockoutThreshold")));
		}
		config.setPassword("wrong");
		// With the wrong password, the GET gets HTTP 401.
		assertEquals(401, utils.sendRedfishGet(config, url));
	}
}
