/*
 * Animation that spins a view one full turn about the vertical axis: interpolated time 0..1
 * becomes 0..360 degrees of Y rotation, pivoting on the point given to setCenter.
 */
package com.dorroto.quanminyuebu.view;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕中心竖轴翻转一周（0..360度），拆红包动画
 */
public class Rotate3d extends Animation {
    private Camera camera = new Camera();
    private float centerX;
    private float centerY;

    public void setCenter(float x, float y) {
        centerX = x;
        centerY = y;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(360 * interpolatedTime);
        camera.getMatrix(matrix);
        camera.restore();
        // Camera rotates about the origin, so the pivot is moved there first and back after; if
        // setCenter was never called the pivot is (0,0).
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
