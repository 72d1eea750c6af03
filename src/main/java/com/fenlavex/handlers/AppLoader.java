/*
 * Builds one instance of each mini game up front and lets callers pick an app by integer index.
 * loadGame maps an index to one of this loader's own game fields, and loadRoom maps an index to a
 * room object held on g. Both hand the choice over by writing g.appToLoad and then calling
 * g.appTransition.start(0). AppLoader is itself an AppHandler, but all its lifecycle callbacks are
 * empty, so it works only as a registry and dispatcher.
 */
package com.fenlavex.handlers;

import com.fenlavex.games.AngryBirds;
import com.fenlavex.games.Arrow;
import com.fenlavex.games.Avoid;
import com.fenlavex.games.BallJump;
import com.fenlavex.games.Balloon;
import com.fenlavex.games.BarrelJump;
import com.fenlavex.games.Basket;
import com.fenlavex.games.BeachJump;
import com.fenlavex.games.Bees;
import com.fenlavex.games.BirdJump;
import com.fenlavex.games.Bouncy;
import com.fenlavex.games.Boxes;
import com.fenlavex.games.BrickBreaker;
import com.fenlavex.games.BubbleShooter;
import com.fenlavex.games.Burgers;
import com.fenlavex.games.CandyDrop;
import com.fenlavex.games.CannonLand;
import com.fenlavex.games.Cars;
import com.fenlavex.games.ChopTree;
import com.fenlavex.games.ColorMixing;
import com.fenlavex.games.Dance;
import com.fenlavex.games.DoubleLanes;
import com.fenlavex.games.FallDown;
import com.fenlavex.games.Fisherman;
import com.fenlavex.games.Flappy;
import com.fenlavex.games.Frogger;
import com.fenlavex.games.Garbage;
import com.fenlavex.games.GoldMiner;
import com.fenlavex.games.Grappling;
import com.fenlavex.games.HillClimb;
import com.fenlavex.games.Match3;
import com.fenlavex.games.Ninja;
import com.fenlavex.games.PineapplePen;
import com.fenlavex.games.Pipes;
import com.fenlavex.games.Pirates;
import com.fenlavex.games.Planets;
import com.fenlavex.games.Retry;
import com.fenlavex.games.RopeJump;
import com.fenlavex.games.Skiis;
import com.fenlavex.games.SliceFruit;
import com.fenlavex.games.SlugSlide;
import com.fenlavex.games.Snake;
import com.fenlavex.games.Stack;
import com.fenlavex.games.Stairs;
import com.fenlavex.games.Stick;
import com.fenlavex.games.Surfer;
import com.fenlavex.games.SwingCopter;
import com.fenlavex.games.Tiles;
import com.fenlavex.games.Timber;
import com.fenlavex.games.TinyWings;
import com.fenlavex.games.TowerDefense;
import com.fenlavex.games.TrainCircles;
import com.fenlavex.games.TwistyWheel;
import com.fenlavex.games.Umbrella;
import com.fenlavex.games.Unblock;
import com.fenlavex.games.VolleyBall;
import com.fenlavex.games.cartoon.Cartoon;
import com.fenlavex.games.jump.Jump;
import com.fenlavex.moy6.Game;

/**
 * loadGame reuses the instances built in the constructor instead of creating new ones, so a game
 * chosen twice is the same object both times.
 */
public class AppLoader extends AppHandler {

    /**
     * Set to true by each loadGame call; loadRoom leaves it alone, and nothing in this class sets
     * it back to false.
     */
    public boolean inApp;

    /**
     * One field per mini game, 58 in all. Their declaration order is not the index order used by
     * loadGame, because stick and circleJump swap places, so look indices up in the switch.
     */
    public Basket basket;
    public Bees bees;
    public Bouncy bouncy;
    public Boxes boxes;
    public Stack stack;
    public Match3 match3;
    public Cars cars;
    public Planets planets;
    public SliceFruit sliceFruit;
    public Timber timber;
    /**
     * Named circleJump but holds a BeachJump; loadGame index 11 selects it.
     */
    public BeachJump circleJump;
    public Stick stick;
    public BirdJump birdJump;
    public Retry retry;
    public Garbage garbage;
    public Tiles tiles;
    public TrainCircles train;
    public Balloon balloon;
    public Frogger frogger;
    public HillClimb hillClimb;
    public BrickBreaker brickBreaker;
    public GoldMiner goldMiner;
    public AngryBirds angryBirds;
    public Pirates pirates;
    public Avoid avoid;
    public Grappling grappling;
    public Stairs stairs;
    public Surfer surfer;
    public Flappy flappy;
    public CannonLand cannonLand;
    public BallJump ballJump;
    public BarrelJump barrelJump;
    public VolleyBall volleyBall;
    public SwingCopter swingCopter;
    public Pipes pipes;
    public Jump jump;
    public Arrow arrow;
    public Snake snake;
    public CandyDrop candyDrop;
    public TwistyWheel twistyWheel;
    public Umbrella umbrella;
    public FallDown fallDown;
    public Ninja ninja;
    public ChopTree chopTree;
    public Dance dance;
    public Skiis skiis;
    public RopeJump ropeJump;
    public BubbleShooter bubbleShooter;
    public DoubleLanes doubleLanes;
    public Burgers burgers;
    public TinyWings tinyWings;
    public Cartoon cartoon;
    public Fisherman fisherman;
    public PineapplePen pineapplePen;
    public ColorMixing colorMixing;
    public Unblock unblock;
    public TowerDefense towerDefense;
    public SlugSlide slugSlide;

