/*
 * Start screen that picks Chinese or English text from the locale country and the stored setting,
 * and shows ads unless a plugin activity resolves. It offers three ways to get a photo. Touching
 * the top area opens TakeActivity. Picking a gallery image (request 1) copies it to tmp_photo.jpg
 * and opens PaintMap. The stock camera (request 2) writes tmp_photo.jpg with the ringer set to
 * vibrate; onResume restores the ringer and opens PaintMap if the file exists. The flags
 * enteringCamera, stockCamIntent and modeRinger are set before leaving the screen and cleared on
 * return. A change log dialog appears until the stored note version equals 72.
 */
package com.cyvitra;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class CyviTra extends Activity {
	/**
	 * True when Chinese texts are shown. It is set only in onCreate.
	 */
	boolean CHI; // Chinese Version
	String location;
	LinearLayout line1;
	/**
	 * Set on the first ACTION_DOWN and cleared in onResume and onActivityResult, so repeated
	 * touches before returning start only one TakeActivity.
	 */
	boolean enteringCamera=false;
	Setting setting;
	String logCopyText;
	/**
	 * Marks that the stock camera was launched, so the next onResume checks for its photo.
	 */
	boolean stockCamIntent;
	/**
	 * Set together with oldRingerMode before the camera starts, so onResume restores the ringer
	 * only once.
	 */
	boolean modeRinger;
	int oldRingerMode;

	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setting = new Setting(this);
		
		location = getResources().getConfiguration().locale.getCountry();
	
		// A country of TW or CN gives Chinese unless setting.english is set; any other country,
		// e.g. US, always gives English.
		if(location.equalsIgnoreCase("TW") || location.equalsIgnoreCase("CN")) {
			if(setting.english) CHI = false;
			else CHI = true;
		} else {
			CHI = false;
		}

		setContentView(R.layout.top);

		View view = findViewById(R.id.top1);
		TextView tt = (TextView) findViewById(R.id.toptext1);
		isSupported();
		try {
			// Any RuntimeException from the ad view is swallowed, so the screen still loads
			// without ads.
			if(isplug()) {
				AdView add = (AdView) findViewById(R.id.adView1);
				add.setVisibility(View.INVISIBLE);
				
			} else {
				AdView add = (AdView) findViewById(R.id.adView1);
				add.setVisibility(View.VISIBLE);

				AdRequest arq = new AdRequest();
				add.loadAd(arq);
			}
		} catch(RuntimeException e) {}

		if(CHI) {
			tt.setText("\u8acb\u6309\u76f8\u6a5f\u958b\u59cb");
		} else {
			tt.setText("Press camera to start");
		}
		stockCamIntent = false;
		
		ImageView loadfile = (ImageView)findViewById(R.id.toploadfile);
		loadfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, 1);
			}
		});
		
		ImageView help = (ImageView)findViewById(R.id.help);
		help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "http://photohelp.example/help-center-tutorial/";
    			Intent i = new Intent(Intent.ACTION_VIEW);
    			i.setData(Uri.parse(url));
    			startActivity(i);
			}
		});
		
		ImageView stockcam = (ImageView)findViewById(R.id.stockcam);
		stockcam.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Create the File where the photo should go
				File storageDir = Environment.getExternalStorageDirectory();
				String savePath = storageDir.getAbsolutePath();
				savePath += "/Little Photo/";
				File path = new File(savePath);
				// The folder is created first so the camera can write into it.
				path.mkdirs();
				savePath += "tmp_photo.jpg";
			    File photoFile = new File(savePath);
			    // The old photo is deleted so that onResume's exists check sees only a new
			    // capture; a cancelled capture then opens nothing.
			    if (photoFile.exists()) photoFile.delete();
				stockCamIntent = true;
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));

				// Change ringer
				AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				// The current ringer mode is saved so onResume can put it back after the camera
				// closes.
				oldRingerMode = am.getRingerMode();
				modeRinger = true;
				am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
				
				startActivityForResult(takePictureIntent, 2);
			}
		});
		
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if(action==MotionEvent.ACTION_DOWN) {
					if(!enteringCamera) {
						enteringCamera=true;
						Intent i = new Intent(CyviTra.this,TakeActivity.class);
						startActivity(i);
					}
				}
				// Returning true consumes every touch on this view, including the events after
				// ACTION_DOWN.
				return true;
			}
			});

        // After showing, noteVersion is set to 72 and saved, so later launches skip the dialog.
        if(setting.noteVersion != 72) {
			final Dialog dialog2 = new Dialog(this);
			dialog2.setContentView(R.layout.note);
			TextView logView = (TextView) dialog2.findViewById(R.id.notemsg);

			String msg="";
			if(CHI) {
				try {
					Resources res = getResources();
					InputStream is = res.openRawResource(R.raw.logch);
					// If reading fails, msg stays empty and the dialog shows no text.
					byte [] buffer = new byte[is.available()];
					is.read(buffer);
					is.close();
					msg=new String(buffer);
				} catch(Exception e) {}
			} else {
				try {
					Resources res = getResources();
					InputStream is = res.openRawResource(R.raw.logeng);
					byte [] buffer = new byte[is.available()];
					is.read(buffer);
					is.close();
					msg=new String(buffer);
				} catch(Exception e) {}
			}
			logView.setText(msg);
			// Web addresses in the log become tappable links.
			Linkify.addLinks(logView, Linkify.WEB_URLS);
			Button closeButton = (Button)dialog2.findViewById(R.id.noteclose);
			closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog2.dismiss();
			}
			});
			dialog2.setTitle("Change log");
			dialog2.show();
			setting.noteVersion=72;
			setting.save();
        }
	}




	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menutop, menu);
        return true;
    }
	
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		boolean r2=true;
		switch (item.getItemId()) {

		// Same gallery pick as the load button; request code 1 routes the result to
		// onActivityResult.
		case R.id.menuLoadTop:
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, 1);
			break;
		default:
			r2 = super.onOptionsItemSelected(item);
			break;
		}
		return r2;
	}
	
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		// Clears the touch guard so the top area works again after any returned result.
		enteringCamera=false;
    	
    	// Only the gallery pick is handled here; the camera result (request 2) is handled in
    	// onResume through stockCamIntent.
    	if (requestCode == 1) {

        	if (resultCode == RESULT_OK) {
	            Uri selectedImage = data.getData();
	            String filePath;
	            
	            // Get the file path
	            String[] filePathColumn = { MediaStore.Images.Media.DATA };
	            // The provider is asked for a file path. A null or empty cursor falls back to the
	            // URI's own path.
	            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
	            if(cursor == null) {
	            	filePath = selectedImage.getPath();
	            } else if(cursor.getCount() == 0) {
	            	filePath = selectedImage.getPath();
	            } else {
		            cursor.moveToFirst();
		            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		            // A provider without a file path for the image gives the URI's own path.
		            filePath = columnIndex < 0 || cursor.isNull(columnIndex) ? selectedImage.getPath() : cursor.getString(columnIndex);
	            }
            	if(cursor != null) cursor.close();
	            
	            // Check whether the file exists
	            File test = new File(filePath);
	            if(!test.exists()) {
	            	Toast toast = Toast.makeText(this, "Load failed: tmp file not found."
            			+ " Please make sure your SDcard is available.", Toast.LENGTH_LONG);
	            	toast.show();
	            	// With no readable source file, this screen closes after the toast.
	            	finish();
	            } else {
		            // Start to copy file.
	            	File fIn = new File(filePath);
	            	File storageDir = Environment.getExternalStorageDirectory();
	            	String savePath = storageDir.getAbsolutePath();
	            	savePath += "/Little Photo/";
	            	File path = new File(savePath);
	            	path.mkdirs();
	            	// Copies the source file in 1024-byte chunks to tmp_photo.jpg, which is the
	            	// same file the camera path uses. The loop ends when read returns -1 at end of
	            	// file.
	            	try (FileInputStream fis = new FileInputStream(fIn);
	            			FileOutputStream fos = new FileOutputStream(savePath + "tmp_photo.jpg")) {
	            		byte[] buf = new byte[1024];
	            		int i = 0;
	            		while ((i = fis.read(buf)) > 0) {
	            			fos.write(buf, 0, i);
	            		}
	            		fis.close();
	            		fos.close();

	            		// This is reached only after both streams close. Any exception skips it
	            		// and shows that the load failed.
	            		Intent i2 = new Intent(this, PaintMap.class);
	            		startActivity(i2);
	            	} catch (IOException e) {
	            		e.printStackTrace();
	            		Toast.makeText(this, "Load failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
	            	}
	            } 
        	} 
        }
    }
	
	protected void onResume() {
		enteringCamera=false;
		// Runs only once after a stock camera launch, because the flag is cleared at once.
		if(stockCamIntent) {
			// return from stock camera
	    	stockCamIntent = false;

            // Restore ringer
			if(modeRinger) {
				modeRinger = false;
				AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				am.setRingerMode(oldRingerMode);
			}
	            
	    	File storageDir = Environment.getExternalStorageDirectory();
	    	String savePath = storageDir.getAbsolutePath();
	    	savePath += "/Little Photo/";
	    	File path = new File(savePath);
	    	path.mkdirs();
	    	savePath += "tmp_photo.jpg";
		    File photoFile = new File(savePath);
		    // PaintMap opens only if the camera wrote a new file, since any older one was deleted
		    // before launch.
		    if(photoFile.exists()) {
				Intent i2 = new Intent(this, PaintMap.class);
				startActivity(i2);
		    }
		}
		super.onResume();
	}

    private boolean isSupported() { return false; }

    /**
     * Asks the package manager whether the plugin activity, named explicitly, resolves. One or
     * more matches counts as installed.
     */
    public boolean isplug() {
		Intent intent = new Intent();
		intent.setClassName("com.littlephotoplugin", "com.littlephotoplugin.CyviTraPlugin");
		final List<ResolveInfo> list = getPackageManager().queryIntentActivities
				(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (list.size() > 0) return true;
		else return false;
	}
	
}
