/*
 * A shop overlay for the main room that lists six item categories for the current room and lets
 * the player step through each category's items in ascending level-then-price order. Each item is
 * previewed on the room through mainRoom.setInterior, and the player can buy it with coins or a
 * rewarded video, or equip it once owned. update reads touch state from m each frame and handles
 * taps only while the shop is open and no open/close tween runs. toggle calls setupShop and then
 * animates tween, whose value drives draw's scaling and sliding. Unlocks are kept in one Storage
 * per room and written by saveData; leaving or pausing calls restoreOriginal for the current
 * category.
 */
package com.fenlavex.moy6;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Sort;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Colors;
import com.fenlavex.utils.Storage;
import com.fenlavex.utils.Tweenable;
import com.fenlavex.utils.shop.Level;
import com.fenlavex.utils.shop.Prices;

import java.util.Comparator;

public class MainShop extends BaseClass
{
	Tweenable tween = new Tweenable();
	Tweenable lockTween = new Tweenable();
	Tweenable coinTween = new Tweenable();
	public boolean active;
	public boolean tweenActive;
	boolean scaleTweenActive;

	/**
	 * Indexed by room in the same order as SHOP_BOUNDS: kitchen, bathroom, bedroom, gym.
	 */
	public Storage[] storage = new Storage[4];
	/**
	 * The arrows sit ARROW_GAP either side of x=240, at 85 and 395, and are centred vertically on
	 * the purchase button at 24 + 53/2 = 50.5.
	 */
	static float ARROW_GAP = 155;
	
	int room;
	int level, price;
	/**
	 * currentIndex is a position in sortedItemArray and currentItem is the real index into the
	 * price and level tables; changing category leaves currentIndex unchanged.
	 */
	int currentIndex;
	int currentCategory;
	int currentItem;
	boolean equipped, unlocked, lowLevel;
	float delta, x, y;
	boolean justTouched;
	
	Rectangle purchaseBounds = new Rectangle(133,24,214,53);
	Circle leftArrow = new Circle(240-ARROW_GAP, purchaseBounds.y + purchaseBounds.height/2, 50);
	Circle rightArrow = new Circle(240+ARROW_GAP, purchaseBounds.y + purchaseBounds.height/2, 50);
	
	/**
	 * Centres of the six category icons for each room; setShopBounds gives each a radius of 50.
	 */
	Vector2[] KITCHEN_BOUNDS =
	{
			new Vector2(87,203),
			new Vector2(290,638),
			new Vector2(301,516),
			new Vector2(187,348),
			new Vector2(47,319),
			new Vector2(165,527)
	};

	Vector2[] BATHROOM_BOUNDS =
	{
			new Vector2(352,171),
			new Vector2(239,655),
			new Vector2(47,400),
			new Vector2(305,575),
			new Vector2(432,317),
			new Vector2(180,496)
	};
	
	Vector2[] BEDROOM_BOUNDS =
	{
			new Vector2(97,156),
			new Vector2(80,564),
			new Vector2(104,409),
			new Vector2(366,406),
			new Vector2(353,258),
			new Vector2(332,638)
	};
	
	Vector2[] GYM_BOUNDS =
	{
			new Vector2(408,124),
			new Vector2(315,625),
			new Vector2(165,149),
			new Vector2(58,403),
			new Vector2(315,504),
			new Vector2(415,310)
	};
	
	Vector2[][] SHOP_BOUNDS = {KITCHEN_BOUNDS, BATHROOM_BOUNDS, BEDROOM_BOUNDS, GYM_BOUNDS};
	Circle[] categoryBounds = {new Circle(), new Circle(), new Circle(), new Circle(), new Circle(), new Circle()};
	TextureRegion[] categoryTextures;
	Circle exitBounds = new Circle(440, 667, 50);
	
	Sort sorter = new Sort();
	Array<Item> sortedItemArray = new Array<Item>();
	MainRoom mainRoom;
	
	/**
	 * Pairs an item's table index with its sort key.
	 */
	class Item
	{
		int index, value;
		
		Item(int index, int value)
		{
			this.index = index;
			this.value = value;
		}
	}

