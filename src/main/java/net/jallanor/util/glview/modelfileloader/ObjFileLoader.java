/*
 * Parses a Wavefront OBJ text file into an MFLModel. The whole file is read into memory first, and
 * then each line is dispatched on its first token. Vertices and normals collect in lists, and
 * faces become triangles that index into those lists. Group, object and material lines open new
 * groups, each recording the triangle indices that belong to it. An mtllib line loads its
 * materials at that point, so usemtl only finds materials from libraries named earlier in the
 * file. At the end the lists become flat arrays, and the groups are chained through groupNext.
 */
package net.jallanor.util.glview.modelfileloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import net.jallanor.util.develop.Debug;

/**
 * Has only static methods and keeps no state between calls.
 */
public class ObjFileLoader {
	/**
	 * Reads v, vn, f (polygons split into a fan of triangles), g/o, usemtl and mtllib. Normals are
	 * kept only when every face corner has one. Returns null on error or when there is no triangle.
	 */
	public static MFLModel load(String szFilePath, OnProgressListener listener) {
		File file = new File(szFilePath);
		try {
			ArrayList<String> lines = new ArrayList<String>();
			// Reading every line into a list first gives the total line count that the progress
			// listener is passed.
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
			reader.close();

			ArrayList<float[]> vertices = new ArrayList<float[]>();
			ArrayList<float[]> normals = new ArrayList<float[]>();
			ArrayList<MFLIndexedTriangle> triangles = new ArrayList<MFLIndexedTriangle>();
			ArrayList<MFLMaterial> materials = new ArrayList<MFLMaterial>();
			ArrayList<MFLGroup> groups = new ArrayList<MFLGroup>();
			// triangle indices of each group, in the order of groups
			ArrayList<ArrayList<Integer>> groupTriangles = new ArrayList<ArrayList<Integer>>();
			// A nameless first group takes the faces that come before any g or o line; it stays at
			// the head of the chain even when empty.
			MFLGroup group = new MFLGroup("");
			groups.add(group);
			groupTriangles.add(new ArrayList<Integer>());
			// Cleared by the first face corner that has no normal; a single such corner drops the
			// normals from the whole model.
			boolean bAllNormal = true;

			for (int iLine = 0; iLine < lines.size(); iLine++) {
				if (listener != null && 0 == iLine % 100) {
					listener.onProgress(iLine, lines.size());
				}
				line = lines.get(iLine);
				StringTokenizer st = new StringTokenizer(line, " \t\r\n");
				if (!st.hasMoreTokens())
					continue;
				String token = st.nextToken();
				// Everything after the keyword, trimmed, so names containing spaces are kept
				// whole; for "usemtl  red  " this is "red".
				String rest = line.trim().substring(token.length()).trim();

				if (token.equals("v")) {
					// A v line with fewer than three numbers throws, and the catch below turns
					// that into a null result; extra numbers after the third are ignored.
					vertices.add(readFloat3(st));
				} else if (token.equals("vn")) {
					normals.add(readFloat3(st));
				} else if (token.equals("f")) {
					ArrayList<int[]> corners = new ArrayList<int[]>();
					while (st.hasMoreTokens()) {
						// v, v/t, v//n or v/t/n
						String[] parts = st.nextToken().split("/");
						// A texture index in the middle part is read past and dropped.
						int iNormal = -1;
						// "1//3" splits into "1", "" and "3", so parts[2] holds the normal; "1/2"
						// gives only two parts, and that corner gets -1.
						if (parts.length > 2 && parts[2].length() > 0) {
							// The normal index is resolved against the normals read so far, so -1
							// means the last vn line above this face.
							iNormal = toIndex(parts[2], normals.size());
						}
						corners.add(new int[] { toIndex(parts[0], vertices.size()), iNormal });
					}
					// Fan triangulation around the first corner: a quad a, b, c, d becomes (a, b,
					// c) and (a, c, d). A face with fewer than three corners gives no triangle.
					for (int i = 1; i + 1 < corners.size(); i++) {
						MFLIndexedTriangle triangle = new MFLIndexedTriangle();
						int[][] tri = { corners.get(0), corners.get(i), corners.get(i + 1) };
						for (int i3 = 0; i3 < 3; i3++) {
							triangle.i3IndexVertex[i3] = tri[i3][0];
							triangle.i3IndexNormal[i3] = tri[i3][1];
							if (tri[i3][1] < 0)
								bAllNormal = false;
						}
						// The triangle's index is its position in triangles before it is added,
						// and it goes to the most recently opened group.
						groupTriangles.get(groups.size() - 1).add(triangles.size());
						triangles.add(triangle);
					}
				} else if (token.equals("g") || token.equals("o")) {
					MFLGroup next = new MFLGroup(rest);
					// A new group inherits the current material until a usemtl line changes it.
					next.iIndexMaterial = group.iIndexMaterial;
					group = next;
					groups.add(group);
					groupTriangles.add(new ArrayList<Integer>());
				} else if (token.equals("usemtl")) {
					// A group has one material, so a change after its first triangle starts a new
					// group of the same name.
					if (!groupTriangles.get(groups.size() - 1).isEmpty()) {
						group = new MFLGroup(group.strName);
						groups.add(group);
						groupTriangles.add(new ArrayList<Integer>());
					}
					// An unknown name falls back to material 0. The loop never stops early, so
					// with duplicate names the last match wins.
					group.iIndexMaterial = 0;
					for (int i = 0; i < materials.size(); i++) {
						if (materials.get(i).strName.equals(rest)) {
							group.iIndexMaterial = i;
						}
					}
				} else if (token.equals("mtllib")) {
					// The library path is taken relative to the folder that holds the OBJ file.
					loadMtl(new File(file.getParentFile(), rest), materials);
				}
			}
			// A file that has vertices but no face yields null, the same as a failed read.
			if (triangles.isEmpty())
				return null;

			MFLModel model = new MFLModel();
			model.iCountVertex = vertices.size();
			model.af3Vertex = toFloatArray(vertices);
			// When the normals are dropped, the triangles still carry the normal indices they were
			// parsed with, including -1 for corners that had none.
			if (bAllNormal && !normals.isEmpty()) {
				model.iCountNormal = normals.size();
				model.af3Normal = toFloatArray(normals);
			} else {
				model.iCountNormal = 0;
				model.af3Normal = null;
			}
			model.iCountTriangle = triangles.size();
			model.aIndexedTriangle = triangles.toArray(new MFLIndexedTriangle[triangles.size()]);
			// null, not an empty array, when no library was read or a library had no newmtl.
			model.aMaterial = materials.isEmpty() ? null : materials.toArray(new MFLMaterial[materials.size()]);

			// link the groups; a group without triangles keeps a null index array
			for (int i = 0; i < groups.size(); i++) {
				MFLGroup g = groups.get(i);
				ArrayList<Integer> list = groupTriangles.get(i);
				g.iCountTriangle = list.size();
				if (!list.isEmpty()) {
					g.aiIndexTriangle = new int[list.size()];
					for (int j = 0; j < list.size(); j++) {
						g.aiIndexTriangle[j] = list.get(j);
					}
				}
				// The last group's groupNext is not assigned here.
				if (i + 1 < groups.size()) {
					g.groupNext = groups.get(i + 1);
				}
			}
			model.groupRoot = groups.get(0);
			return model;
		} catch (Exception e) {
			// Every exception ends here, so a malformed number or a short v line gives null
			// instead of propagating.
			Debug.Develop("ObjFileLoader", "load error : " + e);
			return null;
		}
	}

