package mergetool.routing;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.Edge;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.GraphModel;
import org.jgraph.graph.PortView;

/**
 * Router that adds a raised mid point to straight edges, so that
 * self loops and edges between the same cells become visible.
 */
public class SelfLoopRouter implements Edge.Routing {

	protected static GraphModel emptyModel = new DefaultGraphModel();

	/**
	 * Single shared router; the private constructor allows no other instances.
	 */
	public static SelfLoopRouter sharedInstance = new SelfLoopRouter();

	/**
	 * Hidden constructor
	 */
	private SelfLoopRouter() {
	}

	/**
	 * Some simple support for multiple edges between the same two ports.
	 */
	public Object[] getParallelEdges(EdgeView edge) {
		// Queries the shared, never-populated emptyModel rather than the edge's own graph; route
		// only checks the result for null.
		return DefaultGraphModel.getEdgesBetween(emptyModel, 
				edge.getSource().getParentView().getCell(), edge.getTarget().getParentView().getCell(), false);
	}

	/**
	 * @see Edge.Routing#route(GraphLayoutCache, EdgeView)
	 */
	public List route(GraphLayoutCache cache, EdgeView edge) {
		List points = new ArrayList(edge.getPoints());
		// Both ports and their parent cells are needed; otherwise the points are left unchanged.
		if (edge.getSource() == null || edge.getTarget() == null || edge.getSource().getParentView() == null || edge.getTarget().getParentView() == null) {
			return null;
		}

		
		Object[] edges = getParallelEdges(edge);
		if (edges == null)
			return null;

		Point2D from = ((PortView)edge.getSource()).getLocation(null);
		Point2D to = ((PortView)edge.getTarget()).getLocation(null);

		if (from != null && to != null) {		

			double x1 = (from.getX() + to.getX()) / 2;
			// Midpoint raised by 20 units, since y grows downward in Swing. For example, (0,100)
			// to (40,100) gives (20,80).
			double y1 = ((from.getY() + to.getY()) / 2) - 20;

			Point2D pt1 = new Point2D.Double(x1, y1);
			// Straight edge: add a point above the middle
			if (points.size() == 2) {
				// Only a straight two-point edge gets the point, between its two ends, so the order
				// becomes source, mid, target.
				points.set(0, edge.getSource());
				points.set(1, edge.getTarget());
				points.add(1, pt1);
				return points;
			}
		}
		return null;
	}

	public int getPreferredLineStyle(EdgeView edge) {
		return NO_PREFERENCE;
	}

}
