/*
 * Draws a horizontal bar split into colored segments whose widths are proportional to their
 * weights, all clipped to a rounded capsule outline. addValue or setValues fill the bar list and
 * refresh totalWeight, which onDraw divides by when sizing each segment. The padding field sets
 * how far the capsule is inset from top and bottom; expand and contract animate it together with
 * the label alpha, while currentMode decides whether segment labels are drawn. Segments colored
 * white are drawn as an inset outline, and a vertical line marks the right edge of the last
 * segment flagged with a separator.
 */
package fred.weather3.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import fred.weather3.R;
import fred.weather3.tools.AnimUtils;
import fred.weather3.tools.Utils;
import fred.weather3.views.model.StackableBar;

import java.util.ArrayList;
import java.util.List;

public class StackedBarChart extends View {

  /**
   * COMPACT hides segment labels; EXPANDED draws the ones that fit.
   */
  public static enum Mode{
	COMPACT, EXPANDED
  }

  /************* constants **************/
  protected final int DEF_LABEL_SIZE = 12;
  
  /*********** attributes ***************/
  protected float mIndicatorStrokeWidth;
  protected int mWidth;
  protected int mHeight;

  /********** drawing tools ***************/
  protected Paint mEmptyBarPaint;
  protected Paint mIndicatorPaint;
  protected Paint mPaint;  
  protected TextPaint mLabelPaint;

  /******** drawing data ***************/
  int totalWeight;
  List<StackableBar> bars;
  
  /*********** drawing data ***********/
  Rect labelBounds;
  final Rect textBounds;
  RectF barRect;
  protected float mLabelSize;
  protected float mLabelAlpha;
  protected int mEmptyBarColor;
  protected float labelPadding;
  protected float indicatorPadding;
  /**
   * Vertical inset of the capsule outline: indicatorPadding when compact and 0 when expanded.
   */
  protected float padding;
  protected String testString;
  /**
   * Capsule outline that every segment is clipped to; it is rebuilt in onMeasure and on each
   * onDraw.
   */
  Path clipPath = new Path();

  protected Mode currentMode;
  
  public StackedBarChart(final Context context, final AttributeSet attrs) {
	super(context, attrs);

	indicatorPadding = Utils.dpToPx(8);
	labelPadding = Utils.dpToPx(16);
	padding = indicatorPadding;
	testString = "Hgjl1%";
    textBounds = new Rect();
	mIndicatorStrokeWidth = Utils.dpToPx(2);
	currentMode = Mode.COMPACT;
	barRect = new RectF();
	labelBounds = new Rect();
	// Attributes are read before initializeGraph because the paints it creates take the label size
	// and empty bar color from them.
	TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.StackedBarChart, 0,0);
	try{
	  mLabelSize = a.getDimension(R.styleable.StackedBarChart_labelSize, Utils.dpToPx(12));
	  mLabelAlpha = a.getDimension(R.styleable.StackedBarChart_labelAlpha, 227);
	    mEmptyBarColor = a.getColor(R.styleable.StackedBarChart_emptyBarColor,
					    getResources().getColor(R.color.empty_bar_color));
	} finally {
	  a.recycle();	  
	}
	
