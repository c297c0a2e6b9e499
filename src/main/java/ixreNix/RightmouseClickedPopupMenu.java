/*
 * Builds a right-click menu of markup, font-size, link and undo/redo items, and dispatches each
 * click on the item's label. Markup items wrap the editor's current selection with a before string
 * and an after string through InsertString. The link item opens a LinkFrame, and undo and redo act
 * on the shared UndoManager. The pane, document, attribute set, font-size box and undo manager all
 * come in through setters and must be set before the matching item is used.
 */
package ixreNix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.undo.UndoManager;

/**
 * 右クリックで出るメニュー. エディタのCtrlショートカットと同じことをする.
 */
public class RightmouseClickedPopupMenu extends JPopupMenu implements ActionListener {
	private static final long serialVersionUID = 1L;

	private MouseClickedTextPane postPane;
	private DefaultStyledDocument doc;
	private MutableAttributeSet attr;
	private JComboBox fontSizeBox;
	private UndoManager undoManager;

	public void setPostPane(MouseClickedTextPane postPane) {
		this.postPane = postPane;
	}

	public void setDoc(DefaultStyledDocument doc) {
		this.doc = doc;
	}

	public void setAttr(MutableAttributeSet attr) {
		this.attr = attr;
	}

	public void setFontSizeBox(JComboBox fontSizeBox) {
		this.fontSizeBox = fontSizeBox;
	}

	public void setUndoManager(UndoManager undoManager) {
		this.undoManager = undoManager;
	}

	private JMenuItem makeMenuItem(String text) {
		JMenuItem mi = new JMenuItem();
		mi.setText(text);
		// Because the label doubles as the action command, renaming an item also changes the
		// string actionPerformed has to match.
		mi.setActionCommand(text);
		mi.addActionListener(this);
		return mi;
	}

	public RightmouseClickedPopupMenu() {
		add(makeMenuItem("keyword"));
		add(makeMenuItem("ul"));
		add(makeMenuItem("ol"));
		add(makeMenuItem("bold"));
		add(makeMenuItem("del"));
		add(makeMenuItem("italic"));
		add(makeMenuItem("font size"));
		add(makeMenuItem("link"));
		addSeparator();
		add(makeMenuItem("undo"));
		add(makeMenuItem("redo"));
	}

	private void insert(String beforeString, String afterString) {
		InsertString is = new InsertString();
		is.setDoc(doc);
		is.setBeforeString(beforeString);
		is.setSelectionStart(postPane.getSelectionStart());
		is.setAfterString(afterString);
		is.setSelectionEnd(postPane.getSelectionEnd());
		is.setAttr(attr);
		is.setPostPane(postPane);
		is.insert();
	}

	public void actionPerformed(ActionEvent e) {
		// This array is indexed by the font-size box's selected index, so its order has to follow
		// that box's items. Index 0 gives xx-large, and the index must stay below seven.
		String[] fontSizes = { "xx-large", "x-large", "large", "medium", "small", "x-small", "xx-small" };
		if (e.getActionCommand().equals("keyword")) {
			insert("[[", "]]");
		} else if (e.getActionCommand().equals("ul")) {
			// List items add a leading marker and nothing after the selection, so b in abc becomes
			// a-bc.
			insert("-", "");
		} else if (e.getActionCommand().equals("ol")) {
			insert("+", "");
		} else if (e.getActionCommand().equals("bold")) {
			insert("<span style=\"font-weight:bold;\">", "</span>");
		} else if (e.getActionCommand().equals("del")) {
			insert("<del>", "</del>");
		} else if (e.getActionCommand().equals("italic")) {
			insert("<span style=\"font-style:italic;\">", "</span>");
		} else if (e.getActionCommand().equals("font size")) {
			int index = fontSizeBox.getSelectedIndex();
			if (index != -1) {
				insert("<span style=\"font-size:" + fontSizes[index] + ";\">", "</span>");
			}
		} else if (e.getActionCommand().equals("link")) {
			// LinkFrame shows itself in its constructor, so these setters run while it is already
			// visible.
			LinkFrame lf = new LinkFrame();
			lf.setPostPane(postPane);
			lf.setAttr(attr);
			lf.setDoc(doc);
		} else if (e.getActionCommand().equals("undo")) {
			// The canUndo and canRedo checks make these items do nothing on an empty history,
			// where UndoManager would otherwise throw.
			if (undoManager.canUndo()) {
				undoManager.undo();
			}
		} else if (e.getActionCommand().equals("redo")) {
			if (undoManager.canRedo()) {
				undoManager.redo();
			}
		}
	}
}
