package mergetool.serialization;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import mergetool.logic.entities.StringTuple;
import mergetool.logic.entities.TraceGraph;
import mergetool.logic.entities.TraceabilityInfoObject;
import mergetool.util.Utilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Writes the traceability information of a merged view to a file and reads it back into a
 * <code>TraceabilityInfoObject</code>. The class uses a DOM parser to do the reading.
 */
public class TraceabilityFileFormatXML {

	/**
	 * Writes the traces of a merged view. The traces are keyed by the uids the merged elements had
	 * before GraphBuilder gave them fresh ones; uidMappings holds the (old uid, new uid) pairs,
	 * and each trace is stored under the new uid, once for every element that got it.
	 */
	public static void write(URL file, String mergedViewName, String diagramName,
			Hashtable nodeTraces, Hashtable edgeTraces, Vector uidMappings) throws Exception {
		StringBuffer xml = new StringBuffer();

		xml.append("<ivutrace-1.0>\n");

		xml.append("<model>");
		xml.append(Utilities.escapeXML(mergedViewName));
		xml.append("</model>\n");

		xml.append("<diagram>");
		xml.append(Utilities.escapeXML(diagramName));
		xml.append("</diagram>\n");

		for (int i = 0; i < uidMappings.size(); i++) {
			StringTuple uids = (StringTuple)uidMappings.get(i);
			// Node and edge uids come from one project counter, so an old uid is in one table.
			TraceGraph trace = (TraceGraph)nodeTraces.get(uids.getA());
			if (trace == null) trace = (TraceGraph)edgeTraces.get(uids.getA());
			if (trace == null) continue;
			xml.append("<trace uid=\"" + uids.getB() + "\">\n");
			xml.append(trace.getXML());
			xml.append("</trace>\n");
		}

		xml.append("</ivutrace-1.0>\n");

		OutputStream out = new BufferedOutputStream(new FileOutputStream(file.getFile()));
		try {
			out.write(xml.toString().getBytes());
			out.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * Reads a file written by write: the merged view's name, the diagram's name and a TraceGraph
	 * for each uid of the merged view.
	 */
	public static TraceabilityInfoObject read(URL file) throws Exception {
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

		TraceabilityInfoObject info = new TraceabilityInfoObject();
		info.setModelName(root.getElementsByTagName("model").item(0).getTextContent());
		info.setDiagramName(root.getElementsByTagName("diagram").item(0).getTextContent());

		NodeList traces = root.getElementsByTagName("trace");
		for (int i = 0; i < traces.getLength(); i++) {
			Element traceElement = (Element)traces.item(i);
			TraceGraph trace = new TraceGraph();

			NodeList lineages = traceElement.getElementsByTagName("lineage");
			for (int j = 0; j < lineages.getLength(); j++) {
				Element e = (Element)lineages.item(j);
				trace.addNode(e.getAttribute("view"), e.getAttribute("uid"));
			}
			NodeList unifiers = traceElement.getElementsByTagName("unifier");
			for (int j = 0; j < unifiers.getLength(); j++) {
				Element e = (Element)unifiers.item(j);
				trace.addEdge(e.getAttribute("name"), e.getAttribute("srcuid"), e.getAttribute("tgtuid"));
			}
			info.addTrace(traceElement.getAttribute("uid"), trace);
		}
		return info;
	}
}
