// Stands in for the theatre's API server: the endpoints of RetrofitAPI, answered from state seeded by seed.json.
package standin.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Month;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

public class ApiServer {
    public static class Event { public String id, title, time, scene, info; public int day; }
    public static class Order { public int orderId, oldOrderId, sellDay, price; public String eventId, status; public List<String> seats = new ArrayList<>(); }
    public static class Notification { public String uuid, type, title, body; public int day; public boolean statusNew; }
    public static class Account {
        public String uuid, firstName = "", lastName = "", email, phone = "", password = "";
        public Map<String, String> tokens = new HashMap<>(); // User-Agent -> messaging token
        public List<Order> orders = new ArrayList<>();
        public List<Notification> notifications = new ArrayList<>();
    }
    public static class Session { public Account account; public String access, refresh; public long expires; }
    public static class Feedback { public String email, subject, message; }
    public static class Mail { public int orderId; public String email; }

    // State: accounts, events and gift event ids come from the seed; day fields are offsets from today.
    public List<Account> accounts;
    public List<Event> events;
    public List<String> gifts;
    public List<Session> sessions = new ArrayList<>();
    public List<Feedback> feedback = new ArrayList<>();
    public List<Mail> mails = new ArrayList<>();
    public long ttl = 3600;

    private static final Gson GSON = new Gson();
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    private static final List<String> OPEN = List.of("PUT user/register", "POST user/login/custom",
            "POST user/login/google", "POST user/refresh", "POST user/restore");
    private transient HttpServer server;

    static class Refused extends RuntimeException {
        final int code;
        Refused(int code, String message) { super(message); this.code = code; }
    }

