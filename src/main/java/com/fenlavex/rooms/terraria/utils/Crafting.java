/*
 * A crafting menu that builds a fixed recipe list and totals the player's materials from the
 * inventory. The player scrolls the list with pan and fling gestures and taps a recipe to queue
 * it. Queued items are crafted one at a time, each over TIME_TO_CRAFT seconds; finishing one
 * consumes its materials and adds its tile to the inventory. postConstruct must run before update
 * or draw, since it allocates the arrays they index. Queuing reserves materials in
 * materialsToBeConsumed so taps cannot overcommit, and toggle(false) drops the queue and every
 * reservation.
 */
package com.fenlavex.rooms.terraria.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.input.GestureDetector.GestureAdapter;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.moy6.Game;
import com.fenlavex.rooms.terraria.screens.Terraria;
import com.fenlavex.rooms.terraria.utils.Inventory.Category;
import com.fenlavex.rooms.terraria.utils.Inventory.Item;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Tools;

import java.util.Arrays;
import java.util.Map.Entry;

public class Crafting extends BaseClass
{
	public boolean active;
	TerrariaAssets assets;
	BitmapFont font;
	/**
	 * Both arrays are indexed by material type: materials holds what the player owns and
	 * materialsToBeConsumed holds what queued crafts have reserved.
	 */
	int[] materials, materialsToBeConsumed;
	Array<Craftable> craftables = new Array<Craftable>();
	Array<Craftable> queue = new Array<Crafting.Craftable>();
	/**
	 * Scroll offset added to every row's y; 0 shows the first rows and larger values reveal later
	 * ones.
	 */
	float menuPos;
	/**
	 * HORIZONTAL keeps its default false; both are passed as the vertical flag of two-tile
	 * recipes.
	 */
	static boolean VERTICAL = true, HORIZONTAL;
	/**
	 * Scroll step applied each update after a fling; it decays by 0.93 per update.
	 */
	float flingVel;
	Rectangle[] craftBounds;
	Rectangle craftablesArea;
	GestureDetector detector;
	Craftable itemBeingCrafted;
	float craftProgress;
	static final float TIME_TO_CRAFT = 2f;
	Terraria terraria;

	public Crafting(Game g, Terraria terraria)
	{
		super(g);

		this.terraria = terraria;
		assets = terraria.a;
		font = terraria.g.a.font;

		detector = new GestureDetector(gestureAdapter);
	}

	public void postConstruct()
	{
		populateCraftables();

		// The arrays are sized by the material texture count, so every material id used in a
		// recipe must be below assets.matR.length.
		materials = new int[assets.matR.length];
		materialsToBeConsumed = new int[assets.matR.length];

		craftBounds = new Rectangle[craftables.size];
		for (int i = 0; i < craftBounds.length; i++)
			craftBounds[i] = new Rectangle(160, 405 - (i * 80), 70, 70);

		craftablesArea = new Rectangle(141, 20, 503, 437);
	}

	void calculateMaterialInventory()
	{
		// The array is zeroed before summing because several inventory slots can hold the same
		// material type.
		Arrays.fill(materials, 0);

		for (Entry<Integer, Item> item : terraria.inventory.inventory.entrySet())
			if (item.getValue().category == Category.MAT)
			{
				Item i = item.getValue();
				materials[i.type] += i.quantity;
			}
		System.out.println("Materials: " + Arrays.toString(materials));
	}

	void updateSwipe()
	{
		// Speeds within ±3.5 no longer scroll the menu but keep decaying.
		if (flingVel > 3.5f || flingVel < -3.5f)
			menuPos -= flingVel;
		flingVel *= 0.93f;

		// This is the row spacing (80), so at least two recipes must exist.
		float marginSize = craftBounds[0].y - craftBounds[1].y;

		// The largest scroll leaves the last six rows visible; with the 34 recipes, that is (34 -
		// 6) * 80 = 2240.
		if (menuPos > (craftables.size - 6) * marginSize)
		{
			menuPos = (craftables.size - 6) * marginSize;
			flingVel = 0;
		}

		if (menuPos < 0)
		{
			menuPos = 0;
			flingVel = 0;
		}
	}

