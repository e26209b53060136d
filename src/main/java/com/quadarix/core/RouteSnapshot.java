/*
 * Immutable holder pairing a route result with its start and end points, a time value, a name and
 * a label; every field is final and set only by the constructor.
 */
package com.quadarix.core;

final class RouteSnapshot {
    private final MPRouteResult result;
    private final MPPoint start;
    private final MPPoint end;
    private final long time;
    private final String name;
    private final String label;

    public RouteSnapshot(MPRouteResult result, MPPoint start, MPPoint end, long time, String name, String label) {
        this.result = result;
        this.start = start;
        this.end = end;
        this.time = time;
        this.name = name;
        this.label = label;
    }

    public MPPoint getStart() {
        return start;
    }

    public String getLabel() {
        return label;
    }

    public MPRouteResult getResult() {
        return result;
    }

    public long getTime() {
        return time;
    }

    public MPPoint getEnd() {
        return end;
    }

    public String getName() {
        return name;
    }

}
