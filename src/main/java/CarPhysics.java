/*
 * Simulates one car's speed, sideways position and steering, one call per tick. progress measures
 * how far the car is ahead of a given player speed, and computeScreenX turns it into a screen
 * column; clampPosition slows the car near ±45 and puts it back at ±40 once position reaches ±50.
 * Steering runs through shared state: steer or updateSteering sets steerIntent and steerDir,
 * stepSteerLevel moves steerLevel one step toward the intent every few calls, and applySteerForce
 * turns the level into sideways movement and speed loss. difficulty scales how fast steering
 * builds and how hard it pushes, while bends read from RaceScreen.track push the car sideways.
 */
import java.util.Random;

public class CarPhysics {

    int type;
    int speed;
    int progress;

    int trackPos;
    int screenX;
    int position;

    /**
     * steerDir is -1, 0 or 1; a car steering one way cannot switch to the other until decaySteer
     * has brought steerLevel to 0 and cleared steerDir.
     */
    int steerDir;
    /**
     * steerLevel runs 0 to 4 and picks the force in applySteerForce; steerIntent is the level it
     * is being stepped toward.
     */
    int steerLevel;
    int steerIntent = 0;
    int targetX = 0;
    int idleCount;

    int band;
    /**
     * Nonzero slideFrames and boostFrames count toward 0, one per applySlide call, and their sign
     * gives the push direction; while slideFrames is nonzero, bend and steering forces are not
     * applied.
     */
    int slideFrames;
    int boostFrames;

    int difficulty;
    int gainFactor;

    Random random;
    int steerStep; // Step count for steering

    public CarPhysics(int carType) {
        // Start with default values
        type = carType;
        progress = 0;
        trackPos = 0;
        position = 0;
        // This constructor skips applyDifficulty, so difficulty 4 gives the fastest steering:
        // stepSteerLevel changes a level every 2 calls.
        difficulty = 4;
        gainFactor = 1;
        reset();
    }

    public CarPhysics(int carType, int startProgress, int startPosition) {
        type = carType;
        progress = startProgress;
        position = startPosition;

        // Car types 0 to 4 set difficulty and gainFactor; any other type leaves both at the Java
        // field default of 0.
        applyDifficulty(carType);
        // computeScreenX reads RaceScreen.car[0], so that entry must already be non-null when this
        // constructor runs.
        computeScreenX();
        // Runs last, so speed starts at 100 whatever computeScreenX saw.
        reset();

        random = new Random();
    }

    private void applyDifficulty( int carType) {
        switch (carType) {
            case 0:
                difficulty = 3;
                gainFactor = 1;
                break;
            case 1:
                difficulty = 2;
                gainFactor = 2;
                break;
            case 2:
                difficulty = 2;
                gainFactor = 3;
                break;
            case 3:
                difficulty = 1;
                gainFactor = 5;
                break;
            case 4:
                difficulty = 1;
                gainFactor = 7;
                break;
        }
    }

    public void reset() {
        steerLevel = 0;
        speed = 100;
        steerDir = 0;
        boostFrames = 0;
        slideFrames = 0;
    }

    public void advanceTrack() {
        trackPos++;
        if (trackPos >= RaceScreen.track.capacity) {
            trackPos = 0;
        }
    }

    public void updateSpeed( int playerSpeed) {
        // progress accumulates speed minus playerSpeed each tick.
        progress = progress +  speed - playerSpeed;

        // Apply penalties or bonuses based on progress
        if (progress < 0) {
            // Falling behind resets speed just above playerSpeed and refills progress from
            // MainCanvas.reserve.
            speed = playerSpeed + difficulty * 2;
            // With difficulty 2 and playerSpeed 100 the line above gives speed 104, and progress
            // is refilled from reserve times 10.
            progress=MainCanvas.reserve*10;
        }

        // Once more than 2500 ahead, speed drops 5 per tick until it is 15 or more below
        // playerSpeed, e.g. player 100 and speed 120 take 7 ticks to reach 85.
        if (progress > 2500 && speed > playerSpeed - 15) {
            speed -= 5;
        }

        computeScreenX();
    }

    /**
     * Step sizes by factor: under 5 (negatives too) is 1, 5 to 14 is 2, 15 to 29 is 3, 30 to 49 is
     * 4, 50 to 74 is 5, and 75 up is 6. computeScreenX passes the current column, so each 30 of
     * progress moves the car fewer columns the further the column has already moved.
     */
    private int speedStep( int factor) {
        int step = 1;
        if (factor >= 5 && factor < 15) {
            step = 2;
        } else if (factor >= 15 && factor < 30) {
            step = 3;
        } else if (factor >= 30 && factor < 50) {
            step = 4;
        } else if (factor >= 50 && factor < 75) {
            step = 5;
        } else if (factor >= 75) {
            step = 6;
        }
        return step;
    }