	public void update(float touchX, float touchY, boolean justTouched, float delta)
	{
		this.delta = delta;
		// The gesture callbacks test these fields, not their own arguments, so the caller must
		// pass the current touch point here.
		this.x = touchX;
		this.y = touchY;
		this.justTouched = justTouched;

		if (!active)
			return;

		updateSwipe();
		updateCraftableQueue();

		if (itemBeingCrafted != null)
		{
			craftProgress += delta;
			// Progress is capped at TIME_TO_CRAFT just before createItem clears itemBeingCrafted
			// and frees the crafting slot.
			if (craftProgress >= TIME_TO_CRAFT)
			{
				craftProgress = TIME_TO_CRAFT;
				createItem();
			}
		}

	}

	private void updateCraftableQueue()
	{
		// Deal with item queue if it exists
		if (queue.size > 0 && itemBeingCrafted == null)
		{
			// Start on the next item
			Craftable nextItem = queue.get(0);
			// An entry with amountToCraft 3 starts three crafts in turn and is removed once its
			// count reaches 0, so the count shown is the number still waiting.
			beginCraftingItem(nextItem);

			// Deduct one
			nextItem.amountToCraft--;
			if (nextItem.amountToCraft <= 0)
				queue.removeIndex(0);
		}
	}

	private void beginCraftingItem(Craftable item)
	{
		itemBeingCrafted = item;
		craftProgress = 0;

		// Start playing crafting sound
		g.playSound(assets.craftS);
	}

	private void createItem()
	{
		Craftable createdItem = itemBeingCrafted;

		// Deduct the materials of this item from the inventory
		for (int i = 0; i < createdItem.mats.length; i++)
			for (int j = 0; j < createdItem.matsQty[i]; j++)
				terraria.inventory.consumeItem(Category.MAT, createdItem.mats[i]);

		// The real materials are now gone, so the reservation is released to keep owned minus
		// reserved correct.
		modifyMaterialsToBeConsumed(createdItem, false);

		// Add to the inventory
		g.playSound(assets.addInventoryS);

		// Only the first tile type is added, even for two-tile recipes.
		terraria.inventory.add(Category.TILE, createdItem.tileTypes[0]);

		// Recalculate the materials available
		calculateMaterialInventory();

		itemBeingCrafted = null;

	}

	private boolean gotEnoughMaterials(Craftable craft)
	{
		for (int i = 0; i < craft.mats.length; i++)
			if (materials[craft.mats[i]] - materialsToBeConsumed[craft.mats[i]] < craft.matsQty[i])
				return false;
		return true;
	}

	public void draw()
	{
		// Overlay
		m.drawOverlay(Color.BLACK, 0.3f);

		for (int i = 0; i < craftables.size; i++)
		{
			// Slot
			m.drawTexture(assets.craftingSlotR, craftBounds[i].x + craftBounds[i].width / 2f,
					craftBounds[i].y + craftBounds[i].height / 2f + menuPos);

			// Crafting bar
			m.drawTexture(assets.craftingBarR, craftBounds[i].x + 100 + 180, craftBounds[i].y + craftBounds[i].height / 2f + menuPos);

			// Craftable
			craftables.get(i).draw(craftBounds[i].y + craftBounds[i].height / 2f + menuPos);
		}
	}

	public void toggle(boolean b)
	{
		// Opening sends all input to the gesture detector and recounts materials; closing cancels
		// the current craft without consuming anything.
		active = b;
		if (active)
		{

			Gdx.input.setInputProcessor(detector);
			calculateMaterialInventory();
		} else
		{
			// Stop crafting
			itemBeingCrafted = null;
			for (Craftable c : queue)
				c.amountToCraft = 0;
			queue.clear();
			Arrays.fill(materialsToBeConsumed, 0);
		}
	}

