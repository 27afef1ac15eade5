// Stand-in for the app's own SyncServiceV2 web service (part of the stand-in server, see StandInServer):
// it keeps accounts and checks their passwords, keeps each account's synced rows per table and hands back
// those changed since a time, purges them, "mails" password reminders into an outbox and keeps crash reports.
// Dates travel as "/Date(ms+0000)/"; plain replies are the bare words true or false.
package stubs.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.StandInServer.Reply;

public final class SyncService {
    /** Push<T>/Get<T> names and the root key of each pushed body, in the app's sync order. */
    private static final String[][] TABLES = {{"Vehicles", "vehicles"}, {"Drivers", "drivers"},
            {"Locations", "locations"}, {"DrivingTypes", "drivingtype"}, {"FuelTypes", "fueltype"},
            {"ServiceTypes", "servicetype"}, {"ExpenseTypes", "expensetype"}, {"TripTypes", "triptype"},
            {"Payees", "payees"}, {"Parts", "parts"}, {"Services", "service"}, {"Expenses", "expense"},
            {"Fuel", "fuel"}, {"Trips", "trip"}, {"TripStops", "tripstop"}, {"Reminders", "reminders"},
            {"ServiceItems", "serviceitems"}, {"Files", "files"}, {"Settings", "settings"}};
    private static final Pattern JSON_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");

    private static final class Account {
        String userId, firstName, lastName, email, password;
    }

    /** A pushed row as it came, and the syncDate of the push that stored it. */
    private static final class Row {
        Map<String, Object> values;
        long changed;
    }

    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    /** userId -> table -> row id -> row. */
    private final Map<String, Map<String, Map<String, Row>>> rows = new LinkedHashMap<String, Map<String, Map<String, Row>>>();
    private final List<Map<String, Object>> crashReports = new ArrayList<Map<String, Object>>();
    private final List<String> outbox = new ArrayList<String>();
    private int lastUserId;

    /** The crash reports received by PushAcra, oldest first. */
    public synchronized List<Map<String, Object>> crashReports() {
        return new ArrayList<Map<String, Object>>(crashReports);
    }

    /** The password reminders "mailed" by RetrievePw: "to: subject". */
    public synchronized List<String> outbox() {
        return new ArrayList<String>(outbox);
    }

    synchronized Reply handle(String method, String op, Map<String, String> query, String body) {
        boolean post = method.equals("POST");
        switch (post ? "POST " + op : op) {
            case "POST Authenticate": {
                Map<String, Object> login = Json.object(Json.parse(body));
                Account account = byEmail(string(login.get("username")));
                boolean ok = account != null && account.password.equals(string(login.get("password")));
                Map<String, Object> reply = new LinkedHashMap<String, Object>();
                reply.put("userId", ok ? account.userId : "0");
                reply.put("hasSyncData", ok && hasData(account.userId));
                return Reply.json(200, reply);
            }
            case "CheckAccountExists":
                return Reply.bool(byEmail(query.get("email")) != null);
            case "POST UpdateAccount":
                return updateAccount(Json.object(Json.object(Json.parse(body)).get("account")));
            case "GetAccount": {
                Account account = accounts.get(query.get("userId"));
                if (account == null) {
                    return Reply.text(404, "");
                }
                Map<String, Object> reply = new LinkedHashMap<String, Object>();
                reply.put("firstName", account.firstName);
                reply.put("lastName", account.lastName);
                reply.put("password", account.password);
                reply.put("email", account.email);
                return Reply.json(200, reply);
            }
            case "RetrievePw": {
                Account account = byEmail(query.get("email"));
                if (account != null) {
                    outbox.add(account.email + ": your sync account password is " + account.password);
                }
                return Reply.bool(account != null);
            }
            case "HasSyncData":
                return Reply.bool(hasData(query.get("userId")));
            case "POST PurgeData": {
                String userId = string(Json.object(Json.parse(body)).get("userId"));
                if (!accounts.containsKey(userId)) {
                    return Reply.text(404, "false");
                }
                rows.remove(userId);
                return Reply.bool(true);
            }
            case "POST PushAcra":
                for (Object report : Json.list(Json.object(Json.parse(body)).get("acras"))) {
                    crashReports.add(Json.object(report));
                }
                return Reply.bool(true);
            default:
                for (String[] table : TABLES) {
                    if (post && op.equals("Push" + table[0])) {
                        return push(table, query, body);
                    } else if (!post && op.equals("Get" + table[0])) {
                        return get(table[0], query);
                    }
                }
                return Reply.text(404, "no such operation: " + method + " " + op);
        }
    }

