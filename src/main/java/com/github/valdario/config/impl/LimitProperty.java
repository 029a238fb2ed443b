package com.github.valdario.config.impl;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Builder
@NoArgsConstructor
@AllArgsConstructor
public class LimitProperty {
    @Getter
    private int requestsAllowed;
    /**
     * Window length in minutes; times 60, it is the counter record's expiration in seconds.
     */
    @Getter
    private int timePeriodInMinutes;
}
