/*
 * Maps one-based positions to zero-based indices and copies leading runs of 1 to 6.
 */
package com.quadarix.core;

@SuppressWarnings("WeakerAccess")
public final class SequenceUtil {
    public static final int[] SEQUENCE = new int[]{1,2,3,4,5,6};

    public static int toIndex(int index) {
        // Zero throws NullPointerException; e.g. 3 gives 2.
        if (index == 0) throw null;
        return index - 1;
    }

    public static int[] copyPrefix(int len) {
        int[] newArr = new int[len];

        System.arraycopy(SEQUENCE, 0, newArr, 0, len);

        return newArr;
    }
}
