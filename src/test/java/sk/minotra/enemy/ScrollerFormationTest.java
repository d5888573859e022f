package sk.minotra.enemy;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import sk.minotra.ConfigHolder;
import sk.minotra.Resources;
import sk.minotra.Scroller;
import sk.minotra.util.Rect;

/** Every formation of a run, as the run's own builders make them, leaves the player a way between the walls. */
public class ScrollerFormationTest {

    @Test
    public void everyFormationLeavesThePlayerAWayThrough() throws Exception {
        Scroller.play();
        // a run on a phone without touch also builds kind 9, from images 24 and 35
        Resources.loadImages(new int[] {24, 35});
        LayoutBuilder builder = (LayoutBuilder) Scroller.field(ConfigHolder.world, "builder");
        builder.reloadImages();
        EnemySpawner spawner = (EnemySpawner) Scroller.field(ConfigHolder.world, "spawner");
        for (int i = 0; i < 100; i++) {
            for (int kind : new int[] {3, 4, 5, 6, 10, 9}) {
                assertWay("kind " + kind, Layout.finish(builder.buildLayout(kind, -1, false)));
            }
            assertWay("coin pattern " + i % 21, Layout.finish(spawner.createPattern(i % 21, false)));
        }
    }

    /**
     * At every height at which the player meets the formation, some place between the walls keeps
     * him clear of its obstacles, kinds 3 to 9: at a wall, or with a steering step, 4 pixels, to spare.
     */
    private static void assertWay(String formation, Enemy[] items) {
        Rect player = (Rect) Scroller.field(ConfigHolder.world, "player");
        int left = Layout.leftBound.rect.right();
        int right = Layout.rightBound.rect.x - player.width;
        int top = 0;
        for (int i = 0; i < items.length; i++) {
            top = Math.min(top, items[i].rect.y);
        }
        for (int y = top - player.height; y < 0; y++) {
            boolean way = false;
            for (int x = left; x <= right && !way; x++) {
                way = clear(items, new Rect(x, y, player.width + (x == left || x == right ? 0 : 3), player.height));
            }
            assertTrue(formation + ": no way at height " + y, way);
        }
    }

    private static boolean clear(Enemy[] items, Rect place) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].kind > 2 && Layout.isLive(items[i]) && items[i].rect.intersects(place)) {
                return false;
            }
        }
        return true;
    }
}
