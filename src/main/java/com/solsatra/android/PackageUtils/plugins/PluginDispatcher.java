/*
 * Loads plugins by reflection from the optional and core name lists and passes lifecycle and
 * activity-result callbacks to them in registration order. attach builds the plugin list and the
 * other dispatch methods only iterate it, so calling them earlier does nothing. Each class name is
 * registered at most once, tracked in a parallel name list.
 */
package com.solsatra.android.PackageUtils.plugins;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;

import java.util.ArrayList;

public class PluginDispatcher
{
	/**
	 * plugins and pluginNames grow together, one entry each per registration; registerPlugin
	 * checks pluginNames to reject repeats.
	 */
	private ArrayList<PluginListener> plugins = null;
	private ArrayList<String> pluginNames = null;
	
	public PluginDispatcher()
	{
		// Safe check
		if (plugins == null)
		{
		    plugins = new ArrayList<PluginListener>();
		    pluginNames = new ArrayList<String>();
		}
		else
		{
			Log.e("ACP_LOGGER", "Error: Trying to load multiple dispatchers");
		}
	}

	//---------------------------------------------
	// PRIVATE METHODS
	//---------------------------------------------
	
	private void loadPlugins(Activity activity, ViewGroup root, String[] pluginClasses)
	{
		Class<?> clazz = null;
		Object plugin = null;
		
		// Iterate all names
		for (int i = 0; i < pluginClasses.length; ++i)
		{
			String pluginName = pluginClasses[i];
			
			clazz = null;
			try
			{
				// Class.forName uses this class's loader; on failure the system class loader gets
				// a second try, and the name is skipped only when both fail.
				clazz = Class.forName(pluginName);
			}
			catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			}

			if (clazz == null)
			{
				try
				{
					clazz = ClassLoader.getSystemClassLoader().loadClass(pluginName);
				} 
				catch (ClassNotFoundException e)
				{
					e.printStackTrace();
					continue;
				}
			}
			
			try
			{
				// Needs an accessible no-argument constructor; any exception skips this name.
				plugin = clazz.newInstance();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				continue;
			}
			
			// Objects that don't implement PluginListener are created and then discarded.
			if (plugin instanceof PluginListener)
			{
				PluginListener pluginListener = (PluginListener)plugin;
				// Registering before attach puts the plugin in the list before its attach runs.
				registerPlugin(pluginListener);
				pluginListener.attach(activity,root);
			}
		}
	}
	
	//---------------------------------------------
	// PUBLIC METHODS
	//---------------------------------------------
	
	//-------------------------------------
	// Events Dispatchers
	//-------------------------------------
	
	public void postPause()
	{
		for (int i = 0 ; i < plugins.size (); ++i)
		{
			plugins.get(i).onPostPause();
		}
	}
	
	public void attach(Activity activity, ViewGroup root)
	{
		// The optional list loads first, so for a class named in both lists the optional entry's
		// instance is the one registered.
		loadPlugins(activity,root,OptionalPlugins.pluginClassNames);
		loadPlugins(activity,root,CorePlugins.pluginClassNames);
	}
	
	public void registerPlugin(PluginListener plugin)
	{
		String pluginName = plugin.getClass().getName();
		
		// Duplicates are matched by class name, so of two instances of one class only the first is
		// kept.
		if (!pluginNames.contains(pluginName))
		{
			// Register plugin
			plugins.add(plugin);
			pluginNames.add(pluginName);
		}
	}
	
	public boolean dispatchActivityResult(int requestCode, int resultCode, Intent intent)
	{
		for (int i = 0 ; i < plugins.size () ; ++i)
		{
			// The first plugin returning true stops the loop, and later plugins never see the
			// result.
			boolean processed = plugins.get(i).onActivityResult(requestCode, resultCode, intent);
			
			if (processed)
				return true;
		}
		
		return false;
	}
	
	//-------------------------------------
	// Life Cycle
	//-------------------------------------
	
	public void postResume()
	{
		for (int i = 0 ; i < plugins.size (); ++i)
		{
			plugins.get(i).onPostResume();
		}
	}
	
	public void prePause()
	{
		for (int i = 0 ; i < plugins.size (); ++i)
		{
			plugins.get(i).onPrePause();
		}
	}
	
	public void preResume()
	{
		for (int i = 0 ; i < plugins.size (); ++i)
		{
			plugins.get(i).onPreResume();
		}
	}

}
