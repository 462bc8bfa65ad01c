/*
 * Rotates a 3D float vector about the X, Y or Z axis. Each rotation method fills a 3x3 rotation
 * matrix in row-major order for an angle in radians, and Multi then computes the matrix-vector
 * product.
 */
package net.jallanor.util.util;

public class MatrixUtil {
    public static float [] Multi(float [] m, float [] v) {
        // Anything other than a 9-element matrix and a 3-element vector gives null, and the
        // rotation methods return that null as it is.
        if ( m.length == 9 && v.length == 3 ){
            return new float [] {
                    m[0] * v[0] + m[1] * v[1] + m[2] * v[2],
                    m[3] * v[0] + m[4] * v[1] + m[5] * v[2],
                    m[6] * v[0] + m[7] * v[1] + m[8] * v[2]
            };
        }else{
            return null;
        }
    }

    // X軸arround
    public static float [] RotationX(float aAlfa, float [] v) {
        float Rx[];
        Rx = new float[9];
        Rx[0]=1f;
        Rx[1]=0f;
        Rx[2]=0f;
        Rx[3]=0f;
        Rx[4]= (float) Math.cos(aAlfa);
        Rx[5]= (float)(Math.sin(aAlfa) * (-1));
        Rx[6]=0f;
        Rx[7]= (float) Math.sin(aAlfa);
        Rx[8]= (float) Math.cos(aAlfa);

        return Multi(Rx, v);
    }

    // Y軸arround
    public static float [] RotationY(float aBeta, float [] v) {
        float Ry[];
        Ry=new float[9];
        Ry[0]= (float) Math.cos(aBeta);
        Ry[1]=0f;
        Ry[2]= (float) Math.sin(aBeta);
        Ry[3]=0f;
        Ry[4]=1f;
        Ry[5]=0f;
        Ry[6]= (float)(Math.sin(aBeta) * (-1));
        Ry[7]=0f;
        Ry[8]= (float) Math.cos(aBeta);

        return Multi(Ry, v);
    }

    // Z軸arround
    public static float [] RotationZ(float aTheta, float [] v) {
        float Rz[];
        Rz=new float[9];
        // Positive angles turn counterclockwise when viewed from +Z: RotationZ(π/2, {1,0,0}) gives
        // about {0, 1, 0}.
        Rz[0]= (float) Math.cos(aTheta);
        Rz[1]= (float)(Math.sin(aTheta) * (-1));
        Rz[2]=0f;
        Rz[3]= (float) Math.sin(aTheta);
        Rz[4]= (float) Math.cos(aTheta);
        Rz[5]=0f;
        Rz[6]=0f;
        Rz[7]=0f;
        Rz[8]=1f;

        return Multi(Rz, v);
    }
}
