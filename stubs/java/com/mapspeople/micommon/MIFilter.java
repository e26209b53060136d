/*
 * Stand-in for the native search library com.mapspeople.micommon (not available here): a small
 * Java replacement that indexes the locations its sources give and answers queries.
 */
package com.mapspeople.micommon;

import java.util.ArrayList;

/**
 * The filter part of a search. Empty lists and a null floor don't narrow; take 0 means no cap.
 * A location passes with any of the group ids and any of the type indexes.
 */
public class MIFilter {
    public ArrayList<Integer> groupIds = new ArrayList<>();
    public ArrayList<Integer> typeIndexes = new ArrayList<>();
    public Integer floorIndex;
    public int take;
}
