/*
 * Callback that receives the host PaintMap and the MotionEvent that triggered it.
 */
package com.cyvitra;

import android.view.MotionEvent;

public interface TouchJobInt{
	public void run(PaintMap pm, MotionEvent event);
}
