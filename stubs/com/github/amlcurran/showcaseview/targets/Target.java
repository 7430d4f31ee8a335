// Stand-in for ShowcaseView's target (the served 5.x lacks the members the app calls on the
// builder): the point, in window coordinates, that a showcase circles.
package com.github.amlcurran.showcaseview.targets;

import android.graphics.Point;

public interface Target {

    Point getPoint();
}
