/*
 * Shows the health of detected power supplies as a Swing table, with one column per device address
 * and one row per reading. A caller first stores the address, user and password with setLANConfig
 * or helpSetLANConfig. Each load or loadFRU call then builds an IPMI config from those values,
 * opens a session, detects the bus and device addresses, reads every device, closes the session,
 * and writes rows through setHeader and addRaw. The table model ts and the header lists are kept
 * across calls, so later loads update rows in place instead of appending. When no device is found,
 * a CardLayout swaps the table for an N/A label.
 */
package EvriVex;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMII2CPMBusCommand;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

public class JPMBusPanel
    extends JPanel {

  /**
   * Connection values stored by setLANConfig and read by getIPMIConfig on every load; they stay
   * null until setLANConfig runs.
   */
  String ip;
  String id;
  String pw;
  byte maxLevel;
  /**
   * Created only by setHeader and used by findRow and addRaw, so a header must exist before any
   * row is written. On the first load backupHeader is empty, so any non-empty header makes
   * setHeader run before the rows are added.
   */
  DefaultTableModel ts;

  /**
   * Loaded from the classpath at construction; the renderer tells the two apart by equality and
   * labels them "on" and "off".
   */
  Icon greenIcon = new ImageIcon(getClass().getResource("/images/gledon-16.jpg"));
  Icon xRedIcon = new ImageIcon(getClass().getResource("/images/gledoff-16.jpg"));

  BorderLayout borderLayout1 = new BorderLayout();
  JScrollPane jScrollPane1 = new JScrollPane();
  JPanel jPanel1 = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  CardLayout cardLayout = new CardLayout();
  JTable jTable = new JTable();
  JLabel naLabel = new JLabel("N/A");

  /**
   * Builds the layout; if jbInit throws, the error is printed and the panel keeps whatever layout
   * was built up to that point.
   */
  public JPMBusPanel() {
    try {
      jbInit();
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Passes the session's address, user ID, password (turned into a String) and first MaxLevel
   * entry to setLANConfig.
   */
  public void helpSetLANConfig(CSession Session) {
    setLANConfig(Session.SIP, Session.userID, new String(Session.UserPassword),
                 Session.MaxLevel[0]);
  }

  public void setLANConfig(String ip, String id, String pw, byte maxLevel) {
    this.ip = ip;
    this.id = id;
    this.pw = pw;
    this.maxLevel = maxLevel;
  }

  /**
   * reloadFRU and fullLoadFRU, like reload and fullLoad, differ only in whether the header is
   * rebuilt when the device count is unchanged.
   */
  public void reloadFRU() throws Exception {
    loadFRU(false);
  }

  public void fullLoadFRU() throws Exception {
    loadFRU(true);
  }

  public void reload() throws Exception {
    load(false);
  }

  public void fullLoad() throws Exception {
    load(true);
  }

  /**
   * header holds the names from the latest detection, and backupHeader holds the list the current
   * columns were built from. Comparing their sizes decides whether the columns must be rebuilt;
   * after a rebuild both refer to the same list.
   */
  ArrayList header = new ArrayList();
  ArrayList backupHeader = new ArrayList();

  /*******************************************************
   * Reads the PMBus health of every detected power supply and fills the table.
   * @param ifFullLoad rebuild the table header even if the column count is unchanged
   * @throws Exception
   */
  public void load(boolean ifFullLoad) throws Exception {
    //First, we get the setting. IP, username, password, privilege
    IPMIInterfaceConfig config = getIPMIConfig();
    ISessionController sessionController;
    IPMIInterface rmcp;
    IPMII2CPMBusCommand ipmiI2CPMBusCommand = new IPMII2CPMBusCommand(null);
    //Must use proper session controller!
    sessionController = IPMIVersion.getSessionController(config);
    // With no session controller or no interface, the method returns before any session is open
    // and leaves the table as it was.
    if (sessionController == null) {
      return;
    }
    rmcp = sessionController.startup(config);
    //If we can not get an IPMIInterface, just return. no data will be displayed.
    if (rmcp == null) {
      return;
    }

    ipmiI2CPMBusCommand.setIPMIInterface(rmcp);

    ArrayList<IPMII2CPMBusCommand.PMBusHealth> pmBusHealths = new ArrayList<IPMII2CPMBusCommand.PMBusHealth> ();
    try {
      // Bus detection comes before address detection, and the address list must be known before
      // the header and the per-device reads below.
      ipmiI2CPMBusCommand.detectBusID();
      ipmiI2CPMBusCommand.detectSlaveAddress();

      header = ipmiI2CPMBusCommand.getAvailableSlaveAddrsName();
      // No device was found, so the N/A card is shown and the session is closed here, because no
      // reads follow.
      if (header.size() == 0) {
        showNALabel();
        sessionController.closeSession();
        return;
      }
      hideNALabel();

      // Columns are rebuilt only when the device count changes or a full load is requested. A
      // rebuild replaces the model and drops all rows, so addRaw then appends them again. If the
      // count is unchanged, for example two devices before and two now, the old column names stay
      // and the rows are overwritten in place.
      if (header.size() !=
          backupHeader.size() || ifFullLoad == true) {
        setHeader(header);
        backupHeader = header;
      }

      for (int i = 0;
           i < ipmiI2CPMBusCommand.getAvailableSlaveAddrs().length; i++) {
        // Each device is selected by address before getAll reads it, so the health list follows
        // the same order as the address array and the header columns.
        ipmiI2CPMBusCommand.setSlaveAddr(ipmiI2CPMBusCommand.getAvailableSlaveAddrs()[i]);
        IPMII2CPMBusCommand.PMBusHealth pmBusHealth=ipmiI2CPMBusCommand.getAll();
        pmBusHealths.add(pmBusHealth);
      }
    }
    catch (Exception exception) {
      // A failed detection or read closes the session too before the error goes up.
      sessionController.closeSession();
      throw exception;
    }
    // The session is closed before the table is touched; everything after this works on data
    // already read.
    sessionController.closeSession();

    // One list is reused for every row. addRaw copies its items into the model, so clearing the
    // list before the next row leaves earlier rows intact. A getSimpleStatus of true gives the
    // green icon and false gives the red one.
    ArrayList temp = new ArrayList();
    for (int i = 0; i < pmBusHealths.size(); i++) {
      boolean status = pmBusHealths.get(i).getSimpleStatus();
      if (status) {
        temp.add(greenIcon);
      }
      else {
        temp.add(xRedIcon);
      }
    }
    addRaw("Status", temp);
    temp.clear();

    for (int i=0; i < pmBusHealths.size(); i++)
      temp.add(pmBusHealths.get(i).uiGetACInputVoltage());
    addRaw("AC Input Voltage", temp);

    temp.clear();
    for (int i=0; i < pmBusHealths.size(); i++)
       temp.add(pmBusHealths.get(i).uiGetACInputCurrent());
     addRaw("AC Input Current", temp);

     temp.clear();
     for (int i=0; i < pmBusHealths.size(); i++)
        temp.add(pmBusHealths.get(i).uiGetDC12VOutputVoltage());
     addRaw("DC 12V Output Voltage", temp);

     temp.clear();
     for (int i=0; i < pmBusHealths.size(); i++)
        temp.add(pmBusHealths.get(i).uiGetDC12VOutputCurrent());
     addRaw("DC 12V Output Current", temp);

     temp.clear();
     for (int i=0; i < pmBusHealths.size(); i++)
        temp.add(pmBusHealths.get(i).uiGetTemperature1());
     addRaw("Temperature 1", temp);

     temp.clear();
     for (int i=0; i < pmBusHealths.size(); i++)
        temp.add(pmBusHealths.get(i).uiGetTemperature2());
     addRaw("Temperature 2", temp);

     temp.clear();
     for (int i=0; i < pmBusHealths.size(); i++)
        temp.add(pmBusHealths.get(i).uiGetFan1());
     addRaw("Fan 1", temp);

     temp.clear();
     for (int i=0; i < pmBusHealths.size(); i++)
        temp.add(pmBusHealths.get(i).uiGetDC12VOutputPower());
     addRaw("DC 12V Output Power", temp);

     temp.clear();
     for (int i=0; i < pmBusHealths.size(); i++)
        temp.add(pmBusHealths.get(i).uiGetACInputPower());
     addRaw("AC Input Power", temp);

     temp.clear();
     for (int i=0; i < pmBusHealths.size(); i++)
        temp.add(pmBusHealths.get(i).uiGetPMBusRevision());
     addRaw("PMBus Revision", temp);

     temp.clear();
     for (int i=0; i < pmBusHealths.size(); i++)
        temp.add(pmBusHealths.get(i).uiGetPWSSerialNumber());
     addRaw("PWS Serial", temp);

     temp.clear();
     for (int i=0; i < pmBusHealths.size(); i++)
        temp.add(pmBusHealths.get(i).uiGetPWSModuleNumber());
     addRaw("PWS Module", temp);

     temp.clear();
     for (int i=0; i < pmBusHealths.size(); i++)
        temp.add(pmBusHealths.get(i).uiGetPWSRevision());
     addRaw("PWS Revision", temp);

     temp.clear();
     // Indexes the address array with the same i as the health list, since both were filled by one
     // loop; each byte becomes hex text with an "h" suffix.
     for (int i=0; i < pmBusHealths.size(); i++)
        temp.add(ByteUtility.byteToHex(ipmiI2CPMBusCommand.getAvailableSlaveAddrs()[i]) +"h");
     addRaw("Slave Addr", temp);


    jTable.invalidate();

  }

  /*******************************************************
   * Reads the FRU health of every detected power supply and fills the table.
   * @param ifFullLoad rebuild the table header even if the column count is unchanged
   * @throws Exception
   */
  public void loadFRU(boolean ifFullLoad) throws Exception {
   //First, we get the setting. IP, username, password, privilege
   IPMIInterfaceConfig config = getIPMIConfig();
   ISessionController sessionController;
   IPMIInterface rmcp;
   IPMII2CPMBusCommand ipmiI2CPMBusCommand = new IPMII2CPMBusCommand(null);
   //Must use proper session controller!
   sessionController = IPMIVersion.getSessionController(config);
   if (sessionController == null) {
     return;
   }
   rmcp = sessionController.startup(config);
   //If we can not get an IPMIInterface, just return. no data will be displayed.
   if (rmcp == null) {
     return;
   }

   ipmiI2CPMBusCommand.setIPMIInterface(rmcp);

   ArrayList<IPMII2CPMBusCommand.FRUHealth> fruHealths = new ArrayList <IPMII2CPMBusCommand.FRUHealth>();
   try {
     ipmiI2CPMBusCommand.detectBusID();
     ipmiI2CPMBusCommand.detectSlaveAddressFRU();

     // Follows the same steps as load but with FRU address detection and reads. It shares header
     // and backupHeader with load, so on one panel the counts are compared across both kinds of
     // load.
     header = ipmiI2CPMBusCommand.getAvailableSlaveAddrsFRUName();
     if (header.size() == 0) {
       showNALabel();
       sessionController.closeSession();
       return;
     }
     hideNALabel();

     if (header.size() !=
         backupHeader.size() || ifFullLoad == true) {
       setHeader(header);
       backupHeader = header;
     }

     for (int i = 0;
          i < ipmiI2CPMBusCommand.getAvailableSlaveAddrsFRU().length; i++) {
       ipmiI2CPMBusCommand.setSlaveAddrFRU(ipmiI2CPMBusCommand.getAvailableSlaveAddrsFRU()[i]);
       IPMII2CPMBusCommand.FRUHealth fruHealth=ipmiI2CPMBusCommand.getAllFRU();
       fruHealths.add(fruHealth);
     }
   }
   catch (Exception exception) {
     // A failed detection or read closes the session too before the error goes up.
     sessionController.closeSession();
     throw exception;
   }
   sessionController.closeSession();

   ArrayList temp = new ArrayList();
   for (int i = 0; i < fruHealths.size(); i++) {
     // A status of 1 shows green and 0 shows red; any other value becomes the text "Unknown",
     // which the renderer draws as blue text.
     if (fruHealths.get(i).getStatus()==1)
       temp.add(greenIcon);
     else if (fruHealths.get(i).getStatus()==0)
       temp.add(xRedIcon);
     else
       temp.add("Unknown");
   }
   addRaw("Status", temp);
   temp.clear();

   for (int i=0; i < fruHealths.size(); i++)
     temp.add(fruHealths.get(i).uiGetTemperature());
   addRaw("Temperature", temp);

   temp.clear();
   for (int i=0; i < fruHealths.size(); i++)
      temp.add(fruHealths.get(i).uiGetFan());
    addRaw("Fan", temp);

    temp.clear();
    for (int i=0; i < fruHealths.size(); i++)
       temp.add(ByteUtility.byteToHex(ipmiI2CPMBusCommand.getAvailableSlaveAddrsFRU()[i]) +"h");
    addRaw("Slave Addr", temp);

    jTable.invalidate();
  }

  /**
   * Column 0 is titled "Item" and holds the row names; the columns after it take the device names
   * from headerList. Only the device columns get PMBusTableRenderer, so row names use the table's
   * default renderer. For example, two names give three columns, with the renderer on indexes 1
   * and 2.
   */
  public void setHeader(ArrayList headerList) {
    ArrayList head = new ArrayList();
    head.add("Item");
    head.addAll(1, headerList);
    ts = new DefaultTableModel(head.toArray(), 0);
    jTable.setModel(ts);
    PMBusTableRenderer r = new PMBusTableRenderer();
    for (int i = 0; i < headerList.size(); i++) {

      jTable.getColumnModel().getColumn(i + 1).setCellRenderer(r);
    }
  }

  /**
   * Searches column 0 in order for an exact name match; it returns -1 when the name is absent,
   * which addRaw treats as a new row.
   */
  public int findRow(String name) {
    int count = ts.getRowCount();
    for (int i = 0; i < count; i++) {
      if (ts.getValueAt(i, 0).equals(name)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * For an existing row, data item i goes to column 1+i, and columns beyond the data's length keep
   * their old values. Otherwise the name and the data values are appended together as one new row.
   */
  public void addRaw(String name, ArrayList data) {
    int rowIndex = findRow(name);

    if (rowIndex != -1) { //if in table
      for (int i = 0; i < data.size(); i++) {
        ts.setValueAt(data.get(i), rowIndex, 1 + i);
      }
    }
    else {
      ArrayList raw = new ArrayList();
      raw.add(name);

      for (int i = 0; i < data.size(); i++) {
        raw.add(data.get(i));
      }
      ts.addRow(raw.toArray());
    }
  }

  //Generate IPMIInterfaceConfig from stored IP, username, password, privilege values
  private IPMIInterfaceConfig getIPMIConfig() {
    IPMIInterfaceConfig config = new IPMIInterfaceConfig();
    config.setIp(ip);
    config.setUserName(id);

    config.setPassword(pw);
    config.setPrivilege(maxLevel);
    return config;

  }

  /**
   * Two cards share jPanel1: "table" holds the scrolling table and "na" holds the disabled label.
   * The table card is shown first.
   */
  private void jbInit() throws Exception {
    this.setLayout(borderLayout1);
    jPanel1.setLayout(cardLayout);
    this.add(jPanel1, BorderLayout.CENTER);
    jPanel1.add(jScrollPane1, "table");
    jPanel1.add(naLabel, "na");
    cardLayout.show(jPanel1, "table");
    jScrollPane1.getViewport().add(jTable);
    naLabel.setHorizontalAlignment(JLabel.CENTER);
    naLabel.setEnabled(false);

  }

  public void showNALabel() {
    cardLayout.show(jPanel1, "na");
  }

  public void hideNALabel() {
    cardLayout.show(jPanel1, "table");
  }

  /**
   * Draws device-column cells as right-aligned labels. Icons get the text "on" or "off" by
   * matching the panel's two icons; any other value shows its toString text.
   */
  class PMBusTableRenderer
      extends JLabel
      implements TableCellRenderer {

    protected void setValue(Object value) {

    }

    /**
     * Selected cells take the table's selection colours. Unselected cells take the table
     * background and end up with a blue foreground, because the second setForeground replaces the
     * first.
     */
    public void fillColor(JTable t, JLabel l, boolean isSelected) {
      if (isSelected) {
        l.setBackground(t.getSelectionBackground());
        l.setForeground(t.getSelectionForeground());
      }
      else {
        l.setBackground(t.getBackground());
        l.setForeground(t.getForeground());
        l.setForeground(Color.blue);
      }
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
        boolean isSelected, boolean hasFocus, int row, int column) {
      JLabel l = null;
      if (value instanceof Icon) {
        String status = "";
        if (value.equals(greenIcon)) {
          status = "on";
        }
        else if (value.equals(xRedIcon)) {
          status = "off";
        }
        // An icon that matches neither of the panel's icons keeps empty text.
        l = new JLabel(status, (Icon) value, JLabel.RIGHT);

      }
      else {
        l = new JLabel(value.toString(), JLabel.RIGHT);
        l.setForeground(Color.blue);
      }
      l.setOpaque(true);
      fillColor(table, l, isSelected);
      return l;

    }

  }
}
