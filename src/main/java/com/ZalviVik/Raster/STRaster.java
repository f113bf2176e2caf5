package com.ZalviVik.Raster;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContentBounded;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.SRS.STSRS;

import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * A grid of pixels with one or more bands. The pixels of a row are held in one array with the
 * bands interleaved by pixel, so band b of pixel x in row y is at [y][x * NumBands + b]. The
 * raster's bounds are its georeference; with none set they are the pixel grid itself, from
 * (0, HeightInPixels) at the top-left to (WidthInPixels, 0).
 */
public class STRaster extends STContentBounded {

	public enum DATA_TYPE {UINT8, UINT16, INT32, FLOAT64}

	public enum PIXEL_TYPE {PALETTE, GRAY, RGB}

	private int WidthInPixels = 0;
	private int HeightInPixels = 0;
	private int NumBands = 1;
	private DATA_TYPE DataType = DATA_TYPE.UINT8;
	private PIXEL_TYPE PixelType = PIXEL_TYPE.GRAY;
	// Only the buffer for the data type is allocated; UINT16 is held in the int buffer.
	private byte[][] Bytes = null;
	private int[][] Ints = null;
	private double[][] Doubles = null;
	// 0 = excluded, null = every pixel is used
	private byte[][] Mask = null;
	private STPalette ThePalette = null;
	private STBounds Georeference = null;

	//**	Contructors, Initializers, Deallocaters

	public STRaster() {
	}

	@Override
	public Object clone() {
		// super.clone is shallow, so each pixel buffer, the mask and the palette are copied here.
		// The georeference stays shared.
		STRaster TheClone = (STRaster) super.clone();
		TheClone.Bytes = CloneMatrix(Bytes);
		TheClone.Ints = CloneMatrix(Ints);
		TheClone.Doubles = CloneMatrix(Doubles);
		TheClone.Mask = CloneMatrix(Mask);
		if (ThePalette != null) {
			TheClone.ThePalette = new STPalette(ThePalette.GetData());
		}
		return(TheClone);
	}

	/**
	 * Copies the size, bands, data and pixel types, georeference and reference system; the new
	 * raster has no pixels, mask or palette until it is allocated and set.
	 */
	public void CopyPropertiesButNotData(STRaster TheSource) throws Exception {
		WidthInPixels = TheSource.WidthInPixels;
		HeightInPixels = TheSource.HeightInPixels;
		NumBands = TheSource.NumBands;
		DataType = TheSource.DataType;
		PixelType = TheSource.PixelType;
		// The georeference is shared, while the reference system is cloned.
		Georeference = TheSource.Georeference;
		if (TheSource.GetRefSystem() != null) {
			SetRefSystem((STSRS) TheSource.GetRefSystem().clone());
		}
		// The old buffers no longer match the copied size or type, so they are dropped before the
		// bounds follow the new size.
		FreeData();
		ResetBounds();
	}

	/**
	 * Allocates zero-filled pixels for the current size, bands and data type.
	 */
	public void Allocate() throws Exception {
		if (WidthInPixels <= 0 || HeightInPixels <= 0) {
			throw new Exception("Sorry, the raster needs a width and height before it is allocated");
		}
		FreeData();
		// Example: 100 pixels wide with 3 bands gives 300 values per row.
		int RowLength = WidthInPixels * NumBands;
		switch (DataType) {
			case UINT8: Bytes = new byte[HeightInPixels][RowLength]; break;
			case UINT16:
			// UINT16 has no buffer of its own and lives in the int buffer.
			case INT32: Ints = new int[HeightInPixels][RowLength]; break;
			case FLOAT64: Doubles = new double[HeightInPixels][RowLength]; break;
		}
	}

	private void FreeData() {
		Bytes = null;
		Ints = null;
		Doubles = null;
	}

	//**	Size and types

	public int GetWidthInPixels() { return(WidthInPixels); }

	public void SetWidthInPixels(int New) throws Exception {
		WidthInPixels = New;
		// A new size drops the pixels, so Allocate must run again before any sample is set.
		FreeData();
		ResetBounds();
	}

	public int GetHeightInPixels() { return(HeightInPixels); }

	public void SetHeightInPixels(int New) throws Exception {
		HeightInPixels = New;
		FreeData();
		ResetBounds();
	}

	public int GetNumBands() { return(NumBands); }

	public void SetNumBands(int New) {
		// Only a real change drops the pixels, so setting the same count keeps the data.
		if (New != NumBands) {
			NumBands = New;
			FreeData();
		}
	}

