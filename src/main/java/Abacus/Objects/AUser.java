package Abacus.Objects;

/**
 * Plain user record holding id, name, pin and password strings.
 */
public class AUser
{
	public String id;
	public String name;
	public String pin;
	public String password;
	
}
