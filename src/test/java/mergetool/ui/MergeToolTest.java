/*
 * Starts the program once for the whole class by calling main on the event thread, then checks the
 * shared main window. The tests cover its title and bars, that every registered action can be
 * reached from a menu or a tool bar, that actions enable and disable as documents open and close,
 * Help and the log pane, and Exit. The tests share the one MergeTool instance, so those that open
 * a project close it or remove their documents again. The exit test catches System.exit with a
 * SecurityManager, so the test JVM keeps running while the exit code is recorded.
 */
package mergetool.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import mergetool.util.MTConstants;
import mergetool.util.resources.Translator;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main window: its start, its bars, the rules that enable the actions, Help and Exit.
 */
public class MergeToolTest {

    static MergeTool mergeTool;
    static JFrame frame;

    @BeforeClass
    public static void start() throws Exception {
        // main builds the window on the event thread; getInstance then returns the instance main
        // made.
        SwingUtilities.invokeAndWait(() -> MergeTool.main(new String[0]));
        mergeTool = MergeTool.getInstance();
        frame = mergeTool.getFrame();
    }

    @Test
    public void startShowsTheMainWindow() {
        assertNotNull(frame);
        assertTrue(frame.isShowing());
        assertEquals("MergeTool", frame.getTitle());
        assertEquals(7, mergeTool.getMenubar().getMenuCount());
        // With no project open, the tree root shows the NoProject text.
        assertEquals(Translator.getString("NoProject"), mergeTool.getProjectTree().getModel().getRoot().toString());
        assertEquals("Messages", mergeTool.logDiagTab.getTitleAt(0));
        assertEquals("Diagnostics", mergeTool.logDiagTab.getTitleAt(1));
        assertEquals(2, mergeTool.traceabilityTab.getTabCount());
    }

    @Test
    public void barsReachEveryRegisteredAction() {
        Set<String> reached = new HashSet<String>();
        JMenuBar bar = mergeTool.getMenubar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenu menu = bar.getMenu(i);
            for (int j = 0; j < menu.getItemCount(); j++) {
                // getItem returns null for separators, which are skipped.
                if (menu.getItem(j) != null) {
                    // Menu items contribute their action's NAME; it is checked against the action
                    // map keys below, so each action's name must equal its key.
                    reached.add((String) menu.getItem(j).getAction().getValue(Action.NAME));
                }
            }
        }
        collectToolBars(frame, reached);
        for (Object key : mergeTool.getCurrentActionMap().allKeys()) {
            assertTrue(key + " is in no menu or tool bar", reached.contains(key));
        }
    }

    /**
     * Walks the component tree depth first. A tool bar's direct children are read, but the search
     * does not go deeper into the tool bar.
     */
    static void collectToolBars(Component c, Set<String> reached) {
        if (c instanceof JToolBar) {
            for (Component b : ((JToolBar) c).getComponents()) {
                if (b instanceof AbstractButton) {
                    // Tool bar buttons contribute their action command rather than their action's
                    // name.
                    reached.add(((AbstractButton) b).getActionCommand());
                }
            }
        } else if (c instanceof java.awt.Container) {
            for (Component child : ((java.awt.Container) c).getComponents()) {
                collectToolBars(child, reached);
            }
        }
    }

    @Test
    public void actionsFollowTheOpenDocuments() throws Throwable {
        File dir = Files.createTempDirectory("mt").toFile();
        DialogUser.answer(() -> {
            // Runs on the event thread through answer, with no dialog to answer, because inserting
            // a view opens it in the window.
            mergeTool.getProjectManager().openProjectNew(MTConstants.TYPE_ERD, "P", dir.getPath(), "");
            mergeTool.getProjectManager().insertView("A", new File(dir, "A.xml").toURI().toURL());
        }, () -> { });
        assertTrue(action("FileSave").isEnabled());
        assertTrue(action("ShapeToFront").isEnabled());
        // The association button of the marquee handler follows the open documents too.
        assertTrue(mergeTool.getMarqueeHandler().getButtonAssociation().isEnabled());
        // Closing the only open document disables the document actions and the association button.
        SwingUtilities.invokeAndWait(() -> action("FileClose").actionPerformed(null));
        assertFalse(action("FileSave").isEnabled());
        assertFalse(action("ShapeToFront").isEnabled());
        assertFalse(mergeTool.getMarqueeHandler().getButtonAssociation().isEnabled());
        // The project is closed so that later tests start without one.
        SwingUtilities.invokeAndWait(() -> action("FileCloseProject").actionPerformed(null));
    }

    @Test
    public void helpAndLogPane() throws Throwable {
        // The About dialog is closed from the user thread by pressing its OK button.
        DialogUser.answer(() -> action("HelpAbout").actionPerformed(null),
                () -> DialogUser.press(DialogUser.await(AboutDialog.class), "OK"));
        SwingUtilities.invokeAndWait(() -> action("HelpGarbageCollect").actionPerformed(null));
        // The garbage-collect action writes a line containing "Garbage Collector" to the log pane.
        assertTrue(mergeTool.logTextPane.getText().contains("Garbage Collector"));
        // The "Clear Log" command sent to MergeTool's own actionPerformed empties the log pane.
        SwingUtilities.invokeAndWait(() -> mergeTool.actionPerformed(
                new java.awt.event.ActionEvent(this, 0, "Clear Log")));
        assertEquals("", mergeTool.logTextPane.getText());
    }

    /**
     * The SecurityManager methods are marked for removal; the annotation quiets those warnings.
     */
    @SuppressWarnings("removal")
    @Test
    public void exitSavesTheProjectAndEnds() throws Throwable {
        File dir = Files.createTempDirectory("mt").toFile();
        DialogUser.answer(() -> {
            mergeTool.getProjectManager().openProjectNew(MTConstants.TYPE_SM, "Q", dir.getPath(), "");
            mergeTool.getProjectManager().insertView("S", new File(dir, "S.xml").toURI().toURL());
        }, () -> { });
        // Kept so it can be put back in finally.
        SecurityManager before = System.getSecurityManager();
        final int[] status = {-1};
        // checkPermission allows everything else, so only exit is intercepted; checkExit records
        // the code and throws, so the JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(java.security.Permission p) {
            }

            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    // WINDOW_CLOSING is dispatched as if the user had closed the frame; the
                    // SecurityException from the blocked exit is caught here.
                    frame.dispatchEvent(new java.awt.event.WindowEvent(frame, java.awt.event.WindowEvent.WINDOW_CLOSING));
                } catch (SecurityException expected) {
                }
            });
        } finally {
            // The previous manager is restored before the documents are removed, so cleanup runs
            // without the exit hook.
            System.setSecurityManager(before);
            SwingUtilities.invokeAndWait(() -> {
                for (mergetool.core.AbstractDocument doc : mergeTool.getAllDocuments()) {
                    mergeTool.removeDocument(doc);
                }
            });
        }
        // Exit returned code 0 after saving: Q.ivu lists the view S, and the project is closed.
        assertEquals(0, status[0]);
        String saved = new String(Files.readAllBytes(new File(dir, "Q.ivu").toPath()));
        assertTrue(saved.contains("<view>S</view>"));
        assertFalse(mergeTool.getProjectManager().isAProjectOpen());
    }

    /**
     * Looks up the action by name in the current action map; a name that is not registered gives
     * null.
     */
    static Action action(String name) {
        return mergeTool.getCurrentActionMap().get(name);
    }
}
