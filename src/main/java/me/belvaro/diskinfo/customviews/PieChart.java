/*
 * Draws a pie chart of weighted slices: a child Wheel view paints the coloured arcs, a border on
 * the first slice and a centre disc, and the outer view paints only a blurred shadow strip. Each
 * addSlice adds to the total weight and recomputes whole-degree angles and gradients, then selects
 * the slice that covers the configured rotation and tells the listener. onLayout is empty, so
 * onSizeChanged places the wheel by hand, sets its pivot to its centre and rebuilds the gradients
 * for the new size. Rotation comes from the pieRotation attribute and is applied to the wheel by
 * the view's rotation property on Honeycomb and later, or by a canvas matrix on older releases.
 */
package me.belvaro.diskinfo.customviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import me.belvaro.diskinfo.util.DensityUtils;
import me.belvaro.diskinfo.prp.R;

public class PieChart extends ViewGroup{
	/**
	 * Slices in insertion order; a slice's index here is what addSlice returns and what the
	 * listener receives.
	 */
	private List<Slice> slices = new ArrayList();
	/**
	 * Running sum of all weights added so far; recomputeAngles divides by it.
	 */
	private float totalWeight = 0;
	private Paint fillPaint;
	private Paint borderPaint;
	private Paint shadowPaint;
	private Paint centerPaint;
	private RectF pieBounds = new RectF();
	private RectF centerBounds = new RectF();
	private OnItemSelectedListener listener = null;
	/**
	 * Starts at 0, so if the rotation falls in the first slice, the first selection does not reach
	 * the listener.
	 */
	private int currentItem = 0;
	private Wheel wheel;
	private RectF labelBounds = new RectF();
	/**
	 * Degrees read from the pieRotation attribute, possibly negative; stays 0 when the view is
	 * built from code.
	 */
	private int rotation;
	
	public interface OnItemSelectedListener {
		void onItemSelected(PieChart chart, int position);
	}
	
	private class Slice {
		public String label;
		public float weight;
		public int startColor;
		public int endColor;
		public Shader gradient;
		/**
		 * Whole degrees; each slice's startAngle equals the previous slice's endAngle, and the
		 * first starts at 0.
		 */
		public int startAngle;
		public int endAngle;
	}
	
	private class Wheel extends View {
		/**
		 * Wheel-local rectangle covering the whole wheel, replaced on every size change.
		 */
		RectF bounds;
		private float rotationAngle = 0;
		private Matrix rotationMatrix = new Matrix();
		private PointF pivot = new PointF();
		
		public Wheel(Context context) {
			super(context);
		}
		
		/**
		 * From Honeycomb on, the view's own rotation property does the work; older releases keep
		 * the angle for onDraw to apply through the canvas matrix.
		 */
		public void setRotationAngle(float angle) {
			rotationAngle = angle;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				setRotation(angle);
			} else {
				invalidate();
			}
		}

