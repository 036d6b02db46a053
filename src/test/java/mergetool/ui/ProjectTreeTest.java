/*
 * Works the project tree with synthetic mouse events dispatched straight to the JTree. A double
 * click opens a view. A right click pops up a menu with Open, Delete, Show in New Window and Clone
 * and Evolve. Show in New Window puts the view in its own frame, and Delete asks a question, then
 * removes the file, the tree node and the component. closeAll removes every document and closes
 * the project on the event thread after each test.
 */
package mergetool.ui;

import static mergetool.ui.DialogUser.answer;
import static mergetool.ui.DialogUser.answerMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import mergetool.core.AbstractDocument;
import mergetool.core.ProjectManager;
import mergetool.util.MTConstants;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The project tree's double-click and right-click menu.
 */
public class ProjectTreeTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    MergeTool mergeTool = MergeTool.getInstance();
    ProjectManager pm = mergeTool.getProjectManager();
    /**
     * The tree is fetched when the test instance is created, and JUnit creates a new instance for
     * each test.
     */
    JTree tree = mergeTool.getProjectTree();

    @After
    public void closeAll() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (AbstractDocument doc : mergeTool.getAllDocuments()) mergeTool.removeDocument(doc);
            pm.closeProject();
        });
    }

    /** Mouse event on the tree row of the view, from the button with that click count. */
    void mouse(String view, int id, int button, int clicks) {
        // r stays null if no row shows that text; if several rows match, the last one wins.
        Rectangle r = null;
        for (int i = 0; i < tree.getRowCount(); i++)
            if (tree.getPathForRow(i).getLastPathComponent().toString().equals(view)) r = tree.getRowBounds(i);
        // The modifier mask matches the pressed button, and the popup-trigger flag is true only
        // for BUTTON3.
        int mask = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
        // The point is 5 pixels into the row and at its vertical middle; for example, a row at y
        // 40 with height 20 gives y 50.
        tree.dispatchEvent(new MouseEvent(tree, id, 0, mask, r.x + 5, r.y + r.height / 2, clicks, button == MouseEvent.BUTTON3, button));
    }

    /** Right-clicks the view's row and returns the items of the menu that pops up. */
    List<JMenuItem> menu(String view) throws Exception {
        List<JMenuItem> items = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            // The press and the search run in one event-thread task, so the items are read right
            // after the tree has handled the press.
            mouse(view, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, 1);
            for (Window w : Window.getWindows())
                for (Component c : DialogUser.find(w, JPopupMenu.class))
                    if (c.isShowing())
                        for (Component item : ((JPopupMenu) c).getComponents())
                            if (item instanceof JMenuItem) items.add((JMenuItem) item);
        });
        return items;
    }

    @Test
    public void doubleClickOpensAndTheMenuShowsInAWindowAndDeletesWithTheFile() throws Throwable {
        // Starts the program only when no frame exists yet, so the test works whether or not
        // another test class already started it.
        if (mergeTool.getFrame() == null) SwingUtilities.invokeAndWait(() -> MergeTool.main(new String[0]));
        File dir = folder.getRoot();
        answer(() -> {
            pm.openProjectNew(MTConstants.TYPE_ERD, "P", dir.getPath(), "");
            pm.insertView("Car", new File(dir, "Car.xml").toURI().toURL());
            pm.insertView("Bike", new File(dir, "Bike.xml").toURI().toURL());
            // All documents are removed, so the double click below is what opens Car.
            for (AbstractDocument doc : mergeTool.getAllDocuments()) mergeTool.removeDocument(doc);
            mouse("Car", MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON1, 2);
        }, () -> {});
        assertEquals("view Car", mergeTool.getCurrentDocument().getComponentTypeAndName());

        List<JMenuItem> items = menu("Bike");
        // The menu shows these four items in this order; the steps below pick them by index.
        assertEquals("[Open, Delete, Show in New Window, Clone and Evolve]", items.stream().map(JMenuItem::getText).toList().toString());
        // Index 2 is Show in New Window.
        answer(() -> items.get(2).doClick(), () -> {});
        Frame shown = null;
        // The new frame is found by its title, made of the view name followed by "(View)".
        for (Frame f : Frame.getFrames()) if (f.isShowing() && f.getTitle().equals("Bike (View)")) shown = f;
        assertTrue("Bike is shown in a window of its own", shown != null);
        shown.dispose();

        String[] question = new String[1];
        // Index 1 is Delete; the user thread answers the confirmation and records its text.
        answer(menu("Bike").get(1)::doClick, () -> question[0] = answerMessage());
        assertEquals("Delete view Bike?", question[0]);
        assertFalse(new File(dir, "Bike.xml").exists());
        // The Views group, child 0 of the root, has only Car left.
        assertEquals(1, tree.getModel().getChildCount(tree.getModel().getChild(tree.getModel().getRoot(), 0)));
        assertFalse(pm.existsComponent("Bike"));
    }
}
