/*
 * Maps the two entry kinds to integer ids and back.
 */
package com.sytenia.goonlite.db;

public enum LocationEntryType {
    BLUE(1),
    RED(2);
    private int id;

    LocationEntryType(int id) {
        this.id = id;
    }

    /**
     * Returns null for any id other than 1 or 2.
     */
    public static LocationEntryType fromId(int id) {
        switch (id) {
            case 1: return BLUE;
            case 2: return RED;
        }
        return null;
    }

    public int id() {
        return id;
    }
}
