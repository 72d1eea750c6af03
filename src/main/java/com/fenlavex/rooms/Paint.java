/*
 * Runs a finger-painting room: touches inside the canvas stamp brush circles into an off-screen
 * Pixmap, which is re-uploaded to a Texture that draw() places at the same screen spot. On
 * release, the recorded touch points are smoothed with a Catmull-Rom spline to fill gaps between
 * samples. A prompt driven by promptTween offers nine save slots, each a CIM file, and while its
 * value is above zero taps go only to the prompt. load() must run before update() or draw(), since
 * it creates the pixmap and texture and starts asset loading. onPause() autosaves and frees them,
 * and onResume() rebuilds them from that autosave.
 */
package com.fenlavex.rooms;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;

public class Paint extends AppHandler {

  /**
   * SAVE and LOAD select the prompt mode; AUTO_SAVE is a file index outside the 0..8 slot range,
   * so the autosave file never overwrites a slot file.
   */
  static final int SAVE=0,LOAD=1,AUTO_SAVE=999;
  /**
   * Circle radius in pixmap pixels, indexed by brush; index 0 is the widest.
   */
  static final int []BRUSH_WIDTH={15,10,5};
  static final String fileAppend=".cim",filePrep="bin/img/pixmap";
  /**
   * RGB components on a 0..255 scale, divided by 255 wherever they become a color; the first 12
   * COLOR entries fill the right-hand tab column and the last 6 fill the left one.
   */
  static final float []
      RED={200,55,55},ORANGE={255,153,85},BROWN={114,80,57},YELLOW={255,221,85},
      GREEN={141,211,95},TURQUOISE={135,222,205},SKY={95,188,211},BLUE={85,153,255},
      PURPLE={153,85,255},PINK={255,128,229},ROUGE={222,135,170},BLACK={0,0,0},
      N0={55,200,113},N1={55,55,200},N2={90,44,160},N3={211,141,95},
      N4={163,171,184},WHITE={255,255,255},
      COLOR[]={RED,ORANGE,BROWN,YELLOW,GREEN,TURQUOISE,SKY,BLUE,PURPLE,PINK,ROUGE,BLACK,
               N0,N1,N2,N3,N4,WHITE};
  Texture []thumbnailT=new Texture[9];
  TextureRegion []brushR=new TextureRegion[3];
  TextureRegion backgroundR,paintSaveLoadR,saveR,loadR,outlineR,tabR,tabActiveR,
      bucketColorR;
  Sound paint_bucketS,paint_trashS;

  protected static final String folder="rooms/paint";
  static final String sharePath="external_files/Moy.png";
  float []brushDeg=new float[3];
  /**
   * Hit areas in the 480x800 screen space whose coordinates g.m reports.
   */
  Circle exitCirc=new Circle(432,650,40),
      brush0Circ=new Circle(64,45,35),brush1Circ=new Circle(158,45,35),
      brush2Circ=new Circle(244,45,35),fillCirc=new Circle(341,46,35),
      resetCirc=new Circle(422,46,35),closePromptCirc=new Circle(398,564,40);
  /**
   * canvas matches the 370x570 pixmap and the texture drawn at (55,80).
   */
  Rectangle canvas=new Rectangle(55,80,370,570),
      saveRect[]=new Rectangle[9],toolsRect[]=new Rectangle[3],
      colorRect[]=new Rectangle[12],colorLeftRect[]=new Rectangle[6];
  boolean isTouched,justTouched,drawing,saveSlotUsed[]=new boolean[9];
  Pixmap pixmap;
  Texture texture;
  float delta,shareT;
  Array<Vector2> dataSet=new Array<Vector2>();
  int x,y,brush,promptType,currentColor;
  AssetManager manager=new AssetManager();
  ShapeRenderer debug=new ShapeRenderer();
  /**
   * 0 means the prompt is hidden and 1 fully shown; update() and draw() both read the in-between
   * values during the slide.
   */
  Tweenable promptTween=new Tweenable();