	public MainShop(final Game game)
	{
		super(game);
		
		mainRoom = game.mainRoom;
		
		storage[0] = new Storage(game, "kitchen");
		storage[1] = new Storage(game, "bathroom");
		storage[2] = new Storage(game, "bedroom");
		storage[3] = new Storage(game, "gym");
		
		// For every room and category, the item currently set in mainRoom.interior is added to
		// storage if storage does not already report it unlocked; mainRoom must already exist,
		// which is why it is read first.
		for(int c = 0 ; c < 4 ; c++)
		{
			for(int i = 0 ; i < 6 ; i++)
			{
				if(!storage[c].isUnlocked(i, mainRoom.interior[c][i]))
					storage[c].add(i, mainRoom.interior[c][i]);
			}
		}
	}

	public void update(float delta)
	{
		this.delta = delta;

		// Copies touch state once so every check below uses the same frame's input.
		justTouched = m.justTouched;
		x = m.x;
		y = m.y;
		
		// Setting backInputT to 0.5 ignores further back presses until g.backInputT is below zero
		// again.
		if(Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0)
		{
			g.backInputT = 0.5f;
			if(active && !tweenActive)
			{
				leave();
			}
		}

		if(!justTouched || !active || tweenActive)
			return;
		
		// There is no return here, so the same tap is still tested against the buttons below after
		// leave starts the close tween.
		if(exitBounds.contains(x, y))
		{
			leave();
		}

		for(int i = 0 ; i < categoryBounds.length ; i++)
		{
			if(categoryBounds[i].contains(x, y) && currentCategory != i)
			{
				g.playSound(a.menuButtonS);
				changeCategory(i);
			}
		}

		// The arrow circles reach past the purchase rectangle's edges (85+50=135 > 133), so
		// testing them first and returning gives overlapping taps to the arrows.
		if(rightArrow.contains(x, y))
		{
			g.playSound(a.menuButton1S);
			changeItem(1); return;
		}

		if(leftArrow.contains(x, y))
		{
			g.playSound(a.menuButton1S);
			changeItem(-1); return;
		}

		if(purchaseBounds.contains(x, y))
		{
			if(unlocked)
			{
				equipItem();
				return;
			}
			purchaseItem();
		}
	}
	
	private void leave()
	{
		toggle();
		mainRoom.restoreOriginal(currentCategory);
	}

	/**
	 * The old category must be restored before currentCategory changes, and the sorted array must
	 * be rebuilt before updateCurrentItem maps currentIndex into the new category.
	 */
	private void changeCategory(int category)
	{
		// set original item back to current category
		mainRoom.restoreOriginal(currentCategory);

		currentCategory = category;
		
		createSortedItemArray();
		
		// display current item from new category
		mainRoom.setOriginal(currentCategory);

		// update current item data
		updateCurrentItem();
	}
	
	/**
	 * Linear search for an item's sorted position; -1 when it is not present.
	 */
	int getOrderFromItem(int index)
	{
		for(int i = 0 ; i < sortedItemArray.size ; i++)
		{
			if(sortedItemArray.get(i).index == index)
				return i;
		}

		return -1;
	}
	
	/**
	 * Returns the table index at the given sorted position, or -1 when the position is outside
	 * 0..size-1.
	 */
	int getItemFromOrderedList(int ordered)
	{
		for(int i = 0 ; i < sortedItemArray.size ; i++)
		{
			Item item = sortedItemArray.get(i);
			if(i == ordered)
				return item.index;
		}

		return -1;
	}

	/**
	 * The key price + level*100000 makes level dominate while prices stay below 100000: level 1 at
	 * 90000 gives 190000 and sorts before level 2 at 500, which gives 200500. The local level and
	 * price shadow the fields, so the fields are left untouched.
	 */
	private void createSortedItemArray()
	{
		// create sorted array 
		sortedItemArray.clear();
		for(int i = 0 ; i < Prices.MAIN_ROOM[room][currentCategory].length ; i++)
		{
			int level = Level.MAIN_ROOM[room][currentCategory][i];
			int price = Prices.MAIN_ROOM[room][currentCategory][i];
			sortedItemArray.add(new Item(i, price + (level*100000)));
		}
		
		sortItemArray();
	}
	
