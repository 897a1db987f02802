/*
 * Stand-in for the app's backend (the one server the code calls under about twenty placeholder
 * hosts). An in-process HTTP server on 127.0.0.1 built on OkHttp's MockWebServer; its data lives
 * in memory, seeded from seed.json beside this class, and EduDispatcher answers the paths.
 * start() sets the system property "mireto.server" to its address, which the OkGo and STOMP
 * stand-ins use in place of the placeholder hosts.
 */
package com.mireto.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.MockWebServer;

public class EduServer {

    public static final String PROPERTY = "mireto.server";

    private static MockWebServer server;
    private static EduDispatcher dispatcher;
    // MockWebServer 每个请求都记一行 INFO 日志，只留警告
    private static final Logger LOG = Logger.getLogger(MockWebServer.class.getName());

    /**
     * 启动服务（已启动时换上按种子数据新建的数据），设置 mireto.server 并返回 "http://127.0.0.1:端口"
     */
    public static synchronized String start() {
        try {
            if (server == null) {
                LOG.setLevel(Level.WARNING);
                MockWebServer s = new MockWebServer();
                dispatcher = new EduDispatcher(loadSeed());
                s.setDispatcher(dispatcher);
                s.start(InetAddress.getByName("127.0.0.1"), 0);
                server = s;
            } else {
                dispatcher = new EduDispatcher(loadSeed());
                server.setDispatcher(dispatcher);
            }
        } catch (IOException e) {
            throw new IllegalStateException("server stand-in did not start", e);
        }
        String url = "http://127.0.0.1:" + server.getPort();
        System.setProperty(PROPERTY, url);
        return url;
    }

    /**
     * 后台发布新版本（平台如 android_zxx）：getLatestVersionNumber 随后答这个版本，downLoadNewApk
     * 给这个安装包。start() 换数据后回到种子里的版本
     */
    public static synchronized void publish(String platform, String version, String description, byte[] apk) {
        dispatcher.publish(platform, version, description, apk);
    }

    public static synchronized void shutdown() {
        if (server != null) {
            try {
                server.shutdown();
            } catch (IOException e) {
                e.printStackTrace();
            }
            server = null;
            System.clearProperty(PROPERTY);
        }
    }

    static JsonObject loadSeed() throws IOException {
        InputStream in = EduServer.class.getResourceAsStream("seed.json");
        if (in == null) {
            throw new IOException("seed.json not found beside " + EduServer.class.getName());
        }
        try {
            return new JsonParser().parse(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
        } finally {
            in.close();
        }
    }
}
