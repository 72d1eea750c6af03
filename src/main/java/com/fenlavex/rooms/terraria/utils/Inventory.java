/*
 * Keeps the player's item slots in a map from slot index to Item, draws them, and lets the player
 * rearrange them by tap-to-swap, long-press drag, or dropping onto the trash area. Six hotbar
 * slots are always visible and selectable for placing while the full 42-slot grid shows only when
 * active is set. add, consumeItem and deleteItem change contents, saveData and loadData store them
 * in the game's preferences, and each Item owns short-lived Ghost animations drawn from
 * drawInventoryOverlay. postConstruct must run after construction so saved items are loaded.
 */
package com.fenlavex.rooms.terraria.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.moy6.Main;
import com.fenlavex.rooms.terraria.screens.Terraria;

import java.util.HashMap;
import java.util.Map;

public class Inventory{

    public static final int MATS_MADE = 12;
    public boolean active;
    Terraria terraria;
    TerrariaAssets assets;
    Main game;
    BitmapFont font;
    float delta;
    GestureDetector detector;
    Item dragingItem, firstItemToSwap;
    /**
     * Items dropped or tapped inside this area are removed from the inventory.
     */
    Rectangle trashRect = new Rectangle(46, 140, 130, 190);
    /**
     * 42 rectangles laid out as 7 rows of 6 by the constructor; the index is the slot number used
     * as the map key.
     */
    Rectangle[] inventoryBounds = new Rectangle[42];
    HashMap<Integer, Item> inventory = new HashMap<>();
    /**
     * Groups of tile types that a placed item can cycle through; each array is handed out whole as
     * terraria.possibleTiles.
     */
    static int[] GRASS_TILES = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    static int[] FLOATING_GRASS_TILES = new int[]{19, 20, 21, 22};
    static int[][] CHANGEABLE_TILES = new int[][]{
            GRASS_TILES, FLOATING_GRASS_TILES
    };
    /**
     * Static, so the one-time shift of the shared arrays survives creating another Inventory.
     */
    static boolean tilesShifted;

    public Inventory(Terraria terraria){
        this.terraria = terraria;
        this.assets = terraria.a;
        this.game = terraria.m;
        this.font = terraria.g.a.font;

        // Adds one to every entry of each group exactly once per process, so GRASS_TILES becomes
        // 1..13 and FLOATING_GRASS_TILES 20..23, the values that item types are compared with
        // later.
        if(!tilesShifted) for(int i = 0; i < CHANGEABLE_TILES.length; i++){
            for(int q = 0; q < CHANGEABLE_TILES[i].length; q++){
                CHANGEABLE_TILES[i][q]++;
            }
        }
        tilesShifted = true;

        detector = new GestureDetector(20, 0.4f, 0.5f, 0.15f, gestureAdapter);

        // Row 0 (slots 0-5) sits at y=0 as the hotbar; rows 1-6 go from y=400 down in steps of 60,
        // and columns start at x=220. Slot 8, for example, is row 1, column 2: x=340, y=400.
        int num = 0;
        for(int i = 0; i < 7; i++){
            for(int q = 0; q < 6; q++){
                inventoryBounds[num++] = new Rectangle(220 + q * 60,
                        i == 0 ? 0 : 400 - (i - 1) * 60, 60, 60);
            }
        }
    }

    public void saveData(){
        // Entries go under indexed keys in map iteration order; the stored slot field, not the key
        // index, decides where an item returns.
        terraria.prefs.putInteger("terrariaInventorySize", inventory.size());
        int num = 0;
        for(Map.Entry<Integer, Item> entry : inventory.entrySet()){
            Item item = entry.getValue();
            terraria.prefs.putString("terrariaInventory" + num,
                    item.category + "," + item.type + "," + item.slot + "," + item.quantity);
            num++;
        }
    }

    /**
     * Rebuilds items from the "category,type,slot,quantity" strings; Category is written by its
     * enum name and read back with valueOf. preInit is true so loading plays no loot animation.
     */
    public void loadData(){
        for(int i = 0; i < terraria.prefs.getInteger("terrariaInventorySize"); i++){
            String[] str = terraria.prefs.getString("terrariaInventory" + i).split(",");
            int slot = Integer.parseInt(str[2]);
            Item item = new Item(Inventory.Category.valueOf(str[0]), Integer.parseInt(str[1]),
                    slot, true);
            item.quantity = Integer.parseInt(str[3]);
            inventory.put(slot, item);
        }
    }

    public void postConstruct(){
        loadData();
    }

    public void retrieve(int kind){

    }

