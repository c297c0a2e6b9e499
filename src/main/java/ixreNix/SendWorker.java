/*
 * A background task that gathers stored values from password.properties plus the current pane and
 * field contents, passes them to a HatenaHTTPMethod, and calls its submit method. doInBackground
 * runs off the event thread and done runs on it, so the send button is restored and any failure is
 * reported after the work ends. Every setter should be called before execute, since doInBackground
 * and done read these fields directly.
 */
package ixreNix;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingWorker;

public class SendWorker extends SwingWorker<Void, Void> {

	/**
	 * One instance per worker; because a SwingWorker can run only once, each send needs a new
	 * SendWorker and so gets a fresh hm.
	 */
	final HatenaHTTPMethod hm = new HatenaHTTPMethod();
	private JButton sendButton;

	public void setSendButton(JButton sendButton) {
		this.sendButton = sendButton;
	}

	private MouseClickedTextPane postPane;
	private JTextField yearField;
	private JTextField monthField;
	private JTextField dayField;
	private JTextField titleField;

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

	public void setPostPane(MouseClickedTextPane postPane) {
		this.postPane = postPane;
	}

	@Override
	protected Void doInBackground() throws Exception {
		String fileName = "password.properties"; // ファイル名
		File propfile = new File(fileName);
		Properties prop = new Properties();
		// A missing file is skipped without notice and the submit still runs. getProperty returns
		// null for any key the file lacks, and those nulls are passed to hm as they are.
		if (propfile.exists()) {
			InputStream is; // 読み込み
			try {
				is = new FileInputStream(fileName); // 読み込み
				prop.loadFromXML(is); // プロパティの読み出し
				hm.setId(prop.getProperty("ID"));
				hm.setValueDummy(prop.getProperty("Dummy"));
				hm.setValueRkm(prop.getProperty("Rkm"));
				hm.setValueTimestamp(prop.getProperty("Timestamp"));// プロパティの取得
				hm.setValueDate(prop.getProperty("Date"));// プロパティの取得
				is.close(); // InputStreamをクローズ
			} catch (InvalidPropertiesFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		hm.setBodyString(postPane.getText());
		hm.setValueYear(yearField.getText());
		hm.setValueMonth(monthField.getText());
		hm.setValueDay(dayField.getText());
		hm.setValueTitle(titleField.getText());
		hm.submit();
		return null;
	}

	@Override
	protected void done() {
		// The label and enabled state are restored on success and failure alike.
		sendButton.setText("send");
		sendButton.setEnabled(true);
		// 投稿の失敗を知らせる
		try {
			get();
		} catch (InterruptedException | ExecutionException e) {
			// get rethrows any exception from doInBackground wrapped in an ExecutionException,
			// whose message is shown in an error dialog placed over the send button.
			JOptionPane.showMessageDialog(sendButton, e.getMessage(), "send", JOptionPane.ERROR_MESSAGE);
		}
	}
}