    public void computeScreenX() {
        // Follows car 0's place on the track; the wrap below corrects only one lap out of range.
        trackPos =  RaceScreen.car[0].trackPos;

        // Truncates toward zero, so progress -29 to 29 gives screenX 5.
        int i = progress / 30;
        screenX = 95; // Starting column

        // Calculate the column based on progress
        while (i > 0) {
            // Once the column is under 5, each further 30 of progress moves it by just 1.
            screenX -= speedStep(screenX);
            i--;
        }

        while (i < 0) {
            screenX += speedStep(screenX);
            i++;
        }

        // E.g. progress 90: 95-6-6-6 = 77, so screenX is 23; progress -60: 107, so -7.
        screenX = 100 - screenX;

        // Handle track wrapping
        if (trackPos >= RaceScreen.track.capacity) {
            trackPos -= RaceScreen.track.capacity;
        }
        if (trackPos < 0) {
            trackPos += RaceScreen.track.capacity;
        }
    }

    public void pickNewTarget( int hint ) {
        // nextInt() % 35 lies in -34..34, so only the sign is forced afterwards: a positive hint
        // gives -34..0, otherwise 0..34.
        targetX = random.nextInt() % 35;

        if (hint > 0) {
            targetX = (Math.abs(targetX) * (-1));
        } else {
            targetX = Math.abs(targetX);
        }

        idleCount = 0;
    }

    public void applySideForce() {
        // Looks 5 tiles ahead; a bend b pushes the car against its sign by |b| plus speed/50, e.g.
        // b = -2 at speed 100 adds 4 to position and b = 3 subtracts 5. No push while sliding.
        if (RaceScreen.track.bendAt(trackPos, 5) != 0) {
            if (RaceScreen.track.bendAt(trackPos, 5) < 0) {
                if (slideFrames == 0) {
                    position -= RaceScreen.track.bendAt(trackPos, 5)- (speed / 50);
                }
            } else {
                if (slideFrames == 0) {
                    position -= RaceScreen.track.bendAt(trackPos, 5) + speed / 50;
                }
            }
        }
        // Runs even on straights, so the off-road speed penalty applies on every call.
        clampPosition();
    }

    /**
     * The intent is always the full level 4; asking for the side opposite the current steerDir, or
     * passing any other value, only decays steering.
     */
    public void steer( int direction) {
        if (direction == -1 && steerDir != 1) {
            steerIntent = 4;
            stepSteerLevel();
            steerDir = -1;
        } else if (direction == 1 && steerDir != -1) {
            steerIntent = 4;
            stepSteerLevel();
            steerDir = 1;
        } else {
            decaySteer();
        }
    }

    public void updateSteering() {
      // Looks 6 tiles ahead and aims position at 40 on positive bends and -40 on negative ones,
      // the opposite way to the push in applySideForce, decaying once past that mark.
      if (RaceScreen.track.bendAt(trackPos, 6) != 0 ) {
            if (RaceScreen.track.bendAt(trackPos, 6) > 0) {
                if (position < 40 && steerDir != -1) {
                    setSteerIntent(40);
                    stepSteerLevel();
                    steerDir = 1;
                } else {
                    decaySteer();
                }
            } else if (RaceScreen.track.bendAt(trackPos, 6) < 0) {
                if (position > (-40) && steerDir != 1) {
                    setSteerIntent(-40);
                    stepSteerLevel();
                    steerDir = -1;
                } else {
                    decaySteer();
                }
            }
        } else {
            steerTowardTarget();
        }
    }

    private void steerTowardTarget() {
        // The ±1 dead zone around targetX keeps the car from swinging across the target; inside it
        // steering decays.
        if (position - 1 > targetX && steerDir != 1) {
            setSteerIntent(targetX);
            stepSteerLevel();
            steerDir = -1;
        } else if (position + 1 < targetX && steerDir != -1) {
            setSteerIntent(targetX);
            stepSteerLevel();
            steerDir = 1;
        } else {
            decaySteer();

            // Increase idle count and potentially pick new target
            idleCount += Math.abs((random.nextInt() % 4));
            if (idleCount > 75) {
                pickNewTarget( 0);
            }
        }
    }

    /**
     * Maps the distance d to an intent: 2 to 4 gives 1, other values under 15 (including 0 and 1)
     * give 2, 15 to 29 give 3, 30 to 59 give 4, and 60 or more keeps the previous intent. E.g.
     * position 12 aiming at 40 is d 28, intent 3.
     */
    private void setSteerIntent( int targetPosition) {
        if (targetPosition > position) {
            if ((targetPosition - position) < 5 && (targetPosition - position) > 1) {
                steerIntent = 1;
            } else if ((targetPosition - position) < 15) {
                steerIntent = 2;
            } else if ((targetPosition - position) < 30) {
                steerIntent = 3;
            } else if ((targetPosition - position) < 60) {
                steerIntent = 4;
            }
        } else {
            if ((position - targetPosition) < 5 && (position - targetPosition) > 1) {
                steerIntent = 1;
            } else if ((position - targetPosition) < 15) {
                steerIntent = 2;
            } else if ((position - targetPosition) < 30) {
                steerIntent = 3;
            } else if ((position - targetPosition) < 60) {
                steerIntent = 4;
            }
        }
    }

