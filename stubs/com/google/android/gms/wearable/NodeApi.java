/*
 * Stand-in for Google Play services' data layer (its client library talks only to the Play services app, which no machine here has):
 * the nodes. The only node is this device.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public class NodeApi {
    /**
     * The id is fixed here. The library answers with this device's own node id.
     */
    static final Node LOCAL_NODE = new Node("local");

    public interface GetLocalNodeResult {
        Node getNode();
    }

    public PendingResult<GetLocalNodeResult> getLocalNode(GoogleApiClient client) {
        return new PendingResult<GetLocalNodeResult>(new GetLocalNodeResult() {
            @Override
            public Node getNode() {
                return LOCAL_NODE;
            }
        });
    }
}
