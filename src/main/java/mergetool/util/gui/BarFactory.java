/*
 * Builds menus and tool bars from whitespace-separated lists read through Translator, binding each
 * entry by name to an action from the MergeTool's current action map. Menu items take the entry's
 * Label text and no icon; tool bar entries take the component the action's createToolComponent
 * returns; "-" adds a separator in either. fillToolbarButton labels a button from the same
 * per-entry bundle keys.
 */
package mergetool.util.gui;

import java.awt.BorderLayout;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import mergetool.action.AbstractActionDefault;
import mergetool.ui.MergeTool;
import mergetool.util.resources.ImageLoader;
import mergetool.util.resources.Translator;

/**
 * Builds the menu bar and the tool bars from the lists in the bundle. Each item is bound to the
 * action of that name in the MergeTool's current action map; "-" stands for a separator.
 */
public class BarFactory {

    protected MergeTool mergeTool;

    public BarFactory(MergeTool mergeTool) {
        this.mergeTool = mergeTool;
    }

    public JMenuBar createMenubar() {
        JMenuBar menubar = new JMenuBar();
        // Translator returns null for a missing key and a StringTokenizer over null throws, so
        // Menubar and each listed key's .Label and .Menu entries must exist; for a key K the menu
        // shows K.Label and lists K.Menu.
        StringTokenizer menus = new StringTokenizer(Translator.getString("Menubar"));
        while (menus.hasMoreTokens()) {
            String key = menus.nextToken();
            JMenu menu = new JMenu(Translator.getString(key + ".Label"));
            StringTokenizer items = new StringTokenizer(Translator.getString(key + ".Menu"));
            while (items.hasMoreTokens()) {
                String name = items.nextToken();
                if (name.equals("-")) {
                    menu.addSeparator();
                } else {
                    JMenuItem item = new JMenuItem(getAction(name));
                    // The bundle's Label replaces the action's own text, and the icon is cleared
                    // so menus show text only.
                    item.setText(Translator.getString(name + ".Label"));
                    item.setIcon(null);
                    menu.add(item);
                }
            }
            menubar.add(menu);
        }
        return menubar;
    }

    /**
     * Adds the tool bars to the panel, one below the other.
     */
    public void createToolBars(JPanel toolbars) {
        JPanel panel = toolbars;
        StringTokenizer bars = new StringTokenizer(Translator.getString("Toolbars"));
        while (bars.hasMoreTokens()) {
            String key = bars.nextToken();
            JToolBar toolbar = new JToolBar(key);
            StringTokenizer items = new StringTokenizer(Translator.getString(key + ".Items"));
            while (items.hasMoreTokens()) {
                String name = items.nextToken();
                if (name.equals("-")) {
                    toolbar.addSeparator();
                } else {
                    // Each action named in a tool bar list must be an AbstractActionDefault, or
                    // this cast fails.
                    toolbar.add(((AbstractActionDefault) getAction(name)).createToolComponent(name));
                }
            }
            // Each bar goes north in the current panel and a fresh BorderLayout panel fills the
            // center for the next, so bars stack top down; with two bars, toolbars holds bar one
            // and rest one, and rest one holds bar two and an empty rest. The NORTH constraint
            // assumes toolbars uses a BorderLayout.
            panel.add(toolbar, BorderLayout.NORTH);
            JPanel rest = new JPanel(new BorderLayout());
            panel.add(rest, BorderLayout.CENTER);
            panel = rest;
        }
    }

    protected Action getAction(String name) {
        // Reads the map current at call time, so bars bind to whatever map is current when they
        // are built.
        return mergeTool.getCurrentActionMap().get(name);
    }

    /**
     * Gives a tool bar button its icon, tool tip and short text from the bundle.
     */
    public static void fillToolbarButton(AbstractButton button, String name, String actionCommand) {
        // A missing .Icon key passes null to ImageLoader, which returns null, so the button gets
        // no icon.
        button.setIcon(ImageLoader.getImageIcon(Translator.getString(name + ".Icon")));
        button.setToolTipText(Translator.getString(name + ".Tooltip"));
        button.setText(Translator.getString(name + ".Short"));
        button.setActionCommand(actionCommand);
        // Clicking the button then does not take keyboard focus from the component in use.
        button.setFocusable(false);
    }
}