  public Paint(Game g){
    super(g);
    // Right tabs step 43 down from y 560, left tabs from 302.
    for(int i=0;i<12;i++)colorRect[i]=new Rectangle(433,560-i*43,48,42);
    for(int i=0;i<6;i++)colorLeftRect[i]=new Rectangle(0,302-i*43,48,42);
    for(int i=0;i<3;i++)
      toolsRect[i]=new Rectangle(0,564-i*79,50,77);
    // k runs row-major over the 3x3 grid; at promptVal 1 draw() puts thumbnail k at
    // -200-i*138+600, the same 400-i*138 used here.
    for(int i=0,k=0;i<3;i++)for(int j=0;j<3;j++,k++)
      saveRect[k]=new Rectangle(j*100+96,400-i*138,87,133);
    // Restores brush, color and slot flags before load() uses currentColor.
    loadData();
  }

  @Override public void update(float delta){
    this.delta=delta;
    isTouched=g.m.isTouched;
    justTouched=g.m.justTouched;
    x=(int)g.m.x;
    y=(int)g.m.y;
    // Nothing else runs until the assets are in, since regions and sounds are still null.
    if(loadingAssets){updateAssets();return;}
    if(isTouched&&canvas.contains(x,y)){
      // Below 0.2 the prompt is closed or nearly gone, so strokes are ignored while it is visible.
      if(promptTween.getValue()<0.2f){
        if(!drawing){
          drawing=true;
          dataSet.clear();
        }
        dataSet.add(new Vector2(x,y));
        drawPixel(x,y);
        // Uploads the whole pixmap on each touched frame so the stroke shows at once.
        texture.draw(pixmap,0,0);
      }
    }
    else if(!isTouched&&drawing){
      drawing=false;
      // Fewer than 5 or more than 400 samples leave the stroke as raw stamps; otherwise three
      // stamps per sample are laid along the spline, e.g. 20 samples give 60 stamps at t = 0, 1/60
      // … 59/60.
      if(dataSet.size<=400&&dataSet.size>=5){
        int steps=dataSet.size*3;
        Vector2 []spline=new Vector2[steps];
        CatmullRomSpline<Vector2> cr=new CatmullRomSpline<Vector2>
            (dataSet.toArray(Vector2.class),false);
        for(int j=0;j<steps;j++){
          spline[j]=new Vector2();
          cr.valueAt(spline[j],(float)j/(float)steps);
          // x is rounded and y truncated before drawPixel converts them.
          drawPixel(MathUtils.round(spline[j].x),MathUtils.floor((int)spline[j].y));
        }
        texture.draw(pixmap,0,0);
      }
    }
    // The selected brush's angle climbs 150 per second and wraps at 180, so sinDeg in draw()
    // swings its tilt from 0 to 20 degrees and back; the other brushes fall at 300 per second and
    // rest at 0.
    for(int i=0;i<3;i++){
      if(brush==i){
        brushDeg[i]+=150*delta;
        if(brushDeg[i]>180)brushDeg[i]-=180;
      }
      else if(brushDeg[i]>0){
        brushDeg[i]-=300*delta;
        if(brushDeg[i]<0)brushDeg[i]=0;
      }
    }

    // backInputT debounces the key for half a second; back closes an open prompt before it ever
    // leaves the room.
    if(Gdx.input.isKeyPressed(Input.Keys.BACK)&&g.backInputT<0){
      g.backInputT=0.5f;
      if(promptTween.getValue()>0)closePrompt(); else leave();
    }
    if(!justTouched)return;

    // Every tap while the prompt is visible ends here, so tools under the overlay don't react.
    if(promptTween.getValue()>0){
      if(closePromptCirc.contains(x,y))closePrompt();
      for(int i=0;i<9;i++)if(saveRect[i].contains(x,y)){
        if(promptType==SAVE){
          savePixmap(i);
          saveSlotUsed[i]=true;
          communicator.showToast("Saved drawing!",false);
        }
        else{
          Pixmap tempPix=loadPixmap(i);
          if(tempPix!=null){
            pixmap.dispose();
            pixmap=tempPix;
            // The loaded pixmap has its own drawing color, so the current one is set again.
            pixmap.setColor(COLOR[currentColor][0]/255,COLOR[currentColor][1]/255,COLOR
                [currentColor][2]/255,1);
            texture.draw(pixmap,0,0);
          }
        }
        closePrompt();
        break;
      }
      return;
    }
    // The tool checks form one chain, but the color loops below still run for every tap that
    // reaches here.
    if(exitCirc.contains(x,y))leave();
    else if(brush0Circ.contains(x,y))brush=0;
    else if(brush1Circ.contains(x,y))brush=1;
    else if(brush2Circ.contains(x,y))brush=2;
    else if(fillCirc.contains(x,y)){
      g.playSound(paint_bucketS,1);
      // Floods the whole canvas with the current drawing color.
      pixmap.fill();
      texture.draw(pixmap,0,0);
    }
    else if(resetCirc.contains(x,y)){
      g.playSound(paint_trashS,1);
      // Clears to white, then restores the current color so later strokes keep it.
      pixmap.setColor(Color.WHITE);
      pixmap.fill();
      texture.draw(pixmap,0,0);
      pixmap.setColor(COLOR[currentColor][0]/255,COLOR[currentColor][1]/255,COLOR
          [currentColor][2]/255,1);
    }
    else if(toolsRect[0].contains(x,y))openPrompt(SAVE);
    else if(toolsRect[1].contains(x,y))openPrompt(LOAD);
    for(int i=0;i<12;i++)if(colorRect[i].contains(x,y)){
      pixmap.setColor(COLOR[currentColor=i][0]/255,COLOR[i][1]/255,COLOR[i][2]/255,1);
      break;
    }
    for(int i=0;i<6;i++)if(colorLeftRect[i].contains(x,y)){
      // Left tabs map to COLOR indices 12..17.
      currentColor=i+12;
      pixmap.setColor(COLOR[i+12][0]/255,COLOR[i+12][1]/255,COLOR[i+12][2]/255,1);
      break;
    }
  }

