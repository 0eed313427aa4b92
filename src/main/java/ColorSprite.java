/*
 * Animates a burst of fading particles inside the sprite's bounds, with every position taken from
 * the bounds' centre. tick fills free slots only on a tick where spawnRequested is set, then moves
 * each live particle with gravity and damping and shrinks its life by decay. paint draws each live
 * particle as a pixel, adding a small plus or cross while its pulsing brightness is above 1500.
 * Positions and velocities are in thousandths of a pixel. updatedThisTick stays true after a tick
 * that found no spawned or live particle, and while it is true neither method touches particles.
 */
import javax.microedition.lcdui.Graphics;

//****************************************************************************************

public final class ColorSprite extends Sprite {
	public ColorSprite(Rect screenBounds) {
		super(screenBounds);
		type = 5;
		super.visible = true;
		initParticles(20);
	}

	public ColorSprite(Rect screenBounds, int particleCount) {
		super(screenBounds);
		type = 5;
		super.visible = true;
		initParticles(particleCount);
	}

	public boolean updatedThisTick;
//****************************************************************************************

	private void initParticles(int maxParticles) {
		updatedThisTick = false;
		angle = 0;
		// angleStep both advances angle each tick and scales each move: at 180 a particle travels
		// 180/1000 of its velocity per tick.
		angleStep = 180;
		baseSpeed = 5;
		// Each tick life is multiplied by decay/1000; at 930 a particle starting at 1800 drops
		// below 400, and dies, after about 21 ticks.
		decay = 930;
		this.maxParticles = maxParticles;
		gravity = 0;
		baseLife = 1800;
		colorIndex = 0;
		radius = 15;
		paletteSize = 30;
		count = maxParticles;

		offsetX = new int[maxParticles];
		offsetY = new int[maxParticles];
		velocityX = new int[maxParticles];
		velocityY = new int[maxParticles];
		phase = new int[maxParticles];
		life = new int[maxParticles];
		alive = new boolean[maxParticles];
		starShape = new int[maxParticles];

		for (int i = 0; i < maxParticles; ++i)
			alive[i] = false;

		palette = new int[paletteSize];
		// The default palette runs from red to near yellow with green = 255*i/30, so entry 15 is
		// 0xff7f00.
		for (int i = 0; i < paletteSize; i++)
			palette[i] = 0x00ff0000 + (0xff * i / paletteSize << 8);

	}

//****************************************************************************************

	public final void setGradient(int rgb1, int rgb2) {
		short r1 = (short) ((rgb1 & 0x00ff0000) >> 16);
		short g1 = (short) ((rgb1 & 0x0000ff00) >> 8);
		short b1 = (short) (rgb1 & 0x000000ff);
		short r2 = (short) ((rgb2 & 0x00ff0000) >> 16);
		short g2 = (short) ((rgb2 & 0x0000ff00) >> 8);
		short b2 = (short) (rgb2 & 0x000000ff);
		for (int i = 0; i < paletteSize; i++) {
			// Linear per channel: entry 0 is exactly rgb1 and the last entry stops one step short
			// of rgb2; red 0 to 255 over 30 entries gives 127 at entry 15.
			int red = r1 + (r2 - r1) * i / paletteSize;
			int green = g1 + (g2 - g1) * i / paletteSize;
			int blue = b1 + (b2 - b1) * i / paletteSize;
			palette[i] = (red << 16) | (green << 8) | blue;
		}
	}

//****************************************************************************************

	public final void addDirtyRect(Rect area) {
		// The area is ignored; any dirty region marks the whole sprite for redraw.
		needsRedraw = true;
	}

	//****************************************************************************************

	// Moving particle positions.
	public int[] offsetX;
	public int[] offsetY;

	// Particle velocities.
	public int[] velocityX;
	public int[] velocityY;

	// Particle angles
	public int[] phase;

	// Particle lifetimes.
	public int[] life;

	public boolean alive[];

	// Rate of brightening or dimming
	public int decay;

	// Spawning position
	public int centerX;
	public int centerY;

	// Particle star shape: plus or cross.
	public int[] starShape;

	// Particles to generate per cycle
	public int maxParticles;

	// Particle gravity strength
	public int gravity;

	// Particle spawning radius
	public int radius;
	
	public int angle;

	public int angleStep;

	// Color palette
	public int[] palette;
	public int paletteSize;

	// Particles to tick
	public int count;

	// Particle gradient color chunk index
	public int colorIndex;

	// Particle spawn speed
	public int baseSpeed;

	// Base particle lifetime
	public int baseLife;

	// New particles are spawned only on the tick after this is set.
	public boolean spawnRequested;

	/**
	 * Sine scaled by 1000 in 5-degree steps: entry n is for 5n degrees, so entry 18 is 1000.
	 */
	public static final short[] sineTable = { 0, 87, 174, 259, 342, 423, 500, 574, 643, 707, 766, 819, 866, 906, 940,
			966, 985, 996, 1000, 996, 985, 966, 940, 906, 866, 819, 766, 707, 643, 574, 500, 423, 342, 259, 174, 87, 0,
			-87, -174, -259, -342, -423, -500, -574, -643, -707, -766, -819, -866, -906, -940, -966, -985, -996, -1000,
			-996, -985, -966, -940, -906, -866, -819, -766, -707, -643, -574, -500, -423, -342, -259, -174, -87 };

