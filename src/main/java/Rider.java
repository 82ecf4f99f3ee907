/**
 *bikers 
 */
public class Rider {
	int index;
	int timer;
	int velocity;
	int screenX;
	int distance;
	int lean;
	int trackPos;
	int direction;
	int turnStrength;
	int band;
	int leanImpulse,pushImpulse;
	public Rider(int i) {
		index=i;
		reset();
	}
	public void reset() {
		timer=0;
		// Java's remainder keeps the sign, so lean starts in -39..39.
		lean=MainCanvas.random.nextInt()%40;
		// Places the rider 1000..3499 ahead.
		distance=1000+Math.abs(MainCanvas.random.nextInt()%2500);
		computeScreenX();
	}
	/**
	 * drive
	 * @param spd	player's speed
	 */
	public void advance(int spd) {
		if(spd<80){									//player slower than bikers
			// Uses the previous velocity, so a new velocity takes effect on the next call.
			distance+=velocity-spd-1;
			velocity=80;
		}
		else {										//player faster than bikers
			distance+=velocity-spd-1;
			//speed sway
			velocity=spd-Math.abs(MainCanvas.random.nextInt()%25)-5;
		}
		//leaning past 60 slows the rider down
		if(lean>60||lean<-60)
			velocity-=15;
		// The rider is respawned ahead once it falls more than 1000 behind.
		if(distance<-1000)
			reset();
		computeScreenX();
	}
	/**
	 * maps distance to a screen row and wraps the track position
	 */
	public void computeScreenX() {
		trackPos=RaceScreen.car[0].trackPos;
		// Example: distance 90 gives step 3, screenX 115→109→103→97, result 120-97 = 23. Distance 0
		// gives 5, and negative distances go below 5.
		int step=distance/30;
		screenX=115;
		//step size grows with screenX, so farther riders move less per step
		while(step>0) {
			screenX-=stepFor(screenX);
			step--;
		}
		while(step<0) {
			screenX+=stepFor(screenX);
			step++;
		}
		screenX=120-screenX;
		// Wraps only once, so trackPos must already lie within one capacity of the range.
		if(trackPos>=RaceScreen.track.capacity) trackPos-=RaceScreen.track.capacity;
		if(trackPos<0) trackPos+=RaceScreen.track.capacity;
	}
	/**
	 * @param x
	 * @return	progressively faster
	 */
	private int stepFor(int x) {
		int step=1;
		if (x >= 5 && x < 15)
			step = 2;
		else if (x >= 15 && x < 30)
			step = 3;
		else if (x >= 30 && x < 50)
			step = 4;
		else if (x >= 50 && x < 75)
			step = 5;
		else if (x >= 75)
			step = 6;
		return step;
	}
	public void steer() {
		if(RaceScreen.track.bendAt(trackPos, 5)!=0) {
			// When |lean| is 50 or more and a car is present, neither branch runs and turnStrength
			// is left unchanged.
			if(RaceScreen.track.bendAt(trackPos, 5)>0&&lean>-50&&lean<50) {
				if(direction!=-1){
					direction=1;
					increaseTurn();
				}
				else
					decreaseTurn();
			}
			else if(RaceScreen.track.bendAt(trackPos, 5)<0&&lean>-50&&lean<50) {
				if(direction!=1) {
					direction=-1;
					increaseTurn();
				}
				else {
					decreaseTurn();
				}
			}
		}
		else
			decreaseTurn();
	}
	/**
	 * increase turn strength up to 2
	 */
	public void increaseTurn() {
		if(turnStrength<2) 
			turnStrength++;
	}
	/**
	 * decrease turn strength, clearing the direction once it reaches 0
	 */
	public void decreaseTurn() {
		if(turnStrength>0) 
			turnStrength--;
		else 
			direction=0;
	}
	public void settle() {
		if(leanImpulse!=0) {
			if (leanImpulse < 0) {
				// Each call moves lean by |impulse| + velocity/50 while the impulse decays by 1.
				// Impulse 3 at velocity 100 gives 5, 4, 3.
				lean -= Math.abs(leanImpulse) + velocity / 50;
				leanImpulse++;
			}
			if (leanImpulse > 0) {
				lean += leanImpulse + velocity / 50;
				leanImpulse--;
			}
		}
		if(pushImpulse!=0) {
			if (pushImpulse < 0) {
	           // A negative push only decays and never changes distance.
	           pushImpulse++;
			}
			if (pushImpulse > 0) {
				distance += pushImpulse;
				pushImpulse--;
			}
		}
		// Past ±90, lean snaps back to ±80.
		if (lean > 90)
			lean = 80;
		else if (lean < -90)
			lean = -80;
	}
}