    /**
     * Constructs all 58 games eagerly, each with the same Game reference, so whatever their
     * constructors do runs once, when the loader is created, rather than when a game is picked.
     */
    public AppLoader(Game game){
        super(game);

        basket = new Basket(game);
        bees = new Bees(game);
        bouncy = new Bouncy(game);
        boxes = new Boxes(game);
        stack = new Stack(game);
        match3 = new Match3(game);
        cars = new Cars(game);
        planets = new Planets(game);
        sliceFruit = new SliceFruit(game);
        timber = new Timber(game);
        circleJump = new BeachJump(game);
        stick = new Stick(game);
        birdJump = new BirdJump(game);
        retry = new Retry(game);
        garbage = new Garbage(game);
        tiles = new Tiles(game);
        train = new TrainCircles(game);
        balloon = new Balloon(game);
        frogger = new Frogger(game);
        hillClimb = new HillClimb(game);
        brickBreaker = new BrickBreaker(game);
        goldMiner = new GoldMiner(game);
        angryBirds = new AngryBirds(game);
        pirates = new Pirates(game);
        avoid = new Avoid(game);
        grappling = new Grappling(game);
        stairs = new Stairs(game);
        surfer = new Surfer(game);
        flappy = new Flappy(game);
        cannonLand = new CannonLand(game);
        ballJump = new BallJump(game);
        barrelJump = new BarrelJump(game);
        volleyBall = new VolleyBall(game);
        swingCopter = new SwingCopter(game);
        pipes = new Pipes(game);
        jump = new Jump(game);
        arrow = new Arrow(game);
        snake = new Snake(game);
        candyDrop = new CandyDrop(game);
        twistyWheel = new TwistyWheel(game);
        umbrella = new Umbrella(game);
        fallDown = new FallDown(game);
        ninja = new Ninja(game);
        chopTree = new ChopTree(game);
        dance = new Dance(game);
        skiis = new Skiis(game);
        ropeJump = new RopeJump(game);
        bubbleShooter = new BubbleShooter(game);
        doubleLanes = new DoubleLanes(game);
        burgers = new Burgers(game);
        tinyWings = new TinyWings(game);
        cartoon = new Cartoon(game);
        fisherman = new Fisherman(game);
        pineapplePen = new PineapplePen(game);
        colorMixing = new ColorMixing(game);
        unblock = new Unblock(game);
        towerDefense = new TowerDefense(game);
        slugSlide = new SlugSlide(game);
    }

    /**
     * Nothing to do here, since the games were already built in the constructor.
     */
    @Override
    public void load() {

    }