	public DATA_TYPE GetDataType() { return(DataType); }

	public void SetDataType(DATA_TYPE New) {
		if (New != DataType) {
			DataType = New;
			FreeData();
		}
	}

	public PIXEL_TYPE GetPixelType() { return(PixelType); }

	/**
	 * RGB gives 3 bands, GRAY and PALETTE 1.
	 */
	public void SetPixelType(PIXEL_TYPE New) {
		PixelType = New;
		// Switching between RGB and GRAY or PALETTE changes the band count and so drops the
		// pixels.
		SetNumBands(New == PIXEL_TYPE.RGB ? 3 : 1);
	}

	//**	Data

	public byte[][] GetMatrixOfBytes() { return(Bytes); }

	public int[][] GetMatrixOfInts() { return(Ints); }

	public double[][] GetMatrixOfDoubles() { return(Doubles); }

	public boolean HasMask() { return(Mask != null); }

	public byte[][] GetMaskMatrix() { return(Mask); }

	public void SetMaskMatrix(byte[][] New) { Mask = New; }

	public STPalette GetPalette() { return(ThePalette); }

	public void SetPalette(STPalette New) { ThePalette = New; }

	/**
	 * Tells the raster its pixels or size changed: its bounds follow the size again and the
	 * project is marked changed.
	 */
	public void RasterChanged() throws Exception {
		ResetBounds();
		SetProjectDirty(true);
	}

	/**
	 * The value of one band of one pixel, or Default when the pixel is outside the raster,
	 * masked out or not allocated.
	 */
	public double GetSample(int x, int y, int Band, double Default) {
		double Result = Default;
		if (x >= 0 && y >= 0 && x < WidthInPixels && y < HeightInPixels && Band >= 0 && Band < NumBands
				&& (Mask == null || Mask[y][x] != 0)) {
			int Index = x * NumBands + Band;
			if (Bytes != null) {
				// Bytes are read unsigned, so a stored -1 reads back as 255.
				Result = Bytes[y][Index] & 0xff;
			}
			else if (Ints != null) {
				Result = Ints[y][Index];
			}
			else if (Doubles != null) {
				Result = Doubles[y][Index];
			}
		}
		return(Result);
	}

	/**
	 * Sets one band of one pixel; integer types are rounded and held to their range.
	 */
	public void SetSample(int x, int y, int Band, double Value) throws Exception {
		if (x < 0 || y < 0 || x >= WidthInPixels || y >= HeightInPixels || Band < 0 || Band >= NumBands) {
			// Unlike GetSample, this throws instead of returning a default, ignores the mask and
			// needs Allocate to have run.
			throw new Exception("Sorry, the pixel " + x + "," + y + " band " + Band + " is outside the raster");
		}
		int Index = x * NumBands + Band;
		switch (DataType) {
			// The value is rounded, then clamped. Example: 255.6 gives 256, which is held to 255.
			// Values 128 to 255 are stored as negative bytes and read back through & 0xff.
			case UINT8: Bytes[y][Index] = (byte) Clamp(Value, 0, 255); break;
			case UINT16: Ints[y][Index] = (int) Clamp(Value, 0, 65535); break;
			case INT32: Ints[y][Index] = (int) Clamp(Value, Integer.MIN_VALUE, Integer.MAX_VALUE); break;
			case FLOAT64: Doubles[y][Index] = Value; break;
		}
	}

	private static long Clamp(double Value, long Min, long Max) {
		// Math.round gives 0 for NaN and saturates at the long range for infinities.
		long Result = Math.round(Value);
		if (Result < Min) Result = Min;
		if (Result > Max) Result = Max;
		return(Result);
	}

	/**
	 * The minimum and maximum of each band over the unmasked pixels, or null when there are none.
	 */
	public double[][] GetMinMaxes() {
		double[][] Result = null;
		if (Bytes != null || Ints != null || Doubles != null) {
			for (int y = 0; y < HeightInPixels; y++) {
				for (int x = 0; x < WidthInPixels; x++) {
					if (Mask == null || Mask[y][x] != 0) {
						if (Result == null) {
							// Result is made at the first unmasked pixel, so a fully masked raster
							// returns null.
							Result = new double[NumBands][2];
							for (int Band = 0; Band < NumBands; Band++) {
								// These start values make the first sample both the minimum and
								// the maximum.
								Result[Band][0] = Double.MAX_VALUE;
								Result[Band][1] = -Double.MAX_VALUE;
							}
						}
						for (int Band = 0; Band < NumBands; Band++) {
							// The pixel is known to be in range and unmasked here, so the default
							// 0 is never returned.
							double Value = GetSample(x, y, Band, 0);
							if (Value < Result[Band][0]) Result[Band][0] = Value;
							if (Value > Result[Band][1]) Result[Band][1] = Value;
						}
					}
				}
			}
		}
		return(Result);
	}

