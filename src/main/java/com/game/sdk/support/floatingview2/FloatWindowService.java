/*
 * Shows a draggable floating icon in a small window attached to the current Activity and reports
 * taps to a listener. showFloatView tears down any previous window and builds a new one, and
 * hideFloatView removes it on the UI thread and drops the Activity. The touch listener shares
 * isMoving and the layout params with the class. A press expands the icon, moves drag the window,
 * and a release without a drag counts as a click.
 */
package com.game.sdk.support.floatingview2;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.game.sdk.common.utils.DimenUtils;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.support.floatingview2.utils.FVUtils;

public class FloatWindowService {
	private static FloatWindowService instance = null;
	private RelativeLayout floatView; // floatView内部包含一个ImageView
	private ImageView btnFloatView;
	private RelativeLayout parentView;
	private WindowManager wm;
	private WindowManager.LayoutParams layoutParams;
	private IFloatingViewListener listener;
	private boolean isMoving = false;
	private boolean isOpenBigView = false;
	private Activity context;
	/**
	 * Alpha passed to FVUtils.setImageAlpha: the dimmer value while idle, full 255 while dragging.
	 */
	private static final int ALPHA_NORMAL = 100;
	private static final int ALPHA_LIGHT  = 255;
	
	private FloatWindowService() {
		
	}
	
	/**
	 * Each piece is built only when its field is null; after doDestroy all are null, so
	 * showFloatView rebuilds the whole window for the given Activity.
	 */
	private void createFloatView(final Activity activity) {
		Log.d("XSDK", "createFloatView called");
		this.context = activity;
		
		int resourceID;
		if (floatView == null) {
			resourceID = ResourceUtils.getResourceID(activity.getApplicationContext(), "R.layout.ug_sdk_floating_icon_view");
			floatView =  (RelativeLayout) View.inflate(activity.getApplicationContext(), resourceID, null);
		}
		
		if (parentView == null) {
			parentView = ResourceUtils.getViewByParent(floatView, "R.id.ug_float_parent");
		}
		
		if (btnFloatView == null) {
			btnFloatView = ResourceUtils.getViewByParent(floatView, "R.id.ug_sdk_floating_icon");
			FVUtils.setImageAlpha(btnFloatView, ALPHA_NORMAL);
			btnFloatView.setOnTouchListener(new View.OnTouchListener() {
				// Raw screen coordinates kept across events, so each move adds only the change
				// since the previous event.
				int lastX, lastY;
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						isMoving = false;
						showWholeView();
						lastX = (int) event.getRawX();
						lastY = (int) event.getRawY();
						break;
					case MotionEvent.ACTION_MOVE:
						if (isOpenBigView) {
							return false; // 弹出的界面要处理
						}
						FVUtils.setImageAlpha(btnFloatView, ALPHA_LIGHT);
						int x = (int) event.getRawX();
						int y = (int) event.getRawY();
						int dx = x - lastX;
						int dy = y - lastY;
						layoutParams.x += dx;
						layoutParams.y += dy;
						wm.updateViewLayout(floatView, layoutParams);
						lastX = x;
						lastY = y;
						// The squared step length is tested against 20, so dx 3, dy 4 (9 + 16 =
						// 25) marks a drag while dx 2, dy 4 (20) does not.
						if (Math.abs(dx * dx) + Math.abs(dy * dy) > 20) {
							isMoving = true;
						}
						break;
					case MotionEvent.ACTION_UP:
						if (isMoving) {
							isMoving = false;
							FVUtils.setImageAlpha(btnFloatView, ALPHA_NORMAL);
							halfFloatView();
							return false;
						} else {
							Log.d("XSDK", "float view clicked");
							if (listener != null) {
								FVUtils.setImageAlpha(btnFloatView, ALPHA_NORMAL);
								listener.onViewClicked();
							}
						}
						break;
					}
					
					// Returning true consumes the event, so later move and up events of the same
					// gesture keep arriving here.
					return true;
				}
			});
		}
		
		if (layoutParams == null) {
			wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			layoutParams = new WindowManager.LayoutParams();
			
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			
			// An attached dialog window needs the Activity window's token; if the decor view is
			// not attached yet, addView can throw, which showFloatView catches.
			layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG; // 依附于当前Activity窗口
			layoutParams.token = activity.getWindow().getDecorView().getWindowToken();  
			layoutParams.format = PixelFormat.RGBA_8888;  
		    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL // 窗口以外的触摸事件交给后面的窗口处理
		                            |WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		    layoutParams.gravity = Gravity.TOP|Gravity.LEFT;
			layoutParams.x = 0;
			// Starts at the left edge just below mid-screen: a 1920-pixel display gives y = 961,
			// measured from the top because of TOP|LEFT gravity.
			layoutParams.y = dm.heightPixels / 2 + 1;
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			
			floatView.setVisibility(View.VISIBLE);
			wm.addView(floatView, layoutParams);
		}
	}
	
	/**
	 * Removal errors are printed and ignored; clearing the view fields makes the next
	 * createFloatView inflate afresh, while wm and context are kept.
	 */
	private void doDestroy() {
		if (wm != null && floatView != null) {
			try {
				wm.removeViewImmediate(floatView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		floatView = null;
        parentView = null;
        btnFloatView = null;
        layoutParams = null;
	}
	
	public static FloatWindowService getInstance() {
		if (instance == null) {
			instance = new FloatWindowService();
		}
		return instance;
	}
	
	private void halfFloatView() {
	}
	
	/**
	 * Snaps the window to x = 0 and gives the inner parent a negative 25 dp left margin, pushing
	 * part of the icon past the left edge.
	 */
	private void showHalfView() {
		if (context == null || layoutParams == null || wm == null || floatView == null) {
			return;
		}
		layoutParams.x = 0;
		wm.updateViewLayout(floatView, layoutParams);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(-DimenUtils.dp2px(context.getResources(), 25.0f), 0, 0, 0);
		if (parentView != null) {
			parentView.setLayoutParams(lp);
		}
	}
	
	private void showWholeView() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, 0);
		if (parentView != null) {
			parentView.setLayoutParams(lp);
		}
	}
	
	public void hideFloatView() {
		Log.d("XSDK", "hide float view...");
		// Does nothing if no view is shown. Removal runs on the UI thread.
		if (this.context != null) {
			this.context.runOnUiThread(new Runnable() {
				public void run() {
					doDestroy();
					// The next showFloatView sets both again; until then no Activity is held.
					context = null;
					wm = null;
				}
			});
		}
	}
	
	public void setListener(IFloatingViewListener listener) {
		this.listener = listener;
	}
	
	public void showFloatView(Activity activity) {
		try {
			// Destroying first stops repeated calls from adding a second window and gives the new
			// window this Activity's token.
			doDestroy();
			createFloatView(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public interface IFloatingViewListener {
		public void onViewClicked();
	}
}
