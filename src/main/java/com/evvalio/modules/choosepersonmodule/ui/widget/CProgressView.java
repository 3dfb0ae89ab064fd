/*
 * An ImageView that starts a rotation animation from resources as soon as it is inflated from XML,
 * advancing in discrete steps rather than smoothly.
 */
package com.evvalio.modules.choosepersonmodule.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.evvalio.libs.choosepersonlib.R;

public class CProgressView extends ImageView {

	public CProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setAnimation(attrs);
	}

	public CProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAnimation(attrs);
	}

	public CProgressView(Context context) {
		super(context);
	}

	/**
	 * The attribute set is not read, so inflated views always get 180 steps over 4000 ms, while
	 * the context-only constructor starts no animation.
	 */
	private void setAnimation(AttributeSet attrs){
		setAnimation(180, 4000);
	}
	
	public void setAnimation(final int frameCount, int duration){
		//旋转动画
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_loading);
		animation.setDuration(duration);
		//主要是实现抽帧功能
		animation.setInterpolator(new Interpolator() {
			public float getInterpolation(float input) {
				// Quantizes time: with 180 frames, input 0.5027 gives floor(90.49)/180 = 0.5, so
				// the value jumps once per step, about every 22 ms at 4000 ms.
				return ((float)Math.floor((frameCount*input)))/(frameCount);
			} 
		});
		startAnimation(animation);
	}
	
}
