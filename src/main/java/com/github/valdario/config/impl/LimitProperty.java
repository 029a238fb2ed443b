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
     * Window length, used in seconds as the counter record's expiration.
     */
    @Getter
    private int timePeriodInMinutes;
}
