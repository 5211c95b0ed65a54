// Stand-in for the cloud analytics server, which can't be had here: it keeps each JSON batch
// that the app POSTs to /qca/analytics and lists the kept batches on GET.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AnalyticsSink {
    public static final String PATH = "/qca/analytics";

    private static final List<String> batches = new ArrayList<>();

    public static void install(StandInNas nas) {
        nas.handle(PATH, ex -> {
            if ("POST".equals(ex.getRequestMethod())) {
                String batch = new String(StandInNas.body(ex), StandardCharsets.UTF_8).trim();
                if (!batch.startsWith("{")) {
                    StandInNas.reply(ex, 400, "text/plain", "a JSON object is expected");
                    return;
                }
                synchronized (batches) {
                    batches.add(batch);
                }
                StandInNas.reply(ex, 200, "application/json", "{\"status\":\"ok\"}");
            } else {
                StandInNas.reply(ex, 200, "application/json", "[" + String.join(",", batches()) + "]");
            }
        });
    }

    /** The batches received so far, oldest first. */
    public static List<String> batches() {
        synchronized (batches) {
            return new ArrayList<>(batches);
        }
    }
}
