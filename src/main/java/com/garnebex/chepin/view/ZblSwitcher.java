/*
 * An ImageView used as a two-state switch: each touch release flips the checked flag, shows the
 * matching on or off bitmap, then tells the listener. Bitmaps are loaded in the constructor,
 * recycled and dropped on detach, and loaded again on attach, where setChecked shows the saved
 * state again.
 */
package com.garnebex.chepin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.garnebex.chepin.R;
import com.garnebex.chepin.util.StringUtils;

public class ZblSwitcher extends ImageView {

	private OnCheckedChangeListener listener;
	private Bitmap onBitmap = null;
	private Bitmap offBitmap = null;
	private Context context = null;
	/**
	 * Keeps the state across detach and attach; setChecked is the only place that assigns it.
	 */
	private boolean checked;
	private Paint paint = new Paint();
	
    
	
    public ZblSwitcher(Context context) {
    	this(context, null);
    }

    public ZblSwitcher(Context context, AttributeSet attrs) {
    	this(context, attrs, 0);
    }

    public ZblSwitcher(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        
        this.context = context;
        
        // These checks always pass here, because the field initializers set both bitmaps to null
        // before this constructor body runs.
        if(onBitmap == null)
        	onBitmap = StringUtils.loadBitmap(this.context, R.drawable.switch_yes);
        if(offBitmap == null)
        	offBitmap = StringUtils.loadBitmap(this.context, R.drawable.switch_no);
        
        // Shows the off bitmap, so every new switch starts unchecked.
        this.setChecked(false);
    }
    
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// attached again after a detach: the bitmaps are loaded again and the state shown
		if(onBitmap == null)
			onBitmap = StringUtils.loadBitmap(getContext(), R.drawable.switch_yes);
		if(offBitmap == null)
			offBitmap = StringUtils.loadBitmap(getContext(), R.drawable.switch_no);
		setChecked(checked);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Recycles both bitmaps and drops paint and context; after this the view holds no bitmaps
		// until it is attached again. The listener stays for a later attach.
		super.onDetachedFromWindow();
		
		if(this.onBitmap != null) {
			if(!this.onBitmap.isRecycled()) {
				this.onBitmap.recycle();
			}
			this.onBitmap = null;
		}
		
		if(this.offBitmap != null) {
			if(!this.offBitmap.isRecycled()) {
				this.offBitmap.recycle();
			}
			this.offBitmap = null;
		}
		
		this.paint = null;
		this.context = null;
	}
    
    public void setChecked(boolean checked) {
    	this.checked = checked;
    	
    	if(this.checked)
    		this.setImageBitmap(this.onBitmap);
    	else
    		this.setImageBitmap(this.offBitmap);
    	
    	this.postInvalidate();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
        // Only ACTION_UP toggles, so one tap flips the state once, and the listener is called
        // after setChecked so it sees the new value. Returning true for every action keeps the
        // later events of the gesture coming to this view.
        case MotionEvent.ACTION_UP:
        	setChecked(!checked);
        	if(listener != null)
        		listener.onCheckedChanged(checked); 
        	break;
        }
        return true;
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	public interface OnCheckedChangeListener {
		public abstract void onCheckedChanged(boolean isChecked);
    }
}
