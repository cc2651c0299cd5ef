/*
 * Stand-in for Google Play services' data layer (its client library talks only to the Play services app, which no machine here has):
 * a DataItem read as a DataMap.
 */
package com.google.android.gms.wearable;

public class DataMapItem {
    private final DataItem dataItem;

    private DataMapItem(DataItem dataItem) {
        this.dataItem = dataItem;
    }

    public static DataMapItem fromDataItem(DataItem dataItem) {
        return new DataMapItem(dataItem);
    }

    public DataMap getDataMap() {
        DataMap copy = new DataMap();
        copy.putAll(dataItem.dataMap);
        return copy;
    }
}