    public static ApiServer start(int port) {
        ApiServer api = GSON.fromJson(new InputStreamReader(ApiServer.class.getResourceAsStream("/standin/api/seed.json"),
                StandardCharsets.UTF_8), ApiServer.class);
        try {
            api.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        api.server.createContext("/", api::handle);
        api.server.start();
        return api;
    }

    public String url() { return "http://localhost:" + server.getAddress().getPort() + "/"; }

    public void stop() { server.stop(0); }

    public static void main(String[] args) { System.out.println(start(Integer.parseInt(args[0])).url()); }

    private void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath().substring(1);
        try {
            if (path.startsWith("web/")) {
                web(x, path.substring(4).split("[/.]"));
                return;
            }
            JsonObject in = GSON.fromJson(new InputStreamReader(x.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
            String query = x.getRequestURI().getQuery();
            String key = x.getRequestMethod() + " " + path;
            Object out = answer(key, in == null ? new JsonObject() : in, query == null ? "" : query.replaceFirst("^\\w+=", ""),
                    OPEN.contains(key) ? null : session(x), x.getRequestHeaders().getFirst("User-Agent"));
            send(x, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (Refused r) {
            send(x, r.code, "text/plain; charset=utf-8", r.getMessage().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(x, 400, "text/plain; charset=utf-8", "Bad request".getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object answer(String key, JsonObject in, String param, Session session, String agent) {
        Account me = session == null ? null : session.account;
        switch (key) {
            case "PUT user/register": {
                String email = s(in, "email"), password = b64(in, "password");
                check(Stream.of("firstName", "lastName", "email", "phone").allMatch(k -> !empty(s(in, k))) && !password.isEmpty(),
                        "Fill in all the fields");
                check(password.equals(b64(in, "passwordConfirmation")), "Passwords do not match");
                check(find(email) == null, "This e-mail is already registered");
                Account a = new Account();
                a.uuid = UUID.randomUUID().toString();
                a.firstName = s(in, "firstName");
                a.lastName = s(in, "lastName");
                a.email = email;
                a.phone = s(in, "phone");
                a.password = password;
                accounts.add(a);
                return message("Registration complete, you can sign in now");
            }
            case "POST user/login/custom": {
                Account a = find(s(in, "email"));
                check(a != null && a.password.equals(b64(in, "password")), "Wrong e-mail or password");
                return login(a);
            }
            case "POST user/login/google": {
                check(!empty(s(in, "email")) && !empty(s(in, "token")), "Google sign-in failed");
                Account a = find(s(in, "email"));
                if (a == null) {
                    a = new Account();
                    a.uuid = UUID.randomUUID().toString();
                    a.email = s(in, "email");
                    accounts.add(a);
                }
                if (!empty(s(in, "phone"))) a.phone = s(in, "phone");
                return login(a);
            }
            case "POST user/refresh": {
                Session t = sessions.stream().filter(z -> z.refresh.equals(s(in, "refresh"))).findFirst()
                        .orElseThrow(() -> new Refused(403, "Your session has ended, please sign in again"));
                renew(t);
                return map("accessToken", t.access, "accessTokenExpiration", t.expires, "refreshToken", t.refresh);
            }
            case "DELETE user/logout":
                sessions.remove(session);
                return message("Signed out");
            case "POST user/restore": {
                Account a = find(s(in, "email"));
                check(a != null, "No account with this e-mail");
                return message("Instructions to restore your password were sent to " + a.email);
            }
            case "POST user/update/data": {
                check(Stream.of("firstName", "lastName", "email", "phone").allMatch(k -> !empty(s(in, k))), "Fill in all the fields");
                Account other = find(s(in, "email"));
                check(other == null || other == me, "This e-mail is already registered");
                me.firstName = s(in, "firstName");
                me.lastName = s(in, "lastName");
                me.email = s(in, "email");
                me.phone = s(in, "phone");
                return message("Profile saved");
            }
            case "POST user/update/password": {
                check(me.password.equals(b64(in, "password")), "Wrong current password");
                String password = b64(in, "passwordNew");
                check(!password.isEmpty(), "Enter a new password");
                check(password.equals(b64(in, "passwordConfirmation")), "Passwords do not match");
                me.password = password;
                return message("Password changed");
            }
            case "GET event/get/month": {
                List<Integer> months = upcoming().map(this::month).distinct().limit(5).collect(Collectors.toList());
                List<Object> data = new ArrayList<>();
                for (int i = 0; i < months.size(); i++) {
                    data.add(map("id", months.get(i), "name", Month.of(months.get(i) % 100).getDisplayName(TextStyle.FULL, Locale.ENGLISH),
                            "order", i + 1));
                }
                return map("data", data);
            }
            case "POST event/get/list": {
                String scene = s(in, "scene"), day = s(in, "day"), search = s(in, "search");
                Integer month = in.has("month") && !in.get("month").isJsonNull() ? in.get("month").getAsInt() : null;
                return page(in, upcoming().filter(e -> scene == null || scene.equals(e.scene))
                        .filter(e -> month == null || month == month(e))
                        .filter(e -> day == null || day.equals("weekend") == weekend(e.day))
                        .filter(e -> search == null || e.title.toLowerCase().contains(search.toLowerCase()))
                        .map(this::poster));
            }
            case "POST order/get/list": {
                boolean hide = in.has("hideDeleted") && in.get("hideDeleted").getAsBoolean();
                return page(in, me.orders.stream().filter(o -> !(hide && o.status.equals("deleted")))
                        .sorted(Comparator.comparingInt(o -> -o.orderId)).map(this::order));
            }
            case "GET order/get/one": {
                Order o = order(me, Integer.parseInt(param));
                Map<String, Object> m = order(o);
                List<Object> data = new ArrayList<>();
                for (int i = 0; i < o.seats.size(); i++) {
                    String[] seat = o.seats.get(i).split("/");
                    int id = o.orderId * 10 + i + 1;
                    data.add(map("ticketId", id, "orderId", o.orderId, "status", o.status, "title", m.get("title"),
                            "date", m.get("date"), "time", m.get("time"), "dateSell", m.get("dateSell"),
                            "dateFinish", m.get("dateFinish"), "price", String.valueOf(o.price), "place", seat[0], "row", seat[1],
                            "seat", seat[2], "barcode", "data:image/png;base64," + Base64.getEncoder().encodeToString(qr("" + id))));
                }
                return map("data", data);
            }
            case "POST order/send": {
                Order o = order(me, in.get("orderId").getAsInt());
                String email = s(in, "email");
                check(email != null && email.contains("@"), "Enter a valid e-mail");
                Mail mail = new Mail();
                mail.orderId = o.orderId;
                mail.email = email;
                mails.add(mail);
                return message("Order " + o.orderId + " was sent to " + email);
            }
            case "GET gift/get/events":
                return map("data", gifts.stream().map(this::event).filter(e -> e.day >= 0).map(this::poster).collect(Collectors.toList()));
            case "POST gift/save": {
                Notification n = me.notifications.stream()
                        .filter(z -> z.uuid.equals(s(in, "notificationUuid")) && z.type.equals("gift_new")).findFirst()
                        .orElseThrow(() -> new Refused(400, "This gift is no longer available"));
                check(gifts.contains(s(in, "eventId")), "Choose a performance from the list");
                n.type = "gift_confirm";
                Event e = event(s(in, "eventId"));
                return message("Your gift: " + e.title + ", " + date(e.day) + " " + e.time + ". We will let you know when the tickets are ready");
            }
            case "POST notification/get/list":
                return page(in, me.notifications.stream().sorted(Comparator.comparingInt(n -> -n.day)).map(this::note));
            case "GET notification/get/one": {
                Notification n = me.notifications.stream().filter(z -> z.uuid.equals(param)).findFirst()
                        .orElseThrow(() -> new Refused(404, "Notification not found"));
                n.statusNew = false;
                return note(n);
            }
            case "GET notification/get/count":
                return map("count", me.notifications.stream().filter(n -> n.statusNew).count());
            case "POST notification/save/token":
                check(!empty(s(in, "token")), "No messaging token");
                me.tokens.put(agent, s(in, "token"));
                return message("Notifications are on");
            case "DELETE notification/delete/token":
                check(me.tokens.remove(agent) != null, "No messaging token on file");
                return message("Notifications are off");
            case "PUT feedback/send": {
                check(!empty(s(in, "message")), "Write your message");
                Feedback f = new Feedback();
                f.email = me.email;
                f.subject = s(in, "subject");
                f.message = s(in, "message");
                feedback.add(f);
                return message("Thank you, your message was sent");
            }
            default:
                throw new Refused(404, "Not found");
        }
    }

    // Pages behind the links handed out: web/event/<id>, web/buy/<id>, web/image/<id>.png, web/pay/<order>, web/calendar/<order>.ics
    private void web(HttpExchange x, String[] p) throws IOException {
        if (p[0].equals("image")) {
            BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 300 * 200; i++) image.setRGB(i % 300, i / 300, p[1].hashCode() * 2654435 & 0xFFFFFF);
            send(x, 200, "image/png", png(image));
            return;
        }
        Order o = p[0].equals("pay") || p[0].equals("calendar") ? accounts.stream().flatMap(a -> a.orders.stream())
                .filter(z -> p[1].equals("" + z.orderId)).findFirst().orElseThrow(() -> new Refused(404, "Not found")) : null;
        Event e = event(o == null ? p[1] : o.eventId);
        if (e == null) throw new Refused(404, "Not found");
        String when = date(e.day) + " " + e.time;
        if (p[0].equals("calendar")) {
            String start = start(e).atZone(ZoneId.systemDefault()).toInstant().toString().replaceAll("[-:]", "");
            send(x, 200, "text/calendar; charset=utf-8", ("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nBEGIN:VEVENT\r\nUID:" + o.orderId
                    + "\r\nDTSTART:" + start + "\r\nSUMMARY:" + e.title + "\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n").getBytes(StandardCharsets.UTF_8));
            return;
        }
        String head = p[0].equals("pay") ? "Payment for order " + o.orderId : p[0].equals("buy") ? "Tickets: " + e.title : e.title;
        String text = p[0].equals("pay") ? e.title + ", " + when + ", " + o.price * o.seats.size() + " UAH" : when + ". " + info(e);
        send(x, 200, "text/html; charset=utf-8", ("<html><body><h1>" + head + "</h1><p>" + text + "</p></body></html>")
                .getBytes(StandardCharsets.UTF_8));
    }

    private Session session(HttpExchange x) {
        String auth = x.getRequestHeaders().getFirst("Authorization");
        return sessions.stream().filter(t -> ("Bearer " + t.access).equals(auth) && t.expires > now()).findFirst()
                .orElseThrow(() -> new Refused(401, "Unauthorized"));
    }

    private Map<String, Object> login(Account a) {
        Session t = new Session();
        t.account = a;
        renew(t);
        sessions.add(t);
        return map("uuid", a.uuid, "firstName", a.firstName, "lastName", a.lastName, "email", a.email, "phone", a.phone,
                "accessToken", t.access, "accessTokenExpiration", t.expires, "refreshToken", t.refresh);
    }

    private void renew(Session t) {
        t.access = UUID.randomUUID().toString();
        t.refresh = UUID.randomUUID().toString();
        t.expires = now() + ttl;
    }

    private Account find(String email) {
        return accounts.stream().filter(a -> a.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    private Order order(Account me, int id) {
        return me.orders.stream().filter(o -> o.orderId == id).findFirst().orElseThrow(() -> new Refused(404, "Order not found"));
    }

    private Event event(String id) {
        return events.stream().filter(e -> e.id.equals(id)).findFirst().orElse(null);
    }

    private Stream<Event> upcoming() {
        return events.stream().filter(e -> e.day >= 0).sorted(Comparator.comparing(this::start));
    }

    private Map<String, Object> poster(Event e) {
        return map("id", e.id, "title", e.title, "date", date(e.day), "time", e.time, "info", info(e),
                "buyLink", url() + "web/buy/" + e.id, "imageLink", url() + "web/image/" + e.id + ".png",
                "infoLink", url() + "web/event/" + e.id, "isWeekend", weekend(e.day));
    }

    private Map<String, Object> order(Order o) {
        Event e = event(o.eventId);
        long end = start(e).plusHours(3).atZone(ZoneId.systemDefault()).toEpochSecond();
        boolean future = end > now(), issued = o.status.equals("sold") || o.status.equals("invite");
        boolean payable = future && (o.status.equals("reserved") || o.status.equals("few"));
        return map("orderId", o.orderId, "oldOrderId", o.oldOrderId, "status", o.status, "title", e.title, "date", date(e.day),
                "time", e.time, "dateSell", date(o.sellDay), "dateFinish", date(Math.min(o.sellDay + 3, e.day)),
                "price", "" + o.price * o.seats.size(), "ticketCount", "" + o.seats.size(), "isWeekend", weekend(e.day),
                "actionDownload", future && issued, "actionEmail", issued,
                "calendarLink", future && !o.status.equals("deleted") ? url() + "web/calendar/" + o.orderId + ".ics" : "",
                "payLink", payable ? url() + "web/pay/" + o.orderId : "", "isFuture", future, "dateExpire", end);
    }

    private Map<String, Object> note(Notification n) {
        return map("uuid", n.uuid, "type", n.type, "title", n.title, "body", n.body, "dateAdd", date(n.day), "statusNew", n.statusNew);
    }

    private Map<String, Object> page(JsonObject in, Stream<Map<String, Object>> rows) {
        List<Map<String, Object>> all = rows.collect(Collectors.toList());
        int page = Math.max(1, in.has("page") ? in.get("page").getAsInt() : 1);
        int limit = Math.max(1, in.has("limit") ? in.get("limit").getAsInt() : 30);
        int from = Math.min(all.size(), (page - 1) * limit);
        return map("data", all.subList(from, Math.min(all.size(), from + limit)), "page", page, "limit", limit,
                "totalCount", all.size(), "totalPages", (all.size() + limit - 1) / limit);
    }

    private LocalDateTime start(Event e) { return LocalDate.now().plusDays(e.day).atTime(LocalTime.parse(e.time)); }

    private int month(Event e) { LocalDate d = LocalDate.now().plusDays(e.day); return d.getYear() * 100 + d.getMonthValue(); }

    private static boolean weekend(int day) { return LocalDate.now().plusDays(day).getDayOfWeek().compareTo(DayOfWeek.SATURDAY) >= 0; }

    private static String date(int day) { return LocalDate.now().plusDays(day).format(DATE); }

    private static String info(Event e) { return (e.scene.equals("main") ? "Main stage" : "Chamber stage") + ". " + e.info; }

    private static long now() { return System.currentTimeMillis() / 1000; }

    private static byte[] qr(String text) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) image.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            }
            return png(image);
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String s(JsonObject in, String key) {
        return in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsString() : null;
    }

    // The app sends passwords as Base64 with a trailing newline, hence the MIME decoder.
    private static String b64(JsonObject in, String key) {
        String v = s(in, key);
        return v == null ? "" : new String(Base64.getMimeDecoder().decode(v), StandardCharsets.UTF_8);
    }

    private static boolean empty(String v) { return v == null || v.trim().isEmpty(); }

    private static void check(boolean ok, String message) { if (!ok) throw new Refused(400, message); }

    private static Map<String, Object> message(String text) { return map("message", text); }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length);
        x.getResponseBody().write(body);
        x.close();
    }
}
