/*
 * Stand-in for the native search library com.mapspeople.micommon (not available here): a small
 * Java replacement that indexes the locations its sources give and answers queries.
 */
package com.mapspeople.micommon;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * The search index. It takes every location of its registered sources, follows their updates and
 * deletions, and answers a query with the numeric ids of the matching locations in id order.
 */
public class MILocationService {
    private final TreeMap<Integer, MILocation> locations = new TreeMap<>();
    private final ArrayList<MILocationSource> sources = new ArrayList<>();

    private final MILocationsObserver observer = new MILocationsObserver() {
        @Override
        public void onLocationsUpdated(ArrayList<MILocation> updated, MILocationSource source) {
            synchronized (locations) {
                for (final MILocation location : updated) {
                    locations.put(location.getId(), location);
                }
            }
        }

        @Override
        public void onLocationsDeleted(ArrayList<Integer> locationIds, MILocationSource source) {
            synchronized (locations) {
                for (final Integer id : locationIds) {
                    locations.remove(id);
                }
            }
        }
    };

    private MILocationService() {}

    public static MILocationService create() {
        return new MILocationService();
    }

    /**
     * A filter names groups by the ids the locations carry: nothing to keep.
     */
    public void setGroups(ArrayList<MIGroup> newGroups) {
    }

    /**
     * Replaces the sources: the old ones are left, and the locations of the new ones indexed.
     */
    public void registerLocationSources(ArrayList<MILocationSource> newSources) {
        for (final MILocationSource source : sources) {
            source.removeLocationsObserver(observer);
        }
        sources.clear();
        synchronized (locations) {
            locations.clear();
        }
        for (final MILocationSource source : newSources) {
            sources.add(source);
            source.addLocationsObserver(observer);
            observer.onLocationsUpdated(source.getLocations(), source);
        }
    }

    public ArrayList<Integer> getLocations(MIQuery query, MIFilter filter) {
        final String text = query == null || query.text == null ? "" : query.text.trim().toLowerCase(Locale.ROOT);
        final List<MILocation> candidates;
        synchronized (locations) {
            candidates = new ArrayList<>(locations.values());
        }
        final ArrayList<Integer> result = new ArrayList<>();
        for (final MILocation location : candidates) {
            if (filter != null && filter.take > 0 && result.size() >= filter.take) {
                break;
            }
            if (matchesText(location, text) && matchesFilter(location, filter)) {
                result.add(location.getId());
            }
        }
        return result;
    }

    private static boolean matchesText(MILocation location, String text) {
        if (text.isEmpty()) {
            return true;
        }
        if (location.getTexts() != null) {
            for (final MITextProperty property : location.getTexts()) {
                if (property.getValue() != null && property.getValue().toLowerCase(Locale.ROOT).contains(text)) {
                    return true;
                }
            }
        }
        if (location.getAliases() != null) {
            for (final String alias : location.getAliases()) {
                if (alias != null && alias.toLowerCase(Locale.ROOT).contains(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean matchesFilter(MILocation location, MIFilter filter) {
        if (filter == null) {
            return true;
        }
        if (filter.floorIndex != null && filter.floorIndex != location.getFloorIndex()) {
            return false;
        }
        if (filter.typeIndexes != null && !filter.typeIndexes.isEmpty()
                && (location.getTypeIndex() < 0 || !filter.typeIndexes.contains(location.getTypeIndex()))) {
            return false;
        }
        if (filter.groupIds != null && !filter.groupIds.isEmpty()) {
            boolean inGroup = false;
            for (final Integer groupId : filter.groupIds) {
                if (location.getGroupIds() != null && location.getGroupIds().contains(groupId)) {
                    inGroup = true;
                    break;
                }
            }
            return inGroup;
        }
        return true;
    }
}
