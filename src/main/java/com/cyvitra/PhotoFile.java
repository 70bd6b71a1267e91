/*
 * Saves PaintMap's mapMain bitmap as a JPEG file and gets the media scanner to index it. The
 * constructor adds the save panel to PaintMap once and keeps it hidden. saveFile proposes an
 * unused timestamped name, slides the panel in, and registers a touch job that slides it out. The
 * Save button calls saveProcess. saveProcess refuses an existing name, writes the file, starts a
 * scan and an 8-second timer, and shows a progress dialog. Whichever of handler (scan done) and
 * handler2 (timer) runs first dismisses the dialog and shows a toast.
 */
package com.cyvitra;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoFile {
	
	PaintMap pm;
	/**
	 * Created anew for each successful save and disconnected when its scan completes.
	 */
	MediaScannerConnection mmc;
	String savePath;
	ProgressDialog prog;
	/**
	 * Both handlers are bound to the looper of the thread that calls saveFile. The scanner
	 * callback and the timer thread therefore post to it instead of touching views directly.
	 */
	Handler handler;
	Handler handler2;
	
	public PhotoFile(PaintMap _pm) {
		pm = _pm;
		
		// The panel is inflated once and stored on pm, so later instances reuse it.
		if(pm.saveFileView==null) {
			pm.saveFileView = View.inflate(pm, R.layout.savefile, null);
			pm.addContentView(pm.saveFileView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}
		// The panel ends up hidden until saveFile shows it.
		pm.saveFileView.setVisibility(View.VISIBLE);
		pm.saveFileView.setVisibility(View.GONE);

		try {
			AdView ad = (AdView)pm.saveFileView.findViewById(R.id.adView2);
			if(pm.isplug()) {
				ad.setVisibility(View.INVISIBLE);
			} else {
				ad.setVisibility(View.VISIBLE);
				AdRequest adRequest = new AdRequest(); 
				ad.loadAd(adRequest);
			}
		} catch(RuntimeException e) {}
		Linkify.addLinks((TextView) pm.findViewById(R.id.url1), Linkify.WEB_URLS);
	}

    private boolean isSupported(PaintMap _pm) { return false; }

    /**
     * Called when the scanner connects. It scans whatever path the field holds at that moment.
     */
    public void onConnectMC() {
    	mmc.scanFile(savePath, null);
    }

    public void saveFile() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
            	prog.dismiss();
            	if(pm.CHI) {
    		        Toast toast = Toast.makeText(pm,"\u6a94\u6848\u5df2\u5132\u5b58",Toast.LENGTH_LONG);
    		        toast.show();
            	} else {
    		        Toast toast = Toast.makeText(pm,"File saved.",Toast.LENGTH_LONG);
    		        toast.show();
            	}
                return false;
            }
        });
        
        handler2 = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
            	// The isShowing check stops a second toast when the scan already finished within
            	// the 8 seconds.
            	if(prog.isShowing()) {
            		prog.dismiss();
                	if(pm.CHI) {
        		        Toast toast = Toast.makeText(pm,"\u6a94\u6848\u5df2\u5132\u5b58 (\u76f8\u7247\u96c6\u66f4\u65b0\u88ab\u7cfb\u7d71\u5ef6\u8aa4)",Toast.LENGTH_LONG);
        		        toast.show();
                	} else {
        		        Toast toast = Toast.makeText(pm,"File saved. (Photo album update was delayed)",Toast.LENGTH_LONG);
        		        toast.show();
                	}
            	}
                return false;
            }
        });

		
		// get dir
		String savePath;
		String path;
		File storageDir = Environment.getExternalStorageDirectory();
		path = storageDir.getAbsolutePath();
		path += "/Little Photo/";
		File f;
		f = new File(path);
		f.mkdirs();

		String fileNameExt;
		// Names use one-second resolution, giving "p" plus a 15-character timestamp plus ".jpg".
		// If that file exists, the loop recomputes until the clock reaches a free second.
		do {
			// get time str to set filename
			SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd-HHmmss");
			Date timenow = new Date();
			String name = fmt.format(timenow);
			fileNameExt = "p"+name+".jpg";
			savePath = path + fileNameExt;
			f = new File(savePath);
		} while(f.exists());
		this.savePath = savePath;


		// Hides the menu list and clears pm.menuNow before the panel appears.
		pm.list.setVisibility(View.GONE);
		pm.menuNow = false;
		
		pm.saveFileView.setVisibility(View.VISIBLE);
		isSupported(pm);

		TextView savefilename = (TextView)pm.saveFileView.findViewById(R.id.savefilename);
		// The proposed full path is put in the editable field; whatever the field holds when Save
		// is pressed is used.
		savefilename.setText(this.savePath);
			
		TextView savefiletitle = (TextView)pm.saveFileView.findViewById(R.id.savefiletitle);
		if(pm.CHI) {
			savefiletitle.setText("\u8acb\u8f38\u5165\u6a94\u6848\u540d\u7a31: ");
		} else {
			savefiletitle.setText("Please enter the file name: ");
		}
		
		Button save = (Button)pm.saveFileView.findViewById(R.id.savefile1);
		if(pm.CHI) {
			save.setText("\u5132\u5b58");
		} else {
			save.setText("Save");
		}
		
		// Slides the panel left by the screen width over 300 ms, then hides it when the animation
		// ends.
		final TranslateAnimation anim2 = new TranslateAnimation(
		        0,   pm.screen.right*-1,
		        0,  0 );
		anim2.setDuration(300);
		anim2.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				pm.saveFileView.setVisibility(View.GONE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationStart(Animation animation) {}
		});
		
		save.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
				// Saves first, then removes the touch handler and slides the panel out.
				saveProcess(savefilename.getText().toString());
				pm.removeTouch();
				pm.saveFileView.startAnimation(anim2);
        	}
		});
		
		
		// Animation start
		final TranslateAnimation anim1 = new TranslateAnimation(
		        pm.screen.right*-1,  0,
		        0,          0 );
		anim1.setDuration(200);
		pm.saveFileView.startAnimation(anim1);
		
		TouchJob touchJob = new TouchJob();
		// A finished touch handled by pm closes the panel without saving.
		touchJob.touchFinish = new TouchJobInt() {
			@Override
			public void run(PaintMap pm, MotionEvent event) {
				pm.removeTouch();
				pm.saveFileView.startAnimation(anim2);
			}
		};
		
		pm.touches.add(touchJob);
	}
	
	public void saveProcess(String savePath) {
		// The field is overwritten so the scan uses the path the user entered.
		this.savePath = savePath;

		File f = new File(this.savePath);
		// An existing file is never overwritten; only an error toast appears.
		if(f.exists()) {
			if(pm.CHI) {
		        Toast toast = Toast.makeText(pm,"\u932f\u8aa4: \u6a94\u6848\u5df2\u7d93\u5b58\u5728\uff0c\u4e0d\u80fd\u8986\u5beb",Toast.LENGTH_LONG);
		        toast.show();
			} else {
		        Toast toast = Toast.makeText(pm,"Error: File name already exists.",Toast.LENGTH_LONG);
		        toast.show();
			}
		} else {
			boolean success = false;
			try {
				FileOutputStream fosOk = new FileOutputStream(this.savePath);
				// JPEG quality is 95 on the 0–100 scale. compress answers false when the data can't
				// be written, e.g. on a full card.
				success = pm.mapMain.compress(Bitmap.CompressFormat.JPEG, 95, fosOk);
				fosOk.close();
			} catch (IOException e) {
				// A file that can't be opened, written or closed is a failed save: no scan or
				// progress dialog follows.
				success = false;
				e.printStackTrace();
			}
			if(!success) {
				if(pm.CHI) {
			        Toast toast = Toast.makeText(pm,"\u932f\u8aa4: \u5132\u5b58\u5931\u6557",Toast.LENGTH_LONG);
			        toast.show();
				} else {
			        Toast toast = Toast.makeText(pm,"Error: save failed.",Toast.LENGTH_LONG);
			        toast.show();
				}
			}
			if(success) {
				
				// On connect the scan starts; on completion the connection closes and handler gets
				// a message.
				mmc = new MediaScannerConnection(pm, new MediaScannerConnection.MediaScannerConnectionClient() {
					@Override
					public void onMediaScannerConnected() {
						onConnectMC();
					}
					
					@Override
					//when the scanning completed, this method will be invoked.
					public void onScanCompleted(String path, Uri uri) {
						mmc.disconnect();
						handler.sendEmptyMessage(0);
					}
				});
				mmc.connect();
				

				// A fallback for a slow scan: after 8000 ms handler2 dismisses the dialog if it is
				// still showing.
				Thread t = new Thread() {
					public void run() {
						try {
							Thread.sleep(8000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						handler2.sendEmptyMessage(0);
					}
				};
				t.start();
				
				if(pm.CHI) {
					// Both handlers dismiss prog; it is assigned here right after the scan and
					// timer start.
					prog = ProgressDialog.show(pm, "", 
							  "\u6b63\u5728\u66f4\u65b0\u7167\u7247\u96c6... \u8acb\u7b49\u5019", true);
				} else {
					prog = ProgressDialog.show(pm, "", 
							  "Notify android gallery... please wait", true);
				}
			}
		}
	}

}
