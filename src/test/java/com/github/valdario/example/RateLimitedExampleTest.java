/*
 * Runs the example's main with System.out swapped for a buffer: four search calls from client-a
 * must print three allowed then one refused, while four health calls all pass.
 */
package com.github.valdario.example;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class RateLimitedExampleTest {

    private static String run(String... args) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            RateLimitedExample.main(args);
        } finally {
            System.setOut(out);
        }
        // Collapsing whitespace turns line separators into single spaces, so the expected strings
        // hold on any platform.
        return printed.toString().replaceAll("\\s+", " ");
    }

    @Test
    void limitsOnlyTheMethodMarkedRateLimited() throws Exception {
        assertEquals("call 1: allowed call 2: allowed call 3: allowed call 4: refused ", run("search", "client-a", "4"));
        assertEquals("call 1: allowed call 2: allowed call 3: allowed call 4: allowed ", run("health", "client-a", "4"));
    }
}
