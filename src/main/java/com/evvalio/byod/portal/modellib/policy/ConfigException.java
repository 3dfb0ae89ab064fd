/*
 * A checked exception that carries only a message, so code that saves a profile must catch or
 * declare it.
 */
package com.evvalio.byod.portal.modellib.policy;

/**
 * Thrown when a policy profile can't be saved: no path to save to, or a payload that is not a
 * configuration.
 */
public class ConfigException extends Exception {

    public ConfigException(String message) {
        super(message);
    }
}