  private void drawPixel(int x,int y){
    // Converts y-up screen coordinates to y-down pixmap rows: with canvas (55,80,370,570) the row
    // is 650-y, so a touch at (100,300) stamps at (45,350).
    pixmap.fillCircle((int)(x-canvas.x),(int)(800-y-(800-canvas.y-canvas.height)),
        BRUSH_WIDTH[brush]);
  }

  private void closePrompt(){
    // The callback frees thumbnails only when the slide-out ends, so they stay drawn while it
    // animates.
    Tween.to(promptTween,0,1).target(0).setCallback(new TweenCallback() {
      @Override public void onEvent(int i,BaseTween<?> baseTween) {
        disposePromptThumbnails();
      }
    }).ease(TweenEquations.easeInOutQuint).start(m.tweenManager);
  }

  /**
   * Keys must match loadData; preferences that are absent read as 0 or false, so a first run uses
   * brush 0 and RED.
   */
  public void saveData(){
    prefs.putInteger("paintBrush",brush);
    prefs.putInteger("currentColor",currentColor);
    for(int i=0;i<9;i++)prefs.putBoolean("saveSlotUsed"+i,saveSlotUsed[i]);
  }

  public void loadData(){
    brush=prefs.getInteger("paintBrush");
    currentColor=prefs.getInteger("currentColor");
    for(int i=0;i<9;i++)saveSlotUsed[i]=prefs.getBoolean("saveSlotUsed"+i);
  }

  /** type=0 for saving, type=1 for loading **/
  private void openPrompt(int type){
    promptType=type;
    // Thumbnails are built before the slide-in so the panel shows them from its first frame.
    loadPromptThumbnails();
    Tween.to(promptTween,0,1).target(1).ease(TweenEquations.easeOutBack).start(m.
        tweenManager);
  }

  /**
   * Each thumbnail texture takes the 370x570 canvas size and the saved image is drawn over it; a
   * slot flagged used but with no file stays null, and draw() shows the outline there.
   */
  private void loadPromptThumbnails(){
    for(int i=0;i<thumbnailT.length;i++){
      if(saveSlotUsed[i]){
        Pixmap tempPix=loadPixmap(i);
        if(tempPix!=null){
          thumbnailT[i]=new Texture(pixmap);
          thumbnailT[i].draw(tempPix,0,0);
          tempPix.dispose();
        }
      }
    }
  }

