/*
 * Builds and runs the main editing window: date and title fields, a category box, a row of markup
 * buttons and a styled text pane, all wired to one actionPerformed that switches on each control's
 * action command string. Most markup commands pass InsertString the shared doc, the shared attr
 * and the pane's current selection, together with an opening and a closing string. The doc reports
 * every edit to undoManager, and the pane is handed that same undoManager, attr and fontSizeBox.
 * When the window first opens, one properties file decides between showing PasswordFrame and
 * starting LoginWorker, and a second file sets the pane's font.
 */
package ixreNix;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.util.Properties;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleContext;
import javax.swing.undo.UndoManager;

/**
 * Acts as the listener for its own buttons, combo boxes, menu items and window events, so every
 * control created by the make helpers reports back to actionPerformed here.
 */
public class SwingGUI extends JFrame implements ItemListener, ActionListener, WindowListener{
	private static final long serialVersionUID = 1L;

	/**
	 * Creates the frame on the event dispatch thread; the constructor packs and shows itself, so
	 * nothing else is needed after construction.
	 */
	public static void main(String args[]) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				new SwingGUI();
			}
		});
	}

	private JComboBox categoryBox;
	private JButton sendButton;
	private JLabel stateLabel;
	private JButton boldButton;
	private JButton italicButton;
	private JButton delButton;
	private JComboBox fontSizeBox;
	private JButton colorButton;
	private JButton keyWordButton;
	private JTextField dayField;
	private JButton linkButton;
	private JButton ulButton;
	private JButton olButton;
	private JButton quotButton;
	private JButton footButton;
	private JTextField monthField;
	private JMenuBar jMenuBar1;
	private JMenuItem loginItem;
	private JMenu styleMenu;
	private JMenuItem fontItem;
	private JMenuItem uiItem;
	private JMenu fileMenu;
	private JMenuItem saveItem;
	private JMenuItem openItem;
	private JScrollPane jScrollPane1;
	private MouseClickedTextPane postPane;
	private JTextField titleField;
	private JMenu loginMenu;
	private JTextField yearField;
	private CookieManager manager;
	/**
	 * The single document behind postPane; every insertion, file load and helper frame works on
	 * this instance, so undo history and displayed text stay in step.
	 */
	private DefaultStyledDocument doc;
	private StyleContext sc;
	/**
	 * An empty attribute set shared by every insertString call and handed to the pane and helper
	 * frames, so inserted markup carries no extra styling.
	 */
	private MutableAttributeSet attr;
	/**
	 * Fed by the document listener from makeDefaultStyledDocument and also handed to the pane, so
	 * both share one undo history.
	 */
	UndoManager undoManager;

	/**
	 * The action command, not the visible label, is what actionPerformed matches, so "B" on screen
	 * dispatches as "bold".
	 */
	private JButton makeButton(String s, String command){
		JButton b = new JButton();
		b.setText(s);
		b.addActionListener(this);
		b.setActionCommand(command);
		return b;
	}

	/**
	 * CookieHandler.setDefault makes this manager the handler for the whole JVM, so HTTP
	 * connections opened anywhere in the process share its cookies; ACCEPT_ALL keeps cookies from
	 * any server.
	 */
	private CookieManager makeCookieManager(){
		CookieManager manager = new CookieManager();
		CookieHandler.setDefault(manager);
		manager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
		return manager;
	}

	private CookieStore makeCookieStore(CookieManager manager){
		return manager.getCookieStore();
	}

	/**
	 * The index is selected before the listener is attached, so the initial selection fires no
	 * action event; reversing these steps would insert a category or font-size tag into the empty
	 * document at startup.
	 */
	private JComboBox makeComboBox(ComboBoxModel aModel, String s, int anIndex){
		JComboBox c = new JComboBox();
		c.setModel(aModel);
		c.setSelectedIndex(anIndex);
		c.addActionListener(this);
		c.setActionCommand(s);
		return c;
	}

	/**
	 * Reads the attr, fontSizeBox and undoManager fields at call time, so it must run after all
	 * three are assigned, or the pane would receive null.
	 */
	private MouseClickedTextPane makeTextPane(Document d){
		MouseClickedTextPane t = new MouseClickedTextPane();
		t.setDocument(d);
		t.setAttr(attr);
		t.setFontSizeBox(fontSizeBox);
		t.setUndoManager(undoManager);
		return t;
	}


	/**
	 * The listener looks up the undoManager field only when an edit happens, so that field must be
	 * set before the first edit; the constructor assigns it before building the document.
	 */
	private DefaultStyledDocument makeDefaultStyledDocument(StyleContext s){
		DefaultStyledDocument d = new DefaultStyledDocument(s);
		d.addUndoableEditListener(new UndoableEditListener() {
			@Override
			public void undoableEditHappened(UndoableEditEvent e) {
				undoManager.addEdit(e.getEdit());
			}
		});
		return d;
	}

	/**
	 * The menu text doubles as the action command, so renaming an item's label also changes the
	 * string actionPerformed must match.
	 */
	private JMenuItem makeMenuItem(String text){
		JMenuItem mi = new JMenuItem();
		mi.setText(text);
		mi.setActionCommand(text);
		mi.addActionListener(this);
		return mi;
	}

	/**
	 * メインフレーム.
	 */
	@SuppressWarnings("unchecked")
	public SwingGUI() {
		super("hatenaDiaryWriter");
		addWindowListener(this);
		try {
			// If Nimbus cannot be loaded, any of the four exceptions is swallowed and the current
			// look and feel stays in place.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel");
		} catch (UnsupportedLookAndFeelException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
		}
		// Because a preferred size is set on the frame itself, pack at the end sizes the window to
		// 900 by 500.
		setPreferredSize(new Dimension(900, 500));
		setLocation(200, 200);
		// Closing the window ends the whole JVM, including any worker still running.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		undoManager = new UndoManager();
		attr = new SimpleAttributeSet();
		// CookieManagerの生成.
		manager = makeCookieManager();
		// defaultのCookieStoreの生成.
		makeCookieStore(manager);
		// StyleContextの生成.
		sc = new StyleContext();
		// DefaultStyledDocumentの生成.
		doc = makeDefaultStyledDocument(sc);

		yearField = new JTextField();

		monthField = new JTextField();

		dayField = new JTextField();

		titleField = new JTextField();

		sendButton = makeButton("send","send");

		stateLabel = new JLabel();

		// Index 0 is preselected; choosing an item later inserts a category marker at the caret.
		categoryBox = makeComboBox(new DefaultComboBoxModel<String>(new String[] { "mikan", "udon", "sudati", "katuo"}),"category",0);

		boldButton = makeButton("B", "bold");

		italicButton = makeButton("I", "italic");

		delButton = makeButton("-","del");

		// The item order must match fontSizeStrings in actionPerformed index for index; index 3
		// ("M") is preselected and maps to medium.
		fontSizeBox = makeComboBox(new DefaultComboBoxModel<String>(new String[] { "XXL", "XL", "L", "M", "S", "XS", "XXS" }),"fontSize",3);

		colorButton = makeButton("C", "color");

		keyWordButton = makeButton("K", "keyWord");

		linkButton = makeButton("L", "link");

		ulButton = makeButton("U", "ul");

		olButton = makeButton("O", "ol");

		quotButton = makeButton("q", "quot");

		footButton = makeButton("f", "foot");

		jScrollPane1 = new JScrollPane();

		// Placed after fontSizeBox is created because makeTextPane passes that field to the pane.
		postPane = makeTextPane(doc);

		jMenuBar1 = new JMenuBar();
		loginMenu = new JMenu();
		loginItem = makeMenuItem("login");
		styleMenu = new JMenu();
		fontItem = makeMenuItem("font");
		uiItem = new JMenuItem();
		fileMenu = new JMenu();
		saveItem = makeMenuItem("save");
		openItem = makeMenuItem("open");

		stateLabel.setText("done");

		jScrollPane1.setViewportView(postPane);

		loginMenu.setText("login");
		loginMenu.add(loginItem);
		jMenuBar1.add(loginMenu);
		styleMenu.setText("style");
		styleMenu.add(fontItem);
		uiItem.setText("UI");
		styleMenu.add(uiItem);
		jMenuBar1.add(styleMenu);
		fileMenu.setText("File");
		fileMenu.add(saveItem);
		fileMenu.add(openItem);
		jMenuBar1.add(fileMenu);
		setJMenuBar(jMenuBar1);

		// GroupLayout requires every component to appear in both the horizontal and the vertical
		// group; adding a control to only one of them makes layout fail with an
		// IllegalStateException.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(Alignment.LEADING)
			.addGroup(Alignment.TRAILING, layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(Alignment.TRAILING)
					.addComponent(jScrollPane1, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 581, Short.MAX_VALUE)
					.addComponent(stateLabel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 581, Short.MAX_VALUE)
					.addGroup(Alignment.LEADING, layout.createSequentialGroup()
						.addComponent(yearField, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(monthField, GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE)
						.addGap(1, 1, 1)
						.addComponent(dayField, GroupLayout.DEFAULT_SIZE, 73, Short.MAX_VALUE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(titleField, GroupLayout.DEFAULT_SIZE, 243, Short.MAX_VALUE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(sendButton, GroupLayout.DEFAULT_SIZE, 71, Short.MAX_VALUE))
					.addGroup(Alignment.LEADING, layout.createSequentialGroup()
						.addComponent(categoryBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(boldButton, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(italicButton, GroupLayout.DEFAULT_SIZE, 37, Short.MAX_VALUE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(delButton, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(fontSizeBox, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(colorButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(keyWordButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(linkButton, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(ulButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(olButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(quotButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGap(4, 4, 4)
						.addComponent(footButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
				.addContainerGap())
		);
		// Top to bottom: the date, title and send row, then the toolbar row, then the scroll pane
		// (350 preferred, growing with the window), then the status label.
		layout.setVerticalGroup(
			layout.createParallelGroup(Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(Alignment.BASELINE)
					.addComponent(yearField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(monthField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(dayField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(titleField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(sendButton))
				.addPreferredGap(ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(Alignment.BASELINE)
					.addComponent(categoryBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(boldButton)
					.addComponent(italicButton)
					.addComponent(delButton)
					.addComponent(colorButton)
					.addComponent(keyWordButton)
					.addComponent(linkButton)
					.addComponent(ulButton)
					.addComponent(olButton)
					.addComponent(quotButton)
					.addComponent(footButton)
					.addComponent(fontSizeBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(ComponentPlacement.UNRELATED)
				.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 350, Short.MAX_VALUE)
				.addPreferredGap(ComponentPlacement.RELATED)
				.addComponent(stateLabel)
				.addContainerGap())
		);

		// setVisible fires windowOpened on first display, which is where the login and font setup
		// run.
		pack();
		setVisible(true);
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Commands are matched by exact string equality, so every command set in the constructor
		// needs a branch here or the event is ignored.
		if(e.getActionCommand().equals("send")){
			SendWorker sw = new SendWorker();
			// The button is disabled and relabelled before the worker starts, and the worker
			// receives the button itself.
			sendButton.setEnabled(false);
			sendButton.setText("done");
			sw.setSendButton(sendButton);
			sw.setDayField(dayField);
			sw.setMonthField(monthField);
			sw.setPostPane(postPane);
			sw.setTitleField(titleField);
			sw.setYearField(yearField);
			sw.execute();
		}else if(e.getActionCommand().equals("login")){
			// Gives the password window the same date, title, category and pane references that
			// windowOpened passes, so both login paths fill the same controls.
			PasswordFrame pf = new PasswordFrame();
			pf.setYearField(yearField);
			pf.setMonthField(monthField);
			pf.setDayField(dayField);
			pf.setTitleField(titleField);
			pf.setCategoryBox(categoryBox);
			pf.setPostPane(postPane);
		}else if(e.getActionCommand().equals("font")){
			FontFrame ff = new FontFrame();
			ff.setDoc(doc);
			ff.setPostPane(postPane);
		}else if(e.getActionCommand().equals("category")){
			try {
				String categoryString = "";
				// getSelectedIndex returns -1 when nothing is selected, which leaves the string
				// empty; choosing "udon" inserts "*[udon]" at the caret.
				if(categoryBox.getSelectedIndex()!=-1){
					categoryString = "*[" + categoryBox.getSelectedItem().toString() + "]";
				}
				// Inserting through doc rather than the pane records the insertion in undoManager
				// through the document listener.
				doc.insertString(postPane.getCaretPosition(), categoryString, attr);
			} catch (BadLocationException e1) {
				e1.printStackTrace();
			}
		}else if(e.getActionCommand().equals("bold")){
			// When nothing is selected, selection start and end both equal the caret position, so
			// InsertString receives a zero-length range.
			InsertString is= new InsertString();
			is.setDoc(doc);
			is.setBeforeString("<span style=\"font-weight:bold;\">");
			is.setSelectionStart(postPane.getSelectionStart());
			is.setAfterString("</span>");
			is.setSelectionEnd(postPane.getSelectionEnd());
			is.setAttr(attr);
			is.setPostPane(postPane);
			is.insert();
		}else if(e.getActionCommand().equals("italic")){
			InsertString is= new InsertString();
			is.setDoc(doc);
			is.setBeforeString("<span style=\"font-style:italic;\">");
			is.setSelectionStart(postPane.getSelectionStart());
			is.setAfterString("</span>");
			is.setSelectionEnd(postPane.getSelectionEnd());
			is.setAttr(attr);
			is.setPostPane(postPane);
			is.insert();
		}else if(e.getActionCommand().equals("del")){
			InsertString is= new InsertString();
			is.setDoc(doc);
			is.setBeforeString("<del>");
			is.setSelectionStart(postPane.getSelectionStart());
			is.setAfterString("</del>");
			is.setSelectionEnd(postPane.getSelectionEnd());
			is.setAttr(attr);
			is.setPostPane(postPane);
			is.insert();
		}else if(e.getActionCommand().equals("fontSize")){
			// Indexed by the combo box selection, so this array needs the same seven entries in
			// the same order as fontSizeBox; choosing "XL" (index 1) gives the x-large span.
			String[] fontSizeStrings = new String[]{
					"<span style=\"font-size:xx-large;\">",
					"<span style=\"font-size:x-large;\">",
					"<span style=\"font-size:large;\">",
					"<span style=\"font-size:medium;\">",
					"<span style=\"font-size:small;\">",
					"<span style=\"font-size:x-small;\">",
					"<span style=\"font-size:xx-small;\">"
			};
			int index = fontSizeBox.getSelectedIndex();
			// Guards against -1, which would otherwise throw ArrayIndexOutOfBoundsException on the
			// array lookup.
			if(index!=-1){
				InsertString is= new InsertString();
				is.setDoc(doc);
				is.setBeforeString(fontSizeStrings[index]);
				is.setSelectionStart(postPane.getSelectionStart());
				is.setAfterString("</span>");
				is.setSelectionEnd(postPane.getSelectionEnd());
				is.setAttr(attr);
				is.setPostPane(postPane);
				is.insert();
			}
		}else if(e.getActionCommand().equals("color")){
			// The color, link, font and password frames are only constructed and given references
			// here; any later insertion is left to them.
			ColorFrame cf = new ColorFrame();
			cf.setPostPane(postPane);
			cf.setAttr(attr);
			cf.setDoc(doc);
		}else if(e.getActionCommand().equals("keyWord")){
			InsertString is= new InsertString();
			is.setDoc(doc);
			is.setBeforeString("[[");
			is.setSelectionStart(postPane.getSelectionStart());
			is.setAfterString("]]");
			is.setSelectionEnd(postPane.getSelectionEnd());
			is.setAttr(attr);
			is.setPostPane(postPane);
			is.insert();
		}else if(e.getActionCommand().equals("link")){
			LinkFrame lf = new LinkFrame();
			lf.setPostPane(postPane);
			lf.setAttr(attr);
			lf.setDoc(doc);
		}else if(e.getActionCommand().equals("ul")){
			InsertString is= new InsertString();
			is.setDoc(doc);
			// Lists take only a leading marker, "-" here and "+" for ordered lists, so the
			// after-string is empty.
			is.setBeforeString("-");
			is.setSelectionStart(postPane.getSelectionStart());
			is.setAfterString("");
			is.setSelectionEnd(postPane.getSelectionEnd());
			is.setAttr(attr);
			is.setPostPane(postPane);
			is.insert();
		}else if(e.getActionCommand().equals("ol")){
			InsertString is= new InsertString();
			is.setDoc(doc);
			is.setBeforeString("+");
			is.setSelectionStart(postPane.getSelectionStart());
			is.setAfterString("");
			is.setSelectionEnd(postPane.getSelectionEnd());
			is.setAttr(attr);
			is.setPostPane(postPane);
			is.insert();
		}else if(e.getActionCommand().equals("quot")){
			InsertString is= new InsertString();
			is.setDoc(doc);
			// Quotes use the ">>" and "<<" pair, and footnotes below use "((" and "))".
			is.setBeforeString(">>");
			is.setSelectionStart(postPane.getSelectionStart());
			is.setAfterString("<<");
			is.setSelectionEnd(postPane.getSelectionEnd());
			is.setAttr(attr);
			is.setPostPane(postPane);
			is.insert();
		}else if(e.getActionCommand().equals("foot")){
			InsertString is= new InsertString();
			is.setDoc(doc);
			is.setBeforeString("((");
			is.setSelectionStart(postPane.getSelectionStart());
			is.setAfterString("))");
			is.setSelectionEnd(postPane.getSelectionEnd());
			is.setAttr(attr);
			is.setPostPane(postPane);
			is.insert();
		}else if(e.getActionCommand().equals("save")){
			JFileChooser filechooser = new JFileChooser();
	        // DefaultEditorKit writes the document as plain text, so any character attributes are
	        // not kept in the file.
	        DefaultEditorKit editorkit = new DefaultEditorKit();
	        int selected = filechooser.showSaveDialog(this);
	        if (selected == JFileChooser.APPROVE_OPTION){
	            File fChoosen = filechooser.getSelectedFile();
	            try{
	                OutputStream out = new FileOutputStream(fChoosen);
	                // Writes from offset 0 through the full length, so the whole document is saved
	                // regardless of the selection.
	                editorkit.write(out, doc, 0, doc.getLength());
	                out.close();
	            }catch (Exception ex){
	                ex.printStackTrace();
	                // A failed save is reported to the user in a dialog as well as printed.
	                JOptionPane.showMessageDialog(this, ex.getMessage(), "save", JOptionPane.ERROR_MESSAGE);
	            }
	        }
		}else if(e.getActionCommand().equals("open")){
			DefaultEditorKit editorkit = new DefaultEditorKit();
			// The file is read into a scratch document first, so only its text, not its structure,
			// reaches doc.
			DefaultStyledDocument dsd = new DefaultStyledDocument();
			JFileChooser filechooser = new JFileChooser();
	        int selected = filechooser.showOpenDialog(this);
	        if (selected == JFileChooser.APPROVE_OPTION){
	            File fChoosen = filechooser.getSelectedFile();
	            try{
	                InputStream in = new FileInputStream(fChoosen);
	                editorkit.read(in, dsd, 0);
	                in.close();
	                // The loaded text is inserted at the selection start, adding to the existing
	                // content rather than replacing it, and arrives as a single undoable edit;
	                // failures here are only printed.
	                doc.insertString(postPane.getSelectionStart(), dsd.getText(0, dsd.getLength()), attr);
	            }catch (Exception ex){
	                ex.printStackTrace();
	            }
	        }
		}
	}


	/***
	 * 次のシステムファイル(パスワードやフォント形式)を読みこみます
	 * {@inheritDoc}
	 *
	 */
	@Override
	public void windowOpened(WindowEvent e) {
		// Both names are relative, so they resolve against the process working directory.
		String fileName = "password.properties";
		String fontfileName = "HDWfont.properties";
		Properties prop = new Properties();
		File propfile = new File(fileName);
		// Defaults to "false", so a missing password file leads to the password window.
		String isNotReadPasswordFrame = "false";
		try {
			if(propfile.exists()){
				InputStream stream = new FileInputStream(fileName);
				// loadFromXML expects the XML properties format, not key=value lines.
				prop.loadFromXML(stream);
				isNotReadPasswordFrame = prop.getProperty("notagain");
				stream.close();
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		System.out.println(isNotReadPasswordFrame);
		// Only the exact string "false" opens PasswordFrame; any other stored value, such as
		// "true", starts the automatic login instead.
		if(isNotReadPasswordFrame.equals("false")){
			PasswordFrame pf = new PasswordFrame();
			pf.setYearField(yearField);
			pf.setMonthField(monthField);
			pf.setDayField(dayField);
			pf.setTitleField(titleField);
			pf.setCategoryBox(categoryBox);
			pf.setPostPane(postPane);
		}else{
			// Sending and editing are locked while LoginWorker runs, and the worker receives the
			// button and pane it may need to change.
			sendButton.setEnabled(false);
			sendButton.setText("Connecting");
			postPane.setEditable(false);
			LoginWorker lw = new LoginWorker();
			lw.setYearField(yearField);
			lw.setMonthField(monthField);
			lw.setDayField(dayField);
			lw.setTitleField(titleField);
			lw.setSendButton(sendButton);
			lw.setCategoryBox(categoryBox);
			lw.setPostPane(postPane);
			lw.execute();
			System.out.println("asd");
		}

		File fontfile = new File(fontfileName);
		try {
			if(fontfile.exists()){
				InputStream stream = new FileInputStream(fontfileName);
				// Loads into the same prop object, so keys from the password file stay, while
				// name, style and size from this file replace any keys of the same name.
				prop.loadFromXML(stream);
				String name = prop.getProperty("name");
				String stringstyle = prop.getProperty("style");
				int size = Integer.parseInt(prop.getProperty("size"));
				stream.close();
				// An unrecognised style string keeps PLAIN; for example "BOLD" with size 14 yields
				// a 14-point bold font.
				int style = Font.PLAIN;
				if(stringstyle.equals("PLAIN")){
					style = Font.PLAIN;
				}else if(stringstyle.equals("BOLD")){
					style = Font.BOLD;
				}else if(stringstyle.equals("ITALIC")){
					style = Font.ITALIC;
				}
				Font f = new Font(name, style, size);
				// Sets only the pane's display font; the document text and the tags it contains
				// are unchanged.
				postPane.setFont(f);
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * The remaining WindowListener methods are required by the interface and do nothing.
	 */
	@Override
	public void windowIconified(WindowEvent e) {
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
	}

	@Override
	public void windowClosing(WindowEvent e) {
	}

	@Override
	public void windowClosed(WindowEvent e) {
	}

	@Override
	public void windowActivated(WindowEvent e) {
	}
}