		public void setPivot(float x, float y) {
			pivot.x= x;
			pivot.y= y;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				setPivotX(x);
				setPivotY(y);
			} else {
				invalidate();
			}
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// Older releases cannot rotate a view, so the canvas is rotated around the stored
			// pivot before anything is drawn.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				rotationMatrix.set(canvas.getMatrix());
				rotationMatrix.preRotate(rotationAngle, pivot.x, pivot.y);
				canvas.setMatrix(rotationMatrix);
			}

			for(Slice slice : slices) {
				fillPaint.setShader(slice.gradient);
				// drawArc sweeps clockwise, so starting at 360 - endAngle mirrors each slice and
				// the slices advance counterclockwise; a slice from 0 to 154 is drawn from 206
				// with a sweep of 154.
				canvas.drawArc(bounds, 360 - slice.endAngle,
						slice.endAngle - slice.startAngle, true, fillPaint);
			}
			// Only the first slice gets the stroked outline.
			if (slices.size() > 0) {
				Slice slice = slices.get(0);
				if (slice != null){
					canvas.drawArc(bounds, 360 - slice.endAngle,
						slice.endAngle - slice.startAngle, true, borderPaint);
				}
			}
			// centerBounds is in wheel-local coordinates, so this disc covers the middle and
			// leaves a ring of colour around it.
			canvas.drawOval(centerBounds, centerPaint);
																	
		}
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			bounds = new RectF(0, 0, w, h);
		}
	}
	
	public PieChart(Context context) {
		super(context);
		init();
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Reads the attribute with a default of 0; the finally block recycles the array even if
		// reading fails.
		TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PieChart, 0, 0);
		try {
			rotation = array.getInt(R.styleable.PieChart_pieRotation, 0);
		} finally {
			array.recycle();
		}
		// Runs after rotation is read, so init hands the wheel its configured angle.
		init();
	}

	private void selectItemAtRotation() {
		// Maps a negative rotation into range, e.g. -30 becomes 330.
		int current = (rotation + 360) % 360; // rotation can be less than 0
		for(int i=0; i<slices.size(); ++i) {
			Slice slice = slices.get(i);
			// Both ends are inclusive, so an angle on a shared boundary matches the earlier slice,
			// and the break stops at that first match.
			if (slice.startAngle <= current && current <= slice.endAngle) {
				// The listener fires only when the selection actually changes.
				if (i != currentItem) {
					setCurrentItem(i);
				}
				break;
			}
		}
	}
	
	private void recomputeAngles() {
		int current = 0;
		for (Slice slice : slices) {
			slice.startAngle = current;
			// Truncation builds up along the slices: weights 3 and 4 give (int)154.28 = 154, then
			// (int)(154 + 205.71) = 359, so the last slice can end below 360.
			slice.endAngle = (int) (current + slice.weight * 360 / totalWeight);
			current = slice.endAngle;
			// The gradient is centred on pieBounds with a fixed radius of 100 px, so it must be
			// rebuilt when the size changes; before the first layout pieBounds is empty and the
			// centre is 0,0.
			slice.gradient = new RadialGradient(pieBounds.width() / 2, pieBounds.height() / 2,
					100, slice.startColor, slice.endColor, Shader.TileMode.CLAMP);
		}
		// Angles may have moved, so the selected slice is chosen again.
		selectItemAtRotation();
	}

	private void init() {
		
		// A BlurMaskFilter like the one on shadowPaint draws only on a software layer when
		// hardware acceleration is on.
		setLayerToSW(this);
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		int borderColor, availableColor, shadowColor, endAvailableColor, endOccupiedColor;
		// In the layout preview, fixed colours replace the resource colours, and two sample slices
		// are added further down.
		if (isInEditMode()) {
			borderColor = Color.parseColor("#000000");
			shadowColor = Color.parseColor("#101010");
			endAvailableColor = Color.parseColor("#FEC303");
			endOccupiedColor = Color.parseColor("#f6a607");
			availableColor = Color.parseColor("#434343");
		} else {
			borderColor = getResources().getColor(R.color.details_background);
			shadowColor = getResources().getColor(R.color.pie_shadow);
			endAvailableColor = getResources().getColor(R.color.occupied);
			endOccupiedColor = getResources().getColor(R.color.occupied_end);
			availableColor = getResources().getColor(R.color.available2);
		}

		borderPaint.setColor(borderColor);
		borderPaint.setStrokeWidth(2f);
		borderPaint.setStyle(Paint.Style.STROKE);
		shadowPaint = new Paint(0);
		shadowPaint.setColor(shadowColor);
		shadowPaint.setMaskFilter(new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL));
		centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		centerPaint.setColor(borderColor);
		centerPaint.setStyle(Paint.Style.FILL);
		wheel = new Wheel(getContext());
		addView(wheel);
		// The wheel is added before its angle is set, so it exists as a child when it gets the
		// rotation.
		wheel.setRotationAngle(rotation);
		if (isInEditMode()) {
			// Weights 3 and 4 give a total of 7 and slices of 0 to 154 and 154 to 359 degrees.
			addSlice("Occupied", 3f, endAvailableColor, endOccupiedColor);
			addSlice("Available", 4f, availableColor, availableColor);
		}
	}

	/**
	 * Stores the index, calls the listener on the same thread, then requests a redraw.
	 */
	private void setCurrentItem(int item) {
		currentItem = item;
		if (listener != null) {
			listener.onItemSelected(this, item);
		}
		invalidate();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setLayerToSW(View v){
		// Skips the layout preview and releases older than Honeycomb, where setLayerType is not
		// available.
		if (v.isInEditMode() || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return ;
		}
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	
	/**
	 * Returns the new slice's index; every call recomputes all angles and gradients, and the
	 * selection can change.
	 */
	public int addSlice(String label, float weight, int startColor, int endColor) {
		Slice slice = new Slice();
		slice.label = label;
		slice.startColor = startColor;
		slice.endColor = endColor;
		slice.weight = weight;
		totalWeight += weight;
		slices.add(slice);
		recomputeAngles();
		return slices.size()-1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// labelBounds is a 10 px strip starting 10 px below the pie, so this draws the blurred
		// shadow beneath the wheel.
		canvas.drawOval(labelBounds, shadowPaint);
	}

	/**
	 * Empty on purpose: onSizeChanged lays out the wheel directly.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is at least the padding plus the suggested minimum; otherwise it is the spec size,
		// whatever the spec mode.
		int minw = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
		int w = Math.max(minw, MeasureSpec.getSize(widthMeasureSpec));
		// Height is the smaller of the offered height and the width plus vertical padding; with
		// width 400, height 1000 and no padding the view measures 400 by 400.
		int minh = w + getPaddingBottom() + getPaddingTop();
		int h = Math.min(MeasureSpec.getSize(heightMeasureSpec), minh);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float xpad = getPaddingLeft() + getPaddingRight();
		float ypad = getPaddingTop() + getPaddingBottom();
		float ww = (float) w - xpad;
		float hh = (float) h - ypad;
		// The smaller inner side becomes the diameter, so the pie stays round and fits.
		float diameter = Math.min(ww, hh);
		pieBounds = new RectF(0.0f, 0.0f, diameter, diameter);
		pieBounds.offsetTo(getPaddingLeft(), getPaddingTop());
		
		float space = DensityUtils.dpToPx(10);
		// Built from the origin rather than the padding offset because the wheel draws it in its
		// own coordinates, inset by 10 dp on every side.
		centerBounds = new RectF(space, space, diameter-space, diameter-space);
		labelBounds = new RectF(pieBounds.left + 10, pieBounds.bottom + 10, pieBounds.right - 10, pieBounds.bottom + 20);
		// Placed here because onLayout is empty.
		wheel.layout((int) pieBounds.left, (int) pieBounds.top, (int) pieBounds.right, (int) pieBounds.bottom);
		wheel.setPivot(pieBounds.width()/2, pieBounds.height()/2);
		// Gradients depend on the pieBounds centre, so they are rebuilt for the new size.
		recomputeAngles();
	}
}
