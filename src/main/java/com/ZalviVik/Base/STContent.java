package com.ZalviVik.Base;

import com.ZalviVik.Settings.STSettingsDialog;

import java.awt.Container;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The content of the project's tree: every object lives in it with a name, a parent and an ordered
 * list of child contents, and can be locked for reading or writing.
 */
public class STContent extends STBase {

	/**
	 * Tree icons are asked for at 16 pixels.
	 */
	public static final int TREE_ICON_WIDTH = 16;

	private String Name = null;
	private STBase TheParent = null;
	private List<STContent> TheContents = new ArrayList<STContent>();
	private STAssociateList TheAssociateList = null;
	private boolean Selected = false;
	private boolean ProjectDirty = false;

	// Locks
	private int NumReadLocks = 0;
	private boolean WriteLocked = false;

	/**
	 * Opens the content's settings dialog, in edit mode.
	 */
	public class STMenuItemSettings extends JMenuItem {
		public STMenuItemSettings() {
			super("Settings...");
			addActionListener(e -> {
				try {
					STSettingsDialog TheDialog = new STSettingsDialog(null, true, STContent.this, GetProject(), false);
					((STTransform) STContent.this).AddSettingsPanels(TheDialog, false);
					TheDialog.UpdateBounds();
					TheDialog.setVisible(true);
				}
				catch (Exception TheException) {
					STReport.Error(TheException);
				}
			});
		}
	}

	/**
	 * Saves the content to an .stx or .sjs file the user chooses.
	 */
	public class STMenuItemExportToFile extends JMenuItem {
		public STMenuItemExportToFile() {
			super("Export To File...");
			addActionListener(e -> {
				try {
					SaveAsToSTX(GetName());
				}
				catch (Exception TheException) {
					STReport.Error(TheException);
				}
			});
		}
	}

	//**	Contructors, Initializers, Deallocaters

	public STContent() {
	}

	@Override
	public Object clone() {
		// The clone has no children, no parent and no locks, so it starts outside any tree.
		STContent TheClone = (STContent) super.clone();
		TheClone.TheContents = new ArrayList<STContent>();
		TheClone.TheParent = null;
		TheClone.NumReadLocks = 0;
		TheClone.WriteLocked = false;
		return(TheClone);
	}

	//**	Properties

	@Override
	public String GetName() {
		// Until a name is set, the name from STBase is shown.
		return(Name != null ? Name : super.GetName());
	}

	@Override
	public void SetName(String New) throws Exception {
		Name = New;
	}

	@Override
	public void GetProperties(STProperties TheSettings) throws Exception {
		// A name that was never set is not written out.
		if (Name != null) {
			TheSettings.Add(STContent.class, "Name", Name);
		}
	}

	@Override
	public void SetProperties(STProperties TheSettings) throws Exception {
		Name = TheSettings.Get(STContent.class, "Name", Name);
	}

	@Override
	public void SetParent(STBase NewParent) throws Exception {
		TheParent = NewParent;
	}

	@Override
	public STBase GetParent() {
		return(TheParent);
	}

	/**
	 * The root of the tree this content is in.
	 */
	public STContent GetProject() {
		STContent TheRoot = this;
		// The walk stops at the first parent that is not a content. A content with no parent is
		// its own project.
		while (TheRoot.GetParent() instanceof STContent) {
			TheRoot = (STContent) TheRoot.GetParent();
		}
		return(TheRoot);
	}

	public STAssociateList GetAssociateList() {
		return(TheAssociateList);
	}

	public void SetAssociateList(STAssociateList New) {
		TheAssociateList = New;
	}

	public void SetProjectDirty(boolean New) {
		// The flag is passed up through every parent to the root.
		ProjectDirty = New;
		if (TheParent instanceof STContent) {
			((STContent) TheParent).SetProjectDirty(New);
		}
	}

	public void SetSelected(boolean New) {
		Selected = New;
	}

	public boolean GetSelected() {
		return(Selected);
	}

	//**	Child contents

	public int GetNumContents() {
		return(TheContents.size());
	}

	public STContent GetContent(int Index) {
		return(TheContents.get(Index));
	}

	public void AddContent(STContent New, boolean RepaintTree) throws Exception {
		// Duplicates are not checked, so adding the same content twice lists it twice.
		TheContents.add(New);
		New.SetParent(this);
		SetProjectDirty(true);
	}

