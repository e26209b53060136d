/*
 * Stand-in for the native search library com.mapspeople.micommon (not available here): a small
 * Java replacement that indexes the locations its sources give and answers queries.
 */
package com.mapspeople.micommon;

import java.util.ArrayList;
import java.util.Objects;

/**
 * A location as the search index sees it: numeric id, texts, aliases, group ids, type index and
 * floor index. Compared by value.
 */
public class MILocation {
    private final int id;
    private final ArrayList<MITextProperty> texts;
    private final ArrayList<String> aliases;
    private final ArrayList<Integer> groupIds;
    private final int typeIndex;
    private final int floorIndex;

    public MILocation(int id, ArrayList<MITextProperty> texts, ArrayList<String> aliases, ArrayList<Integer> groupIds, int typeIndex, int floorIndex) {
        this.id = id;
        this.texts = texts;
        this.aliases = aliases;
        this.groupIds = groupIds;
        this.typeIndex = typeIndex;
        this.floorIndex = floorIndex;
    }

    public int getId() {
        return id;
    }

    public ArrayList<MITextProperty> getTexts() {
        return texts;
    }

    public ArrayList<String> getAliases() {
        return aliases;
    }

    public ArrayList<Integer> getGroupIds() {
        return groupIds;
    }

    public int getTypeIndex() {
        return typeIndex;
    }

    public int getFloorIndex() {
        return floorIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MILocation)) return false;
        MILocation other = (MILocation) o;
        return id == other.id && typeIndex == other.typeIndex && floorIndex == other.floorIndex
                && Objects.equals(texts, other.texts) && Objects.equals(aliases, other.aliases)
                && Objects.equals(groupIds, other.groupIds);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, texts, aliases, groupIds, typeIndex, floorIndex);
    }
}
