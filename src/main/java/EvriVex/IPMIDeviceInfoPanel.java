/*
 * Shows a white card of BMC and host facts as ten key and value label pairs, placed two pairs per
 * row across five rows, on a drop-shadow panel. The constructor first registers every key label
 * and every value label in two parallel lists, then runs setup steps that build the rows, assign
 * the key icons, colour the panels and value text, fix the label sizes and enlarge the title.
 * After that, updateInfo copies one IPMIDeviceProfile into the value labels, several tooltips and
 * the UID and power icons.
 */
package EvriVex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class IPMIDeviceInfoPanel extends DropShadowPanel {
	
	/**
	 * Sits at the top and stacks the title, separator and data rows vertically; infoBottomPanel
	 * below it takes whatever height is left.
	 */
	private JPanel infoContentPanel = new JPanel();
	private JPanel infoBottomPanel = new JPanel();
	
	private JPanel titlePanel = new JPanel();
	private JPanel splitorPanel = new JPanel();
	private JPanel firstLinePanel = new JPanel();
	private JPanel secondLinePanel = new JPanel();
	private JPanel thirdLinePanel = new JPanel();
	private JPanel forthLinePanel = new JPanel();
	private JPanel fivethLinePanel = new JPanel();
	private JPanel sixthLinePanel = new JPanel();
	private JPanel seventhLinePanel = new JPanel();
	private JPanel eighthLinePanel = new JPanel();
	private JPanel ninthLinePanel = new JPanel();
	private JPanel tenthLinePanel = new JPanel();
	
	private Icon powerOnIcon = new ImageIcon(getClass().getResource("/images/indicate_power_on.png"));
	private Icon powerOffIcon = new ImageIcon(getClass().getResource("/images/indicate_power_off.png"));
	/**
	 * A freshly created ARGB image is fully transparent, so this gives the power key label a blank
	 * icon slot until updateInfo picks the on or off icon.
	 */
	private Icon powerEmptyIcon = new ImageIcon(new BufferedImage(23, 24, BufferedImage.TYPE_INT_ARGB));
	private Icon bmcIcon = new ImageIcon(getClass().getResource("/images/indicate_bmc.png"));
	private Icon biosIcon = new ImageIcon(getClass().getResource("/images/indicate_bios.png"));
	private Icon redfishIcon = new ImageIcon(getClass().getResource("/images/indicate_redfish.png"));
	private Icon fwIcon = new ImageIcon(getClass().getResource("/images/indicate_fw.png"));
	private Icon cpldIcon = new ImageIcon(getClass().getResource("/images/indicate_cpld.png"));
	
	private Icon uidOnIcon = new ImageIcon(getClass().getResource("/images/lightBulb_21x21.png"));
	private Icon uidOffIcon = new ImageIcon(getClass().getResource("/images/status_grey.png"));
	/**
	 * Same idea as the empty power icon, sized 21 by 21 for the UID key label.
	 */
	private Icon uidEmptyIcon = new ImageIcon(new BufferedImage(21, 21, BufferedImage.TYPE_INT_ARGB));
	
	
	private JLabel panelTitleLabel = new JLabel("Information");
	private JLabel fwVersionLabel = new JLabel("Firmware Version"); 
	private JLabel bmcModelLabel = new JLabel("BMC Model");
	private JLabel biosVersionLabel = new JLabel("BIOS Version");
	private JLabel UIDStateLabel = new JLabel(" UID State");
	private JLabel ipmiVersionLabel = new JLabel("IPMI Revision");
	private JLabel redfishVersionLabel = new JLabel("Redfish version");
	private JLabel cpldVersionLabel = new JLabel("CPLD version");
	private JLabel boardModelLabel = new JLabel("Board Model");
	private JLabel bmcMacAddressLabel = new JLabel("BMC MAC Address");
	
	private JLabel powerStateLabel = new JLabel("Power State");
	
	/**
	 * Value labels start with empty text and are only filled by updateInfo.
	 */
	private JLabel fwVersionValueLabel = new JLabel("");
	private JLabel bmcModelValueLabel = new JLabel("");
	private JLabel biosVersionValueLabel = new JLabel("");
	private JLabel UIDStateValueLabel = new JLabel("");
	private JLabel ipmiVersionValueLabel = new JLabel("");
	private JLabel redfishVersionValueLabel = new JLabel("");
	private JLabel cpldVersionValueLabel = new JLabel("");
	private JLabel boardModelValueLabel = new JLabel("");
	private JLabel bmcMacAddressValueLabel = new JLabel("");
	private JLabel powerStateValueLabel = new JLabel("");

	/**
	 * Both lists are filled in the same order, so the key at index i names the field whose value
	 * is at index i; the colour and sizing steps loop over them instead of naming each label.
	 */
	private ArrayList<JLabel> labelKeyContainer = new ArrayList<JLabel>();	
	private ArrayList<JLabel> labelValueContainer = new ArrayList<JLabel>();

	
	public IPMIDeviceInfoPanel(){		

		labelKeyContainer.add(fwVersionLabel);
		labelKeyContainer.add(bmcModelLabel);
		labelKeyContainer.add(biosVersionLabel);
		labelKeyContainer.add(UIDStateLabel);
		labelKeyContainer.add(ipmiVersionLabel);
		labelKeyContainer.add(redfishVersionLabel);
		labelKeyContainer.add(cpldVersionLabel);
		labelKeyContainer.add(boardModelLabel);
		labelKeyContainer.add(bmcMacAddressLabel);
		labelKeyContainer.add(powerStateLabel);

		labelValueContainer.add(fwVersionValueLabel);
		labelValueContainer.add(bmcModelValueLabel);
		labelValueContainer.add(biosVersionValueLabel);
		labelValueContainer.add(UIDStateValueLabel);
		labelValueContainer.add(ipmiVersionValueLabel);
		labelValueContainer.add(redfishVersionValueLabel);
		labelValueContainer.add(cpldVersionValueLabel);
		labelValueContainer.add(boardModelValueLabel);
		labelValueContainer.add(bmcMacAddressValueLabel);
		labelValueContainer.add(powerStateValueLabel);
		
    	// The lists must be filled before this point because the colour and size steps iterate
    	// over them; an empty list would leave those labels at their default look.
    	setComponentsLayout();
    	setComponentMisc();
    	setComponentsColor();
    	setComponentsSize();
    	setComponentsFontAndText();
    	setComponentsListenser();
	}
	
	private void setComponentsLayout(){
		// BorderLayout's NORTH slot keeps the content panel at its preferred height, while CENTER
		// stretches the bottom panel over the remaining space.
		setLayout(new BorderLayout());		
		
		
		infoContentPanel.setLayout(new BoxLayout(infoContentPanel, BoxLayout.Y_AXIS));
		titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));
		splitorPanel.setLayout(new BoxLayout(splitorPanel, BoxLayout.X_AXIS));
		firstLinePanel.setLayout(new BoxLayout(firstLinePanel, BoxLayout.X_AXIS));
		secondLinePanel.setLayout(new BoxLayout(secondLinePanel, BoxLayout.X_AXIS));
		thirdLinePanel.setLayout(new BoxLayout(thirdLinePanel, BoxLayout.X_AXIS));
		forthLinePanel.setLayout(new BoxLayout(forthLinePanel, BoxLayout.X_AXIS));
		fivethLinePanel.setLayout(new BoxLayout(fivethLinePanel, BoxLayout.X_AXIS));
		sixthLinePanel.setLayout(new BoxLayout(sixthLinePanel, BoxLayout.X_AXIS));
		seventhLinePanel.setLayout(new BoxLayout(seventhLinePanel, BoxLayout.X_AXIS));
		eighthLinePanel.setLayout(new BoxLayout(eighthLinePanel, BoxLayout.X_AXIS));
		ninthLinePanel.setLayout(new BoxLayout(ninthLinePanel, BoxLayout.X_AXIS));
		tenthLinePanel.setLayout(new BoxLayout(tenthLinePanel, BoxLayout.X_AXIS));
		
		
		// Struts of 30 pixels on both sides indent the separator line to match the row text.
		JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
		separator.setForeground(Color.LIGHT_GRAY);
		splitorPanel.add(Box.createHorizontalStrut(30));
		splitorPanel.add(separator);
		splitorPanel.add(Box.createHorizontalStrut(30));
		
		titlePanel.add(Box.createHorizontalStrut(30));
		titlePanel.add(panelTitleLabel);
		titlePanel.add(Box.createHorizontalGlue());

		// Each row is a 30 pixel indent, then key, glue, value, glue, key, glue, value, glue; the
		// four glues split spare width equally because the labels themselves have a fixed width.
		firstLinePanel.add(Box.createHorizontalStrut(30));
		firstLinePanel.add(fwVersionLabel);
		firstLinePanel.add(Box.createHorizontalGlue());
		firstLinePanel.add(fwVersionValueLabel);
		firstLinePanel.add(Box.createHorizontalGlue());
		firstLinePanel.add(redfishVersionLabel);
		firstLinePanel.add(Box.createHorizontalGlue());
		firstLinePanel.add(redfishVersionValueLabel);
		firstLinePanel.add(Box.createHorizontalGlue());
		
		secondLinePanel.add(Box.createHorizontalStrut(30));
		secondLinePanel.add(biosVersionLabel);
		secondLinePanel.add(Box.createHorizontalGlue());
		secondLinePanel.add(biosVersionValueLabel);
		secondLinePanel.add(Box.createHorizontalGlue());
		secondLinePanel.add(ipmiVersionLabel);
		secondLinePanel.add(Box.createHorizontalGlue());
		secondLinePanel.add(ipmiVersionValueLabel);
		secondLinePanel.add(Box.createHorizontalGlue());

		thirdLinePanel.add(Box.createHorizontalStrut(30));
		thirdLinePanel.add(bmcModelLabel);
		thirdLinePanel.add(Box.createHorizontalGlue());
		thirdLinePanel.add(bmcModelValueLabel);
		thirdLinePanel.add(Box.createHorizontalGlue());
		thirdLinePanel.add(boardModelLabel);
		thirdLinePanel.add(Box.createHorizontalGlue());
		thirdLinePanel.add(boardModelValueLabel);
		thirdLinePanel.add(Box.createHorizontalGlue());

		forthLinePanel.add(Box.createHorizontalStrut(30));
		forthLinePanel.add(cpldVersionLabel);
		forthLinePanel.add(Box.createHorizontalGlue());
		forthLinePanel.add(cpldVersionValueLabel);
		forthLinePanel.add(Box.createHorizontalGlue());
		forthLinePanel.add(bmcMacAddressLabel);
		forthLinePanel.add(Box.createHorizontalGlue());
		forthLinePanel.add(bmcMacAddressValueLabel);
		forthLinePanel.add(Box.createHorizontalGlue());
		
		fivethLinePanel.add(Box.createHorizontalStrut(30));
		fivethLinePanel.add(UIDStateLabel);
		fivethLinePanel.add(Box.createHorizontalGlue());
		fivethLinePanel.add(UIDStateValueLabel);
		fivethLinePanel.add(Box.createHorizontalGlue());
		fivethLinePanel.add(powerStateLabel);
		fivethLinePanel.add(Box.createHorizontalGlue());
		fivethLinePanel.add(powerStateValueLabel);
		fivethLinePanel.add(Box.createHorizontalGlue());
		
		// Rows are separated by 5 pixel struts, with 10 pixels above the title.
		infoContentPanel.add(Box.createVerticalStrut(10));
		infoContentPanel.add(titlePanel);		
		infoContentPanel.add(Box.createVerticalStrut(5));
		infoContentPanel.add(splitorPanel);
		infoContentPanel.add(Box.createVerticalStrut(5));
		infoContentPanel.add(firstLinePanel);		
		infoContentPanel.add(Box.createVerticalStrut(5));
		infoContentPanel.add(secondLinePanel);
		infoContentPanel.add(Box.createVerticalStrut(5));
		infoContentPanel.add(thirdLinePanel);
		infoContentPanel.add(Box.createVerticalStrut(5));
		infoContentPanel.add(forthLinePanel);
		infoContentPanel.add(Box.createVerticalStrut(5));
		infoContentPanel.add(fivethLinePanel);
		infoContentPanel.add(Box.createVerticalStrut(5));
		
		
		// infoBottomPanel has no children, so it only paints white background under the rows.
		add(infoContentPanel, BorderLayout.NORTH);
		add(infoBottomPanel, BorderLayout.CENTER);
		
	}

	
	private void setComponentMisc() {

		// Key labels show their icon to the left of the text by JLabel's default text position.
		fwVersionLabel.setIcon(fwIcon);
		bmcModelLabel.setIcon(bmcIcon);
		biosVersionLabel.setIcon(biosIcon);
		// This icon for the UID key label is replaced a few lines below by the transparent
		// placeholder, which is what the label shows until the first update.
		UIDStateLabel.setIcon(bmcIcon);
		cpldVersionLabel.setIcon(cpldIcon);
		redfishVersionLabel.setIcon(redfishIcon);
		ipmiVersionLabel.setIcon(bmcIcon);
		boardModelLabel.setIcon(bmcIcon);
		bmcMacAddressLabel.setIcon(bmcIcon);
		// Power and UID keys start with blank placeholders because their real icon depends on
		// state that only arrives with a profile.
		powerStateLabel.setIcon(powerEmptyIcon);
		UIDStateLabel.setIcon(uidEmptyIcon);
	}


	private void setComponentsColor(){
		infoContentPanel.setBackground(Color.WHITE);		
		infoBottomPanel.setBackground(Color.WHITE);		
		titlePanel.setBackground(Color.WHITE);
		splitorPanel.setBackground(Color.WHITE);
		firstLinePanel.setBackground(Color.WHITE);
		secondLinePanel.setBackground(Color.WHITE);
		thirdLinePanel.setBackground(Color.WHITE);
		forthLinePanel.setBackground(Color.WHITE);
		fivethLinePanel.setBackground(Color.WHITE);
		sixthLinePanel.setBackground(Color.WHITE);
		seventhLinePanel.setBackground(Color.WHITE);
		eighthLinePanel.setBackground(Color.WHITE);
		ninthLinePanel.setBackground(Color.WHITE);
		tenthLinePanel.setBackground(Color.WHITE);

		
		// Only value labels turn blue, which visually separates data from the black key text.
		for (JLabel comp : labelValueContainer) {
			comp.setForeground(Color.BLUE);
		}
		
	}
	
	private void setComponentsSize() {
		
		// Setting minimum, maximum and preferred to the same 160 by 30 size stops BoxLayout from
		// growing or shrinking the labels, so columns line up across rows and long values are cut
		// off by the label rather than widening the row.
		Dimension dim = new Dimension(160, 30);
		for (JLabel comp : labelKeyContainer) {
			comp.setMinimumSize(dim);
			comp.setMaximumSize(dim);
			comp.setPreferredSize(dim);
		}

		for (JLabel comp : labelValueContainer) {
			comp.setMinimumSize(dim);
			comp.setMaximumSize(dim);
			comp.setPreferredSize(dim);
		}
	}
	
	private void setComponentsFontAndText(){	
		// deriveFont with style OR bold keeps any existing italic flag, and the second deriveFont
		// changes only the size to 14 points while keeping that bold style.
		Font font = panelTitleLabel.getFont();
		font = font.deriveFont(font.getStyle() | Font.BOLD);
		font = font.deriveFont(14f);
		panelTitleLabel.setFont(font);
		
	}

	private void setComponentsListenser(){
		
	}

	
	/**
	 * Reads every field from profile, so a null profile throws NullPointerException on the first
	 * getter before any label changes; each label's text is replaced outright, so calling it again
	 * with a new profile fully overwrites the previous values.
	 */
	public void updateInfo(IPMIDeviceProfile profile){
		
		fwVersionValueLabel.setText(profile.getBmcFwVersion());
		// The tooltip adds the build time to the version; for version "1.02" and build time "B" it
		// reads "1.02 (Build B)". A null getter result is concatenated as the text "null".
		fwVersionValueLabel.setToolTipText(profile.getBmcFwVersion()
				            + " (Build " 
				            + profile.getBmcFwBuildTime()
				            + ")"
				            );		
		biosVersionValueLabel.setText(profile.getBiosFwVersion());
		biosVersionValueLabel.setToolTipText(profile.getBiosFwVersion()
	   	            + " (Build "
	   	            + profile.getBiosFwBuildTime()
	   	            + ")"
		            );		
		bmcModelValueLabel.setText(profile.getBmcModelName());
		// The tooltip joins model name and GUID with a comma and space, for example "M, G" for
		// model "M" and GUID "G".
		bmcModelValueLabel.setToolTipText(profile.getBmcModelName()
		   	            +", "
		   	            + profile.getBmcGUID()
			            );		
		// The boolean is shown as "ON" or "OFF", and the icon lines below pick the matching icon. Text and
		// icon therefore always agree after an update.
		UIDStateValueLabel.setText(profile.isUidState() ? "ON" : "OFF");
		ipmiVersionValueLabel.setText(profile.getIpmiVersion());
		redfishVersionValueLabel.setText(profile.getRedfishVersion());
		cpldVersionValueLabel.setText(profile.getCpldVersion());
		boardModelValueLabel.setText(profile.getBoardModelName());
		bmcMacAddressValueLabel.setText(profile.getBmcMacAddress());
		// Power state is shown with the same ON and OFF wording as the UID state.
		powerStateValueLabel.setText(profile.isPowerState() ? "ON" : "OFF");

		UIDStateLabel.setIcon(profile.isUidState() ? uidOnIcon : uidOffIcon);
		// Replaces the transparent placeholder set at construction, so after the first update the
		// power key always shows either the on or the off icon.
		powerStateLabel.setIcon(profile.isPowerState() ? powerOnIcon : powerOffIcon);

	}

}