	/**
	 * Matches only recipes with two or more tiles, and compares against tile ids already shifted
	 * by one in the Craftable constructor.
	 */
	public Craftable isItemMultiTile(int tile)
	{
		for (Craftable c : craftables)
			for (int i = 0; i < c.tileTypes.length; i++)
				if (c.tileTypes.length > 1 && tile == c.tileTypes[i])
					return c;
		return null;
	}

	private void addCraftableToQueue(Craftable c)
	{
		// Check if it's already in the queue
		for (Craftable craft : queue)
		{
			// Queue entries are the same Craftable objects as those in craftables, so a match only
			// raises the existing entry's count.
			if (c.tileTypes[0] == craft.tileTypes[0])
			{
				// Add onto this one
				modifyMaterialsToBeConsumed(c, true);
				craft.amountToCraft++;
				return;
			}
		}

		modifyMaterialsToBeConsumed(c, true);
		c.amountToCraft++;
		queue.add(c);
	}

	private void modifyMaterialsToBeConsumed(Craftable craft, boolean add)
	{
		for (int i = 0; i < craft.mats.length; i++)
			if (add)
				materialsToBeConsumed[craft.mats[i]] += craft.matsQty[i];
			else
				materialsToBeConsumed[craft.mats[i]] -= craft.matsQty[i];
	}

