/*
 * A small replacement for the older JGraph class org.jgraph.util.JGraphParallelEdgeRouter, which no
 * registry serves. JGraph 5.13's org.jgraph.util.ParallelEdgeRouter does the routing.
 */
package org.jgraph.util;

/**
 * Edge routing that spreads edges joining the same pair of cells so they do not overlap.
 */
public class JGraphParallelEdgeRouter extends ParallelEdgeRouter {

    /** The one routing instance set on edges. */
    public static final JGraphParallelEdgeRouter sharedInstance = new JGraphParallelEdgeRouter();
}
