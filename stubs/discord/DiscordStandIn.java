package discord;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.SSLContext;

import net.dv8tion.jda.api.utils.data.DataArray;
import net.dv8tion.jda.api.utils.data.DataObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

/**
 * Stand-in for Discord on loopback: its REST API on 127.0.0.1:443 and its gateway on
 * 127.0.0.2:443, which JDA reaches through the hosts file in stubs/. It has one guild, holding the
 * bot and the text channels named on the command line, and prints each message posted to one of
 * them as "#channelId content". TLS uses the key store named by javax.net.ssl.keyStore.
 * Usage: DiscordStandIn botToken channelId...
 */
public final class DiscordStandIn {

    private static final String GUILD_ID = "1000000000000000001";
    private static final String BOT_ID = "1000000000000000002";
    private static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);

    public static void main(String[] args) throws Exception {
        String token = args[0];
        List<String> channels = List.of(args).subList(1, args.length);
        SSLContext ssl = SSLContext.getDefault();
        AtomicLong messageIds = new AtomicLong(1200000000000000000L);

        HttpsServer rest = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        rest.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // Only GET users/@me and POSTs to a listed channel's messages are answered. Every other
        // endpoint Discord offers gets 404 here, and no response carries Discord's rate-limit
        // headers.
        rest.createContext("/api/v10/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String[] parts = path.split("/"); // "", api, v10, channels, id, messages
            if (!("Bot " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                answer(exchange, 401, DataObject.empty().put("code", 0).put("message", "Unauthorized"));
            } else if (path.equals("/api/v10/users/@me")) {
                answer(exchange, 200, bot());
            } else if (exchange.getRequestMethod().equals("POST") && parts.length == 6 && parts[3].equals("channels")
                    && parts[5].equals("messages") && channels.contains(parts[4])) {
                String content = DataObject.fromJson(exchange.getRequestBody()).getString("content", "");
                OUT.println("#" + parts[4] + " " + content);
                answer(exchange, 200, DataObject.empty()
                        .put("id", Long.toString(messageIds.incrementAndGet()))
                        .put("type", 0)
                        .put("channel_id", parts[4])
                        .put("content", content)
                        .put("author", bot())
                        .put("mentions", DataArray.empty())
                        .put("mention_roles", DataArray.empty()));
            } else {
                answer(exchange, 404, DataObject.empty().put("code", 0).put("message", "Not Found"));
            }
        });
        rest.start();

        WebSocketServer gateway = new WebSocketServer(new InetSocketAddress("127.0.0.2", 443)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                conn.send(DataObject.empty().put("op", 10)
                        .put("d", DataObject.empty().put("heartbeat_interval", 41250)).toString());
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                DataObject payload = DataObject.fromJson(message);
                int op = payload.getInt("op");
                // Only heartbeat (op 1) and identify (op 2) get an answer; a resume or any other
                // op is ignored. Unlike Discord, missed heartbeats never close the connection
                // here.
                if (op == 1) {
                    conn.send(DataObject.empty().put("op", 11).toString());
                } else if (op == 2 && !token.equals(payload.getObject("d").getString("token"))) {
                    conn.close(4004, "Authentication failed.");
                } else if (op == 2) {
                    // Every connection gets READY as sequence 1 and GUILD_CREATE as sequence 2.
                    // This READY has no resume_gateway_url, which Discord's sends.
                    conn.send(dispatch(1, "READY", DataObject.empty()
                            .put("user", bot())
                            .put("session_id", Long.toHexString(System.nanoTime()))
                            .put("private_channels", DataArray.empty())
                            .put("guilds", DataArray.empty().add(DataObject.empty().put("id", GUILD_ID).put("unavailable", true)))));
                    conn.send(dispatch(2, "GUILD_CREATE", guild(channels)));
                }
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                OUT.println("Gateway connection closed: " + code);
            }

            @Override
            public void onError(WebSocket conn, Exception e) {
                OUT.println("Gateway error: " + e);
                if (conn == null) {
                    System.exit(1); // the gateway could not start
                }
            }

            @Override
            public void onStart() {
                OUT.println("Discord stand-in ready with channels " + channels);
            }
        };
        gateway.setReuseAddr(true);
        gateway.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
        gateway.start();
    }

    private static void answer(HttpExchange exchange, int status, DataObject body) throws IOException {
        byte[] json = body.toJson();
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, json.length);
        exchange.getResponseBody().write(json);
        exchange.close();
    }

    private static DataObject bot() {
        return DataObject.empty().put("id", BOT_ID).put("username", "bot");
    }

    private static String dispatch(int sequence, String type, DataObject data) {
        return DataObject.empty().put("op", 0).put("s", sequence).put("t", type).put("d", data).toString();
    }

    /** The guild: its @everyone role lets every member view channels and send messages. */
    private static DataObject guild(List<String> channels) {
        DataArray textChannels = DataArray.empty();
        for (int i = 0; i < channels.size(); i++) {
            textChannels.add(DataObject.empty().put("id", channels.get(i)).put("type", 0)
                    .put("name", "channel" + i).put("position", i)
                    .put("permission_overwrites", DataArray.empty()));
        }
        return DataObject.empty()
                .put("id", GUILD_ID)
                .put("name", "guild")
                .put("member_count", 1)
                .put("afk_timeout", 300)
                .put("roles", DataArray.empty().add(DataObject.empty().put("id", GUILD_ID).put("name", "@everyone")
                        .put("permissions", "3072").put("position", 0).put("color", 0)))
                .put("members", DataArray.empty().add(DataObject.empty().put("user", bot()).put("roles", DataArray.empty())))
                .put("channels", textChannels)
                .put("threads", DataArray.empty())
                .put("guild_scheduled_events", DataArray.empty())
                .put("emojis", DataArray.empty())
                .put("voice_states", DataArray.empty());
    }
}
