/*
 * Parses a consistency rule document from a stream and returns one ConsistencyRule per rule
 * element, in document order, found at any depth under the root. Each rule takes its on state and
 * domain from attributes and its descriptions and RML code from child elements.
 */
package mergetool.serialization;

import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import mergetool.logic.entities.ConsistencyRule;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Used to read consistency rule files.<br>
 * If the reading fails at some point, the method
 * throws an exception.
 */
public class RulesFileFormatXML {

	public static Vector read(InputStream in) throws Exception {
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    dbf.setIgnoringComments(true);
	    dbf.setIgnoringElementContentWhitespace(false);
	    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    dbf.setExpandEntityReferences(false);
	    
	    DocumentBuilder db = dbf.newDocumentBuilder();
	    
	    // The caller keeps the stream; this method never closes it.
	    Document doc = db.parse(in);
	    Element root = doc.getDocumentElement();
		
	    NodeList nodeList = root.getElementsByTagName("rule");

	    Vector allRules = new Vector();
	    
		for(int i=0; i<nodeList.getLength(); i++) {
			
			ConsistencyRule rule = new ConsistencyRule();
			
			Node element = nodeList.item(i);
	    	
	    	//Get rule's default status
	    	String defaultStatus = element.getAttributes().getNamedItem("default").getTextContent();
	    	// Trimmed and lowercased, so " On " turns the rule on and any other value, such as
	    	// off, leaves it off; a rule lacking this or the domain attribute makes the read
	    	// throw.
	    	boolean isOn = defaultStatus.trim().toLowerCase().equals("on");
	    	rule.setOn(isOn);
	    	
	    	//Get domain
	    	rule.setApplicationDomain(element.getAttributes().getNamedItem("domain").getTextContent());
	    	
	    	NodeList children = element.getChildNodes();
	    	
	    	// Only direct children are read; other names are ignored, and a repeated child
	    	// overwrites the earlier value.
	    	for(int j=0; j<children.getLength(); j++) {
	    		Node item = children.item(j);
	    		
	    		if(item.getNodeName().equals("short-description")) {
	    			rule.setShortDescription(item.getTextContent());
	    		}else if(item.getNodeName().equals("long-description")) {
	    			rule.setLongDescription(item.getTextContent());
	    		}else if(item.getNodeName().equals("rml")) {
	    			rule.setRmlCode(item.getTextContent());
	    		}
	    	}
	    	
	    	allRules.add(rule);
	    	
		}
		
		return allRules;
	    
	}
	
}
