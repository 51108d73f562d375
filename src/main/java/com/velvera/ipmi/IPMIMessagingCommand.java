/*
 * Builds IPMI request messages and sends them over the interface inherited from IPMICommand, then
 * wraps many of the replies in higher-level helpers. Each IPMI command method fills a byte array,
 * stores it with the NetFn byte 0x18 and a command byte via setCommandAndData, and returns what
 * send returns, null included; asfPing alone goes through RMCP's ASF path. The login steps also
 * write the RMCP session's authType. The session challenge stores a session ID that activate
 * session later reads, so those two must run in that order. Most helpers turn replies into ints,
 * strings, booleans or SessionInfo objects, report failures to MessageCenter and return -1, null
 * or false, while static predicates classify a system GUID by fixed byte prefixes.
 */
package com.velvera.ipmi;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Besides the inherited ipmiInterface, the class keeps one piece of state of its own,
 * userIDtoName, which only createUserID2Name fills; every command method dereferences the
 * interface, so it must be set before the first request.
 */
public class IPMIMessagingCommand extends IPMICommand {
  /**
   * Raw map from a user ID written as a decimal string to the name read for it, or to null when
   * that read failed. Because the keys are strings, TreeMap orders them as text: with ten users
   * "10" sorts between "1" and "2", which is the order main_sessionTest prints them in.
   */
  TreeMap userIDtoName = new TreeMap();

  /**
   * The interface may be null here, as the main methods pass, provided setIPMIInterface replaces
   * it before any command is sent.
   */
  public IPMIMessagingCommand(IPMIInterface ipmiInterface) {
    super(ipmiInterface);
  }

  /**
   * *****************************************************
   * ASF Messages
   * ******************************************************
   */

  /**
   * Sends an ASF ping message, and receives an ASF Pong message as a response.
   */
  public ASFMessage asfPing() {
    // The ASF message is built with its defaults and bypasses the IPMI send path that every other
    // command here uses.
    ASFMessage asfReqeustMessage = new ASFMessage();
    // The cast requires an RMCP instance; any other IPMIInterface type throws ClassCastException
    // here.
    return ((RMCP) ipmiInterface).sendASFMessage(asfReqeustMessage);
  }

  /**
   * *****************************************************
   * Get System GUID Command
   * ******************************************************
   */
  public IPMIMessage GetSystemGUIDCommand() {
    // The command byte alone selects this request. The reply's data array is the GUID that
    // getSystemGUID hands back and that the static predicates below classify.
    IPMIMessage reqMessage = new IPMIMessage();

    /*Set NetFN, Command and Data*/
    byte[] data = null;
    // Every request this class builds uses this same NetFn byte, 0x18; only the command byte and
    // the data vary. This request passes null data, while other data-less requests pass an empty
    // array.
    reqMessage.setCommandAndData((byte) 0x18, (byte) 0x37, data);

    // The RMCP session's authType is set to 0 before the send; the login steps that precede
    // activation all write this same value, and non-RMCP interfaces are left untouched.
    if (ipmiInterface instanceof RMCP) {
      ((RMCP) ipmiInterface).rmcpSession.authType = 0;
    }

    return ipmiInterface.send(reqMessage);
  }

  /**
   * *****************************************************
   * Get Channel Authentication Capabilities Command
   * ******************************************************
   */
  public IPMIMessage GetChannelAuthenticationCapabilitiesCommand() {
    // The request carries two fixed data bytes, 0x01 then 0x04. The reply is returned unparsed,
    // and no method in this class reads its fields.
    IPMIMessage reqMessage = new IPMIMessage();

    /*Set NetFN, Command and Data*/
    byte[] data = {(byte) 0x01, (byte) 0x04};
    reqMessage.setCommandAndData((byte) 0x18, (byte) 0x38, data);

    if (ipmiInterface instanceof RMCP) {
      ((RMCP) ipmiInterface).rmcpSession.authType = 0;
    }

    return ipmiInterface.send(reqMessage);
  }

  /**
   * *****************************************************
   * Get Channel Authentication Capabilities Command
   * (channel byte 0x81)
   * ******************************************************
   */
  public IPMIMessage GetChannelAuthenticationCapabilitiesCommandForPlus() {
    // Identical to the method above except for the first data byte, 0x81 instead of 0x01, so the
    // two differ only in bit 7 of that byte; the command byte 0x38 and the second byte 0x04 are
    // the same.
    IPMIMessage reqMessage = new IPMIMessage();

    /*Set NetFN, Command and Data*/
    byte[] data = {(byte) 0x81, (byte) 0x04};
    reqMessage.setCommandAndData((byte) 0x18, (byte) 0x38, data);

    if (ipmiInterface instanceof RMCP) {
      ((RMCP) ipmiInterface).rmcpSession.authType = 0;
    }

    return ipmiInterface.send(reqMessage);
  }

  /**
   * *****************************************************
   * Get Session Challenge Command
   * ******************************************************
   *
   * @param userName
   */
  public IPMIMessage GetSessionChallengeCommand(String userName) {
    // On success this keeps part of the reply: its first four data bytes become the RMCP session's
    // ID, which activateSessionCommand then copies into its own request, so within a login this
    // call must come first.
    IPMIMessage reqMessage = new IPMIMessage();
    IPMIMessage resMessage;

    /*Set NetFN, Command and Data*/
    byte[] data = new byte[18];
    // The first data byte is fixed at 2, and the next seventeen bytes carry the user name, which
    // stays zero past the end of a shorter name.
    data[0] = (byte) 2;
    // userName.length() bytes of the default-charset encoding are copied from offset 1, so a name
    // of more than 17 characters makes arraycopy throw IndexOutOfBoundsException before anything
    // is sent; an empty name copies nothing.
    System.arraycopy(userName.getBytes(), 0, data, 1, userName.length());

    reqMessage.setCommandAndData((byte) 0x18, (byte) 0x39, data);

    if (ipmiInterface instanceof RMCP) {
      ((RMCP) ipmiInterface).rmcpSession.authType = 0;
    }

    resMessage = ipmiInterface.send(reqMessage);
    // Only a non-null reply with completion code 0 updates the session. On failure the previously
    // stored ID stays in place, and the failed reply is still returned for the caller to inspect.
    if (resMessage != null && resMessage.completionCode == 0) {
      // This cast is not guarded, so a successful reply on a non-RMCP interface throws
      // ClassCastException; the reply data must also hold at least four bytes.
      System.arraycopy(resMessage.data, 0, ((RMCP) ipmiInterface).rmcpSession.sessionID, 0, 4);
    }
    return resMessage;
  }

  /**
   * *****************************************************
   * Get Activate Session Command
   * ******************************************************
   */
  public IPMIMessage activateSessionCommand(byte authType, byte maxPrivilege, byte[] challengeString) {
    // The 22-byte request is laid out as authType, maxPrivilege, the 16-byte challenge, and the
    // four session-ID bytes left in the RMCP session by GetSessionChallengeCommand.
    IPMIMessage reqMessage = new IPMIMessage();

    /*Set NetFN, Command and Data*/
    byte[] data = new byte[22];
    data[0] = authType;
    data[1] = maxPrivilege;
    // Only the first 16 bytes of challengeString are used; an array shorter than 16 makes
    // arraycopy throw.
    System.arraycopy(challengeString, 0, data, 2, 16);
    // This reads the RMCP session without the instanceof test used below, so the interface must be
    // RMCP. If the challenge failed, these four bytes repeat whatever ID was stored earlier.
    System.arraycopy(((RMCP) ipmiInterface).rmcpSession.sessionID, 0, data, 18, 4);

    reqMessage.setCommandAndData((byte) 0x18, (byte) 0x3A, data);

    // The request bytes above already carry the caller's authType; this write only changes the
    // session field, and it is made after the request is built.
    if (ipmiInterface instanceof RMCP) {
      ((RMCP) ipmiInterface).rmcpSession.authType = 0;
    }

    return ipmiInterface.send(reqMessage);
  }

