/*
 * Runs a consistency check on a background thread. For each selected rule, the model text followed
 * by that rule's RML code is written to one file, an external executable is run on it, and its
 * standard output is gathered into a single HTML page. pre opens the page before the loop, and
 * post closes it and hands it to the diagnostics pane before the tab is switched. The busy flag in
 * ToolsCheckConsistency is cleared at the end whether or not the run succeeded.
 */
package mergetool.action;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Vector;

import mergetool.logic.entities.ConsistencyRule;
import mergetool.ui.MergeTool;

class CrocoExecution extends Thread {

	MergeTool mergeTool;
	String model;
	Vector selectedRules;
	String rmlFilePath;
	/**
	 * When true, the file is left holding only the model after the run; when false, it is deleted.
	 */
	boolean keep;
	
	CrocoExecution(MergeTool mergeTool, String model, Vector selectedRules, String rmlFilePath, boolean keep) {
		this.mergeTool = mergeTool;
		this.model = model;
		this.selectedRules = selectedRules;
		this.rmlFilePath = rmlFilePath;
		this.keep = keep;
	}
	
	public void run() {

		try {
			
			StringBuffer diagnostics = new StringBuffer();
			
			// init
			pre(diagnostics); 
			
			// perform loop
			for (int i = 0; i < selectedRules.size(); i++) {

				// choose RML rule and combine with model
				ConsistencyRule rule = (ConsistencyRule) selectedRules.get(i);
				// Each pass overwrites the same file, so only the current rule's code follows the
				// model, and nothing is inserted between the two texts.
				String content = model + rule.getRmlCode();

				// write to file
				writeFile(rmlFilePath, content);
				
				// run execution
				mergeTool.log("Checking rule " + (i+1) + " out of " + selectedRules.size() + " ...");
				
				long beginTime = System.currentTimeMillis();
				
				// call actual check/analysis
				runCrocoPat(diagnostics); 
				
				long endTime = System.currentTimeMillis();
				// Dividing by 1000.0 keeps the fraction, so 2350 ms is logged as 2.35 seconds.
				double diffSec = (endTime - beginTime) / 1000.0;
				
				mergeTool.log("Done. Elapsed time: " + diffSec + " seconds.");
			}

			// clean up files
			if (this.keep) {
				writeFile(rmlFilePath, model);
			} else {
				File toDelete = new File(rmlFilePath);
				if (toDelete.exists()) toDelete.delete();
			}

			// finish
			post(diagnostics);
			mergeTool.switchToDiagnosticsTab();

		} catch (Exception ex) {
			// A failure in pre or writeFile ends the loop here, so later rules are not checked and
			// post never fills the pane.
			mergeTool.log("Diagnostics check failed: " + ex.getMessage());
		} finally {
			// The busy flag is cleared on every path out of run, including failures.
			ToolsCheckConsistency.setBusy(false);
		}
	}
	
	private void pre (StringBuffer diagnostics) {
		diagnostics.append("<html>\n<head>\n</head>\n<body>\n");
		diagnostics.append( 
				"<h2>Diagnostics for <a href=\"view://" + mergeTool.getCurrentDocument().getComponentName() + "/none\">" 
				+ mergeTool.getCurrentDocument().getComponentName() + "</a></h2>\n" + 
				"<font color=\"#FF0000\"><em>(note the filters applied)</em></font><hr>\n"
		);	
	}
	
	private void post (StringBuffer diagnostics) {
		diagnostics.append("</body>\n</html>");
		// populate diagnostics tab
		mergeTool.populateDiagnosticsPane(diagnostics.toString());
	}
	
    /**
     * Errors inside this method are logged and swallowed, so the loop in run goes on with the next
     * rule.
     */
    private void runCrocoPat(StringBuffer diagnostics) {
		String[] cmdline = { mergeTool.getProjectManager().getcrocoExec(), "-e", this.rmlFilePath };
		
        try {
        		// start crocopat process
        		Process p = Runtime.getRuntime().exec(cmdline);
        	
        		// create result parsers
			StringBuffer resultBuffer = new StringBuffer();
			StringBuffer errorBuffer = new StringBuffer();
			// Both streams are drained on their own threads while the process runs, so neither
			// pipe can fill up and stall it. The joins below wait until each buffer holds all of
			// its output before it is read.
			StreamReaderThread outThread = new StreamReaderThread( p.getInputStream(), resultBuffer);	
			StreamReaderThread errThread = new StreamReaderThread( p.getErrorStream(), errorBuffer);
			
        		// run parsers
        		outThread.start();
        		errThread.start();
			
            // go away till p is done.
            p.waitFor();
            outThread.join();
            errThread.join();
             
            // collect stdout into the diagnostics
			String result = resultBuffer.toString().replaceAll("''", "\"");  // turn doubled single quotes back into quotes
			// Blank output adds nothing to the page.
			if (!result.trim().equals("")) {		
				diagnostics.append(result);
			}                                                                        
        		
        		// terminate
            p.destroy();         
        } catch (Exception ex) {
        	 mergeTool.log("Diagnostics check failed: " + ex.getMessage());
        } 

    }

    /**
     * Replaces any existing file at path. The bytes use the platform default charset, and the
     * stream is closed even if the write fails.
     */
    private static void writeFile(String path, String content) throws Exception{
		File file = new File(path);
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(content.getBytes());
			out.flush();
		} finally {
			out.close();
		}
    }
}
