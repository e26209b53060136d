/*
 * Stand-in for the native search library com.mapspeople.micommon (not available here): a small
 * Java replacement that indexes the locations its sources give and answers queries.
 */
package com.mapspeople.micommon;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * A group of locations (a category, venue or building) that a filter can name by id.
 */
public class MIGroup {
    private final int id;
    private final ArrayList<String> synonyms;
    private final ArrayList<MITextProperty> texts;
    private final EnumSet<MILocationStatus> status;

    public MIGroup(int id, ArrayList<String> synonyms, ArrayList<MITextProperty> texts, EnumSet<MILocationStatus> status) {
        this.id = id;
        this.synonyms = synonyms;
        this.texts = texts;
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public ArrayList<String> getSynonyms() {
        return synonyms;
    }

    public ArrayList<MITextProperty> getTexts() {
        return texts;
    }

    public EnumSet<MILocationStatus> getStatus() {
        return status;
    }
}