	// OBJ indices start at 1; a negative one counts back from the last element read so far
	private static int toIndex(String s, int iCount) {
		int i = Integer.parseInt(s);
		// Example: with 10 elements read, "3" gives 2 and "-1" gives 9.
		return i < 0 ? iCount + i : i - 1;
	}

	private static float[] readFloat3(StringTokenizer st) {
		return new float[] {
				Float.valueOf(st.nextToken()), Float.valueOf(st.nextToken()), Float.valueOf(st.nextToken())
		};
	}

	private static float[] toFloatArray(ArrayList<float[]> list) {
		// Flattens the [x, y, z] entries in order, so two vertices become x0 y0 z0 x1 y1 z1.
		float[] af3 = new float[list.size() * 3];
		for (int i = 0; i < list.size(); i++) {
			System.arraycopy(list.get(i), 0, af3, i * 3, 3);
		}
		return af3;
	}

	/**
	 * Adds the materials of a .mtl file (newmtl, Ka, Kd, Ks, Ns). A missing file leaves the model
	 * without its materials.
	 */
	private static void loadMtl(File file, ArrayList<MFLMaterial> materials) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			// Stays null until the first newmtl, so any lines before it are skipped by the branch
			// below.
			MFLMaterial material = null;
			String line;
			while ((line = reader.readLine()) != null) {
				StringTokenizer st = new StringTokenizer(line, " \t\r\n");
				if (!st.hasMoreTokens())
					continue;
				String token = st.nextToken();
				if (token.equals("newmtl")) {
					material = new MFLMaterial();
					material.strName = line.trim().substring(token.length()).trim();
					materials.add(material);
				} else if (material == null) {
					continue;
				} else if (token.equals("Ka")) {
					// Only the first three of the four entries are set; the fourth keeps whatever
					// MFLMaterial starts with.
					System.arraycopy(readFloat3(st), 0, material.f4Ambient, 0, 3);
				} else if (token.equals("Kd")) {
					System.arraycopy(readFloat3(st), 0, material.f4Diffuse, 0, 3);
				} else if (token.equals("Ks")) {
					System.arraycopy(readFloat3(st), 0, material.f4Specular, 0, 3);
				} else if (token.equals("Ns")) {
					// .mtl allows 0..1000, GL ES only 0..128
					material.fShininess = Math.min(128f, Float.valueOf(st.nextToken()));
				}
			}
			reader.close();
		} catch (IOException e) {
			// Only IOException is caught here, so a malformed number in the .mtl file reaches
			// load's catch and the whole model fails.
			Debug.Develop("ObjFileLoader", "mtl load error : " + e);
		}
	}
}
