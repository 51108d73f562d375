/*
 * Table renderer that highlights the first case-insensitive keyword match in each cell in red,
 * using HTML font tags. It falls back to plain text when there is no keyword or value, or when the
 * cell has HTML.
 */
package EvriVex;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class TableCellFilterRenderer extends JLabel implements TableCellRenderer {
	
	private final Color SELECTED_BACKGROUND = new Color(67, 146, 224);
	private String keywordString;
	
	public TableCellFilterRenderer() {
		setHorizontalAlignment(LEFT);
		setVerticalAlignment(CENTER);
	}
	
	public void setKeyword(String keyword) { this.keywordString = keyword; }
	public void clearKeyword() { this.keywordString = null; }
	
	@Override
	public Component getTableCellRendererComponent(final JTable table, Object value, boolean isSelected, 
			boolean hasFocus, int row, int column) {
		String matchString = null;
		
		if (null != value) {
			if (null != keywordString && keywordString.length() > 0) {
				String cellStr = String.valueOf(value);
				if (!InputValidator.containsHtml(cellStr)) {
					// Only the first match is marked. For example, cell "Server01" with keyword
					// "ver" gives prefix "Ser", match "ver" and suffix "01". With no match (index
					// -1) the whole text goes in prefix and the red part is empty.
					int matchBeginIdx = cellStr.toLowerCase().indexOf(keywordString.toLowerCase());
					int matchEndIdx = matchBeginIdx + keywordString.length();
					
					String prefixStr = matchBeginIdx >= 0 ? cellStr.substring(0, matchBeginIdx) : cellStr;
					String matchStr = matchBeginIdx >= 0 ? cellStr.substring(matchBeginIdx, matchEndIdx) : "";
					String suffixStr = matchBeginIdx >= 0 ? cellStr.substring(matchEndIdx) : "";	

					matchString = 
					    "<html>" +
							"<font color = " + (isSelected ? "WHITE" : "BLACK") + ">" + prefixStr + "</font>" +
							"<font color = #D94C4C>" + matchStr + "</font>" + 
							"<font color = " + (isSelected ? "WHITE" : "BLACK") + ">" + suffixStr + "</font>" + 
						"</html>";
				}
			}
		}
		
		setText(matchString == null ? (value == null ? null : value.toString()) : matchString);
		// In HTML mode the font tags set the colours, so the label's own foreground is only used
		// for plain text.
		setForeground(matchString == null ? (isSelected ? Color.WHITE : Color.BLACK) : table.getForeground());
		setBackground(isSelected ? SELECTED_BACKGROUND : Color.WHITE);
		setOpaque(true);
		
		// A single label instance is reused for every cell, so all of its properties are reset on
		// each call.
		return this;
	}
}
