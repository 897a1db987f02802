// Stand-in for the STOMP client library's ua.naiksoftware.stomp.Stomp (which no registry serves):
// makes a StompClient over OkHttp's WebSocket.
package ua.naiksoftware.stomp;

import java.util.Map;

import okhttp3.OkHttpClient;

public class Stomp {
    public enum ConnectionProvider {
        OKHTTP
    }

    /** connectHttpHeaders：握手时附加的 HTTP 头，可为 null */
    public static StompClient over(ConnectionProvider connectionProvider, String uri,
                                   Map<String, String> connectHttpHeaders, OkHttpClient okHttpClient) {
        return new StompClient(uri, connectHttpHeaders, okHttpClient);
    }
}
