/*
 * Renders and animates a layered character from a parsed project. The project is a list of maps:
 * one entry with id "RiveMetaData" holds the project size and an "animations" list, and every
 * other entry is an image layer with position, transform, alpha, size and an image file under
 * basePath/Resources/Images. setCharacterView and setRiveProject must be called before
 * startRender, which builds one tagged ImageView per layer on the UI thread; startAnim then finds
 * those views by tag and animates them. Sets of two or more animations loop by clearing,
 * re-rendering and restarting, until destroy or stopAnim sets the shared destroyAnim flag.
 */
package com.garrenor.staywithyou;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import com.google.gson.internal.LinkedTreeMap;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

class Rive{
	
	public String version = "1.0";
	
	private Context context;
	
	private Activity activity;
	
	private LinearLayout baseLinear;
	
	private String basePath = "";
	
	private ArrayList<LinkedTreeMap<String, Object>> riveData;
	private LinkedTreeMap<String, Object> riveMetadata;
	
	private Picasso.Builder picassoBuilder;
	
	private Picasso picasso;
	
	/**
	 * Volatile because the polling timer thread reads it while the UI thread sets and clears it.
	 */
	private volatile boolean destroyAnim = false;
	
	public Rive(Context context, Activity activity, String basePath){
		this.basePath = basePath;
		
		this.context = context;
		this.activity = activity;
		
		picassoBuilder = new Picasso.Builder(context);
		
		
		picasso = picassoBuilder.build();
	}
	
	public void setCharacterView(LinearLayout view){
		baseLinear = view;
	}
	
	/**
	 * Keeps the given list itself, since startRender writes a "yoffset" into each layer. If
	 * several entries carry the metadata id, the last one wins.
	 */
	public void setRiveProject(ArrayList<LinkedTreeMap<String, Object>> project){
		riveData = project;
		
		for(int i = 0; i < riveData.size(); i++){
			if(riveData.get(i).get("id").equals("RiveMetaData")){
				riveMetadata = riveData.get(i);
			}
			
		}
	}
	
	/**
	 * Returns -1 only when no project has been set; otherwise the value is parsed from the
	 * metadata's string form.
	 */
	public int getWidth(){
		if(riveData == null){
			return -1;
		}
		return Integer.parseInt(riveMetadata.get("projectWidth").toString());
	}
	
	public int getHeight(){
		if(riveData == null){
			return -1;
		}
		return Integer.parseInt(riveMetadata.get("projectHeight").toString());
	}
	
	/**
	 * The list is cast straight from the metadata map, so changes made to it change the project.
	 */
	public ArrayList<LinkedTreeMap<String, Object>> getAnimationList(){
		if(riveData == null){
			return new ArrayList<LinkedTreeMap<String, Object>>();
		}
		return (ArrayList<LinkedTreeMap<String, Object>>) riveMetadata.get("animations");
	}
	
	public void startRender(){
		destroyAnim = false;
		// An AtomicInteger lets the lambda keep a running total, since a lambda can only capture
		// effectively final locals.
		AtomicInteger lastImgHeight = new AtomicInteger();
		activity.runOnUiThread(()->{
			// The container is sized to the project, and old views are removed so that repeated
			// renders, as in the animation loop, don't stack copies.
			LinearLayout.LayoutParams projectLayoutParams = new LinearLayout.LayoutParams(Integer.parseInt(riveMetadata.get("projectWidth").toString()), Integer.parseInt(riveMetadata.get("projectHeight").toString()));
			
			baseLinear.setLayoutParams(projectLayoutParams);
			//Check existing views and remove
			if(baseLinear.getChildCount()>0){
				baseLinear.removeAllViews();
			}
			
			for(int i = 0; i < riveData.size(); i++){
				
				LinkedTreeMap<String, Object> item = riveData.get(i);
				
				// Each view is tagged with its layer id, which getItemFromId later matches.
				if(!item.get("id").equals("RiveMetaData")){
					ImageView imageView = new ImageView(context);
					
					
					imageView.setTag(item.get("id").toString());
					
					// Width and height are parsed as floats and rounded, so "120.6" gives 121 px.
					LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(Math.round(Float.parseFloat(item.get("width").toString())), Math.round(Float.parseFloat(item.get("height").toString())));
					
					//Set layout parameters
					
					imageView.setLayoutParams(contentLayoutParams);
					
					//Set the x, z position
					imageView.setX(Float.parseFloat(item.get("x").toString()));
					ViewCompat.setTranslationZ(imageView, Float.parseFloat(item.get("z").toString()));
					
					//Set the rotation, scale, rotationXY
					imageView.setScaleX(Float.parseFloat(item.get("sx").toString()));
					imageView.setScaleY(Float.parseFloat(item.get("sy").toString()));
					imageView.setRotation(Float.parseFloat(item.get("r").toString()));
					imageView.setRotationX(Float.parseFloat(item.get("rx").toString()));
					imageView.setRotationY(Float.parseFloat(item.get("ry").toString()));
					
					//Set its alpha
					imageView.setAlpha(Float.parseFloat(item.get("alpha").toString()));
					
					//Get the bitmap
					
					Bitmap bitmap = BitmapFactory.decodeFile(basePath + "/Resources/Images/" + item.get("img").toString());
					
					//Set the image
					
					imageView.setImageBitmap(bitmap);
					
					//shift up by the heights of the images laid out before, since the layout stacks them vertically
					
					imageView.setY((lastImgHeight.get() * -1) + Float.parseFloat(item.get("y").toString()));
					
					// Example: after a first image 100 px tall, a layer with y 20 is placed at
					// -100 + 20 = -80, and the running total becomes 100 plus this image's height.
					lastImgHeight.addAndGet(bitmap.getHeight());
					
					// "yoffset" records the total including this layer's own height.
					riveData.get(i).put("yoffset", String.valueOf(lastImgHeight.get()));
					
					baseLinear.addView(imageView);
				}
			}
			
		});
	}
	
