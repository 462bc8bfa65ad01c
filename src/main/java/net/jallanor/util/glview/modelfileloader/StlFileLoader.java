/*
 * Loads an ASCII STL file into an MFLModel by reading it twice through one buffered reader. The
 * first pass counts endfacet lines and all lines to size the vertex array. After a reset to the
 * mark, the second pass fills x, y, z floats for each facet vertex and reports progress. Each
 * facet becomes one triangle with its own three vertices, and a single root group lists every
 * triangle; any failure yields null.
 */
package net.jallanor.util.glview.modelfileloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;

import net.jallanor.util.develop.Debug;

public class StlFileLoader {
	public static MFLModel load(String szFilePath, OnProgressListener listener) {
		File file = new File(szFilePath);
		// File.length also gives zero for a missing file, so that case returns null before any
		// reader is opened.
		long lSize = file.length();
		if (0 == lSize)
			return null;

		try {
			BufferedReader reader = new BufferedReader(new FileReader(szFilePath));
			// mark the start so the file can be read a second time after counting
			reader.mark((int) lSize);
			int[] aiCntTriangle = new int[1];
			int[] aiCntLine = new int[1];
			if (!parse_first(reader, aiCntTriangle, aiCntLine))
				return null;
			int iCntTriangle = aiCntTriangle[0];
			// A file with no endfacet tokens has no triangles, so null is returned instead of an
			// empty model.
			if (iCntTriangle == 0)
				return null;
			int iCntLine = aiCntLine[0];
			// Each facet has three vertices of three floats each, so 100 facets give 900 floats.
			int iCntFloat = iCntTriangle * 9;
			float[] af3Vertex = new float[iCntFloat];
			reader.reset();
			if (!parse_second(reader, af3Vertex, iCntLine, listener)) {
				return null;
			}
			reader.close();
			MFLModel model = new MFLModel();
			model.iCountVertex = iCntFloat / 3;
			model.af3Vertex = af3Vertex;
			model.iCountTriangle = model.iCountVertex / 3;
			model.aIndexedTriangle = new MFLIndexedTriangle[model.iCountTriangle];
			for (int i = 0; i < model.iCountTriangle; i++) {
				model.aIndexedTriangle[i] = new MFLIndexedTriangle();
				// Indices are stored as int, so they stay valid for large vertex counts.
				model.aIndexedTriangle[i].i3IndexVertex[0] = (i*3+0);
				model.aIndexedTriangle[i].i3IndexVertex[1] = (i*3+1);
				model.aIndexedTriangle[i].i3IndexVertex[2] = (i*3+2);
			}
			model.iCountNormal = 0;
			model.af3Normal = null;
			model.aMaterial = null;
			// One unnamed root group holds every triangle in file order.
			model.groupRoot = new MFLGroup("");
			model.groupRoot.iCountTriangle = model.iCountTriangle;
			model.groupRoot.aiIndexTriangle = new int[model.groupRoot.iCountTriangle];
			for (int i = 0; i < model.groupRoot.iCountTriangle; i++) {
				model.groupRoot.aiIndexTriangle[i] = i;
			}
			return model;
		} catch (Exception e) {
			Debug.Develop("StlFileLoader", "load error : "+e);
			return null;
		}
	}

	// counts the facets and the lines of the file
	private static boolean parse_first(BufferedReader reader, int[] nTriangleCount, int[] iCntLine) {
		if (nTriangleCount == null || iCntLine == null) {
			return false;
		}
		int nLineCount = 0;
		nTriangleCount[0] = 0;
		iCntLine[0] = 0;

		try {
			while (true) {
				// The counter rises before each read, including the final read that returns null,
				// so a three-line file yields 4.
				++nLineCount;
				String line = reader.readLine();
				if (line == null) {
					break;
				} else {
					StringTokenizer st = new StringTokenizer(line, ", \t\r\n");
					if (!st.hasMoreTokens())
						continue;

					String token = st.nextToken();

					// Only the first token of a line is checked, so each endfacet line counts one
					// triangle.
					if (token.equalsIgnoreCase("endfacet"))
						++nTriangleCount[0];
				}
			}
			iCntLine[0] = nLineCount;
			return true;
		} catch (Exception e) {
			Debug.Develop("LoaderStlFile", "parse_first error : " + e);
			return false;
		}
	}

	private static boolean parse_second(BufferedReader reader, float[] pVertexArray, int iCountTotal, OnProgressListener listener) {
		if (pVertexArray == null) return false;
		int iCntIndex = 0;
		int nVertexIndex = 0;
		int nTriangleIndex = 0;
		try {
			while (true) {
				if (listener!=null && 0 == iCntIndex%100) {
					listener.onProgress(iCntIndex, iCountTotal);
				}
				++iCntIndex;
				String line = reader.readLine();
				if (line == null) {
					break;
				} else {
					StringTokenizer st = new StringTokenizer(line, ", \t\r\n");
					if (!st.hasMoreTokens())
						continue;

					String token = st.nextToken();

					if (token.equalsIgnoreCase("vertex")) {

						// Vertices beyond the third within one facet are ignored.
						if (3 <= nVertexIndex) {
							continue;
						}
						// Each facet owns nine floats, so triangle 2, vertex 1 starts at 2*9 + 1*3
						// = 21.
						int iStart = nTriangleIndex * 3 * 3 + nVertexIndex * 3;
						int iCntFloat = 0;
						// A missing coordinate or an unparsable number throws, and the catch turns
						// that into a false result.
						pVertexArray[iStart + iCntFloat++] = Float.valueOf(st.nextToken());
						pVertexArray[iStart + iCntFloat++] = Float.valueOf(st.nextToken());
						pVertexArray[iStart + iCntFloat++] = Float.valueOf(st.nextToken());

						nVertexIndex++;

					} else if (token.equalsIgnoreCase("facet")) {
						nVertexIndex = 0;
						continue;

					} else if (token.equalsIgnoreCase("endfacet")) {
						++nTriangleIndex;
						continue;

					} else if (token.equalsIgnoreCase("solid")) {

					}
				}
			}
			return true;
		} catch (Exception e) {
			Debug.Develop("LoaderStlFile", "parse_second error : " + e);
		}
		return false;
	}
}
