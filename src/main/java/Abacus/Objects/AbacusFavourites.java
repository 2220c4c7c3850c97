package Abacus.Objects;

import java.util.Vector;

/**
 * Favourite projects for a user and department, where the constructor sets empty strings and an
 * empty project list.
 */
public class AbacusFavourites
{
	
	public String userName ;
	public String Department;
	public Vector  projects;
	int projectDisplay=0;
	int phaseDisplay=0;
	
	public AbacusFavourites()
	{
		userName = "";
		projects = new Vector();
		Department = "";
		
	}
	
}
