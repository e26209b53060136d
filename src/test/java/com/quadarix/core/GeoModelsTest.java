/*
 * Checks the map grid and the route segment model directly, with no services or map. The grid
 * tests cover the cell and cell bounds that hold one point, and the cells a box crosses at zoom 1.
 * The segment tests cover which end lies nearer a point, and what the copy constructor keeps and
 * drops.
 */
package com.quadarix.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;

import org.junit.Test;

import java.util.List;

public class GeoModelsTest {

    @Test
    public void gridFindsTheCellOfAPointAndItsBounds() {
        MPLatLng point = new MPLatLng(55.6761, 12.5683);
        // This uses the Grid with no arguments, so its own default zoom decides the expected
        // column and row below.
        Cell cell = new Grid().getCell(point);
        assertEquals(35055, cell.getX());
        assertEquals(20512, cell.getY());

        MPLatLngBounds bounds = new Grid().getCellBounds(point);
        // The inequalities are strict, so the point must lie inside its cell and not on an edge.
        assertTrue(bounds.getSouthWest().getLat() < point.getLat() && point.getLat() < bounds.getNorthEast().getLat());
        assertTrue(bounds.getSouthWest().getLng() < point.getLng() && point.getLng() < bounds.getNorthEast().getLng());
    }

    @Test
    public void gridListsTheCellsABoxCrosses() {
        // At zoom 1 the four cells are the quarters of the map, split at the equator and at lng 0.
        List<MPLatLngBounds> cells = new Grid(1).getIntersectingCells(
                new MPLatLngBounds(new MPLatLng(-10, -10), new MPLatLng(10, 10)));
        // The latitude where the square map ends, so the quarters reach up to it and not to 90.
        double top = 85.0511287798066;
        // South-west lat, lng, then north-east lat, lng, by column then row.
        double[][] expected = {{0, -180, top, 0}, {-top, -180, 0, 0}, {0, 0, top, 180}, {-top, 0, 0, 180}};
        // A box from -10 to 10 on both axes touches all four quarters, so each is listed exactly
        // once.
        assertEquals(4, cells.size());
        for (int i = 0; i < 4; i++) {
            MPLatLngBounds b = cells.get(i);
            assertArrayEquals(expected[i], new double[]{b.getSouthWest().getLat(), b.getSouthWest().getLng(),
                    b.getNorthEast().getLat(), b.getNorthEast().getLng()}, 1e-9);
        }
    }

    @Test
    public void routeSegmentPicksTheNearerEndpointAndATieKeepsTheStart() {
        RouteSegment segment = new RouteSegment();
        segment.endpoints = new MPNodeData[]{node(0, -1), node(0, 1)};
        // With the ends at lng -1 and 1, lng 0.5 is 0.5 from the end and 1.5 from the start, so
        // the end wins.
        assertSame(segment.getEnd(), segment.findNearestNode(new MPPoint(0, 0.5)));
        // Lng 0 is exactly 1 from each end, and the tie goes to the start.
        assertSame(segment.getStart(), segment.findNearestNode(new MPPoint(0, 0)));
    }

    @Test
    public void routeSegmentCopyHasNoIndexAndItsOwnNames() {
        RouteSegment segment = new RouteSegment();
        segment.index = 3;
        segment.names.add("Hall");
        RouteSegment copy = new RouteSegment(segment);
        // The copy does not keep the index 3 but resets it to -1.
        assertEquals(-1, copy.index);
        assertEquals(segment.names, copy.names);
        // The names are equal but in a separate list object, so the copy does not share the
        // original's list.
        assertNotSame(segment.names, copy.names);
    }

    /**
     * This builds a node with only its coordinate set, which is all these tests read from it.
     */
    private static MPNodeData node(double lat, double lng) {
        MPNodeData node = new MPNodeData();
        node.coordinate = new MPRouteCoordinate(new MPLatLng(lat, lng));
        return node;
    }
}
