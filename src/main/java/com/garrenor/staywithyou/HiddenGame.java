/*
 * Runs a side-scrolling avoidance mini-game: touches on the left half move a character vertically
 * while a background layer and a layer of randomly placed obstacle images scroll left. Timers
 * drive it. A fast scroll timer moves both layers, adds to the score and tests screen-space
 * overlap between the character and each obstacle. A 100 ms chain cycles character frames, and a
 * 500 ms timer keeps immersive mode and scales the board to fit the display. Every timer task
 * posts its work to the UI thread, so shared fields such as bgscrollspd, invincible and animStop
 * are read and written there. A collision outside a dash stops scrolling and animation, keeps the
 * higher score in preferences and shows an overlay whose touch ends the activity.
 */
package com.garrenor.staywithyou;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class HiddenGame extends AppCompatActivity {
	
	/**
	 * Scale last applied to lineardisplay by FullScreencall; it stays 1 until the first fit task
	 * runs, and move() multiplies its clamp bounds by it.
	 */
	private float fitScale = 1;
	private boolean status_gameover = false;
	private boolean dashing = false;
	private boolean invincible = false;
	/**
	 * Pixels moved per scroll tick by both scrolling layers, and also the amount added to score
	 * each tick; dash() steps it through 1.4, 1.1, 0.9 and 0.8 before restoring 0.7.
	 */
	private float bgscrollspd = 0.7f;
	private Timer bgScroll = new Timer();
	private Timer charaAnim = new Timer();
	/**
	 * Total pixels scrolled, so it grows faster while dashing and depends on screen density.
	 */
	private float score = 0;
	private ArrayList<RectF> enemylist = new ArrayList<>();
	private Timer enemyScroll = new Timer();
	private Timer enemyOverlapCheckTimer = new Timer();
	private Timer fullScreenTimer = new Timer();
	/**
	 * Checked at each step of the animChara chain; once true, the chain schedules nothing further.
	 */
	boolean animStop = false;
	public ArrayList<MediaPlayer> mediaPlayerList = new ArrayList<>();

	private SharedPreferences setting;
	
	private LinearLayout lineardisplay;
	private LinearLayout linearbg;
	private LinearLayout linearenemy;
	private LinearLayout linearcharacter;
	private LinearLayout overlay;
	private ImageView bg1;
	private ImageView bg2;
	private LinearLayout chara;
	private ImageView chara_wind;
	private ImageView chara_img;
	private Bitmap error1;
	private Bitmap error2;
	private Bitmap error3;
	private Bitmap error4;
	private Bitmap error5;
	private Bitmap error6;
	private Bitmap chara1;
	private Bitmap chara2;
	private Bitmap chara3;
	private Bitmap chara4;
	private Bitmap wind1;
	private Bitmap wind3;
	private Bitmap wind5;
	private Bitmap wind6;
	private Bitmap wind7;
	private Bitmap wind8;
	private TextView gameover;
	private TextView highscore;
	private RectF cursorboxf;
	private Picasso.Builder picassoBuilder;
	private Picasso picasso;
	private Rect charaRect;
	private Rect enemyRect;

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.hiddengame);
		initialize(_savedInstanceState);
		// With read-storage permission denied, the game starts only from the result callback
		// below.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
			
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 1000);
		} else {
			initializeLogic();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int _requestCode, String[] _permissions, int[] _grantResults) {
		super.onRequestPermissionsResult(_requestCode, _permissions, _grantResults);
		
		// Request 1000 starts the game whatever the grant results hold.
		switch (_requestCode) {
			case 1000:
			initializeLogic();
			break;
			default:
			break;
		}
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void initialize(Bundle _savedInstanceState) {
		setting = getSharedPreferences("Setting", Activity.MODE_PRIVATE);
		
		lineardisplay = findViewById(R.id.lineardisplay);
		linearbg = findViewById(R.id.linearbg);
		linearenemy = findViewById(R.id.linearenemy);
		linearcharacter = findViewById(R.id.linearcharacter);
		overlay = findViewById(R.id.overlay);
		bg1 = findViewById(R.id.bg1);
		bg2 = findViewById(R.id.bg2);
		chara = findViewById(R.id.chara);
		chara_wind = findViewById(R.id.wind);
		chara_img = findViewById(R.id.charaimg);
		gameover = findViewById(R.id.textView19);
		highscore = findViewById(R.id.textView21);
		
		// Obstacle images, shown by spawnEnemy at a seventh of their pixel size, taken as dp.
		error1 = BitmapFactory.decodeResource(getResources(), R.drawable.hiddengame_error1);
		error2 = BitmapFactory.decodeResource(getResources(), R.drawable.hiddengame_error2);
		error3 = BitmapFactory.decodeResource(getResources(), R.drawable.hiddengame_error3);
		error4 = BitmapFactory.decodeResource(getResources(), R.drawable.hiddengame_error4);
		error5 = BitmapFactory.decodeResource(getResources(), R.drawable.hiddengame_error5);
		error6 = BitmapFactory.decodeResource(getResources(), R.drawable.hiddengame_error6);
		// Body frames and wind overlays that animChara1 to animChara6 cycle through.
		chara1 = BitmapFactory.decodeResource(getResources(), R.drawable.hiddengame_chara1);
		chara2 = BitmapFactory.decodeResource(getResources(), R.drawable.hiddengame_chara2);
		chara3 = BitmapFactory.decodeResource(getResources(), R.drawable.hiddengame_chara3);
		chara4 = BitmapFactory.decodeResource(getResources(), R.drawable.hiddengame_chara4);
		wind1 = BitmapFactory.decodeResource(getResources(), R.drawable.hiddengame_speedeffect1);
		wind3 = BitmapFactory.decodeResource(getResources(), R.drawable.hiddengame_speedeffect3);
		wind5 = BitmapFactory.decodeResource(getResources(), R.drawable.hiddengame_speedeffect5);
		wind6 = BitmapFactory.decodeResource(getResources(), R.drawable.hiddengame_speedeffect6);
		wind7 = BitmapFactory.decodeResource(getResources(), R.drawable.hiddengame_speedeffect7);
		wind8 = BitmapFactory.decodeResource(getResources(), R.drawable.hiddengame_speedeffect8);
		lineardisplay.setOnTouchListener(new View.OnTouchListener() {
			float dX;
			float dY;
			
			// left half of the screen moves the character, right half dashes
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only down and move actions are consumed; every other action returns false.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					// Each pointer is tested on its own x, so one finger on each half can move and
					// dash in the same event.
					for (int i=0; i<event.getPointerCount(); i++) {
						if (event.getX(i)<(lineardisplay.getMeasuredWidth()/2)) {
							dY = v.getY() - event.getRawY();
						}
						else {
							// Repeated calls while a finger stays on the right are ignored by
							// dash() until its sequence ends.
							dash();
						}
					}
					break;
					
					case MotionEvent.ACTION_MOVE:
					for (int i = 0; i < event.getPointerCount(); i++) {
						if (event.getX(i)<(lineardisplay.getMeasuredWidth()/2)) {
							// Passes the pointer's y and the unscaled measured height; move()
							// turns these into a translation.
							move(event.getY(i), lineardisplay.getMeasuredHeight());
						}
						else {
							dash();
						}
					}
					break;
					
					default:
					return false;
				}
				return true;
			}
		});
		
		// Returning false means these layers never consume touches.
		linearbg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		linearcharacter.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		
		linearenemy.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		overlay.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}
	
	private void initializeLogic() {
		FullScreencall();
		
		startNewGame();
	}
	
	private void startNewGame() {
		Toast.makeText(HiddenGame.this, "Touch left side to move, touch right side to use super speed", Toast.LENGTH_SHORT).show();
		startCharaAnim();
		status_gameover = false;
		score = 0;
		overlay.setVisibility(View.INVISIBLE);
		
		if (linearenemy.getChildCount() > 0) {
			linearenemy.removeAllViews();
		}
		
		startBgScroll();
		spawnEnemy();
	}
	
	private void spawnEnemy() {
		float sc = getResources().getDisplayMetrics().density;
		int enemycount = 0;
		int enemytype = 0;
		
		if (linearenemy.getChildCount() > 0) {
			linearenemy.removeAllViews();
		}
		
		enemylist.clear();
		
		//generate enemy count
		enemycount = (int) (Math.random()*80);
		
		//place each enemy at a random position
		for (int i=0; i<enemycount; i++) {
			// Types 0 to 5 are equally likely. Types 1 to 5 map to error1 to error5 and type 0
			// falls to the else branch, so each image has a one-in-six chance.
			enemytype = (int) (Math.random()*6);
			
			int enemyx = 0;
			int enemyy = 0;
			Bitmap bitmap = error1;
			
			if (enemytype == 1) {
				bitmap = error1;
			}
			else if (enemytype == 2) {
				bitmap = error2;
			}
			else if (enemytype == 3) {
				bitmap = error3;
			}
			else if (enemytype == 4) {
				bitmap = error4;
			}
			else if (enemytype == 5) {
				bitmap = error5;
			}
			else {
				bitmap = error6;
			}
			
			// Size is the bitmap's pixels divided by seven with integer division, then scaled by
			// density. A 140 by 70 px bitmap at density 2 becomes 40 by 20 px, so x runs from -40
			// to 9959.
			enemyx = (int) ((int) (Math.random()*(5000*sc))-(bitmap.getWidth()/7)*sc);
			// Each later child is also lifted by i obstacle heights. With a 20 px height and i =
			// 3, the random part spans 20 to 419, minus 60, so y lies between -40 and 359.
			enemyy = (int) ((int) (Math.random()*(200*sc)+(bitmap.getHeight()/7)*sc)-((bitmap.getHeight()/7)*sc)*i);
			
			ImageView imageView = new ImageView(HiddenGame.this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)((bitmap.getWidth()/7)*sc),(int)((bitmap.getHeight()/7)*sc));
			imageView.setLayoutParams(layoutParams);
			imageView.setTranslationX(enemyx);
			imageView.setTranslationY(enemyy);
			imageView.setImageBitmap(bitmap);
			linearenemy.addView(imageView);
		}
	}
	
	private void showGameOver() {
		stopCharaAnim();
		try {
			// Any failure reading or parsing the stored text falls to the catch, which writes the
			// current score as the high score.
			float storedHighscore = Float.parseFloat(setting.getString("hiddengame_highscore",""));
			if (storedHighscore < score) {
				// Scores are stored as text, and commit writes synchronously before the label
				// below reads the value back.
				setting.edit().putString("hiddengame_highscore", String.valueOf(score)).commit();
			}
		}
		catch (Exception e) {
			setting.edit().putString("hiddengame_highscore", String.valueOf(score)).commit();
		}
		highscore.setText("Your score:" + score + "\nHighscore:" + setting.getString("hiddengame_highscore",""));
		// Replaces the overlay's pass-through listener, so after game over any touch on it ends
		// the activity.
		overlay.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				shutdownGame();
				return true;
			}
		});
	}
	
	private void startBgScroll() {
		// The background wraps after 416 dp, one board width, and the obstacle layer after 6000
		// dp; at density 2 these are -832 and -12000 px.
		final float limitbg = -416f * getResources().getDisplayMetrics().density;
		final float limitenemy = -6000f * getResources().getDisplayMetrics().density;
		// Each tick posts three runnables in order: move the background and add score, move the
		// obstacle layer, then test collisions.
		TimerTask scrollTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						linearbg.setTranslationX(linearbg.getTranslationX() - bgscrollspd);
						score += bgscrollspd;
						// The test looks one step ahead, so the layer resets before passing the
						// limit; at 0.7 px per tick and density 2, one loop takes about 1189
						// ticks.
						if ((linearbg.getTranslationX() - bgscrollspd) <= limitbg) {
							linearbg.setTranslationX(0);
						}
					}
				});
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						linearenemy.setTranslationX(linearenemy.getTranslationX() - bgscrollspd);
						if ((linearenemy.getTranslationX() - bgscrollspd) <= limitenemy) {
							// The layer keeps scrolling its old children for one second, then
							// spawnEnemy replaces them through a separate one-shot Timer.
							linearenemy.setTranslationX(0);
							Timer timer = new Timer();
							TimerTask task = new TimerTask() {
								@Override
								public void run() {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											spawnEnemy();
										}
									});
								}
							};
							timer.schedule(task, 1000);
						}
					}
				});
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (linearenemy.getChildCount() > 0) {
							for (int i = 0; i < linearenemy.getChildCount(); i++) {
								int[] location = new int[2];
								// Screen coordinates are compared because the character and
								// obstacles sit in different parent layers with their own
								// translations.
								chara.getLocationOnScreen(location);
								int x = location[0];
								int y = location[1];
								
								int[] enemyloc = new int[2];
								linearenemy.getChildAt(i).getLocationOnScreen(enemyloc);
								int enemyx = enemyloc[0];
								int enemyy = enemyloc[1];
								
								charaRect = new Rect(x, y, x+chara.getMeasuredWidth(), y+chara.getMeasuredHeight());
								enemyRect = new Rect(enemyx, enemyy, enemyx+linearenemy.getChildAt(i).getMeasuredWidth(), enemyy+linearenemy.getChildAt(i).getMeasuredHeight());
								// Rect.intersect modifies charaRect, which is why both rects
								// are rebuilt on every iteration. Collisions are ignored while
								// invincible is set by dash().
								if(charaRect.intersect(enemyRect) && (!invincible)) {
									//collision detected!
									bgScroll.cancel();
									// A cancelled java.util.Timer rejects new tasks, so a fresh
									// one is kept ready for a later startBgScroll.
									bgScroll = new Timer();
									overlay.setVisibility(View.VISIBLE);
									showGameOver();
									// Stops checking the remaining obstacles at the first hit.
									return;
								}
							}
						}
					}
				});
			}
		};
		// First tick after 16 ms, then every 1 ms. The speed in pixels per second therefore
		// depends on how many ticks the UI thread gets through.
		bgScroll.scheduleAtFixedRate(scrollTask, 16, 1);
	}
	
	private void startCharaAnim() {
		// Clearing animStop before posting lets a chain that stopCharaAnim halted run again.
		animStop = false;
		chara_wind.setVisibility(View.VISIBLE);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				animChara1();
			}
		});
	}
	
	/**
	 * Frames go 1 to 6 and back, 100 ms apart, a 600 ms cycle; the body shows chara1, 2, 3, 4, 3,
	 * 2 while wind shows 1, 3, 5, 6, 7, 8.
	 */
	private void animChara1() {
		if (!animStop) {
			chara_img.setImageBitmap(chara1);
			chara_wind.setImageBitmap(wind1);
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							animChara2();
						}
					});
				}
			};
			// Each frame schedules only its successor on the shared charaAnim timer, so one chain
			// never stacks tasks.
			charaAnim.schedule(task, 100);
		}
	}
	
	private void animChara2() {
		if (!animStop) {
			chara_img.setImageBitmap(chara2);
			chara_wind.setImageBitmap(wind3);
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							animChara3();
						}
					});
				}
			};
			charaAnim.schedule(task, 100);
		}
	}
	
	private void animChara3() {
		if (!animStop) {
			chara_img.setImageBitmap(chara3);
			chara_wind.setImageBitmap(wind5);
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							animChara4();
						}
					});
				}
			};
			charaAnim.schedule(task, 100);
		}
	}
	
	private void animChara4() {
		if (!animStop) {
			chara_img.setImageBitmap(chara4);
			chara_wind.setImageBitmap(wind6);
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							animChara5();
						}
					});
				}
			};
			charaAnim.schedule(task, 100);
		}
	}
	
	private void animChara5() {
		if (!animStop) {
			chara_img.setImageBitmap(chara3);
			chara_wind.setImageBitmap(wind7);
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							animChara6();
						}
					});
				}
			};
			charaAnim.schedule(task, 100);
		}
	}
	
	private void animChara6() {
		if (!animStop) {
			chara_img.setImageBitmap(chara2);
			chara_wind.setImageBitmap(wind8);
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							animChara1();
						}
					});
				}
			};
			charaAnim.schedule(task, 100);
		}
	}
	
	/**
	 * Halts the chain at its next frame check rather than cancelling charaAnim, which stays usable
	 * for startCharaAnim.
	 */
	public void stopCharaAnim() {
		animStop = true;
		chara_wind.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * touchY is the touch y in view pixels. It is clamped to the range 32*sc*fitScale to
	 * 100*sc*fitScale. Between those bounds, the y value is scaled by 256 dp divided by the view
	 * height. For example, at density 2 with a 512 px view height, maxmove is 1 and the translation
	 * is y - 512.
	 */
	private void move(float touchY, float screenheight) {
		float sc = getResources().getDisplayMetrics().density;
		// Uses the same 256 dp as the board height in FullScreencall.
		float charaheight = 256*sc;
		float maxmove = charaheight/screenheight;
		// Clamped branches target the bound itself; at density 2 with fitScale 1, a touch at y 50
		// gives 64 - 512 = -448.
		if (touchY<(32*sc*fitScale)) {
			chara.animate().translationY((32*sc*fitScale)-(charaheight)).setDuration(50).setInterpolator(new DecelerateInterpolator()).start();
		}
		else if (touchY>(100*sc*fitScale)) {
			chara.animate().translationY((100*sc*fitScale)-(charaheight)).setDuration(50).setInterpolator(new DecelerateInterpolator()).start();
		}
		else {
			// Targets are negative, raising the character from its layout position, and each call
			// starts a new 50 ms decelerating ease toward the latest touch.
			chara.animate().translationY((touchY*maxmove)-(charaheight)).setDuration(50).setInterpolator(new DecelerateInterpolator()).start();
		}
	}
	
	/**
	 * Speed runs at 1.4 for 300 ms, 1.1 for 150 ms, 0.9 for 75 ms and 0.8 for 30 ms before 0.7
	 * returns. Invincibility covers the first 450 ms, and dashing blocks a new dash for all 555
	 * ms.
	 */
	private void dash() {
		if (!dashing) {
			dashing = true;
			invincible = true;
			bgscrollspd = 1.4f;
			// Each stage is a one-shot task on its own new Timer that hops to the UI thread, so
			// the fields change on the thread that reads them in the scroll tick.
			Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							bgscrollspd = 1.1f;
							Timer timer = new Timer();
							TimerTask task = new TimerTask() {
								@Override
								public void run() {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											bgscrollspd = 0.9f;
											// Invincibility ends while speed is still raised, so
											// collisions count again for the last 105 ms.
											invincible = false;
											Timer timer = new Timer();
											TimerTask task = new TimerTask() {
												@Override
												public void run() {
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															bgscrollspd = 0.8f;
															Timer timer = new Timer();
															TimerTask task = new TimerTask() {
																@Override
																public void run() {
																	runOnUiThread(new Runnable() {
																		@Override
																		public void run() {
																			bgscrollspd = 0.7f;
																			dashing = false;
																		}
																	});
																}
															};
															timer.schedule(task, 30);
														}
													});
												}
											};
											timer.schedule(task, 75);
										}
									});
								}
							};
							timer.schedule(task, 150);
						}
					});
				}
			};
			timer.schedule(task, 300);
		}
	}
	
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
		
		switch (_requestCode) {
			default:
			break;
		}
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}
	
	@Override
	public void onBackPressed() {
		// Back ends the game the same way a touch on the game-over overlay does.
		shutdownGame();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// A closed or recreated game stops its timers, so none goes on against this activity.
		// animStop keeps a frame already posted from scheduling on the cancelled charaAnim.
		animStop = true;
		charaAnim.cancel();
		bgScroll.cancel();
		enemyScroll.cancel();
		enemyOverlapCheckTimer.cancel();
		fullScreenTimer.cancel();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int _keyCode, KeyEvent _event) {
		switch (_keyCode) {
			case KeyEvent.KEYCODE_X:
			// Key X acts like the right half of the screen; returning false reports every key, X
			// included, as not consumed.
			dash();
			break;
		}
		return false;
	}
	
	/**
	 * Re-applies immersive mode and the fit scale every 500 ms, so both hold after the system bars
	 * reappear or the window size changes. The timer is cancelled in onDestroy.
	 */
	public void FullScreencall() {
		// The board is 416 by 256 dp; its pixel size is fixed once, while the display size is read
		// again on each run.
		final float boardWidth = 416f * getResources().getDisplayMetrics().density;
		final float boardHeight = 256f * getResources().getDisplayMetrics().density;
		TimerTask fitTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
						//get display resolution in pixels
						float displayHeight = util.getDisplayHeightPixels(HiddenGame.this);
						float displayWidth = util.getDisplayWidthPixels(HiddenGame.this);
						//determine fitscreen multiplier
						float heightFit = displayHeight / boardHeight;
						float widthFit = displayWidth / boardWidth;
						//if the board scaled to screen height is wider than the screen, fit to screen width instead
						if ((heightFit*boardWidth)>displayWidth) {
							fitScale = widthFit;
						}
						else {
							fitScale = heightFit;
						}
						lineardisplay.setScaleX(fitScale);
						lineardisplay.setScaleY(fitScale);
					}
				});
			}
		};
		fullScreenTimer.scheduleAtFixedRate(fitTask, 0, 500);
	}
	
	public void shutdownGame() {
		// Each player is stopped in its own try, so one that throws does not keep the rest from
		// stopping or the activity from finishing.
		for (int i = 0; i < mediaPlayerList.size(); i++) {
			try {
				mediaPlayerList.get(i).stop();
			}
			catch (Exception e) {
				
			}
		}
		// Finishing leads to onDestroy, which cancels the game timers.
		finish();
	}
}
