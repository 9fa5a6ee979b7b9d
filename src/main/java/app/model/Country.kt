package app.model

/**
 * One market per entry: the region code (as in AppConfig.region), its currency and the wallets
 * offered there, the first being the default.
 */
enum class Country(
    val code: String,
    val currencyCode: String,
    val symbol: String,
    val paymentProviders: List<PaymentProvider>,
) {
    ID("ID", "IDR", "Rp", listOf(PaymentProvider.DANA, PaymentProvider.OVO)),
    BR("BR", "BRL", "R$", listOf(PaymentProvider.PAGBANK, PaymentProvider.PIX)),
    PH("PH", "PHP", "₱", listOf(PaymentProvider.MAYA)),
    TH("TH", "THB", "฿", listOf(PaymentProvider.TRUE_MONEY)),
    US("US", "USD", "$", listOf(PaymentProvider.CASHAPP)),
    JP("JP", "JPY", "¥", listOf(PaymentProvider.EXONSALE));

    companion object CountryLookup {
        // An unknown or null currency code falls back to US.
        fun fromCurrencyCode(code: String?): Country = values().firstOrNull { it.currencyCode == code } ?: US
    }
}
