/*
 * Maps shop category numbers onto the pet and aquarium state held by the shared Game, and holds
 * fixed outline shapes for six pet sizes. Clothing categories run 0 shirt, 1 hat, 2 glasses, 3
 * pupils, 4 skin, 5 beard, which is the same order as Level.CLOTHES and Prices.CLOTHES. Aquarium
 * categories run 0 left, 1 right, 2 sand, 3 fish, as in Level.AQUARIUM and Prices.AQUARIUM. Each
 * method reads or writes g.pet or g.aquarium directly, so its result reflects whatever the Game
 * holds at call time.
 */
package com.fenlavex.utils.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Polygon;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;

public class Helper extends BaseClass {

    /**
     * Outline for pet size 0. The float array is read as x,y pairs, so these eight values give
     * four vertices. Sizes 1 to 4 below are also four-point shapes.
     */
    public static Polygon PET_SIZE_0 = new Polygon(new float[]{196, 205, 280, 206, 261, 290, 211, 289});
    public static Polygon PET_SIZE_1 = new Polygon(new float[]{188, 209, 286, 210, 269, 306, 208, 310});
    public static Polygon PET_SIZE_2 = new Polygon(new float[]{180, 210, 296, 210, 270, 328, 200, 322});
    public static Polygon PET_SIZE_3 = new Polygon(new float[]{173, 215, 305, 212, 283, 343, 209, 345});
    public static Polygon PET_SIZE_4 = new Polygon(new float[]{166, 216, 313, 210, 283, 355, 190, 357});
    /**
     * Size 5 has twelve values, which makes a six-point outline unlike the four-point shapes
     * above.
     */
    public static Polygon PET_SIZE_5 = new Polygon(new float[]{156, 220, 244, 206, 327, 221, 291, 373, 238, 387, 182, 363});

    /**
     * Every one of these circles has radius 45 and centre x 240; only the centre y changes from
     * size to size.
     */
    public static Circle MOUTH_BOUNDS_0 = new Circle(240, 231, 45);
    public static Circle MOUTH_BOUNDS_1 = new Circle(240, 238, 45);
    public static Circle MOUTH_BOUNDS_2 = new Circle(240, 243, 45);
    public static Circle MOUTH_BOUNDS_3 = new Circle(240, 251, 45);
    public static Circle MOUTH_BOUNDS_4 = new Circle(240, 250, 45);
    public static Circle MOUTH_BOUNDS_5 = new Circle(240, 260, 45);

    /**
     * Index i of MOUTH_BOUNDS and PET_BOUNDS belongs to pet size i, so both arrays must keep six
     * entries in the same order. A size outside 0 to 5 throws ArrayIndexOutOfBoundsException.
     */
    public static Circle[] MOUTH_BOUNDS = new Circle[]{MOUTH_BOUNDS_0, MOUTH_BOUNDS_1, MOUTH_BOUNDS_2, MOUTH_BOUNDS_3, MOUTH_BOUNDS_4, MOUTH_BOUNDS_5};
    public static Polygon[] PET_BOUNDS = new Polygon[]{PET_SIZE_0, PET_SIZE_1, PET_SIZE_2, PET_SIZE_3, PET_SIZE_4, PET_SIZE_5};

    public Helper(Game g) {
        super(g);
    }

    /**
     * Pupils (3) and skin (4) have no visibility flag, so they count as equipped on an index match
     * alone. The other categories also need their visible flag set, so (1, 2) returns false while
     * hatVisible is false even if hat is 2. Unknown categories return false.
     */
    public boolean isItemEquipped(int category , int index){
        switch (category) {
            case 0:
                return g.pet.shirt == index && g.pet.shirtVisible;
            case 1:
                return g.pet.hat == index && g.pet.hatVisible;
            case 2:
                return g.pet.glasses== index && g.pet.glassesVisible;
            case 3:
                return g.pet.pupils== index;
            case 4:
                return g.pet.skin == index;
            case 5:
                return g.pet.beard == index && g.pet.beardVisible;
            default:
                return false;
        }
    }

    /**
     * Pupils (3) has no case here, so it returns null, as does any unknown category. Callers must
     * check for null before reading the array.
     */
    public int[] getColoredItemsArray(int category){
        switch (category){
            case 0:
                return Colored.SHIRT;
            case 1:
                return Colored.HAT;
            case 2:
                return Colored.GLASSES;
            case 4:
                return Colored.SKIN;
            case 5:
                return Colored.BEARD;
            default :
                return null;
        }
    }

    /**
     * Stores the given Color reference itself, so later changes to that object show on the pet.
     * Category 3 and unknown categories match no case and change nothing.
     */
    public void setItemColor(int category, Color color){
        switch (category){
            case 0:
                g.pet.shirtColor = color;
                break;
            case 1:
                g.pet.hatColor = color;
                break;
            case 2:
                g.pet.glassesColor = color;
                break;
            case 4:
                g.pet.skinColor = color;
                break;
            case 5:
                g.pet.beardColor = color;
                break;
        }
    }

    /**
     * Returns 0 for unknown categories, and that cannot be told apart from item 0 being selected.
     */
    public int getMoyItemIndex(int category){
        switch (category){
            case 0:
                return g.pet.shirt;
            case 1:
                return g.pet.hat;
            case 2:
                return g.pet.glasses;
            case 3:
                return g.pet.pupils;
            case 4:
                return g.pet.skin;
            case 5:
                return g.pet.beard;
            default:
                return 0;
        }
    }

    /**
     * Category 3 reads shopFishType rather than a placed decoration.
     */
    public int getAquariumIndex(int category){
        switch (category){
            case 0:
                return g.aquarium.left;
            case 1:
                return g.aquarium.right;
            case 2:
                return g.aquarium.sand;
            case 3:
                return g.aquarium.shopFishType;
            default:
                return 0;
        }
    }

    /**
     * Only categories 0 to 2 are compared. Fish (3) always reports not equipped, even though
     * getAquariumIndex returns a value for it.
     */
    public boolean isAquariumItemEquipped(int category, int index){
        switch (category) {
            case 0:
                return g.aquarium.left == index;
            case 1:
                return g.aquarium.right== index;
            case 2:
                return g.aquarium.sand== index;
            default:
                return false;
        }
    }

}
