/*
 * Wraps one StringBuilder that begin seeds with the first part; each append adds to it and returns
 * the same object so calls chain, and toString reads the text so far.
 */
package com.quadarix.core;

/**
 * Builds a log message from parts: {@code MessageBuilder.begin("a").append("b").toString()}.
 */
final class MessageBuilder
{
    private final StringBuilder builder;

    private MessageBuilder(String start)
    {
        builder = new StringBuilder(start);
    }

    static MessageBuilder begin(String start)
    {
        return new MessageBuilder(start);
    }

    MessageBuilder append(String part)
    {
        builder.append(part);
        return this;
    }

    @Override
    public String toString()
    {
        return builder.toString();
    }
}
