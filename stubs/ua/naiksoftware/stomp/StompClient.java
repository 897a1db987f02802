// Stand-in for the STOMP client library's ua.naiksoftware.stomp.StompClient: STOMP 1.2 over
// OkHttp's WebSocket, lifecycle and topic messages as RxJava 2 Flowables. Subscriptions and sends
// made before the server's CONNECTED frame wait for it. When the system property mireto.server is
// set (e.g. http://127.0.0.1:8089), the socket goes to that host and port (ws:// for http://),
// keeping path and query.
package ua.naiksoftware.stomp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import ua.naiksoftware.stomp.dto.LifecycleEvent;
import ua.naiksoftware.stomp.dto.StompHeader;
import ua.naiksoftware.stomp.dto.StompMessage;

/**
 * connect opens the socket, and on open it sends CONNECT asking for client heart-beats every
 * clientHeartbeat ms and none from the server. The CONNECTED frame makes onConnected send
 * SUBSCRIBE for every remembered destination, start the newline heartbeat and set connected, which
 * send waits on. Closing or failure stops the heartbeat and clears connected, and the open flag
 * makes CLOSED go out only once. MESSAGE frames feed one shared stream, which topic filters by the
 * destination header.
 */
public class StompClient {
    private final String uri;
    private final Map<String, String> connectHttpHeaders;
    private final OkHttpClient okHttpClient;
    private final FlowableProcessor<LifecycleEvent> lifecycle = PublishProcessor.<LifecycleEvent>create().toSerialized();
    private final FlowableProcessor<StompMessage> messages = PublishProcessor.<StompMessage>create().toSerialized();
    private final BehaviorProcessor<Boolean> connected = BehaviorProcessor.createDefault(false);
    /** destination -> subscription id */
    private final Map<String, String> topics = new LinkedHashMap<>();
    private int clientHeartbeat;
    private WebSocket webSocket;
    private Disposable heartbeat;
    private volatile boolean open;

    StompClient(String uri, Map<String, String> connectHttpHeaders, OkHttpClient okHttpClient) {
        this.uri = uri;
        this.connectHttpHeaders = connectHttpHeaders;
        this.okHttpClient = okHttpClient;
    }

    /** 客户端每 ms 毫秒发一次心跳 */
    public StompClient withClientHeartbeat(int ms) {
        clientHeartbeat = ms;
        return this;
    }

    public Flowable<LifecycleEvent> lifecycle() {
        return lifecycle;
    }

    public void connect(final List<StompHeader> headers) {
        Request.Builder request = new Request.Builder().url(address(uri));
        if (connectHttpHeaders != null) {
            for (Map.Entry<String, String> entry : connectHttpHeaders.entrySet()) {
                request.header(entry.getKey(), entry.getValue());
            }
        }
        webSocket = okHttpClient.newWebSocket(request.build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                open = true;
                lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.OPENED));
                List<StompHeader> connectHeaders = new ArrayList<>();
                connectHeaders.add(new StompHeader("accept-version", "1.1,1.2"));
                connectHeaders.add(new StompHeader("heart-beat", clientHeartbeat + ",0"));
                if (headers != null) connectHeaders.addAll(headers);
                socket.send(new StompMessage("CONNECT", connectHeaders, null).compile());
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                StompMessage message = StompMessage.from(text);
                if (message == null) return;
                if ("CONNECTED".equals(message.getStompCommand())) {
                    onConnected();
                } else if ("MESSAGE".equals(message.getStompCommand())) {
                    messages.onNext(message);
                } else if ("ERROR".equals(message.getStompCommand())) {
                    lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.ERROR,
                            new Exception(message.findHeader("message") + " " + message.getPayload())));
                }
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                socket.close(code, reason);
            }

            @Override
            public void onClosed(WebSocket socket, int code, String reason) {
                closed();
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.ERROR,
                        t instanceof Exception ? (Exception) t : new Exception(t)));
                closed();
            }
        });
    }

    private void onConnected() {
        synchronized (topics) {
            for (Map.Entry<String, String> topic : topics.entrySet()) sendSubscribe(topic.getKey(), topic.getValue());
        }
        if (clientHeartbeat > 0) {
            heartbeat = Flowable.interval(clientHeartbeat, clientHeartbeat, TimeUnit.MILLISECONDS)
                    .subscribe(tick -> webSocket.send("\n"));
        }
        connected.onNext(true);
    }

    private void closed() {
        if (heartbeat != null) heartbeat.dispose();
        connected.onNext(false);
        if (open) {
            open = false;
            lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.CLOSED));
        }
    }

    public void disconnect() {
        if (webSocket == null) return;
        if (connected.getValue()) webSocket.send(new StompMessage("DISCONNECT", new ArrayList<StompHeader>(), null).compile());
        webSocket.close(1000, "");
        closed();
    }

    /** 订阅目的地；连接前订阅的在连上后发出 SUBSCRIBE */
    public Flowable<StompMessage> topic(final String destination) {
        return messages.filter(message -> destination.equals(message.findHeader("destination")))
                .doOnSubscribe(subscription -> {
                    synchronized (topics) {
                        // Each destination is subscribed once under one id. Disposing a topic
                        // Flowable sends no UNSUBSCRIBE in this stub, unlike the library's client,
                        // which unsubscribes when the last subscriber goes. The entry stays in
                        // topics and is subscribed again after a later CONNECTED.
                        if (topics.containsKey(destination)) return;
                        String id = UUID.randomUUID().toString();
                        topics.put(destination, id);
                        if (connected.getValue()) sendSubscribe(destination, id);
                    }
                });
    }

    private void sendSubscribe(String destination, String id) {
        List<StompHeader> headers = new ArrayList<>();
        headers.add(new StompHeader("id", id));
        headers.add(new StompHeader("destination", destination));
        headers.add(new StompHeader("ack", "auto"));
        webSocket.send(new StompMessage("SUBSCRIBE", headers, null).compile());
    }

    /** 发送；未连上时等到连上再发 */
    public Completable send(final String destination, final String data) {
        return connected.filter(isConnected -> isConnected).firstOrError().ignoreElement()
                .andThen(Completable.fromAction(() -> {
                    List<StompHeader> headers = new ArrayList<>();
                    headers.add(new StompHeader("destination", destination));
                    if (!webSocket.send(new StompMessage("SEND", headers, data).compile())) {
                        throw new IllegalStateException("STOMP connection is closed");
                    }
                }));
    }

    /** ws/wss 按 http/https 解析；按 mireto.server 改写主机和端口 */
    private static HttpUrl address(String uri) {
        String http = uri.replaceFirst("^(?i)ws:", "http:").replaceFirst("^(?i)wss:", "https:");
        HttpUrl url = HttpUrl.parse(http);
        if (url == null) throw new IllegalArgumentException("bad url: " + uri);
        String server = System.getProperty("mireto.server");
        HttpUrl to = server == null || server.isEmpty() ? null : HttpUrl.parse(server);
        if (to == null) return url;
        return url.newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build();
    }
}
