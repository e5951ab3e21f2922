/*
 * A head unit's WebSocket for trying the microserver from this machine (not part of the build):
 *
 *   java stubs/microserver/tools/WsClient.java ws://127.0.0.1:8765/lastmile [message ...]
 *
 * Connects (retrying for up to a minute while the app starts), sends each message as a text frame
 * (one written bin:TEXT as a binary frame), prints every frame that comes in, and closes after
 * -Dwait=seconds (default 5) without one.
 */
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class WsClient {
    public static void main(String[] args) throws Exception {
        BlockingQueue<String> in = new LinkedBlockingQueue<>();
        WebSocket.Listener listener = new WebSocket.Listener() {
            @Override
            public CompletionStage<?> onText(WebSocket socket, CharSequence data, boolean last) {
                in.add("text: " + data);
                return WebSocket.Listener.super.onText(socket, data, last);
            }

            @Override
            public CompletionStage<?> onBinary(WebSocket socket, ByteBuffer data, boolean last) {
                byte[] bytes = new byte[data.remaining()];
                data.get(bytes);
                in.add("binary: " + new String(bytes, StandardCharsets.UTF_8));
                return WebSocket.Listener.super.onBinary(socket, data, last);
            }
        };
        WebSocket socket = null;
        for (int i = 0; socket == null; i++) {
            try {
                socket = HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI.create(args[0]), listener).join();
            } catch (RuntimeException e) {
                if (i == 120) throw e;
                Thread.sleep(500);
            }
        }
        System.out.println("connected to " + args[0]);
        for (int i = 1; i < args.length; i++) {
            if (args[i].startsWith("bin:")) {
                socket.sendBinary(ByteBuffer.wrap(args[i].substring(4).getBytes(StandardCharsets.UTF_8)), true).join();
            } else {
                socket.sendText(args[i], true).join();
            }
        }
        long wait = Long.getLong("wait", 5);
        for (String frame = in.poll(wait, TimeUnit.SECONDS); frame != null; frame = in.poll(wait, TimeUnit.SECONDS)) {
            System.out.println(frame);
        }
        if (!socket.isOutputClosed()) {
            socket.sendClose(WebSocket.NORMAL_CLOSURE, "done").exceptionally(e -> null).join();
        }
    }
}
