/*
 * Exports a layer to a folder of JSON-style files. SaveToFile writes Info.js with the layer's
 * title, bounds and attribute summary, adding the pyramid's tile grid for pyramid layers, and then
 * lets the pyramid write its tiles into the same folder. When the layer has a table,
 * SaveInfoToFile also writes an Attributes subfolder with one file per column and one file per
 * row. A single STJSONWriter is reused for every file in turn, so each Open is followed by its
 * Close before the next file is opened. Headings and cell text pass through escapeHTML before
 * being written.
 */
package com.ZalviVik.FileHandlers;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContentBounded;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.Pyramid.STPyramid;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STLayerPyramid;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STFileUtil;

/**
 * The ST CanvasMap folder file handler class. Exports an STLayer and the items 
 * in it to a CanvasMap folder.
 * 
 */
public class STFileCanvasMapFolder extends STFileHandler
{
	//
	// Variable(s)
	//
	
    public static final STFileFormatter CANVAS_MAP_FOLDER_FORMAT = new STFileFormatter(STFileCanvasMapFolder.class, "Canvas Map Folder", "", true, true);

    /**
     * GetFileFormats returns this one-element array whatever class is asked about.
     */
    private static final STFileFormatter[] FILE_FORMATS = new STFileFormatter[] {CANVAS_MAP_FOLDER_FORMAT};
    
    //
    // Method(s)
    //
    
	private static String escapeHTML(String s) 
	{
		// A null input returns this empty string rather than null, so a caller that wraps the
		// result in quotes still writes "".
		String Result = "";
		
		if (s != null)
		{
			// The buffer starts at the input length, or 16 if that is larger, and grows when
			// escaped characters lengthen the text.
			StringBuilder out = new StringBuilder(Math.max(16, s.length()));
			
			for (int i = 0; i < s.length(); i++) 
			{
				char c = s.charAt(i);
				// Each UTF-16 unit is checked on its own, so 'é' (233) becomes "&#233;", a double
				// quote becomes "&#34;", a tab becomes "&#9;", and a character outside the basic
				// plane becomes two entities.
				if (c > 127 || c < 32 || c == '"' || c == '\\' || c == '<' || c == '>' || c == '&') 
				{
					out.append("&#");
					out.append((int) c);
					out.append(';');
				} 
				else 
				{
					out.append(c);
				}
			}
			
			Result = out.toString();
		}
		
		return Result;
	}
	
	//
	// STFileHandler method(s)
	//
	
	@Override
	public Class[] GetInputClasses(int Index) throws Exception
	{
		// Only STLayer is accepted as input, matching the STLayer cast in SaveToFile.
		return new Class[] {STLayer.class};
	}

	@Override
	public Class[] GetOutputClasses(int Index) throws Exception
	{
		// No output classes are given; null is returned for every index.
		Class[] Result = null;
		
		return Result;
	}
	
    public STFileCanvasMapFolder() throws Exception
    {
    	SetName("Canvas Map Folder Handler");
    }
    
	@Override
	public STFileFormatter[] GetFileFormats(Class TheClass) throws Exception
	{
		return FILE_FORMATS;
	}
	
	@Override
	public void SaveToFile(STBase TheLayer) throws Exception
	{
		// The finally block runs EndProgress even when saving the info or the tiles throws.
		try
		{
			StartProgress("Saving to CanvasMap folder", "");
			
			// Progress counts two steps: step 0 is the info files and step 1 is the tiles.
			UpdateProgress("Saving info", 0, 2, 0);
			
			// The STLayer cast throws ClassCastException for any other STBase.
			SaveInfoToFile((STLayer) TheLayer);
			
			if (TheLayer instanceof STLayerPyramid)
			{
				STLayerPyramid ThePyramidLayer = (STLayerPyramid) TheLayer;
		         
		         STPyramid ThePyramid = ThePyramidLayer.GetPyramid();
		         
				UpdateProgress("Saving tiles", 0, 2, 1);
				
		         // The tiles are written under the same folder path as Info.js.
		         ThePyramid.SaveToJSON(this, GetPath());
			}
		}
		finally
		{
			EndProgress();
		}
	}
	
	/**
	 * Saving a reference system writes nothing.
	 */
	@Override
	public void SaveToFile(STSRS TheRefSystem) throws Exception 
	{
	}
	
