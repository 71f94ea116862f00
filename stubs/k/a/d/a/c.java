// Stand-in for Flutter's event channel (host program). A message {method: "listen", arguments} hands the stream
// handler a sink whose every event reaches the listener's reply; {method: "cancel", arguments} cancels.
package k.a.d.a;

import java.util.Map;

public class c {
    public interface b {
        void success(Object event);
    }

    public interface d_2 {
        void onListen(Object arguments, b sink);

        void onCancel(Object arguments);
    }

    private final k.a.d.a.b messenger;
    private final String name;

    public c(k.a.d.a.b messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void d(d_2 handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            Map<?, ?> call = (Map<?, ?>) message;
            // Events come back through the listen reply, where Flutter sends each event as its own
            // message.
            if ("listen".equals(call.get("method"))) handler.onListen(call.get("arguments"), reply::reply);
            else handler.onCancel(call.get("arguments"));
        });
    }
}
