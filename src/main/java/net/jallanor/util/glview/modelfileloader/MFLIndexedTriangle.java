/*
 * Holds a triangle's three vertex indices and three normal indices, each -1 until set.
 */
package net.jallanor.util.glview.modelfileloader;

public class MFLIndexedTriangle {
        public int[] i3IndexVertex = {
                -1, -1, -1
        };

        public int[] i3IndexNormal = {
                -1, -1, -1
        };
    }
