package com.ZalviVik.Base;

import com.ZalviVik.SRS.STSRS;

public class STContentBounded extends STContent {

	private STSRS TheReferenceSystem= null;
	private boolean BoundsDirty = true;
	private STBounds Bounds = null;
	private boolean SetBoundsDirtyOnUnlock = false;

	//**	Contructors, Initializers, Deallocaters

	@Override
    public Object clone() {
		// Bounds and the reference system are cloned so that the clone shares neither with the
		// original.
		STContentBounded TheClone = (STContentBounded) super.clone();
		if (Bounds != null) {
			TheClone.Bounds = (STBounds) Bounds.clone();
		}
		if (TheReferenceSystem != null) {
			TheClone.TheReferenceSystem = (STSRS) TheReferenceSystem.clone();
		}
	
		return(TheClone);
	}

	/**
	 * Comparison operator for our object
	 * <p>
	 * Comparison operator for our object, compares the reference system and the bounds.
	 * @param	TheTarget	The object to compare our object to
	 * @returns				True if the objects are equal, false if otherwise.
	 */
	@Override
	public boolean equals(Object TheTarget) {
		boolean Result = false;

		if (TheTarget == this) {
			Result = true;
		}
		else if (TheTarget != null && TheTarget instanceof STContentBounded) {
			STContentBounded TheTarget2 = (STContentBounded) TheTarget;
	
			Result = true;

			// Two null reference systems count as equal; only one being null makes the objects
			// unequal. Bounds are compared the same way. The superclass state is not compared.
			if (TheReferenceSystem != null) {
				Result = TheReferenceSystem.equals(TheTarget2.TheReferenceSystem);				
			}
			else if (TheTarget2.TheReferenceSystem != null) {
				Result = false;
			}
			if (Result) {
				if (Bounds != null) {
					Result = Bounds.equals(TheTarget2.Bounds);				
				}
				else if (TheTarget2.Bounds != null) {
					Result = false;
				}
			}
		}
	
		return(Result);
	}

	@Override
	public void Deallocate() throws Exception {
		if (TheReferenceSystem != null) {
			TheReferenceSystem.Deallocate();
		}
		// Bounds are dropped without being deallocated; only the reference system is deallocated.
		TheReferenceSystem= null;
		Bounds = null;
		super.Deallocate();
	}

	@Override
	public void GetProperties(STProperties TheSettings) throws Exception {
		super.GetProperties(TheSettings);

		// BoundsDirty is saved only when false, because true is the default a loaded object starts
		// with.
		if (!BoundsDirty) {
			TheSettings.Add(STContentBounded.class, "BoundsDirty", BoundsDirty);
		}
		if (Bounds != null) {
			TheSettings.Add(STContentBounded.class, "Bounds", Bounds);
		}
	}

	@Override
	public String GetContainedObjectsProperties(int TheLevel) throws Exception {
		String TheContent = "";
		TheContent = super.GetContainedObjectsProperties(TheLevel);
		if (TheReferenceSystem != null) {
			// The reference system is written as a child tagged with ContainerClass
			// STContentBounded, which SetContainedObjectProperties below checks on load.
			TheContent = TheReferenceSystem.WriteToSTX(STContentBounded.class, TheContent, TheLevel);
		}
		return(TheContent);
	}

	@Override
	public void SetProperties(STProperties TheSettings) throws Exception {
		super.SetProperties(TheSettings);

		// Missing settings keep the current field values as defaults.
		BoundsDirty = TheSettings.Get(STContentBounded.class, "BoundsDirty", BoundsDirty);
		Bounds = TheSettings.Get(STContentBounded.class, "Bounds", Bounds);
	}

    @Override
    public int SetContainedObjectProperties(String ContainedObjectClassName, String ContainerClassName, String ObjectName, String TheString, int StartIndex) throws Exception {
		// Children tagged for this class but not of type STSRS are skipped and the index is
		// returned unchanged, which makes LoadFromString throw as stuck.
		if (ContainerClassName.equals(STContentBounded.class.getSimpleName())) {
			if (ContainedObjectClassName.equals(STSRS.class.getSimpleName())) {
				TheReferenceSystem = new STSRS();
				TheReferenceSystem.SetParent(this);
				StartIndex = TheReferenceSystem.LoadFromString(TheString, StartIndex);
			}
		}
		else {
			StartIndex = super.SetContainedObjectProperties(ContainedObjectClassName, ContainerClassName, ObjectName, TheString, StartIndex);
		}
        return(StartIndex);
    }

	@Override
	public void Unlock(boolean RepaintTree) throws Exception {
		super.Unlock(RepaintTree);

		// Apply a bounds change that arrived while we were locked
		if (GetNumReadLocks() == 0 && SetBoundsDirtyOnUnlock) {
			SetBoundsDirty();
		}
	}

	//**	STExtensionFunctions

	public STBounds GetBounds() throws Exception {
		// Bounds are computed lazily and cached until SetBoundsDirty is called.
		if (BoundsDirty) {
			UpdateBounds();
			BoundsDirty = false;
		}
		return(Bounds);
	}

