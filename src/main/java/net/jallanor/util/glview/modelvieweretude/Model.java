/*
 * Wraps the group array as passed, without copying it, and gives indexed access and a count.
 */
package net.jallanor.util.glview.modelvieweretude;

public class Model {
    public Model(Group[] aGroup) {
        m_aGroup = aGroup;
    }

    public Group getGroup(int iIndexGroup) {
        return m_aGroup[iIndexGroup];
    }

    public int getGroupCount() {
        return m_aGroup.length;
    }

    private Group[] m_aGroup;
}
