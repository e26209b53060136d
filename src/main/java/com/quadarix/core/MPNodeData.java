package com.quadarix.core;

/**
 * A node of a route, the endpoint of a RouteSegment.
 */
class MPNodeData {
    /** Where the node is; may be null. */
    MPRouteCoordinate coordinate;
}