    /** userId "0" (or none) creates an account; another id updates that account. */
    private Reply updateAccount(Map<String, Object> values) {
        String userId = string(values.get("userId"));
        String email = string(values.get("email"));
        String password = string(values.get("password"));
        if (email.isEmpty() || password.isEmpty()) {
            return Reply.text(400, "false");
        }
        Account sameEmail = byEmail(email);
        Account account;
        if (userId.isEmpty() || userId.equals("0")) {
            if (sameEmail != null) {
                return Reply.text(409, "false");
            }
            account = new Account();
            account.userId = String.valueOf(++lastUserId);
            accounts.put(account.userId, account);
        } else {
            account = accounts.get(userId);
            if (account == null) {
                return Reply.text(404, "false");
            }
            if (sameEmail != null && sameEmail != account) {
                return Reply.text(409, "false");
            }
        }
        account.email = email;
        account.password = password;
        account.firstName = string(values.get("firstName"));
        account.lastName = string(values.get("lastName"));
        return Reply.bool(true);
    }

    /**
     * Push<T>/?syncDate=ms with {"<root>":[{"UserId":..., "id":..., column: value...}]}. A row replaces the
     * stored one unless the stored one has a later updateDt; it is kept without the device's isDirty flag.
     */
    private Reply push(String[] table, Map<String, String> query, String body) {
        long syncDate = query.containsKey("syncDate") ? Long.parseLong(query.get("syncDate")) : System.currentTimeMillis();
        for (Object item : Json.list(Json.object(Json.parse(body)).get(table[1]))) {
            Map<String, Object> values = Json.object(item);
            String userId = string(values.get("UserId"));
            String id = string(values.get("id"));
            if (!accounts.containsKey(userId)) {
                return Reply.text(403, "false");
            }
            if (id.isEmpty()) {
                throw new IllegalArgumentException("a row has no id");
            }
            Map<String, Row> stored = tableRows(userId, table[0]);
            Row old = stored.get(id);
            if (old == null || millis(old.values.get("updateDt")) <= millis(values.get("updateDt"))) {
                // isDirty marks a change the pushing device had not sent yet; the service's copy has none
                values.remove("isDirty");
                Row row = new Row();
                row.values = values;
                row.changed = syncDate;
                stored.put(id, row);
            }
        }
        return Reply.bool(true);
    }

    /**
     * Get<T>/?userId=&lastDate=yyyy-MM-dd HH:mm:ss&syncDate=ms: the rows pushed after lastDate, read in this
     * machine's time zone as the app writes it.
     */
    private Reply get(String table, Map<String, String> query) {
        String userId = query.get("userId");
        if (!accounts.containsKey(userId)) {
            return Reply.text(403, "false");
        }
        long since;
        try {
            since = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(String.valueOf(query.get("lastDate"))).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("lastDate is not yyyy-MM-dd HH:mm:ss");
        }
        List<Object> changed = new ArrayList<Object>();
        for (Row row : tableRows(userId, table).values()) {
            if (row.changed > since) {
                changed.add(row.values);
            }
        }
        return Reply.json(200, changed);
    }

    private Map<String, Row> tableRows(String userId, String table) {
        return rows.computeIfAbsent(userId, k -> new LinkedHashMap<String, Map<String, Row>>())
                .computeIfAbsent(table, k -> new LinkedHashMap<String, Row>());
    }

    private boolean hasData(String userId) {
        if (rows.containsKey(userId)) {
            for (Map<String, Row> table : rows.get(userId).values()) {
                if (!table.isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    private Account byEmail(String email) {
        for (Account account : accounts.values()) {
            if (account.email.equalsIgnoreCase(string(email))) {
                return account;
            }
        }
        return null;
    }

    /** "/Date(ms+0000)/" gives ms; no date gives the earliest time. */
    private static long millis(Object date) {
        Matcher m = JSON_DATE.matcher(string(date));
        return m.matches() ? Long.parseLong(m.group(1)) : Long.MIN_VALUE;
    }

    private static String string(Object value) {
        return value == null ? "" : value.toString();
    }
}
