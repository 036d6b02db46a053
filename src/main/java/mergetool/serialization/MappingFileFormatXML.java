package mergetool.serialization;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import mergetool.core.MTGraph;
import mergetool.core.MTUserObject;
import mergetool.core.MappingDocument;
import mergetool.util.Utilities;

import org.jgraph.graph.DefaultGraphCell;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Used to write <code>MappingDocument</code> objects to a file and to read 
 * files into <code>MappingDocument</code> objects. The class uses a DOM
 * parser to do the reading.
 */
public class MappingFileFormatXML {
	
	/**
	 * Given a MappingDocument object, writes it in XML format to its file
	 */
	public static void write(MappingDocument doc) throws Exception {
		// Only the source graph is walked; each mapping comes from the mapsTo property on its
		// cells.
		write(doc.getFilename(), doc.getSourceView(), doc.getTargetView(), doc.getSourceGraph());
	}
	
	/**
	 * Given a filename and a MTGraph object, writes the graph in XML format
	 * to the file.
	 */
	public static void write(URL file, String sourceViewName, String targetViewName, MTGraph graph) throws Exception {
		OutputStream out = null;

		// The URL's path is opened as a local file, and any existing content is overwritten.
		out = new FileOutputStream(file.getFile());
	    out = new BufferedOutputStream(out);
	    
	    StringBuffer xml = new StringBuffer();
	    
	    xml.append("<ivumapping-1.0>\n");
	    
	    xml.append("<source>");
	    xml.append(Utilities.escapeXML(sourceViewName));
	    xml.append("</source>\n");
	    
	    xml.append("<target>");
	    xml.append(Utilities.escapeXML(targetViewName));
	    xml.append("</target>\n");
	    
	    xml.append(getMappings(graph));
	    
	    xml.append("</ivumapping-1.0>\n");

		// UTF-8, the encoding the parser assumes for a file without an XML declaration.
		try {
			out.write(xml.toString().getBytes("UTF-8"));
			out.flush();
		} finally {
			out.close();
		}

	}
     
	/**
	 * Emits one map element for each source vertex or edge whose mapsTo is set, with from and to
	 * holding the two uids.
	 */
	private static String getMappings(MTGraph graph) {
		StringBuffer xmlBuffer = new StringBuffer();
		Object[] cells = graph.getAll();
		
		DefaultGraphCell sourceCell = null;
		DefaultGraphCell targetCell = null; 
		MTUserObject sourceUserObject = null;
		MTUserObject targetUserObject = null;
		
		for(int i=0; i<cells.length; i++) {
			sourceCell = (DefaultGraphCell)cells[i];
			if(graph.isVertex(sourceCell) || graph.isEdge(sourceCell)) {
				sourceUserObject = (MTUserObject)sourceCell.getUserObject();
				// mapsTo holds the target cell itself, not its uid, so it must be a
				// DefaultGraphCell with an MTUserObject.
				targetCell = (DefaultGraphCell)sourceUserObject.getProperty("mapsTo");
				if(targetCell != null) { //Source and target mapped
					targetUserObject = (MTUserObject)targetCell.getUserObject();
					xmlBuffer.append("<map from=\"" + Utilities.escapeXML((String)sourceUserObject.getProperty("uid")) + "\" to=\"" + Utilities.escapeXML((String)targetUserObject.getProperty("uid")) + "\"/>\n");
				}
			}
		}
		
		return xmlBuffer.toString();
	}
	
