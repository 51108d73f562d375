/*
 * Runs one live RMCP+ session round trip for each cipher suite ID from 0 through 14, against the
 * controller whose address comes from the bmc.ip system property. setUp builds a fresh config
 * before every test, with fixed credentials, retry, timeout and privilege. Each test then sets
 * only the cipher suite ID, calls startup, prints the negotiated cipher suite and asserts that
 * closeSession reports success. Each test makes its own RMCPPlusSessionController, so no session
 * state carries over between tests; config and result are shared fields, and setUp resets both.
 */
package com.velvera.ipmi.junit;

import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.RMCPPlus;
import com.velvera.ipmi.RMCPPlusSessionController;

import junit.framework.TestCase;

public class TestRMCPPlusSessionController extends TestCase {
  private RMCPPlusSessionController rmcpPlusSessionController = null;
  /**
   * Shared by all tests but rebuilt in setUp before each one, so a cipher suite ID set by one test
   * never leaks into the next; tearDown drops it again.
   */
  IPMIInterfaceConfig config;
  /**
   * Reset to false in setUp, then overwritten with the return value of closeSession, which is what
   * each test finally asserts.
   */
  boolean result;
  
  public TestRMCPPlusSessionController(String name) {
    super(name);
  }
  /* (non-Javadoc)
   * @see junit.framework.TestCase#setUp()
   */
  protected void setUp() throws Exception {
    config = new IPMIInterfaceConfig();
    // If the JVM runs without -Dbmc.ip, getProperty returns null, and that null is what setIp
    // receives.
    config.setIp(System.getProperty("bmc.ip"));
    config.setUserName("ADMIN");
    config.setPassword("ADMIN");
    // Retry and timeout are passed as plain numbers; the cipher suite ID is left unset here
    // because each test supplies its own.
    config.setRetry(3);
    config.setTimeout(2);
    config.setPrivilege((byte)4);

    result = false;    
  }

  /* (non-Javadoc)
   * @see junit.framework.TestCase#tearDown()
   */
  protected void tearDown() throws Exception {
    config = null;
  }

