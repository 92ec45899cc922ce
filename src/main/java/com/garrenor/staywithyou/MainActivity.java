/*
 * Extracts a bundled game when the app starts, then hands off to the player screen. onCreate
 * starts a background task that copies the asset archive to app storage, empties the old game
 * folder and unzips the archive into it. Both phases post refreshProgress to the UI thread, which
 * reads the byte counters and entry counters kept in shared fields. When the task ends, the first
 * extracted folder is saved in the "currentGame" preferences with mode "play", PlayV2Activity is
 * started and this screen finishes.
 */
package com.garrenor.staywithyou;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class MainActivity extends Activity {
	
	
	private TextView progress;
	
	private SharedPreferences currentGame;
	/**
	 * Entry counters for the extraction half of the progress. unzip writes them on the background
	 * thread and refreshProgress reads them.
	 */
	int zipfilecount = 0;
	int currentzipfilecount = 0;
	/**
	 * Byte counters for the copy half. lengthOfFile comes from the asset stream's available()
	 * before copying starts.
	 */
	long lengthOfFile = 0;
	long total = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		
			super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		progress = findViewById(R.id.progress);
		
		currentGame = getSharedPreferences("currentGame", Activity.MODE_PRIVATE);
		
		progress.setText("Loading (0%)");
		new startGame().execute("");
		
	}
	
	/**
	 * Extracts every entry of zipFile under targetDirectory and runs call once before each regular
	 * file is written, so progress moves per file rather than per byte. A second stream over the
	 * same file is read first, only to total the entries.
	 */
	public void unzip(File zipFile, File targetDirectory, Runnable call) throws IOException {
	    ZipInputStream zis = new ZipInputStream(
	            new BufferedInputStream(new FileInputStream(zipFile)));
	            
	                 
	                 ZipInputStream countingZis = new ZipInputStream(
	            new BufferedInputStream(new FileInputStream(zipFile)));
	    try {
	    ZipEntry ze;
		    // first pass only counts the entries for the progress display
		    while ((ze = countingZis.getNextEntry()) != null) {
				    zipfilecount = zipfilecount + 1;
		
		    }
	    int count;
	    byte[] buffer = new byte[1024];
	    while ((ze = zis.getNextEntry()) != null) {
	    		currentzipfilecount = currentzipfilecount + 1;
	        File file = new File(targetDirectory, ze.getName());
	        // A file entry needs its parent directory; a directory entry is created itself and
	        // then skipped.
	        File dir = ze.isDirectory() ? file : file.getParentFile();
	        if (!dir.isDirectory() && !dir.mkdirs())
	            throw new FileNotFoundException("Failed to ensure directory: " +
	                    dir.getAbsolutePath());
	        if (ze.isDirectory())
	            continue;
	        FileOutputStream fout = new FileOutputStream(file);
	        // The buffered wrapper around zis is never closed, because closing it would close zis
	        // and end extraction. Each read stops at the end of the current entry.
	        BufferedInputStream in = new BufferedInputStream(zis);
	        BufferedOutputStream out = new BufferedOutputStream(fout);
	        try {
			    call.run();
	            while ((count = in.read(buffer, 0, 1024)) >= 0) {
	                out.write(buffer, 0, count);
	            }
	        } finally {
	            out.close();
	            
	        }
	    }} finally {
	        zis.close();
	        countingZis.close();
	    
	    
	}
	}
	
	/**
	 * Returns ZipFile's entry count, directory entries included.
	 */
	public static int countRegularFiles(ZipFile zipfile) {
    return zipfile.size();
}
	
	private class startGame extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String[] params) {
			
			AssetManager assetMgr = getResources().getAssets();

			// The archive is copied to the app's data directory as "data" and later extracted into
			// its "game" folder.
			String outputFileName = "/data/data/" + getPackageName() + "/data";
			//delete the previous copy of the game archive
			
			try {
				if (new File(outputFileName).exists()) {
					new File(outputFileName).delete();
				}
				InputStream inputStream = assetMgr.open("game/data");
			 
				OutputStream out = new FileOutputStream(outputFileName);
				
			    byte[] buf;
				
				lengthOfFile = inputStream.available();
				buf = new byte[8192];
			
				int bytesRead = 0;
				total  = 0;
				// Each chunk of up to 8192 bytes adds to total and posts one progress refresh.
				while ((bytesRead = inputStream.read(buf)) != -1) {
					total  += bytesRead;
					out.write(buf, 0, bytesRead);
					runOnUiThread(()-> refreshProgress());
				}
				inputStream.close();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println("Game Import Error");
			}
			try {
				deleteFolder(new File("/data/data/" + getPackageName() + "/game/"));
				unzip(new File(outputFileName), new File("/data/data/" + getPackageName() + "/game/"), ()-> runOnUiThread(()-> refreshProgress()));
				
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println("Unknown Error");
			}
			return "";
		}
		
		@Override
		protected void onPostExecute(String result){
			// Takes the first name File.list() returns, whose order is not defined, so the game
			// folder is expected to hold a single entry.
			String gamename = Arrays.asList(new File("/data/data/" + getPackageName() + "/game/").list()).get(0);
			currentGame.edit().putString("currentGame", "/data/data/" + getPackageName() + "/game/" + gamename + "/").commit();
			
			currentGame.edit().putString("mode", "play").commit();
			Intent i = new Intent();
			i.setClass(getApplicationContext(), PlayV2Activity.class);
			startActivity(i);
			finish();
		}
	}
	
	/**
	 * Each phase is weighted as half. With 3 of 6 entries extracted and the copy complete, 25 + 50
	 * gives "Loading (75%)".
	 */
	private void refreshProgress(){
		float zipPercentage;
		float totalPercentage;
		try{
			// Before the entries are counted, 0 / 0 would give NaN and hide the copy half.
			zipPercentage = zipfilecount == 0 ? 0 : ((float) currentzipfilecount / zipfilecount) * 50;
		}catch(Exception e){
			zipPercentage = 0;
		}
			try{
				totalPercentage = ((float) total / lengthOfFile) * 50;
			}catch(Exception e){
			totalPercentage = 0;
			}
			float percentage = zipPercentage + totalPercentage;
			progress.setText("Loading (" + ((int) percentage) + "%)");
		
	}
	/**
	 * Deletes children before their directory, because File.delete fails on a directory that is
	 * not empty. Returns true when nothing remains at the path, including when it never existed.
	 */
	public static boolean deleteFolder(File file){
        if (file.isDirectory()) {
            File[] contents = file.listFiles();
            for (File f : contents) {
                deleteFolder(f);
            }
        }
        file.delete();
        return !file.exists();
    }
	private static String versionname;
}
