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
import javax.swing.tree.TreePath;

import mergetool.core.AbstractDocument;
import mergetool.util.MTConstants;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 21: the project tree's double-click and right-click menu.
 */
public class ProjectTreeTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    MergeTool mergeTool = MergeTool.getInstance();
    JTree tree = mergeTool.getProjectTree();

    @After
    public void closeAll() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (AbstractDocument doc : mergeTool.getAllDocuments()) mergeTool.removeDocument(doc);
            mergeTool.getProjectManager().closeProject();
        });
    }

    /** Presses the mouse on the tree row of the view, as the given button and click count do. */
    void mouse(String view, int id, int button, int clicks) {
        TreePath views = tree.getPathForRow(1);
        tree.expandPath(views);
        Rectangle r = null;
        for (int i = 0; i < tree.getRowCount(); i++)
            if (tree.getPathForRow(i).getLastPathComponent().toString().equals(view)) r = tree.getRowBounds(i);
        int mask = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
        tree.dispatchEvent(new MouseEvent(tree, id, System.currentTimeMillis(), mask, r.x + 5, r.y + r.height / 2,
                clicks, button == MouseEvent.BUTTON3, button));
    }

    /** Right-clicks the view's row and returns the labels of the menu that pops up. */
    List<JMenuItem> menu(String view) {
        mouse(view, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, 1);
        List<JMenuItem> items = new ArrayList<>();
        for (Window w : Window.getWindows())
            for (Component c : DialogUser.find(w, JPopupMenu.class))
                if (c.isShowing())
                    for (Component item : ((JPopupMenu) c).getComponents())
                        if (item instanceof JMenuItem) items.add((JMenuItem) item);
        return items;
    }

    static JMenuItem item(List<JMenuItem> items, String text) {
        for (JMenuItem item : items) if (item.getText().equals(text)) return item;
        throw new AssertionError("no menu item " + text);
    }

    @Test
    public void doubleClickOpensAndTheMenuShowsInAWindowAndDeletesWithTheFile() throws Throwable {
        if (mergeTool.getFrame() == null) SwingUtilities.invokeAndWait(() -> MergeTool.main(new String[0]));
        File dir = folder.getRoot();
        answer(() -> {
            mergeTool.getProjectManager().openProjectNew(MTConstants.TYPE_ERD, "P", dir.getPath(), "");
            mergeTool.getProjectManager().insertView("Car", new File(dir, "Car.xml").toURI().toURL());
            mergeTool.getProjectManager().insertView("Bike", new File(dir, "Bike.xml").toURI().toURL());
            for (AbstractDocument doc : mergeTool.getAllDocuments()) mergeTool.removeDocument(doc);
            mouse("Car", MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON1, 2);
        }, () -> {});
        assertEquals("view Car", mergeTool.getCurrentDocument().getComponentTypeAndName());

        List<JMenuItem>[] items = new List[1];
        SwingUtilities.invokeAndWait(() -> items[0] = menu("Bike"));
        assertEquals("[Open, Delete, Show in New Window, Clone and Evolve]", items[0].stream().map(JMenuItem::getText).toList().toString());
        answer(() -> item(items[0], "Show in New Window").doClick(), () -> {});
        Frame shown = null;
        for (Frame f : Frame.getFrames()) if (f.isShowing() && f.getTitle().equals("Bike (View)")) shown = f;
        assertTrue("Bike is shown in a window of its own", shown != null);
        shown.dispose();

        SwingUtilities.invokeAndWait(() -> items[0] = menu("Bike"));
        String[] question = new String[1];
        answer(() -> item(items[0], "Delete").doClick(), () -> question[0] = answerMessage());
        assertEquals("Delete view Bike?", question[0]);
        assertFalse(new File(dir, "Bike.xml").exists());
        assertEquals(1, tree.getModel().getChildCount(tree.getModel().getChild(tree.getModel().getRoot(), 0)));
        assertFalse(mergeTool.getProjectManager().existsComponent("Bike"));
    }
}
