/*
 * A text pane that acts as its own mouse and key listener. A right-click opens a popup menu. Ctrl
 * shortcuts either hand the current selection to an InsertString with a pair of marker strings,
 * open a LinkFrame, or step the UndoManager. The attribute set, undo manager and font-size combo
 * box come in through setters and are passed to each helper created here, so they should be set
 * before the user interacts. Every helper also receives this pane and its document cast to
 * DefaultStyledDocument, so the pane's document must be of that type or the cast throws
 * ClassCastException.
 */
package ixreNix;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComboBox;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.undo.UndoManager;

public class MouseClickedTextPane extends JTextPane implements
		MouseListener, KeyListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared attribute set that is only forwarded to the helpers created below; this pane never
	 * reads it itself.
	 */
	private MutableAttributeSet attr;

	public void setAttr(MutableAttributeSet attr) {
		this.attr = attr;
	}

	private UndoManager undoManager;

	public void setUndoManager(UndoManager undoManager) {
		this.undoManager = undoManager;
	}

	/**
	 * Its selected index picks the font-size span for Ctrl+F, and it is also handed to the popup
	 * menu.
	 */
	private JComboBox fontSizeBox;

	public void setFontSizeBox(JComboBox fontSizeBox) {
		this.fontSizeBox = fontSizeBox;
	}

	/**
	 * Registering itself ties the handlers below to this pane without a separate listener object.
	 */
	public MouseClickedTextPane() {
		this.addMouseListener(this);
		this.addKeyListener(this);
	}

	/**
	 * Only the right button reacts; a new popup menu is built on each click and shown at the click
	 * point, relative to the clicked component.
	 */
	public void mouseClicked(MouseEvent e) {

		if (SwingUtilities.isRightMouseButton(e)) {
			RightmouseClickedPopupMenu rcpm = new RightmouseClickedPopupMenu();
			rcpm.setPostPane(this);
			rcpm.setDoc((DefaultStyledDocument) this.getDocument());
			rcpm.setAttr(attr);
			rcpm.setFontSizeBox(fontSizeBox);
			rcpm.setUndoManager(undoManager);
			rcpm.show(e.getComponent(), e.getX(), e.getY());
			System.out.println("RightMouseButton2");
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * Every shortcut requires Ctrl; the same letters without Ctrl reach break and do nothing here.
	 * The selection bounds are read when the key is pressed, so with no selection the start and
	 * end both equal the caret offset.
	 */
	public void keyPressed(KeyEvent e) {
		switch (e.getKeyCode()) {
		// Ctrl+K passes "[[" as the before string and "]]" as the after string, together with the
		// selection bounds.
		case KeyEvent.VK_K:
			if (e.isControlDown()) {
				InsertString is = new InsertString();
				is.setDoc((DefaultStyledDocument) this.getDocument());
				is.setBeforeString("[[");
				is.setSelectionStart(this.getSelectionStart());
				is.setAfterString("]]");
				is.setSelectionEnd(this.getSelectionEnd());
				is.setAttr(attr);
				is.setPostPane(this);
				is.insert();
			}
			break;
		// Ctrl+O and Ctrl+U pass only a prefix, "+" or "-", with an empty after string.
		case KeyEvent.VK_O:
			if (e.isControlDown()) {
				InsertString is = new InsertString();
				is.setDoc((DefaultStyledDocument) this.getDocument());
				is.setBeforeString("+");
				is.setSelectionStart(this.getSelectionStart());
				is.setAfterString("");
				is.setSelectionEnd(this.getSelectionEnd());
				is.setAttr(attr);
				is.setPostPane(this);
				is.insert();
			}
			break;
		case KeyEvent.VK_U:
			if (e.isControlDown()) {
				InsertString is = new InsertString();
				is.setDoc((DefaultStyledDocument) this.getDocument());
				is.setBeforeString("-");
				is.setSelectionStart(this.getSelectionStart());
				is.setAfterString("");
				is.setSelectionEnd(this.getSelectionEnd());
				is.setAttr(attr);
				is.setPostPane(this);
				is.insert();
			}
			break;
		case KeyEvent.VK_B:
			if (e.isControlDown()) {
				System.out.println("asdfas");
				InsertString is = new InsertString();
				is.setDoc((DefaultStyledDocument) this.getDocument());
				is.setBeforeString("<span style=\"font-weight:bold;\">");
				is.setSelectionStart(this.getSelectionStart());
				is.setAfterString("</span>");
				is.setSelectionEnd(this.getSelectionEnd());
				is.setAttr(attr);
				is.setPostPane(this);
				is.insert();
			}
			break;
		case KeyEvent.VK_D:
			if (e.isControlDown()) {
				{
					InsertString is = new InsertString();
					is.setDoc((DefaultStyledDocument) this.getDocument());
					is.setBeforeString("<del>");
					is.setSelectionStart(this.getSelectionStart());
					is.setAfterString("</del>");
					is.setSelectionEnd(this.getSelectionEnd());
					is.setAttr(attr);
					is.setPostPane(this);
					is.insert();
				}
			}
			break;
		case KeyEvent.VK_I:
			if (e.isControlDown()) {
				{
					InsertString is = new InsertString();
					is.setDoc((DefaultStyledDocument) this.getDocument());
					is.setBeforeString("<span style=\"font-style:italic;\">");
					is.setSelectionStart(this.getSelectionStart());
					is.setAfterString("</span>");
					is.setSelectionEnd(this.getSelectionEnd());
					is.setAttr(attr);
					is.setPostPane(this);
					is.insert();
				}
			}
			break;
		case KeyEvent.VK_F:
			if (e.isControlDown()) {
				// Index i of the combo box selects entry i here; for example, index 2 gives the
				// "large" span and index 6 gives "xx-small".
				String[] fontSizeStrings = {
						"<span style=\"font-size:xx-large;\">",
						"<span style=\"font-size:x-large;\">",
						"<span style=\"font-size:large;\">",
						"<span style=\"font-size:medium;\">",
						"<span style=\"font-size:small;\">",
						"<span style=\"font-size:x-small;\">",
						"<span style=\"font-size:xx-small;\">" };
				int index = fontSizeBox.getSelectedIndex();
				// An index of -1 means nothing is selected in the box, and then no markup is
				// passed on at all.
				if (index != -1) {
					InsertString is = new InsertString();
					is.setDoc((DefaultStyledDocument) this
							.getDocument());
					is.setBeforeString(fontSizeStrings[index]);
					is.setSelectionStart(this.getSelectionStart());
					is.setAfterString("</span>");
					is.setSelectionEnd(this.getSelectionEnd());
					is.setAttr(attr);
					is.setPostPane(this);
					is.insert();

				}

			}
			break;
		case KeyEvent.VK_L:
			if (e.isControlDown()) {
				// The frame only receives the pane, the attributes and the document; no further
				// call is made on it here.
				LinkFrame lf = new LinkFrame();
				lf.setPostPane(this);
				lf.setAttr(attr);
				lf.setDoc((DefaultStyledDocument) this.getDocument());
			}
			break;
		case KeyEvent.VK_Z: {
			// The event is consumed only when an undo actually ran; canUndo guards against the
			// CannotUndoException that undo throws when there is nothing to undo.
			if (e.isControlDown() && undoManager.canUndo()) {
				undoManager.undo();
				e.consume();
			}
			break;
		}
		case KeyEvent.VK_Y: {
			// Mirrors Ctrl+Z: redo runs, and the event is consumed, only when canRedo reports
			// something to redo.
			if (e.isControlDown() && undoManager.canRedo()) {
				undoManager.redo();
				e.consume();
			}
			break;
		}
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

}
