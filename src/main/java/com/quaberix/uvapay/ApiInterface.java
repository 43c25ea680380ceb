/*
 * Declares the Retrofit endpoints the app calls over HTTP POST. Each method maps to a path
 * relative to the base URL of the Retrofit instance that creates it. Callers get an implementation
 * through Retrofit.create and then execute or enqueue the Call it returns. Form methods send each
 * @Field as one key of an application/x-www-form-urlencoded body. Multipart methods send named
 * text parts plus file parts that carry their own headers, and @Body methods send a body the
 * caller built, unchanged. The return type decides decoding: ResponseBody gives the raw stream,
 * String gives the text, and the model types need a converter that can map the reply into them.
 */
package com.quaberix.uvapay;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ApiInterface {

    /* Health Status */

    @FormUrlEncoded
    @POST("uvapay_service")
    Call<ResponseBody> ServiceStatus(@Field(value = "service_name") String _service);


    /* FCM Register */

    @FormUrlEncoded
    @POST("fcm_register.php")
    Call<ServerResponse> FcmRegister(@Field(value = "unique_id") String unique_id,
                                     @Field(value = "latitude") String latitude,
                                     @Field(value = "longitude") String longitude,
                                     @Field(value = "fcm_token") String fcm_token,
                                     @Field(value = "imei") String _IMEI);

    /* API Report */

    @FormUrlEncoded
    @POST("api_report.php")
    Call<ServerResponse> ApiReport(@Field(value = "api_param") String api_param,
                                   @Field(value = "api_url") String api_url,
                                   @Field(value = "server_response") String server_response);



    /* KYC Module */

    @Multipart
    @POST("image_upload.php")
    Call<ServerResponse> uploadKYC(@Part("firm_name") RequestBody _firm_name,
                                      @Part("mobile_number") RequestBody _mobile_number,
                                      @Part("owner_name") RequestBody _owner,
                                      @Part("aadhaar_number") RequestBody _aadhaar_no,
                                      @Part("aadhaar_name") RequestBody _aadhaar_name,
                                      @Part("pan_name") RequestBody _pan_name,
                                      @Part("pan_no") RequestBody _pan_no,
                                      @Part("address") RequestBody _address,
                                      @Part MultipartBody.Part shop,
                                      @Part MultipartBody.Part owner,
                                      @Part MultipartBody.Part aadhaar,
                                      @Part MultipartBody.Part privacy,
                                      @Part MultipartBody.Part cheque,
                                      @Part("agent_id") RequestBody _agent_id);


    /* mPOS Module */
    @Multipart
    @POST("mpos.php")
    Call<ServerResponse> uploadMPOS(@Part("firm_name") RequestBody _firm_name,
                                   @Part("mobile_number") RequestBody _mobile_number,
                                   @Part("owner_name") RequestBody _owner,
                                   @Part("aadhaar_number") RequestBody _aadhaar_no,
                                   @Part("aadhaar_name") RequestBody _aadhaar_name,
                                   @Part("pan_name") RequestBody _pan_name,
                                   @Part("pan_no") RequestBody _pan_no,
                                   @Part("address") RequestBody _address,
                                   @Part MultipartBody.Part shop,
                                   @Part MultipartBody.Part owner,
                                   @Part MultipartBody.Part aadhaar,
                                   @Part MultipartBody.Part privacy,
                                   @Part MultipartBody.Part cheque,
                                   @Part("agent_id") RequestBody _agent_id);



    /* Initial Payout APIs */

    @FormUrlEncoded
    @POST("aeps_payout_service")
    Call<ResponseBody> payoutService(@Field(value = "service_name") String service_name);



    /* User Ledger */

    @FormUrlEncoded
    @POST("user_ledger")
    Call<LedgerResponse> getUserLedger(@Field(value = "unique_id") String _unique_id,
                                      @Field(value = "from_date") String _from_date,
                                      @Field(value = "to_date") String _to_date);



    /* Payout Beneficiary List */

    @FormUrlEncoded
    @POST("payout_beneficiarylist")
    Call<PayoutBenefResponse> getPayoutBeneficiaryList(@Field(value = "unique_id") String unique_id);



    /* Payout */

    @FormUrlEncoded
    @POST("payout")
    Call<PayoutResponse> payoutAEPS(@Field(value = "user_unique_id") String user_unique_id,
                                    @Field(value = "account_number") String account_number,
                                    @Field(value = "ifsc_code") String ifsc_code,
                                    @Field(value = "payout_amnt") String payout_amnt,
                                    @Field(value = "amount") String amount,
                                    @Field(value = "service_charge") String service_charge,
                                    @Field(value = "transfer_mode") String transfer_mode,
                                    @Field(value = "customer_name") String customer_name,
                                    @Field(value = "customer_mob_no") String customer_mob_no,
                                    @Field(value = "customer_email") String customer_email);



    /* AEPS History */

    @FormUrlEncoded
    @POST("aeps_history")
    Call<ResponseBody> getAepsHistory(@Field(value = "unique_id") String unique_id);



    /* UPI Request */

    @FormUrlEncoded
    @POST("upi_load_request.php")
    Call<ServerResponse> UPIuploadLoadRequest(@Field(value = "uniqid") String _uniqId,
                                           @Field(value = "transaction_id") String _transactionId,
                                           @Field(value = "type") String _type,
                                           @Field(value = "bank") String _bank,
                                           @Field(value = "amount") String _amount);



    /* Load Request Module */

    @Multipart
    @POST("load_request.php")
    Call<ServerResponse> uploadLoadRequest(@Part("uniqid") RequestBody _uniqid,
                                           @Part("transaction_id") RequestBody _transactionId,
                                           @Part("type") RequestBody _type,
                                           @Part("bank") RequestBody _bankName,
                                           @Part("amount") RequestBody _amount,
                                           @Part MultipartBody.Part file);



    /* initialize Transaction */

    @FormUrlEncoded
    @POST("aeps_initialize.php")
    Call<ServerResponse> InitialSavetoourServer(@Field(value = "login_id") String loginid,
                                                @Field(value = "unique_id") String uniqueid,
                                                @Field(value = "transaction_id") String txnid,
                                                @Field(value = "transaction_amount") String amount,
                                                @Field(value = "aeps_usermobno") String aeps_usermobno,
                                                @Field(value = "aadhaar_unique_id") String aadhaar_unique_id,
                                                @Field(value = "agent_id") String agentid);



    /* Transaction Server */

    @FormUrlEncoded
    @POST("transaction_api.php")
    Call<ServerResponse> SavetoourServer(@Field(value = "login_id") String loginid,
                                         @Field(value = "unique_id") String uniqueid,
                                         @Field(value = "transaction_type") String txntype,
                                         @Field(value = "transaction_status") String txnstatus,
                                         @Field(value = "transaction_desc") String txndesc,
                                         @Field(value = "transaction_id") String txnid,
                                         @Field(value = "response_amount") String amount,
                                         @Field(value = "bank_rnid") String rnid,
                                         @Field(value = "transaction_amount") String txnamount,
                                         @Field(value = "session_key") String sessionkey,
                                         @Field(value = "aeps_usermobno") String aeps_usermobno,
                                         @Field(value = "aadhaar_unique_id") String aadhaar_unique_id,
                                         @Field(value = "agent_id") String agentid);




    /**
     * Form-encoded payment that sends six keys: id, mobile, amount, provider, refno and acid.
     * LoadBalance and BillPay reach the same path with a body the caller builds. The reply comes
     * back as plain text for the caller to parse, and a String return type only works if the
     * Retrofit instance has a converter that can produce String.
     */
    @FormUrlEncoded
    @POST("bses_util.aspx")
    Call<String> PayBill(@Field(value = "id") String usersuniqid, @Field(value = "mobile") String mobile, @Field(value = "amount") String amount,
                         @Field(value = "provider") String provider, @Field(value = "refno") String refno, @Field(value = "acid") String acid);


    /**
     * Form-encoded bill lookup with the keys id, acid and provider. BillDetailsNew posts to the
     * same path but takes a prebuilt body, which lets the caller add keys such as mobile, as
     * BBPS_BillRequest does. The text reply is returned without decoding.
     */
    @FormUrlEncoded
    @POST("getbill_util.aspx")
    Call<String> GetBillDetails(@Field(value = "id") String userunique,
                                @Field(value = "acid") String acid,
                                @Field(value = "provider") String provider);



    /* Fingpay Module */
    @FormUrlEncoded
    @POST("aeps_be")
    Call<String> FingpayBE(@Field(value = "trnTimestamp") String timestamp, @Field(value = "hash") String hash, @Field(value = "deviceIMEI") String deviceIMEI, @Field(value = "eskey") String esKey, @Field(value = "req_body") String req_body, @Field(value = "transaction_id") String fpId, @Field(value = "aadhaar_unique_id") String aadhaar_unique_id,
                                          @Field(value = "agent_id") String agentid,
                                          @Field(value = "session_key") String sessionkey,
                                          @Field(value = "aeps_usermobno") String aeps_usermobno,
                                          @Field(value = "login_id") String loginid,
                                          @Field(value = "unique_id") String uniqueid,
                                          @Field(value = "latitude") String latitude,
                                          @Field(value = "longitude") String longitude,
                                          @Field(value = "customer_id") String customer_id);

    /**
     * Takes the same fifteen keys in the same order as the preceding method and differs from it
     * only in the path. A caller switching between the two changes only the method name, and a key
     * added to one is not added to the other.
     */
    @FormUrlEncoded
    @POST("aeps_cw")
    Call<String> FingpayCW(@Field(value = "trnTimestamp") String timestamp, @Field(value = "hash") String hash, @Field(value = "deviceIMEI") String deviceIMEI, @Field(value = "eskey") String esKey, @Field(value = "req_body") String req_body, @Field(value = "transaction_id") String fpId, @Field(value = "aadhaar_unique_id") String aadhaar_unique_id,
                                          @Field(value = "agent_id") String agentid,
                                          @Field(value = "session_key") String sessionkey,
                                          @Field(value = "aeps_usermobno") String aeps_usermobno,
                                          @Field(value = "login_id") String loginid,
                                          @Field(value = "unique_id") String uniqueid,
                                          @Field(value = "latitude") String latitude,
                                          @Field(value = "longitude") String longitude,
                                          @Field(value = "customer_id") String customer_id);


    /**
     * The body goes out as given, with the caller's media type. The interface adds no keys, so the
     * caller must put every field into the payload itself.
     */
    @POST("bses_util.aspx")
    Call<String> LoadBalance(@Body RequestBody requestBody);

    @POST("upipay.aspx")
    Call<String> InitUPI(@Body RequestBody requestBody);


    /**
     * Raw-body twin of GetBillDetails on the same path. BBPS_BillRequest sends it a text/plain
     * body of id, acid, provider and mobile pairs joined with &. It gets back either a
     * pipe-separated record or the single text 0, which that screen treats as no bill data.
     */
    @POST("getbill_util.aspx")
    Call<String> BillDetailsNew(@Body RequestBody requestBody);


    /**
     * Raw body in, text out, on a path of its own. Nothing in this interface links it to InitUPI,
     * so any ordering of the two calls is up to the caller.
     */
    @POST("upipaypayment.aspx")
    Call<String> GetUPIResult(@Body RequestBody requestBody);

    /**
     * Third method on bses_util.aspx, next to PayBill and LoadBalance. Its signature matches
     * LoadBalance exactly, so the two send identical requests and differ only in the name used at
     * the call site.
     */
    @POST("bses_util.aspx")
    Call<String> BillPay(@Body RequestBody requestBody);

    /* Loans */
    @Multipart
    @POST("aeps_loanapply.php")
    Call<ServerResponse> uploadLoanDocs(@Part("loan_amount") RequestBody _rloanamount,
                                            @Part("firm_name") RequestBody _firm_name,
                                            @Part("mobile_number") RequestBody _mobile_number,
                                            @Part("owner_name") RequestBody _owner,
                                            @Part("aadhaar_number") RequestBody _aadhaar_no,
                                            @Part("aadhaar_name") RequestBody _aadhaar_name,
                                            @Part("pan_name") RequestBody _pan_name,
                                            @Part("pan_no") RequestBody _pan_no,
                                            @Part("address") RequestBody _address,
                                            @Part("pincode") RequestBody _pincode,
                                            @Part MultipartBody.Part shop,
                                            @Part MultipartBody.Part owner,
                                            @Part MultipartBody.Part aadhaar,
                                            @Part MultipartBody.Part privacy,
                                            @Part MultipartBody.Part cheque,
                                            @Part("privacy_policy") RequestBody _privacy_policy);

}
