/*
 * Fills a URL template by finding each {name} placeholder with a regex and putting the parameter's
 * percent-encoded value in its place. generate walks the matches in order and copies the text
 * between them unchanged. encode writes a space as %20 instead of the + that form encoding gives.
 */
package com.quadarix.core;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A URL template whose {name} placeholders are filled with URL-encoded values.
 */
class MPUriTemplate {
    /**
     * Captures the text between the braces; a name cannot contain '}', so in '{a}b}' only '{a}'
     * matches and 'b}' is kept as text.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^}]+)\\}");
    private final String template;

    MPUriTemplate(String template) {
        this.template = template;
    }

    /**
     * Replaces each placeholder with its URL-encoded value (a missing or null value gives an
     * empty one); keys without a placeholder are ignored and the rest of the text is kept.
     */
    String generate(Map<String, String> params) {
        final Matcher matcher = PLACEHOLDER.matcher(template);
        final StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            final String value = params.get(matcher.group(1));
            // quoteReplacement stops appendReplacement from reading a $ or a backslash in the
            // value as a group reference.
            matcher.appendReplacement(result, Matcher.quoteReplacement(encode(value)));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // URLEncoder writes a space as '+', so replacing '+' gives '%20', e.g. 'a b' becomes
            // 'a%20b'; a literal '+' in the value is already written as %2B and is left alone.
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