	/**
	 * Each recipe gives tile types, then material ids, then the quantity of each material; the
	 * optional flag sets the layout of two-tile recipes.
	 */
	private void populateCraftables()
	{
		craftables.add(new Craftable(new int[]
		{ 135 }, new int[]
		{ 0, 1 }, new int[]
		{ 1, 2 }));
		craftables.add(new Craftable(new int[]
		{ 140, 141 }, new int[]
		{ 2, 4, 1 }, new int[]
		{ 2, 1, 2 }, HORIZONTAL));
		craftables.add(new Craftable(new int[]
		{ 26 }, new int[]
		{ 1 }, new int[]
		{ 2 }));
		craftables.add(new Craftable(new int[]
		{ 27 }, new int[]
		{ 1 }, new int[]
		{ 2 }));
		craftables.add(new Craftable(new int[]
		{ 93 }, new int[]
		{ 1, 8 }, new int[]
		{ 2, 1 }));
		craftables.add(new Craftable(new int[]
		{ 38, 39 }, new int[]
		{ 1, 4, 3 }, new int[]
		{ 2, 1, 2 }, VERTICAL));
		craftables.add(new Craftable(new int[]
		{ 40 }, new int[]
		{ 1, 8 }, new int[]
		{ 2, 1 }));
		craftables.add(new Craftable(new int[]
		{ 13 }, new int[]
		{ 1, 4 }, new int[]
		{ 1, 1 }));
		craftables.add(new Craftable(new int[]
		{ 14 }, new int[]
		{ 1, 5 }, new int[]
		{ 1, 1 }));
		craftables.add(new Craftable(new int[]
		{ 15 }, new int[]
		{ 1 }, new int[]
		{ 3 }));

		craftables.add(new Craftable(new int[]
		{ 17 }, new int[]
		{ 1, 8 }, new int[]
		{ 1, 1 }));
		craftables.add(new Craftable(new int[]
		{ 18 }, new int[]
		{ 8, 9 }, new int[]
		{ 3, 1 }));
		craftables.add(new Craftable(new int[]
		{ 24 }, new int[]
		{ 2, 0 }, new int[]
		{ 2, 1 }));
		craftables.add(new Craftable(new int[]
		{ 28 }, new int[]
		{ 11, 6 }, new int[]
		{ 2, 1 }));
		craftables.add(new Craftable(new int[]
		{ 57 }, new int[]
		{ 11, 6, 3 }, new int[]
		{ 2, 1, 1 }));
		craftables.add(new Craftable(new int[]
		{ 58 }, new int[]
		{ 11, 4, 3 }, new int[]
		{ 1, 1, 1 }));
		craftables.add(new Craftable(new int[]
		{ 59 }, new int[]
		{ 7 }, new int[]
		{ 2 }));
		craftables.add(new Craftable(new int[]
		{ 60, 61 }, new int[]
		{ 7, 6 }, new int[]
		{ 2, 1 }, VERTICAL));
		craftables.add(new Craftable(new int[]
		{ 62 }, new int[]
		{ 1, 9, 8, 0 }, new int[]
		{ 1, 1, 1, 1 }));
		craftables.add(new Craftable(new int[]
		{ 63 }, new int[]
		{ 1, 9, 8, 4 }, new int[]
		{ 1, 1, 1, 1 }));
		craftables.add(new Craftable(new int[]
		{ 64 }, new int[]
		{ 11, 9 }, new int[]
		{ 2, 2 }));
		craftables.add(new Craftable(new int[]
		{ 65 }, new int[]
		{ 11, 9 }, new int[]
		{ 1, 2 }));
		craftables.add(new Craftable(new int[]
		{ 66 }, new int[]
		{ 11, 9, 2, 3 }, new int[]
		{ 1, 1, 1, 1 }));
		craftables.add(new Craftable(new int[]
		{ 67, 68 }, new int[]
		{ 8, 6 }, new int[]
		{ 2, 1 }, VERTICAL));

		craftables.add(new Craftable(new int[]
		{ 69, 70 }, new int[]
		{ 10 }, new int[]
		{ 4 }, VERTICAL));

		craftables.add(new Craftable(new int[]
		{ 71 }, new int[]
		{ 2, 10 }, new int[]
		{ 2, 1 }));
		craftables.add(new Craftable(new int[]
		{ 161 }, new int[]
		{ 1, 10, 5, 4 }, new int[]
		{ 2, 1, 1, 1 }));
		craftables.add(new Craftable(new int[]
		{ 162 }, new int[]
		{ 8 }, new int[]
		{ 3 }));
		craftables.add(new Craftable(new int[]
		{ 163 }, new int[]
		{ 8, 9, 5 }, new int[]
		{ 1, 1, 2 }));
		craftables.add(new Craftable(new int[]
		{ 164 }, new int[]
		{ 11, 1 }, new int[]
		{ 2, 2 }));
		craftables.add(new Craftable(new int[]
		{ 165 }, new int[]
		{ 11, 6, 10 }, new int[]
		{ 1, 1, 2 }));
		craftables.add(new Craftable(new int[]
		{ 166 }, new int[]
		{ 8, 6 }, new int[]
		{ 1, 3 }));
		craftables.add(new Craftable(new int[]
		{ 167 }, new int[]
		{ 9, 4 }, new int[]
		{ 2, 2 }));
		craftables.add(new Craftable(new int[]
		{ 168 }, new int[]
		{ 1, 11, 8, 0 }, new int[]
		{ 2, 1, 1, 1 }));
	}

	/**
	 * One recipe and its queued count; it reads the enclosing menu's assets, bounds, progress and
	 * material totals.
	 */
	public class Craftable
	{
		public boolean vertical;
		public int[] tileTypes, mats, matsQty;
		TextureRegion[] textures;
		int amountToCraft;

		Craftable(int[] tileTypes, int[] mats, int[] matsQty, boolean vertical)
		{
			this(tileTypes, mats, matsQty);
			this.vertical = vertical;
		}

		Craftable(int[] tileTypes, int[] mats, int[] matsQty)
		{
			this.tileTypes = tileTypes;
			this.mats = mats;
			this.matsQty = matsQty;

			// Shift each tile id by one before looking up its texture
			textures = new TextureRegion[tileTypes.length];
			for (int i = 0; i < tileTypes.length; i++)
			{
				// The passed array is changed in place, so the shifted ids are what
				// isItemMultiTile compares and what createItem adds.
				tileTypes[i] += 1;
				textures[i] = assets.map.getTileSets().getTile(tileTypes[i]).getTextureRegion();
			}
		}

