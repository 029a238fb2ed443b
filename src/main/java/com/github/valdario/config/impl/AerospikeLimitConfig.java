package com.github.valdario.config.impl;

import com.github.valdario.config.LimitConfig;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
public class AerospikeLimitConfig extends LimitConfig {

    /**
     * Namespace for counter records; the set is the method name and the user key is the client
     * key.
     */
    @Getter
    private String namespace;
    /**
     * clientLimits is a map with key = clientKey, and values is a map with key = method names,
     * values = limit property
     */
    @Getter
    private Map<String, Map<String, LimitProperty>> clientLimits;
}
