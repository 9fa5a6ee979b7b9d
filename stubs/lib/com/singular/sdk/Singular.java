// Stand-in for the Singular SDK's Singular entry point: nothing is sent; the init config, the
// custom user id and every ad revenue reported are kept in public static fields so a run can read them.
package com.singular.sdk;

import android.content.Context;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Singular {
    public static volatile SingularConfig config;
    public static volatile String customUserId;
    public static final List<SingularAdData> adRevenues = new CopyOnWriteArrayList<>();

    public static void init(Context context, SingularConfig config) {
        Singular.config = config;
    }

    public static void setCustomUserId(String customUserId) {
        Singular.customUserId = customUserId;
    }

    public static void adRevenue(SingularAdData data) {
        adRevenues.add(data);
    }
}
