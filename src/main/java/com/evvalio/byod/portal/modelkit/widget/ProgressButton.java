/*
 * Draws a horizontal progress bar behind a TextView's text by installing a two-layer background: a
 * full-size background shape and a progress shape whose width tracks progress. initView builds
 * both layers on each changed layout and reads the shape, corner radius, colors and
 * maximumPercentage set beforehand, so those setters take effect only at the next changed layout.
 * onDraw then sizes the progress layer and keeps raising progress by 5 until the bar reaches
 * maxWidth, so one layout animates the fill on its own. The direct background setters are blocked
 * or redirected so that nothing replaces the layer drawable.
 */
package com.evvalio.byod.portal.modelkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Arrays;

public class ProgressButton extends TextView {
	private final static int SHAPE_RECTANGLE = 0;
	private final static int SHAPE_ROUNDED_RECTANGLE = 1;

	/**
	 * Percent of the view width covered by the bar. onDraw may push it past 100, and
	 * getCurrentPercentage clamps it back.
	 */
	private int progress = 0;
	/**
	 * Pixel width at which the self-advancing animation stops. initView recomputes it from the
	 * width and maximumPercentage.
	 */
	private int maxWidth = 100;
	private ShapeDrawable progressDrawable;
	private ShapeDrawable backgroundDrawable;
	private int progressColor, progressBackgroundColor;
	private int progressShape = SHAPE_RECTANGLE;
	/**
	 * A fraction, not a percent. With a width of 400 and a value of 0.75, maxWidth is 300, so the
	 * animation stops at progress 75. The default 0.0 gives maxWidth 0, so onDraw never advances
	 * progress by itself.
	 */
	private float maximumPercentage = 0.0f;
	private float cornerRadius = 25.0f;
	private LayerDrawable layerDrawable;
	private boolean showingPercentage = false;
	public ProgressButton(Context context) {
		super(context);
		setDefaultValue();
	}

	public ProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDefaultValue();
	}

	public ProgressButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setDefaultValue();
	}

	private void setDefaultValue(){
		// Opaque fill for the bar. The background default uses the same RGB with alpha 0x90, so it
		// shows as a lighter band.
		progressColor = 0xffDD2536;
		progressBackgroundColor = 0x90DD2536;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

		// Layers are rebuilt only when the size or position changed, because their bounds and
		// maxWidth depend on the current width and height.
		if(changed)
			initView();

	}
	@Override
	protected void onDraw(Canvas canvas) {

		// Needs initView to have run first, since progressDrawable is created there. Example:
		// progress 40 on a 500-pixel-wide view gives a 200-pixel bar.
		progressDrawable.setBounds(0, 0, (progress * this.getWidth()) / 100, this.getHeight());
		super.onDraw(canvas);
		if(isShowingPercentage()){
			// getCurrentPercentage clamps progress to 100 before it is shown.
			this.setText(getCurrentPercentage()+"%");
		}
		// While the bar is narrower than maxWidth, progress advances 5 per frame and schedules
		// another draw, so the bar animates on its own. The bar width in pixels is compared with
		// maxWidth, which is also in pixels.
		if((progress * this.getWidth()) / 100 < maxWidth){
			progress += 5;
			invalidate();
		}
	}

	private void initView(){
		Shape progressShapeDrawable = null;
		Shape backgroundProgressShapeDrawable = null;
		switch (progressShape) {
		case SHAPE_RECTANGLE:
			progressShapeDrawable = new RectShape();
			backgroundProgressShapeDrawable = new RectShape();
			break;
		case SHAPE_ROUNDED_RECTANGLE:
			// RoundRectShape takes eight radii, an x and a y for each corner, so filling all eight
			// rounds every corner equally. The null inner arguments make the shape solid.
			float[] outerRadius = new float[8];
			Arrays.fill(outerRadius, cornerRadius);
			progressShapeDrawable = new RoundRectShape(outerRadius, null, null);
			backgroundProgressShapeDrawable = new RoundRectShape(outerRadius, null, null);
			break;
		}
		progressDrawable = new ShapeDrawable(progressShapeDrawable);
		progressDrawable.getPaint().setColor(progressColor);
		// Alpha 100 of 255 makes the bar translucent whenever text will be drawn over it.
		if(getText().length() > 0 || isShowingPercentage()){
			progressDrawable.setAlpha(100);
		}
		backgroundDrawable = new ShapeDrawable(backgroundProgressShapeDrawable);
		backgroundDrawable.getPaint().setColor(progressBackgroundColor);
		// Only the background gets fixed bounds here, because the progress layer's width is reset
		// on every draw.
		backgroundDrawable.setBounds(0, 0, this.getWidth(), this.getHeight());
		// For example, a width of 400 and a maximumPercentage of 0.75 give a maxWidth of 300.
		maxWidth = (int)((float)getWidth() * (float)maximumPercentage);
		Drawable[] drawables = new Drawable[]{backgroundDrawable, progressDrawable};
		layerDrawable = new LayerDrawable(drawables);
		if(Build.VERSION.SDK_INT >= 16){
			// The call goes to super because this class's own setBackground throws.
			super.setBackground(layerDrawable);
		}else{
			super.setBackgroundDrawable(layerDrawable);
		}

	}

	/**
	 * Before the first layout, only the field is stored and initView applies it. After that, the
	 * live paint is recolored and redrawn.
	 */
	public void setProgressColor(int color){
		this.progressColor = color;
		if(progressDrawable != null){
			progressDrawable.getPaint().setColor(color);
			invalidate();
		}
	}
	public void setProgressBackgroundColor(int color){
		this.progressBackgroundColor = color;
		if(backgroundDrawable != null){
			backgroundDrawable.getPaint().setColor(color);
			invalidate();
		}
	}
	@Override
	public void setBackgroundResource(int resid) throws RuntimeException {
		throw new RuntimeException("unsupport setBackgroundResource(res) method");
	}

	@Override
	public void setBackgroundColor(int color) {
		// Redirected so that a background color changes the bar's background layer instead of
		// replacing the layer drawable.
		setProgressBackgroundColor(color);
	}

	@Override
	public void setBackground(Drawable background) throws RuntimeException {
		throw new RuntimeException("unsupport setBackground(background) method");
	}

	@Override
	@Deprecated
	public void setBackgroundDrawable(Drawable background) {
		// Left as a pass-through, unlike setBackground and setBackgroundResource. initView's
		// pre-16 branch calls it on super.
		super.setBackgroundDrawable(background);
	}

	/**
	 * Does not invalidate. The reset shows at the next draw, after which onDraw resumes advancing
	 * toward maxWidth.
	 */
	public void resetProgress(){
		this.progress = 0;
	}
	public void setProgress(int progress){
		this.progress = progress;
		invalidate();
	}
	public void setMaximumPercentage(float percentage){
		this.maximumPercentage = percentage;
	}
	/**
	 * Changes the stored progress itself, not only the returned value.
	 */
	public int getCurrentPercentage(){
		if(progress > 100){
			progress = 100;
		}
		return progress;
	}
	public void useRectangleShape(){
		this.progressShape = SHAPE_RECTANGLE;
	}
	/**
	 * Takes effect at the next changed layout, which runs initView.
	 */
	public void useRoundedRectangleShape(float cornerRadius){
		this.progressShape = SHAPE_ROUNDED_RECTANGLE;
		this.cornerRadius = cornerRadius;
	}
	public boolean isShowingPercentage() {
		return showingPercentage;
	}
	public void setShowingPercentage(boolean showingPercentage) {
		this.showingPercentage = showingPercentage;
	}
}