    private void clampPosition() {
        if (position < -45 || position > 45) {
            speed--;
        }

        if (position <= -50) {
            reduceSpeed();
            position = -40;
        }

        if (position >= 50) {
            reduceSpeed();
            position = 40;
        }
    }

    /**
     * E.g. 120 becomes 105 and 70 becomes 60; anything under 60, even under 10, becomes 10.
     */
    private void reduceSpeed() {
        if (speed >= 150) {
            speed -= 20;
        } else if (speed >= 100) {
            speed -= 15;
        } else if (speed >= 60) {
            speed -= 10;
        } else {
            speed = 10;
        }
    }

    public void applySlide() {
        if (slideFrames != 0) {
            if (slideFrames < 0) {
                // E.g. slideFrames -6 at speed 120 moves position by -(3 + 2) = -5 and leaves -5,
                // so the push fades as the count nears 0. This branch only counts up, so the
                // positive branch below cannot run in the same call.
                position -= (Math.abs(slideFrames / 2) + (speed / 60));
                slideFrames++;
            }
            if (slideFrames > 0) {
                position += (slideFrames / 2) + (speed / 60);
                slideFrames--;
            }
            // Intent 0 winds steering down during a slide; stepSteerLevel skips applySteerForce
            // while slideFrames is still nonzero.
            steerIntent = 0;
            stepSteerLevel();
        }

        if (boostFrames != 0) {
            // Negative boostFrames only count back to 0. Positive ones, e.g. 3 with difficulty 2,
            // add 3 to position and 4 to speed this call; position is not clamped here.
            if (boostFrames < 0) {
                boostFrames++;
            }
            if (boostFrames > 0) {
                position += boostFrames;
                speed += 2 + difficulty;
                boostFrames--;
            }
        }
    }

    /**
     * steerStep counts calls; steerLevel moves one toward steerIntent when steerStep reaches 5 -
     * difficulty, so difficulty 3 changes every 3rd call and difficulty 1 every 5th. The force
     * below is applied on every call, not only on changes, and steerStep is shared with
     * decaySteer.
     */
    private void stepSteerLevel() {
        if (steerLevel != steerIntent) {
            if (steerLevel > steerIntent) {
                if (steerStep >= (5 - difficulty)) {
                    steerLevel--;
                    steerStep = 0;
                } else {
                    steerStep++;
                }
            } else if (steerLevel < steerIntent) {
                if (steerStep >= (5 - difficulty)) {
                    steerLevel++;
                    steerStep = 0;
                } else {
                    steerStep++;
                }
            }
        }
        if (slideFrames == 0) {
            applySteerForce();
        }
    }

    /**
     * Move and speed cost per level: 1 gives 1 and 0, 2 gives 1+difficulty and 1, 3 gives
     * 2+difficulty and 3, 4 gives 3+difficulty and 5; e.g. level 4 at difficulty 2 moves 5 columns
     * for 5 speed.
     */
    private void applySteerForce() {
        if (steerLevel == 1) {
            position += 1 * steerDir;
        } else if (steerLevel == 2) {
            position += (1 + difficulty) * steerDir;
            speed--;
        } else if (steerLevel == 3) {
            position += (2 + difficulty) * steerDir;
            speed -= 3;
        } else if (steerLevel == 4) {
            position += (3 + difficulty) * steerDir;
            speed -= 5;
        }
    }

    /**
     * Decay waits only (5 - difficulty) / 2 steps, so steering unwinds faster than it builds:
     * difficulty 1 waits for steerStep 2, difficulty 2 or 3 for 1, difficulty 4 not at all.
     */
    private void decaySteer() {
        if (steerLevel > 0) {
            if (steerStep >= ((5 - difficulty) / 2)) {
                steerLevel--;
                steerStep = 0;
            } else {
                steerStep++;
            }
        } else {
            steerDir = 0;
            steerLevel = 0;
        }
    }

    public void accelerate() {
        // Limit maximum speed to 150
        int maxSpeed = 150;

        // Gains per call are tiered 4, 5, 3, 2, 1, e.g. 15 reaches 43 after 7 calls; nothing is
        // added at 150 or more, though a boost in applySlide can raise speed past it.
        if (speed < 15) {
            // Minimum speed
            speed = 15;
        } else if (speed < 40) {
            speed += 4;
        } else if (speed < 70) {
            speed += 5;
        } else if (speed < 100) {
            speed += 3;
        } else if (speed < 130) {
            speed += 2;
        } else if (speed < maxSpeed) {
            // Gradual acceleration with cap at maxSpeed
            speed += 1;
        }
    }
}
