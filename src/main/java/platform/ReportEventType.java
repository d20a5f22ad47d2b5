/*
 * Maps the engine's numeric event ids 0, 1 and 2 to named analytics events.
 */
package platform;

/**
 * The analytics events the engine reports by number.
 */
public enum ReportEventType
{
	GAME_START(0),
	GAME_HINT_REQUEST(1),
	GAME_LEVEL_COMPLETE(2);

	private final int id;

	ReportEventType(int id)
	{
		this.id = id;
	}

	/** The type with the engine's id, or null for an unknown id. */
	public static ReportEventType fromId(int id)
	{
		// Scans every constant linearly.
		for (ReportEventType type : values())
		{
			if (type.id == id)
			{
				return type;
			}
		}
		// Callers must handle null: for example, fromId(42) returns null.
		return null;
	}
}
