package com.samsung.audiosuite.fxbase;

import com.samsung.android.sdk.professionalaudio.SapaProcessor;

public class ProcessorCommander
{
	private static final String logTag =
		"fxbase:j:" + ProcessorCommander.class.getSimpleName();
	private final SapaProcessor processor;
	private CommandFailureListener failureListener;


	public ProcessorCommander( SapaProcessor processor )
	{
		this.processor = processor;
	}


	/**
	 * Builds "setparam:<name>:<value>", e.g. "setparam:gain:0.5". A failed send is printed and, when
	 * a failure listener is set, passed to it as the full command string.
	 */
	public void setParameter( String paramName, String paramValue )
	{
		String command = "setparam:" + paramName + ":" + paramValue;

		try {
			processor.sendCommand( command );
		} catch (Exception e) {
			e.printStackTrace();
			if ( failureListener != null ) {
				failureListener.onCommandFailed( command );
			}
		}
	}


	/**
	 * Sends "loadfx:<name>". Failures are reported the same way as in setParameter.
	 */
	void loadEffect( String effectName )
	{
		final String loadCommand = "loadfx:" + effectName;
		try {
			processor.sendCommand( loadCommand );
		} catch (Exception e) {
			e.printStackTrace();
			if ( failureListener != null ) {
				failureListener.onCommandFailed( loadCommand );
			}
		}
	}


	public interface CommandFailureListener {
		void onCommandFailed( String command );
	}
}
