package com.garlevel.eworkstyle.workitem;

import com.garlevel.eworkstyle.supportbeans.EWException;

import java.util.Vector;

/**
 * Class containing the Route information for a Work item.
 */
public class EWRoute
{
	/**
	 * RouteName.
	 */
	public String sRouteName;
	/**
	 * RouteType
	 */
	public String sRouteType;
	/**
	 * StartDate
	 */
	public String sStartDate;
	/**
	 * EndDate
	 */
	public String sEndDate;
	/**
	 * ModifyRight
	 */
	public String sModifyRight;
	/**
	 * IsLocal
	 */
	public String sIsLocal;
	/**
	 * SubRouteType
	 */
	public String sSubRouteType;
	/**
	 * CompleteAnyTime
	 */
	public String sCompleteAnyTime;
	/**
	 * RouteOwner : <UserIndex/Username>
	 */
	public String sRouteOwner;
	/**
	 * vRouteStep : Vector of EWRouteSteps
	 */
	public Vector vRouteStep;
	/**
	 * Current Route flag : 'Y' for Current route and 'N' for non-current route.
	 */
	public String sCurrent;

	/**
	 * A new route is not current ("N") and has no steps.
	 */
	public EWRoute()
	{
		sRouteName = "";
		sRouteType = "";
		sStartDate = "";
		sEndDate = "";
		sModifyRight = "";
		sIsLocal = "";
		sSubRouteType = "";
		sCompleteAnyTime = "";
		sRouteOwner = "";
		vRouteStep = new Vector();
		sCurrent = "N";
	}

	/**
	 * Returns the String representation (XML) for the <tt>EWRoute</tt> object.
	 * @return the String representation for the Route.
	 */
	public String toString()
	{
		// Elements are written in a fixed order, RouteName through RouteOwner, then the steps;
		// sCurrent is not written.
		String sRouteXml = "";
		sRouteXml += "<Route>";
		sRouteXml += "<RouteName>";
		sRouteXml += sRouteName;
		sRouteXml += "</RouteName><RouteType>";
		sRouteXml += sRouteType;
		sRouteXml += "</RouteType><StartDate>";
		sRouteXml += sStartDate;
		sRouteXml += "</StartDate><EndDate>";
		sRouteXml += sEndDate;
		sRouteXml += "</EndDate><ModifyRight>";
		sRouteXml += sModifyRight;
		sRouteXml += "</ModifyRight><IsLocal>";
		sRouteXml += sIsLocal;
		sRouteXml += "</IsLocal><SubRouteType>";
		sRouteXml += sSubRouteType;
		sRouteXml += "</SubRouteType><CompleteAnyTime>";
		sRouteXml += sCompleteAnyTime;
		sRouteXml += "</CompleteAnyTime><RouteOwner>";
		sRouteXml += sRouteOwner;
		sRouteXml += "</RouteOwner>";		
		// Each step renders its own Member element, so vector order is output order.
		int iMembers = vRouteStep.size();
		EWRouteStep routeStep = null;
		StringBuilder buf = new StringBuilder();
		for (int i=0;i<iMembers;i++)
		{
			routeStep = (EWRouteStep)(vRouteStep.elementAt(i));
			buf.append(routeStep.toString());
		}
		sRouteXml += buf.toString();
		sRouteXml += "</Route>";
		return sRouteXml;
	}

	/**
	 * Returns the String representation (XML) for a Vector object of <tt>EWRoute</tt> objects.
	 * @param vRoute The java.util.Vector of <tt>EWRoute</tt>s to be converted to String
	 * @return The String representation of the java.util.Vector of <tt>EWRoute</tt> objects.
	 */
	public static String toString(Vector vRoute)
	{
		// Repeats the instance toString layout for each route, back to back with no enclosing
		// element; an empty vector gives "". It does not call the instance method, so both must
		// change together.
		String sRouteXml = "";
		int iRoutes = vRoute.size();
		EWRoute ewRoute = null;
		for (int i=0;i<iRoutes;i++)
  		{
			// Entries must be EWRoute or the cast throws ClassCastException.
			ewRoute = (EWRoute)(vRoute.elementAt(i));
			sRouteXml += "<Route>";
			sRouteXml += "<RouteName>";
			sRouteXml += ewRoute.sRouteName;
			sRouteXml += "</RouteName><RouteType>";
			sRouteXml += ewRoute.sRouteType;
			sRouteXml += "</RouteType><StartDate>";
			sRouteXml += ewRoute.sStartDate;
			sRouteXml += "</StartDate><EndDate>";
			sRouteXml += ewRoute.sEndDate;
			sRouteXml += "</EndDate><ModifyRight>";
			sRouteXml += ewRoute.sModifyRight;
			sRouteXml += "</ModifyRight><IsLocal>";
			sRouteXml += ewRoute.sIsLocal;
			sRouteXml += "</IsLocal><SubRouteType>";
			sRouteXml += ewRoute.sSubRouteType;
			sRouteXml += "</SubRouteType><CompleteAnyTime>";
			sRouteXml += ewRoute.sCompleteAnyTime;
			sRouteXml += "</CompleteAnyTime><RouteOwner>";
			sRouteXml += ewRoute.sRouteOwner;
			sRouteXml += "</RouteOwner>";
			int iMembers = ewRoute.vRouteStep.size();
			EWRouteStep routeStep = null;
			// A fresh buffer per route keeps one route's steps out of the next.
			StringBuilder buf = new StringBuilder();
			for (int j=0;j<iMembers;j++)
			{
				routeStep = (EWRouteStep)(ewRoute.vRouteStep.elementAt(j));
				buf.append(routeStep.toString());
			}
			sRouteXml += buf.toString();
			sRouteXml += "</Route>";
  		}
		return sRouteXml;
	}

	/**
	 * Does nothing with the given XML.
	 * @param sRouteXml The XML input.
	 * @exception EWException
	 */
	public void parseRoute( String sRouteXml ) throws EWException
	{

	}
}
