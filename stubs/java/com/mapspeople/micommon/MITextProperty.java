/*
 * Stand-in for the native search library com.mapspeople.micommon (not available here): a small
 * Java replacement that indexes the locations its sources give and answers queries.
 */
package com.mapspeople.micommon;

import java.util.Objects;

/**
 * A text of a location or group in one language, under a key such as "name".
 */
public class MITextProperty {
    private final String language;
    private final String key;
    private final String value;

    public MITextProperty(String language, String key, String value) {
        this.language = language;
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MITextProperty)) return false;
        MITextProperty other = (MITextProperty) o;
        return Objects.equals(language, other.language) && Objects.equals(key, other.key) && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(language, key, value);
    }
}
