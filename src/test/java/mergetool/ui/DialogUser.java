package mergetool.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Plays the user who answers the modal dialogs a program path opens: the path runs on the event
 * thread while a second thread finds the dialogs, types into them and presses their buttons.
 */
public class DialogUser {

    public interface Steps { void run() throws Exception; }

    /**
     * Starts the user's steps, runs the path on the event thread until it returns, and rethrows
     * what went wrong on either side. A failing user disposes the open windows so the path ends.
     */
    public static void answer(Steps path, Steps user) throws Throwable {
        Throwable[] failure = new Throwable[2];
        Thread thread = new Thread(() -> {
            try {
                user.run();
            } catch (Throwable t) {
                failure[0] = t;
                SwingUtilities.invokeLater(() -> {
                    for (Window w : Window.getWindows()) if (w.isShowing()) w.dispose();
                });
            }
        });
        thread.start();
        SwingUtilities.invokeAndWait(() -> {
            try {
                path.run();
            } catch (Throwable t) {
                failure[1] = t;
            }
        });
        thread.join(20000);
        if (failure[0] != null) throw failure[0];
        if (failure[1] != null) throw failure[1];
    }

    /** Waits until a window of that class shows, and returns it. */
    public static <T extends Window> T await(Class<T> type) throws InterruptedException {
        return type.cast(await(w -> type.isInstance(w), type.getSimpleName()));
    }

    static Window await(Predicate<Window> wanted, String what) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) if (w.isShowing() && wanted.test(w)) return w;
            Thread.sleep(50);
        }
        throw new AssertionError("no " + what + " was shown");
    }

    /** Waits for a message box, closes it as its OK button would, and returns its message. */
    public static String answerMessage() throws Exception {
        Window box = await(w -> !find(w, JOptionPane.class).isEmpty(), "message");
        JOptionPane pane = (JOptionPane) find(box, JOptionPane.class).get(0);
        SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
        for (int i = 0; i < 100 && box.isShowing(); i++) Thread.sleep(20);
        return String.valueOf(pane.getMessage());
    }

    /** Answers every message or question with OK (Yes) until done, however many come. */
    public static void answerMessagesUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            for (Window w : Window.getWindows()) {
                List<Component> panes = find(w, JOptionPane.class);
                if (w.isShowing() && !panes.isEmpty())
                    SwingUtilities.invokeAndWait(() -> ((JOptionPane) panes.get(0)).setValue(JOptionPane.OK_OPTION));
            }
            Thread.sleep(50);
        }
    }

    /** Types the texts into the window's text fields, in their order in the window. */
    public static void type(Window w, String... texts) throws Exception {
        List<Component> fields = find(w, JTextField.class);
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < texts.length; i++) ((JTextField) fields.get(i)).setText(texts[i]);
        });
    }

    /** Clicks the window's button with that text without waiting, since it may open a dialog. */
    public static void press(Window w, String text) {
        for (Component c : find(w, AbstractButton.class)) {
            AbstractButton button = (AbstractButton) c;
            if (text.equals(button.getText())) {
                SwingUtilities.invokeLater(button::doClick);
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    static List<Component> find(Container c, Class<?> type) {
        List<Component> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) found.add(child);
            if (child instanceof Container) found.addAll(find((Container) child, type));
        }
        return found;
    }
}