    public void update(float delta){
        this.delta = delta;
        // While crafting is open the inventory neither resolves drags nor reacts to hotbar taps.
        if(terraria.crafting.active) return;

        updateDragingItemResolution();

        if(!active){
            if(terraria.justTouched)
                for(int i = 0; i < 6; i++){ //Hotbar slots
                    if(inventoryBounds[i].contains(terraria.x, terraria.y)){
                        // Only non-MAT items can be chosen for placing; possibleTiles is null
                        // unless the type lies in one of the changeable groups.
                        if(inventory.containsKey(i)) if(inventory.get(i).category != Category.MAT){
                            terraria.placingItem = inventory.get(i);
                            terraria.possibleTiles = checkIfChangeableTile(terraria.placingItem.type);
                        }
                    }
                }
        }
    }

    /**
     * Returns the first group holding the type, e.g. type 21 returns FLOATING_GRASS_TILES after
     * the shift, or null if none match.
     */
    private int[] checkIfChangeableTile(int type){
        for(int i = 0; i < CHANGEABLE_TILES.length; i++){
            for(int q = 0; q < CHANGEABLE_TILES[i].length; q++){
                if(type == CHANGEABLE_TILES[i][q])
                    return CHANGEABLE_TILES[i];
            }
        }
        return null;
    }

    private void updateDragingItemResolution(){
        //Drop the dragged item once the touch is released
        if(dragingItem != null){
            if(!terraria.isTouched){
                // Released over an occupied slot the two items trade places, over an empty slot
                // the item moves; the trash check follows, so a drop there deletes it.
                for(int i = 0; i < inventoryBounds.length; i++){
                    if(inventoryBounds[i].contains(terraria.x, terraria.y)){
                        if(inventory.containsKey(i)){
                            Item item2 = inventory.get(i);
                            swapInventorySlots(dragingItem, item2);
                        }else{
                            changeInventorySlot(dragingItem, i);
                        }
                    }
                }
                if(trashRect.contains(terraria.x, terraria.y)){
                    deleteItem(dragingItem);
                }
                // deleteItem may already have cleared dragingItem, hence the null check before
                // unhiding.
                if(dragingItem != null) dragingItem.hidden = false;
                dragingItem = null;
            }
        }
    }
    public void add(Category category, int type){
        Crafting.Craftable craftable = null;
        if(category == Category.TILE) craftable = terraria.crafting.isItemMultiTile(type);
        // Multi-tile pieces are stored under the first tile type of their craftable, so every
        // piece stacks into the same item.
        int tileType = craftable != null ? craftable.tileTypes[0] : type;

        Item item = get(category, tileType);
        if(item != null){
            // An existing stack only gains one and plays its ghost; a new Item plays it from its
            // own constructor since preInit is false.
            item.quantity++;
            item.onLooted();
        }else{
            int slot = getFirstFreeSlot(category);
            // 999 is the "no free slot" result of getFirstFreeSlot; the item is dropped.
            if(slot == 999){
                System.out.println("Inventory full!");
                return;
            }
            Item item2 = new Item(category, tileType, slot, false);
            inventory.put(slot, item2);
        }
    }

    private int getFirstFreeSlot(Category category){
        for(int i = 0; i < inventoryBounds.length; i++){
            if(!inventory.containsKey(i)) return i;
        }
        return 999;
    }

