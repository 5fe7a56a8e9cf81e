// Stand-in for the Amazon In-App Purchasing API v1 (billing service); written from its callers in this app.
package com.amazon.inapp.purchasing;

/**
 * Position in the purchase-updates history. toString() and fromString(String) round-trip, so an app
 * can persist it; BEGINNING is the start of the history.
 */
public final class Offset {
    public static final Offset BEGINNING = new Offset(0);

    private static final String BEGINNING_TEXT = "BEGINNING";

    private final long position;

    private Offset(long position) {
        this.position = position;
    }

    /** Reads a text made by toString(); throws NumberFormatException for any other text. */
    public static Offset fromString(String text) {
        if (BEGINNING_TEXT.equals(text)) {
            return BEGINNING;
        }
        long position = Long.parseLong(text);
        return position == 0 ? BEGINNING : new Offset(position);
    }

    /** The offset after this one. */
    Offset next() {
        return new Offset(position + 1);
    }

    @Override
    public String toString() {
        return position == 0 ? BEGINNING_TEXT : Long.toString(position);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Offset && ((Offset) o).position == position;
    }

    @Override
    public int hashCode() {
        return (int) (position ^ (position >>> 32));
    }
}
