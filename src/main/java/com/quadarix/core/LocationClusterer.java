/*
 * Greedy screen-space clustering: cluster projects each eligible location's point with toScreen at
 * the current zoom and compares it with the cluster heads found so far, folding it into the first
 * head within CLUSTER_RADIUS. The caller's list is rewritten in place to hold only the unmerged
 * locations, while merged locations are flagged and the heads that absorbed them are returned.
 */
package com.quadarix.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Merges locations that lie close together on screen at the current zoom into clusters.
 */
final class LocationClusterer
{
    /**
     * Locations closer than this many screen points to a cluster's first location join it.
     */
    static final double CLUSTER_RADIUS = 40.0;

    /**
     * The width of the whole world in screen points at zoom 0 (Web Mercator tiles).
     */
    static final double WORLD_SIZE = 256.0;

    private final MapState mapState;
    private final ClusterSource source;
    private final MPIProjection projection;

    LocationClusterer(MapState mapState, ClusterSource source, MPIProjection projection)
    {
        this.mapState = mapState;
        this.source = source;
        this.projection = projection;
    }

    /**
     * Walks the locations in order: one that lies within {@link #CLUSTER_RADIUS} of an earlier
     * cluster's first location joins that cluster, is marked {@code clustered} and is removed
     * from the list; otherwise it starts a cluster of its own. The selected location and those
     * the cluster source refuses are never merged. The list keeps its order.
     *
     * @return The first location of each cluster that took in others.
     */
    Collection<? extends MPLocation> cluster(List<MPLocation> locations)
    {
        // The world width doubles with each zoom level: 256 points at zoom 0 and 256 × 8 = 2048 at
        // zoom 3, so the same distance in degrees spans more points and fewer locations merge.
        double worldSize = WORLD_SIZE * Math.pow(2.0, projection.getZoom());
        MPLocation selected = mapState.getSelectedLocation();

        List<MPLocation> heads = new ArrayList<>();
        List<double[]> headPoints = new ArrayList<>();
        List<MPLocation> merged = new ArrayList<>();
        List<MPLocation> kept = new ArrayList<>(locations.size());

        for (MPLocation location : locations) {
            // These pass straight to the output: the selection stays visible, a location without a
            // point cannot be projected, and the source may exclude others.
            if (location == selected || location.getPoint() == null || !source.isClusterable(location)) {
                kept.add(location);
                continue;
            }
            double[] point = toScreen(location.getPoint(), worldSize);
            int head = -1;
            // Only heads are compared, and the first head in range in head order wins, so a
            // location near two heads joins the earlier one.
            for (int i = 0; i < heads.size() && head < 0; i++) {
                double[] h = headPoints.get(i);
                // Strictly less than the radius: two points exactly 40 points apart stay separate.
                if (Math.hypot(h[0] - point[0], h[1] - point[1]) < CLUSTER_RADIUS) {
                    head = i;
                }
            }
            if (head < 0) {
                heads.add(location);
                headPoints.add(point);
                kept.add(location);
            } else {
                // Only the absorbed location is flagged; the head itself is not.
                location.clustered = true;
                // A head that absorbs several locations is listed once.
                if (!merged.contains(heads.get(head))) {
                    merged.add(heads.get(head));
                }
            }
        }

        // The input list is changed in place; merged locations drop out and the rest keep their
        // order.
        locations.clear();
        locations.addAll(kept);
        return merged;
    }

    /**
     * Web Mercator: the point's position in screen points on a world of the given width.
     */
    static double[] toScreen(MPPoint point, double worldSize)
    {
        // At a world width of 256, longitude 90 gives x = 270 / 360 × 256 = 192.
        double x = (point.getLng() + 180.0) / 360.0 * worldSize;
        double sinLat = Math.sin(Math.toRadians(point.getLat()));
        // Latitude 0 gives y = worldSize / 2, and y grows toward the south, as on screen.
        double y = (0.5 - Math.log((1.0 + sinLat) / (1.0 - sinLat)) / (4.0 * Math.PI)) * worldSize;
        return new double[] { x, y };
    }
}
