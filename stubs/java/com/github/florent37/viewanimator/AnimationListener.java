// Stands in for the viewanimator library (not served): the callbacks its builder takes.
package com.github.florent37.viewanimator;

public interface AnimationListener {

    /**
     * Only Stop is declared here, while the library also declares Start.
     */
    interface Stop {
        void onStop();
    }
}
