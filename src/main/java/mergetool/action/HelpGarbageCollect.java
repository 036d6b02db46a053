/*
 * Action that writes a log line through the main window and then asks the JVM to collect garbage.
 * Its empty update never changes its enabled state.
 */
package mergetool.action;

import java.awt.event.ActionEvent;

import mergetool.ui.MergeTool;

/**
 * Help Garbage Collector Action.
 */
public class HelpGarbageCollect extends AbstractActionDefault {

    //--------------------------------------------------------------------------
    public HelpGarbageCollect(MergeTool mergeTool) {
        super(mergeTool);
    }

    //--------------------------------------------------------------------------
    public void actionPerformed(ActionEvent e) {
        mergeTool.log("Running the Garbage Collector...");
        // System.gc() is only a request, and the JVM may defer or ignore it, so memory is not
        // guaranteed to drop after this call.
        System.gc();
    }

    //--------------------------------------------------------------------------
    @Override
    public void update() {

    }
}