	/**
	 * Parses the mapping document in the file and populates
	 * two structures:
	 * mappingEnds is an array of strings, where position 0 
	 * contains the name of the source view and position 1 
	 * contains the name of the target view.<br>
	 * mappingTable is a Hashtable containig k:v associations, 
	 * where k is a string naming a source element and v is 
	 * a string naming a target element.
	 */
	public static void parseMappingDocument(URL file, String[] mappingEnds, Hashtable mappingTable) throws Exception {
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    dbf.setIgnoringComments(true);
	    dbf.setIgnoringElementContentWhitespace(true);
	    // External entities are disabled and entity references are not expanded, so parsing reads
	    // only this file's own content.
	    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    dbf.setExpandEntityReferences(false);
	    
	    DocumentBuilder db = dbf.newDocumentBuilder();
	    
	    InputStream in = new BufferedInputStream(new FileInputStream(file.getFile()));
	    
	    Document doc;
	    try {
	    	doc = db.parse(in);
	    } finally {
	    	in.close();
	    }
	    Element root = doc.getDocumentElement();
	    
	    Object fromUid, toUid;
	    
	    //Search for source and target nodes
	    
	    for(int i=0; i<root.getChildNodes().getLength(); i++) {
	    	Node node = root.getChildNodes().item(i);
	    	
	    	// source and target are matched case-insensitively, unlike the case-sensitive lookup
	    	// of map elements below.
	    	if(node.getNodeName().toLowerCase().equals("source")) {
	    		mappingEnds[0] = node.getTextContent();
	    	}else if(node.getNodeName().toLowerCase().equals("target")) {
	    		mappingEnds[1] = node.getTextContent();
	    	}
	    	
	    	// The scan stops once both slots are filled. mappingEnds needs at least two slots, and
	    	// if it arrives already filled the loop ends after the first child.
	    	if(mappingEnds[0] != null && mappingEnds[1] != null) //Both values have been found 
	    		break;
	    }
	    
	    //Parse 'map' statements
	    
	    NodeList nodeList = root.getElementsByTagName("map");
	    	    
	    for(int i=0; i<nodeList.getLength(); i++) {
	    	Node node = nodeList.item(i);
	    	// A map element missing its from or to attribute throws NullPointerException.
	    	fromUid = node.getAttributes().getNamedItem("from").getTextContent();
	    	toUid = node.getAttributes().getNamedItem("to").getTextContent();
	    	
	    	// For a duplicate from uid, the later map element wins.
	    	mappingTable.put(fromUid, toUid);
	    }
	}
	
	/**
	 * Writes correspondences to the graphs in the given MappingDocument
	 * according to the contents of mappingTable.<br>
	 * mappingTable is a Hashtable containig k:v associations, 
	 * where k is a string naming a source element and v is 
	 * a string naming a target element.
	 */
	public static void populateCorrespondences(MappingDocument mappingDocument, Hashtable mappingTable) {
		MTGraph sourceGraph = mappingDocument.getSourceGraph();
		MTGraph targetGraph = mappingDocument.getTargetGraph();
		
		populateCorrespondences(sourceGraph, targetGraph, mappingTable);
	}
	
	/**
	 * Writes correspondences between sourceGraph and targetGraph
	 * according to the contents of mappingTable.<br>
	 * mappingTable is a Hashtable containig k:v associations, 
	 * where k is a string naming a source element and v is 
	 * a string naming a target element.
	 */
	public static void populateCorrespondences(MTGraph sourceGraph, MTGraph targetGraph,
			 Hashtable mappingTable) {
		
		Object[] cells = sourceGraph.getAll();
		
		for(int i=0; i<cells.length; i++) {
			// mapsTo is set only when the uid is in the table and resolves in targetGraph;
			// otherwise any existing mapsTo is kept.
			if(sourceGraph.isVertex(cells[i]) || sourceGraph.isEdge(cells[i])) {
				MTUserObject sourceUserObject = (MTUserObject)((DefaultGraphCell)cells[i]).getUserObject();
				String fromUid = (String)sourceUserObject.getProperty("uid");
				String toUid = (String)mappingTable.get(fromUid);
				
				if(toUid != null) {//Mapping exists in mappingTable for element with uid fromUid
					// Each mapped element triggers a full scan of targetGraph.
					DefaultGraphCell toCell = findCell(targetGraph, toUid);
					if(toCell != null) { //Target element exists in targetGraph
						sourceUserObject.putProperty("mapsTo", toCell);
					}
				}
			}
		}
		
	}
	
	/*
	 * Returns the Cell in the graph whose uid is uid. If no such cell was 
	 * found, null is returned.
	 */
	private static DefaultGraphCell findCell(MTGraph graph, String uid) {
		Object[] cells = graph.getAll();
		
		for(int i=0; i<cells.length; i++) {
			if(graph.isVertex(cells[i]) || graph.isEdge(cells[i])) {
				// uid must be non-null. A cell without a uid property never matches, and the first
				// match wins.
				if(uid.equals(((MTUserObject)((DefaultGraphCell)cells[i]).getUserObject()).getProperty("uid")))
					return (DefaultGraphCell)cells[i];
			}
		}
		
		return null;
	}
	
}
