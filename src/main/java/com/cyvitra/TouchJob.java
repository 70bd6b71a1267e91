/*
 * Bundles the optional per-event callbacks that one tool places on pm.touches.
 */
package com.cyvitra;

public class TouchJob{
	TouchJobInt touch;
	TouchJobInt touchApply;
	TouchJobInt touchMenu;
	TouchJobInt touchFinish;
	TouchJobInt touchVolUp;
	TouchJobInt touchVolDown;
	boolean allowApply = true;
}
