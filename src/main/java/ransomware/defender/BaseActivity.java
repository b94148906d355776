/*
 * Records the foreground activity in AVApplication: each subclass sets both the setter and the
 * public field to itself on resume and to null on pause.
 */
package ransomware.defender;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity
{

	@Override
	protected void onPause()
	{
		super.onPause();
		AVApplication.setCurrentActivity(null);
		AVApplication.currentActivity = null;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		AVApplication.setCurrentActivity(this);
		AVApplication.currentActivity = this;
	}

}
