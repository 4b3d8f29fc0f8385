/*
 * Stand-in: the card-payment host that the payment SDK calls (server time, PIN-prompt decision, sales,
 * chip response, remote key injection, SDK activation, void, sale completion, transaction details).
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.util.Calendar;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;

/**
 * Answers in the JSON the SDK's Jackson VOs read: sales are approved when well formed, declined by
 * the rules below (expired card 54, amount over the limit 61, malformed card data 30), and each is
 * recorded in memory. Every call but activation needs the session (userId + token) that activation
 * issued; activation needs the key enrolled for the activation id ({@link #enrol}), so an unknown
 * id or a wrong key is refused. Errors are non-200 replies with {"message": "..."}.
 */
public final class PaymentHost {

    static final String API_HOST = "api.payments.example";
    static final String GATEWAY_HOST = "secure.gateway.example";
    static final String RKI_HOST = "rki.payments.example";
    static final String BASE = "/mpaysdk/V1.2";

    /** Largest amount a single sale may have. */
    static final BigDecimal SALE_LIMIT = new BigDecimal("100000.00");

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AtomicLong SEQUENCE = new AtomicLong(1000);

    /** Activation id -> SHA-512 hex of the merchant key. */
    private static final Map<String, String> ENROLLED = new ConcurrentHashMap<>();
    /** userId -> session. */
    private static final Map<Long, Session> SESSIONS = new ConcurrentHashMap<>();
    /** RRN -> transaction; paymentId -> transaction. */
    private static final Map<String, PaymentRecord> BY_RRN = new ConcurrentHashMap<>();
    private static final Map<Long, PaymentRecord> BY_PAYMENT_ID = new ConcurrentHashMap<>();
    /** Terminal (reader serial) -> KSN of the DUKPT key injected into it. */
    private static final Map<String, String> INJECTED = new ConcurrentHashMap<>();

    private static volatile long authorisationDelayMillis;

    private PaymentHost() {
    }

    /** Enrols a merchant: activation with this id succeeds only with this key. */
    public static void enrol(String activationId, String key) {
        ENROLLED.put(activationId, sha512Hex(key));
    }

    /** Makes the issuer slow: authorisations (sale, pre-auth, EMI) are answered only after this delay. */
    public static void setAuthorisationDelay(long millis) {
        authorisationDelayMillis = millis;
    }

    /** Registers this part's routes on the stub server. */
    static void register(StubServer server) {
        server.route(API_HOST, BASE + "/payment/", PaymentHost::payment);
        server.route(API_HOST, BASE + "/user/activation", PaymentHost::activation);
        server.route(GATEWAY_HOST, BASE + "/payment/chipResponse", PaymentHost::chipResponse);
        server.route(RKI_HOST, "/DigiEnvelopeRKI/", PaymentHost::remoteKeyInjection);
    }

    private static final class Session {
        final String token;
        final String merchantId;

        Session(String token, String merchantId) {
            this.token = token;
            this.merchantId = merchantId;
        }
    }

    private static void payment(HttpExchange ex) throws IOException {
        String op = ex.getRequestURI().getPath().substring((BASE + "/payment/").length());
        JsonNode body = JSON.readTree(StubServer.body(ex));
        JsonNode vo = body.isArray() ? body.get(0) : body;
        Session session = session(vo.path("userId").asLong(), text(vo, "token"));
        if (session == null) {
            refuse(ex, 401, "Session expired. Please activate the SDK again.");
            return;
        }
        switch (op) {
            case "serverTime":
                ObjectNode time = JSON.createObjectNode();
                time.put("serverTime", System.currentTimeMillis());
                reply(ex, time);
                break;
            case "isPinPromptNeeded":
                ObjectNode pin = JSON.createObjectNode();
                pin.put("pinFlag", pinRequired(text(vo, "serviceCode")));
                reply(ex, pin);
                break;
            case "onlineSale":
            case "preAuth":
            case "emiSale":
            case "emiSaleWithPaymentOption":
                authorise(ex, session, vo, op.equals("preAuth") ? "Pre Auth" : text(vo, "paymentType"));
                break;
            case "void":
                voidSale(ex, session, vo);
                break;
            case "saleCompletion":
                completeSale(ex, session, vo);
                break;
            case "transactionDetails":
                details(ex, session, vo);
                break;
            default:
                refuse(ex, 404, "No such service.");
        }
    }

    private static Session session(long userId, String token) {
        Session s = SESSIONS.get(userId);
        return s != null && s.token.equals(token) ? s : null;
    }

