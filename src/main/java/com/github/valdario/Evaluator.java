package com.github.valdario;

/**
 * Implementations decide, per call, whether a client may invoke a method.
 */
public interface Evaluator {
    /**
     * Evaluate if this request should be let through or should be blocked
     * @param methodName name of the method being instrumented
     * @param clientKey key representing the client
     * @return true if request should be processed, false otherwise.
     */
    boolean validate(String methodName, String clientKey);
}
