/*
 * Draws a time axis: a short tick for every time step between startTime and endTime, and a longer
 * tick with a time label every few steps. Times are in seconds. onDraw derives the step count, the
 * step width and the label interval from the label size measured in initLabelPaint, so that labels
 * stay at least mMinPadding apart. Labels show formatted clock times, or minute offsets when
 * relative strings are on. The setters only store values, and new values take effect at the next
 * onDraw.
 */
package fred.weather3.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import fred.weather3.R;
import fred.weather3.tools.UnitLocale;
import fred.weather3.tools.Utils;

import java.util.TimeZone;

public class Timeline extends View {

	/************* default constants **************/
	protected final int DEF_LABEL_SIZE = 13;
	protected final int DEF_PADDING = 3;
	protected final int DEF_TICK_HEIGHT = 6;

    protected int mHeight;
    /* attributes */
    protected int mWidth;
    protected Paint mLabelPaint;
    protected int mLabelColor;
    protected float mLabelSize;
    protected float mMinPadding;
	protected int textPadding;
    protected int mTickHeight;
    /**
     * In seconds; the value is multiplied by 1000 before being formatted as epoch milliseconds.
     */
    long startTime = 5 * 60 * 60;
    long endTime = 23 * 60 * 60;
	long minTimeStep = 60 * 60;
	/**
	 * Pixel width the axis spans, centered in the view; 0 means fill the view width.
	 */
	private float valueWidth;
	TimeZone timeZone;
	boolean useRelativeTimeStrings = false;
	Rect textBounds = new Rect();
  
	public Timeline(Context context){
	  this(context, null);
	}
  