	/**
	 * Returns minus the summed bitmap heights of the image layers listed before id, decoding each
	 * file again. Heights 100 and 50 before the target give -150. An unknown id gives minus the
	 * sum over all layers.
	 */
	private int getOffsetY(String id){
		int totalOffset = 0;
		for(int i = 0; i < riveData.size(); i++){
				if(!riveData.get(i).get("id").equals("RiveMetaData")){
					if(riveData.get(i).get("id").equals(id)){
						return totalOffset * -1;
					}else{
						totalOffset = totalOffset + BitmapFactory.decodeFile(basePath + "/Resources/Images/" + riveData.get(i).get("img").toString()).getHeight();
					}
				}
			}
			
			return totalOffset * -1;
	}
	
	/**
	 * Returns the layer's base x, read as startRender reads it, or 0 when no layer has the id.
	 */
	private float getOffsetX(String id){
			for(int i = 0; i < riveData.size(); i++){
				if(!riveData.get(i).get("id").equals("RiveMetaData")){
					if(riveData.get(i).get("id").equals(id)){
						return Float.parseFloat(riveData.get(i).get("x").toString());
					}
					
				}
				
			}
			
			return 0;
	}
	
	/**
	 * Builds one ObjectAnimator per animation entry, aimed at the view tagged with that entry's
	 * id.
	 */
	public void startAnim(){
		activity.runOnUiThread(()->{
		
			ArrayList<LinkedTreeMap<String, Object>> animList = (ArrayList<LinkedTreeMap<String, Object>>) riveMetadata.get("animations");
			ObjectAnimator[] objAnim = new ObjectAnimator[animList.size()];
			
			for(int i = 0; i < animList.size(); i++){
				
				LinkedTreeMap<String, Object> activeAnim = animList.get(i);
				
				ImageView animImage = getItemFromId(activeAnim.get("id").toString());
				
				objAnim[i] = new ObjectAnimator();
				
				objAnim[i].setTarget(animImage); 
					
				// Lowercase property keys are mapped to View property names. Any other key leaves
				// the animator without a property.
				if(activeAnim.get("property").equals("alpha")){
					objAnim[i].setPropertyName("alpha");
				}
				
				if(activeAnim.get("property").equals("x")){
					objAnim[i].setPropertyName("x");
				}
				
				if(activeAnim.get("property").equals("y")){
					objAnim[i].setPropertyName("y");
				}
				
				if(activeAnim.get("property").equals("scalex")){
					objAnim[i].setPropertyName("scaleX");
				}
				
				if(activeAnim.get("property").equals("scaley")){
					objAnim[i].setPropertyName("scaleY");
				}
				
				if(activeAnim.get("property").equals("rotation")){
					objAnim[i].setPropertyName("rotation");
				}
				
				if(activeAnim.get("property").equals("rotationx")){
					objAnim[i].setPropertyName("rotationX");
				}
				
				if(activeAnim.get("property").equals("rotationy")){
					objAnim[i].setPropertyName("rotationY");
				}
				
				// x is relative to the layer's base x: base 40 and value 10 animate to 50. y
				// starts at the view's y minus getOffsetY, so a view at -80 with offset -100
				// starts at 20, the layer's own project y, and moves by value. Other properties
				// get a single value, which ObjectAnimator treats as the end value, starting from
				// the current one.
				if(activeAnim.get("property").equals("x")){
					objAnim[i].setFloatValues(getOffsetX(activeAnim.get("id").toString()) + Float.parseFloat(activeAnim.get("value").toString()));
				}else if(activeAnim.get("property").equals("y")){
					objAnim[i].setFloatValues(animImage.getY() - getOffsetY(activeAnim.get("id").toString()), animImage.getY() - getOffsetY(activeAnim.get("id").toString()) + Float.parseFloat(activeAnim.get("value").toString()));
				}else{
					objAnim[i].setFloatValues(Float.parseFloat(activeAnim.get("value").toString()));
				}
				
				// Duration and delay are parsed as whole milliseconds.
				objAnim[i].setDuration(Integer.parseInt(activeAnim.get("duration").toString()));
				objAnim[i].setStartDelay(Long.parseLong(activeAnim.get("delay").toString()));
				objAnim[i].start();
			}
			// Only sets of two or more animations are looped. A timer polls every millisecond and
			// rebuilds the views and restarts when the set ends. Once destroyAnim is set (destroy or
			// stopAnim), it cancels the set and stops without restarting.
			if(objAnim.length > 1){
				AnimatorSet animatorSet = new AnimatorSet();
				animatorSet.playTogether(objAnim);
				animatorSet.start();
				
				// restart the animation once it has finished; end the loop once it has been stopped
				Timer timer = new Timer();
				// The task runs on the Timer's own thread, so all view work is posted back to the
				// UI thread.
				timer.scheduleAtFixedRate(new TimerTask(){
					@Override
					public void run(){
						if(destroyAnim){
							
						timer.cancel();
						activity.runOnUiThread(()->{
							animatorSet.cancel();
						});}
						else if(!animatorSet.isRunning()){
							timer.cancel();
						activity.runOnUiThread(()->{
							// a destroy() or stopAnim() that came after the set ended still ends the loop
							if(destroyAnim){
								return;
							}
							animatorSet.cancel();
							// destroy sets destroyAnim and startRender clears it again before
							// startAnim, so this order is what lets the next cycle keep looping.
							destroy();
							startRender();
							startAnim();
						});}
					}
				}, 0, 1);
			}
			
				
				
		
		});
	}
	
