/*
 * Stores the face's settings as one Wearable DataItem. fetchConfigDataMap first resolves the local
 * node, then builds a wear URI from that node's id and PATH_WITH_FEATURE, then hands the stored
 * DataMap to the callback. putConfigDataItem replaces the item outright.
 * overwriteKeysInConfigDataMap chains the two into read, merge, write. Results arrive through
 * ResultCallbacks rather than as return values, so a caller can only act on fetched data inside
 * its callback.
 */
package com.belrelia.secretjunglewatchface;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

/**
 * Reads and writes the watch face's config DataItem, kept at PATH_WITH_FEATURE on the local node.
 */
public final class DigitalWatchFaceUtil {

    /**
     * Holds only the path. fetchConfigDataMap adds the wear scheme and the local node id as
     * authority, so a read addresses this node's copy of the item.
     */
    public static final String PATH_WITH_FEATURE = "/watch_face_config/SecretJungle";

    /**
     * Receives the config DataMap, an empty one when no config DataItem is stored yet.
     */
    public interface FetchConfigDataMapCallback {
        void onConfigDataMapFetched(DataMap config);
    }

    public static void fetchConfigDataMap(final GoogleApiClient client,
            final FetchConfigDataMapCallback callback) {
        // The item's URI needs the node id, so the DataItem request can only be made inside the
        // callback that receives the local node.
        Wearable.NodeApi.getLocalNode(client).setResultCallback(
                new ResultCallback<NodeApi.GetLocalNodeResult>() {
                    @Override
                    public void onResult(NodeApi.GetLocalNodeResult result) {
                        Uri uri = new Uri.Builder().scheme("wear")
                                .authority(result.getNode().getId()).path(PATH_WITH_FEATURE).build();
                        Wearable.DataApi.getDataItem(client, uri).setResultCallback(
                                new ResultCallback<DataApi.DataItemResult>() {
                                    @Override
                                    public void onResult(DataApi.DataItemResult dataItemResult) {
                                        DataItem configDataItem = dataItemResult.getDataItem();
                                        // A missing item gives an empty map, so callers never get
                                        // null and can merge into the result directly.
                                        callback.onConfigDataMapFetched(configDataItem == null
                                                ? new DataMap() : DataMapItem.fromDataItem(configDataItem).getDataMap());
                                    }
                                });
                    }
                });
    }

    /**
     * Overwrites the given keys in the stored config and keeps the others.
     */
    public static void overwriteKeysInConfigDataMap(final GoogleApiClient client,
            final DataMap configKeysToOverwrite) {
        // The write runs inside the fetch callback, so it always follows the read. For example,
        // stored {A=1, B=2} overwritten with {B=5} is put back as {A=1, B=5}.
        fetchConfigDataMap(client, new FetchConfigDataMapCallback() {
            @Override
            public void onConfigDataMapFetched(DataMap currentConfig) {
                currentConfig.putAll(configKeysToOverwrite);
                putConfigDataItem(client, currentConfig);
            }
        });
    }

    /**
     * Replaces the config DataItem with the given map.
     */
    public static void putConfigDataItem(GoogleApiClient client, DataMap newConfig) {
        // Creating the request from the path alone writes the item that fetchConfigDataMap reads
        // back at the same path.
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(PATH_WITH_FEATURE);
        putDataMapRequest.getDataMap().putAll(newConfig);
        Wearable.DataApi.putDataItem(client, putDataMapRequest.asPutDataRequest());
    }

    private DigitalWatchFaceUtil() {
    }
}
