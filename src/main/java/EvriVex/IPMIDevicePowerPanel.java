/*
 * Swing panel, placed in an expandable section, that offers seven mutually exclusive power and
 * reset actions as radio buttons and passes the confirmed choice to an IPMIDeviceControlInterface.
 * A click runs setRadioButtonAction, which locks the buttons, asks for confirmation, then either
 * reports the action code through updateState or unlocks again on refusal. Which buttons are
 * enabled depends on shared state: the permission flags set by setAccountPermission, and the last
 * power state stored by setCurrentPowerOn, which setComponetLocked(false) reads to restore the
 * buttons. Until setAccountPermission runs, both flags are false and either enable method disables
 * every button.
 */
package EvriVex;

import com.velvera.ipmi.lang.L;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class IPMIDevicePowerPanel extends ExpandableComponent {

    /**
     * Action codes: each button carries one as its index, and a confirmed code is sent as the
     * second argument of updateState(4, code).
     */
    public static final int ACTION_POWER_ON = 0;
    public static final int ACTION_POWER_DOWN = 1;
    public static final int ACTION_GRACEFUL_SHUTDOWN = 2;
    public static final int ACTION_POWER_CYCLE = 3;
    public static final int ACTION_POWER_RESET = 4;
    public static final int ACTION_WARM_RESET = 5;
    public static final int ACTION_COLD_RESET = 6;

    private JPanel bodyPanel = new JPanel();
    private JPanel bodyInsideLeftPanel = new JPanel();
    private JPanel bodyInsideMiddlePanel = new JPanel();
    private JPanel bodyInsideRightPanel = new JPanel();
    /**
     * Each button is built with its action code, which setRadioButtonAction reads back through
     * getIndex to choose the confirmation to show.
     */
    private IndexRadioButtion powerOnBtn = new IndexRadioButtion(
            ACTION_POWER_ON);
    private IndexRadioButtion powerDownBtn = new IndexRadioButtion(
            ACTION_POWER_DOWN);
    private IndexRadioButtion gracefulShutdownBtn = new IndexRadioButtion(
            ACTION_GRACEFUL_SHUTDOWN);
    private IndexRadioButtion powerCycleBtn = new IndexRadioButtion(
            ACTION_POWER_CYCLE);
    private IndexRadioButtion powerResetBtn = new IndexRadioButtion(
            ACTION_POWER_RESET);
    private IndexRadioButtion warmResetBtn = new IndexRadioButtion(
            ACTION_WARM_RESET);
    private IndexRadioButtion coldResetBtn = new IndexRadioButtion(
            ACTION_COLD_RESET);
    /**
     * Makes the seven buttons mutually exclusive; its selection is cleared after each handled
     * click and whenever setCurrentEnable runs.
     */
    private ButtonGroup buttonGroup = new ButtonGroup();

    /**
     * Size for the five host power buttons; the two BMC reset buttons use a width of 120 instead.
     */
    private final int RADIO_BUTTON_WIDTH = 220;
    private final int RADIO_BUTTON_HEIGHT = 25;

    private IPMIDeviceControlInterface deviceStateListener;
    /**
     * Last power state given to setCurrentPowerOn; it is read only when the panel unlocks, so it
     * must be current before a cancelled confirmation restores the buttons.
     */
    private boolean isCurrentPowerOn;
    /**
     * The operator flag is true for permission 3 or 4 and gates the five host power buttons; the
     * administrator flag is true only for 4 and gates the warm and cold reset buttons.
     */
    private boolean isOperatorEnable;
    private boolean isAdministratorEnable;

    /**
     * The listener is stored before init because every click handler calls it; init builds the
     * whole layout, so the panel is complete once constructed.
     */
    public IPMIDevicePowerPanel(IPMIDeviceControlInterface listener) {
        super();
        this.deviceStateListener = listener;
        init();
    }

    public void init() {
        // These maximums are later replaced by fixedButtonDimension, which lowers the width to 120
        // for the warm and cold reset buttons.
        powerOnBtn.setMaximumSize(new Dimension(RADIO_BUTTON_WIDTH,
                RADIO_BUTTON_HEIGHT));

        powerDownBtn.setMaximumSize(new Dimension(RADIO_BUTTON_WIDTH,
                RADIO_BUTTON_HEIGHT));
        gracefulShutdownBtn.setMaximumSize(new Dimension(RADIO_BUTTON_WIDTH,
                RADIO_BUTTON_HEIGHT));
        powerCycleBtn.setMaximumSize(new Dimension(RADIO_BUTTON_WIDTH,
                RADIO_BUTTON_HEIGHT));
        powerResetBtn.setMaximumSize(new Dimension(RADIO_BUTTON_WIDTH,
                RADIO_BUTTON_HEIGHT));
        warmResetBtn.setMaximumSize(new Dimension(RADIO_BUTTON_WIDTH,
                RADIO_BUTTON_HEIGHT));
        coldResetBtn.setMaximumSize(new Dimension(RADIO_BUTTON_WIDTH,
                RADIO_BUTTON_HEIGHT));

        // The two BMC reset buttons get a light gray background and dark red text, which sets them
        // apart from the host power actions.
        warmResetBtn.setBackground(Color.LIGHT_GRAY);
        warmResetBtn.setForeground(new Color(198, 0, 0));

        coldResetBtn.setBackground(Color.LIGHT_GRAY);
        coldResetBtn.setForeground(new Color(198, 0, 0));

        setHeaderText("Power Control");

        powerOnBtn.setText("Power ON");
        powerDownBtn.setText("Force Shutdown");
        gracefulShutdownBtn.setText("Graceful Shutdown");
        powerCycleBtn.setText("Power Cycle");
        powerResetBtn.setText("Power Reset");
        warmResetBtn.setText("Warm Reset");
        coldResetBtn.setText("Cold Reset");

        buttonGroup.add(powerOnBtn);
        buttonGroup.add(powerDownBtn);
        buttonGroup.add(gracefulShutdownBtn);
        buttonGroup.add(powerCycleBtn);
        buttonGroup.add(powerResetBtn);
        buttonGroup.add(warmResetBtn);
        buttonGroup.add(coldResetBtn);

        fixedButtonDimension(powerOnBtn, RADIO_BUTTON_WIDTH,
                RADIO_BUTTON_HEIGHT);
        fixedButtonDimension(powerDownBtn, RADIO_BUTTON_WIDTH,
                RADIO_BUTTON_HEIGHT);
        fixedButtonDimension(gracefulShutdownBtn, RADIO_BUTTON_WIDTH,
                RADIO_BUTTON_HEIGHT);
        fixedButtonDimension(powerCycleBtn, RADIO_BUTTON_WIDTH,
                RADIO_BUTTON_HEIGHT);
        fixedButtonDimension(powerResetBtn, RADIO_BUTTON_WIDTH,
                RADIO_BUTTON_HEIGHT);
        fixedButtonDimension(warmResetBtn, 120, RADIO_BUTTON_HEIGHT);
        fixedButtonDimension(coldResetBtn, 120, RADIO_BUTTON_HEIGHT);

        // Three columns side by side, with a 40-pixel strut at each edge and horizontal glue
        // between the columns that absorbs extra width so the columns spread apart.
        bodyPanel.setLayout(new BoxLayout(bodyPanel, BoxLayout.X_AXIS));
        bodyInsideLeftPanel.setLayout(new BoxLayout(bodyInsideLeftPanel,
                BoxLayout.Y_AXIS));
        bodyInsideMiddlePanel.setLayout(new BoxLayout(bodyInsideMiddlePanel,
                BoxLayout.Y_AXIS));
        bodyInsideRightPanel.setLayout(new BoxLayout(bodyInsideRightPanel,
                BoxLayout.Y_AXIS));
        bodyPanel.add(Box.createHorizontalStrut(40));
        bodyPanel.add(bodyInsideLeftPanel);
        bodyPanel.add(Box.createHorizontalGlue());
        bodyPanel.add(bodyInsideMiddlePanel);
        bodyPanel.add(Box.createHorizontalGlue());
        bodyPanel.add(bodyInsideRightPanel);
        bodyPanel.add(Box.createHorizontalStrut(40));

        bodyInsideLeftPanel.add(powerOnBtn);
        bodyInsideLeftPanel.add(powerDownBtn);
        bodyInsideLeftPanel.add(gracefulShutdownBtn);
        // Vertical glue under each column takes the spare height so the buttons stay packed at the
        // top.
        bodyInsideLeftPanel.add(Box.createVerticalGlue());

        bodyInsideMiddlePanel.add(powerCycleBtn);
        bodyInsideMiddlePanel.add(powerResetBtn);
        bodyInsideMiddlePanel.add(Box.createVerticalGlue());

        bodyInsideRightPanel.add(warmResetBtn);
        bodyInsideRightPanel.add(coldResetBtn);
        bodyInsideRightPanel.add(Box.createVerticalGlue());

        super.setBodyComponet(bodyPanel, 120);
        // Every button shares one handler, which tells the buttons apart by the index of the event
        // source.
        powerOnBtn.addActionListener(e -> setRadioButtonAction(e));
        powerDownBtn.addActionListener(e -> setRadioButtonAction(e));
        gracefulShutdownBtn.addActionListener(e -> setRadioButtonAction(e));
        powerCycleBtn.addActionListener(e -> setRadioButtonAction(e));
        powerResetBtn.addActionListener(e -> setRadioButtonAction(e));
        warmResetBtn.addActionListener(e -> setRadioButtonAction(e));
        coldResetBtn.addActionListener(e -> setRadioButtonAction(e));
        // ToolTip
        powerOnBtn.setToolTipText(
                "(Administrator and Operator only) Turn on the power of a managed system.");
        powerDownBtn.setToolTipText(
                "(Administrator and Operator only) Turn off the power of a managed system.");
        gracefulShutdownBtn.setToolTipText(
                "<html>(Administrator and Operator only) This feature has the same function as \"shutdown\" in the Windows.<br>Using this feature will cause the managed system to enter the S5 state.</html>");
        powerCycleBtn.setToolTipText(
                "<html>(Administrator and Operator only) Turn off the power of a managed system for a few seconds and then<br>turn on the power of the system again.</html>");
        powerResetBtn.setToolTipText(
                "(Administrator and Operator only) Resets a managed system");
        warmResetBtn.setToolTipText(
                "(Administrator only) Reset the BMC. It is only used for an event when you suspect a system malfunction for example");
        coldResetBtn.setToolTipText(
                "(Administrator only) Reset the BMC. It is only used for an event when you suspect a system malfunction for example");
    }

    /**
     * Setting the minimum, preferred and maximum to the same size means BoxLayout neither
     * stretches nor shrinks the button.
     */
    private void fixedButtonDimension(IndexRadioButtion button, int width,
            int height) {
        button.setMaximumSize(new Dimension(width, height));
        button.setMinimumSize(new Dimension(width, height));
        button.setPreferredSize(new Dimension(width, height));
    }

    /**
     * Handles a click on any button. The panel is locked first and updateState(3, 0) is sent, then
     * a yes/no dialog for that action appears. On yes, a wait notice is shown and updateState(4,
     * code) reports the action; the panel stays locked here, so unlocking is left to a later
     * setComponetLocked(false) or enable call. On no, or a closed dialog, the result is not
     * YES_OPTION, so the panel unlocks and updateState(3, 1) is sent.
     */
    private void setRadioButtonAction(ActionEvent e) {
        setComponetLocked(true);
        deviceStateListener.updateState(3, 0);
        // The cast holds because this handler is registered only on the seven index buttons built
        // in this class.
        IndexRadioButtion irButton = (IndexRadioButtion) e.getSource();
        int index = irButton.getIndex();
        if (index == ACTION_POWER_ON) {
            int result = JOptionPane.showConfirmDialog(this,
                    L.t("device.Are_you_sure_to_power_up_the_system"),
                    L.t("device.Request_Confirmation"),
                    JOptionPane.YES_NO_OPTION);
            if (result == JOptionPane.YES_OPTION) {
                JOptionPane.showMessageDialog(this, L.t(
                        "device.Please_wait_for_a_moment_before_using_IPMIView_after_ACPI_System_Status_has_changed"));
                deviceStateListener.updateState(4,
                        IPMIDevicePowerPanel.ACTION_POWER_ON);
            } else {
                setComponetLocked(false);
                deviceStateListener.updateState(3, 1);
            }
        } else if (index == ACTION_POWER_DOWN) {
            int result = JOptionPane.showConfirmDialog(this,
                    L.t("device.Are_you_sure_to_power_down_the_system"),
                    L.t("device.Request_Confirmation"),
                    JOptionPane.YES_NO_OPTION);
            if (result == JOptionPane.YES_OPTION) {
                JOptionPane.showMessageDialog(this, L.t(
                        "device.Please_wait_for_a_moment_before_using_IPMIView_after_ACPI_System_Status_has_changed"));
                deviceStateListener.updateState(4,
                        IPMIDevicePowerPanel.ACTION_POWER_DOWN);
            } else {
                setComponetLocked(false);
                deviceStateListener.updateState(3, 1);
            }
        } else if (index == ACTION_GRACEFUL_SHUTDOWN) {
            int result = JOptionPane.showConfirmDialog(this,
                    L.t("device.Are_you_sure_to_shutdown_the_system"),
                    L.t("device.Request_Confirmation"),
                    JOptionPane.YES_NO_OPTION);
            if (result == JOptionPane.YES_OPTION) {
                JOptionPane.showMessageDialog(this, L.t(
                        "device.Please_wait_for_a_moment_before_using_IPMIView_after_ACPI_System_Status_has_changed"));
                deviceStateListener.updateState(4,
                        IPMIDevicePowerPanel.ACTION_GRACEFUL_SHUTDOWN);
            } else {
                setComponetLocked(false);
                deviceStateListener.updateState(3, 1);
            }
        } else if (index == ACTION_POWER_CYCLE) {
            int result = JOptionPane.showConfirmDialog(this, L.t(
                    "device.Are_you_sure_that_you_want_to_reboot_the_system"),
                    L.t("device.Request_Confirmation"),
                    JOptionPane.YES_NO_OPTION);
            if (result == JOptionPane.YES_OPTION) {
                JOptionPane.showMessageDialog(this, L.t(
                        "device.Please_wait_for_a_moment_before_using_IPMIView_after_ACPI_System_Status_has_changed"));
                deviceStateListener.updateState(4,
                        IPMIDevicePowerPanel.ACTION_POWER_CYCLE);
            } else {
                setComponetLocked(false);
                deviceStateListener.updateState(3, 1);
            }
        } else if (index == ACTION_POWER_RESET) {
            int result = JOptionPane.showConfirmDialog(this,
                    L.t("device.Are_you_sure_to_reset_the_system"),
                    L.t("device.Request_Confirmation"),
                    JOptionPane.YES_NO_OPTION);
            if (result == JOptionPane.YES_OPTION) {
                JOptionPane.showMessageDialog(this, L.t(
                        "device.Please_wait_for_a_moment_before_using_IPMIView_after_ACPI_System_Status_has_changed"));
                deviceStateListener.updateState(4,
                        IPMIDevicePowerPanel.ACTION_POWER_RESET);
            } else {
                setComponetLocked(false);
                deviceStateListener.updateState(3, 1);
            }
        } else if (index == ACTION_WARM_RESET) {
            int result = JOptionPane.showConfirmDialog(this, L.t(
                    "device.Are_you_sure_that_you_want_to_warm_reset_the_BMC_This_session_will_be_terminated"),
                    L.t("device.Request_Confirmation"),
                    JOptionPane.YES_NO_OPTION);
            if (result == JOptionPane.YES_OPTION) {
                JOptionPane.showMessageDialog(this, L.t(
                        "device.Please_wait_for_a_moment_before_using_IPMIView_after_ACPI_System_Status_has_changed"));
                deviceStateListener.updateState(4,
                        IPMIDevicePowerPanel.ACTION_WARM_RESET);
            } else {
                setComponetLocked(false);
                deviceStateListener.updateState(3, 1);
            }
        } else if (index == ACTION_COLD_RESET) {
            int result = JOptionPane.showConfirmDialog(this, L.t(
                    "device.Are_you_sure_that_you_want_to_cold_reset_the_BMC_This_session_will_be_terminated"),
                    L.t("device.Request_Confirmation"),
                    JOptionPane.YES_NO_OPTION);
            if (result == JOptionPane.YES_OPTION) {
                JOptionPane.showMessageDialog(this, L.t(
                        "device.Please_wait_for_a_moment_before_using_IPMIView_after_ACPI_System_Status_has_changed"));
                deviceStateListener.updateState(4,
                        IPMIDevicePowerPanel.ACTION_COLD_RESET);
            } else {
                setComponetLocked(false);
                deviceStateListener.updateState(3, 1);
            }
        }
        // Runs for every outcome, so no option stays shown as chosen after the dialog; focus then
        // returns to the panel.
        buttonGroup.clearSelection();
        requestFocusInWindow();
    }

    /**
     * Clears the group, then marks Power ON as selected when the system is on. For operators and
     * administrators, Power ON is enabled only while the system is off and the other four host
     * actions only while it is on; otherwise all five are disabled. Example: permission 3 with
     * isPowerOn true leaves Power ON disabled, four host actions enabled and both resets disabled.
     * The argument is not stored; setCurrentPowerOn records it separately.
     */
    public void setCurrentEnable(boolean isPowerOn) {
        buttonGroup.clearSelection();
        powerOnBtn.setSelected(isPowerOn);
        powerOnBtn.setEnabled(isOperatorEnable ? !isPowerOn : false);
        powerDownBtn.setEnabled(isOperatorEnable ? isPowerOn : false);
        gracefulShutdownBtn.setEnabled(isOperatorEnable ? isPowerOn : false);
        powerCycleBtn.setEnabled(isOperatorEnable ? isPowerOn : false);
        powerResetBtn.setEnabled(isOperatorEnable ? isPowerOn : false);
        warmResetBtn.setEnabled(isAdministratorEnable);
        coldResetBtn.setEnabled(isAdministratorEnable);
    }

    /**
     * With enable false, every host button is disabled while the reset buttons follow only the
     * administrator flag, so an administrator can still reach them while the panel is locked. With
     * enable true, operators get all five host buttons regardless of power state.
     */
    public void setComponentEnable(boolean enable) {
        boolean status = isOperatorEnable ? enable : false;
        powerOnBtn.setEnabled(status);
        powerDownBtn.setEnabled(status);
        gracefulShutdownBtn.setEnabled(status);
        powerCycleBtn.setEnabled(status);
        powerResetBtn.setEnabled(status);
        warmResetBtn.setEnabled(isAdministratorEnable);
        coldResetBtn.setEnabled(isAdministratorEnable);
    }

    public void setCurrentPowerOn(boolean isPowerOn) {
        this.isCurrentPowerOn = isPowerOn;
    }

    /**
     * Any permission other than 3 or 4, including 0 or a negative value, clears both flags.
     */
    public void setAccountPermission(int permission) {
        // 3 = operator, 4 = administrator
        this.isOperatorEnable = (permission == 3
                || permission == 4) ? true
                        : false;
        this.isAdministratorEnable = permission == 4
                ? true
                : false;
    }

    /**
     * Radio button that keeps the action code it was built with; getIndex returns that code
     * unchanged.
     */
    private class IndexRadioButtion extends JRadioButton {

        private int index;

        public IndexRadioButtion(int index) {
            super();
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * Locking calls setComponentEnable(false); unlocking rebuilds enablement from isCurrentPowerOn
     * through setCurrentEnable, which also resets the selection.
     */
    @Override
    protected void setComponetLocked(boolean locked) {
        if (locked) {
            setComponentEnable(false);
        } else {
            setCurrentEnable(isCurrentPowerOn);
        }

    }

    /**
     * Only delegates to the inherited expand behaviour.
     */
    @Override
    public void setExpanded(boolean isExpanded) {
        super.setExpanded(isExpanded);
    }
}
