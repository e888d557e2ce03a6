// Stand-in for the game's server, not the server itself: it pairs two phones and relays what
// they send. Run it from source: java stubs/GameServer.java PORT (it listens on 127.0.0.1 only).
//
// A phone posts one frame as OutgoingMessage writes it (8-byte id, 1-byte type, 4-byte length,
// payload) to /?player=ID and gets back a count and that many frames, each with the request's id.
// Join (20) answers wait (10) until a second player joins, then start (11) with the side as its
// one byte: 127 for the first to join, 1 for the second. Poll (21) answers the items queued for
// the player, or one nothing (13). Any other type is an item, queued for the opponent and
// answered ack (12).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameServer {

    static final byte WAIT = 10, START = 11, ACK = 12, NOTHING = 13, JOIN = 20, POLL = 21;

    /** A waiting player that has not asked again for this long has left. */
    static final long WAIT_EXPIRY_MS = 10_000;

    record Item(byte type, byte[] payload) {}

    static String waiting;
    static long waitingSince;
    static final Map<String, String> opponents = new HashMap<>();
    static final Map<String, Byte> sides = new HashMap<>();
    static final Map<String, List<Item>> queues = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", GameServer::handle);
        server.start();
        System.out.println("Game server stand-in on 127.0.0.1:" + port);
    }

    static void handle(HttpExchange exchange) throws IOException {
        String player = exchange.getRequestURI().getQuery().replace("player=", "");
        DataInputStream in = new DataInputStream(exchange.getRequestBody());
        long id = in.readLong();
        byte type = in.readByte();
        byte[] payload = new byte[in.readInt()];
        in.readFully(payload);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        List<Item> replies = answer(player, type, payload);
        out.writeInt(replies.size());
        for (Item reply : replies) {
            out.writeLong(id);
            out.writeByte(reply.type());
            out.writeInt(reply.payload().length);
            out.write(reply.payload());
        }
        exchange.sendResponseHeaders(200, bytes.size());
        try (OutputStream body = exchange.getResponseBody()) {
            bytes.writeTo(body);
        }
    }

    static synchronized List<Item> answer(String player, byte type, byte[] payload) {
        List<Item> replies = new ArrayList<>();
        if (type == JOIN) {
            if (!sides.containsKey(player)) {
                long now = System.currentTimeMillis();
                if (waiting == null || waiting.equals(player) || now - waitingSince > WAIT_EXPIRY_MS) {
                    waiting = player;
                    waitingSince = now;
                    return List.of(new Item(WAIT, new byte[0]));
                }
                pair(waiting, player);
                waiting = null;
            }
            replies.add(new Item(START, new byte[] {sides.get(player)}));
        } else if (type == POLL) {
            replies.addAll(queues.getOrDefault(player, List.of()));
            queues.remove(player);
            if (replies.isEmpty()) {
                replies.add(new Item(NOTHING, new byte[0]));
            }
        } else {
            queues.computeIfAbsent(opponents.get(player), p -> new ArrayList<>()).add(new Item(type, payload));
            replies.add(new Item(ACK, new byte[0]));
        }
        return replies;
    }

    static void pair(String first, String second) {
        opponents.put(first, second);
        opponents.put(second, first);
        sides.put(first, (byte) 127);
        sides.put(second, (byte) 1);
    }
}