  /**
   * *****************************************************
   * Set Session Privilege Level Command
   * ******************************************************
   */
  public IPMIMessage setSessionPrivilegeLevelCommand(byte privilegeLevel) {
    // Before sending, this switches the RMCP session's authType to 2; it is the only method in the
    // class that writes a nonzero value to that field.
    IPMIMessage reqMessage = new IPMIMessage();

    /*Set NetFN, Command and Data*/
    byte[] data = new byte[1];
    data[0] = privilegeLevel; /*uint4, requested maximum privilege level*/
    reqMessage.setCommandAndData((byte) 0x18, (byte) 0x3B, data);

    if (ipmiInterface instanceof RMCP) {
      ((RMCP) ipmiInterface).rmcpSession.authType = 2;
    }

    return ipmiInterface.send(reqMessage);
  }

  /**
   * *****************************************************
   * Close Session Command (current session)
   * ******************************************************
   */
  public IPMIMessage closeSessionCommand() {
    // Closes the caller's own session by sending its four-byte ID, taken from whichever session
    // object the interface type carries. Unlike the login steps, it leaves authType as it was.
    IPMIMessage reqMessage = new IPMIMessage();

    /*Close Session Command*/
    byte[] data = new byte[4];
    // RMCPPlus is tested first, so an RMCPPlus interface takes its ID from rmcpPlusSession. For an
    // interface of neither type, the four bytes stay zero and are sent as they are.
    if (ipmiInterface instanceof RMCPPlus) {
      System.arraycopy(((RMCPPlus) ipmiInterface).rmcpPlusSession.sessionID, 0, data, 0, 4);
    } else if (ipmiInterface instanceof RMCP) {
      System.arraycopy(((RMCP) ipmiInterface).rmcpSession.sessionID, 0, data, 0, 4);
    }

    reqMessage.setCommandAndData((byte) 0x18, (byte) 0x3C, data);

    return ipmiInterface.send(reqMessage);
  }

  /**
   * *****************************************************
   * Close Session Command (given session ID)
   * ******************************************************
   */
  public IPMIMessage closeSessionCommand(byte[] sessionID) {
    // The request is a copy of the caller's array at its full length, so a four-byte array sends
    // just the ID, and a five-byte array of the kind main_sessionTest builds adds the handle byte.
    IPMIMessage reqMessage = new IPMIMessage();

    /*Close Session Command*/
    byte[] data = new byte[sessionID.length];
    // sessionID holds the four ID bytes, then, when the ID is zero, the session handle byte.
    System.arraycopy(sessionID, 0, data, 0, data.length);
    reqMessage.setCommandAndData((byte) 0x18, (byte) 0x3C, data);
    // sessionID must be non-null, and its length is not checked.
    return ipmiInterface.send(reqMessage);
  }

  /**
   * *****************************************************
   * Get Session Info Command
   * ******************************************************
   */
  public IPMIMessage getSessionInfoCommand(byte sessionIndex, byte sessionHandle, byte[] sessionID) {
    // sessionIndex picks the layout, and only the matching argument is read: 0xFE sends the
    // handle, 0xFF sends the four ID bytes, and any other index is sent alone. For example, index
    // 3 gives {3}, and 0xFE with handle 7 gives {0xFE, 7}.
    IPMIMessage reqMessage = new IPMIMessage();

    /*Set NetFN, Command and Data*/
    byte[] data = null;
    if (sessionIndex == (byte) 0xFE) {
      data = new byte[2];
      data[1] = sessionHandle;
    } else if (sessionIndex == (byte) 0xFF) {
      data = new byte[5];
      // sessionID is read only on this branch, so callers using another index may pass null, as
      // getAllCurrentlySessionInfo does; here it needs at least four bytes.
      System.arraycopy(sessionID, 0, data, 1, 4);
    } else {
      data = new byte[1];
    }
    // The index is written after the branch has sized the array, so it lands in byte 0 in all
    // three layouts.
    data[0] = sessionIndex;
    reqMessage.setCommandAndData((byte) 0x18, (byte) 0x3D, data);

    return ipmiInterface.send(reqMessage);
  }

  /**
   * *****************************************************
   * Set User Access Command
   * ******************************************************
   */
  public IPMIMessage setUserAccessCommand(byte accessControl, byte userID, byte userLimit, byte userSessionLimit) {
    // The four arguments go out one byte each, in call order and unmasked, so callers pack any bit
    // fields themselves. setUserPrivilegeByID and setEnableUserPlusByID pass 0xB1,
    // setDisableUserPlusByID passes 0x81, and all three send 0 as the last byte.
    IPMIMessage reqMessage = new IPMIMessage();

    byte[] data = new byte[4];
    data[0] = accessControl;
    data[1] = userID;
    data[2] = userLimit;
    data[3] = userSessionLimit;
    reqMessage.setCommandAndData((byte) 0x18, (byte) 0x43, data);
    return ipmiInterface.send(reqMessage);
  }

  /**
   * *****************************************************
   * Get User Access Command
   * ******************************************************
   */
  public IPMIMessage getUserAccessCommand(byte channelNumber, byte userID) {
    // The helpers below read this reply as follows: the low six bits of byte 0 as the user count,
    // the low six bits of byte 1 as the enabled count, the low nibble of byte 3 as the privilege,
    // and bits 4-5 of byte 3 as the enabled test. Each of them passes channel 1.
    IPMIMessage reqMessage = new IPMIMessage();
    byte[] data = new byte[2];

    data[0] = channelNumber;
    data[1] = userID;
    reqMessage.setCommandAndData((byte) 0x18, (byte) 0x44, data);
    return ipmiInterface.send(reqMessage);
  }

  /**
   * *****************************************************
   * Set User Name Command
   * ******************************************************
   */
  public IPMIMessage setUserNameCommand(byte userID, String userName) {
    IPMIMessage reqMessage = new IPMIMessage();

    // Seventeen bytes: the user ID, then the name in the 16 bytes after it, zero-filled past its
    // end. userName.length() bytes are copied, so a name over 16 characters makes arraycopy throw
    // before sending.
    byte[] data = new byte[17];
    data[0] = userID;
    System.arraycopy(userName.getBytes(), 0, data, 1, userName.length());
    reqMessage.setCommandAndData((byte) 0x18, (byte) 0x45, data);
    return ipmiInterface.send(reqMessage);
  }

  /**
   * *****************************************************
   * Get User Name Command
   * ******************************************************
   */
  public IPMIMessage getUserNameCommand(byte userID) {
    IPMIMessage reqMessage = new IPMIMessage();

    // The reply is decoded and trimmed by getUserNameByID.
    byte[] data = new byte[1];
    data[0] = userID;
    reqMessage.setCommandAndData((byte) 0x18, (byte) 0x46, data);
    return ipmiInterface.send(reqMessage);
  }

  /**
   * *****************************************************
   * Set User Password Command
   * ******************************************************
   */
  public IPMIMessage setUserPasswordCommand(byte userID, byte operation, String password) {
    // The layout depends on the interface type. RMCP sends 18 bytes with a 16-byte password field;
    // RMCPPlus sends 22 bytes with a 20-byte field. Passwords are copied by encoded length and
    // must fit their field. Shorter ones are zero-padded, and the empty password that the enable
    // and disable helpers pass leaves the field all zero.
    IPMIMessage reqMessage = new IPMIMessage();
    // If the interface is neither RMCP nor RMCPPlus, data stays null and is handed to
    // setCommandAndData as null.
    byte[] data = null;

    if (ipmiInterface instanceof RMCP) {
      data = new byte[18];
      data[0] = userID;
      // The operation byte sits at byte 1 in both layouts: setUserPasswordByID passes 0x2,
      // setEnableUserByID 0x1 and setDisableUserByID 0x0.
      data[1] = operation;
      System.arraycopy(password.getBytes(), 0, data, 2, password.getBytes().length);
    } else if (ipmiInterface instanceof RMCPPlus) {
      // For user 3 the first byte becomes 0x83; an ID that already has bit 7 set is unchanged by
      // the OR.
      data = new byte[22];
      // Bit 7 of the user ID byte marks the 20-byte password form.
      data[0] = (byte) (userID | 0x80);
      data[1] = operation;
      System.arraycopy(password.getBytes(), 0, data, 2, password.getBytes().length);
    }

    reqMessage.setCommandAndData((byte) 0x18, (byte) 0x47, data);
    return ipmiInterface.send(reqMessage);
  }

