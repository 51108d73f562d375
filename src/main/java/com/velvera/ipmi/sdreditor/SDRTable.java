/*
 * Shows the main editor window: a two-column table with each sensor name and a Remove check box.
 * Menus and buttons save the server's SDR to a text file, load one from a file, delete the checked
 * records, show the about box and exit. All server work goes through the Processor given to the
 * constructor, which must already hold a session. The table model copies its rows from
 * p.getSDRRecord() when it is created. So after a delete or load, the window installs a fresh
 * model once getSDRInfo succeeds. The exit button, the exit menu item and closing the window all
 * close the session and end the JVM.
 */
package com.velvera.ipmi.sdreditor;

import com.velvera.ipmi.MessageCenter;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Display a sensor table.
 *
 */
public class SDRTable extends JFrame implements ActionListener, WindowListener {
    /**
     * This constructor leaves p null, so no table model may be built from an instance made this
     * way.
     */
    public SDRTable() {
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * DEBUG gates the console dumps in setValueAt.
     */
    private boolean DEBUG = false;
    private Processor p;
    private JTable table;
    private JButton btnExit = new JButton("Exit");
    private JButton btnDelete = new JButton("Delete");
    private JMenuBar menuBar = new JMenuBar();
    private JMenu fileMenu = new JMenu("File");
    private JMenu editMenu = new JMenu("Edit");
    private JMenu helpMenu = new JMenu("Help");
    private JMenuItem saveSDRMenuItem = new JMenuItem("Save SDR");
    private JMenuItem loadSDRMenuItem = new JMenuItem("Load SDR");
    private JMenuItem exitMenuItem = new JMenuItem("Exit");
    private JMenuItem deleteSDRMenuItem = new JMenuItem("Delete SDR");
    private JMenuItem aboutMenuItem = new JMenuItem("About");
    /**
     * The version is read once and used for both the title and the about box.
     */
    private String version = Processor.getVersion();

    public SDRTable(Processor p) {
        this.setTitle("IPMI SDR Editor " + this.version + " - Example Hardware Co.");
        this.setLocation(350, 200);
        this.setSize(500, 520);
        // p must be set before the table model is built, because MyTableModel's field initializer
        // reads SDRTable.this.p.
        this.p = p;
        table = new JTable(new MyTableModel());
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.
                createCompoundBorder(BorderFactory.createRaisedBevelBorder(),
                                     BorderFactory.createLoweredBevelBorder())));

        JPanel btnPanel = new JPanel();
        btnPanel.add(btnDelete);
        btnPanel.add(btnExit);
        fileMenu.add(saveSDRMenuItem);
        fileMenu.addSeparator();
        fileMenu.add(loadSDRMenuItem);
        fileMenu.addSeparator();
        fileMenu.add(exitMenuItem);
        editMenu.add(deleteSDRMenuItem);
        helpMenu.add(aboutMenuItem);
        menuBar.add(fileMenu);
        menuBar.add(editMenu);
        menuBar.add(helpMenu);
        this.setJMenuBar(menuBar);
        this.getContentPane().add(scrollPane, BorderLayout.NORTH);
        this.getContentPane().add(btnPanel, BorderLayout.SOUTH);

