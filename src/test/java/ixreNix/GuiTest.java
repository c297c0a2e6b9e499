/*
 * Shared helpers for Swing tests. Every UI access runs on the event thread through edt or get,
 * private fields are read by reflection, and waitFor polls for windows, dialogs and files that
 * appear asynchronously. clean runs before and after each test: it disposes every window and
 * deletes the login and font files, so no saved state carries over from one test to the next.
 */
package ixreNix;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;

/** Opens the program's windows on the event thread, finds their parts, and closes them after each test. */
public abstract class GuiTest {

	@Before
	@After
	public void clean() throws Exception {
		edt(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
		new File(PasswordFrame.fileName).delete();
		new File("HDWfont.properties").delete();
	}

	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static <T> T get(Callable<T> c) throws Exception {
		FutureTask<T> task = new FutureTask<>(c);
		SwingUtilities.invokeAndWait(task);
		// Any exception thrown by the callable comes out here, wrapped in an ExecutionException.
		return task.get();
	}

	static void waitFor(BooleanSupplier condition) throws Exception {
		for (int i = 0; !get(condition::getAsBoolean); i++) {
			// With 300 polls 50 ms apart, the wait gives up after about 15 seconds, plus the time
			// each check takes on the event thread.
			if (i == 300) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) {
		try {
			// getDeclaredField looks only at the object's runtime class and not at its
			// superclasses, so a field inherited from a parent class is not found.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static Frame frame(String title) throws Exception {
		Frame[] found = new Frame[1];
		waitFor(() -> {
			for (Frame f : Frame.getFrames()) {
				// If several visible frames share the title, the last one in getFrames order is
				// returned.
				if (f.isVisible() && f.getTitle().equals(title)) {
					found[0] = f;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			// The search is depth-first: each component is tested before its descendants, and the
			// first match is returned.
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			T found = child instanceof Container ? find((Container) child, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The part of the type in a dialog that shows. */
	static <T> T inDialog(Class<T> type) throws Exception {
		Object[] found = new Object[1];
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isVisible()) {
					found[0] = find((JDialog) w, type);
				}
			}
			return found[0] != null;
		});
		return type.cast(found[0]);
	}

	/** The message of the error dialog that shows, which it then closes. */
	static String error() throws Exception {
		JOptionPane pane = inDialog(JOptionPane.class);
		edt(() -> SwingUtilities.getWindowAncestor(pane).dispose());
		// The message is read after the window is disposed, since the JOptionPane object still
		// holds it.
		return String.valueOf(pane.getMessage());
	}

	static SwingGUI open() throws Exception {
		SwingGUI gui = get(SwingGUI::new);
		frame("hatenaDiaryWriter");
		return gui;
	}

	/** The settings file as it stands, or nothing while it is missing or half written. */
	static Properties properties(String fileName) {
		Properties prop = new Properties();
		try (InputStream in = new FileInputStream(fileName)) {
			prop.loadFromXML(in);
		} catch (Exception e) {
			// Any read or parse failure yields empty properties, so callers keep polling with
			// waitFor until the XML file is complete.
			prop.clear();
		}
		return prop;
	}
}