	initializeGraph();
	setLayerType(View.LAYER_TYPE_SOFTWARE, null);	  
  }

  /**
   * Measures the widest single word rather than the whole label, because StaticLayout wraps at
   * word breaks. labelPadding keeps a margin between the text and the segment edges.
   */
  private boolean labelFits(String label, RectF bounds){
	mLabelPaint.getTextBounds(label, 0, label.length(),labelBounds);
	return labelBounds.width() + labelPadding < bounds.width();
  }

  private void drawClipped(RectF clipBounds, Paint paint, Canvas canvas){
	// On API 20 and up, and outside the layout editor, the segment rectangle is intersected with
	// the outline via Path.op and then filled. Otherwise the canvas itself is clipped to the
	// outline before the rectangle is drawn.
	if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && !isInEditMode()){
	  Path p = new Path();
	  p.addRect(clipBounds,Path.Direction.CW);
	  p.op(clipPath, Path.Op.INTERSECT);
	  canvas.drawPath(p,paint);
	  
	} else {
	  // fall back to canvas clipping
	  canvas.clipPath(clipPath);
	  canvas.drawRect(clipBounds, paint);
	}
  }

  private void drawEmptyBar(RectF barRect, Canvas canvas){
	// create a clipping path that is an inset of clipPath
	Path innerPath = createBarPath(mEmptyBarPaint.getStrokeWidth());
	Path barPath = new Path();
	barPath.addRect(barRect, Path.Direction.CW);
	// Only newer platforms trim the inset outline to this segment; older ones stroke the whole
	// inset outline.
	if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && !isInEditMode()){
	  innerPath.op(barPath, Path.Op.INTERSECT);
	  canvas.drawPath(innerPath, mEmptyBarPaint);
	} else {
	  canvas.drawPath(innerPath, mEmptyBarPaint);
	}
  }
  
  private void drawLabel(String label, RectF bounds, Canvas canvas, int barColor){
	// The label color is chosen to contrast with the segment color, and setLabelColorRGB keeps the
	// paint's animated alpha.
	setLabelColorRGB(Utils.getHighContrastColor(barColor));
	// Wraps the label to the segment width, centered, with 0.8 line spacing.
	StaticLayout container = new StaticLayout(label, mLabelPaint, (int) bounds.width(),
					  Layout.Alignment.ALIGN_CENTER, .8f, 0.0f, false);
	// skip label if it doesn't fit
	if(container.getHeight() < bounds.height()) {
	  canvas.save();
	  // center text vertically
	  canvas.translate(bounds.left, (mHeight - container.getHeight()) / 2);
	  if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
		// shift text up on older platforms
		canvas.translate(0, -mLabelPaint.descent()/2) ;
	  }
	  container.draw(canvas);
	  canvas.restore();
	}
  }
  
  /**
   * The argument insets the outline on all sides, while the padding field adds only a vertical
   * inset. The end caps are arcs on boxes as wide as the inner height. Example: width 300, height
   * 32, field padding 8 and argument 0 give circleWidth 16, a left box of (0,8,16,24) and a right
   * box of (284,8,300,24). The path starts at (16,24), runs the left half-circle from bottom to
   * top, runs the right half-circle from top to bottom, and closes.
   */
  private Path createBarPath(float padding){
	Path path = new Path();
	float circleWidth = getMeasuredHeight() - this.padding * 2;
	RectF leftCircle = new RectF(padding, this.padding + padding, padding + circleWidth, getMeasuredHeight() - this.padding - padding);
	RectF rightCircle = new RectF(getMeasuredWidth() - circleWidth - padding, this.padding + padding,
								  getMeasuredWidth() - padding, getMeasuredHeight() - this.padding - padding);
	path.moveTo(padding + circleWidth, getMeasuredHeight() - this.padding - padding);
	path.arcTo(leftCircle, 90, 180);
	path.arcTo(rightCircle, 270, 180);
    path.close();
	return path;
  }
  
  /**
   * Only the RGB part of the given color is used.
   */
  private void setLabelColorRGB(int rgb){
	mLabelPaint.setColor(Color.argb(mLabelPaint.getAlpha(), Color.red(rgb),
									Color.green(rgb), Color.blue(rgb)));
  }

 /********************************* public attribute setters ************************************/ 
  public void addValue(StackableBar sb) {
    bars.add(sb);
    updateTotalItemWeights();
  }

  /**
   * Expanding moves the padding from indicatorPadding down to 0 and raises the label alpha from 0
   * to mLabelAlpha.
   */
  private Animation expandAnimation = new Animation() {
	  @Override
	  protected void applyTransformation(float interpolatedTime, Transformation t) {
		padding = indicatorPadding - (indicatorPadding *interpolatedTime);
		mLabelPaint.setAlpha((int) (mLabelAlpha * interpolatedTime));
		invalidate();
	  }

	  @Override
	  public boolean willChangeBounds() {
		return false;
	  }
  };

  private Animation contractAnimation = new Animation() {
	  @Override
	  protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Padding grows from 0 back to indicatorPadding as the animation runs.
		padding = indicatorPadding * interpolatedTime;
		mLabelPaint.setAlpha(255 - (int) (mLabelAlpha * interpolatedTime));
		invalidate();
	  }

	  @Override
	  public boolean willChangeBounds() {
		return false;
	  }
  };

  public void contract(){
	contractAnimation.setDuration(AnimUtils.animationTime);
	contractAnimation.setInterpolator(new FastOutSlowInInterpolator());
	this.startAnimation(contractAnimation);
	// The mode changes as soon as the animation starts, so onDraw stops drawing labels immediately
	// while the outline is still animating.
	currentMode = Mode.COMPACT;
  }

  public void expand(){
	expandAnimation.setDuration(AnimUtils.animationTime);
	expandAnimation.setInterpolator(new FastOutSlowInInterpolator());
	this.startAnimation(expandAnimation);
	currentMode = Mode.EXPANDED;
  }  

  /********************************* initialize constants ****************************************/
  /**
   * Initialize attributes for chart
   */
  protected void initializeGraph() {
     mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
     mPaint.setStyle(Paint.Style.FILL);
     mPaint.setStrokeWidth(0);

     mEmptyBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
     mEmptyBarPaint.setStyle(Paint.Style.STROKE);
     mEmptyBarPaint.setColor(mEmptyBarColor);
     mEmptyBarPaint.setStrokeWidth(1.0f);

     mLabelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
     mLabelPaint.setTextSize(mLabelSize);

     mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
     mIndicatorPaint.setStyle(Paint.Style.STROKE);
	 mIndicatorPaint.setColor(mEmptyBarColor);
	 mIndicatorPaint.setStrokeWidth(mIndicatorStrokeWidth);
    
     bars = new ArrayList<StackableBar>();

	 mLabelPaint.getTextBounds(testString, 0, testString.length(), textBounds);
	 // Sample segments for the layout editor preview.
	 if(isInEditMode()){
	   addValue(new StackableBar(20));
	   addValue(new StackableBar(50, "two and really really long", getContext().getResources().getColor(R.color.light_blue)));
	   addValue(new StackableBar(50, "aaaaaaaaaaaa", getContext().getResources().getColor(R.color.cloudy)));
	 }
  }

  @Override
  protected void onDraw(Canvas canvas) {
	  super.onDraw(canvas);

	  mWidth = getMeasuredWidth();
	  mHeight = getMeasuredHeight();
	  // The outline follows the padding, which expand, contract and setExpanded change without a
	  // new measure.
	  clipPath = createBarPath(0);
	  barRect.top = 0;
	  barRect.bottom = mHeight;
	  float start = 0;
	  float pos = -1;
	  for (StackableBar bar: bars) {
		// Example: weights 20, 50 and 50 give a total of 120, so on a 300px view the segments are
		// 50, 125 and 125px wide, laid out left to right.
		float segmentWidth = ((float) bar.getWeight() / totalWeight) * mWidth;
		barRect.left = start;
		start += segmentWidth;
		barRect.right = start;
		// white bars are drawn as empty outlines
		if(bar.getColor() != Color.WHITE) {
		  mPaint.setColor(bar.getColor());
		  drawClipped(barRect, mPaint, canvas);
		} else {
		  drawEmptyBar(barRect, canvas);
		}
		// A later flagged bar overrides an earlier one, so at most one separator is drawn.
		if (bar.hasSeparator()) pos = barRect.right;
		if (currentMode != Mode.COMPACT && bar.hasLabel() && labelFits(bar.longestWord, barRect)) {
		  drawLabel(bar.getLabel(), barRect, canvas, bar.getColor());
		}
	  }
	  // pos stays -1 when no bar is flagged.
	  if (pos > 0) {
		canvas.drawLine(pos, 0, pos, mHeight, mIndicatorPaint);
	  }
  }

   @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	 int desiredWidth = 100;
	 int desiredHeight = Utils.dpToPx(32);

	 int widthMode = MeasureSpec.getMode(widthMeasureSpec);
	 int widthSize = MeasureSpec.getSize(widthMeasureSpec);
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
	 // The path is built after setMeasuredDimension because createBarPath reads the measured size.
	 clipPath = createBarPath(0);
	}

  	@Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	  super.onSizeChanged(w, h, oldw, oldh);
	  mWidth = w;
	  mHeight = h;
  }

  public void setEmptyBarColor(int color){
	mEmptyBarPaint.setColor(color);
	mIndicatorPaint.setColor(color);
  }
  
  /**
   * Sets the expanded state without animation and without requesting a redraw.
   */
  public void setExpanded(){
	padding = 0;
	currentMode = Mode.EXPANDED;
  }

  public void setValues(List<StackableBar> val){
    // The caller's list is kept as the same reference, so later addValue calls add to it.
    bars = val;
    updateTotalItemWeights();
  }

  public void updateTotalItemWeights(){
    int total = 0;
    for(StackableBar i : bars){
      total += i.getWeight();
    }
    totalWeight = total;
  }

}
