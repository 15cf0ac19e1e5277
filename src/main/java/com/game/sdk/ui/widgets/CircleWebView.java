/*
 * A WebView whose every draw is clipped to a rounded rectangle with a 10 dp corner radius; the
 * path and the rectangle are fields reused on each frame.
 */
package com.game.sdk.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.webkit.WebView;

import com.game.sdk.common.utils.DimenUtils;

/**
 * The user center's WebView, drawn with rounded corners. UserCenterHelper keeps one instance and
 * the drawer dialogs borrow it.
 */
public class CircleWebView extends WebView {
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private final float radius;

    public CircleWebView(Context context) {
        super(context);
        // The 10 dp radius is turned into pixels once, using the density at construction.
        radius = DimenUtils.dp2px(context.getResources(), 10);
    }

    @Override
    public void draw(Canvas canvas) {
        // The page scrolls inside the view, so the visible area starts at the scroll offset.
        rect.set(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
        // Rebuilt on every frame because the size and the scroll offset can change between draws.
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // Restoring to the saved count undoes only this clip, so later drawing on the same canvas
        // is not clipped.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
