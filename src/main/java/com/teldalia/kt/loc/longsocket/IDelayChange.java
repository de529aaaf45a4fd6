/*
 * Single-method callback signalling that a delay has ended.
 */
package com.teldalia.kt.loc.longsocket;

public interface IDelayChange {
    void endDelay();
}