	public Timeline(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Timeline, 0,0);
		try{
		  /* get styleable attributes */
		  mLabelSize = a.getDimension(R.styleable.Timeline_labelSize, Utils.spToPx(DEF_LABEL_SIZE));
		  mLabelColor = a.getColor(R.styleable.Timeline_labelColor,
								   getResources().getColor(R.color.label_color));
		  mMinPadding = a.getDimension(R.styleable.Timeline_minPadding,
										   Utils.dpToPx(DEF_PADDING));
		  mTickHeight = (int) a.getDimension(R.styleable.Timeline_tickHeight,
		  								 Utils.dpToPx(DEF_TICK_HEIGHT));
		} finally {
		  a.recycle();
		}
		initLabelPaint();
		
	}

	private void initLabelPaint(){
	  mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	  mLabelPaint.setTextAlign(Paint.Align.CENTER);
	  mLabelPaint.setColor(mLabelColor);
	  mLabelPaint.setTextSize(mLabelSize);
	  // measure a sample time label
	  mLabelPaint.getTextBounds("00:00", 0,5, textBounds);
	  textPadding = textBounds.height() / 2;
	}
	
  public boolean isUseRelativeTimeStrings() {
    return useRelativeTimeStrings;
  }

  @Override
	protected void onDraw(Canvas c) {
	  super.onDraw(c);

	  mWidth = c.getWidth();
	  mHeight = c.getHeight();

	  // if valueToWidth not explicitly set, set so chart fits canvas
	  if(valueWidth == 0){
		setValueToValueWidth(mWidth);
	  }
	  // Example: the default span from 5*3600 to 23*3600 with a one-hour step gives 18 steps; on a
	  // 360px view each step is 20px.
	  int totalHours = (int) ((endTime - startTime) / minTimeStep);
	  float segmentWidth = valueWidth / totalHours;
	  float startX = (mWidth - valueWidth) / 2;
	  float hourlyLabelX;
	  // Steps between labels: enough steps to fit one label plus mMinPadding on each side.
	  // Continuing the example with a 30px label and 6px padding, 42/20 rounds up to 3.
	  int skippedHours = (int) Math.ceil((textBounds.width() + 2 * mMinPadding) / segmentWidth);
	  int numBounds =(int) Math.ceil(skippedHours / 2.0);
	  // First labelled step, chosen so the unused steps split evenly between both ends. In the
	  // example, ceil(3/2)=2 and then (18-4)%3/2=1 give 3, so labels fall on steps 3, 6, 9, 12 and
	  // 15, three steps from each end.
	  numBounds += (totalHours - numBounds * 2) % skippedHours / 2;
	  // draw lines from start to end
	  for(int i = 1; i < totalHours; i++){
		hourlyLabelX = startX + segmentWidth * i;
		// Short ticks are half height. The same paint draws both ticks and text, so setLabelColor
		// recolors both.
		c.drawLine(hourlyLabelX, 0, hourlyLabelX, mTickHeight / 2, mLabelPaint);
	  }
	  // draw longer lines and text in given interval
	  String label;
	  for(int i = numBounds; i <= totalHours - numBounds; i+= skippedHours){
        if(useRelativeTimeStrings){
		  // Relative labels use only the step index, so they count minutes from the axis start
		  // whatever startTime is.
		  long relativeMinutes = i * minTimeStep / 60;
		  label = String.format(getResources().getString(R.string.minute_format), Math.round(relativeMinutes));
		}
        else{
          long timeMilli  = (startTime + i * minTimeStep) * 1000;
          label = UnitLocale.getHourFormatter(getContext(), timeZone).format(timeMilli);
          // get lower case hour string (12h or 24hr)
          label = label.toLowerCase();
		}
		hourlyLabelX = startX + segmentWidth * i;
		// textBounds.top is negative, so subtracting it puts the top of the text mMinPadding below
		// the long tick.
		c.drawText(label, hourlyLabelX, mTickHeight - textBounds.top + mMinPadding, mLabelPaint);
		c.drawLine(hourlyLabelX, 0, hourlyLabelX, mTickHeight, mLabelPaint);
	  }
	}

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	  int desiredWidth = 100;
	  int desiredHeight = mTickHeight + textBounds.height() + textPadding;
    
	  //Measure Width
	  int widthMode = MeasureSpec.getMode(widthMeasureSpec);
	  int widthSize = MeasureSpec.getSize(widthMeasureSpec);
	  
	  //Measure Height
	  int heightMode = MeasureSpec.getMode(heightMeasureSpec);
	  int heightSize = MeasureSpec.getSize(heightMeasureSpec);

	  int width;
	  int height;

	  //Measure Width
	  if (widthMode == MeasureSpec.EXACTLY) {
		  //Must be this size
		  width = widthSize;
	  } else if (widthMode == MeasureSpec.AT_MOST) {
		  //Can't be bigger than...
		  width = Math.min(desiredWidth, widthSize);
	  } else {
		  //Be whatever you want
		  width = desiredWidth;
	  }
    
	  //Measure Height
	  if (heightMode == MeasureSpec.EXACTLY) {
		  //Must be this size
		  height = heightSize;
	  } else if (heightMode == MeasureSpec.AT_MOST) {
		  //Can't be bigger than...
		  height = Math.min(desiredHeight, heightSize);
	  } else {
		  //Be whatever you want
		  height = desiredHeight;
	  }

	  setMeasuredDimension(width, height);
	}

  	@Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	  super.onSizeChanged(w, h, oldw, oldh);
	  mWidth = w;
	  mHeight = h;
	  // valueWidth is only filled while it is still 0, so after the first size it keeps that width
	  // unless it is set again.
	  if(valueWidth == 0){
		setValueToValueWidth(mWidth);
	  }
		invalidate();
	}

  public void setEndTime(long val){
    endTime = val;
  }

	public void setLabelColor(int c){
		mLabelPaint.setColor(c);
	}

  public void setMinTimeStep(long minTimeStep) {
    this.minTimeStep = minTimeStep;
  }

  public void setStartTime(long val){
    startTime = val;
  }

  public void setTimeZone(TimeZone tz){
    timeZone = tz;
  }

  public void setUseRelativeTimeStrings(boolean useRelativeTimeStrings) {
    this.useRelativeTimeStrings = useRelativeTimeStrings;
    // Relative mode zeroes startTime, so endTime alone then sets the span; a later setStartTime
    // call overrides this.
    startTime = 0;
  }

  public void setValueToValueWidth(float val){
    valueWidth = val;
  }
}
