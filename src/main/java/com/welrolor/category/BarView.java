/*
 * Progress bar made of a gray container holding a green child view. The child is sized to
 * nowVal/max of the container, clamped to 0..1, growing rightward or, when vertical, upward from
 * the bottom. setVal redraws at once when the shown value is within 1 of the target. Otherwise it
 * schedules ten animateBar steps over sec seconds, each moving nowVal a tenth of the gap.
 */
package com.welrolor.category;

public class BarView extends UIView {
	final String TAG = "BarView";
    /**
     * initBar overwrites this with 0.5f, so sec is used as seconds.
     */
    float sec = 500;	// default 0.5 sec
    public float max;	// MAX value
    public float val;	// After changed value
    public float nowVal;	// Showing value
    public boolean isVertical;	// horizontal default, vertical option

    int foreColor, borderColor;
    UIView foreView;
    float point;
	public BarView(float x, float y, float w, float h) {
		moveTo(x, y);
		setSize(w, h);
        initBar();
	}
    void initBar() {
        isVertical = false;
        setBorder();
        setRadius(0);
        setPadding(0);
        setColor(Colors.Gray);

		foreView = new UIView();
        foreView.setSize(width, height);
        foreView.setBorder();
        foreView.setRadius(0);
        foreView.setPadding(0);
        foreView.setColor(Colors.Lawngreen);
        foreView.moveTo(0, 0);
        addView(foreView);

        setStroke(1, Colors.Black);
        val = 0;
        // A negative nowVal means nothing is shown yet, so the next setVal snaps to its value
        // instead of animating.
        nowVal = -1;
        max = 1;
        sec = 0.5f;
    }
    public void setStroke(float width, int color) {
        super.setStroke(width, color);
        foreView.setStroke(width, color);
    }
    /**
     * Resetting nowVal to -1 makes the first setVal after a new maximum snap rather than animate
     * from the old scale.
     */
    public void setMax(float max) {
        this.max = max;
        val = 0;
        nowVal = -1;
    }
    public void setNowVal(float nowVal) {
        this.nowVal = nowVal;
    }
    public void setSec(float seconds) {
        sec = seconds;
    }
    public void setValueAfterDelay(float value, float delay) {

    }
	public void setVal(float val, boolean setNowVal) {
		if(setNowVal) nowVal = val;
		setVal(val);
	}
	/**
	 * The delay is in milliseconds. The runnable reads the val field when it fires, so a setVal
	 * made in the meantime changes what it applies.
	 */
	public void setVal(float value, int delay) {
        val = value;
		handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setVal(val);
            }
        }, delay);
	}
    public void setVal(float val) {
        // A negative maximum turns every update into a no-op.
        if(max<0) return;
        if(nowVal<0) nowVal = val;
        if(val<0) val = 0;
        this.val = val;
        // In this branch the bar is drawn from nowVal, not val; with nowVal 3.5 and val 4 it shows
        // 3.5.
        if(nowVal==val || Math.abs(val-nowVal)<1) {
            float rate = nowVal/max;
            if (rate > 1.0f)
                rate = 1.0f;
            if (rate < 0.0f)
                rate = 0.0f;
            if (isVertical) {
                float barHeight = height * rate;
                foreView.setSize(width, barHeight);
                // Moving the child down by the empty part keeps a vertical bar anchored to the
                // bottom edge.
                foreView.moveTo(0, height - barHeight);
            } else {
                float barWidth = width * rate;
                foreView.setSize(barWidth, height);
            }
        } else {
            // The step interval is a tenth of sec; at 0.5 seconds the ten steps run at 0, 50, …,
            // 450 ms.
            float delay = sec*0.1f;
            float diff = val-nowVal;
            // Every scheduled step adds this shared point, so a new setVal before the old steps
            // finish changes their step size and stacks more steps onto nowVal; animateBar stops
            // at val.
            point = diff*0.1f;
            // Going from 20 to 70 gives point 5, and ten steps land exactly on 70.
            for(int i=0; i<10; i++) {
                long delayCount = (long)(i*delay*1000);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateBar();
                    }
                }, delayCount);
            }
        }
	}
    void animateBar() {
        nowVal += point;
        // Clamping at val stops float rounding or stacked steps from overshooting the target.
        if ((point > 0 && nowVal > val) || (point < 0 && nowVal < val)) nowVal = val;

        float rate = nowVal/max;
        if(rate>1) rate = 1;
        if(rate<0) rate = 0;

        if(isVertical) {
            float barHeight = height*rate;
            foreView.setSize(width, barHeight);
            foreView.moveTo(0, height-barHeight);
        } else {
            float barWidth = width*rate;
            foreView.setSize(barWidth, height);
        }
    }
    public void setForeColor(int color) {
        foreView.setColor(color);
    }
}
