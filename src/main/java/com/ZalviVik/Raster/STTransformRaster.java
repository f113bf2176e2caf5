package com.ZalviVik.Raster;

import com.ZalviVik.Base.STTransform;
import com.ZalviVik.RasterTransform.STDataType;
import com.ZalviVik.Scene.STLayerRaster;

/**
 * The base of the transforms that work on rasters.
 */
public class STTransformRaster extends STTransform {

	public STTransformRaster() {
	}

	/**
	 * A raster transform reads raster layers, unless it says otherwise.
	 */
	@Override
	public Class[] GetInputClasses(int Index) throws Exception {
		return(new Class[] {STLayerRaster.class});
	}

	/**
	 * A raster transform writes raster layers, unless it says otherwise.
	 */
	@Override
	public Class[] GetOutputClasses(int Index) throws Exception {
		return(new Class[] {STLayerRaster.class});
	}

	/**
	 * The raster itself when its data type is TheDataType, else a copy converted to it.
	 */
	public STRaster GetMatchingInputRaster(STRaster TheRaster, STRaster.DATA_TYPE TheDataType, boolean KeepMask) throws Exception {
		return(GetMatchingInputRaster(TheRaster, new STRaster.DATA_TYPE[] {TheDataType}, KeepMask));
	}

	/**
	 * The raster itself when its data type is one of TheDataTypes (callers may write into it),
	 * else a copy converted to the first of them, its values kept; the copy keeps the mask when
	 * KeepMask is true.
	 */
	public STRaster GetMatchingInputRaster(STRaster TheRaster, STRaster.DATA_TYPE[] TheDataTypes, boolean KeepMask) throws Exception {
		// A matching raster is returned as the same object, so the caller's writes reach the input
		// raster.
		STRaster Result = TheRaster;
		boolean Matches = false;
		for (STRaster.DATA_TYPE TheType : TheDataTypes) {
			if (TheRaster.GetDataType() == TheType) {
				Matches = true;
			}
		}
		if (!Matches) {
			// TheDataTypes needs at least one entry. The conversion uses the first one.
			Result = STDataType.Convert(TheRaster, TheDataTypes[0], false);
			if (!KeepMask) {
				// Only the converted copy loses its mask. A matching input keeps its mask whatever
				// KeepMask says.
				Result.SetMaskMatrix(null);
			}
		}
		return(Result);
	}
}
