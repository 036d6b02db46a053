/*
 * Saves a JGraph model as an XML document of flat cell elements and rebuilds an MTGraphModel from
 * it. write walks the model tree depth first so each cell gets its preorder index as id; writeCell
 * then records the class, parent, edge ends, string user-object properties or a plain label, and
 * each attribute that encode can type. read creates each cell by reflection and rebuilds the
 * parent tree and attribute maps with decode. It then connects edges in a second pass and inserts
 * the roots into a fresh model that it sets on the graph. encode and decode must agree on each
 * type name and text layout.
 */
package mergetool.serialization;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import mergetool.core.MTGraph;
import mergetool.core.MTGraphModel;
import mergetool.core.MTUserObject;
import mergetool.routing.SelfLoopRouter;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.Edge;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphModel;
import org.jgraph.graph.PortView;
import org.jgraph.util.JGraphParallelEdgeRouter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Writes the graph model of a view or diagram to an XML file and reads it back. Each cell is
 * kept with its class, its parent (groups, ports), its edge ends, the string properties of its
 * MTUserObject and its attributes (bounds, colours, font, line style and ends, dash pattern,
 * routing, points, port offsets, icon, ...).
 */
public class DefaultGraphModelFileFormatXML
{
    /** routing names in the file */
    protected static final String ROUTING_PARALLEL = "parallel", ROUTING_SELFLOOP = "selfloop",
            ROUTING_SIMPLE = "simple";

    /**
     * Created lazily by instance(); the class holds no other state, so one shared object serves
     * every read and write.
     */
    private static DefaultGraphModelFileFormatXML instance;

    /**
     * The constructor is protected so instances come from instance() or a subclass.
     */
    protected DefaultGraphModelFileFormatXML()
    {
    }

    public static synchronized DefaultGraphModelFileFormatXML instance()
    {
        // synchronized keeps two first callers from each making an instance.
        if (instance == null)
            instance = new DefaultGraphModelFileFormatXML();
        return instance;
    }

    /**
     * Writes every cell of the model to the file, overwriting it.
     * @param graph the graph showing the model
     */
    public void write(URL file, MTGraph graph, GraphModel model) throws Exception
    {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("graph");
        doc.appendChild(root);
        // Identity, not equals, decides which id a cell gets, so two distinct cells never share an
        // id.
        Map ids = new IdentityHashMap();
        List cells = new ArrayList();
        // parents before children, in the model's order
        for (int i = 0; i < model.getRootCount(); i++)
            collect(model, model.getRootAt(i), cells, ids);
        // Only cells reached from the roots are written; an edge end outside that tree gets no
        // source or target attribute.
        for (Iterator it = cells.iterator(); it.hasNext();)
            root.appendChild(writeCell(doc, model, it.next(), ids));
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        // The result goes to the local file the URL names (see toFile), not through the URL's own
        // stream.
        t.transform(new DOMSource(doc), new StreamResult(toFile(file)));
    }

    protected void collect(GraphModel model, Object cell, List cells, Map ids)
    {
        // Ids are preorder positions: a vertex with one port followed by an edge from that port
        // gives vertex "0", port "1", and edge "2" with source "1".
        ids.put(cell, Integer.toString(cells.size()));
        cells.add(cell);
        for (int i = 0; i < model.getChildCount(cell); i++)
            collect(model, model.getChild(cell, i), cells, ids);
    }

