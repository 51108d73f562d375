package com.velvera.ipmi;

import static org.junit.Assert.*;

import com.velvera.ipmi.group.Command;
import com.velvera.ipmi.group.CommandForCreateAccount;
import com.velvera.ipmi.group.CommandForGettingDeviceInfo;
import com.velvera.ipmi.group.CommandForGettingSNMPConfiguration;
import com.velvera.ipmi.group.CommandForSetSNMPDestination;
import com.velvera.ipmi.group.Host;
import com.velvera.ipmi.group.HostManager;
import com.velvera.ipmi.group.IPMIUserAccount;
import com.velvera.ipmi.group.Result;
import com.velvera.ipmi.group.SnmpDestination;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/**
 * The group tool's "create account" and "set SNMP destination" as a caller outside its package
 * uses them: options filled through their fields, run by HostManager.run on the BMC stand-ins of
 * the setting "hosts". User 7 and destination 2 are this test's own and are put back.
 */
public class GroupToolCallerTest {

	static final String[] HOSTS = System.getProperty("hosts").split(",");

	/** Runs command with option on every host (ADMIN/ADMIN); each result must be a success. */
	static List<Result> run(Command command, Object option) {
		HostManager manager = new HostManager();
		for (String ip : HOSTS)
			manager.addHost(ip, new Host(ip, "ADMIN", "ADMIN"));
		List<Result> results = new ArrayList<>();
		manager.addObserver((o, arg) -> { if (arg instanceof Result) results.add((Result) arg); });
		command.setOption(option);
		manager.run(command);
		assertEquals(HOSTS.length, results.size());
		for (Result r : results)
			assertTrue(r.toString(), r.booleanResult);
		return results;
	}

	@Test
	public void createAccountOnEveryHost() {
		IPMIUserAccount account = new IPMIUserAccount();
		account.userId = 7;
		account.username = "caller7";
		account.password = "caller7pw";
		account.userPrivilege = 4;
		try {
			run(new CommandForCreateAccount(), account);
			for (String ip : HOSTS)
				assertTrue(ip, new CommandForGettingDeviceInfo().execute(new Host(ip, account.username, account.password)).booleanResult);
		} finally {
			// user 7 back to an empty, disabled slot (no access: IPMI sets no privilege 0)
			for (String ip : HOSTS) {
				IPMIInterfaceConfig config = new IPMIInterfaceConfig();
				config.setIp(ip);
				config.setUserName("ADMIN");
				config.setPassword("ADMIN");
				IPMIMessagingCommand users = new IPMIMessagingCommand(null);
				ISessionController session = SessionControllerFactory.createSessionController(config, users);
				users.setDisableUserByID((byte) 7);
				users.setDisableUserPlusByID((byte) 7, (byte) 0x0F);
				users.setUserPasswordByID((byte) 7, "");
				users.setUserNameByID((byte) 7, "");
				session.closeSession();
			}
		}
	}

	@Test
	public void setSNMPDestinationShownByTheConfiguration() {
		Result old = run(new CommandForGettingSNMPConfiguration(), null).get(0);
		SnmpDestination back = new SnmpDestination();
		back.index = 2;
		back.ip = (String) old.getSingleData(CommandForGettingSNMPConfiguration.SNMP_DESC_IP_2);
		back.mac = (String) old.getSingleData(CommandForGettingSNMPConfiguration.SNMP_DESC_MAC_2);
		SnmpDestination dest = new SnmpDestination();
		dest.index = 2;
		dest.ip = "10.1.2.118";
		dest.mac = "00:06:1B:D9:91:61";
		try {
			run(new CommandForSetSNMPDestination(), dest);
			for (Result r : run(new CommandForGettingSNMPConfiguration(), null)) {
				assertEquals(dest.ip, r.getSingleData(CommandForGettingSNMPConfiguration.SNMP_DESC_IP_2));
				assertEquals(dest.mac, r.getSingleData(CommandForGettingSNMPConfiguration.SNMP_DESC_MAC_2));
			}
		} finally {
			run(new CommandForSetSNMPDestination(), back);
		}
	}
}