	void sortItemArray()
	{
		sorter.sort(sortedItemArray, new Comparator<Item>(){

			@Override
			public int compare(Item item1, Item item2)
			{
				return item1.value - item2.value;
			}
			
		});
	}

	public void saveData()
	{
		for(int i = 0 ; i < 4 ; i++)
		{
			storage[i].save();
		}
	}

	private void equipItem()
	{
		mainRoom.setOriginal(currentCategory);
		updateCurrentItem();
	}

	/**
	 * Checks run in order: a level lock wiggles the lock icon, a price of -1 requests a rewarded
	 * video, and too few coins (300 against 450) wiggles the coin without deducting anything.
	 */
	private void purchaseItem()
	{
		if(lowLevel)
		{
			scaleReq(lockTween);
			return;
		}
		
		// rewarded video
		if(price == -1)
		{
			g.showRewarded(2);
			return;
		}
		
		else if(g.coins < price)
		{
			scaleReq(coinTween);
			return;
		}
		
		g.coins -= price;
		g.playSound(a.purchaseS);
		
		unlockItem();
	}
	
	/**
	 * Relies on currentCategory and currentItem being unchanged since showRewarded was called.
	 */
	public void onCompletedVideoAd()
	{
		// rewarded ad for shop item
		g.playSound(a.stickers_normalS);
		g.mainRoom.setInterior(currentCategory, currentItem);
		unlockItem();
	}
	
	private void unlockItem()
	{
		storage[room].unlock(currentCategory, currentItem);
		equipItem();
	}

	/**
	 * One shared flag stops the lock and coin wiggles from overlapping. repeatYoyo(3) plays four
	 * 0.25 s legs, 1 s in total, ending back at 0 before the callback clears the flag.
	 */
	private void scaleReq(Tweenable tw)
	{
		if(scaleTweenActive)
			return;
		
		scaleTweenActive = true;
		Tween.to(tw, 0, 0.25f).ease(TweenEquations.easeInOutCubic).target(1).repeatYoyo(3, 0).setCallback(new TweenCallback(){

			@Override
			public void onEvent(int arg0, BaseTween<?> arg1)
			{
				scaleTweenActive = false;
			}

		}).start(m.tweenManager);
	}

	void updateCurrentItem()
	{
		currentItem = getItemFromOrderedList(currentIndex);
		price = Prices.MAIN_ROOM[room][currentCategory][currentItem];
		level = Level.MAIN_ROOM[room][currentCategory][currentItem];
		// An item counts as owned if it is free at level 0 or if storage has it unlocked.
		unlocked = (price == 0 && level == 0) || storage[room].isUnlocked(currentCategory, currentItem);
		equipped = mainRoom.isItemEquipped(currentItem);
		lowLevel = g.stats.level < level;
	}

	/**
	 * Wraps around the length of Prices.BATHROOM_FLOOR and previews the chosen item on the room
	 * before refreshing the flags.
	 */
	void changeItem(int increment)
	{
		currentIndex += increment;
		currentIndex = getLoopedValue(currentIndex, Prices.BATHROOM_FLOOR.length);
		
		int itemID = getItemFromOrderedList(currentIndex);
		
		mainRoom.setInterior(currentCategory, itemID);
		
		updateCurrentItem();
	}

