// Stand-in handlers for the KYC, MPOS and loan upload endpoints.
package standin;

import java.time.LocalDateTime;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Multipart uploads of the KYC screens (image_upload.php, mpos.php) and the AEPS loan screens (aeps_loanapply.php).
 * Each accepted upload is kept as a record ("kyc_uploads" with service kyc or mpos, "loan_applications"): its text
 * fields, and per file part {filename, type, size, data (Base64)}; a KYC upload also marks its user's extra
 * kyc/mpos "submitted". Replies are the app's ServerResponse JSON: {"status": bool, "message": text}.
 */
final class KycApi {
    private static final String[][] FILES = {{"owner_image", "Owner Photo"}, {"pancard_image", "PAN Card Photo"},
            {"aadhaar_image", "Aadhaar Card Photo"}, {"shop_image", "Shop Photo"}, {"bank_image", "Bank Statement"}};
    private static final String[] KYC_FIELDS = {"firm_name", "mobile_number", "owner_name", "aadhaar_number",
            "aadhaar_name", "pan_name", "pan_no", "address", "agent_id"};
    private static final String[] LOAN_FIELDS = {"loan_amount", "firm_name", "mobile_number", "owner_name",
            "aadhaar_number", "aadhaar_name", "pan_name", "pan_no", "address", "pincode", "privacy_policy"};

    static void register(Routes r) {
        r.on("/image_upload.php", req -> kyc(req, "kyc"));
        r.on("/mpos.php", req -> kyc(req, "mpos"));
        r.on("/aeps_loanapply.php", KycApi::loan);
    }

    /** The KYC of a registered agent: names, 12-digit Aadhaar, PAN, address and the five document images. */
    static Response kyc(Request req, String service) {
        String refused = missing(req, KYC_FIELDS, 8);
        State.User u = State.user(req.param("mobile_number"));
        if (refused == null && u == null) refused = "Mobile number is not registered";
        if (refused == null && !req.param("aadhaar_number").trim().matches("\\d{12}")) refused = "Invalid Aadhaar number";
        if (refused == null) refused = pan(req);
        if (refused != null) return reply(false, refused);
        Map<String, Object> rec = store(req, "kyc_uploads", KYC_FIELDS);
        rec.put("service", service);
        rec.put("uid", u.uid);
        u.extra.put(service, "submitted");
        return reply(true, "KYC documents received, id " + rec.get("id"));
    }

    /** A loan request: a positive amount, names, 10-digit mobile, PAN, address, 6-digit pincode and the five images. */
    static Response loan(Request req) {
        String refused = missing(req, LOAN_FIELDS, 10);
        if (refused == null && !(amount(req.param("loan_amount")) > 0)) refused = "Invalid loan amount";
        if (refused == null && !req.param("mobile_number").trim().matches("\\d{10}")) refused = "Invalid mobile number";
        if (refused == null) refused = pan(req);
        if (refused == null && !req.param("pincode").trim().matches("\\d{6}")) refused = "Invalid pincode";
        if (refused != null) return reply(false, refused);
        Map<String, Object> rec = store(req, "loan_applications", LOAN_FIELDS);
        rec.put("status", "pending");
        return reply(true, "Loan request " + rec.get("id") + " received");
    }

    /** The first of the first `required` fields that is empty, or the first missing or empty image; null if none. */
    private static String missing(Request req, String[] fields, int required) {
        for (int i = 0; i < required; i++) {
            if (req.param(fields[i]).trim().isEmpty()) return "Please enter " + fields[i].replace('_', ' ');
        }
        for (String[] f : FILES) {
            Request.Part p = req.files.get(f[0]);
            if (p == null || p.bytes.length == 0) return "Please upload " + f[1];
        }
        return null;
    }

    private static String pan(Request req) {
        return req.param("pan_no").trim().toUpperCase(Locale.ROOT).matches("[A-Z]{5}\\d{4}[A-Z]") ? null : "Invalid PAN number";
    }

    private static double amount(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, Object> store(Request req, String kind, String[] fields) {
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("id", State.newId());
        for (String f : fields) rec.put(f, req.param(f).trim());
        for (String[] f : FILES) {
            Request.Part p = req.files.get(f[0]);
            Map<String, Object> file = new LinkedHashMap<>();
            file.put("filename", p.filename);
            file.put("type", p.contentType);
            file.put("size", p.bytes.length);
            file.put("data", Base64.getEncoder().encodeToString(p.bytes));
            rec.put(f[0], file);
        }
        rec.put("date", LocalDateTime.now().withNano(0).toString().replace('T', ' '));
        State.records(kind).add(rec);
        return rec;
    }

    private static Response reply(boolean status, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("message", message);
        return Response.json(m);
    }
}
