package calralia.HomeActivity;

/** One row of a menu popup: its title and its icon. */
public class DrawerItem {

	/**
	 * Both fields are set once, in the constructor.
	 */
	private String itemName;
	private int imgResID;

	public DrawerItem(String itemName, int imgResID) {
		this.itemName = itemName;
		this.imgResID = imgResID;
	}

	public String getItemName() {
		return itemName;
	}

	public int getImgResID() {
		return imgResID;
	}
}
