// Stand-in handlers for the KYC, MPOS and loan upload endpoints.
package standin;

final class KycApi {
    private KycApi() {
    }

    static void register(Routes r) {
    }
}
