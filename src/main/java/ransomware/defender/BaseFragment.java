package ransomware.defender;

import android.util.Log;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment
{

	private static final String TAG = BaseFragment.class.getSimpleName();

	/**
	 * Called when user presses back button.
	 *
	 * @return True if you want to handle this call. False means parent activity will handle it.
	 */
	public boolean onBackPressed()
	{
		// Always returns false, so the activity handles back unless a subclass overrides this.
		Log.e(TAG, "onBackPressed: ");
		return false;
	}
}
