package calralia.Globals;

/** Told by a paging activity when its fragment's page is left or shown. */
public interface FragmentLifecycle {

	/**
	 * Called on the page being left, before the shown page's onResumeFragment.
	 */
	void onPauseFragment();

	void onResumeFragment();
}
