// Stand-in handlers for the distributor (retailers, balances, payment history) endpoints.
package standin;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * distapi.aspx functions of the distributor's screens. Requests are AES bodies; replies are AES-encrypted XML
 * (a NewDataSet of rows, or "No Data Found"). Balance moves between the distributor and its retailers are kept as
 * "dist_moves" records (distid, uid, mobile, name, oldcr, amount, total, mode 0 add / 1 less, remark, date, self);
 * the distributor's receipts are "dist_receipts" and its DSEs "dse" (stubs/data/dist.json).
 */
final class DistApi {
    private static final String NONE = "No Data Found";

    static void register(Routes r) {
        r.fn("/distapi.aspx", "viewretailor", DistApi::viewRetailers);
        r.fn("/distapi.aspx", "viewdse", DistApi::viewDse);
        r.fn("/distapi.aspx", "resellerpayment", DistApi::retailerHistory);
        r.fn("/distapi.aspx", "distaddbalance", DistApi::addBalance);
        r.fn("/distapi.aspx", "distpaymentlog", DistApi::paymentLog);
        r.fn("/distapi.aspx", "distpayment", DistApi::retailerPayments);
    }

    /** distid, skey, resellerid ("N" for all, else a mobile number): the distributor's retailers as viewreseller rows. */
    static Response viewRetailers(Request req) {
        State.User d = distributor(req.param("distid"), req.param("skey"));
        String filter = req.param("resellerid").trim();
        StringBuilder sb = new StringBuilder();
        for (State.User u : d == null ? new ArrayList<State.User>() : State.users()) {
            if (!d.uid.equals(u.parent) || !(filter.equals("N") || filter.equals(u.mobile))) continue;
            String[] name = (u.name + " ").split(" ", 2);
            sb.append(Response.element("viewreseller", "id", u.uid, "uniqueid", u.uid, "fname", name[0], "lname", name[1].trim(),
                    "credit", money(u.balance), "loginid", u.mobile, "mobile", u.mobile, "email", u.email, "sts", "Active", "tariff", "1"));
        }
        return reply(sb);
    }

    /** uniqueid, skey: the distributor's DSEs as viewdse rows. */
    static Response viewDse(Request req) {
        State.User d = distributor(req.param("uniqueid"), req.param("skey"));
        StringBuilder sb = new StringBuilder();
        for (Map<String, Object> e : State.records("dse")) {
            if (d == null || !d.uid.equals(e.get("distid"))) continue;
            sb.append(Response.element("viewdse", "id", str(e, "id"), "NAME", str(e, "NAME"), "credit", str(e, "credit"), "mobile", str(e, "mobile")));
        }
        return reply(sb);
    }

    /** uniqueid (a retailer), skey (its distributor's session): the retailer's balance moves, newest first, as Table rows. */
    static Response retailerHistory(Request req) {
        State.User r = State.userByUid(req.param("uniqueid"));
        State.User d = r == null ? null : distributor(r.parent, req.param("skey"));
        StringBuilder sb = new StringBuilder();
        for (Map<String, Object> m : moves(d)) {
            if (!r.uid.equals(m.get("uid"))) continue;
            sb.append(Response.element("Table", "mah_fk_userid", r.uid, "mah_createddate", str(m, "date"), "mah_remarks", str(m, "remark"),
                    "mah_credit", str(m, "amount"), "mah_modeof_credit", str(m, "mode")));
        }
        return reply(sb);
    }

