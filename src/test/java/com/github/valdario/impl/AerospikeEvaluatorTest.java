/*
 * Drives AerospikeEvaluator against the in-memory client and checks each validate verdict. The
 * config helper gives client a (methods m, n) and client b (method m) the same per-minute
 * allowance, so tests show counts kept per client and method, unconfigured calls passing, store
 * errors letting calls through, and a window timed from the first call.
 */
package com.github.valdario.impl;

import com.github.valdario.config.impl.AerospikeLimitConfig;
import com.github.valdario.config.impl.LimitProperty;
import com.github.valdario.stubs.InMemoryAerospike;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AerospikeEvaluatorTest {

    /**
     * Each string splits on the slash into method then client; all calls share one evaluator, so
     * counts accumulate.
     */
    private static List<Boolean> calls(AerospikeLimitConfig config, String... methodAndClient) {
        AerospikeEvaluator evaluator = new AerospikeEvaluator(InMemoryAerospike.client("test"), config);
        return List.of(methodAndClient).stream().map(call -> call.split("/"))
                .map(call -> evaluator.validate(call[0], call[1])).toList();
    }

    private static AerospikeLimitConfig config(String namespace, int requestsAllowed) {
        LimitProperty limit = LimitProperty.builder().requestsAllowed(requestsAllowed).timePeriodInMinutes(1).build();
        return new AerospikeLimitConfig(namespace, Map.of("a", Map.of("m", limit, "n", limit), "b", Map.of("m", limit)));
    }

    @Test
    void refusesCallsOverTheLimitOfEachClientAndMethod() {
        assertEquals(List.of(true, true, true, false, false, true, true),
                calls(config("test", 3), "m/a", "m/a", "m/a", "m/a", "m/a", "n/a", "m/b"));
    }

    @Test
    void letsUnconfiguredCallsThrough() {
        for (AerospikeLimitConfig config : new AerospikeLimitConfig[] {null, new AerospikeLimitConfig("test", null)}) {
            assertEquals(List.of(true, true), calls(config, "m/a", "m/a"));
        }
        assertEquals(List.of(true, true, true, true), calls(config("test", 1), "m/c", "m/c", "o/a", "o/a"));
    }

    @Test
    void letsCallsThroughWhenTheStoreFails() {
        // Namespace missing differs from the store's test, so every store call fails with an
        // invalid-namespace error.
        assertEquals(List.of(true, true), calls(config("missing", 1), "m/a", "m/a"));
    }

    @Test
    void countsInAWindowThatStartsAtTheFirstCall() throws InterruptedException {
        AerospikeEvaluator evaluator = new AerospikeEvaluator(InMemoryAerospike.client("test"), config("test", 1));

        assertTrue(evaluator.validate("m", "a"));
        // The sleeps add up to 61 seconds, just past the minute opened by the first call; the
        // refusal at 30 seconds must not extend that window.
        Thread.sleep(30_000);
        assertFalse(evaluator.validate("m", "a"));
        Thread.sleep(31_000);
        assertTrue(evaluator.validate("m", "a"));
    }
}
