import java.util.Random;

public final class MathUtil {
	private static final Random generator = new Random();

	// A pseudo-random int over the whole int range.
	public static int random() {
		return generator.nextInt();
	}
}