    public Item get(Category category, int type){
        for(Map.Entry<Integer, Item> entry : inventory.entrySet()){
            Item item = entry.getValue();
            if(item.category == category){
                if(item.type == type){
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * A slot is highlighted when it holds the item picked for a tap swap or the item currently
     * being placed.
     */
    boolean activeSlot(int slot){
        if((firstItemToSwap != null && slot == firstItemToSwap.slot) || ((terraria.placingItem != null && terraria.placingItem.slot == slot))) return true;
        return false;
    }

    public void draw(){
        if(active) game.drawOverlay(Color.BLACK, 0.3f);
        for(int i = 0; i < inventoryBounds.length; i++){
            // Slots 0-5 always draw; the rest only while the full inventory is open.
            if(i < 6 || active) terraria.m.drawTexture((activeSlot(i) ? assets.inventorySlotSelectedR : assets.inventorySlotR),
                    inventoryBounds[i].x + inventoryBounds[i].width / 2, inventoryBounds[i].y + inventoryBounds[i].height / 2);
        }
        if(active) game.drawTexture(assets.trashR, trashRect.x + trashRect.width / 2, trashRect.y + trashRect.height / 2);

        for(Map.Entry<Integer, Item> entry : inventory.entrySet()){
            Item item = entry.getValue();
            item.draw();
        }

        // The dragged item follows the touch point, raised by 70 so it stays visible above the
        // finger; multi-tile halves are offset by 35 times its scale.
        if(dragingItem != null) if(dragingItem.multiTile){
            if(dragingItem.vertical){
                game.drawTexture(dragingItem.textures[0], terraria.x, terraria.y - 35 * dragingItem.textureScale + 70, dragingItem.textureScale, 0);
                game.drawTexture(dragingItem.textures[1], terraria.x, terraria.y + 35 * dragingItem.textureScale + 70, dragingItem.textureScale, 0);
            }else{
                game.drawTexture(dragingItem.textures[0], terraria.x - 35 * dragingItem.textureScale, terraria.y + 70, dragingItem.textureScale, 0);
                game.drawTexture(dragingItem.textures[1], terraria.x + 35 * dragingItem.textureScale, terraria.y + 70, dragingItem.textureScale, 0);
            }
        }else{
            game.drawTexture(dragingItem.textures[0], terraria.x, terraria.y + 70, dragingItem.textureScale, 0);
        }
    }

    public void drawInventoryOverlay(){
        for(Map.Entry<Integer, Item> entry : inventory.entrySet()){
            Item item = entry.getValue();
            item.renderGhosts(delta);
        }
    }

    public void toggle(boolean active){
        this.active = active;
        // Opening hands touch input to the gesture detector; closing drops any half-finished tap
        // swap.
        if(active) Gdx.input.setInputProcessor(detector);
        else{
            if(firstItemToSwap != null) firstItemToSwap = null;
        }
    }

    GestureDetector.GestureAdapter gestureAdapter = new GestureDetector.GestureAdapter() {
        @Override
        public boolean tap(float x, float y, int count, int button) {
            // Hit tests use the game's stored touch point terraria.x/terraria.y. The first tap on
            // an item selects it, a second tap on an occupied slot swaps, on an empty slot moves.
            for(int i = 0; i < inventoryBounds.length; i++){
                if(inventoryBounds[i].contains(terraria.x, terraria.y)){
                    if(inventory.containsKey(i)){
                        if(firstItemToSwap == null){
                            firstItemToSwap = inventory.get(i);
                        }else{
                            Item item2 = inventory.get(i);
                            swapInventorySlots(firstItemToSwap, item2);
                            firstItemToSwap = null;
                        }
                    }else{
                        if(firstItemToSwap != null){
                            changeInventorySlot(firstItemToSwap, i);
                            firstItemToSwap = null;
                        }
                    }
                }
            }
            if(firstItemToSwap != null) if(trashRect.contains(terraria.x, terraria.y)) deleteItem(firstItemToSwap);
            // Returning false leaves the gesture unconsumed.
            return false;
        }

        @Override
        public boolean longPress(float x, float y) {
            for(int i = 0; i < inventoryBounds.length; i++){
                if(inventoryBounds[i].contains(terraria.x, terraria.y)){
                    if(inventory.containsKey(i)){
                        firstItemToSwap = null;
                        dragingItem = inventory.get(i);
                        dragingItem.hidden = true;
                    }
                }
            }
            return false;
        }
    };

    void swapInventorySlots(Item item1, Item item2){
        // Both keys are read from the old slot fields, so the map is rewritten before the slot
        // fields are exchanged.
        inventory.remove(item1.slot);
        inventory.remove(item2.slot);
        inventory.put(item1.slot, item2);
        inventory.put(item2.slot, item1);
        int slot = item1.slot;
        item1.slot = item2.slot;
        item2.slot = slot;
    }

    void changeInventorySlot(Item item, int newSlot){
        // put comes before the slot field changes because remove needs the old slot value.
        inventory.put(newSlot, item);
        inventory.remove(item.slot);
        item.slot = newSlot;
    }

    /**
     * Clears both selection references so nothing still points at the removed item.
     */
    public void deleteItem(Item item){
        inventory.remove(item.slot);
        firstItemToSwap = null;
        dragingItem = null;
    }
    public void consumeItem(Item item){
        item.quantity--;
        if(item.quantity <= 0) deleteItem(item);
    }
    /**
     * Takes one from the first stack matching category and type, removing the stack when it
     * reaches zero; nothing happens if no stack matches.
     */
    public void consumeItem(Category category, int type){
        Item iterItem = null;
        for(Map.Entry<Integer, Item> entry : inventory.entrySet()){
            Item item = entry.getValue();
            if(item.category == category){
                if(item.type == type){
                    iterItem = item;
                    break;
                }
            }
        }
        if(iterItem != null){
            iterItem.quantity--;
            if(iterItem.quantity <= 0) deleteItem(iterItem);
        }
    }

    public class Item{
        Category category;
        public int type, slot, quantity;
        public int[] tileTypes;
        boolean hidden;
        public boolean multiTile;
        public TextureRegion[] textures = new TextureRegion[2];
        float textureScale;
        public boolean vertical;
        Array<Ghost> ghosts = new Array<>();

        Item(Category category, int type, int slot, boolean preInit){
            this.category = category;
            this.type = type;
            this.slot = slot;
            quantity = 1;
            // Tile items take their picture from the map tileset at scale 0.6; multi-tile
            // craftables switch to their own two textures at 0.4.
            if(category == Category.TILE){
                textures[0] = assets.map.getTileSets().getTile(type).getTextureRegion();
                textureScale = 0.6f;
                Crafting.Craftable mt = terraria.crafting.isItemMultiTile(type);
                if(mt != null){
                    multiTile = true;
                    textureScale = 0.4f;
                    textures = mt.textures;
                    tileTypes = mt.tileTypes;
                    vertical = mt.vertical;
                }
            }else if(category == Category.MAT){
                textures[0] = assets.matR[type];
                textureScale = 0.9f;
            }
            if(!preInit) onLooted();
        }

        void renderGhosts(float delta){
            // Iterates backward so removeIndex does not skip the next ghost.
            for(int i = ghosts.size - 1; i >= 0; i--){
                Ghost ghost = ghosts.get(i);
                ghost.render(delta);
                if(ghost.alpha <= 0) ghosts.removeIndex(i);
            }
        }

        /**
         * Advances type to the next entry of the group, wrapping from the last to the first; e.g.
         * in 1..13, type 13 becomes 1. If type is absent, index stays 0 and the result is
         * types[1]. Only textures[0] is refreshed.
         */
        public void incrementItemType(int[] types){
            int index = 0;
            for(int i = 0; i < types.length; i++){
                if(type == types[i]){
                    index = i;
                    break;
                }
            }
            index++;
            type = types[index >= types.length ? 0 : index];
            textures[0] = assets.map.getTileSets().getTile(type).getTextureRegion();
        }

        void draw(){
            if(hidden) return;
            if(slot < 6 || active){
                float x = inventoryBounds[slot].x + inventoryBounds[slot].width / 2,
                        y = inventoryBounds[slot].y + inventoryBounds[slot].height / 2;
                drawTexture(x, y, 1);
                if(quantity > 1){
                    font.getData().setScale(0.25f);
                    // The count is shown only above one, right-aligned in a 60-wide box at the
                    // slot's lower area.
                    font.draw(terraria.b, quantity + "", x - 35, y - 8, 60, Align.right, false);
                }
            }
        }

        /**
         * alphaFactor scales size, not transparency; Ghost passes a shrinking value. Multi-tile
         * items draw only when they have exactly two tile types.
         */
        void drawTexture(float x, float y, float alphaFactor){
            if(!multiTile){
                game.drawTexture(textures[0], x, y, textureScale * alphaFactor);
            }else{
                if(tileTypes.length != 2) return;
                if(vertical){
                    game.drawTexture(textures[0], x, y - 35 * textureScale * alphaFactor, textureScale * alphaFactor);
                    game.drawTexture(textures[1], x,
                            y + 35 * textureScale * alphaFactor, textureScale * alphaFactor);
                }else{
                    game.drawTexture(textures[0], x - 35 * textureScale * alphaFactor, y, textureScale * alphaFactor);
                    game.drawTexture(textures[1], x +
                            35 * textureScale * alphaFactor, y, textureScale * alphaFactor);
                }
            }
        }

        class Ghost{
            /**
             * Starts 50 below the inventory toggle; each second it rises 40 units and alpha falls
             * by 1, so it lasts about one second. Size factor goes from 1.1 down to 0.55 and drawn
             * opacity from 1 to 0.5 before renderGhosts removes it.
             */
            float yPos = terraria.inventoryToggle.y - 50, alpha = 1;
            Ghost(){};
            void render(float delta){
                yPos += 40 * delta;
                alpha -= delta;
                float scale = (alpha * 0.5f + 0.5f);
                terraria.b.setColor(1, 1, 1, alpha * 0.5f + 0.5f);
                drawTexture(terraria.inventoryToggle.x, yPos, scale * 1.1f);
                terraria.b.setColor(Color.WHITE);
            }
        }

        public void onLooted(){ //Called when the item is looted or added.
            ghosts.add(new Ghost());
        };

    }


    public enum Category{
        TILE, CRAFTED, MAT
    }
}
