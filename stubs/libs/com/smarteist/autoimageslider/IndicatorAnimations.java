// Stand-in for autoimageslider's IndicatorAnimations, written from the app's callers.
package com.smarteist.autoimageslider;

public enum IndicatorAnimations {
    /**
     * The library's enum has many more values than this one.
     */
    FILL
}
