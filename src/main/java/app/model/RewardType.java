/*
 * Converts the reward type constants to ints and labels: toValue maps NONE, COIN and CURRENCY to
 * -1, 1 and 2, and fromCode just delegates to it.
 */
package app.model;

public final class RewardType {
    public static final int NONE = 1; // 无奖励
    public static final int COIN = 2; // 金币
    public static final int CURRENCY = 3; // 法币

    public static final int fromCode(int code) {
        return toValue(code);
    }

    public static int toValue(int rewardType) {
        switch (rewardType) {
            case NONE:
                return -1;
            case COIN:
                return 1;
            case CURRENCY:
                return 2;
            // Any value outside 1 to 3, including 0, throws NullPointerException.
            default:
                throw new NullPointerException();
        }
    }

    public static String toLabel(int rewardType) {
        switch (rewardType) {
            case NONE:
                return "NONE";
            case COIN:
                return "COIN";
            case CURRENCY:
                return "CURRENCY";
            // Unknown values give the string "null" instead of throwing.
            default:
                return "null";
        }
    }

}
