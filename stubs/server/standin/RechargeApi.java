// Stand-in handlers for the recharge, DTH, landline, utility, BBPS, wallet, ledger and transaction report endpoints.
package standin;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class RechargeApi {
    /** Largest amount one recharge or bill may carry. */
    static final double MAX_AMOUNT = 10000;
    static final String RECORDS = "recharge";

    static void register(Routes r) {
        r.on("/mobilerecharge.aspx", RechargeApi::mobile);
        r.fn("/plan.aspx", "dthinfo", RechargeApi::dthInfo);
        r.on("/dthrecharge.aspx", RechargeApi::dth);
        r.on("/landline.aspx", RechargeApi::landline);
        r.on("/utility.aspx", RechargeApi::utility);
        r.on("/getbill_util.aspx", RechargeApi::getBill);
        // bses_util.aspx also serves function=createload (wallet load); bill payments carry no function.
        r.fn("/bses_util.aspx", "", RechargeApi::payBill);
        r.fn("/distapi.aspx", "UDIOCustomerDetail", RechargeApi::walletCustomer);
        r.fn("/distapi.aspx", "UDIORefill", RechargeApi::walletRefill);
        r.fn("/distapi.aspx", "MobikwikRefill", RechargeApi::mobikwikRefill);
        r.on("/user_ledger", RechargeApi::ledger);
        r.on("/rechargereport.aspx", RechargeApi::report);
    }

    /** The agent named by its mobile and uid (and session key when one is sent), or null. */
    static State.User agent(Request req, String mobileKey, String uidKey) {
        State.User u = State.user(req.param(mobileKey));
        if (u == null || !u.uid.equals(req.param(uidKey).trim())) return null;
        if (req.params.containsKey("skey") && !u.session.equals(req.param("skey"))) return null;
        return u;
    }

    /** The amount as a number, or -1 when it is not a positive amount up to MAX_AMOUNT. */
    static double amount(Request req) {
        try {
            double a = Double.parseDouble(req.param("amount").trim());
            return a > 0 && a <= MAX_AMOUNT ? a : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static String money(double d) {
        return String.format(Locale.ROOT, "%.2f", d);
    }

    /** Takes the amount from the agent's balance and keeps the transaction; returns its id. */
    static String debit(State.User u, double amount, String service, String operator, String number) {
        Map<String, Object> t = new LinkedHashMap<>();
        String tid = "TID" + State.newId();
        t.put("uid", u.uid);
        t.put("service", service);
        t.put("operator", operator);
        t.put("number", number);
        t.put("amount", money(amount));
        t.put("oldbal", money(u.balance));
        u.balance -= amount;
        t.put("newbal", money(u.balance));
        t.put("tid", tid);
        t.put("date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        t.put("result", "Successful");
        State.records(RECORDS).add(t);
        return tid;
    }

    /** The text reply shared by the mobile, DTH, landline and utility recharges. */
    static String recharge(State.User u, Request req, String service, String operator, String number, String done) {
        if (u == null) return "Failed|Invalid user or session";
        if (operator.isEmpty() || operator.equals("null")) return "Failed|Invalid operator";
        if (number.trim().isEmpty() || number.equals("null")) return "Failed|Invalid number";
        double amount = amount(req);
        if (amount < 0) return "Please Enter Right Amount";
        if (amount > u.balance) return "Credit Less|Balance " + money(u.balance);
        return done + " Successful|" + debit(u, amount, service, operator, number.trim());
    }

    static Response mobile(Request req) {
        return Response.text(recharge(agent(req, "username", "uniqueid"), req, "Mobile", req.param("pid"),
                req.param("mobile"), "Recharge"));
    }

    static Response dth(Request req) {
        String reply = recharge(agent(req, "username", "uniqueid"), req, "DTH", req.param("dthname"),
                req.param("dthno"), "DTH Recharge");
        Map<String, Object> s = subscriber(req.param("dthname"), req.param("dthno"));
        if (s != null && reply.contains("Successful")) {
            s.put("balance", money(Double.parseDouble((String) s.get("balance")) + amount(req)));
        }
        return Response.text(reply);
    }

    static Response landline(Request req) {
        return Response.text(recharge(agent(req, "username", "uniqueid"), req, "Landline", req.param("pid"),
                req.param("landlineno"), "Bill Payment"));
    }

    /** AES request and reply; mobile carries the consumer number. */
    static Response utility(Request req) {
        if (!req.encrypted) return Response.status(400, "utility.aspx expects an encrypted body");
        return Response.aes(recharge(agent(req, "username", "uniqueid"), req, "Utility", req.param("pidname"),
                req.param("mobile"), "Bill Payment"));
    }

    static Map<String, Object> subscriber(String operator, String dth) {
        for (Map<String, Object> s : State.records("dth_subscribers")) {
            if (s.get("operator").equals(operator) && s.get("dth").equals(dth.trim())) return s;
        }
        return null;
    }

    /** "1|mobile|name|balance|status|next recharge|plan|monthly", or "0|..." (no digit 1) when unknown. */
    static Response dthInfo(Request req) {
        Map<String, Object> s = State.userByUid(req.param("uid")) == null ? null
                : subscriber(req.param("operator"), req.param("dth"));
        if (s == null) return Response.text("0|No Record Found");
        return Response.text(String.join("|", "1", (String) s.get("mobile"), (String) s.get("name"),
                (String) s.get("balance"), (String) s.get("status"), (String) s.get("next_recharge"),
                (String) s.get("plan"), (String) s.get("monthly")));
    }

    static Map<String, Object> bill(String provider, String acid) {
        for (Map<String, Object> b : State.records("bills")) {
            if (b.get("provider").equals(provider) && b.get("acid").equals(acid.trim())) return b;
        }
        return null;
    }

    /** id, acid, provider, mobile: "0" for no bill due, else status|part|allowed|due|check|paid|id|date|name. */
    static Response getBill(Request req) {
        if (State.userByUid(req.param("id")) == null) return Response.text("false|false|Invalid user|0|0|0|0|0|0");
        Map<String, Object> b = bill(req.param("provider"), req.param("acid"));
        if (b == null || Double.parseDouble((String) b.get("amount")) <= 0) return Response.text("0");
        String due = (String) b.get("due");
        boolean allowed = due.compareTo(LocalDateTime.now().toLocalDate().toString()) >= 0;
        return Response.text(String.join("|", "true", (String) b.get("part_payment"), String.valueOf(allowed),
                (String) b.get("amount"), "0", "0", (String) b.get("bbps_id"), due, (String) b.get("name")));
    }

    /** id, mobile (account), amount, provider, refno: "0|message" when paid, "1|reason" otherwise. */
    static Response payBill(Request req) {
        State.User u = State.userByUid(req.param("id"));
        Map<String, Object> b = bill(req.param("provider"), req.param("mobile"));
        if (u == null) return Response.text("1|Invalid user");
        if (b == null) return Response.text("1|No bill due for this account");
        double due = Double.parseDouble((String) b.get("amount"));
        double amount = amount(req);
        if (amount < 0 || amount > due || (!"true".equals(b.get("part_payment")) && amount != due)) {
            return Response.text("1|Invalid amount");
        }
        if (amount > u.balance) return Response.text("1|Insufficient balance");
        String tid = debit(u, amount, "BBPS", (String) b.get("operator"), req.param("mobile").trim());
        b.put("amount", money(due - amount));
        return Response.text("0|Bill Paid Successfully. Ref " + tid);
    }

    /** umobile, pid (24 UDIO, 23 Bookmyshow), skey: a new wallet session in the 9th of 13 desc fields. */
    static Response walletCustomer(Request req) {
        State.User u = State.user(req.param("umobile"));
        if (u == null || !u.session.equals(req.param("skey"))) return Response.xml("root", "id", "101", "desc", "Invalid session");
        String sid = "WS" + State.newId();
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("uid", u.uid);
        s.put("pid", req.param("pid"));
        s.put("sid", sid);
        State.records("wallet_sessions").add(s);
        return Response.xml("root", "id", "000", "desc", String.join("|", u.name, u.mobile, money(u.balance), u.uid,
                u.mobile, "NA", u.email, u.mobile, sid, State.newId(), State.digits(6), "Success", State.newId()));
    }

    static Response walletRefill(Request req) {
        State.User u = State.userByUid(req.param("uniqueid"));
        boolean session = false;
        for (Map<String, Object> s : State.records("wallet_sessions")) {
            session |= u != null && s.get("uid").equals(u.uid) && s.get("sid").equals(req.param("sid"));
        }
        if (!session) return Response.xml("root", "id", "102", "desc", "Wallet session expired");
        return refill(u, req, req.param("pid").equals("23") ? "Bookmyshow" : "UDIO");
    }

    static Response mobikwikRefill(Request req) {
        return refill(State.userByUid(req.param("uniqueid")), req, "Mobikwik");
    }

    static Response refill(State.User u, Request req, String wallet) {
        if (u == null || !u.session.equals(req.param("skey"))) return Response.xml("root", "id", "101", "desc", "Invalid session");
        if (!req.param("mobile").trim().matches("[0-9]{10}")) return Response.xml("root", "id", "103", "desc", "Invalid mobile number");
        double amount = amount(req);
        if (amount < 0) return Response.xml("root", "id", "104", "desc", "Invalid amount");
        if (amount > u.balance) return Response.xml("root", "id", "105", "desc", "Insufficient balance");
        String tid = debit(u, amount, "Wallet", wallet, req.param("mobile").trim());
        return Response.xml("root", "id", "000", "desc", wallet + " wallet of " + req.param("mobile").trim()
                + " recharged with Rs " + money(amount) + ". Txn " + tid);
    }

    /** The agent's transactions dated from..to (yyyy-MM-dd, both days included), oldest first. */
    static List<Map<String, Object>> history(State.User u, String from, String to) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> t : State.records(RECORDS)) {
            String day = ((String) t.get("date")).substring(0, 10);
            if (t.get("uid").equals(u.uid) && day.compareTo(from.trim()) >= 0 && day.compareTo(to.trim()) <= 0) list.add(t);
        }
        return list;
    }

    /** unique_id, from_date, to_date: {status, message, data:[{Particular, OldCredit, AddCredit, Balance, Date}]}. */
    static Response ledger(Request req) {
        State.User u = State.userByUid(req.param("unique_id"));
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map<String, Object> t : u == null ? new ArrayList<Map<String, Object>>() : history(u, req.param("from_date"), req.param("to_date"))) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("Particular", t.get("service") + " " + t.get("operator") + " " + t.get("number") + " " + t.get("tid"));
            row.put("OldCredit", t.get("oldbal"));
            row.put("AddCredit", "-" + t.get("amount"));
            row.put("Balance", t.get("newbal"));
            row.put("Date", t.get("date"));
            data.add(row);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", u != null);
        reply.put("message", u == null ? "Invalid user" : data.isEmpty() ? "No Record Found" : "Success");
        reply.put("data", data);
        return Response.json(reply);
    }

    /** username, uniqueid, fromdate, todate, skey: root elements newest first, or "No Data Found". */
    static Response report(Request req) {
        State.User u = agent(req, "username", "uniqueid");
        if (u == null) return Response.text("Invalid Session");
        List<Map<String, Object>> list = history(u, req.param("fromdate"), req.param("todate"));
        if (list.isEmpty()) return Response.text("No Data Found");
        StringBuilder sb = new StringBuilder("<NewDataSet>");
        for (int i = list.size() - 1; i >= 0; i--) {
            Map<String, Object> t = list.get(i);
            sb.append(Response.element("root", "region", t.get("service") + " " + t.get("operator"),
                    "mobile", (String) t.get("number"), "damount", (String) t.get("amount"), "tid", (String) t.get("tid"),
                    "date", (String) t.get("date"), "result", (String) t.get("result"), "BANK", "N", "BENE", "N"));
        }
        return Response.text(sb.append("</NewDataSet>").toString());
    }
}
