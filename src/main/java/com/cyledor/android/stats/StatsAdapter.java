/*
 * The constructor accepts a JsonMapper and stores nothing from it.
 */
package com.cyledor.android.stats;

public class StatsAdapter 
{
	StatsAdapter(JsonMapper reader)
	{
		
	}
}
