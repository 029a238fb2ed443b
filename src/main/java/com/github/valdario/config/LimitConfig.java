/*
 * Empty abstract base for limit configurations; Lombok generates its SLF4J logger.
 */
package com.github.valdario.config;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class LimitConfig {

}