	/**
	 * The smallest minimum and largest maximum of every band, or null for null.
	 */
	public static double[] GetOverallMinMaxes(double[][] MinMaxes) {
		double[] Result = null;
		if (MinMaxes != null && MinMaxes.length > 0) {
			// Band 0 seeds the result, and the loop then folds in the remaining bands.
			Result = new double[] {MinMaxes[0][0], MinMaxes[0][1]};
			for (int Band = 1; Band < MinMaxes.length; Band++) {
				Result[0] = Math.min(Result[0], MinMaxes[Band][0]);
				Result[1] = Math.max(Result[1], MinMaxes[Band][1]);
			}
		}
		return(Result);
	}

	//**	Georeference

	/**
	 * Sets the georeference; null goes back to the pixel grid.
	 */
	@Override
	public void SetBounds(STBounds New) throws Exception {
		Georeference = New;
		ResetBounds();
	}

	@Override
	protected void UpdateBounds() throws Exception {
		ResetBounds();
	}

	private void ResetBounds() throws Exception {
		STBounds TheBounds = Georeference;
		if (TheBounds == null) {
			// With a negative height, row 0 sits at the top, at Y = HeightInPixels.
			TheBounds = new STBounds(0, HeightInPixels, WidthInPixels, -HeightInPixels);
		}
		super.SetBounds(TheBounds);
	}

	public double GetPixelWidth() throws Exception {
		return(GetBounds().GetWidth() / WidthInPixels);
	}

	/**
	 * The height of a pixel in reference units, negative when Y grows upwards.
	 */
	public double GetPixelHeight() throws Exception {
		return(GetBounds().GetHeight() / HeightInPixels);
	}

	/**
	 * The reference X of the centre of a pixel column.
	 */
	public double GetRefXFromPixelX(int PixelX) throws Exception {
		// Example: XMin 0 and pixel width 2 put the centre of column 3 at 0 + 3.5 * 2 = 7.
		return(GetBounds().GetXMin() + (PixelX + 0.5) * GetPixelWidth());
	}

	/**
	 * The reference Y of the centre of a pixel row.
	 */
	public double GetRefYFromPixelY(int PixelY) throws Exception {
		// The pixel height is negative when Y grows upwards. Example: YMax 100 and height -2 put
		// the centre of row 0 at 99.
		return(GetBounds().GetYMax() + (PixelY + 0.5) * GetPixelHeight());
	}

	/**
	 * The column that holds a reference X (may be outside the raster).
	 */
	public int GetPixelXFromRefX(double RefX) throws Exception {
		// Math.floor rather than a cast sends points just left of the raster to -1, not 0.
		return((int) Math.floor((RefX - GetBounds().GetXMin()) / GetPixelWidth()));
	}

	/**
	 * The row that holds a reference Y (may be outside the raster).
	 */
	public int GetPixelYFromRefY(double RefY) throws Exception {
		// Example: YMax 100, pixel height -2 and RefY 97 give floor(1.5) = row 1.
		return((int) Math.floor((RefY - GetBounds().GetYMax()) / GetPixelHeight()));
	}

	//**	Drawing