	protected void SetBounds(STBounds New) throws Exception {
		BoundsDirty = false;
		Bounds = New;
	}
	protected final STBounds GetBoundsWithoutUpdate() {
		return (Bounds);
	}

	protected final boolean GetBoundsDirty() {
		return(BoundsDirty);
	}

	public void SetBoundsDirty() throws Exception {
		Bounds = null;
		BoundsDirty = true;
		// Because if we're still locked when we set this
		SetBoundsDirtyOnUnlock = false;
		// Set the view boundsdirty
		if (this.GetAssociateList() != null) {
			this.GetAssociateList().SetBoundsDirty();
		}
		// Set dirty all the parent objects
		if (GetParent() != null && GetParent() instanceof STContentBounded) {
			STContentBounded TheParent = (STContentBounded) GetParent();	
			TheParent.SetBoundsDirty();
		}
		// Set the project dirty
		SetProjectDirty(true);
	}

	// ltm - Lock / Unlock for views
	public final boolean LockForUpdateBounds() throws Exception {
		boolean Result = false;

		// A zero timeout means the lock is only tried; on failure the bounds update is deferred
		// until Unlock.
		if (!Lock(0.0F, false)) {
			// We'll want to set dirty in the next call to unlock
			SetBoundsDirtyOnUnlock = true;
		}
		else {
			Result = true;
		}

		return (Result);
	}

	public final void UnlockFromUpdateBounds() throws Exception {
		Unlock(false);
	}

	public STContentBounded LockFirstContentForUpdateBounds() throws Exception {
		// Children that cannot be locked are skipped, so the result is the first child that was
		// locked, or null.
		STContentBounded TheContent = (STContentBounded) GetFirstContent(STContentBounded.class, false);	
		STContentBounded TheResult = null;
		while ((TheContent != null) && (TheResult == null)) {
			if (TheContent.LockForUpdateBounds()) {
				TheResult = TheContent;
			}
			else {
				TheContent = (STContentBounded) GetNextContent(TheContent, STContentBounded.class, false);
			}
		}
		return(TheResult);
	}

	public STContentBounded LockNextContentForUpdateBounds(STContentBounded TheCurrent) throws Exception {
		// The caller must have unlocked TheCurrent; the lock taken here is released by the caller.
		STContentBounded TheContent = (STContentBounded) GetNextContent(TheCurrent, STContentBounded.class, false);	
		STContentBounded TheResult = null;
		while ((TheContent != null) && (TheResult == null)) {
			if (TheContent.LockForUpdateBounds()) {
				TheResult = TheContent;
			}
			else {
				TheContent = (STContentBounded) GetNextContent(TheContent, STContentBounded.class, false);
			}
		}
		return(TheResult);
	}

	protected void UpdateBounds() throws Exception {
		STBounds TheBounds = null;
		STContentBounded TheContent = LockFirstContentForUpdateBounds();
		if (TheContent != null) {
			// go through the contents, each is locked while we look at it
			while (TheContent != null) {
				try {
					// I'm not sure this ever had a working case
					if (!(TheContent instanceof STView)) {
						throw new Exception("jjg - I don't think this should be called");
					}
				}
				catch (Exception TheException) {
					throw TheException;
				}
				finally {
					// Each child is unlocked in finally, even when the check above throws.
					TheContent.Unlock(false);
				}
				TheContent = LockNextContentForUpdateBounds(TheContent);
			}
			// TheBounds is never assigned in the loop, so the stored bounds are always null.
			SetBounds(TheBounds);
		}
		else {
			// no contents so set to null bounds
			SetBounds(null);
		}		
	}

	// Selects this object if its bounds overlap "TheTargetBounds",
	// returns true if it was selected
	public boolean SelectInBounds(STView TheView, STBounds TheTargetBounds) throws Exception	{
		boolean Used = false;

		STBounds MyBounds = GetBounds();
		// If our bounds are OK and they overlap with my bounds
		if (MyBounds != null && TheTargetBounds != null && MyBounds.Overlaps(TheTargetBounds)) {
			SetSelected(true);
			Used = true;
		}
		return(Used);
	}

	// Values for caluclating the common bounds for all children
		public STSRS GetRefSystem() {
			return(TheReferenceSystem);
		}

		public void SetRefSystem(STSRS New) throws Exception {
			TheReferenceSystem = New;
		}

		public double GetRefX() {
			// With no bounds every reference value is 0. RefY uses the maximum Y, so the reference
			// point is the top-left corner.
			double RefX = 0;
			if (Bounds != null) {
				RefX = Bounds.GetXMin();
			}
			return(RefX);
		}

		public double GetRefY() {
			double RefY = 0;
			if (Bounds != null) {
				RefY = Bounds.GetYMax();
			}
			return(RefY);
		}

		public double GetRefWidth() {
			double RefWidth = 0;
			if (Bounds != null) {
				RefWidth = Bounds.GetWidth();
			}
			return(RefWidth);
		}

		public double GetRefHeight() {
			double RefHeight = 0;
			if (Bounds != null) {
				RefHeight = Bounds.GetHeight();
			}
			return(RefHeight);
		}
}
