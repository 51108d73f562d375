/*
 * A password field that paints its own rounded background and a border whose colour follows focus
 * and validity. When built with a PasswordDisplayInterface it overlays an eye label; clicking it
 * toggles the echo character and tells the listener the new state. setInputLimit swaps in a
 * LimitDocument that caps the text length. setValid feeds the border colour chosen in paintBorder.
 */
package EvriVex;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.OverlayLayout;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class RoundPasswordTextField extends JPasswordField {
	private final static Color COLOR_GAINED = new Color(0x8AD2EA);
	private final static Color COLOR_LOST = new Color(0xE4E7EA);
	private final static Color COLOR_FAILURE = new Color(0xFF9494);
	private Icon closeEyeIcon = new ImageIcon(this.getClass().getResource("/images/closeEye.png"));
	private Icon openEyeIcon = new ImageIcon(this.getClass().getResource("/images/openEye.png"));
	
	private static final long serialVersionUID = 1L;
	private static final int ARC = 5;
	/**
	 * The echo character in place at construction; setPasswordVisible(false) restores it after
	 * echo char 0 has shown plain text.
	 */
	private char defaultCharacter;
	private Color currentColor;
	private JLabel passwordEyeLabel;

	/**
	 * Starts false, so an unfocused field draws COLOR_FAILURE until setValid(true) is called.
	 */
	private boolean isValid;
	private boolean isFocusGained;
	private boolean isPasswordEyeRequired;
	private PasswordDisplayInterface displayListener;

	public interface PasswordDisplayInterface {
		void showPlainPassword(boolean showPassword);
	}
	
	/**
	 * Truncates inserts instead of rejecting them. For example, with limit 8 and 6 characters
	 * present, pasting "abcd" inserts only "ab".
	 */
	private class LimitDocument extends PlainDocument {
		private final int limit;

		public LimitDocument(final int limit) {
			this.limit = limit;
		}

		@Override
		public void insertString(final int offset, final String str, final AttributeSet attr) throws BadLocationException {
			if (str == null) {
				return;
			}

			if ((getLength() + str.length()) <= limit)
				super.insertString(offset, str, attr);
			else {
				// Zero or negative when the document is already full, and then the insert is
				// dropped.
				int available = limit - getLength();
				if (available > 0)
					super.insertString(offset, str.substring(0, available), attr);
			}
		}
	}
	
	public RoundPasswordTextField() {
		this(null);
	}
	
	public RoundPasswordTextField(PasswordDisplayInterface listener) {
		displayListener = listener;
		// The eye label exists only when a listener is given; every later use of passwordEyeLabel
		// is guarded by this flag.
		isPasswordEyeRequired = listener != null;
		defaultCharacter = this.getEchoChar();
		setOpaque(false);

		addFocusListener(new FocusListener() {
			@Override
			public void focusLost(final FocusEvent e) {
				isFocusGained = false;
				((JTextField) e.getSource()).invalidate();
				((JTextField) e.getSource()).repaint();
			}

			@Override
			public void focusGained(final FocusEvent e) {
				isFocusGained = true;
				((JTextField) e.getSource()).invalidate();
				((JTextField) e.getSource()).repaint();
			}
		});

		if (isPasswordEyeRequired) {
			passwordEyeLabel = new JLabel(openEyeIcon);
			passwordEyeLabel.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent me) {
					// Echo char 0 means the text is currently shown plainly, so this click hides
					// it. The listener is told before the field changes.
					if (getEchoChar() == 0) {
						displayListener.showPlainPassword(false);
						setPasswordVisible(false);
					} else {
						displayListener.showPlainPassword(true);
						setPasswordVisible(true);
					}
				}
	
				@Override
				public void mouseEntered(MouseEvent e) {
					setCursor(new Cursor(Cursor.HAND_CURSOR));
				}
	
				@Override
				public void mouseExited(MouseEvent e) {
					setCursor(new Cursor(Cursor.TEXT_CURSOR));
				}
			});

			// OverlayLayout stacks the label over the text area; paintComponent then sets its real
			// position on every paint.
			setLayout(new OverlayLayout(this));
			add(passwordEyeLabel);
		}
	}

	/**
	 * Toggles between echo char 0 (plain text) and the saved defaultCharacter, and swaps the eye
	 * icon to match.
	 */
	public void setPasswordVisible(boolean visible) {
		// Visible to view password
		this.setEchoChar(visible ? 0 : defaultCharacter);

		if (isPasswordEyeRequired)
			passwordEyeLabel.setIcon(visible ? closeEyeIcon : openEyeIcon);
	}

	public void setInputLimit(int maxLength) {
		// The new document replaces the current one, so text already typed is not carried into it.
		this.setDocument(new LimitDocument(maxLength));
	}

	public void setValid(boolean valid) {
		isValid = valid;

		// A repaint is needed because the border colour is only chosen inside paintBorder.
		super.invalidate();
		super.repaint();
	}

	public boolean isInputValid() {
		return isValid;
	}
	
	@Override
	protected void paintComponent(final Graphics g) {
		// The field is non-opaque, so this rounded fill supplies the background behind the text
		// that super.paintComponent draws.
		g.setColor(getBackground());
		g.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, ARC, ARC);

		// Update label location when the password eye label is shown
		if (isPasswordEyeRequired) {
			// Keeps the label 5 px from the right edge and centred vertically. For example, a
			// 200×30 field with a 16×16 label puts it at (179, 7).
			Dimension offset = new Dimension(getWidth() - passwordEyeLabel.getWidth() - 5,
					(getHeight() - passwordEyeLabel.getHeight()) / 2);
			passwordEyeLabel.setLocation(offset.width, offset.height);				
		}

		super.paintComponent(g);
	}
	
	@Override
	protected void paintBorder(final Graphics g) {
		// Focus wins over validity; validity only decides between COLOR_LOST and COLOR_FAILURE
		// when the field is unfocused.
		if (isFocusGained)
			currentColor = COLOR_GAINED;
		else if (!isFocusGained && isValid) 
			currentColor = COLOR_LOST;
		else if (!isFocusGained && !isValid) 
			currentColor = COLOR_FAILURE;
		
		g.setColor(currentColor);
		g.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, ARC, ARC);
	}
}
