/*
 * Rotates a view about the Y axis from 0 to 180 degrees over 400 ms, slowing down toward the end.
 */
package com.velnetor.rylib.common.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

/**
 * 描述：沿Y轴翻转180度的动画
 */

public class FlipAnimation extends Animation {

    Camera camera = new Camera();
    int startX;
    int centerY;

    /**
     * Duration and interpolator are set here, so any values set on the animation before it starts
     * are replaced when it is initialized.
     */
    public void initialize(int width, int height, int parentWidth,
                           int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        startX = width / 2;
        centerY = width / 2;
        this.setDuration(400);
        this.setInterpolator(new DecelerateInterpolator());
    }

    @Override
    protected void applyTransformation(float interpolatedTime,
                                       Transformation t) {
        final Matrix matrix = t.getMatrix();
        // save and restore stop each frame's rotation from accumulating in the reused Camera.
        camera.save();
        // 镜头视角的方向为Y轴
        camera.rotateY(180 * interpolatedTime);
        camera.getMatrix(matrix);
        // Shifting by the pivot before applying the camera matrix and back after it makes the
        // rotation turn around (startX, centerY) rather than around the view's top-left corner.
        matrix.preTranslate(-startX, -centerY);
        matrix.postTranslate(startX, centerY);
        camera.restore();
    }

}
