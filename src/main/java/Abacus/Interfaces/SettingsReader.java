/*
 * Read-only source of connection, host, path and version settings, including the server address
 * and port used for requests.
 */
package Abacus.Interfaces;

public interface SettingsReader {
	public String getServerAddress();
	public int getServerPort();
	public String getCurrentUser() ;
	public String getOsInfo();
	public String getAppVersion();
	public String getHostName();
	public String getHostIPAddress() ;
	public String getInstallPath() ;
	public String getTempPath() ;
	public boolean getUserServerIP();
	public int getLocalPort();
	
}
