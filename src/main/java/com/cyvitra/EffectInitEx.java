/*
 * Builds PaintMap's frame submenu as a list of MenuUnit entries, each with a Chinese or English
 * label chosen by pm.CHI and a Runnable run on selection. The frame entries follow one order:
 * pm.loadFLB(), then a render call reading pm.mapRaw and writing pm.mapMain, then pm.renderBack()
 * and pm.afterEffect(). A last entry goes into pm.mainMenu to open this submenu, so pm.mainMenu
 * must already exist when frameMenu() is called.
 */
package com.cyvitra;

import java.util.ArrayList;

public class EffectInitEx
{
	/**
	 * Scratch reference reused for every entry; the Runnables read pm, not item, so reassigning it
	 * does not change earlier entries' actions.
	 */
	MenuUnit item;
	PaintMap pm;
	public EffectInitEx(PaintMap pm)
	{
		this.pm = pm;
	}
	
	public void frameMenu()
	{
		// A new list on each call, so calling frameMenu() again replaces the entries instead of
		// appending duplicates.
		pm.frameMenu = new ArrayList<MenuUnit>();

		// The first entry only switches back to the main menu and renders nothing.
		item = new MenuUnit(pm, "...");
		item.run = new Runnable()
		{
			@Override
			public void run()
			{
				pm.showMenu(pm.mainMenu);
			}
		};
		pm.frameMenu.add(item);
		
		if (pm.CHI) item = new MenuUnit(pm, "重置");
		else item = new MenuUnit(pm, "Reload");
		item.run = new Runnable()
		{
			@Override
			public void run()
			{
				// Reload redraws with no frame render, and also clears status and sets hideApply
				// before afterEffect.
				pm.loadFLB();
				pm.renderBack();
				pm.status = "";
				pm.updateText();
				pm.hideApply = true;
				pm.afterEffect();
			}
		};
		pm.frameMenu.add(item);

		if (pm.CHI) item = new MenuUnit(pm, "白色框");
		else item = new MenuUnit(pm, "White frame");
		item.run = new Runnable()
		{
			@Override
			public void run()
			{
				pm.loadFLB();
				// renderBack comes after the render call so it works on the updated pm.mapMain;
				// the other frame entries keep the same order.
				pm.render.renderFrameW(pm.mapRaw, pm.mapMain);
				pm.renderBack();
				pm.afterEffect();
			}
		};
		pm.frameMenu.add(item);

		if (pm.CHI) item = new MenuUnit(pm, "黑色框");
		else item = new MenuUnit(pm, "Black frame");
		item.run = new Runnable()
		{
			@Override
			public void run()
			{
				pm.loadFLB();
				pm.render.renderFrameB(pm.mapRaw, pm.mapMain);
				pm.renderBack();
				pm.afterEffect();
			}
		};
		pm.frameMenu.add(item);

		if (pm.CHI) item = new MenuUnit(pm, "圓角白(方)");
		else item = new MenuUnit(pm, "Round (WSq)");
		item.run = new Runnable()
		{
			@Override
			public void run()
			{
				pm.loadFLB();
				// The rounded variants and the film entry go through pm.render.renderEx; the rest
				// call pm.render directly.
				pm.render.renderEx.renderFrameRoundW(pm.mapRaw, pm.mapMain);
				pm.renderBack();
				pm.afterEffect();
			}
		};
		pm.frameMenu.add(item);

		if (pm.CHI) item = new MenuUnit(pm, "圓角黑(方)");
		else item = new MenuUnit(pm, "Round (BSq)");
		item.run = new Runnable()
		{
			@Override
			public void run()
			{
				pm.loadFLB();
				pm.render.renderEx.renderFrameRoundB(pm.mapRaw, pm.mapMain);
				pm.renderBack();
				pm.afterEffect();
			}
		};
		pm.frameMenu.add(item);

		if (pm.CHI) item = new MenuUnit(pm, "圓角白(全)");
		else item = new MenuUnit(pm, "Round (W)");
		item.run = new Runnable()
		{
			@Override
			public void run()
			{
				pm.loadFLB();
				pm.render.renderEx.renderFrameRoundWF(pm.mapRaw, pm.mapMain);
				pm.renderBack();
				pm.afterEffect();
			}
		};
		pm.frameMenu.add(item);
		
		if (pm.CHI) item = new MenuUnit(pm, "圓角黑(全)");
		else item = new MenuUnit(pm, "Round (B)");
		item.run = new Runnable()
		{
			@Override
			public void run()
			{
				pm.loadFLB();
				pm.render.renderEx.renderFrameRoundBF(pm.mapRaw, pm.mapMain);
				pm.renderBack();
				pm.afterEffect();
			}
		};
		pm.frameMenu.add(item);
		
		if (pm.CHI) item = new MenuUnit(pm, "鏡頭框 (慢)");
		else item = new MenuUnit(pm, "Lens (slow)");
		item.run = new Runnable()
		{
			@Override
			public void run()
			{
				pm.loadFLB();
				// The two lens entries differ only in the method called, renderFrameLens here and
				// renderFrameLens2 for the entry labelled fast.
				pm.render.renderFrameLens(pm.mapRaw, pm.mapMain);
				pm.renderBack();
				pm.afterEffect();
			}
		};
		pm.frameMenu.add(item);

		if (pm.CHI) item = new MenuUnit(pm, "鏡頭框 (快)");
		else item = new MenuUnit(pm, "Lens (fast)");
		item.run = new Runnable()
		{
			@Override
			public void run()
			{
				pm.loadFLB();
				pm.render.renderFrameLens2(pm.mapRaw, pm.mapMain);
				pm.renderBack();
				pm.afterEffect();
			}
		};
		pm.frameMenu.add(item);

		if (pm.CHI) item = new MenuUnit(pm, "紙相框 (白)");
		else item = new MenuUnit(pm, "Paper (W)");
		item.run = new Runnable()
		{
			@Override
			public void run()
			{
				pm.loadFLB();
				pm.render.renderFrameBrokenW(pm.mapRaw, pm.mapMain);
				pm.renderBack();
				pm.afterEffect();
			}
		};
		pm.frameMenu.add(item);

		if (pm.CHI) item = new MenuUnit(pm, "紙相框 (黑)");
		else item = new MenuUnit(pm, "Paper (B)");
		item.run = new Runnable()
		{
			@Override
			public void run()
			{
				pm.loadFLB();
				pm.render.renderFrameBroken(pm.mapRaw, pm.mapMain);
				pm.renderBack();
				pm.afterEffect();
			}
		};
		pm.frameMenu.add(item);

		if (pm.CHI) item = new MenuUnit(pm, "電影菲林");
		else item = new MenuUnit(pm, "Movie film");
		item.run = new Runnable()
		{
			@Override
			public void run()
			{
				pm.loadFLB();
				pm.render.renderEx.renderFilmBlack(pm.mapRaw, pm.mapMain);
				pm.renderBack();
				pm.afterEffect();
			}
		};
		pm.frameMenu.add(item);

		
		
		// Three entries with empty labels and no run assigned.
		item = new MenuUnit(pm, "");
		pm.frameMenu.add(item);

		item = new MenuUnit(pm, "");
		pm.frameMenu.add(item);

		item = new MenuUnit(pm, "");
		pm.frameMenu.add(item);
		
		if (pm.CHI) item = new MenuUnit(pm, "簡單框子");
		else item = new MenuUnit(pm, "Simple frame");
		item.run = new Runnable()
		{
			@Override
			public void run()
			{
				pm.loadFLB();
				// Opening the submenu also applies the white frame at once, the same render as the
				// White frame entry.
				pm.showMenu(pm.frameMenu);
				pm.render.renderFrameW(pm.mapRaw, pm.mapMain);
				pm.renderBack();
				pm.afterEffect();
			}
		};
		// Added to pm.mainMenu, not pm.frameMenu; this is the entry that leads into the list built
		// above.
		pm.mainMenu.add(item);

	}
}
