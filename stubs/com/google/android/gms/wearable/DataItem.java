/*
 * Stand-in for Google Play services' data layer (its client library talks only to the Play services app, which no machine here has):
 * a stored item: the data of the write that made it, which nothing changes afterwards.
 */
package com.google.android.gms.wearable;

/**
 * A class with no getters here. The library's DataItem is an interface that gives its Uri and its
 * data.
 */
public class DataItem {
    final DataMap dataMap;

    DataItem(DataMap dataMap) {
        this.dataMap = dataMap;
    }
}
