/*
 * Runs a serial-over-LAN session against a BMC. startup logs in through the session controller
 * that IPMIVersion picks, binds the command helpers to the resulting network interface and
 * activates the SOL payload; after that a timer pings the BMC every five seconds. Keystrokes go
 * out as SOLMessage packets via dropKey. The tracked overloads keep each packet in
 * solSeqToSolMessage and start a Timeout thread that resends it. update receives acknowledged
 * sequence numbers as Bytes, removes the matching entries and lets the SOLPacketSender continue.
 * closeSession stops the timer and listener, deactivates the payload and closes the session, and
 * it expects startup to have run first.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.sol.SOLPacketSender;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class SOLSessionController implements ISessionController, Observer {

  ISessionController sessionController;
  IPMIGlobalCommand ipmiGlobalCommand;
  IPMIChassisCommand ipmiChassisCommand;
  IPMIMessagingCommand ipmiMessagingCommand;
  IPMIPayloadCommand ipmiPayloadCommand;
  IPMISOLCommand ipmiSOLCommand;

  IPMINetworkInterface ipmiNetworkInterface;
  IPMIInterfaceConfig ipmiInterfaceConfig;
  /**
   * Milliseconds each Timeout thread waits before checking for an acknowledgement; being static, a
   * change affects every controller in the process.
   */
  public static int solTimeout = 500;
  /**
   * Zero leaves the BMC bit rate untouched; any other value is written both non-volatile and
   * volatile during RMCP+ activation at privilege 4.
   */
  byte baudRate = 0;

  /**
   * Outstanding tracked messages keyed by Byte sequence number; shared with the Timeout threads,
   * which resend or remove entries, and with update, which removes acknowledged ones.
   */
  HashMap solSeqToSolMessage;
  /**
   * Next sequence number to send, kept in the range 1..15 by incSOLSequnce.
   */
  byte solSequence = 1;
  /**
   * Set only by the two activation paths; closeSession skips all SOL and session teardown while
   * this is false.
   */
  public boolean isSOLActivated = false;
  Timer timer;

  public SOLSessionController() {
    solSeqToSolMessage = new HashMap();
  }

  public void setBaudRate(byte baudRateIndex) {
    baudRate = baudRateIndex;
  }

  /**
   * Returns null when no session controller is available or login yields no interface. Otherwise
   * it returns the interface even when it is neither RMCP nor RMCPPlus, in which case no payload
   * is activated and isSOLActivated stays false.
   */
  public IPMINetworkInterface startup(IPMIInterfaceConfig config) {
    sessionController = IPMIVersion.getSessionController(config);
    if (sessionController == null) {
      MessageCenter.getInstance().put(this, "Network error 1");
      return null;
    }

    // The helpers are created unbound and receive the interface only after login succeeds.
    ipmiGlobalCommand = new IPMIGlobalCommand(null);
    ipmiChassisCommand = new IPMIChassisCommand(null);
    ipmiMessagingCommand = new IPMIMessagingCommand(null);
    ipmiPayloadCommand = new IPMIPayloadCommand(null);
    ipmiSOLCommand = new IPMISOLCommand(null);

    ipmiInterfaceConfig = config;
    ipmiNetworkInterface = sessionController.startup(config);
    if (ipmiNetworkInterface != null) {
      if (ipmiNetworkInterface instanceof RMCP) {
        MessageCenter.getInstance().put(this,"RMCP Login successfully");
      } else if (ipmiNetworkInterface instanceof RMCPPlus) {
        MessageCenter.getInstance().put(this,"RMCP+ Login successfully");
      }

      ipmiGlobalCommand.setIPMIInterface(ipmiNetworkInterface);
      ipmiChassisCommand.setIPMIInterface(ipmiNetworkInterface);
      ipmiMessagingCommand.setIPMIInterface(ipmiNetworkInterface);
      ipmiPayloadCommand.setIPMIInterface(ipmiNetworkInterface);
      ipmiSOLCommand.setIPMIInterface(ipmiNetworkInterface);

      // The interface subtype picks the activation path: RMCP activates directly, while RMCP+ may
      // first configure SOL.
      if (ipmiNetworkInterface instanceof RMCP) {
        activatePayloadByRMCP(config);
      }
      else if (ipmiNetworkInterface instanceof RMCPPlus) {
        activatePayloadByRMCPPlus(config);
      }

    }
    else {
      MessageCenter.getInstance().put(this,"Network error 2");
      return null;
    }
    return ipmiNetworkInterface;
  }

  private void activatePayloadByRMCP(IPMIInterfaceConfig config) {
    // Listening and the keep-alive timer start only after a successful activation, and
    // closeSession relies on isSOLActivated to undo them.
    boolean result = ipmiPayloadCommand.activateSOLPayload(false);
    if (result) {
      MessageCenter.getInstance().put(this,"activate SOL ok");
      ipmiNetworkInterface.startListen();
      keepSession(true);
      isSOLActivated = true;
    }
    else {
      isSOLActivated = false;
      MessageCenter.getInstance().put(this,"activate SOL failed");
    }
  }

  private void activatePayloadByRMCPPlus(IPMIInterfaceConfig config) {

    // The user ID is looked up by name so that this user can be given SOL payload access below.
    byte userID = ipmiMessagingCommand.getUserIDByName(config.getUserName());
    // Only at privilege 4 does this enable SOL, set its retry values (7 and 0x64), grant the user
    // SOL payload access and set the bit rate when baudRate is non-zero; at lower privilege
    // activation uses the BMC's current settings.
    if (config.getPrivilege() == 4) {
      byte data = 0;
      if (CipherSuite.getIntegrityAlgorithmByID(config.getCipherSuiteID()) > 0) {
        data |= 0x40;
      }
      if (CipherSuite.getConfidentialityAlgorithmByID(config.getCipherSuiteID()) > 0) {
        data |= 0x80;
      }
      ipmiSOLCommand.setSOLEnable();
      ipmiSOLCommand.setSOLRetry((byte) 0x07, (byte) 0x64);
      ipmiPayloadCommand.setUserPayloadForSOL(userID);
      if (baudRate != 0) {
        ipmiSOLCommand.setSOLBitRateNonVolatile(baudRate);
        ipmiSOLCommand.setSOLBitRateVolatile(baudRate);
      }
    }

    // The argument is true for any positive cipher suite ID and false for suite 0.
    boolean result = ipmiPayloadCommand.activateSOLPayload(config.getCipherSuiteID() > 0);
    if (result) {
      MessageCenter.getInstance().put(this, "activate SOL ok");
      ipmiNetworkInterface.startListen();
      keepSession(true);
      isSOLActivated = true;
    }
    else {
      isSOLActivated = false;
      MessageCenter.getInstance().put(this, "activate SOL failed");
    }
  }

  /**
   * Returns only the session-close result, so it is false when SOL was never activated. The
   * keep-alive timer and listener are stopped before deactivation because keepSession(false) is
   * reached only on this path. stopProxy() runs whenever startup obtained a network interface.
   */
  public boolean closeSession() {
    boolean r1 = false;
    boolean r2 = false;
    if (isSOLActivated) {
      keepSession(false);
      ipmiNetworkInterface.stopListen();
      if (r1 = ipmiPayloadCommand.deactivateSOLPayload()) {
        MessageCenter.getInstance().put(this,"deactivate SOL ok");
      }
      else {
        MessageCenter.getInstance().put(this,"deactivate SOL fail");

      }
      if (r2 = sessionController.closeSession()) {
        MessageCenter.getInstance().put(this,"close session ok");
      }
      else {
        MessageCenter.getInstance().put(this,"close session fail");
      }
    }
    if (ipmiNetworkInterface != null) {
      ipmiNetworkInterface.stopProxy();
    }
    return r2;
  }

  /**
   * Each true call creates a new Timer that fires immediately and then every 5000 ms. False
   * cancels the timer stored by the latest true call, so a true call must have happened first.
   */
  public void keepSession(boolean flag) {
    if (flag) {

      // keep the session alive with a periodic Get Device ID request
      TimerTask timerTask = new TimerTask() {
        public void run() {
          ipmiGlobalCommand.dropGetDeviceIDCommand();
        }
      };
      timer = new Timer();
      timer.schedule(timerTask, 0, 5000);
    }
    else {
      timer.cancel();
    }
  }

  /**
   * Wraps from 15 back to 1, so 0 is never used: for example 15 increments to 16, which exceeds
   * 0xf and becomes 1, long before the byte could overflow.
   */
  public void incSOLSequnce() {

    solSequence++;
    if (solSequence > 0xf) {
      solSequence = 0x01;
    }

  }

  /**
   * Holds the sender from the latest tracked dropKey; update releases its storage on any matching
   * acknowledgement.
   */
  SOLPacketSender solPacketSender = null;
  /**
   * Tracked send: the message is stored under its sequence number before it is sent, so an
   * acknowledgement that arrives quickly still finds it. A Timeout thread then watches for the
   * acknowledgement, and the sequence number advances.
   */
  public void dropKey(byte key, SOLPacketSender solPacketSender) {
    this.solPacketSender = solPacketSender;
    SOLMessage solMessage = new SOLMessage();
    solMessage.setPacketSequenceNumber(solSequence);
    solMessage.setPacketACKandNACKSequenceNumber((byte) 0);
    solMessage.setOperation((byte) 0);
    solMessage.setCharacterCount((byte) 0);
    solMessage.data = new byte[1];
    solMessage.data[0] = key;

    solSeqToSolMessage.put(new Byte(solMessage.getPacketSequenceNumber()), solMessage);

    ipmiNetworkInterface.drop(solMessage);
    new Timeout(this, solPacketSender, solMessage.getPacketSequenceNumber()).start();
    incSOLSequnce();
  }

  /**
   * Like the single-key tracked send, but the whole array goes in one packet; the keys are copied,
   * so later changes to the caller's array do not alter a pending resend.
   */
  public void dropKey(byte[] keys, SOLPacketSender solPacketSender) {
    this.solPacketSender = solPacketSender;
    SOLMessage solMessage = new SOLMessage();
    solMessage.setPacketSequenceNumber(solSequence);
    solMessage.setPacketACKandNACKSequenceNumber((byte) 0);
    solMessage.setOperation((byte) 0);
    solMessage.setCharacterCount((byte) 0);
    solMessage.data = new byte[keys.length];
    solMessage.getPacketSequenceNumber();
    System.arraycopy(keys, 0, solMessage.data, 0, keys.length);
    solSeqToSolMessage.put(new Byte(solMessage.getPacketSequenceNumber()), solMessage);

    ipmiNetworkInterface.drop(solMessage);
    new Timeout(this, solPacketSender, solMessage.getPacketSequenceNumber()).start();
    incSOLSequnce();
  }

  /**
   * Untracked send: nothing is stored and no Timeout starts, so nothing is resent and update
   * ignores the acknowledgement; the sequence number still advances.
   */
  public void dropKey(byte key) {
    SOLMessage solMessage = new SOLMessage();
    solMessage.setPacketSequenceNumber(solSequence);
    solMessage.setPacketACKandNACKSequenceNumber((byte) 0);
    solMessage.setOperation((byte) 0);
    solMessage.setCharacterCount((byte) 0);
    solMessage.data = new byte[1];
    solMessage.data[0] = key;
    ipmiNetworkInterface.drop(solMessage);
    incSOLSequnce();
  }

  /**
   * Untracked multi-key send, copying the keys into one packet as the tracked overload does.
   */
  public void dropKey(byte[] keys) {
    SOLMessage solMessage = new SOLMessage();
    solMessage.setPacketSequenceNumber(solSequence);
    solMessage.setPacketACKandNACKSequenceNumber((byte) 0);
    solMessage.setOperation((byte) 0);
    solMessage.setCharacterCount((byte) 0);
    solMessage.data = new byte[keys.length];
    solMessage.getPacketSequenceNumber();
    System.arraycopy(keys, 0, solMessage.data, 0, keys.length);
    ipmiNetworkInterface.drop(solMessage);
    incSOLSequnce();
  }

  /**
   * Non-Byte arguments and sequence numbers with no pending entry are ignored. A match removes the
   * entry, which ends its Timeout loop at the next check, and releases the latest sender's
   * storage.
   */
  public void  update(Observable o, Object arg) {
    if (arg instanceof Byte) {
      Byte ack = (Byte) arg;
      if (solSeqToSolMessage.containsKey(ack)) {
        solSeqToSolMessage.remove(ack);
        if (solPacketSender != null) {
          solPacketSender.storage.allowGet();
        }
      }
    }
  }



  /**
   * Demo entry point: reads the BMC address from the bmc.ip system property and logs in at
   * privilege 4 with cipher suite 3, so an RMCP+ session goes through the SOL configuration steps.
   */
  public static void main (String[] args) {
    IPMIInterfaceConfig config = new IPMIInterfaceConfig();
    config.setIp(System.getProperty("bmc.ip"));
    config.setUserName("ADMIN");
    config.setPassword("ADMIN");
    config.setCipherSuiteID( (byte) 0x03);
    config.setPrivilege( (byte) 0x04);
    SOLSessionController solSessionController = new SOLSessionController();
    solSessionController.startup(config);
    if (solSessionController.isSOLActivated) {
      MessageCenter.getInstance().put("SOL activate OK");
    }
    else {
      MessageCenter.getInstance().put("SOL activate failed");
    }
    try {
      Thread.sleep(1000);
    }
    catch (InterruptedException ex) {
    }

    // Demo: sends "SOL" plus carriage return twice, untracked, one second apart, when SOL is
    // active.
    for (int i = 0; i < 2 && solSessionController.isSOLActivated; i++) {
      byte[] keys = {
        'S', 'O', 'L', '\r'};
      solSessionController.dropKey(keys);
      try {
        Thread.sleep(1000);
      }
      catch (InterruptedException ex1) {
      }
    }
    // Called even when activation failed, so stopProxy still runs on any interface that startup
    // obtained.
    boolean result = solSessionController.closeSession();
    MessageCenter.getInstance().put("close session :"+ result);
  }

}
