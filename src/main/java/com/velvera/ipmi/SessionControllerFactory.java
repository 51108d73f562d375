/*
 * Static helpers that open an IPMI session and bind the resulting interface to one or more command
 * objects. Each asks IPMIVersion for a session controller, calls its startup with the config and,
 * on success, passes the returned interface to the commands through setIPMIInterface. Failures are
 * reported through MessageCenter and mostly yield null. The privilege-probing variant instead
 * returns the controller and leaves the command unbound, so its callers check the command's
 * interface.
 */
package com.velvera.ipmi;

import java.util.ArrayList;
import java.util.Iterator;

public class SessionControllerFactory {

    public SessionControllerFactory() {

    }


    /**
     * Returns null when IPMIVersion has no controller or startup returns no interface, and binds
     * the command only on success. The login message is the same whatever the interface type.
     */
    public static ISessionController createSessionController(
            IPMIInterfaceConfig config, IPMICommand ipmiCommand) {
        ISessionController sessionController = null;

        sessionController= IPMIVersion.getSessionController(config);
        if (sessionController == null) {
            MessageCenter.getInstance().put("Can't connect to " + config.getIp());
            return null;
        }

        IPMIInterface rmcpInterface = sessionController.startup(config);
        if (rmcpInterface != null) {
            MessageCenter.getInstance().put("RMCP Login successfully");
            ipmiCommand.setIPMIInterface(rmcpInterface);
        }else {
            MessageCenter.getInstance().put("Network error");
            return null;
        }
        return sessionController;
    }

    /**
     * createSessionController tried up to retries times, as long as it fails; null when every
     * try failed.
     */
    public static ISessionController createSessionControllerWithRetry(
            IPMIInterfaceConfig config, IPMICommand ipmiCommand, int retries) {
        ISessionController sessionController = null;
        // Stops at the first non-null result; a retries value of 0 or less makes no attempt and
        // returns null.
        for (int i = 0; i < retries && sessionController == null; i++) {
            sessionController = createSessionController(config, ipmiCommand);
        }
        return sessionController;
    }

    /**
     * List items that are not IPMICommand are skipped silently, and every IPMICommand in the list
     * gets the same interface.
     */
    public static ISessionController createSessionController(
            IPMIInterfaceConfig config , ArrayList ipmiCommands) {

        ISessionController sessionController = null;

        sessionController = IPMIVersion.getSessionController(config);
        if (sessionController == null) {
            MessageCenter.getInstance().put("Can't connect to " + config.getIp());
            return null;
        }

        IPMIInterface ipmiInterface = sessionController.startup(config);
        if (ipmiInterface != null) {
            MessageCenter.getInstance().put("RMCP Login successfully");
            Iterator iter = ipmiCommands.iterator();
            while (iter.hasNext()) {
                Object item =  iter.next();
                if (item instanceof IPMICommand) {
                    ( (IPMICommand) item).setIPMIInterface(ipmiInterface);
                }
            }
        }else {
            MessageCenter.getInstance().put("Network error");
            return null;
        }
        return sessionController;

    }

    /**
     * Tries startup at privilege 4, 3 and 2 and stops at the first success. The config keeps the
     * privilege of the last attempt, which is the successful level or 2 when all fail. The
     * controller is returned even when no login worked, so success shows only through the
     * command's interface.
     */
    public static ISessionController createSessionControllerWithAutomaticllyCheckPrivilege(IPMIInterfaceConfig config,
        IPMICommand ipmiCommand)
    {
        IPMIInterface ipmiInterface = null;
        ISessionController sessionController = IPMIVersion.getSessionController(config);
        if (sessionController == null) {
            MessageCenter.getInstance().put("Can't connect to " + config.getIp());
            return null;
        }

        // try the highest privilege level first, then step down
        for (int i = 4; i >= 2; i--) {
            config.setPrivilege( (byte) i);
            ipmiInterface = sessionController.startup(config);
            if (ipmiInterface != null) {
                 MessageCenter.getInstance().put("RMCP Login successfully");
                 break;
            }
        }
        if (ipmiInterface != null) {
            ipmiCommand.setIPMIInterface(ipmiInterface);
        }

        return sessionController;
    }

    /**
     * Demo: probes the privilege level for the user, then prints device info only when the command
     * received an interface.
     */
    public static void main( String[] argv )
    {
        IPMIInterfaceConfig config = new IPMIInterfaceConfig();
        IPMIGlobalCommand ipmiGlobalCommand = new IPMIGlobalCommand(null);

        config.setIp(System.getProperty("bmc.ip"));
        config.setUserName("oper");
        config.setPassword("oper");

        createSessionControllerWithAutomaticllyCheckPrivilege(config , ipmiGlobalCommand);
        if (ipmiGlobalCommand.getIPMIInterface() != null ) {
            System.out.println (ipmiGlobalCommand.getDevice().toString());
        }else {
            System.out.println ("ip or password error");
        }
    }
}