	/**
	 * Writes Info.js under GetPath(), and for layers with a table also writes per-column and
	 * per-row files, creating the Attributes folder first.
	 */
	public void SaveInfoToFile(STContentBounded TheContent) throws Exception
	{
		String FolderPath = GetPath();
		
     	String TheOutputPath = STFileUtil.AppendPaths(FolderPath, "Info.js");
     	
		STJSONWriter TheWriter = new STJSONWriter();
		
		TheWriter.Open(TheOutputPath);
	
		String LayerName = TheContent.GetName();
		
		TheWriter.OpenObject();
		// The title is written as given, without passing through escapeHTML.
		TheWriter.WriteStringValueWithQuotes("Title", LayerName);

		STBounds TheBounds = TheContent.GetBounds();
    
		TheWriter.OpenObject("Bounds");
		TheWriter.WriteValue("XMin", TheBounds.GetXMin());
		TheWriter.WriteValue("XMax", TheBounds.GetXMax());
		TheWriter.WriteValue("YMin", TheBounds.GetYMin());
		TheWriter.WriteValue("YMax", TheBounds.GetYMax());
		TheWriter.CloseObject();
		
		// Only pyramid layers get the Type, OriginalBounds, zoom, tile-width, column, row and
		// pixel-range keys.
		if (TheContent instanceof STLayerPyramid)
		{
			STLayerPyramid ThePyramidLayer = (STLayerPyramid) TheContent;
			
			STPyramid ThePyramid = ThePyramidLayer.GetPyramid();
			
			TheWriter.WriteStringValueWithQuotes("Type", ThePyramid.GetType().toString());
			
			STBounds TheOriginalBounds = ThePyramid.GetOriginalBounds();
			
			TheWriter.OpenObject("OriginalBounds");
			TheWriter.WriteValue("XMin", TheOriginalBounds.GetXMin());
			TheWriter.WriteValue("XMax", TheOriginalBounds.GetXMax());
			TheWriter.WriteValue("YMin", TheOriginalBounds.GetYMin());
			TheWriter.WriteValue("YMax", TheOriginalBounds.GetYMax());
			TheWriter.CloseObject();
			
			TheWriter.WriteValue("TopZoomLevel", ThePyramid.GetTopZoomLevel());
			TheWriter.WriteValue("TileRefWidth", ThePyramid.GetTileRefWidth());
			TheWriter.WriteValue("MinColumn", ThePyramid.GetMinColumn());
			TheWriter.WriteValue("MaxColumn", ThePyramid.GetMaxColumn());
			TheWriter.WriteValue("NumColumns", ThePyramid.GetNumColumns());
			TheWriter.WriteValue("MinRow", ThePyramid.GetMinRow());
			TheWriter.WriteValue("MaxRow", ThePyramid.GetMaxRow());
			TheWriter.WriteValue("NumRows", ThePyramid.GetNumRows());
			
			double[] MinMaxes = ThePyramid.GetOverallMinMaxes();
			// The pixel range is left out when the pyramid returns null; index 0 holds the minimum
			// and index 1 the maximum.
			if (MinMaxes != null)
			{
				TheWriter.WriteValue("MinPixelValues", MinMaxes[0]);
				TheWriter.WriteValue("MaxPixelValues", MinMaxes[1]);
			}
		}
    
		// A layer whose table is null gets no AttributeInfo object.
		if (TheContent instanceof STLayer)
		{
			STLayer TheLayer = (STLayer) TheContent;
			
			STTable TheTable = TheLayer.GetTable();
		
			if (TheTable != null)
			{
				String[] TheHeadings = TheTable.GetHeadings();
			        
				TheWriter.OpenObject("AttributeInfo");
				TheWriter.WriteValue("NumColumns", TheTable.GetNumColumns());
				TheWriter.WriteValue("NumRows", TheTable.GetNumRows());
		    	TheWriter.OpenArray("Attributes");
		        
		    	for (int i = 0; i < TheHeadings.length; i++)
		        {
		    		String TheHeading = TheHeadings[i];
		    		
		    		TheHeading = escapeHTML(TheHeading);
		    		
		    		TheWriter.OpenObject();
		    		TheWriter.WriteStringValueWithQuotes("Heading", TheHeading);
		    		
	
		       		// Heading i is paired with column i, so the headings array and the columns
		       		// must share the same order.
		       		STColumn TheColumn = TheTable.GetColumn(i);
		    		
		    		STColumn.COLUMN_TYPE ColumnType = TheColumn.GetType();
		    		
		    		TheWriter.WriteStringValueWithQuotes("Type", ColumnType.name());
		    	
		    		TheWriter.CloseObject();
		        }
		    	
		    	TheWriter.CloseArray();
				TheWriter.CloseObject();
			}
		}
        
		TheWriter.CloseObject();     
                  
		// Info.js is closed here so the same writer can be reopened for each attribute file.
		TheWriter.Close();
	
		if (TheContent instanceof STLayer)
		{
			STLayer TheLayer = (STLayer) TheContent;
			
			STTable TheTable = TheLayer.GetTable();
		
			if (TheTable != null)
			{
				// The attribute folder is built with AppendPaths; the trailing separator marks it as
				// a folder, so MakeSureFilePathExists creates the folder itself.
				String AttributeFolderPath = STFileUtil.AppendPaths(FolderPath, "Attributes/");
        	
				STFileUtil.MakeSureFilePathExists(AttributeFolderPath);
            
				String[] TheHeadings = TheTable.GetHeadings();
		    	
			     for (int i = 0; i < TheHeadings.length; i++)
			     {
						String TheHeading = TheHeadings[i];
			    		
						TheHeading = escapeHTML(TheHeading);
			    		            
						// Files are named by column position, so the third column goes to
						// AttributeColumn_2.js.
						TheOutputPath = STFileUtil.AppendPaths(AttributeFolderPath, "AttributeColumn_" + i + ".js");
						
						TheWriter.Open(TheOutputPath);
						
						TheWriter.OpenObject();
						TheWriter.WriteStringValueWithQuotes("Heading", TheHeading);
						
						STColumn TheColumn = TheTable.GetColumn(i);
					    		
						STColumn.COLUMN_TYPE ColumnType = TheColumn.GetType();
						    		
						TheWriter.WriteStringValueWithQuotes("Type", ColumnType.name());
						    		
			            String[] TheString = TheColumn.GetStringArray();
				        
				        TheWriter.OpenArray("Values");
				        
				        for (int j = 0; j < TheString.length; j++)
			            {
				        	String Text = TheString[j];
				        	
				        	Text = escapeHTML(Text);
				        	
				        	// Text-like types are written as quoted strings and numeric types as
				        	// bare values.
				        	switch (ColumnType)
					    	{
					    		case UNKNOWN:
					    		case STRING:
					    		case DATE:
					    		case BLOB:
					    			{
					    				// Text is HTML-escaped so it holds no raw double quote,
					    				// backslash or control character, which keeps the hand-added
					    				// quotes a valid JSON string; non-text types get the same quoting.
					    				TheWriter.WriteStringValueWithoutQuotes("\"" + Text + "\"");
					    			}
					    			break;
					    	
					    		case DOUBLE:
						    	case INTEGER:
					    			{
					    				// Numbers are written without quotes; escaping leaves
					    				// digits, '.', '-', '+' and 'e' unchanged.
					    				TheWriter.WriteStringValueWithoutQuotes(Text);
					    			}
					    			break;
					    		
					    		// A type not listed writes no value, so its Values array ends up
					    		// shorter than the row count.
					    		default:
					    			break;
					    	}
			            }
					    		
				        TheWriter.CloseArray();
						TheWriter.CloseObject();
						
						TheWriter.Close();
			        }
            
				     // The columns are looked up once here instead of once for every cell in the
				     // row loop.
				     STColumn[] TheColumns = new STColumn[TheHeadings.length];
				     
				     for (int i = 0; i < TheHeadings.length; i++)
				     {
				    	 TheColumns[i] = TheTable.GetColumn(i);
				     }
				     
				     
				     // One file is written per row, so a three-row table yields AttributeRow_0.js
				     // to AttributeRow_2.js, each listing one value per column in column order.
				     for (int RowIndex = 0; RowIndex < TheTable.GetNumRows(); RowIndex++)
			        {
				   	     TheOutputPath = STFileUtil.AppendPaths(AttributeFolderPath, "AttributeRow_" + RowIndex + ".js");
						
						TheWriter.Open(TheOutputPath);
					    		
						TheWriter.OpenObject();
						// The row number is written as a quoted string, not as a number.
						TheWriter.WriteStringValueWithQuotes("Row", Integer.toString(RowIndex));
						
				        TheWriter.OpenArray("Values");
				        	
				        for (int ColumnIndex = 0; ColumnIndex < TheHeadings.length; ColumnIndex++)
				        {
				        	STColumn TheColumn = TheColumns[ColumnIndex];
				        	
				    		STColumn.COLUMN_TYPE ColumnType = TheColumn.GetType();
				    		
				        	String Text = TheColumn.GetStringCell(RowIndex);
	        	
				        	Text = escapeHTML(Text);
		
				        	
				        	// The same type-based quoting as in the column files keeps row values
				        	// and column values in matching form.
				        	switch (ColumnType)
					    	{
					    		case UNKNOWN:
					    		case STRING:
					    		case DATE:
					    		case BLOB:
					    			{
					    				TheWriter.WriteStringValueWithoutQuotes("\"" + Text + "\"");
					    			}
					    			break;
					    	
					    		case DOUBLE:
						    	case INTEGER:
					    			{
					    				TheWriter.WriteStringValueWithoutQuotes(Text);
					    			}
					    			break;
					    		
					    		default:
					    			break;
					    	}
				         }
						    		
					     TheWriter.CloseArray();
						 TheWriter.CloseObject();
						    
						 // Each row file is closed before the writer opens the next one.
						 TheWriter.Close();	   		    
					}			    	
			}
		}     	
	}
}
