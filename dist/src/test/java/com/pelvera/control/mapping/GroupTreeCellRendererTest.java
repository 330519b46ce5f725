/*
 * Walks every node of the Mapping task's light-type tree in preorder through getNextNode and
 * renders each one with the tree's own renderer. For each leaf, it looks up the light type of that
 * name and checks that the label holds that very icon object, with a positive width. The leaf
 * count must be 16, the same number of light types LightSpeedTest expects.
 */
package com.pelvera.control.mapping;

import com.pelvera.control.AppFixture;
import com.pelvera.control.light.Light;
import com.pelvera.control.lightspeed.LightSpeed;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import junit.framework.TestCase;

public class GroupTreeCellRendererTest extends TestCase {

	public void testLightTypeTreeShowsEachTypesIcon() throws Exception {
		LightSpeed app = AppFixture.start();
		JTree tree = (JTree) AppFixture.find(app.mappingTask.lightPanel, JTree.class).elementAt(0);
		LightVector types = app.mappingTask.lightPanel.SelectFromLights;
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();

		int lights = 0;
		for (DefaultMutableTreeNode n = root; n != null; n = n.getNextNode()) {
			JLabel cell = (JLabel) tree.getCellRenderer().getTreeCellRendererComponent(
				tree, n, false, false, n.isLeaf(), 0, false);
			if (n.isLeaf()) {
				Light type = types.findLight(n.toString());
				assertNotNull(n.toString(), type);
				assertSame(type.getLightIcon(), cell.getIcon());
				assertTrue(cell.getIcon().getIconWidth() > 0);
				lights++;
			}
		}
		assertEquals(16, lights);
	}
}
