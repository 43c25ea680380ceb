// Stand-in handlers for the AEPS/UPI gateway the fingpay module calls (FingPayUtils.baseUrl) and for the host's
// records of its transactions (aeps_initialize.php, transaction_api.php from AEPS_MainActivity).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class GatewayApi {
    private static final String BASE = "/aepsservice/";
    /** Status codes the module reads: success, over the merchant's limit, refused, session over (log in again). */
    private static final long CORRECT = 10000, LIMIT = 10001, INVALID = 10002, SESSION = 10006;
    /** Per transaction type: its name, the merchant's permission flag and the prefix of its limits. */
    private static final String[][] SERVICES = {
            {"M", "Aadhaar Pay", "aepsEnable", "aeps"},
            {"CW", "Cash Withdrawal", "cashWithdrawEnable", "cashWithdrawal"},
            {"CD", "Cash Deposit", "cashDepositEnable", "cashDeposit"},
            {"BE", "Balance Enquiry", "balanceEnquiryEnable", ""},
            {"UPI", "UPI", "upiEnable", "upi"}};

    static void register(Routes r) {
        r.on(BASE + "auth/authenticate/v2/login", GatewayApi::login);
        r.on(BASE + "api/aadhaarPay/sdk/v2/pay", req -> aeps(req, "M"));
        r.on(BASE + "api/cashWithdrawal/sdk/v2/withdrawal", req -> aeps(req, "CW"));
        r.on(BASE + "api/CashDeposit/deposit", req -> aeps(req, "CD"));
        r.on(BASE + "api/balanceInquiry/v2/getBalance", req -> aeps(req, "BE"));
        r.on(BASE + "api/upi/v2/collect", GatewayApi::upiCollect);
        r.on(BASE + "api/upiqr/v2/collect", GatewayApi::upiQr);
        // The merchant's id ends these paths; the routes match path suffixes, so each merchant gets its own.
        for (Map<String, Object> m : State.records("gateway_merchants")) {
            r.on(BASE + "api/constant/auth2_0ConstantData/" + m.get("id"), GatewayApi::constants);
            r.on(BASE + "api/bankdata/bank/" + m.get("id"), GatewayApi::banks);
            r.on(BASE + "api/bankdata/bank/aadharpay/" + m.get("id"), GatewayApi::banks);
        }
        r.on("/aeps_initialize.php", GatewayApi::initialize);
        r.on("/transaction_api.php", GatewayApi::record);
    }

    static String hex(String algorithm, String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    static Response reply(boolean status, String message, long code, Object data) {
        return Response.json(AepsApi.map("status", status, "message", message, "statusCode", code, "data", data));
    }

    static double number(Map<String, Object> m, String key) {
        return ((Number) m.get(key)).doubleValue();
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String[] service(String type) {
        for (String[] s : SERVICES) {
            if (s[0].equals(type)) return s;
        }
        throw new IllegalArgumentException(type);
    }

    /**
     * merchantId, merchantPin (MD5 hex of the password); headers hash = SHA-256 hex of body + deviceIMEI,
     * superMerchantId. Opens a session bound to the device: reply headers token and Set-Cookie JSESSIONID.
     */
    static Response login(Request req) throws Exception {
        Map<String, Object> m = AepsApi.find("gateway_merchants", "merchantId", req.param("merchantId"));
        String imei = req.header("deviceIMEI");
        if (imei.isEmpty() || !hex("SHA-256", req.text() + imei).equals(req.header("hash"))) {
            return reply(false, "Invalid request hash", INVALID, null);
        }
        if (m == null || !hex("MD5", (String) m.get("password")).equals(req.param("merchantPin"))) {
            return reply(false, "Invalid merchant id or PIN", INVALID, null);
        }
        if (!m.get("superMerchantId").equals(req.header("superMerchantId"))) {
            return reply(false, "Merchant is not registered under this super merchant", INVALID, null);
        }
        State.records("gateway_sessions").removeIf(s -> m.get("merchantId").equals(s.get("merchantId")));
        String token = Long.toHexString(State.RANDOM.nextLong()) + Long.toHexString(State.RANDOM.nextLong());
        String session = Long.toHexString(State.RANDOM.nextLong()).toUpperCase(Locale.ROOT);
        State.records("gateway_sessions").add(AepsApi.map("merchantId", m.get("merchantId"), "token", token, "session", session, "imei", imei));
        Map<String, Object> permissions = new LinkedHashMap<>();
        for (String[] s : SERVICES) {
            permissions.put(s[2], (int) number(m, s[2]));
            if (!s[3].isEmpty()) {
                permissions.put(s[3] + "MinimumAmount", m.get(s[3] + "MinimumAmount"));
                permissions.put(s[3] + "MaximumAmount", m.get(s[3] + "MaximumAmount"));
            }
        }
        permissions.put("fundTransferMinimumAmount", m.get("fundTransferMinimumAmount"));
        permissions.put("fundTransferMaximumAmount", m.get("fundTransferMaximumAmount"));
        Object data = AepsApi.map("merchantMasterData", AepsApi.map("id", Integer.parseInt((String) m.get("id")), "merchantName", m.get("merchantName")),
                "merchantPermissionData", permissions);
        return reply(true, "Login successful", CORRECT, data).header("token", token)
                .header("Set-Cookie", "JSESSIONID=" + session + "; Path=/aepsservice; HttpOnly");
    }

    /**
     * The merchant of the request's live session (headers token, JSESSIONID, and deviceIMEI as at login; for a POST
     * also hash = SHA-256 hex of merchantId + MD5 hex of the password + token + body), or the refusal to send.
     */
    static Object merchant(Request req, boolean signed) throws Exception {
        Map<String, Object> s = AepsApi.find("gateway_sessions", "token", req.header("token"));
        if (s == null || !s.get("session").equals(req.header("JSESSIONID"))) {
            return reply(false, "Session expired, please log in again", SESSION, null);
        }
        if (!s.get("imei").equals(req.header("deviceIMEI"))) {
            return reply(false, "Request from a device that is not logged in", INVALID, null);
        }
        Map<String, Object> m = AepsApi.find("gateway_merchants", "merchantId", (String) s.get("merchantId"));
        if (signed && !hex("SHA-256", m.get("merchantId") + hex("MD5", (String) m.get("password")) + s.get("token") + req.text())
                .equals(req.header("hash"))) {
            return reply(false, "Invalid request hash", INVALID, null);
        }
        return m;
    }

    /** The merchant's id at the end of the path must be the session's. */
    static Object pathMerchant(Request req) throws Exception {
        Object m = merchant(req, false);
        if (m instanceof Map && !req.path.endsWith("/" + ((Map<?, ?>) m).get("id"))) {
            return Response.json(AepsApi.map("status", false, "message", "Merchant id does not match the session"));
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    static Response constants(Request req) throws Exception {
        Object a = pathMerchant(req);
        if (a instanceof Response) return (Response) a;
        Map<String, Object> m = (Map<String, Object>) a;
        Map<String, Object> data = AepsApi.map();
        if (number(m, "upiEnable") == 1) {
            data.put("upiConstantData", AepsApi.map("upiMerchantId", m.get("upiMerchantId"), "upiMerchantName", m.get("merchantName"),
                    "upiNote", "Payment to " + m.get("merchantName"), "upiSubMerchantId", m.get("upiMerchantId"),
                    "upiSubMerchantName", m.get("merchantName"), "upiTerminalId", m.get("upiTerminalId")));
        }
        return reply(true, "Success", CORRECT, data);
    }

    /** The active banks (records aeps_banks); the Aadhaar Pay list holds those marked for it in gateway_aadhaarpay_banks. */
    static Response banks(Request req) throws Exception {
        Object a = pathMerchant(req);
        if (a instanceof Response) return (Response) a;
        boolean aadhaarPay = req.path.contains("/aadharpay/");
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map<String, Object> b : State.records("aeps_banks")) {
            if ("1".equals(b.get("activeFlag")) && (!aadhaarPay || AepsApi.find("gateway_aadhaarpay_banks", "iinno", (String) b.get("iinno")) != null)) {
                data.add(b);
            }
        }
        return Response.json(AepsApi.map("status", !data.isEmpty(), "message", data.isEmpty() ? "No bank is available" : "Bank list", "data", data));
    }

    static String text(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /**
     * An AEPS transaction of the type (M Aadhaar Pay, CW, CD, BE) on the customer's account (records aeps_accounts,
     * checked by fingerprint) for the merchant of the session, within its permissions and limits. Aadhaar Pay and
     * cash withdrawal move money from the account to the merchant's wallet, a cash deposit the other way.
     */
    @SuppressWarnings("unchecked")
    static Response aeps(Request req, String type) throws Exception {
        Object a = merchant(req, true);
        if (a instanceof Response) return (Response) a;
        Map<String, Object> m = (Map<String, Object>) a;
        String[] s = service(type);
        JsonObject body = req.json().getAsJsonObject();
        JsonObject card = body.getAsJsonObject("cardnumberORUID");
        JsonObject capture = body.getAsJsonObject("captureResponse");
        double amount = type.equals("BE") ? 0 : round(body.get("transactionAmount").getAsDouble());
        Map<String, Object> account = AepsApi.find("aeps_accounts", "aadhaar", text(card, "adhaarNumber"));
        String refusal = null;
        long code = INVALID;
        if (!type.equals(text(body, "transactionType"))) {
            refusal = "Invalid transaction type";
        } else if (number(m, s[2]) != 1) {
            refusal = s[1] + " is not enabled for this merchant";
        } else if (!s[3].isEmpty() && (amount < number(m, s[3] + "MinimumAmount") || amount > number(m, s[3] + "MaximumAmount"))) {
            refusal = "Amount should be between " + AepsApi.fmt(number(m, s[3] + "MinimumAmount")) + " and "
                    + AepsApi.fmt(number(m, s[3] + "MaximumAmount"));
            code = LIMIT;
        } else if (account == null || !account.get("iinno").equals(text(card, "nationalBankIdentificationNumber"))) {
            refusal = "Aadhaar number is not linked to the selected bank";
        } else if (capture == null || !AepsApi.fingerMatches(capture, (String) account.get("finger"))) {
            refusal = "Biometric data did not match";
        } else if ((type.equals("M") || type.equals("CW")) && amount > number(account, "balance")) {
            refusal = "Insufficient funds in customer account";
        } else if (type.equals("CD") && amount > number(m, "wallet")) {
            refusal = "Insufficient balance in merchant wallet";
        }
        String rrn = refusal == null ? State.digits(12) : "";
        if (refusal == null && !type.equals("BE")) {
            double sign = type.equals("CD") ? 1 : -1;
            account.put("balance", round(number(account, "balance") + sign * amount));
            m.put("wallet", round(number(m, "wallet") - sign * amount));
        }
        String message = refusal != null ? refusal : type.equals("BE") ? "Balance fetched successfully" : s[1] + " successful";
        State.records("gateway_transactions").add(0, AepsApi.map("merchantId", m.get("merchantId"), "merchantTranId", text(body, "merchantTranId"),
                "type", type, "aadhaar", text(card, "adhaarNumber"), "iinno", text(card, "nationalBankIdentificationNumber"),
                "amount", amount, "status", refusal == null, "message", message, "bankRRN", rrn,
                "timestamp", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date())));
        if (refusal != null) return reply(false, refusal, code, null);
        Object data = type.equals("BE") ? AepsApi.map("balanceAmount", number(account, "balance"), "bankRRN", rrn)
                : AepsApi.map("transactionAmount", amount, "bankRRN", rrn);
        return reply(true, message, CORRECT, data);
    }

    /** The refusal of a UPI request of the merchant (service off, other UPI ids, amount outside the limits), or null. */
    static Response upiRefusal(Map<String, Object> m, JsonObject body) {
        String refusal = null;
        long code = INVALID;
        double amount = body.get("amount").getAsDouble();
        if (number(m, "upiEnable") != 1) {
            refusal = "UPI is not enabled for this merchant";
        } else if (!m.get("upiMerchantId").equals(text(body, "merchantId")) || !m.get("upiTerminalId").equals(text(body, "terminalId"))) {
            refusal = "Invalid UPI merchant or terminal";
        } else if (amount < number(m, "upiMinimumAmount") || amount > number(m, "upiMaximumAmount")) {
            refusal = "Amount should be between " + AepsApi.fmt(number(m, "upiMinimumAmount")) + " and " + AepsApi.fmt(number(m, "upiMaximumAmount"));
            code = LIMIT;
        }
        return refusal == null ? null : reply(false, refusal, code, null);
    }

    /** A collect request to the payer's VPA (records gateway_vpas); kept pending until the payer approves it in a UPI app. */
    @SuppressWarnings("unchecked")
    static Response upiCollect(Request req) throws Exception {
        Object a = merchant(req, true);
        if (a instanceof Response) return (Response) a;
        Map<String, Object> m = (Map<String, Object>) a;
        JsonObject body = req.json().getAsJsonObject();
        Response refusal = upiRefusal(m, body);
        if (refusal != null) return refusal;
        String vpa = text(body, "payerVa");
        if (AepsApi.find("gateway_vpas", "vpa", vpa) == null) return reply(false, "Invalid VPA " + vpa, INVALID, null);
        String rrn = State.digits(12);
        State.records("gateway_upi").add(0, AepsApi.map("merchantId", m.get("merchantId"), "kind", "collect", "merchantTranId", text(body, "merchantTranId"),
                "payerVa", vpa, "amount", body.get("amount").getAsDouble(), "billNumber", text(body, "billNumber"), "status", "PENDING", "bankRrn", rrn));
        return reply(true, "Collect request sent to " + vpa, CORRECT, AepsApi.map("bankRrn", rrn));
    }

    /** A dynamic QR: the UPI payment link to the merchant's VPA for the amount, kept pending until paid. */
    @SuppressWarnings("unchecked")
    static Response upiQr(Request req) throws Exception {
        Object a = merchant(req, true);
        if (a instanceof Response) return (Response) a;
        Map<String, Object> m = (Map<String, Object>) a;
        JsonObject body = req.json().getAsJsonObject();
        Response refusal = upiRefusal(m, body);
        if (refusal != null) return refusal;
        if (!m.get("id").equals(text(body, "fingpayMerchantId"))) return reply(false, "Invalid merchant", INVALID, null);
        String amount = AepsApi.fmt(body.get("amount").getAsDouble());
        String link = "upi://pay?pa=" + m.get("upiVpa") + "&pn=" + URLEncoder.encode((String) m.get("merchantName"), "UTF-8")
                + "&tr=" + URLEncoder.encode(text(body, "merchantTranId"), "UTF-8") + "&am=" + amount + "&cu=INR";
        State.records("gateway_upi").add(0, AepsApi.map("merchantId", m.get("merchantId"), "kind", "qr", "merchantTranId", text(body, "merchantTranId"),
                "amount", body.get("amount").getAsDouble(), "billNumber", text(body, "billNumber"), "status", "PENDING", "link", link));
        return reply(true, "QR generated for Rs " + amount, CORRECT, link);
    }

    /**
     * login_id, unique_id, transaction_id, transaction_amount, aeps_usermobno, aadhaar_unique_id, agent_id: the agent's
     * new transaction, kept PENDING in aeps_transactions until transaction_api.php records its outcome.
     */
    static Response initialize(Request req) {
        State.User u = State.userByUid(req.param("unique_id"));
        if (u == null || !req.param("agent_id").equals(u.extra.get("aeps_agentid")) || !req.param("login_id").equals(u.extra.get("aeps_loginid"))
                || !req.param("aadhaar_unique_id").equals(u.extra.get("aeps_uniqid"))) {
            return Response.json(LoginApi.serverResponse(false, "Invalid AEPS agent"));
        }
        String id = req.param("transaction_id");
        if (id.isEmpty() || AepsApi.find("aeps_transactions", "trans_id", id) != null) {
            return Response.json(LoginApi.serverResponse(false, "Transaction id already used"));
        }
        State.records("aeps_transactions").add(0, AepsApi.map("unique_id", u.uid, "id", State.newId(), "aadhaar_uniqid", req.param("aadhaar_unique_id"),
                "agentid", req.param("agent_id"), "trans_type", "", "trans_status", "PENDING", "trans_desc", "", "trans_id", id, "bank_rnid", "",
                "trans_amount", req.param("transaction_amount"), "timestamp", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()),
                "resp_amount", "", "server_resp", "", "dist_commission", "", "ret_commission", ""));
        return Response.json(LoginApi.serverResponse(true, "Transaction initialised"));
    }

    /** unique_id, session_key, transaction_id and the outcome fields: completes the agent's PENDING transaction. */
    static Response record(Request req) {
        State.User u = State.userByUid(req.param("unique_id"));
        Map<String, Object> t = AepsApi.find("aeps_transactions", "trans_id", req.param("transaction_id"));
        if (u == null || !u.session.equals(req.param("session_key")) || t == null || !u.uid.equals(t.get("unique_id"))
                || !"PENDING".equals(t.get("trans_status"))) {
            return Response.json(LoginApi.serverResponse(false, "Unknown transaction"));
        }
        t.put("trans_type", req.param("transaction_type"));
        t.put("trans_status", req.param("transaction_status"));
        t.put("trans_desc", req.param("transaction_desc"));
        t.put("bank_rnid", req.param("bank_rnid"));
        t.put("trans_amount", req.param("transaction_amount"));
        t.put("resp_amount", req.param("response_amount"));
        return Response.json(LoginApi.serverResponse(true, "Transaction updated"));
    }
}
