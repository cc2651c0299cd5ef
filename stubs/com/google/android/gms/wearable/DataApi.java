/*
 * Stand-in for Google Play services' data layer (its client library talks only to the Play services app, which no machine here has):
 * the in-process store of data items, kept by address (the local node and a path) and shared by
 * every client. Each write replaces the item and tells every listener added.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataApi {
    private final Map<Uri, DataItem> dataItems = new HashMap<>();
    private final List<DataListener> listeners = new ArrayList<>();

    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    public interface DataItemResult {
        /** The item, or null where none is stored at the address. */
        DataItem getDataItem();
    }

    public PendingResult<DataItemResult> getDataItem(GoogleApiClient client, Uri uri) {
        return result(dataItems.get(uri));
    }

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        Uri uri = new Uri.Builder().scheme("wear").authority(NodeApi.LOCAL_NODE.getId()).path(request.path).build();
        DataItem dataItem = new DataItem(request.dataMap);
        dataItems.put(uri, dataItem);
        // Listeners are called at once on the writer's thread, with the written item as their one
        // event. The library reports changes later, on the main thread.
        for (DataListener listener : new ArrayList<>(listeners)) {
            listener.onDataChanged(new DataEventBuffer(dataItem));
        }
        return result(dataItem);
    }

    public void addListener(GoogleApiClient client, DataListener listener) {
        listeners.add(listener);
    }

    public void removeListener(GoogleApiClient client, DataListener listener) {
        listeners.remove(listener);
    }

    private static PendingResult<DataItemResult> result(final DataItem dataItem) {
        return new PendingResult<DataItemResult>(new DataItemResult() {
            @Override
            public DataItem getDataItem() {
                return dataItem;
            }
        });
    }
}
