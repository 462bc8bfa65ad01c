/*
 * Loads an STL or OBJ file, chosen by extension with case ignored, and flattens the indexed mesh
 * into a Model. load picks the loader and hands its result to MFLModel2Model. That method walks
 * the group linked list twice: once to count the groups that have triangle indices, then once to
 * fill an array of that size. Any other extension, or a null loader result, yields null.
 */
package net.jallanor.util.glview.modelvieweretude;

import net.jallanor.util.glview.modelfileloader.MFLGroup;
import net.jallanor.util.glview.modelfileloader.MFLIndexedTriangle;
import net.jallanor.util.glview.modelfileloader.MFLMaterial;
import net.jallanor.util.glview.modelfileloader.MFLModel;
import net.jallanor.util.glview.modelfileloader.ObjFileLoader;
import net.jallanor.util.glview.modelfileloader.StlFileLoader;

public class ModelFileLoader {
    public static Model load(String strFilePath) {
        String strFilePathLow = strFilePath.toLowerCase();
        MFLModel mflModel = null;

        // 读取 stl
        if (strFilePathLow.endsWith(".stl")) {
            mflModel = StlFileLoader.load(strFilePath, null);
        }
        // 读取 obj 文件
        else if (strFilePathLow.endsWith(".obj")) {
            mflModel = ObjFileLoader.load(strFilePath, null);
        }
        // 返回模型
        return MFLModel2Model(mflModel);
    }

    private static Model MFLModel2Model(MFLModel mflModel) {
        if (mflModel == null) {
            return null;
        }

        // 创建 Group 数组
        int iGroupCount = 0;
        // Both passes must skip exactly the same groups, or the fill pass would overrun the array
        // or leave null slots.
        for (MFLGroup mflGroup = mflModel.groupRoot;
             mflGroup != null; mflGroup = mflGroup.groupNext) {
            // 跳过没有三角形的 group
            if (mflGroup.aiIndexTriangle == null) {
                continue;
            }
            // 递增 group 计数
            ++iGroupCount;
        }
        Group[] aGroup = new Group[iGroupCount];

        // 填充 aGroup
        int iCurrentGroup = 0;
        for (MFLGroup mflGroup = mflModel.groupRoot;
             mflGroup != null; mflGroup = mflGroup.groupNext) {
            // 填充新 group 对象
            int[] aiIndexTriangle = mflGroup.aiIndexTriangle;
            if (aiIndexTriangle == null) {
                continue;
            }

            // 计算顶点数组、法线数组
            int  iVertexCount   = aiIndexTriangle.length;
            float[] afVertex    = new float[iVertexCount * 3 * 3];
            float[] afNormal    = null;
            // Normals are allocated only when the model has any; otherwise the Group gets null
            // normals.
            if (mflModel.af3Normal != null) {
                afNormal = new float[iVertexCount * 3 * 3];
            }

            // 计算顶点数组和法线数组
            for (int iIndexArrayIndex = 0; iIndexArrayIndex < iVertexCount; iIndexArrayIndex++) {
                // The group's entries are indices into the model-wide triangle array.
                MFLIndexedTriangle mflTriangle = mflModel.aIndexedTriangle[mflGroup.aiIndexTriangle[iIndexArrayIndex]];

                for (int i3 = 0; i3 < 3; i3++) {
                    int i3VertexIndex = mflTriangle.i3IndexVertex[i3];
                    // The normal index is read even when the model has no normals, so each
                    // triangle must still carry i3IndexNormal.
                    int i3NormalIndex = mflTriangle.i3IndexNormal[i3];

                    // For triangle 1, corner 2: 1*9 + 2*3 = 15, so x, y and z land at 15, 16 and
                    // 17.
                    int afXFlag = iIndexArrayIndex * 3 * 3 + i3 * 3 + 0;
                    int afYFlag = afXFlag + 1;
                    int afZFlag = afXFlag + 2;

                    // Vertices are packed as xyz triples, so index 4 reads floats 12 to 14.
                    afVertex[afXFlag] = mflModel.af3Vertex[i3VertexIndex * 3 + 0];
                    afVertex[afYFlag] = mflModel.af3Vertex[i3VertexIndex * 3 + 1];
                    afVertex[afZFlag] = mflModel.af3Vertex[i3VertexIndex * 3 + 2];

                    if (afNormal != null) {
                        afNormal[afXFlag] = mflModel.af3Normal[i3NormalIndex * 3 + 0];
                        afNormal[afYFlag] = mflModel.af3Normal[i3NormalIndex * 3 + 1];
                        afNormal[afZFlag] = mflModel.af3Normal[i3NormalIndex * 3 + 2];
                    }
                }
            }

            // 计算材质对象
            Material material = null;
            // Without a material array the group gets a null material; otherwise the group's
            // material index selects one directly.
            if (mflModel.aMaterial != null) {
                MFLMaterial mflMaterial = mflModel.aMaterial[mflGroup.iIndexMaterial];
                material = new Material(
                        mflMaterial.f4Ambient,
                        mflMaterial.f4Diffuse,
                        mflMaterial.f4Specular,
                        mflMaterial.fShininess
                );
            }

            // 根据以上数据创建 Group 对象
            aGroup[iCurrentGroup] = new Group(
                    mflGroup.strName,
                    afVertex,
                    afNormal,
                    material
            );

            // 递增 group 计数
            ++iCurrentGroup;
        }

        // 保存结果到 Model 对象中
        return new Model(aGroup);
    }
}
