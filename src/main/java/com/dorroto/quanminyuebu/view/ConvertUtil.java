/*
 * Parses strings into float, double or int, and returns a caller-supplied default instead of
 * throwing when the text cannot be used.
 */
package com.dorroto.quanminyuebu.view;

import android.text.TextUtils;

/**
 * String类型数据转换
 */

public class ConvertUtil 
{
	public static float convertToFloat( String strValue, float defaultValue )
	{
		float result = defaultValue;

		// Null or empty input skips parsing and returns the default, e.g. convertToFloat("", 1.5f)
		// gives 1.5.
		if( ! TextUtils.isEmpty( strValue ) )
		{
			try
			{
				result = Float.parseFloat( strValue );
			}
			catch( Exception e )
			{
			}
		}

		return result;
	}
	
	public static double convertToDouble( String strValue, double defaultValue )
	{
		double result = defaultValue;

		if( ! TextUtils.isEmpty( strValue ) )
		{
			try
			{
				result = Double.parseDouble( strValue );
			}
			catch( Exception e )
			{
			}
		}

		return result;
	}
	
	public static int convertToInt( String strValue, int defaultValue )
	{
		int result = defaultValue ;

		if( ! TextUtils.isEmpty( strValue ) )
		{
			try
			{
				// Any parse failure, such as "3.5" or a value beyond int range, is swallowed and
				// leaves the default.
				result = Integer.parseInt( strValue );
			}
			catch( Exception e )
			{

			}
		}

		return result;
	}
}
