// Stand-in for the maker's log levels (com.nhncloud.android.logger.LogLevel).
package com.nhncloud.android.logger;

public enum LogLevel {
    DEBUG,
    INFO,
    WARN,
    ERROR,
    FATAL
}
