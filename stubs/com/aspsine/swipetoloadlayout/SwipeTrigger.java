// Stand-in for SwipeToLoadLayout's SwipeTrigger: a header or footer view that implements it is told
// about the drag (onMove), release, completion and reset.
package com.aspsine.swipetoloadlayout;

public interface SwipeTrigger {
    void onPrepare();

    void onMove(int y, boolean isComplete, boolean automatic);

    void onRelease();

    void onComplete();

    void onReset();
}
