/*
 * Runs the lettered tests in name order on one shared game. The first setup plays into stage 0,
 * and every setup pauses it. The tests write GameCanvas's static fields and tile arrays directly
 * and call its rule helpers. Most of them restore what they change, because later tests reuse the
 * same hero and actors.
 */
import static org.junit.Assert.*;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The rules that play rests on, checked on stage 0 while the pause menu holds the game still
 * (state 11 moves and hits nothing).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RulesTest {
    private GameCanvas game;
    private Actor hero;

    @Before
    public void paused() {
        game = Emu.start();
        // Only the first test in a run finds no hero, so only it plays in and waits for the hero's
        // animation 0. Later tests inherit whatever the previous one left.
        if (GameCanvas.hero == null) {
            Emu.play();
            Emu.until(() -> GameCanvas.hero.animId == 0, 5000);
            Emu.key(-6);
        }
        hero = GameCanvas.hero;
        GameCanvas.gameState = 11;
    }

    @Test
    public void a_mapEdgesAndBlockedTilesStopMoves() {
        assertTrue(game.isWalkable(0, 0));
        assertFalse(game.isWalkable(-1, 0));
        assertFalse(game.isWalkable(50, 0));
        assertFalse(game.isWalkable(0, 20));
        // A cell is walkable only with a non-negative overlay and a non-zero base. Each probe on
        // cell (3, 4) is undone by writing 1 back.
        game.upperTiles[3][4] = -1;
        assertFalse("a negative overlay blocks", game.isWalkable(3, 4));
        game.upperTiles[3][4] = 1;
        game.lowerTiles[3][4] = 0;
        assertFalse("an empty base blocks", game.isWalkable(3, 4));
        game.lowerTiles[3][4] = 1;

        // The edge each action meets shows that actions 1 to 4 are down, up, right and left. Each
        // probe sits one pixel either side of its edge.
        hero.posY = 160;
        hero.actionState = 4; // the hero's code 4 steps left by 4
        hero.posX = 8;
        assertTrue(game.canMove(hero));
        hero.posX = 7;
        assertFalse("the left edge", game.canMove(hero));
        hero.actionState = 3;
        hero.posX = 767;
        assertTrue(game.canMove(hero));
        hero.posX = 768;
        assertFalse("the right edge", game.canMove(hero));
        hero.actionState = 2;
        hero.posY = 1;
        assertFalse("the top edge", game.canMove(hero));
        hero.actionState = 1;
        hero.posY = 267;
        assertTrue(game.canMove(hero));
        hero.posY = 268;
        assertFalse("the bottom edge", game.canMove(hero));
        hero.posY = 160;
        hero.posX = 100;
        assertTrue(game.canMove(hero));
        // This is the column the hitbox's right side reaches after two steps. With posX 100 and a
        // step of 4, that is (108 + hitBoxOffsetX + hitBoxWidth) / 16. Blocking that cell must
        // stop a rightward move, and the cell is cleared again afterwards.
        int col = (hero.posX + 2 * hero.moveStep + hero.hitBoxOffsetX + hero.hitBoxWidth) / 16;
        game.upperTiles[col][(hero.posY + hero.hitBoxOffsetY) / 16] = -1;
        hero.actionState = 3;
        assertFalse("a blocked tile ahead", game.canMove(hero));
        game.upperTiles[col][(hero.posY + hero.hitBoxOffsetY) / 16] = 1;
        hero.posX = 32;
    }

    @Test
    public void b_theViewScrollsOnlyWithinTheMap() {
        // cameraX runs from 0 at the left end of the map down to 240 - 800 = -560 at the right
        // end. Direction 3 moves it by -4, so from -556 it lands exactly on -560, and from -560 it
        // is refused. Direction 4 is refused at 0.
        GameCanvas.cameraX = 0;
        assertFalse(game.scrollView(4, 2));
        assertTrue(game.scrollView(3, 2));
        assertEquals(-4, GameCanvas.cameraX);
        GameCanvas.cameraX = 240 - 50 * 16;
        assertFalse("the map's right end", game.scrollView(3, 2));
        GameCanvas.cameraX += 4;
        assertTrue(game.scrollView(3, 2));
        assertEquals(-560, GameCanvas.cameraX);
        GameCanvas.cameraX = 0;
        GameCanvas.cameraY = 0;
        assertFalse("the map is one screen tall", game.scrollView(1, 2));
        assertFalse(game.scrollView(2, 2));
        // A load repaints the whole view, though scrolling leaves the clip on one cell.
        byte base = game.lowerTiles[2][2];
        byte overlay = game.upperTiles[2][2];
        game.lowerTiles[2][2] = 0;
        game.upperTiles[2][2] = 0;
        // The view is whitened under a full clip, then the clip is narrowed to the cell at the
        // origin. With the camera at (0, 0), pixel (40, 40) lies in cell (2, 2), outside that
        // clip, so finding it cleared shows that drawFullMap paints beyond the clip it was given.
        GameCanvas.mapGraphics.setColor(0xffffff);
        GameCanvas.mapGraphics.setClip(0, 0, 240, 320);
        GameCanvas.mapGraphics.fillRect(0, 0, 240, 320);
        GameCanvas.mapGraphics.setClip(0, 0, 16, 16);
        game.drawFullMap();
        int[] pixel = new int[1];
        GameCanvas.mapBuffer.getRGB(pixel, 0, 1, 40, 40, 1, 1);
        assertEquals("an empty cell is cleared", 0, pixel[0] & 0xffffff);
        game.lowerTiles[2][2] = base;
        game.upperTiles[2][2] = overlay;
        game.drawFullMap();
    }

    @Test
    public void c_rectanglesThatShareOnlyAnEdgeDoNotIntersect() {
        // Reading each rectangle as x, y, width, height, (0, 0, 10, 10) covers 0 to 9. A second
        // rectangle at 9 overlaps by one pixel, one at 10 only touches, and a zero width overlaps
        // nothing.
        assertTrue(game.rectsIntersect(0, 0, 10, 10, 9, 9, 10, 10));
        assertFalse(game.rectsIntersect(0, 0, 10, 10, 10, 0, 10, 10));
        assertFalse(game.rectsIntersect(0, 0, 10, 10, 0, 10, 10, 10));
        assertFalse(game.rectsIntersect(0, 0, 0, 10, 0, 0, 10, 10));
    }

    @Test
    public void d_theHeroHitsOnlyAFacedTargetOnHisFeetRow() throws Exception {
        Actor target = GameCanvas.actors[1];
        hero.posX = 60;
        hero.posY = 160;
        hero.facing = 1;
        hero.animId = 4;
        hero.frameIndex = 4;
        // dx, dy of the target, hit or not: feet rows (posY + 46 against posY + 50) must differ by
        // less than 7, and the hero must face the target.
        int[][] cases = {{24, 10, 1}, {24, 11, 0}, {24, -3, 0}, {24, -2, 1}, {-24, 4, 0}};
        // The hero's feet row is posY + 50 = 210, and the target's is its posY + 46. With dy 10
        // the target's row is 216, 6 apart, so it is a hit. dy 11 and dy -3 are 7 apart and miss.
        // dx -24 puts the target behind him. A hit takes 2 of the target's 3 health.
        for (int[] c : cases) {
            target.posX = hero.posX + c[0];
            target.posY = hero.posY + c[1];
            target.active = true;
            target.health = 3;
            Emu.frames(2); // a paint places both on screen
            Emu.invoke("resolveHits", hero);
            assertEquals("dx " + c[0] + ", dy " + c[1], c[2] == 1 ? 1 : 3, target.health);
        }
        hero.animId = 0;
        target.active = false;
    }

    @Test
    public void e_effectsDamageByMassAndPickupsGiveTheirKind() {
        Actor target = GameCanvas.actors[2];
        target.posX = 100;
        target.posY = 160;
        target.active = true;
        target.animId = 0;
        target.health = 20;
        target.armor = 0;
        // Mass 10 against armour 0 costs exactly 10 health, taking 20 to 10. Whether the item has
        // ended is read from its first particle's finished flag.
        Enemy thrown = new Enemy(GameCanvas.crossImage, 100, 170, 10, 0, 0);
        thrown.collide(target);
        assertEquals("damage less armor", 10, target.health);
        assertEquals("hit reaction", 7, target.animId);
        assertTrue("the item ends", thrown.particles[0].finished);
        target.animId = 0;
        thrown.collide(target);
        assertEquals("an ended item hits no more", 10, target.health);
        target.armor = 10;
        new Enemy(GameCanvas.crossImage, 100, 170, 10, 0, 0).collide(target);
        assertTrue("armour turns the hit into 11 to 20", target.health <= -1 && target.health >= -10);
        target.active = false;

        hero.posX = 40;
        hero.posY = 150;
        hero.animId = 0;
        // Pickups are taken only while attackPressed is set. The last item, touched after it is
        // cleared, stays unfinished.
        GameCanvas.attackPressed = true;
        // Types 10 and 11 give kinds 0 and 1. Touching the held kind adds 3 (3 becomes 6), and
        // another kind replaces it with a count of 3.
        hero.itemKind = 0;
        hero.itemCount = 3;
        pickUp(10);
        assertEquals("the held kind again adds 3", 6, hero.itemCount);
        pickUp(11);
        assertEquals("another kind replaces it", 1, hero.itemKind);
        assertEquals(3, hero.itemCount);
        hero.health = hero.maxHealth - 10;
        pickUp(13);
        assertEquals("health capped", hero.maxHealth, hero.health);
        hero.energy = 0;
        pickUp(14);
        assertEquals(50, hero.energy);
        int score = hero.score;
        int gems = hero.gemCount;
        pickUp(15);
        assertEquals(score + 500, hero.score);
        assertEquals(gems + 1, hero.gemCount);
        assertEquals(-1, GameCanvas.lastCombo);
        GameCanvas.attackPressed = false;
        Enemy item = new Enemy(GameCanvas.crossImage, hero.posX, hero.posY + 20, 0, 13, 0);
        item.collide(hero);
        assertFalse("no pickup without the fire key", item.particles[0].finished);
    }

    /**
     * Puts a mass-0 item 20 pixels below the hero's y, close enough for collide to reach him. The
     * hero is reset to animation 0 first.
     */
    private void pickUp(int type) {
        hero.animId = 0;
        Enemy item = new Enemy(GameCanvas.crossImage, hero.posX, hero.posY + 20, 0, type, 0);
        item.collide(hero);
        assertTrue("taken: " + type, item.particles[0].finished);
    }

    @Test
    public void f_deathsWakeTheStagesNextEnemiesAndTheLastEndsTheBattle() throws Exception {
        // stage, index, dying id, then the slots it wakes
        int[][] wakes = {{0, 1, 2, 3, 4}, {0, 1, 4, 5, 6}, {1, 1, 2, 4}, {1, 1, 4, 3, 5, 6}, {2, 1, 2, 3},
            {2, 1, 3, 4}, {7, 1, 2, 3, 4}, {7, 1, 4, 5, 6}, {9, 1, 1, 2}, {9, 1, 2, 3, 4}, {9, 1, 3, 4},
            {9, 1, 4, 5, 6}, {3, 2, 2, 3, 4}, {3, 2, 4, 5, 6}, {4, 2, 2, 3, 4}, {5, 2, 4, 5, 6},
            {6, 2, 2, 3}, {6, 2, 3, 4}, {6, 2, 4, 5}, {8, 2, 2, 3, 4}};
        // stage0 keeps the running index-1 actors. index2 builds six new index-2 actors while the
        // stage variable reads 3, and the index-2 rows use them on stages 3 to 8.
        Actor[] stage0 = new Actor[7];
        System.arraycopy(GameCanvas.actors, 0, stage0, 0, 7);
        Actor[] index2 = new Actor[7];
        GameCanvas.variables[2].value = 3;
        for (int i = 1; i <= 6; i++) {
            index2[i] = new Actor(2, i);
        }
        // Each row resets slots 1 to 6 to visible, asleep and dropping nothing, then finishes
        // death animation 8 for one actor. updateSprite must hide that actor and wake exactly the
        // listed slots. For example, {0, 1, 2, 3, 4} means that on stage 0 the death of 2 wakes 3
        // and 4.
        for (int[] w : wakes) {
            GameCanvas.variables[2].value = w[0];
            Actor[] set = w[1] == 1 ? stage0 : index2;
            for (int i = 1; i <= 6; i++) {
                set[i].hidden = false;
                set[i].active = false;
                set[i].dropType = -1;
                GameCanvas.actors[i] = set[i];
            }
            Actor dying = set[w[2]];
            dying.active = true;
            dying.setAnimation(8);
            dying.animationFinished = true;
            game.updateSprite(dying);
            assertTrue(dying.hidden);
            for (int i = 1; i <= 6; i++) {
                boolean woken = false;
                for (int k = 3; k < w.length; k++) {
                    woken |= w[k] == i;
                }
                assertEquals("stage " + w[0] + ", death of " + w[2] + ", slot " + i, woken, set[i].active && i != w[2]);
            }
        }
        // The last of slots 1 to 6 (1 to 4 on stages 4 and 8) ends the battle; stage 2 never
        // does, its boss does.
        int[][] ends = {{0, 6, 1}, {4, 4, 2}, {8, 4, 2}, {2, 6, 0}};
        // Slots 1 to e[1] start hidden, then slot 1 alone is shown and killed as the last of them.
        // On stage 4, slots 5 and 6 are still visible, yet state 4 follows. On stage 2 every slot
        // is hidden, yet state stays 11.
        for (int[] e : ends) {
            GameCanvas.variables[2].value = e[0];
            Actor[] set = e[0] == 0 || e[0] == 2 ? stage0 : index2;
            for (int i = 1; i <= 6; i++) {
                set[i].hidden = i <= e[1];
                GameCanvas.actors[i] = set[i];
            }
            Actor last = set[1];
            last.hidden = false;
            last.active = true;
            last.setAnimation(8);
            last.animationFinished = true;
            GameCanvas.gameState = 11;
            game.updateSprite(last);
            assertEquals("stage " + e[0], e[2] != 0 ? 4 : 11, GameCanvas.gameState);
        }
        GameCanvas.variables[2].value = 0;
        System.arraycopy(stage0, 0, GameCanvas.actors, 0, 7);
        GameCanvas.gameState = 11;
    }

    @Test
    public void g_healthAndEnergyAreCapped() {
        hero.health = hero.maxHealth - 20;
        GameCanvas.addHealth(5);
        assertEquals(hero.maxHealth - 15, hero.health);
        GameCanvas.addHealth(30);
        assertEquals(hero.maxHealth, hero.health);
        hero.energy = hero.maxEnergy - 8;
        GameCanvas.lastCombo = 0;
        GameCanvas.addEnergy(5);
        assertEquals(hero.maxEnergy - 3, hero.energy);
        // lastCombo stays 0 while the bar is below full. Adding 5 to a bar that is already full
        // sets it to -1.
        assertEquals(0, GameCanvas.lastCombo);
        GameCanvas.addEnergy(5);
        assertEquals(hero.maxEnergy, hero.energy);
        GameCanvas.addEnergy(5);
        assertEquals("a full bar flags the bonus", -1, GameCanvas.lastCombo);
    }

    @Test
    public void h_aComboEndsAfterItsWindow() {
        // Enemies are put to sleep and comboTimer starts at 0, so only time can change the count.
        // With 2 hits the window is 54 frames, so 45 frames stay inside it. This test leaves state
        // 6, and the next setup pauses it again.
        for (int i = 1; i < GameCanvas.actorCount; i++) {
            GameCanvas.actors[i].active = false;
        }
        Emu.set(game, "comboTimer", 0);
        GameCanvas.comboCount = 2;
        GameCanvas.gameState = 6;
        Emu.frames(45);
        assertEquals("within (2 + 1) * 18 frames", 2, GameCanvas.comboCount);
        Emu.until(() -> GameCanvas.comboCount == 0, 3000);
        assertEquals("kept as the last combo", 2, GameCanvas.lastCombo);
    }

    @Test
    public void i_aBossKilledByAThrownItemFallsAndEndsTheFight() {
        // On stage 2 the battle ends with its boss, not its slots (see f). Index 8 is that boss
        // and index 9 is the final one. Neither actor is in the actors array, so collide alone
        // kills them.
        GameCanvas.variables[2].value = 2;
        Actor boss = new Actor(8, 9);
        boss.posX = 100;
        boss.posY = 160;
        boss.health = 5;
        boss.armor = 0;
        new Enemy(GameCanvas.crossImage, 100, 170, 10, 0, 0).collide(boss);
        assertEquals("death animation", 8, boss.animId);
        assertEquals("gameWin", 30, GameCanvas.gameState);
        assertFalse(GameCanvas.gameCompleted);
        Actor last = new Actor(9, 10);
        last.posX = 100;
        last.posY = 160;
        last.health = 5;
        last.armor = 0;
        new Enemy(GameCanvas.crossImage, 100, 170, 10, 0, 0).collide(last);
        assertEquals(8, last.animId);
        assertTrue("the final battle is won", GameCanvas.gameCompleted);
    }
}
