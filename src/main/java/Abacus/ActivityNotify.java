/*
 * Callback that receives the list of activities downloaded from the server.
 */
package Abacus;

import Abacus.Objects.ActivityList;

public interface ActivityNotify 
{
	void OnNewActivity(ActivityList items);
}
