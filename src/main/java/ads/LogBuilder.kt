package ads

/**
 * Builds a log line piece by piece: LogBuilder.begin("a:").append(x).toString().
 */
class LogBuilder private constructor(text: String) {
    private val builder = StringBuilder(text)

    fun append(value: Any?): LogBuilder {
        builder.append(value)
        return this
    }

    override fun toString(): String = builder.toString()

    companion object {
        fun create(text: String) = LogBuilder(text)

        fun begin(text: String) = create(text)
    }
}