    /**
     * Selects the mini game for index i (0 to 57) and starts the app transition. An index outside
     * that range matches no case, so g.appToLoad keeps whatever value it already had, while inApp
     * is still set and the transition still starts. For example, loadGame(58) right after
     * loadRoom(3) starts a transition with g.appToLoad still g.petEvolve.
     */
    public void loadGame(int i){
        // No default branch: an unmatched i falls through without assigning anything.
        switch (i){
            case 0: g.appToLoad = basket; break;
            case 1: g.appToLoad = bees; break;
            case 2: g.appToLoad = bouncy; break;
            case 3: g.appToLoad = boxes; break;
            case 4: g.appToLoad = stack; break;
            case 5: g.appToLoad = match3; break;
            case 6: g.appToLoad = cars; break;
            case 7: g.appToLoad = planets; break;
            case 8: g.appToLoad = sliceFruit; break;
            case 9: g.appToLoad = timber; break;
            // Index 10 is stick and 11 is circleJump, the reverse of their field and constructor
            // order. Callers depend on these numbers, so reordering cases changes which game each
            // index opens.
            case 10: g.appToLoad = stick; break;
            case 11: g.appToLoad = circleJump; break;
            case 12: g.appToLoad = birdJump; break;
            case 13: g.appToLoad = retry; break;
            case 14: g.appToLoad = garbage; break;
            case 15: g.appToLoad = tiles; break;
            case 16: g.appToLoad = train; break;
            case 17: g.appToLoad = balloon; break;
            case 18: g.appToLoad = frogger; break;
            case 19: g.appToLoad = hillClimb; break;
            case 20: g.appToLoad = brickBreaker; break;
            case 21: g.appToLoad = goldMiner; break;
            case 22: g.appToLoad = angryBirds; break;
            case 23: g.appToLoad = pirates; break;
            case 24: g.appToLoad = avoid; break;
            case 25: g.appToLoad = grappling; break;
            case 26: g.appToLoad = stairs; break;
            case 27: g.appToLoad = surfer; break;
            case 28: g.appToLoad = flappy; break;
            case 29: g.appToLoad = cannonLand; break;
            case 30: g.appToLoad = ballJump; break;
            case 31: g.appToLoad = barrelJump; break;
            case 32: g.appToLoad = volleyBall; break;
            case 33: g.appToLoad = swingCopter; break;
            case 34: g.appToLoad = pipes; break;
            case 35: g.appToLoad = jump; break;
            case 36: g.appToLoad = arrow; break;
            case 37: g.appToLoad = snake; break;
            case 38: g.appToLoad = candyDrop; break;
            case 39: g.appToLoad = twistyWheel; break;
            case 40: g.appToLoad = umbrella; break;
            case 41: g.appToLoad = fallDown; break;
            case 42: g.appToLoad = ninja; break;
            case 43: g.appToLoad = chopTree; break;
            case 44: g.appToLoad = dance; break;
            case 45: g.appToLoad = skiis; break;
            case 46: g.appToLoad = ropeJump; break;
            case 47: g.appToLoad = bubbleShooter; break;
            case 48: g.appToLoad = doubleLanes; break;
            case 49: g.appToLoad = burgers; break;
            case 50: g.appToLoad = tinyWings; break;
            case 51: g.appToLoad = cartoon; break;
            case 52: g.appToLoad = fisherman; break;
            case 53: g.appToLoad = pineapplePen; break;
            case 54: g.appToLoad = colorMixing; break;
            case 55: g.appToLoad = unblock; break;
            case 56: g.appToLoad = towerDefense; break;
            case 57: g.appToLoad = slugSlide; break;
        }
        // Set on every call, whether or not i matched a case.
        inApp = true;
        g.appTransition.start(0);
    }

    /**
     * Selects one of the rooms stored on g (indices 0 to 23) rather than a game owned by this
     * loader, and does not touch inApp.
     */
    public void loadRoom(int i){
        // Cleared first, unlike in loadGame, so a miss leaves null instead of the previously
        // chosen app.
        g.appToLoad = null;
        switch (i){
            case 0: g.appToLoad = g.bomber; break;
            case 1: g.appToLoad = g.garden; break;
            case 2: g.appToLoad = g.stickers; break;
            case 3: g.appToLoad = g.petEvolve; break;
            case 4: g.appToLoad = g.aquarium; break;
            case 5: g.appToLoad = g.cards; break;
            case 6: g.appToLoad = g.petEvolveWater; break;
            case 7: g.appToLoad = g.blocks; break;
            case 8: g.appToLoad = g.cooking; break;
            case 9: g.appToLoad = g.garage; break;
            case 10: g.appToLoad = g.piano; break;
            case 11: g.appToLoad = g.drums; break;
            case 12: g.appToLoad = g.guitar; break;
            case 13: g.appToLoad = g.toys; break;
            case 14: g.appToLoad = g.paint; break;
            case 15: g.appToLoad = g.outdoor; break;
            case 16: g.appToLoad = g.zoo; break;
            case 17: g.appToLoad = g.christmas; break;
            case 18: g.appToLoad = g.restaurant; break;
            case 19: g.appToLoad = g.platformer; break;
            case 20: g.appToLoad = g.terraria; break;
            case 21: g.appToLoad = g.funrun; break;
            case 22: g.appToLoad = g.beach; break;
            case 23: g.appToLoad = g.highschool; break;
        }
        // Skips the transition both for an index outside 0 to 23, for example 24, and for a
        // matched room field on g that is still null.
        if (g.appToLoad != null)
            g.appTransition.start(0);
    }

    /**
     * Empty, as are draw, dispose and leave below, so calling them on the loader has no effect.
     */
    @Override
    public void update(float dt) {

    }

    @Override
    public void draw() {

    }

    @Override
    public void dispose() {

    }

    @Override
    public void leave() {

    }
}
