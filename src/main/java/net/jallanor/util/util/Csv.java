/*
 * Reads text lines from an asset file or a stream and splits each line on commas, with no handling
 * of quoted fields. The asset variants return null if the asset cannot be opened. The stream
 * variants return whatever lines were read before an IOException.
 */
package net.jallanor.util.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class Csv {
	public ArrayList<String[]> loadAssetsFile(Context context, String filename) {
		ArrayList<String[]> _csv_lines = null;
		
		// CSV ロード
		AssetManager as = context.getAssets();

		InputStream is;
		try {
			is = as.open(filename);
			_csv_lines = loadFile(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return _csv_lines;
	}
	
	public ArrayList<String[]> loadAssetsFileEndSpace(Context context, String filename) {
		ArrayList<String[]> _csv_lines = null;
		
		// CSV ロード
		AssetManager as = context.getAssets();

		InputStream is;
		try {
			is = as.open(filename);
			_csv_lines = loadFileEndSpace(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return _csv_lines;
	}
	
	public ArrayList<String[]> loadFile(InputStream is) {
		ArrayList<String[]> _csv_lines = new ArrayList<String[]>();
		// Without an explicit charset, bytes are decoded with the platform default.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line = null;

		try {
			while ((line = reader.readLine()) != null) {
				// split(",") drops trailing empty fields: "a,b,," gives [a, b]. The limit -1 in
				// loadFileEndSpace keeps them: [a, b, "", ""].
				_csv_lines.add(line.split(","));
			}
			reader.close();
		} catch (IOException e) {
		}
		return _csv_lines;
	}

	
	/**
	 * 行末の空白を読み飛ばさない
	 */
	public ArrayList<String[]> loadFileEndSpace(InputStream is) {
		ArrayList<String[]> _csv_lines = new ArrayList<String[]>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line = null;

		try {
			while ((line = reader.readLine()) != null) {
				_csv_lines.add(line.split(",", -1));
			}
			reader.close();
		} catch (IOException e) {
		}
		return _csv_lines;
	}
}
