/*
 * Shakes an orthographic camera around a fixed home position. rumbleScreen sets duration and
 * strength, and each update moves the camera to a random offset that shrinks linearly with the
 * time left. Once time runs out, the next update calls reset, which puts the camera back home.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.graphics.OrthographicCamera;

import java.util.Random;

public class ScreenShaker{
    private boolean resetScreen;
    private float screenOrigX, screenOrigY;
    private float rumbleT;
    private float totalRumbleT;
    private float rumblePower;
    private Random gen;
    private OrthographicCamera cam;
    
    public ScreenShaker( OrthographicCamera camera ){
    	gen = new Random();
        cam = camera;
        // This is the home position. The two-argument constructor swaps 240 and 400 when portrait
        // is false.
        screenOrigX = 240;
        screenOrigY = 400;
    }
    
    public ScreenShaker( OrthographicCamera camera, boolean portrait ){
    	gen = new Random();
        cam = camera;
        screenOrigX = portrait ? 240 : 400;
        screenOrigY = portrait ? 400 : 240;
    }
    
    public void update( float delta ){
        if(rumbleT > 0){
        	
            // Power 10 with half the time left gives offsets in [-5, 5) on each axis.
            float power = rumblePower * ( rumbleT / totalRumbleT );
            
            float newX = screenOrigX + ( gen.nextFloat() - .5f )  * 2f * power;
            float newY = screenOrigY + ( gen.nextFloat() - .5f )  * 2f * power;
            
            // Positions are cast to int, so the camera moves only in whole units.
            cam.position.x = (int) newX;
            cam.position.y = (int) newY;
            
            cam.update();
            
            rumbleT -= delta;
            
            if( rumbleT <= 0 ){
                resetScreen = true;
            }
		}
        else if( resetScreen ){
            reset();
        }
    }
    
    public void rumbleScreen( float time, float power ){
    	// Don't start a rumble that is shorter than the one still running.
        if( time < rumbleT ){
        	return;
        }
        
        rumblePower = power;
        totalRumbleT = time; 
        rumbleT = time;  
    }
    
    public void reset(){
        rumbleT = 0;  
        resetScreen = false;
        
        cam.position.x = screenOrigX;
        cam.position.y = screenOrigY;
        cam.update();
    }
}
