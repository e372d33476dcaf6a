/*
 * Loads the plugin's settings once at Jenkins startup, after extensions are augmented. A YAML
 * resource is bound to a BuildUploaderConfiguration, and its four property sections are kept in
 * static fields that the static getters serve to other code. The plugin version is recorded at the
 * same time. Until configure has finished, or if parsing fails, the getters return null.
 */
package com.pridalio.cloud.smartdl.builduploader.configuration;

import com.pridalio.cloud.smartdl.builduploader.constants.BuildUploaderConstants;
import com.pridalio.cloud.smartdl.builduploader.model.BuildUploaderConfiguration;
import com.pridalio.cloud.smartdl.builduploader.model.CABProperties;
import com.pridalio.cloud.smartdl.builduploader.model.LogNCrashProperties;
import com.pridalio.cloud.smartdl.builduploader.model.ObjectStorageProperties;
import com.pridalio.cloud.smartdl.builduploader.model.SmartDownloaderProperties;

import hudson.Plugin;
import hudson.init.InitMilestone;
import hudson.init.Initializer;

import java.io.InputStream;

import org.yaml.snakeyaml.Yaml;

@SuppressWarnings("unused")
public class BuildUploaderConfigurator extends Plugin {

	private static CABProperties cabProperties;
	private static ObjectStorageProperties objectStorageProperties;
	private static SmartDownloaderProperties smartDownloaderProperties;
	private static LogNCrashProperties logNCrashProperties;
	
    @Initializer(after =InitMilestone.EXTENSIONS_AUGMENTED)
	public void configure() throws Exception
	{
		// The resource is found through the plugin's own class loader, so it must be packaged with
		// the plugin. If it is missing, startup is aborted with the file name in the message.
		InputStream inputStream = getClass().getClassLoader().getResourceAsStream(BuildUploaderConstants.CONFIGURATION_FILE);
		if(null == inputStream)
		{
			throw new Exception("Can't find configuration file. ["+BuildUploaderConstants.CONFIGURATION_FILE+"]");
		}

		try {
			Yaml yaml = new Yaml();
			// SnakeYAML maps each top-level key onto the bean property of the same name, so the
			// keys must match the getters used below.
			BuildUploaderConfiguration configuration = yaml.loadAs(inputStream, BuildUploaderConfiguration.class);

			// Set configuration properties.
			cabProperties = configuration.getCab();
			objectStorageProperties = configuration.getObjectstorage();
			smartDownloaderProperties = configuration.getSmartdownloader();
			logNCrashProperties = configuration.getLogncrash();

			// Plug-in version sent with every LogNCrash log: the jar's Implementation-Version, if any.
			String version = getClass().getPackage().getImplementationVersion();
			// setVersion keeps only its first non-null value, so a second configure run cannot
			// change the version.
			BuildUploaderConstants.setVersion(null != version ? version : BuildUploaderConstants.DEFAULT_LOCAL_VERSION);
			
		} catch (Exception e) {
			// A parse or mapping error is only printed. The static fields keep their earlier
			// values (null on first start), and the finally block still closes the stream.
			e.printStackTrace();
		} finally {
			inputStream.close();
		}
	}
        
	/**
	 * Returns null until configure has stored a section.
	 */
	public static CABProperties getCabProperties()
	{
		return cabProperties;
	}

	public static ObjectStorageProperties getObjectStorageProperties()
	{
		return objectStorageProperties;
	}

	public static SmartDownloaderProperties getSmartDownloaderProperties()
	{
		return smartDownloaderProperties;
	}

	public static LogNCrashProperties getLogNCrashProperties()
	{
		return logNCrashProperties;
	}
}
