package cyneRel;

import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The web-API applications (ApplicationConfiguration.xml in the ini folder) that the web-API
 * components read: &lt;Applications&gt;&lt;Application&gt; with Application-Name, CabinetName,
 * loginOption and the application's search settings. The file is read again when it changes.
 */
public class ApplicationConfigurationCache
{
	private static String applicationConfiguration = "";
	private static String loadedPath = "";
	private static long loadedTime = -1;

	public static synchronized void loadFile()
	{
		File file = new File(EWContext.getIniConfigurationPath() + "ApplicationConfiguration.xml");
		if (!file.isFile())
		{
			applicationConfiguration = "";
			loadedTime = -1;
			return;
		}
		if (file.getPath().equals(loadedPath) && file.lastModified() == loadedTime)
		{
			return;
		}
		try
		{
			applicationConfiguration = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			loadedPath = file.getPath();
			loadedTime = file.lastModified();
		}
		catch (IOException e)
		{
			EWNGLogger.debug("", e, "");
		}
	}

	public static synchronized String getApplicationConfiguration()
	{
		return applicationConfiguration;
	}
}
