// Stand-in for Firebase Analytics' FirebaseAnalytics: nothing is sent; every user property set and
// every event logged is kept in public collections so a run can read or print them.
package com.google.firebase.analytics;

import android.os.Bundle;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAnalytics {
    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }

    public final Map<String, String> userProperties = Collections.synchronizedMap(new LinkedHashMap<>());
    public final List<LoggedEvent> loggedEvents = new CopyOnWriteArrayList<>();

    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    public void logEvent(String name, Bundle params) {
        loggedEvents.add(new LoggedEvent(name, params));
    }
}
