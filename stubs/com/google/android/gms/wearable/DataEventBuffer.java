/*
 * Stand-in for Google Play services' data layer (its client library talks only to the Play services app, which no machine here has):
 * what a DataListener is told of a write: the item written.
 */
package com.google.android.gms.wearable;

/**
 * Holds one item and is not iterable, unlike the library's buffer of DataEvents, which must be
 * released.
 */
public class DataEventBuffer {
    final DataItem changedItem;

    DataEventBuffer(DataItem changedItem) {
        this.changedItem = changedItem;
    }
}
