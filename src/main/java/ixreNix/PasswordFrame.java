/*
 * Shows a small Swing window that asks for an ID and a password, pre-filled from an XML properties
 * file in the working directory when that file exists and from fixed values otherwise. The
 * constructor builds the window and makes it visible at once, so callers construct it first and
 * then pass in the date, title, category and post widgets through the setters before the user
 * presses OK. On OK, actionPerformed hands the entered ID, password and checkbox state to
 * PassWordProperties, passes every collected widget to a LoginWorker, starts it, then hides and
 * disposes this frame. Any widget whose setter was never called reaches the worker as null.
 */
package ixreNix;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class PasswordFrame extends JFrame implements ActionListener {
	private static final long serialVersionUID = 1L;
	private JButton okButton;
	private JCheckBox notAgainBox;
	private JPasswordField passwordField;
	private JTextField idField;
	private MouseClickedTextPane postPane;

	private JTextField yearField;

	public void setCategoryBox(JComboBox categoryBox) {
		this.categoryBox = categoryBox;
	}

	private JTextField monthField;
	private JTextField dayField;
	private JTextField titleField;
	private JComboBox categoryBox;

	public void setPostPane(MouseClickedTextPane postPane) {
		this.postPane = postPane;
	}

	public void setYearField(JTextField yearField) {
		this.yearField = yearField;
	}

	public void setMonthField(JTextField monthField) {
		this.monthField = monthField;
	}

	public void setDayField(JTextField dayField) {
		this.dayField = dayField;
	}

	public void setTitleField(JTextField titleField) {
		this.titleField = titleField;
	}

	/**
	 * Resolved against the working directory; the constructor reads it with loadFromXML, so it
	 * must be in the XML properties format and hold the keys "ID" and "password".
	 */
	public static final String fileName = "password.properties";

	/**
	 * The action command is set to the label, so actionPerformed tells buttons apart by their
	 * text; the OK button is matched by the string "OK".
	 */
	private JButton makeButton(String name) {
		JButton button = new JButton();
		button.setText(name);
		button.addActionListener(this);
		button.setActionCommand(name);
		return button;
	}

	public PasswordFrame() {
		super("Password");

		// If Nimbus cannot be loaded, the exception is ignored and the look and feel already in
		// place stays.
		try {
			UIManager
					.setLookAndFeel("com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel");
		} catch (UnsupportedLookAndFeelException | ClassNotFoundException
				| InstantiationException | IllegalAccessException ex) {
		}
		this.setPreferredSize(new Dimension(400, 100));
		this.setLocation(300, 300);
		// Closing the window only hides it, so no LoginWorker is started unless OK is pressed.
		this.setDefaultCloseOperation(PasswordFrame.HIDE_ON_CLOSE);
		idField = new JTextField();
		passwordField = new JPasswordField();
		notAgainBox = new JCheckBox();
		okButton = makeButton("OK");
		File propfile = new File(fileName);
		Properties prop = new Properties();
		if (propfile.exists()) {
			InputStream is;
			try {

				is = new FileInputStream(fileName); // 読み込み
				prop.loadFromXML(is); // プロパティの読み出し
				// A key missing from the file gives null, and setText(null) leaves the field
				// empty.
				String id = prop.getProperty("ID"); // プロパティの取得
				String password = prop.getProperty("password"); // プロパティの取得
				idField.setText(id);
				passwordField.setText(password);
				is.close(); // InputStreamをクローズ
			} catch (InvalidPropertiesFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			idField.setText("root");
			passwordField.setText("root");
		}
		notAgainBox.setText("Use this as the default and do not ask again");

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// The ID field is fixed at 167 pixels and the password field takes the rest of the first
		// row; on the second row the checkbox stretches and pushes OK to the right edge.
		layout.setHorizontalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addContainerGap()
								.addGroup(
										layout.createParallelGroup(
												GroupLayout.Alignment.LEADING)
												.addGroup(
														GroupLayout.Alignment.TRAILING,
														layout.createSequentialGroup()
																.addComponent(
																		notAgainBox,
																		GroupLayout.DEFAULT_SIZE,
																		GroupLayout.DEFAULT_SIZE,
																		Short.MAX_VALUE)
																.addPreferredGap(
																		LayoutStyle.ComponentPlacement.UNRELATED)
																.addComponent(
																		okButton))
												.addGroup(
														layout.createSequentialGroup()
																.addComponent(
																		idField,
																		GroupLayout.PREFERRED_SIZE,
																		167,
																		GroupLayout.PREFERRED_SIZE)
																.addPreferredGap(
																		LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(
																		passwordField,
																		GroupLayout.DEFAULT_SIZE,
																		142,
																		Short.MAX_VALUE)))
								.addContainerGap()));
		layout.setVerticalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addContainerGap()
								.addGroup(
										layout.createParallelGroup(
												GroupLayout.Alignment.BASELINE)
												.addComponent(
														idField,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE)
												.addComponent(
														passwordField,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										layout.createParallelGroup(
												GroupLayout.Alignment.BASELINE)
												.addComponent(okButton)
												.addComponent(notAgainBox))
								.addContainerGap(
										32,
										Short.MAX_VALUE)));
		// Because the preferred size was set to 400 by 100 above, pack gives the frame exactly
		// that size.
		pack();
		this.setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("OK")) {
			// The checkbox state is turned into the text "true" or "false" because
			// PassWordProperties takes it as a string.
			String notAgain = "";
			if (notAgainBox.isSelected()) {
				notAgain = "true";
			} else {
				notAgain = "false";
			}
			// The button is disabled and relabelled before the worker starts, and the same button
			// is handed to the worker through setOkButton, so the worker keeps a reference to it
			// after this frame is disposed.
			okButton.setEnabled(false);
			okButton.setText("Connect");
			PassWordProperties pp = new PassWordProperties();
			pp.setID(idField.getText());
			// getPassword returns a char array, which is turned into a String here.
			pp.setPassword(new String(passwordField.getPassword()));
			pp.setNotAgain(notAgain);
			pp.makeProperties();
			LoginWorker lw = new LoginWorker();
			lw.setYearField(yearField);
			lw.setMonthField(monthField);
			lw.setDayField(dayField);
			lw.setTitleField(titleField);
			lw.setOkButton(okButton);
			lw.setCategoryBox(categoryBox);
			lw.setPostPane(postPane);
			lw.execute();
			this.setVisible(false);
			this.dispose();

		}
	}
}
