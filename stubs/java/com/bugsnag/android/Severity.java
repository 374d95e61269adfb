// Stands in for Bugsnag's Severity (com.bugsnag.android, v4 API).
package com.bugsnag.android;

public enum Severity {
    ERROR, WARNING, INFO
}