  /**
   * *****************************************************
   * Set BMC Global Enables Command
   * ******************************************************
   */
  public IPMIMessage setBMCGlobalEnablesCommand(byte setting) {
    IPMIMessage reqMessage = new IPMIMessage();

    // A single setting byte is sent exactly as given.
    byte[] data = new byte[1];
    data[0] = setting;

    reqMessage.setCommandAndData((byte) 0x18, (byte) 0x2E, data);
    return ipmiInterface.send(reqMessage);
  }

  /**
   * *****************************************************
   * Get BMC Global Enables Command
   * ******************************************************
   */
  public IPMIMessage getBMCGlobalEnablesCommand() {
    IPMIMessage reqMessage = new IPMIMessage();

    // Data-less requests here pass an empty array, whereas GetSystemGUIDCommand passes null.
    byte[] data = new byte[0]; /*No data*/

    reqMessage.setCommandAndData((byte) 0x18, (byte) 0x2F, data);
    return ipmiInterface.send(reqMessage);
  }

  /**
   * *****************************************************
   * Clear Message Flags Command
   * ******************************************************
   */
  public IPMIMessage clearMessageFlagsCommand(byte flags) {
    IPMIMessage reqMessage = new IPMIMessage();

    // A single flags byte, unmasked.
    byte[] data = new byte[1];
    data[0] = flags;
    reqMessage.setCommandAndData((byte) 0x18, (byte) 0x30, data);
    return ipmiInterface.send(reqMessage);
  }

  /**
   * *****************************************************
   * Get Message Flags Command
   * ******************************************************
   */
  public IPMIMessage getMessageFlagsCommand() {
    IPMIMessage reqMessage = new IPMIMessage();

    // The reply is returned raw; main___ipmb prints its data in hex.
    byte[] data = new byte[0]; /*No data*/
    reqMessage.setCommandAndData((byte) 0x18, (byte) 0x31, data);
    return ipmiInterface.send(reqMessage);
  }

  /**
   * *****************************************************
   * Enable Message/Channel Receive Command
   * ******************************************************
   */
  public IPMIMessage enableMessageChannelReceiveCommand(byte channel, byte channelState) {
    IPMIMessage reqMessage = new IPMIMessage();

    // The channel number is sent first, then the state byte.
    byte[] data = new byte[2];
    data[0] = channel;
    data[1] = channelState;
    reqMessage.setCommandAndData((byte) 0x18, (byte) 0x32, data);
    return ipmiInterface.send(reqMessage);
  }

  /**
   * *****************************************************
   * Get Message Command
   * ******************************************************
   */
  public IPMIMessage getMessageCommand() {
    IPMIMessage reqMessage = new IPMIMessage();

    // main___ipmb calls this after sendMessageCommand and prints only its completion code.
    byte[] data = new byte[0]; /*No data*/
    reqMessage.setCommandAndData((byte) 0x18, (byte) 0x33, data);
    return ipmiInterface.send(reqMessage);
  }

  /**
   * *****************************************************
   * Send Message Command
   * ******************************************************
   */
  public IPMIMessage sendMessageCommand(byte channel, byte[] messageData) {
    IPMIMessage reqMessage = new IPMIMessage();
    // The caller's bytes are prefixed with the channel byte. A 10-byte message on channel 0, as
    // main___ipmb sends, gives an 11-byte request, {0, m0..m9}.
    byte[] data = new byte[1 + messageData.length];
    data[0] = channel;
    data[0] |= 0;
    System.arraycopy(messageData, 0, data, 1, messageData.length);

    reqMessage.setCommandAndData((byte) 0x18, (byte) 0x34, data);
    return ipmiInterface.send(reqMessage);
  }

  /**
   * *****************************************************
   * Read Event Message Buffer Command
   * ******************************************************
   */
  public IPMIMessage readEventMessageBufferCommand() {
    IPMIMessage reqMessage = new IPMIMessage();

    byte[] data = new byte[0];

    reqMessage.setCommandAndData((byte) 0x18, (byte) 0x35, data);
    return ipmiInterface.send(reqMessage);
  }

  /**
   * *****************************************************
   * Get System Interface Capabilities Command
   * ******************************************************
   */
  public IPMIMessage getSystemInterfaceCapabilitiesCommand(byte type) {
    IPMIMessage reqMessage = new IPMIMessage();

    // A single type byte; main___ipmb passes 1.
    byte[] data = new byte[1];
    data[0] = type;

    reqMessage.setCommandAndData((byte) 0x18, (byte) 0x57, data);
    return ipmiInterface.send(reqMessage);
  }

  /**
   * *****************************************************
   * Master Write-Read Command
   * ******************************************************
   */
  public IPMIMessage masterWriteReadCommand(byte busID, byte slaveAddr, byte readCount, byte[] dataToWrite) {
    IPMIMessage reqMessage = new IPMIMessage();
    // busID goes out as the bus type byte (bit 0: private bus, bits 3-1: bus ID, bits 7-4:
    // channel), slaveAddr as the 8-bit address. The reply data holds the readCount bytes read.
    byte[] data = new byte[3 + dataToWrite.length];
    data[0] = busID;
    data[1] = slaveAddr;
    data[2] = readCount;
    // The total length is 3 plus the write count, so an empty dataToWrite sends only the three
    // leading bytes.
    System.arraycopy(dataToWrite, 0, data, 3, dataToWrite.length);

    reqMessage.setCommandAndData((byte) 0x18, (byte) 0x52, data);
    return ipmiInterface.send(reqMessage);
  }

  /**
   * *****************************************************
   * High level utility functions
   * ******************************************************
   */
  /**
   * return -1 : unknown or un-support
   */
  public int getNumberOfAvailableUser() {
    // Asks about user 1 on channel 1 and keeps only the low six bits of the first reply byte, so a
    // reply starting 0x4A yields 10, and results range from 0 to 63. On failure it returns -1,
    // which createUserID2Name treats as zero users.
    IPMIMessage resMessage = getUserAccessCommand((byte) 1, (byte) 1);
    if (resMessage != null) {
      if (resMessage.completionCode == 0) {
        return (resMessage.data[0] & 0x3f);
      } else {
        // GlobalDefine turns the failing completion code into the text that is logged; the helpers
        // below repeat this pattern.
        MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
        return -1;
      }
    } else {
      MessageCenter.getInstance().put(this, "Can't execute Get User access");
      return -1;
    }
  }

  /**
   * return -1 : unknown or un-support
   */
  public int getCountOfCurrentEnabledUser() {
    // Sends the same request as getNumberOfAvailableUser but reads the low six bits of the second
    // reply byte, so 0x43 gives 3. Each helper sends its own request, so calling both costs two
    // round trips.
    IPMIMessage resMessage = getUserAccessCommand((byte) 1, (byte) 1);
    if (resMessage != null) {
      if (resMessage.completionCode == 0) {
        return (resMessage.data[1] & 0x3f);
      } else {
        MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
        return -1;
      }
    } else {
      MessageCenter.getInstance().put(this, "Can't execute Get User access");
      return -1;
    }
  }

