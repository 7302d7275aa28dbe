/*
 * Helpers that start the editor once and then drive it the way a user would: menu items by text,
 * buttons by label, map cells as pixel presses, and private fields through reflection. Swing work
 * runs through onEdt, which waits for it and rethrows its exception on the test thread. Actions
 * that open a modal dialog go through dialogMessage instead, because the dialog would keep
 * invokeAndWait blocked until it closed.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Starts the editor once per test class (each class runs in its own JVM, in a copy of data/). */
public abstract class EditorTestSupport {

	/**
	 * These must match the directory that Main probes for stage files.
	 */
	static final String TILED = "C:\\Users\\user\\Documents\\flash\\Android\\Lahinote\\tiled map\\";
	static final String EDITOR = "C:\\Users\\user\\Documents\\flash\\Android\\Lahinote\\mapEditor\\";

	@org.junit.BeforeClass
	public static void startEditor() throws Exception {
		// Main.frame is set once main has run, so a second subclass in the same JVM reuses the
		// running editor.
		if(Main.frame == null) onEdt(() -> Main.main(new String[0]));
	}

	interface EdtAction { void run() throws Exception; }

	static void onEdt(EdtAction action) throws Exception {
		// The array carries a caught exception out of the lambda so it is rethrown unwrapped;
		// Errors such as AssertionError are not caught here and reach the caller wrapped by
		// invokeAndWait.
		Exception[] thrown = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try { action.run(); } catch(Exception e) { thrown[0] = e; }
		});
		if(thrown[0] != null) throw thrown[0];
	}

	/** Opens a layer the way the map list's button does. */
	static void open(int mapIndex, int layerIndex) throws Exception {
		onEdt(() -> Main.setEditMapIndex(mapIndex, layerIndex));
	}

	static void selectTab(int index) throws Exception {
		onEdt(() -> Main.tabbedPane.setSelectedIndex(index));
	}

	static void menu(String text) throws Exception {
		onEdt(() -> {
			for(int m = 0; m < Main.frame.getJMenuBar().getMenuCount(); m++){
				JMenu menu = Main.frame.getJMenuBar().getMenu(m);
				for(int i = 0; i < menu.getItemCount(); i++){
					JMenuItem item = menu.getItem(i);
					if(item.getText().equals(text)){ item.doClick(); return; }
				}
			}
			// Stops the test when no menu holds an item with that text.
			throw new AssertionError("no menu item " + text);
		});
	}

	/** Presses at cell (x1, y1), drags to (x2, y2) and releases there, on the map view. */
	static void drag(int x1, int y1, int x2, int y2, boolean right) throws Exception {
		onEdt(() -> dragOnEdt(x1, y1, x2, y2, right));
	}

	static void dragOnEdt(int x1, int y1, int x2, int y2, boolean right) {
		// Each event uses the cell corner plus 2 px, so cell (3,4) at 16 px becomes (50,66), and
		// the release carries no button mask.
		int ts = Main.tileSize, button = right ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
		int mask = right ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
		Component c = Main.mainPanel;
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, mask, x1 * ts + 2, y1 * ts + 2, 1, false, button));
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, 0, mask, x2 * ts + 2, y2 * ts + 2, 1, false, button));
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, x2 * ts + 2, y2 * ts + 2, 1, false, button));
	}

	static void click(int x, int y) throws Exception {
		// In range modes this gives a 1 x 1 range.
		drag(x, y, x, y, false);
	}

	/**
	 * Searches depth first and returns the first match; a null text matches any component of the
	 * type, while a non-null text only matches buttons with that label.
	 */
	static <T extends Component> T find(Container root, Class<T> type, String text) {
		for(Component c : root.getComponents()){
			if(type.isInstance(c) && (text == null || (c instanceof AbstractButton && text.equals(((AbstractButton)c).getText()))))
				return type.cast(c);
			if(c instanceof Container){
				T found = find((Container)c, type, text);
				if(found != null) return found;
			}
		}
		return null;
	}

	static void press(Container root, String buttonText) throws Exception {
		// A missing button gives a NullPointerException, which onEdt rethrows.
		onEdt(() -> find(root, AbstractButton.class, buttonText).doClick());
	}

	/** The newest showing window of a type, e.g. a frame a button opened. */
	static <T extends Window> T window(Class<T> type) {
		// Keeps the last match in Window.getWindows order and returns null when none of that type
		// is showing.
		T found = null;
		for(Window w : Window.getWindows())
			if(type.isInstance(w) && w.isShowing()) found = type.cast(w);
		return found;
	}

	/** Runs an action that is to show a message dialog, and returns the message after closing it. */
	static String dialogMessage(Runnable action) throws Exception {
		// Polls every 25 ms for up to 5 s and returns null when no dialog appears; any showing
		// JDialog counts, so no other dialog may be open.
		SwingUtilities.invokeLater(action);
		for(int i = 0; i < 200; i++){
			Thread.sleep(25);
			JDialog dialog = window(JDialog.class);
			if(dialog != null){
				String message = String.valueOf(find(dialog.getContentPane(), JOptionPane.class, null).getMessage());
				// After the dispose, an empty invokeAndWait lets the code after the dialog finish
				// before the caller goes on.
				SwingUtilities.invokeAndWait(dialog::dispose);
				SwingUtilities.invokeAndWait(() -> {});
				return message;
			}
		}
		return null;
	}

	/**
	 * Only finds fields declared on the owner's own class, and sets the text on the event thread.
	 */
	static void set(Object owner, String field, String text) throws Exception {
		Field f = owner.getClass().getDeclaredField(field);
		f.setAccessible(true);
		Object component = f.get(owner);
		onEdt(() -> component.getClass().getMethod("setText", String.class).invoke(component, text));
	}

	static String text(Object owner, String field) throws Exception {
		Field f = owner.getClass().getDeclaredField(field);
		f.setAccessible(true);
		// Reads the text on the calling thread, not on the event thread.
		return (String) f.get(owner).getClass().getMethod("getText").invoke(f.get(owner));
	}

	static String read(String fileName) throws Exception {
		// Reads the file as UTF-8 so the Japanese names compare as written.
		return new String(Files.readAllBytes(new File(fileName).toPath()), "UTF-8");
	}
}
