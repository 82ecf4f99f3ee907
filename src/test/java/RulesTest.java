/*
 * Checks the race rules on a ten-tile track that is built before each test and published through
 * RaceScreen's static fields. The After method clears those fields and MainCanvas.reserve again.
 * The tests cover wrapped track lookups, and for a CarPhysics car its acceleration, the road-edge
 * clamp, steering and rival pacing. They also cover a Rider's advance and settle steps. Where
 * MainCanvas.random feeds a result, only a range is asserted.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules the race rests on: the circular track, the cars' physics and the bikers.
 */
public class RulesTest {
    /**
     * Rebuilt before each test, so no test sees tiles added by another.
     */
    RaceTrack track;

    @Before
    public void buildTrack() {
        // The bend of each tile, as loadMapData hands on the first byte of each record.
        int[] bends = {0, 1, 2, 1, 0, 0, 0, -1, 0, 3};
        // The tiles are passed in index order, so tile i gets bends[i].
        track = new RaceTrack(bends.length, 1);
        for (int i = 0; i < bends.length; i++) {
            track.addTile(bends[i], 0, 0, 0);
        }
        // The statics give the classes under test a track, a player car in slot 0 and a random
        // source. Slot 1 is left null.
        RaceScreen.track = track;
        RaceScreen.car = new CarPhysics[] {new CarPhysics(0), null};
        MainCanvas.random = new Random();
    }

    @After
    public void clearRace() {
        // The statics outlive a test, and the rival test raises the reserve to 3, so all of them
        // are reset here.
        RaceScreen.track = null;
        RaceScreen.car = null;
        MainCanvas.reserve = 0;
    }

    @Test
    public void trackWrapsAroundItsEnds() {
        assertEquals(3, track.wrapIndex(8, 5));
        // With ten tiles, 2 - 5 = -3 wraps to 7.
        assertEquals(7, track.wrapIndex(2, -5));
        assertEquals(0, track.wrapIndex(9, 1));
        assertEquals(2, track.bendAt(8, 4));
        assertEquals(3, track.bendAt(0, -1));
        // The last tile is compared with the first.
        assertEquals(-1, track.compareBend(9, 0));
        // The expected values follow the sign of the next tile's bend minus this tile's: tile 0
        // (0) to tile 1 (1) gives 1, and tile 9 (3) to tile 0 (0) gives -1.
        assertEquals(1, track.compareBend(0, 0));
        assertEquals(0, track.compareBend(4, 0));
    }

    @Test
    public void accelerationShrinksAsTheCarGetsFaster() {
        CarPhysics car = new CarPhysics(0);
        // Each pair is the speed before and after one accelerate call on the same car. At 150 it
        // no longer gains.
        int[][] fromTo = {{10, 15}, {20, 24}, {50, 55}, {80, 83}, {110, 112}, {140, 141}, {150, 150}};
        for (int i = 0; i < fromTo.length; i++) {
            car.speed = fromTo[i][0];
            car.accelerate();
            assertEquals("from " + fromTo[i][0], fromTo[i][1], car.speed);
        }
    }

    @Test
    public void leavingTheRoadCostsSpeedAndPutsTheCarBack() {
        // The road is straight five tiles ahead of tile 0, so only the clamp acts.
        CarPhysics car = new CarPhysics(0);
        int[][] speedPositionToSpeedPosition = {
            {120, 47, 119, 47}, {120, 55, 104, 40}, {160, -52, 139, -40}, {70, 50, 59, 40}, {40, -50, 10, -40}};
        for (int i = 0; i < speedPositionToSpeedPosition.length; i++) {
            int[] c = speedPositionToSpeedPosition[i];
            car.speed = c[0];
            car.position = c[1];
            car.applySideForce();
            assertEquals("speed " + c[0] + " at " + c[1], c[2], car.speed);
            assertEquals("position " + c[1], c[3], car.position);
        }
    }

    @Test
    public void steeringCannotReverseUntilTheWheelIsStraight() {
        CarPhysics car = new CarPhysics(0);
        car.steer(1);
        car.steer(1);
        assertEquals(1, car.steerLevel);
        assertEquals(1, car.steerDir);
        // The first reverse press only straightens the wheel. The direction clears on the next
        // press and flips on the one after.
        car.steer(-1);
        assertEquals(0, car.steerLevel);
        assertEquals(1, car.steerDir);
        car.steer(-1);
        assertEquals(0, car.steerDir);
        car.steer(-1);
        assertEquals(-1, car.steerDir);
    }

    @Test
    public void rivalFallingBehindIsSpedUpAndOneFarAheadSlowed() {
        MainCanvas.reserve = 3;
        RaceScreen.car[0].trackPos = 7;
        CarPhysics rival = new CarPhysics(2, 10, 0);
        rival.updateSpeed(150);
        assertEquals(154, rival.speed);
        assertEquals(30, rival.progress);
        assertEquals(7, rival.trackPos);
        // The expected trackPos of 7 is the player's tile set above. Placing the rival far ahead
        // with progress 3000 turns the gain of 4 into a loss of 5.
        assertEquals(11, rival.screenX);

        rival.progress = 3000;
        rival.speed = 150;
        rival.updateSpeed(150);
        assertEquals(145, rival.speed);
    }

    @Test
    public void riderAdvancesAndIsPlacedAheadOnceFarBehind() {
        Rider rider = new Rider(0);
        rider.lean = 0;
        rider.velocity = 80;
        rider.distance = -900;
        rider.advance(100);
        assertEquals(-921, rider.distance);
        // The new velocity comes from MainCanvas.random, so only its range is checked.
        assertTrue(rider.velocity >= 71 && rider.velocity <= 95);

        rider.velocity = 80;
        rider.distance = -990;
        rider.advance(100);
        // At -990 the rider falls far enough behind to be placed somewhere from 1000 to below 3500
        // ahead.
        assertTrue(rider.distance >= 1000 && rider.distance < 3500);

        // A slower player leaves the rider at 80, less 15 for leaning far over.
        rider.lean = 70;
        rider.velocity = 80;
        rider.distance = 0;
        rider.advance(50);
        assertEquals(29, rider.distance);
        assertEquals(65, rider.velocity);
    }

    @Test
    public void riderSettleDecaysImpulsesAndLimitsLean() {
        Rider rider = new Rider(0);
        rider.velocity = 100;
        rider.lean = 88;
        rider.leanImpulse = 3;
        // A lean of 88 is limited to 80, and each impulse steps one toward zero.
        rider.settle();
        assertEquals(80, rider.lean);
        assertEquals(2, rider.leanImpulse);

        rider.lean = -85;
        rider.leanImpulse = -4;
        rider.settle();
        assertEquals(-80, rider.lean);
        assertEquals(-3, rider.leanImpulse);

        rider.lean = 0;
        rider.leanImpulse = 0;
        rider.distance = 500;
        rider.pushImpulse = -2;
        rider.settle();
        assertEquals(500, rider.distance);
        assertEquals(-1, rider.pushImpulse);
        rider.pushImpulse = 3;
        rider.settle();
        // A push of 3 adds 3 to the distance, while the push of -2 left it at 500.
        assertEquals(503, rider.distance);
        assertEquals(2, rider.pushImpulse);
    }
}
