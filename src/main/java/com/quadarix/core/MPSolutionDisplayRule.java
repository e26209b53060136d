/*
 * Names the display rules that apply to the whole solution rather than to one location.
 */
package com.quadarix.core;

/**
 * The solution-wide display rules, keyed by name in the "solution" object of the display rules.
 */
enum MPSolutionDisplayRule
{
    BUILDING_OUTLINE
}