    protected Element writeCell(Document doc, GraphModel model, Object cell, Map ids)
    {
        Element e = doc.createElement("cell");
        e.setAttribute("id", (String)ids.get(cell));
        e.setAttribute("class", cell.getClass().getName());
        // Parent ids always name an earlier cell, because collect adds a parent before recursing
        // into its children; read relies on this.
        if (model.getParent(cell) != null)
            e.setAttribute("parent", (String)ids.get(model.getParent(cell)));
        if (model.isEdge(cell))
        {
            if (ids.get(model.getSource(cell)) != null)
                e.setAttribute("source", (String)ids.get(model.getSource(cell)));
            if (ids.get(model.getTarget(cell)) != null)
                e.setAttribute("target", (String)ids.get(model.getTarget(cell)));
        }
        Object userObject = (cell instanceof DefaultGraphCell) ? ((DefaultGraphCell)cell).getUserObject() : null;
        // An MTUserObject is saved as its string properties, which read rebuilds into a new
        // MTUserObject; any other user object except a String is dropped.
        if (userObject instanceof MTUserObject)
        {
            Map properties = ((MTUserObject)userObject).getProperties();
            for (Iterator it = properties.keySet().iterator(); it.hasNext();)
            {
                Object key = it.next();
                // mapsTo and other non-string properties are not part of the view
                if (key instanceof String && properties.get(key) instanceof String)
                    e.appendChild(textElement(doc, "property", (String)key, null, (String)properties.get(key)));
            }
        }
        else if (userObject instanceof String)
            e.appendChild(textElement(doc, "label", null, null, (String)userObject));
        Map attributes = model.getAttributes(cell);
        if (attributes != null)
        {
            for (Iterator it = attributes.keySet().iterator(); it.hasNext();)
            {
                Object key = it.next();
                // VALUE is skipped because the user object already carries the label; non-string
                // keys cannot be written as a key attribute.
                if (!(key instanceof String) || key.equals(GraphConstants.VALUE)) continue;
                String[] typed = encode(attributes.get(key));
                // Values that encode returns null for, such as an unnamed routing or an icon
                // without a description, are left out of the file.
                if (typed != null)
                    e.appendChild(textElement(doc, "attribute", (String)key, typed[0], typed[1]));
            }
        }
        return e;
    }

    protected Element textElement(Document doc, String tag, String key, String type, String text)
    {
        Element e = doc.createElement(tag);
        if (key != null) e.setAttribute("key", key);
        if (type != null) e.setAttribute("type", type);
        // Text is stored as element content, which the transformer escapes on output, so a label
        // with < or & reads back unchanged.
        e.setTextContent(text);
        return e;
    }

    /**
     * Returns the type name and text of an attribute value, or null for a value that is not
     * kept.
     */
    protected String[] encode(Object v)
    {
        if (v instanceof String) return new String[] { "string", (String)v };
        if (v instanceof Integer) return new String[] { "int", v.toString() };
        if (v instanceof Float) return new String[] { "float", v.toString() };
        if (v instanceof Double) return new String[] { "double", v.toString() };
        if (v instanceof Boolean) return new String[] { "boolean", v.toString() };
        // getRGB packs alpha into the top byte, and decode reads it back with hasAlpha true, so
        // transparency survives.
        if (v instanceof Color) return new String[] { "color", Integer.toString(((Color)v).getRGB()) };
        if (v instanceof Font)
        {
            Font f = (Font)v;
            // Style and size come first and the name last, so a name with spaces stays whole: bold
            // 12pt "Two Words" becomes "1 12.0 Two Words".
            return new String[] { "font", f.getStyle() + " " + f.getSize2D() + " " + f.getName() };
        }
        if (v instanceof Rectangle2D)
        {
            Rectangle2D r = (Rectangle2D)v;
            // Four numbers x y w h; a 40 by 30 box at (10, 20) becomes "10.0 20.0 40.0 30.0".
            return new String[] { "rect", r.getX() + " " + r.getY() + " " + r.getWidth() + " " + r.getHeight() };
        }
        if (v instanceof Point2D) return new String[] { "point", point((Point2D)v) };
        if (v instanceof float[])
        {
            float[] a = (float[])v;
            StringBuffer s = new StringBuffer();
            for (int i = 0; i < a.length; i++)
                s.append(i > 0 ? " " : "").append(a[i]);
            // A dash pattern {5, 3} is written as "5.0 3.0".
            return new String[] { "floats", s.toString() };
        }
        if (v instanceof List)
        {
            StringBuffer s = new StringBuffer();
            for (Iterator it = ((List)v).iterator(); it.hasNext();)
            {
                Object p = it.next();
                // a port view at an end is kept as its location
                if (p instanceof PortView) p = ((PortView)p).getLocation();
                // One entry that is neither a point nor a port view drops the whole list.
                if (!(p instanceof Point2D)) return null;
                s.append(s.length() > 0 ? " " : "").append(point((Point2D)p));
            }
            // All coordinates go into one flat list, two numbers per point.
            return new String[] { "points", s.toString() };
        }
        // Only the three shared routers are known, by identity; any other Routing falls through
        // and, not being an icon, is left out.
        if (v instanceof Edge.Routing)
        {
            if (v == JGraphParallelEdgeRouter.sharedInstance) return new String[] { "routing", ROUTING_PARALLEL };
            if (v == SelfLoopRouter.sharedInstance) return new String[] { "routing", ROUTING_SELFLOOP };
            if (v == GraphConstants.ROUTING_SIMPLE) return new String[] { "routing", ROUTING_SIMPLE };
        }
        // The description is what ImageIcon keeps as its file name or URL text, and decode loads
        // the image again from it.
        if (v instanceof ImageIcon && ((ImageIcon)v).getDescription() != null)
            return new String[] { "icon", ((ImageIcon)v).getDescription() };
        return null;
    }

