// Stand-in handlers for the wallet load, add-money and UPI endpoints.
package standin;

import java.net.URLEncoder;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

final class LoadApi {
    /** The company's UPI id, as CreateLoadAd shows it: dynamic UPI orders are paid to it. */
    static final String VPA = "uvapay@upi";
    static final String KEY = "REQUEST_KEY_PLACEHOLDER";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(Routes r) {
        r.on("/load_request.php", LoadApi::upload);
        r.fn("/distapi.aspx", "createload", req -> createLoad(req, true));
        r.fn("/bses_util.aspx", "createload", req -> createLoad(req, false));
        r.on("/upipay.aspx", LoadApi::upiOrder);
        r.on("/upipaypayment.aspx", LoadApi::upiStatus);
        // The UPI network, as the payer's UPI app reaches it (the app never calls it; tests play the UPI app).
        r.on("/upi/pay", LoadApi::upiPay);
    }

    static Map<String, Object> find(String kind, String key, String value) {
        for (Map<String, Object> m : State.records(kind)) {
            if (value.equals(m.get(key))) return m;
        }
        return null;
    }

    /** The amount as a positive number, or -1. */
    static double amount(String s) {
        try {
            double a = Double.parseDouble(s.trim());
            return a > 0 ? a : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    static Response uploadReply(String message, boolean status) {
        return Response.json(LoginApi.serverResponse(status, message));
    }

    /** Multipart uniqid, transaction_id, type, bank, amount, file transaction_image: kept in load_uploads; msg = image URL. */
    static Response upload(Request req) {
        State.User u = State.userByUid(req.param("uniqid"));
        String tid = req.param("transaction_id").trim();
        Request.Part image = req.files.get("transaction_image");
        boolean online = req.param("type").equals("RazorPay");
        if (u == null) return uploadReply("Invalid user", false);
        if (tid.isEmpty() || find("load_uploads", "transaction_id", tid) != null) return uploadReply("Invalid or used transaction id", false);
        if (amount(req.param("amount")) < 0) return uploadReply("Invalid amount", false);
        if (!online && (image == null || image.bytes.length == 0)) return uploadReply("Transaction image missing", false);
        String id = "LR" + State.newId();
        String url = online ? "" : "https://" + req.host + "/app/uploads/" + id + "_" + image.filename;
        State.records("load_uploads").add(map("id", id, "uid", u.uid, "transaction_id", tid, "type", req.param("type"),
                "bank", req.param("bank"), "amount", RechargeApi.money(amount(req.param("amount"))), "image", url,
                "image_bytes", image == null ? 0 : image.bytes.length, "used", false));
        return uploadReply(online ? "Payment " + tid + " recorded" : url, true);
    }

    static Response loadReply(String id, String result) {
        return Response.aes(Response.element("quaberix", "id", id, "result", result));
    }

    /**
     * AES uniqueid, amount, ttype, bank, remark, utrno, skey. Through distapi.aspx the uploaded request with that
     * transaction id must exist; a RazorPay load is paid already and credited, others wait for approval.
     */
    static Response createLoad(Request req, boolean uploaded) {
        State.User u = State.userByUid(req.param("uniqueid"));
        String utr = req.param("utrno").trim();
        double amount = amount(req.param("amount"));
        if (!req.encrypted) return Response.status(400, "createload expects an encrypted body");
        if (u == null || !u.session.equals(req.param("skey"))) return loadReply("101", "Invalid Session");
        if (amount < 0) return loadReply("102", "Invalid Amount");
        if (utr.isEmpty() || find("loads", "utrno", utr) != null) return loadReply("103", "Transaction No " + utr + " already used");
        Map<String, Object> up = uploaded ? find("load_uploads", "transaction_id", utr) : null;
        if (uploaded && (up == null || !u.uid.equals(up.get("uid")) || Boolean.TRUE.equals(up.get("used")))) {
            return loadReply("104", "No uploaded load request for transaction " + utr);
        }
        if (uploaded && Double.parseDouble((String) up.get("amount")) != amount) return loadReply("105", "Amount differs from the uploaded request");
        if (up != null) up.put("used", true);
        boolean paid = req.param("ttype").equals("RazorPay");
        String id = "LD" + State.newId();
        if (paid) u.balance += amount;
        State.records("loads").add(map("id", id, "uid", u.uid, "amount", RechargeApi.money(amount), "ttype", req.param("ttype"),
                "bank", req.param("bank"), "remark", req.param("remark"), "utrno", utr, "image", up == null ? "" : up.get("image"),
                "status", paid ? "Success" : "Pending", "date", LocalDateTime.now().format(TIME)));
        return loadReply("000", paid ? "Rs " + RechargeApi.money(amount) + " loaded to your wallet, Ref " + id + ". Balance Rs " + RechargeApi.money(u.balance)
                : "Load request of Rs " + RechargeApi.money(amount) + " submitted, Ref " + id + ". It will be credited after verification.");
    }

    static Response upiReply(String status, String desc) {
        return Response.json(map("responseStatus", status, "responseDesc", desc));
    }

    /** MobileNo, Amount, Remark, LoginId, RequestKey: a new order to pay to VPA, and its upi:// link. */
    static Response upiOrder(Request req) throws Exception {
        State.User u = State.user(req.param("LoginId"));
        double amount = amount(req.param("amount"));
        if (u == null || !KEY.equals(req.param("RequestKey"))) return upiReply("FL", "Invalid login");
        if (amount < 0) return upiReply("FL", "Invalid Amount");
        String order = "UPL" + State.newId();
        String link = "upi://pay?pa=" + VPA + "&pn=Uvapay&tr=" + order + "&am=" + RechargeApi.money(amount)
                + "&tn=" + URLEncoder.encode(req.param("Remark"), "UTF-8").replace("+", "%20");
        State.records("upi_orders").add(map("orderId", order, "uid", u.uid, "mobile", req.param("MobileNo"), "amount", RechargeApi.money(amount),
                "remark", req.param("Remark"), "status", "PENDING", "txnId", "", "rrn", "", "time", ""));
        Map<String, Object> reply = map("responseStatus", "SU", "responseDesc", "Order created", "upiString", map("upiString", link, "orderId", order));
        return Response.json(reply);
    }

    /** LoginId, UniqId (order id), RequestKey: SU with "order|txn|rrn|payee|amount|status|login|time", FL, or PN pending. */
    static Response upiStatus(Request req) {
        State.User u = State.user(req.param("LoginId"));
        Map<String, Object> o = find("upi_orders", "orderId", req.param("UniqId"));
        if (u == null || !KEY.equals(req.param("RequestKey")) || o == null || !u.uid.equals(o.get("uid"))) return upiReply("FL", "Invalid order");
        if (o.get("status").equals("FAILED")) return upiReply("FL", "Payment of order " + o.get("orderId") + " failed");
        if (o.get("status").equals("PENDING")) return upiReply("PN", "Payment pending");
        return upiReply("SU", String.join("|", (String) o.get("orderId"), (String) o.get("txnId"), (String) o.get("rrn"), VPA,
                (String) o.get("amount"), "SUCCESS", u.mobile, (String) o.get("time")));
    }

    /**
     * The payer's UPI app paying a upi:// link: pa, am, tr (an order to VPA, which is then credited to its agent) and
     * decline=1 when the payer declines. Answers the UPI app's result: txnId, responseCode, ApprovalRefNo, Status, txnRef.
     */
    static Response upiPay(Request req) {
        Map<String, Object> o = find("upi_orders", "orderId", req.param("tr"));
        String txn = "UPI" + State.newId();
        String rrn = State.digits(12);
        boolean ok = !req.param("decline").equals("1") && amount(req.param("am")) > 0;
        if (o != null) {
            ok &= o.get("status").equals("PENDING") && VPA.equals(req.param("pa")) && o.get("amount").equals(req.param("am"));
            if (o.get("status").equals("PENDING")) {
                o.put("status", ok ? "SUCCESS" : "FAILED");
                o.put("txnId", txn);
                o.put("rrn", rrn);
                o.put("time", LocalDateTime.now().format(TIME));
                if (ok) State.userByUid((String) o.get("uid")).balance += Double.parseDouble((String) o.get("amount"));
            }
        }
        State.records("upi_payments").add(map("txnId", txn, "pa", req.param("pa"), "amount", req.param("am"), "tr", req.param("tr"),
                "status", ok ? "SUCCESS" : "FAILURE", "rrn", rrn));
        return Response.text("txnId=" + txn + "&responseCode=" + (ok ? "00" : "ZD") + "&ApprovalRefNo=" + rrn
                + "&Status=" + (ok ? "SUCCESS" : "FAILURE") + "&txnRef=" + req.param("tr"));
    }
}
