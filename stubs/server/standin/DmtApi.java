// Stand-in handlers for the money transfer (DMT) remitter, beneficiary and transfer endpoints.
package standin;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class DmtApi {
    /** The page every provider's dmt_base_url ends in (stubs/data/dmt.json); the app posts all DMT functions there. */
    static final String SERVICE = "/dmtservice.aspx";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(Routes r) {
        r.on("/uvapay/dmt_menu", DmtApi::menu);
        r.fn(SERVICE, "searchremitter", DmtApi::searchRemitter);
        r.fn(SERVICE, "createremitter", DmtApi::createRemitter);
        r.fn(SERVICE, "rotp", DmtApi::verifyRemitter);
        r.fn(SERVICE, "beneficiarylist", DmtApi::beneficiaryList);
        r.fn(SERVICE, "searchbeneficiary", DmtApi::searchBeneficiary);
        r.fn(SERVICE, "banklist", DmtApi::bankList);
        r.fn(SERVICE, "beneverify", DmtApi::verifyAccount);
        r.fn(SERVICE, "createbeneficiary", DmtApi::createBeneficiary);
        r.fn(SERVICE, "DMT2", DmtApi::transfer);
        r.fn(SERVICE, "DMT2NEFT", DmtApi::transfer);
        r.fn(SERVICE, "GETCHARGE", DmtApi::charges);
        r.on("/getdmtcdr.aspx", DmtApi::history);
        r.on("/getdmtcdrrefund.aspx", DmtApi::refunds);
        r.on("/cdr_status.aspx", DmtApi::status);
        r.on("/inbox.aspx", DmtApi::ticket);
    }

    /** user_id, parent_menu: {"status":true,"data":[providers of that menu]}, or status false. */
    static Response menu(Request req) {
        Map<String, Object> reply = new LinkedHashMap<>();
        List<Map<String, Object>> data = new ArrayList<>();
        String parent = req.param("parent_menu").isEmpty() ? "1" : req.param("parent_menu");
        if (State.userByUid(req.param("user_id")) != null) {
            for (Map<String, Object> s : State.records("dmt_menu")) {
                if (parent.equals(str(s, "parent_menu"))) data.add(s);
            }
        }
        reply.put("status", !data.isEmpty());
        if (data.isEmpty()) reply.put("message", "No money transfer service available");
        else reply.put("data", data);
        return Response.json(reply);
    }

    /** rmobile: id 0 with "name||remaining limit", id 1 when not registered, id 2 on an error. */
    static Response searchRemitter(Request req) {
        if (agent(req) == null) return fail("Invalid user session");
        String mobile = req.param("rmobile").trim();
        if (!mobile.matches("[0-9]{10}")) return fail("Invalid remitter mobile number");
        Map<String, Object> rem = remitter(mobile);
        if (rem == null) return Response.xml("root", "id", "1", "desc", "Remitter not registered");
        return Response.xml("root", "id", "0", "desc", str(rem, "name") + "||" + money(remaining(rem)));
    }

    /** rmobile, rfname, rlname: a pending remitter and an OTP by SMS (id 1), or id 2. */
    static Response createRemitter(Request req) {
        State.User u = agent(req);
        if (u == null) return fail("Invalid user session");
        String mobile = req.param("rmobile").trim();
        if (!mobile.matches("[0-9]{10}")) return fail("Invalid remitter mobile number");
        if (req.param("rfname").trim().isEmpty()) return fail("Remitter name is required");
        if (remitter(mobile) != null) return fail("Remitter already registered");
        Map<String, Object> rem = find("dmt_remitters", "mobile", mobile);
        if (rem == null) {
            rem = new LinkedHashMap<>();
            State.records("dmt_remitters").add(rem);
        }
        rem.put("mobile", mobile);
        rem.put("name", name(req.param("rfname"), req.param("rlname")));
        rem.put("limit", "25000");
        rem.put("verified", "N");
        rem.put("agent", u.uid);
        State.newOtp(mobile);
        return Response.xml("root", "id", "1", "desc", "OTP sent to remitter mobile number");
    }

    /** rmobile, otp: id 0 once the OTP sent by createremitter matches, else id 2. */
    static Response verifyRemitter(Request req) {
        if (agent(req) == null) return fail("Invalid user session");
        String mobile = req.param("rmobile").trim();
        Map<String, Object> rem = find("dmt_remitters", "mobile", mobile);
        if (rem == null || "Y".equals(str(rem, "verified"))) return fail("No pending registration for this remitter");
        if (!State.checkOtp(mobile, req.param("otp").trim())) return fail("Invalid OTP");
        State.takeVerified(mobile);
        rem.put("verified", "Y");
        return Response.xml("root", "id", "0", "desc", "Remitter registered successfully");
    }

    /** rmobile: the remitter's beneficiaries as banklist elements (none: an empty root). */
    static Response beneficiaryList(Request req) {
        StringBuilder sb = new StringBuilder("<root>");
        if (agent(req) != null) {
            for (Map<String, Object> b : State.records("dmt_beneficiaries")) {
                if (!req.param("rmobile").trim().equals(str(b, "remitter"))) continue;
                sb.append(Response.element("banklist", "meb_beni_id", str(b, "id"),
                        "bname", str(b, "mobile") + "-" + str(b, "name"), "meb_bankname", str(b, "bank")));
            }
        }
        return Response.text(sb.append("</root>").toString());
    }

    /** beneid: "name|||account|||bank" in desc. */
    static Response searchBeneficiary(Request req) {
        Map<String, Object> b = agent(req) == null ? null : find("dmt_beneficiaries", "id", req.param("beneid").trim());
        if (b == null) return Response.xml("root", "otpstatus", "0", "desc", "Beneficiary not found");
        return Response.xml("root", "otpstatus", "1",
                "desc", str(b, "name") + "|||" + str(b, "account") + "|||" + str(b, "bank"));
    }

    static Response bankList(Request req) {
        StringBuilder sb = new StringBuilder("<root>");
        if (agent(req) != null) {
            for (Map<String, Object> b : State.records("dmt_banks")) {
                sb.append(Response.element("banklist", "bank_name", str(b, "bank_name"), "bank_code", str(b, "bank_code")));
            }
        }
        return Response.text(sb.append("</root>").toString());
    }

    /** account, ifsc: the account holder's name as the bank has it ("name||reference"), or id 2. */
    static Response verifyAccount(Request req) {
        if (agent(req) == null) return fail("Invalid user session");
        Map<String, Object> acc = account(req.param("account").trim(), req.param("ifsc").trim());
        if (acc == null) return fail("Account not found at the bank");
        return Response.xml("root", "id", "0", "desc", str(acc, "name") + "||REF" + State.newId());
    }

    /** rmobile, bmobile, bfname, blname, account, bankcode, ifsc, vname: a new beneficiary of a registered remitter. */
    static Response createBeneficiary(Request req) {
        if (agent(req) == null) return fail("Invalid user session");
        String remitter = req.param("rmobile").trim();
        String account = req.param("account").trim();
        Map<String, Object> bank = find("dmt_banks", "bank_code", req.param("bankcode").trim());
        if (remitter(remitter) == null) return fail("Remitter not registered");
        if (!req.param("bmobile").trim().matches("[0-9]{10}")) return fail("Invalid beneficiary mobile number");
        if (req.param("bfname").trim().isEmpty()) return fail("Beneficiary name is required");
        if (bank == null) return fail("Please select a valid bank");
        if (!account.matches("[0-9]{6,20}")) return fail("Invalid account number");
        if (req.param("ifsc").trim().length() != 11) return fail("Invalid IFSC code");
        for (Map<String, Object> b : State.records("dmt_beneficiaries")) {
            if (remitter.equals(str(b, "remitter")) && account.equals(str(b, "account"))) return fail("Beneficiary already exists");
        }
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("id", State.newId());
        b.put("remitter", remitter);
        b.put("mobile", req.param("bmobile").trim());
        b.put("name", name(req.param("bfname"), req.param("blname")));
        b.put("account", account);
        b.put("bank", str(bank, "bank_name"));
        b.put("bankcode", str(bank, "bank_code"));
        b.put("ifsc", req.param("ifsc").trim());
        b.put("vname", req.param("vname"));
        State.records("dmt_beneficiaries").add(b);
        return Response.xml("root", "id", "0", "desc", "Beneficiary Added Successfully");
    }

    /**
     * DMT2 (IMPS) / DMT2NEFT: one part of at most 5000 to a beneficiary of the remitter. otp is the agent's MPIN.
     * The wallet pays amount + charge; IMPS answers "message||txnid||name", NEFT "message||txnid||0" (processing).
     */
    static Response transfer(Request req) {
        State.User u = agent(req);
        if (u == null) return fail("Invalid user session");
        if (!u.mpin.equals(req.param("otp").trim())) return fail("Invalid I-PIN");
        Map<String, Object> rem = remitter(req.param("rmobile").trim());
        if (rem == null) return fail("Remitter not registered");
        Map<String, Object> b = find("dmt_beneficiaries", "id", req.param("beneid").trim());
        if (b == null || !str(rem, "mobile").equals(str(b, "remitter")) || !str(b, "account").equals(req.param("account").trim())) {
            return fail("Invalid beneficiary");
        }
        boolean neft = req.param("function").equalsIgnoreCase("DMT2NEFT");
        String ifsc = req.param("IFSC").trim();
        if (neft && (ifsc.length() != 11)) return fail("Invalid IFSC code");
        int amount;
        try {
            amount = Integer.parseInt(req.param("amount").trim());
        } catch (NumberFormatException e) {
            return fail("Invalid amount");
        }
        if (amount < 1 || amount > 5000) return fail("Amount must be between 1 and 5000 per transaction");
        if (amount > remaining(rem)) return fail("Amount exceeds remitter limit. Available limit: " + money(remaining(rem)));
        double charge = charge(amount);
        if (u.balance < amount + charge) return fail("Insufficient Balance");
        u.balance -= amount + charge;
        String txnid = "DMT" + State.newId();
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("uid", u.uid);
        t.put("txnid", txnid);
        t.put("remitter", str(rem, "mobile"));
        t.put("beneid", str(b, "id"));
        t.put("bank", str(b, "bank"));
        t.put("account", str(b, "account"));
        t.put("ifsc", neft ? ifsc : str(b, "ifsc"));
        t.put("type", neft ? "NEFT" : "IMPS");
        t.put("amount", String.valueOf(amount));
        t.put("charge", money(charge));
        t.put("time", LocalDateTime.now().format(TIME));
        t.put("status", neft ? "Pending" : "Success");
        t.put("provider", req.path);
        State.records("dmt_transfers").add(t);
        if (neft) return Response.xml("root", "id", "0", "desc", "NEFT request accepted||" + txnid + "||0");
        return Response.xml("root", "id", "0", "desc", "Transaction Successful||" + txnid + "||" + str(b, "name"));
    }

    /** The charge slabs (RANGE1, RANGE2, CHARGES, TYPE Flat/Percent). */
    static Response charges(Request req) {
        StringBuilder sb = new StringBuilder("<root>");
        if (agent(req) != null) {
            for (Map<String, Object> c : State.records("dmt_charges")) {
                sb.append(Response.element("banklist", "RANGE1", str(c, "RANGE1"), "RANGE2", str(c, "RANGE2"),
                        "CHARGES", str(c, "CHARGES"), "TYPE", str(c, "TYPE")));
            }
        }
        return Response.text(sb.append("</root>").toString());
    }

    /** username, uniqueid, skey: the agent's transfers, newest first, AES-encrypted lines; "Transaction Fail" if none. */
    static Response history(Request req) {
        return report(req, false);
    }

    /** As history, for the transfers in refund. */
    static Response refunds(Request req) {
        return report(req, true);
    }

    private static Response report(Request req, boolean refundsOnly) {
        State.User u = agent(req);
        StringBuilder sb = new StringBuilder();
        List<Map<String, Object>> all = State.records("dmt_transfers");
        for (int i = all.size() - 1; u != null && i >= 0; i--) {
            Map<String, Object> t = all.get(i);
            if (!u.uid.equals(str(t, "uid")) || (refundsOnly && !str(t, "status").startsWith("Refund"))) continue;
            if (sb.length() > 0) sb.append('\n');
            sb.append(String.join("|", str(t, "bank"), str(t, "txnid"), str(t, "type"), str(t, "amount"),
                    str(t, "time"), str(t, "status"), str(t, "account")));
        }
        return Response.aes(sb.length() == 0 ? "Transaction Fail" : sb.toString());
    }

    /** username, uniqueid, tid, skey (plain): "bank|account|type|amount|time|status|tid", or "N". */
    static Response status(Request req) {
        State.User u = agent(req);
        Map<String, Object> t = find("dmt_transfers", "txnid", req.param("tid").trim());
        if (u == null || t == null || !u.uid.equals(str(t, "uid"))) return Response.text("N");
        return Response.text(String.join("|", str(t, "bank"), str(t, "account"), str(t, "type"), str(t, "amount"),
                str(t, "time"), str(t, "status"), str(t, "txnid")));
    }

    /** GET message=BCT*tid, mobile: raises (once) a complaint ticket on the agent's transfer; the answer is the SMS text. */
    static Response ticket(Request req) {
        String message = req.param("message").trim();
        State.User u = State.user(req.param("mobile"));
        if (!message.toUpperCase(Locale.ROOT).startsWith("BCT*")) return Response.text("Invalid command");
        if (u == null) return Response.text("Mobile number not registered");
        String tid = message.substring(4).trim();
        Map<String, Object> t = find("dmt_transfers", "txnid", tid);
        if (t == null) t = find(RechargeApi.RECORDS, "tid", tid);
        if (t == null || !u.uid.equals(str(t, "uid"))) return Response.text("Invalid Transaction ID " + tid);
        Map<String, Object> old = find("dmt_tickets", "txnid", tid);
        if (old != null) return Response.text("Ticket already raised for " + tid + ". Ticket No " + str(old, "ticket"));
        Map<String, Object> k = new LinkedHashMap<>();
        k.put("ticket", State.newId());
        k.put("txnid", tid);
        k.put("uid", u.uid);
        k.put("time", LocalDateTime.now().format(TIME));
        State.records("dmt_tickets").add(k);
        String text = "Ticket raised successfully for " + tid + ". Ticket No " + str(k, "ticket");
        State.sms(u.mobile, text);
        return Response.text(text);
    }

    /** The agent of uniqueid, when username (if sent) is its mobile and skey (if sent) its session; else null. */
    private static State.User agent(Request req) {
        State.User u = State.userByUid(req.param("uniqueid"));
        if (u == null) return null;
        if (!req.param("username").isEmpty() && !req.param("username").trim().equals(u.mobile)) return null;
        if (!req.param("skey").isEmpty() && !req.param("skey").trim().equals(u.session)) return null;
        return u;
    }

    /** A registered (OTP-verified) remitter, or null. */
    private static Map<String, Object> remitter(String mobile) {
        Map<String, Object> r = find("dmt_remitters", "mobile", mobile);
        return r != null && "Y".equals(str(r, "verified")) ? r : null;
    }

    /** The monthly limit less this month's transfers that have not failed or been refunded. */
    private static double remaining(Map<String, Object> rem) {
        String month = LocalDateTime.now().format(TIME).substring(0, 7);
        double used = 0;
        for (Map<String, Object> t : State.records("dmt_transfers")) {
            String status = str(t, "status");
            if (str(rem, "mobile").equals(str(t, "remitter")) && str(t, "time").startsWith(month)
                    && !status.equals("Fail") && !status.equals("Refunded")) {
                used += Double.parseDouble(str(t, "amount"));
            }
        }
        return Double.parseDouble(str(rem, "limit")) - used;
    }

    private static Map<String, Object> account(String account, String ifsc) {
        for (Map<String, Object> a : State.records("dmt_accounts")) {
            if (account.equals(str(a, "account")) && ifsc.length() >= 4 && str(a, "ifsc").startsWith(ifsc.substring(0, 4))) return a;
        }
        return null;
    }

    /** The charge of the slab the amount falls in: Flat rupees or Percent of the amount. */
    private static double charge(int amount) {
        for (Map<String, Object> c : State.records("dmt_charges")) {
            if (amount >= Double.parseDouble(str(c, "RANGE1")) && amount <= Double.parseDouble(str(c, "RANGE2"))) {
                double v = Double.parseDouble(str(c, "CHARGES"));
                return str(c, "TYPE").equalsIgnoreCase("Percent") ? Math.round(amount * v) / 100.0 : v;
            }
        }
        return 0;
    }

    private static Map<String, Object> find(String kind, String key, String value) {
        for (Map<String, Object> r : State.records(kind)) {
            if (value.equals(str(r, key))) return r;
        }
        return null;
    }

    private static String str(Map<String, Object> r, String key) {
        Object v = r.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    private static String name(String first, String last) {
        return (first.trim() + " " + last.trim()).trim();
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static Response fail(String desc) {
        return Response.xml("root", "id", "2", "desc", desc);
    }
}
