/*
 * Keeps app.conf as newline-separated key=value lines, matching a key as a line prefix; both
 * public methods work on the list readLines returns, which is empty when the file can't be read.
 */
package com.example.ttsupertv;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the app.conf file of key=value lines. The keys given end in '=' ("mac=").
 */
public class UpdateTest {

	private static final String TAG = "UpdateTest";

	/**
	 * Returns the value of key, or "" when the file or the key is missing.
	 */
	public static String readConfigFile(String path, String key) {
		for (String line : readLines(path)) {
			// The first line starting with key wins, and the rest of it is the value, e.g. key
			// "uid=" on the line "uid=abc" gives "abc".
			if (line.startsWith(key))
				return line.substring(key.length());
		}
		return "";
	}

	/**
	 * Replaces the line of key or appends one, creating the file.
	 */
	public static void writeConfigFileFlag(String path, String key, String value) {
		List<String> lines = readLines(path);
		int i = 0;
		while (i < lines.size() && !lines.get(i).startsWith(key))
			i++;
		// Only the first matching line is replaced, and the whole file is rewritten from the list,
		// so the other keys keep their order.
		if (i < lines.size())
			lines.set(i, key + value);
		else
			lines.add(key + value);
		try {
			FileWriter writer = new FileWriter(path);
			try {
				for (String line : lines)
					writer.write(line + "\n");
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			// A failed write is only logged; the method returns normally, and later reads see the
			// old contents.
			Log.v(TAG, "write " + path + " fail");
		}
	}

	private static List<String> readLines(String path) {
		List<String> lines = new ArrayList<String>();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(path));
			try {
				String line;
				while ((line = reader.readLine()) != null)
					lines.add(line);
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			// A missing file gives an empty list, and a read that fails partway keeps the lines
			// already read.
			Log.v(TAG, "read " + path + " fail");
		}
		return lines;
	}
}