        // This one object listens to every button and menu item, and actionPerformed dispatches on
        // the event source by identity.
        this.addWindowListener(this);
        btnDelete.addActionListener(this);
        btnExit.addActionListener(this);
        saveSDRMenuItem.addActionListener(this);
        loadSDRMenuItem.addActionListener(this);
        exitMenuItem.addActionListener(this);
        deleteSDRMenuItem.addActionListener(this);
        aboutMenuItem.addActionListener(this);
    }

    /**
     * Table model over a snapshot of the SDR records taken when it is built. Row i is assumed to
     * match index i of p.getRecordIDs(); deleteSDR relies on that mapping.
     */
    class MyTableModel
        extends AbstractTableModel {
        private String[] columnNames = {"Sensor Name", "Remove"};
        /**
         * Column 0 holds the sensor name and column 1 a Boolean; deleteSDR casts column 1 to
         * Boolean.
         */
        private Object[][] data = SDRTable.this.p.getSDRRecord();

        public int getColumnCount() {
            return this.columnNames.length;
        }

        public int getRowCount() {
            return this.data.length;
        }

        public String getColumnName(int col) {
            return this.columnNames[col];
        }

        public Object getValueAt(int row, int col) {
            return this.data[row][col];
        }

        /*
         * JTable uses this method to determine the default renderer/
         * editor for each cell.  If we didn't implement this method,
         * then the last column would contain text ("true"/"false"),
         * rather than a check box.
         */
        public Class getColumnClass(int c) {
            // Reads row 0 to get the class, so the model needs at least one row. A zero-row table
            // would index past the end of data.
            return getValueAt(0, c).getClass();
        }

        /*
         * Only the "Remove" column is editable.
         */
        public boolean isCellEditable(int row, int col) {
            //Note that the data/cell address is constant,
            //no matter where the cell appears onscreen.
            if (col < 1) {
                return false;
            } else {
                return true;
            }
        }

        /*
         * Stores the new value and notifies the table.
         */
        public void setValueAt(Object value, int row, int col) {
            if (SDRTable.this.DEBUG) {
                System.out.println("Setting value at " + row + "," + col +
                                   " to " + value
                                   + " (an instance of "
                                   + value.getClass() + ")");
            }

            // Only the local array changes here. Nothing reaches the server until Delete is
            // pressed.
            this.data[row][col] = value;
            this.fireTableCellUpdated(row, col);

            if (SDRTable.this.DEBUG) {
                System.out.println("New value of data:");
                printDebugData();
            }
        }

        /**
         * Prints every cell row by row, then a separator line.
         */
        private void printDebugData() {
            int numRows = getRowCount();
            int numCols = getColumnCount();

            for (int i = 0; i < numRows; i++) {
                System.out.print("    row " + i + ":");
                for (int j = 0; j < numCols; j++) {
                    System.out.print("  " + this.data[i][j]);
                }
                System.out.println();
            }
            System.out.println("--------------------------");
        }
    }

    public void actionPerformed(ActionEvent e) {
        Object action = e.getSource();
        if (action == saveSDRMenuItem) {
            saveSDR();
        } else if (action == loadSDRMenuItem) {
            BrowseDlg bdlg = new BrowseDlg(this);
            bdlg.setSize(310, 140);
            bdlg.setVisible(true);
            // The path is read from BrowseDlg's static getter after the dialog is shown. An empty
            // string means no file, so nothing is loaded.
            String filePath = BrowseDlg.getFilePath();
            if (!filePath.equals("")) {
                loadSDR(new File(filePath));
            }
        } else if (action == btnExit) {
            exit();
        } else if (action == exitMenuItem) {
            exit();
        } else if (action == btnDelete) {
            deleteSDR();
        } else if (action == deleteSDRMenuItem) {
            deleteSDR();
        } else if (action == aboutMenuItem) {
            AboutDlg about = new AboutDlg(this, this.version);
            about.setVisible(true);
        }
    }

    private void exit() {
        // The window is disposed first, then the session is closed, then the JVM exits.
        this.dispose();
        p.closeSession();
        System.exit(0);
    }

    /**
     * Delete the selected Sensors.
     */
    private void deleteSDR() {
        int col = 1;
        int size = table.getRowCount();
        int[] recordIDs = p.getRecordIDs();
        // Walks from the last row to the first and deletes recordIDs[row] for each checked row.
        // For example, with rows 1 and 3 checked, recordIDs[3] is deleted before recordIDs[1]. The
        // first failure shows the MessageCenter message and returns without refreshing the table,
        // so earlier deletions remain.
        for (int row = size - 1; row >= 0; row--) {
            boolean toRemove = ((Boolean) table.getValueAt(row, col)).
                               booleanValue();
            if (toRemove) {
                int recordID = recordIDs[row];
                if (!p.delSDR(recordID)) {
                    JOptionPane.showMessageDialog(this,
                                                  MessageCenter.getInstance().
                                                  getMessage(),
                                                  "Delete SDR",
                                                  JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
        }
        // getSDRInfo must succeed before a new MyTableModel is built; the new model re-reads the
        // records at construction.
        if (p.getSDRInfo()) {
            table.setModel(new MyTableModel());
        } else {
            JOptionPane.showMessageDialog(this,
                                          MessageCenter.getInstance().
                                          getMessage(),
                                          "Get SDR Info",
                                          JOptionPane.ERROR_MESSAGE);
            // When the info read fails, the session is closed but the window stays open.
            p.closeSession();
        }
    }

    /**
     * Load the SDR from a file.
     *
     * @param file File
     */
    private void loadSDR(File file) {
        int j = 0;
        Vector<byte[]> rawData;
        // Parses the same format as SDREditor.updateSDR: a count line, then ';'-separated decimals
        // packed into 64-byte records. try-with-resources closes the reader on every path.
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = reader.readLine();
            int size = (new Integer(line)).intValue();
            rawData = new Vector<byte[]>(size);
            for (int i = 0; i < size; i++) {
                line = reader.readLine();
                byte[] temp = new byte[64];
                StringTokenizer token = new StringTokenizer(line, ";");
                while (token.hasMoreTokens()) {
                    temp[j] = (new Integer(token.nextToken()).byteValue());
                    j++;
                }
                rawData.add(temp);
                j = 0;
            }
        } catch (Exception ex) {
            // The assignment only satisfies definite assignment, because the method returns right
            // after the dialog.
            rawData = new Vector<byte[]>();
            JOptionPane.showMessageDialog(this,
                                          "Can not open the file:" +
                                          file.getPath() + "!",
                                          "Load SDR",
                                          JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Clears the repository, then adds the records in file order. A failed add returns with
        // the repository partly filled and the table still showing the old model.
        if (p.clearSDR()) {
            for (int i = 0; i < rawData.size(); i++) {
                byte[] data = rawData.get(i);
                if (!p.addSDR(data)) {
                    // i is the record's zero-based position in the file.
                    JOptionPane.showMessageDialog(this,
                                                  "Failed to load SDRID: " +
                                                  i,
                                                  "Load SDR",
                                                  JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
        } else {
            JOptionPane.showMessageDialog(this,
                                          MessageCenter.getInstance().
                                          getMessage(),
                                          "Load SDR",
                                          JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (p.getSDRInfo()) {
            table.setModel(new MyTableModel());
        } else {
            JOptionPane.showMessageDialog(this,
                                          MessageCenter.getInstance().
                                          getMessage(),
                                          "Get SDR Info",
                                          JOptionPane.ERROR_MESSAGE);
            p.closeSession();
        }
    }

    /**
     * Write all SDR records to disk.
     */
    private void saveSDR() {
        JFileChooser chooser = new JFileChooser();
        File file = null;
        // The raw records are fetched before the dialog opens, so the saved file reflects the
        // state at that moment.
        Vector<?> rawData = p.getRawData();
        int returnVal = chooser.showSaveDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            file = chooser.getSelectedFile();
            if (file.exists()) {
                int option = JOptionPane.
                             showOptionDialog(this,
                                              file.getPath() +
                                              " already exists.\n" +
                                              "Do you want to replace it?",
                                              "Save SDR",
                                              JOptionPane.YES_NO_OPTION,
                                              JOptionPane.WARNING_MESSAGE,
                                              null,
                                              null,
                                              null);
                // Only an explicit Yes overwrites. No, or closing the dialog (CLOSED_OPTION),
                // cancels.
                if (option != JOptionPane.YES_OPTION) {
                    return;
                }
            }
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
                // The count line comes first so that loadSDR and SDREditor.updateSDR know how many
                // record lines to read.
                writer.write("" + rawData.size());
                writer.newLine();
                for (int i = 0; i < rawData.size(); i++) {
                    byte[] temp = (byte[]) rawData.get(i);
                    // Writes exactly 64 values per record, and any bytes beyond 64 are dropped. A
                    // record shorter than 64 throws; the catch then shows the error dialog, and
                    // the lines written before it stay in the file.
                    for (int j = 0; j < 64; j++) {
                        // The & 0xFF writes each byte unsigned, so -56 is saved as 200.
                        writer.write("" + ( (new Byte(temp[j])).intValue() & 0xFF));
                        // Separators go only between values, so no line ends with ';'.
                        if (j != 63) {
                            writer.write(";");
                        }
                    }
                    writer.newLine();
                }
            } catch (Exception ex) {
                ex.printStackTrace(System.out);
                JOptionPane.showMessageDialog(this,
                                              "Can not save the file:" +
                                              file.getPath() + "!",
                                              "Save SDR",
                                              JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    public void windowOpened(WindowEvent e) {
    }

    /**
     * Closing from the title bar closes the session and ends the JVM without calling dispose.
     */
    public void windowClosing(WindowEvent e) {
        p.closeSession();
        System.exit(0);
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {
    }

    /**
     * Empty, so the no-arg constructor builds no components at all.
     */
    private void jbInit() throws Exception {
    }

}