    /**
     * cnfid (the distributor), skey, distributorid (the retailer), amount, modeofpay (0 add to the retailer, 1 take
     * back), remark: moves the amount and answers quaberix id 000 with the result, or 001 with the reason.
     */
    static Response addBalance(Request req) {
        State.User d = distributor(req.param("cnfid"), req.param("skey"));
        State.User r = State.userByUid(req.param("distributorid"));
        String mode = req.param("modeofpay").trim();
        double amount;
        try {
            amount = Double.parseDouble(req.param("amount").trim());
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (d == null) return result("001", "Invalid user session");
        if (r == null || !d.uid.equals(r.parent)) return result("001", "Retailer not found");
        if (!(amount > 0)) return result("001", "Invalid Amount");
        if (!mode.equals("0") && !mode.equals("1")) return result("001", "Invalid mode of payment");
        boolean add = mode.equals("0");
        if (add && amount > d.balance) return result("001", "Insufficient Balance");
        if (!add && amount > r.balance) return result("001", "Retailer balance is less than INR " + money(amount));
        double old = r.balance;
        r.balance += add ? amount : -amount;
        d.balance += add ? -amount : amount;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("distid", d.uid);
        m.put("uid", r.uid);
        m.put("mobile", r.mobile);
        m.put("name", r.name);
        m.put("oldcr", money(old));
        m.put("amount", money(amount));
        m.put("total", money(r.balance));
        m.put("mode", mode);
        m.put("remark", req.param("remark"));
        m.put("date", LocalDateTime.now().format(DmtApi.TIME));
        m.put("self", money(d.balance));
        State.records("dist_moves").add(m);
        return result("000", "INR " + money(amount) + (add ? " added to " : " taken back from ") + r.name
                + ". Retailer balance INR " + money(r.balance));
    }

    /** uniqueid, skey: the distributor's receipts (RECV) and its moves to retailers (ADD/LESS), newest first, as payment rows. */
    static Response paymentLog(Request req) {
        State.User d = distributor(req.param("uniqueid"), req.param("skey"));
        List<String[]> rows = new ArrayList<>();
        for (Map<String, Object> p : State.records("dist_receipts")) {
            if (d != null && d.uid.equals(p.get("uniqueid"))) {
                rows.add(new String[] {"0", str(p, "recv"), "RECV", str(p, "remark"), str(p, "cdate")});
            }
        }
        for (Map<String, Object> m : moves(d)) {
            rows.add(new String[] {str(m, "amount"), "0", mode(m), str(m, "remark") + " (" + str(m, "mobile") + ")", str(m, "date")});
        }
        rows.sort((a, b) -> b[4].compareTo(a[4]));
        StringBuilder sb = new StringBuilder();
        for (String[] p : rows) {
            sb.append(Response.element("payment", "credit", p[0], "recv", p[1], "modeofcredit", p[2], "remark", p[3], "cdate", p[4]));
        }
        return reply(sb);
    }

    /** uniqueid, skey: the distributor's moves to its retailers, newest first, as paymentlog rows. */
    static Response retailerPayments(Request req) {
        State.User d = distributor(req.param("uniqueid"), req.param("skey"));
        StringBuilder sb = new StringBuilder();
        for (Map<String, Object> m : moves(d)) {
            boolean add = "0".equals(m.get("mode"));
            sb.append(Response.element("paymentlog", "retailor", str(m, "mobile"), "retname", str(m, "name"), "oldcr", str(m, "oldcr"),
                    "credit", str(m, "amount"), "mah_total_credit", str(m, "total"), "receive", add ? "0" : str(m, "amount"),
                    "modehist", mode(m), "remark", str(m, "remark"), "selfamount", str(m, "self"), "indate", str(m, "date")));
        }
        return reply(sb);
    }

    /** The distributor of that uid when skey is its session, else null. */
    private static State.User distributor(String uid, String skey) {
        State.User d = State.userByUid(uid);
        return d == null || !"D".equals(d.type) || !d.session.equals(skey.trim()) ? null : d;
    }

    /** The distributor's balance moves, newest first (none for null). */
    private static List<Map<String, Object>> moves(State.User d) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> m : State.records("dist_moves")) {
            if (d != null && d.uid.equals(m.get("distid"))) list.add(0, m);
        }
        return list;
    }

    private static String mode(Map<String, Object> m) {
        return "0".equals(m.get("mode")) ? "ADD" : "LESS";
    }

    private static Response reply(StringBuilder rows) {
        return Response.aes(rows.length() == 0 ? NONE : "<NewDataSet>" + rows + "</NewDataSet>");
    }

    private static Response result(String id, String text) {
        return Response.aes(Response.element("quaberix", "id", id, "result", text));
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? "" : String.valueOf(v);
    }
}
