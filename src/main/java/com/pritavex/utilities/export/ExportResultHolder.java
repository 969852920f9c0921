package com.pritavex.utilities.export;

import android.os.Bundle;

/**
 * Carries an async export's outcome to onPostExecute, with the arguments it ran with.
 */
public final class ExportResultHolder
{
	final Bundle result;
	final ExportParameterHolder parameterHolder;

	public ExportResultHolder(Bundle result, ExportParameterHolder parameterHolder)
	{
		this.result = result;
		this.parameterHolder = parameterHolder;
	}
}
