/*
 * Holds one menu entry: its label, colour (0 shows white), action and owning screen.
 */
package com.cyvitra;

public class MenuUnit {
	public Runnable run;
	public String name;
	public int color;
	public PaintMap pm;
	
	public MenuUnit(PaintMap _pm, String _name) {
		pm = _pm;
		name = _name;
		color = 0;
	}
}
