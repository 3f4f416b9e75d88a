/*
 * Keeps Component objects in the order they are added and returns an iterator over them; the list
 * is also public for direct access.
 */
package com.garlevel.excomp;

import java.util.ArrayList;
import java.util.Iterator;

public class ComponentHolder
{
	public ArrayList<Component> componentList = new ArrayList<Component>();
	
	public void addComponent(Component component) throws Exception 
	{
		componentList.add(component);
	}
	
	public Iterator<Component> returnIterator()
	{
		return componentList.iterator();
	}
}
