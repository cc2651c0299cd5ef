/*
 * Stand-in for Google Play services' data layer (its client library talks only to the Play services app, which no machine here has):
 * a device of the Wear network.
 */
package com.google.android.gms.wearable;

/**
 * Only an id here. The library's Node also gives a display name and whether it is nearby.
 */
public class Node {
    private final String id;

    Node(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
