// Stand-in for the cloud's help desk (support tickets), which can't be had here: hung on the stand-in cloud at /v1.1/helpdesk/tickets, it keeps each signed-in user's tickets with their replies and attached files.
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HelpdeskTickets {
    public static final String PATH = "/v1.1/helpdesk/tickets";

    public static class Attachment {
        public final String name;
        public final byte[] data;

        Attachment(String name, byte[] data) {
            this.name = name;
            this.data = data;
        }
    }

    public static class Reply {
        public final String author, content, createdAt;
        public final List<Attachment> attachments = new ArrayList<>();

        Reply(String author, String content, String createdAt) {
            this.author = author;
            this.content = content;
            this.createdAt = createdAt;
        }
    }

    public static class Ticket {
        public final String caseId, caseNo, owner, subject, createdAt;
        public final JSONObject fields;
        public String status = "Open", closedAt = "";
        public final List<Reply> replies = new ArrayList<>();

        Ticket(String caseId, String caseNo, String owner, String subject, String createdAt, JSONObject fields) {
            this.caseId = caseId;
            this.caseNo = caseNo;
            this.owner = owner;
            this.subject = subject;
            this.createdAt = createdAt;
            this.fields = fields;
        }
    }

    private final StandInCloud cloud;
    private final Map<String, Ticket> tickets = new LinkedHashMap<>();
    private int next = 1;

    private HelpdeskTickets(StandInCloud cloud) {
        this.cloud = cloud;
    }

    /** Hangs the help desk's paths on the stand-in cloud. */
    public static HelpdeskTickets install(StandInCloud cloud) {
        HelpdeskTickets desk = new HelpdeskTickets(cloud);
        cloud.handle(PATH, ex -> {
            try {
                desk.serve(ex);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        return desk;
    }

    /** The tickets that user opened, oldest first. */
    public synchronized List<Ticket> ticketsOf(String userId) {
        List<Ticket> list = new ArrayList<>();
        for (Ticket t : tickets.values()) {
            if (t.owner.equals(userId)) list.add(t);
        }
        return list;
    }

    /**
     * GET and POST {PATH} (the user's tickets; open one), GET {PATH}/{id} (one ticket with its
     * replies), POST {PATH}/{id}/replies and POST {PATH}/{id}/attachments?name=&amp;reply_index=.
     */
    private void serve(HttpExchange ex) throws IOException, JSONException {
        StandInCloud.User user = cloud.userOfToken(ex.getRequestHeaders().getFirst("Authorization"));
        if (user == null) {
            json(ex, 401, new JSONObject().put("code", StandInCloud.INVALID_TOKEN).put("message", "Invalid access token"));
            return;
        }
        String rest = ex.getRequestURI().getPath().substring(PATH.length());
        String[] parts = rest.isEmpty() ? new String[0] : rest.substring(1).split("/");
        boolean post = "POST".equals(ex.getRequestMethod());
        synchronized (this) {
            if (parts.length == 0) {
                if (post) {
                    open(ex, user);
                } else {
                    JSONArray result = new JSONArray();
                    for (Ticket t : ticketsOf(user.userId)) result.put(summary(t));
                    json(ex, 200, ok(result));
                }
                return;
            }
            Ticket t = tickets.get(parts[0]);
            if (t == null || !t.owner.equals(user.userId)) {
                json(ex, 404, new JSONObject().put("code", 1040004).put("message", "No such ticket"));
                return;
            }
            if (parts.length == 1 && !post) {
                json(ex, 200, ok(detail(t)));
            } else if (parts.length == 2 && post && "replies".equals(parts[1])) {
                JSONObject body = new JSONObject(new String(StandInNas.body(ex), StandardCharsets.UTF_8));
                String content = body.optString("content").trim();
                if (content.isEmpty()) {
                    json(ex, 400, new JSONObject().put("code", 1040001).put("message", "The reply is empty"));
                    return;
                }
                t.replies.add(new Reply(author(user), content, now()));
                json(ex, 200, ok(new JSONObject().put("reply_index", t.replies.size() - 1)));
            } else if (parts.length == 2 && post && "attachments".equals(parts[1])) {
                Map<String, String> p = StandInNas.params(ex);
                String name = p.getOrDefault("name", "");
                int index = Integer.parseInt(p.getOrDefault("reply_index", "0"));
                if (name.isEmpty() || index < 0 || index >= t.replies.size()) {
                    json(ex, 400, new JSONObject().put("code", 1040001).put("message", "A file name and a reply are needed"));
                    return;
                }
                t.replies.get(index).attachments.add(new Attachment(name, StandInNas.body(ex)));
                json(ex, 200, ok(new JSONObject()));
            } else {
                json(ex, 404, new JSONObject().put("code", 1040004).put("message", "Unknown request"));
            }
        }
    }

    private void open(HttpExchange ex, StandInCloud.User user) throws IOException, JSONException {
        JSONObject body = new JSONObject(new String(StandInNas.body(ex), StandardCharsets.UTF_8));
        String subject = body.optString("subject").trim(), description = body.optString("description").trim();
        if (subject.isEmpty() || description.isEmpty()) {
            json(ex, 400, new JSONObject().put("code", 1040001).put("message", "A subject and a description are needed"));
            return;
        }
        String caseId = String.valueOf(1000 + next);
        Ticket t = new Ticket(caseId, String.format(Locale.ROOT, "Q-%06d", next++), user.userId, subject, now(), body);
        t.replies.add(new Reply(author(user), description, t.createdAt));
        tickets.put(caseId, t);
        json(ex, 200, ok(new JSONObject().put("case_id", t.caseId).put("case_no", t.caseNo)));
    }

    private static JSONObject summary(Ticket t) throws JSONException {
        return new JSONObject().put("case_id", t.caseId).put("case_no", t.caseNo).put("subject", t.subject)
                .put("status", t.status).put("created_at", t.createdAt);
    }

    private static JSONObject detail(Ticket t) throws JSONException {
        JSONArray replies = new JSONArray();
        for (Reply r : t.replies) {
            JSONArray files = new JSONArray();
            for (Attachment a : r.attachments) files.put(new JSONObject().put("name", a.name).put("size", a.data.length));
            replies.put(new JSONObject().put("author", r.author).put("content", r.content)
                    .put("created_at", r.createdAt).put("attachments", files));
        }
        return summary(t).put("closed_at", t.closedAt).put("replies", replies);
    }

    private static String author(StandInCloud.User user) {
        return user.displayName.isEmpty() ? user.email : user.displayName;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ROOT).format(new Date());
    }

    private static JSONObject ok(Object result) throws JSONException {
        return new JSONObject().put("code", 0).put("result", result);
    }

    private static void json(HttpExchange ex, int status, JSONObject body) throws IOException {
        StandInNas.reply(ex, status, "application/json", body.toString());
    }
}
