package com.samsung.audiosuite.fxbase;

import android.content.Context;

import com.samsung.android.sdk.professionalaudio.app.SapaAppService;

import java.lang.ref.WeakReference;

/**
 * Base class for actions that run on an effect instance and notify that instance once they have
 * been executed.
 */
public abstract class FxBaseTask
	implements Runnable
{
	protected String name;
	protected int kind;
	protected WeakReference<FxInstance> instanceRef;
	protected WeakReference<SapaAppService> appServiceRef;
	protected Context context;

	/**
	 * The kind argument is stored in the kind field, but getKind reports computeKind() instead.
	 */
	protected FxBaseTask( Context context, String taskName, int taskKind )
	{
		this.context = context;
		name = taskName;
		kind = taskKind;
	}

	void setAppService( SapaAppService appService )
	{
		appServiceRef = new WeakReference<>( appService );
	}


	/**
	 * The instance is held weakly. It must be set before run, which notifies it.
	 */
	void setInstance( FxInstance instance )
	{
		instanceRef = new WeakReference<>( instance );
	}


	public String getName()
	{
		return name;
	}


	int getKind()
	{
		return computeKind();
	}


	protected abstract int computeKind();


	/**
	 * Performs the work of this task.
	 */
	protected abstract void execute();


	String getPackageName()
	{
		return context.getPackageName();
	}

	/**
	 * Runs the task's work first, then reports this task to its instance if that is still held.
	 */
	@Override
	public void run()
	{
		execute();
        FxInstance fx = instanceRef.get();

        if (fx != null) {
            fx.notifyActionAdded(this);
        }
	}

}
