/*
 * Holds the six options that identify a Firebase app, its database and its storage. The fields are
 * public and also have setters. No value is checked, so an option that is never set stays null.
 */
package settings;

public class FirebaseSettings
{
	public String appId;
	public String senderId;
	public String apiKey;
	public String projectId;
	public String databaseUrl;
	public String storageBucket;

	public void setAppId(String appId)
	{
		this.appId = appId;
	}

	public void setSenderId(String senderId)
	{
		this.senderId = senderId;
	}

	public void setApiKey(String apiKey)
	{
		this.apiKey = apiKey;
	}

	public void setProjectId(String projectId)
	{
		this.projectId = projectId;
	}

	public void setDatabaseUrl(String databaseUrl)
	{
		this.databaseUrl = databaseUrl;
	}

	public void setStorageBucket(String storageBucket)
	{
		this.storageBucket = storageBucket;
	}
}
