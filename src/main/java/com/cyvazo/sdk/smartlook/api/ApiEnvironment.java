/*
 * Maps an integer selector to a host name and to an https base URL ending in a slash, which
 * Retrofit requires for base URLs.
 */
package com.cyvazo.sdk.smartlook.api;

public final class ApiEnvironment {
    private int environment;

    public ApiEnvironment(int environment) {
        this.environment = environment;
    }

    public String getBaseUrl() {
        return String.format("https://%s/", getHost());
    }

    // 0 selects alfa, 1 beta, anything else production
    public String getHost() {
        switch (environment) {
            case 0: {
                return "manager.alfa.recorder.example";
            }
            case 1: {
                return "manager.beta.recorder.example";
            }
            default: {
                return "manager.recorder.example";
            }
        }
    }

}
