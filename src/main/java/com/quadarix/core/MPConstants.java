/*
 * Holds precompiled patterns for label template tokens. The braces are escaped because they are
 * regex metacharacters, and the private constructor keeps the class from being instantiated.
 */
package com.quadarix.core;

import java.util.regex.Pattern;

/**
 * Constants shared by the view models.
 */
final class MPConstants
{
    /**
     * The token of a label template that the location's category name replaces, e.g. "{{name}}".
     */
    static final Pattern CATEGORY_NAME_PATTERN = Pattern.compile("\\{\\{name\\}\\}");

    /**
     * The token of a label template that the location's external id replaces, e.g. "{{externalId}}".
     */
    static final Pattern EXTERNAL_ID_PATTERN = Pattern.compile("\\{\\{externalId\\}\\}");

    private MPConstants() {}
}
