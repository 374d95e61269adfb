// Stands in for Bugsnag's Configuration (com.bugsnag.android, v4 API): the project's API key.
package com.bugsnag.android;

public class Configuration {
    final String apiKey;

    public Configuration(String apiKey) {
        this.apiKey = apiKey;
    }
}