	public void draw()
	{
		// tween runs from 0 (closed) to 1 (open); nothing is drawn at 0.
		if(tween.getValue() <= 0)
			return;
		
		for(int i = 0 ; i < categoryBounds.length ; i++)
		{
			if(i == currentCategory)
			{
				g.circleTrailParticles.render(delta, categoryBounds[i].x, categoryBounds[i].y, tween.getValue()*32*0.75f, tween.getValue()*0.75f, true, false, 0.5f, Colors.MOY_PURPLE);
			}
			m.drawTexture(categoryTextures[i], categoryBounds[i].x, categoryBounds[i].y, (tween.getValue() + (currentCategory == i ? g.iconPulse : 0))*0.75f, tween.getValue()*360);
		}

		// Slides the bottom panel up from -120 to 0; at a tween value of 0.5, offY is -60.
		float offY = (tween.getValue()*120)-120;
		if(!unlocked && price == -1)
		{
			m.drawTexture(a.shopVideoBkR, 240, 50+offY);
		}
		else
		{
			m.drawTexture(a.shopPurchaseBkR, 240, 50+offY);
		}
		
		a.font.setColor(Color.WHITE);

		if(unlocked)
		{
			m.drawTexture(equipped ? a.shopEquippedR : a.shopUnequippedR, 240, 50+offY);
		}
		else
		{
			if(lowLevel)
			{
				// NOT UNLOCKED
				m.drawTexture(a.shopLockedR, 184, 95+offY);
				// As lockTween rises to 1, the lock grows up to 1.3x and tilts up to -28 degrees.
				m.drawTexture(a.shopLockR, 147, 99+offY, (lockTween.getValue()*0.3f)+1, lockTween.getValue()*-28);
				
				// level 
				a.font.getData().setScale(0.35f);
				a.font.draw(b, Integer.toString(level), 138, 105+offY, 100, Align.center, false);
			}
			
			// Only positive prices are shown, so free and video items show no coin.
			if(price > 0)
			{
				// shop price
				a.font.getData().setScale(0.5f);
				a.font.draw(b, Integer.toString(price), 140, 63+offY, 200, Align.center, false);
				m.drawTexture(a.shopCoinR, 335, 70+offY, (coinTween.getValue()*0.3f)+1, coinTween.getValue()*10);
			}
		}

		m.drawTexture(a.arrowLeftR, leftArrow.x, leftArrow.y+offY);
		m.drawTexture(a.arrowRightR, rightArrow.x, rightArrow.y+offY);

		m.drawTexture(a.button_returnR, exitBounds.x, exitBounds.y, tween.getValue(), tween.getValue()*360);
	}
	
	void setShopTextures()
	{
		categoryTextures = a.mainRoomShopR[room];
	}
	
	private void setShopBounds()
	{
		for(int i = 0 ; i < 6 ; i++)
			categoryBounds[i].set(SHOP_BOUNDS[room][i].x, SHOP_BOUNDS[room][i].y, 50);
	}

	/**
	 * room must be read first because the texture, bounds and price lookups all index by it.
	 */
	private void setupShop()
	{
		room = g.mainRoom.room;
		createSortedItemArray();
		setShopTextures();
		setShopBounds();
		mainRoom.setOriginal(currentCategory);
		updateCurrentItem();
	}
	
	/**
	 * Opening runs setupShop before a 0.5 s delay; active flips only when the tween completes.
	 * Closing then returns control to stats and mainRoom's input processor, while opening saves
	 * the current category's original item.
	 */
	public void toggle()
	{
		if(tweenActive)
			return;

		if(!active)
		{
			setupShop();
		}

		tweenActive = true;
		Tween.to(tween, 0, 0.5f).target(active ? 0 : 1).delay(active ? 0 : 0.5f).ease(TweenEquations.easeInOutCubic).setCallback(new TweenCallback(){

			@Override
			public void onEvent(int arg0, BaseTween<?> arg1)
			{
				if(arg0 == TweenCallback.COMPLETE)
				{
					tweenActive = false;
					active = !active;
					
					if(!active)
					{
						g.stats.toggle();
						g.mainRoom.setInputProcessor();
					}
					else
					{
						mainRoom.saveOriginalItem(currentCategory);
					}
				}
			}

		}).start(m.tweenManager);

	}
	
	/**
	 * If the shop is open, puts the category's original item back.
	 */
	public void onPause()
	{
		if(active)
		{
			mainRoom.restoreOriginal(currentCategory);
		}
	}

	/**
	 * Handles only one step out of range: -1 becomes length-1 and length becomes 0.
	 */
	private int getLoopedValue(int value, int length)
	{
		if(value < 0) return length-1;
		if(value >= length) return 0;
		return value;
	}
}