	/**
	 * The two maxima can come from different animations: delays 0 and 500 with durations 1000 and
	 * 200 give 1500.
	 */
	private int getLength(ArrayList<LinkedTreeMap<String, Object>> animations){
				
				int maxDelay = 0;
				int maxDuration = 0;
				
				for(int i = 0; i < animations.size(); i++){
					if(Integer.parseInt(animations.get(i).get("delay").toString()) > maxDelay){
						maxDelay = Integer.parseInt(animations.get(i).get("delay").toString());
					}
				}
				
				for(int i = 0; i < animations.size(); i++){
					if(Integer.parseInt(animations.get(i).get("duration").toString()) > maxDuration){
						maxDuration = Integer.parseInt(animations.get(i).get("duration").toString());
					}
				}
				
				return maxDelay + maxDuration;
			}
	/**
	 * Returns true for an empty array, false while any animator is running, and false if the check
	 * throws.
	 */
	private boolean isAnimationFinish(ObjectAnimator[] anims){
			try{
				if(anims.length == 0){
					return true;
				}
				
				boolean finish = true;
				
				
				
			for(int i = 0; i < anims.length; i++){
				if(anims[i].isRunning()){
					finish = false;
				}
			}
			
			return finish;
			}catch(Exception e){return false;}
		}
	
	/**
	 * Matches the layer-id tags set in startRender. Returns null when no child has the id.
	 */
	private ImageView getItemFromId(String id){
		for(int i = 0; i < baseLinear.getChildCount(); i++){
			if (baseLinear.getChildAt(i).getTag().equals(id)) {
			  return (ImageView) baseLinear.getChildAt(i);
			}
		}
		
		return null;
	}

	/**
	 * Clears the views right away and ends the loop. stopAnim only sets the flag: the polling timer
	 * then cancels the set and leaves the views where they are.
	 */
	public void destroy(){
		destroyAnim = true;
		baseLinear.removeAllViews();
	}
	
	public void stopAnim(){
		destroyAnim = true;
	}
}
