import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

//****************************************************************************************

public final class DataSource {
	// Each resource file is read once and kept, under its name.
	private static final Hashtable files = new Hashtable();

	// A read past the end throws, as the loader's catch blocks expect.
	public static byte readByte(int pos, byte section) {
		return load(section)[pos];
	}

	/**
	 * Copies length bytes starting at offset into dest from index 0; a range past either array
	 * throws.
	 */
	public static void readBytes(int offset, int length, byte section, byte[] dest) {
		System.arraycopy(load(section), offset, dest, 0, length);
	}

	// Section 2, the texts, has one file a language: /data/2, /data/2SP, /data/2FR.
	private static byte[] load(byte section) {
		// The language code is part of the key, so each language's texts are read and cached
		// separately.
		String name = "/data/" + section + (section == 2 ? ResourceLoader.languageCode : "");
		byte[] data = (byte[]) files.get(name);
		if (data != null)
			return data;
		try {
			InputStream in = DataSource.class.getResourceAsStream(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Stops on the first read that returns 0 or -1.
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			in.close();
			data = out.toByteArray();
		} catch (Exception exception) {
			// A missing resource gives a null stream, whose read throws, so it also ends up here.
			throw new RuntimeException("cannot read " + name + ": " + exception);
		}
		// Only a file read in full is cached; a failed read is tried again on the next call.
		files.put(name, data);
		return data;
	}
}
