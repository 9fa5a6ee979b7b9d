// Stand-in for the AppLovin MAX SDK's MaxError: the code and message a failed load or show reports.
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();
}
