package mergetool.serialization;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import mergetool.core.ProjectManager;
import mergetool.logic.entities.StringTuple;
import mergetool.util.Utilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Used to write <code>ProjectManager</code> objects to a file and to read 
 * files into <code>ProjectManager</code> objects. The class uses a DOM
 * parser to do the reading.
 */
public class ProjectFileFormatXML {
	
	/**
	 * Writes toString(project) to the URL's path, overwriting the file, in UTF-8, the encoding the
	 * parser assumes for a file without an XML declaration.
	 */
	public static void write(URL file, ProjectManager project) throws Exception {
		OutputStream out = null;

		out = new FileOutputStream(file.getFile());
	    out = new BufferedOutputStream(out);

	    try {
	    	out.write(toString(project).getBytes("UTF-8"));
	    	out.flush();
	    } finally {
	    	out.close();
	    }
	}
	
	public static String toString(ProjectManager project) {
		StringBuffer xml = new StringBuffer();
		
		// The child element names here must match the ones read() looks for; read() never checks
		// the root name.
		xml.append("<tremer-project-1.2>\n");
		
		xml.append("<name>");
		xml.append(Utilities.escapeXML(project.getProjectName()));
		xml.append("</name>\n");
		
		xml.append("<type>");
		xml.append(Utilities.escapeXML(project.getProjectType()));
		xml.append("</type>\n");
		
		xml.append("<seed>");
		// The next uid is stored as seed, and read() feeds it back through setUidSeed.
		xml.append(Integer.toString(project.getNextUid()));
		xml.append("</seed>\n");
		
		xml.append("<crocopat-binary>");
		xml.append(Utilities.escapeXML(project.getcrocoExec()));
		xml.append("</crocopat-binary>\n");
		
		xml.append("<views>\n");
		xml.append(outputCollection(project.getProjectViews(), "view"));
		xml.append("</views>\n");
		
		xml.append("<mappings>\n");
		xml.append(outputCollection(project.getProjectMappings(), "mapping"));
		xml.append("</mappings>\n");
		
		xml.append("<diagrams>\n");
		xml.append(outputDiagramCollection(project.getProjectDiagrams()));
		xml.append("</diagrams>\n");
		
		xml.append("</tremer-project-1.2>\n");
		
		return xml.toString();
	}
	
	/**
	 * Each item's toString becomes the element text, escaped for XML.
	 */
	protected static String outputCollection(Iterator iterator, String enclosingTag) {
		StringBuffer xml = new StringBuffer();
		
		String start = "<" + enclosingTag + ">";
		String end = "</" + enclosingTag + ">\n";
		
		while(iterator.hasNext()) {
			xml.append(start);
			xml.append(Utilities.escapeXML(iterator.next().toString()));
			xml.append(end);
		}
		
		return xml.toString();
	}
	
	protected static String outputDiagramCollection(Iterator iterator) {
		StringBuffer xml = new StringBuffer();
		
		while(iterator.hasNext()) {
			StringTuple tuple = (StringTuple)iterator.next();
			// The tuple's B is written as the type attribute and A as the text, matching the
			// argument order decodeItems passes to addInterconnectionDiagram.
			xml.append("<diagram type=\"" + Utilities.escapeXML(tuple.getB()) + "\">");
			xml.append(Utilities.escapeXML(tuple.getA()));
			xml.append("</diagram>\n");
		}
		
		return xml.toString();
	}
	
	/**
	 * Parses file contents and builds a ProjectManager associated to such file
	 * 
	 * @param file the file containing the data
	 * @param project the root project manager object
	 */
	public static void read(URL file, ProjectManager project) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    dbf.setIgnoringComments(true);
	    dbf.setIgnoringElementContentWhitespace(true);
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
	    
	    for(int i=0; i<root.getChildNodes().getLength(); i++) {
	    	Node node = root.getChildNodes().item(i);
	    	
	    	// Child tags are matched case-insensitively and in any order; unknown tags are
	    	// ignored.
	    	if(node.getNodeName().toLowerCase().equals("type")) { //Project type
	    		project.setProjectType(node.getTextContent());
	    	}else if(node.getNodeName().toLowerCase().equals("name")) { //Project name
	    		project.setProjectName(node.getTextContent());
	    	}else if(node.getNodeName().toLowerCase().equals("seed")) { //UID seed
	    		// A seed that isn't an integer throws NumberFormatException.
	    		project.setUidSeed(Integer.parseInt(node.getTextContent()));
	    	}else if(node.getNodeName().toLowerCase().equals("crocopat-binary")) {
	    		project.setCrocoExec(node.getTextContent());
	    	}else if(node.getNodeName().toLowerCase().equals("views")) { //Project views
	    		// The type code selects the item tag: view, mapping or diagram.
	    		decodeItems((Element)node, project, ProjectManager.TYPE_VIEW);
	    	}else if(node.getNodeName().toLowerCase().equals("mappings")) { //Project mappings
	    		decodeItems((Element)node, project, ProjectManager.TYPE_MAPPING);
	    	}else if(node.getNodeName().toLowerCase().equals("diagrams")) { //Interconnection diagrams
	    		decodeItems((Element)node, project, ProjectManager.TYPE_INTERCONDIAGRAM);
	    	}
	    }
	    
	}
	
	/**
	 * Reads the item nodes in the given element and adds each one to the project
	 * @param root the root element
	 * @param project the root project manager object
	 * @param type TYPE_VIEW, TYPE_MAPPING or TYPE_INTERCONDIAGRAM of ProjectManager, anything else for nothing
	 */
	public static void decodeItems(Element root, ProjectManager project, int type) {
		NodeList nodeList = null;
		
		switch(type) {
		
			case ProjectManager.TYPE_VIEW:
				// Tag lookup is case-sensitive and matches descendants at any depth.
				nodeList = root.getElementsByTagName("view");
				break;
			case ProjectManager.TYPE_MAPPING:
				nodeList = root.getElementsByTagName("mapping");
				break;
			case ProjectManager.TYPE_INTERCONDIAGRAM:
				nodeList = root.getElementsByTagName("diagram");
				break;
			default:
				// An unknown type returns before the loop, because nodeList would otherwise be
				// null.
				return;
		
		}
	    	    
	    for(int i=0; i<nodeList.getLength(); i++) {
	    	Node node = nodeList.item(i);
	    	switch(type) {
				case ProjectManager.TYPE_VIEW:
					project.addView(node.getTextContent());
					break;
				case ProjectManager.TYPE_MAPPING:
					project.addMapping(node.getTextContent());
					break;
				case ProjectManager.TYPE_INTERCONDIAGRAM:
					// A diagram without a type attribute throws NullPointerException.
					project.addInterconnectionDiagram(node.getTextContent(), node.getAttributes().getNamedItem("type").getTextContent());
					break;
			}
	    }
	}
	
}
