package EvriVex;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A panel that casts a shadow to its lower right.
 */
public class DropShadowPanel extends JPanel {

	public DropShadowPanel() {
		setBorder(BorderFactory.createMatteBorder(0, 0, 4, 4, new Color(0, 0, 0, 48)));
	}
}
