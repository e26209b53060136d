package com.quadarix.core;

import com.mapspeople.micommon.MIEdge;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a segment (two subsequent route nodes) in some route between two destinations.
 */
class RouteSegment {
    /**
     * Parallel lists are not used here; names is copied on clone, so each segment owns its own
     * list.
     */
    List<String> names = new ArrayList<>();
    int count = 0;
    float weight;
    String fromId, toId;
    private MIEdge edge;
    MPNodeData[] endpoints = new MPNodeData[2];
    int index;

    RouteSegment() {
        // Empty constructor
    }

    // Clone constructor
    RouteSegment(RouteSegment original) {
        // A copy never inherits the original's index; it starts at -1 until one is assigned.
        this.index = -1;
        this.weight = original.weight;
        this.fromId = original.fromId;
        this.toId = original.toId;
        this.count = original.count;
        this.edge = original.edge;
        // A null names list on the original leaves the copy with its own empty list.
        if (original.names != null)
            this.names.addAll(original.names);
        // Clone the nodedata array.
        this.endpoints = original.endpoints.clone();
    }

    /**
     * Find the shortest distance between this route segment and the given point.
     * To find this, we test the distance from the given point to each of the nodes that makes up the segment
     * endpoints, and return the shortest of the 2 distances.
     *
     * @param point The point to use in the calculation of distances.
     * @return	The MPNodeData that is closest to the given point.
     */
    MPNodeData findNearestNode(MPPoint point) {
        // Both array entries must be set, since each one is dereferenced in the loop.
        if (this.endpoints == null)  return null;

        double closestDistance = Double.MAX_VALUE;
        MPNodeData closestNode = null;
        for (MPNodeData nodeData : this.endpoints) {
            // Calculate the distance from the given point to this node.
            MPRouteCoordinate nodeCoord = nodeData.coordinate;

            // A node without a coordinate makes the result undefined.
            if (nodeCoord == null) return null;

            double distance = GeoUtils.distance(nodeCoord.getLatLng(), point.getLatLng());
            // A strict comparison means a tie keeps the first endpoint, the start node.
            if (distance < closestDistance) {
                closestDistance = distance;
                closestNode = nodeData;
            }
        }

        return closestNode;
    }

    /**
     * Getter for the starting MPNodeData of this RouteSegment
     * @return Starting MPNodeData
     */
    public MPNodeData getStart() {
        // An array shorter than two entries yields null here and in getEnd.
        if(endpoints != null && endpoints.length >= 2) {
            return endpoints[0];
        }
        return null;
    }

    /**
     * Getter for the destination MPNodeData of this RouteSegment
     * @return Destination MPNodeData
     */
    public MPNodeData getEnd() {
        if(endpoints != null && endpoints.length >= 2) {
            return endpoints[1];
        }
        return null;
    }
}
