package jp.zalteren.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * <p>WebView to be used internally for loading and displaying ads HTML</p>
 */
public class ZalterenWebView extends WebView
{

	public ZalterenWebView(Context context)
	{
		super(context);
		commonInit();
	}
	
	protected void commonInit()
	{
		getSettings().setJavaScriptEnabled(true);
		setTransparentBackgroundColor();
		getSettings().setDefaultTextEncodingName("utf-8");
		
		// disable system scroll bars
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        // disable long-click functionality on webview, otherwise it can show context menu if
        // user clicks and holds on itself
        setOnLongClickListener(new View.OnLongClickListener()
         {
            public boolean onLongClick(View v) 
            {
                return true;
            }
        });
        setLongClickable(false);
		
		setWebViewClient(new WebViewClient () {
        });
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Do not allow touch
		return false;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void setTransparentBackgroundColor() {
		// transparent background
		this.setBackgroundColor(0x00000000);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// render with a software layer
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	
}
