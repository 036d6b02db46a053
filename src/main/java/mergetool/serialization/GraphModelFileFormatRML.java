package mergetool.serialization;

import mergetool.core.MTGraph;
import mergetool.core.MTUserObject;
import mergetool.util.SMTypeTranslator;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;

/**
 * Serialization file format for diagrams in .rml format. 
 */

public class GraphModelFileFormatRML {
	
	/**
	 * Given an MTGraph object, returns it in rml format under the title
	 * viewName. If project type is 'State Machines', the field "widget type"
	 * is read and converted to the proper format for State Machines.
	 * colorInterp says if annotations are written as a Generic model or
	 * Knowledge model.
	 * filterRefuted and filterDisputed say which faces must not be saved.
	 */
	public static String generate(String viewName, MTGraph view, String projectType, String colorInterp, boolean filterRefuted, boolean filterDisputed) {
		StringBuffer rml = new StringBuffer();
		
		// Output is one statement per line, beginning with the Title statement.
		rml.append("Title(\""+quote(viewName)+"\");\n");
		
		Object[] cells = view.getAll();
		
		for(int i=0; i<cells.length; i++) {
			DefaultGraphCell cell = (DefaultGraphCell)cells[i]; 
			
			// Only vertices and edges are written; ports and any other cells are skipped.
			if(view.isVertex(cell) || view.isEdge(cell)) {
				MTUserObject userObject = (MTUserObject) cell.getUserObject();
				
				String uid =(String)userObject.getProperty("uid");
				String annotation = (String)userObject.getProperty("annotation");
				String name = (String)userObject.getProperty("value");
				String type = (String)userObject.getProperty("widgetType");
				
				// Translation happens before the Link check, so the translated type decides
				// whether an edge is undirected.
				if(projectType.equals("State Machines")) {
					type = SMTypeTranslator.translate(type);
				}
				
				boolean isUndirected = false;
				
				if("Link".equals(type)) {
					isUndirected = true;
				}
				
				// Filtering compares the raw annotation names, before any color mapping.
				if((filterRefuted && "refuted".equals(annotation)) || (filterDisputed && "disputed".equals(annotation))) {
					//Filtered elements are skipped
				}else{
					//Create a Node or Edge Statement in RML
					if(view.isVertex(cell)){
						rml.append("Node(\""+uid+"\");\n");
					} else if(view.isEdge(cell)) {
						rml.append("Edge(\""+uid+"\");\n");
						
						//Edges of type Link are undirected
						if(isUndirected) {
							rml.append("Undirected(\""+uid+"\");\n");
						}
					}
					
					if(name != null && !name.equals("")) {
						rml.append("Label(\""+uid+"\", \""+quote(name)+"\");\n");
					}
					
					if(type != null && !type.equals("")) {
						rml.append("Type(\""+uid+"\", \""+type+"\");\n");
					}
					
					if(annotation != null && !annotation.equals("")) {
						// An annotation is written only for Knowledge or Generic; any other
						// colorInterp drops it silently.
						if(colorInterp.equals("Knowledge")) {
							rml.append("Certainty(\""+uid+"\", \""+annotation+"\");\n");
						} else if(colorInterp.equals("Generic")) {
							rml.append("Color(\""+uid+"\", \""+getFaceAnnotation(annotation)+"\");\n");
						}
					}
					
					//If it's an Edge: create source and target edge statements as well
					if(view.isEdge(cell)) {
						// Head takes the source's uid and Tail the target's. Each one is taken
						// from the port's parent cell, and an unconnected end is simply omitted.
						DefaultPort sourcePort = (DefaultPort) view.getModel().getSource(cell); 
						DefaultPort targetPort = (DefaultPort) view.getModel().getTarget(cell);
						
						if(sourcePort != null) {
							DefaultGraphCell source = (DefaultGraphCell)sourcePort.getParent();
							MTUserObject srcUserObject = (MTUserObject)source.getUserObject();
							String srcUid = (String)srcUserObject.getProperty("uid");
							rml.append("Head(\""+uid+"\", \""+srcUid+"\");\n");
						}
						
						if(targetPort != null) {
							DefaultGraphCell target = (DefaultGraphCell)targetPort.getParent();
							MTUserObject tgtUserObject = (MTUserObject) target.getUserObject();
							String tgtUid = (String)tgtUserObject.getProperty("uid");
							rml.append("Tail(\""+uid+"\", \""+tgtUid+"\");\n");
						}
					}
				}
			}
		}
		
		return rml.toString();
		
	}
	
	/*
	 * RML strings hold no double quote and no line break: a quote is written as two single quotes,
	 * which the check turns back into one, and a line break as a space.
	 */
	static String quote(String text) {
		return text.replace("\"", "''").replaceAll("\r\n|\r|\n", " ");
	}
	
	/*
	 * Converts an annotation into the name of its face color
	 */
	public static String getFaceAnnotation(String real) {
		// Known annotations map to color names, and unknown ones pass through unchanged. A null
		// argument throws, but generate only calls this with a non-empty annotation.
		if(real.equals("proposed"))
			return "default";
		else if(real.equals("confirmed"))
			return "blue";
		else if(real.equals("refuted"))
			return "magenta";
		else if(real.equals("disputed"))
			return "red";
		else
			return real;
		
	}
	
}
