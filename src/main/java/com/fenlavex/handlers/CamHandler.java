/*
 * Wraps a libGDX OrthographicCamera so it can follow a goal smoothly or be placed directly, kept
 * inside optional world bounds. setValues snaps the current position and zoom, and setTarget sets
 * only the goal. Each update() then eases toward the goal when lerp is on, clamps to the limits
 * and calls cam.update(). Zoom is carried in the x component of spare Vector2s so the same lerp
 * call drives it.
 */
package com.fenlavex.handlers;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class CamHandler {

    /**
     * Fraction of the remaining gap covered per update call, not per second: going from 0 to 100
     * gives 8.5 after one call and about 16.3 after two.
     */
    static final float DEFAULT_LERP = 0.085f;
    public float camOffsetX, camOffsetY;
    public float lerpSpd = DEFAULT_LERP;

    public float minX, minY, maxX, maxY;
    Vector2 lerp = new Vector2();
    Vector2 lerpZoom = new Vector2();
    Vector2 lerpTarget = new Vector2();
    Vector2 lerpZoomTarget = new Vector2();
    private OrthographicCamera cam;
    boolean lerpEnabled;
    private boolean limitHorizontal, limitVertical;
    private float zoom;

    /**
     * lerpZoom and its target start at 0, so with lerp on, setValues or setTarget must run before
     * the first update, or cam.zoom becomes 0.
     */
    public CamHandler(OrthographicCamera cam, boolean lerpOn){
        this.cam = cam;
        lerpEnabled = lerpOn;
        zoom = 1f;
    }

    public void setLerpSpeed(float f){
        this.lerpSpd = f;
    }

    /**
     * With lerp on, the next update overwrites cam.zoom with lerpZoom.x, which this method leaves
     * unchanged.
     */
    public void setZoom(float z){
        zoom = z;
        cam.zoom = zoom;
    }

    public void setValues(float x, float y){
        setValues(x,y,zoom);
    }

    public void setValues(float x, float y, float z){
        cam.position.x = x; lerp.x = lerpTarget.x = x;
        cam.position.y = y; lerp.y = lerpTarget.y = y;
        zoom = z; lerpZoom.x = lerpZoomTarget.x = z;
        cam.zoom = z;
    }

    public void setVerticalLimit(float min, float max){
        limitVertical = true;
        minY = min;
        maxY = max;
    }

    public void setHorizontalLimit(float min, float max){
        limitHorizontal = true;
        minX = min;
        maxX = max;
    }

    public void setScreenLimits(float minx, float maxx, float miny, float maxy){
        setVerticalLimit(miny,maxy);
        setHorizontalLimit(minx,maxx);
    }

    public void setTarget(float x, float y){
        setTarget(x,y,zoom);
    }

    public void setTarget(float x, float y, float z){
        lerpTarget.x = x;
        lerpTarget.y = y;
        zoom = z;
        lerpZoomTarget.x = z;
    }

    public OrthographicCamera getCam(){
        return cam;
    }

    public float getX(){
        return cam.position.x;
    }

    public float getY(){
        return cam.position.y;
    }

    public void update(){
        if (lerpEnabled){
            lerp.lerp(lerpTarget,lerpSpd);
            lerpZoom.lerp(lerpZoomTarget, lerpSpd);
            cam.zoom = lerpZoom.x;
            cam.position.x = lerp.x;
            cam.position.y = lerp.y;
        }

        limits();

        cam.update();

    }

    void limits(){
        // Half the visible size in world units. With a 480-wide viewport at zoom 1 and limits 0 to
        // 1000, x is clamped to 240..760, so no view edge passes the bounds.
        float xshift = cam.viewportWidth/2*cam.zoom;
        float yshift = cam.viewportHeight/2*cam.zoom;
        if (limitHorizontal)
            cam.position.x = MathUtils.clamp(cam.position.x,minX+xshift,maxX-xshift);
        if (limitVertical)
            cam.position.y = MathUtils.clamp(cam.position.y,minY+yshift,maxY-yshift);
    }

    public float getZoom() {
        return cam.zoom;
    }
}
