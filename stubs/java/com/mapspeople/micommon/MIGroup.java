/*
 * Stand-in for the native search library com.mapspeople.micommon (not available here): a small
 * Java replacement that indexes the locations its sources give and answers queries.
 */
package com.mapspeople.micommon;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * A group of locations (a category, venue or building) that a filter can name by id. The
 * stand-in's search reads the group ids from the locations, so it keeps nothing of a group.
 */
public class MIGroup {
    public MIGroup(int id, ArrayList<String> synonyms, ArrayList<MITextProperty> texts, EnumSet<MILocationStatus> status) {
    }
}
