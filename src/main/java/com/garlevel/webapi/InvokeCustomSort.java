package com.garlevel.webapi;

import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Runs a cabinet's own sort hook on a search result. The hook is a public method of the named
 * class that takes the session and the result rows as a JSON array text, (EWSessionBean, String),
 * and returns the rows in the order it wants, as a JSON array text.
 * A static hook is called as it is; otherwise the class is made with its public no-argument
 * constructor.
 */
public class InvokeCustomSort {

	/** The class, or its method with the hook's form, was not found or could not be called. */
	public static final int HOOK_ERROR = -90010;

	public static String exeHook(EWSessionBean sessionBean, String className, String methodName, String jsonArray)
			throws EWException {
		if (className == null || className.trim().equals("") || methodName == null || methodName.trim().equals("")) {
			throw new EWException("No custom sort class or method given.", HOOK_ERROR);
		}
		try {
			Class<?> hookClass = Class.forName(className.trim(), true, Thread.currentThread().getContextClassLoader());
			Method method = hookClass.getMethod(methodName.trim(), EWSessionBean.class, String.class);
			Object target = Modifier.isStatic(method.getModifiers()) ? null : hookClass.getConstructor().newInstance();
			String result = (String) method.invoke(target, sessionBean, jsonArray);
			return result == null ? "" : result;
		} catch (InvocationTargetException e) {
			EWNGLogger.debug("", e, "");
			throw new EWException("Custom sort " + className + "." + methodName + " failed: " + e.getCause(), HOOK_ERROR,
					e.getCause());
		} catch (ReflectiveOperationException e) {
			EWNGLogger.debug("", e, "");
			throw new EWException("Custom sort " + className + "." + methodName + " not found.", HOOK_ERROR, e);
		}
	}
}
