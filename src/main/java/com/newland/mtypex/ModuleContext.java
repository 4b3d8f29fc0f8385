package com.newland.mtypex;

/**
 * {@link ModuleOwner} under the name the card-reader and external modules use.
 */
public interface ModuleContext extends ModuleOwner {
}
