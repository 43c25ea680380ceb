// Stand-in handlers for the AEPS endpoints: balances, service gates, bank list, agent check, fingerprint BE/CW, AEPS to wallet, payout and history.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class AepsApi {
    static void register(Routes r) {
        r.fn("/chkaepsmobcredit.aspx", "ChecAepsCredit", AepsApi::credit);
        r.fn("/checkuser.aspx", "CheckUser", AepsApi::checkUser);
        r.on("/api/bankdata/bank/details", AepsApi::banks);
        r.on("/uvapay_service", req -> service(req, "service_name", "disable_message"));
        r.on("/aeps_payout_service", req -> service(req, "name", "message"));
        r.on("/aeps_be", req -> fingpay(req, "BE"));
        r.on("/aeps_cw", req -> fingpay(req, "CW"));
        r.on("/loadrequestaeps.aspx", req -> toWallet(req, "aeps_balance", "Load Request Accepted"));
        r.on("/cashbacktransfer.aspx", req -> toWallet(req, "aeps_cashback", "CashbackLoad Request Accepted"));
        r.on("/payout_beneficiarylist", AepsApi::beneficiaries);
        r.on("/payout", AepsApi::payout);
        r.on("/aeps_history", AepsApi::history);
        r.on("/standin_admin/aeps_service", AepsApi::setService);
    }

    static double money(State.User u, String key) {
        Object v = u.extra.get(key);
        return v == null ? 0 : Double.parseDouble(v.toString());
    }

    static void addMoney(State.User u, String key, double amount) {
        u.extra.put(key, Math.round((money(u, key) + amount) * 100) / 100.0);
    }

    static String fmt(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    static double amount(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    static Map<String, Object> find(String kind, String key, String value) {
        for (Map<String, Object> m : State.records(kind)) {
            if (value.equals(String.valueOf(m.get(key)))) return m;
        }
        return null;
    }

    static State.User agent(String mobile, String session) {
        State.User u = State.user(mobile);
        return u == null || !u.session.equals(session) ? null : u;
    }

    /** loginid, skey: the AEPS balance and the cashback, or "Invalid User". */
    static Response credit(Request req) {
        State.User u = agent(req.param("loginid"), req.param("skey"));
        if (u == null) return Response.text("Invalid User");
        return Response.json(map("AepsAmount", fmt(money(u, "aeps_balance")), "CashBack", fmt(money(u, "aeps_cashback"))));
    }

    /** loginid, skey, mobile: the agent's AEPS ids; AgentId "N" while the agent's AEPS account is not activated. */
    static Response checkUser(Request req) {
        State.User u = agent(req.param("loginid"), req.param("skey"));
        if (u == null || !req.param("mobile").matches("[0-9]{10,}")) return Response.text("Invalid User");
        Object agentId = u.extra.get("aeps_agentid");
        return Response.json(map("LoginId", agentId == null ? "N" : u.extra.get("aeps_loginid"),
                "UniqueId", agentId == null ? "N" : u.extra.get("aeps_uniqid"), "AgentId", agentId == null ? "N" : agentId));
    }

    static Response banks(Request req) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map<String, Object> b : State.records("aeps_banks")) {
            if ("1".equals(b.get("activeFlag"))) data.add(b);
        }
        return Response.json(map("status", true, "message", "Bank list", "data", data));
    }

    /** service_name: the service's gate (status "1" open, "0" closed, other: open after a notice). */
    static Response service(Request req, String nameKey, String messageKey) {
        Map<String, Object> s = find("aeps_services", "service_name", req.param("service_name"));
        if (s == null) return Response.json(map("status", false, "data", new ArrayList<>()));
        Map<String, Object> row = map(nameKey, s.get("service_name"), "status", s.get("status"), messageKey, s.get("disable_message"));
        if (nameKey.equals("name")) {
            row.put("range_start", s.get("range_start"));
            row.put("range_end", s.get("range_end"));
            row.put("charges", s.get("charges"));
        }
        return Response.json(map("status", true, "data", Collections.singletonList(row)));
    }

    /** Back office switch: service_name, status, message. */
    static Response setService(Request req) {
        Map<String, Object> s = find("aeps_services", "service_name", req.param("service_name"));
        if (s == null) return Response.status(404, "no such service");
        s.put("status", req.param("status"));
        s.put("disable_message", req.param("message"));
        return Response.text("OK");
    }

    static PrivateKey privateKey() throws Exception {
        String pem = new String(Files.readAllBytes(State.dataDir.resolve("aeps_private_key.pem")), StandardCharsets.US_ASCII);
        byte[] der = Base64.getMimeDecoder().decode(pem.substring(pem.indexOf("-----BEGIN PRIVATE KEY-----") + 27, pem.indexOf("-----END")));
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
    }

    static byte[] sha256(byte[] data) throws GeneralSecurityException {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    /**
     * Balance enquiry or cash withdrawal: eskey (session key under the certificate's RSA key), req_body (AES/ECB
     * JSON under the session key), hash (SHA-256 of the JSON), agent fields; answered from the customer's account.
     */
    static Response fingpay(Request req, String type) throws Exception {
        State.User u = State.userByUid(req.param("unique_id"));
        if (u == null || !u.session.equals(req.param("session_key")) || !req.param("agent_id").equals(u.extra.get("aeps_agentid"))) {
            return Response.json(map("status", false, "message", "Invalid agent", "statusCode", "10001"));
        }
        JsonObject body;
        byte[] plain;
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, privateKey());
            byte[] key = rsa.doFinal(Base64.getDecoder().decode(req.param("eskey")));
            Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            plain = aes.doFinal(Base64.getDecoder().decode(req.param("req_body")));
            body = JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (GeneralSecurityException | RuntimeException e) {
            return Response.json(map("status", false, "message", "Unable to decrypt the request", "statusCode", "10002"));
        }
        if (!Base64.getEncoder().encodeToString(sha256(plain)).equals(req.param("hash"))) {
            return Response.json(map("status", false, "message", "Request hash mismatch", "statusCode", "10003"));
        }
        JsonObject card = body.getAsJsonObject("cardnumberORUID");
        JsonObject capture = body.getAsJsonObject("captureResponse");
        double amount = type.equals("CW") ? amount(body.get("transactionAmount").getAsString()) : 0;
        Map<String, Object> txn = map("unique_id", u.uid, "id", State.newId(), "aadhaar_uniqid", req.param("aadhaar_unique_id"),
                "agentid", req.param("agent_id"), "trans_type", type, "trans_status", "FL", "trans_desc", "",
                "trans_id", req.param("transaction_id"), "bank_rnid", "", "trans_amount", type.equals("CW") ? fmt(amount) : "0",
                "timestamp", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()), "resp_amount", "",
                "server_resp", "10001", "dist_commission", "", "ret_commission", "");
        State.records("aeps_transactions").add(0, txn);
        Map<String, Object> account = find("aeps_accounts", "aadhaar", card.get("adhaarNumber").getAsString());
        String refusal = null;
        if (!type.equals(body.get("transactionType").getAsString())) {
            refusal = "Invalid transaction type";
        } else if (account == null || !account.get("iinno").equals(card.get("nationalBankIdentificationNumber").getAsString())) {
            refusal = "Aadhaar number is not linked to the selected bank";
        } else if (!fingerMatches(capture, (String) account.get("finger"))) {
            refusal = "Biometric data did not match";
        } else if (type.equals("CW") && (amount < 50 || amount > 10000)) {
            refusal = "Amount should be between 50 and 10000";
        } else if (amount > (Double) account.get("balance")) {
            refusal = "Insufficient funds in customer account";
        }
        if (refusal != null) {
            txn.put("trans_desc", refusal);
            return Response.json(map("status", false, "message", refusal, "statusCode", "10001"));
        }
        double balance = Math.round(((Double) account.get("balance") - amount) * 100) / 100.0;
        account.put("balance", balance);
        double commission = 0;
        if (type.equals("CW")) {
            addMoney(u, "aeps_balance", amount);
            for (Map<String, Object> slab : State.records("aeps_commission")) {
                if (amount <= (Double) slab.get("upto")) {
                    commission = (Double) slab.get("commission");
                    break;
                }
            }
            addMoney(u, "aeps_cashback", commission);
        }
        String message = type.equals("CW") ? "Transaction Successful" : "Request Completed";
        String rrn = State.digits(12);
        txn.put("trans_status", "SU");
        txn.put("trans_desc", message);
        txn.put("bank_rnid", rrn);
        txn.put("resp_amount", fmt(balance));
        txn.put("server_resp", "10000");
        txn.put("ret_commission", type.equals("CW") ? fmt(commission) : "");
        Map<String, Object> data = map("requestTransactionTime", txn.get("timestamp"), "mobileNumber", body.get("mobileNumber").getAsString(),
                "merchantTxnId", req.param("transaction_id"), "terminalId", "T" + u.uid, "agentId", req.param("agent_id"),
                "bankRRN", rrn, "transactionAmount", fmt(amount), "balanceAmount", fmt(balance));
        return Response.json(map("status", true, "message", message, "statusCode", "10000", "data", data));
    }

    /** The PID block must be intact (hmac) and each of its fingerprints the account holder's. */
    static boolean fingerMatches(JsonObject capture, String finger) throws GeneralSecurityException {
        if (!"0".equals(capture.get("errCode").getAsString())) return false;
        byte[] pid = Base64.getDecoder().decode(capture.get("Piddata").getAsString());
        if (!Base64.getEncoder().encodeToString(sha256(pid)).equals(capture.get("hmac").getAsString())) return false;
        Matcher m = Pattern.compile("<Bio [^>]*>([^<]*)</Bio>").matcher(new String(pid, StandardCharsets.UTF_8));
        boolean any = false;
        while (m.find()) {
            if (!finger.equals(new String(Base64.getDecoder().decode(m.group(1)), StandardCharsets.UTF_8))) return false;
            any = true;
        }
        return any;
    }

    /** JSON userid, amount: moves that much of the AEPS balance (or cashback) into the wallet. */
    static Response toWallet(Request req, String from, String accepted) {
        State.User u = State.user(req.param("userid"));
        if (u == null) return Response.text("Invalid UserId");
        double amount = amount(req.param("amount"));
        if (amount <= 0) return Response.json(map("Message", "Invalid amount", "LoadRequestId", ""));
        if (amount > money(u, from)) return Response.json(map("Message", "Insufficient balance", "LoadRequestId", ""));
        addMoney(u, from, -amount);
        u.balance = Math.round((u.balance + amount) * 100) / 100.0;
        String id = State.newId();
        State.records("aeps_wallet_loads").add(map("id", id, "unique_id", u.uid, "source", from, "amount", amount));
        return Response.json(map("Message", accepted, "LoadRequestId", id));
    }

    /** unique_id: the agent's saved payout beneficiaries. */
    static Response beneficiaries(Request req) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map<String, Object> b : State.records("payout_beneficiaries")) {
            if (req.param("unique_id").equals(b.get("unique_id"))) data.add(b);
        }
        return Response.json(map("status", true, "message", data.isEmpty() ? "No beneficiary" : "Beneficiary list", "data", data));
    }

    /**
     * user_unique_id, account_number, ifsc_code, amount (sent to the bank), service_charge, payout_amnt (amount plus
     * charge, taken from the AEPS balance), transfer_mode, customer_name, customer_mob_no, customer_email.
     */
    static Response payout(Request req) {
        State.User u = State.userByUid(req.param("user_unique_id"));
        Map<String, Object> s = find("aeps_services", "service_name", "AEPS Payout");
        double amount = amount(req.param("amount"));
        double charge = amount((String) s.get("charges"));
        String refusal = null;
        if (u == null) {
            refusal = "Invalid user";
        } else if (!"1".equals(s.get("status"))) {
            refusal = (String) s.get("disable_message");
        } else if (!req.param("account_number").matches("[0-9]{9,18}") || !req.param("ifsc_code").matches("[A-Z]{4}0[A-Z0-9]{6}")) {
            refusal = "Invalid account number or IFSC code";
        } else if (amount < amount((String) s.get("range_start")) || amount > amount((String) s.get("range_end"))) {
            refusal = "Amount should be between " + s.get("range_start") + " and " + s.get("range_end");
        } else if (amount(req.param("service_charge")) != charge || Math.abs(amount(req.param("payout_amnt")) - amount - charge) > 0.005) {
            refusal = "Charges do not match";
        } else if (amount + charge > money(u, "aeps_balance")) {
            refusal = "Insufficient AEPS balance";
        }
        if (refusal != null) return Response.json(map("status", false, "message", refusal));
        addMoney(u, "aeps_balance", -(amount + charge));
        String utr = State.digits(12);
        State.records("aeps_payouts").add(map("unique_id", u.uid, "account_number", req.param("account_number"),
                "ifsc_code", req.param("ifsc_code"), "name", req.param("customer_name"), "amount", amount, "charges", charge,
                "transfer_mode", req.param("transfer_mode"), "utr", utr));
        String acc = req.param("account_number");
        return Response.json(map("status", true, "message", "Rs " + fmt(amount) + " sent to A/c XXXX" + acc.substring(acc.length() - 4)
                + " by " + req.param("transfer_mode") + ". UTR " + utr));
    }

    /** unique_id: the agent's AEPS transactions, newest first. */
    static Response history(Request req) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map<String, Object> t : State.records("aeps_transactions")) {
            if (req.param("unique_id").equals(t.get("unique_id"))) data.add(t);
        }
        return Response.json(map("status", true, "message", data.isEmpty() ? "No transactions" : "AEPS history", "data", data));
    }
}
