package com.teldalia.kt.longsocket;

/**
 * Called when a delay has finished.
 */
public  interface IDelayChange {
    public void endDelay();

}
