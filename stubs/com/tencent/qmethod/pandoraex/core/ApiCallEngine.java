// Stand-in for the privacy monitor's core (com.tencent.qmethod pandoraex, no registry serves it): the engine that keeps the
// last value each watched system call returned, by module ("device", "network", "location") and api key ("BU#MODEL").
// Nothing here wraps the system calls, so no value is kept and every read answers "".
package com.tencent.qmethod.pandoraex.core;

public class ApiCallEngine {
    private static final ApiCallEngine INSTANCE = new ApiCallEngine();

    public static ApiCallEngine getInstance() {
        return INSTANCE;
    }

    /** The last value of the api in the module, "" when none was seen. */
    public String getLastValueWithString(String module, String apiKey) {
        return "";
    }
}