    /** Service code (ISO 7813) third digit 0, 3, 5, 6 or 7: the card asks for a PIN. */
    private static boolean pinRequired(String serviceCode) {
        return serviceCode != null && serviceCode.length() == 3 && "03567".indexOf(serviceCode.charAt(2)) >= 0;
    }

    private static void authorise(HttpExchange ex, Session session, JsonNode vo, String paymentType) throws IOException {
        pause(authorisationDelayMillis);
        JsonNode request = vo.path("hostRequest");
        PaymentRecord sale = new PaymentRecord();
        sale.paymentId = SEQUENCE.incrementAndGet();
        sale.transactionId = "TXN" + sale.paymentId;
        sale.rrn = newRrn(sale.paymentId);
        sale.merchantId = session.merchantId;
        sale.paymentType = paymentType;
        sale.terminalId = text(request, "terminalId");
        sale.amount = amount(text(request, "amount"));
        sale.emv = request.path("emvtransaction").asBoolean();
        String expiry;
        if (sale.emv) {
            PaymentTlv card = PaymentTlv.parse(bytes(request, "iccData"));
            if (card != null) {
                sale.cardHolderName = card.ascii(0x5F20);
                sale.maskedPan = card.hex(0xC4);
                sale.pinVerified = card.get(0xC7) != null;
                if (sale.amount == null) {
                    sale.amount = amount(card.hex(0x9F02));
                }
            }
            expiry = card == null ? null : card.hex(0x5F24);
            sale.formatOk = card != null && card.get(0xC4) != null;
        } else {
            String track1 = ascii(text(request, "track1"));
            int a = track1 == null ? -1 : track1.indexOf('^');
            int b = a < 0 ? -1 : track1.indexOf('^', a + 1);
            sale.cardHolderName = b > a ? track1.substring(a + 1, b).trim() : null;
            sale.maskedPan = text(request, "maskedPan");
            sale.pinVerified = text(request, "pinData") != null;
            expiry = text(request, "cardExpireDate");
            sale.formatOk = sale.maskedPan != null && (text(request, "track2") != null || text(request, "ksn") != null);
        }
        if (sale.amount == null || sale.amount.signum() <= 0) {
            sale.responseCode = "13";
        } else if (!sale.formatOk || sale.terminalId == null) {
            sale.responseCode = "30";
        } else if (expired(expiry)) {
            sale.responseCode = "54";
        } else if (sale.amount.compareTo(SALE_LIMIT) > 0) {
            sale.responseCode = "61";
        } else {
            sale.responseCode = "00";
            sale.authCode = String.format("%06d", sale.paymentId % 1000000);
        }
        sale.status = "00".equals(sale.responseCode) ? "APPROVED" : "DECLINED";
        BY_RRN.put(sale.rrn, sale);
        BY_PAYMENT_ID.put(sale.paymentId, sale);

        ObjectNode r = hostResponse(sale, sale.rrn);
        r.put("pinVerifiedFlag", sale.pinVerified);
        if (sale.emv) {
            r.put("iccdata", issuerData(sale));
        }
        reply(ex, r);
    }

    /** Issuer TLV for the card's second issuance: 8A response code, 89 authorisation code, 91 authentication data. */
    private static byte[] issuerData(PaymentRecord sale) {
        byte[] rc = sale.responseCode.getBytes(StandardCharsets.US_ASCII);
        // The authentication data is a keyless SHA-1 of the RRN and response code, and it ignores
        // the card's ARQC. An EMV issuer instead computes the ARPC cryptographically from the ARQC
        // the card sends, using a key it shares with the card. Only the layout matches EMV ARPC
        // method 1: 8 bytes of ARPC followed by the 2-byte response code.
        byte[] arpc = sha1((sale.rrn + sale.responseCode).getBytes(StandardCharsets.US_ASCII));
        byte[] authentication = new byte[10];
        System.arraycopy(arpc, 0, authentication, 0, 8);
        System.arraycopy(rc, 0, authentication, 8, 2);
        PaymentTlv tlv = new PaymentTlv();
        tlv.put(0x8A, rc);
        if (sale.authCode != null) {
            tlv.put(0x89, sale.authCode.getBytes(StandardCharsets.US_ASCII));
        }
        tlv.put(0x91, authentication);
        return tlv.pack();
    }

