/*
 * An ImageView that draws the cursor bitmap and moves itself. While moving, each onDraw adds
 * direction times speedScale to the position, clamps it to the screen, notifies native code and
 * invalidates again, so motion repeats frame by frame until setMoving(false). Screen size, pointer
 * size, speed and the last edge hit are static and shared by every instance. setScreenSize changes
 * them for all of them.
 */
package com.solsatra.android.GLUtils.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.solsatra.android.PackageUtils.JNIBridge;

class ImageViewPointer extends ImageView
{
    /**
     * 0 means no edge. 1 to 4 mean left, right, top and bottom, as set by clampToScreen.
     */
    public static int screenEdge = 0;
    /**
     * These insets let the cursor pass half its size beyond an edge, less the inset. The low value
     * applies to left and bottom, and the high value to right and top.
     */
    private static float edgeInsetLow = 13;
    private static float edgeInsetHigh = 22;
    Bitmap bitmap = null;
    int bitmapWidth = 0;
    private static int pointerWidth = 0;
    private static int pointerHeight = 0;
    Paint paint = null;
    RectF bounds = null;
    Rect srcRect = null;
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    private boolean isMoving = false;
    private float dirX = 0;
    private float dirY = 0;
    /**
     * Pixels per frame at full deflection. It is 25 until setScreenSize sets width / 100 with
     * integer division, so 1920 gives 19.
     */
    private static float speedScale = 25;
    
    /**
     * @param context
     *            The Context the view is running in, through which it can access the current theme, resources, etc.
     */
    public ImageViewPointer(Context context, int drawableId)
    {
        super(context);
        
        setImageResource(drawableId);
        // The cast needs the drawable to be a BitmapDrawable, otherwise it throws
        // ClassCastException.
        this.bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
        this.bitmapWidth = this.bitmap.getWidth();
        this.bitmap.getHeight();
        
        // Both sizes come from the bitmap width, so the pointer is square. Being static, they are
        // set by the most recently built instance.
        pointerWidth = bitmapWidth;
        pointerHeight = bitmapWidth;
        
        this.srcRect = new Rect();
        this.srcRect.set(0, 0, pointerWidth, pointerHeight);
        
        this.paint = new Paint();
        
        setPointerSize(pointerWidth, pointerHeight);
    }
    
    public static void setScreenSize(int width, int height)
    {
        screenWidth = width;
        screenHeight = height;
        speedScale = screenWidth / 100;
    }
    
    public int getPointerHeight()
    {
        return pointerHeight;
    }
    
    public void setDirection(float x, float y)
    {
        dirX = x;
        dirY = y;
    }
    
    /**
     * Adjust the size of the pointer controlled by the joystick, and recalculate dependencies.
     * @param width
     *            The width in pixels.
     * @param height
     *            The height in pixels.
     */
    public void setPointerSize(int width, int height)
    {
        int insetWidth = width / 8;
        int insetHeight = height / 8;
        // The bitmap is drawn into the middle three quarters. For a 64-pixel pointer the bounds
        // run from 8 to 56 on each axis.
        this.bounds = new RectF(insetWidth, insetHeight, width * 7 / 8, height * 7 / 8);
        setMinimumWidth(width);
        setMinimumHeight(height);
        setMaxWidth(width);
        setMaxHeight(height);
    }
    
    public void setMoving(boolean moving)
    {
        this.isMoving = moving;
    }
    
    /**
     * Get the pointer width.
     * @return An int indicating the width.
     */
    public int getPointerWidth()
    {
        return pointerWidth;
    }
    
    public void centerOnScreen()
    {
        // With a 1920 by 1080 screen and a 64-pixel pointer, this places the view at 928, 508.
        setX((screenWidth / 2 - getPointerWidth() / 2));
        setY((screenHeight / 2 - getPointerHeight() / 2));
    }
    
    /**
     * With a 1920 by 1080 screen and a 64-pixel pointer, X is kept in -19 to 1866 and Y in -10 to
     * 1035. The last check that fires sets screenEdge.
     */
    public void clampToScreen()
    {
        screenEdge = 0;
        if (getX() < (0 - pointerWidth / 2 + edgeInsetLow))
        {
            screenEdge = 1;
            setX(0 - pointerWidth / 2 + edgeInsetLow);
        }
        if (getX() > screenWidth - pointerWidth / 2 - edgeInsetHigh)
        {
            screenEdge = 2;
            setX(screenWidth - pointerWidth / 2 - edgeInsetHigh);
        }
        if (getY() < (0 - pointerHeight / 2 + edgeInsetHigh))
        {
            screenEdge = 3;
            setY(0 - pointerHeight / 2 + edgeInsetHigh);
        }
        if (getY() > screenHeight - pointerHeight / 2 - edgeInsetLow)
        {
            screenEdge = 4;
            setY(screenHeight - pointerHeight / 2 - edgeInsetLow);
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        if (isMoving)
        {
            // At direction 0.5 and speedScale 19 the cursor moves 9.5 pixels per frame.
            setX(getX() + dirX * speedScale);
            setY(getY() + dirY * speedScale);
            clampToScreen();
            
            // Native code is notified on every frame in which the cursor moves.
            JNIBridge.NativeMouseClickAction(10, false);
        }
        canvas.drawBitmap(bitmap, srcRect, bounds, paint);
        if (isMoving)
        {
            // Self-invalidation requests the next frame, which keeps the movement loop going.
            invalidate();
        }
    }
    
    @Override
    public void setVisibility(int visibility)
    {
        // Every visibility change, shown or hidden, returns the cursor to screen center.
        centerOnScreen();
        super.setVisibility(visibility);
    }
}
