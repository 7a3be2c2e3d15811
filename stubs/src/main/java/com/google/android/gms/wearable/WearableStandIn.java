/*
 * Keeps the whole data layer in static fields guarded by LOCK: the local node, the connected
 * peers, the stored items keyed by their wear URI text, the messages sent to peers, and a request
 * counter shared by sent and delivered messages. DATA_API, MESSAGE_API and NODE_API read and write
 * that state and return results that are already complete. putDataItem and a message to the local
 * node then call deliverDataChanged or deliverMessage, which start the app's matching services
 * with an intent outside the lock. seed fills the state from JSON before a run, and reset clears
 * it between tests.
 */
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The in-memory Wearable data layer behind the Wearable connection stand-in (Play services, which carries
 * data items and messages between phone and watch, is a host that is not here). It is not part of the
 * Play services API: a run or test uses it to play the other device.
 * <ul>
 * <li>Data items live under wear://&lt;node&gt;/&lt;path&gt;. What the app puts can be read back; a run can
 * seed the items the other device would have written ({@link #seed}, {@link #putDataItem}).</li>
 * <li>A message the app sends to a connected node is recorded ({@link #sentMessages}); one sent to the
 * local node, or delivered with {@link #deliverMessage}, starts the app's WearableListenerService(s)
 * that declare the MESSAGE_RECEIVED action, with the message in the intent.</li>
 * <li>An item the app puts is reported to its own DATA_CHANGED listener services, as on a device.</li>
 * </ul>
 */
public final class WearableStandIn {
    public static final String ACTION_MESSAGE_RECEIVED = "com.google.android.gms.wearable.MESSAGE_RECEIVED";
    public static final String ACTION_DATA_CHANGED = "com.google.android.gms.wearable.DATA_CHANGED";
    static final String EXTRA_PATH = "com.google.android.gms.wearable.extra.PATH";
    static final String EXTRA_DATA = "com.google.android.gms.wearable.extra.DATA";
    static final String EXTRA_NODE = "com.google.android.gms.wearable.extra.NODE";
    static final String EXTRA_REQUEST_ID = "com.google.android.gms.wearable.extra.REQUEST_ID";
    static final String EXTRA_EVENT_TYPE = "com.google.android.gms.wearable.extra.EVENT_TYPE";
    private static final int UNKNOWN_REQUEST_ID = -1;

    /** A message the app sent to another node. */
    public static final class SentMessage {
        public final String sourceNodeId;
        public final String targetNodeId;
        public final String path;
        public final byte[] data;
        public final int requestId;

        SentMessage(String sourceNodeId, String targetNodeId, String path, byte[] data, int requestId) {
            this.sourceNodeId = sourceNodeId;
            this.targetNodeId = targetNodeId;
            this.path = path;
            this.data = data;
            this.requestId = requestId;
        }

        public DataMap dataMap() {
            return DataMap.fromByteArray(data);
        }

        @Override
        public String toString() {
            return "SentMessage{to=" + targetNodeId + ", path=" + path + ", data=" + dataMap() + "}";
        }
    }

    private static final Object LOCK = new Object();
    private static NodeImpl localNode;
    private static final Map<String, NodeImpl> peers = new LinkedHashMap<>();
    private static final Map<String, ItemImpl> items = new LinkedHashMap<>();
    private static final List<SentMessage> sent = new ArrayList<>();
    private static int nextRequestId;

    static {
        reset();
    }

    private WearableStandIn() {
    }

    /** Empties the data layer: no items, no messages, no connected node, local node "local". */
    public static void reset() {
        synchronized (LOCK) {
            localNode = new NodeImpl("local");
            peers.clear();
            items.clear();
            sent.clear();
            nextRequestId = 1;
        }
    }

    public static void setLocalNode(String id) {
        synchronized (LOCK) {
            localNode = new NodeImpl(id);
        }
    }

    public static void addConnectedNode(String id) {
        synchronized (LOCK) {
            peers.put(id, new NodeImpl(id));
        }
    }

    /** Stores an item as node nodeId would have written it (no listener is told). */
    public static void putDataItem(String nodeId, String path, DataMap dataMap) {
        synchronized (LOCK) {
            ItemImpl item = new ItemImpl(uri(nodeId, path), dataMap.toByteArray());
            items.put(item.getUri().toString(), item);
        }
    }

    /** The messages the app sent to other nodes, oldest first. */
    public static List<SentMessage> sentMessages() {
        synchronized (LOCK) {
            return new ArrayList<>(sent);
        }
    }

    /**
     * Seeds the data layer from a JSON file:
     * {"localNode": {"id"}, "nodes": [{"id"}],
     * "items": [{"node", "path", "data": {key: value}}]}.
     * In an item's data, strings, whole numbers and booleans go in as such (a number with a fraction as
     * text); an object or array goes in as its JSON text, the way the phone puts its lists.
     */
    public static void seed(String file) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            seed(reader);
        }
    }

    public static void seed(Reader reader) {
        JsonObject root = new JsonParser().parse(reader).getAsJsonObject();
        if (root.has("localNode")) {
            JsonObject node = root.getAsJsonObject("localNode");
            setLocalNode(node.get("id").getAsString());
        }
        if (root.has("nodes")) {
            for (JsonElement element : root.getAsJsonArray("nodes")) {
                JsonObject node = element.getAsJsonObject();
                addConnectedNode(node.get("id").getAsString());
            }
        }
        if (root.has("items")) {
            for (JsonElement element : root.getAsJsonArray("items")) {
                JsonObject item = element.getAsJsonObject();
                putDataItem(item.get("node").getAsString(), item.get("path").getAsString(),
                        toDataMap(item.getAsJsonObject("data")));
            }
        }
    }

    static DataMap toDataMap(JsonObject data) {
        DataMap map = new DataMap();
        for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonPrimitive()) {
                JsonPrimitive primitive = value.getAsJsonPrimitive();
                if (primitive.isBoolean()) {
                    map.putBoolean(entry.getKey(), primitive.getAsBoolean());
                } else if (primitive.isNumber()) {
                    double number = primitive.getAsDouble();
                    if (number != Math.rint(number)) {
                        map.putString(entry.getKey(), primitive.getAsString());
                    } else if (number >= Integer.MIN_VALUE && number <= Integer.MAX_VALUE) {
                        map.putInt(entry.getKey(), primitive.getAsInt());
                    } else {
                        map.putLong(entry.getKey(), primitive.getAsLong());
                    }
                } else {
                    map.putString(entry.getKey(), primitive.getAsString());
                }
            } else if (value.isJsonObject() || value.isJsonArray()) {
                map.putString(entry.getKey(), value.toString());
            }
        }
        return map;
    }

    /**
     * Delivers a message from node sourceNodeId to this app: starts each of its services that declare the
     * MESSAGE_RECEIVED action. Returns how many were started.
     */
    public static int deliverMessage(Context context, String sourceNodeId, String path, byte[] data) {
        int requestId;
        synchronized (LOCK) {
            requestId = nextRequestId++;
        }
        Intent intent = new Intent(ACTION_MESSAGE_RECEIVED, uri(sourceNodeId, path));
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_DATA, data);
        intent.putExtra(EXTRA_NODE, sourceNodeId);
        intent.putExtra(EXTRA_REQUEST_ID, requestId);
        return startListeners(context, intent);
    }

    static int deliverDataChanged(Context context, int type, DataItem item) {
        Intent intent = new Intent(ACTION_DATA_CHANGED, item.getUri());
        intent.putExtra(EXTRA_PATH, item.getUri().getPath());
        intent.putExtra(EXTRA_NODE, item.getUri().getHost());
        intent.putExtra(EXTRA_DATA, item.getData());
        intent.putExtra(EXTRA_EVENT_TYPE, type);
        return startListeners(context, intent);
    }

    private static int startListeners(Context context, Intent intent) {
        if (context == null) {
            return 0;
        }
        Intent query = new Intent(intent.getAction(), intent.getData()).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(query, 0);
        int started = 0;
        for (ResolveInfo info : services) {
            Intent start = new Intent(intent).setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
            context.startService(start);
            started++;
        }
        return started;
    }

    static MessageEvent messageFrom(Intent intent) {
        return new MessageEventImpl(intent.getIntExtra(EXTRA_REQUEST_ID, UNKNOWN_REQUEST_ID),
                intent.getStringExtra(EXTRA_PATH), intent.getByteArrayExtra(EXTRA_DATA), intent.getStringExtra(EXTRA_NODE));
    }

    static DataEventBuffer dataEventsFrom(Intent intent) {
        ItemImpl item = new ItemImpl(uri(intent.getStringExtra(EXTRA_NODE), intent.getStringExtra(EXTRA_PATH)),
                intent.getByteArrayExtra(EXTRA_DATA));
        int type = intent.getIntExtra(EXTRA_EVENT_TYPE, DataEvent.TYPE_CHANGED);
        return new DataEventBuffer(Collections.<DataEvent>singletonList(new DataEventImpl(type, item)));
    }

    static Uri uri(String nodeId, String path) {
        return new Uri.Builder().scheme(PutDataRequest.WEAR_URI_SCHEME).authority(nodeId).path(path).build();
    }

    /** A query uri matches an item when its node (if any) is the item's and its path is the item's. */
    private static boolean matches(Uri query, Uri item) {
        if (query.getHost() != null && !query.getHost().isEmpty() && !query.getHost().equals(item.getHost())) {
            return false;
        }
        String path = query.getPath() == null ? "" : query.getPath();
        return item.getPath().equals(path);
    }

    static final DataApi DATA_API = new DataApi() {
        // Every put here reports a change to the listener services, even when the bytes equal the
        // stored item's. Play services reports an item to onDataChanged only when its data
        // actually changes.
        @Override
        public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
            ItemImpl item;
            synchronized (LOCK) {
                item = new ItemImpl(uri(localNode.getId(), request.getUri().getPath()), request.getData());
                items.put(item.getUri().toString(), item);
            }
            deliverDataChanged(client.getContext(), DataEvent.TYPE_CHANGED, item);
            return new PendingResult<DataItemResult>(new DataItemResultImpl(new Status(Status.SUCCESS), item));
        }

        @Override
        public PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client) {
            synchronized (LOCK) {
                return new PendingResult<>(new DataItemBuffer(new Status(Status.SUCCESS), new ArrayList<DataItem>(items.values())));
            }
        }

        @Override
        public PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client, Uri uri) {
            List<DataItem> found = new ArrayList<>();
            synchronized (LOCK) {
                for (ItemImpl item : items.values()) {
                    if (matches(uri, item.getUri())) {
                        found.add(item);
                    }
                }
            }
            return new PendingResult<>(new DataItemBuffer(new Status(Status.SUCCESS), found));
        }

        // Removed items raise no TYPE_DELETED event for the listener services here. Play services
        // reports a deletion to onDataChanged.
        @Override
        public PendingResult<DeleteDataItemsResult> deleteDataItems(GoogleApiClient client, Uri uri) {
            int deleted = 0;
            synchronized (LOCK) {
                for (Iterator<ItemImpl> it = items.values().iterator(); it.hasNext(); ) {
                    if (matches(uri, it.next().getUri())) {
                        it.remove();
                        deleted++;
                    }
                }
            }
            final int count = deleted;
            return new PendingResult<DeleteDataItemsResult>(new DeleteDataItemsResult() {
                @Override
                public Status getStatus() {
                    return new Status(Status.SUCCESS);
                }

                @Override
                public String toString() {
                    return "DeleteDataItemsResult{numDeleted=" + count + "}";
                }
            });
        }
    };

    static final MessageApi MESSAGE_API = new MessageApi() {
        @Override
        public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
            final int requestId;
            final Status status;
            boolean toSelf = false;
            synchronized (LOCK) {
                if (localNode.getId().equals(nodeId)) {
                    toSelf = true;
                    requestId = nextRequestId++;
                    status = new Status(Status.SUCCESS);
                } else if (peers.containsKey(nodeId)) {
                    requestId = nextRequestId++;
                    sent.add(new SentMessage(localNode.getId(), nodeId, path, data, requestId));
                    status = new Status(Status.SUCCESS);
                } else {
                    requestId = UNKNOWN_REQUEST_ID;
                    status = new Status(Status.TARGET_NODE_NOT_CONNECTED, "Target node not connected: " + nodeId);
                }
            }
            if (toSelf) {
                deliverMessage(client.getContext(), nodeId, path, data);
            }
            return new PendingResult<SendMessageResult>(new SendMessageResult() {
                @Override
                public Status getStatus() {
                    return status;
                }

                @Override
                public String toString() {
                    return "SendMessageResult{requestId=" + requestId + ", " + status + "}";
                }
            });
        }
    };

    static final NodeApi NODE_API = new NodeApi() {
        @Override
        public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
            final List<Node> nodes;
            synchronized (LOCK) {
                nodes = new ArrayList<Node>(peers.values());
            }
            return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult() {
                @Override
                public List<Node> getNodes() {
                    return nodes;
                }

                @Override
                public Status getStatus() {
                    return new Status(Status.SUCCESS);
                }
            });
        }
    };

    private static final class NodeImpl implements Node {
        private final String id;

        NodeImpl(String id) {
            this.id = id;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            return "Node{" + id + "}";
        }
    }

    private static final class ItemImpl implements DataItem {
        private final Uri uri;
        private final byte[] data;

        ItemImpl(Uri uri, byte[] data) {
            this.uri = uri;
            this.data = data;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public byte[] getData() {
            return data;
        }

        @Override
        public String toString() {
            return "DataItem{uri=" + uri + ", size=" + (data == null ? 0 : data.length) + "}";
        }
    }

    private static final class DataItemResultImpl implements DataApi.DataItemResult {
        private final Status status;
        private final DataItem item;

        DataItemResultImpl(Status status, DataItem item) {
            this.status = status;
            this.item = item;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        @Override
        public String toString() {
            return "DataItemResult{" + status + ", " + item + "}";
        }
    }

    private static final class DataEventImpl implements DataEvent {
        private final int type;
        private final DataItem item;

        DataEventImpl(int type, DataItem item) {
            this.type = type;
            this.item = item;
        }

        @Override
        public int getType() {
            return type;
        }

        @Override
        public DataItem getDataItem() {
            return item;
        }
    }

    private static final class MessageEventImpl implements MessageEvent {
        private final int requestId;
        private final String path;
        private final byte[] data;
        private final String sourceNodeId;

        MessageEventImpl(int requestId, String path, byte[] data, String sourceNodeId) {
            this.requestId = requestId;
            this.path = path;
            this.data = data;
            this.sourceNodeId = sourceNodeId;
        }

        @Override
        public int getRequestId() {
            return requestId;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public byte[] getData() {
            return data;
        }

        @Override
        public String getSourceNodeId() {
            return sourceNodeId;
        }

        @Override
        public String toString() {
            return "MessageEvent{path=" + path + ", from=" + sourceNodeId + ", requestId=" + requestId + "}";
        }
    }
}
