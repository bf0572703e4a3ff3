// Stand-in of the school's web server for running and testing the app: the JSON API of WebServices/MadyarAPI,
// with its data from stubs/server/seed.json, its files from stubs/server/files/ and uploads kept in a temp dir.
package schoolserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SchoolServer {

    private static final String[] PROFILE = {"UserID", "FullName", "Username", "Image", "FullImage", "ClassNum", "Stage",
            "Age", "Phone", "Mobile", "Address", "Term"};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject db;
    private final Path files;
    private final Path uploads;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, List<Map<String, String>>> records = new LinkedHashMap<>();
    private final Random random = new Random();
    private final Set<Integer> paid = new HashSet<>();
    private int nextId = 1000;

    public static SchoolServer start(int port) {
        return start(port, Paths.get("stubs/server/seed.json"));
    }

    public static SchoolServer start(int port, Path seed) {
        try {
            return new SchoolServer(port, seed);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private SchoolServer(int port, Path seed) throws IOException {
        db = new JsonParser().parse(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
        files = seed.toAbsolutePath().getParent().resolve("files");
        uploads = Files.createTempDirectory("schoolserver-uploads");
        for (JsonElement e : db.getAsJsonArray("Accounts")) {
            JsonObject a = e.getAsJsonObject();
            a.addProperty("PasswordMd5", md5(a.remove("Password").getAsString()));
            a.addProperty("StudentPasswordMd5", md5(a.remove("StudentPassword").getAsString()));
        }
        for (JsonElement e : db.getAsJsonArray("Messages"))
            nextId = Math.max(nextId, e.getAsJsonObject().get("ID").getAsInt() + 1);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try (java.util.stream.Stream<Path> walk = Files.walk(uploads)) {
            walk.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
        }
    }

    /**
     * What the app caused, one map per event; kinds: request, code (InsertCode), sms (forgetapi), logout,
     * password, studentPassword, message, answers, finish, absenceResponse, payment, contact, appRequest.
     */
    public synchronized List<Map<String, String>> recorded(String kind) {
        return new ArrayList<>(records.getOrDefault(kind, Collections.emptyList()));
    }

    /** Billing stand-in: every account is unpaid until a test's own call marks it paid. */
    public synchronized void setPaid(int userId) {
        paid.add(userId);
    }

    public static void main(String[] args) {
        SchoolServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("School server at " + server.baseUrl());
    }

    // ------------------------------------------------------------------ HTTP

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            java.net.URI uri = ex.getRequestURI();
            // "//x/y" parses as authority x: put it back into the path
            String raw = (uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "")
                    + str(uri.getRawPath());
            String path = raw.replaceAll("/+", "/").replaceAll("^/|/$", "");
            path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Map<String, byte[]> upload = new HashMap<>();
            if (type.startsWith("application/x-www-form-urlencoded"))
                q.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
            else if (type.startsWith("multipart/"))
                parseMultipart(body, type, q, upload);
            synchronized (this) {
                record("request", "method", ex.getRequestMethod(), "path", path,
                        "query", String.valueOf(ex.getRequestURI().getRawQuery()));
                reply = route(path.toLowerCase(Locale.ROOT), q, upload);
            }
            if (reply == null)
                reply = serveFile(path);
        } catch (Exception e) {
            e.printStackTrace();
            reply = text(500, "error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(String path, Map<String, String> q, Map<String, byte[]> upload) throws IOException {
        int uid = num(q.get("UserID"));
        switch (path) {
            // ---- login and account
            case "loginapi/checkcell": return checkCell(q.get("CellPhone"));
            case "loginapi/checkcell_pass": return checkPassword(num(q.get("UserID")), q.get("Password"));
            case "loginapi/insertcode": return insertCode(num(q.get("CurrentUserID")), q.get("ActivationCode"), q.get("TokenID"));
            case "loginapi/exit": return exit(num(q.get("CurrentUserID")));
            case "loginapi/change_password":
                return changePassword(num(q.get("CurrentUserID")), q.get("OldPassword"), q.get("NewPassword"));
            case "loginapi/changestudent_password":
                return changeStudentPassword(num(q.get("CurrentUserID")), q.get("NewPassword"));
            case "home/forgetapi": return forget(q.get("usename"));
            case "userapi/getuserdata": return json(profile(account(num(q.get("CurrentUserID")))));
            // ---- school and home screen
            case "appdataapi/getappdata": return json(db.get("AppData"));
            case "appdataapi/insertapprequest":
                record("appRequest", "Name", q.get("Name"), "SchoolName", q.get("SchoolName"), "City", q.get("City"),
                        "SchoolAddress", q.get("SchoolAddress"), "Phone", q.get("Phone"), "Mobile", q.get("Mobile"),
                        "Role", q.get("Role"));
                return text(200, "1");
            case "schoolapi/getschooldata": return json(schoolData(uid));
            case "messageapi/messagecounter": return json(counters(uid));
            case "newsapi/getappslider": return json(db.get("Slides"));
            case "newsapi/getnews": return json(news(q.get("SearchString")));
            case "galleryapi/getgallery": return json(db.get("Gallery"));
            case "contactapi/sendmessage":
                if (account(uid) == null) return text(400, "0");
                record("contact", "UserID", "" + uid, "Content", q.get("Content"));
                return text(200, "1");
            // ---- messages
            case "personnelapi/getpersonnel": return json(db.get("Staff"));
            case "messageapi/getconversation": return json(conversations(num(q.get("id"))));
            case "messageapi/getmessages": return json(chat(num(q.get("id")), num(q.get("contactid"))));
            case "messageapi/postmessage": {
                String text = q.get("message");
                if (text == null || text.trim().isEmpty()) return text(400, "empty message");
                return post(num(q.get("id")), num(q.get("contactid")), text);
            }
            case "messageapi/postfilemessage": return postFile(num(q.get("id")), num(q.get("contactid")), upload);
            case "messageapi/getdeliveredcounter": return json(new JsonPrimitive(delivered(num(q.get("id")), num(q.get("contactid")))));
            // ---- grades and absences
            case "scoreapi/getscores": return json(orEmpty(ofUser("Grades", uid)));
            case "absenceapi/getstudentabsence": return json(orEmpty(ofUser("Absences", uid)));
            case "absenceapi/updateresponse": {
                JsonObject absence = find(ofUser("Absences", uid), num(q.get("AbsenceID")));
                if (absence == null) return text(400, "0");
                absence.addProperty("Response", str(q.get("Response")));
                record("absenceResponse", "UserID", "" + uid, "AbsenceID", q.get("AbsenceID"), "Response", q.get("Response"));
                return text(200, "1");
            }
            // ---- exams, polls, competitions
            case "onlineexamapi/getexams": return json(exams(uid));
            case "onlineexamapi/getquestions": return json(questions(uid, num(q.get("ExamID"))));
            case "onlineexamapi/insertanswersjson": return insertAnswers(uid, num(q.get("ExamID")), q.get("Json"));
            case "onlineexamapi/finish": return finish(uid, num(q.get("ExamID")));
            // ---- invoices
            case "invoiceapi/getinvoicelist": {
                JsonArray list = new JsonArray();
                for (JsonObject i : ofUser("Invoices", uid)) list.add(without(i, "UserID"));
                return json(list);
            }
            case "invoiceapi/payinvoiceoffline": {
                JsonObject invoice = find(ofUser("Invoices", uid), num(q.get("InvoiceID")));
                String resid = str(q.get("Resid")).trim();
                if (invoice == null || invoice.get("IsPaid").getAsInt() != 0 || resid.isEmpty()) return text(400, "0");
                invoice.addProperty("IsPaid", 2);
                invoice.addProperty("Resid", resid);
                invoice.addProperty("PaymentDate", today());
                record("payment", "UserID", "" + uid, "InvoiceID", q.get("InvoiceID"), "Resid", resid, "Kind", "offline");
                return text(200, "1");
            }
            case "invoiceapi/payinvoice": return payPage(uid, num(q.get("InvoiceID")));
            default: return null;
        }
    }

    // ------------------------------------------------------------------ login and account

    private Reply checkCell(String cell) {
        for (JsonObject a : all("Accounts"))
            if (cell != null && a.get("Cell").getAsString().equals(cell.trim()))
                return text(200, a.get("UserID").getAsString());
        return text(200, "-1");
    }

    /** Answers the UserID on a right password (site or student), -4 when right but not set paid, -1 otherwise. */
    private Reply checkPassword(int uid, String md5) {
        JsonObject a = account(uid);
        if (a == null || md5 == null || !(md5.equalsIgnoreCase(s(a, "PasswordMd5")) || md5.equalsIgnoreCase(s(a, "StudentPasswordMd5"))))
            return text(200, "-1");
        if (!paid.contains(uid))
            return text(200, "-4");
        return text(200, "" + uid);
    }

    /** "000000" comes with a password login and only registers the token; the account's own code activates it. */
    private Reply insertCode(int uid, String code, String token) {
        JsonObject a = account(uid);
        if (a == null) return string("0");
        a.addProperty("TokenID", str(token));
        boolean activates = code != null && !code.isEmpty() && code.equals(s(a, "ActivationCode"));
        if (activates) a.addProperty("Activated", true);
        record("code", "UserID", "" + uid, "ActivationCode", code, "TokenID", token, "Activated", "" + activates);
        return string("1");
    }

    private Reply exit(int uid) {
        JsonObject a = account(uid);
        if (a == null) return string("0");
        a.remove("TokenID");
        record("logout", "UserID", "" + uid);
        return string("1");
    }

    /** 200 changed, -2 the new one equals the student's password, -1 wrong old password or unknown user. */
    private Reply changePassword(int uid, String oldMd5, String newMd5) {
        JsonObject a = account(uid);
        if (a == null || oldMd5 == null || newMd5 == null || !oldMd5.equalsIgnoreCase(s(a, "PasswordMd5")))
            return string("-1");
        if (newMd5.equalsIgnoreCase(s(a, "StudentPasswordMd5")))
            return string("-2");
        a.addProperty("PasswordMd5", newMd5.toLowerCase(Locale.ROOT));
        record("password", "UserID", "" + uid, "NewPassword", newMd5);
        return string("200");
    }

    private Reply changeStudentPassword(int uid, String newMd5) {
        JsonObject a = account(uid);
        if (a == null || newMd5 == null || newMd5.isEmpty()) return string("-1");
        if (newMd5.equalsIgnoreCase(s(a, "PasswordMd5"))) return string("-2");
        a.addProperty("StudentPasswordMd5", newMd5.toLowerCase(Locale.ROOT));
        record("studentPassword", "UserID", "" + uid, "NewPassword", newMd5);
        return string("200");
    }

    /** ForgetPassword: {"Ok": true|false, "Msg": text}; a known cell gets a new activation code by "SMS". */
    private Reply forget(String cell) {
        JsonObject answer = new JsonObject();
        for (JsonObject a : all("Accounts"))
            if (cell != null && a.get("Cell").getAsString().equals(cell.trim())) {
                String code = String.format(Locale.ROOT, "%06d", 100000 + random.nextInt(900000));
                a.addProperty("ActivationCode", code);
                record("sms", "Cell", cell.trim(), "Code", code);
                answer.addProperty("Ok", true);
                answer.addProperty("Msg", "کد فعال‌سازی به شماره " + cell.trim() + " ارسال شد.");
                return json(answer);
            }
        answer.addProperty("Ok", false);
        answer.addProperty("Msg", "این شماره در مدرسه ثبت نشده است.");
        return json(answer);
    }

    private JsonObject profile(JsonObject a) {
        JsonObject u = new JsonObject();
        if (a == null) return u;
        for (String k : PROFILE)
            if (a.has(k)) u.add(k, a.get(k));
        u.addProperty("School", s(db.getAsJsonObject("School"), "SchoolName"));
        u.addProperty("Activation", a.get("Activated").getAsBoolean());
        u.addProperty("ActivationStatus", a.get("Activated").getAsBoolean());
        return u;
    }

    // ------------------------------------------------------------------ school data and counters

    private JsonObject schoolData(int uid) {
        JsonObject school = db.getAsJsonObject("School");
        JsonObject u = counters(uid);
        for (Map.Entry<String, JsonElement> f : school.getAsJsonObject("Features").entrySet())
            u.add(f.getKey(), f.getValue());
        for (String k : new String[]{"SchoolName", "Logo", "PlanID", "AboutSchool", "BackgroundImage", "Phone", "Address"})
            if (school.has(k)) u.add(k, school.get(k));
        JsonObject a = account(uid);
        if (a != null) {
            u.addProperty("UserID", uid);
            u.add("FullName", a.get("FullName"));
            u.addProperty("Activation", a.get("Activated").getAsBoolean());
            u.addProperty("ActivationStatus", a.get("Activated").getAsBoolean());
        }
        return u;
    }

    /** Totals of what the user has (the app subtracts what it has seen); exam kinds count the ones still open. */
    private JsonObject counters(int uid) {
        JsonObject c = new JsonObject();
        int received = 0;
        for (JsonObject m : all("Messages"))
            if (m.get("ToCurrentUserID").getAsInt() == uid) received++;
        c.addProperty("MessageCounter", received);
        c.addProperty("NewsCounter", all("News").size());
        c.addProperty("GalleryCounter", all("Gallery").size());
        c.addProperty("ScoreCounter", ofUser("Grades", uid).size());
        c.addProperty("AbsenceCounter", ofUser("Absences", uid).size());
        c.addProperty("Absence2Counter", ofUser("Absences", uid).size());
        c.addProperty("InvoiceCounter", ofUser("Invoices", uid).size());
        int[] open = new int[4];
        if (account(uid) != null)
            for (JsonObject e : all("Exams"))
                if (status(e, uid) == 0) open[e.get("GroupID").getAsInt()]++;
        c.addProperty("PollCounter", open[1]);
        c.addProperty("ExamCounter", open[2]);
        c.addProperty("CompetitionCounter", open[3]);
        for (String k : new String[]{"HomeworkCounter", "CurriculumCounter", "BuffetCounter", "TestimonialCounter",
                "WeekPlanCounter", "QbankCounter", "ReportCounter"})
            c.addProperty(k, 0);
        JsonObject a = account(uid);
        if (a != null)
            for (Map.Entry<String, JsonElement> e : a.getAsJsonObject("Counters").entrySet())
                c.add(e.getKey(), e.getValue());
        StringBuilder featured = new StringBuilder();
        for (JsonObject n : all("News"))
            if (n.has("Featured") && n.get("Featured").getAsBoolean())
                featured.append(featured.length() > 0 ? " | " : "").append(n.get("Title").getAsString());
        if (featured.length() > 0) c.addProperty("FeaturedNews", featured.toString());
        return c;
    }

    private JsonArray news(String search) {
        JsonArray list = new JsonArray();
        String s = search == null ? "" : search.trim().toLowerCase(Locale.ROOT);
        for (JsonObject n : all("News"))
            if (s.isEmpty() || s(n, "Title").toLowerCase(Locale.ROOT).contains(s) || s(n, "Content").toLowerCase(Locale.ROOT).contains(s))
                list.add(without(n, "Featured"));
        return orEmpty(list);
    }

    // ------------------------------------------------------------------ messages

    private String nameOf(int id) {
        for (String kind : new String[]{"Staff", "Accounts"})
            for (JsonObject p : all(kind))
                if (p.get(kind.equals("Staff") ? "ID" : "UserID").getAsInt() == id) return p.get("FullName").getAsString();
        return null;
    }

    /** The last message with each contact, newest first; FromCurrentUserID and FullName are the contact's. */
    private JsonArray conversations(int uid) {
        Map<Integer, JsonObject> last = new LinkedHashMap<>();
        for (JsonObject m : all("Messages")) {
            int from = m.get("FromCurrentUserID").getAsInt(), to = m.get("ToCurrentUserID").getAsInt();
            if (from == uid || to == uid) last.put(from == uid ? to : from, m);
        }
        List<Map.Entry<Integer, JsonObject>> entries = new ArrayList<>(last.entrySet());
        entries.sort((x, y) -> y.getValue().get("ID").getAsInt() - x.getValue().get("ID").getAsInt());
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, JsonObject> e : entries) {
            JsonObject m = e.getValue().deepCopy();
            m.addProperty("FromCurrentUserID", e.getKey());
            m.addProperty("ToCurrentUserID", uid);
            m.addProperty("FullName", nameOf(e.getKey()));
            list.add(m);
        }
        if (list.size() == 0) {
            JsonObject none = new JsonObject();
            none.addProperty("ID", -1);
            none.addProperty("Message", "");
            none.addProperty("FullName", "");
            none.addProperty("SendingDate", "");
            none.addProperty("Delivered", false);
            list.add(none);
        }
        return list;
    }

    /** The messages between the two, oldest first; fetching them delivers the ones the contact sent. */
    private JsonArray chat(int uid, int contact) {
        JsonArray list = new JsonArray();
        for (JsonObject m : all("Messages")) {
            int from = m.get("FromCurrentUserID").getAsInt(), to = m.get("ToCurrentUserID").getAsInt();
            if (from == uid && to == contact || from == contact && to == uid) {
                if (to == uid) m.addProperty("Delivered", true);
                JsonObject copy = m.deepCopy();
                copy.addProperty("FullName", nameOf(from));
                list.add(copy);
            }
        }
        return list;
    }

    private int delivered(int uid, int contact) {
        int n = 0;
        for (JsonObject m : all("Messages"))
            if (m.get("FromCurrentUserID").getAsInt() == uid && m.get("ToCurrentUserID").getAsInt() == contact
                    && m.get("Delivered").getAsBoolean()) n++;
        return n;
    }

    private Reply post(int from, int to, String text) {
        if (nameOf(from) == null || nameOf(to) == null) return text(400, "unknown sender or contact");
        JsonObject m = new JsonObject();
        m.addProperty("ID", nextId++);
        m.addProperty("FromCurrentUserID", from);
        m.addProperty("ToCurrentUserID", to);
        m.addProperty("Message", text);
        m.addProperty("SendingDate", now());
        m.addProperty("Delivered", false);
        db.getAsJsonArray("Messages").add(m);
        record("message", "ID", m.get("ID").getAsString(), "From", "" + from, "To", "" + to, "Message", text);
        JsonObject copy = m.deepCopy();
        copy.addProperty("FullName", nameOf(from));
        return json(copy);
    }

    /** Stores the uploaded file under Uploads/Messages/ and posts "~/Uploads/Messages/<name>" as the message. */
    private Reply postFile(int from, int to, Map<String, byte[]> upload) throws IOException {
        if (upload.isEmpty()) return text(400, "no file");
        if (nameOf(from) == null || nameOf(to) == null) return text(400, "unknown sender or contact");
        Map.Entry<String, byte[]> file = upload.entrySet().iterator().next();
        String name = nextId + "_" + file.getKey().replaceAll("[^A-Za-z0-9._-]", "_");
        Path target = uploads.resolve("Uploads").resolve("Messages").resolve(name);
        Files.createDirectories(target.getParent());
        Files.write(target, file.getValue());
        return post(from, to, "~/Uploads/Messages/" + name);
    }

    // ------------------------------------------------------------------ exams

    private JsonObject examState(JsonObject e, String key) {
        if (!e.has(key)) e.add(key, new JsonObject());
        return e.getAsJsonObject(key);
    }

    private boolean finished(JsonObject e, int uid) {
        return e.has("FinishedBy") && e.getAsJsonArray("FinishedBy").contains(new JsonPrimitive(uid));
    }

    /** 0 open, 1 done (results not out), 2 results out, 3 deadline passed, 4 not started yet (RemainText). */
    private int status(JsonObject e, int uid) {
        if (finished(e, uid)) return e.get("ResultsPublished").getAsBoolean() ? 2 : 1;
        return e.get("Phase").getAsInt();
    }

    private JsonArray exams(int uid) {
        JsonArray list = new JsonArray();
        if (account(uid) != null)
            for (JsonObject e : all("Exams")) {
                JsonObject x = without(e, "Questions", "Phase", "ResultsPublished", "FinishedBy", "Answers", "StartedAt");
                int total = e.getAsJsonArray("Questions").size();
                JsonElement started = examState(e, "StartedAt").get("" + uid);
                int time = e.get("OriginalTime").getAsInt();
                if (started != null)
                    time = (int) Math.max(0, time - (System.currentTimeMillis() - started.getAsJsonArray().get(0).getAsLong()) / 60000);
                x.addProperty("Status", status(e, uid));
                x.addProperty("IsFinished", finished(e, uid));
                x.addProperty("IsResult", e.get("ResultsPublished").getAsBoolean());
                x.addProperty("Time", time);
                x.addProperty("StartTime", started == null ? "" : started.getAsJsonArray().get(1).getAsString());
                x.addProperty("QuestionCounter", total);
                x.addProperty("QuestionCount", total);
                if (!x.has("RemainText")) x.addProperty("RemainText", "");
                if (finished(e, uid)) {
                    int correct = 0;
                    JsonObject answers = examState(e, "Answers").getAsJsonObject("" + uid);
                    for (JsonElement qe : e.getAsJsonArray("Questions")) {
                        JsonObject q = qe.getAsJsonObject();
                        if (answers != null && q.has("Correct") && answers.has(q.get("ID").getAsString())
                                && answers.get(q.get("ID").getAsString()).getAsString().equals(q.get("Correct").getAsString()))
                            correct++;
                    }
                    x.addProperty("CorrectCounter", correct);
                    x.addProperty("Score", String.format(Locale.ROOT, "%.2f", total == 0 ? 0 : 20.0 * correct / total));
                }
                list.add(x);
            }
        return orEmpty(list);
    }

    /** The questions, with the user's recorded answers; the first fetch starts the user's clock. */
    private JsonArray questions(int uid, int examId) {
        JsonObject e = find(all("Exams"), examId);
        JsonArray list = new JsonArray();
        if (e == null || account(uid) == null) return orEmpty(list);
        JsonObject started = examState(e, "StartedAt");
        if (!started.has("" + uid) && !finished(e, uid)) {
            JsonArray t = new JsonArray();
            t.add(System.currentTimeMillis());
            t.add(now());
            started.add("" + uid, t);
        }
        JsonObject answers = examState(e, "Answers").getAsJsonObject("" + uid);
        for (JsonElement qe : e.getAsJsonArray("Questions")) {
            JsonObject q = without(qe.getAsJsonObject(), "Correct");
            q.addProperty("GroupID", e.get("GroupID").getAsInt());
            if (answers != null && answers.has(q.get("ID").getAsString()))
                q.add("Answer", answers.get(q.get("ID").getAsString()));
            list.add(q);
        }
        return orEmpty(list);
    }

    /** Json is the app's [{"ID":questionId,"Answer":"2"},...] or empty. */
    private Reply insertAnswers(int uid, int examId, String json) {
        JsonObject e = find(all("Exams"), examId);
        if (e == null || account(uid) == null) return text(400, "0");
        JsonObject answers = examState(e, "Answers");
        if (!answers.has("" + uid)) answers.add("" + uid, new JsonObject());
        JsonObject mine = answers.getAsJsonObject("" + uid);
        if (json != null && !json.trim().isEmpty())
            for (JsonElement a : new JsonParser().parse(json).getAsJsonArray()) {
                JsonObject o = a.getAsJsonObject();
                if (o.has("ID") && o.has("Answer") && !o.get("Answer").isJsonNull())
                    mine.addProperty(o.get("ID").getAsString(), o.get("Answer").getAsString());
            }
        record("answers", "UserID", "" + uid, "ExamID", "" + examId, "Json", str(json));
        return text(200, "1");
    }

    private Reply finish(int uid, int examId) {
        JsonObject e = find(all("Exams"), examId);
        if (e == null || account(uid) == null) return text(400, "0");
        if (!e.has("FinishedBy")) e.add("FinishedBy", new JsonArray());
        if (!finished(e, uid)) e.getAsJsonArray("FinishedBy").add(uid);
        record("finish", "UserID", "" + uid, "ExamID", "" + examId);
        return text(200, "1");
    }

    // ------------------------------------------------------------------ online payment page

    /** Shows the invoice and its state; a billing stand-in, it takes no payment. */
    private Reply payPage(int uid, int invoiceId) {
        JsonObject i = find(ofUser("Invoices", uid), invoiceId);
        if (i == null) return html(404, "<p>صورت‌حساب پیدا نشد.</p>");
        String state = i.get("IsPaid").getAsInt() == 0
                ? "<p id=\"unpaid\">پرداخت نشده</p>"
                : "<p id=\"paid\">پرداخت شد. شماره پیگیری: " + s(i, "Resid") + "</p>";
        return html(200, "<h3>" + s(i, "Title") + "</h3><p>مبلغ: " + s(i, "Amount") + " ریال</p>" + state);
    }

    // ------------------------------------------------------------------ files

    /** Uploads first, then the seed files; each path part matched without regard to case. */
    private Reply serveFile(String path) throws IOException {
        for (Path root : new Path[]{uploads, files}) {
            Path p = root;
            for (String part : path.split("/")) {
                if (p == null || part.isEmpty() || part.equals("..") || !Files.isDirectory(p)) {
                    p = null;
                    break;
                }
                Path match = null;
                try (java.util.stream.Stream<Path> children = Files.list(p)) {
                    for (Path c : (Iterable<Path>) children::iterator)
                        if (c.getFileName().toString().equalsIgnoreCase(part)) match = c;
                }
                p = match;
            }
            if (p != null && Files.isRegularFile(p)) {
                String n = p.getFileName().toString().toLowerCase(Locale.ROOT);
                String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                        : n.endsWith(".html") ? "text/html; charset=utf-8" : n.endsWith(".pdf") ? "application/pdf"
                        : "application/octet-stream";
                return new Reply(200, type, Files.readAllBytes(p));
            }
        }
        return text(404, "not found");
    }

    // ------------------------------------------------------------------ helpers

    private List<JsonObject> all(String kind) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(kind)) list.add(e.getAsJsonObject());
        return list;
    }

    private List<JsonObject> ofUser(String kind, int uid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : all(kind))
            if (o.get("UserID").getAsInt() == uid) list.add(o);
        return list;
    }

    private JsonObject account(int uid) {
        for (JsonObject a : all("Accounts"))
            if (a.get("UserID").getAsInt() == uid) return a;
        return null;
    }

    private static JsonObject find(List<JsonObject> list, int id) {
        for (JsonObject o : list)
            if (o.get("ID").getAsInt() == id) return o;
        return null;
    }

    private static JsonObject without(JsonObject o, String... keys) {
        JsonObject copy = o.deepCopy();
        for (String k : keys) copy.remove(k);
        return copy;
    }

    /** An empty list comes back as one item with ID -1, as the screens that test the first ID expect. */
    private JsonArray orEmpty(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject o : list) array.add(without(o, "UserID"));
        return orEmpty(array);
    }

    private static JsonArray orEmpty(JsonArray array) {
        if (array.size() == 0) {
            JsonObject none = new JsonObject();
            none.addProperty("ID", -1);
            array.add(none);
        }
        return array;
    }

    private static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private void record(String kind, String... pairs) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) m.put(pairs[i], pairs[i + 1]);
        records.computeIfAbsent(kind, k -> new ArrayList<>()).add(m);
    }

    private Reply json(JsonElement e) {
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    /** For Call<String>: a JSON string literal. */
    private Reply string(String s) {
        return json(new JsonPrimitive(s));
    }

    /** For Call<ResponseBody>: the bare text. */
    private static Reply text(int status, String s) {
        return new Reply(status, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(int status, String body) {
        return new Reply(status, "text/html; charset=utf-8", ("<!DOCTYPE html><html dir=\"rtl\"><head><meta charset=\"utf-8\">"
                + "</head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String today() {
        return now().substring(0, 10);
    }

    /** Now as the school writes dates: Jalali "yyyy/MM/dd HH:mm". */
    static String now() {
        LocalDateTime t = LocalDateTime.now();
        int gy = t.getYear(), gm = t.getMonthValue(), gd = t.getDayOfMonth();
        int[] before = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + before[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        long jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        long jd = days < 186 ? 1 + days % 31 : 1 + (days - 186) % 30;
        return String.format(Locale.ROOT, "%04d/%02d/%02d %02d:%02d", jy, jm, jd, t.getHour(), t.getMinute());
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            q.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Plain fields go into q (a JSON-quoted value, as Retrofit's converter writes a String part, is unquoted); files by name. */
    private static void parseMultipart(byte[] body, String type, Map<String, String> q, Map<String, byte[]> upload) {
        String boundary = type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd > 0 && headerEnd < next) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int end = next - 2;
                byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, end));
                String name = headers.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
                if (headers.contains("filename=")) {
                    upload.put(headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"), content);
                } else {
                    String v = new String(content, StandardCharsets.UTF_8).trim();
                    if (v.length() > 1 && v.startsWith("\"") && v.endsWith("\"")) v = new JsonParser().parse(v).getAsString();
                    q.put(name, v);
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