  /**
   * Returns the stored name without padding, or null after logging any failure.
   */
  public String getUserNameByID(byte userID) {
    IPMIMessage resMessage = getUserNameCommand(userID);
    if (resMessage != null) {
      if (resMessage.completionCode == 0) {
        // The reply is decoded with the platform default charset. trim() strips every character up
        // to U+0020, the zero bytes padding the name field included, so "test" followed by twelve
        // zeros becomes "test".
        return (new String(resMessage.data)).trim();
      } else {
        MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
        return null;
      }
    } else {
      MessageCenter.getInstance().put(this, "Can't execute Get User Name");
      return null;
    }
  }

  /**
   * Tries IDs 2 through 10 in order, one Get User Name round trip each, and returns the first
   * exact, case-sensitive match. ID 1 and IDs above 10 are never checked. -1 means no match, and
   * it also results when every lookup fails, because failed lookups return null and are skipped.
   */
  public byte getUserIDByName(String userName) {
    byte MaxUserNum = 10;
    String tempUserName = null;
    // i is a byte but stays within 2 to 11, well under 127, so the loop cannot wrap.
    for (byte i = 2; i <= MaxUserNum; i++) {
      tempUserName = getUserNameByID(i);
      if (tempUserName != null && tempUserName.equals(userName)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Success is both logged to MessageCenter and returned. A failing completion code and a missing
   * reply both give false.
   */
  public boolean setUserNameByID(byte userID, String username) {
    // setUserNameCommand throws before sending if the name does not fit its 16-byte field.
    IPMIMessage resMessage = setUserNameCommand(userID, username);
    if (resMessage != null) {
      if (resMessage.completionCode == 0) {
        MessageCenter.getInstance().put(this, "Set User name successful");
        return true;
      } else {
        MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
        return false;
      }
    } else {
      MessageCenter.getInstance().put(this, "Can't execute Set User name");
      return false;
    }
  }

  public boolean setUserPasswordByID(byte userID, String password) {
    // Operation 0x2 goes in byte 1; a zero completion code is the only success.
    IPMIMessage resMessage = setUserPasswordCommand(userID, (byte) 0x2, password);
    if (resMessage != null) {
      if (resMessage.completionCode == 0) {
        MessageCenter.getInstance().put(this, "Set User password successful");
        return true;
      } else {
        // -128 and -127 are the signed-byte forms of 0x80 and 0x81. Any other failing code falls
        // through to the shared GlobalDefine text.
        switch (resMessage.completionCode) {
          case -128:
            MessageCenter.getInstance().put(this, "(mandatory) password test failed. Password size correct, but password data does not match stored value.");
            break;
          case -127:
            MessageCenter.getInstance().put(this, "(mandatory) password test failed. Wrong password size was used");
            break;
          default:
            MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
            break;
        }
        return false;
      }
    } else {
      MessageCenter.getInstance().put(this, "Can't execute Set User password");
      return false;
    }
  }

  public boolean setEnableUserByID(byte userID) {
    // Sends the same request shape as setUserPasswordByID, with operation 0x1 and an empty
    // password, so the password field goes out all zero. The reply handling, the two special codes
    // included, differs only in the success text.
    IPMIMessage resMessage = setUserPasswordCommand(userID, (byte) 0x1, "");
    if (resMessage != null) {
      if (resMessage.completionCode == 0) {
        MessageCenter.getInstance().put(this, "Set enable password successful");
        return true;
      } else {
        switch (resMessage.completionCode) {
          case -128:
            MessageCenter.getInstance().put(this, "(mandatory) password test failed. Password size correct, but password data does not match stored value.");
            break;
          case -127:
            MessageCenter.getInstance().put(this, "(mandatory) password test failed. Wrong password size was used");
            break;
          default:
            MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
            break;
        }
        return false;
      }
    } else {
      MessageCenter.getInstance().put(this, "Can't execute Set User password");
      return false;
    }
  }

  public boolean setEnableUserPlusByID(byte userID, byte privilege) {
    // Enables through Set User Access rather than Set User Password: 0xB1 first, the caller's
    // privilege third and 0 last. The request is byte for byte what setUserPrivilegeByID sends, so
    // the two differ only in the text they log.
    IPMIMessage resMessage = setUserAccessCommand((byte) 0xB1, userID, privilege, (byte) 0);
    if (resMessage != null) {
      if (resMessage.completionCode == 0) {
        MessageCenter.getInstance().put(this, "Set enable user (plus) successful");
        return true;
      } else {
        MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
        return false;
      }
    } else {
      MessageCenter.getInstance().put(this, "Can't execute Set enable User (Plus)");
      return false;
    }
  }

  public boolean setDisableUserPlusByID(byte userID, byte privilege) {
    // Differs from setEnableUserPlusByID only in the first byte, 0x81 instead of 0xB1.
    IPMIMessage resMessage = setUserAccessCommand((byte) 0x81, userID, privilege, (byte) 0);
    if (resMessage != null) {
      if (resMessage.completionCode == 0) {
        MessageCenter.getInstance().put(this, "Set enable user (plus) successful");
        return true;
      } else {
        MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
        return false;
      }
    } else {
      MessageCenter.getInstance().put(this, "Can't execute Set enable User (Plus)");
      return false;
    }
  }

  public boolean setDisableUserByID(byte userID) {
    // Operation 0x0 with an empty password; otherwise it matches setEnableUserByID, including the
    // handling of the two special codes.
    IPMIMessage resMessage = setUserPasswordCommand(userID, (byte) 0x0, "");
    if (resMessage != null) {
      if (resMessage.completionCode == 0) {
        MessageCenter.getInstance().put(this, "Set disable user successful");
        return true;
      } else {
        switch (resMessage.completionCode) {
          case -128:
            MessageCenter.getInstance().put(this, "(mandatory) password test failed. Password size correct, but password data does not match stored value.");
            break;
          case -127:
            MessageCenter.getInstance().put(this, "(mandatory) password test failed. Wrong password size was used");
            break;
          default:
            MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
            break;
        }
        return false;
      }
    } else {
      MessageCenter.getInstance().put(this, "Can't execute Set User password");
      return false;
    }
  }

  public byte getUserPrivilegeByID(byte userID) {
    IPMIMessage resMessage = getUserAccessCommand((byte) 1, userID);
    if (resMessage != null) {
      if (resMessage.completionCode == 0) {
        // The low four bits of the fourth reply byte, so 0x24 gives 4. Masked values run from 0 to
        // 15, so the -1 failure result can never be mistaken for a privilege.
        return (byte) (resMessage.data[3] & 0x0F);
      } else {
        MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
        return -1;
      }
    } else {
      MessageCenter.getInstance().put(this, "Can't execute Get User Access");
      return -1;
    }
  }

  public boolean setUserPrivilegeByID(byte userID, byte privilege) {
    // The privilege is sent as given with no range check; any value that fits a byte goes out
    // unchanged.
    IPMIMessage resMessage = setUserAccessCommand((byte) 0xB1, userID, privilege, (byte) 0);
    if (resMessage != null) {
      if (resMessage.completionCode == 0) {
        MessageCenter.getInstance().put(this, "Set User privilege successful");
        return true;
      } else {
        MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
        return false;
      }
    } else {
      MessageCenter.getInstance().put(this, "Can't execute Set User Access");
      return false;
    }
  }

  public boolean isEnableUser(byte userID) {
    IPMIMessage resMessage = getUserAccessCommand((byte) 1, userID);
    if (resMessage != null) {
      if (resMessage.completionCode == 0) {
        // The result is true when bit 4 or bit 5 of the fourth reply byte is set: 0x24 masks to
        // 0x20 and counts as enabled, while 0x04 masks to 0 and does not. The masked value is 0,
        // 0x10, 0x20 or 0x30, so comparing it with 1 amounts to a test for nonzero.
        if ((resMessage.data[3] & 0x30) > 1) {
          return true;
        } else {
          return false;
        }
      } else {
        // Failures also return false, so a caller cannot tell a disabled user from a failed query
        // without checking MessageCenter.
        MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
        return false;
      }
    } else {
      MessageCenter.getInstance().put(this, "Can't execute Get User access");
      return false;
    }
  }

  /**
   * id=1 is defined as NULL USER; its name is stored as well.
   */
  public void createUserID2Name() {
    // Because the map is cleared first, entries from an earlier run are gone even when the count
    // query below fails.
    userIDtoName.clear();
    // One query fetches the count, then one name query runs per ID, so a count of 10 costs 11
    // round trips; a -1 from a failure skips the loop and leaves the map empty.
    int number = getNumberOfAvailableUser();
    String name = null;
    for (int i = 1; i <= number; i++) {
      name = getUserNameByID((byte) i);
      // A failed lookup stores null for its ID instead of skipping it, so for a positive count the
      // map holds exactly that many keys, "1" through the count.
      userIDtoName.put("" + i, name);
    }
  }

  public SessionInfo getCurrentlySessionInfo(byte[] sessionID) {
    // Index 0xFF looks the session up by its four-byte ID, and the zero handle is not sent on that
    // path. main_sessionTest reads the active session count from the parsed result.
    IPMIMessage resMessage = getSessionInfoCommand((byte) 0xFF, (byte) 0x00, sessionID);
    if (resMessage != null) {
      if (resMessage.completionCode == 0) {
        return SessionInfo.fromRaw(resMessage.data);
      } else {
        MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
        return null;
      }
    } else {
      MessageCenter.getInstance().put(this, "Can't execute Get Session Info");
      return null;
    }
  }

  /**
   * Asks for session indices 1 through numberOfSessions, one request each. Failed indices are
   * logged and skipped, so the list can be shorter than the count and positions need not match
   * indices. A count of 0, or a negative byte from a value above 127, gives an empty list.
   */
  public ArrayList getAllCurrentlySessionInfo(byte numberOfSessions) {
    IPMIMessage resMessage;
    ArrayList al = new ArrayList();
    SessionInfo sessionInfo;
    for (int i = 1; i < numberOfSessions + 1; i++) {
      // i never exceeds 127, so its byte value is never 0xFE or 0xFF; the one-byte path is always
      // taken and the null ID is never read.
      resMessage = getSessionInfoCommand((byte) (i), (byte) 0x00, null);
      if (resMessage != null) {
        if (resMessage.completionCode == 0) {
          sessionInfo = SessionInfo.fromRaw(resMessage.data);
          al.add(sessionInfo);
        } else {
          MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(resMessage.completionCode));
        }
      } else {
        MessageCenter.getInstance().put(this, "Can't execute Get User access");
      }
    }
    return al;
  }

  /**
   * the responseMessage is successful, return guid byte array
   */
  public byte[] getSystemGUID() {
    // Returns the reply's own data array, or null. Unlike the other helpers it logs nothing, so a
    // caller sees only the null.
    IPMIMessage resMessage = GetSystemGUIDCommand();
    if (resMessage != null) {
      if (resMessage.completionCode == 0) {
        return resMessage.data;
      } else {
        return null;
      }
    } else {
      return null;
    }
  }

  /**
   * Opens a one-off RMCP connection with a single try, sends Get System GUID without any session
   * controller login, and closes the socket before returning the GUID or null.
   */
  public static byte[] getSystemGUIDByIP(String ip) {
    IPMIInterfaceConfig config = new IPMIInterfaceConfig();
    config.setRetry(1);//We only try once for this case.
    config.setIp(ip);
    RMCP rmcp = new RMCP();
    rmcp.initialize(config);
    IPMIMessagingCommand ipmiMessagingCommand = new IPMIMessagingCommand(rmcp);
    byte[] guid = ipmiMessagingCommand.getSystemGUID();
    // The socket is closed only after the request returns; the GUID array belongs to the reply, so
    // it remains usable afterwards.
    rmcp.closeSocket();
    return guid;
  }

  /**
   * The result is true only when the first sixteen bytes all equal one fixed pattern. Null and
   * empty arrays give false before any byte is read.
   */
  public static boolean isPepperconGUID(byte[] guid) {
    if (guid == null || guid.length == 0) {
      return false;
    }
    boolean isPepperconGUID = false;
    if (guid[0] == (byte) 0x02
        && guid[1] == (byte) 0x00
        && guid[2] == (byte) 0x00
        && guid[3] == (byte) 0xFF
        && guid[4] == (byte) 0xFE
        && guid[5] == (byte) 0x00
        && guid[6] == (byte) 0x00
        && guid[7] == (byte) 0x00
        && guid[8] == (byte) 0x08
        && guid[9] == (byte) 0x09
        && guid[10] == (byte) 0x0A
        && guid[11] == (byte) 0x0B
        && guid[12] == (byte) 0x0C
        && guid[13] == (byte) 0x0D
        && guid[14] == (byte) 0x0E
        && guid[15] == (byte) 0x0F) {
      isPepperconGUID = true;
    }
    return isPepperconGUID;
  }

  /**
   * The same test against a second fixed 16-byte pattern, whose last eight bytes equal the first
   * pattern's; the first eight bytes tell the two apart.
   */
  public static boolean isPepperconNoneKVMGUID(byte[] guid) {
    if (guid == null || guid.length == 0) {
      return false;
    }
    boolean isPepperconNoneKVMGUID = false;
    if (guid[0] == (byte) 0x30
        && guid[1] == (byte) 0x30
        && guid[2] == (byte) 0x30
        && guid[3] == (byte) 0x31
        && guid[4] == (byte) 0x4D
        && guid[5] == (byte) 0x53
        && guid[6] == (byte) 0x00
        && guid[7] == (byte) 0x00
        && guid[8] == (byte) 0x08
        && guid[9] == (byte) 0x09
        && guid[10] == (byte) 0x0A
        && guid[11] == (byte) 0x0B
        && guid[12] == (byte) 0x0C
        && guid[13] == (byte) 0x0D
        && guid[14] == (byte) 0x0E
        && guid[15] == (byte) 0x0F) {
      isPepperconNoneKVMGUID = true;
    }
    return isPepperconNoneKVMGUID;
  }

  /**
   * Only the first eight bytes are compared, so any tail after them is accepted; null and empty
   * arrays give false.
   */
  public static boolean isCMMGUID(byte[] guid) {
    if (guid == null || guid.length == 0) {
      return false;
    }
    boolean isCMMGUID = false;
    if (guid[0] == (byte) 0x31
        && guid[1] == (byte) 0x30
        && guid[2] == (byte) 0x30
        && guid[3] == (byte) 0x31
        && guid[4] == (byte) 0x4D
        && guid[5] == (byte) 0x53
        && guid[6] == (byte) 0x00
        && guid[7] == (byte) 0x00) {
      isCMMGUID = true;
    }
    return isCMMGUID;
  }

  /**
   * The other board families: each is known by the first eight bytes of its GUID, four ASCII
   * digits of its own, "MS" and two zero bytes, in the form of the CMM's above. Null or shorter
   * arrays give false.
   */
  private static boolean isGUIDFamily(byte[] guid, String digits) {
    // For digits "2001" the signature is eight bytes, and a 16-byte GUID matches when its first
    // eight bytes equal them. The length check matters because copyOf would pad a shorter array
    // with zeros that could match the signature's two trailing zero bytes.
    byte[] signature = (digits + "MS\0\0").getBytes(StandardCharsets.US_ASCII);
    return guid != null && guid.length >= signature.length
        && Arrays.equals(Arrays.copyOf(guid, signature.length), signature);
  }

  /**
   * The predicates from here down differ only in their digits, 2001 through 2089 in order, each
   * used once. Their eight-byte prefixes all differ, so a given GUID satisfies at most one of
   * them.
   */
  public static boolean isAMIGUID(byte[] guid) {
    return isGUIDFamily(guid, "2001");
  }

  public static boolean isAMIAddOnGUID(byte[] guid) {
    return isGUIDFamily(guid, "2002");
  }

  public static boolean isAMIOnBoardGUID(byte[] guid) {
    return isGUIDFamily(guid, "2003");
  }

  public static boolean isAMISIMBLGUID(byte[] guid) {
    return isGUIDFamily(guid, "2004");
  }

  public static boolean isAMIX9GUID(byte[] guid) {
    return isGUIDFamily(guid, "2005");
  }

  public static boolean isAMIAspeedGUID(byte[] guid) {
    return isGUIDFamily(guid, "2006");
  }

  public static boolean isATENGUID(byte[] guid) {
    return isGUIDFamily(guid, "2007");
  }

  public static boolean isATENAspeedGUID(byte[] guid) {
    return isGUIDFamily(guid, "2008");
  }

  public static boolean isATENSuperBladeGUID(byte[] guid) {
    return isGUIDFamily(guid, "2009");
  }

  public static boolean isRenesasATENGUID(byte[] guid) {
    return isGUIDFamily(guid, "2010");
  }

  public static boolean isSIMBL(byte[] guid) {
    return isGUIDFamily(guid, "2011");
  }

  public static boolean isOSAGUID(byte[] guid) {
    return isGUIDFamily(guid, "2012");
  }

  public static boolean isNormalBladeCMMGUID(byte[] guid) {
    return isGUIDFamily(guid, "2013");
  }

  public static boolean isOfficeBladeCMMGUID(byte[] guid) {
    return isGUIDFamily(guid, "2014");
  }

  public static boolean isTwinBladeCMMGUID(byte[] guid) {
    return isGUIDFamily(guid, "2015");
  }

  public static boolean isMicroBladeCMMGUID(byte[] guid) {
    return isGUIDFamily(guid, "2016");
  }

  public static boolean isMicroBladeNodeGUID(byte[] guid) {
    return isGUIDFamily(guid, "2017");
  }

  public static boolean is8USuperBladeGUID(byte[] guid) {
    return isGUIDFamily(guid, "2018");
  }

  public static boolean isCB3GUID(byte[] guid) {
    return isGUIDFamily(guid, "2019");
  }

  public static boolean isSAS3_946E90GUID(byte[] guid) {
    return isGUIDFamily(guid, "2020");
  }

  public static boolean isAST2400GUID(byte[] guid) {
    return isGUIDFamily(guid, "2021");
  }

  public static boolean isAST2500GUID(byte[] guid) {
    return isGUIDFamily(guid, "2022");
  }

  public static boolean isAST2500HW1GUID(byte[] guid) {
    return isGUIDFamily(guid, "2023");
  }

  public static boolean isJBOF2500GUID(byte[] guid) {
    return isGUIDFamily(guid, "2024");
  }

  public static boolean isNuvotonGUID(byte[] guid) {
    return isGUIDFamily(guid, "2025");
  }

  public static boolean isP8DTUGUID(byte[] guid) {
    return isGUIDFamily(guid, "2026");
  }

  public static boolean isPOWER9GUID(byte[] guid) {
    return isGUIDFamily(guid, "2027");
  }

  public static boolean isX11RotGUID(byte[] guid) {
    return isGUIDFamily(guid, "2028");
  }

  public static boolean isH11GUID(byte[] guid) {
    return isGUIDFamily(guid, "2029");
  }

  public static boolean isH12GUID(byte[] guid) {
    return isGUIDFamily(guid, "2030");
  }

  public static boolean isH12RoTGUID(byte[] guid) {
    return isGUIDFamily(guid, "2031");
  }

  public static boolean isAOMSCMOpenBMCLegoGUID(byte[] guid) {
    return isGUIDFamily(guid, "2032");
  }

  public static boolean isAST2600GUID(byte[] guid) {
    return isGUIDFamily(guid, "2033");
  }

  public static boolean isAST2600HW1GUID(byte[] guid) {
    return isGUIDFamily(guid, "2034");
  }

  public static boolean isAST2600HW1ROT20GUID(byte[] guid) {
    return isGUIDFamily(guid, "2035");
  }

  public static boolean isB12AST2600GUID(byte[] guid) {
    return isGUIDFamily(guid, "2036");
  }

  public static boolean isB12AST2600MAC1GUID(byte[] guid) {
    return isGUIDFamily(guid, "2037");
  }

  public static boolean isB12RoTHW1GUID(byte[] guid) {
    return isGUIDFamily(guid, "2038");
  }

  public static boolean isB13AST2600RoTGUID(byte[] guid) {
    return isGUIDFamily(guid, "2039");
  }

  public static boolean isB14AST2600RoT20GUID(byte[] guid) {
    return isGUIDFamily(guid, "2040");
  }

  public static boolean isB3SD1GUID(byte[] guid) {
    return isGUIDFamily(guid, "2041");
  }

  public static boolean isB3ST1GUID(byte[] guid) {
    return isGUIDFamily(guid, "2042");
  }

  public static boolean isB4SA1GUID(byte[] guid) {
    return isGUIDFamily(guid, "2043");
  }

  public static boolean isG1AST2600ROT20LegoGUID(byte[] guid) {
    return isGUIDFamily(guid, "2044");
  }

  public static boolean isH12DSGGUID(byte[] guid) {
    return isGUIDFamily(guid, "2045");
  }

  public static boolean isH12SSFFGUID(byte[] guid) {
    return isGUIDFamily(guid, "2046");
  }

  public static boolean isH12SSFRGUID(byte[] guid) {
    return isGUIDFamily(guid, "2047");
  }

  public static boolean isH12SSGGUID(byte[] guid) {
    return isGUIDFamily(guid, "2048");
  }

  public static boolean isH13AST2600HW1Rot20GUID(byte[] guid) {
    return isGUIDFamily(guid, "2049");
  }

  public static boolean isH13DeltaNextGUID(byte[] guid) {
    return isGUIDFamily(guid, "2050");
  }

  public static boolean isH13DeltaNextHW1GUID(byte[] guid) {
    return isGUIDFamily(guid, "2051");
  }

  public static boolean isH13GUID(byte[] guid) {
    return isGUIDFamily(guid, "2052");
  }

  public static boolean isH13OpenBMCHW2GUID(byte[] guid) {
    return isGUIDFamily(guid, "2053");
  }

  public static boolean isH13ROTMAC12GUID(byte[] guid) {
    return isGUIDFamily(guid, "2054");
  }

  public static boolean isH13ROTMAC34GUID(byte[] guid) {
    return isGUIDFamily(guid, "2055");
  }

  public static boolean isH14AST2600ROT20HW2GUID(byte[] guid) {
    return isGUIDFamily(guid, "2056");
  }

  public static boolean isH14AST2600ROT20MAC1GUID(byte[] guid) {
    return isGUIDFamily(guid, "2057");
  }

  public static boolean isH14DeltaNextGUID(byte[] guid) {
    return isGUIDFamily(guid, "2058");
  }

  public static boolean isH14OpenBMCROT20HW2DCSCMGUID(byte[] guid) {
    return isGUIDFamily(guid, "2059");
  }

  public static boolean isHGIMEZZGUID(byte[] guid) {
    return isGUIDFamily(guid, "2060");
  }

  public static boolean isJBOD2500GUID(byte[] guid) {
    return isGUIDFamily(guid, "2061");
  }

  public static boolean isJBOF2600GUID(byte[] guid) {
    return isGUIDFamily(guid, "2062");
  }

  public static boolean isR12OpenBMCGUID(byte[] guid) {
    return isGUIDFamily(guid, "2063");
  }

  public static boolean isR12OpenBMCRoTGUID(byte[] guid) {
    return isGUIDFamily(guid, "2064");
  }

  public static boolean isR13OpenBMCGUID(byte[] guid) {
    return isGUIDFamily(guid, "2065");
  }

  public static boolean isX12AST2600NonRoT(byte[] guid) {
    return isGUIDFamily(guid, "2066");
  }

  public static boolean isX12DGOGUID(byte[] guid) {
    return isGUIDFamily(guid, "2067");
  }

  public static boolean isX12DGQGUID(byte[] guid) {
    return isGUIDFamily(guid, "2068");
  }

  public static boolean isX12DGUGUID(byte[] guid) {
    return isGUIDFamily(guid, "2069");
  }

  public static boolean isX12DSCGUID(byte[] guid) {
    return isGUIDFamily(guid, "2070");
  }

  public static boolean isX12GUID(byte[] guid) {
    return isGUIDFamily(guid, "2071");
  }

  public static boolean isX12RoTGUID(byte[] guid) {
    return isGUIDFamily(guid, "2072");
  }

  public static boolean isX12RoTHW1GUID(byte[] guid) {
    return isGUIDFamily(guid, "2073");
  }

  public static boolean isX12RoTHW2GUID(byte[] guid) {
    return isGUIDFamily(guid, "2074");
  }

  public static boolean isX12SPTGUID(byte[] guid) {
    return isGUIDFamily(guid, "2075");
  }

  public static boolean isX13AST2600ROT20LegoGUID(byte[] guid) {
    return isGUIDFamily(guid, "2076");
  }

  public static boolean isX13AST2600RoTSBBGUID(byte[] guid) {
    return isGUIDFamily(guid, "2077");
  }

  public static boolean isX13DeltaNextGUID(byte[] guid) {
    return isGUIDFamily(guid, "2078");
  }

  public static boolean isX13OpenBMCHW2GUID(byte[] guid) {
    return isGUIDFamily(guid, "2079");
  }

  public static boolean isX13ROT8WAYSGUID(byte[] guid) {
    return isGUIDFamily(guid, "2080");
  }

  public static boolean isX13ROTGUID(byte[] guid) {
    return isGUIDFamily(guid, "2081");
  }

  public static boolean isX13ROTHW1GUID(byte[] guid) {
    return isGUIDFamily(guid, "2082");
  }

  public static boolean isX13ROTMAC1GUID(byte[] guid) {
    return isGUIDFamily(guid, "2083");
  }

  public static boolean isX14AST2600ROT20HW1GUID(byte[] guid) {
    return isGUIDFamily(guid, "2084");
  }

  public static boolean isX14AST2600RoT20DCMHSGUID(byte[] guid) {
    return isGUIDFamily(guid, "2085");
  }

  public static boolean isX14AST2600RoT20HW2GUID(byte[] guid) {
    return isGUIDFamily(guid, "2086");
  }

  public static boolean isX14AST2600RoT20MAC1GUID(byte[] guid) {
    return isGUIDFamily(guid, "2087");
  }

  public static boolean isX14OpenBMCDeltaNextHW2GUID(byte[] guid) {
    return isGUIDFamily(guid, "2088");
  }

  public static boolean isX14OpenBMCROT20SAS3GUID(byte[] guid) {
    return isGUIDFamily(guid, "2089");
  }

  /**
   * Logs in through the session controller chosen for the config, lists every active session and
   * closes all but its own by handle, then closes its own.
   */
  public static void main_sessionTest(String args[]) {
    IPMIInterfaceConfig config = new IPMIInterfaceConfig();
    // The BMC address comes from the bmc.ip system property.
    config.setIp(System.getProperty("bmc.ip"));
    config.setUserName("ADMIN");
    config.setPassword("ADMIN");
    config.setPrivilege((byte) 4);
    ISessionController sessionController = IPMIVersion.getSessionController(config);

    IPMIMessagingCommand ipmiMessageingCommand = new IPMIMessagingCommand(null);

    IPMIInterface rmcp = sessionController.startup(config);
    if (rmcp != null) {
      MessageCenter.getInstance().put("RMCP Login successfully");
      // The command object was built with a null interface and receives the logged-in one here,
      // before its first request.
      ipmiMessageingCommand.setIPMIInterface(rmcp);
      ipmiMessageingCommand.createUserID2Name();
      System.out.println(ipmiMessageingCommand.userIDtoName.toString());

      // The cast assumes startup returned an RMCPPlus. Its session ID finds this run's own
      // session, whose info also supplies the count for the loop below.
      SessionInfo sessionInfo = ipmiMessageingCommand.getCurrentlySessionInfo(((RMCPPlus) rmcp).rmcpPlusSession.sessionID);
      ArrayList al = ipmiMessageingCommand.getAllCurrentlySessionInfo(sessionInfo.getNumberOfCurrentlyActiveSession());
      System.out.println("SessionID = " + ByteUtility.bytesToHex(((RMCPPlus) rmcp).rmcpPlusSession.sessionID));
      Iterator iter = al.iterator();
      SessionInfo aSessionInfo;
      while (iter.hasNext()) {
        aSessionInfo = (SessionInfo) iter.next();
        if (aSessionInfo != null) {
          System.out.println(aSessionInfo.toString());
          // The map is keyed by decimal ID strings, so the same "" + id form is needed to find a
          // name; an ID with no entry prints null.
          System.out.println(" User Name = " + ipmiMessageingCommand.userIDtoName.get("" + aSessionInfo.getUserID()));
        }
        // This run's own session (and an entry that could not be read) is skipped here; the own
        // one is closed last by closeSession.
        if (aSessionInfo == null || aSessionInfo.getSessionHandle() == sessionInfo.getSessionHandle()) {
        } else {
          System.out.println("sessionHandle =" + aSessionInfo.getSessionHandle());

          // The array starts all zero, so only the handle byte needs writing.
          byte[] sessionID = new byte[5];
          // A zero session ID, then the handle of the session to close.
          sessionID[4] = aSessionInfo.getSessionHandle();
          System.out.println(" SessionID be to closed =" + ByteUtility.bytesToHex(sessionID));

          IPMIMessage resMessage = ipmiMessageingCommand.closeSessionCommand(sessionID);
          if (resMessage != null) {
            System.out.println(" Close session result = " + GlobalDefine.getCompletionCodeString(resMessage.completionCode));
          }
        }
      }

      // This runs after the loop, so the session that carried every request above stays open until
      // all the others have been sent their close.
      sessionController.closeSession();
    } else {
      MessageCenter.getInstance().put("Network error");
    }
  }

  public static void main______(String args[]) {
    IPMIInterfaceConfig config = new IPMIInterfaceConfig();
    config.setIp(System.getProperty("bmc.ip"));
    config.setUserName("ADMIN");
    config.setPassword("ADMIN");
    config.setPrivilege((byte) 4);

    // A bare RMCP object with no login sends only the GUID request, and the reply data is printed
    // in hex.
    RMCP rmcp = new RMCP();
    rmcp.initialize(config);
    IPMIMessagingCommand ipmiMessageingCommand = new IPMIMessagingCommand(rmcp);

    IPMIMessage resMessage = ipmiMessageingCommand.GetSystemGUIDCommand();
    System.out.println(ByteUtility.bytesToHex(resMessage.data));
  }

  public static void main___ipmb(String args[]) {
    IPMIInterfaceConfig config = new IPMIInterfaceConfig();
    config.setIp(System.getProperty("bmc.ip"));
    config.setUserName("ADMIN");
    config.setPassword("ADMIN");
    config.setPrivilege((byte) 4);
    // Logs in and reads global enables, message flags and interface capabilities type 1, printing
    // each data array in hex. It then sends a ten-byte message on channel 0, reads a message back
    // and prints just the two completion codes.
    ISessionController sessionController = IPMIVersion.getSessionController(config);

    IPMIMessagingCommand ipmiMessageingCommand = new IPMIMessagingCommand(null);

    IPMIInterface rmcp = sessionController.startup(config);
    if (rmcp != null) {
      MessageCenter.getInstance().put("RMCP Login successfully");
      ipmiMessageingCommand.setIPMIInterface(rmcp);

      IPMIMessage resMessage = ipmiMessageingCommand.getBMCGlobalEnablesCommand();
      System.out.println(ByteUtility.bytesToHex(resMessage.data));
      resMessage = ipmiMessageingCommand.getMessageFlagsCommand();
      System.out.println(ByteUtility.bytesToHex(resMessage.data));
      resMessage = ipmiMessageingCommand.getSystemInterfaceCapabilitiesCommand((byte) 1);
      System.out.println(ByteUtility.bytesToHex(resMessage.data));

      // new byte[10] is all zero, so the payload is ten zero bytes.
      byte[] message = new byte[10];
      resMessage = ipmiMessageingCommand.sendMessageCommand((byte) 0, message);

      System.out.println(ByteUtility.byteToHex(resMessage.completionCode));
      resMessage = ipmiMessageingCommand.getMessageCommand();
      System.out.println(ByteUtility.byteToHex(resMessage.completionCode));

      sessionController.closeSession();
    } else {
      MessageCenter.getInstance().put("Network error");
    }
  }

  public static void main_old(String args[]) {
    IPMIInterfaceConfig config = new IPMIInterfaceConfig();
    config.setIp(System.getProperty("bmc.ip"));
    config.setUserName("ADMIN");
    config.setPassword("ADMIN");
    config.setPrivilege((byte) 4);

    // Reads the user count and the enabled count, then lists names and enabled state for IDs 1 to
    // 10. It renames and enables ID 1, disables IDs 4 to 10, then sets up ID 10 with a name, a
    // password, enabling and privilege 4 before reading it back.
    ISessionController sessionController = IPMIVersion.getSessionController(config);

    IPMIMessagingCommand ipmiMessageingCommand = new IPMIMessagingCommand(null);

    IPMIInterface rmcp = sessionController.startup(config);
    if (rmcp != null) {
      MessageCenter.getInstance().put("RMCP Login successfully");
      ipmiMessageingCommand.setIPMIInterface(rmcp);
      int number = ipmiMessageingCommand.getNumberOfAvailableUser();
      System.out.println("number of available number =" + number);

      number = ipmiMessageingCommand.getCountOfCurrentEnabledUser();
      System.out.println("current enabled user =" + number);

      String name = null;
      for (int i = 1; i <= 10; i++) {
        name = ipmiMessageingCommand.getUserNameByID((byte) i);
        System.out.println(i + ": " + name);
      }

      boolean isEnable = false;
      for (int i = 1; i <= 10; i++) {
        isEnable = ipmiMessageingCommand.isEnableUser((byte) i);
        System.out.println(i + ": " + (isEnable ? "enable" : "disable"));
      }
      boolean result;

      result = ipmiMessageingCommand.setUserNameByID((byte) 1, "nulluser");
      System.out.println("result =" + result);

      result = ipmiMessageingCommand.setEnableUserByID((byte) 1);
      System.out.println("result =" + result);

      // Disable results go unchecked, and each ID gets its own request even after an earlier one
      // fails.
      for (int i = 4; i <= 10; i++) {
        ipmiMessageingCommand.setDisableUserByID((byte) i);
      }

      // Each call overwrites result, so only the two reads printed below show whether the setup
      // took effect.
      result = ipmiMessageingCommand.setUserNameByID((byte) 10, "test");
      result = ipmiMessageingCommand.setUserPasswordByID((byte) 10, "test");
      result = ipmiMessageingCommand.setEnableUserByID((byte) 10);
      result = ipmiMessageingCommand.setUserPrivilegeByID((byte) 10, (byte) 4);
      System.out.println(ipmiMessageingCommand.getUserNameByID((byte) 10));
      System.out.println(ipmiMessageingCommand.isEnableUser((byte) 10));


      sessionController.closeSession();
    } else {
      MessageCenter.getInstance().put("Network error");
    }
  }

  public static void main(String args[]) {
    String ip = System.getProperty("bmc.ip");
    // Classifies the board at bmc.ip from its GUID without logging in. A null GUID makes all three
    // predicates print false.
    byte[] guid = getSystemGUIDByIP(ip);
    System.out.println(guid);
    System.out.println(isCMMGUID(guid));
    System.out.println(isPepperconGUID(guid));
    System.out.println(isPepperconNoneKVMGUID(guid));
  }

  public static void main___(String args[]) {
    IPMIInterfaceConfig config = new IPMIInterfaceConfig();
    config.setIp(System.getProperty("bmc.ip"));
    config.setUserName("ADMIN");
    config.setPassword("ADMIN");
    config.setPrivilege((byte) 4);
    // Performs the same reads as main_old, followed only by the setup of ID 10; IDs 1 and 4 to 10
    // are left unchanged.
    ISessionController sessionController = IPMIVersion.getSessionController(config);

    IPMIMessagingCommand ipmiMessageingCommand = new IPMIMessagingCommand(null);

    IPMIInterface rmcp = sessionController.startup(config);
    if (rmcp != null) {
      MessageCenter.getInstance().put("RMCP Login successfully");
      ipmiMessageingCommand.setIPMIInterface(rmcp);
      int number = ipmiMessageingCommand.getNumberOfAvailableUser();
      System.out.println("number of available User =" + number);

      number = ipmiMessageingCommand.getCountOfCurrentEnabledUser();
      System.out.println("current enabled user =" + number);

      String name = null;
      for (int i = 1; i <= 10; i++) {
        name = ipmiMessageingCommand.getUserNameByID((byte) i);
        System.out.println(i + ": " + name);
      }

      boolean isEnable = false;
      for (int i = 1; i <= 10; i++) {
        isEnable = ipmiMessageingCommand.isEnableUser((byte) i);
        System.out.println(i + ": " + (isEnable ? "enable" : "disable"));
      }
      boolean result;
      result = ipmiMessageingCommand.setUserNameByID((byte) 10, "test");
      result = ipmiMessageingCommand.setUserPasswordByID((byte) 10, "test");
      result = ipmiMessageingCommand.setEnableUserByID((byte) 10);
      result = ipmiMessageingCommand.setUserPrivilegeByID((byte) 10, (byte) 4);
      System.out.println(ipmiMessageingCommand.getUserNameByID((byte) 10));
      System.out.println(ipmiMessageingCommand.isEnableUser((byte) 10));


      sessionController.closeSession();
    } else {
      MessageCenter.getInstance().put("Network error");
    }
  }

  public static void main__(String args[]) {
    IPMIInterfaceConfig config = new IPMIInterfaceConfig();
    config.setIp(System.getProperty("bmc.ip"));
    config.setUserName("ADMIN");
    config.setPassword("ADMIN");
    config.setPrivilege((byte) 4);
    ISessionController sessionController = IPMIVersion.getSessionController(config);

    IPMIMessagingCommand ipmiMessageingCommand = new IPMIMessagingCommand(null);

    IPMIInterface rmcp = sessionController.startup(config);
    if (rmcp != null) {
      MessageCenter.getInstance().put("RMCP Login successfully");
      ipmiMessageingCommand.setIPMIInterface(rmcp);
      String name = null;

      // A thousand passes over IDs 1 to 10 with two requests each come to 20,000 requests on one
      // session. Names are printed and privileges discarded.
      for (int i = 0; i < 1000; i++) {
        for (int j = 1; j <= 10; j++) {
          name = ipmiMessageingCommand.getUserNameByID((byte) j);
          System.out.println(j + ": " + name);
          ipmiMessageingCommand.getUserPrivilegeByID((byte) j);
        }
      }

      // The session is closed only after every pass completes.
      sessionController.closeSession();
    } else {
      MessageCenter.getInstance().put("Network error");
    }
  }
}
