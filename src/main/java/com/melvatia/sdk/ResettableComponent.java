package com.melvatia.sdk;

/**
 * Base of components that collect while open and can be put back to their first state.
 */
public abstract class ResettableComponent {
    /**
     * While set, subclasses take no more input.
     */
    protected volatile boolean closed = false;

    /**
     * Opens the component again; subclasses clear what they collected and call this.
     */
    public void reset() {
        closed = false;
    }
}
