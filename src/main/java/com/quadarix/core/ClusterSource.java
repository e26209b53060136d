/*
 * A single-method interface that the clusterer calls for each location, to decide whether that
 * location may take part in clustering.
 */
package com.quadarix.core;

/**
 * Tells {@link LocationClusterer} which locations may be merged into clusters.
 */
@FunctionalInterface
interface ClusterSource
{
    boolean isClusterable(MPLocation location);
}