    private static void chipResponse(HttpExchange ex) throws IOException {
        JsonNode vo = JSON.readTree(StubServer.body(ex));
        Session session = session(vo.path("userId").asLong(), text(vo, "token"));
        if (session == null) {
            refuse(ex, 401, "Session expired. Please activate the SDK again.");
            return;
        }
        PaymentRecord sale = BY_PAYMENT_ID.get(vo.path("paymentId").asLong());
        if (sale == null || !sale.merchantId.equals(session.merchantId)) {
            refuse(ex, 404, "Original transaction not found.");
            return;
        }
        JsonNode request = vo.path("hostRequest");
        PaymentTlv card = PaymentTlv.parse(bytes(request, "iccData"));
        if (!request.path("transactionApproved").asBoolean() && "APPROVED".equals(sale.status)) {
            sale.status = "REVERSED";
        }
        if (card != null) {
            PaymentTlv inner = PaymentTlv.parse(card.get(0xC2));
            sale.aid = card.hex(0x4F) != null ? card.hex(0x4F) : card.hex(0x9F06);
            sale.aidName = card.ascii(0x9F12);
            sale.tsi = inner == null ? null : inner.hex(0x9B);
            sale.tvr = inner == null ? null : inner.hex(0x95);
        }
        ObjectNode r = JSON.createObjectNode();
        r.put("aid", sale.aid);
        r.put("aidname", sale.aidName);
        r.put("tsi", sale.tsi);
        r.put("tvr", sale.tvr);
        reply(ex, r);
    }

    private static void voidSale(HttpExchange ex, Session session, JsonNode vo) throws IOException {
        PaymentRecord sale = find(session, text(vo, "rrn"));
        if (sale == null) {
            refuse(ex, 404, "Original transaction not found.");
        } else if (!"APPROVED".equals(sale.status) && !"COMPLETED".equals(sale.status)) {
            refuse(ex, 409, "Transaction cannot be voided: it is " + sale.status.toLowerCase() + ".");
        } else {
            sale.status = "VOIDED";
            sale.voidReferenceNo = text(vo, "voidReferenceNo");
            reply(ex, hostResponse(sale, newRrn(SEQUENCE.incrementAndGet())));
        }
    }

    private static void completeSale(HttpExchange ex, Session session, JsonNode vo) throws IOException {
        PaymentRecord sale = find(session, text(vo, "rrn"));
        BigDecimal amount = vo.path("amount").isTextual() ? new BigDecimal(text(vo, "amount")) : null;
        if (sale == null) {
            refuse(ex, 404, "Original transaction not found.");
        } else if (!"Pre Auth".equals(sale.paymentType) || !"APPROVED".equals(sale.status)) {
            refuse(ex, 409, "Only an approved pre-authorisation can be completed.");
        } else if (amount == null || amount.signum() <= 0 || amount.compareTo(sale.amount) > 0) {
            refuse(ex, 400, "Completion amount must be more than 0 and at most " + sale.amount + ".");
        } else {
            sale.status = "COMPLETED";
            sale.amount = amount;
            reply(ex, hostResponse(sale, sale.rrn));
        }
    }

    private static void details(HttpExchange ex, Session session, JsonNode vo) throws IOException {
        PaymentRecord sale = BY_PAYMENT_ID.get(vo.path("paymentId").asLong());
        if (sale == null || !sale.merchantId.equals(session.merchantId)) {
            refuse(ex, 404, "Original transaction not found.");
            return;
        }
        if (vo.path("signature").isTextual()) {
            sale.signature = vo.path("signature").getBinaryValue();
        }
        ObjectNode r = hostResponse(sale, sale.rrn);
        r.put("pinVerifiedFlag", sale.pinVerified);
        r.put("aid", sale.aid);
        r.put("aidname", sale.aidName);
        r.put("tsi", sale.tsi);
        r.put("tvr", sale.tvr);
        reply(ex, r);
    }

    private static PaymentRecord find(Session session, String rrn) {
        PaymentRecord sale = rrn == null ? null : BY_RRN.get(rrn);
        return sale != null && sale.merchantId.equals(session.merchantId) ? sale : null;
    }

    private static ObjectNode hostResponse(PaymentRecord sale, String rrn) {
        ObjectNode r = JSON.createObjectNode();
        r.put("responseCode", sale.responseCode);
        r.put("paymentId", sale.paymentId);
        r.put("transactionId", sale.transactionId);
        r.put("rrn", rrn);
        r.put("amount", sale.amount == null ? null : sale.amount.toPlainString());
        r.put("cardHolderName", sale.cardHolderName);
        return r;
    }

