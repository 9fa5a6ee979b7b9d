package app.model;

public final class EnumOrdinals {
    // 0 marks a missing value; other values map to a zero-based ordinal.
    public static int ordinal(int value) {
        if (value == 0) {
            throw new NullPointerException();
        }
        // For example, 1 gives ordinal 0 and 3 gives 2.
        return value - 1;
    }
}
