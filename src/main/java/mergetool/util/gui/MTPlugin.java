package mergetool.util.gui;

import mergetool.ui.MergeTool;

/**
 * This interface is used for case the an plug-in system is needed. So it is possible to extend the
 * MergeTool with extra functionality.
 * 
 */
public interface MTPlugin {

  /**
   * This method executes the plug-in. It gets the MergeTool object for executing the plug-in on.
   * 
   * @param mt
   * @see mergetool.ui.MergeTool
   */
  public void execute(MergeTool mt);
}