		void draw(float y)
		{
			// All rows share row 0's slot column; only y changes.
			float itemMiddle = craftBounds[0].x + craftBounds[0].width / 2f;

			if (itemBeingCrafted == this)
			{
				b.setColor(Color.GREEN.r, Color.GREEN.g, Color.GREEN.b, 0.5f);
				// The bar's height goes from 0 to 70 with progress, e.g. 1 s of 2 gives 35.
				b.draw(terraria.g.a.whiteR, craftBounds[0].x, y - 35, 70, (craftProgress / TIME_TO_CRAFT) * 70);
				b.setColor(Color.WHITE);
			}

			if (textures.length == 1)
				m.drawTexture(textures[0], itemMiddle, y, 0.8f, 0);
			else if (textures.length == 2)
				if (vertical)
				{
					// Two-tile recipes are drawn at 0.45 scale, 15.75 either side of the slot's
					// center along the chosen axis.
					m.drawTexture(textures[0], itemMiddle, y - 15.75f, 0.45f);
					m.drawTexture(textures[1], itemMiddle, y + 15.75f, 0.45f);
				} else
				{
					m.drawTexture(textures[0], itemMiddle - 15.75f, y, 0.45f);
					m.drawTexture(textures[1], itemMiddle + 15.75f, y, 0.45f);
				}

			if (amountToCraft > 0)
			{
				font.getData().setScale(0.3f);
				font.setColor(Color.WHITE);
				font.draw(terraria.b, "" + amountToCraft, itemMiddle - 28, y - 16, 60, 16, false);
			}

			for (int i = 0; i < mats.length; i++)
			{
				// Material columns start at x 290 and are spaced 70 apart.
				float x = 290 + i * 70;

				m.drawTexture(assets.matR[mats[i]], x, y);

				// Draw quantity
				boolean contains = materials[mats[i]] >= matsQty[i];
				font.getData().setScale(0.23f);
				font.setColor(Color.WHITE);
				StringBuilder builder = new StringBuilder();
				builder.append(matsQty[i]);
				builder.append(contains ? "([GREEN]" : "(");
				builder.append(materials[mats[i]]);
				builder.append("[])");
				font.draw(terraria.b, builder.toString(), x - 28, y - 16, 60, 16, false);
			}
		}
	}

	GestureAdapter gestureAdapter = new GestureAdapter()
	{
		@Override
		public boolean touchDown(float x, float y, int pointer, int button)
		{
			// A touch inside the list stops any scrolling left over from a fling.
			if (craftablesArea.contains(Crafting.this.x, Crafting.this.y))
				flingVel = 0;
			return false;
		}

		@Override
		public boolean fling(float velocityX, float velocityY, int button)
		{
			if (craftablesArea.contains(Crafting.this.x, Crafting.this.y))
			{
				// The gesture velocity is divided by 35 and Tools.Sy to get the per-update step
				// that updateSwipe applies.
				flingVel = velocityY / 35 / Tools.Sy;
			}
			return false;
		}

		@Override
		public boolean tap(float x, float y, int count, int button)
		{

			for (int i = 0; i < craftables.size; i++)
				if (craftBounds[i].contains(Crafting.this.x, Crafting.this.y - menuPos))
				{
					Craftable craft = craftables.get(i);
					if (gotEnoughMaterials(craft))
						addCraftableToQueue(craft);
				}

			return false;
		}

		@Override
		public boolean pan(float x, float y, float deltaX, float deltaY)
		{
			if (craftablesArea.contains(Crafting.this.x, Crafting.this.y))
				menuPos -= deltaY / Tools.Sy;

			return false;
		}

	};
}
