/*
 * Shared string constants; BIN_NAME names the counter bin the evaluator updates.
 */
package com.github.valdario;

public class Constants {
    public static final String CLIENT_KEY = "RATE-LIMITER-ID";
    public static final String BIN_NAME = "count";
}
