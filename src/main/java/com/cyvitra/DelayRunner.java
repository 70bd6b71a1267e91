/*
 * Waits about 100 milliseconds on a new background thread, then runs the callback on the
 * activity's UI thread with the object given at construction. The caller is not blocked during the
 * wait.
 */
package com.cyvitra;

import android.app.Activity;

public class DelayRunner {
	
	public DelayRunner(Activity cm,DelayInter inter,Object data) {
		this.cm = cm;
		this.inter = inter;
		this.obj = data;
	}
	
	Activity cm;
	DelayInter inter;
	
	Object obj;
	
	public void start() {
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// If the sleep is interrupted, the stack trace is printed and the callback
					// still runs.
					Thread.sleep(100);
				} catch (InterruptedException e) {
				
					e.printStackTrace();
				}
				cm.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						inter.run(obj);
					}
				});
				
			}
		});
		t.start();	
		
		
	}
	

	public interface DelayInter {
		public void run(Object obj);
	}
	
}
