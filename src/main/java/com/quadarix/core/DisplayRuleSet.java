/*
 * Holds the four rule sections Gson reads from the config and wires them into fallback chains
 * through weak references. Any getter first calls mainRef(), which links the solution and type
 * rules to the main rule, once or again after the reference was cleared. getLocationDisplayRule
 * then points a location's own rule at its type rule, or at the main rule. This gives a chain of
 * at most three rules. The main rule gets the id "main", and other rules without an id take their
 * map key or location id.
 */
package com.quadarix.core;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * The display rules of a solution, parsed by Gson from the "displayRules" object of the app
 * config:
 * <pre>
 * { "main":      { …rule… },
 *   "solution":  { "BUILDING_OUTLINE": { …rule… } },
 *   "types":     { "FLOORPLAN": { …rule… }, "&lt;location type&gt;": { …rule… } },
 *   "locations": { "&lt;location id&gt;": { …rule… } } }
 * </pre>
 * A location's rule takes what it leaves out from its type's rule, which takes it from the main
 * rule; the solution and type rules take it from the main rule.
 */
class DisplayRuleSet
{
    /**
     * Each section stays null when the config omits it, and every reader below checks for that.
     */
    MPDisplayRule main;
    Map<String, MPDisplayRule> solution;
    Map<String, MPDisplayRule> types;
    Map<String, MPDisplayRule> locations;

    /**
     * Transient, so Gson neither reads nor writes it. Its referent is also held strongly by main,
     * so it stays set while this set keeps the same main rule.
     */
    private transient WeakReference<MPDisplayRule> mainDisplayRuleRef;

    /**
     * @return The main rule; an empty one (all plain defaults) when the config has none.
     */
    synchronized MPDisplayRule getMainDisplayRule()
    {
        if (main == null) {
            main = new MPDisplayRule();
        }
        // The id is filled in even when main came from the config without one, so the main rule
        // always reports "main".
        if (main.id == null) {
            main.id = "main";
        }
        return main;
    }

    /**
     * Makes the solution and type rules fall back to the given main rule and names each rule
     * that has no id after its key.
     */
    synchronized void setMainDisplayRuleRef(WeakReference<MPDisplayRule> ref)
    {
        mainDisplayRuleRef = ref;
        link(solution, ref);
        link(types, ref);
    }

    private static void link(Map<String, MPDisplayRule> rules, WeakReference<MPDisplayRule> ref)
    {
        if (rules == null) {
            return;
        }
        for (Map.Entry<String, MPDisplayRule> entry : rules.entrySet()) {
            MPDisplayRule rule = entry.getValue();
            if (rule.id == null) {
                rule.id = entry.getKey();
            }
            // A rule that is itself the main rule is not pointed at itself, which would otherwise
            // create a fallback loop.
            if (rule != ref.get()) {
                rule.mainRuleRef = ref;
            }
        }
    }

    /**
     * Links the rules to the main rule the first time any of them is asked for.
     */
    private synchronized WeakReference<MPDisplayRule> mainRef()
    {
        // Linking happens on the first call, and again if the weak reference was ever cleared.
        if (mainDisplayRuleRef == null || mainDisplayRuleRef.get() == null) {
            setMainDisplayRuleRef(new WeakReference<>(getMainDisplayRule()));
        }
        return mainDisplayRuleRef;
    }

    /**
     * @return The solution rule of that name, or null if the config has none.
     */
    MPDisplayRule getSolutionDisplayRule(MPSolutionDisplayRule name)
    {
        mainRef();
        // The rule is looked up by the constant's name(), such as "BUILDING_OUTLINE" in the config
        // format above.
        return solution != null ? solution.get(name.name()) : null;
    }

    /**
     * @return The type rule of that name (e.g. "FLOORPLAN"), or null if the config has none.
     */
    MPDisplayRule getDisplayRule(String name)
    {
        mainRef();
        return types != null ? types.get(name) : null;
    }

    /**
     * @return The location's own rule, else its type's rule, else the main rule. The location's
     * own rule falls back to its type's rule when there is one.
     */
    MPDisplayRule getLocationDisplayRule(MPLocation location)
    {
        WeakReference<MPDisplayRule> mainRef = mainRef();
        // A location with no type, or whose type has no rule, uses the main rule as its fallback.
        MPDisplayRule typeRule = types != null && location.getType() != null ? types.get(location.getType()) : null;
        MPDisplayRule own = locations != null ? locations.get(location.getLocationId()) : null;
        MPDisplayRule fallback = typeRule != null ? typeRule : mainRef.get();
        if (own == null) {
            return fallback;
        }
        if (own.id == null) {
            // A location rule without its own id is named after the location's id, as type rules
            // are named after their keys.
            own.id = location.getLocationId();
        }
        // The link is reset whenever the fallback differs from the current one, for example when
        // the main rule object was replaced. This way the own rule always falls back to the type
        // rule that applies now.
        if (own.mainRuleRef == null || own.mainRuleRef.get() != fallback) {
            own.mainRuleRef = new WeakReference<>(fallback);
        }
        return own;
    }
}
