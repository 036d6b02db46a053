package mergetool.core;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import mergetool.ui.MergeTool;

/**
 * Extension of MTMarqueeHandler to provide the Mac OS X-specific features.
 */
public class MacMTMarqueeHandler extends MTMarqueeHandler {

	/**
	 * Constructs a handler that provides the Mac OS X-specific features.
	 * @param mTool the MergeTool instance
	 */
	public MacMTMarqueeHandler(MergeTool mTool) {
		super(mTool);
	}

	/**
	 * Returns whether <code>e</code> should 
	 * trigger a popup menu.
	 * <p>
	 * The popup menu is triggered either on ctrl-click (Mac) or on a 
	 * right mouse button click, as long as shift is not held down
	 * @param e the mouse event that triggered this call
	 */
	protected boolean isPopupTrigger(MouseEvent e) {
		if (e == null)
			return false;
		// Ctrl-click or right button opens the popup, and holding shift suppresses it. A null
		// event never triggers.
		return (e.isControlDown() || SwingUtilities.isRightMouseButton(e)) && !e.isShiftDown();
	}
}
