/*
 * Splits a dotted string into four parts counted from its right end and keeps them for display as
 * an angle-bracketed, dot-joined form.
 */
package com.pelreto.talk.dacp;

final class QualifiedName {
    final String first;
    final String second;
    final String third;
    final String last;

    // Splits the name from the right at its last three dots; any further dots stay in the first part.
    QualifiedName(String str) throws Exception {
        Object unusedValue = null;
        String secondPart = "";
        String thirdPart = "";
        String lastPart = "";
        StringBuffer buffer = new StringBuffer(256);
        int length = str.length();
        int part = 1;
        // Scanning backward, each character goes to the buffer's front so the current part keeps
        // its original order; "a.b.c.d.e" yields first "a.b", then "c", "d", "e".
        for(int i = length - 1; i >= 0; i--) {
            char ch = str.charAt(i);
            if(ch == '.') {
                switch(part) {
                case 1:
                    lastPart = buffer.toString();
                    part++;
                    buffer.setLength(0);
                    break;

                case 2:
                    thirdPart = buffer.toString();
                    part++;
                    buffer.setLength(0);
                    break;

                case 3:
                    secondPart = buffer.toString();
                    part++;
                    buffer.setLength(0);
                    break;

                // Past the third dot, dots are ordinary characters.
                default:
                    buffer.insert(0, ch);
                    break;
                }
            } else {
                buffer.insert(0, ch);
            }
        }

        // With fewer than three dots the unfilled parts stay empty: "x.y" gives first "x", last
        // "y".
        first = buffer.toString();
        second = secondPart;
        third = thirdPart;
        last = lastPart;
    }

    /**
     * Always prints four parts, so "x.y" shows as "<x...y>".
     */
    public final String toString() {
        return "<" + first + "." + second + "." + third + "." + last + ">";
    }
}
