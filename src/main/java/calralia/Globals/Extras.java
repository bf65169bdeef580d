package calralia.Globals;

/** Names of the intent extras that the about-us screens pass to their detail screens. */
public class Extras {

	/**
	 * These keys must match wherever the extras are read back.
	 */
	public static final String FILE_NAME_EXTRA = "file_name";
	public static final String SHOW_MEMBERSHIP_IMAGE_EXTRA = "show_membership_image";
}
