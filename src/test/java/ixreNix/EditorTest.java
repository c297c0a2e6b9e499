/*
 * Drives the editor window through GuiTest's event-thread helpers. Each test opens a fresh
 * SwingGUI, usually puts abc in the editor with b selected, and then triggers a button, Ctrl
 * shortcut, combo box, dialog or popup item. It then compares the editor text that results.
 * Shortcuts are fed to the pane's key listeners directly, and popup items are clicked through the
 * menu selection path, so no window focus or real input is needed. The font and file tests also
 * check what is written to disk and what a later window reads back.
 */
package ixreNix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

import org.junit.Test;

public class EditorTest extends GuiTest {

	private static final String BOLD = "<span style=\"font-weight:bold;\">";

	/** Puts abc in the editor with b selected. */
	private static MouseClickedTextPane select(SwingGUI gui) throws Exception {
		MouseClickedTextPane pane = field(gui, "postPane");
		edt(() -> {
			pane.setText("abc");
			pane.select(1, 2);
		});
		return pane;
	}

	@Test
	public void startOpensMainWindowAndPasswordDialog() throws Exception {
		open();
		Window password = frame("Password");
		assertEquals("root", ((JTextField) field(password, "idField")).getText());
		assertEquals("root", new String(((JPasswordField) field(password, "passwordField")).getPassword()));
	}

	@Test
	public void markupButtonsWrapTheSelection() throws Exception {
		SwingGUI gui = open();
		String[][] cases = {
				{ "boldButton", "a" + BOLD + "b</span>c" },
				{ "italicButton", "a<span style=\"font-style:italic;\">b</span>c" },
				{ "delButton", "a<del>b</del>c" },
				{ "keyWordButton", "a[[b]]c" },
				{ "ulButton", "a-bc" },
				{ "olButton", "a+bc" },
				{ "quotButton", "a>>b<<c" },
				{ "footButton", "a((b))c" } };
		for (String[] c : cases) {
			// The selection is reset before every case, because each wrap changes the text.
			MouseClickedTextPane pane = select(gui);
			edt(((AbstractButton) field(gui, c[0]))::doClick);
			assertEquals(c[0], c[1], get(pane::getText));
		}
		MouseClickedTextPane pane = select(gui);
		// Choosing an entry in the font-size box wraps the selection at once, with no button
		// press, and index 0 gives xx-large.
		edt(() -> ((JComboBox<?>) field(gui, "fontSizeBox")).setSelectedIndex(0));
		assertEquals("a<span style=\"font-size:xx-large;\">b</span>c", get(pane::getText));
		select(gui);
		edt(() -> {
			// With the caret at the end of abc, choosing category entry 1 is expected to append
			// *[udon] there.
			pane.setCaretPosition(3);
			((JComboBox<?>) field(gui, "categoryBox")).setSelectedIndex(1);
		});
		assertEquals("abc*[udon]", get(pane::getText));
	}

	private static void press(MouseClickedTextPane pane, int keyCode) throws Exception {
		edt(() -> {
			// The event carries CTRL_DOWN_MASK and is handed to each key listener directly, so the
			// shortcut runs without the pane having focus.
			KeyEvent e = new KeyEvent(pane, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, keyCode, KeyEvent.CHAR_UNDEFINED);
			for (KeyListener l : pane.getKeyListeners()) {
				l.keyPressed(e);
			}
		});
	}

	@Test
	public void ctrlShortcutsWrapTheSelectionAndUndoRedo() throws Exception {
		SwingGUI gui = open();
		Object[][] cases = {
				{ KeyEvent.VK_K, "a[[b]]c" },
				{ KeyEvent.VK_O, "a+bc" },
				{ KeyEvent.VK_U, "a-bc" },
				{ KeyEvent.VK_B, "a" + BOLD + "b</span>c" },
				{ KeyEvent.VK_D, "a<del>b</del>c" },
				{ KeyEvent.VK_I, "a<span style=\"font-style:italic;\">b</span>c" },
				{ KeyEvent.VK_F, "a<span style=\"font-size:medium;\">b</span>c" } };
		for (Object[] c : cases) {
			MouseClickedTextPane pane = select(gui);
			press(pane, (Integer) c[0]);
			assertEquals(c[1], get(pane::getText));
		}
		MouseClickedTextPane pane = field(gui, "postPane");
		// Each wrap is undone in two steps, closing tag first. One Ctrl+Z leaves the opening span,
		// a second returns to abc, and Ctrl+Y restores only the opening span.
		press(pane, KeyEvent.VK_Z);
		assertEquals("a<span style=\"font-size:medium;\">bc", get(pane::getText));
		press(pane, KeyEvent.VK_Z);
		assertEquals("abc", get(pane::getText));
		press(pane, KeyEvent.VK_Y);
		assertEquals("a<span style=\"font-size:medium;\">bc", get(pane::getText));
		press(pane, KeyEvent.VK_L);
		assertTrue(frame("link") instanceof LinkFrame);
	}

