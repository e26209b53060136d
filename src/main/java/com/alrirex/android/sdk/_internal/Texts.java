/*
 * Concatenates the string form of each argument in order into one StringBuilder, with no separator
 * between the parts.
 */
package com.alrirex.android.sdk._internal;

/**
 * Text helpers for the generated wrapper.
 */
public final class Texts {
  private Texts() {
  }

  /**
   * Joins the string forms of the parts, as String.valueOf gives them: a Class reads
   * "class &lt;name&gt;", null reads "null".
   */
  public static String join(Object... parts) {
    StringBuilder sb = new StringBuilder();
    for (Object part : parts)
      sb.append(part);
    return sb.toString();
  }

}
