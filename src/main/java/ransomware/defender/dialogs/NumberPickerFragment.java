/*
 * Declares an empty dialog fragment that adds nothing to DialogFragment's inherited behavior.
 */
package ransomware.defender.dialogs;

import androidx.fragment.app.DialogFragment;

public class NumberPickerFragment extends DialogFragment {
}
