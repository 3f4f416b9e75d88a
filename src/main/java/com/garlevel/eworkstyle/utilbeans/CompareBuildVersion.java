/*
 * Compares dotted build numbers part by part, treating missing parts as 0. isGreaterBuildVersion
 * returns true when the stored version is greater than or equal to the argument. For example,
 * "1.2" against "1.10" compares 1 with 1, then 2 with 10, and returns false.
 */
package com.garlevel.eworkstyle.utilbeans;

import java.io.Serializable;
import java.util.StringTokenizer;

public class CompareBuildVersion implements Serializable{
	
	private String buildVersion = "0";
	
	public String getBuildVersion(){
		return buildVersion;
	}
	
	public void setBuildVersion(String buildVersion){
		this.buildVersion = buildVersion;
	}

	public boolean isGreaterBuildVersion(String buildVersionToCompare) throws NumberFormatException{
		
		StringTokenizer st = new StringTokenizer(buildVersion,".");
		StringTokenizer st1 = new StringTokenizer(buildVersionToCompare,".");
		int i;
		int j;
		do 
		{
			// Equal versions count as greater
			if(!st.hasMoreTokens() && !st1.hasMoreTokens())
			{
				return true;
			}
			// Resetting to 0 lets a shorter version compare as zero-padded: "1.2" equals "1.2.0".
			i=0;
			j=0;
			if(st.hasMoreTokens())
				i = Integer.parseInt(st.nextToken());
			if(st1.hasMoreTokens())
				j = Integer.parseInt(st1.nextToken());
			if(i>j)
			{	
				return true;
			}	
		}while(i>=j);
		
		return false;
	}

	
}
