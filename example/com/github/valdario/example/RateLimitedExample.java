/*
 * Simulates a caller: main sets a limit of three calls per minute for client key client-a on
 * search, backs an AerospikeEvaluator with an in-memory client for namespace test, then makes the
 * requested number of calls on the named method and prints each verdict. Only methods carrying
 * RateLimited reach the evaluator.
 */
package com.github.valdario.example;

import com.github.valdario.Constants;
import com.github.valdario.Evaluator;
import com.github.valdario.RateLimited;
import com.github.valdario.config.impl.AerospikeLimitConfig;
import com.github.valdario.config.impl.LimitProperty;
import com.github.valdario.impl.AerospikeEvaluator;
import com.github.valdario.stubs.InMemoryAerospike;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Plays the caller. Arguments: method, client key (the RATE-LIMITER-ID header's value), calls.
 */
public class RateLimitedExample {

    @RateLimited
    public void search() {
    }

    public void health() {
    }

    public static void main(String[] args) throws NoSuchMethodException {
        Map<String, String> headers = Map.of(Constants.CLIENT_KEY, args[1]);
        LimitProperty searchLimit = LimitProperty.builder().requestsAllowed(3).timePeriodInMinutes(1).build();
        AerospikeLimitConfig limitConfig = new AerospikeLimitConfig("test", Map.of("client-a", Map.of("search", searchLimit)));
        Evaluator evaluator = new AerospikeEvaluator(InMemoryAerospike.client("test"), limitConfig);

        Method method = RateLimitedExample.class.getMethod(args[0]);
        for (int call = 1; call <= Integer.parseInt(args[2]); call++) {
            // Short-circuiting means health never reaches validate, so its calls are neither
            // counted nor refused.
            boolean allowed = !method.isAnnotationPresent(RateLimited.class)
                    || evaluator.validate(method.getName(), headers.get(Constants.CLIENT_KEY));
            System.out.println("call " + call + ": " + (allowed ? "allowed" : "refused"));
        }
    }
}
