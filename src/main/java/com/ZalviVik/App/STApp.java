package com.ZalviVik.App;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.BlueSpray.STClasses;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.Utility.STFileUtil;

/**
 * The start: creates the project, opens the files named on the command line as its layers,
 * and shows the main window. Run it from the project's root (colour ramps are read from
 * STSettings/ there).
 */
public class STApp
{
	/**
	 * Each file on the command line becomes a layer in turn. A file that fails is reported, and
	 * the others still load.
	 */
	public static void main(String[] args)
	{
		try
		{
			STProject TheProject = new STProject();

			for (String ThePath : args)
			{
				try
				{
					TheProject.AddContent(LoadFile(ThePath), false);
				}
				catch (Exception e)
				{
					STReport.Error(e);
				}
			}
			// The contents are already added, so the window is built on the event thread with
			// every layer in place.
			SwingUtilities.invokeLater(() ->
			{
				try
				{
					new STAppView(TheProject).setVisible(true);
				}
				catch (Exception e)
				{
					STReport.Error(e);
				}
			});
		}
		catch (Exception e)
		{
			STReport.Error(e);
		}
	}

	/**
	 * The listed classes that exist, load and are of the given type; the rest are skipped.
	 */
	public static <T> List<Class<? extends T>> GetClasses(String[] TheClassNames, Class<T> TheType)
	{
		List<Class<? extends T>> Result = new ArrayList<Class<? extends T>>();

		for (String TheName : TheClassNames)
		{
			try
			{
				// Throwable is caught so that a class that is missing, or fails to link or
				// initialise, is skipped without stopping the rest.
				Class<?> TheClass = Class.forName(TheName);
				// Abstract classes and interfaces are left out because callers make instances
				// through the no-argument constructor.
				if (TheType.isAssignableFrom(TheClass) && !java.lang.reflect.Modifier.isAbstract(TheClass.getModifiers()))
				{
					Result.add(TheClass.asSubclass(TheType));
				}
			}
			catch (Throwable e)
			{
				// Not part of this program
			}
		}
		return Result;
	}

	/**
	 * A new handler of each listed file handler class, set to show its dialogs.
	 */
	public static List<STFileHandler> GetFileHandlers()
	{
		List<STFileHandler> Result = new ArrayList<STFileHandler>();

		for (Class<? extends STFileHandler> TheClass : GetClasses(STClasses.FileHandlerClassFullNames, STFileHandler.class))
		{
			try
			{
				// Each handler class needs a no-argument constructor.
				STFileHandler TheHandler = TheClass.getDeclaredConstructor().newInstance();
				TheHandler.SetShowDialogs(true);
				Result.add(TheHandler);
			}
			catch (Throwable e)
			{
				// A handler that can't be made is not offered
			}
		}
		return Result;
	}

	/**
	 * Loads a file as a layer through the handler that loads its extension: one whose output
	 * class has a format with that extension.
	 */
	public static STContent LoadFile(String ThePath) throws Exception
	{
		String TheExtension = STFileUtil.GetFileExtension(ThePath);

		// Handlers are tried in list order, and the first whose format matches the extension loads
		// the file.
		for (STFileHandler TheHandler : GetFileHandlers())
		{
			// Only the formats of a handler's first output class are checked.
			if (TheHandler.GetNumOutputs() > 0 && TheHandler.GetOutputClasses(0) != null)
			{
				STFileFormatter[] TheFormats = TheHandler.GetFileFormats(TheHandler.GetOutputClasses(0)[0]);
				for (int Index = 0; TheFormats != null && Index < TheFormats.length; Index++)
				{
					// The match ignores case. A path with no extension matches no handler.
					if (TheExtension != null && TheExtension.equalsIgnoreCase(TheFormats[Index].GetExtension()))
					{
						TheHandler.SetPath(ThePath);
						STBase TheResult = TheHandler.LoadFromFile();
						// A file that loads to anything but a content is an error, not a layer.
						if (!(TheResult instanceof STContent))
						{
							throw new Exception("Sorry, " + ThePath + " did not load as a layer.");
						}
						return (STContent) TheResult;
					}
				}
			}
		}
		throw new Exception("Sorry, there is no file handler that loads " + ThePath);
	}
}
