/*
 * A small replacement for the older JGraph class org.jgraph.layout.JGraphLayoutRegistry, which no
 * registry serves. It lists JGraph 5.13's circle, spring, hierarchical and radial tree layouts.
 */
package org.jgraph.layout;

import java.util.ArrayList;
import java.util.List;

import com.jgraph.layout.JGraphFacade;
import com.jgraph.layout.JGraphLayout;
import com.jgraph.layout.graph.JGraphSimpleLayout;
import com.jgraph.layout.graph.JGraphSpringLayout;
import com.jgraph.layout.hierarchical.JGraphHierarchicalLayout;
import com.jgraph.layout.tree.JGraphRadialTreeLayout;

/**
 * The layout algorithms on offer, under the names the layout chooser shows.
 */
public class JGraphLayoutRegistry {

    private static final JGraphLayoutRegistry sharedRegistry = new JGraphLayoutRegistry();

    private final List layouts = new ArrayList();

    protected JGraphLayoutRegistry() {
        layouts.add(new JGraphLayoutAlgorithm("Simple Circle", new JGraphSimpleLayout(JGraphSimpleLayout.TYPE_CIRCLE)));
        layouts.add(new JGraphLayoutAlgorithm("Spring Embedded", new JGraphLayout() {
            public void run(JGraphFacade facade) {
                // Springs cannot part nodes that start on one spot, as built views do, and
                // 5.13's default spring length of 50 leaves the 90-wide nodes overlapping.
                facade.circle(facade.getVertices());
                JGraphSpringLayout spring = new JGraphSpringLayout();
                spring.setSpringLength(150);
                spring.run(facade);
            }
        }));
        layouts.add(new JGraphLayoutAlgorithm("Sugiyama", new JGraphHierarchicalLayout()));
        layouts.add(new JGraphLayoutAlgorithm("Radial Tree", new JGraphRadialTreeLayout()));
    }

    public static JGraphLayoutRegistry getSharedJGraphLayoutRegistry() {
        return sharedRegistry;
    }

    /** The JGraphLayoutAlgorithms, in the chooser's order. */
    public List getLayouts() {
        return layouts;
    }
}