  private void disposePromptThumbnails(){
    for(int i=0;i<thumbnailT.length;i++)if(thumbnailT[i]!=null)thumbnailT[i].
        dispose();
  }

  /**
   * Order matters: loadAutoSave creates the pixmap that the setColor call then configures.
   */
  @Override public void load(){
    g.m.setOrientation(true);
    g.app=this;
    loadAssets();
    loadAutoSave();
    pixmap.setColor(COLOR[currentColor][0]/255,COLOR[currentColor][1]/255,COLOR
        [currentColor][2]/255,1);
  }

  /**
   * Starts from a blank 370x570 canvas, replaced by the autosave image when that file exists.
   */
  private void loadAutoSave(){
    pixmap=new Pixmap(370,570,Pixmap.Format.RGBA8888);
    texture=new Texture(pixmap);
    Pixmap tempPix=loadPixmap(AUTO_SAVE);
    if(tempPix!=null){
      pixmap=tempPix;
      texture.draw(pixmap,0,0);
    }
  }

  private void loadAssets(){
    loadingAssets=true;
    Tools.setupLoadingScreen(g.pet);
    manager.load(folder+"/items.atlas",TextureAtlas.class);
    manager.load("sounds/paint_bucket.mp3",Sound.class);
    manager.load("sounds/paint_trash.mp3",Sound.class);
  }

  /**
   * manager.update() loads a bit on each call and returns true once all three assets are ready;
   * only then are regions and sounds fetched.
   */
  private void updateAssets(){
    loadingProgress=manager.getProgress();
    if(manager.update()){
      TextureAtlas items=manager.get(folder+"/items.atlas",TextureAtlas.class);
      paint_bucketS=manager.get("sounds/paint_bucket.mp3",Sound.class);
      paint_trashS=manager.get("sounds/paint_trash.mp3",Sound.class);
      backgroundR=items.findRegion("background");
      loadR=items.findRegion("load");
      outlineR=items.findRegion("outline");
      paintSaveLoadR=items.findRegion("paintSaveLoad");
      saveR=items.findRegion("save");
      tabR=items.findRegion("tab");
      tabActiveR=items.findRegion("tabActive");
      bucketColorR=items.findRegion("bucketColor");
      Tools.loadArray(items,brushR,"brush");
      loadingAssets=false;
    }
  }

  private Pixmap loadPixmap(int index){
    // Slot 3 resolves to local file bin/img/pixmap3.cim and the autosave to bin/img/pixmap999.cim;
    // null means no file.
    FileHandle file=getFileHandle(filePrep+index+fileAppend);
    if(file.exists())return PixmapIO.readCIM(file);
    return null;
  }

  private void savePixmap(int index){
    PixmapIO.writeCIM(getFileHandle(filePrep+index+fileAppend),pixmap);
  }

  private FileHandle getFileHandle(String path){
    return Gdx.files.local(path);
  }

  /**
   * Autosaves first, while the pixmap is still alive.
   */
  @Override public void dispose(){
    savePixmap(AUTO_SAVE);
    texture.dispose();
    pixmap.dispose();
    manager.clear();
    disposePromptThumbnails();
  }

  @Override public void leave(){g.appTransition.start(1);}

