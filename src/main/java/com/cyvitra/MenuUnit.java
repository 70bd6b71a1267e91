package com.cyvitra;

public class MenuUnit {
	public Runnable run;
	public String name;
	public int color;
	public PaintMap pm;
	
	public MenuUnit(PaintMap _pm, String first) {
		pm = _pm;
		name = first;
		// 0 means no color set, and MenuAdapter draws such entries white.
		color = 0;
	}
}
