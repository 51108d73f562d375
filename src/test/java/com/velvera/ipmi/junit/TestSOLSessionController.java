/*
 * Stress-tests SOL session setup by opening and closing a fresh SOL session 100 times in a row
 * against the controller named by the bmc.ip property.
 */
package com.velvera.ipmi.junit;

import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.MessageCenter;
import com.velvera.ipmi.SOLSessionController;

import junit.framework.TestCase;

public class TestSOLSessionController extends TestCase {
    public TestSOLSessionController(String name) {
        super(name);
    }

    /* (non-Javadoc)
     * @see junit.framework.TestCase#setUp()
     */
    protected void setUp() throws Exception {
    }

    /* (non-Javadoc)
     * @see junit.framework.TestCase#tearDown()
     */
    protected void tearDown() throws Exception {
    }

    public void testSOLActivate100time() {

        // One config is built once and reused for all 100 rounds; retry and timeout are not set,
        // so the config's own defaults apply.
        IPMIInterfaceConfig config = new IPMIInterfaceConfig();
        config.setIp(System.getProperty("bmc.ip"));
        config.setUserName("ADMIN");
        config.setPassword("ADMIN");
        config.setCipherSuiteID((byte) 3);
        config.setPrivilege((byte) 4);

        for (int i = 0; i < 100; i++) {
            System.out.println(" ================== count = " + i + " ==================");

            SOLSessionController solSessionController = new SOLSessionController();
            solSessionController.startup(config);

            // A failed activation is only reported through MessageCenter and does not fail the
            // test; the only assertion is on closeSession below.
            if (solSessionController.isSOLActivated) {
                MessageCenter.getInstance().put("SOL activate OK");
            } else {
                MessageCenter.getInstance().put("SOL activate failed");
            }

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {

            }
            boolean result = solSessionController.closeSession();
            // A single failed close stops the loop at that round, so the remaining rounds never
            // run.
            assertEquals(result, true);
        }
    }


}