	//****************************************************************************************

	public final void paint(Graphics g) {
		int x, y;
		int lifePulse;
		int screenZoom = 1000;
		int lifeLevel;

		g.setClip(bounds.left, bounds.top, bounds.width(), bounds.height());

		g.translate(bounds.left + bounds.width() / 2, bounds.top + bounds.height() / 2);
		if (!updatedThisTick) {
			for (int i = 0; i < count; ++i) {
				if (alive[i]) {
					// phase 0 to 14 makes each particle pulse at its own rate, and 1500 plus the
					// sine keeps lifePulse within 500 to 2500. Example: life 1800 at sine 0 gives
					// lifeLevel 2700.
					int particleAngle = angle * phase[i] / 1000;
					lifePulse = 1500 + sin(particleAngle);
					lifeLevel = life[i] * lifePulse / 1000;
					x = centerX + offsetX[i] / screenZoom;
					y = centerY + offsetY[i] / screenZoom;
					if (lifeLevel > 1500) { // Start drawing star?
						// For lifeLevel 2700 this gives 2200, so halfDiag is 2, and colour 108
						// wraps to palette entry 18.
						lifePulse = lifeLevel - 500; // Shine decreases earlier, so star appears smaller
						colorIndex = 40 * lifeLevel / 1000;
						colorIndex %= paletteSize;
						g.setColor(palette[colorIndex]);
						int halfDiag = lifePulse / 1000;
						if (starShape[i] == 0) {
							g.fillRect(x - halfDiag, y, 2 * halfDiag, 1);
							g.fillRect(x, y - halfDiag, 1, 2 * halfDiag);
						} else {
							// Draw line from top corners to bottom corners
							g.drawLine(x - halfDiag, y - halfDiag, x + halfDiag, y + halfDiag);
							g.drawLine(x + halfDiag, y - halfDiag, x - halfDiag, y + halfDiag);
						}
					}
					// The centre pixel's colour is 100*lifeLevel wrapped to the palette, so 2700
					// picks entry 0.
					colorIndex = 100 * lifeLevel;
					colorIndex %= paletteSize;
					g.setColor(palette[colorIndex]);

					g.fillRect(x, y, 1, 1);
				}
			}
		}
		// Resets the translation to zero, undoing the centring and any offset that was in place
		// before paint.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
	}

//****************************************************************************************

	public final void tick() {
		int spawnAngle;
		int spawnSpeed;
		angle += angleStep;
		int spawnedTotal = 0;
		boolean needDraw = false;

		if (!updatedThisTick) {
			updatedThisTick = true;
			for (int i = 0; i < count; ++i) {
				// A spawn needs a request this tick, a free slot and fewer than maxParticles
				// spawned in this pass; a new particle first moves on the next tick.
				if (spawnedTotal < maxParticles && !alive[i] && spawnRequested) { // Spawn particle
					// Masking keeps the random value non-negative before %, which gives an angle
					// of 0 to 359 and a speed factor of 0 to 999.
					spawnAngle = (MathUtil.random() & 0x00ffffff) % 360;
					spawnSpeed = baseSpeed * ((MathUtil.random() & 0x00ffffff) % 1000);
					offsetX[i] = radius * cos(spawnAngle);
					offsetY[i] = radius * sin(spawnAngle);
					velocityX[i] = spawnSpeed * cos(spawnAngle) / 1000;
					velocityY[i] = spawnSpeed * sin(spawnAngle) / 1000;
					// Life is baseLife times 0.25 to 1.249, so 450 to 2248 for 1800; the shape
					// below is 0 for two thirds of particles.
					life[i] = baseLife * (250 + (MathUtil.random() & 0x00ffffff) % 1000) / 1000;
					phase[i] = (MathUtil.random() & 0x00ffffff) % 15;
					starShape[i] = (MathUtil.random() & 0x00ffffff) % 1500 / 1000;
					alive[i] = true;

					++spawnedTotal;

					updatedThisTick = false;
					needDraw = true;
				} else if (alive[i]) {
					updatedThisTick = false;
					velocityY[i] += gravity;
					velocityX[i] = velocityX[i] * 969 / 1000;
					velocityY[i] = velocityY[i] * 969 / 1000;
					offsetX[i] += angleStep * velocityX[i] / 1000;
					offsetY[i] += angleStep * velocityY[i] / 1000;
					life[i] = life[i] * decay / 1000;
					if (life[i] < 400)
						alive[i] = false;
					needDraw = true;
				}
			}
			if (needDraw)
				requestRepaint(MAX_Z);
		}
		// A spawn request lasts one tick, whether or not anything spawned.
		spawnRequested = false;
	}

//****************************************************************************************

	private static int sin(int angle) {
		while (angle < 0)
			angle += 360;
		// angle/5 truncates, so 92 reads the 90-degree entry; % wraps angles of 360 and up.
		return sineTable[angle / 5 % sineTable.length];
	}

	private static int cos(int angle) {
		// cos(180) reads sin(-90), which is lifted to 270 and gives -1000.
		return sin(90 - angle);
	}

	//****************************************************************************************

}