  @Override public void draw(){
    b.begin();
    // The background is an opaque full-screen image, so blending is off for it.
    b.disableBlending();
    b.draw(backgroundR,0,0,480,800);
    b.enableBlending();
    b.draw(texture,55,80);
    b.setColor(COLOR[currentColor][0]/255,COLOR[currentColor][1]/255,
        COLOR[currentColor][2]/255,1);
    b.draw(bucketColorR,318,32);
    b.setColor(Color.WHITE);
    float []brushX={45,130,218};
    for(int i=0;i<3;i++){
      // Each brush is drawn twice: a 20% black shadow squashed to half height at y 12, then the
      // brush itself at y 32, both tilted by the wobble angle.
      b.setColor(0,0,0,0.2f);
      b.draw(brushR[i],brushX[i],12,a.w(brushR[i])/2,a.h(brushR[i])/2,
          a.w(brushR[i]),a.h(brushR[i]),1,0.5f,MathUtils.sinDeg(brushDeg[i])*20);
      b.setColor(Color.WHITE);
      b.draw(brushR[i],brushX[i],32,a.w(brushR[i])/2,a.h(brushR[i])/2,
          a.w(brushR[i]),a.h(brushR[i]),1,1,MathUtils.sinDeg(brushDeg[i])*20);
    }
    b.draw(a.button_exitR,exitCirc.x-a.w(a.button_exitR)/2,exitCirc.y-a.h
        (a.button_exitR)/2);
    for(int i=0;i<12;i++){
      b.setColor(COLOR[i][0]/255,COLOR[i][1]/255,COLOR[i][2]/255,1);
      b.draw(i==currentColor?tabActiveR:tabR,440,561-i*43);
    }
    for(int i=0;i<6;i++){
      b.setColor(COLOR[i+12][0]/255,COLOR[i+12][1]/255,COLOR[i+12][2]/255,1);
      TextureRegion toDraw=(i+12)==currentColor?tabActiveR:tabR;
      // Negative width mirrors the tab, so left tabs face the other way and reach leftward from x
      // 40.
      b.draw(toDraw,40,303-i*43,-a.w(toDraw),a.h(toDraw));
    }
    b.setColor(1,1,1,1);
    float promptVal=promptTween.getValue();
    if(promptVal>0){
      // The overlay darkens up to 60% as the prompt opens, and the panel and thumbnails rise by
      // promptVal*600.
      b.setColor(1,1,1,0.6f*promptVal);
      b.draw(a.blackR,0,0,480,800);
      b.setColor(1,1,1,1);
      b.draw(paintSaveLoadR,72,-a.h(paintSaveLoadR)+promptVal*600);
      TextureRegion toDraw=promptType==SAVE?saveR:loadR;
      b.draw(toDraw,240-a.w(toDraw)/2,promptVal*600-47);
      for(int i=0,k=0;i<3;i++)for(int j=0;j<3;j++,k++)
        if(thumbnailT[k]!=null)b.draw(thumbnailT[k],j*100+96,-200-i*138+promptVal*
            600,87,133);
        else b.draw(outlineR,j*100+96,-200-i*138+promptVal*600);
    }
    b.end();
  }

  /**
   * Paints every tap rectangle in translucent red over the screen, with its own 480x800
   * projection, for checking hit areas.
   */
  private void drawDebug(){
    Gdx.gl.glEnable(GL20.GL_BLEND);
    debug.getProjectionMatrix().setToOrtho2D(0,0,480,800);
    debug.updateMatrices();
    debug.setColor(Color.RED.r,Color.RED.g,Color.RED.b,0.6f);
    debug.begin(ShapeRenderer.ShapeType.Filled);
    for(int i=0;i<12;i++)
      debug.rect(colorRect[i].x,colorRect[i].y,colorRect[i].width,colorRect[i].height);
    for(int i=0;i<6;i++)
      debug.rect(colorLeftRect[i].x,colorLeftRect[i].y,colorLeftRect[i].width,
          colorLeftRect[i].height);
    for(int i=0;i<3;i++)
      debug.rect(toolsRect[i].x,toolsRect[i].y,toolsRect[i].width,toolsRect[i].height);
    for(int i=0;i<9;i++)
      debug.rect(saveRect[i].x,saveRect[i].y,saveRect[i].width,saveRect[i].height);
    debug.end();
    Gdx.gl.glDisable(GL20.GL_BLEND);
  }

  public void onResume(){
    // Only the active room rebuilds; the autosave written by onPause becomes the canvas again.
    if(g.app!=this)return;
    loadAutoSave();
    if(promptTween.getValue()>0)loadPromptThumbnails();
    pixmap.setColor(COLOR[currentColor][0]/255,COLOR[currentColor][1]/255,COLOR
        [currentColor][2]/255,1);
  }

  public void onPause(){
    // Writes the canvas before freeing it so onResume can restore it.
    savePixmap(AUTO_SAVE);
    pixmap.dispose();
    texture.dispose();
    disposePromptThumbnails();
  }

  public void onStoragePermissionGranted(){shareT=0.5f;}
}
