package EvriVex;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A header over a body of fixed height; a click on the header folds the body away or opens it
 * again. Subclasses lock their controls while an action is being confirmed.
 */
public abstract class ExpandableComponent extends JPanel {

	private JLabel headerLabel = new JLabel();
	private JComponent body;

	public ExpandableComponent() {
		setLayout(new BorderLayout());
		headerLabel.setFont(headerLabel.getFont().deriveFont(Font.BOLD));
		add(headerLabel, BorderLayout.NORTH);
		headerLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				setExpanded(!body.isVisible());
			}
		});
	}

	public void setHeaderText(String text) {
		headerLabel.setText(text);
	}

	public void setBodyComponet(JComponent component, int height) {
		body = component;
		body.setPreferredSize(new Dimension(body.getPreferredSize().width, height));
		add(body, BorderLayout.CENTER);
	}

	public void setExpanded(boolean isExpanded) {
		body.setVisible(isExpanded);
		revalidate();
	}

	protected abstract void setComponetLocked(boolean locked);
}
