/*
 * Stand-in: the app's server (agent and distributor services), with its state in memory, seeded
 * from AppData. Replies are JSON named as the app's models; a failure is {"errorCode","message"}
 * (errorCode 20 = log in again). SMS the server would send (OTPs, passwords) go to an outbox.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static server.AppData.o;

public final class AppServer {

    /** Error codes: 20 asks the app to log in again. */
    static final int RELOGIN = 20, INVALID = 21, FUNDS = 22, NOT_FOUND = 23, BAD_OTP = 24, LOGIN = 25;

    /** Hosts the app's URLs name. */
    static final String[] HOSTS = {"wsi.service.example", "wsi.agentapp.example", "api.agentservice.example",
            "wsi.agentservice.example", "api.agentapp.example", "api.example", "wsi.mpos-service.example"};

    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern IFSC = Pattern.compile("[A-Z]{4}0[A-Z0-9]{6}");

    /** The last SMS sent to each mobile number (OTPs, new passwords). */
    private static final Map<String, String> OUTBOX = new HashMap<>();

    private Map<String, User> users;
    private Map<String, Session> sessions;
    private Map<String, String> resetOtps;
    private List<Map<String, Object>> balanceRequests;
    private Map<String, Customer> customers;
    private Map<String, Remitter> remitters;
    private Map<String, Double> bills;
    private Map<String, Map<String, Object>> complaints;
    private Map<String, Map<String, Object>> refundOtps;
    private int serial;

    /** The running server's state (one per JVM). */
    private static AppServer current;

    private AppServer() {
        seed();
    }

    /** Puts the running server back to the seeded state (the SMS outbox stays). */
    public static void reset() {
        if (current != null) {
            synchronized (current) {
                current.seed();
            }
        }
    }

    private void seed() {
        users = new LinkedHashMap<>();
        sessions = new HashMap<>();
        resetOtps = new HashMap<>();
        balanceRequests = new ArrayList<>();
        customers = new HashMap<>();
        remitters = new HashMap<>();
        bills = new HashMap<>();
        complaints = new HashMap<>();
        refundOtps = new HashMap<>();
        serial = 5000;
        for (Object[] b : AppData.BILLS) {
            bills.put(b[0] + "/" + b[1], (Double) b[2]);
        }
        User agent = new User(true, "AG1001", "9876500001", "agent123");
        agent.first = "Ravi";
        agent.last = "Verma";
        agent.email = "ravi.verma@partner.example";
        agent.shop = "Verma Mobile Point";
        agent.balance = 5000.00;
        agent.aeps = 2500.00;
        agent.distId = "DS2001";
        agent.mposActive = true;
        agent.bank.putAll(o("account_name", "RAVI VERMA", "account_number", "30012349999", "account_type", "Savings",
                "bank_name", "State Bank of India", "ifsc_code", "SBIN0000456"));
        agent.ledger.add(o("txnRefNo", "AE900101", "txnDate", "2026-12-01 11:20:05", "serviceText", "AEPS cash withdrawal",
                "reqAmount", "1500.00", "balAfterTxn", "1500.00"));
        agent.ledger.add(o("txnRefNo", "AE900102", "txnDate", "2026-12-05 16:02:41", "serviceText", "AEPS cash withdrawal",
                "reqAmount", "1000.00", "balAfterTxn", "2500.00"));
        agent.mpos.add(o("mposId", "MP700001", "paymentId", "PNS0001", "mposStatus", "SUCCESS", "dateTime", "2026-12-03 12:10:00",
                "refNumber", "REF30001", "transactionRrn", "633712000001", "authId", "A10001", "cardType", "DEBIT",
                "cardBrand", "VISA", "cardHolderName", "A SHARMA", "transactionType", "Sale", "customerMobile", "9811100001",
                "amount", 1200.0, "settlementAmount", 1188.0, "commission", 12.0, "paymentMethod", "CHIP"));
        agent.mpos.add(o("mposId", "MP700002", "paymentId", "PNS0002", "mposStatus", "SUCCESS", "dateTime", "2026-12-08 18:45:00",
                "refNumber", "REF30002", "transactionRrn", "633712000002", "authId", "A10002", "cardType", "CREDIT",
                "cardBrand", "MASTERCARD", "cardHolderName", "P NAIR", "transactionType", "Cash @ POS", "customerMobile", "9811100002",
                "amount", 2000.0, "settlementAmount", 1980.0, "commission", 20.0, "paymentMethod", "CHIP"));
        User dist = new User(false, "DS2001", "9876500002", "dist1234");
        dist.name = "Sharma Distributors";
        dist.email = "sharma.dist@partner.example";
        dist.balance = 100000.00;
        users.put(agent.id, agent);
        users.put(dist.id, dist);
    }

    /** Registers this part's routes on the stub server. */
    static void register(StubServer server) {
        AppServer app = new AppServer();
        current = app;
        for (String host : HOSTS) {
            server.route(host, "/internal/", app::handle);
        }
        server.route("api.payments.example", "/internal/aeps/", app::handle);
    }

    /** The one-time password (or new password) that ends the last SMS sent to mobile, or null. */
    public static synchronized String lastOtp(String mobile) {
        String sms = OUTBOX.get(mobile);
        Matcher m = sms == null ? null : Pattern.compile("\\b(\\d{6})$").matcher(sms);
        return m != null && m.find() ? m.group(1) : null;
    }

    /** The last SMS sent to mobile, or null. */
    public static synchronized String lastSms(String mobile) {
        return OUTBOX.get(mobile);
    }

    private static synchronized void sms(String mobile, String text) {
        OUTBOX.put(mobile, text);
        System.out.println("[app-server] SMS to " + mobile + ": " + text);
    }

    // ------------------------------------------------------------------ state

    static final class User {
        final boolean agent;
        final String id, mobile;
        String passHash, first, last, name, email, shop, city, state, pincode, distId, status = "ACTIVE";
        double balance, aeps;
        boolean kyc = true, mposActive;
        final Set<String> trusted = new HashSet<>();
        final Map<String, Object> bank = new LinkedHashMap<>();
        final List<Map<String, Object>> recharges = new ArrayList<>(), payments = new ArrayList<>(),
                transfers = new ArrayList<>(), ledger = new ArrayList<>(), mpos = new ArrayList<>();

        User(boolean agent, String id, String mobile, String password) {
            this.agent = agent;
            this.id = id;
            this.mobile = mobile;
            this.passHash = sha256(password);
        }

        Map<String, Object> json(String token) {
            List<Map<String, Object>> banks = AppData.depositBanks();
            List<Object> names = new ArrayList<>();
            for (Map<String, Object> b : banks) {
                names.add(b.get("bank_name"));
            }
            if (agent) {
                return o("agent_id", id, "agent_first_name", first, "agent_last_name", last, "email", email, "mobile", mobile,
                        "balance", balance, "agentStatus", status, "banks", names, "bankList", banks,
                        "services", Arrays.asList("recharge", "plans", "dth", "bills", "insurance", "dmr", "dmt", "mpos", "aeps"),
                        "token", token);
            }
            return o("dist_id", id, "dist_name", name, "email", email, "mobile", mobile, "balance", balance,
                    "banks", names, "bankList", banks, "token", token);
        }
    }

    static final class Session {
        final String token = UUID.randomUUID().toString();
        final User user;
        final String device;
        String otp;
        boolean verified;

        Session(User user, String device) {
            this.user = user;
            this.device = device;
        }
    }

    static final class Customer {
        String mobile, name, otp;
        boolean verified, kyc;
        double used;
        final List<Map<String, Object>> payees = new ArrayList<>();

        double limit() {
            return (kyc ? 50000 : 25000) - used;
        }
    }

    static final class Remitter {
        String id, mobile, name, pincode;
        double used;
        final List<Map<String, Object>> benes = new ArrayList<>();
    }

    /** A failure reply: becomes {"errorCode","message"}. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** The request: path segments after /internal/, and every parameter of query and body. */
    static final class Req {
        String[] seg;
        final Map<String, String> p = new HashMap<>();
        JsonObject json;

        String s(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }

        String need(String key) {
            String v = s(key);
            if (v.isEmpty()) {
                throw new Fail(INVALID, "Please provide " + key);
            }
            return v;
        }

        double amount(String key) {
            try {
                double v = Double.parseDouble(need(key));
                if (v > 0 && v < 1e7) {
                    return round(v);
                }
            } catch (NumberFormatException ignored) {
            }
            throw new Fail(INVALID, "Enter a valid amount");
        }
    }

    // ------------------------------------------------------------------ transport

    private void handle(HttpExchange ex) throws IOException {
        Req r = new Req();
        String path = ex.getRequestURI().getPath().substring("/internal/".length());
        r.seg = path.split("/");
        form(ex.getRequestURI().getRawQuery(), r.p);
        String body = StubServer.body(ex).trim();
        if (body.startsWith("{")) {
            r.json = JsonParser.parseString(body).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : r.json.entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    r.p.put(e.getKey(), e.getValue().getAsString());
                }
            }
        } else {
            form(body, r.p);
        }
        Object reply;
        synchronized (this) {
            try {
                reply = route(r);
            } catch (Fail f) {
                reply = o("errorCode", String.valueOf(f.code), "message", f.getMessage());
            }
        }
        StubServer.send(ex, 200, GSON.toJson(reply));
    }

    private static void form(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private Object route(Req r) {
        String[] s = r.seg;
        String area = s.length > 1 ? s[0] + "/" + s[1] : "";
        String rest = join(s, 3);
        switch (area) {
            case "v1/whitelabel":
                Map<String, Object> wl = AppData.WHITE_LABELS.get(r.s("domain"));
                if (wl == null) {
                    throw new Fail(NOT_FOUND, "Unknown domain");
                }
                return wl;
            case "v1/complaints":
                return complaint(session(r, null), s.length > 3 ? s[3] : "", r);
            case "mpos/v1":
                return mpos(session(r, null), join(s, 2), r);
            case "aeps/v2":
                return aeps(session(r, s[2]), rest, r);
            case "v1/agent":
            case "v1/distributor":
                boolean agent = "v1/agent".equals(area);
                switch (rest) {
                    case "knock":
                        return login(agent, s[2], r);
                    case "knock/otp":
                        return loginOtp(s[2], r);
                    case "forget/password":
                        return forgotPassword(agent, s[2]);
                    case "forget/password/otp":
                        return resetPassword(agent, s[2], r);
                    default:
                        Session ss = session(r, s[2]);
                        if (ss.user.agent != agent) {
                            throw new Fail(RELOGIN, "Please log in again");
                        }
                        Object done = common(ss.user, rest, r);
                        if (done != null) {
                            return done;
                        }
                        return agent ? agentCall(ss.user, rest, s, r) : distCall(ss.user, rest, s, r);
                }
            default:
                throw new Fail(NOT_FOUND, "No such service");
        }
    }

    /** The session of the request's token and device; id, when given, must be its user's. */
    private Session session(Req r, String id) {
        Session ss = sessions.get(r.s("token"));
        if (ss == null || !ss.device.equals(r.s("device_id")) || (id != null && !ss.user.id.equals(id))) {
            throw new Fail(RELOGIN, "Your session has ended, please log in again");
        }
        if (!ss.verified) {
            throw new Fail(RELOGIN, "Please verify your login with the OTP");
        }
        return ss;
    }

    // ------------------------------------------------------------------ login and passwords

    private Object login(boolean agent, String userName, Req r) {
        User u = byMobile(userName);
        if (u == null || u.agent != agent || !u.passHash.equals(r.s("password")) || !"ACTIVE".equals(u.status)) {
            throw new Fail(LOGIN, "Invalid user name or password");
        }
        String device = r.need("device_id");
        for (Iterator<Session> it = sessions.values().iterator(); it.hasNext(); ) {
            if (it.next().user == u) {
                it.remove();
            }
        }
        Session ss = new Session(u, device);
        ss.verified = u.trusted.contains(device);
        if (!ss.verified) {
            ss.otp = otp();
            sms(u.mobile, "Your login OTP is " + ss.otp);
        }
        sessions.put(ss.token, ss);
        Map<String, Object> reply = o("api_status", true, "authenticated", true, "otp_verified", ss.verified);
        reply.put(agent ? "agent" : "distributor", u.json(ss.token));
        return reply;
    }

    private Object loginOtp(String id, Req r) {
        Session ss = sessions.get(r.s("token"));
        if (ss == null || !ss.user.id.equals(id) || !ss.device.equals(r.s("device_id"))) {
            throw new Fail(RELOGIN, "Please log in again");
        }
        if (!ss.verified && (ss.otp == null || !ss.otp.equals(r.s("otp")))) {
            throw new Fail(BAD_OTP, "Wrong OTP");
        }
        ss.verified = true;
        ss.user.trusted.add(ss.device);
        return o("api_status", true);
    }

    private Object forgotPassword(boolean agent, String mobile) {
        User u = byMobile(mobile);
        if (u == null || u.agent != agent) {
            return o("api_status", false);
        }
        String otp = otp();
        resetOtps.put(u.mobile, otp);
        sms(u.mobile, "Your password reset OTP is " + otp);
        return o("api_status", true);
    }

    private Object resetPassword(boolean agent, String mobile, Req r) {
        User u = byMobile(mobile);
        String otp = u == null ? null : resetOtps.get(u.mobile);
        String password = r.s("password");
        if (u == null || u.agent != agent || otp == null || !otp.equals(r.s("otp")) || password.length() < 5) {
            return o("api_status", false);
        }
        resetOtps.remove(u.mobile);
        u.passHash = sha256(password);
        return o("api_status", true);
    }

    // ------------------------------------------------------------------ calls of both kinds of user

    private Object common(User u, String rest, Req r) {
        switch (rest) {
            case "balance":
                return o("api_status", true, "balance", u.balance);
            case "password/change":
                if (!u.passHash.equals(r.need("password"))) {
                    throw new Fail(INVALID, "Current password is wrong");
                }
                u.passHash = r.need("new_password");
                return o("api_status", true);
            case "balance/request": {
                double amount = r.amount("request_amount");
                String bank = r.need("receiving_bank_name");
                boolean known = false;
                for (Map<String, Object> b : AppData.depositBanks()) {
                    known |= bank.equals(b.get("bank_name"));
                }
                if (!known) {
                    throw new Fail(INVALID, "Choose one of our bank accounts");
                }
                String[] now = stamp().split(" ");
                Map<String, Object> req = o("requestid", id("BR"), "agent_email", u.email, "agent_mobile", u.mobile,
                        "agency_name", u.agent ? u.shop : u.name, "amount", amount, "date", r.need("request_date"), "time", now[1],
                        "payment_mode", r.need("payment_mode"), "transid", r.s("transfer_tid").isEmpty() ? r.s("dd_cheque_no") : r.s("transfer_tid"),
                        "bank_name", bank);
                req.put("to", u.agent ? u.distId : "COMPANY");
                req.put("status", "PENDING");
                balanceRequests.add(req);
                return o("api_status", true);
            }
            case "balance/transfer": {
                double amount = r.amount("amount");
                User to = byMobile(r.need("toAgent"));
                if (to == null || !to.agent || to == u || (!u.agent && !u.id.equals(to.distId))) {
                    throw new Fail(NOT_FOUND, "No such agent");
                }
                move(u, to, amount);
                return o("api_status", true);
            }
            default:
                return null;
        }
    }

    private void move(User from, User to, double amount) {
        if (from.balance < amount) {
            throw new Fail(FUNDS, "Insufficient balance");
        }
        from.balance = round(from.balance - amount);
        to.balance = round(to.balance + amount);
    }

    // ------------------------------------------------------------------ agent calls

    private Object agentCall(User u, String rest, String[] s, Req r) {
        switch (rest) {
            case "operators": {
                Map<String, Object> reply = o("api_status", true);
                for (Object[] op : AppData.OPERATORS) {
                    reply.computeIfAbsent((String) op[0], k -> new ArrayList<>());
                    ((List<Object>) reply.get(op[0])).add(o("operator_name", op[1], "operator_code", op[2], "operator_code_offline", op[3]));
                }
                return reply;
            }
            case "plans": {
                List<Object> plans = new ArrayList<>();
                for (Object[] p : AppData.PLANS) {
                    if (String.valueOf(p[0]).equals(r.s("operator_code")) && ("*".equals(p[1]) || p[1].equals(r.s("circle")))) {
                        plans.add(o("plan_type", p[2], "amount", p[3], "validity", p[4], "remark", p[5]));
                    }
                }
                return plans;
            }
            case "operator": {
                String number = r.need("number");
                for (Object[] series : AppData.SERIES) {
                    if (number.matches("\\d{10}") && number.startsWith((String) series[0])) {
                        for (Object[] op : AppData.OPERATORS) {
                            if (op[2].equals(series[1])) {
                                return Arrays.asList(o("operator_name", op[1], "operator_code", op[2], "operator_code_offline", op[3]));
                            }
                        }
                    }
                }
                throw new Fail(NOT_FOUND, "Operator not found for " + number);
            }
            case "recharge":
                return recharge(u, r);
            case "recharge/history":
                return o("api_status", true, "history", between(u.recharges, "dateTime", r));
            case "kyc/status":
                return o("api_status", u.kyc);
            default:
                if (rest.startsWith("instantpay/")) {
                    return instantPay(u, rest.substring(11), r);
                }
                if (rest.startsWith("dmr/")) {
                    return dmr(u, rest.substring(4), Arrays.copyOfRange(s, 4, s.length), r);
                }
                if (rest.startsWith("dmt/")) {
                    return dmt(u, rest.substring(4), Arrays.copyOfRange(s, 4, s.length), r);
                }
                throw new Fail(NOT_FOUND, "No such service");
        }
    }

    private Object recharge(User u, Req r) {
        String type = r.need("rech_type");
        Object[] op = null;
        for (Object[] o : AppData.OPERATORS) {
            if (o[0].equals(type) && String.valueOf(o[2]).equals(r.s("operator_code"))) {
                op = o;
            }
        }
        if (op == null) {
            throw new Fail(INVALID, "Choose an operator");
        }
        String number = r.need("number");
        if (("mobile".equals(type) || "postpaid".equals(type) || "landline".equals(type)) && !number.matches("\\d{10}")) {
            throw new Fail(INVALID, "Enter a 10 digit mobile number");
        }
        if ("landline".equals(type)) {
            number = r.need("cust_no");
        }
        double amount = r.amount("amount");
        if (u.balance < amount) {
            throw new Fail(FUNDS, "Insufficient balance");
        }
        double commission = round(amount * (Double) op[4] / 100);
        u.balance = round(u.balance - amount + commission);
        u.recharges.add(o("rechargeId", id("RC"), "rechargeStatus", "SUCCESS", "rechargeType", type, "operatorName", op[1],
                "dateTime", stamp(), "number", number, "amount", amount, "amountDeducted", round(amount - commission),
                "commission", commission));
        return o("api_status", true, "commission", commission, "balance", u.balance);
    }

    private Object instantPay(User u, String rest, Req r) {
        switch (rest) {
            case "providers": {
                String type = r.need("type");
                List<Object> list = new ArrayList<>();
                list.add(o("service_provider", AppData.placeholder(type), "provider_key", "", "service_desc", ""));
                for (String[] p : AppData.PROVIDERS) {
                    if (p[0].equals(type)) {
                        list.add(o("service_provider", p[2], "provider_key", p[1], "service_desc", p[3]));
                    }
                }
                return list;
            }
            case "validate": {
                String[] p = provider(r);
                Double due = bills.get(p[1] + "/" + r.need("account"));
                if (due == null) {
                    return o("ipay_errorcode", "IAN", "ipay_errordesc", "Invalid account number");
                }
                return o("ipay_errorcode", "TXN", "ipay_errordesc", "Transaction Successful", "particulars",
                        o("dueamount", money(due), "customername", "Consumer " + r.s("account")));
            }
            case "transaction": {
                String[] p = provider(r);
                String account = r.need("account");
                double amount = r.amount("amount");
                String key = p[1] + "/" + account;
                if (AppData.INSURANCE.equals(p[0])) {
                    r.need("optional1");
                    boolean known = false;
                    for (String[] pol : AppData.POLICIES) {
                        known |= pol[0].equals(p[1]) && pol[1].equals(account);
                    }
                    if (!known) {
                        throw new Fail(NOT_FOUND, "Invalid policy number");
                    }
                } else if (!bills.containsKey(key)) {
                    throw new Fail(NOT_FOUND, "Invalid account number");
                }
                if ("MSE".equals(p[1])) {
                    r.need("optional1");
                }
                double fee = 5.00;
                return payment(u, p[0], p[2], p[1], account, amount, round(amount + fee), key);
            }
            case "history": {
                String type = r.need("type");
                List<Map<String, Object>> mine = new ArrayList<>();
                for (Map<String, Object> h : u.payments) {
                    if (type.equals(h.get("type")) || (AppData.GAS_ELEX.equals(type)
                            && (AppData.GAS.equals(h.get("type")) || AppData.ELECTRICITY.equals(h.get("type"))))) {
                        Map<String, Object> copy = new LinkedHashMap<>(h);
                        copy.remove("type");
                        mine.add(copy);
                    }
                }
                return o("api_status", true, "history", between(mine, "dateTime", r));
            }
            case "dth/connections":
                return AppData.dthConnections();
            case "dth/connection": {
                for (Map<String, Object> prov : AppData.dthConnections()) {
                    if (!"".equals(prov.get("provider_key")) && prov.get("provider_key").equals(r.s("provider_key"))) {
                        for (Map<String, Object> sub : (List<Map<String, Object>>) prov.get("sub_services")) {
                            for (Map<String, Object> pack : (List<Map<String, Object>>) sub.get("packages")) {
                                if (!"".equals(pack.get("package_key")) && pack.get("package_key").equals(r.s("package_key"))) {
                                    r.need("name");
                                    r.need("installation_address");
                                    r.need("pincode");
                                    if (!r.need("mobile").matches("\\d{10}")) {
                                        throw new Fail(INVALID, "Enter a 10 digit mobile number");
                                    }
                                    double mrp = Double.parseDouble((String) pack.get("package_mrp"));
                                    double margin = round(mrp * Double.parseDouble((String) pack.get("margin")) / 100);
                                    return payment(u, AppData.DTH, (String) prov.get("service_provider"), (String) prov.get("provider_key"),
                                            r.s("mobile"), mrp, round(mrp - margin), null);
                                }
                            }
                        }
                    }
                }
                throw new Fail(INVALID, "Choose a provider, set top box and package");
            }
            default:
                throw new Fail(NOT_FOUND, "No such service");
        }
    }

    private String[] provider(Req r) {
        for (String[] p : AppData.PROVIDERS) {
            if (p[1].equals(r.s("spkey")) && p[0].equals(r.s("service_type"))) {
                return p;
            }
        }
        throw new Fail(INVALID, "Choose a provider");
    }

    /** Debits charged for a payment of amount, records it and answers as InstantPay does. */
    private Object payment(User u, String type, String providerName, String key, String account, double amount,
                           double charged, String billKey) {
        if (u.balance < charged) {
            throw new Fail(FUNDS, "Insufficient balance");
        }
        double opening = u.balance;
        u.balance = round(u.balance - charged);
        if (billKey != null && bills.containsKey(billKey)) {
            bills.put(billKey, round(Math.max(0, bills.get(billKey) - amount)));
        }
        String ipayId = id("IP");
        String time = stamp();
        Map<String, Object> h = o("paymentId", ipayId, "paymentStatus", "SUCCESS", "serviceProvider", providerName,
                "dateTime", time, "number", account, "amount", amount, "commission", round(amount - charged));
        h.put("type", type);
        u.payments.add(h);
        return o("ipay_id", ipayId, "agent_id", u.id, "opr_id", id("OP"), "account_no", account, "sp_key", key,
                "trans_amt", money(amount), "charged_amt", money(charged), "opening_bal", money(opening), "datetime", time,
                "status", "SUCCESS", "res_code", "TXN", "res_msg", "Transaction Successful");
    }

    // ------------------------------------------------------------------ DMR: customers, payees, transfers

    private Object dmr(User u, String rest, String[] s, Req r) {
        if (s.length == 2 && "customer".equals(s[0]) && !"verify".equals(s[1]) && !"kyc".equals(s[1])) {
            Customer c = customers.get(s[1]);
            if (c == null) {
                return o("api_status", false, "message", "Customer not registered");
            }
            return customerReply(c, "Customer found");
        }
        if (s.length == 3 && "customer".equals(s[0])) {
            Customer c = customer(s[1], false);
            if ("payees".equals(s[2])) {
                return c.payees;
            }
            return addPayee(c, r);
        }
        if (s.length == 2 && "bank".equals(s[0])) {
            return dmrBank(s[1]);
        }
        switch (rest) {
            case "customer": {
                String mobile = r.need("mobile");
                if (!mobile.matches("\\d{10}")) {
                    throw new Fail(INVALID, "Enter a 10 digit mobile number");
                }
                if (customers.containsKey(mobile)) {
                    return o("api_status", false, "message", "Customer already registered");
                }
                Customer c = new Customer();
                c.mobile = mobile;
                c.name = r.need("name");
                c.otp = otp();
                customers.put(mobile, c);
                sms(mobile, "Your OTP for money transfer registration is " + c.otp);
                return customerReply(c, "OTP sent to the customer");
            }
            case "customer/verify": {
                Customer c = customers.get(r.need("mobile"));
                if (c == null) {
                    throw new Fail(NOT_FOUND, "Customer not registered");
                }
                if (!c.verified && (c.otp == null || !c.otp.equals(r.s("otp")))) {
                    return o("api_status", false, "customerVerified", false, "message", "Wrong OTP");
                }
                c.verified = true;
                return customerReply(c, "Customer verified");
            }
            case "customer/kyc": {
                Customer c = customer(r.need("mobile"), true);
                r.need("id_number");
                if (!r.need("pincode").matches("\\d{6}")) {
                    throw new Fail(INVALID, "Enter a 6 digit pincode");
                }
                r.need("id_type");
                image(r.need("file_1"));
                image(r.need("photo"));
                if (!r.s("file_2").isEmpty()) {
                    image(r.s("file_2"));
                }
                c.kyc = true;
                c.verified = true;
                return customerReply(c, "KYC updated");
            }
            case "banks": {
                List<Object> list = new ArrayList<>();
                for (Object[] b : AppData.DMR_BANKS) {
                    list.add(dmrBank((String) b[0]));
                }
                return list;
            }
            case "payee/verify": {
                Object[] acc = account(r.need("account_number"), r.s("ifsc"));
                Map<String, Object> bank = dmrBank(r.need("bank_code"));
                if (!(Boolean) bank.get("account_verification_available")) {
                    throw new Fail(INVALID, "Account verification is not available for this bank");
                }
                if (acc == null || !acc[1].equals(r.s("bank_code"))) {
                    return o("name", "", "message", "Account not found");
                }
                return o("name", acc[3], "account_number", acc[0], "ifsc", acc[2], "verified", true, "message", "Account verified");
            }
            case "transfer":
                return dmrTransfer(u, r);
            case "history":
                return o("api_status", true, "history", between(u.transfers, "datetime", r));
            case "refund/otp": {
                Map<String, Object> t = transfer(u, "vendorTxn", r.need("ref_id"));
                if (!"REFUND PENDING".equals(t.get("status")) || !t.get("payee_no").equals(r.s("customer"))) {
                    throw new Fail(INVALID, "This transfer cannot be refunded");
                }
                String otp = otp();
                refundOtps.put(otp + "/" + t.get("id"), t);
                sms((String) t.get("payee_no"), "Your OTP to refund transfer " + t.get("vendorTxn") + " is " + otp);
                return o("api_status", true, "message", "OTP sent to the customer");
            }
            case "refund": {
                Map<String, Object> t = transfer(u, "id", r.need("trans_id"));
                if (!t.get("vendorTxn").equals(r.s("ref_id")) || refundOtps.remove(r.s("otp") + "/" + t.get("id")) == null) {
                    return o("status", false, "message", "Wrong OTP");
                }
                double back = (Double) t.remove("charged");
                u.balance = round(u.balance + back);
                t.put("status", "REFUNDED");
                return o("status", true, "message", "Rs. " + money(back) + " refunded to your balance");
            }
            default:
                throw new Fail(NOT_FOUND, "No such service");
        }
    }

    private Customer customer(String mobile, boolean any) {
        Customer c = customers.get(mobile);
        if (c == null) {
            throw new Fail(NOT_FOUND, "Customer not registered");
        }
        if (!any && !c.verified) {
            throw new Fail(INVALID, "Customer is not verified");
        }
        return c;
    }

    private Object customerReply(Customer c, String message) {
        return o("api_status", true, "status", 1, "message", message, "customerVerified", c.verified,
                "customer_trans_limit", money(c.limit()), "data", o("name", c.name, "mobile", c.mobile));
    }

    private Map<String, Object> dmrBank(String code) {
        for (Object[] b : AppData.DMR_BANKS) {
            if (b[0].equals(code)) {
                return o("bank_name", b[1], "bank_code", b[0], "ifsc_required", b[2], "account_verification_available", b[3],
                        "payment_modes", Arrays.asList(((String) b[4]).split(",")));
            }
        }
        throw new Fail(NOT_FOUND, "No such bank");
    }

    /** The known account with that number (and IFSC, when given), or null. */
    private static Object[] account(String number, String ifsc) {
        for (Object[] a : AppData.ACCOUNTS) {
            if (a[0].equals(number) && (ifsc == null || ifsc.isEmpty() || a[2].equals(ifsc.toUpperCase(Locale.ROOT)))) {
                return a;
            }
        }
        return null;
    }

    private Object addPayee(Customer c, Req r) {
        JsonObject bankJson = r.json == null || !r.json.has("associated_bank") || !r.json.get("associated_bank").isJsonObject()
                ? null : r.json.getAsJsonObject("associated_bank");
        if (bankJson == null || !bankJson.has("bank_code")) {
            throw new Fail(INVALID, "Choose the payee's bank");
        }
        Map<String, Object> bank = dmrBank(bankJson.get("bank_code").getAsString());
        String account = r.need("account_number");
        String ifsc = r.s("ifsc").toUpperCase(Locale.ROOT);
        if ((Boolean) bank.get("ifsc_required") && !IFSC.matcher(ifsc).matches()) {
            throw new Fail(INVALID, "Enter a valid IFSC");
        }
        for (Map<String, Object> p : c.payees) {
            if (account.equals(p.get("account_number"))) {
                return o("message", "Payee already registered");
            }
        }
        Object[] known = account(account, ifsc);
        Map<String, Object> payee = o("payee_id", id("PY"), "name", r.need("name"), "account_number", account,
                "ifsc", ifsc.isEmpty() && known != null ? known[2] : ifsc, "recipient_type", "3", "mobile", r.s("mobile"),
                "verified", known != null, "associated_bank", bank, "imps_max_amount", 5000.0, "message", "Payee added");
        c.payees.add(payee);
        return payee;
    }

    private Object dmrTransfer(User u, Req r) {
        Customer c = customer(r.need("customer_mobile"), false);
        Map<String, Object> payee = null;
        for (Map<String, Object> p : c.payees) {
            if (p.get("payee_id").equals(r.s("payee_id"))) {
                payee = p;
            }
        }
        if (payee == null) {
            throw new Fail(NOT_FOUND, "No such payee");
        }
        double amount = r.amount("amount");
        String mode = r.need("payment_mode");
        Map<String, Object> bank = (Map<String, Object>) payee.get("associated_bank");
        if (!((List<String>) bank.get("payment_modes")).contains(mode)) {
            throw new Fail(INVALID, mode + " is not available for this bank");
        }
        if ("IMPS".equals(mode) && amount > (Double) payee.get("imps_max_amount")) {
            throw new Fail(INVALID, "IMPS transfers are limited to Rs. " + money((Double) payee.get("imps_max_amount")));
        }
        if (amount > c.limit()) {
            throw new Fail(INVALID, "The customer's remaining limit is Rs. " + money(c.limit()));
        }
        double fee = round(Math.max(10, amount / 100));
        double commission = round(fee * 0.4);
        double charged = round(amount + fee - commission);
        if (u.balance < charged) {
            throw new Fail(FUNDS, "Insufficient balance");
        }
        u.balance = round(u.balance - charged);
        Object[] acc = account((String) payee.get("account_number"), (String) payee.get("ifsc"));
        boolean ok = acc != null && (Boolean) acc[4];
        String transId = id("DM");
        String bankRef = ok ? String.valueOf(600000000L + serial * 7L) : "";
        Map<String, Object> t = o("id", transId, "vendorTxn", id("VT"), "payee_no", c.mobile, "payee_name", payee.get("name"),
                "payee_account", payee.get("account_number"), "payee_bank", bank.get("bank_name"), "datetime", stamp(),
                "amount", amount, "commission", commission, "status", ok ? "SUCCESS" : "REFUND PENDING", "bank_reference_number", bankRef);
        u.transfers.add(t);
        if (ok) {
            c.used = round(c.used + amount);
        } else {
            t.put("charged", charged);
        }
        return o("status", ok, "commission", commission, "balance", u.balance, "charged_amount", charged, "transid", transId,
                "trans_amount", amount, "message", ok ? "Transferred, bank reference " + bankRef
                        : "Failed at the beneficiary bank; refund it with the customer's OTP");
    }

    private Map<String, Object> transfer(User u, String key, String value) {
        for (Map<String, Object> t : u.transfers) {
            if (value.equals(t.get(key))) {
                return t;
            }
        }
        throw new Fail(NOT_FOUND, "No such transfer");
    }

    private static void image(String base64) {
        try {
            if (java.util.Base64.getMimeDecoder().decode(base64).length > 0) {
                return;
            }
        } catch (IllegalArgumentException ignored) {
        }
        throw new Fail(INVALID, "The document image could not be read");
    }

    // ------------------------------------------------------------------ DMT: remitters and beneficiaries

    private Object dmt(User u, String rest, String[] s, Req r) {
        if (s.length == 2 && "remitter".equals(s[0])) {
            Remitter rem = remitters.get(s[1]);
            if (rem == null) {
                return o("api_status", false, "statuscode", "RNF", "status", "Remitter Not Found", "data", "");
            }
            return remitterReply(rem);
        }
        switch (rest) {
            case "remitter": {
                String mobile = r.need("mobile");
                if (!mobile.matches("\\d{10}") || !r.need("pincode").matches("\\d{6}")) {
                    throw new Fail(INVALID, "Enter a 10 digit mobile number and a 6 digit pincode");
                }
                if (remitters.containsKey(mobile)) {
                    return o("api_status", false, "statuscode", "ERR", "status", "Remitter already registered", "data", "");
                }
                Remitter rem = new Remitter();
                rem.id = id("RM");
                rem.mobile = mobile;
                rem.name = r.need("name");
                rem.pincode = r.s("pincode");
                remitters.put(mobile, rem);
                return remitterReply(rem);
            }
            case "beneficiary/account/verify": {
                Object[] acc = account(r.need("account"), r.need("ifsc"));
                if (acc == null) {
                    return o("api_status", false, "statuscode", "IAN", "status", "Invalid account number");
                }
                return o("api_status", true, "statuscode", "TXN", "status", "Transaction Successful", "data",
                        o("benename", acc[3], "bankrefno", String.valueOf(600000000L + serial), "ipay_id", id("IP"),
                                "verification_status", "VERIFIED", "req_dt", stamp()));
            }
            case "beneficiary": {
                Remitter rem = remitter(r.need("remitter_id"));
                String account = r.need("account");
                String ifsc = r.need("ifsc").toUpperCase(Locale.ROOT);
                if (!IFSC.matcher(ifsc).matches()) {
                    throw new Fail(INVALID, "Enter a valid IFSC");
                }
                for (Map<String, Object> b : rem.benes) {
                    if (account.equals(b.get("account")) && ifsc.equals(b.get("ifsc"))) {
                        return o("api_status", false, "statuscode", "ERR", "status", "Beneficiary already registered", "data", "");
                    }
                }
                Map<String, Object> bene = o("id", id("BN"), "name", r.need("name"), "mobile", r.s("mobile"), "account", account,
                        "bank", bankName(ifsc), "ifsc", ifsc);
                String otp = otp();
                bene.put("otp", otp);
                rem.benes.add(bene);
                sms(rem.mobile, "Your OTP to add beneficiary " + bene.get("name") + " is " + otp);
                Map<String, Object> shown = new LinkedHashMap<>(bene);
                shown.remove("otp");
                return o("api_status", true, "statuscode", "TXN", "status", "OTP sent to the remitter", "data",
                        o("remitter", remitterJson(rem), "beneficiary", shown));
            }
            case "beneficiary/verify": {
                Map<String, Object> bene = bene(remitter(r.need("remitter_id")), r.need("beneficiary_id"));
                if (bene.containsKey("otp") && !bene.get("otp").equals(r.s("otp"))) {
                    return o("api_status", false, "statuscode", "OTP", "status", "Wrong OTP");
                }
                bene.remove("otp");
                return o("api_status", true, "statuscode", "TXN", "status", "Beneficiary verified");
            }
            case "transfer": {
                Remitter rem = remitter(r.need("remitter_id"));
                if (!rem.mobile.equals(r.s("customer_mobile"))) {
                    throw new Fail(INVALID, "The remitter does not match the customer");
                }
                Map<String, Object> bene = bene(rem, r.need("beneficiary_id"));
                if (bene.containsKey("otp")) {
                    throw new Fail(INVALID, "The beneficiary is not verified");
                }
                double amount = r.amount("amount");
                if (amount > 25000 - rem.used) {
                    throw new Fail(INVALID, "The remitter's remaining limit is Rs. " + money(25000 - rem.used));
                }
                double fee = round(Math.max(10, amount / 100));
                double commission = round(fee * 0.4);
                double charged = round(amount + fee - commission);
                if (u.balance < charged) {
                    throw new Fail(FUNDS, "Insufficient balance");
                }
                u.balance = round(u.balance - charged);
                rem.used = round(rem.used + amount);
                String ipayId = id("IP");
                String bankRef = String.valueOf(600000000L + serial * 7L);
                String time = stamp();
                u.transfers.add(o("id", ipayId, "vendorTxn", id("VT"), "payee_no", rem.mobile, "payee_name", bene.get("name"),
                        "payee_account", bene.get("account"), "payee_bank", bene.get("bank"), "datetime", time, "amount", amount,
                        "commission", commission, "status", "SUCCESS", "bank_reference_number", bankRef));
                return o("api_status", true, "statuscode", "TXN", "status", "Transaction Successful", "data",
                        o("req_dt", time, "amount", money(amount), "benename", bene.get("name"), "remarks", "IMPS",
                                "verification_status", "VERIFIED", "bankrefno", bankRef, "ipayid", ipayId, "ref_no", id("RF"),
                                "opr_id", bankRef, "ipay_id", ipayId, "trans_amt", money(amount), "charged_amt", money(charged),
                                "collect_amt", money(amount + fee), "agentid", u.id, "locked_amt", "0.00"));
            }
            default:
                throw new Fail(NOT_FOUND, "No such service");
        }
    }

    private Remitter remitter(String id) {
        for (Remitter rem : remitters.values()) {
            if (rem.id.equals(id)) {
                return rem;
            }
        }
        throw new Fail(NOT_FOUND, "Remitter not found");
    }

    private static Map<String, Object> bene(Remitter rem, String id) {
        for (Map<String, Object> b : rem.benes) {
            if (b.get("id").equals(id)) {
                return b;
            }
        }
        throw new Fail(NOT_FOUND, "Beneficiary not found");
    }

    private static String bankName(String ifsc) {
        for (Object[] b : AppData.DMR_BANKS) {
            if (ifsc.startsWith((String) b[0])) {
                return (String) b[1];
            }
        }
        return ifsc.substring(0, 4);
    }

    private static Map<String, Object> remitterJson(Remitter rem) {
        return o("id", rem.id, "name", rem.name, "mobile", rem.mobile, "pincode", rem.pincode,
                "remaininglimit", money(25000 - rem.used));
    }

    private Object remitterReply(Remitter rem) {
        List<Object> verified = new ArrayList<>();
        for (Map<String, Object> b : rem.benes) {
            if (!b.containsKey("otp")) {
                verified.add(b);
            }
        }
        return o("api_status", true, "statuscode", "TXN", "status", "Transaction Successful", "data",
                o("name", rem.name, "mobile", rem.mobile, "pincode", rem.pincode, "remitter", remitterJson(rem), "beneficiary", verified));
    }

    // ------------------------------------------------------------------ distributor calls

    private Object distCall(User d, String rest, String[] s, Req r) {
        if (s.length == 6 && "balance".equals(s[3]) && "request".equals(s[4])) {
            Map<String, Object> req = null;
            for (Map<String, Object> q : balanceRequests) {
                if (q.get("requestid").equals(s[5]) && d.id.equals(q.get("to")) && "PENDING".equals(q.get("status"))) {
                    req = q;
                }
            }
            if (req == null || !req.get("agent_mobile").equals(r.s("agent_mobile"))) {
                throw new Fail(NOT_FOUND, "No such pending request");
            }
            String status = r.need("status").toLowerCase(Locale.ROOT);
            if (status.startsWith("approve")) {
                move(d, byMobile((String) req.get("agent_mobile")), (Double) req.get("amount"));
                req.put("status", "APPROVED");
            } else if (status.startsWith("den")) {
                req.put("status", "DENIED");
            } else {
                throw new Fail(INVALID, "Choose Approve or Deny");
            }
            return o("api_status", true);
        }
        switch (rest) {
            case "agents": {
                String key = r.s("agent_search_key").toLowerCase(Locale.ROOT);
                List<Object> list = new ArrayList<>();
                for (User a : users.values()) {
                    String text = (a.first + " " + a.last + " " + a.mobile + " " + a.email).toLowerCase(Locale.ROOT);
                    if (a.agent && d.id.equals(a.distId) && text.contains(key)) {
                        list.add(a.json(null));
                    }
                }
                return o("api_status", true, "agents", list);
            }
            case "agent": {
                String mobile = r.need("mobile");
                if (!mobile.matches("\\d{10}") || !r.need("email").contains("@") || !r.need("pincode").matches("\\d{6}")) {
                    throw new Fail(INVALID, "Enter a 10 digit mobile, a valid email and a 6 digit pincode");
                }
                if (byMobile(mobile) != null) {
                    throw new Fail(INVALID, "This mobile number is already registered");
                }
                String password = otp();
                User a = new User(true, id("AG"), mobile, password);
                a.first = r.need("first_name");
                a.last = r.s("last_name");
                a.email = r.s("email");
                a.state = r.need("state");
                a.city = r.need("city");
                a.pincode = r.s("pincode");
                a.shop = r.need("shop_name");
                a.distId = d.id;
                users.put(a.id, a);
                sms(mobile, "Welcome! Log in as " + mobile + " with password " + password);
                return o("api_status", true);
            }
            case "balance/push": {
                double amount = r.amount("amount");
                User a = byMobile(r.need("mobile"));
                if (a == null || !a.agent || !d.id.equals(a.distId) || !r.s("email").equalsIgnoreCase(a.email)) {
                    throw new Fail(NOT_FOUND, "No such agent");
                }
                move(d, a, amount);
                return o("api_status", true);
            }
            case "balance/requests": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> q : balanceRequests) {
                    if (d.id.equals(q.get("to")) && "PENDING".equals(q.get("status"))) {
                        Map<String, Object> copy = new LinkedHashMap<>(q);
                        copy.remove("to");
                        copy.remove("status");
                        list.add(copy);
                    }
                }
                return o("api_status", true, "requests", list);
            }
            default:
                throw new Fail(NOT_FOUND, "No such service");
        }
    }

    // ------------------------------------------------------------------ mPOS, AEPS and complaints

    private Object mpos(Session ss, String rest, Req r) {
        User u = ss.user;
        if ("information".equals(rest)) {
            return o("mPosMid", "MID" + u.id, "mPosTid", "TID" + u.mobile.substring(4), "mPosKey", sha256(u.id).substring(0, 16),
                    "mposStatus", u.mposActive ? "1" : "0");
        }
        if ("report".equals(rest)) {
            return o("api_status", true, "history", between(u.mpos, "dateTime", r));
        }
        throw new Fail(NOT_FOUND, "No such service");
    }

    private Object aeps(Session ss, String rest, Req r) {
        User u = ss.user;
        switch (rest) {
            case "balance":
                return o("api_status", true, "balance", u.aeps);
            case "wallet/ledger":
                return o("api_status", true, "history", between(u.ledger, "txnDate", r));
            case "bank/details":
                if (u.bank.isEmpty()) {
                    throw new Fail(NOT_FOUND, "No bank details yet");
                }
                return u.bank;
            case "update/details": {
                Map<String, Object> bank = o("account_name", r.need("account_name"), "account_number", r.need("account_number"),
                        "account_type", r.need("account_type"), "bank_name", r.need("bank_name"),
                        "ifsc_code", r.need("ifsc_code").toUpperCase(Locale.ROOT));
                if (!IFSC.matcher((String) bank.get("ifsc_code")).matches()) {
                    throw new Fail(INVALID, "Enter a valid IFSC");
                }
                u.bank.clear();
                u.bank.putAll(bank);
                return o("api_status", true);
            }
            case "transfer/balance":
            case "request/notify": {
                double amount = r.amount("amount");
                if (amount > u.aeps) {
                    throw new Fail(FUNDS, "Insufficient AEPS balance");
                }
                boolean toMain = "transfer/balance".equals(rest);
                if (!toMain && u.bank.isEmpty()) {
                    throw new Fail(INVALID, "Add your bank details first");
                }
                u.aeps = round(u.aeps - amount);
                if (toMain) {
                    u.balance = round(u.balance + amount);
                }
                u.ledger.add(o("txnRefNo", id("AE"), "txnDate", stamp(), "serviceText", toMain ? "Transfer to main balance"
                                : "NEFT settlement to " + u.bank.get("bank_name") + " " + u.bank.get("account_number"),
                        "reqAmount", "-" + money(amount), "balAfterTxn", money(u.aeps)));
                return o("api_status", true);
            }
            default:
                throw new Fail(NOT_FOUND, "No such service");
        }
    }

    private Object complaint(Session ss, String txnId, Req r) {
        User u = ss.user;
        boolean found = false;
        for (List<Map<String, Object>> list : Arrays.asList(u.recharges, u.payments, u.transfers, u.ledger, u.mpos)) {
            for (Map<String, Object> t : list) {
                found |= t.containsValue(txnId);
            }
        }
        if (!found) {
            throw new Fail(NOT_FOUND, "No transaction " + txnId + " on your account");
        }
        Map<String, Object> open = complaints.get(u.id + "/" + txnId);
        if (open != null) {
            return o("api_status", true, "message", "Complaint " + open.get("id") + " is already open for " + txnId);
        }
        open = o("id", id("CP"), "txn_type", r.need("txn_type"), "remark", r.s("remark"), "date", stamp());
        complaints.put(u.id + "/" + txnId, open);
        return o("api_status", true, "message", "Complaint " + open.get("id") + " registered for " + r.s("txn_type")
                + " transaction " + txnId);
    }

    // ------------------------------------------------------------------ helpers

    private User byMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    /** The records whose date (yyyy-MM-dd at the start of field) lies in [from, to]. */
    private static List<Map<String, Object>> between(List<Map<String, Object>> records, String field, Req r) {
        String from = r.need("from"), to = r.need("to");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : records) {
            String day = String.valueOf(t.get(field)).substring(0, 10);
            if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                Map<String, Object> copy = new LinkedHashMap<>(t);
                copy.remove("charged");
                out.add(copy);
            }
        }
        return out;
    }

    private String id(String prefix) {
        return prefix + (++serial);
    }

    private static String otp() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    private static String stamp() {
        return LocalDateTime.now().format(STAMP);
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static String join(String[] s, int from) {
        return from >= s.length ? "" : String.join("/", Arrays.copyOfRange(s, from, s.length));
    }

    /** The app's password hash (Utility.conv256): SHA-256 as lower-case hex. */
    static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
