/*
 * Shows a content tree, here the project, as Swing nodes whose user objects are the contents
 * themselves, each drawn with its name and tree icon. The nodes are a snapshot: Rebuild discards
 * them and walks the contents again, so changes show only after it runs, and it restores the
 * chosen content by identity. A popup trigger on a node chooses it and shows that content's own
 * popup menu when the menu has items.
 */
package com.ZalviVik.App;

import java.awt.Component;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STReport;

/**
 * The project's content tree: each content by its name and tree icon, with its own popup menu
 * on a right-click.
 */
public class STContentTree extends JTree
{
	private STContent TheRoot;

	public STContentTree(STContent NewRoot)
	{
		// The model starts with a root that has no children; the Rebuild call at the end of the
		// constructor fills it.
		super(new DefaultTreeModel(new DefaultMutableTreeNode(NewRoot)));
		TheRoot = NewRoot;

		setCellRenderer(new DefaultTreeCellRenderer()
		{
			@Override
			public Component getTreeCellRendererComponent(JTree TheTree, Object TheValue, boolean Selected, boolean Expanded, boolean Leaf, int Row, boolean HasFocus)
			{
				// The super call sets the default colours and icons first, so a content with no
				// icon keeps the default leaf or folder icon.
				super.getTreeCellRendererComponent(TheTree, TheValue, Selected, Expanded, Leaf, Row, HasFocus);

				Object TheObject = ((DefaultMutableTreeNode) TheValue).getUserObject();
				if (TheObject instanceof STContent)
				{
					STContent TheContent = (STContent) TheObject;
					setText(TheContent.GetName());
					try
					{
						// Every node asks for its icon at the same 16-pixel size; if this fails,
						// the error is reported and the default icon stays.
						Image TheIcon = TheContent.GetTreeIcon(STContent.TREE_ICON_WIDTH);
						if (TheIcon != null)
						{
							setIcon(new ImageIcon(TheIcon));
						}
					}
					catch (Exception e)
					{
						STReport.Error(e);
					}
				}
				return this;
			}
		});

		// Both press and release are checked because the popup trigger comes on press on some
		// platforms and on release on others.
		addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent TheEvent)
			{
				ShowPopup(TheEvent);
			}

			@Override
			public void mouseReleased(MouseEvent TheEvent)
			{
				ShowPopup(TheEvent);
			}
		});

		Rebuild();
	}

	/**
	 * Builds the tree again from the contents, all expanded.
	 */
	public void Rebuild()
	{
		// The selection is read before the root is replaced, because the new root drops the old
		// selection path.
		STContent TheSelected = GetSelectedContent();

		DefaultMutableTreeNode TheRootNode = new DefaultMutableTreeNode(TheRoot);
		AddChildNodes(TheRootNode, TheRoot);
		((DefaultTreeModel) getModel()).setRoot(TheRootNode);

		// getRowCount grows as rows expand, so this loop reaches every nested node and expands the
		// whole tree from the top down.
		for (int Row = 0; Row < getRowCount(); Row++)
		{
			expandRow(Row);
		}
		SetSelectedContent(TheSelected);
	}

	/**
	 * The content of the chosen node, or null.
	 */
	public STContent GetSelectedContent()
	{
		STContent Result = null;

		TreePath ThePath = getSelectionPath();
		if (ThePath != null)
		{
			// The cast holds for every node Rebuild makes, because each of them holds an
			// STContent.
			Result = (STContent) ((DefaultMutableTreeNode) ThePath.getLastPathComponent()).getUserObject();
		}
		return Result;
	}

	/**
	 * Chooses the node of a content (none when null or not in the tree).
	 */
	public void SetSelectedContent(STContent TheContent)
	{
		clearSelection();

		DefaultMutableTreeNode TheRootNode = (DefaultMutableTreeNode) getModel().getRoot();
		java.util.Enumeration<javax.swing.tree.TreeNode> TheNodes = TheRootNode.depthFirstEnumeration();
		// The loop goes on after a match, so a content found at several nodes ends with the last
		// one in depth-first order chosen, where children come before parents.
		while (TheContent != null && TheNodes.hasMoreElements())
		{
			DefaultMutableTreeNode TheNode = (DefaultMutableTreeNode) TheNodes.nextElement();
			if (TheNode.getUserObject() == TheContent)
			{
				setSelectionPath(new TreePath(TheNode.getPath()));
			}
		}
	}

	private static void AddChildNodes(DefaultMutableTreeNode TheNode, STContent TheContent)
	{
		for (int Index = 0; Index < TheContent.GetNumContents(); Index++)
		{
			STContent TheChild = TheContent.GetContent(Index);
			DefaultMutableTreeNode TheChildNode = new DefaultMutableTreeNode(TheChild);
			TheNode.add(TheChildNode);
			AddChildNodes(TheChildNode, TheChild);
		}
	}

	private void ShowPopup(MouseEvent TheEvent)
	{
		if (TheEvent.isPopupTrigger())
		{
			// The path is null when the press misses every row, and then no menu is shown.
			TreePath ThePath = getPathForLocation(TheEvent.getX(), TheEvent.getY());
			if (ThePath != null)
			{
				setSelectionPath(ThePath);
				try
				{
					// GetPopupMenu builds a new menu on each call through AddMenuItems, and an
					// empty menu is not shown.
					JPopupMenu TheMenu = GetSelectedContent().GetPopupMenu();
					if (TheMenu != null && TheMenu.getComponentCount() > 0)
					{
						TheMenu.show(this, TheEvent.getX(), TheEvent.getY());
					}
				}
				catch (Exception e)
				{
					STReport.Error(e);
				}
			}
		}
	}
}
