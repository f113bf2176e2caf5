package com.ZalviVik.App;

import com.ZalviVik.Base.STContent;

/**
 * The root of the content tree: the layers the program works on are its children.
 */
public class STProject extends STContent
{
	public STProject() throws Exception
	{
		// This name shows at the root of the tree.
		SetName("Project");
	}
}
