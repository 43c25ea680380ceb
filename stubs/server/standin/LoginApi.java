// Stand-in handlers for login, MPIN, session, OTP, password, balance, ticker, FCM and bug-report endpoints.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class LoginApi {
    static void register(Routes r) {
        r.on("/logincheck.aspx", LoginApi::loginCheck);
        r.on("/login.aspx", LoginApi::login);
        r.fn("/mpin.aspx", "vmpin", LoginApi::verifyMpin);
        r.fn("/mpin.aspx", "sendmpin", LoginApi::sendMpin);
        r.fn("/session.aspx", "SESSION", LoginApi::session);
        r.fn("/smsotp.aspx", "GenerateOtp", LoginApi::generateOtp);
        r.fn("/smsotp.aspx", "VerifyOtp", LoginApi::verifyOtp);
        r.fn("/pass.aspx", "pwd", LoginApi::newPassword);
        r.on("/getcredit.aspx", LoginApi::credit);
        r.on("/ticker_api.php", LoginApi::ticker);
        r.on("/fcm_register.php", LoginApi::fcmRegister);
        r.on("/api_report.php", LoginApi::apiReport);
        r.fn("/distapi.aspx", "directretailor", LoginApi::directRetailer);
    }

    /** username=M: "Y|type" for a known number, "N|N" otherwise. */
    static Response loginCheck(Request req) {
        State.User u = State.user(req.param("username"));
        return Response.text(u == null ? "N|N" : "Y|" + u.type);
    }

    /** username, password: "uid|type|first last" when the password matches, else "N". */
    static Response login(Request req) {
        State.User u = State.user(req.param("username"));
        if (u == null || !u.password.equals(req.param("password"))) return Response.text("N");
        return Response.text(u.uid + "|" + u.type + "|" + u.name);
    }

    static Response verifyMpin(Request req) {
        State.User u = State.user(req.param("mobile"));
        if (u == null || !u.uid.equals(req.param("uniqueid")) || !u.mpin.equals(req.param("otp").trim())) {
            return Response.xml("root", "id", "1", "desc", "Invalid MPIN");
        }
        return Response.xml("root", "id", "0", "desc", "MPIN Verified");
    }

    static Response sendMpin(Request req) {
        State.User u = State.user(req.param("mobile"));
        if (u == null) return Response.xml("root", "id", "1", "desc", "Mobile number not registered");
        State.sms(u.mobile, "Your MPIN is " + u.mpin);
        return Response.xml("root", "id", "0", "desc", "MPIN sent to your registered mobile number");
    }

    /** uid: a new session key in desc with id "000". */
    static Response session(Request req) {
        State.User u = State.userByUid(req.param("uid"));
        if (u == null) return Response.xml("root", "id", "1", "desc", "Invalid user");
        u.session = Long.toHexString(State.RANDOM.nextLong()).toUpperCase(Locale.ROOT);
        return Response.xml("root", "id", "000", "desc", u.session);
    }

    /** mobileno: "0" sent, "1" number missing, "2" not a 10-digit number. */
    static Response generateOtp(Request req) {
        String mobile = req.param("mobileno").trim();
        if (mobile.isEmpty()) return Response.text("1");
        if (!mobile.matches("[0-9]{10}")) return Response.text("2");
        State.newOtp(mobile);
        return Response.text("0");
    }

    /** mobileno, otp: "0" verified, "1" wrong OTP, "2" missing parameters. */
    static Response verifyOtp(Request req) {
        String mobile = req.param("mobileno").trim();
        String otp = req.param("otp").trim();
        if (mobile.isEmpty() || otp.isEmpty()) return Response.text("2");
        return Response.text(State.checkOtp(mobile, otp) ? "0" : "1");
    }

    /** mobile (after a verified OTP): a new password, sent by SMS. */
    static Response newPassword(Request req) {
        State.User u = State.user(req.param("mobile"));
        if (u == null) return Response.text("N|N");
        if (!State.takeVerified(u.mobile)) {
            return Response.xml("root", "id", "1", "desc", "Mobile number not verified", "otpstatus", "0");
        }
        u.password = "P" + State.digits(7);
        State.sms(u.mobile, "Your new password is " + u.password);
        return Response.xml("root", "id", "0", "desc", "New password sent to your registered mobile number", "otpstatus", "1");
    }

    /** username, uniqueid: "balance@uid", or "N". */
    static Response credit(Request req) {
        State.User u = State.user(req.param("username"));
        if (u == null || !u.uid.equals(req.param("uniqueid"))) return Response.text("N");
        return Response.text(String.format(Locale.ROOT, "%.2f@%s", u.balance, u.uid));
    }

    static Response ticker(Request req) {
        List<Map<String, Object>> data = new ArrayList<>(State.records("ticker"));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", data.isEmpty() ? "0" : "1");
        reply.put("message", data.isEmpty() ? "No news" : "News");
        reply.put("data", data);
        return Response.json(reply);
    }

    static Response fcmRegister(Request req) {
        State.User u = State.userByUid(req.param("unique_id"));
        if (u == null) return Response.json(serverResponse(false, "Invalid user"));
        u.extra.put("fcm_token", req.param("fcm_token"));
        return Response.json(serverResponse(true, "Token updated"));
    }

    static Response apiReport(Request req) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("api_param", req.param("api_param"));
        r.put("api_url", req.param("api_url"));
        r.put("server_response", req.param("server_response"));
        State.records("api_report").add(r);
        return Response.json(serverResponse(true, "Report received"));
    }

    static Map<String, Object> serverResponse(boolean status, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("message", message);
        return m;
    }

    /** Sign-up of a retailer without distributor, after its number was verified by OTP. */
    static Response directRetailer(Request req) {
        String mobile = req.param("userid").trim();
        if (!mobile.matches("[0-9]{10}") || req.param("password").isEmpty() || req.param("fname").trim().isEmpty()) {
            return Response.text("Registration Fail: details missing");
        }
        if (State.user(mobile) != null) return Response.text("Registration Fail: mobile number already registered");
        if (!State.takeVerified(mobile)) return Response.text("Registration Fail: mobile number not verified");
        State.User u = new State.User();
        u.mobile = mobile;
        u.password = req.param("password");
        u.mpin = State.digits(4);
        u.type = "R";
        u.name = (req.param("fname").trim() + " " + req.param("lname").trim()).trim();
        u.email = req.param("email");
        u.extra.put("pancard", req.param("pancard"));
        u.extra.put("aadhaar", req.param("aadhaar"));
        u.extra.put("zip", req.param("zip"));
        State.addUser(u);
        State.sms(mobile, "Your account is ready. Password: " + u.password + " MPIN: " + u.mpin);
        return Response.text("Registration Successfull");
    }
}