	@Test
	public void fontDialogStylesTheEditorAndItsSaveIsAppliedAtStart() throws Exception {
		SwingGUI gui = open();
		MouseClickedTextPane pane = select(gui);
		edt(((JMenuItem) field(gui, "fontItem"))::doClick);
		FontFrame ff = (FontFrame) frame("font");
		JComboBox<?> nameBox = field(ff, "nameBox");
		String name = nameBox.getItemAt(1).toString();
		edt(() -> {
			nameBox.setSelectedIndex(1);
			((JComboBox<?>) field(ff, "styleBox")).setSelectedIndex(1);
			((JComboBox<?>) field(ff, "sizeBox")).setSelectedIndex(20);
		});
		// Offset 2 is the c after the selected b, so these checks expect the font change to reach
		// text outside the selection.
		AttributeSet a = pane.getStyledDocument().getCharacterElement(2).getAttributes();
		assertEquals(name, StyleConstants.getFontFamily(a));
		assertTrue(StyleConstants.isBold(a));
		assertEquals(20, StyleConstants.getFontSize(a));

		edt(((AbstractButton) field(ff, "saveButton"))::doClick);
		Properties prop = properties("HDWfont.properties");
		assertEquals(name, prop.getProperty("name"));
		assertEquals("BOLD", prop.getProperty("style"));
		assertEquals("20", prop.getProperty("size"));
		MouseClickedTextPane next = field(open(), "postPane");
		// The saved font reaches the new window's pane asynchronously, so the test polls until the
		// size is 20 before comparing the whole font.
		waitFor(() -> next.getFont().getSize() == 20);
		assertEquals(new Font(name, Font.BOLD, 20), next.getFont());
	}

	/** Answers the file dialog that the menu item opens with the file. */
	private static void chooseFile(SwingGUI gui, String item, File file) throws Exception {
		// invokeLater is used here rather than invokeAndWait, because the click opens a modal file
		// dialog that would block an event-thread task until the dialog closed.
		SwingUtilities.invokeLater(((JMenuItem) field(gui, item))::doClick);
		JFileChooser chooser = inDialog(JFileChooser.class);
		edt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	@Test
	public void fileSaveWritesTheTextAndOpenInsertsItAtTheCaret() throws Exception {
		SwingGUI gui = open();
		MouseClickedTextPane pane = field(gui, "postPane");
		File file = new File("entry.txt").getAbsoluteFile();
		// A file left over from an earlier run is removed first, so that waitFor(file::exists)
		// really waits for this save.
		file.delete();
		edt(() -> pane.setText("first line\nsecond line"));
		chooseFile(gui, "saveItem", file);
		waitFor(file::exists);
		assertEquals("first line\nsecond line", Files.readString(file.toPath()).trim());

		edt(() -> {
			pane.setText("[]");
			// Caret position 1 sits between the brackets, so the opened text has to appear inside
			// them.
			pane.setCaretPosition(1);
		});
		chooseFile(gui, "openItem", file);
		waitFor(() -> pane.getText().length() > 2);
		assertEquals("[first line\nsecond line]", get(pane::getText));

		File missing = new File("missing/entry.txt").getAbsoluteFile();
		// Saving into a directory that does not exist is expected to show an error dialog naming
		// the path.
		chooseFile(gui, "saveItem", missing);
		assertTrue(error().contains(missing.getPath()));
	}

	@Test
	public void colorDialogWrapsTheSelectionInTheChosenColour() throws Exception {
		SwingGUI gui = open();
		MouseClickedTextPane pane = select(gui);
		edt(((AbstractButton) field(gui, "colorButton"))::doClick);
		ColorFrame cf = (ColorFrame) frame("color");
		edt(() -> {
			((JColorChooser) field(cf, "colorChooser")).setColor(new Color(0x12, 0xab, 0x05));
			((AbstractButton) field(cf, "okButton")).doClick();
		});
		assertEquals("a<span style=\"color:#12ab05;\">b</span>c", get(pane::getText));
		assertFalse(cf.isVisible());
	}

	@Test
	public void linkDialogWrapsTheSelectionWithTheUrl() throws Exception {
		SwingGUI gui = open();
		MouseClickedTextPane pane = select(gui);
		edt(((AbstractButton) field(gui, "linkButton"))::doClick);
		LinkFrame lf = (LinkFrame) frame("link");
		edt(() -> {
			((JTextField) field(lf, "urlField")).setText("http://example.com/");
			((AbstractButton) field(lf, "okButton")).doClick();
		});
		assertEquals("a[http://example.com/:title=b]c", get(pane::getText));
		assertFalse(lf.isVisible());
	}

	/** Right-clicks the editor and clicks the menu item. */
	private static void popupItem(MouseClickedTextPane pane, String text) throws Exception {
		edt(() -> {
			// A right-button MOUSE_CLICKED at (5, 5) with the popup-trigger flag set opens the
			// popup, which then heads the menu selection path.
			pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3));
			MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
			for (MenuElement item : ((JPopupMenu) path[0]).getSubElements()) {
				if (((JMenuItem) item).getText().equals(text)) {
					((JMenuItem) item).doClick();
				}
			}
		});
	}

	@Test
	public void rightClickMenuWrapsTheSelectionAndUndoesIt() throws Exception {
		MouseClickedTextPane pane = select(open());
		popupItem(pane, "bold");
		assertEquals("a" + BOLD + "b</span>c", get(pane::getText));
		// Two undos are needed because the bold wrap is recorded as two edits.
		popupItem(pane, "undo");
		popupItem(pane, "undo");
		assertEquals("abc", get(pane::getText));
	}
}