    protected String point(Point2D p)
    {
        return p.getX() + " " + p.getY();
    }

    /**
     * Reads the file into a new model, sets it on the graph and returns it.
     */
    public GraphModel read(URL file, MTGraph graph) throws Exception
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Entity expansion from outside the document is switched off before parsing, so a file
        // cannot pull in other files or URLs.
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setExpandEntityReferences(false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        InputStream in = file.openStream();
        Document doc;
        try
        {
            doc = db.parse(in);
        }
        finally
        {
            in.close();
        }
        // getElementsByTagName returns the cell elements in document order, which is the preorder
        // that write produced.
        NodeList nodes = doc.getDocumentElement().getElementsByTagName("cell");
        Map cells = new Hashtable();
        List roots = new ArrayList();
        Map nested = new Hashtable();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Element e = (Element)nodes.item(i);
            // Each class must be a DefaultGraphCell with a no-argument constructor, or reading
            // stops with an exception.
            DefaultGraphCell cell = (DefaultGraphCell)Class.forName(e.getAttribute("class")).getDeclaredConstructor().newInstance();
            cells.put(e.getAttribute("id"), cell);
            Map properties = new Hashtable();
            AttributeMap attributes = new AttributeMap();
            NodeList children = e.getChildNodes();
            for (int j = 0; j < children.getLength(); j++)
            {
                if (!(children.item(j) instanceof Element)) continue;
                Element c = (Element)children.item(j);
                if (c.getTagName().equals("property"))
                    properties.put(c.getAttribute("key"), c.getTextContent());
                else if (c.getTagName().equals("label"))
                    cell.setUserObject(c.getTextContent());
                else if (c.getTagName().equals("attribute"))
                {
                    Object v = decode(attributes, c.getAttribute("type"), c.getTextContent());
                    // A decoded null, from an unknown type or routing name, is skipped rather than
                    // stored.
                    if (v != null) attributes.put(c.getAttribute("key"), v);
                }
            }
            // Properties are set after the loop, so when a cell has both a label and properties
            // the MTUserObject replaces the label; with neither, the user object stays unset.
            if (!properties.isEmpty())
                cell.setUserObject(new MTUserObject(properties));
            nested.put(cell, attributes);
            // A parent must appear before its child in the file, as write ensures; children are
            // attached to their parent cell, not to the roots.
            if (e.hasAttribute("parent"))
                ((DefaultGraphCell)cells.get(e.getAttribute("parent"))).add(cell);
            else
                roots.add(cell);
        }
        // Edges are connected in a second pass because an edge can come before the ports it joins
        // in the file, and those cells would not exist yet.
        ConnectionSet cs = new ConnectionSet();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Element e = (Element)nodes.item(i);
            Object cell = cells.get(e.getAttribute("id"));
            if (e.hasAttribute("source"))
                cs.connect(cell, cells.get(e.getAttribute("source")), true);
            if (e.hasAttribute("target"))
                cs.connect(cell, cells.get(e.getAttribute("target")), false);
        }
        // A new MTGraphModel replaces the graph's model, so label edits after loading set the
        // MTUserObject value as MTGraphModel does.
        MTGraphModel model = new MTGraphModel();
        // Only roots are inserted; their children come along through the cell tree, while nested
        // supplies every cell's attributes.
        model.insert(roots.toArray(), nested, cs, null, null);
        graph.setModel(model);
        return model;
    }

    /**
     * Returns the attribute value written by encode.
     */
    protected Object decode(AttributeMap map, String type, String text) throws Exception
    {
        // s is split once for the numeric types; string returns the untrimmed text so leading or
        // trailing spaces of a value stay.
        String[] s = text.trim().split(" ");
        if (type.equals("string")) return text;
        if (type.equals("int")) return Integer.valueOf(text.trim());
        if (type.equals("float")) return Float.valueOf(text.trim());
        if (type.equals("double")) return Double.valueOf(text.trim());
        if (type.equals("boolean")) return Boolean.valueOf(text.trim());
        if (type.equals("color")) return new Color(Integer.parseInt(text.trim()), true);
        if (type.equals("font"))
        {
            // Split into at most three parts so the font name keeps its spaces; deriveFont applies
            // the size so a fractional size such as 10.5 is kept.
            s = text.trim().split(" ", 3);
            return new Font(s[2], Integer.parseInt(s[0]), 1).deriveFont(Float.parseFloat(s[1]));
        }
        // createRect and createPoint let the AttributeMap choose its own rectangle and point
        // classes.
        if (type.equals("rect"))
            return map.createRect(Double.parseDouble(s[0]), Double.parseDouble(s[1]), Double.parseDouble(s[2]), Double.parseDouble(s[3]));
        if (type.equals("point"))
            return map.createPoint(Double.parseDouble(s[0]), Double.parseDouble(s[1]));
        if (type.equals("floats"))
        {
            float[] a = new float[s.length];
            for (int i = 0; i < s.length; i++)
                a[i] = Float.parseFloat(s[i]);
            return a;
        }
        if (type.equals("points"))
        {
            List points = new ArrayList();
            // Numbers are taken in pairs; an odd last number is ignored, so "1 2 3" yields the
            // single point (1, 2).
            for (int i = 0; i + 1 < s.length; i += 2)
                points.add(map.createPoint(Double.parseDouble(s[i]), Double.parseDouble(s[i + 1])));
            return points;
        }
        if (type.equals("routing"))
        {
            text = text.trim();
            // An unknown routing name falls through and ends in null, so the attribute is not set.
            if (text.equals(ROUTING_PARALLEL)) return JGraphParallelEdgeRouter.sharedInstance;
            if (text.equals(ROUTING_SELFLOOP)) return SelfLoopRouter.sharedInstance;
            if (text.equals(ROUTING_SIMPLE)) return GraphConstants.ROUTING_SIMPLE;
        }
        if (type.equals("icon"))
        {
            // a location with a protocol (file:, jar:, http:) is a URL, anything else a file name
            try
            {
                return new ImageIcon(new URL(text));
            }
            catch (java.net.MalformedURLException ex)
            {
                return new ImageIcon(text);
            }
        }
        return null;
    }

    /** The local file a URL names. */
    protected File toFile(URL url)
    {
        try
        {
            return new File(url.toURI());
        }
        catch (Exception ex)
        {
            // File.toURL() leaves characters such as spaces unescaped
            return new File(url.getFile());
        }
    }
}
