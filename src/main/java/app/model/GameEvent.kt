package app.model

/**
 * The three daily task kinds. The code is part of the stored task keys, so it must not change.
 */
enum class GameEvent(val code: String) {
    FINISH_LEVEL("finish_level"),
    SPE_ELE("spe_ele"),
    REWARD_AD("reward_ad")
}
