/*
 * Supplies shared fixtures for the IPMI command tests and assembles those tests into one suite.
 * getIPMIInterfaceConfig builds the connection settings, and getSessionController uses them to
 * probe the controller's IPMI version and pick a matching session controller. suite loads the
 * command test classes by name in a fixed order and caches each Class in a static field.
 */
package com.velvera.ipmi.junit;

import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.RMCPPlusSessionController;
import com.velvera.ipmi.RMCPSessionController;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class TestSuiteForIPMI extends TestCase {

    public TestSuiteForIPMI(String name) {
        super(name);
    }

    /**
     * Returns a new config on every call, so a caller may change it without affecting others; the
     * address comes from the bmc.ip property and cipher suite 3 is used.
     */
    public static IPMIInterfaceConfig getIPMIInterfaceConfig() {
        IPMIInterfaceConfig config = new IPMIInterfaceConfig();

        config.setIp(System.getProperty("bmc.ip"));
        config.setUserName("ADMIN");
        config.setPassword("ADMIN");
        config.setRetry(2);
        config.setTimeout(2);

        config.setCipherSuiteID((byte) 3);
        config.setPrivilege((byte) 4);
        return config;
    }

    public static ISessionController getSessionController() {
        ISessionController sessionController = null;
        // The version probe gets its own fresh config, separate from whatever the caller later
        // passes to the returned controller.
        int version = IPMIVersion.checkIPMIVersion(getIPMIInterfaceConfig());

        switch (version) {
            case IPMIVersion.RMCP_20:
                sessionController = new RMCPSessionController();
                System.out.println("IPMI 2.0");
                break;
            case IPMIVersion.RMCP_PLUS:
                sessionController = new RMCPPlusSessionController();
                System.out.println("IPMI 2.0+");
                break;
            // Any other version leaves the controller null, so callers must check the result
            // before use.
            default:
                break;
        }
        return sessionController;
    }

    /**
     * Builds the suite of IPMI command tests in a fixed order.
     */
    public static Test suite() {
        TestSuite suite = new TestSuite();

        // Each Class is loaded on the first call only and reused afterwards; the order of the
        // addTestSuite calls is the order in which the command tests run.
        suite.addTestSuite(testIPMILanCommandClass == null
                ? (testIPMILanCommandClass = loadClass("com.velvera.ipmi.junit.TestIPMILanCommand"))
                : testIPMILanCommandClass);
        suite.addTestSuite(testIPMISELCommandClass == null
                ? (testIPMISELCommandClass = loadClass("com.velvera.ipmi.junit.TestIPMISELCommand"))
                : testIPMISELCommandClass);
        suite.addTestSuite(testIPMISDRCommandClass == null
                ? (testIPMISDRCommandClass = loadClass("com.velvera.ipmi.junit.TestIPMISDRCommand"))
                : testIPMISDRCommandClass);
        suite.addTestSuite(testIPMIFRUCommandClass == null
                ? (testIPMIFRUCommandClass = loadClass("com.velvera.ipmi.junit.TestIPMIFRUCommand"))
                : testIPMIFRUCommandClass);
        suite.addTestSuite(testIPMIMessagingCommandClass == null
                ? (testIPMIMessagingCommandClass = loadClass("com.velvera.ipmi.junit.TestIPMIMessagingCommand"))
                : testIPMIMessagingCommandClass);
        suite.addTestSuite(testIPMIGlobalCommandClass == null
                ? (testIPMIGlobalCommandClass = loadClass("com.velvera.ipmi.junit.TestIPMIGlobalCommand"))
                : testIPMIGlobalCommandClass);
        suite.addTestSuite(testIPMIChassisCommandClass == null
                ? (testIPMIChassisCommandClass = loadClass("com.velvera.ipmi.junit.TestIPMIChassisCommand"))
                : testIPMIChassisCommandClass);
        return suite;
    }

    /**
     * Wraps ClassNotFoundException in a NoClassDefFoundError that keeps the original as its cause,
     * so a misspelled or absent test class stops suite building instead of being skipped.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Cache for the loaded test classes; each stays null until the first suite() call fills it.
     */
    static Class testIPMILanCommandClass;
    static Class testIPMISELCommandClass;
    static Class testIPMISDRCommandClass;
    static Class testIPMIFRUCommandClass;
    static Class testIPMIMessagingCommandClass;
    static Class testIPMIGlobalCommandClass;
    static Class testIPMIChassisCommandClass;
}