  /**
   * Cipher suite ID 0; every later test repeats these exact steps and differs only in the ID byte.
   */
  public void testCipherSuiteID0(){
    try {
      // Waits one second before opening a session, so consecutive tests do not start handshakes
      // back to back; an interrupt just cuts the pause short and the test goes on.
      Thread.sleep(1000);
    } catch (InterruptedException ex) {
      
    }
    config.setCipherSuiteID((byte)0);
    RMCPPlusSessionController rmcpPlusSessionController = new RMCPPlusSessionController();
    // startup runs session setup with the whole config; a null return fails the assertion below
    // before any cast is tried.
    IPMIInterface ipmiInterface = rmcpPlusSessionController.startup(config);
    assertNotNull(ipmiInterface);
    // The cast assumes startup hands back an RMCPPlus; any other implementation fails the test
    // with a ClassCastException, and a null session or cipher suite fails it with a
    // NullPointerException.
    System.out.println(((RMCPPlus)ipmiInterface).getRmcpPlusSession().cipherSuite.toString());
    // Closing is part of the check: a session that opened but could not be closed still fails the
    // test.
    result = rmcpPlusSessionController.closeSession();
    this.assertTrue(result);
  }
  /**
   * Same round trip with cipher suite ID 1.
   */
  public void testCipherSuiteID1(){
    try {
      Thread.sleep(1000);
    } catch (InterruptedException ex) {
      
    }
    config.setCipherSuiteID((byte)1);
    RMCPPlusSessionController rmcpPlusSessionController = new RMCPPlusSessionController();
    IPMIInterface ipmiInterface = rmcpPlusSessionController.startup(config);
    assertNotNull(ipmiInterface);
    System.out.println(((RMCPPlus)ipmiInterface).getRmcpPlusSession().cipherSuite.toString());
    result = rmcpPlusSessionController.closeSession();
    this.assertTrue(result);
  }
  /**
   * Cipher suite ID 2, with the same open, print and close sequence.
   */
  public void testCipherSuiteID2(){
    try {
      Thread.sleep(1000);
    } catch (InterruptedException ex) {
      
    }
    config.setCipherSuiteID((byte)2);
    RMCPPlusSessionController rmcpPlusSessionController = new RMCPPlusSessionController();
    IPMIInterface ipmiInterface = rmcpPlusSessionController.startup(config);
    assertNotNull(ipmiInterface);
    System.out.println(((RMCPPlus)ipmiInterface).getRmcpPlusSession().cipherSuite.toString());
    result = rmcpPlusSessionController.closeSession();
    this.assertTrue(result);
  }
  /**
   * Cipher suite ID 3, which TestSuiteForIPMI and the SOL test also use.
   */
  public void testCipherSuiteID3(){
    try {
      Thread.sleep(1000);
    } catch (InterruptedException ex) {
      
    }
    config.setCipherSuiteID((byte)3);
    RMCPPlusSessionController rmcpPlusSessionController = new RMCPPlusSessionController();
    IPMIInterface ipmiInterface = rmcpPlusSessionController.startup(config);
    assertNotNull(ipmiInterface);
    System.out.println(((RMCPPlus)ipmiInterface).getRmcpPlusSession().cipherSuite.toString());
    result = rmcpPlusSessionController.closeSession();
    this.assertTrue(result);
  }
  /**
   * Cipher suite ID 4; as in every test, a fresh controller is made.
   */
  public void testCipherSuiteID4(){
    try {
      Thread.sleep(1000);
    } catch (InterruptedException ex) {
      
    }
    config.setCipherSuiteID((byte)4);
    RMCPPlusSessionController rmcpPlusSessionController = new RMCPPlusSessionController();
    IPMIInterface ipmiInterface = rmcpPlusSessionController.startup(config);
    assertNotNull(ipmiInterface);
    System.out.println(((RMCPPlus)ipmiInterface).getRmcpPlusSession().cipherSuite.toString());
    result = rmcpPlusSessionController.closeSession();
    this.assertTrue(result);
  }
  /**
   * Same round trip with cipher suite ID 5.
   */
  public void testCipherSuiteID5(){
    try {
      Thread.sleep(1000);
    } catch (InterruptedException ex) {
      
    }
    config.setCipherSuiteID((byte)5);
    RMCPPlusSessionController rmcpPlusSessionController = new RMCPPlusSessionController();
    IPMIInterface ipmiInterface = rmcpPlusSessionController.startup(config);
    assertNotNull(ipmiInterface);
    System.out.println(((RMCPPlus)ipmiInterface).getRmcpPlusSession().cipherSuite.toString());
    result = rmcpPlusSessionController.closeSession();
    this.assertTrue(result);
  }
  /**
   * Cipher suite ID 6, with the same steps and the same one-second pause first.
   */
  public void testCipherSuiteID6(){
    try {
      Thread.sleep(1000);
    } catch (InterruptedException ex) {
      
    }
    config.setCipherSuiteID((byte)6);
    RMCPPlusSessionController rmcpPlusSessionController = new RMCPPlusSessionController();
    IPMIInterface ipmiInterface = rmcpPlusSessionController.startup(config);
    assertNotNull(ipmiInterface);
    System.out.println(((RMCPPlus)ipmiInterface).getRmcpPlusSession().cipherSuite.toString());
    result = rmcpPlusSessionController.closeSession();
    this.assertTrue(result);
  }
  /**
   * Same round trip with cipher suite ID 7.
   */
  public void testCipherSuiteID7(){
    try {
      Thread.sleep(1000);
    } catch (InterruptedException ex) {
      
    }
    config.setCipherSuiteID((byte)7);
    RMCPPlusSessionController rmcpPlusSessionController = new RMCPPlusSessionController();
    IPMIInterface ipmiInterface = rmcpPlusSessionController.startup(config);
    assertNotNull(ipmiInterface);
    System.out.println(((RMCPPlus)ipmiInterface).getRmcpPlusSession().cipherSuite.toString());
    result = rmcpPlusSessionController.closeSession();
    this.assertTrue(result);
  }
  /**
   * Cipher suite ID 8; success still requires both a non-null interface and a successful close.
   */
  public void testCipherSuiteID8(){
    try {
      Thread.sleep(1000);
    } catch (InterruptedException ex) {
      
    }
    config.setCipherSuiteID((byte)8);
    RMCPPlusSessionController rmcpPlusSessionController = new RMCPPlusSessionController();
    IPMIInterface ipmiInterface = rmcpPlusSessionController.startup(config);
    assertNotNull(ipmiInterface);
    System.out.println(((RMCPPlus)ipmiInterface).getRmcpPlusSession().cipherSuite.toString());
    result = rmcpPlusSessionController.closeSession();
    this.assertTrue(result);
  }
  /**
   * Same round trip with cipher suite ID 9.
   */
  public void testCipherSuiteID9(){
    try {
      Thread.sleep(1000);
    } catch (InterruptedException ex) {
      
    }
    config.setCipherSuiteID((byte)9);
    RMCPPlusSessionController rmcpPlusSessionController = new RMCPPlusSessionController();
    IPMIInterface ipmiInterface = rmcpPlusSessionController.startup(config);
    assertNotNull(ipmiInterface);
    System.out.println(((RMCPPlus)ipmiInterface).getRmcpPlusSession().cipherSuite.toString());
    result = rmcpPlusSessionController.closeSession();
    this.assertTrue(result);
  }
  /**
   * Cipher suite ID 10, same sequence.
   */
  public void testCipherSuiteID10(){
    try {
      Thread.sleep(1000);
    } catch (InterruptedException ex) {
      
    }
    config.setCipherSuiteID((byte)10);
    RMCPPlusSessionController rmcpPlusSessionController = new RMCPPlusSessionController();
    IPMIInterface ipmiInterface = rmcpPlusSessionController.startup(config);
    assertNotNull(ipmiInterface);
    System.out.println(((RMCPPlus)ipmiInterface).getRmcpPlusSession().cipherSuite.toString());
    result = rmcpPlusSessionController.closeSession();
    this.assertTrue(result);
  }
  /**
   * Same round trip with cipher suite ID 11.
   */
  public void testCipherSuiteID11(){
    try {
      Thread.sleep(1000);
    } catch (InterruptedException ex) {
      
    }
    config.setCipherSuiteID((byte)11);
    RMCPPlusSessionController rmcpPlusSessionController = new RMCPPlusSessionController();
    IPMIInterface ipmiInterface = rmcpPlusSessionController.startup(config);
    assertNotNull(ipmiInterface);
    System.out.println(((RMCPPlus)ipmiInterface).getRmcpPlusSession().cipherSuite.toString());
    result = rmcpPlusSessionController.closeSession();
    this.assertTrue(result);
  }
  /**
   * Cipher suite ID 12, same sequence.
   */
  public void testCipherSuiteID12(){
    try {
      Thread.sleep(1000);
    } catch (InterruptedException ex) {
      
    }
    config.setCipherSuiteID((byte)12);
    RMCPPlusSessionController rmcpPlusSessionController = new RMCPPlusSessionController();
    IPMIInterface ipmiInterface = rmcpPlusSessionController.startup(config);
    assertNotNull(ipmiInterface);
    System.out.println(((RMCPPlus)ipmiInterface).getRmcpPlusSession().cipherSuite.toString());
    result = rmcpPlusSessionController.closeSession();
    this.assertTrue(result);
  }
  /**
   * Same round trip with cipher suite ID 13.
   */
  public void testCipherSuiteID13(){
    try {
      Thread.sleep(1000);
    } catch (InterruptedException ex) {
      
    }
    config.setCipherSuiteID((byte)13);
    RMCPPlusSessionController rmcpPlusSessionController = new RMCPPlusSessionController();
    IPMIInterface ipmiInterface = rmcpPlusSessionController.startup(config);
    assertNotNull(ipmiInterface);
    System.out.println(((RMCPPlus)ipmiInterface).getRmcpPlusSession().cipherSuite.toString());
    result = rmcpPlusSessionController.closeSession();
    this.assertTrue(result);
  }
  /**
   * Cipher suite ID 14, the last ID these tests cover.
   */
  public void testCipherSuiteID14(){
    try {
      Thread.sleep(1000);
    } catch (InterruptedException ex) {
      
    }
    config.setCipherSuiteID((byte)14);
    RMCPPlusSessionController rmcpPlusSessionController = new RMCPPlusSessionController();
    IPMIInterface ipmiInterface = rmcpPlusSessionController.startup(config);
    assertNotNull(ipmiInterface);
    System.out.println(((RMCPPlus)ipmiInterface).getRmcpPlusSession().cipherSuite.toString());
    result = rmcpPlusSessionController.closeSession();
    this.assertTrue(result);
  }
}