	public void InsertContentAtStart(STContent New, boolean RepaintTree) throws Exception {
		TheContents.add(0, New);
		New.SetParent(this);
		SetProjectDirty(true);
	}

	public void RemoveContent(STContent TheContent, boolean RepaintTree) throws Exception {
		// Every occurrence is removed by identity, not equals, since equal bounded contents are
		// different objects. The project is marked dirty only when something was removed.
		if (TheContents.removeIf(TheOther -> TheOther == TheContent)) {
			TheContent.SetParent(null);
			SetProjectDirty(true);
		}
	}

	public void RemoveAllContent() throws Exception {
		for (STContent TheContent : TheContents) {
			TheContent.SetParent(null);
		}
		TheContents.clear();
		SetProjectDirty(true);
	}

	/**
	 * The contents of a class, children first in order and, when Recursive, each followed by its own.
	 */
	private void GetContents(List<STContent> TheList, Class TheClass, boolean Recursive) {
		// Preorder: each child is followed by its own descendants. Children A (holding A1) and B
		// give A, A1, B.
		for (STContent TheContent : TheContents) {
			if (TheClass.isInstance(TheContent)) {
				TheList.add(TheContent);
			}
			if (Recursive) {
				TheContent.GetContents(TheList, TheClass, true);
			}
		}
	}

	public STContent GetFirstContent(Class TheClass, boolean Recursive) {
		List<STContent> TheList = new ArrayList<STContent>();
		GetContents(TheList, TheClass, Recursive);
		return(TheList.isEmpty() ? null : TheList.get(0));
	}

	/**
	 * Null when the current content is last or is not among the contents of the class.
	 */
	public STContent GetNextContent(STContent TheCurrent, Class TheClass, boolean Recursive) {
		List<STContent> TheList = new ArrayList<STContent>();
		GetContents(TheList, TheClass, Recursive);
		// Contents are compared by identity, since bounded contents with equal bounds are equal
		for (int i = 0; i + 1 < TheList.size(); i++) {
			if (TheList.get(i) == TheCurrent) {
				return(TheList.get(i + 1));
			}
		}
		return(null);
	}

	//**	Locks

	/**
	 * Takes a read lock, or with Write the only lock, waiting up to TimeoutSeconds; false when it can't.
	 */
	public synchronized boolean Lock(float TimeoutSeconds, boolean Write) throws Exception {
		// The timeout is turned into milliseconds, so 1.5 seconds is 1500 ms. A timeout of zero or
		// less returns false at once if the lock is taken.
		long EndTime = System.currentTimeMillis() + (long) (TimeoutSeconds * 1000);
		// A writer waits for both readers and a writer, while a reader waits only for a writer.
		while (WriteLocked || (Write && NumReadLocks > 0)) {
			long Remaining = EndTime - System.currentTimeMillis();
			if (Remaining <= 0) {
				return(false);
			}
			// wait releases the monitor until Unlock's notifyAll. The loop then checks again and
			// waits only for the time remaining.
			wait(Remaining);
		}
		if (Write) {
			WriteLocked = true;
		}
		else {
			NumReadLocks++;
		}
		return(true);
	}

	/**
	 * Releases the write lock when one is held, else a read lock.
	 */
	public void Unlock(boolean RepaintTree) throws Exception {
		synchronized (this) {
			// A write lock is held only when there are no read locks, so at most one kind is
			// released. With no lock held, this only wakes the waiters.
			if (WriteLocked) {
				WriteLocked = false;
			}
			else if (NumReadLocks > 0) {
				NumReadLocks--;
			}
			notifyAll();
		}
	}

	public synchronized int GetNumReadLocks() {
		return(NumReadLocks);
	}

	//**	Tree

	public Image GetTreeIcon(int HeightInPixels) throws Exception {
		return(null);
	}

	protected void ResetTreeIcon() {
	}

	protected void AddMenuItems(Container ThePopupMenu) throws Exception {
	}

	/**
	 * The right-click menu the tree shows for this content.
	 */
	public JPopupMenu GetPopupMenu() throws Exception {
		JPopupMenu TheMenu = new JPopupMenu();
		// Subclasses add their items through AddMenuItems. The base gives an empty menu, which the
		// tree does not show.
		AddMenuItems(TheMenu);
		return(TheMenu);
	}
}
