// Stand-in for Fast Android Networking's Priority, written from the app's callers.
package com.androidnetworking.common;

public enum Priority {
    /**
     * Only HIGH exists here; the library also has LOW, MEDIUM and IMMEDIATE.
     */
    HIGH
}