    private static void activation(HttpExchange ex) throws IOException {
        JsonNode vo = JSON.readTree(StubServer.body(ex));
        String activationId = text(vo, "activationId");
        String keyHash = text(vo, "keyHash");
        String enrolled = activationId == null ? null : ENROLLED.get(activationId);
        if (enrolled == null || !enrolled.equalsIgnoreCase(keyHash)) {
            refuse(ex, 401, "Activation failed: invalid activation id or key.");
            return;
        }
        long userId = SEQUENCE.incrementAndGet();
        String merchantId = "M" + sha512Hex(activationId).substring(0, 10);
        Session session = new Session(UUID.randomUUID().toString().replace("-", ""), merchantId);
        SESSIONS.put(userId, session);
        ObjectNode r = JSON.createObjectNode();
        r.put("userId", userId);
        r.put("token", session.token);
        r.put("merchantId", merchantId);
        reply(ex, r);
    }

    /**
     * Remote key injection: a new DUKPT initial key (16 bytes) and KSN (10 bytes) for the terminal,
     * encrypted with the reader's RSA public key (modulus as sent, exponent 65537, PKCS#1 v1.5).
     */
    private static void remoteKeyInjection(HttpExchange ex) throws IOException {
        JsonNode vo = JSON.readTree(StubServer.body(ex));
        if (session(vo.path("userID").asLong(), text(vo, "token")) == null) {
            refuse(ex, 401, "Session expired. Please activate the SDK again.");
            return;
        }
        String terminal = text(vo, "terminalID");
        String modulus = text(vo, "rsaPublicKey");
        ObjectNode r = JSON.createObjectNode();
        try {
            // The initial key is plain random bytes. DUKPT (ANSI X9.24) instead derives a
            // terminal's initial key from a base derivation key and the KSN, so a host cannot
            // rebuild the keys injected here from the recorded KSN.
            byte[] key = new byte[26];
            RANDOM.nextBytes(key);
            byte[] ksn = new byte[10];
            System.arraycopy(key, 16, ksn, 0, 10);
            ksn[8] = 0;
            ksn[9] = 0;
            System.arraycopy(ksn, 0, key, 16, 10);
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
                    new RSAPublicKeySpec(new BigInteger(1, hex(modulus)), BigInteger.valueOf(65537))));
            r.put("responseCode", terminal == null ? "001" : "000");
            r.put("digitalEnvelope", terminal == null ? null : hexOf(rsa.doFinal(key)));
            if (terminal != null) {
                INJECTED.put(terminal, hexOf(ksn));
            }
        } catch (Exception e) {
            r.put("responseCode", "002");
        }
        reply(ex, r);
    }

    // ---- helpers

    private static void reply(HttpExchange ex, ObjectNode r) throws IOException {
        StubServer.send(ex, 200, JSON.writeValueAsString(r));
    }

    private static void refuse(HttpExchange ex, int status, String message) throws IOException {
        ObjectNode r = JSON.createObjectNode();
        r.put("message", message);
        StubServer.send(ex, status, JSON.writeValueAsString(r));
    }

    private static String text(JsonNode node, String field) {
        JsonNode v = node.get(field);
        return v == null || v.isNull() ? null : v.asText();
    }

    private static byte[] bytes(JsonNode node, String field) throws IOException {
        JsonNode v = node.get(field);
        return v == null || !v.isTextual() ? null : v.getBinaryValue();
    }

    /** A 12-digit amount in minor units as a decimal amount ("000000001100" is 11.00). */
    private static BigDecimal amount(String twelveDigits) {
        return twelveDigits == null || !twelveDigits.matches("\\d{12}") ? null : new BigDecimal(new BigInteger(twelveDigits), 2);
    }

    /** Expiry YYMM or YYMMDD: expired once its month is over. */
    private static boolean expired(String expiry) {
        if (expiry == null || !expiry.matches("\\d{4}(\\d{2})?")) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int yymm = (now.get(Calendar.YEAR) % 100) * 100 + now.get(Calendar.MONTH) + 1;
        return Integer.parseInt(expiry.substring(0, 4)) < yymm;
    }

    /** Retrieval reference number: Julian date (YDDD), hour, and a 6-digit sequence. */
    private static String newRrn(long sequence) {
        Calendar now = Calendar.getInstance();
        return String.format("%d%03d%02d%06d", now.get(Calendar.YEAR) % 10, now.get(Calendar.DAY_OF_YEAR),
                now.get(Calendar.HOUR_OF_DAY), sequence % 1000000);
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static String ascii(String hex) {
        try {
            return hex == null ? null : new String(hex(hex), StandardCharsets.ISO_8859_1);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    static String hexOf(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }

    private static byte[] sha1(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sha512Hex(String s) {
        try {
            return hexOf(MessageDigest.getInstance("SHA-512").digest(s.getBytes()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
