/*
 * Calls a method named by script keys through reflection. exec loads the class named by the class
 * key from this scripts package and creates it with its no-argument constructor. It then calls the
 * method named by the method key, passing the activity, plus the paramValue string when that is
 * set. Failures are logged, and exec still returns true.
 */
package com.veldato.oxygen.oxygenlive.models.other.scripts;

import android.app.Activity;

import com.veldato.oxygen.oxygenlive.managers.LogMgr;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class HookScript extends Script {

 private static final String CLASS_TAG = "HookScript";
 
 public static final String CLASS = "class";
 public static final String METHOD = "method";
 public static final String PARAM_VALUE = "paramValue";
 
 public String getClassName() { return expandKey(CLASS); }
 public String getMethodName() { return expandKey(METHOD); }
 public String getParamValue() { return expandKey(PARAM_VALUE); }
 
 @Override
 public boolean exec(Activity context) 
 {
 	try
 	{
 		final String customPackage = "com.veldato.oxygen.oxygenlive.models.other.scripts.";
 		// Only a simple class name is expected, since the package prefix is added here.
 		// Class.forName throws ClassNotFoundException for an unknown name, which the final catch
 		// logs.
 		Class customClass = Class.forName(customPackage + getClassName());
 		String p1 = getParamValue();
 		if (customClass != null)
 		{
 			Method method = null;
        	// Whether paramValue is null decides the signature: (Activity, String) or just
        	// (Activity). getDeclaredMethod finds only methods declared on that class itself, not
        	// inherited ones.
        	if (p1 != null)
        	{
        		method = customClass.getDeclaredMethod(getMethodName(), Activity.class, String.class);
        	}
        	else
        	{
        		method = customClass.getDeclaredMethod(getMethodName(), Activity.class);
        	}
 			
        	if (method != null)
         	{
        		if (p1 != null)
        		{
        			method.invoke(customClass.newInstance(), context, p1);
        		}
        		else
        		{
        			method.invoke(customClass.newInstance(), context);
        		}
         	}     	
 		}
 	}
 	catch (InvocationTargetException e)
 	{
 		// InvocationTargetException wraps whatever the invoked method threw.
 		LogMgr.error(CLASS_TAG, getClassName() + ":" + getMethodName() + " - " + e.toString());
 	}
 	catch (IllegalAccessException e)
 	{
 		LogMgr.error(CLASS_TAG, getClassName() + ":" + getMethodName() + " - " + e.toString());
 	}
 	catch (Exception e)
 	{
 		LogMgr.error(CLASS_TAG, e);
 	}
 	return true;
 }
 
}
