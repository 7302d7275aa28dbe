/*
 * Draws a semi-transparent info icon in the top-right corner next to a collapsible rounded label,
 * and turns taps on it into a two-step opt-out flow. Both constructors run commonInitLayout, which
 * builds the label and the icon once. The first tap calls showOptoutText, which slides the label
 * text out and arms shouldOpenBrowser. After _interval milliseconds a main-looper Handler runs
 * hideOptoutText, which slides the label back, clears it and disarms the flag. A tap made while
 * the flag is armed opens the stored URL in a view intent instead.
 */
package jp.zalteren.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.zalteren.android.utils.ZalterenUtils;
import jp.zalteren.android.utils.Base64Coder;

public class ZalterenOptoutButton extends RelativeLayout {
	
	public ZalterenOptoutButton(Context context) {
		super(context);

		_context = context;
		
		commonInitLayout();
	}
	
	public ZalterenOptoutButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		commonInitLayout();
	}
	
	/**
	 * Fills the shape with its own copied paint, whose colour is set once in the constructor, and
	 * ignores the paint passed to onDraw.
	 */
	public class CustomShapeDrawable extends ShapeDrawable {
	    private final Paint fillPaint;

	    public CustomShapeDrawable(Shape shape, int color) {
	        super(shape);

	        fillPaint = new Paint(getPaint());

	        fillPaint.setColor(color);
	    }

	    @Override
	    protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
	        shape.draw(canvas, fillPaint);
	    }
	}
	
	private void commonInitLayout() {
		
		// Converts the dp constants below into pixels; every size and padding in this class is
		// multiplied by it.
		_density = ZalterenUtils.displayDensity(_context);
		
		// textView
		textView = new TextView(_context);
		textView.setTextSize(OPTOUT_TEXT_SIZE);
		// An alpha of 179 out of 255 gives white text at about 70% opacity, matching the icon and
		// background alpha.
		textView.setTextColor(Color.argb(_alpha, 255, 255, 255));
		
		// RoundRectShape takes corner radius pairs in the order top-left, top-right, bottom-right,
		// bottom-left, so only the bottom-left corner is rounded, by 5 px.
		float outerR[] = {0, 0, 0, 0, 0, 0, _round, _round}; 
		RoundRectShape rr = new RoundRectShape(outerR, null, null);
		CustomShapeDrawable drawable = new CustomShapeDrawable(rr, _backgroundColor);
        textView.setBackgroundDrawable(drawable);
		
		textView.setLines(1);
		textView.setMaxLines(1);
		textView.setText("");
		// In its collapsed state the label keeps a 15 dp right padding, which is 30 px at density
		// 2, so that it sits behind the icon.
		textView.setPadding(0, 0, (int)(textViewWithoutTextPaddingRight * _density), (int)(1 * _density));
		
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		
		// The collapsed width in pixels, used as the numerator of the slide fraction in both
		// animations.
		textViewWidthWithoutText = textView.getWidth() + textViewWithoutTextPaddingRight * _density;
		
		this.addView(textView, relativeLayoutParams);
		
		// imageview
		imageView = new ImageView(_context);
		
		// bitmap
		Bitmap bitmap = Bitmap.createScaledBitmap(decodeBase64(_infoIcon), (int)(_width * _density), (int)(_height * _density), false);
		// The embedded Base64 image is scaled without filtering to 11x11 dp, which is 22x22 px at
		// density 2.
		imageView.setImageBitmap(bitmap);
		imageView.setAlpha(_alpha);
		
		RelativeLayout.LayoutParams relativeLayoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		relativeLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		relativeLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		// The 2 dp top and right margins set the icon inside the label's right padding area.
		relativeLayoutParams2.setMargins(0, (int)(2 * _density), (int)(2 * _density), 0);
		
		this.addView(imageView, relativeLayoutParams2);
	}
	
	public Bitmap decodeBase64(String str) {
		// The string must be valid Base64 image data, or decodeByteArray returns no bitmap for the
		// scaling step.
		byte[] data = Base64Coder.decode(str);
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
	
	public void hideOptoutText() {
		// Slides from the expanded position (0) to the right by 1 - collapsed/expanded of the
		// label's own width. For example, 1 - 30/140 gives about 0.79.
		TranslateAnimation animation = new TranslateAnimation( Animation.RELATIVE_TO_SELF, 0f,
		        Animation.RELATIVE_TO_SELF, 1 - textViewWidthWithoutText / textViewWidthWithText,
		        Animation.RELATIVE_TO_SELF, 0f,
		        Animation.RELATIVE_TO_SELF, 0f );
	    animation.setDuration( _duration );
	    animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The animation does not keep its end state, so the text and padding are reset
				// here to make the collapsed look stay.
				textView.setText("");
				textView.setPadding(0, 0, (int)(textViewWithoutTextPaddingRight * _density), 0);
				shouldOpenBrowser = false;
			}
		});
	    textView.startAnimation(animation);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Acts on ACTION_UP only. Returning true for every action, including ACTION_DOWN, keeps
		// this view receiving the rest of the gesture.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// A second tap while the label is still expanded opens the URL. Otherwise the tap
			// expands the label and arms the flag.
			if (shouldOpenBrowser) {
				shouldOpenBrowser = false;
				openBrowser();
			}
			else {
				shouldOpenBrowser = true;
				showOptoutText();
			}
			break;
		default:
			break;
		}
		return true;
	}
	
	public void openBrowser() {
		Log.d(LOG_TAG, "open optout url:" + this.urlString());
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW,	Uri.parse(urlString()));
		// NEW_TASK is required because _context may not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		_context.startActivity(intent);
	}
	
	public void setUrlString(String urlString) {
		// Null or empty input is ignored, so the previous URL stays in use.
		if (urlString == null || "".equals(urlString)) {
			return;
		}
		_urlString = urlString;
	}
	
	public void showOptoutText() {
		textView.setText(_aboutThisAd);
		// Expanded width is the current width plus 5 dp and 15 dp of padding. For example, at
		// density 2 a width of 100 gives 140 px.
		textViewWidthWithText = textView.getWidth() + (textViewWithTextPaddingLeft + textViewWithTextPaddingRight) * _density;
		textView.setPadding((int)(textViewWithTextPaddingLeft * _density), 0, (int)(textViewWithTextPaddingRight * _density), 0);
		// Starts shifted right by the same fraction hideOptoutText ends at, then slides to 0 so
		// the text appears to grow leftward out of the icon.
		TranslateAnimation animation = new TranslateAnimation( Animation.RELATIVE_TO_SELF, 1 - textViewWidthWithoutText / textViewWidthWithText,
		        Animation.RELATIVE_TO_SELF, 0f,
		        Animation.RELATIVE_TO_SELF, 0f,
		        Animation.RELATIVE_TO_SELF, 0f );
	    animation.setDuration( _duration );
	    animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Schedules the automatic collapse once the label is fully shown.
				_handler.postDelayed(_dismissOptoutText, _interval);
			}
		});
	    textView.startAnimation(animation);
	}
	
	public String urlString() {
		return _urlString;
	}
	
	private static final float OPTOUT_TEXT_SIZE = 10.0f;
	
	private static final String _aboutThisAd = "About this ad";
	private static final String _infoIcon = "iVBORw0KGgoAAAANSUhEUgAAABYAAAAWCAYAAADEtGw7AAAAuElEQVR42t2VwQ2AIAxFHcURGIERHMVNGIFRGMURGKHSBC35KjbBXvxJDxb60lIp05OIyBeLxTa6aqtrDuN6wLlYIr0Sx7xBl2IZMgucPViASjLHPkJh46qoboVElrvycwN1F0jVjd9B7NwuJoR2wX14EqdIyteA8VhEjh3xaJRs04FRTUNj+xGmQTHjTJJE/gOwpyo1mKp+DZbmjYCxeaa/m7e4ICZX2mwIWY1N+0Fv/zTh2Y08pjsEO0dG5JVvbQAAAABJRU5ErkJggg==";
	
	private static final int _alpha = 179;
	private static final int _height = 11;
	private static final int _width = 11;
	private static final int _duration = 100;
	private static final float _round = 5.0f;
	private static final int _interval = 3000;
	
	private static final int _backgroundColor = Color.argb(_alpha, 51, 51, 51); 
	
	/**
	 * Static, so the most recently built button's density is shared by all instances.
	 */
	private static float _density = 1;
	
	// width without text
	private float textViewWidthWithoutText = 0.0f;
	// width with text
	private float textViewWidthWithText = 0.0f;
	private float textViewWithTextPaddingLeft = 5.0f;
	private float textViewWithTextPaddingRight = 15.0f;
	private float textViewWithoutTextPaddingRight = 15.0f;
	
	private ImageView imageView;
	private TextView textView;
	private String _urlString = "http://www.optout.example";  
	private Context _context;
	
	/**
	 * Armed by the first tap and cleared by the second tap or by the collapse animation finishing.
	 */
	private boolean shouldOpenBrowser = false; 
	private Handler _handler = new Handler(Looper.getMainLooper());
	private Runnable _dismissOptoutText = new Runnable () {
		public void run() {
			hideOptoutText();
		}
	};
	
	private static final String LOG_TAG = "ZalterenOptoutButton";
}
