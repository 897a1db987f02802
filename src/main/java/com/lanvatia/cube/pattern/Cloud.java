/*
 * Holds the cloud connection settings and turns them into the JSON object that configures the
 * cloud service. The shorter constructors all chain into the five-argument one, filling gaps with
 * WEBSOCKET as protocol, an empty server list, and timeouts of 20 for connect and 60 for server.
 * Every constructor leaves enable set to true. toString reuses the JSON form and falls back to
 * Object's default when serialization fails.
 */
package com.lanvatia.cube.pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Cloud {

    private boolean enable;
    private String server;
    private Protocol protocol;
    private String serverList;
    private int connectTimeout;
    private int serverTimeout;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public void setProtocol(Protocol protocol) {
        this.protocol = protocol;
    }

    public String getServerList() {
        return serverList;
    }

    public void setServerList(String serverList) {
        this.serverList = serverList;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getServerTimeout() {
        return serverTimeout;
    }

    public void setServerTimeout(int serverTimeout) {
        this.serverTimeout = serverTimeout;
    }


    public Cloud(String server) {
        this(server, Protocol.WEBSOCKET);
    }

    public Cloud(String server, Protocol protocol) {
        this(server, protocol, 20, 60);
    }

    /**
     * Takes the WEBSOCKET protocol by going through the five-argument constructor via the
     * serverList overload.
     */
    public Cloud(String server, int connectTimeout, int serverTimeout) {
        this(server, "", connectTimeout, serverTimeout);
    }

    public Cloud(String server, Protocol protocol, int connectTimeout, int serverTimeout) {
        this(server, protocol, "", connectTimeout, serverTimeout);
    }


    public Cloud(String server, String serverList, int connectTimeout, int serverTimeout) {
        this(server, Protocol.WEBSOCKET, serverList, connectTimeout, serverTimeout);
    }

    public Cloud(String server, Protocol protocol, String serverList, int connectTimeout, int serverTimeout) {
        setEnable(true);
        setServer(server);
        setProtocol(protocol);
        setServerList(serverList);
        setConnectTimeout(connectTimeout);
        setServerTimeout(serverTimeout);
    }


    /**
     * Always writes enable as 1 or 0, along with server, connectTimeout and serverTimeout.
     * protocol and serverList are written only when non-null. A null server aborts with
     * JSONException instead of producing a partial object.
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("enable", isEnable() ? 1 : 0);
        if (getServer() == null) {
            throw new JSONException("cloud server is null.");
        }
        json.put("server", getServer());
        if (getProtocol() != null) {
            // The protocol is written as its getValue() result rather than the enum constant's
            // name.
            json.put("protocol", getProtocol().getValue());
        }
        if (getServerList() != null) {
            json.put("serverList", getServerList());
        }
        json.put("connectTimeout", getConnectTimeout());
        json.put("serverTimeout", getServerTimeout());
        return json;
    }

    @Override
    public String toString() {
        // Any failure, such as a null server, is swallowed here so that toString never throws.
        try {
            return toJsonObject().toString();
        } catch (Exception e) {
        }
        return super.toString();
    }
}
