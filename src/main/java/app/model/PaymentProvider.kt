package app.model

/**
 * The wallets a withdraw can go to. The code is the server's target_org.
 */
enum class PaymentProvider(val code: String) {
    DANA("DANA"),
    OVO("OVO"),
    PAGBANK("PAGBANK"),
    MAYA("MAYA"),
    CASHAPP("CASHAPP"),
    TRUE_MONEY("TRUE_MONEY"),
    EXONSALE("EXONSALE"),
    PIX("PIX");

    companion object {
        // PayMaya's former name for the same wallet.
        val PAYMAYA = MAYA
    }
}
