/*
 * drawPen calls draw once per stroke segment, passing bitmap-pixel endpoints.
 */
package com.cyvitra;

public interface EffectPadInt 
{
	public void draw(EffectPad ep, int fx, int fy, int qx, int qy);
}