	/**
	 * The raster as an image, one image pixel per raster pixel scaled by XScale and YScale. A
	 * 3-band raster is drawn as its colours; a 1-band raster through its palette when it has one,
	 * else through the ramp's colours from Min to Max, else as gray from Min to Max.
	 * @param UseMask	True to leave the masked pixels transparent.
	 * @param Opacity	0 (transparent) to 255 (opaque).
	 */
	public Image GetDrawingImage(boolean UseMask, double Min, double Max, STColorRamp TheColorRamp,
			int Opacity, double XScale, double YScale) throws Exception {
		if (Bytes == null && Ints == null && Doubles == null) {
			throw new Exception("Sorry, the raster has no pixels to draw");
		}
		// At least 1 pixel, so a very small scale still makes an image. Example: 100 wide at 0.25
		// gives 25.
		int ImageWidth = Math.max(1, (int) Math.round(WidthInPixels * XScale));
		int ImageHeight = Math.max(1, (int) Math.round(HeightInPixels * YScale));
		BufferedImage TheImage = new BufferedImage(ImageWidth, ImageHeight, BufferedImage.TYPE_INT_ARGB);

		byte[][] PaletteData = null;
		int[][] RampData = null;
		if (NumBands == 1 && ThePalette != null && ThePalette.GetData() != null) {
			PaletteData = ThePalette.GetData();
		}
		else if (NumBands == 1 && TheColorRamp != null) {
			// The ramp is sampled at 256 colours, so ToByte's 0 to 255 result indexes it directly.
			RampData = TheColorRamp.GetIntPalette(0, 255, 256);
		}
		double Range = Max - Min;
		// A Range of 0 would divide by zero, so 1 is used instead.
		if (Range == 0) Range = 1;
		// Opacity is held to 0 to 255 and placed in the top byte of each ARGB pixel.
		int Alpha = (Math.max(0, Math.min(255, Opacity))) << 24;

		for (int ImageY = 0; ImageY < ImageHeight; ImageY++) {
			// Each image pixel takes the nearest raster pixel. The min keeps the rounded-up image
			// size from reading past the last row or column.
			int y = Math.min(HeightInPixels - 1, (int) (ImageY / YScale));
			for (int ImageX = 0; ImageX < ImageWidth; ImageX++) {
				int x = Math.min(WidthInPixels - 1, (int) (ImageX / XScale));
				int Red, Green, Blue;
				if (UseMask && Mask != null && Mask[y][x] == 0) {
					// ARGB 0 is fully transparent.
					TheImage.setRGB(ImageX, ImageY, 0);
					continue;
				}
				if (NumBands >= 3) {
					// All three colour bands are stretched by the same Min and Range.
					Red = ToByte(GetRawSample(x, y, 0), Min, Range);
					Green = ToByte(GetRawSample(x, y, 1), Min, Range);
					Blue = ToByte(GetRawSample(x, y, 2), Min, Range);
				}
				else if (PaletteData != null) {
					// The value is clamped to the palette's entries, and a fractional value is
					// truncated.
					int Index = (int) Math.max(0, Math.min(PaletteData[0].length - 1, GetRawSample(x, y, 0)));
					Red = PaletteData[0][Index] & 0xff;
					// A palette with fewer than 3 rows is gray, so row 0 gives all three colours.
					Green = PaletteData[PaletteData.length > 2 ? 1 : 0][Index] & 0xff;
					Blue = PaletteData[PaletteData.length > 2 ? 2 : 0][Index] & 0xff;
				}
				else {
					int Index = ToByte(GetRawSample(x, y, 0), Min, Range);
					Red = Index;
					Green = Index;
					Blue = Index;
					if (RampData != null) {
						Red = RampData[0][Index];
						Green = RampData[RampData.length > 2 ? 1 : 0][Index];
						Blue = RampData[RampData.length > 2 ? 2 : 0][Index];
					}
				}
				TheImage.setRGB(ImageX, ImageY, Alpha | (Red << 16) | (Green << 8) | Blue);
			}
		}
		return(TheImage);
	}

	// The value with no mask test
	private double GetRawSample(int x, int y, int Band) {
		int Index = x * NumBands + Band;
		double Result = 0;
		if (Bytes != null) Result = Bytes[y][Index] & 0xff;
		else if (Ints != null) Result = Ints[y][Index];
		else if (Doubles != null) Result = Doubles[y][Index];
		return(Result);
	}

	private static int ToByte(double Value, double Min, double Range) {
		// Example: Min 10, Range 20 and value 15 give 63.75, which rounds to 64.
		int Result = (int) Math.round((Value - Min) / Range * 255.0);
		return(Math.max(0, Math.min(255, Result)));
	}

	//**	Statics

	private static byte[][] CloneMatrix(byte[][] TheMatrix) {
		byte[][] Result = null;
		if (TheMatrix != null) {
			Result = new byte[TheMatrix.length][];
			for (int i = 0; i < TheMatrix.length; i++) Result[i] = TheMatrix[i].clone();
		}
		return(Result);
	}

	private static int[][] CloneMatrix(int[][] TheMatrix) {
		int[][] Result = null;
		if (TheMatrix != null) {
			Result = new int[TheMatrix.length][];
			for (int i = 0; i < TheMatrix.length; i++) Result[i] = TheMatrix[i].clone();
		}
		return(Result);
	}

	private static double[][] CloneMatrix(double[][] TheMatrix) {
		double[][] Result = null;
		if (TheMatrix != null) {
			Result = new double[TheMatrix.length][];
			for (int i = 0; i < TheMatrix.length; i++) Result[i] = TheMatrix[i].clone();
		}
		return(Result);
	}
}
