/*
 * Opens a Serial-over-LAN window for a host. It fills the frame with the host's IP, user name and
 * password and hides the login fields before starting. The Result records whether startSOL
 * reported success; no IPMI session is opened or closed here.
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.lang.L;
import com.velvera.ipmi.sol.SOLApp;

import javax.swing.UIManager;

public class CommandForStartSOL extends Command{
    public Result execute(Host host) {
        Result result = new Result(this, host);
        try {
            // A failure to apply the system look and feel is printed and ignored, and the window
            // opens with whatever look is current.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        SOLApp solUI = new SOLApp();
        solUI.solFrame.setIP(host.getIp());
        solUI.solFrame.setUsername(host.getUserName());
        solUI.solFrame.setPassword(host.getPassword());
        solUI.solFrame.hideLoginInfo();
        boolean bResult = false;
        bResult = solUI.solFrame.startSOL();
        result.booleanResult = bResult;
        if (bResult) {
        	result.description = L.t("group.SOL_Windows_Opened");
        }else{
        	result.description = L.t("group.SOL_Windows_Activated_failed");
        }
        return result;
    }
    public String toString() {
        return "Open SOL Window";
    }
}
