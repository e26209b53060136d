/*
 * Stand-in for the native search library com.mapspeople.micommon (not available here): a small
 * Java replacement that indexes the locations its sources give and answers queries.
 */
package com.mapspeople.micommon;

/**
 * The text part of a search: matched against names and aliases, without regard to case. Null or
 * empty matches everything.
 */
public class MIQuery {
    public String text;
}
