package com.solnonia;

import static org.junit.Assert.assertEquals;

import com.solnonia.config.Entity;
import com.solnonia.crafting.CraftRecipe;
import com.solnonia.crafting.CraftScreen;
import com.solnonia.network.GameScreen;
import com.solnonia.inventory.RankedPlayer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Crafting of the seeded role against the in-process stand-in: the bottom bar's 打造
 * (feature 500) opens CraftScreen on slot 7's recipes (8012); a recipe's materials (8041), the
 * craft confirmed (8013) puts the sword into the bag and takes five ores, and a recipe whose
 * material the bag lacks is refused by the client. One method, since the engine keeps the world
 * in statics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CraftTest {

	@Test
	public void craftFromMaterials() throws Exception {
		GameHost host = GameHost.startWithServer();
		host.enterWorld("test", "123456");

		host.tap(762, 442);
		host.waitMs(1000);
		host.tap(387, 447);
		host.waitMs(2500);

		// 精铁剑 (its icon 41313 in the list): five of the ten ores and 3000 silver; 是 in the
		// confirm crafts it.
		host.tap(233, 125);
		host.waitMs(1200);
		java.lang.reflect.Field selected = CraftScreen.class.getDeclaredField("selectedRecipe");
		selected.setAccessible(true);
		assertEquals(41313, ((CraftRecipe) selected.get(GameScreen.craftScreen)).spriteId);
		host.tap(472, 417);
		host.waitMs(800);
		host.tap(325, 300);
		host.waitMs(800);
		assertEquals("打造装备成功！", GameHost.lastMessage());
		int swords = 0;
		for (Object item : Entity.current().inventory.getItemsByType(10001)) {
			swords += ((RankedPlayer) item).wins == 2101 ? 1 : 0;
		}
		assertEquals(1, swords);
		List materials = Entity.current().inventory.getItemsByType(10004);
		for (Object item : materials) {
			if (((RankedPlayer) item).wins == 5001) {
				assertEquals(5, ((RankedPlayer) item).stars);
			}
		}

		// 牛皮盔 needs two 牛皮, of which the bag has none.
		host.tap(233, 200);
		host.waitMs(1200);
		host.tap(472, 417);
		host.waitMs(800);
		host.tap(325, 300);
		host.waitMs(300);
		assertEquals("材料不足！", GameHost.lastMessage());
	}
}
