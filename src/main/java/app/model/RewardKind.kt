package app.model

/**
 * The reward a rewarded ad grants. The id is what the game passes (the pop type it got, see
 * RewardType.toValue); the code is the RewardType code: COIN grants coins, CURRENCY grants
 * currency, PROPS (NONE) grants nothing here and is the fallback.
 */
enum class RewardKind(val id: Int, val code: Int) {
    PROPS(-1, RewardType.NONE),
    COIN(1, RewardType.COIN),
    CURRENCY(2, RewardType.CURRENCY);

    companion object {
        fun fromId(id: Int): RewardKind = values().firstOrNull { it.id == id } ?: PROPS
    }
}
