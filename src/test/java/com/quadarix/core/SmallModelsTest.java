/*
 * Unit tests for small value types and helpers that need neither the server nor a started SDK.
 * They cover JSON parsing and printing, enum lookups by string, listener and equality behaviour,
 * builder state and index arithmetic, each through exact expected values.
 */
package com.quadarix.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.Date;

public class SmallModelsTest {

    @Test
    public void openingHoursParseAndPrintEachDay() {
        MPWeeklyOpeningHours week = new Gson().fromJson("{\"monday\":{\"closedAllDay\":true},"
                + "\"tuesday\":{\"closedAllDay\":false,\"startTime\":\"08:00\",\"endTime\":\"16:30\"}}",
                MPWeeklyOpeningHours.class);
        // Days missing from the JSON stay null and print as null. The seven entries print with
        // Monday first.
        assertEquals("WeeklyOpeningHours: { Closed all day, Open from 08:00 to 16:30, null, null, null, null, null }",
                week.toString());
    }

    @Test
    public void detailTypesRoundTripAndStatesHaveDebugNames() {
        for (MPDetailType type : MPDetailType.values()) {
            assertSame(type, MPDetailType.Companion.fromString(type.toString()));
        }
        // "Phone" matches no type's own string, so the lookup gives null rather than throwing.
        assertNull(MPDetailType.Companion.fromString("Phone"));
        for (QuadaRixState state : QuadaRixState.values()) {
            assertEquals("STATE_" + state.name(), QuadaRixState.getStateNameDebug(state));
        }
    }

    @Test
    public void labelGraphicTellsItsListenersAndComparesByContent() {
        MPLabelGraphic graphic = graphic(new int[]{1, 2, 3, 4});
        int[] heard = new int[2];
        MPReadyListener kept = () -> heard[0]++;
        MPReadyListener removed = () -> heard[1]++;
        graphic.addImageChangedListener(kept);
        graphic.addImageChangedListener(removed);
        // Each setBackgroundImage call notifies every registered listener, even when the image is
        // unchanged. After the removal only kept hears the second call, so the counts end at 2 and
        // 1.
        graphic.setBackgroundImage("b.png");
        graphic.removeImageChangedListener(removed);
        graphic.setBackgroundImage("b.png");
        assertArrayEquals(new int[]{2, 1}, heard);

        MPLabelGraphic same = graphic(new int[]{1, 2, 3, 4});
        same.setBackgroundImage("b.png");
        // Equality and hash code follow the content, not the instance: two graphics built from
        // equal arrays with the same image are equal, and changing one content value makes them
        // differ.
        assertEquals(graphic, same);
        assertEquals(graphic.hashCode(), same.hashCode());
        assertNotEquals(graphic, graphic(new int[]{1, 2, 3, 5}));
    }

    @Test
    public void buildersKeepTheLastTimeAndMakeNewConfigs() {
        Date departure = new Date(1000L);
        Date arrival = new Date(2000L);
        // When both times are set, only the last one is kept, and getIsDeparture tells which kind
        // it was.
        MPDirectionsConfig arriving = new MPDirectionsConfig.Builder().setDepartureTime(departure).setArrivalTime(arrival).build();
        assertSame(arrival, arriving.getTime());
        assertFalse(arriving.getIsDeparture());
        MPDirectionsConfig departing = new MPDirectionsConfig.Builder().setArrivalTime(arrival).setDepartureTime(departure).build();
        assertSame(departure, departing.getTime());
        assertTrue(departing.getIsDeparture());

        MPMapRendererConfig.Builder builder = new MPMapRendererConfig.Builder().setWallOpacity(0.5);
        MPMapRendererConfig first = builder.build();
        builder.setWallOpacity(0.8).setClusteringEnabled(false).setLabelsEnabled(true);
        MPMapRendererConfig second = builder.build();
        // build makes a new config each time, so later changes to the builder leave the first
        // config as it was. When clustering and labels are not set, clustering is on and labels
        // are off.
        assertNotSame(first, second);
        assertEquals(0.5, first.getWallOpacity(), 0);
        assertTrue(first.isClusteringEnabled());
        assertEquals(false, first.labelsEnabled);
        assertEquals(0.8, second.getWallOpacity(), 0);
        assertFalse(second.isClusteringEnabled());
        assertEquals(true, second.labelsEnabled);
    }

    @Test
    public void sequenceUtilIndexesFromOneAndCopiesPrefixes() {
        // Positions count from one: position 1 maps to index 0 and position 6 to index 5.
        assertEquals(0, SequenceUtil.toIndex(1));
        assertEquals(5, SequenceUtil.toIndex(6));
        assertThrows(NullPointerException.class, () -> SequenceUtil.toIndex(0));
        // copyPrefix(n) gives the numbers 1 to n, and an empty array for 0.
        assertArrayEquals(new int[]{1, 2, 3}, SequenceUtil.copyPrefix(3));
        assertArrayEquals(new int[0], SequenceUtil.copyPrefix(0));
    }

    /**
     * Every graphic here has the same image and fixed arrays, and only the last array varies, so
     * the equality checks depend on that array alone.
     */
    private static MPLabelGraphic graphic(int[] content) {
        return new MPLabelGraphic("a.png", new int[][]{{1, 2}}, new int[][]{{3, 4}}, content);
    }
}
