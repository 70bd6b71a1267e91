package com.cyvitra;

/**
 * Callback that receives the chosen color and the seek bar value, which ranges from 0 to 100.
 */
public interface ColorPickEvent {
	public void run(int color,int pix);
}
