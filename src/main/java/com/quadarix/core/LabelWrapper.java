package com.quadarix.core;

/**
 * Breaks a label into lines that fit a maximum width.
 */
final class LabelWrapper
{
    /**
     * Average glyph width as a part of the text size, used to turn a pixel width into characters.
     */
    static final double GLYPH_WIDTH = 0.5;

    private LabelWrapper() {}

    /**
     * Wraps at spaces so that no line is wider than maxWidth pixels, a glyph taking
     * {@link #GLYPH_WIDTH} of the text size. A word longer than a line keeps a line of its own.
     * Example: text size 10 and width 50 allow 10 characters a line.
     */
    static String wrap(String text, int textSize, Integer maxWidth)
    {
        int maxChars = Math.max(1, (int) (maxWidth / (textSize * GLYPH_WIDTH)));
        StringBuilder wrapped = new StringBuilder(text.length());
        int lineLength = 0;
        for (String word : text.trim().split("\\s+")) {
            if (lineLength > 0 && lineLength + 1 + word.length() > maxChars) {
                wrapped.append('\n');
                lineLength = 0;
            } else if (lineLength > 0) {
                wrapped.append(' ');
                lineLength++;
            }
            wrapped.append(word);
            lineLength += word.length();
        }
        return wrapped.toString();
    }
}
