/*
 * Keeps a flat key/value map as one JSON object in a single file. The constructor loads the file
 * or, if it cannot be read or parsed, writes an empty object to it. Each getter rereads the whole
 * file and adopts it when the read succeeds, falling back to 0 or an empty string when the key is
 * missing or holds an incompatible value. Each put or remove changes the in-memory object and then
 * rewrites the full file.
 */
package net.jallanor.util.data;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import net.jallanor.util.develop.Debug;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyValueData {
	private String mFilePath;
	private JSONObject mJsonData;

	public KeyValueData(String filePath) {
		mFilePath = filePath;
		mJsonData = readJsonFile(mFilePath);

		if(mJsonData == null) {
			mJsonData = new JSONObject();
			writeJsonFile(mFilePath, mJsonData);
		}
	}

	/**
	 * Reads the file in one call into a buffer sized by available() and decodes it with the
	 * platform default charset. Returns null when the file is missing, unreadable or not valid
	 * JSON.
	 */
	private JSONObject readJsonFile(String filePath) {
		JSONObject jsonObject = null;
		try
		{
			FileInputStream fis = new FileInputStream(filePath);
			int size = fis.available();
			byte[] buffer = new byte[size];
			fis.read(buffer);
			fis.close();
			String jsonStr = new String(buffer);
			jsonObject = new JSONObject(jsonStr);
		}
		catch (FileNotFoundException e) {
			Debug.Exception(e);
		} catch (IOException e) {
			Debug.Exception(e);
		} catch (JSONException e) {
			Debug.Exception(e);
		}

		return jsonObject;
	}

	/**
	 * Replaces the file contents with the serialised object; I/O failures are not reported to the
	 * caller.
	 */
	private void writeJsonFile(String filePath, JSONObject jsonObject) {
		try {
			File file = new File(filePath);
			FileWriter fileWriter = new FileWriter(file);
			BufferedWriter bufWriter = new BufferedWriter(fileWriter);
			PrintWriter printWriter = new PrintWriter(bufWriter);
			printWriter.write(jsonObject.toString());
			printWriter.flush();
			printWriter.close();
		} catch (IOException e) {

		}
	}

	public int getInt(String key) {
		int result = 0;
		try {
			// If the file becomes unreadable, the in-memory data is kept.
			JSONObject fileData = readJsonFile(mFilePath);
			if(fileData != null) {
				mJsonData = fileData;
				// A missing key or a value that is not numeric throws JSONException, and the
				// result stays 0.
				result = mJsonData.getInt(key);
			}
		} catch (JSONException e) {

		}
		return result;
	}

	public long getLong(String key) {
		long result = 0;
		try {
			JSONObject fileData = readJsonFile(mFilePath);
			if(fileData != null) {
				mJsonData = fileData;
				result = mJsonData.getLong(key);
			}
		} catch (JSONException e) {

		}
		return result;
	}

	public String getString(String key) {
		String result = "";
		try {
			JSONObject fileData = readJsonFile(mFilePath);
			if(fileData != null) {
				mJsonData = fileData;
				result = mJsonData.getString(key);
			}
		} catch (JSONException e) {

		}
		return result;
	}

	public void putInt(String key, int data) {
		try {
			// Writes start from the in-memory object, not a fresh read, so keys changed in the
			// file since the last read get overwritten.
			mJsonData.put(key, data);
			writeJsonFile(mFilePath, mJsonData);
		} catch (JSONException e) {

		}
	}

	public void putLong(String key, long data) {
		try {
			mJsonData.put(key, data);
			writeJsonFile(mFilePath, mJsonData);
		} catch (JSONException e) {

		}
	}

	public void putString(String key, String data) {
		try {
			mJsonData.put(key, data);
			writeJsonFile(mFilePath, mJsonData);
		} catch (JSONException e) {

		}
	}

	public void removeKey(String key) {
		// Removing a key that is not present changes nothing, but the file is still rewritten.
		mJsonData.remove(key);
		writeJsonFile(mFilePath, mJsonData);
	}
}
